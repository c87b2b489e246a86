/*
 * Shows an approved public interest group as read-only, reusing the edit layout with its submit
 * button hidden. init takes a serialized UserBean from the "data" extra and fills five fields from
 * it. It also blocks typing in them, sets a fixed approved status, and passes the group's
 * confirmation image URLs to a grid adapter. loadData does nothing, so all content comes from the
 * Intent.
 */
package com.bradano.lovesound;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.adapter.PhotoGVAdapter_Check;
import com.bradano.base.BaseActivity;
import com.bradano.bean.PhotoGVBean_Check;
import com.bradano.bean.UserBean;
import com.bradano.widget.MyGridview;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查看公益团体
 */

public class CheckPublicInterestGroupActivity extends BaseActivity {

    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.ll_main)
    LinearLayout ll_main;
    @ViewInject(id = R.id.et_groupName)
    EditText et_groupName;
    @ViewInject(id = R.id.et_groupAddress)
    EditText et_groupAddress;
    @ViewInject(id = R.id.et_managerName)
    EditText et_managerName;
    @ViewInject(id = R.id.et_managerPhone)
    EditText et_managerPhone;
    @ViewInject(id = R.id.et_managerIdCardNumber)
    EditText et_managerIdCardNumber;
    @ViewInject(id = R.id.gv_photo)
    MyGridview gv_photo;
    @ViewInject(id = R.id.tv_status)
    TextView tv_status;
    @ViewInject(click = "onClick", id = R.id.tv_submit)
    TextView tv_submit;

    private final int PICK_REQUEST = 101;
    private final int CAMERA_REQUEST = 102;
    private final int CROP_REQUEST = 103;

    private UserBean userBean;
    private List<PhotoGVBean_Check> photoGVBeanList;
    private PhotoGVAdapter_Check photoGVAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_public_interest_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        // The shared layout's submit button is hidden because nothing on this screen is sent.
        tv_submit.setVisibility(View.GONE);
        tv_title_2.setText("我的公益团体");
        Bundle bundle = getIntent().getExtras();
        userBean = (UserBean) bundle.getSerializable("data");
        if (bundle != null) {
            et_groupName.setText(userBean.getData().getG_name());
            // TYPE_NULL is set after the text, so the field keeps showing the value but opens no
            // soft keyboard for editing; each of the five fields follows the same pair of calls.
            et_groupName.setInputType(InputType.TYPE_NULL);
            et_groupAddress.setText(userBean.getData().getG_address());
            et_groupAddress.setInputType(InputType.TYPE_NULL);
            et_managerName.setText(userBean.getData().getG_responsible());
            et_managerName.setInputType(InputType.TYPE_NULL);
            et_managerPhone.setText(userBean.getData().getG_contact());
            et_managerPhone.setInputType(InputType.TYPE_NULL);
            et_managerIdCardNumber.setText(userBean.getData().getG_idcord());
            et_managerIdCardNumber.setInputType(InputType.TYPE_NULL);
            // The status line is fixed text and is not read from userBean.
            tv_status.setText("公益团体申请状态:审核通过");
        }
        // Because of the null checks, the list and adapter are built once per activity instance,
        // and a repeated init keeps the first ones.
        if (photoGVBeanList == null) {
            photoGVBeanList = new ArrayList<PhotoGVBean_Check>();
            List<UserBean.DataBean.GComfirimgBean> gComfirimgBeanList = userBean.getData().getG_comfirimg();
            // Each confirmation image becomes one grid item that holds only its original image
            // URL, in the same order. Three images give three items.
            for (int i = 0; i < gComfirimgBeanList.size(); i++) {
                PhotoGVBean_Check bean = new PhotoGVBean_Check();
                bean.setImgUrl(gComfirimgBeanList.get(i).getOriginal_img());
                photoGVBeanList.add(bean);
            }
        }
        if (photoGVAdapter == null) {
            photoGVAdapter = new PhotoGVAdapter_Check(photoGVBeanList, CheckPublicInterestGroupActivity.this, R.layout.item_photo);
            gv_photo.setAdapter(photoGVAdapter);
        }

    }

    @Override
    public void loadData() {

    }

    /**
     * Only the back icon is handled; the submit button, although bound to this method, is hidden.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_1:
                finish();
                break;

            default:
                break;
        }
    }
}
