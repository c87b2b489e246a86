/*
 * Resets a forgotten password with an SMS verification code. The get-code button checks the phone
 * number with CheckUtil.isMobile and posts it. The reset button runs verify, which copies the four
 * fields and checks them, and only then resetPassword, which posts them through
 * MD5HttpUtil.RequestPost. Both callbacks show the server message, and a reset with status 200
 * closes the screen.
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
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.et_phone)
    EditText et_phone;
    @ViewInject(id = R.id.et_verification)
    EditText et_verification;
    @ViewInject(id = R.id.et_password)
    EditText et_password;
    @ViewInject(id = R.id.et_comfirmPassword)
    EditText et_comfirmPassword;

    @ViewInject(click = "onClick", id = R.id.tv_resetPassword)
    TextView tv_resetPassword;

    @ViewInject(click = "onClick", id = R.id.tv_getVerificatioCode)
    TextView tv_getVerificatioCode;

    /**
     * Set by verify() and read by resetPassword(), so a reset always sends the values that passed
     * the checks.
     */
    private String phone, verification, password, comfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("忘记密码");
    }

    @Override
    public void loadData() {

    }

    /**
     * 验证手机号码、密码是否正确
     */
    private boolean verify() {
        boolean flag = false;
        phone = et_phone.getText().toString();
        verification = et_verification.getText().toString();
        password = et_password.getText().toString();
        comfirmPassword = et_comfirmPassword.getText().toString();
        // These locals read the same views again; the checks use them, and they match the fields
        // set above.
        String mobile = et_phone.getText().toString();
        String verificationCode = et_verification.getText().toString();
        String psw = et_password.getText().toString();
        String comPsw = et_comfirmPassword.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            showToast(this, "手机号码不能为空!");
        } else if (mobile.length() != 11) {
            showToast(this, "请填写11位的手机号码");
        } else if (TextUtils.isEmpty(verificationCode)) {
            showToast(this, "验证码不能为空!");
        } else if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(comPsw)) {
            showToast(this, "密码不能为空!");
        } else if (psw.length() < 6) {
            showToast(this, "请设置6位长度以上的密码!");
        } else if (!psw.equals(comPsw)) {
            // Checked last, so a mismatch is reported only when both passwords are filled in and
            // long enough.
            showToast(this, "两次密码不一致!");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 修改密码
     */
    private void resetPassword() {
        // Holds the API key, the session id and every reset field under the key names that
        // RequestPost sends.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("phone", phone);
        // The server names the code "authCode" and the confirmation "cfm_password".
        map.put("authCode", verification);
        map.put("password", password);
        map.put("cfm_password", comfirmPassword);

        MD5HttpUtil.RequestPost(Contact.RESETPASSWORD_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result shows nothing here.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The message is shown for any status; only status 200 closes the screen.
                        showToast(ForgetPasswordActivity.this, jsonObject.getString("message"));
                        if (jsonObject.getInt("status") == 200) {
                            finish();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or one without "message" or "status", shows the
                        // generic request-failure toast.
                        e.printStackTrace();
                        showToast(ForgetPasswordActivity.this, getString(R.string.wangluoqingqiushibai));
                    }
                }
            }
        }, true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getVerificatioCode:
                // Requesting a code does not run verify, so only the phone field matters here.
                getVerificatioCode();
                break;
            case R.id.tv_resetPassword:
                if (verify()) {
                    resetPassword();
                }
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificatioCode() {
        // This local hides the phone field, which stays unchanged until verify runs.
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(this, "手机号码不能为空!");
        } else if (!CheckUtil.isMobile(phone)) {
            showToast(this, "请填写正确的手机号码!");
        } else {
            TreeMap<String, String> map = new TreeMap<>();
            map.put(Contact.Api_key, Contact.Api_key_Value);
            map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            // This endpoint takes the number as "telphone", while the reset request uses "phone".
            map.put("telphone", phone);

            MD5HttpUtil.RequestPost(Contact.VERIFICATION_FORGETPASSWORD_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
                @Override
                public void Result(String result) {
                    if (result != null) {
                        BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                        showToast(ForgetPasswordActivity.this, bean.getMessage());
                    } else {
                        showToast(ForgetPasswordActivity.this, "获取失败,请重新获取!");
                    }
                }
            }, true);
        }
    }
}
