/*
 * Shows platform activity messages, each with the fixed app logo as avatar, the title, a formatted
 * time, and the short text from getShortX.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.MyMessageLVBean_PlatformActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;

import java.util.List;

/**
 * Only convert is overridden; the list handling comes from BaseAppAdapter.
 */
public class MyMessageLVAdapter_PlatformActivity extends BaseAppAdapter<MyMessageLVBean_PlatformActivity.DataBean.MsgListBean> {
    public MyMessageLVAdapter_PlatformActivity(List<MyMessageLVBean_PlatformActivity.DataBean.MsgListBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, MyMessageLVBean_PlatformActivity.DataBean.MsgListBean msgListBean, int position) {
        //头像
        holder.setImage(R.id.civ_avatar,R.mipmap.logo);
        holder.setText(R.id.tv_name,msgListBean.getTitle());
        holder.setText(R.id.tv_time, TimeUtil.getDateToString(msgListBean.getAdd_time(),""));
        // The row body shows the item's shortX field, not a full content field.
        holder.setText(R.id.tv_content,msgListBean.getShortX());
    }
}
