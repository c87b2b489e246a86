package com.bradano;

import android.content.ComponentName;
import android.os.Looper;

import com.bradano.backend.BackendServer;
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
