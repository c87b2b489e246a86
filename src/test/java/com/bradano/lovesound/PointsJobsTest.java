/*
 * Tests the points features: the daily sign-in on the Me tab, step counting from accelerometer
 * events, and converting steps into points on MySoundWaveActivity. start and me bring MainActivity
 * to the Me tab, either as a user set up with logInAs or as a guest. The tests change fields of
 * the backend's State.User and read them back to confirm what the server recorded. The step tests
 * reset the static StepDetector fields before calling walk, so counts start from zero. walk then
 * sends synthetic accelerometer events to the listeners registered with the SensorManager.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.bradano.backend.State;
import com.bradano.stepcounter.StepDetector;
import com.bradano.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily sign-in, step counting and exchange. */
public class PointsJobsTest extends AppTestBase {

    /** Welcome → Main: a logged-in user is forwarded by CHECKFORLOGIN, a guest taps 随便看看. */
    static ActivityController<MainActivity> start(boolean loggedIn) {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        if (loggedIn) {
            // A logged-in user is forwarded without a click, and the welcome screen finishes
            // itself; waiting for that ensures Main's intent has been started.
            idleUntil(w::isFinishing);
        } else {
            w.findViewById(R.id.tv_look).performClick();
        }
        // Returns the controller rather than the activity so that exchangeSteps can pause, stop
        // and restart Main later.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(w).getNextStartedActivity()).setup();
    }

    /** Main → Me tab, with the member summary loaded when logged in. */
    static View me(MainActivity main, boolean loggedIn) {
        main.findViewById(R.id.my_box).performClick();
        shadowOf(getMainLooper()).idle();
        View signin = main.findViewById(R.id.signin);
        // A guest does not wait; a logged-in user waits until the sign-in button becomes visible,
        // which shows that the member summary has loaded.
        idleUntil(() -> !loggedIn || signin.getVisibility() == View.VISIBLE);
        return signin;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(View v) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so the
        // tests can tell the signed and unsigned icons apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Walking: each step the acceleration rises above gravity and falls back, 500 ms apart. */
    static void walk(int steps) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Each step sends two events whose magnitudes straddle gravity (about 9.81): |(1,2,13)| =
        // √174 ≈ 13.19, then |(1,2,8)| = √69 ≈ 8.31.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < steps; i++) {
            for (int j = 0; j < 2; j++) {
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                        .setValues(new float[]{1f, 2f, j == 0 ? 13f : 8f})
                        .setTimestamp((i * 500L + j * 250L) * 1000000L).build());
            }
        }
    }

    @Test
    public void dailySignIn() {
        State.User u = logInAs("13990000001");
        MainActivity main = start(true).get();
        View signin = me(main, true);
        assertEquals(R.mipmap.me_signin_icon, icon(signin));
        signin.performClick();
        // The icon changes only after the backend replies, so the test waits for it before reading
        // the toast.
        idleUntil(() -> icon(signin) == R.mipmap.me_signin_2_icon);
        assertEquals("签到成功，声波+5", ShadowToast.getTextOfLatestToast());
        // Starting from 0 points, one sign-in shows 5 in the noise field.
        assertEquals("5", text(main, R.id.noise));
        // A second tap on the same day gives the already-signed toast and no new points, so
        // integral stays 5.
        signin.performClick();
        assertEquals("你已签到，请明天再签", ShadowToast.getTextOfLatestToast());
        assertEquals(5, u.integral);
    }

    @Test
    public void signInNeedsLoginAndOncePerDay() {
        MainActivity guest = start(false).get();
        me(guest, false).performClick();
        // A guest's tap on sign-in starts the login screen instead of signing in.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        State.User u = logInAs("13990000002");
        // The backend reads signDay in yyyy-MM-dd format; today's date means already signed, so
        // the signed icon shows from the start.
        u.signDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        MainActivity main = start(true).get();
        View signin = me(main, true);
        assertEquals(R.mipmap.me_signin_2_icon, icon(signin));
        signin.performClick();
        assertEquals("你已签到，请明天再签", ShadowToast.getTextOfLatestToast());
        // Lets any pending request finish before the test checks that integral is still 0.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, u.integral);
        // a new day, the app still open: back on Me the user signs in again
        u.signDay = "2000-01-01";
        // Leaving the Me tab is needed so that returning to it reloads the summary with the
        // changed signDay.
        main.findViewById(R.id.home_box).performClick();
        shadowOf(getMainLooper()).idle();
        me(main, true);
        idleUntil(() -> icon(signin) == R.mipmap.me_signin_icon);
        signin.performClick();
        idleUntil(() -> "签到成功，声波+5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, u.integral);
    }

    @Test
    public void stepsCounted() {
        // a fresh process: nothing counted yet
        StepDetector.CURRENT_SETP = 0;
        // converted is reset together with the step count, so no earlier test's value carries
        // over.
        StepDetector.converted = false;
        // The app is started before walking, because the events reach only the listeners already
        // registered by then.
        start(false);
        walk(10);
        assertEquals(10, StepDetector.CURRENT_SETP);
        // the service saves steps and distance on its own thread every few seconds
        idleUntil(() -> ShareUtil.GetStepCounter(app()) == 10 && ShareUtil.GetStepDistance(app()) == 7.5f);
    }

    @Test
    public void exchangeSteps() {
        StepDetector.CURRENT_SETP = 0;
        StepDetector.converted = false;
        State.User u = logInAs("13990000003");
        // 7 starting points, so converting 200 steps (+2) should give 9.
        u.integral = 7;
        ActivityController<MainActivity> mc = start(true);
        MainActivity main = mc.get();
        walk(250);
        // Waits until the saved counter reaches 250, because the sound wave screen shows the saved
        // value.
        idleUntil(() -> ShareUtil.GetStepCounter(app()) == 250);
        me(main, true);
        main.findViewById(R.id.noise_box).performClick();
        // Main goes to the background while MySoundWaveActivity is on top, and restart brings it
        // back later so the points are reloaded.
        mc.pause().stop();
        MySoundWaveActivity s = next(main, MySoundWaveActivity.class);
        assertEquals("250", s.tv_stepNumber.getText().toString());
        assertEquals("7", s.tv_soundWavePoint.getText().toString());
        // Steps convert at 100 per point: 200 steps give +2, which leaves 250 − 200 = 50 steps and
        // 7 + 2 = 9 points.
        PopupWindow p = convert(s, "200");
        idleUntil(() -> !p.isShowing());
        assertEquals("兑换成功，声波+2", ShadowToast.getTextOfLatestToast());
        assertEquals("50", s.tv_stepNumber.getText().toString());
        assertEquals("9", s.tv_soundWavePoint.getText().toString());
        assertEquals(50, ShareUtil.GetStepCounter(app()));
        assertEquals(9, u.integral);
        s.finish();
        // Returning to Main must refresh the noise field to the new total of 9.
        mc.restart().start().resume();
        idleUntil(() -> text(main, R.id.noise).equals("9"));
    }

    @Test
    public void exchangeChecksTheSteps() {
        // With 0 steps counted, even a valid multiple of 100 exceeds the steps available.
        StepDetector.CURRENT_SETP = 0;
        State.User u = logInAs("13990000004");
        MySoundWaveActivity s = Robolectric.buildActivity(MySoundWaveActivity.class).setup().get();
        convert(s, "150");
        assertEquals("请输入100的倍数!", ShadowToast.getTextOfLatestToast());
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and it gets the same error toast as
        // too few steps.
        convert(s, "3000000000");
        assertEquals("输入的步数有误,请重新输入!", ShadowToast.getTextOfLatestToast());
        PopupWindow p = convert(s, "100");
        assertEquals("输入的步数有误,请重新输入!", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // A refused conversion leaves the popup open.
        assertTrue(p.isShowing());
        assertEquals(0, u.integral);
    }

    /** Opens the exchange popup and submits the number of steps. */
    static PopupWindow convert(MySoundWaveActivity s, String steps) {
        s.tv_convertToSoundPoint.performClick();
        // The popup is read from the application shadow, which records the most recently shown
        // PopupWindow.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) p.getContentView().findViewById(R.id.et_convertNumber)).setText(steps);
        p.getContentView().findViewById(R.id.tv_confirmConvert).performClick();
        return p;
    }
}
