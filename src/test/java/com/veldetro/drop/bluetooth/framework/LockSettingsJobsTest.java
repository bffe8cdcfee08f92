package com.veldetro.drop.bluetooth.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.lock.LePhone;
import com.veldetro.stubs.lock.LockGatt;
import com.veldetro.stubs.lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A class of its own (a JVM of its own): the manifest's lifecycle provider is installed as Android
 * does at process start (Robolectric does not), so the app sees itself come to the foreground once
 * and starts its encrypted pipe manager, which the settings screen's lock reads go through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LePhone.class, shadows = LockGatt.class)
public class LockSettingsJobsTest extends AppHost {

    /**
     * A long press on the lock's row opens its settings, filled from the lock's state (battery,
     * firmware) once the range check and GET_STATE pass; a new name is saved in the cloud and shown
     * when the settings open again; the battery help leads through remove cap and change batteries;
     * delete, confirmed, removes the lock from the cloud.
     */
    @Test
    public void lockSettingsRenameAndDelete() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000004", "C0:FF:EE:00:00:04", "Lk4-Access-Key-0004", "1.2.0", true));
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        AddDeviceActivity settings = openLockSettings(home);
        assertEquals("1.2.0", ((TextView) settings.findViewById(R.id.text_firmware_value)).getText().toString());
        assertEquals("90%", ((TextView) settings.findViewById(R.id.text_battery_value)).getText().toString());
        ((EditText) settings.findViewById(R.id.edit_deviceedit_device_name)).setText("Back Door");
        settings.findViewById(R.id.button_right).performClick();
        SignedInHost.until(settings::isFinishing);
        assertEquals("Back Door", cloud.state().locks.get("LK0000000004").get("name").getAsString());
        settings = openLockSettings(home);
        assertEquals("Back Door", ((EditText) settings.findViewById(R.id.edit_deviceedit_device_name)).getText().toString());
        settings.findViewById(R.id.text_battery_value).performClick(); // help: what you need
        run(0.5);
        settings.findViewById(R.id.button_action).performClick(); // remove the cap
        run(0.5);
        settings.findViewById(R.id.button_setup_next).performClick(); // change the batteries
        run(0.5);
        assertEquals(settings.getString(R.string.pull_ribbon_for_easy_removal), ((TextView) settings.findViewById(R.id.text_setup_message)).getText().toString());
        settings.findViewById(R.id.button_setup_next).performClick();
        assertTrue(settings.isFinishing());
        settings = openLockSettings(home);
        settings.findViewById(R.id.delete_lock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInHost.until(settings::isFinishing);
        assertNull(cloud.state().locks.get("LK0000000004"));
        assertNull(Device2.findDevice("LK0000000004"));
    }

    /** Long-presses the lock's row on the home list and starts the screen the app opens. */
    private static AddDeviceActivity openLockSettings(HomeTabsActivity home) throws Exception {
        ListView list = home.findViewById(R.id.devices_view);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((Device2) list.getItemAtPosition(i)).isLock()) row.findViewById(R.id.layout_devicelist_swipe_row).performLongClick();
        }
        AddDeviceActivity settings = SignedInHost.next();
        run(4);
        return settings;
    }
}
