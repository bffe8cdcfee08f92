package com.veldetro.myq.features.history;

import static com.veldetro.myq.activity.HomeTabsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.activity.HomeTabsJobsTest;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.AppHost;
import com.veldetro.stubs.cloud.CloudState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest extends AppHost {

    /** C4: an event the stand-in recorded from a command is listed under its day's heading. */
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
        assertTrue(texts(list).contains("Light turned on"));
    }

}
