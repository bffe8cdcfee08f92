/*
 * Shows the brand picker for compatibility: five buttons, each of which logs a flow event through
 * the analytics tracker and reports the choice to the host activity through CompatibilityListener.
 * The host is cast twice, to the listener in onAttach and to BaseActivity in onCreate. The
 * framework calls both before onCreateView, which uses host for the toolbar and the tracker and
 * logs the product-list screen view each time the view is built. Clicks are routed by comparing
 * the clicked view against the stored buttons.
 */
package com.veldetro.myq.features.startup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class CompatibilityFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onAttach from the host context and used by every branch of onClick.
     */
    private CompatibilityListener listener;
    private BaseActivity host;
    private Button veldetroLogoButton;
    private Button liftmasterLogoButton;
    private Button merlinLogoButton;
    private Button craftsmanLogoButton;
    private Button otherButton;
    private AppAnalytics tracker;

    public CompatibilityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // host is non-null here only because onCreate runs before onCreateView in the fragment
        // lifecycle.
        host.setToolbarShown(true);
        host.setToolbarTitle(getString(R.string.Compatibility));
        View root = inflater.inflate(R.layout.fragment_compatibility, container, false);

        // initialize tracker and log event
        tracker = AppAnalytics.obtain(host);
        // Logged on each view creation, so a view rebuilt when returning from the back stack logs
        // the screen again.
        tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_PRODUCT_LIST);

        veldetroLogoButton = root.findViewById(R.id.button_compatibility_veldetro_logo);
        veldetroLogoButton.setOnClickListener(this);
        liftmasterLogoButton = root.findViewById(R.id.button_compatibility_liftmaster_logo);
        liftmasterLogoButton.setOnClickListener(this);
        merlinLogoButton = root.findViewById(R.id.button_compatibility_merlin_logo);
        merlinLogoButton.setOnClickListener(this);
        craftsmanLogoButton = root.findViewById(R.id.button_compatibility_craftsman_logo);
        craftsmanLogoButton.setOnClickListener(this);
        otherButton = root.findViewById(R.id.button_compatibility_other);
        otherButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time surfaces a host that lacks the interface before any click can
        // reach listener; the rethrow adds the context to the message.
        try {
            this.listener = (CompatibilityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement CompatibilityListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        // Identity comparison works because each button was registered with this same listener,
        // and a view matching none does nothing. The first three branches log before notifying the
        // listener, while the last two notify first.
        if (view == veldetroLogoButton) {
            // log analytics
            tracker.logCompatibilityEvent(AnalyticsEvents.FlowEvent.COMP_CH_PRODUCTS);
            listener.onVeldetroSelected();
        } else if (view == liftmasterLogoButton) {
            // log analytics
            tracker.logCompatibilityEvent(AnalyticsEvents.FlowEvent.COMP_LM_PRODUCTS);
            listener.onLiftmasterSelected();
        } else if (view == merlinLogoButton) {
            // log analytics
            tracker.logCompatibilityEvent(AnalyticsEvents.FlowEvent.COMP_MERLIN_PRODUCTS);
            listener.onMerlinSelected();
        } else if (view == craftsmanLogoButton) {
            listener.onCraftsmanSelected();
            // log analytics
            tracker.logCompatibilityEvent(AnalyticsEvents.FlowEvent.COMP_CM_PRODUCTS);
        } else if (view == otherButton) {
            listener.onOtherSelected();
            // log analytics
            tracker.logCompatibilityEvent(AnalyticsEvents.FlowEvent.COMP_OTHER_PRODUCTS);
        }
    }

    /**
     * Callbacks the host activity implements, one per button. No data is passed, so the host tells
     * the choices apart only by which method is called.
     */
    public interface CompatibilityListener {
        void onVeldetroSelected();
        void onLiftmasterSelected();
        void onMerlinSelected();
        void onCraftsmanSelected();
        void onOtherSelected();
    }
}
