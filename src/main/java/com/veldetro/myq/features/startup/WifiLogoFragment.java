/*
 * Asks whether the chosen brand's opener shows the WiFi logo and reports Yes or No to the host
 * through WifiLogoListener. showWifiLogo maps the brandSelectedId argument to an image, a screen
 * view and a pair of flow events, one per answer, which onClick logs before calling the host.
 * listener comes from onAttach and host from onCreate, both ahead of onCreateView. The exit menu
 * is inflated in onCreateOptionsMenu because setHasOptionsMenu(true) is requested during view
 * creation.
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
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class WifiLogoFragment extends Fragment implements View.OnClickListener {

    // Host activity must implement this interface
    private WifiLogoListener listener;

    private ImageView logoImage;
    private Button yesButton;
    private Button noButton;
    private BaseActivity host;
    /**
     * showWifiLogo assigns both events together, so they are either both null or both set.
     */
    private AnalyticsEvents.FlowEvent selectedYesAction;
    private AnalyticsEvents.FlowEvent selectedNoAction;
    private AppAnalytics tracker;

    /**
     * Veldetro, Craftsman and LiftMaster set both events and a screen view. Any other id leaves
     * both events null, so neither answer logs anything.
     */
    private void showWifiLogo(int id) {

        // Each case sets the same image, screen view and event pair. Their order within a case
        // does not matter, because nothing reads the fields until a click.
        switch (id) {
            case R.id.button_compatibility_veldetro_logo:
                logoImage.setImageResource(R.drawable.veldetro_wifi);
                selectedYesAction = AnalyticsEvents.FlowEvent.COMP_CH_WIFI;
                selectedNoAction = AnalyticsEvents.FlowEvent.COMP_CH_WIFI_NO;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_CH_WIFI);
                break;
            case R.id.button_compatibility_craftsman_logo:
                logoImage.setImageResource(R.drawable.craftsman_wifi);
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_CM_WIFI);
                selectedYesAction = AnalyticsEvents.FlowEvent.COMP_CM_WIFI;
                selectedNoAction = AnalyticsEvents.FlowEvent.COMP_CM_WIFI_NO;
                break;
            case R.id.button_compatibility_liftmaster_logo:
                logoImage.setImageResource(R.drawable.liftmaster_wifi);
                selectedYesAction = AnalyticsEvents.FlowEvent.COMP_LM_WIFI;
                selectedNoAction = AnalyticsEvents.FlowEvent.COMP_LM_WIFI_NO;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_LM_WIFI);
                break;
        }
    }

    public WifiLogoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // host is already set because onCreate runs before onCreateView.
        host.setToolbarShown(true);
        host.setToolbarTitle(getString(R.string.WiFi));
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_compatibility_wifi_logo, container, false);

        // initialize tracker
        tracker = AppAnalytics.obtain(host);

        logoImage = root.findViewById(R.id.image_compatibility_wifi_logo);
        // Must come after tracker and logoImage are assigned, since every case in showWifiLogo
        // uses both. A missing key reads as 0 and matches no case.
        if (getArguments() != null) {
            // brand was selected
            showWifiLogo(getArguments().getInt("brandSelectedId"));
        }

        yesButton = root.findViewById(R.id.button_compatibility_wifi_yes);
        yesButton.setOnClickListener(this);
        noButton = root.findViewById(R.id.button_compatibility_wifi_no);
        noButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting the context fails fast at attach time for a host that lacks the interface;
            // the rethrow names the context in the message.
            this.listener = (WifiLogoFragment.WifiLogoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement WiFiLogoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_exit, menu);
    }

    @Override
    public void onClick(View view) {
        // Both answers log here, each with its own event, and logging happens before the host is
        // notified, so the event is recorded before control passes to the host.
        if (view == yesButton) {
            // log Analytics
            if (selectedYesAction != null) {
                tracker.logCompatibilityEvent(selectedYesAction);
            }
            listener.onWifiYes();
        } else if (view == noButton) {
            // log Analytics
            if (selectedNoAction != null) {
                tracker.logCompatibilityEvent(selectedNoAction);
            }
            listener.onWifiNo();
        }
    }

    /**
     * Carries no brand or event; the host sees only which answer was chosen.
     */
    public interface WifiLogoListener {
        void onWifiYes();

        void onWifiNo();
    }
}
