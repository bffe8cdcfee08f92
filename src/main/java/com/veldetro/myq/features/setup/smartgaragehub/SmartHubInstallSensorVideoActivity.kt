/*
 * Shows an installation video with two buttons that continue into device setup screens. The video
 * address is first loaded in an off-screen WebView. The navigation target it reports is captured
 * as videoUri and handed to an ExoPlayer, which is prepared paused and attached to the player
 * view. onResume starts this lookup only when no player exists and reuses a captured URI if there
 * is one, while onDestroy tears down both the WebView and the player. Orientation changes switch
 * the player view between a full-parent layout and its cached original height.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import com.veldetro.myq.base.SessionActivity
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.resources.ResourceIds.Ids
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

open class SmartHubInstallSensorVideoActivity : SessionActivity(), View.OnClickListener {

    /**
     * Player view height saved when the layout is expanded and restored when it is shrunk back; it
     * stays 0 until the layout has been expanded once.
     */
    private var originalHeight: Int = 0

    /**
     * Set from the WebView's reported navigation; once non-null, onResume builds the player from
     * it directly instead of loading the page again.
     */
    private var videoUri: Uri? = null
    /**
     * Page loaded by scheduleRefresh; subclasses can replace it through setVideoUrl before the
     * first onResume runs the lookup.
     */
    private var videoUrl = "https://media.example/stream/sensor_install_video.mp4"
    /**
     * Null before the first prepare and after release; onResume uses null to decide whether a
     * player must be built.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Only the latest resolver is kept, since scheduleRefresh destroys the previous one before
     * replacing it.
     */
    private var resolverWebView: WebView? = null
    private lateinit var playerView: PlayerView

    /**
     * Build media source.
     *
     * @param uri the uri
     * @return the extractor media source
     */
    private fun buildMediaSource(uri: Uri?): MediaSource {
        // Plain HTTP source that sends the app's user agent; the null argument means no transfer
        // listener is attached.
        val dataSourceFactory = DefaultHttpDataSourceFactory(Util.getUserAgent(this, "myQ"), null)
        return ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    private fun launchAddDevice(targetFragment: String) {
        intent = Intent(this@SmartHubInstallSensorVideoActivity, AddDeviceActivity::class.java)
        intent.putExtra("target_fragment", targetFragment)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun setControlsVisibility(visibility: Int) {
        val textInstall = findViewById<TextView>(Ids.text_install_message)!!
        textInstall.visibility = visibility

        val skipInstall = findViewById<TextView>(Ids.text_skip_install)!!
        skipInstall.visibility = visibility

        val setupNext = findViewById<Button>(Ids.button_setup_next)!!
        setupNext.visibility = visibility
    }

    private fun isGpsDisabled(): Boolean {
        // Returns true only in portrait, so onCreate expands the player for every other
        // orientation.
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    private fun scheduleRefresh() {
        resolverWebView?.destroy()
        val webView = WebView(this)
        resolverWebView = webView
        webView.webViewClient = object : WebViewClient() {
            // The reported navigation target becomes videoUri and a player is built from it, then
            // the page load is stopped.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                videoUri = request.url
                showLoginScreen()
                webView.stopLoading()
                return false
            }
        }
        // If the page never reports a navigation, videoUri stays null and no player is created.
        webView.loadUrl(videoUrl)
    }

    /**
     * Creates the player and prepares the video for playback.
     */
    private fun showLoginScreen() {
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), DefaultTrackSelector(), DefaultLoadControl())
        // Prepared but paused, so playback does not begin until playWhenReady is set true.
        player?.playWhenReady = false
        playerView.player = player

        val mediaSource = buildMediaSource(videoUri)
        // resetPosition true starts from the beginning, and resetState false keeps the player's
        // existing state.
        player?.prepare(mediaSource, true, false)
    }

    /**
     * Hides the toolbar and controls and expands the player to fill its parent. It runs on a
     * change to landscape and, from onCreate, whenever the start orientation is not portrait.
     */
    private fun onDeviceMismatch() {
        setToolbarShown(false)
        setControlsVisibility(View.GONE)

        // 1. Make the player fullscreen
        val params = playerView.layoutParams as ConstraintLayout.LayoutParams

        // 2. Cache old height for later
        originalHeight = params.height

        // 3. Expand the player to fill the parent
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        playerView.layoutParams = params

        // 4. Fit the video into the view
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    /**
     * Reverses onDeviceMismatch by showing the toolbar and controls and restoring the cached
     * height, while width is set to MATCH_PARENT regardless of its earlier value.
     */
    private fun exitFullscreen() {
        setToolbarShown(true)
        setControlsVisibility(View.VISIBLE)

        // 1. Restore the player's original size
        val videoParams = playerView.layoutParams as ConstraintLayout.LayoutParams
        videoParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        videoParams.height = originalHeight
        playerView.layoutParams = videoParams

        // 2. Fill the view with the video
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
    }

    private fun pausePlayer() {
        // Pauses without releasing, so the next onResume finds a non-null player and does not
        // rebuild it.
        player?.let { it.playWhenReady = false }
    }

    private fun releasePlayer() {
        // Nulling after release lets onResume build a fresh player if one is needed again.
        player?.let {
            it.release()
            player = null
        }
    }

    protected fun setVideoUrl(url: String) {
        videoUrl = url
    }

    /**
     * Maps each of the two buttons to the setup screen name passed to AddDeviceActivity; any other
     * view, including null, is ignored.
     */
    override fun onClick(view: View?) {
        var targetFragment: String?
        when (view?.id) {
            R.id.button_setup_next -> {
                targetFragment = "sgh_sensor_top_panel"
            }
            R.id.text_skip_install -> {
                targetFragment = "sgh_pair_to_motor"
            }
            else -> return
        }

        launchAddDevice(targetFragment)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only landscape and portrait change the layout; any other orientation value leaves it as
        // it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onDeviceMismatch()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen()
        }
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.setup_installation_video)
        setupToolbar()
        setTitleRes(R.string.install_sensor)

        // Keep a reference to the player view
        playerView = findViewById<PlayerView>(Ids.player_setup_video)!!

        findViewById<Button>(Ids.button_setup_next)!!.setOnClickListener(this)
        findViewById<TextView>(Ids.text_skip_install)!!.setOnClickListener(this)

        // Starting in a non-portrait orientation goes straight to the expanded layout, since no
        // configuration change will report it.
        if (!isGpsDisabled()) {
            onDeviceMismatch()
        }

        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is created in code and never added to the layout, so it is destroyed here
        // explicitly along with the player.
        resolverWebView?.destroy()
        resolverWebView = null
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        // Builds only when no player exists, because onStop pauses rather than releases; a known
        // URI skips the WebView lookup.
        if (player == null) {
            if (videoUri != null) {
                showLoginScreen()
            } else {
                scheduleRefresh()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pausing on stop leaves the prepared player in place for the next onResume.
        pausePlayer()
    }

    companion object
}
