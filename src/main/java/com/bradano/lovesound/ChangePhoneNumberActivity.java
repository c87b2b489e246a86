/*
 * Edits the user's phone number. loadData pre-fills the field from a "phone" extra. A save tap
 * runs verify, then changePhoneNumber. verify stores the field text in phone, and both the request
 * and the result Intent read that field. On a passing status the new number goes back under the
 * same "phone" key with RESULT_OK, and the screen closes.
 */
package com.bradano.lovesound;

import android.content.Intent;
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

/**
 * 修改手机号码
 */

public class ChangePhoneNumberActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.et_newPhoneNumber)
    EditText et_newPhoneNumber;
    @ViewInject(click = "onClick", id = R.id.tv_save)
    TextView tv_save;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_phone_number);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改手机号码");
    }

    @Override
    public void loadData() {
        // Without the extra the field stays empty, and verify rejects a save until a number is
        // typed.
        if (getIntent().hasExtra("phone"))
            et_newPhoneNumber.setText(getIntent().getStringExtra("phone"));
    }

    /**
     * 验证
     */
    private boolean verify() {
        // The text is used exactly as typed, without trimming, so any surrounding spaces reach
        // CheckUtil.isMobile.
        phone = et_newPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(ChangePhoneNumberActivity.this, "手机号码不能为空!");
            return false;
        } else if (!CheckUtil.isMobile(phone)) {
            showToast(ChangePhoneNumberActivity.this, "请输入正确的手机号码!");
            return false;
        }
        return true;
    }

    /**
     * 请求
     */
    private void changePhoneNumber() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("phone", phone);
        MD5HttpUtil.RequestPost(Contact.CHANGEPHONENUMBER_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result shows nothing and leaves the screen open.
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(ChangePhoneNumberActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        Intent intent = new Intent();
                        // This is the same key as the incoming extra, and the value is the number
                        // that was sent, not one read from the response.
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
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
            // The request is sent only when verify passes, because phone is filled in there.
            case R.id.tv_save:
                if (verify())
                    changePhoneNumber();
                break;
            default:
                break;
        }
    }
}
