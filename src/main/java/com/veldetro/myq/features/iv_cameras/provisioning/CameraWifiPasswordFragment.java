/*
 * Collects the Wi-Fi password for the shown network, stores it in the shared setup view model and
 * moves to the QR instructions step. The next button stays disabled until the password reaches
 * eight characters, and a switch toggles between masked and plain text. The SSID comes from the
 * view model's setup-status LiveData, observed in onStart. onStart also attaches the click
 * listener, so both depend on onCreateView having set the fields first.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.veldetro.wifi.model.NetworkBase;
import com.veldetro.myq.veldetro.R;

public class CameraWifiPasswordFragment extends Fragment
{
    private Button nextButton;
    private TextView ssidText;
    private EditText passwordEdit;
    private SetupCameraInstructionsViewModel instructionsViewModel;


    private void onShowPasswordToggled(CompoundButton buttonView, boolean isChecked) {
        // A null transformation shows the password as plain text, and a new
        // PasswordTransformationMethod masks it again; the cursor is then put at the end so typing
        // continues after the existing characters.
        passwordEdit.setTransformationMethod(
                isChecked ? null : new PasswordTransformationMethod());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void updateSsid(NetworkBase networkBase) {
        ssidText.setText(networkBase.getSsid());
    }


    private void onNextClick(View view) {
        // Stored exactly as typed, without trimming.
        instructionsViewModel.setWifiPassword(passwordEdit.getText().toString());
        instructionsViewModel.navigateTo("CameraSetUpQRInstructions");
    }



    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_set_up_wifi_password,
                container, false);

        ssidText = layout.findViewById(R.id.text_layout_camera_set_up_wifi_password_password_ssid);
        Switch showPasswordToggle = layout.findViewById(R.id.switch_layout_camera_set_up_wifi_password_show_password);
        passwordEdit = layout.findViewById(R.id.edit_text_layout_camera_set_up_wifi_password_password);
        nextButton = layout.findViewById(R.id.btn_layout_camera_set_up_choose_network_current_network);
        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        nextButton.setEnabled(false);

        showPasswordToggle.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onShowPasswordToggled(buttonView, isChecked));

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Seven characters keep the button disabled and the eighth enables it; deleting
                // back below eight disables it again.
                if (s.length() >= 8) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        return layout;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The SSID label follows the setup-status value while the fragment is started.
        instructionsViewModel.getSetupStatus().observe(CameraWifiPasswordFragment.this,
                networkBase -> updateSsid(networkBase));

        nextButton.setOnClickListener(
                v -> onNextClick(v));
    }

}
