/*
 * Shows the device offered after the compatibility questions and opens its purchase link.
 * onCreateView reads the brand id and the bridge flag from the fragment arguments and passes them
 * to configureDevice. configureDevice picks the title, description, image, purchase URL, the
 * buy-now event and the screen view to log. onClick reuses the stored brandId, buyNowUrl and
 * analyticsEvent: the buy button opens the URL and logs the event, and the guide link hands off to
 * the host through BuyNowListener. The host is captured in onAttach and onCreate, so both must run
 * before onCreateView.
 */
package com.veldetro.myq.features.startup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.help.HelpNavigator;

import java.util.Objects;

public class BuyNowFragment extends Fragment implements View.OnClickListener
{
    private ImageView deviceImage;
    private TextView descriptionText;
    /**
     * Opens the full compatibility guide; configureDevice sets it visible only for the "other"
     * brand on the smart hub path.
     */
    private TextView guideLink;
    private Button buyNowButton;

    //The current buy now URL
    private String buyNowUrl;

    /**
     * The host activity, cast in onAttach; it receives guide requests from onClick.
     */
    private BuyNowListener listener;

    /**
     * Set in onCreate and used by configureDevice and onClick for the toolbar, analytics and
     * opening links.
     */
    private BaseActivity activity;

    /**
     * The selected brand, also used for analytics
     */
    private int brandId;
    /**
     * Chosen by configureDevice and logged when the buy button is tapped; stays null if the
     * fragment had no arguments.
     */
    private AnalyticsEvents.FlowEvent analyticsEvent;
    private AppAnalytics analytics;

    /**
     * The minimum callback used by the parent activity.
     */
    public interface BuyNowListener
    {
        /**
         * Called when the user requests the full compatibility guide
         * @param analyticsEvent The appropriate screen to log
         */
        void onCompatibilityGuideRequested(
                AnalyticsEvents.ScreenName analyticsEvent);
    }

    /**
     * Helper to put all the fields together
     * @param brandId The id of the selected brand
     * @param isBridge True, descriptions will correspond to the bridge
     */
    private void configureDevice(int brandId, boolean isBridge)
    {
        // Every branch below assigns this, so the final logScreenView always has a screen; e.g.
        // craftsman_logo with isBridge false gives CM_BUY_NOW and COMP_CM_SMART_HUB.
        AnalyticsEvents.ScreenName screenName;

        //Show the appropriate text description
        if (isBridge)
        {
            activity.setToolbarTitle(getString(R.string.home_bridge));
            descriptionText.setText(R.string.Home_Bridge_Description);

            //Set the default URL
            buyNowUrl = getString(R.string.HomeBridgeBuyNowUrl);

            // Any brand other than LiftMaster gets the Veldetro bridge image and events.
            if (brandId == R.id.button_compatibility_liftmaster_logo)
            {
                deviceImage.setImageResource(R.drawable.home_bridge_lm);

                analyticsEvent = AnalyticsEvents.FlowEvent.COMP_LM_BUY_NOW;
                screenName = AnalyticsEvents.ScreenName.COMP_LM_HOME_BRIDGE;
            }
            else
            {
                analyticsEvent = AnalyticsEvents.FlowEvent.COMP_CH_BUY_NOW;
                deviceImage.setImageResource(R.drawable.home_bridge_ch);

                screenName = AnalyticsEvents.ScreenName.COMP_CH_HOME_BRIDGE;
            }

        }
        else
        {
            activity.setToolbarTitle(getString(R.string.smart_garage_hub));

            // Only the "other" brand gets its own description and the guide link; every other
            // brand shares the smart hub description.
            if (brandId == R.id.button_compatibility_other)
            {
                descriptionText.setText(R.string.Smart_Garage_Description_Other);
                guideLink.setVisibility(View.VISIBLE);

            }
            else
            {
                descriptionText.setText(R.string.Smart_Garage_Description);
            }

            //Set the default URL
            buyNowUrl = getString(R.string.SmartGarageBuyNowUrl);


            if (brandId == R.id.button_compatibility_liftmaster_logo)
            {
                analyticsEvent = AnalyticsEvents.FlowEvent.LM_BUY_NOW;
                deviceImage.setImageResource(R.drawable.smart_garage_lm);

                screenName = AnalyticsEvents.ScreenName.COMP_LM_SMART_HUB;
            }
            else
            {
                // Veldetro, Craftsman and "other" all use the Veldetro image.
                deviceImage.setImageResource(R.drawable.smart_garage_ch);

                //We will only receive other, veldetro, and craftsman here
                if (brandId == R.id.button_compatibility_veldetro_logo)
                {
                    analyticsEvent = AnalyticsEvents.FlowEvent.CH_BUY_NOW;

                    screenName = AnalyticsEvents.ScreenName.COMP_CH_SMART_HUB;
                }
                else if (brandId == R.id.button_compatibility_craftsman_logo)
                {
                    analyticsEvent = AnalyticsEvents.FlowEvent.CM_BUY_NOW;

                    screenName = AnalyticsEvents.ScreenName.COMP_CM_SMART_HUB;
                }
                else
                {
                    // "Other" logs the Veldetro buy-now event but has its own screen name.
                    analyticsEvent = AnalyticsEvents.FlowEvent.CH_BUY_NOW;
                    screenName = AnalyticsEvents.ScreenName.COMP_OTHER_SMART_HUB;
                }
            }
        }
        // One screen view per configureDevice call, which happens once each time the view is
        // created with arguments.
        analytics.logScreenView(activity, screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        //Show the toolbar
        activity.setToolbarShown(true);
        // Needed for onCreateOptionsMenu to be called and inflate menu_exit.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_compatibility_buy_now,
                                     container, false);

        // Must be set before configureDevice runs below, since configureDevice logs through it.
        this.analytics = AppAnalytics.obtain(activity);

        deviceImage = (ImageView) view.findViewById(R.id.image_compatibility_buy_device);
        descriptionText = (TextView) view.findViewById(R.id.text_compatibility_device_description);
        guideLink = (TextView) view.findViewById(R.id.text_compatibility_buy_now_compatible_guide);
        // Requires the fragment to be attached; requireNonNull throws NullPointerException
        // otherwise.
        guideLink.setText(ViewUtils.capitalizeWords(
                Objects.requireNonNull(getActivity()),
                R.string.Full_Compatibility_Guide));
        guideLink.setOnClickListener(this);

        if (getArguments() != null)
        {
            // A missing flag reads as false and selects the smart hub; a missing brand id reads as
            // 0, which matches no brand button and falls to the last else branches. Without any
            // arguments configureDevice is skipped, leaving brandId 0 and buyNowUrl and
            // analyticsEvent null.
            final boolean isBridge = getArguments().getBoolean(
                    "shouldDisplayHomeBridge");
            brandId = getArguments().getInt("brandSelectedId");

            configureDevice(brandId, isBridge);
        }

        buyNowButton = (Button) view.findViewById(R.id.button_compatibility_buy_now);
        buyNowButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (BuyNowListener) context;
        }
        catch (ClassCastException e)
        {
            // Fails at attach time with a message naming the host when it does not implement
            // BuyNowListener.
            throw new ClassCastException(context
                    + " must implement BuyNowListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast requires the host to extend BaseActivity; this runs after onAttach and before
        // onCreateView, which uses the field.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_exit, menu);
    }

    @Override
    public void onClick(View v)
    {
        //The buy now button
        if (v == buyNowButton)
        {
            // Only LiftMaster passes "liftmaster" to openLink. Every other brand, including a
            // missing one, passes "veldetro".
            if (brandId == R.id.button_compatibility_liftmaster_logo)
            {
                HelpNavigator.openLink(activity, buyNowUrl,
                                       "liftmaster");
            }
            else
            {
                HelpNavigator.openLink(activity, buyNowUrl,
                                       "veldetro");
            }

            //The analytics
            analytics.logCompatibilityEvent(analyticsEvent);
        }
        else if (v == guideLink)
        {
            // Stays null for every brand except "other", so only "other" logs FULL_COMP_GUIDE and
            // every other brand passes null to the host.
            AnalyticsEvents.ScreenName screenName = null;

            if (brandId == R.id.button_compatibility_other)
            {
                screenName = AnalyticsEvents.ScreenName.COMP_OTHER_FULL_COMP_GUIDE;
                analytics.logEventWithScreen(AnalyticsEvents.FlowEvent.FULL_COMP_GUIDE, screenName);
            }
            //The full compatibility guide
            listener.onCompatibilityGuideRequested(screenName);
        }
    }
}
