/*
 * Drives the fingerprint prompt's icon and hint text from FingerprintManager authentication events
 * and reports outcomes to a FingerprintListener. authenticate starts a scan with a fresh
 * CancellationSignal, but only when the helper reports ready and the permission is granted. cancel
 * aborts the scan and marks it cancelled, so the error callback that follows is ignored. Failures
 * and help messages show a warning for one second before the hint returns, a real error also asks
 * the listener to reset after one second, and success notifies the listener after half a second.
 */
package com.veldetro.myq.features.fingerprint;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;

class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintListener {
        public void onSuccess();
        public void onReset();
    }

    private final ImageView imageView;
    private final TextView textView;
    /**
     * A single instance lets a pending hint reset be removed, so a new error restarts the
     * one-second timer rather than stacking another.
     */
    private final Runnable hintResetRunnable = this::resetHint;

    private final FingerprintListener listener;
    private final FingerprintManager fingerprintManager = AppServices.getApplication().getSystemService(FingerprintManager.class);

    private CancellationSignal cancellationSignal;
    /**
     * Set by cancel so the error that cancellation reports shows no message and does not trigger
     * onReset.
     */
    private boolean cancelled;

    FingerprintCallback(ImageView imageView, TextView textView, FingerprintListener listener) {
        this.imageView = imageView;
        this.textView = textView;
        this.listener = listener;
    }

    private void showError(CharSequence error) {
        imageView.setImageResource(R.drawable.ic_fingerprint_error);
        textView.setText(error);
        textView.setTextColor(textView.getResources().getColor(R.color.warning_color, null));
        textView.removeCallbacks(hintResetRunnable);
        textView.postDelayed(hintResetRunnable, 1000);
    }


    public void cancel() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void authenticate(FingerprintManager.CryptoObject crypto) {
        if (!AppServices.getFingerprintHelper().isReady()) {
            return;
        }

        cancellationSignal = new CancellationSignal();
        cancelled = false;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(AppServices.getApplication(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fingerprintManager.authenticate(crypto, cancellationSignal, 0, this, null);
        resetHint();
    }

    public void resetHint() {
        textView.setTextColor(textView.getResources().getColor(R.color.cache_color_hint_light_gray, null));
        textView.setText(textView.getResources().getString(R.string.fingerprint_hint));
        imageView.setImageResource(R.drawable.ic_fp_40px);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
            showError(errString);
            // Uses the same one-second delay as the error display; the listener decides what a
            // reset does.
            imageView.postDelayed(listener::onReset, 1000);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        showError(imageView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending hint reset so it cannot overwrite the success message.
        textView.removeCallbacks(hintResetRunnable);
        imageView.setImageResource(R.drawable.ic_fingerprint_success);
        textView.setTextColor(textView.getResources().getColor(R.color.holo_green_dark, null));
        textView.setText(textView.getResources().getString(R.string.fingerprint_success));
        imageView.postDelayed(listener::onSuccess, 500);
    }

}
