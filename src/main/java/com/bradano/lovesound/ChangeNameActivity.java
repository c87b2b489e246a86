/*
 * Edits the user's name, prefilled from the "name" extra and rejected only when empty. The name is
 * posted as "name" with the session id. On a success status it is returned to the caller under
 * "name" with RESULT_OK and the screen closes.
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
 * 修改姓名
 */
public class ChangeNameActivity extends BaseActivity {

    @ViewInject(click = "onClick",id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_name)
    EditText et_name;
    @ViewInject(click = "onClick",id = R.id.tv_save)
    TextView tv_save;

    /**
     * Captured by verify and read by changeName and its callback.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_name);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改姓名");
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("name")){
            et_name.setText(getIntent().getStringExtra("name"));
            // Puts the cursor after the prefilled name.
            et_name.setSelection(et_name.getText().length());
        }
    }

    /**
     * 校验
     * @return
     */
    private boolean verify() {

        name = et_name.getText().toString();

        // Emptiness is the only check; whitespace-only text passes, since TextUtils.isEmpty tests
        // only for null or zero length.
        if (TextUtils.isEmpty(name)){
            showToast(this,"姓名不能为空!");
            return false;
        }

        return true;
    }

    /**
     * 修改姓名
     */
    private void changeName() {
        TreeMap<String,String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key,Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
        // The same key names the request field, the extra loadData reads and the result extra.
        treeMap.put("name",name);

        MD5HttpUtil.RequestPost(Contact.CHANGENAME_URL, treeMap, this, TAG, new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                // The server message is shown for any parsed response; only a success status hands
                // the name back and finishes, so a failure keeps the screen open for another try.
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(ChangeNameActivity.this, baseBean.getMessage());
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        Intent intent = new Intent();
                        intent.putExtra("name",name);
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

            // Save posts only when verify passes.
            case R.id.tv_save:
                if (verify()){
                    changeName();
                }
                break;

            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
