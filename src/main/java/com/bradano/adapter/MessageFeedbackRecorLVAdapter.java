/*
 * Lists message records, filling each row's title, formatted time and content from the bean, with
 * no click handling.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseViewHolder;
import com.bradano.bean.MessageFeedbackRecorLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;

import java.util.List;

/**
 * 系统消息适配器
 */

public class MessageFeedbackRecorLVAdapter extends BaseAppAdapter<MessageFeedbackRecorLVBean.DataBean.MsgListBean> {

    public MessageFeedbackRecorLVAdapter(List<MessageFeedbackRecorLVBean.DataBean.MsgListBean> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, MessageFeedbackRecorLVBean.DataBean.MsgListBean bean, int position) {
        helper.setText(R.id.tv_title, bean.getTitle());
        // add_time is converted by TimeUtil.getDateToString with an empty second argument, the
        // same way the comment list formats its times.
        helper.setText(R.id.tv_time, TimeUtil.getDateToString(bean.getAdd_time(), ""));
        helper.setText(R.id.tv_content, bean.getContent());

    }
}
