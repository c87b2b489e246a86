/*
 * Tests the Me tab summary and the profile screen: showing the user's data, changing the avatar
 * through the gallery and crop intents, and saving each field editor. Most tests open
 * InformationActivity through profile(), which stores it in info so that edit's suppliers can read
 * its views after an editor returns. edit drives an editor until it finishes, then feeds its
 * result back to info with receiveResult. It then checks both the shown value and the backend's
 * user field. Navigation, the logged-in user and the toast reader come from MeSteps.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.bradano.backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me and profile: the Me tab, the profile, avatar, the field editors. */
public class ProfileJobsTest extends MeSteps {
    /**
     * Set by profile(); the supplier lambdas read it only after profile() has run.
     */
    InformationActivity info;

    /** Me → avatar → the profile screen. */
    void profile() throws Exception {
        MainActivity m = me();
        m.findViewById(R.id.member_logo).performClick();
        info = open(m);
    }

    /** Taps a profile row, saves value in its editor and hands the editor's result back. */
    void edit(int row, int field, String value, Supplier<CharSequence> shown, Supplier<String> kept) throws Exception {
        profile();
        info.findViewById(row).performClick();
        Activity ed = open(info);
        ((EditText) ed.findViewById(field)).setText(value);
        ed.findViewById(R.id.tv_save).performClick();
        idleUntil(ed::isFinishing);
        assertEquals("修改成功", toast());
        // The editor's result does not reach info by itself; this delivers the editor's result
        // code and intent, keyed by the intent that info started it with.
        shadowOf(info).receiveResult(ed.getIntent(), shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        assertEquals(value, shown.get().toString());
        assertEquals(value, kept.get());
    }

    /** Logged out Me shows 点击登录; after logging in, returning to Me reloads the summary. */
    @Test
    public void meTab() throws Exception {
        MainActivity m = tab(R.id.my_box);
        assertEquals("点击登录", text(m, R.id.name));
        // The user logs in only after the tab has shown the logged-out state, so the summary must
        // reload on return.
        user = logInAs(newPhone());
        user.integral = 12;
        user.liveness = 4;
        // signDay set to today makes the sign-in button show the already-signed icon.
        user.signDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One follow pointing at the user counts as one fan, which gives the string "12 4 0 1"
        // (points, liveness, following 0, fans 1).
        State.Follow f = new State.Follow();
        f.to_id = user.id;
        backend.state().follows.add(f);
        back();
        idleUntil(() -> text(m, R.id.name).equals(user.user_name));
        assertEquals("12 4 0 1 申请公益团体", text(m, R.id.noise) + " " + text(m, R.id.activity) + " "
                + text(m, R.id.attention) + " " + text(m, R.id.fans) + " " + text(m, R.id.apply));
        View signin = m.findViewById(R.id.signin);
        assertEquals(View.VISIBLE, signin.getVisibility());
        assertEquals(R.mipmap.me_signin_2_icon, shadowOf(signin.getBackground()).getCreatedFromResId());
    }

    /** Me → avatar shows my profile rows. */
    @Test
    public void profileShowsMyData() throws Exception {
        user = logInAs(newPhone());
        user.email = "i7@example.com";
        user.name = "王五";
        user.idcode = ID;
        profile();
        assertEquals(user.user_name + " 已绑定 " + user.phone + " i7@example.com 王五 " + ID,
                info.username.getText() + " " + info.phone.getText() + " " + info.email.getText() + " "
                        + info.realname.getText() + " " + info.idnumber.getText());
    }

    /** logo_box → gallery → crop → upload; the cropped image shows and the backend keeps it. */
    @Test
    public void changeAvatar() throws Exception {
        profile();
        info.logo_box.performClick();
        Intent pick = popup(info, R.id.tv_selectPhoto);
        // The picked image is 400×300 and the crop output 200×200, so a shown width of 200 proves
        // the cropped file was used.
        File photo = image(new File(info.getCacheDir(), "pick.jpg"), 400, 300);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // The crop request must carry the crop action and the picked file's uri as its data.
        assertEquals("com.android.camera.action.CROP " + Uri.fromFile(photo), crop.getAction() + " " + crop.getData());
        // Writes the image at the path the app requested in EXTRA_OUTPUT before reporting that the
        // crop succeeded.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 200);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idleUntil(() -> "头像修改成功".equals(toast()));
        // The backend stores uploads under an "Uploads/" path, so this confirms the avatar was
        // uploaded.
        assertTrue(user.head_img.startsWith("Uploads/"));
        assertEquals(200, ((BitmapDrawable) info.logo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void changeUsername() throws Exception {
        edit(R.id.username_box, R.id.et_name, "i7新名", () -> info.username.getText(), () -> user.user_name);
    }

    @Test
    public void changeEmail() throws Exception {
        edit(R.id.email_box, R.id.et_email, "new@i7.cn", () -> info.email.getText(), () -> user.email);
    }

    @Test
    public void changeRealName() throws Exception {
        edit(R.id.realname_box, R.id.et_name, "赵六", () -> info.realname.getText(), () -> user.name);
    }

    @Test
    public void changeIdCard() throws Exception {
        edit(R.id.idnumber_box, R.id.et_idNumber, ID, () -> info.idnumber.getText(), () -> user.idcode);
    }

    /** phone_box opens the phone editor. */
    @Test
    public void changePhone() throws Exception {
        String p = newPhone();
        edit(R.id.phone_box, R.id.et_newPhoneNumber, p, () -> info.phone.getText(), () -> user.phone);
    }

    /** The editors' empty-field and format checks: a toast and the screen stays. */
    @Test
    @SuppressWarnings("unchecked")
    public void editorChecks() {
        // Each case lists the editor class and the field id, followed by pairs of input and
        // expected toast starting at index 2.
        Object[][] cases = {
                {ChangeUsernameActivity.class, R.id.et_name, "", "用户名不能为空!"},
                {ChangeNameActivity.class, R.id.et_name, "", "姓名不能为空!"},
                {ChangeEmailActivity.class, R.id.et_email, "", "邮箱地址不能为空!", "a@b", "请输入正确的邮箱格式!"},
                {ChangeIDCardNumberActivity.class, R.id.et_idNumber, "", "身份证号码不能为空!",
                        "110105194912310021", "请输入正确的身份证号码!"},
                {ChangePhoneNumberActivity.class, R.id.et_newPhoneNumber, "", "手机号码不能为空!",
                        "12345678901", "请输入正确的手机号码!"}};
        for (Object[] c : cases) {
            // The unchecked cast from Object is the reason for the SuppressWarnings on this test.
            Activity a = Robolectric.setupActivity((Class<Activity>) c[0]);
            // k steps through the pairs: the email case has 6 entries, so it tries k=2 and k=4.
            for (int k = 2; k < c.length; k += 2) {
                ((EditText) a.findViewById((Integer) c[1])).setText((String) c[k]);
                a.findViewById(R.id.tv_save).performClick();
                assertEquals(c[k + 1], toast());
            }
            // After every bad input the editor must still be open.
            assertFalse(a.isFinishing());
        }
    }
}
