/*
 * Shows a static guide of compatible openers. onCreateView binds six text views and seven list
 * rows, then populateText fills them from format strings and a string array. An optional
 * Serializable screen_name argument decides whether a screen view is logged. The OK button returns
 * by delegating to the host activity's back handling. host is taken from getActivity() in
 * onCreate, which the lifecycle runs before onCreateView and onClick use it.
 */
package com.veldetro.myq.features.startup;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class CompatibleGuideFragment extends BaseFragment implements View.OnClickListener {

    private TextView headerText;
    private TextView genieText;
    private TextView linearText;
    private TextView overheadDoorText;
    private TextView stanleyText;
    private TextView waynedaltonText;
    /**
     * Sized to the seven others views bound in onCreateView; populateText writes one array entry
     * into each row.
     */
    private final TextView[] othersTexts = new TextView[7];
    private Button okButton;
    private BaseActivity host;

    /**
     * Must run after every view field is bound, since each line dereferences one of them.
     */
    private void populateText() {
        Resources resources = getResources();

        headerText.setText(getString(R.string.Compatible_Guide_Openers_Header, getString(R.string.MyQ_Smart_Garage)));
        // genieText and overheadDoorText share one format string and differ only in the product
        // name, which is supplied twice as a format argument.
        genieText.setText(getString(R.string.Compatible_Guide_Genie_Overhead_Door_Info, getString(R.string.Intellicode), getString(R.string.Intellicode)));
        linearText.setText(getString(R.string.Compatible_Guide_Linear_Info, getString(R.string.Megacode)));
        overheadDoorText.setText(getString(R.string.Compatible_Guide_Genie_Overhead_Door_Info, getString(R.string.CodeDodger), getString(R.string.CodeDodger)));
        stanleyText.setText(getString(R.string.Compatible_Guide_Stanley_Info, getString(R.string.SecureCode)));
        waynedaltonText.setText(getString(R.string.Compatible_Guide_Wayne_Dalton_Info, getString(R.string.Classic_Drive), getString(R.string.DoorMaster), getString(R.string.IDrive), getString(R.string.ProDrive), getString(R.string.Quantum)));

        // The string array may hold at most seven entries, because an eighth would index past
        // othersTexts. With fewer, the remaining rows keep their layout text.
        String[] others = resources.getStringArray(R.array.Compatible_Guide_Others_List);
        for (int i = 0; i < others.length; i++) {
            othersTexts[i].setText(others[i]);
        }
    }

    public CompatibleGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.Compatibility));
        View root = inflater.inflate(R.layout.fragment_compatibility_guide, container, false);

        headerText = root.findViewById(R.id.text_compatible_guide_header);
        genieText = root.findViewById(R.id.text_compatible_guide_genie_info);
        linearText = root.findViewById(R.id.text_compatible_guide_linear_info);
        overheadDoorText = root.findViewById(R.id.text_compatible_guide_overhead_door_info);
        stanleyText = root.findViewById(R.id.text_compatible_guide_stanley_info);
        waynedaltonText = root.findViewById(R.id.text_compatible_guide_wayne_dalton_info);
        othersTexts[0] = root.findViewById(R.id.text_compatible_guide_others_0);
        othersTexts[1] = root.findViewById(R.id.text_compatible_guide_others_1);
        othersTexts[2] = root.findViewById(R.id.text_compatible_guide_others_2);
        othersTexts[3] = root.findViewById(R.id.text_compatible_guide_others_3);
        othersTexts[4] = root.findViewById(R.id.text_compatible_guide_others_4);
        othersTexts[5] = root.findViewById(R.id.text_compatible_guide_others_5);
        othersTexts[6] = root.findViewById(R.id.text_compatible_guide_others_6);
        populateText();

        okButton = root.findViewById(R.id.button_compatible_guide_ok);
        okButton.setOnClickListener(this);

        // apply passed screen name
        if (getArguments() != null) {
            AnalyticsEvents.ScreenName screenName = (AnalyticsEvents.ScreenName) getArguments().getSerializable("screen_name");
            if (screenName != null) {
                // log screen view
                AppAnalytics.obtain(host).logScreenView(host, screenName);
            }
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        // The host's onBackPressed decides which screen this returns to.
        if (view == okButton) {
            // Back to calling fragment
            host.onBackPressed();
        }
    }
}
