package com.veldetro.myq.features.places;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.scan.OCRActivity;
import com.veldetro.myq.features.setup.SetupHelpJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register a hub by its serial (typed or scanned), name it, see it in the device list. */
@RunWith(RobolectricTestRunner.class)
public class RegisterGatewayJobsTest extends AppHost {

    private GatewayActivity open() throws Exception {
        SetupHelpJobsTest.signIn();
        GatewayActivity a = Robolectric.buildActivity(GatewayActivity.class,
                new Intent().putExtra("requested_fragment", "register_gateway")).setup().get();
        run(1);
        return a;
    }

    private static void type(Activity a, String one, String two, String three) {
        ((EditText) a.findViewById(R.id.edit_register_gateway_serial1)).setText(one);
        ((EditText) a.findViewById(R.id.edit_register_gateway_serial2)).setText(two);
        ((EditText) a.findViewById(R.id.edit_register_gateway_serial3)).setText(three);
        Shadows.shadowOf(a).clickMenuItem(R.id.submit);
    }

    @Test
    public void typedSerialRegistersAndNamesHub() throws Exception {
        GatewayActivity a = open();
        type(a, "030", "000", "0009");
        run(4);
        assertNotNull(cloud.state().device("GW0300000009"));
        ((EditText) a.findViewById(R.id.edit_register_gateway_name)).setText("Barn Hub");
        a.findViewById(R.id.button_right).performClick();
        run(3);
        assertEquals("Barn Hub", cloud.state().device("GW0300000009").get("name").getAsString());
        assertEquals("Barn Hub", AppServices.getSessionManager().getDeviceById("GW0300000009").getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shortSerialIsRefused() throws Exception {
        GatewayActivity a = open();
        type(a, "030", "000", "00");
        run(1);
        assertEquals(a.getString(R.string.InvalidSizeSerialMessage),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void hubWaitsForItsButtonThenRegisters() throws Exception {
        GatewayActivity a = open();
        type(a, "0A0", "000", "0007");
        run(2);
        assertEquals("wgdo_two_factor", a.getContentTag());
        assertNull(cloud.state().device("GW0A00000007"));
        assertTrue(cloud.state().pressHubButton("GW0A00000007"));
        run(4);
        assertEquals("register_gateway", a.getContentTag());
        assertEquals(cloud.state().device("GW0A00000007").get("name").getAsString(),
                ((EditText) a.findViewById(R.id.edit_register_gateway_name)).getText().toString());
    }

    @Test
    public void scannedSerialRegisters() throws Exception {
        GatewayActivity a = open();
        a.findViewById(R.id.button_left).performClick();
        Intent ocr = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OCRActivity.class.getName(), ocr.getComponent().getClassName());
        a.getSupportFragmentManager().findFragmentByTag("register_gateway")
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("RETURN_VALUE", "030 000 0008"));
        run(4);
        assertNotNull(cloud.state().device("GW0300000008"));
    }
}
