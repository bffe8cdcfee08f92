package com.veldetro.myq.features.iv_cameras.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.features.iv_cameras.CameraMainFragment;

import java.io.IOException;

/**
 * Plays one video source at a time into a TextureView over android.media.MediaPlayer. The player
 * object lives as long as this instance; stop returns it to the idle state.
 */
public class VideoPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private CameraMainFragment.PlaybackListener playbackListener;
    private String source;
    private Surface surface;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(player -> {
            player.start();
            if (playbackListener != null) playbackListener.onStarted();
        });
        mediaPlayer.setOnCompletionListener(player -> {
            if (playbackListener != null) playbackListener.onCompleted();
        });
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Playback error " + what + "/" + extra + " for " + source);
            return true;
        });
    }

    public void setPlaybackListener(CameraMainFragment.PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The source last given to play, or null before any. */
    public String getSource() {
        return source;
    }

    /** Starts source in view, waiting for the view's surface if it is not ready yet. */
    public void play(TextureView view, String source) {
        this.source = source;
        if (view.isAvailable()) {
            open(view.getSurfaceTexture());
            return;
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                open(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    private void open(SurfaceTexture texture) {
        mediaPlayer.reset();
        if (surface != null) surface.release();
        surface = new Surface(texture);
        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Cannot play " + source + ": " + e);
        }
    }

    public void stop() {
        mediaPlayer.reset();
    }
}
