/*
 * Shows comment message rows with an avatar loaded from HOST plus head_img, the item's title as
 * the heading, its add_time text, and its content.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.MyMessageLVBean_PublicComment;
import com.bradano.lovesound.R;

import java.util.List;

/**
 * Only convert is overridden; the list handling comes from BaseAppAdapter.
 */
public class MyMessageLVAdapter_PublicComment extends BaseAppAdapter<MyMessageLVBean_PublicComment.DataBean.MsgListBean> {
    public MyMessageLVAdapter_PublicComment(List<MyMessageLVBean_PublicComment.DataBean.MsgListBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, MyMessageLVBean_PublicComment.DataBean.MsgListBean msgListBean, int position) {
        // The avatar URL is HOST plus head_img, loaded with options2_4, with no empty-path
        // fallback.
        holder.setImage(R.id.civ_avatar,Contact.HOST+msgListBean.getHead_img(), BaseApplication.options2_4);
        holder.setText(R.id.tv_name,msgListBean.getTitle());
        // add_time is placed in the row exactly as the bean holds it, without passing through
        // TimeUtil.
        holder.setText(R.id.tv_time,msgListBean.getAdd_time());
        holder.setText(R.id.tv_content,msgListBean.getContent());
    }
}
