/*
 * Form for sending a private message to the recipient named by the Intent's "name" and "to_id"
 * extras. On submit, verify reads the title and content and rejects an empty title first, then
 * empty content. submit then posts title, content and to_id, shows the server's message, and
 * closes the screen only when the status check passes.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 发送私信界面
 *
 *
 */
public class SendPrivateMessageActivity extends BaseActivity {

    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.tv_sendTo)
    TextView tv_sendTo;

    @ViewInject(id = R.id.tv_submit, click = "onClick")
    TextView tv_submit;

    @ViewInject(id = R.id.et_messageTitle)
    EditText et_messageTitle;

    @ViewInject(id = R.id.et_messageContent)
    EditText et_messageContent;

    /**
     * Read from the Intent extras; both stay null when the Intent has no extras bundle.
     */
    private String name;
    private String to_id;

    /**
     * Filled by verify and read by submit, so submit must always run after a successful verify.
     */
    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_private_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("发送私信");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("name", "");
            to_id = bundle.getString("to_id", "");
        }
        tv_sendTo.setText("留言给:" + name);
    }

    /**
     * Nothing is fetched for this screen.
     */
    @Override
    public void loadData() {

    }

    /**
     * 验证用户信息
     */
    private boolean verify() {
        // Only the first failing check is shown as a toast; the title is checked before the
        // content.
        boolean flag = false;

        title = et_messageTitle.getText().toString();
        content = et_messageContent.getText().toString();

        if (TextUtils.isEmpty(title)) {
            showToast(SendPrivateMessageActivity.this, "标题不能为空!");
        } else if (TextUtils.isEmpty(content)) {
            showToast(SendPrivateMessageActivity.this, "内容不能为空!");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 提交
     */
    private void submit() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("title", title);
        map.put("content", content);
        map.put("to_id", to_id);

        MD5HttpUtil.RequestPost(Contact.PRIVATEMESSAGE_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {

            @Override
            public void Result(String result) {
                if (result != null) {
                    final BaseBean bb = GsonUtil.getBean(result, BaseBean.class);
                    showToast(SendPrivateMessageActivity.this, bb.getMessage());
                    // On failure the screen stays open with the typed text, so the user can try
                    // again.
                    if (MD5HttpUtil.Check_Status(bb.getStatus())) {
                        finish();
                    }
                }
            }
        }, true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // verify also stores the field values that submit sends.
                if (verify()) {
                    submit();
                }
                break;
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }
}
