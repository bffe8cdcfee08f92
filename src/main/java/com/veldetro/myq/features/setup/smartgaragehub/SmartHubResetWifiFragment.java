/*
 * Shows the Wi-Fi reset step for the smart hub. It puts a gear icon into the message, disables
 * Back, and replaces the options menu with an exit menu. Next moves on to connecting to the
 * device.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SmartHubResetWifiFragment extends SetupBaseFragment {

    /**
     * Holds no members; its constructor is private, so this single instance is the only one.
     */
    public static final Companion Companion = new Companion();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.wifi_reset);
        setToolbarShown(true);
        // With Back disabled, the user leaves through Next or through the exit menu that
        // onCreateOptionsMenu installs.
        setBackButtonEnabled(false);
        setToolbarShown(true);
        populateSetupViews(view, R.string.smart_hub_reset_wifi_message, R.drawable.smart_hub_reset_wifi,
                R.string.Next);

        List<Drawable> gearDrawables = new ArrayList<>();
        List<Character> characters = new ArrayList<>();
        gearDrawables.add(getResources().getDrawable(R.drawable.icon_gear));
        characters.add('@');

        // The lookup is skipped when the parent returned no view, and insertIcons is then given
        // null.
        ViewUtils.insertIcons(view != null ? (TextView) view.findViewById(R.id.text_setup_message) : null,
                gearDrawables, characters);
        return view;
    }

    /**
     * Clears any items already on the menu before inflating menu_exit. The inflater used is a new
     * one bound to the activity, not the one passed in.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        if (menu != null) {
            menu.clear();
        }

        MenuInflater inflater = new MenuInflater(getBaseActivity());
        inflater.inflate(R.menu.menu_exit, menu);
    }

    private HashMap cachedViews;

    /**
     * Empties the map when it exists. onDestroyView calls this after the view is torn down.
     */
    public void clearCachedViews() {
        HashMap views = this.cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    /**
     * Any click, including with a null view, pushes the connecting screen.
     */
    @Override
    public void onClick(@Nullable View v) {
        pushFragment(new ConnectingToDeviceFragment(), "setup_connecting_device");
    }


    public static final class Companion {
        private Companion() {
        }
    }
}
