package com.veldetro.myq.features.iv_cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.myq.features.iv_cameras.model.CameraEvent;
import com.veldetro.myq.veldetro.R;

import com.veldetro.account.device.LoginManager;
import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.start.AppHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The camera screen opened from a notification: live view, events, playback, back to live, full screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends AppHost {

    @Before
    public void signIn() throws Exception {
        // The phone's decoder: a source plays when the stand-in serves it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(org.robolectric.util.ReflectionHelpers.<String>getField(ds, "dataSource")).openConnection();
                return c.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        new LoginManager().beginLogin("demo@example.com", "Demo-pass1", null);
        run(2);
    }

    /** The display gives the texture view its surface. */
    private static void surface(android.view.TextureView v) {
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
    }

    private static DSActivity open(String event) throws Exception {
        MyQApplication app = (MyQApplication) RuntimeEnvironment.getApplication();
        app.openFromNotification("CM0000000005", "acc-1", event);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        DSActivity activity = Robolectric.buildActivity(DSActivity.class, intent).setup().get();
        run(3);
        return activity;
    }

    private static CameraMainFragment main(DSActivity a) {
        return (CameraMainFragment) a.getContentFragment();
    }

    @Test
    public void cameraScreenLiveEventsPlaybackFullScreenAndZoom() throws Exception {
        DSActivity a = open("");
        VideoScreenFragment video = main(a).getVideoFragment();
        surface(video.getPlaybackView());
        run(1);
        // live: the stream session the stand-in opened is fetched and plays
        List<String> sessions = new ArrayList<>(cloud.state().streamSessions.keySet());
        assertTrue(cloud.state().requests.contains("GET /camera/stream/" + sessions.get(sessions.size() - 1)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.image_layout_camera_events_history).getVisibility());
        // events: the camera's clips, newest first, the day shown above them
        ListView list = a.findViewById(R.id.drops_view);
        assertEquals(3, list.getCount());
        CameraEvent first = (CameraEvent) list.getItemAtPosition(0), second = (CameraEvent) list.getItemAtPosition(1);
        assertTrue(first.getEventTime().after(second.getEventTime()));
        assertEquals(first.getDayLabel().toString(), ((TextView) a.findViewById(R.id.text_layout_camera_events_days)).getText().toString());
        // choosing an event plays its video in place of the live view
        Shadows.shadowOf(list).performItemClick(1);
        surface(video.getLiveView());
        run(1);
        assertTrue(cloud.state().requests.contains("GET /camera/clips/" + second.getEventId() + ".mp4"));
        assertEquals(View.VISIBLE, video.getLiveView().getVisibility());
        assertEquals(View.INVISIBLE, video.getPlaybackView().getVisibility());
        // back to live
        a.findViewById(R.id.layout_to_live_view).performClick();
        assertEquals(View.VISIBLE, video.getPlaybackView().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_to_live_view).getVisibility());
        // full screen and back
        a.findViewById(R.id.rotationButton).performClick();
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.layout_video_place_holder).getLayoutParams().height);
        a.findViewById(R.id.rotationButton).performClick();
        run(1);
        assertTrue(a.getSupportActionBar().isShowing());
        // zoom: a pinch enlarges the picture
        pinch(video.getPlaybackView());
        assertTrue(video.getPlaybackView().getTransform(null).mapRadius(1f) > 1f);
    }

    private static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        float[][] steps = {{300, 340}, {200, 440}, {50, 590}};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = steps[i][0]; a.y = 50; b.x = steps[i][1]; b.y = 50;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, p, new MotionEvent.PointerCoords[] {a}, 0, 0, 1, 1, 0, 0, 0, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 2, p, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void eventFromNotificationPlaysAndAnExpiredOneIsSaid() throws Exception {
        DSActivity a = open("");
        String id = ((CameraEvent) ((ListView) a.findViewById(R.id.drops_view)).getItemAtPosition(2)).getEventId();
        a = open(id);
        surface(main(a).getVideoFragment().getLiveView());
        run(1);
        assertTrue(cloud.state().requests.contains("GET /camera/clips/" + id + ".mp4"));
        open("clip-gone");
        assertEquals(a.getString(R.string.video_expired_message), ShadowToast.getTextOfLatestToast());
    }
}
