/*
 * Shows platform-activity messages as a paged list in a plain ListView with no swipe menu and no
 * reload in onStart, unlike the other two message lists. loadData posts page currentPage with
 * msg_type set to the "type" argument plus one, and its callback replaces or appends to
 * msgListBeanList. Header pulls reset to page 1 and footer pulls step forward until currentPage
 * equals totalPage. A row click opens the detail screen with the row's article id and delete set
 * to false.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradano.adapter.MyMessageLVAdapter_PlatformActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.MyMessageLVBean_PlatformActivity;
import com.bradano.lovesound.MessageDetailActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的消息页面--平台活动界面
 */
public class MyMessageFragment_PlatformActivity extends BaseFragment {
    /**
     * Built over msgListBeanList in the replace branch; later pages are appended to that list and
     * shown through notifyDataSetChanged.
     */
    private MyMessageLVAdapter_PlatformActivity adapter;
    /**
     * 类型，从传入的参数中读取
     */
    private Integer type;

    /**
     * Overwritten by every non-null response, including ones whose status check fails.
     */
    private MyMessageLVBean_PlatformActivity bean;
    /**
     * 从服务器返回的消息列表
     */
    private List<MyMessageLVBean_PlatformActivity.DataBean.MsgListBean> msgListBeanList;

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    /**
     * Plain ListView bound by the ViewInject annotation; it takes only item clicks, with no delete
     * action.
     */
    @ViewInject(id = R.id.lv)
    ListView lv;

    @Override
    public int getFragmentLayout() {
        // Uses its own layout, whose list id is lv rather than swlv.
        return R.layout.fragment_my_message_pa;
    }

    @Override
    public void init() {
        // No first-load flag is kept here, so nothing reloads when the fragment becomes visible
        // again.
        initPtrv();
        initLv();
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
        // Stays null until the first call; header pulls set it to 1 and footer pulls raise it by
        // one.
        if (currentPage == null) {
            currentPage = 1;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when "type" is missing, which sends msg_type "1"; a type of 1 sends
            // "2".
            type = bundle.getInt("type");
        }

        final TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("p", currentPage + "");
        //消息列表类型为传入的type加1
        map.put("msg_type", (type + 1) + "");
        MD5HttpUtil.RequestPost(Contact.MYMSG_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Runs first so a null result still ends whichever pull animation started the
                // request.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyMessageLVBean_PlatformActivity.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // Read only from a successful response. The footer listener compares
                        // against it.
                        totalPage = bean.getData().getPage().getTotalPage();
                        // A later page is appended only if an earlier list and adapter exist;
                        // otherwise it becomes the whole list.
                        if (currentPage > 1 && msgListBeanList != null && adapter != null) {
                            //加载下一页
                            msgListBeanList.addAll(bean.getData().getMsg_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            //第一次加载，或者刷新
                            msgListBeanList = bean.getData().getMsg_list();
                            // The adapter is built over the new list, so appends to
                            // msgListBeanList appear in it after notifyDataSetChanged.
                            adapter = new MyMessageLVAdapter_PlatformActivity(msgListBeanList, lv.getContext(), R.layout.item_platform_activity);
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
                // Value comparison on the boxed page numbers: with totalPage 2, a pull at page 1
                // loads page 2, and a pull at page 2 shows the toast.
                if (currentPage.equals(totalPage)) {
                    showToast(getActivity(), "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    private void initLv() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check keeps clicks made before any successful load from indexing a null
                // list.
                if (msgListBeanList != null) {
                    MyMessageLVBean_PlatformActivity.DataBean.MsgListBean bean = msgListBeanList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", bean.getTitle());
                    // The content is passed through CheckUtil.delHTMLTag before it goes to the
                    // detail screen, unlike the other two lists.
                    bundle.putString("content", CheckUtil.delHTMLTag(bean.getContent()));
                    bundle.putString("time", bean.getAdd_time());
                    // The id sent is the article id, not the message id used by the deletable
                    // lists.
                    bundle.putString("id", bean.getArticle_id());
                    // false here, where the inform and private lists send true.
                    bundle.putBoolean("delete", false);
                    openActivity(MessageDetailActivity.class, bundle);
                }
            }
        });
    }

    private void onRefreshEnd() {
        // Ends both animations because this is called both from the callback and when the footer
        // reaches the last page.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }
}
