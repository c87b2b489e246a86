/*
 * Searches activities by the keyword and type id passed in the Intent and shows the paged results
 * in a list. Each request is a POST to the activity endpoint. A pull-down reloads page 1, and a
 * pull-up asks for the next page until totalPage is reached. A page after the first is appended to
 * the existing list and adapter; any other page replaces them with a new adapter. Two sort boxes
 * switch current_index, which loadData turns into order parameters, and row actions reported by
 * the adapter go through listItemClick to like, comment, apply, share or detail screens.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.ActivityListviewAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.ActivityBean;
import com.bradano.bean.BaseBean;
import com.bradano.bean.ShareBean;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索界面
 *
 */
public class SearchActivityActivity extends BaseActivity {

    @ViewInject(id = R.id.lv)
    ListView lv;

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.tool_1_box, click = "onClick")
    LinearLayout tool_1_box;
    @ViewInject(id = R.id.tool_1_ico)
    ImageView tool_1_ico;
    @ViewInject(id = R.id.tool_1_text)
    TextView tool_1_text;

    @ViewInject(id = R.id.tool_2_box, click = "onClick")
    LinearLayout tool_2_box;
    @ViewInject(id = R.id.tool_2_ico)
    ImageView tool_2_ico;
    @ViewInject(id = R.id.tool_2_text)
    TextView tool_2_text;
    /**
     * Sort mode read by loadData: -1 sends no order parameters, while 0 or 1 is the index of the
     * active sort box; only change_view updates it.
     */
    int current_index = -1;

    /**
     * These three lists run in parallel: initSortButton fills them so that index i is sort box i,
     * and change_view walks list_ico by that index.
     */
    private List<LinearLayout> list_box = new ArrayList<LinearLayout>();
    private List<TextView> list_text = new ArrayList<TextView>();
    private List<ImageView> list_ico = new ArrayList<ImageView>();

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;

    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;

    private ActivityBean bean;
    /**
     * The adapter is built around this same list object, so when addAll adds a later page here the
     * new rows show after notifyDataSetChanged. Refresh and sort set it to null to force a new
     * list.
     */
    private List<ActivityBean.Data.Activity_list> activity_list = new ArrayList<ActivityBean.Data.Activity_list>();
    private ActivityListviewAdapter adapter;

    /**
     * Sent as type_id; it stays "0" unless the Intent carries a "type" extra.
     */
    private String type = "0";
    private String keyword = "";

    /**
     * Pages are 1-based; totalPage is replaced from every successful response and caps footer
     * loading.
     */
    private Integer currentPage = 1;
    private Integer totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        // Default title, overwritten below when the Intent has a "name" extra.
        tv_title_2.setText("公益活动");

        initPtrv();

        // The sort lists must be filled here before any tap reaches change_view, which indexes
        // list_ico.
        initSortButton();

        // Each extra overrides a default only when present; a missing keyword is sent as an empty
        // string.
        if (getIntent().hasExtra("keyword")) {
            keyword = getIntent().getExtras().getString("keyword", "");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getExtras().getString("type", "0");
        }
        if (getIntent().hasExtra("name")) {
            tv_title_2.setText(getIntent().getExtras().getString("name", ""));
        }

    }

    @Override
    public void loadData() {
        // TreeMap keeps the request parameters ordered by key.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("p", currentPage + "");
        map.put("keyword", keyword);
        map.put("type_id", type);

        // Index 0 asks for time ascending with live descending, index 1 the reverse; with -1
        // neither key is sent.
        if (current_index == 0) {
            map.put(Contact.Order_time, "asc");
            map.put(Contact.Order_live, "desc");
        } else if (current_index == 1) {
            map.put(Contact.Order_time, "desc");
            map.put(Contact.Order_live, "asc");
        }

        MD5HttpUtil.RequestPost(Contact.ACTIVITY_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

            @Override
            public void Result(String result) {
                // The indicators are stopped before any check, so they end even when the result is
                // null or the status check fails.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, ActivityBean.class);

                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // Page counts come back as strings; a non-numeric value would throw
                        // NumberFormatException here.
                        totalPage = Integer.parseInt(bean.getData().getPage().getTotalPage());
                        // An empty result shows a toast, disables both sort boxes and returns, so
                        // the rows already shown stay in place.
                        if (Integer.parseInt(bean.getData().getPage().getCount()) == 0) {
                            showToast(SearchActivityActivity.this, "搜索结果为空!");
                            tool_1_box.setClickable(false);
                            tool_2_box.setClickable(false);
                            return;
                        }

                        // Example: after a footer pull moves currentPage to 2, page 2 is added to
                        // the current list and the adapter is notified. On page 1, or when the
                        // list was cleared, the else branch builds a new adapter instead.
                        if (currentPage > 1 && activity_list != null && adapter != null) {
                            activity_list.addAll(bean.getData().getActivity_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            activity_list = bean.getData().getActivity_list();
                            adapter = new ActivityListviewAdapter(activity_list, SearchActivityActivity.this, R.layout.adapter_home_list_item, TAG);
                            // The adapter reports row taps as a type string plus a position, and
                            // both are forwarded unchanged to listItemClick.
                            adapter.setOnItemClickListener(new ActivityListviewAdapter.onItemClickListener() {

                                @Override
                                public void onItemClick(String type, int position) {
                                    listItemClick(type, position);
                                }
                            });

                            lv.setAdapter(adapter);
                        }

                    }
                }
            }
        }, true);
    }

    /**
     * 初始化排序按钮
     */
    private void initSortButton() {
        // Order matters: tool_1 must be index 0 and tool_2 index 1 to match the change_view(0) and
        // change_view(1) calls in onClick.
        list_box.add(tool_1_box);
        list_box.add(tool_2_box);

        list_text.add(tool_1_text);
        list_text.add(tool_2_text);

        list_ico.add(tool_1_ico);
        list_ico.add(tool_2_ico);
    }

    /**
     * 初始化刷新控件
     */
    private void initPtrv() {
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Clearing the list and resetting to page 1 sends loadData into its replace
                // branch, so the old rows are dropped.
                activity_list = null;
                currentPage = 1;
                loadData();
            }
        });

        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: with totalPage 3, a pull on page 3 only shows a toast and stops the
                // indicator, while a pull on page 2 moves to page 3 and loads it.
                if (currentPage >= totalPage) {
                    showToast(SearchActivityActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }

            }
        });
    }

    /**
     * 停止刷新
     */
    private void onRefreshEnd() {
        // Both indicators are stopped because callers don't track whether a header or a footer
        // pull started the request.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    /**
     * 列表按钮监听方法
     *
     * @param type type为点击类型
     */
    private void listItemClick(String type, int position) {
        // Positions index activity_list, the same list the adapter displays. The types are "good",
        // "comment", "apply", "share" and "item"; any other type does nothing.
        if (type.equals("good")) {
            // 点赞
            click_like(activity_list.get(position).getActivity_id());
        } else if (type.equals("comment")) {
            // 评论，跳转到爱心评论页面
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(LoveCommentActivity.class, bundle);
        } else if (type.equals("apply")) {
            // 报名
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(OnlineRegisterActivity.class, bundle);
        } else if (type.equals("share")) {
            // 分享
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put(Contact.Api_key, Contact.Api_key_Value);
            map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            map.put("activity_id", activity_list.get(position).getActivity_id());
            // The share text is fetched from the server. Its HTML tags are removed before title,
            // content, image URL and link are passed to Show_Share.
            MD5HttpUtil.RequestPost(Contact.SHARE_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

                @Override
                public void Result(String result) {
                    if (result != null) {
                        final ShareBean bean = GsonUtil.getBean(result, ShareBean.class);
                        if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                            CheckUtil.delHTMLTag(bean.getData().getContent());
                            Show_Share(bean.getData().getTitle(), CheckUtil.delHTMLTag(bean.getData().getContent()), bean.getData().getImg_url(), bean.getData().getUrl());
                        }
                    }
                }
            }, true);

        } else if (type.equals("item")) {
            // 列表子项
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            // The detail page URL appends the activity id and the session id as path segments to
            // the base detail URL.
            bundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_list.get(position).getActivity_id() + "/session_id/" + BaseApplication.getInstance().session_id);
            openActivity(WebviewActivity.class, bundle);
        }
    }

    /**
     * 点赞
     */
    private void click_like(String activity_id) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.Activity_Id, activity_id);
        // The server's message is shown as a toast whether or not the status check passes.
        MD5HttpUtil.RequestPost(Contact.CLICK_LIKE_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

            @Override
            public void Result(String result) {
                if (result != null) {
                    final BaseBean bb = GsonUtil.getBean(result, BaseBean.class);
                    showToast(SearchActivityActivity.this, bb.getMessage());
                    if (MD5HttpUtil.Check_Status(bb.getStatus())) {

                    }
                }
            }
        }, true);
    }

    /**
     * 排序按钮切换事件
     */
    private void change_view(int index) {
        // Every tap restarts at page 1. Tapping a new box points its arrow up, points the others
        // down and selects that sort. Tapping the active box again points all arrows down and
        // clears the sort. Example: from -1, tap box 2 and index becomes 1 (time desc, live asc);
        // tap box 2 again and index goes back to -1 (no order parameters).
        currentPage = 1;
        if (current_index != index) {
            for (int i = 0; i < list_ico.size(); i++) {
                if (i == index) {
                    list_ico.get(i).setBackgroundResource(R.mipmap.arrow_up_icon);
                } else {
                    list_ico.get(i).setBackgroundResource(R.mipmap.arrow_down_icon);
                }
            }
            current_index = index;
            activity_list = null;
            loadData();
        } else {
            for (int i = 0; i < list_ico.size(); i++) {
                list_ico.get(i).setBackgroundResource(R.mipmap.arrow_down_icon);
            }
            current_index = -1;
            activity_list = null;
            loadData();
        }

    }

    /**
     * Bound by name through the click attribute of the ViewInject annotations above.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_1_box:
                change_view(0);
                break;
            case R.id.tool_2_box:
                change_view(1);
                break;
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }

}
