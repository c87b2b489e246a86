/*
 * Shows the user's feedback records as a paged list with pull-to-refresh, and opens
 * LeaveMessageActivity to submit a new one. loadData posts the page number in currentPage, and its
 * callback either starts a new list and adapter or appends the page to the current list. The
 * header pull resets currentPage to 1, while the footer pull moves to the next page unless
 * totalPage has been reached; both pulls and the callback share currentPage, totalPage, beanList
 * and adapter. Returning from LeaveMessageActivity with result=true reloads from page 1.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.MessageFeedbackRecorLVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.MessageFeedbackRecorLVBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class MessageFeedbackRecordActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_3)
    ImageView iv_title_3;
    @ViewInject(id = R.id.lv)
    ListView lv;
    @ViewInject(id = R.id.ptrv)
    PullToRefreshView ptrv;
    private MessageFeedbackRecorLVBean bean;
    private List<MessageFeedbackRecorLVBean.DataBean.MsgListBean> beanList;
    private MessageFeedbackRecorLVAdapter adapter;
    /**
     * Null until the first loadData sets it to 1; it is the page number sent as "p".
     */
    private Integer currentPage;
    /**
     * Null until the first successful response; while null, a footer pull always asks for the next
     * page.
     */
    private Integer totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_feedback_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("留言反馈记录");
        iv_title_3.setImageResource(R.mipmap.submit_message);
        iv_title_3.setVisibility(View.VISIBLE);
        initPtrv();
    }

    @Override
    public void loadData() {
        // The first load, before any pull, starts at page 1.
        if (currentPage == null) {
            currentPage = 1;
        }
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key, Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        treeMap.put("p", currentPage + "");

        MD5HttpUtil.RequestPost(Contact.MESSAGEFEEDBACKRECORD_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // Both refresh indicators are stopped on every callback, including a null result,
                // so neither spinner keeps running after a failure.
                onRefreshEnd();
                if (result != null) {
                    bean = GsonUtil.getBean(result, MessageFeedbackRecorLVBean.class);
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // totalPage is taken from every successful response. The footer listener
                        // stops paging at this value.
                        totalPage = bean.getData().getPage().getTotalPage();
                        // Appends only for a page after the first when a list and adapter exist;
                        // otherwise the list and adapter are rebuilt. For example, a header pull
                        // while on page 3 sets currentPage to 1 and replaces the whole list.
                        if (currentPage > 1 && beanList != null && adapter != null) {
                            // addAll changes the same list object given to the adapter's
                            // constructor, and notifyDataSetChanged redraws the rows.
                            beanList.addAll(bean.getData().getMsg_list());
                            adapter.notifyDataSetChanged();
                        } else {
                            beanList = bean.getData().getMsg_list();
                            adapter = new MessageFeedbackRecorLVAdapter(beanList, MessageFeedbackRecordActivity.this, R.layout.item_message_feedback_record);
                            lv.setAdapter(adapter);
                        }
                    }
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
                // With totalPage 3, a pull on page 3 shows the toast and stops, while a pull on
                // page 2 loads page 3.
                if (totalPage != null && currentPage >= totalPage) {
                    showToast(MessageFeedbackRecordActivity.this, "没有更多内容啦!");
                    onRefreshEnd();
                } else {
                    // The counter goes up before the request so that loadData sends the new page
                    // number.
                    currentPage++;
                    loadData();
                }
            }
        });
    }

    /**
     * Both completions are called because the callback does not know whether a header or a footer
     * pull started the request.
     */
    private void onRefreshEnd() {
        ptrv.onFooterRefreshComplete();
        ptrv.onHeaderRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored, and data is read only under RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the one used to open LeaveMessageActivity. The list reloads
                // from page 1 only if that screen returns result=true.
                case 0:
                    if (data.getBooleanExtra("result", false)) {
                        currentPage = 1;
                        loadData();
                    }
                    break;
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.iv_title_3:
                // Request code 0 matches the case handled in onActivityResult.
                openActivityForResult(LeaveMessageActivity.class, 0);
                break;
        }
    }
}
