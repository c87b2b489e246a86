/*
 * Shows a home screen: a header with an auto-advancing banner and four category shortcuts, above a
 * paged, pull-to-refresh list of activities. loadData posts the current page number, and one
 * response fills both the banner and the list. currentPage, totalPage, bannerLoaded and
 * activity_list carry paging and banner state across header pulls, footer pulls and returns to the
 * screen. A Handler re-posts bannerRunnable every five seconds; onStop and a header refresh remove
 * it before the next load posts it again. Row taps come back through listItemClick as a type
 * string, which leads to a like, comment, sign-up, share or detail action.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.adapter.ActivityOrderLvAdapter;
import com.bradano.adapter.BannerPagerAdapter;
import com.bradano.adapter.HomeListviewAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.ActivityOrderLvBean;
import com.bradano.bean.BaseBean;
import com.bradano.bean.HomeBean;
import com.bradano.bean.ShareBean;
import com.bradano.lovesound.LoveCommentActivity;
import com.bradano.lovesound.OnlineRegisterActivity;
import com.bradano.lovesound.R;
import com.bradano.lovesound.SearchActivity;
import com.bradano.lovesound.SearchActivityActivity;
import com.bradano.lovesound.WebviewActivity;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.Dp2px2spUtils;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.bradano.widget.LoopViewPagertest;
import com.bradano.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import me.relex.circleindicator.CircleIndicator;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首页
 *
 */
public class HomeFragment extends BaseFragment {

    /**
     * Header pulls reload page 1 and footer pulls ask for the next page; each reply ends both
     * spinners through onRefreshEnd.
     */
    @ViewInject(id = R.id.refresh)
    PullToRefreshView refresh;
    @ViewInject(id = R.id.listview)
    ListView listview;

    /**
     * The click attribute binds taps to the onclick method below, matched by view id.
     */
    @ViewInject(click = "onclick", id = R.id.left)
    ImageView left;
    @ViewInject(click = "onclick", id = R.id.right)
    ImageView right;


    @ViewInject(id = R.id.viewpager)
    LoopViewPagertest viewpager;
    @ViewInject(id = R.id.indicator)
    CircleIndicator indicator;

    @ViewInject(click = "onclick", id = R.id.news)
    TextView news;
    @ViewInject(click = "onclick", id = R.id.recommend)
    TextView recommend;
    @ViewInject(click = "onclick", id = R.id.choice)
    TextView choice;
    @ViewInject(click = "onclick", id = R.id.before)
    TextView before;

    @ViewInject(id = R.id.frame_banner)
    FrameLayout frame_banner;

    /**
     * Inflated once per fragment instance and added to the list as a header, so the banner and
     * shortcuts scroll with the rows.
     */
    View headView;
    /**
     * Page number sent as the PAGE parameter, starting at 1. Header refresh and onStart reset it,
     * footer pulls raise it, and a later page that returns no result lowers it again.
     */
    int currentPage = 1;

    /**
     * Starts at 1, so a footer pull before any reply only shows the no-more toast; each successful
     * reply overwrites it.
     */
    int totalPage = 1;

    /**
     * False means the next successful reply rebuilds the banner and posts the scroll loop; it
     * becomes true after that reply.
     */
    boolean bannerLoaded = false;
    HomeListviewAdapter adapter;
    HomeBean bean;
    /**
     * Rows backing the adapter and every position-based lookup in listItemClick and click_like.
     */
    List<HomeBean.DataBean.ActivityListBean> activity_list = new ArrayList<>();

    /**
     * The no-argument constructor uses the Looper of the thread that builds the fragment, and
     * bannerRunnable runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * Moves the banner one page forward and schedules itself again 5000 ms later, so once posted
     * it keeps running until removeCallbacks is called.
     */
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
            handler.postDelayed(bannerRunnable, 5 * 1000);
        }
    };

    /**
     * Category titles in a fixed order: index i pairs with type i + 1 in both onclick and the
     * popup, for example index 0 with type "1".
     */
    private List<String> name_list = new ArrayList<>();

    /**
     * True only between init and the first onStart that follows it.
     */
    private boolean isFirst;

    @Override
    public int getFragmentLayout() {
        return R.layout.home;
    }

    @Override
    public void init() {

        isFirst = true;

        // The null check keeps a repeated init from inflating and adding a second header.
        if (headView == null) {
            headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head, null);

            // Binds this fragment's @ViewInject fields to views found inside headView, so header
            // views get their references and click handlers too.
            FinalActivity.initInjectedView(this, headView);

            // Added here, before loadData sets any adapter on the list.
            listview.addHeaderView(headView);

        }

        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currentPage = 1;
                // Stops the banner loop before reloading, because loadData posts it again once
                // bannerLoaded is false.
                handler.removeCallbacks(bannerRunnable);
                bannerLoaded = false;
                loadData();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: with totalPage 3 and currentPage 3, the pull only shows the toast and
                // stops the footer spinner; no request is sent.
                if (currentPage >= totalPage) {
                    showToast(getActivity(), "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    // Raised before the request; if the reply is null, loadData lowers it back.
                    currentPage++;
                    loadData();
                }
            }
        });

        left.setVisibility(View.VISIBLE);

        name_list.add(getString(R.string.home_new));
        name_list.add(getString(R.string.home_recommend));
        name_list.add(getString(R.string.home_choice));
        name_list.add(getString(R.string.home_before));

    }

    @Override
    public void onStart() {
        super.onStart();

        // The first onStart after init does not reload. Every later onStart reloads page 1, which
        // replaces the list and the adapter; until then the rows shown stay backed by the old list.
        // The banner loop stopped in onStop is built and posted again by this reload.
        if (isFirst) {
            isFirst = false;

        } else {
            currentPage = 1;
            bannerLoaded = false;
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this, the handler would keep advancing the hidden pager every five seconds.
        handler.removeCallbacks(bannerRunnable);
    }


    @Override
    public void loadData() {

        // A TreeMap keeps the parameters ordered by key.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.PAGE, currentPage + "");

        MD5HttpUtil.RequestPost(Contact.HOME_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Runs first for every reply, including a null one, so neither spinner is left
                // showing.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, HomeBean.class);

                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {

                        // The banner is built only on the first successful load after a header
                        // refresh or a return to the screen. Footer pages skip it because bannerLoaded
                        // stays true until then.
                        if (!bannerLoaded) {
                            /**
                             * 有数据
                             */
                            if (bean.getData().getBanner().size() > 0) {

                                // The pager's context is cast to Activity, so the pager must be
                                // inflated with an Activity context.
                                viewpager.setAdapter(new BannerPagerAdapter(bean.getData().getBanner(), (Activity) viewpager.getContext()));
                                // Bound after setAdapter, because the indicator takes its dots
                                // from the pager's adapter.
                                indicator.setViewPager(viewpager);

                                // The runnable re-posts itself every 5 seconds, so it is posted
                                // only here, once per banner setup. A header refresh or onStop
                                // removes it before this point is reached again, so two loops
                                // never run at once.
                                handler.postDelayed(bannerRunnable, 5 * 1000);

                                /**
                                 * banner滚动控件高度设置
                                 */
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) frame_banner.getLayoutParams();
                                // The height is about 380/840 of the screen width, rounded.
                                // Example: a 1080-pixel-wide screen gives about 488 pixels.
                                linearParams.height = (int) (BaseApplication.getInstance().getScreenWidth() * 380 / 840 + 0.5);
                                frame_banner.setLayoutParams(linearParams);

                            }

                            // Set even when the banner list is empty, so later pages in the same
                            // cycle don't check the banner again.
                            bannerLoaded = true;
                        }

                        /**
                         * list数据
                         */
                        if (bean.getData().getActivity_list().size() > 0) {
                            // Appends only when paging past page 1 onto an existing list and
                            // adapter. Page 1 always falls through and replaces the list and
                            // adapter.
                            if (currentPage > 1 && activity_list != null && adapter != null) {
                                // The adapter keeps this same list object, so appending and then
                                // notifying is enough to show the new rows.
                                activity_list.addAll(bean.getData().getActivity_list());
                                adapter.notifyDataSetChanged();
                            } else {

                                // Page 1 replaces the list object, so a new adapter has to be
                                // built around it.
                                activity_list = bean.getData().getActivity_list();

                                adapter = new HomeListviewAdapter(activity_list, listview.getContext(), R.layout.adapter_home_list_item, TAG);
                                adapter.setOnItemClickListener(new HomeListviewAdapter.onItemClickListener() {
                                    @Override
                                    public void onItemClick(String type, int position) {
                                        // Row taps from the adapter come back here with the action
                                        // type and the row index.
                                        listItemClick(type, position);
                                    }
                                });
                                listview.setAdapter(adapter);
                            }
                        } else if (currentPage == 1) {
                            // An empty first page clears the list view; an empty later page keeps
                            // the rows already shown.
                            listview.setAdapter(null);
                        }

                        // Refreshed on every successful page, so the bound used by the footer
                        // check follows the server.
                        totalPage = bean.getData().getPage().getTotalPage();

                    } else {
                        // When the status check fails, the stored login flag and the application's
                        // login state are both cleared.
                        ShareUtil.SetLogin(getActivity(), false);
                        BaseApplication.getInstance().setIsLogin(false);
                    }
                } else if (currentPage > 1) {
                    // The next page did not arrive, so the next pull asks for it again.
                    currentPage--;
                }
            }
        }, true);

    }

    private void onRefreshEnd() {
        // Both are completed because this method doesn't know whether the header or the footer
        // started the load.
        refresh.onFooterRefreshComplete();
        refresh.onHeaderRefreshComplete();
    }


    /**
     * 列表每一项的点击事件
     *
     * @param type
     * @param position
     */
    public void listItemClick(String type, int position) {


        // Unknown types fall through every branch and do nothing. position indexes activity_list
        // and must be within its current size.
        if (type.equals("good")) {
            /**
             * 点赞
             */
            click_like(activity_list.get(position).getActivity_id(), position);


        } else if (type.equals("comment")) {
            /**
             * 点击评论按钮
             */
            Bundle bundle = new Bundle();
            // The comment screen is opened with only the activity id.
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            openActivity(LoveCommentActivity.class, bundle);

        } else if (type.equals("apply")) {
            /**
             * 立即报名
             */
            if (BaseApplication.getInstance().getisLogin()) {
                // A logged-in user signs up directly, using the stored name and phone.
                request(activity_list.get(position).getActivity_id());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("activity_id", activity_list.get(position).getActivity_id());
                // A user who isn't logged in gets the registration screen, with the activity id
                // passed along.
                openActivity(OnlineRegisterActivity.class, bundle);
            }

        } else if (type.equals("share")) {

            // The share text is fetched from the server for each tap; nothing is cached.
            TreeMap<String, String> map = new TreeMap<>();
            map.put(Contact.Api_key, Contact.Api_key_Value);
            map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            map.put("activity_id", activity_list.get(position).getActivity_id());

            MD5HttpUtil.RequestPost(Contact.SHARE_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
                @Override
                public void Result(String result) {
                    if (result != null) {
                        ShareBean shareBean = GsonUtil.getBean(result, ShareBean.class);
                        if (MD5HttpUtil.Check_Status(shareBean.getStatus())) {

                            // HTML tags are removed from the content before it is passed on as
                            // share text.
                            Show_Share(shareBean.getData().getTitle(),
                                    CheckUtil.delHTMLTag(shareBean.getData().getContent()),
                                    shareBean.getData().getImg_url(),
                                    shareBean.getData().getUrl());
                        }
                    }
                }
            }, true);
        } else if (type.equals("item")) {
            Bundle bundle = new Bundle();
            bundle.putString("activity_id", activity_list.get(position).getActivity_id());
            // The detail URL appends "/activity_id/<id>/session_id/<session>" to
            // ACTIVITY_DETAIL_URL.
            bundle.putString("url", Contact.ACTIVITY_DETAIL_URL + "/activity_id/" + activity_list.get(position).getActivity_id() + "/session_id/" + BaseApplication.getInstance().session_id);
            openActivity(WebviewActivity.class, bundle);
        }

    }

    /**
     * Posts a sign-up for the activity, using the name and phone kept by ShareUtil.
     */
    private void request(String activity_id) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("activity_id", activity_id);
        map.put("name", ShareUtil.GetUserName(getActivity()));
        map.put("phone", ShareUtil.GetUserPhone(getActivity()));

        MD5HttpUtil.RequestPost(Contact.ONLINEREGISTER_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    // The server's message is shown whatever its status; no local state changes.
                    showToast(getActivity(), bean.getMessage());
                }
            }
        }, true);
    }


    /**
     * Example: a like_num of "12" becomes "13" after the server reports success; on failure the
     * count is left as it was.
     */
    private void click_like(String activity_id, final int position) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put(Contact.Activity_Id, activity_id);

        MD5HttpUtil.RequestPost(Contact.CLICK_LIKE_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean base_bean = GsonUtil.getBean(result, BaseBean.class);

                    showToast(getActivity(), base_bean.getMessage());

                    if (MD5HttpUtil.Check_Status(base_bean.getStatus())) {
                        // activity_list is read when the reply arrives, not when the row was
                        // tapped. like_num must be a decimal integer string, or parseInt throws.
                        int like_num = Integer.parseInt(activity_list.get(position).getLike_num());
                        activity_list.get(position).setLike_num((like_num + 1) + "");
                        // Only the local count changes, so no reload is needed to show the new
                        // number.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, true);
    }


    /**
     * Rows for the category popup, built once on first use and reused on every later open.
     */
    private List<ActivityOrderLvBean> activityOrderLvBeenList;

    private void showActivityOrderPopup() {
        // The rows follow name_list order, so row i carries title i and, on click, type i + 1.
        if (activityOrderLvBeenList == null){
            activityOrderLvBeenList = new ArrayList<>();
            ActivityOrderLvBean bean = new ActivityOrderLvBean();
            bean.setTitle(name_list.get(0));
            bean.setImgId(R.mipmap.home_activite_new);
            activityOrderLvBeenList.add(bean);

            bean = new ActivityOrderLvBean();
            bean.setTitle(name_list.get(1));
            bean.setImgId(R.mipmap.home_activite_recommend);
            activityOrderLvBeenList.add(bean);

            bean = new ActivityOrderLvBean();
            bean.setTitle(name_list.get(2));
            bean.setImgId(R.mipmap.home_activite_choice);
            activityOrderLvBeenList.add(bean);

            bean = new ActivityOrderLvBean();
            bean.setTitle(name_list.get(3));
            bean.setImgId(R.mipmap.home_activite_before);
            activityOrderLvBeenList.add(bean);
        }

        // The popup view and its adapter are created again on each open; only the row data is
        // reused.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_activity_order, null);
        ListView lv = popupView.findViewById(R.id.lv);
        lv.setAdapter(new ActivityOrderLvAdapter(activityOrderLvBeenList,getActivity(),R.layout.item_activity_order));
        // The width is 160 dp converted to pixels and the height wraps the list; the final true
        // makes the window focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, Dp2px2spUtils.dip2px(getActivity(), 160f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);//此行可让其他地方可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Drops down beneath the left header icon, the same view whose tap opens it.
        popupWindow.showAsDropDown(left);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name_list.get(position));
                // Example: a tap on row 2 sends type "3" with name_list.get(2), the same as the
                // choice shortcut.
                bundle.putString("type", position + 1 + "");
                openActivity(SearchActivityActivity.class, bundle);
                popupWindow.dismiss();
            }
        });

    }


    /**
     * Both the fragment's own views and the header views are sent here, through their click
     * attribute.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.left:
                showActivityOrderPopup();
                break;
            case R.id.right:
                openActivity(SearchActivity.class);
                break;
            case R.id.news:
                Bundle bundle1 = new Bundle();
                bundle1.putString("name", name_list.get(0));
                bundle1.putString("type", "1");
                openActivity(SearchActivityActivity.class, bundle1);
                break;
            case R.id.recommend:
                Bundle bundle2 = new Bundle();
                bundle2.putString("name", name_list.get(1));
                bundle2.putString("type", "2");
                openActivity(SearchActivityActivity.class, bundle2);
                break;
            case R.id.choice:
                Bundle bundle3 = new Bundle();
                bundle3.putString("name", name_list.get(2));
                bundle3.putString("type", "3");
                openActivity(SearchActivityActivity.class, bundle3);
                break;
            case R.id.before:
                Bundle bundle4 = new Bundle();
                bundle4.putString("name", name_list.get(3));
                bundle4.putString("type", "4");
                openActivity(SearchActivityActivity.class, bundle4);
                break;
            default:
                break;
        }
    }

}
