/*
 * Shows the signed-in user's profile from a UserBean passed in the intent and lets each row open
 * an editing screen, writing the value that screen returns back into the row. Changing the avatar
 * runs as a chain: storage permission check, a popup to choose the camera or the gallery, a 1:1
 * crop into a local file, then a signed multipart upload. The fields camearFile and cropFile carry
 * file paths from each startActivityForResult call to the matching case in onActivityResult. A
 * successful password change closes this screen too, passing RESULT_OK back to whoever opened it.
 */
package com.bradano.lovesound;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.UserBean;
import com.bradano.utils.FileUtils;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PicLibraryPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InformationActivity extends BaseActivity {
    /**
     * Fields annotated with click = "onclick" are wired to onclick(View) by the injection
     * annotation, while those with only an id are display targets filled in loadData and
     * onActivityResult.
     */
    @ViewInject(click = "onclick", id = R.id.left)
    ImageView left;
    @ViewInject(click = "onclick", id = R.id.title)
    TextView title;
    @ViewInject(click = "onclick", id = R.id.right)
    ImageView right;
    @ViewInject(click = "onclick", id = R.id.logo_box)
    RelativeLayout logo_box;
    @ViewInject(click = "onclick", id = R.id.username_box)
    RelativeLayout username_box;
    @ViewInject(click = "onclick", id = R.id.phone_box)
    RelativeLayout phone_box;
    @ViewInject(click = "onclick", id = R.id.email_box)
    RelativeLayout email_box;
    @ViewInject(click = "onclick", id = R.id.realname_box)
    RelativeLayout realname_box;
    @ViewInject(click = "onclick", id = R.id.idnumber_box)
    RelativeLayout idnumber_box;
    @ViewInject(click = "onclick", id = R.id.modifypassword_box)
    RelativeLayout modifypassword_box;
    @ViewInject(id = R.id.logo)
    ImageView logo;
    @ViewInject(id = R.id.username)
    TextView username;
    @ViewInject(id = R.id.phone)
    TextView phone;
    @ViewInject(id = R.id.email)
    TextView email;
    @ViewInject(id = R.id.realname)
    TextView realname;
    @ViewInject(id = R.id.idnumber)
    TextView idnumber;
    @ViewInject(id = R.id.ll_main)
    LinearLayout ll_main;
    private PicLibraryPopup photo_popup;

    /**
     * Request codes for the avatar chain; onActivityResult routes each one to the next step (pick
     * or camera leads to crop, and crop leads to upload).
     */
    private final int PICK_REQUEST = 101;
    private final int CAMERA_REQUEST = 102;
    private final int CROP_REQUEST = 103;

    /**
     * Set in onTakePhotoClick before the camera starts, and read back in the CAMERA_REQUEST case,
     * because the camera writes its image here rather than into the result intent.
     */
    private File camearFile;
    /**
     * Set in goCropImage as the crop output target; the same file is then uploaded and decoded
     * into the logo view after a successful response.
     */
    private File cropFile;

    /**
     * Request codes for the field editors; they differ from the 101-103 avatar codes so one switch
     * in onActivityResult can tell every result apart.
     */
    private final int EMAIL_REQUEST = 201;
    private final int REALNAME_REQUEST = 202;
    private final int IDNUMBER_REQUEST = 203;
    private final int PASS_REQUEST = 204;
    private final int PHONE_REQUEST = 205;
    private final int USERNAME_REQUEST = 206;

    UserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.information);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {
        // The bean is taken from the "bean" extra; any field holding an empty string leaves that
        // view with its layout text.
        if (getIntent().hasExtra("bean"))
            bean = (UserBean) getIntent().getSerializableExtra("bean");
        if (!bean.getData().getHead_img().equals(""))
            ImageLoader.getInstance().displayImage(Contact.HOST + bean.getData().getHead_img(), logo, BaseApplication.options3);
        if (!bean.getData().getUser_name().equals(""))
            username.setText(bean.getData().getUser_name());
        // The phone row shows a prefix before the number, and onclick sends this whole displayed
        // text, prefix included, to the phone editor.
        if (!bean.getData().getPhone().equals(""))
            phone.setText("已绑定 " + bean.getData().getPhone());
        if (!bean.getData().getEmail().equals(""))
            email.setText(bean.getData().getEmail());
        if (!bean.getData().getName().equals(""))
            realname.setText(bean.getData().getName());
        if (!bean.getData().getIdcode().equals(""))
            idnumber.setText(bean.getData().getIdcode());
    }

    /**
     * Each editable row passes its current displayed text under a key ("username", "phone",
     * "email", "name", "id"), and the matching case in onActivityResult reads the new value back
     * under that same key.
     */
    public void onclick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            //修改头像
            case R.id.logo_box:
                checkWritePermisson();
                break;
            //修改用户名
            case R.id.username_box:
                bundle = new Bundle();
                bundle.putString("username", username.getText().toString());
                openActivityForResult(ChangeUsernameActivity.class, USERNAME_REQUEST, bundle);
                break;
            //修改手机号码
            case R.id.phone_box:
                bundle = new Bundle();
                bundle.putString("phone", phone.getText().toString());
                openActivityForResult(ChangePhoneNumberActivity.class, PHONE_REQUEST, bundle);
                break;
            //修改邮箱
            case R.id.email_box:
                bundle = new Bundle();
                bundle.putString("email", email.getText().toString());
                openActivityForResult(ChangeEmailActivity.class, EMAIL_REQUEST, bundle);
                break;
            //修改真实姓名
            case R.id.realname_box:
                bundle = new Bundle();
                bundle.putString("name", realname.getText().toString());
                openActivityForResult(ChangeNameActivity.class, REALNAME_REQUEST, bundle);
                break;
            //修改身份证号
            case R.id.idnumber_box:
                bundle = new Bundle();
                bundle.putString("id", idnumber.getText().toString());
                openActivityForResult(ChangeIDCardNumberActivity.class, IDNUMBER_REQUEST, bundle);
                break;
            //修改密码
            case R.id.modifypassword_box:
                // Opened without a bundle; the result is handled by closing this screen rather
                // than by updating a row.
                openActivityForResult(ChangePasswordActivity.class, PASS_REQUEST);
                break;
        }
    }

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 400;

    /**
     * When the permission is already held, the popup opens at once; otherwise the system prompt is
     * shown and the popup opens only from onRequestPermissionsResult if the user grants it.
     */
    private boolean checkWritePermisson() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            showTakePhotoPopup();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showTakePhotoPopup();
            }
        }
    }

    /*
    * 展示弹出的popup
    * */
    private void showTakePhotoPopup() {
        // A new popup is built on each tap, anchored to ll_main; its two callbacks start the
        // camera or the gallery with different request codes.
        photo_popup = new PicLibraryPopup(this, ll_main);
        photo_popup.setOnPopupItemClickListener(new PicLibraryPopup.onPopupItemClickListener() {
            @Override
            public void onTakePhotoClick() {
                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                // A fresh target file is made for each capture and passed as EXTRA_OUTPUT, so the
                // camera saves the full image there.
                camearFile = FileUtils.getImageFile();
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camearFile));
                startActivityForResult(it, CAMERA_REQUEST);
            }

            @Override
            public void onSelectClick() {
                // The picked image's content Uri comes back in the result intent's data, which the
                // PICK_REQUEST case passes straight to the cropper.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//相片类型
                startActivityForResult(intent, PICK_REQUEST);
            }
        });
    }

    /**
     * 打开照片剪切页面
     */
    private void goCropImage(Uri uri) {
        // Asks the system crop activity for a 1:1 square scaled to 200 by 200, written to a new
        // cropFile; the upload reads that file and not the returned data.
        cropFile = FileUtils.getImageFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST);
    }

    /**
     * 上传用户头像
     */
    private void uploadImg() {
        RequestParams params = new RequestParams(
                Contact.CHANGEAVATAR_URL);
        // The TreeMap keeps its keys sorted, and Md5_Sign builds the signature from only the API
        // key and the session id; the image part is not part of the signed map.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        params.addBodyParameter(Contact.Session_Id, BaseApplication.getInstance().session_id);
        params.addBodyParameter(Contact.Api_key, Contact.Api_key_Value);
        params.addBodyParameter(Contact.Api_sign, MD5HttpUtil.Md5_Sign(map));
        params.setMultipart(true);
        // Sent as the multipart part "head_img" with a PNG content type.
        params.addBodyParameter("head_img", cropFile,
                "image/png");// 第一个参数是服务器接受的key值，最后的是上传的图片类型。
        // The progress dialog opened here is closed in onSuccess and in onError.
        onDialogStart(this);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onDialogEnd();
                // The server message is shown whatever the status; the logo is redrawn from the
                // local cropFile only when Check_Status accepts the returned status.
                if (result != null) {
                    BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(InformationActivity.this, bean.getMessage());
                    if (MD5HttpUtil.Check_Status(bean.getStatus())) {
                        logo.setImageBitmap(BitmapFactory.decodeFile(cropFile.getPath()));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onDialogEnd();
                showCustomToast(InformationActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                showCustomToast(InformationActivity.this, "已取消上传");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, picker or editor, is
        // ignored, and the views keep their old values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_REQUEST:
                    if (requestCode != 0) {
                        new File(data.getData().getPath());
                        goCropImage(data.getData());
                    }
                    break;
                // The camera result intent is not read; the cropper gets the Uri of camearFile,
                // which the camera wrote to.
                case CAMERA_REQUEST:
                    if (requestCode != 0) {
                        goCropImage(Uri.fromFile(camearFile));
                    } else {
                        camearFile.delete();
                    }
                    break;
                // Once cropping is done, cropFile holds the 200 by 200 image, and uploadImg sends
                // it.
                case CROP_REQUEST:
                    if (requestCode != 0) {
                        uploadImg();
                    } else {
                        cropFile.delete();
                    }
                    break;
                case EMAIL_REQUEST:
                    email.setText(data.getStringExtra("email"));
                    break;
                case REALNAME_REQUEST:
                    realname.setText(data.getStringExtra("name"));
                    break;
                case IDNUMBER_REQUEST:
                    idnumber.setText(data.getStringExtra("id"));
                    break;
                // A password change passes RESULT_OK up to the screen that opened this one and
                // then closes this one.
                case PASS_REQUEST:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case PHONE_REQUEST:
                    phone.setText(data.getStringExtra("phone"));
                    break;
                case USERNAME_REQUEST:
                    username.setText(data.getStringExtra("username"));
                    break;
            }
        }
    }
}
