/*
 * Shows an error screen listing things to check when the hub finds no networks. It builds one
 * bulleted row per entry of a string-array resource. Any row that mentions the 2.4 GHz network
 * becomes a link to the 2.4 GHz info screen. Try Again logs an analytics event, using the display
 * name from the shared Wi-Fi setup view model, and then dismisses the dialog.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents.FlowEvent;
import com.veldetro.myq.features.analytics.AnalyticsEvents.ScreenName;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.Setup24GhzFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.device.LinkSpan;

/**
 * Error screen shown when the smart hub cannot find networks.
 */
public class SmartHubNetworkNotFoundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onCreate, and only when an activity is attached. onClick reads it without
     * checking.
     */
    private WiFiSetupViewModel viewModel;


    /**
     * Add network names to the rootView in newly created layout.
     *
     * @param rootView a rootView to which inflated networks will be added.
     * @param inflater LayoutInflater param from onCreateView.
     */
    private void addNetworkItems(final View rootView, final LayoutInflater inflater) {
        // The container must exist in setup_hub_cannot_find_networks, which onCreateView inflates
        // before calling this method.
        LinearLayout listView = rootView.findViewById(R.id.layout_shub_list_container);
        String[] networks = getResources().getStringArray(R.array.shub_find_network_list);
        for (String string : networks) {
            // The row is inflated with attachToRoot false so it gets the container's layout
            // params. It is then added explicitly on the next lines, which keeps the array order.
            View networkLayout = inflater.inflate(R.layout.list_bullet_item, listView, false);
            TextView textView = networkLayout.findViewById(R.id.text_bullet_item);
            textView.setText(string);
            listView.addView(networkLayout);

            // The check reads the text back from the TextView after setText, so it tests the text
            // that is actually shown.
            String emphasisString = textView.getText().toString();
            // Make the 2.4 GHz network option a clickable link
            if (emphasisString.contains(getString(R.string.network_2_4GHz))) {
                // Only the 2.4 GHz substring becomes clickable, not the whole row. Every row
                // containing it gets its own link.
                LinkSpan.makeClickable(textView, getString(R.string.network_2_4GHz), R.color.app_secondary_color,
                        this::showTwoPointFourGhzInfo);
            }
        }
    }

    /**
     * Present the screen related to the 2.4GHz network selection.
     */
    private void showTwoPointFourGhzInfo() {
        // Pushes onto the back stack, so Back returns to this error list.
        pushFragment(new Setup24GhzFragment(), "2.4GHz_message");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_hub_cannot_find_networks, container, false);
        setToolbarShown(true);
        setTitleRes(R.string.Oops_title);
        // The rows must be added after the layout is inflated, because addNetworkItems looks up
        // the container inside rootView.
        addNetworkItems(rootView, inflater);
        rootView.findViewById(R.id.button_tryAgain).setOnClickListener(this);
        // Logs one screen view each time the view is created.
        getFeatureManager().logScreenView(getBaseActivity(), ScreenName.ERROR_WGDO_OOPS);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, viewModel stays null.
        if (getActivity() != null) {
            viewModel = SetupDeviceActivity.getWiFiSetupViewModel((BaseActivity) getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // The event carries the device display name taken from the view model that was set in
        // onCreate.
        getFeatureManager().logScreenEvent(getBaseActivity(), FlowEvent.ERROR_WGDO_OOPS_TRY_AGAIN,
                ScreenName.ERROR_WGDO_OOPS, viewModel.getDisplayName());
        // Try Again leaves this screen by dismissing the dialog rather than pushing a new step.
        dismissDialog();
    }
}
