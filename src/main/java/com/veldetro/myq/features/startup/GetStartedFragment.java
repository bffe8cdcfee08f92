/*
 * Shows the get-started step for the brand chosen earlier, whose button id arrives in the
 * brandSelectedId argument. showBrand turns that id into a logo, optional text and toolbar
 * changes, and stores the matching flow event in selectedAction. The Get Started button later
 * reports to the host through GetStartedListener and logs that stored event. listener is bound in
 * onAttach and host in onCreate, both before onCreateView uses them, and the exit menu appears
 * because setHasOptionsMenu(true) is requested during view creation.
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
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class GetStartedFragment extends Fragment implements View.OnClickListener {

    // Host activity must implement this interface
    private GetStartedListener listener;

    private BaseActivity host;
    private TextView headerText;
    private ImageView logoImage;
    private TextView subText;
    private Button getStartedButton;
    /**
     * Written only by showBrand and read by onClick; it stays null when no known brand id was
     * passed.
     */
    private AnalyticsEvents.FlowEvent selectedAction;
    private AppAnalytics tracker;

    /**
     * id is one of the compatibility brand button ids. Any other id leaves the layout defaults and
     * selectedAction null, so a click logs nothing. Only Veldetro and LiftMaster log a screen
     * view here.
     */
    private void showBrand(int id) {
        switch (id) {
            case R.id.button_compatibility_veldetro_logo:
                logoImage.setImageResource(R.drawable.veldetro_get_started);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_CH_GET_STARTED;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_CH_GET_STARTED);
                break;
            case R.id.button_compatibility_craftsman_logo:
                logoImage.setImageResource(R.drawable.craftsman_get_started);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_CM_GET_STARTED;
                break;
            case R.id.button_compatibility_liftmaster_logo:
                logoImage.setImageResource(R.drawable.liftmaster_get_started);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_LM_GET_STARTED;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_LM_GET_STARTED);
                break;
            case R.id.button_compatibility_merlin_logo:
                // Only this case overrides the toolbar title set in onCreateView and the header
                // text, and it also makes subText visible.
                host.setToolbarTitle(getString(R.string.Merlin));
                headerText.setText(R.string.Get_Started_Merlin_Msg);
                logoImage.setImageResource(R.drawable.merlin_get_started);
                subText.setVisibility(View.VISIBLE);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_MERLIN_GET_STARTED;
                break;
        }
    }

    public GetStartedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.setToolbarShown(true);
        host.setToolbarTitle(getString(R.string.Get_Started));
        // Without this request the framework would not call onCreateOptionsMenu, and the exit menu
        // would not be added.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_compatibility_get_started, container, false);

        // initialize tracker
        tracker = AppAnalytics.obtain(host);

        headerText = root.findViewById(R.id.text_compatibility_get_started);
        logoImage = root.findViewById(R.id.image_compatibility_get_started);
        subText = root.findViewById(R.id.text_compatibility_get_started_sub_text);
        getStartedButton = root.findViewById(R.id.button_compatibility_get_started);
        getStartedButton.setOnClickListener(this);

        // Placed after tracker and every view field are assigned, because showBrand writes to
        // those views and logs through tracker. A missing key reads as 0, which matches no case.
        if (getArguments() != null) {
            // brand was selected
            showBrand(getArguments().getInt("brandSelectedId"));
        }
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (GetStartedFragment.GetStartedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GetStartedListener");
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
        // The listener is notified before the event is logged, so the host reacts even when
        // selectedAction is null.
        if (view == getStartedButton) {
            listener.onGetStartedClicked();
            // log analytics code
            if (selectedAction != null)
                tracker.logCompatibilityEvent(selectedAction);
        }
    }


    /**
     * Carries no brand, so the brand chosen here affects only the display and the logged event.
     */
    public interface GetStartedListener {
        void onGetStartedClicked();
    }
}
