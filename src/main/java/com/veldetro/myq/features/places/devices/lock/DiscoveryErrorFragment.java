/*
 * First screen of a lock flow, listing what the user needs before setup. onCreateView inflates the
 * layout, sets the toolbar and heading, then configureViews reduces the four-row checklist to its
 * first row, four AA batteries. The action button pushes RemoveCapFragment, which leads on to
 * ChangeBatteriesFragment, whose Next ends the flow.
 */
package com.veldetro.myq.features.places.devices.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

public final class DiscoveryErrorFragment extends SetupBaseFragment {

    private HashMap _$_findViewCache;

    /**
     * Every id looked up here must exist in setup_lock_discovery_error, since each result is used
     * without a null check.
     */
    private final void configureViews(View view) {
        ImageView firstRowImage = (ImageView) view.findViewById(R.id.first_row_image);
        TextView firstRowText = (TextView) view.findViewById(R.id.first_row_text);
        ImageView secondRowImage = (ImageView) view.findViewById(R.id.second_row_image);
        TextView secondRowText = (TextView) view.findViewById(R.id.second_row_text);
        ImageView thirdRowImage = (ImageView) view.findViewById(R.id.third_row_image);
        TextView thirdRowText = (TextView) view.findViewById(R.id.third_row_text);
        ImageView fourthRowImage = (ImageView) view.findViewById(R.id.fourth_row_image);
        TextView fourthRowText = (TextView) view.findViewById(R.id.fourth_row_text);
        TextView textLink = (TextView) view.findViewById(R.id.text_setup_link);
        Button actionButton = (Button) view.findViewById(R.id.button_action);

                firstRowImage.setImageResource(R.drawable.battery_x4);
                firstRowText.setText(getString(R.string.four_aa_name_brand_batteries));
                 actionButton.setText(getString(R.string.Next));
                // Rows two to four are GONE, so they take no space and the checklist shrinks to
                // the battery row.
                secondRowImage.setVisibility(View.GONE);
                secondRowText.setVisibility(View.GONE);
                 thirdRowImage.setVisibility(View.GONE);
                 thirdRowText.setVisibility(View.GONE);
                 fourthRowImage.setVisibility(View.GONE);
                 fourthRowText.setVisibility(View.GONE);
                 // INVISIBLE rather than GONE: the link still occupies its space in the layout but
                 // cannot be seen.
                 textLink.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_lock_discovery_error, container, false);
        setToolbarShown(true);
        setBackButtonEnabled(true);
        ((Button) view.findViewById(R.id.button_action)).setOnClickListener(this);
        setTitleRes(R.string.what_you_will_need);
        TextView textTitle = (TextView) view.findViewById(R.id.text_title);
                 textTitle.setText(getString(R.string.before_setup_wgdo));
        // Works on the freshly inflated view passed in, since the fragment keeps no view fields of
        // its own.
        configureViews(view);
        return view;
    }

    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onClick(View v) {
        // Only the action button has this fragment as listener, so the id check matches just that
        // button.
        if (v.getId() == R.id.button_action) {
            pushFragment(new RemoveCapFragment(), "lock_settings_remove_cap");
        }
    }
}
