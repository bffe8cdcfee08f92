package com.veldetro.myq.features.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.scheduling.SchedulesJobsTest;
import com.veldetro.myq.features.account.SignedInHost;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.alerts.options.ChooseNestStructureFragment;
import com.veldetro.myq.veldetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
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

    /** Taps a time row and sets the picker it opens. */
    static void pickTime(Activity screen, View row, int hour, int minute) throws Exception {
        row.performClick();
        run(0.5);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0.5);
    }

    /** The alerts tab's add link, the door, then the alert type named by the string. */
    private static RulesActivity newAlertForDoor(HomeTabsActivity home, int type) throws Exception {
        openAlerts(home);
        home.findViewById(R.id.add_new).performClick();
        RulesActivity rules = started();
        ListView devices = rules.findViewById(R.id.styled_listview);
        click(devices, positionOf(devices, "GD0000000002"));
        ListView types = rules.findViewById(R.id.listview_alert_type_choice);
        click(types, positionOf(types, rules.getString(type)));
        return rules;
    }

    static JsonObject block(JsonObject rule, int i) {
        return rule.getAsJsonObject("details").getAsJsonArray("schedule").get(i).getAsJsonObject();
    }

    @Test
    public void addRuleForDoorIsListedAfterReload() throws Exception {
        HomeTabsActivity home = SchedulesJobsTest.home();
        RulesActivity rules = newAlertForDoor(home, R.string.CustomAlert);
        ((EditText) rules.findViewById(R.id.EditRuleFragment_EditText_RuleName)).setText("Door left open");
        rules.findViewById(R.id.EditRule_Toggle_AlertOnOpen).performClick();
        rules.findViewById(R.id.EditRule_Toggle_SendPush).performClick();
        rules.findViewById(R.id.button_right).performClick();
        run(3);
        ListView list = openAlerts(home);
        Alert listed = (Alert) list.getAdapter().getItem(positionOf(list, "Door left open"));
        assertTrue(listed.isAfterEvent() && listed.isNotify() && !listed.isRecurring());
        assertFalse(((View) list.getParent()).findViewById(R.id.text_emptymsg_text).isShown());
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

    @Test
    public void timeWindowPushEmailAreSavedAndNestAwayRuleIsAddedAndReopened() throws Exception {
        cloud.state().addDevice("acc-1", "NS0000000021", "neststructure", "Home", null);
        HomeTabsActivity home = SchedulesJobsTest.home();
        String user = AppServices.getAppState().getSelectedAccount().getSelectedDevice().getId();
        cloud.state().notifications.computeIfAbsent(user, k -> new LinkedHashMap<>()).put("alert-8", new JsonParser().parse("{\"id\":\"alert-8\","
                + "\"display_name\":\"Door at night\",\"is_enabled\":true,\"notification_events\":[\"open\"],\"notification_types\":[\"push_notification\"],"
                + "\"details\":{\"device_serial_number\":\"GD0000000002\",\"notification_delay_minutes\":0,\"schedule\":[{\"start_time\":\"08:00\","
                + "\"end_time\":\"18:00\",\"day\":\"Monday\"}]}}").getAsJsonObject());
        ListView list = openAlerts(home);
        click(list, positionOf(list, "Door at night"));
        RulesActivity editor = started();
        pickTime(editor, editor.findViewById(R.id.EditRule_FromTimeRow), 7, 30);
        pickTime(editor, editor.findViewById(R.id.EditRule_ToTimeRow), 20, 15);
        editor.findViewById(R.id.EditRule_Toggle_SendPush).performClick();
        editor.findViewById(R.id.EditRule_Toggle_SendEmail).performClick();
        editor.findViewById(R.id.button_right).performClick();
        run(3);
        JsonObject saved = cloud.state().notifications.get(user).get("alert-8");
        assertEquals("[\"Email\"]", saved.get("notification_types").toString());
        assertEquals("07:30-20:15 Monday", block(saved, 0).get("start_time").getAsString() + "-" + block(saved, 0).get("end_time").getAsString() + " " + block(saved, 0).get("day").getAsString());

        RulesActivity rules = newAlertForDoor(home, R.string.NestAwayAlert);
        ListView structures = rules.findViewById(R.id.listview_smart_nest_structures);
        click(structures, positionOf(structures, "NS0000000021"));
        rules.findViewById(R.id.button_smartnest_finish).performClick();
        run(3);
        JsonObject nest = null;
        for (JsonObject x : cloud.state().notifications.get(user).values()) if (x.getAsJsonObject("details").has("nest_smart_alert")) nest = x;
        assertEquals("NS0000000021", nest.getAsJsonObject("details").getAsJsonObject("nest_smart_alert").get("structure_id").getAsString());
        list = openAlerts(home);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Alert && ((Alert) list.getAdapter().getItem(i)).isActive()) click(list, i);
        }
        RulesActivity smartnest = started();
        assertTrue(smartnest.getSupportFragmentManager().findFragmentByTag(ChooseNestStructureFragment.TAG) != null);
        assertTrue(smartnest.findViewById(R.id.button_smartnest_finish).isEnabled());
    }

    @Test
    public void whenEnabledWindowOfSplitAlertIsSaved() throws Exception {
        onAlertScreen("alertscreen_split", home -> {
            ExpandableListView groups = home.findViewById(R.id.expandableList_alerts);
            int at = 0;
            while (!"GD0000000002".equals(((Device2) groups.getExpandableListAdapter().getGroup(at)).getSerialNumber())) at++;
            View row = groups.getExpandableListAdapter().getChildView(at, 0, true, null, groups);
            row.findViewById(R.id.button_alerts_whenEnabledBtn).performClick();
            ShadowActivity.IntentForResult sent = Shadows.shadowOf(home).getNextStartedActivityForResult();
            RulesActivity when = Robolectric.buildActivity(RulesActivity.class, sent.intent).setup().get();
            when.findViewById(R.id.EditRule_Toggle_AlertAlways).performClick();
            pickTime(when, when.findViewById(R.id.EditRule_FromTimeRow), 22, 0);
            pickTime(when, when.findViewById(R.id.EditRule_ToTimeRow), 23, 30);
            when.findViewById(R.id.on_these_days_row).performClick();
            AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
            days.findViewById(R.id.check_daypicker_saturday).performClick();
            days.findViewById(R.id.check_daypicker_sunday).performClick();
            days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            run(0.5);
            Shadows.shadowOf(home).receiveResult(sent.intent, Shadows.shadowOf(when).getResultCode(), Shadows.shadowOf(when).getResultIntent());
            row.findViewById(R.id.text_alerts_NameField).performClick();
            AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) Shadows.shadowOf(name).getView()).setText("Door late");
            name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(0.5);
            row.findViewById(R.id.checkBox_alerts_OpenedBox).performClick();
            row.findViewById(R.id.checkBox_alerts_PushBox).performClick();
            row.findViewById(R.id.button_alerts_SaveButton).performClick();
            run(3);
            String user = AppServices.getAppState().getSelectedAccount().getSelectedDevice().getId();
            JsonObject saved = null;
            for (JsonObject x : cloud.state().notifications.get(user).values()) if ("Door late".equals(x.get("display_name").getAsString())) saved = x;
            assertEquals(5, saved.getAsJsonObject("details").getAsJsonArray("schedule").size());
            assertEquals("22:00-23:30 Friday", block(saved, 4).get("start_time").getAsString() + "-" + block(saved, 4).get("end_time").getAsString() + " " + block(saved, 4).get("day").getAsString());
        });
    }

    /** Turning off a device whose default alert was deleted elsewhere fails, and its switch comes back on. */
    @Test
    public void failedDeleteOfDefaultAlertTurnsTheSwitchBackOn() throws Exception {
        onAlertScreen("alertscreen_list", home -> {
            ListView list = home.findViewById(R.id.list_alerts);
            int at = positionOf(list, "GD0000000002");
            list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.switch_alerts_default).performClick();
            run(2);
            String user = AppServices.getAppState().getSelectedAccount().getSelectedDevice().getId();
            assertTrue(cloud.state().notifications.get(user).values().removeIf(x -> "Default".equals(x.get("display_name").getAsString())));
            list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.switch_alerts_default).performClick();
            run(2);
            assertTrue(list.getChildAt(at - list.getFirstVisiblePosition()).<CompoundButton>findViewById(R.id.switch_alerts_default).isChecked());
        });
    }

    interface AlertScreenSteps {
        void run(HomeTabsActivity home) throws Exception;
    }

    /** Opens the alerts tab with the feature that picks its screen on, runs the steps, restores the features. */
    private static void onAlertScreen(String feature, AlertScreenSteps steps) throws Exception {
        JsonObject demo = cloud.state().user("demo@example.com");
        String features = demo.get("Features").getAsString();
        demo.addProperty("Features", features + "," + feature);
        try {
            HomeTabsActivity home = SchedulesJobsTest.home();
            openAlerts(home);
            steps.run(home);
        } finally {
            demo.addProperty("Features", features);
        }
    }
}
