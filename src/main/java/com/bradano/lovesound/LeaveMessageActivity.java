/*
 * Lets the user post a message with a title, a body and one of two types: complaint, the default,
 * or suggestion. Tapping a type row shows only that row's check image and stores the choice in
 * type. On submit, verify copies and checks the text, then request posts it with the API key and
 * session id through MD5HttpUtil.RequestPost. A response whose status passes Check_Status returns
 * RESULT_OK with "result" set to true and closes the screen.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发表留言
 */
public class LeaveMessageActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_messageTitle)
    EditText et_messageTitle;
    @ViewInject(id = R.id.et_messageContent)
    EditText et_messageContent;
    @ViewInject(click = "onClick", id = R.id.iv_complaint)
    ImageView iv_complaint;
    @ViewInject(click = "onClick", id = R.id.iv_suggest)
    ImageView iv_suggest;
    @ViewInject(click = "onClick", id = R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(click = "onClick", id = R.id.rl_complaint)
    RelativeLayout rl_complaint;
    @ViewInject(click = "onClick", id = R.id.rl_suggest)
    RelativeLayout rl_suggest;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;

    /**
     * 所属类型
     */
    private int type;

    /**
     * Filled by verify() from the two input fields and read by request(), so they hold the text as
     * it was at the moment of submit.
     */
    private String title;
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_leave_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("发表留言");
        // The screen starts with complaint (type 0) selected.
        switchType(0);
    }

    @Override
    public void loadData() {

    }

    /**
     * Hides both check images and then shows one; a value other than 0 or 1 would leave both
     * hidden and this.type unchanged.
     */
    private void switchType(int type) {
        iv_complaint.setVisibility(View.INVISIBLE);
        iv_suggest.setVisibility(View.INVISIBLE);
        switch (type) {
            case 0:
                iv_complaint.setVisibility(View.VISIBLE);
                this.type = 0;
                break;
            case 1:
                iv_suggest.setVisibility(View.VISIBLE);
                this.type = 1;
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                if (verify()) {
                    request();
                }
                break;
            case R.id.rl_complaint:
                switchType(0);
                break;
            case R.id.rl_suggest:
                switchType(1);
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }

    /**
     * 验证数据
     */
    private boolean verify() {
        // The title is checked before the content, so only the first failing field is reported;
        // whitespace-only text passes, because TextUtils.isEmpty rejects only null or zero-length
        // text.
        boolean isLegal = false;
        title = et_messageTitle.getText().toString();
        content = et_messageContent.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast(this, "标题不能为空!");
        } else if (TextUtils.isEmpty(content)) {
            showToast(this, "内容不能为空!");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * 提交留言
     */
    private void request() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        params.put("title", title);
        params.put("content", content);
        // The server's type is one-based, so complaint 0 is sent as "1" and suggestion 1 as "2".
        params.put("type", (type + 1) + "");
        MD5HttpUtil.RequestPost(Contact.LEAVEMESSAGE_URL, params, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result is skipped silently; otherwise the server message is always
                // toasted, and the screen closes only when the status passes.
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(LeaveMessageActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        Intent intent = new Intent();
                        // The caller can read the boolean extra "result" to learn that a message
                        // was posted.
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }, true);
    }
}
