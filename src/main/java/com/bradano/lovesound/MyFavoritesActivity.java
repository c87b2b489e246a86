/*
 * Shows the user's favorites as a paged list with pull-to-refresh, where single rows can be
 * removed after a deletion. loadData posts the page in currentPage; page 1 builds a new list and
 * adapter, later pages append, and a failed later page is counted back. The adapter gets an
 * OnDelete callback that removes the reported position from the same list the paging code appends
 * to, so paging and deletion share collectionListBeanList. Header and footer pulls use the same
 * page rules as the other list screens, stopping at totalPage.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.MyFavoritesLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.MyFavoritesLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyFavoritesActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.lv)
    ListView lv;
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    private MyFavoritesLVBean bean;
    /**
     * Shared by the paging callback, which replaces or extends it, and by deleteSuccess, which
     * removes from it.
     */
    private List<MyFavoritesLVBean.DataBean.CollectionListBean> collectionListBeanList;
    private MyFavoritesLVAdapter adapter;
    private Integer currentPage;
    private Integer totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_favorites);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("我的收藏");

        initPtrv();
        initLv();
    }

    @Override
    public void loadData() {
        // The first load starts at page 1.
        if (currentPage == null) {
            currentPage = 1;
        }
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key, Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        treeMap.put("p", currentPage + "");

        MD5HttpUtil.RequestPost(Contact.MYCOLLECTION_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Stops both pull indicators on every callback, including a null result.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MyFavoritesLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Appends for page 2 onward when a list and adapter exist; otherwise page
                        // data replaces the list and a new adapter is set.
                        if (currentPage > 1 && collectionListBeanList != null && adapter != null) {
                            collectionListBeanList.addAll(bean.getData().getCollection_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            collectionListBeanList = bean.getData().getCollection_list();
                            // Each rebuild creates a fresh adapter whose delete callback refers to
                            // the list and adapter fields, not local copies.
                            adapter = new MyFavoritesLVAdapter(collectionListBeanList, MyFavoritesActivity.this, R.layout.item_my_favorites, new MyFavoritesLVAdapter.OnDelete() {
                                @Override
                                public void deleteSuccess(int position) {
                                    // remove(int) drops the row at that index in the shared list,
                                    // and notifyDataSetChanged redraws the list.
                                    collectionListBeanList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }, TAG);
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
                // For example, with totalPage 4 and currentPage 4 a pull only shows the toast; on
                // page 3 it loads page 4.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(MyFavoritesActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    // Incremented before loading so the request carries the new page; a null
                    // result brings it back down.
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    private void initLv() {
    }

    /**
     * Both completions run because the callback cannot tell which pull started it.
     */
    private void onRefreshEnd() {
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
