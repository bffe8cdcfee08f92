/*
 * Walks the user through recovery steps when a Wi-Fi opener was not discovered, reusing one
 * fragment class for every step. Each instance reads its step from its fragment tag in onAttach
 * and fills the title, message and picture for that step in onCreateView. On click it pushes a new
 * instance tagged with the next step: not discovered, lift open, reset Wi-Fi, Wi-Fi mode, then the
 * host's hear-beep screen. After lift open the flow goes to the hub LED color screen instead when
 * show_led_color_status was set. Each advance except that LED branch logs a screen event.
 */
package com.veldetro.myq.features.setup.wgdo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceBaseActivity;
import com.veldetro.myq.features.setup.smartgaragehub.HubLedColorFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RjoSetupFragment extends SetupBaseFragment {
    private String stepName;
    /**
     * Cast from getActivity() in onCreate, so the host must be a SetupDeviceBaseActivity; it is
     * passed to the analytics log.
     */
    private SetupDeviceBaseActivity setupActivity;
    /**
     * Only instances made by newInstance carry this flag. The reset and Wi-Fi mode steps are built
     * with the bare constructor, so their flag stays false.
     */
    private boolean showLedColorStatus;

    public static Fragment newInstance(boolean showLedColorStatus){
        Fragment frag = new RjoSetupFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_led_color_status", showLedColorStatus);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the shared setup layout, and configureStepView fills it in for
        // the current step.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarShown(true);
        configureStepView(rootView);
        return rootView;
    }

    // The fragment tag names the setup step this screen shows.
    private void configureStepView(View rootView) {
        // stepName comes from the tag, so the fragment must be added with a tag; a null tag makes
        // the String switch throw NullPointerException. An unmatched tag leaves the title null.
        if (getActivity() != null) {
            String title = null;
            switch (stepName) {
                case "setup_rjo_not_discovered":
                    title = getString(R.string.Okay);
                    populateSetupViews(rootView, R.string.Try_Something_Grab_Ladder_Msg, R.drawable.ladder_large);
                    break;
                case "setup_rjo_lift_open":
                    title = getString(R.string.Lift_Open);
                    populateSetupViews(rootView, R.string.Pull_and_lift_casing, R.drawable.rjo_open_casing);
                    break;
                case "setup_rjo_reset_wifi":
                    title = getString(R.string.Reset_Wifi);
                    // The reset step passes a single icon with its '@' placeholder character on
                    // top of the normal message and picture.
                    List<Drawable> adjustIcons = Collections.singletonList(getActivity().getDrawable(R.drawable.adjustment_button_black_icon));
                    List<Character> adjustPlacement = Collections.singletonList('@');
                    populateSetupViews(rootView, R.string.Reset_Wifi_Adjustment_Msg, R.drawable.rjo_blue_adjustment);
                    setMessageWithIllustration(rootView, R.string.Reset_Wifi_Adjustment_Msg, adjustIcons, adjustPlacement);
                    break;
                case "setup_wifi_mode":
                    title = getString(R.string.Wifi_Mode);
                    // icons and placement are filled in step, so index 0 holds the yellow learn
                    // icon with '@' and index 1 the blue adjustment icon with '$'.
                    List<Drawable> icons = new ArrayList<>();
                    List<Character> placement = new ArrayList<>();
                    icons.add(getActivity().getDrawable(R.drawable.learn_button_yellow));
                    icons.add(getActivity().getDrawable(R.drawable.adjustment_button_blue_icon));
                    placement.add('@');
                    placement.add('$');
                    populateSetupViews(rootView, R.string.Wifi_Mode_Msg, R.drawable.rjo_blue_learn);
                    setMessageWithIllustration(rootView, R.string.Wifi_Mode_Msg, icons, placement);
                    break;
            }
            setToolbarTitle(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so stepName is set before
        // configureStepView or onClick reads it.
        stepName = getTag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity = (SetupDeviceBaseActivity) getActivity();
        if (getArguments() != null) {
            showLedColorStatus = getArguments().getBoolean("show_led_color_status", false);
        }
    }

    /**
     * Each case that advances leaves the four locals set, so the single log call after the switch
     * records the step being left. The LED color branch, a missing setup activity and an unknown
     * tag return early and log nothing.
     */
    @Override
    public void onClick(View v) {
        AppAnalytics analytics;
        SetupDeviceBaseActivity activity;
        AnalyticsEvents.FlowEvent flowEvent;
        AnalyticsEvents.ScreenName screenName;
        switch (stepName) {
            case "setup_rjo_not_discovered":
                // newInstance carries showLedColorStatus forward so the lift-open step can choose
                // between the LED color screen and Wi-Fi reset.
                pushFragment(RjoSetupFragment.newInstance(showLedColorStatus), "setup_rjo_lift_open");
                analytics = getFeatureManager();
                activity = setupActivity;
                flowEvent = AnalyticsEvents.FlowEvent.ERROR_WGDO_START;
                screenName = AnalyticsEvents.ScreenName.ERROR_WGDO_START;
                break;
            case "setup_rjo_lift_open":
                if (showLedColorStatus) {
                    pushFragment(HubLedColorFragment.newInstance("wifirjo"), "hub_led_color_status");
                    return;
                } else {
                    // The bare constructor leaves showLedColorStatus false for the rest of the
                    // flow.
                    pushFragment(new RjoSetupFragment(), "setup_rjo_reset_wifi");
                    analytics = getFeatureManager();
                    activity = setupActivity;
                    flowEvent = AnalyticsEvents.FlowEvent.ERROR_RJO_LIFT_OPEN;
                    screenName = AnalyticsEvents.ScreenName.ERROR_RJO_LIFT_OPEN;
                }
                break;
            case "setup_rjo_reset_wifi":
                pushFragment(new RjoSetupFragment(), "setup_wifi_mode");
                analytics = getFeatureManager();
                activity = setupActivity;
                flowEvent = AnalyticsEvents.FlowEvent.ERROR_WGDO_RESET_WIFI;
                screenName = AnalyticsEvents.ScreenName.ERROR_WGDO_RESET_WIFI;
                break;
            case "setup_wifi_mode":
                // Last step: hands control to the host activity's hear-beep screen.
                if (getSetupDeviceActivity() != null) {
                    getSetupDeviceActivity().openHearBeep();
                } else {
                    return;
                }
                analytics = getFeatureManager();
                activity = setupActivity;
                flowEvent = AnalyticsEvents.FlowEvent.ERROR_WGDO_WIFI_MODE;
                screenName = AnalyticsEvents.ScreenName.ERROR_WGDO_WIFI_MODE;
                break;
            default:
                return;
        }
        analytics.logScreenEvent(activity, flowEvent, screenName, "wifirjo");
    }
}
