package com.veldetro.myq.features.iv_cameras.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.veldetro.account.device.AccountController;
import com.veldetro.account.device.LoginManager;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** A camera is set up from Wi-Fi power to its new name; a code that is not a camera's is refused. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetUpJobsTest extends AppHost {

    private CameraSetUpActivity activity;

    @Before
    public void signIn() throws Exception {
        new LoginManager().beginLogin("demo@example.com", "Demo-pass1", (response, user, pass) -> new AccountController().setListener((ok, refresh, message) -> { }));
        run(3);
        // The phone is on the protected network "Home", with Wi-Fi off at first.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("Home");
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(home);
        wifi.setWifiEnabled(false);
        activity = Robolectric.buildActivity(CameraSetUpActivity.class).setup().get();
        wifi.setWifiEnabled(true);
        run(1);
        // power (the Wi-Fi view model outlives one test's app), then the plug-in instructions
        if (top() instanceof CameraWifiPowerFragment) click(R.id.button_layout_camera_set_up_instructions_title_next);
        click(R.id.button_camera_set_up_connection_status_next);
    }

    private Fragment top() {
        return activity.getContentFragment();
    }

    private void click(int id) throws Exception {
        top().getView().findViewById(id).performClick();
        run(1);
    }

    /** The phone's camera reads a code. */
    private void scan(String text) throws Exception {
        DecoratedBarcodeView view = top().getView().findViewById(R.id.barcode_layout_fragment_camera_set_up_qr_scan_view_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        run(2);
    }

    @Test
    public void cameraIsSetUpOnTheHomeNetwork() throws Exception {
        scan("0000000006");
        TextView serial = top().getView().findViewById(R.id.text_camera_set_up_connection_status_serial_number);
        assertEquals("CM0000000006", serial.getText().toString());
        click(R.id.button_camera_set_up_connection_status_next);
        click(R.id.btn_layout_camera_set_up_choose_network_current_network);
        assertEquals("Home", ((TextView) top().getView().findViewById(R.id.text_layout_camera_set_up_wifi_password_password_ssid)).getText().toString());
        ((EditText) top().getView().findViewById(R.id.edit_text_layout_camera_set_up_wifi_password_password)).setText("secret-pw");
        click(R.id.btn_layout_camera_set_up_choose_network_current_network);
        click(R.id.button_layout_generate_qr_next);
        // the QR the phone shows carries the network, its password and the cloud's keys for the camera
        Bitmap qr = ((BitmapDrawable) ((ImageView) top().getView().findViewById(R.id.image_layout_camera_set_up_qr_image)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertTrue(text, text.startsWith("[WIFI]\nSS=Home\nKI=secret-pw\nCI=ivc-cm0000000006\nLO=acc-1\nCT="));
        click(R.id.button_layout_camera_set_up_qr_next);
        run(3);
        // initialising: the camera is in the account's device list, and the last step names it
        assertNotNull(cloud.state().device("CM0000000006"));
        EditText name = top().getView().findViewById(R.id.edit_layout_camera_setup_rename_camera_camera_name);
        name.setText("Porch camera");
        click(R.id.button_layout_camera_setup_rename_camera_camera_name_done);
        run(2);
        assertEquals("Porch camera", cloud.state().device("CM0000000006").get("name").getAsString());
    }

    @Test
    public void aCodeThatIsNotTheCamerasIsRefused() throws Exception {
        scan("WIFI:S:Home;;");
        Button next = top().getView().findViewById(R.id.button_camera_set_up_connection_status_next);
        assertEquals(activity.getString(R.string.back), next.getText().toString());
        assertEquals(0, top().getView().findViewById(R.id.image_layout_camera_set_up_connection_status_red_circle).getVisibility());
    }

    /** The camera is given a network from the list the phone sees, never comes online, and the failure screen's retry leads back to the network choice. */
    @Test
    public void aCameraThatNeverComesOnlineShowsTheFailureScreen() throws Exception {
        scan("0000000007");
        click(R.id.button_camera_set_up_connection_status_next);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -70, 2437)));
        click(R.id.btn_layout_camera_set_up_choose_network_different_network);
        ListView networks = top().getView().findViewById(R.id.list_layout_available_networks_wifis);
        assertEquals("Cafe", ((WifiNetwork) networks.getItemAtPosition(1)).getSsid());
        networks.performItemClick(null, 1, 1);
        run(1);
        // an open network needs no password: straight to the QR steps
        click(R.id.button_layout_generate_qr_next);
        cloud.state().devices.remove("CM0000000007"); // the camera never reaches the cloud
        click(R.id.button_layout_camera_set_up_qr_next);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            run(1);
        }
        assertTrue(String.valueOf(top()), top() instanceof CameraProvisioningFailureFragment);
        click(R.id.button_layout_camera_provisioning_failure_try_again);
        assertTrue(String.valueOf(top()), top() instanceof CameraSetUpNetworkSelectionFragment);
    }
}
