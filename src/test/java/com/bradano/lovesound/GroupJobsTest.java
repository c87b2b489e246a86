/*
 * Robolectric tests that drive the app's group screens against an in-process backend whose state,
 * reached through backend.state(), they seed and inspect directly. MeSteps holds the shared steps.
 * Before each test it grants storage write and registers a content provider under the MediaStore
 * authority. It builds MainActivity on a chosen tab and logs in lazily through the user field. It
 * fakes the camera and the gallery by writing JPEG files and delivering results through the
 * activity shadow. GroupJobsTest seeds approved groups with group(), then walks list paging,
 * search, the homepage, the apply and edit forms and their validation, and polls with idleUntil
 * wherever a backend reply is awaited.
 */
package com.bradano.lovesound;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.bean.OrganizationBean;
import com.bradano.bean.UserBean;
import com.bradano.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the group and profile jobs: Main and its tabs, the next screen, photos. */
abstract class MeSteps extends AppTestBase {
    /**
     * Passes the forms' ID card format check: applicationFormChecks expects the format toast for
     * its own fifth value and passes that check once this value replaces it.
     */
    static final String ID = "11010519491231002X";
    /**
     * Controller of the Main most recently built by tab(); back() drives its lifecycle, so tab()
     * or me() must run before back().
     */
    ActivityController<MainActivity> mc;
    /**
     * me() logs in only while this is null, so a test that first sets it with logInAs and seeds
     * fields on it keeps that user.
     */
    State.User user;

    /** The device's media scanner: Android hands it the camera's file:// output (targetSdk < 30). */
    public static class MediaScanner extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String path, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void device() {
        // Granted up front, so any check of this permission on the photo path finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under MediaStore.AUTHORITY, so calls the app makes to that authority reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    static String newPhone() {
        // nanoTime/1000 % 900000 lies in 0..899999, so adding 100000 always gives six digits and
        // an 11-character number. Example: 12345678 % 900000 = 645678, giving "13970745678". Two
        // calls collide only when their microsecond readings match modulo 900000.
        return "13970" + (100000 + System.nanoTime() / 1000 % 900000);
    }

    /**
     * Each call builds and sets up a new MainActivity and replaces mc; idling the main looper runs
     * the work posted by the tab click.
     */
    MainActivity tab(int box) {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(box).performClick();
        shadowOf(getMainLooper()).idle();
        return mc.get();
    }

    /** The Me tab of a logged-in user, once the member reply shows. */
    MainActivity me() {
        // Logs in once per test; the Me tab then loads this user.
        if (user == null) {
            user = logInAs(newPhone());
        }
        MainActivity m = tab(R.id.my_box);
        // The name view shows the user's name only after the member reply has been applied, so
        // callers can rely on loaded Me data.
        idleUntil(() -> text(m, R.id.name).equals(user.user_name));
        return m;
    }

    /** Back to Main from the screens above it. */
    void back() {
        // Replays the lifecycle of returning from a screen above Main; applyForGroup relies on
        // this resume path to refresh the apply label.
        mc.pause().stop().restart().resume();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        // Takes the next started Intent off the shadow's queue, so successive calls open
        // successive screens. The Intent must name its component.
        Intent i = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static File image(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Pixel content does not matter; only the dimensions and valid JPEG data do. Quality
            // is 90.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Taps an item of the photo popup; returns the camera or gallery Intent it started. */
    static Intent popup(Activity a, int item) {
        // Uses the most recent popup window, so a tap on a photo grid cell that opens the popup
        // must come first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(item).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The camera writes its photo to EXTRA_OUTPUT and answers OK. */
    static void camera(Activity a, Intent cam) throws Exception {
        // The file is written to the EXTRA_OUTPUT path before RESULT_OK arrives, because the
        // result Intent carries no data and the form must read that file itself.
        image(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 900);
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent());
    }
}

/** Groups: list, search, homepage, apply, edit, approved group. */
public class GroupJobsTest extends MeSteps {

    /**
     * Adds a user straight to backend state as an approved group: a fresh id and phone, the same
     * name in user_name and g_name, and name_check "3". The tests treat "3" as approved, "2" as
     * rejected and "1" as pending.
     */
    static State.User group(String name) {
        State.User g = new State.User();
        g.id = backend.state().nextId();
        g.phone = newPhone();
        g.user_name = g.g_name = name;
        g.name_check = "3";
        backend.state().users.add(g);
        return g;
    }

    /**
     * Fills the first v.length fields in this order and leaves the rest untouched; more than five
     * values overruns ids.
     */
    static void fill(Activity a, String... v) {
        int[] ids = {R.id.et_groupName, R.id.et_groupAddress, R.id.et_managerName, R.id.et_managerPhone,
                R.id.et_managerIdCardNumber};
        for (int i = 0; i < v.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(v[i]);
        }
    }

    static String name(ListView lv, int row) {
        return ((OrganizationBean.Data.User_list) lv.getItemAtPosition(row)).getUser_name();
    }

    /**
     * Drags 200 px upward (y 400 to 380 to 200, then up at 200) with every event stamped at the
     * same time t.
     */
    static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        int[] a = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] y = {400, 380, 200, 200};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a[i], 10, y[i], 0));
        }
    }

    /**
     * The Org tab pages through the approved groups, staying where the user scrolled; a pull
     * that fails (no network) loses no page; a row opens that group's homepage.
     */
    @Test
    public void groupListPagesAndOpensHomepage() throws Exception {
        // After the loop, g holds the last seeded group, which the paging below expects to find in
        // the final row.
        State.User g = null;
        for (int i = 0; i < 10; i++) {
            g = group("i7列表团" + i);
        }
        // Counts every approved user in the state, including ones seeded by other tests, because
        // the list pages through all of them.
        long groups = backend.state().users.stream().filter(u -> "3".equals(u.name_check)).count();
        MainActivity m = tab(R.id.team_box);
        ListView lv = m.findViewById(R.id.listview);
        // The first page holds 10 rows.
        idleUntil(() -> lv.getCount() == 10);
        // The first pull runs offline and must fail without dropping the loaded page; the second,
        // online, must then add rows.
        for (boolean on : new boolean[]{false, true}) {
            MessageJobsTest.online(on);
            // Scrolling to the last row puts the list at its end, where a pull up loads the next
            // page.
            lv.setSelection(9);
            shadowOf(getMainLooper()).idle();
            pullUp(m.findViewById(R.id.refresh));
        }
        idleUntil(() -> lv.getCount() > 10);
        // The list stays where it was scrolled instead of jumping back to the top after the new
        // page arrives.
        assertTrue(lv.getFirstVisiblePosition() > 0);
        // Pages on until the last row is g. The count check below then shows that every approved
        // group was loaded.
        while (!name(lv, lv.getCount() - 1).equals(g.user_name)) {
            // n is captured in a fresh local each pass so the lambda below can use it; the wait
            // ends once the list grows past it.
            int n = lv.getCount();
            lv.setSelection(n - 1);
            shadowOf(getMainLooper()).idle();
            pullUp(m.findViewById(R.id.refresh));
            idleUntil(() -> lv.getCount() > n);
        }
        assertEquals(groups, lv.getCount());
        shadowOf(lv).performItemClick(lv.getCount() - 1);
        Intent home = shadowOf(m).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), home.getComponent().getClassName());
        // The homepage gets the group's id as a string extra named user_id.
        assertEquals("" + g.id, home.getStringExtra("user_id"));
    }

    /** Org's search icon → 公益团体 search by keyword; a row opens the homepage, on page 2 too; no match toasts. */
    @Test
    public void searchGroups() throws Exception {
        // The newPhone suffix keeps the name unique, so exactly one row can match.
        State.User g = group("i7搜团" + newPhone());
        MainActivity m = tab(R.id.team_box);
        m.findViewById(R.id.right).performClick();
        SearchActivity s = open(m);
        assertEquals("公益团体", s.tv_searchType.getText().toString());
        s.et_search.setText(g.g_name);
        // IME_ACTION_DONE submits the search, which starts the result screen that open() builds
        // next.
        s.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SearchGroupActivity r = open(s);
        idleUntil(() -> r.lv.getCount() == 1);
        shadowOf(r.lv).performItemClick(0);
        assertEquals("" + g.id, shadowOf(r).getNextStartedActivity().getStringExtra("user_id"));
        // A keyword with no match still starts a result screen, which shows the empty-result
        // toast.
        s.et_search.setText("i7无此团体");
        s.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        open(s);
        idleUntil(() -> "搜索结果为空!".equals(toast()));
        // Eleven groups share a unique prefix, so the results fill one 10-row page and one row on
        // page 2.
        String k = "i7翻页团" + newPhone();
        for (int i = 0; i < 11; i++) {
            group(k + i);
        }
        s.et_search.setText(k);
        s.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SearchGroupActivity p = open(s);
        idleUntil(() -> p.lv.getCount() == 10);
        MessageJobsTest.pullUp(p.ptrv);
        idleUntil(() -> p.lv.getCount() == 11);
        // Row 0 comes from page 1 and row 10 from page 2; each must open the homepage of its own
        // user_id.
        for (int row : new int[]{0, 10}) {
            shadowOf(p.lv).performItemClick(row);
            String id = ((OrganizationBean.Data.User_list) p.lv.getItemAtPosition(row)).getUser_id();
            assertEquals(id, shadowOf(p).getNextStartedActivity().getStringExtra("user_id"));
        }
    }

    /** A homepage shows the user's figures and activities; follow and private message. */
    @Test
    public void personalHomepage() throws Exception {
        State.User g = group("i7主页团");
        // These figures, with 0 follows, 0 fans and one activity, produce "7 3 0 0 (1)" in the
        // assertion below.
        g.integral = 7;
        g.liveness = 3;
        State.Activity act = new State.Activity();
        act.id = backend.state().nextId();
        act.user_id = g.id;
        act.title = "i7主页活动";
        act.star_time = act.end_time = State.today();
        backend.state().activities.add(act);
        user = logInAs(newPhone());
        PersonalHomepageActivity p = Robolectric.buildActivity(PersonalHomepageActivity.class,
                new Intent().putExtra("user_id", "" + g.id)).setup().get();
        idleUntil(() -> p.lv.getCount() == 1);
        assertEquals("i7主页团 7 3 0 0 (1)", p.tv_name.getText() + " " + p.tv_soundWavePoint.getText() + " "
                + p.tv_activePoint.getText() + " " + p.tv_followNumber.getText() + " " + p.tv_fans.getText()
                + " " + p.tv_myReleaseTask.getText());
        shadowOf(p.lv).performItemClick(0);
        assertEquals("" + act.id, shadowOf(p).getNextStartedActivity().getStringExtra("activity_id"));
        p.tv_follow.performClick();
        // The fan count rising to 1 shows the follow reply has been applied before the toast and
        // label are checked.
        idleUntil(() -> p.tv_fans.getText().toString().equals("1"));
        assertEquals("关注成功", toast());
        assertEquals("取消关注", p.tv_follow.getText().toString());
        assertTrue(backend.state().follows(user.id, g.id));
        p.tv_privateMessage.performClick();
        Intent pm = shadowOf(p).getNextStartedActivity();
        assertEquals(SendPrivateMessageActivity.class.getName(), pm.getComponent().getClassName());
        assertEquals("" + g.id, pm.getStringExtra("to_id"));
    }

    /** Me → 申请公益团体 → the form with a camera photo; the backend keeps it pending. */
    @Test
    public void applyForGroup() throws Exception {
        MainActivity m = me();
        assertEquals("申请公益团体", text(m, R.id.apply));
        m.findViewById(R.id.apply).performClick();
        ApplyPublicInterestGroupActivity a = open(m);
        fill(a, "i7爱心团", "建设路1号", "张三", "13900000000", ID);
        // Position 0 is the add cell of the empty grid; clicking it opens the photo popup.
        a.gv_photo.performItemClick(null, 0, 0);
        camera(a, popup(a, R.id.tv_takePhoto));
        // With one photo the grid has two cells; the editable forms show one cell more than
        // photos, as editApplication's counts 2 and 3 also show.
        assertEquals(2, a.gv_photo.getCount());
        a.tv_submit.performClick();
        idleUntil(a::isFinishing);
        assertEquals("申请已提交，请等待审核", toast());
        // The backend holds the application as pending ("1") with the entered name and responsible
        // person and one uploaded image.
        assertEquals("1 i7爱心团 张三 1", user.name_check + " " + user.g_name + " " + user.g_responsible + " "
                + user.g_comfirimg.size());
        back();
        // After the pending application, the Me tab's apply label switches to the edit wording.
        idleUntil(() -> text(m, R.id.apply).equals("修改公益团体申请"));
    }

    /** A picked file that is no image is refused; a camera photo arrives though Android rebuilt the form meanwhile. */
    @Test
    public void applyPhotoThatFailsOrOutlivesTheForm() throws Exception {
        ActivityController<ApplyPublicInterestGroupActivity> c = Robolectric.buildActivity(ApplyPublicInterestGroupActivity.class).setup();
        // Makes the shadow BitmapFactory refuse undecodable bytes, so the three bytes below fail
        // to load as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notImage = new File(c.get().getCacheDir(), "x.jpg");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write(new byte[]{1, 2, 3});
        }
        c.get().gv_photo.performItemClick(null, 0, 0);
        shadowOf(c.get()).receiveResult(popup(c.get(), R.id.tv_selectPhoto), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notImage)));
        assertEquals("图片读取失败,请重新选择!", toast());
        c.get().gv_photo.performItemClick(null, 0, 0);
        Intent cam = popup(c.get(), R.id.tv_takePhoto);
        // The photo is written before recreate(), so only the form's retained output path can lead
        // it to the file.
        image(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 900);
        c.recreate();
        // The result goes to the rebuilt instance directly. The photo still arrives, so the camera
        // output path must survive recreation.
        c.get().onActivityResult(102, Activity.RESULT_OK, new Intent()); // the camera's request code
        assertEquals(2, c.get().gv_photo.getCount());
    }

    /** A proof image that cannot be fetched is told and leaves the others shown; a picked non-image is refused. */
    @Test
    public void editApplicationWithAMissingProof() throws Exception {
        user = logInAs(newPhone());
        user.name_check = "2";
        // This path does not exist on the server, while the seed path below does. The form must
        // show the one proof it can load and report the other.
        user.g_comfirimg.add("Uploads/i16/missing" + user.id + ".jpg");
        user.g_comfirimg.add("Public/seed/i16proof" + user.id + ".png");
        MainActivity m = me();
        m.findViewById(R.id.apply).performClick();
        EditPublicInterestGroupActivity e = open(m);
        // Two cells means the loaded proof plus the add cell.
        idleUntil(() -> e.gv_photo.getCount() == 2 && "网络请求失败".equals(toast()));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notImage = new File(e.getCacheDir(), "x.jpg");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Position 1 is the add cell that follows the single shown proof.
        e.gv_photo.performItemClick(null, 1, 1);
        shadowOf(e).receiveResult(popup(e, R.id.tv_selectPhoto), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        assertEquals("图片读取失败,请重新选择!", toast());
        // The refused file adds no cell.
        assertEquals(2, e.gv_photo.getCount());
    }

    /**
     * A rejected application opens prefilled with its proof image downloaded; a photo added and
     * left unsaved is dropped, and a second visit shows the cached proof and resubmits it unchanged.
     */
    @Test
    public void editApplication() throws Exception {
        user = logInAs(newPhone());
        // name_check "2" opens the edit form with the rejected status shown below.
        user.name_check = "2";
        user.g_address = "旧地址";
        String proof = "Public/seed/i7proof" + user.id + ".png";
        user.g_comfirimg.add(proof);
        MainActivity m = me();
        m.findViewById(R.id.apply).performClick();
        EditPublicInterestGroupActivity e = open(m);
        assertEquals("公益团体申请状态:未通过", e.tv_status.getText().toString());
        assertEquals("旧地址", e.et_groupAddress.getText().toString());
        idleUntil(() -> e.gv_photo.getCount() == 2);
        // Position 1 is the add cell after the downloaded proof.
        e.gv_photo.performItemClick(null, 1, 1);
        File more = image(new File(e.getCacheDir(), "gallery.jpg"), 800, 600);
        shadowOf(e).receiveResult(popup(e, R.id.tv_selectPhoto), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(more)));
        assertEquals(3, e.gv_photo.getCount());
        // Finishing without submitting must discard the added photo; the second visit shows only
        // the proof again.
        e.finish();
        m.findViewById(R.id.apply).performClick();
        EditPublicInterestGroupActivity again = open(m);
        assertEquals(2, again.gv_photo.getCount());
        fill(again, "i7新团", "新地址", "李四", "13900000001", ID);
        again.tv_submit.performClick();
        idleUntil(again::isFinishing);
        assertEquals("修改成功，请等待审核", toast());
        assertEquals("1 i7新团 新地址 1", user.name_check + " " + user.g_name + " " + user.g_address + " "
                + user.g_comfirimg.size());
        // The resubmitted proof is stored under a new Uploads/ path yet is byte-identical to the
        // seed file, so it went back unchanged.
        assertTrue(user.g_comfirimg.get(0).startsWith("Uploads/"));
        assertArrayEquals(PublishJobsTest.get(proof).readAllBytes(),
                PublishJobsTest.get(user.g_comfirimg.get(0)).readAllBytes());
    }

    /** Once the administrator approves, Me → 我的公益团体 shows the group read-only. */
    @Test
    public void myApprovedGroup() throws Exception {
        user = logInAs(newPhone());
        user.g_name = "i7通过团";
        user.g_comfirimg.add("Public/seed/i7a.png");
        user.g_comfirimg.add("Public/seed/i7b.png");
        user.name_check = "3";
        MainActivity m = me();
        // member_v is shown for a user whose group is approved.
        assertEquals(View.VISIBLE, m.findViewById(R.id.member_v).getVisibility());
        assertEquals("我的公益团体", text(m, R.id.apply));
        m.findViewById(R.id.apply).performClick();
        CheckPublicInterestGroupActivity c = open(m);
        assertEquals("i7通过团", c.et_groupName.getText().toString());
        assertEquals("公益团体申请状态:审核通过", c.tv_status.getText().toString());
        // The approved view is read-only, so its submit button is gone.
        assertEquals(View.GONE, c.tv_submit.getVisibility());
        assertEquals(2, c.gv_photo.getCount());
    }

    /** The apply and edit forms: each empty field, the ID card format and the missing photo, in order. */
    @Test
    public void applicationFormChecks() throws Exception {
        // A minimal pending application with no images, so the edit form starts with empty fields
        // like the apply form.
        UserBean b = GsonUtil.getBean("{data:{name_check:'1',g_comfirimg:[]}}", UserBean.class);
        Activity[] forms = {Robolectric.setupActivity(ApplyPublicInterestGroupActivity.class),
                Robolectric.buildActivity(EditPublicInterestGroupActivity.class,
                        new Intent().putExtra("data", b)).setup().get()};
        // The fifth value has the wrong ID card format.
        String[] v = {"团", "址", "张三", "13900000000", "110105194912310021"};
        String[] t = {"公益团体名称不能为空!", "公益团体地址不能为空!", "公益团体负责人姓名不能为空!",
                "公益团体负责人联系方式不能为空!", "负责人身份证不能为空!", "请输入正确的身份证号!", "请添加公益团体证明图片!"};
        for (Activity a : forms) {
            for (int i = 0; i < 7; i++) {
                // Step i fills the first min(i, 5) fields. Fields are only ever filled, so each
                // step leaves exactly the next check failing. Example: i = 2 fills name and
                // address and expects the manager-name toast; i = 5 fills all five with the bad ID
                // and expects the format toast; i = 6 swaps in ID and expects the missing-photo
                // toast.
                fill(a, Arrays.copyOf(v, Math.min(i, 5)));
                if (i == 6) {
                    ((EditText) a.findViewById(R.id.et_managerIdCardNumber)).setText(ID);
                }
                a.findViewById(R.id.tv_submit).performClick();
                assertEquals(t[i], toast());
            }
            // No failed check may finish either form.
            assertTrue(!a.isFinishing());
        }
    }
}
