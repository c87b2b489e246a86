/*
 * Lets the user publish a new activity or edit an existing one. The form holds a title, start and
 * end dates, an organiser, a description, a type, one photo and an optional video, and it is sent
 * as a signed multipart POST. loadData fetches the type list first. Only when that list arrives
 * does load_activity run in edit mode, so the detail's own type replaces the default first type. A
 * photo passes through a write-permission check, a picker or camera popup, onActivityResult,
 * compressImageAndSave and setFile. A video needs write, record-audio and camera permissions in
 * turn before RecordVideoActivity opens, and photoOrVideo carries the chosen branch across the
 * asynchronous permission callbacks.
 */
package com.bradano.lovesound;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.ActivityDetailBean;
import com.bradano.bean.BaseBean;
import com.bradano.bean.SelectTypeBean;
import com.bradano.utils.FileUtils;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.TimeUtil;
import com.bradano.utils.Url2FileUtils;
import com.bradano.widget.PicLibraryPopup;
import com.bradano.widget.SelectPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditActivityActivity extends BaseActivity{
	@ViewInject(id = R.id.et_activityName)
    EditText et_activityName;
	@ViewInject(click = "onClick", id = R.id.et_activityTime)
    TextView et_activityTime;
	@ViewInject(click = "onClick", id = R.id.et_activityEndTime)
    TextView et_activityEndTime;
	@ViewInject(id = R.id.et_executiveAgencies)
    EditText et_executiveAgencies;
	@ViewInject(id = R.id.et_activityIntroduce)
    EditText et_activityIntroduce;
	@ViewInject(click = "onClick", id = R.id.type)
    TextView select_type;
	@ViewInject(id = R.id.cb_isOnlineRegister)
	CheckBox cb_isOnlineRegister;
	@ViewInject(click = "onClick", id = R.id.submit)
    TextView submit;

	@ViewInject(id = R.id.tv_title_2)
   	TextView tv_title_2;
	@ViewInject(click = "onClick", id = R.id.iv_title_1)
   	ImageView iv_title_1;
   	@ViewInject(click = "onClick", id = R.id.iv_title_3)
   	ImageView iv_title_3;
   	
   	@ViewInject(id = R.id.main)
   	LinearLayout main;
   	
	@ViewInject(click = "onClick", id = R.id.photo_box)
   	RelativeLayout photo_box;
	@ViewInject(id = R.id.photo)
   	ImageView photo;

	@ViewInject(click = "onClick", id = R.id.video_box)
   	RelativeLayout video_box;
	@ViewInject(id = R.id.video)
   	ImageView video;

	/**
	 * These are the files attached to the upload. file_photo must be non-null before either
	 * validator lets a submit through; file_video is optional.
	 */
	private File file_photo, file_video;

	/**
	 * Request codes for the gallery picker, the camera capture and the video recorder launched
	 * from this screen.
	 */
	private final int PICK_REQUEST = 101;
	private final int CAMERA_REQUEST = 102;
	private final int CROP_REQUEST = 103;
	private final int VIDEO_REQUEST = 111;
	/**
	 * Permission request codes. onRequestPermissionsResult matches them to resume the permission
	 * chain at the step after the one that asked.
	 */
	private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 400;
	private final int RECORD_AUDIO_REQUEST_CODE = 401;
	private final int CAMERA_REQUEST_CODE = 402;
	
	/**
	 * Decoded image currently shown in the photo view.
	 */
	private Bitmap bitmap_photo;
	/**
	 * Output file handed to the camera intent. The CAMERA_REQUEST branch reads the picture from
	 * this path, not from the result intent.
	 */
	private File camearFile;
	
	/**
	 * Form values. The two dates are set only by the date picker or the loaded detail, and the
	 * text fields are re-read from the EditTexts at submit time. type holds the server id of the
	 * chosen type, not its title.
	 */
	String title = "", star_time = "", end_time = "", actuator = "", content = "", type = "";
	
	/**
	 * In edit mode these hold server-relative paths used to build download URLs. A local pick or
	 * recording overwrites them with local paths.
	 */
	String img_url, video_url;
	
	SelectPopup select_popup;
	SelectTypeBean bean;
	ActivityDetailBean detail_bean;
	
	DatePickerDialog datePickerDialog;
	/**
	 * Captured once when the activity is created. Its date is both the picker's starting date and
	 * the "today" lower bound in the date checks.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Picker start date with a zero-based month, as Calendar reports it.
	 */
	int _year, _month, _day;
	
	PicLibraryPopup photo_popup;
	
	/**
	 * 0 means no media flow, 1 means photo and 2 means video. onClick sets it, the permission
	 * steps read it, possibly after an asynchronous grant, and it is reset once the final step
	 * starts.
	 */
	private int photoOrVideo = 0;
	/**
	 * Empty means publish mode. A value from the intent switches the screen to edit mode.
	 */
	private String activity_id = "";
	private String add_time = "";
	
	/**
	 * Titles in the same order as bean.getData(), so one popup index selects both the shown title
	 * and the type id.
	 */
	String[] type_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_activity);
		super.onCreate(savedInstanceState);
		// The camera's output file, when the process was killed while the camera was in front
		if (savedInstanceState != null) {
			camearFile = (File) savedInstanceState.getSerializable("camearFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// camearFile is written here so that onCreate can restore it if the process dies while the
		// camera app is in front.
		outState.putSerializable("camearFile", camearFile);
	}

	@Override
	public void init() {
		tv_title_2.setText("活动发布");
		iv_title_3.setVisibility(View.GONE);
		// The presence of the extra alone switches to edit mode. Besides relabelling the screen,
		// it makes onClick route submit to the edit validator and makes select_type chain into
		// load_activity.
		if (getIntent().hasExtra("activity_id")){
			activity_id = getIntent().getStringExtra("activity_id");
			tv_title_2.setText("编辑活动");
			submit.setText("编辑活动");
			
		}
	}

	@Override
	public void loadData() {
		// Today's date becomes the picker default, then the type list is requested; edit-mode
		// loading waits for that response.
		_year = calendar.get(Calendar.YEAR);
		_month = calendar.get(Calendar.MONTH);
		_day = calendar.get(Calendar.DAY_OF_MONTH);
		select_type();
	}
	
	private void load_activity() {
    	// A TreeMap keeps the request parameters in key order.
    	TreeMap<String, String> map = new TreeMap<String, String>();
    	map.put(Contact.Api_key, Contact.Api_key_Value);
    	map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
    	map.put(Contact.Activity_Id, activity_id);
    	MD5HttpUtil.RequestPost(Contact.ACTIVITY_DETAIL_APP_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
			@Override
			public void Result(String result) {
				if (result != null) {
    				detail_bean = GsonUtil.getBean(result, ActivityDetailBean.class);
    				title = detail_bean.getData().getDetail().getTitle();
    				if (!title.equals("")){
    					et_activityName.setText(detail_bean.getData().getDetail().getTitle());
    				}
    				
    				// The converted strings become star_time and end_time, which the date picker
    				// checks and the upload then use as they are.
    				star_time = TimeUtil.getDateToString(detail_bean.getData().getDetail().getStar_time(), "");
    				end_time = TimeUtil.getDateToString(detail_bean.getData().getDetail().getEnd_time(), "");
    				et_activityTime.setText(star_time);
    				et_activityEndTime.setText(end_time);
    				actuator = detail_bean.getData().getDetail().getActuator();
    				if (!actuator.equals("")){
    					et_executiveAgencies.setText(actuator);
    				}
    				content = detail_bean.getData().getDetail().getContent();
    				if (!content.equals("")){
    					et_activityIntroduce.setText(content);
    				}
    				img_url = detail_bean.getData().getDetail().getImg_url();
    				// Only the last path segment names the cache file. For example, "up/a/b.jpg"
    				// gives "b.jpg", looked up under the image cache directory and, if absent,
    				// downloaded from HOST plus the full img_url.
    				if (!detail_bean.getData().getDetail().getImg_url().equals("") && img_url.contains("/")){
    					String[] _image = img_url.split("/");
    					GetMediaFile(_image[_image.length - 1], "image");
    				}
    				video_url = detail_bean.getData().getDetail().getVedio_url();
    				if (!detail_bean.getData().getDetail().getVedio_url().equals("") && video_url.contains("/")){
    					String[] _video = video_url.split("/");
    					GetMediaFile(_video[_video.length - 1], "video");
    				}
    				// The shown title and the id come from the detail. They overwrite the
    				// first-type default that select_type set just before calling this method.
    				select_type.setText(detail_bean.getData().getDetail().getType());
    				type = detail_bean.getData().getDetail().getTyperID();
    			}
			}
		}, true);
	}
	
	// Uses the cached copy in the external cache dir if present, otherwise downloads it there
	private void GetMediaFile(final String fileName, final String type){
		// Separate cache subdirectories are kept for "image" and "video"; mkdir creates only this
		// last level.
		String cache_dir_path = getExternalCacheDir() + File.separator + type;
		File cache_dir = new File(cache_dir_path);
		if (!cache_dir.exists()) {
			cache_dir.mkdir();
		}
		final String cache_file_path = cache_dir_path + File.separator + fileName;
		File existingFile = new File(cache_file_path);
		// On a cache hit the view and file fields are filled synchronously, with no network
		// request.
		if (existingFile.exists()) {
			if (type.equals("video")){
				file_video = new File(cache_file_path);
				SetVideoPhoto(cache_file_path);
			} else if (type.equals("image")){
				file_photo = new File(cache_file_path);
				bitmap_photo = BitmapFactory.decodeFile(cache_file_path);
				photo.setImageBitmap(bitmap_photo);
			}
		} else {
			FinalHttp http = new FinalHttp();
			// The download URL comes from video_url unless the type is "image", in which case
			// img_url is used.
			String relativeUrl = video_url;
			if (type.equals("image")){
				relativeUrl = img_url;
			}
			http.download(Contact.HOST + relativeUrl, cache_file_path,
			     new AjaxCallBack<File>() {
			        @Override
					public void onStart() {
			            super.onStart();
			        }
			        @Override
			        public void onSuccess(File file) {
			            super.onSuccess(file);
			            // This does the same as the cache-hit branch. Either route leaves
			            // file_photo or file_video set, so the existing media counts as present
			            // for validation and is re-uploaded with an edit.
			            if (type.equals("video")){
			            	file_video = file;
			            	SetVideoPhoto(cache_file_path);
			            } else if (type.equals("image")){
			            	file_photo = file;
			            	bitmap_photo = BitmapFactory.decodeFile(cache_file_path);
			            	photo.setImageBitmap(bitmap_photo);
			            }
			        }
			        @Override
			        public void onFailure(Throwable t, int errorNo, String strMsg) {
			            super.onFailure(t, errorNo, strMsg);
			        }
			    });
		}
	}

	private void SetVideoPhoto(String path){
		// getFrameAtTime with no argument returns a representative frame, which is shown as the
		// video thumbnail. release sits in a try block because it is declared to throw
		// IOException.
		MediaMetadataRetriever media = new MediaMetadataRetriever();  
		media.setDataSource(path);
		video.setImageBitmap(media.getFrameAtTime());
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the activity types, fills type_list and defaults the selection to the first entry.
	 * An empty list clears both the label and the id.
	 */
	private void select_type(){
    	TreeMap<String, String> map = new TreeMap<String, String>();
    	map.put(Contact.Api_key, Contact.Api_key_Value);
    	map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
        MD5HttpUtil.RequestPost(Contact.TYPE_SELECT_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {
			@Override
			public void Result(String result) {
				if (result != null) {
    				bean = GsonUtil.getBean(result, SelectTypeBean.class);
    				// For example, data [{id "3", title "A"}, {id "7", title "B"}] gives type_list
    				// ["A", "B"], a label of "A" and type "3".
    				if (bean.getData().size() > 0){
    					type_list = new String[bean.getData().size()];
    					for (int i = 0; i < bean.getData().size(); i++){
    						type_list[i] = bean.getData().get(i).getTitle();
    					}
    					select_type.setText(type_list[0]);
    					type = bean.getData().get(0).getId();
    				} else {
    					type_list = new String[0];
    					select_type.setText("");
    					type = "";
    				}
    				// load_activity is called from here, not from init, so the detail's type
    				// always lands after the default is set.
    				if (!activity_id.equals("")){
        				load_activity();
        			}
    			}
			}
		}, true);
	}
	
	/**
	 * Bound to the views through the click attribute of each ViewInject annotation.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_1:
			finish();
			break;
		case R.id.et_activityTime:
			ShowDatePickerDialog(0);
			break;
		case R.id.et_activityEndTime:
			ShowDatePickerDialog(1);
			break;
		case R.id.photo_box:
			// The choice is recorded before the permission check because a grant may arrive later
			// in onRequestPermissionsResult, which reads this field.
			photoOrVideo = 1;
			checkWritePermisson();
			break;
		case R.id.video_box:
			photoOrVideo = 2;
			checkWritePermisson();
			break;
		case R.id.type:
			ShowSelectDialog();
			break;
		case R.id.submit:
			// A non-empty activity_id selects the edit validator; otherwise the publish validator
			// runs.
			if (!activity_id.equals("")){
				Check_detail_Input();
			} else {
				Check_Input();
			}
			break;
		}
	}

	/**
	 * type 0 edits the start date and type 1 the end date. The picker always opens on today's
	 * date, whatever is already chosen.
	 */
	private void ShowDatePickerDialog(final int type){
		datePickerDialog = new DatePickerDialog(EditActivityActivity.this, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (type == 0){
                	// Dates are compared as timestamps of y-M-d text. monthOfYear is zero-based,
                	// so monthOfYear 0 becomes month "1". A date before today is rejected.
                	if (TimeUtil.getDateToTimestamp(year + "-" + (monthOfYear+1) + "-" + dayOfMonth, "yyyy-MM-dd") < TimeUtil.getDateToTimestamp(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd")){
                		showToast(EditActivityActivity.this, "请选择今后的时间");
        			} else if (!end_time.equals("") && TimeUtil.getDateToTimestamp(year + "-" + (monthOfYear+1) + "-" + dayOfMonth, "yyyy-MM-dd") > TimeUtil.getDateToTimestamp(end_time, "yyyy-MM-dd")) {
        				showToast(EditActivityActivity.this, "请选择结束时间前的时间");
        			} else {
        				// Stored without zero padding, so month 3 day 5 is written as "-3-5".
        				star_time = (year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
            			et_activityTime.setText(star_time);
                    	// dismiss is called only after a valid date is stored; a rejected pick
                    	// shows a toast instead.
                    	datePickerDialog.dismiss();
        			}
                } else if (type == 1){
                	if (TimeUtil.getDateToTimestamp(year + "-" + (monthOfYear+1) + "-" + dayOfMonth, "yyyy-MM-dd") < TimeUtil.getDateToTimestamp(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd")){
                		showToast(EditActivityActivity.this, "请选择今后的时间");
        			} else if (!star_time.equals("") && TimeUtil.getDateToTimestamp(year + "-" + (monthOfYear+1) + "-" + dayOfMonth, "yyyy-MM-dd") < TimeUtil.getDateToTimestamp(star_time, "yyyy-MM-dd")) {
        				showToast(EditActivityActivity.this, "请选择开始时间后的时间");
        			} else {
        				end_time = (year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
        				et_activityEndTime.setText(end_time);
                    	datePickerDialog.dismiss();
        			}
                }
            }
        }, _year, _month, _day);
        datePickerDialog.setTitle(getString(R.string.dialog_activityTime));
        datePickerDialog.show();
	}
	
	private void ShowSelectDialog(){
		// The popup lists type_list; the chosen index is applied to both bean and type_list, which
		// select_type filled in the same order.
		select_popup = new SelectPopup(this, main, getString(R.string.dialog_activityType), type_list);
		select_popup.setOnPopupSelectClickListener(new SelectPopup.onPopupSelectClickListener() {
			@Override
			public void onSelectClick(int item) {
				type = bean.getData().get(item).getId();
				select_type.setText(type_list[item]);
			}
			@Override
			public void onCancelClick() {
				
			}
		});
	}
	
	/**
	 * First link of the permission chain. Without the write permission it asks for it, and the
	 * chain continues in onRequestPermissionsResult. With it, the branch in photoOrVideo continues
	 * at once. The result is false on every path and no caller reads it.
	 */
	private boolean checkWritePermisson() {
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
			return false;
		} else {
			// The photo branch resets the flag before the popup. The video branch leaves it at 2
			// until the camera step starts the recorder.
			switch (photoOrVideo) {
			case 1:
				photoOrVideo = 0;
				ShowPhotoPopup();
				break;
			case 2:
				checkRecordAudioPermisson();
				break;
			}
		}
		return false;
	}
	
	/**
	 * Second link, for video only: record-audio permission, then the camera check.
	 */
	private boolean checkRecordAudioPermisson() {
		int hasRecordAudioPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);
		if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							RECORD_AUDIO_REQUEST_CODE);
			return false;
		} else {
			checkCameraPermisson();
		}
		return false;
	}
	
	/**
	 * Last link. Once the camera permission is granted, the flag is cleared and
	 * RecordVideoActivity opens under VIDEO_REQUEST.
	 */
	private boolean checkCameraPermisson() {
		int hasCameraPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA },
					CAMERA_REQUEST_CODE);
			return false;
		} else {
			photoOrVideo = 0;
			openActivityForResult(RecordVideoActivity.class, VIDEO_REQUEST);
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Each code resumes the chain at the step after the one that asked. A denial ends the
		// chain with no message and leaves photoOrVideo as it was.
		if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE){
			// Each request asks for a single permission, so only index 0 is read. An interrupted
			// request delivers an empty array, which counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				switch (photoOrVideo) {
				case 1:
					photoOrVideo = 0;
					ShowPhotoPopup();
					break;
				case 2:
					checkRecordAudioPermisson();
					break;
				}
			}
		} else if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkCameraPermisson();
			}
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photoOrVideo = 0;
				openActivityForResult(RecordVideoActivity.class, VIDEO_REQUEST);
			}
		}
	}
	
	/**
	 * Offers two sources. The camera writes to a fresh file passed as a file URI in EXTRA_OUTPUT;
	 * the gallery is opened with ACTION_PICK on external images.
	 */
	private void ShowPhotoPopup(){
    	photo_popup = new PicLibraryPopup(this, main);
		photo_popup.setOnPopupItemClickListener(new PicLibraryPopup.onPopupItemClickListener() {
			@Override
			public void onTakePhotoClick() {
				Intent captureIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// A new file is made for each capture and stored in the field, so onActivityResult
				// and the saved state can find it.
				camearFile = FileUtils.getImageFile();
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(camearFile));
				startActivityForResult(captureIntent, CAMERA_REQUEST);
			}
			@Override
			public void onSelectClick() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PICK_REQUEST);
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is processed. Any other result is ignored, so the previously chosen photo
		// or video stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_REQUEST:
				if (requestCode != RESULT_CANCELED) {
					// The picked image is resolved to a file path through Url2FileUtils, then
					// compressed into a new file; the original is not modified.
					img_url = data.getData().getPath();
					File file = new File(Url2FileUtils.getFile(this, data));
					compressImageAndSave(file);
				}
				break;
			case CAMERA_REQUEST:
				if (requestCode != RESULT_CANCELED) {
					img_url = camearFile.getPath();
					compressImageAndSave(camearFile);
				} else {
					camearFile.delete();
				}
				break;
			case VIDEO_REQUEST:
				Log.i(TAG, data.getStringExtra("path"));
				// RecordVideoActivity returns the recording path in the "path" extra, which
				// becomes the preview frame and file_video.
				if (data.hasExtra("path")){
					video_url = data.getStringExtra("path");
					SetVideoPhoto(video_url);
					file_video = new File(video_url);
				}
				break;
			}
		}
	}

	/**
	 * Decodes the image in two passes and picks a power-of-two sample size, so both sides stay at
	 * or above 300 px where the source allows. For example, 4000x3000 halves to 2000x1500, then
	 * 1000x750, then 500x375, and stops because 250 is under 300, giving scale 8. A source under
	 * 600 px on either side decodes at scale 1.
	 */
	private void compressImageAndSave(File imgFile) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds fills outWidth and outHeight without allocating pixels. The
			// stream is reopened for the second pass because the first one consumed it.
			options.inJustDecodeBounds = true;
			fis = new FileInputStream(imgFile);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			int size = 300;
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			int scale = 1;
			while (width_tmp / 2 >= size && height_tmp / 2 >= size) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = scale;
			fis = new FileInputStream(imgFile);
			bitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
			fis.close();
			// A file that is not an image decodes to null and is turned into an IOException, so
			// the catch shows the re-pick toast.
			if (bitmap == null) {
				throw new IOException("not an image: " + imgFile);
			}

			// The orientation is read from the original file because the sampled bitmap and the
			// re-encoded JPEG carry no EXIF data. The rotation is baked into the pixels instead,
			// and any orientation value other than the three rotations leaves rotate at 0.
			ExifInterface exifInterface = new ExifInterface(imgFile.getAbsolutePath());
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int rotate = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			// Written to a new file as JPEG at quality 80. This file, not the source image, is
			// what gets uploaded.
			File cropFile = FileUtils.getImageFile();
			FileOutputStream out = new FileOutputStream(cropFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			setFile(cropFile);
		} catch (IOException e) {
			e.printStackTrace();
			showToast(this, "图片读取失败,请重新选择!");
		}
		System.out.println("缩率后 " + bitmap);
	}

	/**
	 * Re-decodes the saved file for display and makes it the photo to upload.
	 */
	private void setFile(File cropFile) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(cropFile.toString());
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap_photo = bitmap;
		file_photo = cropFile;
		photo.setImageBitmap(bitmap_photo);
	}
	
	/**
	 * Text fields are re-read here so typed edits count, while the dates and type come from the
	 * picker fields. The first empty field stops the check with one toast, and only a fully valid
	 * form reaches Edit_Input.
	 */
	private void Check_detail_Input() {
		title = et_activityName.getText().toString().trim();
		actuator = et_executiveAgencies.getText().toString().trim();
		content = et_activityIntroduce.getText().toString().trim();
		if (title.equals("")) {
			showToast(this, "请填写公益活动名称");
		} else if (star_time.equals("")) {
			showToast(this, "请选择活动开始时间");
		} else if (end_time.equals("")) {
			showToast(this, "请选择活动结束时间");
		} else if (actuator.equals("")) {
			showToast(this, "请填写执行机构");
		} else if (content.equals("")) {
			showToast(this, "请填写活动介绍");
		} else if (type.equals("")) {
			showToast(this, "请选择活动类型");
		} else if (file_photo == null) {
			showToast(this, "请上传照片");
		} else {
			Edit_Input();
		}
	}
	
	private void Edit_Input(){
		// The signature is computed over a sorted map holding the same text fields as the body,
		// without the files. Both the map and the body carry the activity id.
		final RequestParams params = new RequestParams(Contact.EDIT_ACTIVITY_URL);
    	TreeMap<String, String> map = new TreeMap<String, String>();
    	map.put(Contact.Api_key, Contact.Api_key_Value);
    	map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
    	map.put(Contact.Activity_Id, activity_id);
    	map.put(Contact.Title, title);
    	map.put(Contact.Star_time, star_time);
    	map.put("end_time", end_time);
    	map.put(Contact.Actuator, actuator);
    	map.put(Contact.Content, content);
    	map.put(Contact.Type, type);
        params.addBodyParameter(Contact.Session_Id, BaseApplication.getInstance().session_id);
		params.addBodyParameter(Contact.Api_key, Contact.Api_key_Value);
		params.addBodyParameter(Contact.Api_sign, MD5HttpUtil.Md5_Sign(map));
		params.setMultipart(true);
		params.addBodyParameter(Contact.Activity_Id, activity_id);
		params.addBodyParameter(Contact.Title, title);
		params.addBodyParameter(Contact.Star_time, star_time);
		params.addBodyParameter("end_time", end_time);
        params.addBodyParameter(Contact.Actuator, actuator);
        params.addBodyParameter(Contact.Content, content);
        params.addBodyParameter(Contact.Type, type);
        // A photo is attached when one is set. Validation has already required it, so in practice
        // it is always sent.
        if (file_photo != null)
        	params.addBodyParameter("img_url", file_photo, "image/jpeg");
        if (file_video != null)
        	params.addBodyParameter("vedio_url", file_video, "video/mp4");
        // A progress dialog is shown; onSuccess and onError close it.
        onDialogStart(this);
        x.http().post(params, new Callback.CommonCallback<String>() {
        	@Override
            public void onSuccess(String result) {
        		onDialogEnd();
    			if (result != null) {
    				BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
    				// The message is shown for any status, but only a passing one closes the
    				// screen; otherwise the edits stay for another try.
    				showCustomToast(EditActivityActivity.this, bean.getMessage());
    				if (MD5HttpUtil.Check_Status(bean.getStatus())){
                		finish();
    				}
    			}
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	onDialogEnd();
            	// A network error shows the exception message and keeps the form for another try.
            	showCustomToast(EditActivityActivity.this, ex.getMessage());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            	showCustomToast(EditActivityActivity.this, "已取消上传");
            }
            @Override
            public void onFinished() {
            }
        });
	}
	
	/**
	 * Uses the same field order and messages as Check_Input's edit counterpart, but leads to the
	 * publish upload.
	 */
	private void Check_Input() {
		title = et_activityName.getText().toString().trim();
		actuator = et_executiveAgencies.getText().toString().trim();
		content = et_activityIntroduce.getText().toString().trim();
		if (title.equals("")) {
			showToast(this, "请填写公益活动名称");
		} else if (star_time.equals("")) {
			showToast(this, "请选择活动开始时间");
		} else if (end_time.equals("")) {
			showToast(this, "请选择活动结束时间");
		} else if (actuator.equals("")) {
			showToast(this, "请填写执行机构");
		} else if (content.equals("")) {
			showToast(this, "请填写活动介绍");
		} else if (type.equals("")) {
			showToast(this, "请选择活动类型");
		} else if (file_photo == null) {
			showToast(this, "请上传照片");
		} else {
			Post_Input();
		}
	}
	
	/**
	 * Unlike the edit upload, this has no activity id and sends a fixed Is_join of "0" in both the
	 * signed map and the body.
	 */
	private void Post_Input(){
		final RequestParams params = new RequestParams(Contact.PUBLISH_ACTIVITY_URL);
    	TreeMap<String, String> map = new TreeMap<String, String>();
    	map.put(Contact.Api_key, Contact.Api_key_Value);
    	map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
    	map.put(Contact.Title, title);
    	map.put(Contact.Star_time, star_time);
    	map.put("end_time", end_time);
    	map.put(Contact.Actuator, actuator);
    	map.put(Contact.Content, content);
    	map.put(Contact.Type, type);
    	map.put(Contact.Is_join, "0");
        params.addBodyParameter(Contact.Session_Id, BaseApplication.getInstance().session_id);
		params.addBodyParameter(Contact.Api_key, Contact.Api_key_Value);
		params.addBodyParameter(Contact.Api_sign, MD5HttpUtil.Md5_Sign(map));
		params.setMultipart(true);
		params.addBodyParameter(Contact.Title, title);
		params.addBodyParameter(Contact.Star_time, star_time);
		params.addBodyParameter("end_time", end_time);
        params.addBodyParameter(Contact.Actuator, actuator);
        params.addBodyParameter(Contact.Content, content);
        params.addBodyParameter(Contact.Type, type);
        params.addBodyParameter(Contact.Is_join, "0");
        // Attached unconditionally, since Check_Input has already required file_photo to be
        // non-null.
        params.addBodyParameter("img_url", file_photo, "image/jpeg");
        if (file_video != null)
        	params.addBodyParameter("vedio_url", file_video, "video/mp4");
        onDialogStart(this);
        x.http().post(params, new Callback.CommonCallback<String>() {
        	@Override
            public void onSuccess(String result) {
        		onDialogEnd();
    			if (result != null) {
    				BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
    				// As with editing, the server message is shown for any status, and only a
    				// passing status closes the screen.
    				showCustomToast(EditActivityActivity.this, bean.getMessage());
    				if (MD5HttpUtil.Check_Status(bean.getStatus())){
                		finish();
    				}
    			}
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	onDialogEnd();
            	// A network error shows the exception message and leaves the form filled in.
            	showCustomToast(EditActivityActivity.this, ex.getMessage());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            	showCustomToast(EditActivityActivity.this, "已取消上传");
            }
            @Override
            public void onFinished() {
            }
        });
	}
}
