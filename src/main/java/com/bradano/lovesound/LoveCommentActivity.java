/*
 * Shows the paged comments of one activity and lets the user post a new one. init() wires the list
 * and the pull-to-refresh control, reads activity_id from the intent extras and hooks the keyboard
 * send action. loadData() requests page currentPage. A pull from the header resets that page to 1
 * and replaces the list, while a pull from the footer advances it and appends to the same list and
 * adapter. Sending posts the text from the edit field and clears the field on success.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.LoveCommentLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.LoveCommentLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 爱心评论
 */

public class LoveCommentActivity extends BaseActivity {
    /**
     * Stays null when the intent has no extras and becomes "" when the extras lack the key; it is
     * sent both with the comment list request and with a new comment.
     */
    private String activity_id;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(click = "onClick", id = R.id.iv_title_3)
    ImageView iv_title_3;

    @ViewInject(id = R.id.lv)
    ListView lv;
    private LoveCommentLVBean bean;
    private List<LoveCommentLVBean.DataBean.AssessListBean> assessListBeanList;
    private LoveCommentLVAdapter adapter;

    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    /**
     * Null until the first loadData(), which starts it at 1. totalPage stays null until a
     * successful response arrives, and while it is null the footer keeps advancing the page.
     */
    private Integer currentPage; //当前页
    private Integer totalPage;

    @ViewInject(id = R.id.et_comment)
    EditText et_comment;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_love_comment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("爱心评论");

        initLv();

        initPtrv();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activity_id = bundle.getString("activity_id", "");
        }

        initEnterkey();
    }

    // ListView点击事件
    private void initLv() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the list the adapter was built from or appended to,
                // and that row's getF_id() value is passed on as user_id.
                if (assessListBeanList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", assessListBeanList.get(position).getF_id());
                    Intent intent = new Intent(LoveCommentActivity.this, PersonalHomepageActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void initEnterkey() {
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after a send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (verify()) {
                        submitComment();
                    }
                }
                return false;
            }
        });
    }

    private boolean verify() {
        boolean verify = true;
        content = et_comment.getText().toString();
        // Only emptiness is checked, so a comment made of spaces passes.
        if (TextUtils.isEmpty(content)) {
            showToast(LoveCommentActivity.this, "内容不能为空!");
            verify = false;
        }
        return verify;
    }

    private void submitComment() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("activity_id", activity_id);
        map.put("content", content);
        MD5HttpUtil.RequestPost(Contact.ADDCOMMENT_URL, map, LoveCommentActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if(result!=null){
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(LoveCommentActivity.this, bean.getMessage());
                    // On success only the input is cleared; the comment list is not reloaded here.
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        et_comment.setText("");
                    }
                }
            }
        }, true);
    }

    @Override
    public void loadData() {
        if (currentPage == null) {
            currentPage = 1;
        }

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("activity_id", activity_id);
        map.put("p", currentPage + "");
        MD5HttpUtil.RequestPost(Contact.LOVECOMMENT_URL, map, LoveCommentActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // The refresh indicators are stopped first, whatever the outcome of the request.
                onRefreshEnd();
                if(result!=null){
                    bean = GsonUtil.getBean(result, LoveCommentLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // totalPage is taken only from a successful response; an error may carry no
                        // data.
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Appending needs a page past 1 plus an existing list and adapter.
                        // Otherwise, e.g. after a header refresh sets page 1, both the list and
                        // the adapter are rebuilt from this response.
                        if (currentPage > 1 && assessListBeanList != null && adapter != null) {
                            assessListBeanList.addAll(bean.getData().getAssess_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            assessListBeanList = bean.getData().getAssess_list();
                            adapter = new LoveCommentLVAdapter(assessListBeanList, LoveCommentActivity.this, R.layout.item_love_comment);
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

    // 初始化刷新控件
    private void initPtrv() {
        //设置监听器
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to 1 makes the response replace the list instead of appending to it.
                currentPage = 1;
                loadData();
            }

        });

        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            public void onFooterRefresh(PullToRefreshView view) {
                // The values are compared, e.g. page 3 of 3 stops here, and so does a page past the
                // last or a total of 0. While totalPage is still null, the page advances.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(LoveCommentActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    currentPage++;
                    loadData();
                }
            }

        });
    }

    // 刷新完成
    private void onRefreshEnd() {
        // Both indicators are stopped because this one method ends header and footer refreshes
        // alike.
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_1:
                finish();
                break;

        }
    }
}
