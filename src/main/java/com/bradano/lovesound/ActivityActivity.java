/*
 * Lists activities page by page with pull-to-refresh. Pulling down reloads page 1, pulling up
 * requests the next page until totalPage is reached, and loadData either replaces or appends rows
 * depending on the current page. Rows report taps back through listItemClick with an action type
 * and a position, which opens comment, registration or detail screens or sends a like request. A
 * header view is added above the list, and three tool boxes flip arrow icons so that the tapped
 * one points up. The refresh listeners and the request callback share currentPage, totalPage and
 * activity_list.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityActivity extends BaseActivity {
    @ViewInject(click = "onclick", id = R.id.right)
    ImageView right;
    @ViewInject(id = R.id.title)
    TextView title;
    @ViewInject(id = R.id.listview)
    ListView listview;
    @ViewInject(id = R.id.refresh)
    PullToRefreshView refresh;

    ActivityBean bean;
    ActivityListviewAdapter adapter;
    View headView;

    @ViewInject(click = "onclick", id = R.id.tool_1_box)
    LinearLayout tool_1_box;
    @ViewInject(id = R.id.tool_1_text)
    TextView tool_1_text;
    @ViewInject(id = R.id.tool_1_ico)
    ImageView tool_1_ico;

    @ViewInject(click = "onclick", id = R.id.tool_2_box)
    LinearLayout tool_2_box;
    @ViewInject(id = R.id.tool_2_text)
    TextView tool_2_text;
    @ViewInject(id = R.id.tool_2_ico)
    ImageView tool_2_ico;

    @ViewInject(click = "onclick", id = R.id.tool_3_box)
    LinearLayout tool_3_box;
    @ViewInject(id = R.id.tool_3_text)
    TextView tool_3_text;
    @ViewInject(id = R.id.tool_3_ico)
    ImageView tool_3_ico;

    List<LinearLayout> list_box = new ArrayList<LinearLayout>();
    List<TextView> list_text = new ArrayList<TextView>();
    List<ImageView> list_ico = new ArrayList<ImageView>();

    /**
     * Pages count from 1. totalPage stays 1 until a response reports otherwise, so a pull-up
     * before any load shows the no-more toast. current_index starts at -1, so the first tool tap
     * always repaints the arrows.
     */
    int currentPage = 1;
    int totalPage = 1;
    int current_index = -1;

    List<ActivityBean.Data.Activity_list> activity_list = new ArrayList<ActivityBean.Data.Activity_list>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        // The null check stops repeated init calls from adding a second header, and
        // initInjectedView binds this activity's annotated fields to views found inside the header
        // layout.
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.activity_head, null);
            FinalActivity.initInjectedView(this, headView);
            listview.addHeaderView(headView);
        }

        // 初始化下拉刷新的事件监听
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to page 1 makes loadData replace the list instead of appending to it.
                currentPage = 1;
                loadData();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // For example, with totalPage 3, pulls on pages 1 and 2 load pages 2 and 3, and a
                // pull on page 3 only shows the toast and stops the footer spinner.
                if (currentPage >= totalPage) {
                    showToast(ActivityActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }
        });

        list_box.add(tool_1_box);
        list_box.add(tool_2_box);
        list_box.add(tool_3_box);
        list_text.add(tool_1_text);
        list_text.add(tool_2_text);
        list_text.add(tool_3_text);
        list_ico.add(tool_1_ico);
        list_ico.add(tool_2_ico);
        list_ico.add(tool_3_ico);
    }

    @Override
    public void loadData() {
        // 创建活动列表请求的参数
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        // The page number is sent as a string, and because the map is a TreeMap its parameters
        // stay sorted by key.
        map.put(Contact.PAGE, currentPage + "");
        MD5HttpUtil.RequestPost(Contact.ACTIVITY_URL, map, this,
                TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        // Both indicators stop first, so they also stop when the result is null.
                        onRefreshEnd();
                        if (result != null) {
                            Log.i(TAG, result.toString());
                            // String --> Object 解析
                            bean = GsonUtil.getBean(result, ActivityBean.class);
                            // 判断有内容
                            if (bean.getData().getActivity_list().size() > 0) {
                                // Pages after the first append to the existing list and refresh
                                // the adapter. Page 1, or any page that arrives before an adapter
                                // exists, builds a new list and adapter and attaches the
                                // item-click callback.
                                if (currentPage > 1 && activity_list != null
                                        && adapter != null) {
                                    activity_list.addAll(bean.getData().getActivity_list());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    activity_list = bean.getData().getActivity_list();
                                    adapter = new ActivityListviewAdapter(activity_list,
                                            ActivityActivity.this,
                                            R.layout.adapter_home_list_item, TAG);
                                    adapter.setOnItemClickListener(new ActivityListviewAdapter.onItemClickListener() {
                                        @Override
                                        public void onItemClick(String type, int position) {
                                            // 哪个type 哪个position
                                            listItemClick(type, position);
                                        }

                                    });
                                    listview.setAdapter(adapter);
                                }

                            } else {
                                // A response with no activities detaches the adapter from the list
                                // view, whatever the page.
                                listview.setAdapter(null);
                            }
                            // 记录分页的总页数
                            totalPage = Integer.parseInt(bean.getData().getPage().getTotalPage());
                        }
                    }
                }, true);
    }

    private void onRefreshEnd() {
        refresh.onFooterRefreshComplete();
        refresh.onHeaderRefreshComplete();
    }

    /**
     * position indexes activity_list, so it must match the list the adapter was built from. For
     * the type strings, good sends a like, comment and apply open their screens with the activity
     * id in a bundle, and item opens the web view.
     */
    public void listItemClick(String type, int position) {
        if (type.equals("good")) {
            this.click_like(activity_list.get(position).getActivity_id());
        } else if (type.equals("comment")) {
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(LoveCommentActivity.class, bundle);
        } else if (type.equals("apply")) {
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(OnlineRegisterActivity.class, bundle);
        } else if (type.equals("share")) {

        } else if (type.equals("item")) {
            Bundle bundle = new Bundle();
            // For example, activity id 42 produces ACTIVITY_DETAIL_URL followed by
            // /activity_id/42.
            bundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_list.get(position).getActivity_id());
            openActivity(WebviewActivity.class, bundle);
        }
    }

    /**
     * Posts a like for one activity with the same key and session parameters as loadData; the
     * response is parsed and its status checked, but the list is not changed.
     */
    private void click_like(String activity_id) {
        // 创建点赞请求的参数
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.Activity_Id, activity_id);
        MD5HttpUtil.RequestPost(Contact.CLICK_LIKE_URL, map, this,
                TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        if (result != null) {
                            // String --> Object 解析
                            BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                            if (MD5HttpUtil.Check_Status(bean.getStatus())) {

                            }
                        }
                    }
                }, true);
    }

    /**
     * Does nothing when the same tool is tapped again. For example, tapping tool 2 after tool 1
     * sets the arrow for index 1 up and those for indices 0 and 2 down, then records 1.
     */
    private void change_view(int index) {
        if (this.current_index != index) {
            for (int i = 0; i < this.list_box.size(); i++) {
                if (i == index) {
                    this.list_ico.get(i).setBackgroundResource(R.mipmap.arrow_up_icon);
                } else {
                    this.list_ico.get(i).setBackgroundResource(R.mipmap.arrow_down_icon);
                }
            }
            this.current_index = index;
        }
    }

    public void onclick(View v) {
        switch (v.getId()) {
            // The right title icon opens search, and the tool boxes only change the arrow state
            // here.
            case R.id.right:
                openActivity(SearchActivity.class);
                break;
            case R.id.tool_1_box:
                this.change_view(0);
                break;
            case R.id.tool_2_box:
                this.change_view(1);
                break;
            case R.id.tool_3_box:
                this.change_view(2);
                break;
        }
    }

}
