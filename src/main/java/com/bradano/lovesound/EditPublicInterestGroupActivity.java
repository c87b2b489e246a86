/*
 * Lets a user edit and resubmit a public-interest group application. init fills the form from the
 * UserBean in the intent extras, reuses or downloads the saved proof images, and shows them in a
 * grid whose last cell is an add-photo tile. Tapping that tile leads through the storage
 * permission to a popup for taking or picking a photo. The photo is downsampled, turned upright
 * from its EXIF orientation, saved as JPEG and added to the grid. Submitting runs verify, which
 * copies and checks the fields, then request, which posts them with a signature and uploads every
 * collected image file as multipart parts. photoGVBeanList and fileList are shared with the grid
 * adapter, and every step that adds an image changes both.
 */
package com.bradano.lovesound;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.adapter.PhotoGVAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.PhotoGVBean;
import com.bradano.bean.UserBean;
import com.bradano.utils.CheckUtil;
import com.bradano.utils.FileUtils;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.Url2FileUtils;
import com.bradano.widget.MyGridview;
import com.bradano.widget.PicLibraryPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditPublicInterestGroupActivity extends BaseActivity {

    @ViewInject(id = R.id.ll_main)
    LinearLayout ll_main;
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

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

    /**
     * Grid thumbnails. New ones are inserted at index 0, so the add-photo tile built in init stays
     * last, and the list holds one more item than there are images.
     */
    private List<PhotoGVBean> photoGVBeanList;
    /**
     * Image files sent on submit, appended in arrival order while their thumbnails go to the
     * front, so file i pairs with thumbnail size-2-i of photoGVBeanList.
     */
    private List<File> fileList;
    private PhotoGVAdapter photoGVAdapter;
    private UserBean userBean;

    private PicLibraryPopup photo_popup;

    //请求码
    private final int PICK_REQUEST = 101;
    private final int CAMERA_REQUEST = 102;
    private final int CROP_REQUEST = 103;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 400;

    //照相机拍照返回的文件
    private File camearFile;

    /**
     * Filled by verify() and read by request(), so request is only called after a passing verify.
     */
    private String groupName, groupAddress, managerName, managerPhone, managerIdCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_public_interest_group);
        super.onCreate(savedInstanceState);
        // The camera's output file, when the process was killed while the camera was in front
        if (savedInstanceState != null) {
            camearFile = (File) savedInstanceState.getSerializable("camearFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the camera target file if the activity is recreated while the
        // camera app is open.
        outState.putSerializable("camearFile", camearFile);
    }

    @Override
    public void init() {
        tv_title_2.setText("修改公益团体申请");//修改标题

        //获取用户信息
        Bundle bundle = getIntent().getExtras();
        // The "data" extra is a UserBean, and its getData() supplies every prefilled field and the
        // saved image list.
        userBean = (UserBean) bundle.getSerializable("data");

        if (bundle != null) {
            //公益团体名称
            et_groupName.setText(userBean.getData().getG_name());
            // Puts the cursor after the prefilled name.
            et_groupName.setSelection(et_groupName.getText().length());

            //公益团体地址
            et_groupAddress.setText(userBean.getData().getG_address());

            //公益团体负责人姓名
            et_managerName.setText(userBean.getData().getG_responsible());

            //公益团体负责人联系电话
            et_managerPhone.setText(userBean.getData().getG_contact());

            //公益团体负责人身份证号
            et_managerIdCardNumber.setText(userBean.getData().getG_idcord());

            //公益团体申请状态
            String status = userBean.getData().getName_check();
            // "1" shows pending review and "2" shows rejected; any other value leaves tv_status as
            // the layout set it.
            if (status.equals("1")) {
                tv_status.setText("公益团体申请状态:待审核");
            } else if (status.equals("2")) {
                tv_status.setText("公益团体申请状态:未通过");
            }
        }

        // The list is built only when null, so the add tile is created once and stays at the end
        // as images are inserted ahead of it.
        if (photoGVBeanList == null) {
            photoGVBeanList = new ArrayList<PhotoGVBean>();
            PhotoGVBean photoGVBean = new PhotoGVBean();
            photoGVBean.setBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.add_photo));
            photoGVBeanList.add(photoGVBean);
        }

        if (fileList == null) {
            fileList = new ArrayList<File>();
            List<UserBean.DataBean.GComfirimgBean> gComfirimgBeanList = userBean.getData().getG_comfirimg();
            // Each server image shows in the grid as soon as it is cached, so one that fails or
            // is skipped leaves the others shown.
            for (int i = 0; i < gComfirimgBeanList.size(); i++) {
                String imgUrl = gComfirimgBeanList.get(i).getOriginal_img();
                // URLs without a slash are skipped; otherwise the last segment names the cache
                // file, e.g. "/upload/g/a1.png" is cached as "a1.png".
                if (imgUrl.contains("/")) {
                    String[] segments = imgUrl.split("/");
                    getImg(segments[segments.length - 1], imgUrl);
                }
            }
        }
        // The adapter may already exist here, because a cached image calls onSuccess synchronously
        // inside getImg and creates the adapter there.
        if (photoGVAdapter == null) {
            photoGVAdapter = new PhotoGVAdapter(photoGVBeanList, fileList, this, R.layout.item_photo);
            gv_photo.setAdapter(photoGVAdapter);
        }

        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //添加图片
                if (position == photoGVBeanList.size() - 1) {
                    checkWritePermisson();
                }
            }
        });
    }

    /**
     * Reuses <externalCacheDir>/img/<fileName> if it exists; otherwise downloads Contact.HOST +
     * completeUrl into that path. A cached file takes the same success path as a downloaded one.
     */
    private void getImg(String fileName, String completeUrl) {
        String img_path = this.getExternalCacheDir() + File.separator + "img";
        File file_path = new File(img_path);
        if (!file_path.exists()) {
            // mkdir creates only the "img" level, under the app's external cache directory.
            file_path.mkdir();
        }
        final String file_img_url = img_path + File.separator + fileName;
        File file_img = new File(file_img_url);
        AjaxCallBack<File> callBack = new AjaxCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // Each image's thumbnail is added as soon as it is here; a failed download
                // adds none.
                fileList.add(file);

                PhotoGVBean photoGVBean = new PhotoGVBean();
                photoGVBean.setBitmap(BitmapFactory.decodeFile(file.getPath()));
                // Inserting at the front keeps the add tile in the last position that the click
                // listener checks.
                photoGVBeanList.add(0, photoGVBean);
                // Null only when this runs synchronously for a cached file before init has made
                // the adapter.
                if (photoGVAdapter == null) {
                    photoGVAdapter = new PhotoGVAdapter(photoGVBeanList, fileList, EditPublicInterestGroupActivity.this, R.layout.item_photo);
                    gv_photo.setAdapter(photoGVAdapter);
                } else {
                    photoGVAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                // A failed download only shows a toast, so that image is neither shown nor
                // uploaded.
                showToast(EditPublicInterestGroupActivity.this, getString(R.string.wangluoqingqiushibai));
            }
        };
        if (file_img.exists()) {
            // Called directly, so a cached image is added before getImg returns.
            callBack.onSuccess(file_img);
        } else {
            // The image is fetched from the server host plus the stored relative URL and written
            // to the cache path, and the callback then adds it.
            new FinalHttp().download(Contact.HOST + completeUrl, file_img_url, callBack);
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * 验证是否为空
     */
    private boolean verify() {
        // Stops at the first failing check and shows its toast, so only one message appears per
        // tap.
        boolean flag = false;
        groupName = et_groupName.getText().toString();
        groupAddress = et_groupAddress.getText().toString();
        managerName = et_managerName.getText().toString();
        managerPhone = et_managerPhone.getText().toString();
        managerIdCardNumber = et_managerIdCardNumber.getText().toString();
        if (TextUtils.isEmpty(groupName)) {
            showToast(this, "公益团体名称不能为空!");
        } else if (TextUtils.isEmpty(groupAddress)) {
            showToast(this, "公益团体地址不能为空!");
        } else if (TextUtils.isEmpty(managerName)) {
            showToast(this, "公益团体负责人姓名不能为空!");
        } else if (TextUtils.isEmpty(managerPhone)) {
            showToast(this,"公益团体负责人联系方式不能为空!");
        } else if (TextUtils.isEmpty(managerPhone)) {
            showToast(this,"公益团体负责人联系方式不能为空!");
        } else if (TextUtils.isEmpty(managerIdCardNumber)) {
            showToast(this, "负责人身份证不能为空!");
        } else if (!CheckUtil.isIdCard(managerIdCardNumber)) {
            showToast(this, "请输入正确的身份证号!");
        } else if (photoGVBeanList.size() < 2) {
            showToast(this, "请添加公益团体证明图片!");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 修改公益团体
     */
    private void request() {
        RequestParams params = new RequestParams(Contact.EDITPUBLICINTERESTGROUP_URL);
        // TreeMap keeps the keys sorted. The signature is computed from this map only, so the
        // image parts added later are not covered by it.
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Contact.Api_key, Contact.Api_key_Value);
        map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        map.put("g_name", groupName);
        map.put("g_address", groupAddress);
        map.put("g_responsible", managerName);
        map.put("g_contact", managerPhone);
        map.put("g_idcord", managerIdCardNumber);
        // The signature goes in as its own body field, followed by every signed field.
        params.addBodyParameter(Contact.Api_sign, MD5HttpUtil.Md5_Sign(map));
        for (String key : map.keySet()) {
            params.addBodyParameter(key, map.get(key));
        }
        for (int i = 0; i < fileList.size(); i++) {
            // Each file becomes an indexed part, e.g. two files give g_comfirimg[0] and
            // g_comfirimg[1].
            params.addBodyParameter("g_comfirimg[" + i + "]", fileList.get(i), "image/png");
        }
        params.setMultipart(true);
        // The progress dialog is closed in onSuccess and onError.
        onDialogStart(this);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--", "--lonSuccess");
                onDialogEnd();
                Log.i("--", "" + result);
                // A null body only closes the dialog; otherwise the server message is shown, and
                // the screen closes only when Check_Status accepts the status.
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result, BaseBean.class);
                    showToast(EditPublicInterestGroupActivity.this, baseBean.getMessage());
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                onDialogEnd();
                showCustomToast(EditPublicInterestGroupActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                showCustomToast(EditPublicInterestGroupActivity.this, "已取消上传");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (verify()) {
                    request();
                }
                break;
            case R.id.iv_title_1:
                finish();
                break;
        }
    }

    /**
     * 申请文件写入权限
     */
    private boolean checkWritePermisson() {
        // With the permission already granted, the popup opens at once; otherwise it opens from
        // onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //如果没有权限，则申请
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            showTakePhotoPopup();
        }
        return false;
    }

    //申请文件写入权限返回方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // A denial or an empty result does nothing, so the user must tap the add tile again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showTakePhotoPopup();
            }
        }
    }

    //显示拍照，从相册选择PopupWindow
    private void showTakePhotoPopup() {
        // A new popup anchored to the root layout is built on each call.
        photo_popup = new PicLibraryPopup(this, ll_main);
        photo_popup.setOnPopupItemClickListener(new PicLibraryPopup.onPopupItemClickListener() {
            @Override
            public void onTakePhotoClick() {
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The target file is stored in the field before the camera starts, because
                // onActivityResult reads it to find the photo.
                camearFile = FileUtils.getImageFile(); //拍照获得的文件
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(camearFile));
                startActivityForResult(getImageByCamera, CAMERA_REQUEST);
            }

            @Override
            public void onSelectClick() {
                //调用相册
                final Intent chooseFromAlbum = new Intent(
                        Intent.ACTION_PICK, null);
                chooseFromAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(chooseFromAlbum, PICK_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so nothing is added to the grid.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相册选取
                case PICK_REQUEST:
                    if (requestCode != 0) {
                        //圧缩
                        compressImageAndSave(new File(Url2FileUtils.getFile(this, data)));
                    }
                    break;
                //拍照
                case CAMERA_REQUEST:
                    if (requestCode != 0) {
                        //拍照后直接圧缩
                        compressImageAndSave(camearFile);
                    } else {
                        camearFile.delete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //圧缩
    private void compressImageAndSave(File imgFile) {
        Bitmap compressedBitmap = null;
        try {
            // decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // Halves both sides while each half stays at least 900. E.g. 4000x3000 gives 2000x1500
            // with scale 2, then 750 < 900 stops, so the bitmap decodes at about 2000x1500.
            int scale = 1;
            int width_tmp = options.outWidth, height_tmp = options.outHeight;

            while (true) {
                if (width_tmp / 2 < 900 || height_tmp / 2 < 900) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // The power-of-two scale from the loop becomes the decode's sample size.
            sampleOptions.inSampleSize = scale;
            fis = new FileInputStream(imgFile);
            compressedBitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
            fis.close();
            // A file that is not a decodable image yields null here and is routed to the catch,
            // which asks the user to choose again.
            if (compressedBitmap == null) {
                throw new IOException("not an image: " + imgFile);
            }
            // Orientation is read from the source file's EXIF data; orientations other than the
            // three rotations, such as mirrored ones, give an angle of 0.
            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                default:
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // Builds the rotated copy with filtering; with an angle of 0 it keeps the decoded
            // orientation.
            compressedBitmap = Bitmap.createBitmap(compressedBitmap,
                    0,
                    0,
                    compressedBitmap.getWidth(),
                    compressedBitmap.getHeight(),
                    matrix,
                    true);

            File compressedFile = FileUtils.getImageFile();
            FileOutputStream out = new FileOutputStream(compressedFile);
            // Saved as JPEG at quality 80 into a new file from FileUtils.getImageFile.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            // Reached only if every step succeeded; an IOException leaves both lists unchanged
            // and tells the user.
            setFile(compressedFile);

        } catch (IOException e) {
            e.printStackTrace();
            showToast(this, "图片读取失败,请重新选择!");
        }
        // Prints null when decoding or saving failed.
        System.out.println("缩率后 " + compressedBitmap);
    }

    /**
     * Adds a saved image to both lists. It relies on the adapter that init created.
     */
    private void setFile(File compressedFile) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(compressedFile.toString());
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is added even when decoding it failed above; its thumbnail bitmap is then null.
        fileList.add(compressedFile);
        Log.i("--", "compressedFile" + compressedFile.getPath());
        PhotoGVBean photoGVBean = new PhotoGVBean();
        photoGVBean.setBitmap(bitmap);
        photoGVBeanList.add(0, photoGVBean);
        photoGVAdapter.notifyDataSetChanged();
    }
}
