package com.veldetro.start;

import android.os.Looper;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.lock.PeripheralManager;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.stubs.cloud.CloudStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests that start the app: the cloud stand-in on loopback, the setting that
 * points the app at it (before Robolectric creates MyQApplication), and a main looper that runs
 * while real time passes, so that answers from the stand-in's threads arrive. Robolectric makes a
 * new Application for each test but keeps static state; the app's singletons keep the first
 * application (and its Bluetooth and Wi-Fi state) for the process, so after each test they are let
 * go, as a new process would start without them.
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
    public void endProcess() {
        forgetProcessSingletons();
    }

    /** The app's singletons that keep the first Application (or its services) for the process. */
    static void forgetProcessSingletons() {
        ReflectionHelpers.setStaticField(AppServices.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothFramework.class, "instance", null);
        ReflectionHelpers.setStaticField(PeripheralManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WiFiSetupViewModel.ViewModelFactory.class, "instance", null);
    }

    public static void run(double seconds) throws InterruptedException {
        for (long t = 0; t < seconds * 1000; t += 100) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
