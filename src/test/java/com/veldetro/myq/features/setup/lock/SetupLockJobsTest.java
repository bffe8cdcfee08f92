package com.veldetro.myq.features.setup.lock;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldetro.drop.bluetooth.framework.LockBleJobsTest;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = LePhone.class, shadows = LockGatt.class)
public class SetupLockJobsTest extends AppHost {

    /**
     * E2: discovery lists the new lock in range (not the account's registered one) under the printed
     * serial the cloud looks up; install help, direction and name lead to provisioning, which connects
     * over Bluetooth and adds the lock once with the entered name and the firmware read from the lock;
     * once the pipe is done and the device list holds the lock, the account's hubs are offered by name
     * (the app's lifecycle provider installed as Android does, so the pipe manager runs), and "No
     * thanks" ends on the success page.
     */
    @Test
    public void discoverNameAndAddLock() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000006", "C0:FF:EE:00:00:06", "Lk6-Access-Key-0006", "2.0.1", true));
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        SetupLockActivity setup = Robolectric.buildActivity(SetupLockActivity.class, new Intent(home, SetupLockActivity.class)).setup().get();
        run(3);
        ListView list = setup.findViewById(R.id.list_locks);
        assertEquals("LK-0000-0006", list.getItemAtPosition(0).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // install help
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // direction
        run(1);
        ((EditText) setup.findViewById(R.id.edit_lock_name)).setText("Back Door");
        setup.findViewById(R.id.button_setup_next).performClick();
        SignedInHost.until(() -> "setup_lock_choose_bhub".equals(setup.getContentTag()));
        JsonObject added = cloud.state().locks.get("LK0000000006");
        assertEquals("Back Door", added.get("name").getAsString());
        assertEquals("2.0.1", added.get("firmwareVersion").getAsString());
        assertEquals("Home Hub", ((ListView) setup.findViewById(R.id.list_devices)).getItemAtPosition(0).toString());
        setup.findViewById(R.id.button_setup_next).performClick(); // No thanks
        run(1);
        assertEquals("setup_device_success", setup.getContentTag());
        assertEquals(1, cloud.state().requests.stream().filter("POST /api/v5.2/Accounts/acc-1/Locks"::equals).count());
    }

    /**
     * E3 (an account with hub lock pairing on): opened as the hub list opens it (the lock and the
     * chosen hub), the pairing screen asks the cloud to pair them, polls the device list until the
     * lock names the hub, shows paired, and Next leads to the hub's install step.
     */
    @Test
    public void pairLockWithBluetoothHub() throws Exception {
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000004", "C0:FF:EE:00:00:04", "Lk4-Access-Key-0004", "1.2.0", true));
        cloud.state().device("LK0000000004").remove("parent_device_id");
        cloud.state().locks.get("LK0000000004").remove("hub");
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type,enable_bhub_lock_pairing");
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        Intent intent = new Intent(home, AddDeviceActivity.class).putExtra("target_fragment", "bhub_lock_pairing")
                .putExtra("gateway_id", "GW0300000001").putExtra("lock_id", "LK0000000004").putExtra("lock_serial_number", "LK0000000004");
        AddDeviceActivity pairing = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        SignedInHost.until(() -> pairing.findViewById(R.id.button_next).getVisibility() == View.VISIBLE);
        assertEquals("GW0300000001", cloud.state().locks.get("LK0000000004").get("hub").getAsString());
        pairing.findViewById(R.id.button_next).performClick();
        run(0.5);
        assertEquals("bhub_lock_pairing_success", pairing.getContentTag());
    }
}
