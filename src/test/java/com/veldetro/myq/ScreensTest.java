package com.veldetro.myq;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.veldetro.myq.features.account.SignedInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every Activity of the manifest opens, signed in, with its layout and resources. One test, one
 * sign-in: the app's singletons keep the first Application of the process, as on a device. An
 * activity that the app only starts with extras gets the extras that the app gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SignedInHost {

    @Test
    @SuppressWarnings("unchecked")
    public void everyManifestActivityOpens() throws Exception {
        signIn();
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < activities.getLength(); i++) {
            String name = ((Element) activities.item(i)).getAttribute("android:name");
            try {
                Intent start = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
                if (name.endsWith(".DSActivity")) {
                    start.putExtra("Notification_DeviceId", "CM0000000005").putExtra("Notification_AccountId", "acc-1");
                } else if (name.endsWith(".RulesActivity")) {
                    start.putExtra("requested_fragment", "fragment_device_list");
                }
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), start).setup().get();
                run(0.2);
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(name + ": " + e);
            }
        }
        assertEquals("", String.join("\n", failed));
    }
}
