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
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish, edit and manage my activities (AC3–AC8), against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest extends AppTestBase {

    /** AC3: "+" → form, camera photo, recorded video → stored with its files, shown in the feed */
    @Test
    public void publishActivity() throws Exception {
        State.User me = logInAs("13960000001");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(R.id.public_box).performClick();
        EditActivityActivity edit = next(mc.get(), EditActivityActivity.class);
        mc.pause().stop();
        idleUntil(() -> edit.select_type.length() > 0);
        edit.et_activityName.setText("敬老院探访");
        pickDate(edit.et_activityTime, 1);
        pickDate(edit.et_activityEndTime, 3);
        edit.et_executiveAgencies.setText("爱心社");
        edit.et_activityIntroduce.setText("陪老人聊天");
        edit.select_type.performClick();
        ((WheelView) edit.select_popup.getContentView().findViewById(R.id.wheel)).setCurrentItem(2);
        edit.select_popup.getContentView().findViewById(R.id.right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Media.class, "media");
        edit.photo_box.performClick();
        edit.photo_popup.getContentView().findViewById(R.id.tv_takePhoto).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        edit.video_box.performClick();
        Intent record = shadowOf(edit).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        File video = new File(edit.getCacheDir(), "v.mp4");
        write(video, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(edit).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        edit.submit.performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + edit.et_activityTime.getText() + " " + edit.et_activityEndTime.getText() + " " + edit.select_type.getText());
        idleUntil(edit::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        State.Activity a = mine(me, "敬老院探访");
        assertEquals("3", a.type);
        assertEquals("爱心社", a.actuator);
        assertEquals(State.today() + 86400, a.star_time, 3600);
        // the photo was re-encoded at half size (800 → 400) and the video is kept as sent
        Bitmap stored = BitmapFactory.decodeStream(get(a.img_url));
        assertEquals(400, stored.getWidth());
        assertEquals(8, size(get(a.vedio_url)));
        // back on Home, page 1 reloads with the new activity
        mc.restart().resume();
        ListView feed = mc.get().findViewById(R.id.listview);
        idleUntil(() -> texts(feed).contains("敬老院探访"));
    }

    // ---------------------------------------------------------------- helpers

    /** The device's media scanner, which a camera intent's file uri goes through (targetSdk 23) */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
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

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the date dialog of field and sets today + days */
    static void pickDate(TextView field, int days) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void jpeg(File f, int width) throws Exception {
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
        return new URL(backend.host() + path).openStream();
    }

    static int size(InputStream in) throws Exception {
        int n = 0;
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
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            collect(lv.getAdapter().getView(i, null, lv), sb);
        }
        return sb.toString();
    }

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
