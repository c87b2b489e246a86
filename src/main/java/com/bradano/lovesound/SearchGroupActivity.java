/*
 * Searches organizations by the keyword from the Intent and shows the paged results in a list;
 * tapping a row opens that user's personal homepage. Each request is a POST to the user groups
 * endpoint. A pull-down reloads page 1, and a pull-up loads the next page until totalPage is
 * reached. A later page is appended to the list already shown; page 1 replaces the list and builds
 * a new adapter.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.OrganizationListviewAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.OrganizationBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索公益团体界面
 *
 *
 */
public class SearchGroupActivity extends BaseActivity {

    @ViewInject(id = R.id.lv)
    ListView lv;

    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;

    private List<OrganizationBean.Data.User_list> user_list;
    private OrganizationBean bean;
    private OrganizationListviewAdapter adapter;

    /**
     * currentPage stays null until loadData first sets it to 1. keyword also stays null when the
     * Intent has no "keyword" extra.
     */
    private Integer currentPage;
    private String keyword;

    /**
     * Null until a response passes the status check; until then the footer check treats more pages
     * as available.
     */
    private Integer totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("公益团体");

        if (getIntent().hasExtra("keyword")) {
            keyword = getIntent().getExtras().getString("keyword", "");
        }

        initLv();
        initPtrv();
    }

    @Override
    public void loadData() {
        // Lazy start at page 1, because the field has no initializer.
        if (currentPage == null)
            currentPage = 1;

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("p", currentPage + "");
        map.put("keyword", keyword);
        MD5HttpUtil.RequestPost(Contact.USERGROUPS_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

            @Override
            public void Result(String result) {
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, OrganizationBean.class);

                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // Page counts come back as strings; a non-numeric value would throw
                        // NumberFormatException here.
                        totalPage = Integer.parseInt(bean.getData().getPage().getTotalPage());
                        if (Integer.parseInt(bean.getData().getPage().getCount()) == 0) {
                            showToast(SearchGroupActivity.this, "搜索结果为空!");
                            return;
                        }

                        // A header refresh keeps user_list but sets currentPage to 1, which fails
                        // the greater-than-1 test and so replaces the list.
                        if (currentPage > 1 && user_list != null && adapter != null) {
                            user_list.addAll(bean.getData().getUser_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            user_list = bean.getData().getUser_list();
                            adapter = new OrganizationListviewAdapter(user_list, SearchGroupActivity.this, R.layout.adapter_organization_list_item);
                            lv.setAdapter(adapter);
                        }
                    }
                }
            }
        }, true);
    }

    private void initLv() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty user id don't navigate.
                if (user_list.get(position).getUser_id().equals("")) {
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", user_list.get(position).getUser_id());

                    openActivity(PersonalHomepageActivity.class, bundle);
                }
            }
        });
    }

    /**
     * 初始化刷新控件
     */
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
                // Example: with totalPage still null, the first pull moves currentPage from 1 to 2
                // and loads; with totalPage 2 on page 2, it only shows the toast.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(SearchGroupActivity.this, "没有更多内容啦!");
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
        // Both indicators are stopped because the caller may be either a header or a footer pull.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }
}
