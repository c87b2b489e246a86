/*
 * Lets the user sign up for an activity by sending the activity id with a participant name and
 * phone. init reads the activity_id extra. Tapping submit runs verify, which copies both input
 * fields into name and phone, and only if verify passes does request post them to the
 * online-register endpoint. request therefore depends on verify having run just before it. An
 * accepted status closes the screen.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class OnlineRegisterActivity extends BaseActivity {

    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_participantName)
    TextView et_participantName;
    @ViewInject(id = R.id.et_participantPhone)
    TextView et_participantPhone;
    @ViewInject(click = "onClick", id = R.id.tv_submit)
    TextView tv_submit;

    /**
     * Filled by verify on every submit and sent by request as they are; for a logged-in user they
     * are sent even when empty, because no check runs in that case.
     */
    private String name;
    private String phone;
    /**
     * Becomes an empty string when the extra is missing, but stays null if the intent carries no
     * extras at all.
     */
    private String activity_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tv_title_2.setText("在线报名");


        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            activity_id = extras.getString("activity_id","");
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Returns true only when every check passes. Each failing branch shows one toast, so only the
     * first problem is reported: an empty name with an empty phone shows just the name message.
     */
    private boolean verify(){
        boolean flag = false;
        name = et_participantName.getText().toString();
        phone = et_participantPhone.getText().toString();
        // participant fields are only checked when no user is logged in
        if (!ShareUtil.GetLogin(this)){
            if (TextUtils.isEmpty(name)){
                showToast(this,"参与人姓名不能为空!");
            }else if (TextUtils.isEmpty(phone)){
                showToast(this,"参与人电话不能为空!!");
            }else if (!CheckUtil.isMobile(phone)){
                showToast(this,"请输入正确的电话格式!");
            }else {
                flag = true;
            }
        }else {
            flag = true;
        }

        return flag;
    }
    private void request(){
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Contact.Api_key, Contact.Api_key_Value);
        params.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
        params.put("activity_id",activity_id);
        params.put("name",name);
        params.put("phone",phone);
        // The server message is shown whether or not the status is accepted. A null result shows
        // nothing and leaves the screen open.
        MD5HttpUtil.RequestPost(Contact.ONLINEREGISTER_URL,params,this,TAG,new MD5HttpUtil.GetResultListner() {
            @Override
            public void Result(String result) {
                if (result!=null){
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(OnlineRegisterActivity.this,bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())){
                        finish();
                    }
                }
            }
        },true);

    }
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_1:
                finish();
                break;
            case R.id.tv_submit:
                if (verify()){
                    request();
                }
                break;
        }
    }
}
