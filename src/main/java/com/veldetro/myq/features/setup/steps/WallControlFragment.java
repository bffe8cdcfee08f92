/*
 * Lets the user pick which wall control is installed, or follow a link when theirs is not listed.
 * onCreateView reads the shared setup view model once. When the device is already discovered, it
 * hides the link, disables back and shows the toolbar, and it always logs a screen view. A tap on
 * the link pushes the Wi-Fi-needed screen, while each of the four model buttons logs an analytics
 * event with its model and pushes the instruction screen built from a numeric id. Any other view
 * id is logged as an error and ignored, and the options menu is replaced with the exit menu.
 */
package com.veldetro.myq.features.setup.steps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.Objects;

public class WallControlFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.setup_choose_wall_control, container, false);
        // Used only within this method and not kept as a field.
        WiFiSetupViewModel viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());

        setToolbarTitle(getString(R.string.Wall_Control_Title));

        layout.findViewById(R.id.button_wall_control_880lm).setOnClickListener(this);
        layout.findViewById(R.id.button_wall_control_886lm).setOnClickListener(this);
        layout.findViewById(R.id.button_wall_control_883lm).setOnClickListener(this);
        layout.findViewById(R.id.button_wall_control_888lm).setOnClickListener(this);
        TextView noWallControlLink = layout.findViewById(R.id.text_wall_control_selection_not_shown_msg);

        // requireNonNull throws if the fragment has no activity when the view is created.
        CharSequence notSeeWallControl = ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()), R.string.Dont_See_Wall_Control_Msg);

        noWallControlLink.setText(notSeeWallControl);
        noWallControlLink.setOnClickListener(this);

        // Discovered devices get no link and no way back from this step, while undiscovered ones
        // keep the toolbar and back settings already in effect.
        if (viewModel.isDiscovered()) {
            setBackButtonEnabled(false);
            setToolbarShown(true);
            noWallControlLink.setVisibility(View.GONE);
        }

        // Logged on every view creation, so returning to this screen logs it again.
        getFeatureManager().logScreenView(getBaseActivity(), AnalyticsEvents.ScreenName.SETUP_WGDO_WALL_CONTROL);

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items added earlier, so only the exit menu's items remain.
        menu.clear();
        // Inflates with a new MenuInflater on the base activity rather than the one passed in.
        new MenuInflater(getBaseActivity()).inflate(R.menu.menu_exit, menu);
    }

    @Override
    public void onClick(View view) {

        // Assigned in each model case, and the default case returns before it could be read.
        int modelId;

        int id = view.getId();
        if (id == R.id.text_wall_control_selection_not_shown_msg) {
            Fragment fragment = new WifiNeededFragment();
            pushFragment(fragment, "wifi_opener_needed");
        } else {

            // Ids are not in button order: the first button yields 1, the second 3, the third 2
            // and the fourth 4.
            switch (id) {
                case R.id.button_wall_control_880lm:
                    modelId = 1;
                    getFeatureManager().logWallControlEvent(AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.WallControlModel.WC_880LM, "wifigdogateway");
                    break;
                case R.id.button_wall_control_886lm:
                    modelId = 3;
                    getFeatureManager().logWallControlEvent(AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.WallControlModel.WC_886LM, "wifigdogateway");
                    break;
                case R.id.button_wall_control_883lm:
                    modelId = 2;
                    getFeatureManager().logWallControlEvent(AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.WallControlModel.WC_883LM, "wifigdogateway");
                    break;
                case R.id.button_wall_control_888lm:
                    modelId = 4;
                    getFeatureManager().logWallControlEvent(AnalyticsEvents.FlowEvent.SETUP_WGDO_WALL_CONTROL, AnalyticsEvents.WallControlModel.WC_888LM, "wifigdogateway");
                    break;
                default:
                    // Reached only for a view id outside the four buttons and the link, and
                    // nothing is pushed.
                    AppLogger.log(AppLogger.LogLevel.ERROR, "unsupported view id");
                    return;
            }
            // The chosen id is the only value passed to the instruction screen.
            Fragment fragment = WallControlInstructionFragment.newInstance(modelId);
            pushFragment(fragment, "wgdo_wall_control_instruction");
        }
    }
}
