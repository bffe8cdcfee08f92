/*
 * Offers a choice for a second sensor. The next button starts the hub install video activity, and
 * the skip link pushes the pull-tab sensor step tagged sgh_remove_tab_sensor. Both views are kept
 * in fields so onClick can tell them apart by reference. A click from any other view is ignored.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;

public class SmartHubSecondSensorFragment extends BaseFragment implements View.OnClickListener {
    private Button nextButton;
    private TextView skipLink;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_smart_hub_second_sensor, viewGroup, false);
        setTitleRes(R.string.second_sensor);
        this.nextButton = (Button) inflate.findViewById(R.id.button_setup_next);
        this.nextButton.setOnClickListener(this);
        this.skipLink = (TextView) inflate.findViewById(R.id.text_setup_link);
        this.skipLink.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        // This is a reference comparison against the exact instances that were given this listener
        // in onCreateView.
        if (view == this.nextButton) {
            startActivity(new Intent(getBaseActivity(), SmartHubInstallHubVideoActivity.class));
        } else if (view == this.skipLink) {
            pushFragment(new SmartHubPullTabSensorFragment(), "sgh_remove_tab_sensor");
        }
    }
}
