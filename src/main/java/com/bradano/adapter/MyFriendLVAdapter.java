/*
 * Fills each followed-user row with an avatar, a name, and a status label. The label is chosen by
 * the adapter-wide type: 0 shows "已关注" and 1 shows "相互关注". Tapping the row opens
 * PersonalHomepageActivity for that user. The unfollow button confirms, posts the user's to_id to
 * CANCELFOLLOW_URL with the API key and session id, and reports the row position through
 * OnCancelFollow when the status is accepted.
 */
package com.bradano.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.MyFriendLVBean;
import com.bradano.lovesound.PersonalHomepageActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.List;
import java.util.TreeMap;

public class MyFriendLVAdapter extends BaseAppAdapter<MyFriendLVBean.DataBean.ListBean> {
    private String TAG;
    /**
     * Reassigned on each convert call and used at once by initUnfollow, so it refers to the row
     * currently being bound.
     */
    private TextView tv_unfollow;
    /**
     * Fixed for the adapter's life, so every row gets the same status label.
     */
    private int type;//0是我关注的人，1是好友
    /**
     * Reassigned per row and read by initMain right after.
     */
    private RelativeLayout rl_main;
    private OnCancelFollow onCancelFollow;
    public MyFriendLVAdapter(List<MyFriendLVBean.DataBean.ListBean> list, Context context, int layoutId,int type, String TAG, OnCancelFollow onCancelFollow) {
        super(list, context, layoutId);
        this.type=type;
        this.TAG=TAG;
        this.onCancelFollow=onCancelFollow;
    }

    @Override
    public void convert(BaseViewHolder holder, MyFriendLVBean.DataBean.ListBean listBean, int position) {
        //头像
        holder.setImage(R.id.civ_avatar,Contact.HOST+listBean.getHead_img(), BaseApplication.options2_4);
        holder.setText(R.id.tv_name,listBean.getUser_name());
        tv_unfollow = holder.getView(R.id.tv_unfollow);
        rl_main = holder.getView(R.id.rl_main);
        //关注状态
        switch (type){
            case 0:
                holder.setText(R.id.tv_followStatus,"已关注");
                break;
            case 1:
                holder.setText(R.id.tv_followStatus,"相互关注");
                break;
        }
        // to_id identifies the followed user both for the homepage and for the unfollow request.
        initMain(listBean.getTo_id());
        initUnfollow(position,listBean.getTo_id());
    }

    private void initMain(final String user_id){
        rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle=new Bundle();
                // PersonalHomepageActivity receives the followed user's to_id under the key
                // "user_id".
                mBundle.putString("user_id",user_id);
                Intent intent=new Intent(mContext,PersonalHomepageActivity.class);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void initUnfollow(final int position,final String to_id){
        tv_unfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelFollowDialog(position,to_id);
            }
        });
    }


    private void showCancelFollowDialog(final int position, final String user_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("是否取消关注?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A TreeMap keeps the request parameters sorted by key.
                TreeMap<String, String> map_Param = new TreeMap<>();
                map_Param.put(Contact.Api_key, Contact.Api_key_Value);
                map_Param.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                // The user_id parameter carries the row's to_id.
                map_Param.put("user_id", user_id);
                MD5HttpUtil.RequestPost(Contact.CANCELFOLLOW_URL, map_Param,
                        mContext, TAG, new MD5HttpUtil.GetResultListner() {
                            @Override
                            public void Result(String result) {
                                // Nothing happens on a null result or a status Check_Status
                                // rejects, so the row stays listed.
                                if (result != null) {
                                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                                    if(MD5HttpUtil.Check_Status(baseBean.getStatus())){
                                        // Reports the position captured when the row was bound.
                                        onCancelFollow.cancelFollow(position);
                                    }
                                }
                            }
                        },true);
            }
        });
        // A null listener makes 取消 just dismiss the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Called with the bound row position after an unfollow request is accepted.
     */
    public interface OnCancelFollow{
        void cancelFollow(int position);
    }
}
