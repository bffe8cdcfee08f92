package com.veldetro.start;

import android.os.Looper;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.stubs.cloud.CloudStandIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Shadows;

/**
 * The host's part for tests that start the app: the cloud stand-in on loopback, the setting that
 * points the app at it (before Robolectric creates MyQApplication), and a main looper that runs
 * while real time passes, so that answers from the stand-in's threads arrive. Robolectric makes a
 * new Application for each test but keeps static state; AppServices keeps the first application
 * for the process, so after each test it is let go, as a new process would start without it.
 */
public abstract class AppHost {
    protected static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() {
        cloud = CloudStandIn.start();
        System.setProperty("myq.host", cloud.host());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        System.clearProperty("myq.host");
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        Field services = AppServices.class.getDeclaredField("instance");
        services.setAccessible(true);
        services.set(null, null);
    }

    public static void run(double seconds) throws InterruptedException {
        for (long t = 0; t < seconds * 1000; t += 100) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
