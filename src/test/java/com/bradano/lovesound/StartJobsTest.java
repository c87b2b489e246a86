/*
 * Checks the app's start-up behaviour against the backend held by AppTestBase: Welcome's login
 * check, banner carousel and entry buttons, Main's tabs and update check, and exiting with Back
 * twice. Activities are built with Robolectric, conditions are passed to idleUntil, carousel time
 * is moved with the main looper's idleFor, and started intents are read from shadows rather than
 * launched. Backend replies and the update check are detected through ShadowLog tags. Data put
 * into backend.state() before an activity is built is what the assertions expect to see.
 */
package com.bradano.lovesound;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the start: auto-login, Welcome's banner and entries, Main's tabs, update check, exit. */
public class StartJobsTest extends AppTestBase {

    /** The user allowed the permissions that Welcome asks for at start. */
    @Before
    public void grantPermissions() {
        // Runs before every test, so each activity built below already holds both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /** A guest stays on Welcome; a session the backend knows as logged in goes to Main. */
    @Test
    public void welcomeSkipsToMainForALoggedInSession() {
        WelcomeActivity guest = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits for the logged checkForLogin reply, so the asserts see the guest after the backend
        // answered.
        idleUntil(() -> replied("User/checkForLogin"));
        assertFalse(guest.isFinishing());
        assertNull(shadowOf(guest).getNextStartedActivity());

        logInAs("13937000001");
        WelcomeActivity known = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleUntil(known::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(known).getNextStartedActivity().getComponent().getClassName());
    }

    /** The backend's banners with one dot each, moving every 5 s until Welcome is gone; the four entries. */
    @Test
    public void welcomeShowsBannersAndOpensTheChosenEntry() {
        ActivityController<WelcomeActivity> wc = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = wc.get();
        idleUntil(() -> welcome.viewpager.getAdapter() != null);
        // Expected counts come from the backend's own banner list, one indicator dot per banner.
        int banners = backend.state().welcomeBanners.size();
        assertEquals(banners, welcome.viewpager.getAdapter().getCount());
        assertEquals(banners, welcome.indicator.getChildCount());
        assertEquals(0, welcome.viewpager.getCurrentItem());
        // Advances the looper clock 5 s and runs what fell due: one carousel step, 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, welcome.viewpager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The modulo handles wrap-around: with 2 banners the second step lands on 0, with 3 or
        // more on 2.
        assertEquals(2 % banners, welcome.viewpager.getCurrentItem());

        TextView[] entries = {welcome.tv_phoneLogin, welcome.tv_quickLogin, welcome.tv_phoneRegister, welcome.tv_look};
        // Parallel to entries: each entry starts MainActivity, which during setup should start
        // then[i]; null, as for tv_look, means Main starts nothing.
        Class<?>[] then = {LoginActivity.class, LoginActivity.class, RegisterActivity.class, null};
        for (int i = 0; i < entries.length; i++) {
            entries[i].performClick();
            Intent toMain = shadowOf(welcome).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(then[i] == null ? null : then[i].getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
        assertTrue(welcome.isFinishing());
        // After destroy, another 5 s must leave the pager where it was, proving the carousel timer
        // stopped.
        wc.pause().stop().destroy();
        int at = welcome.viewpager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(at, welcome.viewpager.getCurrentItem());
    }

    /** Tabs: Home, Organization and Activity lists from the backend; "+" for a guest; Me. */
    @Test
    public void mainTabsShowTheBackendsData() {
        State st = backend.state();
        // Gets a unique id from nextId, runs from today until 86400 s later, and is expected at
        // row 1 of the home list.
        State.Activity fresh = new State.Activity();
        fresh.id = st.nextId();
        fresh.title = "i3新活动" + fresh.id;
        fresh.star_time = State.today();
        fresh.end_time = State.today() + 86400;
        fresh.add_time = State.now();
        st.activities.add(fresh);
        List<State.User> groups = new ArrayList<>();
        // Users with name_check "3" are the organizations; the list shows at most 10, e.g. 14
        // groups give 10 rows, 4 give 4.
        for (State.User u : st.users) {
            if ("3".equals(u.name_check)) {
                groups.add(u);
            }
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(fresh.title, firstRow(main, 1, R.id.title));
        main.findViewById(R.id.team_box).performClick();
        assertEquals(groups.get(0).user_name, firstRow(main, 0, R.id.tv_name));
        assertEquals(Math.min(10, groups.size()), ((ListView) main.findViewById(R.id.listview)).getCount());
        main.findViewById(R.id.activity_box).performClick();
        assertEquals(fresh.title, firstRow(main, 1, R.id.title));

        // Nobody is logged in yet, so the "+" tab starts LoginActivity.
        main.findViewById(R.id.public_box).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // integral is set on the backend's user before the Me tab loads, so the tab must show
        // "37".
        State.User me = logInAs("13937000002");
        me.integral = 37;
        main.findViewById(R.id.my_box).performClick();
        // The name view may not exist until the Me page appears, hence the null check inside the
        // condition.
        idleUntil(() -> main.findViewById(R.id.name) != null
                && me.user_name.equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        assertEquals("37", ((TextView) main.findViewById(R.id.noise)).getText().toString());
    }

    /** The update check runs through UpdateManager and the stand-in; no newer version, no dialog. */
    @Test
    public void updateCheckShowsNoDialogWithoutANewVersion() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The UpdateManager log line marks the check as finished; with no newer version no
        // AlertDialog may exist.
        idleUntil(() -> ShadowLog.getLogsForTag("UpdateManager").stream()
                .anyMatch(l -> l.msg.contains("OnCheckNeedUpdateInfo")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Back once shows the exit toast; Back again within 2 s leaves (Welcome and Main). */
    @Test
    public void backTwiceLeavesTheApp() {
        for (Class<? extends Activity> c : Arrays.asList(WelcomeActivity.class, MainActivity.class)) {
            Activity screen = Robolectric.buildActivity(c).setup().get();
            // Reset for each screen so the toast read below is from this screen's first Back.
            ShadowToast.reset();
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(screen.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // No looper time passes between the two presses, so the second one falls inside the 2
            // s window.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        }
    }

    private static boolean replied(String path) {
        // Substring match on any message under the Response tag.
        return ShadowLog.getLogsForTag("Response").stream().anyMatch(l -> l.msg.contains(path));
    }

    /** Text of view id in the row at position of the list now shown, once the list is filled. */
    private static String firstRow(Activity main, int position, int id) {
        // Waits until the shown list has an adapter and more than position rows, e.g. position 1
        // needs at least 2.
        idleUntil(() -> {
            ListView lv = main.findViewById(R.id.listview);
            return lv.getAdapter() != null && lv.getCount() > position;
        });
        ListView lv = main.findViewById(R.id.listview);
        // Builds a fresh row view (null convertView) from the adapter instead of reading on-screen
        // children, so the row need not be laid out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }
}
