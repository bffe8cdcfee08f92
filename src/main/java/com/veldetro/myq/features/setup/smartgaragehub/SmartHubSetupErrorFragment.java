/*
 * Shows the hub setup error screen with three "here" links. One opens the unplug error, one opens
 * the reset instructions, and one handles location permission. The right-hand Try Again button
 * pops back past this screen. hostActivity is captured in onCreateView, and the location link
 * relies on it being set.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.veldetro.myq.device.LinkSpan;

import java.util.Objects;

public class SmartHubSetupErrorFragment extends BaseHeaderFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView, before any link can be tapped. checkLocationPermission uses it.
     */
    private BaseActivity hostActivity;

    /**
     * Routine to navigate to reset instruction screen when user clicks on {here}.
     */
    private void navigateToResetDevice() {
        SessionActivity sessionActivity = (SessionActivity) getActivity();
        sessionActivity.pushFragment(new SmartHubResetInstructionFragment(), "sgh_reset_device");
    }

    /**
     * Requests the location if both location permissions are granted.
     * Otherwise, opens the application settings page.
     */
    private void checkLocationPermission() {
        // If either the coarse or the fine location permission is missing, the app's system
        // settings page opens instead of requesting location.
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
            intent.setData(uri);
            // The flag is added to the intent that opens the settings page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            hostActivity.requestLocationIfNeeded();
        }
    }

    private void navigateToUnplugError() {
        if (getActivity() != null) {
            SessionActivity sessionActivity = (SessionActivity) getActivity();
            sessionActivity.pushFragment(new UnplugErrorFragment(), "smart_hub_error_unplug");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The error layout is added into the header fragment's view, which comes from the super
        // call above.
        addCustomLayout(R.layout.fragment_smart_hub_set_up_error);

        hostActivity = getBaseActivity();
        hostActivity.setTitle(R.string.setup);

        // requireNonNull throws if the parent created no view, before any lookups happen.
        TextView setUpErrorTextOne = Objects.requireNonNull(rootView).findViewById(R.id.setup_text_here_one);
        TextView setUpErrorTextTwo = rootView.findViewById(R.id.setup_text_here_two);
        TextView enableLocation = rootView.findViewById(R.id.location_msg);
        LinearLayout enableLocationLayout = rootView.findViewById(R.id.location_enable_layout);
        // When this check returns true, the location row is hidden and its link cannot be reached.
        if (hostActivity.checkLocationPermission(false, false, 0, 0, null)) {
            enableLocationLayout.setVisibility(View.GONE);
        }
        showRightButtonOnly(R.string.TryAgain);

        // Each link's click target is only the word "here" inside its text.
        LinkSpan.makeClickable(setUpErrorTextOne, getString(R.string.here), R.color.app_secondary_color,
                this::navigateToUnplugError);

        LinkSpan.makeClickable(enableLocation, getString(R.string.here), R.color.app_secondary_color,
                this::checkLocationPermission);

        LinkSpan.makeClickable(setUpErrorTextTwo, getString(R.string.here), R.color.app_secondary_color,
                this::navigateToResetDevice);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Pops inclusively to "smart_hub_SetUp_Error". The reset-instruction screen uses the same
        // tag when it is outside the device-setup activity.
        popBackStackTo("smart_hub_SetUp_Error", true);
    }

}
