package com.veldetro.myq.features.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.scheduling.SchedulesJobsTest;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest extends SignedInHost {

    /** Opens the alerts tab of the home and waits for the list to load. */
    static ListView openAlerts(HomeTabsActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_alerts, 0);
        run(2);
        return home.findViewById(R.id.alert_list);
    }

    static RulesActivity started() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RulesActivity.class, next).setup().get();
    }

    static void click(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(1);
    }

    static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String s = item instanceof Device2 ? ((Device2) item).getSerialNumber() : item instanceof Alert ? ((Alert) item).getName() : String.valueOf(item);
            if (text.equals(s)) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void addRuleForDoorIsListedAfterReload() throws Exception {
        HomeTabsActivity home = SchedulesJobsTest.home();
        openAlerts(home);
        home.findViewById(R.id.add_new).performClick();
        RulesActivity rules = started();
        ListView devices = rules.findViewById(R.id.styled_listview);
        click(devices, positionOf(devices, "GD0000000002"));
        ListView types = rules.findViewById(R.id.listview_alert_type_choice);
        click(types, positionOf(types, rules.getString(R.string.CustomAlert)));
        ((EditText) rules.findViewById(R.id.EditRuleFragment_EditText_RuleName)).setText("Door left open");
        rules.findViewById(R.id.EditRule_Toggle_AlertOnOpen).performClick();
        rules.findViewById(R.id.EditRule_Toggle_SendPush).performClick();
        rules.findViewById(R.id.button_right).performClick();
        run(3);
        ListView list = openAlerts(home);
        Alert listed = (Alert) list.getAdapter().getItem(positionOf(list, "Door left open"));
        assertTrue(listed.isAfterEvent() && listed.isNotify() && !listed.isRecurring());
    }

    @Test
    public void ruleIsDisabledEditedTestedAndDeleted() throws Exception {
        HomeTabsActivity home = SchedulesJobsTest.home();
        String user = AppServices.getAppState().getSelectedAccount().getSelectedDevice().getId();
        JsonObject rule = new JsonParser().parse("{\"id\":\"alert-9\",\"display_name\":\"Door open by day\",\"is_enabled\":true,"
                + "\"notification_events\":[\"open\"],\"notification_types\":[\"push_notification\"],\"details\":{\"device_serial_number\":"
                + "\"GD0000000002\",\"notification_delay_minutes\":5,\"schedule\":[{\"start_time\":\"08:00\",\"end_time\":\"18:00\",\"day\":\"Monday\"}]}}").getAsJsonObject();
        cloud.state().notifications.computeIfAbsent(user, k -> new LinkedHashMap<>()).put("alert-9", rule);
        ListView list = openAlerts(home);
        int at = positionOf(list, "Door open by day");
        CompoundButton toggle = list.getAdapter().getView(at, null, list).findViewById(R.id.RulesList_Toggle_Enabled);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        run(2);
        assertFalse(cloud.state().notifications.get(user).get("alert-9").get("is_enabled").getAsBoolean());
        list = openAlerts(home);
        click(list, positionOf(list, "Door open by day"));
        RulesActivity editor = started();
        editor.findViewById(R.id.on_these_days_row).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        days.findViewById(R.id.check_daypicker_tuesday).performClick();
        days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(0.5);
        editor.findViewById(R.id.button_right).performClick();
        run(3);
        list = openAlerts(home);
        Alert listed = (Alert) list.getAdapter().getItem(positionOf(list, "Door open by day"));
        assertFalse(listed.isValid());
        assertTrue(listed.getDays()[0] && listed.getDays()[1] && listed.getMinutes() == 5);
        click(list, positionOf(list, "Door open by day"));
        editor = started();
        editor.findViewById(R.id.EditRule_TestRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        assertEquals("alerttest", cloud.state().sentNotices.get(cloud.state().sentNotices.size() - 1).get("kind").getAsString());
        Shadows.shadowOf(editor).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        assertFalse(cloud.state().notifications.get(user).containsKey("alert-9"));
        list = openAlerts(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertFalse(list.getAdapter().getItem(i) instanceof Alert && "Door open by day".equals(((Alert) list.getAdapter().getItem(i)).getName()));
    }
}
