package com.veldetro.myq.features.history;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.features.iv_cameras.DSActivity;
import com.veldetro.myq.features.iv_cameras.model.CameraEvent;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.cloud.CloudState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest extends AppHost {

    /** An event the stand-in recorded from a command is listed under its day's heading. */
    @Test
    public void eventsListedByDay() throws Exception {
        CloudState st = cloud.state();
        st.command(st.device("LM0000000003"), "turnon", "Demo User");
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        run(2);
        assertEquals("history", home.getCurrentFragmentTag());
        ListView list = home.findViewById(R.id.events_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).contains("Porch Lamp turned on"));
    }

    /** Tapping a camera's motion event in the history opens the camera screen at that event. */
    @Test
    public void eventOpensItsDetail() throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        JsonObject clip = new JsonObject();
        clip.addProperty("id", "clip-h1");
        clip.addProperty("camera", "CM0000000005");
        clip.addProperty("date", f.format(new java.util.Date(System.currentTimeMillis() - 60_000)));
        clip.addProperty("event_type", "motion");
        cloud.state().clips.computeIfAbsent("CM0000000005", k -> new java.util.ArrayList<>()).add(clip);
        HomeTabsActivity home = HomeTabsJobsTest.signIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        run(2);
        ListView list = home.findViewById(R.id.events_list);
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).hasOnClickListeners()) list.getChildAt(i).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("clip-h1", next.getStringExtra("Notification_EventId"));
        DSActivity camera = Robolectric.buildActivity(DSActivity.class, next).setup().get();
        run(3);
        assertEquals("clip-h1", ((CameraEvent) ((ListView) camera.findViewById(R.id.drops_view)).getItemAtPosition(0)).getEventId());
        cloud.state().clips.remove("CM0000000005");
    }

}
