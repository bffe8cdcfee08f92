package com.veldetro.myq.features.places;

import android.widget.TextView;

import com.veldetro.myq.features.setup.SetupHelpJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Serial number help, from the list to the help for one kind of device. */
@RunWith(RobolectricTestRunner.class)
public class SerialNumHelpJobsTest extends AppHost {

    @Test
    public void wifiOpenerHelpShowsWhereItsSerialIs() throws Exception {
        SetupHelpJobsTest.signIn();
        SerialNumHelpActivity a = Robolectric.buildActivity(SerialNumHelpActivity.class).setup().get();
        a.findViewById(R.id.text_serial_help_wgdo).performClick();
        run(0.5);
        assertEquals(a.getString(R.string.SerialHelpWgdo),
                ((TextView) a.findViewById(R.id.text_device_specific_help)).getText().toString());
    }
}
