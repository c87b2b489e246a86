/*
 * Shows a paged list of activities below a header holding two sort toggles, reloading it on
 * pull-down, pull-up, sort taps and each later return to the screen. init binds the header once
 * and wires the refresh listeners; loadData posts page, sort mode and type filter, then either
 * rebuilds the adapter from the returned rows or appends them, and stores totalPage for the footer
 * listener to check. currentPage, current_index and activity_list are shared by these callbacks,
 * so each fresh load first resets currentPage to 1. Row taps come back from the adapter as a type
 * string plus position.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.ActivityListviewAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.ActivityBean;
import com.bradano.bean.BaseBean;
import com.bradano.lovesound.LoveCommentActivity;
import com.bradano.lovesound.OnlineRegisterActivity;
import com.bradano.lovesound.R;
import com.bradano.lovesound.SearchActivity;
import com.bradano.lovesound.WebviewActivity;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityFragment extends BaseFragment {

    View headView;
    @ViewInject(id = R.id.listview)
    ListView listview;
    @ViewInject(id = R.id.refresh)
    PullToRefreshView refresh;
    @ViewInject(id = R.id.title)
    TextView title;
    /**
     * The click attribute makes a tap call onclick(View) by name, which then routes it by view id.
     */
    @ViewInject(id = R.id.right, click = "onclick")
    ImageView right;
    @ViewInject(id = R.id.tool_1_box, click = "onclick")
    LinearLayout tool_1_box;
    @ViewInject(id = R.id.tool_2_box, click = "onclick")
    LinearLayout tool_2_box;
    @ViewInject(id = R.id.tool_1_text)
    TextView tool_1_text;
    @ViewInject(id = R.id.tool_2_text)
    TextView tool_2_text;
    @ViewInject(id = R.id.tool_1_ico)
    ImageView tool_1_ico;
    @ViewInject(id = R.id.tool_2_ico)
    ImageView tool_2_ico;

    /**
     * Parallel lists filled in init: index 0 holds the first toolbar box, its text and its icon,
     * index 1 the second, matching the sort mode values that change_view receives.
     */
    List<LinearLayout> list_box = new ArrayList<>();
    List<TextView> list_text = new ArrayList<>();
    List<ImageView> list_ico = new ArrayList<>();

    ActivityListviewAdapter adapter;

    /**
     * -1 默认， 0 升序  1 降序
     */
    int current_index = -1;
    /**
     * currentPage is the page last requested and totalPage the count from the last successful
     * response; the footer listener asks for more only while currentPage is below totalPage, so
     * with 3 pages it stops after page 3.
     */
    int currentPage = 1;
    int totalPage = 1;
    List<ActivityBean.Data.Activity_list> activity_list = new ArrayList<>();

    /**
     * 首页头部传递过来的 类型
     */
    private String type = "";

    ActivityBean bean;
    /**
     * Set true by init so the first onStart after it skips the reload; every later onStart reloads
     * page 1.
     */
    private boolean isFirst = true;

    @Override
    public int getFragmentLayout() {
        return R.layout.activity;
    }

    /**
     * Reads the home_type preference into type only here, so a type saved later takes effect only
     * when init runs again.
     */
    @Override
    public void init() {
        isFirst = true;
        type = ShareUtil.getString(getActivity(), "home_type", "");
        //添加头部
        if (headView == null) {
            // The header is inflated, bound and added only while headView is null, so a repeated
            // init does not stack a second header; initInjectedView runs the @ViewInject binding
            // against the header view so fields whose ids live in that layout are found there.
            headView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_head,null);
            FinalActivity.initInjectedView(this,headView);
            listview.addHeaderView(headView);
        }
        // Pull-down always restarts at page 1, which makes loadData replace the list instead of
        // appending to it.
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currentPage = 1;
                loadData();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // At or past the last known page only the refresh indicators are stopped;
                // otherwise the next page is requested and appended.
                if (currentPage >= totalPage) {
                    showToast(getActivity(), "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }
        });
        list_box.add(tool_1_box);
        list_box.add(tool_2_box);
        list_text.add(tool_1_text);
        list_text.add(tool_2_text);
        list_ico.add(tool_1_ico);
        list_ico.add(tool_2_ico);
    }

    @Override
    public void onStart() {
        super.onStart();
        //开启下一个页面进来首页刷新数据
        if (isFirst) {
            isFirst = false;
        } else {
            currentPage = 1;
            loadData();
        }

    }

    /**
     * Builds the parameter map and posts it to the activity-list endpoint; the response callback
     * is the only place activity_list, adapter and totalPage get replaced.
     */
    @Override
    public void loadData() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.PAGE, currentPage + "");
        if (current_index == 0) {
            map.put(Contact.Order_time, "asc");
            map.put(Contact.Order_live, "desc");
        } else if (current_index == 1) {
            map.put(Contact.Order_time, "desc");
            map.put(Contact.Order_live, "asc");
        }
        map.put(Contact.Keyword, "");
        map.put(Contact.Type_id, type);
        MD5HttpUtil.RequestPost(Contact.ACTIVITY_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Stops both refresh indicators before looking at the result, so they also stop
                // when the request returns null.
                onRefreshEnd();
                if (null != result) {
                    Log.i(TAG, result.toString());
                    bean = GsonUtil.getBean(result, ActivityBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        if (bean.getData().getActivity_list().size() > 0) {
                            // Appends only for a later page with an existing adapter; page 1, or a
                            // later page arriving before any adapter exists, rebuilds the adapter
                            // from the new rows.
                            if (currentPage > 1 && activity_list != null && adapter != null) {
                                activity_list.addAll(bean.getData().getActivity_list());
                                adapter.notifyDataSetChanged();
                            } else {
                                activity_list = bean.getData().getActivity_list();
                                adapter = new ActivityListviewAdapter(activity_list, listview.getContext(), R.layout.adapter_home_list_item, TAG);
                                adapter.setOnItemClickListener(new ActivityListviewAdapter.onItemClickListener() {
                                    @Override
                                    public void onItemClick(String type, int position) {
                                        listItemClick(type, position);
                                    }
                                });
                                listview.setAdapter(adapter);
                            }
                        } else if (currentPage == 1) {
                            // An empty page 1 clears the list view, while an empty later page
                            // leaves the current rows untouched.
                            listview.setAdapter(null);
                        }
                        // totalPage is parsed from the response's string value, so a non-numeric
                        // value throws NumberFormatException here.
                        totalPage = Integer.parseInt(bean.getData().getPage().getTotalPage());
                    } else {
                        // A status that fails Check_Status is treated as a lost login: both the
                        // stored flag and the application flag are cleared.
                        ShareUtil.SetLogin(getActivity(), false);
                        BaseApplication.getInstance().setIsLogin(false);
                    }
                } else if (currentPage > 1) {
                    //下一页没有取到，下次上拉重新请求这一页
                    currentPage--;
                }
            }
        }, true);
        //使用一次后数据即被清空
        ShareUtil.setString(getActivity(), "home_type", "");
    }

    /**
     * Ends both header and footer animations, since callers do not track which one started the
     * load.
     */
    private void onRefreshEnd() {
        refresh.onFooterRefreshComplete();
        refresh.onHeaderRefreshComplete();
    }

    /**
     * @param type     点击事件类型
     * @param position 列表位置
     */
    public void listItemClick(String type, int position) {
        // Every branch reads activity_list.get(position), so position must be in range of the list
        // currently loaded.
        if (type.equals("good")) {//点赞
            click_like(activity_list.get(position).getActivity_id(), position);
        } else if (type.equals("comment")) {
            //评论
            Bundle mBund = new Bundle();
            mBund.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(LoveCommentActivity.class, mBund);
        } else if (type.equals("apply")) {
            //报名
            Bundle mBund = new Bundle();
            mBund.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(OnlineRegisterActivity.class, mBund);
        } else if (type.equals("share")) {
            //分享

        } else if (type.equals("item")) {
            //爱心活动详情
            Bundle mBund = new Bundle();
            mBund.putString("activity_id", activity_list.get(position).getActivity_id());
            // For activity id 12 and session abc this gives HOST +
            // Activity/detail/activity_id/12/session_id/abc.
            mBund.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_list.get(position).getActivity_id() + "/session_id/" + BaseApplication.getInstance().session_id);
            openActivity(WebviewActivity.class, mBund);
        }
    }

    /**
     * On a successful status the like count is raised locally rather than reloaded: a stored
     * like_num of "7" becomes "8" and the rows are redrawn; a non-numeric like_num throws
     * NumberFormatException.
     */
    private void click_like(String activity_id, final int position) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.Activity_Id, activity_id);
        MD5HttpUtil.RequestPost(Contact.CLICK_LIKE_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (null != result) {
                    BaseBean base_bean = GsonUtil.getBean(result, BaseBean.class);
                    if (MD5HttpUtil.Check_Status(base_bean.getStatus())) {
                        int like_num = Integer.parseInt(activity_list.get(position).getLike_num());
                        activity_list.get(position).setLike_num((++like_num) + "");
                        adapter.notifyDataSetChanged();
                        showToast(getActivity(), base_bean.getMessage());
                    }
                }
            }
        }, true);
    }

    /**
     * @param index 点击参数
     */
    private void change_view(int index) {
        // Any sort tap restarts at page 1 so the result replaces the list. Tapping a different box
        // selects its mode and shows the up arrow on it alone; tapping the selected box again
        // returns to mode -1 with all arrows down. From -1: tap box 0 gives mode 0, tap box 1
        // gives mode 1, tap box 1 again gives -1.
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
            loadData();
        } else {
            for (int i = 0; i < list_ico.size(); i++) {
                list_ico.get(i).setBackgroundResource(R.mipmap.arrow_down_icon);
            }

            current_index = -1;
            loadData();
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void onclick(View view) {
        // Box 0 maps to sort mode 0 and box 1 to mode 1; the right icon opens the search screen.
        switch (view.getId()) {
            case R.id.right:
                openActivity(SearchActivity.class);
                break;
            case R.id.tool_1_box:
                change_view(0);
                break;
            case R.id.tool_2_box:
                change_view(1);
                break;
        }
    }
}
