/*
 * Shows the user's registration entries in a paged ListView inside a pull-to-refresh view. A
 * header pull reloads page 1 and replaces the list. A footer pull requests the next page, which is
 * appended to the same list and adapter, until the server's total page count is reached. Each
 * request posts the page number with the API key and session id, and every response ends both
 * refresh indicators.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.MyRegistrationInfoLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.MyRegistrationInfoLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的报名信息
 */
public class MyRegistrationInfoActivity extends BaseActivity {
    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    @ViewInject(id = R.id.lv)
    ListView lv;

    /**
     * Null until the first load, which treats null as page 1; after that it holds the page last
     * asked for.
     */
    private Integer currentPage;
    /**
     * Null until a successful response, so footer pulls before then always advance the page.
     */
    private Integer totalPage;

    private MyRegistrationInfoLVBean bean;
    private List<MyRegistrationInfoLVBean.DataBean.MyEnteredBean> beanList;
    private MyRegistrationInfoLVAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before BaseActivity's onCreate runs.
        setContentView(R.layout.activity_my_registration_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("我的报名信息");
        initPtrv();
    }

    @Override
    public void loadData() {
        if (currentPage == null) {
            currentPage = 1;
        }
        // TreeMap keeps the request parameters sorted by key.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("p", currentPage + "");
        MD5HttpUtil.RequestPost(Contact.MYREGISTRATIONINFO_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

            @Override
            public void Result(String result) {
                // Stops both the header and footer spinners whichever pull started the request,
                // including on a null result.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyRegistrationInfoLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Example: page 1 creates a fresh list and adapter; a footer pull to page
                        // 2 appends its entries and refreshes the same adapter, while a header
                        // pull resets to page 1 and replaces both.
                        if (currentPage > 1 && beanList != null && adapter != null) {
                            beanList.addAll(bean.getData().getMy_Entered());
                            adapter.notifyDataSetChanged();
                        } else {
                            beanList = bean.getData().getMy_Entered();
                            adapter = new MyRegistrationInfoLVAdapter(beanList, MyRegistrationInfoActivity.this, R.layout.item_my_registration_info);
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
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to 1 makes the response take the replace branch instead of appending.
                currentPage = 1;
                loadData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: with totalPage 3 and currentPage 3 the toast shows and nothing is
                // requested; at currentPage 2 it moves to 3 and loads.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(MyRegistrationInfoActivity.this, "没有更多内容啦!");
                    // Ends the footer spinner here because no request will do it.
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    /**
     * 结束刷新
     */
    private void onRefreshEnd() {
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }
}
