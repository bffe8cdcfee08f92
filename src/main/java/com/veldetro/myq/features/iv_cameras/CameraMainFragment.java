/*
 * Drives a camera screen that shows a live stream beside a paged list of recorded events,
 * switching between them and in and out of full screen. onCreateView reads the device, account and
 * optional event IDs from the arguments, asks the event list child fragment for the first page and
 * requests a stream session; a session with a non-empty key starts the presenter. The two child
 * fragments are handed this fragment and call back into its public methods, such as
 * toggleFullScreen and showControls from the video area. The live flag, read by most methods,
 * tells whether the live surface or a recorded clip is on screen.
 */
package com.veldetro.myq.features.iv_cameras;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetro.api.HttpRequest;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.device.SessionInfo;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.iv_cameras.stream.LiveStreamPresenter;
import com.veldetro.myq.features.iv_cameras.presenter.StreamPresenter;
import com.veldetro.myq.features.iv_cameras.util.ThumbnailLoader;

public class CameraMainFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance: once a fragment opens with an event ID it
     * becomes 80, and later instances opened without one keep 80.
     */
    private static int pageSize = 50;
    private com.veldetro.myq.features.iv_cameras.VideoScreenFragment videoFragment;
    private DropEventsFragment eventListFragment;

    private String serialNumber;
    private String accountId;
    private String eventId;
    /**
     * Page number of the last page requested; starts at 1 and is raised only by loadNextPage.
     */
    private int pageIndex = 1;

    private MediaController mediaController;

    private com.veldetro.myq.features.iv_cameras.player.VideoPlayer videoPlayer;
    private StreamPresenter presenter;
    private SessionInfo streamInfo;

    private com.veldetro.myq.features.iv_cameras.model.EventHistory eventHistory;
    private boolean fullScreen;

    /**
     * True while the live surface is showing, false once a recorded clip plays; it picks which
     * surface goes full screen and whether the back-to-live button and media controls appear.
     */
    private boolean live = true;

    private FrameLayout videoPlaceholder;
    private TextView daysText;

    private LinearLayout liveViewLayout;

    /**
     * Captured once in onCreateView and set back on the placeholder by exitFullScreen.
     */
    private RelativeLayout.LayoutParams videoLayoutParams;

    private RelativeLayout loadingLayout;
    private FrameLayout listPlaceholder;
    private RelativeLayout eventsLayout;
    private ImageView  thumbnail;

    private Button tryAgainButton;
    private ProgressBar progressBar;
    private RelativeLayout eventListLayout;
    /**
     * Placeholder height taken by enterFullScreen for exitFullScreen; it stays 0 until full screen
     * has been entered once.
     */
    private int savedVideoHeight;

    /**
     * Callback for the session login; a missing body or empty session key leaves streamInfo
     * unchanged and does not start the presenter, so the live view stays idle until restartStream
     * asks again.
     */
    private void onStreamLoaded(HttpRequest.ApiResponse response, SessionInfo body) {
        if (body != null && !TextUtils.isEmpty(body.getSessionKey())) {
            this.streamInfo = body;
            presenter.start();
        }
    }

    /**
     * The login answers asynchronously through onStreamLoaded, which starts the presenter, so
     * initPresenter must run first, as onCreateView and restartStream both do.
     */
    private void requestStream(String deviceId, String accountId) {
        AppServices.getSessionManager().loginToMiv(accountId, deviceId, (response, sessionInfo) -> onStreamLoaded(response,sessionInfo));
    }

    /**
     * Skips both the event page and the stream request when either ID is empty.
     */
    private void loadEvents(String deviceId, String accountId, int page, int pageSize) {
        if (deviceId.isEmpty()) return;
        if (accountId.isEmpty()) return;
        eventListFragment.loadEvents(accountId, deviceId, page, pageSize);
        requestStream(deviceId, accountId);
    }

    /**
     * Each call builds a fresh presenter bound to this fragment; restartStream relies on this to
     * start over with a new session.
     */
    private void initPresenter() {
        presenter = new LiveStreamPresenter(this);
    }

    /**
     * Built each time showEventDetails succeeds, anchored over the video placeholder and shown
     * only through showControls during playback. The first listener given to setPrevNextListeners
     * handles Next, so Next advances the event selection and Previous moves it back.
     */
    private void setupMediaController(){
        mediaController = new MediaController(this.getActivity(), false);
        mediaController.setPrevNextListeners(this::onNextClicked, this::onPreviousClicked);
        // Adapter from the controller buttons to the player's MediaPlayer; most calls catch the
        // player's exception, print it and fall back to 0 or false instead of throwing.
        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                // If the MediaPlayer refuses to start in its current state, the last source is
                // played again on the surface used for recorded clips and the controls are hidden;
                // with no source the error is only printed.
                try {
                    videoPlayer.getMediaPlayer().start();
                }catch (IllegalStateException exception){
                    if(videoPlayer.getSource()!= null){
                        videoPlayer.play(videoFragment.getLiveView(), videoPlayer.getSource());
                        mediaController.hide();
                    } else {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void pause() {
                try {
                    videoPlayer.getMediaPlayer().pause();
                } catch (IllegalStateException exception){
                    exception.printStackTrace();
                }

            }

            @Override
            public int getDuration() {
                int duration = 0;
                try {
                    duration = videoPlayer.getMediaPlayer().getDuration();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return duration;
            }

            @Override
            public int getCurrentPosition() {
                int position = 0;
                try {
                    position = videoPlayer.getMediaPlayer().getCurrentPosition();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                return position;
            }

            @Override
            public void seekTo(int pos) {
                try {
                    videoPlayer.getMediaPlayer().seekTo(pos);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

            }

            @Override
            public boolean isPlaying() {

                boolean isPlaying = false;
                try {
                    isPlaying = videoPlayer.getMediaPlayer().isPlaying();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                return isPlaying;
            }

            @Override
            public int getBufferPercentage() {
                // No buffering progress is reported, so the controller shows no buffered portion.
                return 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return videoPlayer.getMediaPlayer().getAudioSessionId();
            }
        });
        mediaController.setAnchorView(videoPlaceholder);
        mediaController.setEnabled(true);
        mediaController.setAlpha(0.8f);
    }

    /**
     * Recorded clips render on the view returned by getLiveView, which showPlaybackView makes
     * visible while hiding the other surface and the live label.
     */
    private void showPlayback(){
        live = false;
        videoFragment.showPlaybackView();
    }

    /**
     * The return-to-live control is offered only during playback; showLive hides it again.
     */
    private void showLiveButton(){
        if (!live){
            liveViewLayout.setVisibility(View.VISIBLE);
        }

    }

    private void onNextClicked(View view){
        eventListFragment.moveSelection(true);
    }

    private void onPreviousClicked(View view){
        eventListFragment.moveSelection(false);
    }

    private void onLiveClicked(View view){
        showLive();
    }

    /**
     * Order matters here: views and both child fragments are created before loadEvents, because
     * loadEvents calls into eventListFragment and the stream callback starts the presenter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        AppLogger.log(com.veldetro.logging.AppLogger.LogLevel.VERBOSE, "IV_logs", "Launching CameraMainFragment");
        this.getActivity().setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
        setHasOptionsMenu(true);
        initPresenter();
        View rootView = inflater.inflate(R.layout.drop_event_desc, container, false);

        thumbnail = (ImageView) rootView.findViewById(R.id.image_layout_camera_events_history);
        daysText = (TextView) rootView.findViewById(R.id.text_layout_camera_events_days);
        tryAgainButton = (Button) rootView.findViewById(R.id.video_try_again_btn);
        listPlaceholder = (FrameLayout) rootView.findViewById(R.id.layout_list_place_holder);
        videoPlaceholder = (FrameLayout) rootView.findViewById(R.id.layout_video_place_holder);
        videoLayoutParams = (RelativeLayout.LayoutParams)videoPlaceholder.getLayoutParams();
        eventsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_camera_events);
        eventListLayout = (RelativeLayout) rootView.findViewById(R.id.layout_event_list);
        liveViewLayout = (LinearLayout) rootView.findViewById(R.id.layout_to_live_view);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_list_loading);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_video);
        videoFragment = VideoScreenFragment.newInstance();
        videoFragment.setMainFragment(this);
        eventListFragment = DropEventsFragment.newInstance();
        eventListFragment.setController(this);
        videoPlayer = new com.veldetro.myq.features.iv_cameras.player.VideoPlayer();
        // A completed clip moves the list selection forward, just as the Next button does.
        videoPlayer.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onStarted() {
                onPlaybackStarted();
            }

            @Override
            public void onCompleted() {
                eventListFragment.moveSelection(true);
            }
        });

        eventHistory = null;
        // Each key falls back to an empty string when absent, and the empty checks in loadEvents
        // and showEventDetails rely on that.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try{
                serialNumber = bundle.getString("Notification_DeviceId", "");
                accountId = bundle.getString("Notification_AccountId", "");
                eventId = bundle.getString("Notification_EventId","");
            }catch (NullPointerException exception){
                AppLogger.log(AppLogger.LogLevel.ERROR, this, "Failed to parse Bundle values ");
            }

        }

        // The thumbnail is looked up by the serial number without its first two characters, for
        // example AB1234 gives 1234.
        Bitmap imageView = ThumbnailLoader.loadThumbnail(serialNumber.substring(2,serialNumber.length()));
        thumbnail.setImageBitmap(imageView);
        // With an event ID the first request asks for 80 events; otherwise the current static
        // value is kept, 50 at first.
        pageSize = eventId.isEmpty() ? pageSize : 80;

        AppLogger.log(AppLogger.LogLevel.VERBOSE, this, "CameraMainFragment : Serial number : " +  serialNumber +
                " ,Account ID : " + accountId + " ,EventID: " + eventId);

        loadEvents(serialNumber, accountId, pageIndex, pageSize);

        // commit only schedules the transaction, so the child fragments' views do not exist yet
        // when this method returns.
        try {
            // Tags are Class.toString() values, for example "class
            // com.veldetro.myq.features.iv_cameras.VideoScreenFragment".
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_video_place_holder, videoFragment, VideoScreenFragment.class.toString())
                    .replace(R.id.layout_list_place_holder, eventListFragment,DropEventsFragment.class.toString())
                    .commit();

        }catch (NullPointerException exception){
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Failed adding fragments");
        }
        liveViewLayout.setOnClickListener(this::onLiveClicked);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear(); // remove default menu
        MenuInflater menuInflater = new MenuInflater(getActivity());
        menuInflater.inflate(R.menu.menu_camera_settings, menu);
    }

    /**
     * Plays an event only once its recording is finalized; otherwise a short toast appears and the
     * current surface and live flag stay as they are.
     */
    public void onVideoLoaded(com.veldetro.myq.features.iv_cameras.model.CameraEvent cameraEvent){

        if (mediaController != null) mediaController.hide();
        if (cameraEvent.isFinalized()) {
            videoPlayer.play(videoFragment.getLiveView(), cameraEvent.getVideoSource());
            showPlayback();
            showLiveButton();
        } else {
            Toast.makeText(getActivity(), R.string.video_is_not_finalized, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * When nullEndpoint is true a toast reports no motion events and the list stays hidden.
     * Otherwise the list and day label appear, the event named by the arguments is selected if one
     * was given, and a new media controller is built.
     */
    public void showEventDetails(boolean nullEndpoint){
        hideLoading();
        if (nullEndpoint) {
            Toast.makeText(this.getActivity(),R.string.no_motion_event, Toast.LENGTH_LONG).show();
        } else {
            eventListLayout.setVisibility(View.VISIBLE);
            daysText.setVisibility(View.VISIBLE);
            if (!eventId.isEmpty()) {
                eventListFragment.selectEventById(eventId);
            }
            setupMediaController();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true only for the settings item; the host activity is cast to DSActivity without
        // a type check.
        if (id == R.id.camera_settings) {
            if (getActivity() != null) {
                ((DSActivity) getActivity()).openCameraSettings();
            }
            return true;
        }

        return false;
    }

    /**
     * Stops any clip and returns to the live surface. Since eventHistory is only ever set to null
     * in this class, the progress bar shows exactly when leaving playback. The swap and the reset
     * of live to true happen only when both video views exist, and that branch uses
     * mediaController, which showEventDetails builds.
     */
    public void showLive(){
        videoPlayer.stop();
        daysText.setText(R.string.Today);
        progressBar.setVisibility(eventHistory == null && !live ? View.VISIBLE : View.INVISIBLE);

        if ((videoFragment.getPlaybackView() != null && videoFragment.getLiveView() != null) ) {
            videoFragment.showLiveView();
            liveViewLayout.setVisibility(View.GONE);
            mediaController.hide();
            videoPlayer.stop();
            live = true;
        }
    }

    /**
     * Runs from the player's onStarted callback: clears the retry button, spinner and thumbnail
     * and keeps the screen on until onStop clears the flag; the live label appears only in live
     * mode.
     */
    public void onPlaybackStarted(){
        tryAgainButton.setVisibility(View.INVISIBLE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(android.view.View.INVISIBLE);
        thumbnail.setVisibility(View.INVISIBLE);
        if (live){
            videoFragment.showLiveLabel();
        }
    }

    /**
     * Does nothing if already full screen. In live mode the surface that showLiveView makes
     * visible, getPlaybackView, is enlarged; in playback the one showPlaybackView makes visible,
     * getLiveView. The surface and the placeholder both become MATCH_PARENT, and the placeholder
     * loses its margins after its height is saved.
     */
    public void enterFullScreen(){

        if (fullScreen){
            return;
        }
        listPlaceholder.setVisibility(View.INVISIBLE);
        listPlaceholder.setVisibility(View.INVISIBLE);
        liveViewLayout.setVisibility(View.GONE);
        daysText.setVisibility(View.GONE);
        ((DSActivity)getActivity()).getSupportActionBar().hide();
        fullScreen = true;
        TextureView videoView;
        if (live){
            videoView = videoFragment.getPlaybackView();
        } else {
            videoView = videoFragment.getLiveView();
        }

        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        videoViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(videoViewLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoPlaceholder.getLayoutParams();
        savedVideoHeight = layoutParams.height;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0,0,0,0);
        videoPlaceholder.setLayoutParams(layoutParams);
        videoFragment.showExitFullscreenIcon();
    }


    /**
     * Reverses enterFullScreen for the list, day label, icon and action bar, writes the saved
     * height into the placeholder's current params and then sets videoLayoutParams, with a 2 pixel
     * top margin, on the placeholder. The enlarged surface keeps MATCH_PARENT. fullScreen is not
     * checked, so this expects to follow enterFullScreen, as toggleFullScreen ensures.
     */
    public void exitFullScreen(){
        daysText.setVisibility(View.VISIBLE);
        listPlaceholder.setVisibility(View.VISIBLE);
        eventsLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ds_video_screen_background));
        videoFragment.showFullscreenIcon();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoPlaceholder.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = savedVideoHeight;
        videoLayoutParams.setMargins(0,2,0,0);
        videoPlaceholder.setLayoutParams(videoLayoutParams);
        fullScreen = false;
        ((DSActivity)getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_FULL_SENSOR);

        showLiveButton();
    }

    public SessionInfo getStreamInfo(){
        return streamInfo;
    }

    public com.veldetro.myq.features.iv_cameras.VideoScreenFragment getVideoFragment(){
        return videoFragment;
    }

    /**
     * Shows the controls for 2000 ms, only in playback and once showEventDetails has built the
     * controller.
     */
    public void showControls(){

        if (mediaController != null && !live) {
            mediaController.show(2000);
        }

    }

    /**
     * Shows the loading row and requests the following page with the current pageSize, for example
     * page 2 after the first load; showEventDetails hides the row again.
     */
    public void loadNextPage(){
        loadingLayout.setVisibility(View.VISIBLE);
        pageIndex++;
        eventListFragment.loadEvents(accountId, serialNumber, pageIndex, pageSize);
    }

    public void hideLoading(){
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads page 1 with a fixed size of 20, independent of pageSize, and leaves pageIndex
     * unchanged.
     */
    public void refreshEvents(){
        loadingLayout.setVisibility(View.VISIBLE);
        eventListFragment.loadEvents(accountId, serialNumber, 1, 20);
    }

    public void setDayLabel(com.veldetro.myq.features.iv_cameras.model.CameraEvent item) {
        // A null item or label keeps the previous text.
        if (item == null || item.getDayLabel() == null) return;
        daysText.setText(item.getDayLabel());
    }

    /**
     * Undoes what the screen set up: the keep-screen-on flag, the video child, the presenter and
     * the player, and it locks the orientation with NOSENSOR while stopped.
     */
    @Override
    public void onStop() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_NOSENSOR);
        getVideoFragment().onStop();
        presenter.stop();
        videoPlayer.stop();
        super.onStop();
    }

    /**
     * A new presenter is made before the session request, so the login callback starts it and not
     * the old one.
     */
    public void restartStream(){
        initPresenter();
        requestStream(serialNumber, accountId);
    }

    /**
     * Implemented in onCreateView to route the player's start and completion back to this
     * fragment.
     */
    public interface PlaybackListener{
        void onStarted();
        void onCompleted();
    }

    /**
     * Requests the orientation before changing the layout: landscape on entry and portrait on
     * exit, though exitFullScreen then replaces portrait with full sensor.
     */
    public void toggleFullScreen() {
        if (!fullScreen) {
            this.getActivity().setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
            enterFullScreen();
        } else {
            this.getActivity().setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            exitFullScreen();
        }
    }
}
