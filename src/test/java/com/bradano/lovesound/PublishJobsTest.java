/*
 * Tests publishing a new activity, editing one, and managing the user's published and signed-up
 * activities, comparing each screen with backend.state(). record and signUp add rows straight to
 * the backend state, and the screens then fetch them over HTTP; get and size read stored files
 * back from backend.host(). Camera, gallery and video pickers are driven through intents: the test
 * takes the next started intent, writes the file the app asked for, and answers with
 * receiveResult. Lists are read as text with texts and row, which join every TextView in a row
 * with "|".
 */
package com.bradano.lovesound;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;
import com.bradano.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish, edit and manage my activities, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PublishJobsTest extends AppTestBase {

    /** "+" → form, camera photo, recorded video → stored with its files, shown in the feed */
    @Test
    public void publishActivity() throws Exception {
        State.User me = logInAs("13960000001");
        // Main is built directly because the user is already logged in.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(R.id.public_box).performClick();
        EditActivityActivity edit = next(mc.get(), EditActivityActivity.class);
        // Main goes to the background under the editor, so that restarting it later reloads Home.
        mc.pause().stop();
        // select_type gets its text only once the type list has loaded from the backend.
        idleUntil(() -> edit.select_type.length() > 0);
        edit.et_activityName.setText("敬老院探访");
        // Start tomorrow and end in three days, both of which pass the date rules.
        pickDate(edit.et_activityTime, 1);
        pickDate(edit.et_activityEndTime, 3);
        edit.et_executiveAgencies.setText("爱心社");
        edit.et_activityIntroduce.setText("陪老人聊天");
        edit.select_type.performClick();
        ((WheelView) edit.select_popup.getContentView().findViewById(R.id.wheel)).setCurrentItem(2);
        edit.select_popup.getContentView().findViewById(R.id.right).performClick();
        // Every other field is filled, so the missing photo is the only check left to fail.
        assertEquals("请上传照片", submit(edit));
        grant();
        // The provider must be registered before the camera option is tapped.
        Robolectric.setupContentProvider(Media.class, "media");
        edit.photo_box.performClick();
        edit.photo_popup.getContentView().findViewById(R.id.tv_takePhoto).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        // Writes an 800×600 JPEG at the path the capture intent named; the result below carries no
        // data, so the app must read that file.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        edit.video_box.performClick();
        Intent record = shadowOf(edit).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        File video = new File(edit.getCacheDir(), "v.mp4");
        // Eight bytes, which is the size the stored video must have below.
        write(video, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's result hands the video back in the "path" extra.
        shadowOf(edit).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        edit.submit.performClick();
        idleUntil(edit::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        State.Activity a = mine(me, "敬老院探访");
        assertEquals("3", a.type);
        assertEquals("爱心社", a.actuator);
        // pickDate(+1) stores the start as midnight tomorrow in seconds, the same value that at(1)
        // computes.
        assertEquals(at(1), a.star_time);
        // the photo was re-encoded at half size (800 → 400) and the video is kept as sent
        Bitmap stored = BitmapFactory.decodeStream(get(a.img_url));
        assertEquals(400, stored.getWidth());
        assertEquals(8, size(get(a.vedio_url)));
        // back on Home, page 1 reloads with the new activity
        mc.restart().resume();
        ListView feed = mc.get().findViewById(R.id.listview);
        idleUntil(() -> texts(feed).contains("敬老院探访"));
    }

    /** The form's checks in order, with the date rules; an empty type list leaves no type */
    @Test
    public void publishChecks() {
        logInAs("13960000003");
        // The types are copied, then cleared only while the editor loads, and restored in finally
        // so later tests still see them even if setup fails.
        List<State.ActivityType> types = new ArrayList<>(backend.state().types);
        backend.state().types.clear();
        EditActivityActivity edit;
        try {
            edit = Robolectric.buildActivity(EditActivityActivity.class).setup().get();
            // type_list is non-null once the empty type list has been received.
            idleUntil(() -> edit.type_list != null);
        } finally {
            backend.state().types.addAll(types);
        }
        assertEquals("请填写公益活动名称", submit(edit));
        edit.et_activityName.setText("活动");
        assertEquals("请选择活动开始时间", submit(edit));
        // Yesterday is refused with a toast and the field stays empty, so submit still asks for
        // the start time.
        pickDate(edit.et_activityTime, -1);
        assertEquals("请选择今后的时间", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择活动开始时间", submit(edit));
        pickDate(edit.et_activityTime, 2);
        assertEquals("请选择活动结束时间", submit(edit));
        // An end date before the start date is refused.
        pickDate(edit.et_activityEndTime, 1);
        assertEquals("请选择开始时间后的时间", ShadowToast.getTextOfLatestToast());
        pickDate(edit.et_activityEndTime, 3);
        // A start after the end is refused, so the fields keep +2 and +3; the yyyy-M-d format
        // leaves single-digit months and days unpadded.
        pickDate(edit.et_activityTime, 4);
        assertEquals("请选择结束时间前的时间", ShadowToast.getTextOfLatestToast());
        assertEquals(day(2, "yyyy-M-d") + "|" + day(3, "yyyy-M-d"), edit.et_activityTime.getText() + "|" + edit.et_activityEndTime.getText());
        assertEquals("请填写执行机构", submit(edit));
        edit.et_executiveAgencies.setText("社");
        assertEquals("请填写活动介绍", submit(edit));
        edit.et_activityIntroduce.setText("介绍");
        // With the type list empty no type can be chosen, so this check fails even though every
        // other field is filled.
        assertEquals("请选择活动类型", submit(edit));
    }

    /** Ongoing tab → tv_edit: prefilled, image and video fetched from HOST, new photo from the gallery */
    @Test
    public void editActivity() throws Exception {
        State.User me = logInAs("13960000004");
        // record sets the start one day before the end, so the dates are today+4 and today+5, as
        // the prefill check expects.
        State.Activity a = record(me, "旧的活动", 5);
        a.vedio_url = "Public/seed/i6v_" + a.id + ".png";
        // The video's size on the server is read before the edit so it can be compared after the
        // re-upload.
        int videoSize = size(get(a.vedio_url));
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The frame is registered for the path where the editor caches the downloaded video; the
        // retriever returns it only for that exact path.
        ShadowMediaMetadataRetriever.addFrame(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                "video/i6v_" + a.id + ".png").getPath(), 1, frame);
        EditActivityActivity edit = edit(a);
        // the seed image is 168 wide, the placeholder 96; the frame is the video's thumbnail
        idleUntil(() -> bitmap(edit.photo).getWidth() == 168 && bitmap(edit.video).getWidth() == 8);
        // Type "2" shows as its name from the type list.
        assertEquals("编辑活动|旧的活动|" + day(4, "yyyy-MM-dd") + "|" + day(5, "yyyy-MM-dd") + "|爱心社|介绍|助学支教",
                edit.tv_title_2.getText() + "|" + edit.et_activityName.getText() + "|" + edit.et_activityTime.getText()
                + "|" + edit.et_activityEndTime.getText() + "|" + edit.et_executiveAgencies.getText() + "|"
                + edit.et_activityIntroduce.getText() + "|" + edit.select_type.getText());
        edit.et_activityName.setText("新的活动");
        pickDate(edit.et_activityEndTime, 6);
        grant();
        edit.photo_box.performClick();
        edit.photo_popup.getContentView().findViewById(R.id.tv_selectPhoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        File picked = new File(edit.getCacheDir(), "g.jpg");
        // A 640×480 gallery image.
        jpeg(picked, 640);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String oldImg = a.img_url;
        edit.submit.performClick();
        idleUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The type stays "2" because the editor's selection was never changed.
        assertEquals("新的活动|2", a.title + "|" + a.type);
        assertEquals(at(6), a.end_time);
        // The gallery photo is stored at its full width of 640.
        assertEquals(640, BitmapFactory.decodeStream(get(a.img_url)).getWidth());
        // The unchanged video is still uploaded again under "Uploads/", and the image path is
        // replaced.
        assertTrue(a.vedio_url.startsWith("Uploads/") && !a.img_url.equals(oldImg));
        assertEquals(videoSize, size(get(a.vedio_url)));
    }

    /** Edit mode: an image that did not download blocks the submit */
    @Test
    public void editNeedsDownloadedPhoto() {
        State.User me = logInAs("13960000014");
        State.Activity a = record(me, "图片丢失", 5);
        // The backend serves nothing at this path, so the download fails.
        a.img_url = "Uploads/i6/missing.jpg";
        EditActivityActivity edit = edit(a);
        // The test waits for the prefilled name so that submit runs after loading has finished.
        idleUntil(() -> edit.et_activityName.length() > 0);
        assertEquals("请上传照片", submit(edit));
    }

    /** A file that is no image is refused with a message; a refused publish or edit shows why and keeps the form */
    @Test
    public void refusedPublishAndEditKeepTheForm() throws Exception {
        State.User me = logInAs("13960000016");
        EditActivityActivity edit = edit(record(me, "改不成的", 5));
        // The edit form must have its downloaded image before the session is removed below.
        idleUntil(() -> bitmap(edit.photo).getWidth() == 168);
        EditActivityActivity pub = Robolectric.buildActivity(EditActivityActivity.class).setup().get();
        idleUntil(() -> pub.select_type.length() > 0);
        pub.et_activityName.setText("发不成的");
        pickDate(pub.et_activityTime, 1);
        pickDate(pub.et_activityEndTime, 2);
        pub.et_executiveAgencies.setText("社");
        pub.et_activityIntroduce.setText("介绍");
        grant();
        // With invalid data disallowed, BitmapFactory returns null for bytes it cannot decode, so
        // the three-byte file fails as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notImage = new File(pub.getCacheDir(), "x.jpg");
        write(notImage, new byte[]{1, 2, 3});
        File picked = new File(pub.getCacheDir(), "p.jpg");
        jpeg(picked, 400);
        // The file that is not an image goes first and is refused; the valid JPEG then completes
        // the form.
        for (File f : new File[]{notImage, picked}) {
            pub.photo_box.performClick();
            pub.photo_popup.getContentView().findViewById(R.id.tv_selectPhoto).performClick();
            shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(f)));
            if (f == notImage) {
                assertEquals("图片读取失败,请重新选择!", ShadowToast.getTextOfLatestToast());
                assertEquals("请上传照片", submit(pub));
            }
        }
        // Removing the session makes the backend refuse both the publish and the edit with a
        // "please log in" message.
        backend.state().sessions.remove(BaseApplication.session_id);
        for (EditActivityActivity e : new EditActivityActivity[]{pub, edit}) {
            // Cleared so that the wait below sees only the toast from this submit.
            ShadowToast.reset();
            e.submit.performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertFalse(e.isFinishing());
        }
    }

    /** Me → my_public: each tab lists my activities in that state, pages, tv_check opens the page */
    @Test
    public void myPublishedActivities() throws Exception {
        State.User me = logInAs("13960000005");
        // Eleven ongoing activities against a page of 10: the first load shows 10, one pull loads
        // the 11th, and the next pull finds nothing more.
        for (int n = 0; n < 11; n++) {
            record(me, "进行中" + n, 3);
        }
        // Ending two days ago puts this activity under finished, not ongoing.
        State.Activity over = record(me, "已结束的", -2);
        record(me, "被取消的", 3).canceled = true;
        // The first backend user is someone else, so this row must not appear in my lists.
        record(backend.state().users.get(0), "别人的", 3);
        MyPublicInterestActivityActivity mine = open(me(), R.id.my_public, MyPublicInterestActivityActivity.class);
        idleUntil(() -> lv(mine).getCount() == 10);
        // The last recorded activity comes first in the list.
        assertTrue(texts(lv(mine)).startsWith("进行中10|"));
        pullUp(mine);
        idleUntil(() -> lv(mine).getCount() == 11);
        pullUp(mine);
        assertEquals("没有更多内容啦!", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(lv(mine)).matches(".*(别人|已结束|被取消).*"));
        mine.rl_finished.performClick();
        idleUntil(() -> texts(lv(mine)).startsWith("已结束的|"));
        View row = row(lv(mine), "已结束的");
        // Finished activities cannot be edited, so their edit button is hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_edit).getVisibility());
        row.findViewById(R.id.tv_check).performClick();
        // tv_check starts a page whose url carries "/activity_id/<id>/".
        assertTrue(shadowOf(mine).getNextStartedActivity().getStringExtra("url").contains("/activity_id/" + over.id + "/"));
        mine.rl_canceled.performClick();
        idleUntil(() -> texts(lv(mine)).startsWith("被取消的|"));
        assertEquals(1, lv(mine).getCount());
        // A cancelled activity hides its own cancel button.
        assertEquals(View.INVISIBLE, row(lv(mine), "被取消的").findViewById(R.id.tv_cancel).getVisibility());
    }

    /** tv_cancel → confirm: the row leaves the list and shows under cancelled */
    @Test
    public void cancelActivity() {
        State.User me = logInAs("13960000006");
        State.Activity a = record(me, "要取消的", 3);
        MyPublicInterestActivityActivity mine = Robolectric.buildActivity(MyPublicInterestActivityActivity.class).setup().get();
        idleUntil(() -> texts(lv(mine)).contains("要取消的"));
        row(lv(mine), "要取消的").findViewById(R.id.tv_cancel).performClick();
        // The cancel takes effect only through the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> lv(mine).getCount() == 0);
        assertTrue(a.canceled);
        mine.rl_canceled.performClick();
        idleUntil(() -> texts(lv(mine)).contains("要取消的"));
    }

    /** tv_checkRegistration → the activity as header, the names and phones of its sign-ups */
    @Test
    public void applicants() {
        State.User me = logInAs("13960000007");
        State.Activity a = record(me, "看报名的", 3);
        // User id 0 is used for sign-ups that belong to no real user; only the name and phone are
        // shown.
        signUp(a, 0, "张三", "13960007001");
        signUp(a, 0, "李四", "13960007002");
        MyPublicInterestActivityActivity mine = Robolectric.buildActivity(MyPublicInterestActivityActivity.class).setup().get();
        idleUntil(() -> texts(lv(mine)).contains("看报名的"));
        row(lv(mine), "看报名的").findViewById(R.id.tv_checkRegistration).performClick();
        CheckApplicantActivity check = next(mine, CheckApplicantActivity.class);
        assertEquals("看报名的", check.tv_ad_0.getText().toString());
        idleUntil(() -> check.lv.getCount() == 2);
        assertEquals("张三|13960007001|李四|13960007002|", texts(check.lv));
    }

    /** Me → my_signup: the activities I signed up for, with the time; a row opens the page */
    @Test
    public void mySignUps() throws Exception {
        State.User me = logInAs("13960000008");
        State.Activity a = record(backend.state().users.get(0), "我报名的", 3);
        State.SignUp s = signUp(a, me.id, "我", me.phone);
        MyRegistrationInfoActivity mine = open(me(), R.id.my_signup, MyRegistrationInfoActivity.class);
        idleUntil(() -> lv(mine).getCount() == 1);
        // add_time is in seconds, so it is multiplied by 1000 for Date, and shown with minute
        // precision.
        assertEquals("我报名的|报名时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s.add_time * 1000)) + "|",
                texts(lv(mine)));
        row(lv(mine), "我报名的").performClick();
        // The row passes the activity's id as a string extra.
        assertEquals("" + a.id, shadowOf(mine).getNextStartedActivity().getStringExtra("activity_id"));
    }

    // ---------------------------------------------------------------- helpers

    /** The device's media scanner, which a camera intent's file uri goes through (targetSdk 23) */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call by returning the file named by arg as a file uri under
            // EXTRA_STREAM; the other methods return null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static void grant() {
        // Grants the storage, audio and camera permissions that the photo and video paths check
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static String submit(EditActivityActivity edit) {
        // Returns the latest toast; if the click shows none, that is an earlier toast, so callers
        // must expect a new message.
        edit.submit.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Midnight days from today, in seconds */
    static long at(int days) {
        Calendar c = Calendar.getInstance();
        // State.today() is in seconds; Calendar adds whole days, which handles month ends, e.g.
        // at(1) on the 31st gives the 1st of the next month.
        c.setTimeInMillis(State.today() * 1000);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    static String day(int days, String format) {
        // Formats at(days), so it gives the same midnight that record and the stored times use.
        return new SimpleDateFormat(format).format(new Date(at(days) * 1000));
    }

    /** My published list → tv_edit of a's row */
    static EditActivityActivity edit(State.Activity a) {
        MyPublicInterestActivityActivity mine = Robolectric.buildActivity(MyPublicInterestActivityActivity.class).setup().get();
        // Waits for the row before tapping, because the list loads asynchronously.
        idleUntil(() -> texts(lv(mine)).contains(a.title));
        row(lv(mine), a.title).findViewById(R.id.tv_edit).performClick();
        return next(mine, EditActivityActivity.class);
    }

    /** Main on the Me tab */
    static MainActivity me() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_box).performClick();
        // Runs the posted tab switch so that Me's views can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    /** An activity of u ending days from today, with a seed image */
    static State.Activity record(State.User u, String title, int days) {
        State.Activity a = new State.Activity();
        a.id = backend.state().nextId();
        a.user_id = u.id;
        a.title = title;
        // The start is one day before the end, e.g. days=5 gives a start at today+4.
        a.star_time = at(days - 1);
        a.end_time = at(days);
        a.actuator = "爱心社";
        a.content = "介绍";
        a.type = "2";
        // The seed image path includes the new id, and the backend serves a 168-wide image for it.
        a.img_url = "Public/seed/i6_" + a.id + ".png";
        a.add_time = State.now();
        backend.state().activities.add(a);
        return a;
    }

    static State.SignUp signUp(State.Activity a, int userId, String name, String phone) {
        State.SignUp s = new State.SignUp();
        s.id = backend.state().nextId();
        s.activity_id = a.id;
        s.user_id = userId;
        s.name = name;
        s.phone = phone;
        s.add_time = State.now();
        backend.state().signUps.add(s);
        return s;
    }

    static ListView lv(Activity a) {
        return a.findViewById(R.id.lv);
    }

    /** The list scrolled to its end, then a finger pulling it up */
    static void pullUp(Activity a) {
        // The list is scrolled to its last row so the pull is read as a load-more at the end.
        lv(a).setSelection(lv(a).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View ptrv = a.findViewById(R.id.ptrv);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, -400}}) {
            // Down at y=600, move to 500, then release at −400: an upward drag that ptrv receives
            // directly through onTouchEvent.
            ptrv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    /** The row of lv that shows text */
    static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder sb = new StringBuilder();
            collect(v, sb);
            // The text must be followed by "|", so searching for "进行中1" does not match a row
            // showing "进行中10".
            if (sb.indexOf(text + "|") >= 0) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks which screen was started, because building from the wrong intent would fail less
        // clearly.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the date dialog of field and sets today + days */
    static void pickDate(TextView field, int days) {
        field.performClick();
        // The click opens the date picker, which is then the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is 0-based, which is the month form updateDate takes.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the field's date listener and its checks run before the caller reads a toast or
        // text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void jpeg(File f, int width) throws Exception {
        // The height is three quarters of the width: 800 gives 800×600.
        Bitmap b = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void write(File f, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    static InputStream get(String path) throws Exception {
        // The path is appended to the host as given, so it must not start with a slash.
        return new URL(backend.host() + path).openStream();
    }

    static int size(InputStream in) throws Exception {
        int n = 0;
        // Counts the bytes one at a time until read returns -1; the stream is not closed.
        while (in.read() != -1) {
            n++;
        }
        return n;
    }

    static State.Activity mine(State.User me, String title) {
        for (State.Activity a : backend.state().activities) {
            if (a.user_id == me.id && a.title.equals(title)) {
                return a;
            }
        }
        throw new AssertionError("not stored: " + title);
    }

    /** The texts of every row of a list */
    static String texts(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // A missing adapter yields an empty string, which lets idleUntil conditions poll before
        // the list loads.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            collect(lv.getAdapter().getView(i, null, lv), sb);
        }
        return sb.toString();
    }

    /**
     * Depth-first, appending each TextView's text followed by "|"; views that are neither are
     * skipped.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
