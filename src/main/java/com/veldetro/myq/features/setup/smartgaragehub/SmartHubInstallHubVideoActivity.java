/*
 * Reuses the sensor install video screen to show the hub install video. It sets a hub title,
 * message text and video URL after the parent's onCreate. Clicks are routed by view id: the next
 * button opens AddDeviceActivity at the sgh_grab_tools step, and the skip text opens
 * SetupDeviceActivity tagged setup_device_success. Both paths replace this activity's own intent
 * with the new one before starting it. Neither path finishes this activity, so Back returns to the
 * video.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.resources.ResourceIds;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SmartHubInstallHubVideoActivity extends SmartHubInstallSensorVideoActivity {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Created lazily by findCachedView and never cleared in this class.
     */
    private HashMap viewCache2;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A miss, or an id stored with a null view, falls through to findViewById and stores the
     * result. A hit skips the lookup.
     */
    public View findCachedView(int id) {
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }
        View view = (View) this.viewCache2.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache2.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        Integer num;
        // view may be null, so the id is boxed to allow a null check. A null view or an unmatched
        // id does nothing.
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == R.id.button_setup_next) {
            isGpsDisabled();
        } else if (num != null && num.intValue() == R.id.text_skip_install) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The hub title, message and URL are set after super.onCreate, so they are applied last.
        super.onCreate(bundle);
        setTitleRes(R.string.install_hub);
        TextView textView = (TextView) findCachedView(ResourceIds.Ids.text_install_message);
        textView.setText(getString(R.string.install_hub_message));
        setVideoUrl("https://embed.widencdn.net/stream/sd/cgi/f8m9a3kowq/myQ_inApp_SGH_hub_install_080618.mp4");
    }

    private final void isGpsDisabled() {
        // setIntent replaces this activity's intent, and the extra is then added through getIntent
        // before the launch.
        setIntent(new Intent(this, AddDeviceActivity.class));
        getIntent().putExtra("target_fragment", "sgh_grab_tools");
        startActivity(getIntent());
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private final void scheduleRefresh() {
        setIntent(new Intent(this, SetupDeviceActivity.class));
        getIntent().putExtra("request_tag", "setup_device_success");
        startActivity(getIntent());
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
