package com.veldetro.myq.features.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;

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
}
