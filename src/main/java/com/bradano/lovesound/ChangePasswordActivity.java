/*
 * Lets a signed-in user change their password. A tap on the change button runs verify and, only if
 * it passes, request. verify copies the three field texts into fields that request then reads, so
 * request depends on verify having just run. If the response status passes, the screen returns
 * RESULT_OK with no data and closes. A null or failing response leaves it open.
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
 * 修改密码界面
 */

public class ChangePasswordActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.et_oldPassword)
    EditText et_oldPassword;
    @ViewInject(id = R.id.et_newPassword)
    EditText et_newPassword;
    @ViewInject(id = R.id.et_comfirmPassword)
    EditText et_comfirmPassword;
    @ViewInject(click = "onClick", id = R.id.tv_change)
    TextView tv_change;

    private String oldPassword;
    private String newPassword;
    private String comfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate is called, so the inflated views already exist
        // during the base class's onCreate.
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改密码");
    }

    @Override
    public void loadData() {

    }

    /**
     * 验证
     */
    private boolean verify() {
        // The checks run in order and stop at the first failure, so only one toast shows. For
        // example, an empty old password with two mismatched new ones reports only the empty old
        // password.
        oldPassword = et_oldPassword.getText().toString();
        newPassword = et_newPassword.getText().toString();
        comfirmPassword = et_comfirmPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(ChangePasswordActivity.this, "原密码不能为空!");
            return false;
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast(ChangePasswordActivity.this, "新密码不能为空!");
            return false;
        } else if (TextUtils.isEmpty(comfirmPassword)) {
            showToast(ChangePasswordActivity.this, "确认密码不能为空!");
            return false;
        } else if (!newPassword.equals(comfirmPassword)) {
            showToast(ChangePasswordActivity.this, "两次密码不一致!");
            return false;
        }
        return true;
    }

    /**
     * 请求
     */
    private void request() {
        // A TreeMap passes the parameters to MD5HttpUtil sorted by key, not in insertion order.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        // Both the new value and its confirmation are sent, although verify has already made them
        // equal. The old password goes under "password".
        map.put("new_password", newPassword);
        map.put("cfm_password", comfirmPassword);
        map.put("password", oldPassword);
        MD5HttpUtil.RequestPost(Contact.CHANGEPASSWORD_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result shows no toast, and the screen stays open for another try.
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    // The server message is shown whether or not the status passes, so failure
                    // reasons reach the user too.
                    showToast(ChangePasswordActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        // No Intent is returned; the caller learns only that the change succeeded.
                        setResult(RESULT_OK, null);
                        finish();
                    }
                }
            }
        }, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.tv_change:
                if (verify()) {
                    request();
                }
                break;
            default:
                break;
        }
    }
}
