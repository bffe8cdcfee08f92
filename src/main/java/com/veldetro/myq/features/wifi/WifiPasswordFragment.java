/*
 * Collects the SSID, security type and password for the WifiNetwork handed in through
 * setSetupDevice, then passes that same object to ProvisionDeviceFragment. setSetupDevice must run
 * before the view is built, because onCreateView reads the network at once. onCreate stores the
 * host activity and view model, and the spinner adapter and the analytics call use them. The
 * spinner listener, the password toggle and the Next handler all write to or read the one shared
 * setupDevice and the two input fields kept as fields.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiPasswordFragment extends BaseFragment
{
    /**
     * The list order matters: the selected position is stored through setSecurityVal, so moving or
     * inserting an entry changes the number saved for every later option.
     */
    private final List<String> securityOptions = new ArrayList<>(Arrays.asList("Open", "WEP-PSK", "WPA-TKIP", "WPA-AES", "WPA2-AES", "WPA2-TKIP", "WPA2-MIXED"));

    private WifiNetwork setupDevice;

    /**
     * Tracks the state the next toggle tap switches away from. While it is true, a tap masks the
     * password and flips it to false.
     */
    private boolean passwordVisible = true;

    private BaseActivity host;

    private EditText networkNameInput;

    private EditText passwordInput;

    private WiFiSetupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.setup_enter_wifi_password, container, false);
        setTitleRes(R.string.Password);
        String networkName = setupDevice.getSsid();

        TextView body = layout.findViewById(R.id.text_network_title);
        // A hidden network, or one with no SSID, shows the network-name row so the user can type
        // the name. Otherwise the row keeps its layout visibility and the title names the network.
        if (TextUtils.isEmpty(networkName) || setupDevice.isHidden())
        {
            body.setText(R.string.Add_WiFi_Network);
            layout.findViewById(R.id.layout_network_name).setVisibility(View.VISIBLE);
        }
        else
        {
            body.setText(getString(R.string.enter_password_for, networkName));
        }

        // Network SSID
        networkNameInput = layout.findViewById(R.id.edit_network_name);

        // Network Password
        passwordInput = layout.findViewById(R.id.edit_network_password);

        final ImageView passwordToggle = layout.findViewById(R.id.image_password_toggle);
        passwordToggle.setOnClickListener(v -> togglePasswordVisibility(passwordToggle, v));

        // Network Security spinner
        Spinner spinnerSecurity = layout.findViewById(R.id.spinner_security);
        // host comes from onCreate, which the fragment lifecycle runs before onCreateView, so it
        // is set by this point.
        ArrayAdapter<String> aa = new ArrayAdapter<>(host, android.R.layout.simple_spinner_item, securityOptions);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSecurity.setAdapter(aa);
        spinnerSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes straight into securityOptions, the same list the adapter shows,
                // so the label and the index always agree.
                String security = securityOptions.get(position);
                // Choosing Open hides both the password field and its toggle. Any text already
                // typed stays in the field, and onNextClicked still copies it into the network.
                if (security.equalsIgnoreCase("open"))
                {
                    passwordInput.setVisibility(View.GONE);
                    passwordToggle.setVisibility(View.GONE);
                }
                else
                {
                    passwordInput.setVisibility(View.VISIBLE);
                    passwordToggle.setVisibility(View.VISIBLE);
                }

                setupDevice.setSecurity(security);
                setupDevice.setSecurityVal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Nothing to do
            }
        });

        // Next button
        Button scanButton = layout.findViewById(R.id.button_next);
        scanButton.setOnClickListener(this::onNextClicked);

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        host = (BaseActivity)getActivity();
        viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
    }

    public void setSetupDevice(WifiNetwork setupDevice)
    {
        this.setupDevice = setupDevice;
    }

    /**
     * Sets the input type on each call. With passwordVisible true, the field becomes a masked
     * password, the icon becomes the visibility-off image and the flag turns false. The next tap
     * does the reverse.
     */
    private void togglePasswordVisibility(ImageView toggle, View v)
    {
        EditText field;
        int inputIcon;

        if(passwordVisible)
        {
            inputIcon = R.drawable.ic_visibility_off_black_24dp;
            field = passwordInput;
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            inputIcon = R.drawable.ic_visibility_black_24dp;
            field = passwordInput;
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        toggle.setBackgroundResource(inputIcon);
        passwordVisible = !passwordVisible;
    }

    private void proceedToProvision(WifiNetwork network)
    {
        // The analytics call uses the view model taken in onCreate, so this must not run before
        // onCreate.
        getFeatureManager().logScreenEvent(host, AnalyticsEvents.FlowEvent.SETUP_WGDO_WIFI_PASSWORD, AnalyticsEvents.ScreenName.SETUP_WGDO_WIFI_PASSWORD, viewModel.getDisplayName());
        ProvisionDeviceFragment fragment = new ProvisionDeviceFragment();
        fragment.setDevice(network);
        pushFragment(fragment, "setup_provision_device");
    }

    private void onNextClicked(View view)
    {
        // The typed name replaces the SSID when the field is not empty, or always for a hidden
        // network. For a hidden network with an empty field, the SSID becomes an empty string and
        // the empty-info message follows.
        if(!networkNameInput.getText().toString().isEmpty() || setupDevice.isHidden())
        {
            setupDevice.setSsid(networkNameInput.getText().toString().trim());
        }

        setupDevice.setPassword(passwordInput.getText().toString());

        // Checked in order: a missing SSID, or a secured network with no password, shows the
        // empty-info message. Otherwise a secured network's password shorter than 8 characters
        // is refused.
        if (TextUtils.isEmpty(setupDevice.getSsid()) || (setupDevice.isSecured() && TextUtils.isEmpty(setupDevice.getPassword())))
        {
            host.getDialogHelper().showMessage(R.string.NetworkInfo_Empty);
        }
        else if (setupDevice.isSecured() && setupDevice.getPassword().length() < 8)
        {
            host.getDialogHelper().showMessage(R.string.WiFi_Password_len);
        }
        else
        {
            proceedToProvision(setupDevice);
        }
    }
}
