/*
 * Runs each account job end to end against the test backend, driving the real activities from the
 * welcome screen, and checks the input messages each form shows before sending anything. Every
 * step clicks a control through clickFor and waits for a toast, then compares its text. Screen
 * changes are followed with next, which takes the intent the previous activity started and builds
 * that activity from it, so the activities carry real intents and results. Outcomes are checked on
 * both sides: in the backend State (users, passwords, openids, the user the session belongs to)
 * and in BaseApplication's login flag.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账号：登录、第三方登录、注册、快速注册、绑定、找回密码、修改密码、退出登录，
 * 从欢迎页起对后台替身运行；以及各界面输入校验的提示。
 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void logIn() {
        // registered leaves the user on the backend but the session logged out, so the login
        // screen has to do the work.
        State.User u = registered("13940000021");
        LoginActivity login = next(guestMain(R.id.tv_phoneLogin), LoginActivity.class);
        // First an unregistered number, then the right number with a wrong password; the screen
        // must stay open after each refusal.
        login.et_phone.setText("13940000029");
        login.et_password.setText("123456");
        clickFor(login, R.id.tv_login, "该手机号未注册");
        login.et_phone.setText(u.phone);
        login.et_password.setText("1234567");
        clickFor(login, R.id.tv_login, "密码错误");
        assertFalse(login.isFinishing());
        login.et_password.setText("123456");
        clickFor(login, R.id.tv_login, "登录成功");
        // A successful login finishes the login screen and makes the backend session belong to
        // this user.
        assertTrue(login.isFinishing());
        assertSame(u, sessionUser());
        // 再次启动：登录检查通过，直接进主界面，“我”显示该用户
        View me = me(loggedInMain());
        idleUntil(() -> u.user_name.equals(text(me, R.id.name)));
        // 下次登录预填上次的手机号
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(u.phone, again.et_phone.getText().toString());
    }

    @Test
    public void thirdPartyLogin() {
        LoginActivity login = next(guestMain(R.id.tv_quickLogin), LoginActivity.class);
        // QQ login with no bound account asks for a phone binding and finishes the login screen.
        clickFor(login, R.id.iv_qq, "请绑定手机号");
        assertTrue(login.isFinishing());
        QuickLoginActivity ql = next(login, QuickLoginActivity.class);
        // The nickname shown must be one the backend recorded for a third-party login, and the
        // session must still have no user.
        String nick = ql.tv_userName.getText().toString();
        assertTrue(nick, nick.startsWith("QQ用户"));
        assertTrue(backend.state().thirdPartyNames.containsValue(nick));
        assertNull(sessionUser());
    }

    @Test
    public void register() {
        // A phone already on the backend must be refused before any code is sent.
        String taken = registered("13940000042").phone;
        String p = "13940000041";
        RegisterActivity reg = next(guestMain(R.id.tv_phoneRegister), RegisterActivity.class);
        reg.et_phone.setText(taken);
        clickFor(reg, R.id.tv_getVerificatioCode, "该手机号已注册");
        reg.et_phone.setText(p);
        clickFor(reg, R.id.tv_getVerificatioCode, "验证码已发送");
        // The latest code with one extra digit is a wrong code; the refused submit must create no
        // user.
        fill(reg, backend.lastCode(p) + "9", "abc123");
        clickFor(reg, R.id.tv_register, "验证码错误");
        assertNull(backend.state().userByPhone(p));
        reg.et_verification.setText(backend.lastCode(p));
        clickFor(reg, R.id.tv_register, "注册成功");
        State.User u = backend.state().userByPhone(p);
        // The stored password is exactly the one typed, and the new user is the session's user at
        // once.
        assertEquals("abc123", u.password);
        assertSame(u, sessionUser());
        RegisterSuccessActivity ok = next(reg, RegisterSuccessActivity.class);
        // The success screen leads to the information page, which shows the new user's name and
        // the bound phone.
        ok.tv_editInfo.performClick();
        InformationActivity info = next(ok, InformationActivity.class);
        assertEquals(u.user_name, info.username.getText().toString());
        assertEquals("已绑定 " + p, info.phone.getText().toString());
    }

    @Test
    public void quickRegister() {
        String p = "13940000051";
        LoginActivity login = next(guestMain(R.id.tv_quickLogin), LoginActivity.class);
        // WeChat login with no bound account ends on the quick login screen with a WeChat
        // nickname.
        clickFor(login, R.id.iv_wechat, "请绑定手机号");
        QuickLoginActivity ql = next(login, QuickLoginActivity.class);
        String nick = ql.tv_userName.getText().toString();
        assertTrue(nick, nick.startsWith("微信用户"));
        ql.tv_quickRegister.performClick();
        QuickRegisterActivity qr = next(ql, QuickRegisterActivity.class);
        qr.et_phone.setText(p);
        clickFor(qr, R.id.tv_getVerificatioCode, "验证码已发送");
        fill(qr, backend.lastCode(p), "abc123");
        clickFor(qr, R.id.tv_registerAndBind, "注册成功");
        State.User u = backend.state().userByPhone(p);
        // The quick-registered user takes the third-party nickname, and the WeChat login is
        // recorded under openid key 2.
        assertEquals(nick, u.user_name);
        assertNotNull(u.openids.get("2"));
        assertSame(u, sessionUser());
        next(qr, RegisterSuccessActivity.class);
        // 下一次微信登录直接登录到这个账号
        backend.state().sessions.put(BaseApplication.session_id, 0);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickFor(again, R.id.iv_wechat, "登录成功");
        assertTrue(again.isFinishing());
        assertSame(u, sessionUser());
    }

    @Test
    public void bind() {
        State.User u = registered("13940000061");
        LoginActivity login = next(guestMain(R.id.tv_quickLogin), LoginActivity.class);
        clickFor(login, R.id.iv_weibo, "请绑定手机号");
        QuickLoginActivity ql = next(login, QuickLoginActivity.class);
        ql.tv_bindAccount.performClick();
        QuickBindActivity qb = next(ql, QuickBindActivity.class);
        qb.et_phone.setText(u.phone);
        // The terms box is checked so the form's own checks pass and the request is sent; the
        // wrong password is refused there and the session stays without a user.
        qb.et_password.setText("1234567");
        qb.cb_agreeCompanyRule.setChecked(true);
        clickFor(qb, R.id.tv_bind, "密码错误");
        assertNull(sessionUser());
        qb.et_password.setText("123456");
        clickFor(qb, R.id.tv_bind, "绑定成功");
        assertTrue(qb.isFinishing());
        assertSame(u, sessionUser());
        // Binding records the Weibo login under openid key 3 and sets the app's login flag.
        assertNotNull(u.openids.get("3"));
        assertTrue(BaseApplication.getInstance().getisLogin());
    }

    @Test
    public void resetPassword() {
        State.User u = registered("13940000071");
        LoginActivity login = next(guestMain(R.id.tv_phoneLogin), LoginActivity.class);
        login.tv_forgetPassword.performClick();
        ForgetPasswordActivity fp = next(login, ForgetPasswordActivity.class);
        fp.et_phone.setText(u.phone);
        clickFor(fp, R.id.tv_getVerificatioCode, "验证码已发送");
        // The latest code with one extra digit is wrong.
        fp.et_verification.setText(backend.lastCode(u.phone) + "9");
        fp.et_password.setText("abc123");
        fp.et_comfirmPassword.setText("abc123");
        // 验证码不对：提示后台的说明，界面不关
        clickFor(fp, R.id.tv_resetPassword, "验证码错误");
        assertFalse(fp.isFinishing());
        // The refused reset must leave the stored password unchanged.
        assertEquals("123456", u.password);
        fp.et_verification.setText(backend.lastCode(u.phone));
        clickFor(fp, R.id.tv_resetPassword, "密码重置成功，请重新登录");
        assertTrue(fp.isFinishing());
        // The login screen is still open under the finished reset screen, so the old password now
        // fails and only the new one works.
        login.et_phone.setText(u.phone);
        login.et_password.setText("123456");
        clickFor(login, R.id.tv_login, "密码错误");
        login.et_password.setText("abc123");
        clickFor(login, R.id.tv_login, "登录成功");
    }

    @Test
    public void changePassword() {
        // logInAs makes the backend session belong to the user and sets the login flag, so the
        // welcome screen opens the main screen directly.
        State.User u = logInAs("13940000081");
        MainActivity main = loggedInMain();
        View me = me(main);
        idleUntil(() -> u.user_name.equals(text(me, R.id.name)));
        me.findViewById(R.id.member_logo).performClick();
        InformationActivity info = next(main, InformationActivity.class);
        info.modifypassword_box.performClick();
        ChangePasswordActivity cp = next(info, ChangePasswordActivity.class);
        // An old password that does not match the backend is refused and the screen stays open.
        cp.et_oldPassword.setText("654321");
        cp.et_newPassword.setText("abc123");
        cp.et_comfirmPassword.setText("abc123");
        clickFor(cp, R.id.tv_change, "原密码错误");
        assertFalse(cp.isFinishing());
        cp.et_oldPassword.setText("123456");
        clickFor(cp, R.id.tv_change, "密码修改成功，请重新登录");
        assertEquals("abc123", u.password);
        // Android 把结果依次交回：信息页随之关闭，“我”静默退出登录
        returnResult(info, cp);
        returnResult(main, info);
        // Waits until the Me page falls back to the guest text, then checks that neither the
        // backend nor the app still counts the user as logged in.
        idleUntil(() -> "点击登录".equals(text(me, R.id.name)));
        assertNull(sessionUser());
        assertFalse(BaseApplication.getInstance().getisLogin());
    }

    @Test
    public void logOut() {
        State.User u = logInAs("13940000091");
        // Set before the page loads, so seeing 30 in the noise field shows that the user data has
        // arrived.
        u.integral = 30;
        View me = me(loggedInMain());
        idleUntil(() -> "30".equals(text(me, R.id.noise)));
        me.findViewById(R.id.my_loginout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录?", shadowOf(dialog).getTitle().toString());
        // without network the request fails: no loading dialog stays up, the user stays logged in
        MessageJobsTest.online(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog here is the loading dialog, which must be dismissed even though the
        // request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BaseApplication.getInstance().getisLogin());
        MessageJobsTest.online(true);
        me.findViewById(R.id.my_loginout).performClick();
        // Reset before the confirming click, so waitToast can only match a toast raised by the
        // logout itself.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("退出登录成功");
        assertNull(sessionUser());
        assertFalse(BaseApplication.getInstance().getisLogin());
        assertEquals("点击登录", text(me, R.id.name));
        // After logout every counter shows 0 again, not the values loaded before.
        for (int id : new int[]{R.id.noise, R.id.activity, R.id.attention, R.id.fans}) {
            assertEquals("0", text(me, id));
        }
    }

    @Test
    public void loginValidation() {
        // Each row satisfies the checks before it and breaks exactly one: empty phone, bad phone,
        // empty password, then a five-character password.
        checks(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_login,
                new int[]{R.id.et_phone, R.id.et_password},
                new String[]{"", "123456", "手机号码不能为空!"},
                new String[]{"12940000011", "123456", "请正确填写手机号码!"},
                new String[]{"13940000011", "", "密码不能为空!"},
                new String[]{"13940000011", "12345", "请输入6位长度以上的密码!"});
    }

    @Test
    public void registerValidation() {
        registerChecks(Robolectric.buildActivity(RegisterActivity.class).setup().get(), R.id.tv_register);
    }

    @Test
    public void quickRegisterValidation() {
        registerChecks(Robolectric.buildActivity(QuickRegisterActivity.class).setup().get(), R.id.tv_registerAndBind);
    }

    @Test
    public void quickBindValidation() {
        // The last row passes every field check and leaves the terms box unchecked, so the form
        // still refuses.
        checks(Robolectric.buildActivity(QuickBindActivity.class).setup().get(), R.id.tv_bind,
                new int[]{R.id.et_phone, R.id.et_password},
                new String[]{"", "123456", "手机号码不能为空!"},
                new String[]{"1394000001", "123456", "请填写正确的手机号码!"},
                new String[]{"13940000011", "", "密码不能为空!"},
                new String[]{"13940000011", "12345", "请设置6位长度以上的密码!"},
                new String[]{"13940000011", "123456", "请先阅读并接受《大爱有声服务条款》"});
    }

    @Test
    public void forgetPasswordValidation() {
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Runs first on the same activity; the rows below then overwrite its phone text.
        codeChecks(a);
        checks(a, R.id.tv_resetPassword,
                new int[]{R.id.et_phone, R.id.et_verification, R.id.et_password, R.id.et_comfirmPassword},
                new String[]{"", "1234", "123456", "123456", "手机号码不能为空!"},
                new String[]{"1394000001", "1234", "123456", "123456", "请填写11位的手机号码"},
                new String[]{"13940000011", "", "123456", "123456", "验证码不能为空!"},
                new String[]{"13940000011", "1234", "123456", "", "密码不能为空!"},
                new String[]{"13940000011", "1234", "12345", "12345", "请设置6位长度以上的密码!"},
                new String[]{"13940000011", "1234", "123456", "654321", "两次密码不一致!"});
    }

    @Test
    public void changePasswordValidation() {
        checks(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), R.id.tv_change,
                new int[]{R.id.et_oldPassword, R.id.et_newPassword, R.id.et_comfirmPassword},
                new String[]{"", "abc123", "abc123", "原密码不能为空!"},
                new String[]{"123456", "", "abc123", "新密码不能为空!"},
                new String[]{"123456", "abc123", "", "确认密码不能为空!"},
                new String[]{"123456", "abc123", "abc124", "两次密码不一致!"});
    }

    /** 注册与快速注册：取验证码的号码检查，再是提交的各项检查（条款框不勾） */
    private static void registerChecks(Activity a, int submit) {
        // The code-button checks come first, then the submit checks on the same screen.
        codeChecks(a);
        checks(a, submit,
                new int[]{R.id.et_phone, R.id.et_verification, R.id.et_password, R.id.et_comfirmPassword},
                new String[]{"", "1234", "123456", "123456", "手机号码不能为空!"},
                new String[]{"1394000001", "1234", "123456", "123456", "请填写正确的手机号码!"},
                new String[]{"13940000011", "", "123456", "123456", "验证码不能为空!"},
                new String[]{"13940000011", "1234", "", "123456", "密码不能为空!"},
                new String[]{"13940000011", "1234", "12345", "12345", "请设置6位长度以上的密码!"},
                new String[]{"13940000011", "1234", "123456", "654321", "两次密码不一致!"},
                new String[]{"13940000011", "1234", "123456", "123456", "请先阅读并接受《大爱有声服务条款》"});
    }

    private static void codeChecks(Activity a) {
        // The code button checks only the phone: empty first, then an 11-digit number starting
        // with 2.
        checks(a, R.id.tv_getVerificatioCode, new int[]{R.id.et_phone},
                new String[]{"", "手机号码不能为空!"},
                new String[]{"23940000011", "请填写正确的手机号码!"});
    }

    /** 每行：各字段的内容，最后是点提交后应出现的提示；都不发请求，界面不关 */
    private static void checks(Activity a, int submit, int[] fields, String[]... rows) {
        // Rows run in order on one activity; each row sets every listed field, so nothing carries
        // over from the row before.
        for (String[] row : rows) {
            for (int i = 0; i < fields.length; i++) {
                ((TextView) a.findViewById(fields[i])).setText(row[i]);
            }
            // The cell after the field values is the expected toast, found at index fields.length.
            clickFor(a, submit, row[fields.length]);
        }
        // Every row must be refused by a check, so the screen is still open after all of them.
        assertFalse(a.isFinishing());
    }

    /** 填验证码与两次密码，勾选条款 */
    private static void fill(Activity a, String code, String password) {
        ((TextView) a.findViewById(R.id.et_verification)).setText(code);
        ((TextView) a.findViewById(R.id.et_password)).setText(password);
        ((TextView) a.findViewById(R.id.et_comfirmPassword)).setText(password);
        ((CheckBox) a.findViewById(R.id.cb_agreeCompanyRule)).setChecked(true);
    }

    /** 后台已注册、本会话未登录的用户（密码 123456） */
    private static State.User registered(String phone) {
        // Made through logInAs and then undone: the session's user becomes 0 and the login flag is
        // cleared, so the user exists but nobody is logged in.
        State.User u = logInAs(phone);
        backend.state().sessions.put(BaseApplication.session_id, 0);
        BaseApplication.getInstance().setIsLogin(false);
        return u;
    }

    private static State.User sessionUser() {
        // Which backend user the app's current session id belongs to; the tests expect null while
        // the session is mapped to 0.
        return backend.state().sessionUser(BaseApplication.session_id);
    }

    /** 游客在欢迎页点一个入口，进入主界面 */
    private static MainActivity guestMain(int button) {
        // Each call builds a fresh welcome screen; the chosen button opens MainActivity, which in
        // turn starts the account screen the callers take next.
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.findViewById(button).performClick();
        return next(w, MainActivity.class);
    }

    /** 已登录：欢迎页的登录检查通过后直接打开主界面 */
    private static MainActivity loggedInMain() {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The login check waits for a reply, so the helper waits for the welcome screen to finish
        // before it reads the intent it started.
        idleUntil(w::isFinishing);
        return next(w, MainActivity.class);
    }

    /** 切到“我”，返回该页的视图 */
    private static View me(MainActivity main) {
        main.findViewById(R.id.my_box).performClick();
        // The Me fragment may only be added once the looper runs, so the wait is on the fragment
        // manager finding the guide_member tag.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("guide_member") != null);
        return main.getSupportFragmentManager().findFragmentByTag("guide_member").getView();
    }

    /** from 打开的下一个界面应是 c，按 Android 的方式建立它 */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken once; its class must match before it is built with that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** done 已关闭，Android 把它的结果交给打开它的 caller */
    private static void returnResult(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // done.getIntent() is the intent that started it, so the caller receives the result code
        // and data as if the request had come back.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickFor(Activity a, int id, String toast) {
        // Cleared first so that a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitToast(toast);
    }

    private static void waitToast(String toast) {
        // Waits for any toast and then requires the expected text, so a wrong message fails at
        // once instead of timing out.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
