/*
 * Lists the user's friends of one type in a pull-to-refresh list, one page per request. init reads
 * the "type" argument and wires the header and footer listeners; loadData posts the type and page
 * number, then builds a new list and adapter for page 1 or appends to the existing list for later
 * pages. A header pull resets to page 1, and a footer pull advances the page until it equals
 * totalPage. The adapter's cancel-follow callback removes that row from the shared beanList.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.bradano.adapter.MyFriendLVAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.MyFriendLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的好友
 */
public class MyFriendFragment extends BaseFragment {

    /**
     * Index from the "type" argument; it is sent as type + 1, so index 0 is sent as "1", and it is
     * also handed to the adapter.
     */
    private Integer type;
    /**
     * null until the first loadData sets it to 1; the listeners change it before each later call.
     */
    private Integer currentPage = null;
    /**
     * Taken from the page info of each successful reply; the footer listener compares currentPage
     * against it.
     */
    private Integer totalPage;
    private MyFriendLVBean bean;
    private MyFriendLVAdapter adapter;

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    @ViewInject(id = R.id.lv)
    ListView lv;
    private List<MyFriendLVBean.DataBean.ListBean> beanList;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_my_friend;
    }

    @Override
    public void init() {
        Bundle bundle =  getArguments();
        if(bundle != null){
            type = bundle.getInt("type");
        }
        initPtrv();
    }

    @Override
    public void loadData() {
        if (currentPage == null) {
            currentPage = 1;
        }

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        //好友类型
        map.put("type", (type + 1) + "");
        //页码
        map.put("p", currentPage + "");
        MD5HttpUtil.RequestPost(Contact.MYFRIEND_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Both refresh indicators are stopped on every reply, including a null one.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyFriendLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        //获取成功
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Page 1, or any reply before a list exists, replaces beanList and builds
                        // a new adapter; later pages append to the list the adapter already holds,
                        // so notifyDataSetChanged is enough.
                        if (currentPage > 1 && beanList != null && adapter != null) {
                            //添加数据
                            beanList.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            beanList = bean.getData().getList();
                            adapter = new MyFriendLVAdapter(beanList, lv.getContext(), R.layout.item_my_friend, type, TAG, new MyFriendLVAdapter.OnCancelFollow() {
                                @Override
                                public void cancelFollow(int position) {
                                    // position indexes beanList, the same list the adapter shows,
                                    // so removing it there drops that row.
                                    beanList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            lv.setAdapter(adapter);
                        }
                    }
                } else if (currentPage > 1) {
                    // The next page did not arrive, so the next pull asks for it again.
                    currentPage--;
                }
            }
        }, true);
    }

    /**
     * 初始化下拉刷新
     */
    private void initPtrv() {
        //设置下拉刷新监听
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                currentPage = 1;
                loadData();
            }
        });
        //设置上拉加载监听
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // equals compares the Integer values: with currentPage 3 and totalPage 3 the toast
                // is shown and page 4 is never requested; while totalPage is null it never
                // matches.
                if (currentPage.equals(totalPage)) {
                    //提示没有更多内容
                    showToast(getActivity(), "没有更多内容啦!");
                    onRefreshEnd();
                    return;
                }
                currentPage++;
                loadData();
            }
        });
    }

    /**
     * 刷新结束，隐藏刷新部分
     */
    private void onRefreshEnd() {
        // Both ends are stopped whichever one started the refresh, so one helper serves every
        // path.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }
}
