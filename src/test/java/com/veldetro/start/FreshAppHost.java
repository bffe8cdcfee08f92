package com.veldetro.start;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.MyQApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A host whose tests each start with their own Application in AppServices and end with the local feature flags off. */
public abstract class FreshAppHost extends AppHost {

    /** AppServices keeps the JVM's first Application; each Robolectric test has its own. */
    public static void useThisTestsApplication() throws Exception {
        forgetProcessSingletons();
        AppServices.init((MyQApplication) RuntimeEnvironment.getApplication());
    }

    @Before
    public void freshApp() throws Exception {
        useThisTestsApplication();
    }

    @After
    public void localFlagsOff() {
        FeatureFlags.getInstance().clearEnabledFlags();
    }
}
