package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulesJobsTest extends SignedInHost {

    /** Signs in and starts the home, as the app does after the login screen. */
    public static HomeTabsActivity home() throws Exception {
        signIn();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        run(1);
        return home;
    }

    static ListView openSchedules(HomeTabsActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_schedules, 0);
        run(2);
        return home.findViewById(R.id.scheduleList);
    }

    @Test
    public void scheduleWithoutDeviceIsRefused() throws Exception {
        HomeTabsActivity home = home();
        openSchedules(home);
        home.findViewById(R.id.add_new).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ScheduleEventActivity editor = Robolectric.buildActivity(ScheduleEventActivity.class, next).setup().get();
        ((TextView) editor.findViewById(R.id.event_name)).setText("Close at night");
        editor.findViewById(R.id.on_these_days_row).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        days.findViewById(R.id.check_daypicker_monday).performClick();
        days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(editor).clickMenuItem(R.id.save);
        run(1);
        assertEquals(editor.getString(R.string.Schedule_NoDevicesSelected), Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(cloud.state().scenes.isEmpty());
    }

    @Test
    public void scheduleIsListedAndDisabledAfterReload() throws Exception {
        HomeTabsActivity home = home();
        JsonObject scene = new JsonParser().parse("{\"id\":\"scene-7\",\"_account\":\"acc-1\",\"name\":\"Morning\",\"is_enabled\":true,\"timezone\":\"\","
                + "\"notification_types\":[],\"device_states\":[],\"schedules\":[]}").getAsJsonObject();
        cloud.state().scenes.put("scene-7", scene);
        ListView list = openSchedules(home);
        CompoundButton toggle = list.getAdapter().getView(0, null, list).findViewById(R.id.switch_button);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        run(2);
        list = openSchedules(home);
        AutomationRule listed = (AutomationRule) list.getAdapter().getItem(0);
        assertEquals("Morning", listed.getTitle());
        assertFalse(listed.isEnabled());
    }

    static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (title.equals(item instanceof Device2 ? ((Device2) item).getSerialNumber() : ((AutomationRule) item).getTitle())) return i;
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void scheduleDeviceStatesAreEditedThenDeleted() throws Exception {
        HomeTabsActivity home = home();
        cloud.state().scenes.put("scene-8", new JsonParser().parse("{\"id\":\"scene-8\",\"_account\":\"acc-1\",\"name\":\"Evening\",\"is_enabled\":true,"
                + "\"timezone\":\"\",\"notification_types\":[\"push_notification\"],\"device_states\":[{\"serial_number\":\"GD0000000002\",\"state\":\"close\"}],"
                + "\"schedules\":[{\"start_time\":\"20:00\",\"day\":\"Monday\"}]}").getAsJsonObject());
        ListView list = openSchedules(home);
        int at = positionOf(list, "Evening");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        ScheduleEventActivity editor = next();
        assertEquals("Evening", ((TextView) editor.findViewById(R.id.event_name)).getText().toString());
        editor.findViewById(R.id.add_device_row).performClick();
        run(0.5);
        ListView devices = editor.findViewById(android.R.id.list);
        View lamp = devices.getAdapter().getView(positionOf(devices, "LM0000000003"), null, devices);
        lamp.findViewById(R.id.check_states_device).performClick();
        lamp.findViewById(R.id.switch_button).performClick();
        editor.onBackPressed();
        run(0.5);
        Shadows.shadowOf(editor).clickMenuItem(R.id.save);
        run(2);
        assertEquals("[{\"state\":\"close\",\"serial_number\":\"GD0000000002\"},{\"state\":\"turnon\",\"serial_number\":\"LM0000000003\"}]",
                cloud.state().scenes.get("scene-8").get("device_states").toString());
        list = openSchedules(home);
        at = positionOf(list, "Evening");
        assertEquals(2, ((AutomationRule) list.getAdapter().getItem(at)).getRules().size());
        assertFalse(((View) list.getParent()).findViewById(R.id.text_emptymsg_text).isShown());
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        editor = next();
        Shadows.shadowOf(editor).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        assertFalse(cloud.state().scenes.containsKey("scene-8"));
        list = openSchedules(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertFalse("Evening".equals(((AutomationRule) list.getAdapter().getItem(i)).getTitle()));
    }
}
