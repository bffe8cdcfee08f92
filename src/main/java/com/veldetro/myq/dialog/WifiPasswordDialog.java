/*
 * Collects the name, security type and password for a Wi-Fi network and returns the filled
 * WifiNetwork through a CredentialsListener. setCredentials must be called before the view is
 * created, because onCreateView reads it to decide whether the name is shown as the title or typed
 * by the user. The security spinner writes each choice into that same WifiNetwork, and Connect
 * adds the name and password before calling the listener.
 */
package com.veldetro.myq.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class WifiPasswordDialog extends android.support.v4.app.DialogFragment {

    /**
     * The order matters: the spinner position is both the index into this list and the value
     * stored by setSecurityVal, e.g. "WPA2-AES" is 4.
     */
    private final List<String> securityTypes = new ArrayList<>(Arrays.asList(
            "Open",
            "WEP-PSK",
            "WPA-TKIP",
            "WPA-AES",
            "WPA2-AES",
            "WPA2-TKIP",
            "WPA2-MIXED"));
    private EditText passwordField;
    private EditText ssidField;
    private WifiNetwork credentials;
    private CredentialsListener listener;
    private View passwordContainer;
    /**
     * Read from credentials in onCreateView. On Connect it is replaced by the typed name when it
     * was empty or the network is hidden.
     */
    private String ssid;

    private void onShowPasswordChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type switch.
        passwordField.setSelection(passwordField.length());
    }

    private void onConnectClicked(View v) {
        if (listener != null) {
            // The typed name is used only when no name was known or the network is hidden.
            // Otherwise the name field, which stayed hidden, is ignored.
            if (TextUtils.isEmpty(ssid) || credentials.isHidden()) {
                ssid = ssidField.getText().toString();
            }

            credentials.setSsid(ssid);
            credentials.setPassword(passwordField.getText().toString());
            // The listener receives the same WifiNetwork that was passed to setCredentials,
            // changed in place.
            listener.onComplete(credentials);
        }
        // Runs with or without a listener. Without one, the name and password are never written
        // into credentials.
        ViewUtils.hideKeyboard(getActivity(), getView());
        getDialog().dismiss();
    }

    private void onCancelClicked(View v) {
        ViewUtils.hideKeyboard(getActivity(), getView());
        getDialog().dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.password_dialog, container, false);
        View ssidContainer = dialogView.findViewById(R.id.network_name_container);
        passwordContainer = dialogView.findViewById(R.id.password_container);
        ssid = credentials.getSsid();
        // A known network that is not hidden shows its name as the title and asks only for a
        // password. Otherwise the name field is shown under the Add_WiFi_Network title.
        if (!TextUtils.isEmpty(ssid) && !credentials.isHidden()) {
            getDialog().setTitle(ssid);
            ssidContainer.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.VISIBLE);
        } else {
            ssidContainer.setVisibility(View.VISIBLE);
            getDialog().setTitle(R.string.Add_WiFi_Network);
        }

        ssidField = (EditText) dialogView.findViewById(R.id.edit_enter_ssid);
        passwordField = (EditText) dialogView.findViewById(R.id.edit_enter_password);
        CheckBox showPassword = (CheckBox) dialogView.findViewById(R.id.checkbox_show_password);
        showPassword.setOnCheckedChangeListener(this::onShowPasswordChanged);
        Spinner security = (Spinner) dialogView.findViewById(R.id.spinner_security);
        ArrayAdapter<String> securityAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, securityTypes);
        securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        security.setAdapter(securityAdapter);
        security.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = securityTypes.get(position);
                // Open networks need no password, so the password section is hidden; any other
                // choice shows it.
                if (type.equalsIgnoreCase("open")) {
                    passwordContainer.setVisibility(View.GONE);
                } else {
                    passwordContainer.setVisibility(View.VISIBLE);
                }

                // Written into credentials on every selection, so the chosen type is already
                // stored before Connect.
                credentials.setSecurity(type);
                credentials.setSecurityVal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(this::onCancelClicked);
        Button connect = (Button) dialogView.findViewById(R.id.button_connect);
        connect.setOnClickListener(this::onConnectClicked);

        return dialogView;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Has to run before the dialog is created, and DialogFragment creates it only after
        // onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    public void setCredentials(WifiNetwork credentials) {
        this.credentials = credentials;
    }

    public void setCompleteListener(CredentialsListener listener) {
        this.listener = listener;
    }

    public interface CredentialsListener {
        void onComplete(WifiNetwork credentials);
    }
}
