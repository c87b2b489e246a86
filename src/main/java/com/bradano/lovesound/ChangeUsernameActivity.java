/*
 * Edits the user name. The current name arrives in a "username" extra and fills the field. A save
 * tap checks that the field is not empty and posts the text as user_name. A passing status returns
 * the saved name under "username" with RESULT_OK and closes the screen. verify writes name, and
 * both changeName and the result Intent read it, so the save path must run verify first.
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
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改用户名
 */

public class ChangeUsernameActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.et_name)
    EditText et_name;
    @ViewInject(click = "onClick", id = R.id.tv_save)
    TextView tv_save;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_username);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改用户名");
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("username")) {
            et_name.setText(getIntent().getStringExtra("username"));
            // Puts the cursor at the end of the pre-filled text so typing appends. For a
            // 5-character name the selection becomes 5.
            et_name.setSelection(et_name.getText().length());
        }
    }

    /**
     * 验证
     */
    private boolean verify() {
        // Only emptiness is checked, so a name made only of spaces passes and is sent unchanged.
        name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(ChangeUsernameActivity.this, "用户名不能为空!");
            return false;
        }
        return true;
    }

    /**
     * 请求
     */
    private void changeName() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("user_name", name);
        MD5HttpUtil.RequestPost(Contact.CHANGEUSERNAME_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // A null result does nothing visible, and the user can tap save again.
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(ChangeUsernameActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        Intent intent = new Intent();
                        // Returns name, the value that was posted, rather than anything read from
                        // the response.
                        intent.putExtra("username", name);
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
            // changeName runs only after verify has refreshed name from the field.
            case R.id.tv_save:
                if (verify())
                    changeName();
                break;
            default:
                break;
        }
    }

}
