/*
 * Lists the current user's comments. Every row shows the same avatar and name, passed in once
 * through the constructor. The activity thumbnail, activity title, time and comment text come from
 * each bean. Tapping a row's activity block opens WebviewActivity on that activity's detail page,
 * with the activity id and a URL that carries the current session id.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.MyCommentLVBean;
import com.bradano.lovesound.R;
import com.bradano.lovesound.WebviewActivity;

import java.util.List;

/**
 * 我的评论
 */

public class MyCommentLVAdapter extends BaseAppAdapter<MyCommentLVBean.DataBean.AssessListBean> {

    /**
     * Fixed for the adapter's lifetime and shared by all rows, so a change of name or avatar needs
     * a new adapter.
     */
    private String userName;
    private String headImg;

    public MyCommentLVAdapter(List<MyCommentLVBean.DataBean.AssessListBean> dataList, Context context, int itemLayoutId, String user_name, String head_img) {
        super(dataList, context, itemLayoutId);
        this.userName = user_name;
        this.headImg = head_img;

    }

    @Override
    public void convert(BaseViewHolder helper, MyCommentLVBean.DataBean.AssessListBean bean, int position) {
        // The avatar comes from the constructor's head_img, not from the bean; the bean's head_img
        // is used for the activity thumbnail instead.
        helper.setImage(R.id.civ_avatar, Contact.HOST + headImg, BaseApplication.options2_4);
        // A null or empty path falls back to the bundled placeholder rather than loading
        // Contact.HOST alone.
        if (TextUtils.isEmpty(bean.getHead_img())) {
            helper.setImage(R.id.iv_ad_0, R.mipmap.normal_activitycell_image);
        } else {
            helper.setImage(R.id.iv_ad_0, Contact.HOST + bean.getHead_img());
        }

        helper.setText(R.id.tv_name, userName);
        // add_time is shown as received, without the TimeUtil formatting used by the other comment
        // list.
        helper.setText(R.id.tv_time, bean.getAdd_time());
        helper.setText(R.id.tv_comment, bean.getContent());
        helper.setText(R.id.tv_ad_0, bean.getTitle());

        RelativeLayout rl_activity = helper.getView(R.id.rl_activity);
        rl_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The activity id is passed on its own as well as inside the URL.
                bundle.putString("activity_id", bean.getActivity_id());
                // Builds path-style segments; for example, activity id 7 and session id abc give
                // the prefix followed by "/activity_id/7/session_id/abc". The session id is read
                // at tap time, so it reflects the current session.
                bundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + bean.getActivity_id()
                        + "/session_id/" + BaseApplication.getInstance().session_id);
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

}
