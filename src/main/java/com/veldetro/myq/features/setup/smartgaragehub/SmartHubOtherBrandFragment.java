/*
 * Shows the other_gdo_brand_note screen in the shared setup layout with a compatibility-list link.
 * The next button continues to SmartHubLocateFragment under an empty step key, and the link pushes
 * the compatibility guide under "Compatibility_Guide". A null view or any other id does nothing.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.startup.CompatibleGuideFragment;

import java.util.HashMap;

public final class SmartHubOtherBrandFragment extends SetupBaseFragment {
    /**
     * Only cleared in this class; nothing here puts views into it.
     */
    private HashMap viewCache;

    //region Lifecycle Methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleRes(R.string.note);
        // Uses the three-argument form, with no button label passed.
        populateSetupViews(view, R.string.other_gdo_brand_note, R.drawable.car_in_garage);
        setLinkText(view, R.string.see_compatibility_list);

        return view;
    }
    //endregion

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onClick(View view) {
        Integer valueOf = view != null ? view.getId() : null;
        int i = R.id.button_setup_next;
        Fragment fragment = null;
        String stepKey = null;

        if (valueOf == null || valueOf.intValue() != i) {
            int i2 = R.id.text_setup_link;

            // A null id stops here without navigating.
            if (valueOf == null) return;

            if (valueOf.intValue() != i2) return;

            stepKey = "Compatibility_Guide";
            fragment = new CompatibleGuideFragment();
            pushFragment(fragment, stepKey);
        } else {
            // An empty key matches the keys SmartHubLocateFragment itself uses when pushing.
            stepKey = "";
            fragment = new SmartHubLocateFragment();
            pushFragment(fragment, stepKey);
        }
    }
}
