/*
 * Drives likes, sign-ups, favourites, comments and sharing from the main list and from an
 * activity's web page, then reads the backend State to see what was stored. The comment and
 * favourite helpers seed the backend directly, while newActivity, startMain, row, next,
 * toastAfter, pull, tap, started and DAY come in through the static import of BrowseJobsTest. The
 * paging tests expect 10 rows per page: the first load shows 10, one pull loads the rest, and a
 * further pull only shows the no-more toast. pastTheLastPage covers the server's page count
 * shrinking between loads.
 */
package com.bradano.lovesound;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.base.Contact;
import com.bradano.widget.PullToRefreshView;
import com.bradano.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.bradano.lovesound.BrowseJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What a user does with an activity, against the backend stand-in. */
public class ActivityActionsTest extends AppTestBase {

    /**
     * Adds a comment straight to the backend with a fresh id and the current time, bypassing the
     * app; it is returned so a test can remove it later.
     */
    static State.Comment comment(State.Activity a, int userId, String content) {
        State.Comment c = new State.Comment();
        c.id = backend.state().nextId();
        c.activity_id = a.id;
        c.user_id = userId;
        c.content = content;
        c.add_time = State.now();
        backend.state().comments.add(c);
        return c;
    }

    /**
     * Records on the backend that userId has favourited the activity, without going through the
     * app.
     */
    static void favourite(State.Activity a, int userId) {
        State.Favourite f = new State.Favourite();
        f.activity_id = a.id;
        f.user_id = userId;
        f.add_time = State.now();
        backend.state().favourites.add(f);
    }

    /** Me 页里的一项（登录用户） */
    static <T extends android.app.Activity> T fromMe(int id, Class<T> cls, State.User me) {
        // Opens the Me tab and waits until it shows this user's name, so the item clicked next
        // belongs to a loaded, logged-in page.
        MainActivity main = startMain();
        main.findViewById(R.id.my_box).performClick();
        idleUntil(() -> me.user_name.equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        main.findViewById(id).performClick();
        return next(main, cls);
    }

    @Test
    public void likeOnRowAndPageOncePerUser() {
        // In the list, row 2 is a and row 1 is b, as the like checks on a and b below show.
        State.Activity a = newActivity("AC1行", 0, DAY, "1");
        State.Activity b = newActivity("AC1页", 0, DAY, "1");
        State.User me = logInAs("13950000101");
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.listview);
        assertEquals("点赞成功", toastAfter(() -> row(lv, 2).findViewById(R.id.good_box).performClick()));
        assertEquals("1", text(row(lv, 2), R.id.good));
        // A second like from the same user is refused and the count stays at 1.
        assertEquals("您已经赞过了", toastAfter(() -> row(lv, 2).findViewById(R.id.good_box).performClick()));
        assertEquals("1", text(row(lv, 2), R.id.good));
        assertEquals(1, backend.state().likeCount(a));
        row(lv, 1).findViewById(R.id.main).performClick();
        WebviewActivity w = next(main, WebviewActivity.class);
        // On the web page the like goes through the and_clickLike call that tap makes.
        assertEquals("点赞成功", toastAfter(() -> tap(w, "and_clickLike")));
        assertTrue(backend.state().liked(b, me.id));
    }

    @Test
    public void signUpLoggedInWithStoredNameAndPhone() {
        State.Activity a = newActivity("AC2报名", 0, DAY, "2");
        State.User me = logInAs("13950000201");
        MainActivity main = startMain();
        // A logged-in sign-up sends no form: the stored entry carries the user's id and the phone
        // on record.
        assertEquals("报名成功", toastAfter(() -> row(main.findViewById(R.id.listview), 1).findViewById(R.id.apply).performClick()));
        State.SignUp s = backend.state().signUps.get(backend.state().signUps.size() - 1);
        assertEquals(a.id + " " + me.id + " " + me.phone, s.activity_id + " " + s.user_id + " " + s.phone);
        row(main.findViewById(R.id.listview), 1).findViewById(R.id.main).performClick();
        WebviewActivity w = next(main, WebviewActivity.class);
        // A second sign-up, this time from the page, is refused.
        assertEquals("您已报名该活动", toastAfter(() -> tap(w, "and_onlineJoin")));
    }

    @Test
    public void guestSignUpFormRefusesBadInput() {
        State.Activity a = newActivity("AC2游客", 0, DAY, "2");
        MainActivity main = startMain();
        row(main.findViewById(R.id.listview), 1).findViewById(R.id.apply).performClick();
        OnlineRegisterActivity f = next(main, OnlineRegisterActivity.class);
        // Each case fixes the field the one before broke; the last passes and is stored with user
        // id 0, as no one is logged in.
        String[][] cases = {{"", "", "参与人姓名不能为空!"}, {"张三", "", "参与人电话不能为空!!"},
                {"张三", "1395000", "请输入正确的电话格式!"}, {"张三", "13950000202", "报名成功"}};
        for (String[] c : cases) {
            f.et_participantName.setText(c[0]);
            f.et_participantPhone.setText(c[1]);
            assertEquals(c[2], toastAfter(() -> f.tv_submit.performClick()));
        }
        assertTrue(f.isFinishing());
        State.SignUp s = backend.state().signUps.get(backend.state().signUps.size() - 1);
        assertEquals(a.id + " 0 张三 13950000202", s.activity_id + " " + s.user_id + " " + s.name + " " + s.phone);
    }

    @Test
    public void guestLikeAndCommentGoToLoginAndEmptyCommentIsRefused() {
        State.Activity a = newActivity("C2游客", 0, DAY, "1");
        MainActivity main = startMain();
        // A guest's like is not sent; MainActivity is started again with openLogin set instead.
        row(main.findViewById(R.id.listview), 1).findViewById(R.id.good_box).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(started(main, MainActivity.class).getBooleanExtra("openLogin", false));
        LoveCommentActivity c = Robolectric.buildActivity(LoveCommentActivity.class,
                new Intent().putExtra("activity_id", "" + a.id)).setup().get();
        // Sending an empty comment from the keyboard is refused before the login check.
        assertEquals("内容不能为空!", toastAfter(() -> c.et_comment.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        c.et_comment.setText("游客评论");
        c.et_comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertTrue(started(c, MainActivity.class).getBooleanExtra("openLogin", false));
        // Neither the guest like nor the guest comment was stored, so both counts add up to 0.
        assertEquals(0, backend.state().commentCount(a.id) + backend.state().likeCount(a));
    }

    @Test
    public void favouriteFromRowAndPage() {
        State.Activity a = newActivity("FV1收藏", 0, DAY, "1");
        State.User me = logInAs("13950000401");
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.listview);
        assertEquals("收藏成功", toastAfter(() -> row(lv, 1).findViewById(R.id.collect).performClick()));
        assertTrue(backend.state().collected(a.id, me.id));
        // After the reply the row's icon switches to the collect_yes image.
        assertEquals(R.mipmap.collect_yes, shadowOf(((ImageView) row(lv, 1).findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
        // A second tap on the same row turns the favourite off again.
        assertEquals("已取消收藏", toastAfter(() -> row(lv, 1).findViewById(R.id.collect).performClick()));
        assertFalse(backend.state().collected(a.id, me.id));
        row(lv, 1).findViewById(R.id.main).performClick();
        WebviewActivity w = next(main, WebviewActivity.class);
        assertEquals("收藏成功", toastAfter(() -> tap(w, "and_collection")));
        assertTrue(backend.state().collected(a.id, me.id));
    }

    @Test
    public void myFavouritesPageAndOpen() {
        State.User me = logInAs("13950000402");
        State.Activity last = null;
        // Eleven favourites: the first page holds 10 and one pull loads the eleventh; last keeps
        // the one added last.
        for (int i = 0; i < 11; i++) {
            favourite(last = newActivity("FV2第" + i, 0, DAY, "1"), me.id);
        }
        MyFavoritesActivity f = fromMe(R.id.my_collect, MyFavoritesActivity.class, me);
        idleUntil(() -> f.lv.getCount() == 10);
        pull(f.ptrv, f.lv, -1000);
        idleUntil(() -> f.lv.getCount() == 11);
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(f.ptrv, f.lv, -1000)));
        View r = row(f.lv, 0);
        // Row 0 is the one added last, so the list runs newest first, and its check button opens
        // that activity.
        assertEquals("FV2第10", text(r, R.id.tv_ad_0));
        r.findViewById(R.id.tv_check).performClick();
        assertEquals("" + last.id, started(f, WebviewActivity.class).getStringExtra("activity_id"));
    }

    @Test
    public void removeFavouriteAfterConfirm() {
        State.User me = logInAs("13950000403");
        State.Activity a = newActivity("FV3删除", 0, DAY, "1");
        favourite(a, me.id);
        // Built directly, as the backend session already belongs to me after logInAs.
        MyFavoritesActivity f = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        idleUntil(() -> f.lv.getCount() == 1);
        row(f.lv, 0).findViewById(R.id.tv_delete).performClick();
        // Removal happens only after the confirm dialog's positive button; the list empties once
        // the reply is handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> f.lv.getCount() == 0);
        assertFalse(backend.state().collected(a.id, me.id));
    }

    @Test
    public void commentsOfActivityPageAndOpenCommenter() {
        State.Activity a = newActivity("C1评论", 0, DAY, "1");
        for (int i = 0; i < 11; i++) {
            // Every comment is by user 2, whose name the rows below show.
            comment(a, 2, "C1第" + i);
        }
        MainActivity main = startMain();
        row(main.findViewById(R.id.listview), 1).findViewById(R.id.comment_box).performClick();
        LoveCommentActivity c = next(main, LoveCommentActivity.class);
        idleUntil(() -> c.lv.getCount() == 10);
        assertEquals("绿色家园环保协会 C1第10", text(row(c.lv, 0), R.id.tv_name) + " " + text(row(c.lv, 0), R.id.tv_comment));
        pull(c.ptrv, c.lv, -1000);
        idleUntil(() -> c.lv.getCount() == 11);
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(c.ptrv, c.lv, -1000)));
        // Tapping a row opens that commenter's home page with the user id passed as a string.
        c.lv.performItemClick(null, 0, 0);
        assertEquals("2", started(c, PersonalHomepageActivity.class).getStringExtra("user_id"));
    }

    /** 第 1 页之后服务器上少了一条（drop）：上拉得到空的第 2 页（共 1 页），再上拉只提示没有更多 */
    static void pastTheLastPage(PullToRefreshView ptrv, ListView lv, Runnable drop) {
        // Ten rows on the first page with 11 items stored; after drop only 10 remain, so the
        // server reports a single page and the second load brings nothing.
        idleUntil(() -> lv.getCount() == 10);
        drop.run();
        pull(ptrv, lv, -1000);
        // The wait ends when the pull view's third child is gone, which handling the empty second
        // page causes.
        idleUntil(() -> ptrv.getChildAt(2).getVisibility() == View.GONE);
        assertEquals("没有更多内容啦!", toastAfter(() -> pull(ptrv, lv, -1000)));
    }

    /** Paging stops once the page passes the last one that the server reports */
    @Test
    public void listsStopPastTheLastPage() {
        State.User me = logInAs("13950000503");
        // Each list gets 11 items, one kept for dropping plus ten more; b's comments are written
        // by me so they also fill My comments.
        State.Activity a = newActivity("C1少一条", 0, DAY, "1"), b = newActivity("C3少一条", 0, DAY, "1");
        State.Comment ca = comment(a, 2, "少一条"), cb = comment(b, me.id, "少一条");
        favourite(b, me.id);
        for (int i = 0; i < 10; i++) {
            comment(a, 2, "少一条" + i);
            comment(b, me.id, "少一条" + i);
            favourite(newActivity("FV2少一条" + i, 0, DAY, "1"), me.id);
        }
        LoveCommentActivity c = Robolectric.buildActivity(LoveCommentActivity.class,
                new Intent().putExtra("activity_id", "" + a.id)).setup().get();
        pastTheLastPage(c.ptrv, c.lv, () -> backend.state().comments.remove(ca));
        MyCommentActivity mc = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        pastTheLastPage(mc.ptrv, mc.lv, () -> backend.state().comments.remove(cb));
        MyFavoritesActivity f = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        // For favourites the drop goes through the app's own delete, leaving 9 rows before the
        // pull.
        pastTheLastPage(f.ptrv, f.lv, () -> {
            row(f.lv, 0).findViewById(R.id.tv_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> f.lv.getCount() == 9);
        });
    }

    @Test
    public void postComment() {
        State.Activity a = newActivity("C2评论", 0, DAY, "1");
        State.User me = logInAs("13950000501");
        LoveCommentActivity c = Robolectric.buildActivity(LoveCommentActivity.class,
                new Intent().putExtra("activity_id", "" + a.id)).setup().get();
        c.et_comment.setText("C2很有意义");
        // Sending from the keyboard posts the comment, and the box is cleared after success.
        assertEquals("评论成功", toastAfter(() -> c.et_comment.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        assertEquals("", c.et_comment.getText().toString());
        State.Comment s = backend.state().comments.get(backend.state().comments.size() - 1);
        assertEquals(a.id + " " + me.id + " C2很有意义", s.activity_id + " " + s.user_id + " " + s.content);
    }

    @Test
    public void myComments() {
        State.User me = logInAs("13950000502");
        State.Activity a = newActivity("C3活动", 0, DAY, "1");
        comment(a, me.id, "C3我的评论");
        MyCommentActivity c = fromMe(R.id.my_comment, MyCommentActivity.class, me);
        idleUntil(() -> c.lv.getCount() == 1);
        View r = row(c.lv, 0);
        // A My comments row shows my name, the comment and the activity title, and its activity
        // area opens that activity's page.
        assertEquals(me.user_name + " C3我的评论 C3活动",
                text(r, R.id.tv_name) + " " + text(r, R.id.tv_comment) + " " + text(r, R.id.tv_ad_0));
        r.findViewById(R.id.rl_activity).performClick();
        assertEquals("" + a.id, started(c, WebviewActivity.class).getStringExtra("activity_id"));
    }

    /** 点分享后出现的面板：装了的平台才显示，点一个后返回分享结果的提示 */
    static String share(View button, int tap, int... shown) {
        // Only the length of shown is used: the first shown.length entries of all must be visible
        // and the rest gone.
        button.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        int[] all = {R.id.qq, R.id.qqZone, R.id.wechat, R.id.friend, R.id.sina};
        for (int i = 0; i < all.length; i++) {
            assertEquals(i < shown.length ? View.VISIBLE : View.GONE, d.findViewById(all[i]).getVisibility());
        }
        return toastAfter(() -> d.findViewById(tap).performClick());
    }

    @Test
    public void shareFromRowAndPage() {
        State.Activity a = newActivity("SH1分享", 0, DAY, "1");
        // Only QQ is installed, so the panel shows the QQ and Qzone entries and hides the other
        // three.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = startMain();
        ListView lv = main.findViewById(R.id.listview);
        assertEquals("分享成功", share(row(lv, 1).findViewById(R.id.share), R.id.qq, R.id.qq, R.id.qqZone));
        // The share request is read back from the UMShareAPI log; its last entry holds the
        // platform, link, title, description and thumbnail.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("UMShareAPI");
        assertEquals("share to QQ: url=" + Contact.HOST + "Activity/detail/activity_id/" + a.id
                + " title=SH1分享 description=活动介绍SH1分享 thumb=" + Contact.HOST + "Public/seed/activity_1.png",
                log.get(log.size() - 1).msg);
        row(lv, 1).findViewById(R.id.main).performClick();
        WebviewActivity w = next(main, WebviewActivity.class);
        // From the web page the share button is iv_title_3, and Qzone is picked this time.
        assertEquals("分享成功", share(w.iv_title_3, R.id.qqZone, R.id.qq, R.id.qqZone));
        log = ShadowLog.getLogsForTag("UMShareAPI");
        assertTrue(log.get(log.size() - 1).msg.startsWith("share to QZONE: url=" + Contact.HOST + "Activity/detail/activity_id/" + a.id));
    }
}
