/*
 * Renders one activity card per item on the home list. The card's layout, text fields and collect
 * toggle work like the activity list: a tap on collect posts to the collect or delete-collection
 * endpoint and, on success, flips is_collection between "1" and "2" and swaps the icon. Taps on
 * good, comment, share, apply and the card body go to the single onItemClickListener as an action
 * string plus the row position. Unlike the activity list, the badge is collapsed with GONE when
 * hidden, and each bind logs its position.
 */
package com.bradano.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.base.BaseAppAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseViewHolder;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.HomeBean;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.TimeUtil;

import java.util.List;
import java.util.TreeMap;

public class HomeListviewAdapter extends BaseAppAdapter<HomeBean.DataBean.ActivityListBean> {
    /**
     * Passed to MD5HttpUtil.RequestPost to label each collect request.
     */
    String TAG;

    public HomeListviewAdapter(List<HomeBean.DataBean.ActivityListBean> dataList, Context context, int itemLayoutId, String TAG) {
        super(dataList, context, itemLayoutId);
        this.TAG = TAG;
    }

    /**
     * Stays null until setOnItemClickListener is called; forwarding handlers check it before
     * calling.
     */
    private onItemClickListener mListener = null;

    @Override
    public void convert(BaseViewHolder helper, final HomeBean.DataBean.ActivityListBean bean, int position) {
        // Final copy of the position for the anonymous listeners; it is the position current at
        // the last bind of this row.
        final int location = position;
        Log.i("--", position + "");
        RelativeLayout image_box =  helper.getView(R.id.image_box);
        // The layout params are cast to LinearLayout.LayoutParams, so image_box must sit inside a
        // LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image_box.getLayoutParams();
        // The height follows an 840:380 ratio to the screen width; for example, a width of 1680
        // gives a height of 760.
        linearParams.height = (int) (BaseApplication.getInstance().getScreenWidth() * 380 / 840 + 0.5);
        image_box.setLayoutParams(linearParams);

        ImageView iv_v =  helper.getView(R.id.v);
        // Any user_type other than "2" removes the badge from the layout with GONE, so
        // neighbouring views shift into its space.
        if(bean.getUser_type().equals("2")) {
            iv_v.setVisibility(View.VISIBLE);
        }else{
            iv_v.setVisibility(View.GONE);
        }

        final ImageView collect =  helper.getView(R.id.collect);

        // "1" is the uncollected state (list_collect icon, next tap collects); any other value is
        // treated as collected.
        if(bean.getIs_collection().equals("1")) {
            collect.setImageResource(R.mipmap.list_collect);
        }else{
            collect.setImageResource(R.mipmap.collect_yes);
        }

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when tapped, so a toggle that succeeded earlier on this row is reflected;
                // kept final for use inside the result callback.
                final String type = bean.getIs_collection();

                String url = "";
                if(type.equals("1")) {
                    url = Contact.COLLECT_ACTIVITY_URL;
                }else{
                    url = Contact.DELCOLLECTION_URL;
                }

                // Parameters are passed to RequestPost in TreeMap's sorted key order.
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put(Contact.Api_key, Contact.Api_key_Value);
                map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                map.put("c_id", bean.getActivity_id());

                MD5HttpUtil.RequestPost(url, map, mContext, TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        // With no result the tap has no visible effect beyond what RequestPost
                        // itself shows.
                        if (result != null) {
                            BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                            // Only on a passing status are the icon and the bean's flag changed
                            // together, keeping later binds consistent with the server.
                            if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                                Toast.makeText(mContext, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                                if(type.equals("1")) {
                                    collect.setImageResource(R.mipmap.collect_yes);
                                    bean.setIs_collection("2");

                                }else{
                                    collect.setImageResource(R.mipmap.list_collect);
                                    bean.setIs_collection("1");
                                }

                            } else {
                                // On failure the server's message is shown and neither the icon
                                // nor the bean changes.
                                Toast.makeText(mContext, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },true);
            }
        });

        // Skips loading when the path is empty rather than requesting Contact.HOST alone.
        if(!bean.getImg_url().equals("")) {
            helper.setImage(R.id.image, Contact.HOST + bean.getImg_url());
        }
        helper.setText(R.id.title, bean.getTitle());
        helper.setText(R.id.team, bean.getUser_name());
        helper.setText(R.id.agency, "执行机构 : " + bean.getActuator());
        helper.setText(R.id.time, "活动时间 : " + TimeUtil.getDateToString(bean.getEnd_time(), ""));
        helper.setText(R.id.kind, "活动分类 : " + bean.getType());
        helper.setText(R.id.good, bean.getLike_num());
        helper.setText(R.id.comment, bean.getAssess_count());

        LinearLayout good_box =  helper.getView(R.id.good_box);
        good_box.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick("good", location);
                }
            }
        });

        LinearLayout comment_box =  helper.getView(R.id.comment_box);
        comment_box.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick("comment", location);
                }
            }
        });

        ImageView share =  helper.getView(R.id.share);
        share.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick("share", location);
                }
            }
        });

        TextView apply =  helper.getView(R.id.apply);

        // The listener is attached before visibility is decided; a hidden button receives no taps
        // either way.
        apply.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick("apply", location);
                }
            }
        });
        // is_join "2" shows the apply button; any other value hides it while keeping its space.
        if(bean.getIs_join().equals("2")){
            apply.setVisibility(View.VISIBLE);
        }else{
            apply.setVisibility(View.INVISIBLE);
        }

        LinearLayout linearLayout =  helper.getView(R.id.main);
        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick("item", location);
                }
            }
        });

    }

    View.OnClickListener onCollect;

    View.OnClickListener onCancelCollect;

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    /**
     * action is "good", "comment", "share", "apply" or "item"; the int is the row position from
     * the last bind.
     */
    public interface onItemClickListener {
        public void onItemClick(String action, int postion);
    }
}
