/*
 * Shows one message passed in through intent extras and lets the user delete it on the server
 * after a confirm dialog. init copies the extras into fields and decides whether the delete icon
 * and header text appear, then loadData writes those fields into the text views, so init has to
 * run first. Confirming the dialog posts the message id and type with the api key and session id;
 * the server's message is shown as a toast and the screen closes only when the status check
 * passes.
 */
package com.bradano.lovesound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.TimeUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class MessageDetailActivity extends BaseActivity {
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.tv_time)
    TextView tv_time;
    @ViewInject(id = R.id.tv_content)
    TextView tv_content;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    /**
     * Filled from the extras in init and only read by loadData.
     */
    private String title;
    private String time;
    private String content;
    @ViewInject(id = R.id.iv_delete, click = "onClick")
    ImageView iv_delete;
    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;
    /**
     * Sent unchanged as the "id" and "type" parameters of the delete request.
     */
    private String id;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("消息详情");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each key defaults to an empty string, so a missing extra gives "" rather than null,
            // and time.contains in loadData has a value to test.
            title = bundle.getString("title", "");
            time = bundle.getString("time", "");
            content = bundle.getString("content", "");
            id = bundle.getString("id", "");
            type = bundle.getString("type", "");
        }
        // The delete icon stays visible only when the caller passes delete=true; with no such
        // extra it is hidden.
        if (!bundle.getBoolean("delete", false)){
            iv_delete.setVisibility(View.INVISIBLE);
        }
        // The header text set above is cleared only when getBoolean("title", true) returns false.
        if (!bundle.getBoolean("title", true)){
            tv_title_2.setText("");
        }

    }

    @Override
    public void loadData() {
        tv_title.setText(title);
        // A value with a dash is shown as it stands; any other value goes through
        // TimeUtil.getDateToString with an empty second argument.
        if (time.contains("-")) {
            tv_time.setText(time);
        } else {
            tv_time.setText(TimeUtil.getDateToString(time, ""));
        }
        tv_content.setText(content);
    }

    private void showDeleteComfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否删除此消息?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The TreeMap keeps the request parameters ordered by key when it is passed to
                // RequestPost.
                TreeMap<String, String> treeMap = new TreeMap<>();
                treeMap.put(Contact.Api_key, Contact.Api_key_Value);
                treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                treeMap.put("id", id);
                treeMap.put("type", type);

                MD5HttpUtil.RequestPost(Contact.DELETEMESSAGE_URL, treeMap, MessageDetailActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                    @Override
                    public void Result(String result) {
                        // With a null result nothing happens: the dialog is already closed and the
                        // screen stays open.
                        if (result != null) {
                            BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                            // The toast shows the server message whatever the status, but only a
                            // passing Check_Status closes the screen.
                            showToast(MessageDetailActivity.this, baseBean.getMessage());
                            if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                                finish();
                            }
                        }
                    }
                }, true);
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                showDeleteComfirmDialog();
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
