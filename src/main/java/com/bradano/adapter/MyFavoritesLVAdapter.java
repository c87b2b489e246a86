/*
 * Fills each favourited-activity row with a badge for user type 2, a cover image or placeholder,
 * the title, and two buttons. The view button opens the activity detail page in WebviewActivity.
 * The delete button asks for confirmation, then posts the row's c_id with the API key and session
 * id to DELCOLLECTION_URL. When the returned status is accepted, it reports the row's position
 * through OnDelete.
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
import com.bradano.bean.MyFavoritesLVBean;
import com.bradano.lovesound.R;
import com.bradano.lovesound.WebviewActivity;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.List;
import java.util.TreeMap;

public class MyFavoritesLVAdapter extends BaseAppAdapter<MyFavoritesLVBean.DataBean.CollectionListBean> {
    private OnDelete onDelete;
    /**
     * Reassigned on every convert call and read straight away by initCheck and initDelete, so at
     * that moment they point at the row being bound.
     */
    private TextView tv_check,tv_delete;
    /**
     * Passed to MD5HttpUtil.RequestPost with each delete request.
     */
    private String TAG;
    public MyFavoritesLVAdapter(List<MyFavoritesLVBean.DataBean.CollectionListBean> list, Context context, int layoutId, OnDelete onDelete,String TAG) {
        super(list, context, layoutId);
        this.onDelete=onDelete;
        this.TAG=TAG;
    }
    /**
     * Both branches of each check set the view, so a row's badge and image depend only on the bean
     * passed in.
     */
    @Override
    public void convert(BaseViewHolder holder, MyFavoritesLVBean.DataBean.CollectionListBean collectionListBean, int position) {
//判断是不是大V
        ImageView iv_v = holder.getView(R.id.iv_v);
        if (collectionListBean.getUser_type() == 2) {
            iv_v.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the title does not shift between
            // rows with and without it.
            iv_v.setVisibility(View.INVISIBLE);
        }
        //加载图片
        if(TextUtils.isEmpty(collectionListBean.getImg_url())){
            // TextUtils.isEmpty treats null and "" alike, so a missing path shows the bundled
            // placeholder instead of requesting HOST alone.
            holder.setImage(R.id.iv_ad_0,R.mipmap.normal_activitycell_image);
        }else{
            holder.setImage(R.id.iv_ad_0,Contact.HOST+collectionListBean.getImg_url());
        }
        holder.setText(R.id.tv_ad_0,collectionListBean.getTitle());
        // These must be fetched before initCheck and initDelete, which attach listeners to
        // whatever the fields hold.
        tv_check = holder.getView(R.id.tv_check);
        tv_delete = holder.getView(R.id.tv_delete);
        // The collection's c_id is passed on as the activity id for the detail page.
        initCheck(collectionListBean.getC_id());
        initDelete(position,collectionListBean.getC_id());
    }
    private void initCheck(final String activity_id){
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("activity_id", activity_id);
                // For an id of "15" this gives ACTIVITY_DETAIL_URL + "/activity_id/15/session_id/"
                // + the session id, which is read when the button is tapped.
                mBundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_id + "/session_id/" + BaseApplication.getInstance().session_id);
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtras(mBundle);
                mContext.startActivity(intent);
            }
        });
    }
    private void  initDelete(final int position, final String c_id){
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComfirmDialog(position,c_id);
            }
        });
    }
    private void showComfirmDialog(final int position, final String c_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("是否删除此收藏?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A TreeMap keeps the request parameters ordered by key.
                TreeMap<String, String> map_Param = new TreeMap<>();
                map_Param.put(Contact.Api_key, Contact.Api_key_Value);
                map_Param.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                map_Param.put("c_id", c_id);
                MD5HttpUtil.RequestPost(Contact.DELCOLLECTION_URL, map_Param,
                        mContext, TAG, new MD5HttpUtil.GetResultListner() {
                            @Override
                            public void Result(String result) {
                                // A null result is ignored, and deleteSuccess runs only when
                                // Check_Status accepts the status, so a failed request leaves the
                                // row in place.
                                if (result != null) {
                                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                                        // The position is the one captured when the row was bound.
                                        onDelete.deleteSuccess(position);
                                    }
                                }
                            }
                        },true);
            }
        });
        // A null listener makes 取消 only close the dialog, with no request sent.
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Receives the bound position of a row whose delete request was accepted.
     */
    public interface OnDelete{
        void deleteSuccess(int position);
    }
}
