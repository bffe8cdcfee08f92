/*
 * Waits for the user to confirm gateway registration on the device by sending a registration
 * request with the stored session id under a 90-second timeout. onCreateView starts the timeout
 * and the first request, and every callback is dropped unless the fragment is still added. While
 * waiting, success hands the device to the listener and pops the back stack, a 401 repeats the
 * request, and other failures show an error. A callback that arrives after the timeout counts as
 * an attempt: the first one offers retry or dismiss, and later ones offer more info or cancel.
 */
package com.veldetro.myq.features.setup.steps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.DeviceClient;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.Objects;

public class TwoFactorErrorFragment extends BaseHeaderFragment implements View.OnClickListener, DeviceClient.GatewayRegisteredCallback {

    private LinearLayout loadingProgress;
    /**
     * Null until the first startTimeout, and each retry replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Must be set through setListener before any completion path runs, because every path calls it
     * without a null check.
     */
    private OnTwoFactorCompleteListener listener;

    private String sessionId;

    /**
     * True only between startTimeout and the timer finishing or being cancelled. It decides
     * whether a callback is a live answer or a late one.
     */
    private boolean waitingForTwoFactor = false;

    /**
     * Counts late callbacks and is never reset: the first late callback makes it 1 and shows the
     * retry dialog, and the next makes it 2 and shows the more-info dialog.
     */
    private int attemptCount = 0;

    public interface OnTwoFactorCompleteListener {
        void onTwoFactorComplete(GatewayDevice device);
    }

    /**
     * Each dialog handler maps one button to either an exit, which reports a null device, or a
     * retry.
     */
    private void onCancelClick(DialogInterface dialogInterface, int id) {
        completeTwoFactor();
    }

    private void onMoreInfoClick(DialogInterface dialogInterface, int id) {
        // Runs first, so the listener is told and the fragment is popped before the help page
        // opens.
        completeTwoFactor();
        HelpNavigator.openLicenseUrl(getBaseActivity(), getString(R.string.TwoFactorHelpUrl));
    }

    private void onRetryClick(DialogInterface dialogInterface, int id) {
        // Restarts the full 90-second window before sending a new request, so the answer to that
        // request is treated as live.
        retryTwoFactor();
    }

    private void onDismissClick(DialogInterface dialogInterface, int id) {
        completeTwoFactor();
    }

    private void onFinishClick(DialogInterface dialogInterface, int id) {
        completeTwoFactor();
    }

    private void retryTwoFactor() {
        startTimeout();
        requestTwoFactor();
    }

    private void requestTwoFactor() {
        // The answer comes back through onRegisterGatewayComplete, because this fragment is passed
        // as the callback.
        AppServices.getServerConfig().registerGateway(sessionId,this);
    }

    private void completeTwoFactor() {
        // Reporting null tells the listener that no gateway was registered.
        listener.onTwoFactorComplete(null);
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
    }

    private void startTimeout() {
        waitingForTwoFactor = true;
        loadingProgress.setVisibility(View.VISIBLE);
        // Runs 90000 ms with ticks every 1000 ms. The ticks do nothing, and only expiry matters.
        countDownTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // On expiry the spinner hides and the waiting flag clears, so any later callback
                // takes the attempt-count branch.
                loadingProgress.setVisibility(View.INVISIBLE);
                waitingForTwoFactor = false;
            }
        }.start();
    }

    private void cancelTimeout() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // cancel on a CountDownTimer does not run onFinish, so it is called directly to hide
            // the spinner and clear the waiting flag at once.
            countDownTimer.onFinish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(layoutInflater,container,savedInstanceState);

        addCustomLayout(R.layout.fragment_wgdo_two_factor_error);
        Objects.requireNonNull(getActivity()).setTitle(R.string.press_button);
        loadingProgress = Objects.requireNonNull(rootView).findViewById(R.id.loading_progress);

        // startTimeout needs loadingProgress, so the first wait and request start only after the
        // view and its progress view exist.
        retryTwoFactor();

        return rootView;
    }

    public void setListener(OnTwoFactorCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The value given here is sent as the session id by every registerGateway call.
     */
    public void setSerialNumber(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any running wait along with the view, which also clears the waiting flag.
        cancelTimeout();
    }

    @Override
    public void onRegisterGatewayComplete(HttpRequest.ApiResponse response, GatewayDevice gatewayDevice) {
        // Callbacks that arrive after the fragment is removed are dropped entirely.
        if (isAdded()) {
            if (waitingForTwoFactor) {
                // A 401 response while waiting simply sends another request, with no added delay,
                // until the timer expires.
                if (response.isSuccess()) {
                    // The timeout is cancelled first, so the waiting flag is already false when
                    // the listener hears of the device.
                    cancelTimeout();
                    listener.onTwoFactorComplete(gatewayDevice);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                } else if (response.isAuthError401()) {
                    // keep trying
                    requestTwoFactor();
                } else if (response.isFailure()) {
                    // A null or empty server message falls back to the generic add-failed string.
                    // The finish button then reports null and pops.
                    String errMsg = TextUtils.isEmpty(response.getErrorMessage()) ? getString(R.string.HubAddFailedTitle) : response.getErrorMessage();
                    getBaseActivity().getDialogHelper().showMessage(errMsg, this::onFinishClick);
                }
            } else {
                // update the attempt count
                attemptCount++;
                // the wait for the button press has timed out
                if (attemptCount == 1) {
                    // First late callback: OK restarts the wait through onRetryClick, and Cancel
                    // exits with null.
                    MessageHelper dialogHelper = getBaseActivity().getDialogHelper();
                    String title = getString(R.string.sorry_try_again);
                    String msg = getString(R.string.two_factor_please_control);
                    int positiveButtonRes = R.string.OK;
                    int negativeButtonRes = R.string.Cancel;
                    DialogInterface.OnClickListener negativeClickListener = this::onDismissClick;
                    DialogInterface.OnClickListener positiveClickListener = this::onRetryClick;
                    dialogHelper.showConfirmDialog(title, msg, negativeButtonRes, positiveButtonRes, negativeClickListener, positiveClickListener, false);
                } else if (attemptCount > 1) {
                    // Second and later late callbacks: more info exits and opens the help URL, and
                    // Cancel exits.
                    MessageHelper dialogHelper = getBaseActivity().getDialogHelper();
                    String title = getString(R.string.We_Apologize);
                    String msg = getString(R.string.two_factor_fail_msg);
                    int positiveButtonRes = R.string.MoreInfoButton;
                    int negativeButtonRes = R.string.Cancel;
                    DialogInterface.OnClickListener negativeClickListener = this::onCancelClick;
                    DialogInterface.OnClickListener positiveClickListener = this::onMoreInfoClick;
                    dialogHelper.showConfirmDialog(title, msg, negativeButtonRes, positiveButtonRes, negativeClickListener, positiveClickListener, false);
                }
            }
        }
    }
}
