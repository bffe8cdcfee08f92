/*
 * Launch screen that shows the splash layout in immersive mode and, after one second, opens a
 * non-cancelable notice dialog. The dialog's button opens the store page and its FAQ link opens
 * help. On each resume the activity passes any launch URI to SplashViewModel and schedules the
 * model's startup poll. onStop cancels the model's pending callbacks, and onDestroy removes the
 * splash callback and dismisses the dialog so that nothing runs against a destroyed activity.
 * Screen starts and stops are reported to Google Analytics.
 */
package com.veldetro.myq.features.splashscreen;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.help.HelpNavigator;
import com.google.android.gms.analytics.GoogleAnalytics;

public class SplashActivity extends BaseActivity {

    private SplashViewModel viewModel;

    private Handler splashHandler;
    /**
     * Held in a field so onDestroy can remove this exact callback from the handler.
     */
    private final Runnable splashRunnable = () -> onSplashDelayElapsed();
    private Dialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarShown(false);
        setContentView(R.layout.splash);

        this.enterImmersiveMode();

        // ViewModelProviders returns the same model across configuration changes, so the parsed
        // link and pending posts are not rebuilt on rotation.
        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);

        splashHandler = new Handler();
        // The notice dialog appears 1000 ms after creation.
        splashHandler.postDelayed(splashRunnable, 1000);
    }

    private void onSplashDelayElapsed() {
        isGpsDisabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a poll is scheduled each time the screen returns, and onStop
        // cancels any poll that has not yet run.
        handleLaunchUri();
    }

    private void handleLaunchUri() {
        // getIntent returns the launching intent, so the same URI is handled again on each resume.
        Uri launchUri = getIntent().getData();
        if (launchUri != null) {
            AppLogger.debug(this, "Launch Uri: " + launchUri);
            viewModel.handleUri(launchUri);
        }
        viewModel.schedulePoll();
    }

    private void isGpsDisabled() {
        final Dialog dlg = new Dialog(this);
        // Kept so onDestroy can dismiss it and the dialog window is not left attached to a
        // finished activity.
        noticeDialog = dlg;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_deactivation_notice, null);
        TextView onDeactivate = (TextView) layout.findViewById(R.id.deactivation_msg);
        ImageView updateNowButton = (ImageView) layout.findViewById(R.id.button_playstore);
        updateNowButton.setOnClickListener(view -> onUpdateClicked(view));

        LinkSpan.makeClickableUnderlined(onDeactivate, getString(R.string.faq_label), R.color.white, true, () -> openHelp());
        dlg.setContentView(layout);
        // Back presses and outside taps do not close it; its link and button open other screens
        // while it stays.
        dlg.setCancelable(false);
        // The transparent window background lets the inflated layout show without the default
        // dialog frame.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.show();
    }

    private void openHelp() {
        HelpNavigator.openNewAppFaq(this);
    }

    private void onUpdateClicked(View view) {
        openPlayStore();
    }

    private void openPlayStore() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.opener"));
        startActivity(browser);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.cancelPending();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending splash callback so that isGpsDisabled cannot show a dialog after
        // destruction.
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog = null;
        super.onDestroy();
    }


}
