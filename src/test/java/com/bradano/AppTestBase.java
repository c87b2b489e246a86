package com.bradano;

import android.content.ComponentName;
import android.os.Looper;

import com.bradano.backend.BackendServer;
import com.bradano.backend.State;
import com.bradano.base.BaseApplication;
import com.bradano.stepcounter.StepCounterService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: one backend stand-in per test JVM, started before Contact loads
 * (Contact.HOST reads lovesound.host), and a bounded wait for replies delivered on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("lovesound.host", backend.host());
        }
    }

    /** The device hands MainActivity's bindService the step counter service's binder. */
    @Before
    public void provideStepCounterService() {
        StepCounterService service = Robolectric.buildService(StepCounterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StepCounterService.class),
                service.onBind(null));
        // BaseApplication asks the backend for a session id at start
        idleUntil(() -> !BaseApplication.session_id.isEmpty());
    }

    /** A user of the backend (made on first use) whose session this app now holds, logged in. */
    protected static State.User logInAs(String phone) {
        State state = backend.state();
        State.User user = state.userByPhone(phone);
        if (user == null) {
            user = new State.User();
            user.id = state.nextId();
            user.phone = phone;
            user.password = "123456";
            user.user_name = "用户" + phone.substring(7);
            state.users.add(user);
        }
        state.sessions.put(BaseApplication.session_id, user.id);
        BaseApplication.getInstance().setIsLogin(true);
        return user;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the reply");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
