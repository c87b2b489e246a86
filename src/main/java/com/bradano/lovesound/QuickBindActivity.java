/*
 * Links the login identified by login_type and openid to a phone number and password. init takes
 * login_type, openid and user_name from the intent extras and sets up watchers that show each
 * clear icon only while its field has text. Tapping bind runs verify, which also copies the fields
 * into phone and password; then bind posts them with the login type and openid. An accepted
 * response marks the user as logged in, both through ShareUtil and on the application instance,
 * before closing the screen.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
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
import com.bradano.utils.ShareUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class QuickBindActivity extends BaseActivity {
    @ViewInject(id = R.id.et_phone)
    EditText et_phone;
    @ViewInject(id = R.id.et_password)
    EditText et_password;
    @ViewInject(click = "onClick", id = R.id.phone_clear)
    ImageView phone_clear;
    @ViewInject(click = "onClick", id = R.id.password_clear)
    ImageView password_clear;

    @ViewInject(id = R.id.cb_agreeCompanyRule)
    CheckBox cb_agreeCompanyRule;
    @ViewInject(click = "onClick", id = R.id.tv_agreeCompanyRule)
    TextView tv_agreeCompanyRule;

    @ViewInject(click = "onClick", id = R.id.tv_bind)
    TextView tv_bind;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    /**
     * These start as empty strings, but init overwrites them with whatever the extras hold.
     * getString without a default returns null for an absent key, so they can become null.
     */
    private String login_type = "";
    private String openid = "";
    private String user_name = "";
    private String phone;
    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_bind);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("绑定");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            login_type = extras.getString("login_type");
            openid = extras.getString("openid");
            user_name = extras.getString("user_name");
        }
        initClearButton();
    }

    @Override
    public void loadData() {

    }

    /**
     * Each watcher runs after every edit: any text shows its clear icon, and an empty field hides
     * it.
     */
    private void initClearButton() {
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.toString().length() > 0) {
                        phone_clear.setVisibility(View.VISIBLE);
                    } else {
                        phone_clear.setVisibility(View.GONE);
                    }
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.toString().length() > 0) {
                        password_clear.setVisibility(View.VISIBLE);
                    } else {
                        password_clear.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * type must be "phone" or "password"; any other value does nothing. A field that is already
     * empty is left alone.
     */
    private void inputClear(String type) {
        if (type.equals("phone")) {
            if (et_phone.getText().toString().length() > 0) {
                et_phone.setText("");
                phone_clear.setVisibility(View.GONE);
            }
        } else if (type.equals("password")) {
            if (et_password.getText().toString().length() > 0) {
                et_password.setText("");
                password_clear.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Checks run in this order: phone present, phone format, password present, password at least 6
     * characters, terms box ticked. The first failure shows its toast and returns false. A valid
     * phone with password "abc12" fails on length, at 5 characters.
     */
    private boolean verify() {
        boolean flag = false;
        phone = et_phone.getText().toString();
        password = et_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(QuickBindActivity.this, "手机号码不能为空!");
        } else if (!CheckUtil.isMobile(phone)) {
            showToast(QuickBindActivity.this, "请填写正确的手机号码!");
        } else if (TextUtils.isEmpty(password)) {
            showToast(QuickBindActivity.this, "密码不能为空!");
        } else if (password.length() < 6) {
            showToast(QuickBindActivity.this, "请设置6位长度以上的密码!");
        } else if (!cb_agreeCompanyRule.isChecked()) {
            showToast(QuickBindActivity.this, "请先阅读并接受《大爱有声服务条款》");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Must follow a successful verify, which sets phone and password. The login type goes out
     * under the key Reg_type.
     */
    private void bind() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        params.put("phone", phone);
        params.put("password", password);
        params.put("Reg_type", login_type);
        params.put("openid", openid);
        MD5HttpUtil.RequestPost(Contact.BIND_URI, params, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(QuickBindActivity.this, bean.getMessage());
                    // Login state is set in ShareUtil and in BaseApplication before finish, so
                    // both report the user as logged in. A rejected status or a null result leaves
                    // both unchanged and keeps the screen open.
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        ShareUtil.SetLogin(QuickBindActivity.this,true);
                        BaseApplication.getInstance().setIsLogin(true);
                        finish();
                    }
                }
            }
        },true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_clear:
                inputClear("phone");
                break;
            case R.id.password_clear:
                inputClear("password");
                break;
            // Opens the terms page in WebviewActivity, using ARTICLEDETAIL_URL with a fixed
            // suffix.
            case R.id.tv_agreeCompanyRule:
                Bundle bundle = new Bundle();
                bundle.putString("url", Contact.ARTICLEDETAIL_URL + "10");
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_bind:
                if (verify()) {
                    bind();
                }
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
