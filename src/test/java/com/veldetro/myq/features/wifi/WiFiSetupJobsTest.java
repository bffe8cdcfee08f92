package com.veldetro.myq.features.wifi;

import android.content.Context;
import com.veldetro.wifi.model.WifiNetwork;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupGetStartedActivity;
import com.veldetro.myq.features.setup.SetupHelpJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A Wi-Fi garage door opener joined to the home network. The phone's radio is Robolectric's
 * Wi-Fi shadow; the device's local endpoints are the stand-in's, reached through myq.hub.host.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiSetupJobsTest extends AppHost {

    @Before
    public void hubAtStandIn() {
        System.setProperty("myq.hub.host", cloud.host());
        cloud.state().hubLocal.addProperty("serial_number", "0B00000009");
        com.google.gson.JsonObject given = com.veldetro.stubs.cloud.CloudState.load().hubLocal;
        cloud.state().hubLocal.add("networks", given.get("networks"));
        cloud.state().hubLocal.add("version", given.get("version"));
    }

    @After
    public void clearHub() {
        System.clearProperty("myq.hub.host");
    }

    /** The phone joins a Wi-Fi network with this name; its address is on loopback. */
    static void joinWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        WifiManager wifi = (WifiManager) AppServices.getApplication().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    private WiFiSetupActivity open() throws Exception {
        SetupHelpJobsTest.signIn();
        joinWifi("MyQ-9B1");
        WiFiSetupActivity a = Robolectric.buildActivity(WiFiSetupActivity.class, new Intent()
                .putExtra("device_ssid", "MyQ-9B1").putExtra("device_type", "wifigdogateway")).setup().get();
        run(2);
        return a;
    }

    /** Opens the setup, picks the home network from the device's scan and enters its password. */
    private WiFiSetupActivity homeNetworkWithPassword(String password) throws Exception {
        WiFiSetupActivity a = open();
        ListView list = a.findViewById(R.id.networkListview);
        int home = ((WifiNetwork) list.getItemAtPosition(0)).getSsid().equals("HomeNet") ? 0 : 1;
        list.performItemClick(list.getChildAt(home), home, home);
        run(0.5);
        ((EditText) a.findViewById(R.id.edit_network_password)).setText(password);
        a.findViewById(R.id.button_next).performClick();
        return a;
    }

    @Test
    public void provisionsOpenerOntoHomeNetworkAndNamesIt() throws Exception {
        WiFiSetupActivity a = homeNetworkWithPassword("home-pass-1");
        run(2);
        assertEquals("HomeNet", cloud.state().hubLocal.getAsJsonObject("saved").get("ssid").getAsString());
        joinWifi("HomeNet");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run(3);
        assertNotNull(cloud.state().device("GW0B00000009"));
        assertEquals("setup_name_device", a.getContentTag());
        ((EditText) a.findViewById(R.id.edit_device_name)).setText("Big Door");
        a.findViewById(R.id.button_next).performClick();
        run(3);
        assertEquals("Big Door", cloud.state().device("GW0B00000009").get("name").getAsString());
        assertEquals("device_provision_success", a.getContentTag());
    }

    @Test
    public void shortPasswordIsRefused() throws Exception {
        WiFiSetupActivity a = homeNetworkWithPassword("short");
        assertEquals(a.getString(R.string.WiFi_Password_len),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyScanShowsNetworkNotFound() throws Exception {
        cloud.state().hubLocal.add("networks", new com.google.gson.JsonArray());
        WiFiSetupActivity a = open();
        assertEquals("hub_cannot_find_networks", a.getContentTag());
    }

    @Test
    public void phoneOffDeviceNetworkShowsLostConnection() throws Exception {
        SetupHelpJobsTest.signIn();
        joinWifi("HomeNet");
        WiFiSetupActivity a = Robolectric.buildActivity(WiFiSetupActivity.class, new Intent()
                .putExtra("device_ssid", "MyQ-9B1").putExtra("device_type", "wifigdogateway")).setup().get();
        run(2);
        assertEquals("device_lost_connection", a.getContentTag());
    }

    /** The user says the hub's LED blinks green (from the hub's Wi-Fi settings): the reset-Wi-Fi instructions open. */
    @Test
    public void blinkingGreenLedOpensResetWifiInstructions() throws Exception {
        SetupHelpJobsTest.signIn();
        SetupDeviceActivity a = Robolectric.buildActivity(SetupDeviceActivity.class, new Intent()
                .putExtra("request_tag", "smart_hub_choose_led_color").putExtra("device_type", "smarthub")
                .putExtra("update_wifi_settings", true)).setup().get();
        a.findViewById(ChooseLedColorFragment.LedColor.BLINKING_GREEN.ordinal()).performClick();
        run(0.5);
        assertEquals("smart_reset_wifi_instruction", a.getContentTag());
    }

    /** A fresh Wi-Fi opener setup finds a hub on the device network: the serial-mismatch message shows. */
    @Test
    public void getStartedWithWrongDeviceShowsMismatch() throws Exception {
        SetupHelpJobsTest.signIn();
        cloud.state().hubLocal.addProperty("version", "3");
        cloud.state().hubLocal.addProperty("serial_number", "0300000009");
        SetupGetStartedActivity a = Robolectric.buildActivity(SetupGetStartedActivity.class,
                new Intent().putExtra("device_type", "wifigdogateway")).setup().get();
        joinWifi("MyQ-9B1");
        // as DiscoveredDevicesFragment does when the user picks the device's network
        SetupDeviceActivity.getWiFiSetupViewModel(a).setDeviceType("MyQ-9B1");
        a.pushFragment(new ConnectingToDeviceFragment(), "setup_connecting_device");
        run(3);
        assertEquals(a.getString(R.string.Serial_Number_Mismatch_Msg),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
