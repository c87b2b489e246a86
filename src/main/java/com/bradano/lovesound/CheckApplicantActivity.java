/*
 * Shows a paged list of sign-ups for one activity, with a header image and title taken from the
 * launching Intent. loadData posts activity_id and page number p. Page 1 replaces the list and
 * adapter, and later pages append and notify the adapter. A pull-down resets to page 1, and a
 * pull-up advances until the totalPage from the last good response is reached. The pull listeners
 * and the response callback share currentPage, totalPage and the list.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.CheckApplicantLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.CheckApplicantLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class CheckApplicantActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    @ViewInject(id = R.id.lv)
    ListView lv;
    @ViewInject(id = R.id.iv_ad_0)
    ImageView iv_ad_0;
    @ViewInject(id = R.id.tv_ad_0)
    TextView tv_ad_0;

    private String activity_id;
    private String img_url;
    private String title;

    /**
     * These are boxed so null can mean "not known yet": currentPage before the first load,
     * totalPage until a passing response arrives.
     */
    private Integer currentPage;
    private Integer totalPage;
    private CheckApplicantLVBean bean;

    private CheckApplicantLVAdapter adapter;
    private List<CheckApplicantLVBean.DataBean.EnteredListBean> enteredListBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_applicant);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("查看报名");
        // The id, image and title are read only when activity_id is present. Otherwise activity_id
        // is still null when loadData builds the request.
        if (getIntent().hasExtra("activity_id")) {
            activity_id = getIntent().getStringExtra("activity_id");
            img_url = getIntent().getStringExtra("img_url");
            title = getIntent().getStringExtra("title");
            // img_url is relative and is appended to Contact.HOST.
            ImageLoader.getInstance().displayImage(Contact.HOST + img_url, iv_ad_0, BaseApplication.getInstance().options2);
            tv_ad_0.setText(title);
        }
        initPtrv();
    }

    @Override
    public void loadData() {
        // The first load, before any pull, starts at page 1.
        if (currentPage == null)
            currentPage = 1;
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("activity_id", activity_id);
        // The page goes out as a decimal string, so 2 becomes "2".
        map.put("p", currentPage + "");
        MD5HttpUtil.RequestPost(Contact.CHECKREGISTRATION_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Both refresh indicators are ended first, for passing, failing and null responses
                // alike.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, CheckApplicantLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // totalPage changes only on a passing status, so the footer check uses the
                        // last good value.
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Appends only when a list and an adapter already exist. Otherwise the
                        // page becomes the whole list. For example, if page 1 came back null and a
                        // footer pull then loaded page 2, page 2 is shown on its own.
                        if (currentPage > 1 && enteredListBeanList != null && adapter != null) {
                            enteredListBeanList.addAll(bean.getData().getEntered_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            // A header refresh lands here and builds a fresh adapter, which drops
                            // any appended pages.
                            enteredListBeanList = bean.getData().getEntered_list();
                            adapter = new CheckApplicantLVAdapter(enteredListBeanList, CheckApplicantActivity.this, R.layout.item_check_applicant);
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
                // Resetting to 1 makes the response replace the list instead of appending to it.
                currentPage = 1;
                loadData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Compares the values, as == on these Integer objects would compare references. With
                // totalPage 3, footer pulls at pages 1 and 2 load pages 2 and 3, and a pull at page
                // 3 or past it shows the toast, as does any pull when totalPage is 0. While
                // totalPage is still null, the page always advances.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(CheckApplicantActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    // The page moves forward before the request, so the callback sees the page it
                    // asked for.
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    private void onRefreshEnd() {
        // Both completions are called whichever pull started the load, so any indicator that is
        // showing gets cleared.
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
