package com.veldetro.myq.features.iv_cameras.stream;

import android.os.Bundle;

import com.veldetro.myq.features.iv_cameras.CameraMainFragment;
import com.veldetro.myq.features.iv_cameras.player.VideoPlayer;
import com.veldetro.myq.features.iv_cameras.presenter.StreamPresenter;
import com.veldetro.myq.features.iv_cameras.ui_component.ZoomTextureView;
import com.veldetro.myq.features.iv_cameras.util.ThumbnailLoader;

/**
 * Plays the camera's live stream on the video fragment's playback view, opening the stream session
 * the main fragment received. On stop the last frame is kept as the camera's thumbnail.
 */
public class LiveStreamPresenter implements StreamPresenter {

    private final CameraMainFragment view;
    private final VideoPlayer player = new VideoPlayer();

    public LiveStreamPresenter(CameraMainFragment view) {
        this.view = view;
        player.setPlaybackListener(new CameraMainFragment.PlaybackListener() {
            @Override
            public void onStarted() {
                view.onPlaybackStarted();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void start() {
        player.play(view.getVideoFragment().getPlaybackView(), view.getStreamInfo().getSessionKey());
    }

    @Override
    public void stop() {
        ZoomTextureView playbackView = view.getVideoFragment().getPlaybackView();
        Bundle args = view.getArguments();
        String serial = args == null ? "" : args.getString("Notification_DeviceId", "");
        if (player.getMediaPlayer().isPlaying() && playbackView != null && serial.length() > 2)
            ThumbnailLoader.saveThumbnail(serial.substring(2), playbackView.getBitmap());
        player.stop();
    }
}
