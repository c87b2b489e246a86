/*
 * Login screen offering phone-and-password sign-in plus third-party sign-in through QQ, WeChat and
 * Sina Weibo via UmengManager. For the password path, onClick calls verify(), which copies the two
 * fields into phone and password. Then login() posts them with the API key and session id and, on
 * a success status, records the logged-in state in ShareUtil and BaseApplication before finishing.
 * Third-party authorization reports back to infoListener, which posts the platform identity to a
 * second endpoint and either finishes on success or, on status "400", hands that identity to
 * QuickLoginActivity. TextWatchers keep each clear icon visible only while its field has text.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.manage.UmengManager;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity {
    private static int QUICKLOGIN_REQUEST_CODE = 100;
    @ViewInject(id = R.id.ll_main)
    LinearLayout ll_main;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.et_phone)
    EditText et_phone;
    @ViewInject(id = R.id.et_password)
    EditText et_password;
    @ViewInject(click = "onClick", id = R.id.phone_clear)
    ImageView phone_clear;
    @ViewInject(click = "onClick", id = R.id.password_clear)
    ImageView password_clear;
    @ViewInject(click = "onClick", id = R.id.tv_login)
    TextView tv_login;
    @ViewInject(click = "onClick", id = R.id.tv_register)
    TextView tv_register;
    @ViewInject(click = "onClick", id = R.id.tv_forgetPassword)
    TextView tv_forgetPassword;
    @ViewInject(click = "onClick", id = R.id.iv_qq)
    ImageView iv_qq;
    @ViewInject(click = "onClick", id = R.id.iv_wechat)
    ImageView iv_wechat;
    @ViewInject(click = "onClick", id = R.id.iv_weibo)
    ImageView iv_weibo;


    /**
     * Filled by verify() from the text fields and read by login(); login() is only reached after
     * verify() returns true, so these hold exactly the values that were just checked.
     */
    private String phone;
    private String password;
    /**
     * Created in init() and used by both authLogin() and onActivityResult().
     */
    private UmengManager umManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("登录");

        umManager = new UmengManager(LoginActivity.this);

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
                    // The icon follows the text length: typing the first character shows it, and
                    // deleting the last one hides it again.
                    if (s.toString().length() > 0) {
                        // 显示删除图标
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
                        // 显示删除图标
                        password_clear.setVisibility(View.VISIBLE);
                    } else {
                        password_clear.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Prefills the phone number remembered by ShareUtil and moves the cursor to its end, e.g.
        // an 11-digit number leaves the cursor at position 11.
        if (ShareUtil.GetUserPhone(LoginActivity.this) != null) {
            et_phone.setText(ShareUtil.GetUserPhone(LoginActivity.this));
            et_phone.setSelection(et_phone.getText().length());
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Checks run in this order and stop at the first failure, so only one toast appears: empty
     * phone, phone rejected by CheckUtil.isMobile, empty password, then password length. For
     * example a 5-character password fails the last check while "123456" passes, and an empty
     * password gets its own message rather than the length one.
     */
    private boolean verify() {
        boolean verify = true;
        phone = et_phone.getText().toString();
        password = et_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(LoginActivity.this, "手机号码不能为空!");
            verify = false;
        } else if (!CheckUtil.isMobile(phone)) {
            showToast(LoginActivity.this, "请正确填写手机号码!");
            verify = false;
        } else if (TextUtils.isEmpty(password)) {
            showToast(LoginActivity.this, "密码不能为空!");
            verify = false;
        } else if (password.length() < 6) {
            showToast(LoginActivity.this, "请输入6位长度以上的密码!");
            verify = false;
        }
        return verify;
    }

    /**
     * The TreeMap keeps the request parameters ordered by key name before MD5HttpUtil.RequestPost
     * sends them; the listener then receives the response string.
     */
    private void login() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("userName", phone);
        map.put("password", password);
        MD5HttpUtil.RequestPost(Contact.LOGIN_URL, map, LoginActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result is ignored without any toast; otherwise the server message is
                // always shown, and only a status accepted by Check_Status marks the user logged
                // in, both in ShareUtil and in BaseApplication, and closes this screen.
                if(result!=null){
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(LoginActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        ShareUtil.SetLogin(LoginActivity.this, true);
                        BaseApplication.getInstance().setIsLogin(true);
                        LoginActivity.this.finish();
                    }
                }
            }
        }, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_clear:
                inputClear("phone");
                break;
            case R.id.password_clear:
                inputClear("password");
                break;
            case R.id.tv_login:
                // Nothing is sent unless verify() passes, and verify() is also what fills phone
                // and password for login().
                if (verify()) {
                    login();
                }
                break;
            case R.id.tv_register:
                openActivity(RegisterActivity.class);
                // Registration replaces this screen, whereas the forgot-password screen below
                // opens on top of it, so pressing back there returns here.
                finish();
                break;
            case R.id.tv_forgetPassword:
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.iv_weibo:
                authLogin("login_sina");
                break;
            case R.id.iv_qq:
                authLogin("login_qq");
                break;
            case R.id.iv_wechat:
                authLogin("login_wechat");
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }


    /**
     * Maps a button flag to a platform; any other string does nothing. All three platforms report
     * to the same infoListener.
     */
    private void authLogin(String flag) {
        if ("login_sina".equals(flag)) {
            umManager.authDo(SHARE_MEDIA.SINA, infoListener);
        } else if ("login_qq".equals(flag)) {
            umManager.authDo(SHARE_MEDIA.QQ, infoListener);
        } else if ("login_wechat".equals(flag)) {
            umManager.authDo(SHARE_MEDIA.WEIXIN, infoListener);
        }
    }

    private UMAuthListener infoListener = new UMAuthListener() {
        // Kept on the listener so the asynchronous OTHER_LOGIN_URL callback can still pass them to
        // QuickLoginActivity after onComplete has returned.
        String login_type, openid, user_name;

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            StringBuilder sb = new StringBuilder();
            sb.append("获取用户信息成功:\n");
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                // 只记录键名，不记录令牌等取值
                sb.append(entry.getKey() + "\n");
            }
            sb.append("第三方SHARE_MEDIA=" + share_media);
            Log.i(TAG, sb.toString());

            TreeMap<String, String> map_login = new TreeMap<String, String>();
            map_login.put(Contact.Api_key, Contact.Api_key_Value);
            map_login.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
            // Each supported platform sets login_type (WeChat "2", QQ "1", Sina "3") and fills
            // openid and user_name from that platform's own result keys; the same values go into
            // both these fields and the request map.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                login_type = "2";
                openid = map.get("openid");
                user_name = map.get("nickname");
                map_login.put("login_type", "2");
                map_login.put("openid", map.get("openid"));
                map_login.put("user_name", map.get("nickname"));
            } else if (share_media == SHARE_MEDIA.QQ) {
                login_type = "1";
                openid = map.get("openid");
                user_name = map.get("screen_name");
                map_login.put("login_type", "1");
                map_login.put("openid", map.get("openid"));
                map_login.put("user_name", map.get("screen_name"));
            } else if (share_media == SHARE_MEDIA.SINA) {
                login_type = "3";
                openid = map.get("access_token");
                user_name = map.get("screen_name");
                map_login.put("login_type", "3");
                map_login.put("openid", map.get("access_token"));
                map_login.put("user_name", map.get("screen_name"));
            } else {
                // Any other platform ends here without a request, which leaves the fields from any
                // earlier call unchanged.
                return;
            }
            MD5HttpUtil.RequestPost(Contact.OTHER_LOGIN_URL, map_login, LoginActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                @Override
                public void Result(String result) {
                    if(result!=null){
                        BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                        showToast(LoginActivity.this, bean.getMessage());
                        // Success finishes this screen just like the password login does. A "400"
                        // status sends the saved identity to QuickLoginActivity and closes this
                        // screen, and any other status only shows the toast.
                        if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                            ShareUtil.SetLogin(LoginActivity.this, true);
                            BaseApplication.getInstance().setIsLogin(true);
                            LoginActivity.this.finish();
                        } else if ("400".equals(bean.getStatus())) {
                            // 跳转补全信息界面
                            Bundle bundle = new Bundle();
                            bundle.putString("login_type", login_type);
                            bundle.putString("openid", openid);
                            bundle.putString("user_name", user_name);
                            openActivity(QuickLoginActivity.class, bundle);

                            // 结束登陆界面
                            LoginActivity.this.finish();
                        }
                    }
                }
            }, true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Failure and cancellation are only logged, so the user stays on this screen and sees
            // no toast.
            Log.i(TAG, "获取用户信息失败\n" + throwable.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.i(TAG, "取消获取用户信息");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to umManager, the same object that started the
        // authorization in authDo.
        umManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 输入清空
     */
    private void inputClear(String flag) {
        // The trim check leaves a field that holds only spaces as it is, e.g. "  " trims to length
        // 0 and is not cleared. Clearing a field hides its icon here, and the TextWatcher would
        // hide it as well.
        if (flag.equals("phone")) {
            if (et_phone.getText().toString().trim().length() > 0) {
                et_phone.setText("");
                phone_clear.setVisibility(View.GONE);
            }
        } else if (flag.equals("password")) {
            if (et_password.getText().toString().trim().length() > 0) {
                et_password.setText("");
                password_clear.setVisibility(View.GONE);
            }
        }
    }
}
