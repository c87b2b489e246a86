/*
 * Shows one comment per row: an avatar loaded from Contact.HOST plus the bean's head image path,
 * the commenter's name, the formatted add time and the comment text.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.LoveCommentLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.TimeUtil;

import java.util.List;

/**
 * 评论
 */

public class LoveCommentLVAdapter extends BaseAppAdapter<LoveCommentLVBean.DataBean.AssessListBean> {
    public LoveCommentLVAdapter(List<LoveCommentLVBean.DataBean.AssessListBean> dataList, Context context, int itemLayoutId) {
        super(dataList, context, itemLayoutId);
    }

    @Override
    public void convert(BaseViewHolder helper, LoveCommentLVBean.DataBean.AssessListBean bean, int position) {
        // The head image path is relative and is joined to Contact.HOST; options2_4 supplies the
        // display options for the round avatar.
        helper.setImage(R.id.civ_avatar, Contact.HOST + bean.getHead_img(), BaseApplication.options2_4);
        helper.setText(R.id.tv_name, bean.getUser_name());
        // add_time is turned into display text by TimeUtil.getDateToString with an empty second
        // argument.
        helper.setText(R.id.tv_time, TimeUtil.getDateToString(bean.getAdd_time(), ""));
        helper.setText(R.id.tv_comment, bean.getContent());
    }

}
