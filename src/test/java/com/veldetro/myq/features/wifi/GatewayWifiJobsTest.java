package com.veldetro.myq.features.wifi;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.setup.SetupHelpJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.wifi.model.WifiNetwork;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Change a hub's Wi-Fi from GatewayActivity: the hub's network list, password dialog, save, register, name. */
@RunWith(RobolectricTestRunner.class)
public class GatewayWifiJobsTest extends AppHost {

    @After
    public void clearHub() {
        System.clearProperty("myq.hub.host");
    }

    /** Signed in, on the hub's access point, the hub's Wi-Fi screen opened with its network list. */
    private static GatewayActivity openHubWifi() throws Exception {
        SetupHelpJobsTest.signIn();
        System.setProperty("myq.hub.host", cloud.host());
        WiFiSetupJobsTest.joinWifi("MyQ-3A1");
        GatewayActivity a = Robolectric.buildActivity(GatewayActivity.class,
                new Intent().putExtra("requested_fragment", "wifi_setup")).setup().get();
        run(2);
        return a;
    }

    /** Taps the listed network named ssid (one of the first two) and returns its password dialog. */
    private static DialogFragment pickNetwork(GatewayActivity a, String ssid) throws Exception {
        ListView list = a.findViewById(R.id.networkListview);
        int at = ((WifiNetwork) list.getItemAtPosition(0)).getSsid().equals(ssid) ? 0 : 1;
        list.performItemClick(list.getChildAt(at), at, at);
        run(0.5);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void hubJoinsHomeNetworkAndIsRegisteredAndNamed() throws Exception {
        GatewayActivity a = openHubWifi();
        DialogFragment dialog = pickNetwork(a, "HomeNet");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_enter_password)).setText("home-pass-1");
        dialog.getDialog().findViewById(R.id.button_connect).performClick();
        run(2);
        JsonObject saved = cloud.state().hubLocal.getAsJsonObject("saved");
        assertEquals("home-pass-1 WPA2 3", saved.get("password").getAsString() + " " + saved.get("security").getAsString()
                + " " + saved.get("security_val").getAsString());
        WiFiSetupJobsTest.joinWifi("HomeNet");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        run(3);
        ((EditText) a.findViewById(R.id.edit_register_gateway_name)).setText("Shop Hub");
        a.findViewById(R.id.button_right).performClick();
        run(3);
        assertEquals("Shop Hub", cloud.state().device("GW0300000009").get("name").getAsString());
        assertTrue(a.isFinishing());
    }

    /** The user picks the hub's open "Guest" network and presses connect with no password: the hub must save it. */
    @Test
    public void hubJoinsOpenNetworkWithoutPassword() throws Exception {
        DialogFragment dialog = pickNetwork(openHubWifi(), "Guest");
        dialog.getDialog().findViewById(R.id.button_connect).performClick();
        run(2);
        JsonObject saved = cloud.state().hubLocal.getAsJsonObject("saved");
        assertNotNull("open network was not saved on the hub", saved);
        assertEquals("Guest OPEN 0", saved.get("ssid").getAsString() + " " + saved.get("security").getAsString()
                + " " + saved.get("security_val").getAsString());
    }
}
