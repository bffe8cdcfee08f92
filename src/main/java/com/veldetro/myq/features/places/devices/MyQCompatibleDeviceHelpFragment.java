/*
 * Help screen with two links: one opens the learn-more page through HelpNavigator, and the other
 * finishes the host activity. onCreateView inflates the layout, wires both links to this fragment
 * and sets the title on the host, which must be a SessionActivity. Failures in either step are
 * logged to Crashlytics instead of thrown, so the view is still returned.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.help.HelpNavigator;
import com.crashlytics.android.Crashlytics;

/**
 * Help screen for MyQ compatible devices.
 */
public class MyQCompatibleDeviceHelpFragment extends Fragment implements View.OnClickListener
{
    private SessionActivity activity;
    private View shopButton;
    private View backButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_myq_compatible_device_help, container, false);

        // Shop and back-to-registration links.
        try
        {
            shopButton = rootView.findViewById(R.id.text_myqhelp_shop);
            shopButton.setOnClickListener(this);
            backButton = rootView.findViewById(R.id.text_myqhelp_back_to_registration);
            backButton.setOnClickListener(this);

        }
        catch (Exception ex)
        {
            Crashlytics.log(Log.ERROR, rootView.getTag().toString(), ex.getMessage());
        }

        try
        {
            // hook back to the calling activity
            activity = (SessionActivity) getActivity();

            // Set the title
            activity.setTitle(R.string.MyQCompatibleDeviceHelp);
        }
        catch (ClassCastException cex)
        {
            // A host that is not a SessionActivity leaves activity null, which makes onClick
            // ignore every tap.
            Crashlytics.log(Log.ERROR, "", cex.getMessage());
        }

        return rootView;
    }

    /**
     * The shop button opens the learn more page, the back button finishes the activity.
     * Does nothing if activity is null.
     */
    @Override
    public void onClick(View v)
    {
        if (activity != null)
        {
            if (v == shopButton)
            {
                HelpNavigator.openLearnMore(activity);
            }
            else if (v == backButton)
            {
                activity.finish();
            }
        }
    }
}
