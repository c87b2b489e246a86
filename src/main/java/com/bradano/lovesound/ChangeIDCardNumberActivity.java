/*
 * Edits the user's ID card number, prefilled from the "id" extra. The number must be non-empty and
 * pass CheckUtil.isIdCard; it is then posted as "idcode" with the session id. On a success status
 * the new number goes back to the caller under "id" with RESULT_OK.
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
 * 修改身份证号
 */
public class ChangeIDCardNumberActivity extends BaseActivity {

    @ViewInject(click = "onClick",id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_idNumber)
    EditText et_idNumber;
    @ViewInject(click = "onClick",id = R.id.tv_save)
    TextView tv_save;

    /**
     * Holds the text captured by verify; the request and its callback read it afterwards, so
     * verify must run first.
     */
    private String idNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_idcard_number);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改身份证号码");
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("id")){
            et_idNumber.setText(getIntent().getStringExtra("id"));
            // Places the cursor at the end of the prefilled number.
            et_idNumber.setSelection(et_idNumber.getText().length());
        }
    }


    /** 控件点击监听 */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_save:
                // 修改身份证号
                if (verify()) {
                    // Reached only when verify has both filled idNumber and accepted it.
                    changeIdCardNumber();
                }
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }

    /**
     * 校验
     *
     * @return
     */
    private boolean verify() {
        idNumber = et_idNumber.getText().toString();

        // An empty field fails here with its own message, before the format check runs.
        if (TextUtils.isEmpty(idNumber)) {
            showToast(this, "身份证号码不能为空!");
            return false;
        } else if (!CheckUtil.isIdCard(idNumber)) {
            showToast(this, "请输入正确的身份证号码!");
            return false;
        }

        return true;

    }

    /**
     * 修改身份证号码
     */
    private void changeIdCardNumber() {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key, Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        // The server field is "idcode", while the result intent uses "id", the same key loadData
        // reads.
        treeMap.put("idcode", idNumber);

        MD5HttpUtil.RequestPost(Contact.CHANGEIDCARDNUMBER_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {

                // A null result shows nothing. Otherwise the server message is shown, and only a
                // success status returns the number and closes the screen, so a failure leaves the
                // form open for another try.
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(ChangeIDCardNumberActivity.this, baseBean.getMessage());
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        Intent intent = new Intent();
                        intent.putExtra("id",idNumber );
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }

            }
        }, true);


    }
}
