/*
 * Lets the user pick one of four further device kinds and pushes a SetupSelectDeviceFragment
 * configured for that pick. Three kinds share one configuration with every flag off. The light
 * entry sets only the second flag, which keeps the Wi-Fi GDO and smart hub rows visible in the
 * pushed screen.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;

public class OtherDevicesFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setup_select_other_devices, container, false);

        setToolbarShown(true);
        setToolbarTitle(getString(R.string.Other_Devices));
        setBackButtonEnabled(true);

        root.findViewById(R.id.text_device_cdo).setOnClickListener(this);
        root.findViewById(R.id.text_device_gate).setOnClickListener(this);
        root.findViewById(R.id.text_device_gdo).setOnClickListener(this);
        root.findViewById(R.id.text_device_light).setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View view) {
        SetupSelectDeviceFragment fragment;
        switch (view.getId()) {
            case R.id.text_device_cdo:
            case R.id.text_device_gate:
            case R.id.text_device_gdo:
                // All flags false: showDeviceSetup false selects the hubs layout, and
                // otherDeviceLight false hides its GDO and smart hub rows.
                fragment = SetupSelectDeviceFragment.newInstance(false, false, false);
                break;
            case R.id.text_device_light:
                fragment = SetupSelectDeviceFragment.newInstance(false, true, false);
                break;
            // Any other id is logged as an error and nothing is pushed.
            default: {
                AppLogger.log(AppLogger.LogLevel.ERROR, "unsupported view id");
                return;
            }
        }
        pushFragment(fragment, "setup_select_device");
    }
}
