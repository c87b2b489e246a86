/*
 * Shows the registration result: init keeps the UserBean passed under the "bean" extra, the
 * edit-info button forwards it to InformationActivity and closes this screen, and the title image
 * just closes it.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.bean.UserBean;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterSuccessActivity extends BaseActivity{
	@ViewInject(id=R.id.tv_title_2)TextView tv_title_2;
	@ViewInject(click="onClick",id=R.id.iv_title_1)ImageView iv_title_1;
	@ViewInject(click="onClick",id=R.id.tv_editInfo)TextView tv_editInfo;
	private UserBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_success);		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init() {
		if (getIntent().hasExtra("bean")) {
			bean = (UserBean) getIntent().getSerializableExtra("bean");
		}
	}
	@Override
	public void loadData() {
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_editInfo:
			// Without a passed bean the button does nothing and this screen stays open.
			if (bean!= null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bean);
				openActivity(InformationActivity.class, bundle);
				finish();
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
