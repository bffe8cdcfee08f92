package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;

/**
 * Shows where the serial number sits on one kind of device ("hub", "gdo" or "wgdo").
 */
public class DeviceSpecificHelpFragment extends Fragment
{
    private String deviceHelpId;

    public void setDeviceHelpId(String deviceHelpId)
    {
        this.deviceHelpId = deviceHelpId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_device_specific_help, container, false);
        int textId;
        int imageId;
        if ("gdo".equals(deviceHelpId))
        {
            textId = R.string.SerialHelpGdo;
            imageId = R.drawable.serial_help_gdo;
        }
        else if ("wgdo".equals(deviceHelpId))
        {
            textId = R.string.SerialHelpWgdo;
            imageId = R.drawable.serial_help_wgdo;
        }
        else
        {
            textId = R.string.SerialHelpHub;
            imageId = R.drawable.serial_help_hub;
        }
        ((TextView) rootView.findViewById(R.id.text_device_specific_help)).setText(textId);
        ((ImageView) rootView.findViewById(R.id.image_device_specific_help)).setImageResource(imageId);
        getActivity().setTitle(R.string.FindSerialNumber);
        return rootView;
    }
}
