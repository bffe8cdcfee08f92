package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.SerialNumHelpActivity;

/**
 * Lists where to find the serial number; each row opens the help for one kind of device.
 */
public class SerialNumberHelpFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_serial_number_help, container, false);
        rootView.findViewById(R.id.text_serial_help_hub).setOnClickListener(this);
        rootView.findViewById(R.id.text_serial_help_gdo).setOnClickListener(this);
        rootView.findViewById(R.id.text_serial_help_wgdo).setOnClickListener(this);
        rootView.findViewById(R.id.text_serial_help_compatible).setOnClickListener(this);
        getActivity().setTitle(R.string.FindSerialNumber);
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        SerialNumHelpActivity activity = (SerialNumHelpActivity) getActivity();
        if (activity == null)
        {
            return;
        }
        if (v.getId() == R.id.text_serial_help_hub)
        {
            activity.showDeviceSpecificHelp("hub");
        }
        else if (v.getId() == R.id.text_serial_help_gdo)
        {
            activity.showDeviceSpecificHelp("gdo");
        }
        else if (v.getId() == R.id.text_serial_help_wgdo)
        {
            activity.showDeviceSpecificHelp("wgdo");
        }
        else if (v.getId() == R.id.text_serial_help_compatible)
        {
            activity.showCompatibleDeviceHelp();
        }
    }
}
