/*
 * Shows notification rows with no avatar, using the item's title as the heading, its formatted
 * time, and its content.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.View;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.MyMessageLVBean_Inform;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;
import com.bradano.widget.CircleImageView;

import java.util.List;

/**
 * Only convert is overridden; the list handling comes from BaseAppAdapter.
 */
public class MyMessageLVAdapter_Inform extends BaseAppAdapter<MyMessageLVBean_Inform.DataBean.MsgListBean> {
    public MyMessageLVAdapter_Inform(List<MyMessageLVBean_Inform.DataBean.MsgListBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, MyMessageLVBean_Inform.DataBean.MsgListBean msgListBean, int position) {
        //头像
        CircleImageView civ = holder.getView(R.id.civ_avatar);
        // GONE removes the avatar and its space, so the text fills the row, since notices have no
        // sender image.
        civ.setVisibility(View.GONE);
        holder.setText(R.id.tv_name,msgListBean.getTitle());
        // add_time is converted to display text by TimeUtil.getDateToString, with "" as the second
        // argument.
        holder.setText(R.id.tv_time, TimeUtil.getDateToString(msgListBean.getAdd_time(),""));
        holder.setText(R.id.tv_content,msgListBean.getContent());
    }
}
