/*
 * Sits between a third-party login and account setup: it reads the login type, openid and user
 * name from the launching intent, shows the name, and passes the same three values on to either
 * the quick-register screen or the bind-account screen. onClick forwards the fields that init
 * fills, so init must run before any click. Each of the three buttons finishes this screen, so
 * going back from the next screen skips it.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

//第三方登录后选择快速注册或绑定已有账号
public class QuickLoginActivity extends BaseActivity{
	
	@ViewInject(click="onClick",id=R.id.iv_title_1)
	ImageView iv_title_1;
	@ViewInject(id=R.id.tv_title_2)
	TextView tv_title_2;
	@ViewInject(id=R.id.tv_userName)
	TextView tv_userName;
	@ViewInject(click="onClick",id=R.id.tv_quickRegister)
	TextView tv_quickRegister;
	@ViewInject(click="onClick",id=R.id.tv_bindAccount)
	TextView tv_bindAccount;
	
	private String login_type = "";
	private String openid = "";
	private String user_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quick_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		tv_title_2.setText("账号绑定");
		// With no extras at all, the fields keep their empty defaults; a bundle that lacks one of
		// the keys sets that field to null instead, and that null is forwarded as is.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			login_type = extras.getString("login_type");
			openid = extras.getString("openid");
			user_name = extras.getString("user_name");
		}
		tv_userName.setText(user_name);
	}
	@Override
	public void loadData() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_quickRegister://快速注册
			Bundle registerExtras = new Bundle();
			registerExtras.putString("login_type", login_type);
			registerExtras.putString("openid", openid);
			registerExtras.putString("user_name", user_name);
			openActivity(QuickRegisterActivity.class, registerExtras);
			finish();
			break;
		case R.id.tv_bindAccount://绑定已有账号
			Bundle bindExtras = new Bundle();
			bindExtras.putString("login_type", login_type);
			bindExtras.putString("openid", openid);
			bindExtras.putString("user_name", user_name);
			openActivity(QuickBindActivity.class, bindExtras);
			finish();
			break;
		case R.id.iv_title_1:
			finish();
			break;
		}
	}
}
