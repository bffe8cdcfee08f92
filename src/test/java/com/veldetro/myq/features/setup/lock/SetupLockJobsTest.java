package com.veldetro.myq.features.setup.lock;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldetro.drop.bluetooth.framework.LockBleJobsTest;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.lock.LePhone;
import com.veldetro.stubs.lock.LockGatt;
import com.veldetro.stubs.lock.LockStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = LePhone.class, shadows = LockGatt.class)
public class SetupLockJobsTest extends AppHost {

    /**
     * Discovery lists the new lock in range (not the account's registered one) under the printed
     * serial the cloud looks up; install help, direction and name lead to provisioning, which connects
     * over Bluetooth and adds the lock once with the entered name and the firmware read from the lock;
     * once the pipe is done and the device list holds the lock, the account's hubs are offered by name
     * (the app's lifecycle provider installed as Android does, so the pipe manager runs), and "No
     * thanks" ends on the success page.
     */
    @Test
    public void discoverNameAndAddLock() throws Exception {
        SetupLockActivity setup = discoverAndNameNewLock(new LockStandIn("LK0000000006", "C0:FF:EE:00:00:06", "Lk6-Access-Key-0006", "2.0.1", true), "LK-0000-0006");
        long adds = addRequests();
        setup.findViewById(R.id.button_setup_next).performClick();
        SignedInHost.until(() -> "setup_lock_choose_bhub".equals(setup.getContentTag()));
        JsonObject added = cloud.state().locks.get("LK0000000006");
        assertEquals("Back Door", added.get("name").getAsString());
        assertEquals("2.0.1", added.get("firmwareVersion").getAsString());
        assertEquals("Home Hub", ((ListView) setup.findViewById(R.id.list_devices)).getItemAtPosition(0).toString());
        setup.findViewById(R.id.button_setup_next).performClick(); // No thanks
        run(1);
        assertEquals("setup_device_success", setup.getContentTag());
        assertEquals(adds + 1, addRequests());
    }

    /**
     * A lock whose add the cloud refuses (its serial is taken by another account once it was
     * discovered): the error page gives the message and a "Try again" button that returns to the
     * step, which tries the add again; the third refusal opens the failure screen (the lock help) and
     * ends the setup.
     */
    @Test
    public void refusedAddRetriesThenShowsFailureScreen() throws Exception {
        JsonObject lock = new JsonObject();
        lock.addProperty("serialNumber", "LK0000000007");
        lock.addProperty("printedSerialNumber", "LK-0000-0007");
        cloud.state().locks.put("LK0000000007", lock);
        SetupLockActivity setup = discoverAndNameNewLock(new LockStandIn("LK0000000007", "C0:FF:EE:00:00:07", "Lk7-Access-Key-0007", "2.0.1", true), "LK-0000-0007");
        lock.addProperty("account_id", "acc-other");
        long adds = addRequests();
        setup.findViewById(R.id.button_setup_next).performClick();
        int steps = -1;
        for (long add = adds + 1; add <= adds + 2; add++) {
            final long tried = add;
            SignedInHost.until(() -> "setup_lock_error".equals(setup.getContentTag()));
            assertEquals(add, addRequests());
            assertEquals("Looks like we could not add your lock.", ((TextView) setup.findViewById(R.id.text_title)).getText().toString());
            if (steps >= 0) {
                assertEquals(steps, setup.getSupportFragmentManager().getBackStackEntryCount());
            }
            steps = setup.getSupportFragmentManager().getBackStackEntryCount();
            Button action = setup.findViewById(R.id.button_action);
            assertEquals("Try again", action.getText().toString());
            action.performClick();
            SignedInHost.until(() -> addRequests() > tried);
        }
        SignedInHost.until(setup::isFinishing);
        assertEquals(adds + 3, addRequests());
        assertEquals(SetupDeviceFaqActivity.class.getName(), Shadows.shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in with the new lock in range, opens the lock setup, picks the lock by its printed
     * serial, passes install help and direction, and types "Back Door" as its name (Next not yet
     * tapped). The app's lifecycle provider is installed as Android does, so the pipe manager runs.
     */
    private static SetupLockActivity discoverAndNameNewLock(LockStandIn lock, String printedSerial) throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        LockBleJobsTest.phoneNear(lock);
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        SetupLockActivity setup = Robolectric.buildActivity(SetupLockActivity.class, new Intent(home, SetupLockActivity.class)).setup().get();
        run(3);
        ListView list = setup.findViewById(R.id.list_locks);
        assertEquals(printedSerial, list.getItemAtPosition(0).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // install help
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // direction
        run(1);
        ((EditText) setup.findViewById(R.id.edit_lock_name)).setText("Back Door");
        return setup;
    }

    /**
     * The process lifecycle that the lifecycle provider sets up is the library's static state and
     * outlives the test's application. It is let go after each test, as a new process starts without
     * it, so that the next test's app does not see itself in the foreground (and bind its Bluetooth
     * service) before the test has put the phone near its lock, and the provider hooks the next app.
     */
    @After
    public void forgetProcessLifecycle() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized", new AtomicBoolean());
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
    }

    private static long addRequests() {
        return cloud.state().requests.stream().filter("POST /api/v5.2/Accounts/acc-1/Locks"::equals).count();
    }

    /**
     * For an account with hub lock pairing on, opened as the hub list opens it (the lock and the
     * chosen hub), the pairing screen asks the cloud to pair them, polls the device list until the
     * lock names the hub, shows paired, and Next leads to the hub's install step.
     */
    @Test
    public void pairLockWithBluetoothHub() throws Exception {
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000004", "C0:FF:EE:00:00:04", "Lk4-Access-Key-0004", "1.2.0", true));
        cloud.state().device("LK0000000004").remove("parent_device_id");
        cloud.state().locks.get("LK0000000004").remove("hub");
        AddDeviceActivity pairing = openPairing("LK0000000004");
        SignedInHost.until(() -> pairing.findViewById(R.id.button_next).getVisibility() == View.VISIBLE);
        assertEquals("GW0300000001", cloud.state().locks.get("LK0000000004").get("hub").getAsString());
        pairing.findViewById(R.id.button_next).performClick();
        run(0.5);
        assertEquals("bhub_lock_pairing_success", pairing.getContentTag());
    }

    /**
     * A pairing the cloud refuses (the lock is not on the account): the error page shows
     * over the pairing step, its button returns to the step, which asks for the pairing again; the
     * third refusal opens the lock help and ends the pairing.
     */
    @Test
    public void refusedPairingRetriesThenShowsFaq() throws Exception {
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000009", "C0:FF:EE:00:00:09", "Lk9-Access-Key-0009", "1.2.0", true));
        AddDeviceActivity pairing = openPairing("LK0000000009");
        for (long put = 1; put <= 2; put++) {
            final long tried = put;
            SignedInHost.until(() -> "bhub_error".equals(pairing.getContentTag()));
            assertEquals(put, pairRequests());
            assertEquals("Looks like we could not pair your lock.", ((TextView) pairing.findViewById(R.id.text_title)).getText().toString());
            assertEquals(1, pairing.getSupportFragmentManager().getBackStackEntryCount());
            pairing.findViewById(R.id.button_action).performClick();
            SignedInHost.until(() -> pairRequests() > tried);
        }
        SignedInHost.until(pairing::isFinishing);
        assertEquals(3, pairRequests());
        assertEquals(SetupDeviceFaqActivity.class.getName(), Shadows.shadowOf(pairing).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in with hub lock pairing on and opens the pairing screen as the hub list opens it, for
     * the lock and the account's hub.
     */
    private static AddDeviceActivity openPairing(String lock) throws Exception {
        cloud.state().user("demo@example.com").addProperty("Features", "enable_v5,enable_lock_device_type,enable_bhub_lock_pairing");
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        Intent intent = new Intent(home, AddDeviceActivity.class).putExtra("target_fragment", "bhub_lock_pairing")
                .putExtra("gateway_id", "GW0300000001").putExtra("lock_id", lock).putExtra("lock_serial_number", lock);
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    private static long pairRequests() {
        return cloud.state().requests.stream().filter(r -> r.matches("PUT /api/[^/]+/Accounts/acc-1/Devices/LK0000000009/Locks")).count();
    }
}
