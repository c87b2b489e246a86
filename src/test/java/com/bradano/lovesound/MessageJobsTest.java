/*
 * Robolectric tests of the message box, private messages and feedback, run against backend state
 * they seed with inform() or direct list edits and then inspect. MyMessageActivity shows platform
 * notices in its first list (lv); its tabs rl_1 to rl_3 show messages of types 2, 3 and 4 in a
 * second, swipeable list (swlv). Tests click into screens with open() and started(), which build
 * each activity from the next Intent the shadow recorded. rows(), row() and text() read list rows
 * back as text. pullUp() and swipe() synthesize touch gestures, and online() switches the shadow
 * network. Waits on backend replies go through idleUntil.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: my messages, open and delete, swipe to delete. */
public class MessageJobsTest extends AppTestBase {

    /** Me → my_message shows the platform notices, then the comment, private and notice tabs. */
    @Test
    public void myMessagesInFourTabs() throws Exception {
        // Each test logs in with its own phone number, so messages seeded for one user stay out of
        // the others' boxes.
        State.User me = logInAs("13980001001");
        msg(me.id, 2, "评论了你的活动");
        msg(me.id, 3, "你好");
        backend.state().inform(me.id, "通知一则", "内容");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        ListView lv = (ListView) box.findViewById(R.id.lv);
        idleUntil(() -> lv.getAdapter() != null);
        // The first tab lists the platform notices, one page of at most 10.
        assertEquals(Math.min(10, backend.state().notices.size()), lv.getCount());
        String[] tabs = {"评论了你的活动", "你好", "通知一则"};
        int[] rl = {R.id.rl_1, R.id.rl_2, R.id.rl_3};
        for (int t = 0; t < 3; t++) {
            box.findViewById(rl[t]).performClick();
            // Each tab lists only its own type, so exactly one of the three seeded messages shows.
            idleUntil(() -> rows(box) == 1);
            assertTrue(text(row(box, 0)).contains(tabs[t]));
        }
    }

    /** In tabs 2–4 swiping a row shows 删除; tapping it deletes the message and its row goes. */
    @Test
    public void swipeToDelete() throws Exception {
        State.User me = logInAs("13980001011");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        int[] rl = {R.id.rl_1, R.id.rl_2, R.id.rl_3};
        for (int t = 0; t < 3; t++) {
            // Types 2, 3 and 4 go with tabs rl_1, rl_2 and rl_3 in turn.
            State.Message m = msg(me.id, t + 2, "要删除的消息");
            box.findViewById(rl[t]).performClick();
            idleUntil(() -> rows(box) == 1);
            ListView lv = (ListView) box.findViewById(R.id.swlv);
            swipe(lv);
            // The swipe reveals the row's second child, the menu whose first child is the delete
            // action.
            View menu = ((ViewGroup) lv.getChildAt(0)).getChildAt(1);
            assertEquals(View.VISIBLE, menu.getVisibility());
            // Clears the previous pass's success toast so the wait below cannot pass on it.
            ShadowToast.reset();
            ((ViewGroup) menu).getChildAt(0).performClick();
            idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!backend.state().messages.contains(m));
            // The deleted message's row is gone from the list.
            assertEquals(0, rows(box));
        }
    }

    /** Back on tabs 2–4 while their reload fails (no network), the rows shown still open. */
    @Test
    public void rowsOpenWhenTheReloadFails() throws Exception {
        State.User me = logInAs("13980001071");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        int[] rl = {R.id.rl_1, R.id.rl_2, R.id.rl_3};
        for (int t = 0; t < 3; t++) {
            msg(me.id, t + 2, "消息" + t);
            box.findViewById(rl[t]).performClick();
            idleUntil(() -> rows(box) == 1);
            online(false);
            // Leaving for the first tab and coming back makes the tab reload while offline, so
            // that reload fails.
            for (int tab : new int[]{R.id.rl_0, rl[t]}) {
                box.findViewById(tab).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            ((ListView) box.findViewById(R.id.swlv)).performItemClick(null, 0, 0);
            assertEquals("消息" + t, this.<MessageDetailActivity>started(box).tv_title.getText().toString());
            // Restores the network for the next pass.
            online(true);
        }
    }

    /** A notice opens in the detail page; its delete icon, after the confirm, deletes it. */
    @Test
    public void openMessageAndDelete() throws Exception {
        State.User me = logInAs("13980001021");
        State.Message m = backend.state().inform(me.id, "系统通知", "通知内容");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        ListView pa = (ListView) box.findViewById(R.id.lv);
        idleUntil(() -> pa.getAdapter() != null);
        pa.performItemClick(null, 0, 0);
        // A platform notice opens with its delete icon hidden.
        assertEquals(View.INVISIBLE, this.<MessageDetailActivity>started(box).iv_delete.getVisibility());
        box.findViewById(R.id.rl_3).performClick();
        idleUntil(() -> rows(box) > 0);
        ((ListView) box.findViewById(R.id.swlv)).performItemClick(null, 0, 0);
        // Peeking leaves the Intent queued for started(); the copy kept here later rebuilds the
        // detail of the already deleted message.
        Intent i = shadowOf(box).peekNextStartedActivity();
        MessageDetailActivity detail = started(box);
        assertEquals("系统通知", detail.tv_title.getText().toString());
        assertEquals("通知内容", detail.tv_content.getText().toString());
        confirm(detail.iv_delete);
        idleUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.state().messages.contains(m));
        // deleting it again: the server's refusal shows and the page stays
        MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, i).setup().get();
        confirm(again.iv_delete);
        // Deleting a message that no longer exists brings the server's refusal toast and keeps the
        // page open.
        idleUntil(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }

    /** Homepage → tv_privateMessage; title and content checked; it lands in the recipient's tab 3. */
    @Test
    public void sendPrivateMessage() throws Exception {
        State.User to = logInAs("13980001032");
        // The recipient logs in first only to exist; the sender logs in last and is the current
        // user.
        State.User me = logInAs("13980001031");
        PersonalHomepageActivity home = homepage(to);
        SendPrivateMessageActivity send = open(home, R.id.tv_privateMessage);
        assertEquals("留言给:" + to.user_name, send.tv_sendTo.getText().toString());
        send.tv_submit.performClick();
        // Title is checked before content.
        assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
        send.et_messageTitle.setText("问候");
        send.tv_submit.performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        send.et_messageContent.setText("周末一起去敬老院吧");
        send.tv_submit.performClick();
        idleUntil(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // me(to.phone) switches the login to the recipient.
        MyMessageActivity box = open(me(to.phone), R.id.my_message);
        box.findViewById(R.id.rl_2).performClick();
        idleUntil(() -> rows(box) == 1);
        // text() ends each TextView's text with a newline, so this checks that some view's text
        // ends with the sender's name.
        assertTrue(text(row(box, 0)).contains(me.user_name + "\n"));
        assertTrue(text(row(box, 0)).contains("周末一起去敬老院吧"));
    }

    /** Me → my_feedback → iv_title_3; checks, a suggestion; the record reloads with it. */
    @Test
    public void leaveFeedbackAndSeeRecord() throws Exception {
        State.User me = logInAs("13980001041");
        MessageFeedbackRecordActivity record = open(me(me.phone), R.id.my_feedback);
        idleUntil(() -> record.lv.getAdapter() != null);
        assertEquals(0, record.lv.getCount());
        record.iv_title_3.performClick();
        // The record starts the form for a result; the same Intent is handed to receiveResult
        // below so the result matches that request.
        Intent i = shadowOf(record).getNextStartedActivityForResult().intent;
        LeaveMessageActivity leave = Robolectric.buildActivity(LeaveMessageActivity.class, i).setup().get();
        leave.tv_submit.performClick();
        assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
        leave.et_messageTitle.setText("建议增加夜间活动");
        leave.tv_submit.performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        leave.et_messageContent.setText("下班后也想参加");
        // Selecting the suggestion option is what stores type "2", as checked at the end.
        leave.rl_suggest.performClick();
        leave.tv_submit.performClick();
        idleUntil(leave::isFinishing);
        assertEquals("留言成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Relays the form's result to the record, which then reloads its list.
        shadowOf(record).receiveResult(i, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
        idleUntil(() -> record.lv.getCount() == 1);
        assertTrue(text(record.lv.getAdapter().getView(0, null, record.lv)).contains("建议增加夜间活动"));
        State.Feedback f = backend.state().feedbacks.get(backend.state().feedbacks.size() - 1);
        assertEquals(me.id + "/2", f.user_id + "/" + f.type);
    }

    /** After a pull up to page 2, a new message reloads the record from page 1, newest first. */
    @Test
    public void feedbackRecordReloadsFromPageOne() throws Exception {
        State.User me = logInAs("13980001051");
        for (int n = 0; n < 11; n++) {
            State.Feedback f = new State.Feedback();
            f.id = backend.state().nextId();
            f.user_id = me.id;
            f.type = "1";
            f.title = "旧留言" + n;
            // An earlier add_time sorts the new message ahead of these, given the newest-first
            // order.
            f.add_time = State.now() - 60;
            backend.state().feedbacks.add(f);
        }
        MessageFeedbackRecordActivity record = open(me(me.phone), R.id.my_feedback);
        idleUntil(() -> record.lv.getCount() == 10);
        pullUp(record.ptrv);
        idleUntil(() -> record.lv.getCount() == 11);
        record.iv_title_3.performClick();
        Intent i = shadowOf(record).getNextStartedActivityForResult().intent;
        LeaveMessageActivity leave = Robolectric.buildActivity(LeaveMessageActivity.class, i).setup().get();
        leave.et_messageTitle.setText("新留言");
        leave.et_messageContent.setText("晚上也想参加");
        leave.tv_submit.performClick();
        idleUntil(leave::isFinishing);
        shadowOf(record).receiveResult(i, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
        // Waits for any change from 11; a reload from page 1 then shows exactly 10 rows with the
        // new message first.
        idleUntil(() -> record.lv.getCount() != 11);
        assertEquals(10, record.lv.getCount());
        assertTrue(text(record.lv.getAdapter().getView(0, null, record.lv)).contains("新留言"));
    }

    /** Paging of the message tabs: pulling up loads page 2 after page 1; past the last page a toast. */
    @Test
    public void messagesPageByPullingUp() throws Exception {
        State.User me = logInAs("13980001061");
        for (int n = 0; n < 11; n++) {
            msg(me.id, 3, "私信" + n);
        }
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        box.findViewById(R.id.rl_2).performClick();
        idleUntil(() -> rows(box) == 10);
        pullUp(box.findViewById(R.id.ptrv));
        idleUntil(() -> rows(box) == 11);
        // The newest message comes first, so row 10, the last on page 2, is the first one seeded.
        assertTrue(text(row(box, 10)).contains("私信0"));
        pullUp(box.findViewById(R.id.ptrv));
        assertEquals("没有更多内容啦!", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** The device's network on (Wi-Fi) or off. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A message of msg_type type in the box of user to. */
    private static State.Message msg(int to, int type, String title) {
        // The title also serves as the content.
        State.Message m = backend.state().inform(to, title, title);
        m.msg_type = type;
        return m;
    }

    /** Main with a logged-in user, on the Me tab. */
    static MainActivity me(String phone) {
        // Switches the current login to phone. Unlike MeSteps.me, this does not wait for the
        // member reply.
        logInAs(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_box).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks id in from and builds the activity that the click started. */
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return started(from);
    }

    /**
     * Consumes the next started Intent and builds its activity fully set up; the Intent must name
     * its component.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }

    /** The homepage of user, loaded. */
    static PersonalHomepageActivity homepage(State.User user) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class)
                .putExtra("user_id", "" + user.id);
        PersonalHomepageActivity home = Robolectric.buildActivity(PersonalHomepageActivity.class, i).setup().get();
        // The homepage counts as loaded once its name view has text.
        idleUntil(() -> home.tv_name.getText().length() > 0);
        return home;
    }

    /** The list scrolled to its end, then a finger pulling it up. */
    static void pullUp(View ptrv) {
        // Takes the child at index 1 of the pull view as the list it wraps.
        ListView lv = (ListView) ((ViewGroup) ptrv).getChildAt(1);
        lv.setSelection(lv.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A 300 px upward drag with events 50 ms apart.
        int[] ys = {400, 380, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) {
            ptrv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, actions[k], 100, ys[k], 0));
        }
    }

    /** Clicks v and the confirm dialog's 确定. */
    static void confirm(View v) {
        v.performClick();
        // Presses the positive button of the latest dialog, which v's click must have shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static int rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.swlv);
        // Returns -1 while swlv is absent or has no adapter yet, so waits for counts such as 0 or
        // 1 cannot pass before data arrives.
        return lv == null || lv.getAdapter() == null ? -1 : lv.getCount();
    }

    static View row(Activity a, int pos) {
        ListView lv = (ListView) a.findViewById(R.id.swlv);
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * Flattens a view tree depth-first in child order, adding a newline after each TextView.
     * Example: a row with texts "A" and "B" gives "A\nB\n"; other leaf views add nothing.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A leftward swipe over the first row, as a finger would make it. */
    static void swipe(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // Touches the middle of the first row and moves from x 250 to x 100, 150 px leftward, with
        // events 50 ms apart.
        float y = lv.getChildAt(0).getHeight() / 2f;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }
}
