/*
 * Shows another user's profile and a paged list of the activities they released, with follow,
 * unfollow and private-message actions. init reads user_id and wires the list click and
 * pull-to-refresh listeners. loadData posts currentPage and user_id, fills the header from the
 * response, and either replaces or extends the list. Both pull directions and every accepted
 * follow change go back through loadData, sharing currentPage, totalPage, bean and
 * activityListBeanList. The follow and message actions read the last parsed bean, so they do
 * nothing until a response has been parsed.
 */
package com.bradano.lovesound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.PersonalHomepageMyRelaseTaskLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.PersonalHomepageMyRelaseTaskLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.CircleImageView;
import com.bradano.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class PersonalHomepageActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(click = "onClick", id = R.id.iv_title_3)
    ImageView iv_title_3;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.civ_avatar)
    CircleImageView civ_avatar;
    @ViewInject(id = R.id.tv_name)
    TextView tv_name;
    @ViewInject(id = R.id.tv_soundWavePoint)
    TextView tv_soundWavePoint;
    @ViewInject(id = R.id.tv_activePoint)
    TextView tv_activePoint;
    @ViewInject(id = R.id.tv_followNumber)
    TextView tv_followNumber;
    @ViewInject(id = R.id.tv_fans)
    TextView tv_fans;
    @ViewInject(click = "onClick", id = R.id.tv_follow)
    TextView tv_follow;
    @ViewInject(click = "onClick", id = R.id.tv_privateMessage)
    TextView tv_privateMessage;

    @ViewInject(id = R.id.tv_myReleaseTask)
    TextView tv_myReleaseTask;
    @ViewInject(id = R.id.lv)
    ListView lv;
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    /**
     * Null until the first loadData, which starts it at 1. Header refresh resets it to 1, and
     * footer refresh increments it before loading.
     */
    private Integer currentPage;
    /**
     * Stays null until a response with an accepted status arrives, so the footer check lets
     * loading go ahead until the total is known.
     */
    private Integer totalPage;
    /**
     * Last parsed response, replaced by every non-null loadData result even when its status is
     * rejected. initPersonalInfo, followOrCancelFollow and sendPrivateMessage all read from it.
     */
    private PersonalHomepageMyRelaseTaskLVBean bean;
    private PersonalHomepageMyRelaseTaskLVAdapter adapter;
    /**
     * The list handed to the adapter; later pages are appended to this same list object so the
     * adapter shows them after notifyDataSetChanged.
     */
    private List<PersonalHomepageMyRelaseTaskLVBean.DataBean.ActivityListBean> activityListBeanList;
    private String user_id;
    /**
     * Follow state from the last accepted load; initPersonalInfo checks it for the value 2.
     */
    private Integer isFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_homepage);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("");
        iv_title_3.setImageResource(R.mipmap.home_activitycell_share);

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            user_id = extras.getString("user_id","");
        }
        initLv();
        initPtrv();
    }

    private void initLv() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The click position indexes straight into activityListBeanList. The detail screen
                // gets the id both as an extra and inside a path-style URL: id 7 with session abc
                // gives ACTIVITY_DETAIL_URL followed by /activity_id/7/session_id/abc.
                if (activityListBeanList!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("activity_id",activityListBeanList.get(position).getActivity_id());
                    bundle.putString("url",Contact.ACTIVITY_DETAIL_URL+"/activity_id/"+activityListBeanList.get(position).getActivity_id()+"/session_id/"+BaseApplication.getInstance().session_id);
                    Intent intent = new Intent(PersonalHomepageActivity.this,WebviewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData() {

        // Only the first call sets page 1; later calls use whatever page the refresh listeners
        // have set.
        if (currentPage == null) {
            currentPage = 1;
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        params.put("p", "" + currentPage);
        params.put("user_id", user_id);
        MD5HttpUtil.RequestPost(Contact.PERSONALHOMEPAGE_URL, params, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Both refresh indicators are ended first, so they stop even when the result is
                // null or rejected.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, PersonalHomepageMyRelaseTaskLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // totalPage and isFollow are taken only from a successful response.
                        totalPage = bean.getData().getPage().getTotalPage();
                        isFollow = bean.getData().getInfo().getIs_concern();
                        initPersonalInfo();
                        // Page 1, or a missing list or adapter, builds a new adapter around the
                        // returned list; later pages are appended instead. Example: with 10 items
                        // shown and page 2 bringing 10 more, the same list grows to 20.
                        if (currentPage > 1 && activityListBeanList != null && adapter != null) {
                            activityListBeanList.addAll(bean.getData().getActivity_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            activityListBeanList = bean.getData().getActivity_list();
                            adapter = new PersonalHomepageMyRelaseTaskLVAdapter(activityListBeanList, PersonalHomepageActivity.this, R.layout.item_personal_homepage_my_release_task);
                            lv.setAdapter(adapter);
                        }
                    }
                }
            }
        },true);
    }

    private void initPersonalInfo() {
        // Appending an empty string makes each count a String, so setText shows it as text and
        // never as a resource id.
        if (bean!=null){
            ImageLoader.getInstance().displayImage(Contact.HOST+bean.getData().getInfo().getHead_img(),civ_avatar,BaseApplication.getInstance().options2_4);
            tv_title_2.setText(bean.getData().getInfo().getUser_name());
            tv_name.setText(bean.getData().getInfo().getUser_name());
            tv_soundWavePoint.setText(bean.getData().getInfo().getIntegral());
            tv_activePoint.setText(bean.getData().getInfo().getLiveness()+"");
            tv_followNumber.setText(bean.getData().getInfo().getConcern()+"");
            tv_fans.setText(bean.getData().getInfo().getFans()+"");
            tv_myReleaseTask.setText("("+bean.getData().getActivity_count()+")");
            // Only the value 2 changes the label here; other values leave the current text as it
            // is.
            if (isFollow == 2){
                tv_follow.setText("取消关注");
            }
        }
    }

    private void initPtrv() {
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currentPage = 1;
                loadData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // At or past the last page, a toast is shown and the footer is closed without a
                // request. With currentPage 3 and totalPage 3 loading stops; with currentPage 2 it
                // loads page 3.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(PersonalHomepageActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage += 1;
                    loadData();
                }
            }
        });
    }

    /**
     * Called from every response and from the no-more-pages path, so neither indicator is left
     * spinning.
     */
    private void onRefreshEnd() {
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    /**
     * Picks the action from the bean's is_concern. A value of 1 posts the add-follow request at
     * once, 2 asks for confirmation through showCancelFollowDialog first, and any other value
     * sends nothing.
     */
    private void followOrCancelFollow() {
        if (bean!=null){
            TreeMap<String, String> params = new TreeMap<>();
            params.put(Contact.Api_key, Contact.Api_key_Value);
            params.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            switch (bean.getData().getInfo().getIs_concern()){
                case 1:
                    params.put("user_id",bean.getData().getInfo().getUser_id());
                    MD5HttpUtil.RequestPost(Contact.ADDFOLLOW_URL, params, this,TAG ,new MD5HttpUtil.GetResultListner() {
                        @Override
                        public void Result(String result) {
                            if(result!=null){
                                // The server message is shown either way; the page reload and the
                                // label change happen only on an accepted status.
                                BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                                showToast(PersonalHomepageActivity.this,bean.getMessage());
                                if (MD5HttpUtil.Check_Status(bean.getStatus())){
                                    // The reload from page 1 refreshes is_concern, so the next
                                    // tap takes the other branch.
                                    currentPage = 1;
                                    loadData();
                                    tv_follow.setText("取消关注");
                                }
                            }
                        }
                    },true);
                    break;
                case 2:
                    showCancelFollowDialog(bean.getData().getInfo().getUser_id());
                    params.put("user_id",bean.getData().getInfo().getUser_id());
                    break;
            }
        }
    }
    /**
     * The cancel request is sent only when the positive button is pressed; the negative button
     * just closes the dialog. On an accepted status, the profile reloads from page 1 and the label
     * goes back to follow.
     */
    private void showCancelFollowDialog(final String user_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否取消关注?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TreeMap<String, String> params = new TreeMap<>();
                params.put(Contact.Api_key, Contact.Api_key_Value);
                params.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                params.put("user_id",user_id);
                MD5HttpUtil.RequestPost(Contact.CANCELFOLLOW_URL,params,PersonalHomepageActivity.this,TAG,new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        if (result!=null){
                            BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                            showToast(PersonalHomepageActivity.this,bean.getMessage());
                            if (MD5HttpUtil.Check_Status(bean.getStatus())){
                                currentPage = 1;
                                loadData();
                                tv_follow.setText("关注");
                            }
                        }
                    }
                },true);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Passes the viewed user's id as to_id, together with their name, to the message screen.
     * Nothing opens before a response has been parsed into bean.
     */
    private void sendPrivateMessage() {
        if (bean!=null){
            Bundle bundle = new Bundle();
            bundle.putString("to_id",bean.getData().getInfo().getUser_id());
            bundle.putString("name",bean.getData().getInfo().getUser_name());
            openActivity(SendPrivateMessageActivity.class,bundle);
        }
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.tv_follow:
                followOrCancelFollow();
                break;
            case R.id.tv_privateMessage:
                sendPrivateMessage();
                break;
        }
    }
}
