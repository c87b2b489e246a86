/*
 * Runs the sign-up screen: four input fields, each with a clear icon, a button that requests a
 * verification code for the phone number, a terms link and a register button. Register first runs
 * verify, which reads the four fields into instance fields and checks them in a fixed order; only
 * then does register post those cached values. A successful reply marks the user logged in, both
 * through ShareUtil and in BaseApplication. It then hands the parsed UserBean to
 * RegisterSuccessActivity before this screen closes.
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

public class RegisterActivity extends BaseActivity{
	@ViewInject(id=R.id.et_phone)EditText et_phone;
	@ViewInject(id=R.id.et_verification)EditText et_verification;
	@ViewInject(id=R.id.et_password)EditText et_password;
	@ViewInject(id=R.id.et_comfirmPassword)EditText et_comfirmPassword;
	@ViewInject(id=R.id.cb_agreeCompanyRule)CheckBox cb_agreeCompanyRule;
	@ViewInject(id=R.id.tv_title_2)TextView tv_title_2;
	@ViewInject(click="onClick",id=R.id.iv_title_1)ImageView iv_title_1;
	@ViewInject(click="onClick",id=R.id.tv_register)TextView tv_register;
	@ViewInject(click="onClick",id=R.id.phone_clear)ImageView phone_clear;
	@ViewInject(click="onClick",id=R.id.verification_clear)ImageView verification_clear;
	@ViewInject(click="onClick",id=R.id.password_clear)ImageView password_clear;
	@ViewInject(click="onClick",id=R.id.comfirmPassword_clear)ImageView comfirmPassword_clear;
	@ViewInject(click="onClick",id=R.id.tv_agreeCompanyRule)TextView tv_agreeCompanyRule;
	@ViewInject(click="onClick",id=R.id.tv_getVerificatioCode)TextView tv_getVerificatioCode;
	/**
	 * Filled by verify and read by register, so they hold the values checked by the latest verify
	 * call, not the live field text.
	 */
	private String phone,verification,password,comfirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so anything the base class does with views
		// during its onCreate sees this layout.
		setContentView(R.layout.activity_register);		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init() {
		tv_title_2.setText("注册");
		// Each of the four watchers shows its field's clear icon while the field has text and
		// hides it once the field is empty; only afterTextChanged does any work.
		et_phone.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null) {
						if (s.toString().length()>0) {
							phone_clear.setVisibility(View.VISIBLE);
						}else {
							phone_clear.setVisibility(View.GONE);
						}
					}					
				}
			});
		et_verification.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null) {
						if (s.toString().length()>0) {
							verification_clear.setVisibility(View.VISIBLE);
						}else {
							verification_clear.setVisibility(View.GONE);
						}
					}					
				}
			});
		et_password.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null) {
						if (s.toString().length()>0) {
							password_clear.setVisibility(View.VISIBLE);
						}else {
							password_clear.setVisibility(View.GONE);
						}
					}					
				}
			});
		et_comfirmPassword.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null) {
						if (s.toString().length()>0) {
							comfirmPassword_clear.setVisibility(View.VISIBLE);
						}else {
							comfirmPassword_clear.setVisibility(View.GONE);
						}
					}					
				}
			});
	}
	@Override
	public void loadData() {		
	}
	/**
	 * Checks run in order and the first failure shows its toast, so one tap gives at most one
	 * message. Example: a valid phone, a code, and "12345" typed twice fails the length rule;
	 * "123456" and "123457" pass length and fail the match rule. Each toast path returns flag,
	 * which stays false; only the final branch returns true.
	 */
	private boolean verify(){
		boolean flag = false;
		// Values are kept untrimmed, so spaces in a password count toward the six-character
		// minimum.
		phone = et_phone.getText().toString();
		verification = et_verification.getText().toString();
		password = et_password.getText().toString();
		comfirmPassword =et_comfirmPassword.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast(this, "手机号码不能为空!");
		}else if (!CheckUtil.isMobile(phone)) {
			showToast(this, "请填写正确的手机号码!");
		}else if (TextUtils.isEmpty(verification)) {
			showToast(this, "验证码不能为空!");
		}else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(comfirmPassword)) {
			showToast(this, "密码不能为空!");
		}else if (password.length()<6) {
			showToast(this, "请设置6位长度以上的密码!");
		}else if (!password.equals(comfirmPassword)) {
			showToast(this, "两次密码不一致!");
		}else if (!cb_agreeCompanyRule.isChecked()) {
			showToast(this, "请先阅读并接受《大爱有声服务条款》");
		}else {
			return true;
		}
		
		return flag;
	}
	private void register(){
		// A TreeMap keeps the request parameters ordered by key when they are handed to
		// MD5HttpUtil.
		TreeMap<String, String> map = new TreeMap<String,String>();
		map.put(Contact.Api_key, Contact.Api_key_Value);
		map.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
		map.put("phone", phone);
		map.put("authCode", verification);
		map.put("password", password);
		map.put("cfm_password", comfirmPassword);
		// The reply is parsed first as a BaseBean to read status and message; only when status
		// equals the string "200" is it parsed again as a UserBean.
		MD5HttpUtil.RequestPost(Contact.REGISTER_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {			
			@Override
			public void Result(String result) {
				if (result!=null) {
					BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
					if (!"200".equals(bean.getStatus())) {
						showToast(RegisterActivity.this, bean.getMessage());
					}else {	
							UserBean userBean = GsonUtil.getBean(result, UserBean.class);
							showToast(RegisterActivity.this, userBean.getMessage());
							// A second gate: the login flag is set and the user passed on only if
							// MD5HttpUtil.Check_Status also accepts the UserBean's status.
							if (MD5HttpUtil.Check_Status(userBean.getStatus())) {
								ShareUtil.SetLogin(RegisterActivity.this, true);
								BaseApplication.getInstance().setIsLogin(true);
								Bundle bundle= new Bundle();
								bundle.putSerializable("bean", userBean);
								// The UserBean travels under key "bean", which
								// RegisterSuccessActivity reads back; finish then removes this
								// form from the back stack.
								openActivity(RegisterSuccessActivity.class, bundle);
								
								finish();
							}					
						}
				}
			}
		},true);
	}
	/**
	 * Repeats the phone checks from verify but reads the field directly, leaving the cached phone
	 * field unchanged. A null reply shows a fixed failure toast; any other reply shows the
	 * server's message whatever its status.
	 */
	private void getVerificatioCode(){
		String phoneNumber = et_phone.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast(this, "手机号码不能为空!");
		}else if(!CheckUtil.isMobile(phoneNumber)) {
			showToast(this, "请填写正确的手机号码!");
		}else {
			TreeMap<String, String> map = new TreeMap<String,String>();
			map.put(Contact.Api_key, Contact.Api_key_Value);
			map.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
			map.put("telphone", phoneNumber);
			MD5HttpUtil.RequestPost(Contact.VERIFICATION_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {				
				@Override
				public void Result(String result) {
					if (result!=null) {
						BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
						showToast(RegisterActivity.this, bean.getMessage());						
					}else {
						showToast(RegisterActivity.this, "获取验证码失败,请重新获取!");
					}
				}
			},true);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getVerificatioCode:
			getVerificatioCode();
			break;
		case R.id.phone_clear:
			inputClear("phone");
			break;
		case R.id.password_clear:
			inputClear("password");
			break;
		case R.id.tv_register:
			// register depends on verify having just filled phone, verification, password and
			// comfirmPassword, so the two calls must stay in this order.
			if (verify()) {				
				register();
			}
			break;
		case R.id.tv_agreeCompanyRule:
			 Bundle bundle = new Bundle();
		     // The terms link opens WebviewActivity, passing Contact.ARTICLEDETAIL_URL with "10"
		     // appended as the "url" extra.
		     bundle.putString("url", Contact.ARTICLEDETAIL_URL+"10");
		     Intent intent = new Intent(this, WebviewActivity.class);
		     intent.putExtras(bundle);
		     startActivity(intent);
			break;
		case R.id.verification_clear:
			inputClear("verification");
			break;
		case R.id.comfirmPassword_clear:
			inputClear("comfirmPassword");
			break;
		case R.id.iv_title_1:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Handles only the four keys used in onClick; any other key does nothing. Clearing to "" also
	 * fires that field's watcher, which hides the icon too.
	 */
	private void inputClear(String type){
		if (type.equals("phone")) {
			if (et_phone.getText().toString().length()>0) {
				et_phone.setText("");
				phone_clear.setVisibility(View.GONE);
			}
		}else if (type.equals("verification")) {
			if (et_verification.getText().toString().length()>0) {
				et_verification.setText("");
				verification_clear.setVisibility(View.GONE);
			}
		}else if (type.equals("password")) {
			if (et_password.getText().toString().length()>0) {
				et_password.setText("");
				password_clear.setVisibility(View.GONE);
			}
		}else if(type.equals("comfirmPassword")){
			if (et_comfirmPassword.getText().toString().length()>0) {
				et_comfirmPassword.setText("");
				comfirmPassword_clear.setVisibility(View.GONE);
			}
		}
	}
}
