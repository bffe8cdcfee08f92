package com.veldetro.myq.features.setup.lock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldetro.drop.bluetooth.framework.LockBleJobsTest;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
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
     * E2 (up to the cloud's ADD_LOCK): discovery lists the advertising lock under the printed serial
     * the cloud looks up; install help, direction and name lead to provisioning, which connects over
     * Bluetooth and adds the lock with the entered name and the firmware read from the lock.
     */
    @Test
    public void discoverNameAndAddLock() throws Exception {
        LockBleJobsTest.phoneNear(new LockStandIn("LK0000000004", "C0:FF:EE:00:00:04", "Lk4-Access-Key-0004", "2.0.1", true));
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        SetupLockActivity setup = Robolectric.buildActivity(SetupLockActivity.class, new Intent(home, SetupLockActivity.class)).setup().get();
        run(3);
        ListView list = setup.findViewById(R.id.list_locks);
        assertEquals("LK-0000-0004", list.getItemAtPosition(0).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // install help
        run(1);
        setup.findViewById(R.id.button_setup_next).performClick(); // direction
        run(1);
        ((EditText) setup.findViewById(R.id.edit_lock_name)).setText("Back Door");
        setup.findViewById(R.id.button_setup_next).performClick();
        for (int i = 0; i < 20 && !cloud.state().locks.get("LK0000000004").toString().contains("2.0.1"); i++) run(0.5);
        JsonObject added = cloud.state().locks.get("LK0000000004");
        assertEquals("Back Door", added.get("name").getAsString());
        assertEquals("2.0.1", added.get("firmwareVersion").getAsString());
    }
}
