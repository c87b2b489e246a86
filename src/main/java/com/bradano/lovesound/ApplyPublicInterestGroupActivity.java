/*
 * Collects a charity group's name, address, manager name, phone and ID card number plus at least
 * one proof photo, and posts them as a signed multipart request. Photos come from the camera or
 * the gallery after a storage permission check. Each photo is downsampled, rotated by its EXIF tag
 * and saved as a new JPEG, then added to fileList for upload and to photoGVBeanList as a grid
 * tile. New tiles go in ahead of the placeholder tile that init puts last, and tapping that last
 * tile opens the permission check and then the camera-or-gallery popup. Submitting runs verify,
 * which fills the String fields, before request reads them.
 */
package com.bradano.lovesound;

import android.Manifest;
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

import net.tsz.afinal.annotation.view.ViewInject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 申请公益团体
 */
public class ApplyPublicInterestGroupActivity extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.iv_title_1)
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;
    @ViewInject(id = R.id.et_groupAddress)
    EditText et_groupAddress;
    @ViewInject(id = R.id.et_groupName)
    EditText et_groupName;
    @ViewInject(id = R.id.et_managerName)
    EditText et_managerName;
    @ViewInject(id = R.id.et_managerPhone)
    EditText et_managerPhone;
    @ViewInject(id = R.id.et_managerIdCardNumber)
    EditText et_managerIdCardNumber;
    @ViewInject(id = R.id.gv_photo)
    MyGridview gv_photo;
    @ViewInject(click = "onClick",id = R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(id = R.id.ll_main)
    LinearLayout ll_main;

    /**
     * Filled by verify from the text fields and read by request, so verify must run first.
     */
    private String groupAddress;
    private String groupName;
    private String managerName;
    private String managerPhone;
    private String managerIdCardNumber;
    /**
     * Grid tiles; starts with one placeholder bitmap, and each photo is inserted ahead of it, so
     * the size is one more than the number of photos.
     */
    private List<PhotoGVBean> photoGVBeanList;
    private PhotoGVAdapter photoGVAdapter;
    private PicLibraryPopup photo_popup;
    /**
     * Compressed JPEG files to upload, appended in the order they were added, which is the reverse
     * of their tile order: after adding A then B the tiles are B, A, placeholder and this list is
     * A, B.
     */
    private List<File> fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_public_interest_group);
        super.onCreate(savedInstanceState);
        // The camera's output file, when the process was killed while the camera was in front
        if (savedInstanceState != null) {
            camearFile = (File) savedInstanceState.getSerializable("camearFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path the camera was told to write to, so onActivityResult can still find it
        // after the activity is recreated.
        outState.putSerializable("camearFile", camearFile);
    }

    @Override
    public void init() {
        tv_title_2.setText("申请公益团体");
        // The null checks stop the lists from being rebuilt if init runs again on this instance,
        // which would drop photos already added.
        if (photoGVBeanList==null){
            photoGVBeanList = new ArrayList<>();
            PhotoGVBean photoGVBean  =  new PhotoGVBean();
            photoGVBean.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.add_photo));
            photoGVBeanList.add(photoGVBean);

        }
        if (fileList==null){
            fileList = new ArrayList<>();

        }
        initPhotoGv();
    }

    @Override
    public void loadData() {

    }

    /**
     * 检验
     * @return
     */
    private boolean verify() {

        // Every field is read before any check, so request sends the text as it was when Submit
        // was tapped.
        groupName = et_groupName.getText().toString();
        groupAddress = et_groupAddress.getText().toString();
        managerName = et_managerName.getText().toString();
        managerPhone = et_managerPhone.getText().toString();
        managerIdCardNumber = et_managerIdCardNumber.getText().toString();

        // Checks stop at the first failure, in field order, so each attempt shows at most one
        // toast.
        if (TextUtils.isEmpty(groupName)){
            showToast(this,"公益团体名称不能为空!");
            return false;
        }else if (TextUtils.isEmpty(groupAddress)){
            showToast(this,"公益团体地址不能为空!");
            return false;
        }else if (TextUtils.isEmpty(managerName)){
            showToast(this,"公益团体负责人姓名不能为空!");
            return false;
        }else if (TextUtils.isEmpty(managerPhone)){
            showToast(this,"公益团体负责人联系方式不能为空!");
            return false;
        }else if (TextUtils.isEmpty(managerPhone)) {
            showToast(this, "公益团体负责人联系方式不能为空!");
            return false;
        }else if (TextUtils.isEmpty(managerIdCardNumber)){
            showToast(this,"负责人身份证不能为空!");
            return false;
        }else if (!CheckUtil.isIdCard(managerIdCardNumber)){
            showToast(this,"请输入正确的身份证号!");
            return false;
        }else if (photoGVBeanList.size()<2){
            showToast(this,"请添加公益团体证明图片!");
            return false;
        }

        return true;

    }


    private void initPhotoGv() {
        if (photoGVAdapter == null) {
            // The adapter receives both lists; it is created once, and setFile notifies it after
            // each insert.
            photoGVAdapter = new PhotoGVAdapter(photoGVBeanList,fileList, this, R.layout.item_photo);
            gv_photo.setAdapter(photoGVAdapter);


        }

        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the last position, the placeholder, opens the picker; taps on photo tiles
                // do nothing here.
                if (position==photoGVBeanList.size()-1){
                    checkWritePermisson();
                }
            }
        });
    }



    /**
     * 申请公益团体
     */
    private void request(){
        RequestParams params = new RequestParams(Contact.APPLYPUBLICINTERESTGROUP_URL);

        // A TreeMap keeps its keys sorted, so the signature is computed over the parameters in a
        // fixed order.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put(Contact.Api_key,Contact.Api_key_Value);
        treeMap.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        treeMap.put("g_name",groupName);
        treeMap.put("g_address",groupAddress);
        treeMap.put("g_responsible",managerName);
        treeMap.put("g_contact",managerPhone);
        treeMap.put("g_idcord",managerIdCardNumber);

        // The sign is computed before the loop adds the text fields and before the photo files are
        // attached, so neither the sign itself nor the images are part of what is signed.
        params.addBodyParameter(Contact.Api_sign, MD5HttpUtil.Md5_Sign(treeMap));
        for (String key : treeMap.keySet()) {
            params.addBodyParameter(key, treeMap.get(key));
        }
        // Each file goes out as an indexed part, g_comfirimg[0], g_comfirimg[1] and so on, in
        // fileList order.
        for (int i = 0; i < fileList.size(); i++) {
            params.addBodyParameter("g_comfirimg[" + i + "]", fileList.get(i), "image/jpeg");
        }

        params.setMultipart(true);
        // The progress dialog is closed again in onSuccess and onError.
        onDialogStart(this);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--","--lonSuccess");
                onDialogEnd();
                Log.i("--", "" + result);
                // Only a success status closes the screen; otherwise the server message is shown
                // and the form stays open for another try.
                if (result != null) {
                    BaseBean baseBean = GsonUtil.getBean(result,BaseBean.class);
                    showToast(ApplyPublicInterestGroupActivity.this, baseBean.getMessage());
                    if (MD5HttpUtil.Check_Status(baseBean.getStatus())) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onDialogEnd();
                showCustomToast(ApplyPublicInterestGroupActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showCustomToast(ApplyPublicInterestGroupActivity.this, "已取消上传");
            }

            @Override
            public void onFinished() {

            }
        });
    }



    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 400;
    /** 手动检测写的权限 */
    private boolean checkWritePermisson() {
        // Without storage permission the popup opens later from onRequestPermissionsResult, once
        // the user grants it; with permission it opens right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            showTakePhotoPopup();
        }
        return false;
    }

    /** 运行时权限处理 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE :
                // 请求被中断时结果为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户同意使用write
                    // Only the first result is checked, because a single permission was requested;
                    // a refusal leaves the picker closed.
                    showTakePhotoPopup();
                }
                break;
            default:
                break;
        }
    }
    /** 弹出拍照或从相册选择图片popup */
    private void showTakePhotoPopup() {

        // A new popup is built on each tap, anchored to ll_main.
        photo_popup = new PicLibraryPopup(this, ll_main);
        photo_popup.setOnPopupItemClickListener(new PicLibraryPopup.onPopupItemClickListener() {

            @Override
            public void onTakePhotoClick() {
                Intent takePictureFromCameraIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh file is chosen for each shot and kept in the field; the camera writes
                // the image to this path, and onActivityResult reads it from there.
                camearFile = FileUtils.getImageFile();
                takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(camearFile));
                startActivityForResult(takePictureFromCameraIntent, CAMERA_REQUEST);
            }

            @Override
            public void onSelectClick() {
                // For a gallery pick, the chosen image comes back in the data of the result
                // intent.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_REQUEST);
            }
        });
    }

    private final int PICK_REQUEST = 101;// 相册选择标记
    private final int CAMERA_REQUEST = 102;// 拍照标记
    private final int CROP_REQUEST = 103;// 剪裁标记

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_REQUEST: // 相册选择
                    if (requestCode != 0) {
                        // Url2FileUtils.getFile turns the returned intent into a path; the picked
                        // original is only read, since compression writes a new file.
                        File imageFile = new File(Url2FileUtils.getFile(this, data));
                        compressImageAndSave(imageFile);
                    }
                    break;
                case CAMERA_REQUEST: // 拍照
                    if (requestCode != 0) {
                        compressImageAndSave(camearFile);// 压缩
                    } else {
                        camearFile.delete();
                    }
                    break;
            }
        }
    }
    private File camearFile;

    /**
     * 压缩比例，保存到SD卡并显示到ImageView上
     */
    private void compressImageAndSave(File imgFile) {

        Bitmap compressImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded, so even a large image costs little memory here.
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            int scale = 1;
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int width_tmp = imageWidth;
            int height_tmp = imageHeight;
            // Halves both sides while both halves stay at least 900, so the shorter side never
            // falls below 900 by sampling. Example: 4000x3000 gives 2000x1500 with scale 2, then
            // stops because 1500/2 = 750 is below 900.
            while (true) {
                if (width_tmp / 2 < 900 || height_tmp / 2 < 900) {
                    break;
                } else {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            }

            // 压缩开始
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // scale is always a power of two (1, 2, 4 and so on), which BitmapFactory uses as a
            // whole-number subsample factor.
            sampleOptions.inSampleSize = scale;
            fis = new FileInputStream(imgFile);
            compressImage = BitmapFactory.decodeStream(fis, null, sampleOptions);
            fis.close();
            // decodeStream returns null for data it cannot decode; turning that into an
            // IOException means no tile or file is added.
            if (compressImage == null) {
                throw new IOException("not an image: " + imgFile);
            }
            // 压缩完毕，按EXIF方向旋转
            int degree = 0;
            // Orientation is read from the source file, because the JPEG written below carries no
            // EXIF tag and must have the rotation applied to its pixels.
            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            // A missing tag defaults to ORIENTATION_NORMAL, which leaves degree at 0. Orientations other
            // than the three rotations are not rotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // The matrix bakes the rotation into the pixels; at 90 or 270 degrees width and height
            // swap, so 2000x1500 becomes 1500x2000.
            compressImage = Bitmap.createBitmap(compressImage, 0, 0, compressImage.getWidth(),
                    compressImage.getHeight(), matrix, true);

            // 旋转结束
            File file = FileUtils.getImageFile();
            // 保存图片
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 80 out of 100 trades some detail for a smaller upload.
            compressImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            // Reached only if every step above succeeded. After an IOException no tile or file is
            // added, and the user is told.
            setFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(this, "图片读取失败,请重新选择!");
        }

        System.out.println("缩率后 " + compressImage);
    }


    private void setFile(File file) {
        Bitmap bmpSelect = null;
        try {
            // Decodes the saved file at full size for the tile; if reading fails, the tile bitmap
            // stays null but the file is still queued for upload.
            FileInputStream fis = new FileInputStream(file.toString());

            bmpSelect = BitmapFactory.decodeStream(fis);

            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        fileList.add(file);

        Log.i("--", "compressedFile" + file.getPath());

        PhotoGVBean photoGVBean  =  new PhotoGVBean();
        photoGVBean.setBitmap(bmpSelect);
        // Index 0 puts the newest photo first and keeps the placeholder last, which the grid click
        // handler and verify rely on.
        photoGVBeanList.add(0,photoGVBean);

        photoGVAdapter.notifyDataSetChanged();
    }
    /** 控件点击监听 */
    public void onClick(View v) {
        switch (v.getId()) {

            // Submit sends only after verify passes, and verify has filled the fields.
            case R.id.tv_submit:
                if (verify()){
                    request();
                }
                break;

            case R.id.iv_title_1:
                finish();
                break;
        }
    }
}
