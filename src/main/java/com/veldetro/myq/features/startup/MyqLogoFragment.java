/*
 * Asks whether the chosen brand's opener shows the logo and reports Yes or No to the host through
 * MyqLogoListener. The brandSelectedId argument drives showLogo, which sets the image and stores
 * the flow event that Yes later logs; No logs nothing. listener is bound in onAttach and host in
 * onCreate, both ahead of onCreateView. The exit menu comes from onCreateOptionsMenu once
 * setHasOptionsMenu is requested.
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

public class MyqLogoFragment extends Fragment implements View.OnClickListener {

    // Host activity must implement this interface
    private MyqLogoListener listener;

    private ImageView logoImage;
    private Button yesButton;
    private Button noButton;
    private BaseActivity host;
    /**
     * Set only for the two brand ids that showLogo handles; onClick checks it for null before
     * logging.
     */
    private AnalyticsEvents.FlowEvent selectedAction;
    private AppAnalytics tracker;

    /**
     * Only Veldetro and LiftMaster ids set an image and a screen view. Any other id leaves the
     * layout image and selectedAction null, so Yes logs nothing.
     */
    private void showLogo(int id) {

        switch (id) {
            case R.id.button_compatibility_veldetro_logo:
                logoImage.setImageResource(R.drawable.veldetro_myq);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_CH_MYQ_LOGO_YES;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_CH_MYQ_LOGO);
                break;
            case R.id.button_compatibility_liftmaster_logo:
                logoImage.setImageResource(R.drawable.liftmaster_myq);
                selectedAction = AnalyticsEvents.FlowEvent.COMP_LM_MYQ_LOGO_YES;
                tracker.logScreenView(host, AnalyticsEvents.ScreenName.COMP_LM_MYQ_LOGO);
                break;
        }
    }

    public MyqLogoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.setToolbarShown(true);
        host.setToolbarTitle(getString(R.string.MyQ_Logo));
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_compatibility_myq_logo, container, false);

        // initialize tracker
        tracker = AppAnalytics.obtain(host);

        logoImage = root.findViewById(R.id.image_compatibility_myq_logo);
        // Placed after tracker and logoImage are assigned, since showLogo uses both. The buttons
        // can be bound afterwards because showLogo does not touch them.
        if (getArguments() != null) {
            // brand was selected
            showLogo(getArguments().getInt("brandSelectedId"));
        }

        yesButton = root.findViewById(R.id.button_compatibility_myq_yes);
        yesButton.setOnClickListener(this);
        noButton = root.findViewById(R.id.button_compatibility_myq_no);
        noButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // on the first click.
            this.listener = (MyqLogoFragment.MyqLogoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement MyQLogoListener");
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
        // Only the Yes branch logs, and it does so after the host has been told. No reports to the
        // host without any analytics.
        if (view == yesButton) {
            listener.onMyqYes();
            // log Analytics
            if (selectedAction != null) {
                tracker.logCompatibilityEvent(selectedAction);
            }
        } else if (view == noButton) {
            listener.onMyqNo();
        }
    }

    /**
     * Neither callback carries data, so the host distinguishes the answers only by which one is
     * called.
     */
    public interface MyqLogoListener {
        void onMyqYes();

        void onMyqNo();
    }
}
