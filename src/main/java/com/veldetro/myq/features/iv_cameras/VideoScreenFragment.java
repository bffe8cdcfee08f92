/*
 * Holds the video area of the camera screen: two stacked zoomable texture surfaces, a full-screen
 * toggle button and a live label. Taps on the button go to the owning CameraMainFragment's
 * toggleFullScreen, and taps on the video go to its showControls. That fragment also chooses the
 * visible surface through showPlaybackView and showLiveView. setMainFragment must be called before
 * any tap, and the views exist only after onCreateView.
 */
package com.veldetro.myq.features.iv_cameras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.iv_cameras.ui_component.ZoomTextureView;

public class VideoScreenFragment extends Fragment {

    private ZoomTextureView playbackView;
    private ZoomTextureView liveView;
    private ImageView rotationButton;
    private TextView liveLabel;

    /**
     * Set by setMainFragment; every click handler calls into it.
     */
    private com.veldetro.myq.features.iv_cameras.CameraMainFragment mainFragment;

    private void setupRotationButton(ImageView button) {
        button.setOnClickListener(this::onRotationClicked);
    }

    private void onRotationClicked(View view){
        mainFragment.toggleFullScreen();
    }


    private void onVideoClicked(View view){
        mainFragment.showControls();
    }

    public static VideoScreenFragment newInstance() {
        return new VideoScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_screen, container, false);
        playbackView = (ZoomTextureView) rootView.findViewById(R.id.videoViewPlayback);
        liveView = (ZoomTextureView) rootView.findViewById(R.id.videoViewLiveStream);
        rotationButton = (ImageView) rootView.findViewById(R.id.rotationButton);
        liveLabel = (TextView)rootView.findViewById(R.id.live_text_view);
        setupRotationButton(rotationButton);
        rootView.setOnClickListener(this::onVideoClicked);
        // The video views keep their touches for pan and zoom, and report a tap as a click.
        playbackView.setOnClickListener(this::onVideoClicked);
        liveView.setOnClickListener(this::onVideoClicked);

        return rootView;
    }

    public void setMainFragment(com.veldetro.myq.features.iv_cameras.CameraMainFragment mainFragment){
        this.mainFragment = mainFragment;
    }

    public ZoomTextureView getLiveView(){
        return liveView;
    }

    /**
     * Text and color are read from resources on each call.
     */
    public void showLiveLabel(){
        liveLabel.setVisibility(View.VISIBLE);
        liveLabel.setText(getResources().getText(R.string.live));
        liveLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void showExitFullscreenIcon(){
        rotationButton.setImageResource(R.drawable.exit_full_screen);
    }

    public void showFullscreenIcon(){
        rotationButton.setImageResource(R.drawable.fullscreen);
    }

    /**
     * Recorded clips play on liveView, so this shows liveView and hides playbackView and the live
     * label.
     */
    public void showPlaybackView(){
        getLiveView().setVisibility(View.VISIBLE);
        getPlaybackView().setVisibility(View.INVISIBLE);
        liveLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * The reverse swap: playbackView carries the live stream, and the live label comes back.
     */
    public void showLiveView(){
        getLiveView().setVisibility(View.INVISIBLE);
        getPlaybackView().setVisibility(View.VISIBLE);
        showLiveLabel();
    }

    public ZoomTextureView getPlaybackView(){
        return playbackView;
    }


}
