/*
 * Shows the user's notices as a paged list in a swipe-menu list, fetched from the message endpoint
 * with msg_type set to the fragment's "type" argument plus one. loadData posts the request for
 * currentPage, and its callback either replaces msgListBeanList and the adapter or appends the
 * next page to that same list. The pull-to-refresh header and footer listeners and onStart set
 * currentPage before calling loadData. Swipe deletes and item clicks both index msgListBeanList by
 * row position and send message type "4".
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bradano.adapter.MyMessageLVAdapter_Inform;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.MyMessageLVBean_Inform;
import com.bradano.lovesound.MessageDetailActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.SwipeMenuCreatorUtils_zhq;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的消息页面--系统通知界面
 */
public class MyMessageFragment_Inform extends BaseFragment {

    /**
     * Built over msgListBeanList in the replace branch; appends and deletions change that list and
     * then call notifyDataSetChanged here, so the rows follow the list object.
     */
    private MyMessageLVAdapter_Inform adapter;
    /**
     * 类型，从传入的参数中读取
     */
    private Integer type;

    /**
     * Holds the last parsed list response; every non-null result overwrites it, whatever its
     * status.
     */
    private MyMessageLVBean_Inform bean;
    /**
     * 从服务器返回的消息列表
     */
    private List<MyMessageLVBean_Inform.DataBean.MsgListBean> msgListBeanList;

    /**
     * Bound by id through the ViewInject annotation; its header pull reloads page 1 and its footer
     * pull asks for the next page.
     */
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    /**
     * Swipe-menu list whose delete action and item clicks both read msgListBeanList by position.
     */
    @ViewInject(id = R.id.swlv)
    SwipeMenuListView swlv;

    /**
     * 是否是第一次加载
     */
    private boolean isFirst;

    @Override
    public int getFragmentLayout() {
        // Same layout as the private-message list, so both rely on the ptrv and swlv ids.
        return R.layout.fragment_my_message;
    }

    @Override
    public void init() {
        // Makes the first onStart after init only clear the flag; every later onStart reloads page
        // 1.
        isFirst = true;
        initPtrv();
        initSwlv();
    }

    @Override
    public void onStart() {
        super.onStart();
        //当前页面变成可见的，重新加载数据
        if (isFirst){
            isFirst = false;
        }else {
            //不是第一次加载，一定要初始化
            currentPage = 1;
            // Page 1 makes the response callback take the replace branch and build a new adapter,
            // instead of appending page 1 after the old rows. The rows shown until then stay
            // backed by the old list.
            loadData();
        }

    }

    /**
     * 当前页码
     */
    private Integer currentPage;

    /**
     * 总共页码
     */
    private Integer totalPage;


    @Override
    public void loadData() {
        // currentPage is null only until the first call; header pulls and onStart reset it to 1
        // and footer pulls raise it.
        if (currentPage == null) {
            currentPage = 1;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 for a missing key, so that case sends msg_type "1"; a type of
            // 3 would send msg_type "4".
            type = bundle.getInt("type");
        }

        // TreeMap keeps the request parameters sorted by key.
        final TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("p", currentPage + "");
        //消息列表类型为传入的type加1
        map.put("msg_type", (type + 1) + "");
        MD5HttpUtil.RequestPost(Contact.MYMSG_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Ends both animations because the callback cannot tell which pull started the
                // request, and it runs before the null check so a failed request also stops the
                // spinner.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyMessageLVBean_Inform.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // totalPage is taken only from a successful response. The footer
                        // listener uses it to decide whether another page exists.
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Appending needs an earlier list and adapter; without them even a later
                        // page falls through to the replace branch.
                        if (currentPage > 1 && msgListBeanList != null && adapter != null) {
                            //加载下一页
                            msgListBeanList.addAll(bean.getData().getMsg_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            //第一次加载，或者刷新
                            msgListBeanList = bean.getData().getMsg_list();
                            // The adapter wraps the new list object itself, which later appends
                            // and removals then modify.
                            adapter = new MyMessageLVAdapter_Inform(msgListBeanList, swlv.getContext(), R.layout.item_private_message);
                            swlv.setAdapter(adapter);
                        }
                    }
                } else if (currentPage > 1) {
                    // The next page did not arrive, so the next pull asks for it again.
                    currentPage--;
                }
            }
        }, true);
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
                // Integer.equals compares values, which == does not do reliably for boxed numbers.
                // With totalPage 3, a pull at page 2 moves to page 3 and loads it; the next pull
                // at page 3 only shows the toast.
                if (currentPage.equals(totalPage)) {
                    showToast(getActivity(), "没有更多内容啦!");
                    // No request is made here, so the footer animation has to be ended by hand.
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    private void initSwlv() {
        // The helper works on swlv and hands the swiped row's position to the delete method of the
        // listener set below.
        SwipeMenuCreatorUtils_zhq swipeMenuCreatorUtils = new SwipeMenuCreatorUtils_zhq(getActivity(), swlv);
        swipeMenuCreatorUtils.setlistener(new SwipeMenuCreatorUtils_zhq.SwipeMenuCreatorListener() {
            @Override
            public void delete(final int position) {
                final TreeMap<String, String> map = new TreeMap<>();
                map.put(Contact.Api_key, Contact.Api_key_Value);
                map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                // The position indexes msgListBeanList directly because the adapter was built over
                // that list.
                map.put("id", msgListBeanList.get(position).getId());
                // Same type value that the item click passes to the detail screen.
                map.put("type", "4");

                MD5HttpUtil.RequestPost(Contact.DELETEMESSAGE_URL, map,
                        getActivity(), TAG,
                        new MD5HttpUtil.GetResultListner() {
                            @Override
                            public void Result(String result) {
                                if (result != null) {
                                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                                    // The server message is shown whatever the status; the row
                                    // goes only when the status passes.
                                    showToast(getActivity(), bean.getMessage());
                                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                                        // Removing by the captured position relies on the list
                                        // still holding the same rows as when the swipe happened.
                                        msgListBeanList.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }, true);
            }
        });

        swlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's fields go to the detail screen, with type "4" and delete true,
                // where the platform-activity list sends delete false.
                MyMessageLVBean_Inform.DataBean.MsgListBean bean = msgListBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", bean.getTitle());
                bundle.putString("content", bean.getContent());
                bundle.putString("time", bean.getAdd_time());
                bundle.putString("id", msgListBeanList.get(position).getId());
                //如果type=4 表示的是系统通知类型
                bundle.putString("type", "4");
                bundle.putBoolean("delete", true);
                openActivity(MessageDetailActivity.class, bundle);
            }
        });
    }

    private void onRefreshEnd() {
        // Called from the request callback and from the last-page footer branch; either animation
        // may be running, so both are ended.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

}
