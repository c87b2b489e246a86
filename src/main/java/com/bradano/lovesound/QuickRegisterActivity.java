/*
 * Completes a third-party login by registering a new phone account and binding it to the openid
 * passed in. init stores the login type, openid and user name from the intent and wires text
 * watchers that show each field's clear icon only while the field has text. The verification-code
 * button and the register button each post a key-sorted parameter map through MD5HttpUtil and
 * report the server message as a toast. A successful registration marks the user as logged in in
 * both ShareUtil and the application object, then hands the parsed user to RegisterSuccessActivity
 * and closes this screen.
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
import com.bradano.bean.UserBean;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

//快速注册并绑定
public class QuickRegisterActivity extends BaseActivity{
	
	@ViewInject(click="onClick",id=R.id.iv_title_1)
	ImageView iv_title_1;
	@ViewInject(id=R.id.tv_title_2)
	TextView tv_title_2;
	@ViewInject(id=R.id.et_phone)
	EditText et_phone;
	@ViewInject(id=R.id.et_verification)
	EditText et_verification;
	@ViewInject(id=R.id.et_password)
	EditText et_password;
	@ViewInject(id=R.id.et_comfirmPassword)
	EditText et_comfirmPassword;
	@ViewInject(click="onClick",id=R.id.phone_clear)
	ImageView phone_clear;
	@ViewInject(click="onClick",id=R.id.verification_clear)
	ImageView verification_clear;
	@ViewInject(click="onClick",id=R.id.password_clear)
	ImageView password_clear;
	@ViewInject(click="onClick",id=R.id.comfirmPassword_clear)
	ImageView comfirmPassword_clear;
	@ViewInject(click="onClick",id=R.id.tv_getVerificatioCode)
	TextView tv_getVerificatioCode;
	@ViewInject(id=R.id.cb_agreeCompanyRule)
	CheckBox cb_agreeCompanyRule;
	@ViewInject(click="onClick",id=R.id.tv_agreeCompanyRule)
	TextView tv_agreeCompanyRule;
	@ViewInject(click="onClick",id=R.id.tv_registerAndBind)
	TextView tv_registerAndBind;
	
	/**
	 * Snapshot of the form taken by verify(); registerAndBind sends these values, so they only
	 * hold current input after verify has run.
	 */
	private String phone;
	private String verification;
	private String password;
	private String comfirmPassword;
	
	/**
	 * Filled from the intent in init; login_type and openid are sent as Reg_type and openid when
	 * registering.
	 */
	private String login_type = "";
	private String openid = "";
	private String user_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quick_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		tv_title_2.setText("注册并绑定");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key yields null here rather than keeping the empty default.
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
	 * Attaches one watcher per input, and each watcher toggles only its own clear icon;
	 * afterTextChanged sees the final text, so a delete that empties the field hides the icon and
	 * the first typed character shows it.
	 */
	private void initClearButton() {
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().length() > 0) {
						phone_clear.setVisibility(View.VISIBLE);
					}else {
						phone_clear.setVisibility(View.GONE);
					}
				}
			}
		});
		et_verification.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().length() > 0) {
						verification_clear.setVisibility(View.VISIBLE);
					}else {
						verification_clear.setVisibility(View.GONE);
					}
				}
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().length() > 0) {
						password_clear.setVisibility(View.VISIBLE);
					}else {
						password_clear.setVisibility(View.GONE);
					}
				}
			}
		});
		et_comfirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (s.toString().length() > 0) {
						comfirmPassword_clear.setVisibility(View.VISIBLE);
					}else {
						comfirmPassword_clear.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}
	/**
	 * The field is cleared when it holds any text, spaces included, and its clear icon hides.
	 */
	private void inputClear(String type) {
		// type must be one of the four literal keys passed by onClick; any other string matches no
		// branch and nothing happens.
		if (type.equals("phone")) {
			if (et_phone.getText().toString().length() > 0) {
				et_phone.setText("");
				phone_clear.setVisibility(View.GONE);
			}
		}else if (type.equals("verification")) {
			if (et_verification.getText().toString().length() > 0) {
				et_verification.setText("");
				verification_clear.setVisibility(View.GONE);
			}
		}else if (type.equals("password")) {
			if (et_password.getText().toString().length() > 0) {
				et_password.setText("");
				password_clear.setVisibility(View.GONE);
			}
		}else if (type.equals("comfirmPassword")) {
			if (et_comfirmPassword.getText().toString().length() > 0) {
				et_comfirmPassword.setText("");
				comfirmPassword_clear.setVisibility(View.GONE);
			}
		}
	}
	private void getVerificatioCode() {
		// Only the phone number is checked before a code is requested; the empty test comes first,
		// so the format check never sees an empty string.
		String phoneNumber = et_phone.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast(this, "手机号码不能为空!");
		}else if (!CheckUtil.isMobile(phoneNumber)) {
			showToast(this, "请填写正确的手机号码!");
		}else {
			// TreeMap keeps the parameters ordered by key, so the same inputs always go out in the
			// same order.
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put(Contact.Api_key, Contact.Api_key_Value);
			treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
			treeMap.put("telphone", phoneNumber);
			MD5HttpUtil.RequestPost(Contact.VERIFICATION_URL, treeMap, QuickRegisterActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
				@Override
				public void Result(String result) {
					// A null result is treated as a failed request; otherwise the server's message
					// is shown whether or not it reports success.
					if (result != null) {
						BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
						showToast(QuickRegisterActivity.this, bean.getMessage());
					}else {
						showToast(QuickRegisterActivity.this, "获取验证码失败,请重新获取!");
					}
				}
			}, true);
		}
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, whose toast is the only one
	 * shown; for example, with phone and code filled and both passwords "abc12", it stops at the
	 * length check because 5 < 6, before the match and terms checks run.
	 */
	private boolean verify() {
		phone = et_phone.getText().toString();
		verification = et_verification.getText().toString();
		password = et_password.getText().toString();
		comfirmPassword = et_comfirmPassword.getText().toString();
		boolean status = false;
		if (TextUtils.isEmpty(phone)) {
			showToast(this, "手机号码不能为空!");
		}else if (!CheckUtil.isMobile(phone)) {
			showToast(this, "请填写正确的手机号码!");
		}else if (TextUtils.isEmpty(verification)) {
			showToast(this, "验证码不能为空!");
		}else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(comfirmPassword)) {
			showToast(this, "密码不能为空!");
		}else if (password.length() < 6) {
			showToast(this, "请设置6位长度以上的密码!");
		}else if (!password.equals(comfirmPassword)) {
			showToast(this, "两次密码不一致!");
		}else if (!cb_agreeCompanyRule.isChecked()) {
			showToast(this, "请先阅读并接受《大爱有声服务条款》");
		}else {
			status = true;
		}
		return status;
	}
	/**
	 * Relies on the fields set by verify(); onClick calls this only after verify returns true.
	 */
	private void registerAndBind() {
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put(Contact.Api_key, Contact.Api_key_Value);
		treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
		treeMap.put("phone", phone);
		treeMap.put("password", password);
		treeMap.put("cfm_password", comfirmPassword);
		treeMap.put("authCode", verification);
		treeMap.put("Reg_type", login_type);
		treeMap.put("openid", openid);
		MD5HttpUtil.RequestPost(Contact.REGISTER_URL, treeMap, QuickRegisterActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
			@Override
			public void Result(String result) {
				if (result != null) {
					BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
					showToast(QuickRegisterActivity.this, bean.getMessage());
					// Only a status accepted by Check_Status leads on; for any other status the
					// message toast is all the user sees and the form stays open.
					if (MD5HttpUtil.Check_Status(bean.getStatus())) {
						ShareUtil.SetLogin(QuickRegisterActivity.this, true);
						BaseApplication.getInstance().setIsLogin(true);
						// The same response body is parsed a second time as a UserBean, which is
						// passed as a Serializable to the success screen.
						UserBean user = GsonUtil.getBean(result, UserBean.class);
						ShareUtil.SetLogin(QuickRegisterActivity.this, true);
						BaseApplication.getInstance().setIsLogin(true);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", user);
						openActivity(RegisterSuccessActivity.class, bundle);
						// Finishing here removes the form, so going back from the success screen
						// does not return to it.
						finish();
					}
				}
			}
		}, true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getVerificatioCode://获取验证码
			getVerificatioCode();
			break;
		case R.id.phone_clear://清除手机输入框
			inputClear("phone");
			break;
		case R.id.password_clear://清除密码输入框
			inputClear("password");
			break;
		case R.id.tv_agreeCompanyRule://阅读大爱有声服务条款
			// Opens the service terms in WebviewActivity; the page address is passed under the key
			// "url".
			Bundle bundle = new Bundle();
			bundle.putString("url", Contact.ARTICLEDETAIL_URL +"10");
			Intent intent = new Intent(QuickRegisterActivity.this, WebviewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.verification_clear://清除验证码
			inputClear("verification");
			break;
		case R.id.comfirmPassword_clear://清除确认密码
			inputClear("comfirmPassword");
			break;
		case R.id.tv_registerAndBind://注册绑定
			// When verify fails it has already shown its toast, and no request is sent.
			if (verify()) registerAndBind();
			break;
		case R.id.iv_title_1:
			finish();
			break;
		}
	}
}
