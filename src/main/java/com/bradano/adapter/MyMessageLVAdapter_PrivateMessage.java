/*
 * Shows private message rows with the sender's avatar loaded from HOST plus its head_img path, the
 * username, a formatted time, and the message content.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.MyMessageLVBean_PrivateMessage;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;

import java.util.List;

/**
 * Only convert is overridden; the list handling comes from BaseAppAdapter.
 */
public class MyMessageLVAdapter_PrivateMessage extends BaseAppAdapter<MyMessageLVBean_PrivateMessage.DataBean.MsgListBean> {
    public MyMessageLVAdapter_PrivateMessage(List<MyMessageLVBean_PrivateMessage.DataBean.MsgListBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, MyMessageLVBean_PrivateMessage.DataBean.MsgListBean msgListBean, int position) {
        //头像
        holder.setImage(R.id.civ_avatar, Contact.HOST+msgListBean.getHead_img(), BaseApplication.options2_4);
        holder.setText(R.id.tv_name,msgListBean.getUsername());
        // add_time is formatted by TimeUtil.getDateToString, with "" as the second argument.
        holder.setText(R.id.tv_time,TimeUtil.getDateToString(msgListBean.getAdd_time(),""));
        holder.setText(R.id.tv_content,msgListBean.getContent());
    }
}
