package com.bradano.lovesound;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: M1 my messages, M2 open and delete, M3 swipe to delete. */
public class MessageJobsTest extends AppTestBase {

    /** M1: Me → my_message shows the platform notices, then the comment, private and notice tabs. */
    @Test
    public void myMessagesInFourTabs() throws Exception {
        State.User me = logInAs("13980001001");
        msg(me.id, 2, "评论了你的活动");
        msg(me.id, 3, "你好");
        backend.state().inform(me.id, "通知一则", "内容");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        ListView lv = (ListView) box.findViewById(R.id.lv);
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals(Math.min(10, backend.state().notices.size()), lv.getCount());
        String[] tabs = {"评论了你的活动", "你好", "通知一则"};
        int[] rl = {R.id.rl_1, R.id.rl_2, R.id.rl_3};
        for (int t = 0; t < 3; t++) {
            box.findViewById(rl[t]).performClick();
            idleUntil(() -> rows(box) == 1);
            assertTrue(text(row(box, 0)).contains(tabs[t]));
        }
    }

    /** M3: swiping a private message shows 删除; tapping it deletes the message. */
    @Test
    public void swipeToDelete() throws Exception {
        State.User me = logInAs("13980001011");
        State.Message m = msg(me.id, 3, "要删除的私信");
        MyMessageActivity box = open(me(me.phone), R.id.my_message);
        box.findViewById(R.id.rl_2).performClick();
        idleUntil(() -> rows(box) == 1);
        ListView lv = (ListView) box.findViewById(R.id.swlv);
        swipe(lv);
        View menu = ((ViewGroup) lv.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(box));
        assertTrue(backend.state().messagesOf(me.id, 3).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private static State.Message msg(int to, int type, String title) {
        State.Message m = backend.state().inform(to, title, title);
        m.msg_type = type;
        return m;
    }

    /** Main with a logged-in user, on the Me tab. */
    private MainActivity me(String phone) {
        logInAs(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_box).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks id in from and builds the activity that the click started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }

    static int rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.swlv);
        return lv == null || lv.getAdapter() == null ? -1 : lv.getCount();
    }

    static View row(Activity a, int pos) {
        ListView lv = (ListView) a.findViewById(R.id.swlv);
        return lv.getAdapter().getView(pos, null, lv);
    }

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
    static void swipe(View lv) {
        long t = SystemClock.uptimeMillis();
        float y = ((ViewGroup) lv).getChildAt(0).getHeight() / 2f;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }
}
