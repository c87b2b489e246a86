/*
 * Lets the user edit an email address, prefilled from the "email" extra. The address must not be
 * empty and must look like an email; it is then posted with the session id. On a success status it
 * goes back to the caller under the same "email" key with RESULT_OK.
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
 * 修改邮箱
 */
public class ChangeEmailActivity extends BaseActivity {

    @ViewInject(click = "onClick",id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_email)
    EditText et_email;
    @ViewInject(click = "onClick",id = R.id.tv_save)
    TextView tv_save;

    /**
     * Set by verify and read by changeEmail and its callback, so it holds the text as it was when
     * Save was tapped.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_email);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改邮箱");
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("email")){
            et_email.setText(getIntent().getStringExtra("email"));
            // Moves the cursor after the prefilled text, so typing continues at the end.
            et_email.setSelection(et_email.getText().length());
        }
    }


    /**
     * 校验
     * @return
     */
    private boolean verify() {

        email = et_email.getText().toString();

        // The empty check comes first, so a blank field gets its own message instead of the format
        // error.
        if (TextUtils.isEmpty(email)){
            showToast(this,"邮箱地址不能为空!");
            return false;
        }else if (!CheckUtil.isEmail(email)){
            showToast(this,"请输入正确的邮箱格式!");
            return false;
        }

        return true;
    }

    /**
     * 修改邮箱
     */
    private void changeEmail() {

        TreeMap<String,String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key,Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
        treeMap.put("email",email);

        // The response is parsed as a BaseBean and its message is shown whatever the status; only
        // a success status sets RESULT_OK and closes the screen, so on failure the user can edit
        // and try again.
        MD5HttpUtil.RequestPost(Contact.CHANGEEMAIL_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(ChangeEmailActivity.this, baseBean.getMessage());
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        Intent intent = new Intent();
                        intent.putExtra("email",email);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        },true);

    }



    /** 控件点击监听 */
    public void onClick(View v) {
        switch (v.getId()) {

            // Nothing is sent unless verify passes.
            case R.id.tv_save:
                if (verify()){
                    changeEmail();
                }

                break;

            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
