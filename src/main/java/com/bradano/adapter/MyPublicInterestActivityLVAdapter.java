/*
 * Fills rows for activities the user published: a badge for user type 2, a cover image or
 * placeholder, the title, and four buttons for view, edit, cancel, and check applicants. The
 * adapter-wide type decides which buttons are shown and which get a cancel listener. Cancelling
 * asks for confirmation, then posts the activity id with the API key and session id to
 * CANCELACTIVITY_URL. When the status is accepted, it reports the row position through OnCancel.
 * The other buttons only start activities with the id and row data in a Bundle.
 */
package com.bradano.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.MyPublicInterestActivityLVBean;
import com.bradano.lovesound.CheckApplicantActivity;
import com.bradano.lovesound.EditActivityActivity;
import com.bradano.lovesound.R;
import com.bradano.lovesound.WebviewActivity;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.List;
import java.util.TreeMap;

public class MyPublicInterestActivityLVAdapter extends BaseAppAdapter<MyPublicInterestActivityLVBean.DataBean.MyActivityBean> {
    private String TAG;
    /**
     * Reassigned on each convert call and read right away by the init methods, so they point at
     * the row being bound.
     */
    private TextView tv_check,tv_edit,tv_cancel,tv_checkRegistration;
    /**
     * Fixed for the adapter's life: 0 wires cancel, 1 wires cancel and hides edit, 2 hides both
     * edit and cancel.
     */
    private int type;
    /**
     * Called only after the server accepts a cancel request.
     */
    private OnCancel onCancel;
    public MyPublicInterestActivityLVAdapter(List<MyPublicInterestActivityLVBean.DataBean.MyActivityBean> list, Context context, int layoutId,int type,String TAG,OnCancel onCancel) {
        super(list, context, layoutId);
        this.type=type;
        this.TAG=TAG;
        this.onCancel=onCancel;
    }

    /**
     * The badge and image checks set the view in both branches, so each row's look comes only from
     * its bean.
     */
    @Override
    public void convert(BaseViewHolder holder, MyPublicInterestActivityLVBean.DataBean.MyActivityBean myActivityBean, int position) {
        //判断是不是大V
        ImageView iv_v = holder.getView(R.id.iv_v);
        if (myActivityBean.getUser_type() == 2) {
            iv_v.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space so the row layout stays the same.
            iv_v.setVisibility(View.INVISIBLE);
        }
        //加载图片
        if(TextUtils.isEmpty(myActivityBean.getImg_url())){
            // TextUtils.isEmpty treats null and "" alike, so either shows the bundled placeholder.
            holder.setImage(R.id.iv_ad_0,R.mipmap.normal_activitycell_image);
        }else{
            holder.setImage(R.id.iv_ad_0,Contact.HOST+myActivityBean.getImg_url());
        }
        holder.setText(R.id.tv_ad_0,myActivityBean.getTitle());
        // All four buttons must be fetched before the init calls below, which attach listeners
        // through these fields.
        tv_check = holder.getView(R.id.tv_check);
        tv_edit = holder.getView(R.id.tv_edit);
        tv_cancel = holder.getView(R.id.tv_cancel);
        tv_checkRegistration = holder.getView(R.id.tv_checkRegistration);

        initCheck(myActivityBean.getActivity_id());
        initEdit(myActivityBean.getActivity_id());
        // The raw img_url is passed on, without the HOST prefix and possibly empty.
        initCheckRegistration(myActivityBean.getActivity_id(),myActivityBean.getImg_url(),myActivityBean.getTitle());
        // Type 2 never calls initCancel, so its hidden cancel button gets no listener from this
        // bind. Type values outside 0 to 2 change nothing here.
        switch (type){
            case 0:
                initCancel(position,myActivityBean.getActivity_id());
                break;
            case 1:
                initCancel(position,myActivityBean.getActivity_id());
                // INVISIBLE hides edit but keeps its slot, so the other buttons keep their
                // positions.
                tv_edit.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_edit.setVisibility(View.INVISIBLE);
                // With both hidden, only view and check applicants stay in use for type 2 rows.
                tv_cancel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 查看活动
     * @param activity_id
     */
    private void initCheck(final String activity_id){
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("activity_id", activity_id);
                // For an id of "15" this builds ACTIVITY_DETAIL_URL +
                // "/activity_id/15/session_id/" + the session id current at tap time.
                mBundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_id + "/session_id/" + BaseApplication.getInstance().session_id);
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * 编辑活动
     * @param activity_id
     */
    private void initEdit(final String activity_id){
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditActivityActivity receives only the activity id under "activity_id".
                Intent intent=new Intent(mContext, EditActivityActivity.class);
                Bundle mBundle=new Bundle();
                mBundle.putString("activity_id",activity_id);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 取消此活动
     * @param position
     * @param activity_id
     */
    private void initCancel(final int position,final String activity_id){
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on each tap, using the position and id captured at bind
                // time.
                showCancelDialog(position,activity_id);
            }
        });
    }

    /**
     * Passes the activity's id, image path, and title to CheckApplicantActivity so it can show the
     * activity alongside its applicants.
     */
    private void initCheckRegistration(final String activity_id, final String img_url, final String title){
        tv_checkRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, CheckApplicantActivity.class);
                Bundle mBundle=new Bundle();
                mBundle.putString("activity_id",activity_id);
                mBundle.putString("img_url",img_url);
                mBundle.putString("title",title);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }
    private void showCancelDialog(final int position,final String activity_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("是否取消此活动?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A TreeMap keeps the request parameters sorted by key.
                TreeMap<String, String> map_Param = new TreeMap<>();
                map_Param.put(Contact.Api_key, Contact.Api_key_Value);
                map_Param.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                map_Param.put("activity_id", activity_id);
                MD5HttpUtil.RequestPost(Contact.CANCELACTIVITY_URL, map_Param,
                        mContext, TAG, new MD5HttpUtil.GetResultListner() {
                            @Override
                            public void Result(String result) {
                                // A null result or a status rejected by Check_Status leaves the
                                // row untouched.
                                if (result != null) {
                                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                                        // Passes the row position captured when convert ran.
                                        onCancel.cancelSuccess(position);
                                    }
                                }
                            }
                        },true);
            }
        });
        // A null listener makes 取消 only close the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Receives the bound position of an activity whose cancel request was accepted.
     */
    public interface OnCancel{
        void cancelSuccess(int position);
    }
}
