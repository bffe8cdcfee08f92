package com.veldetro.drop.bluetooth.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.lock.LePhone;
import com.veldetro.stubs.lock.LockGatt;
import com.veldetro.stubs.lock.LockStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = LePhone.class, shadows = LockGatt.class)
public class LockBleJobsTest extends AppHost {
    private LockStandIn lock;

    @Before
    public void radioOn() {
        lock = phoneNear(new LockStandIn("LK0000000004", "C0:FF:EE:00:00:04", "Lk4-Access-Key-0004", "1.2.0", true));
    }

    /** The next test's app starts as a new process would: no Bluetooth framework, no peripherals known. */
    /** Radio on, location granted, the app's bound service started by the host, the lock advertising. */
    public static LockStandIn phoneNear(LockStandIn lock) {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(null));
        return lock.advertise();
    }

    /**
     * From the app's start the lock is found by scan, authenticated (HMAC) and read as locked;
     * a tap on its tile unlocks the stand-in and the tile's state follows; a turn by hand is notified.
     */
    @Test
    public void scanConnectAuthenticateAndUnlockFromTile() throws Exception {
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        Device2 tile = Device2.findDevice("LK0000000004");
        waitFor(0, tile);
        AppServices.getSessionManager().getDeviceView(tile, home).onDeviceClicked();
        waitFor(1, tile);
        assertFalse(lock.isLocked());
        lock.turnByHand(true);
        waitFor(0, tile);
    }

    /** With the radio off the lock's tile carries the Bluetooth-off prompt and its tap target. */
    @Test
    public void radioOffShowsBluetoothOffPrompt() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        LockDevice tile = (LockDevice) Device2.findDevice("LK0000000004");
        waitFor(4, tile);
        assertEquals(home.getString(R.string.bluetooth_off), tile.getBluetoothErrorMessage(home, 4));
        assertEquals("bluetooth_off_error_tag", tile.getBluetoothErrorTag(4));
    }

    /**
     * A lock not heard: the app's scan times out and the tile's out-of-range prompt opens the
     * app's dialog; with the location permission taken away the tile's prompt asks for it.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void outOfRangeAndLocationPrompts() throws Exception {
        lock.outOfRange();
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        LockDevice tile = (LockDevice) Device2.findDevice("LK0000000004");
        run(5); // the app's scan gives up after 15 s
        waitFor(8, tile);
        run(1); // the tile redraws each second
        home.getWindow().getDecorView().findViewWithTag("bluetooth_out_of_range_error_tag").performClick();
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(home.getString(R.string.bluetooth_out_of_range_error), dialog.getMessage());
        assertEquals("Front Door Lock", dialog.getTitle());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        waitFor(5, tile);
        run(1);
        home.getWindow().getDecorView().findViewWithTag("location_off_error_tag").performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    /** The tile's state, as it draws it, reaches the expected code. */
    private static void waitFor(int state, Device2 tile) throws InterruptedException {
        for (int i = 0; i < 30 && tile.getCurrentDoorState() != state; i++) run(0.5);
        assertEquals(state, tile.getCurrentDoorState());
    }
}
