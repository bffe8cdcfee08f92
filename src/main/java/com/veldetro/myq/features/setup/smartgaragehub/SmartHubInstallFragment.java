/*
 * Shows the install-instruction screen and routes its two taps. The finish button hands control to
 * the activity's places screen, and the setup link opens a help URL taken from a string resource.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.help.HelpNavigator;

public class SmartHubInstallFragment extends BaseFragment implements View.OnClickListener {

    //region Lifecycle Methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smart_hub_install_instruction, container, false);

        setTitleRes(R.string.install);

        // Both click targets share this fragment as their listener, so onClick tells them apart by
        // view id.
        view.findViewById(R.id.button_finish).setOnClickListener(this);
        view.findViewById(R.id.text_setup_link).setOnClickListener(this);

        return view;
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Any id other than these two falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.button_finish:
                getBaseActivity().openPlaces();
                break;

            case R.id.text_setup_link:
                HelpNavigator.openLicenseUrl(getBaseActivity(), getString(R.string.VgdoLearnButtonHelpUrl));
                break;
        }
    }
}
