/*
 * Shows the user's own comments as a paged list with pull-to-refresh. init reads the user's head
 * image and name from a serialized UserBean extra, and every new adapter gets them along with the
 * comment list. loadData posts the page in currentPage; page 1 builds a new list and adapter,
 * later pages append, and a failed later page is counted back so the next footer pull asks for it
 * again. The header pull resets to page 1, and the footer pull stops at totalPage from the last
 * successful response.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.MyCommentLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.MyCommentLVBean;
import com.bradano.bean.UserBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyCommentActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.lv)
    ListView lv;
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    private MyCommentLVBean bean;
    private List<MyCommentLVBean.DataBean.AssessListBean> assessListBeanList;
    private MyCommentLVAdapter adapter;
    private Integer currentPage;
    private Integer totalPage;
    /**
     * Passed to each new adapter; both are empty strings when the intent carries no "bean" extra.
     */
    private String headImg;
    private String userName;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_comment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("我的评论");
        initPtrv();
        if (getIntent().hasExtra("bean")) {
            // The "bean" extra has to be a UserBean, since the cast fails for any other type.
            userBean = (UserBean) getIntent().getSerializableExtra("bean");
            headImg = userBean.getData().getHead_img();
            userName = userBean.getData().getUser_name();
        } else {
            headImg = "";
            userName = "";
        }
    }

    @Override
    public void loadData() {
        if (currentPage == null) {
            currentPage = 1;
        }
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key, Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        // currentPage is sent as a decimal string.
        treeMap.put("p", currentPage + "");

        MD5HttpUtil.RequestPost(Contact.MYCOMMENT_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Refresh indicators are stopped before the result is checked, so a null result
                // also ends the pull.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyCommentLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        totalPage = bean.getData().getPage().getTotalPage();
                        // A later page is appended only when a list and adapter already exist;
                        // page 1 replaces them with a new adapter built with userName and headImg.
                        if (currentPage > 1 && assessListBeanList != null && adapter != null) {
                            assessListBeanList.addAll(bean.getData().getAssess_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            assessListBeanList = bean.getData().getAssess_list();
                            adapter = new MyCommentLVAdapter(assessListBeanList, MyCommentActivity.this, R.layout.item_my_comment, userName, headImg);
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
                // For example, with totalPage 2 and currentPage 2, a pull shows the toast; with
                // currentPage 1 it requests page 2.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(MyCommentActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    // Incremented first so loadData sends the new page; a null result then undoes
                    // it.
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    /**
     * Ends both pull animations, whichever one started the request.
     */
    private void onRefreshEnd() {
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    /**
     * Only the back icon is wired to this handler.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
