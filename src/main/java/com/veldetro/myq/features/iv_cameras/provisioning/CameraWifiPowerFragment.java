/*
 * Shows Wi-Fi readiness instructions and a live On/Off status. The next button is enabled only
 * while the Wi-Fi setup view model reports Wi-Fi as enabled. Receiver registration and observation
 * happen in onResume and are undone in onPause, so status updates arrive only while the screen is
 * visible. The instructions view model handles navigation to the introduction step. Both view
 * models are fetched in onCreate, before any callback that uses them.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.Locale;

public class CameraWifiPowerFragment extends Fragment
{
    private Button nextButton;
    private TextView statusText;
    private WiFiSetupViewModel wifiSetupViewModel;
    private SetupCameraInstructionsViewModel instructionsViewModel;


    /**
     * setEnabled unboxes the Boolean, so a null value throws; true gives the On string in upper
     * case for the default locale in green, and false gives Off in red.
     */
    private void setConnectionStatus(Boolean isWiFiEnabled) {
        nextButton.setEnabled(isWiFiEnabled);
        statusText.setText(
                (isWiFiEnabled ? getString(R.string.On) : getString(R.string.Off)).toUpperCase(Locale.getDefault()));
        statusText.setTextColor(
                isWiFiEnabled ? ContextCompat.getColor(getContext(), R.color.valid_green) :
                        ContextCompat.getColor(getContext(), R.color.red));
    }


    private void onNextClick(View view) {
        instructionsViewModel.navigateTo("CameraSetUpIntroduction");
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_set_up_plug_in_wifi_power_instructions,
                container, false);

        // Both bullets include the same layout, so the sub-title id is looked up inside each
        // include's root to reach two separate text views.
        final TextView subTitle1 = layout.findViewById(
                R.id.include_layout_camera_set_up_instructions_title_bullet_a)
                .findViewById(R.id.txt_layout_generate_qr_sub_title);
        subTitle1.setText(R.string.make_sure_reliable_wifi);

        final TextView subTitle2 = layout.findViewById(
                R.id.include_layout_camera_set_up_instructions_title_bullet_b)
                .findViewById(R.id.txt_layout_generate_qr_sub_title);
        subTitle2.setText(R.string.you_phone_connected_to_wifi);

        nextButton = layout.findViewById(R.id.button_layout_camera_set_up_instructions_title_next);
        statusText = layout.findViewById(R.id.wifi_text_status);
        // Stays disabled until the first Wi-Fi status arrives.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(
                v -> onNextClick(v));

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        wifiSetupViewModel = SetupDeviceActivity.getWiFiSetupViewModel((BaseActivity)getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterReceiver2 in onPause, so the receiver is registered only while the
        // fragment is resumed.
        wifiSetupViewModel.registerReceiver2();
        wifiSetupViewModel.getWifiEnabled().observe(
                CameraWifiPowerFragment.this,
                isWiFiEnabled -> setConnectionStatus(isWiFiEnabled));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the observe call in onResume, so each resume leaves only one active observer.
        wifiSetupViewModel.getWifiEnabled().removeObservers(CameraWifiPowerFragment.this);

        // Any exception from unregistering is logged with its stack trace instead of propagating,
        // so onPause still completes.
        try {
            wifiSetupViewModel.unregisterReceiver2();
        }
        catch(Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR,
                          "unregister failed" + Log.getStackTraceString(e));
        }

    }

}
