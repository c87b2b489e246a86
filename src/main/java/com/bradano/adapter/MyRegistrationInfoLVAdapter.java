/*
 * Fills rows for activities the user has registered for: a badge for user type 2, a cover image or
 * placeholder, the title, and a "报名时间:" line with add_time. Tapping anywhere in the row's ll
 * container opens the activity detail page in WebviewActivity with the activity id and session id.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.MyRegistrationInfoLVBean;
import com.bradano.lovesound.R;
import com.bradano.lovesound.WebviewActivity;

import java.util.List;

/**
 * Only convert is overridden; the list handling comes from BaseAppAdapter.
 */
public class MyRegistrationInfoLVAdapter extends BaseAppAdapter<MyRegistrationInfoLVBean.DataBean.MyEnteredBean> {
    public MyRegistrationInfoLVAdapter(List<MyRegistrationInfoLVBean.DataBean.MyEnteredBean> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, final MyRegistrationInfoLVBean.DataBean.MyEnteredBean myEnteredBean, int position) {
        //判断是不是大V
        ImageView iv_v = holder.getView(R.id.iv_v);
        if (myEnteredBean.getUser_type() == 2) {
            iv_v.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space so rows line up whether or not it shows.
            iv_v.setVisibility(View.INVISIBLE);
        }
        //加载图片
        if (TextUtils.isEmpty(myEnteredBean.getImg_url())) {
            // TextUtils.isEmpty catches both null and "", falling back to the bundled placeholder.
            holder.setImage(R.id.iv_ad_0, R.mipmap.normal_activitycell_image);
        } else {
            holder.setImage(R.id.iv_ad_0, Contact.HOST+myEnteredBean.getImg_url());
        }
        holder.setText(R.id.tv_ad_0, myEnteredBean.getTitle());
        // add_time is appended as the bean holds it, with no date formatting.
        holder.setText(R.id.tv_registerTime,"报名时间:"+myEnteredBean.getAdd_time());
        LinearLayout ll = holder.getView(R.id.ll);
        // A new listener is set on every bind, replacing the one from the previous bean shown in
        // this view.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("activity_id", myEnteredBean.getActivity_id());
                // For an activity id of "15" the page URL is ACTIVITY_DETAIL_URL +
                // "/activity_id/15/session_id/" + the session id current at tap time.
                mBundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + myEnteredBean.getActivity_id() + "/session_id/" + BaseApplication.getInstance().session_id);
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }
}
