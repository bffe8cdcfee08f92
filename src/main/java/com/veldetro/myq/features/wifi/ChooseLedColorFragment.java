/*
 * Shows a list of hub LED states, each as a button with an icon, and sends the user to the next
 * setup screen for the state they tap. populateLedColors pairs the string-array entry and the icon
 * at the same index, and sets that index as the button id. onClick maps the id back through
 * LedColor ordinals, so the string order, the icon order and the enum order must agree. Blue
 * states lead to ConnectingToDeviceFragment; green and blue-green states lead to
 * SmartHubResetWifiFragment.
 */
package com.veldetro.myq.features.wifi;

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
import android.widget.LinearLayout;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetWifiFragment;
import com.veldetro.myq.resources.ResourceIds;

import java.util.HashMap;

public final class ChooseLedColorFragment extends SetupBaseFragment
{
    private HashMap viewCache;
    public static final ChooseLedColorFragment.Companion Companion = new ChooseLedColorFragment.Companion();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_led_color, container, false);
        // The host activity's toolbar is set up before the title and back-button state are applied
        // to it.
        this.getBaseActivity().setupToolbar();
        this.setToolbarShown(true);
        this.setBackButtonEnabled(false);
        this.setToolbarShown(true);
        this.setTitleRes(R.string.Color);
        this.populateLedColors(view, inflater);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's items are cleared first so that only the exit menu remains on this screen.
        if (menu != null) {
            menu.clear();
        }

        (new MenuInflater((Context)this.getBaseActivity())).inflate(R.menu.menu_exit, menu);
    }

    private final void populateLedColors(View view, LayoutInflater inflater) {
        LinearLayout ledSelections = (LinearLayout)view.findViewById(R.id.layout_choose_led_color_selection_container);
        String[] ledStrings = this.getResources().getStringArray(R.array.hub_led_color_status);
        // Icons are indexed in step with ledStrings: entry i of the string array shows icon i. The
        // five icons cover indices 0 to 4, one per LedColor constant.
        int[] ledIcons = new int[]{R.drawable.ic_blinking_blue, R.drawable.ic_solid_blue, R.drawable.ic_blinking_green, R.drawable.ic_solid_green, R.drawable.ic_blue_green_blinking};
        int i = 0;

        int count;
        // The loop stops before the last string, so rows are built for indices 0 to
        // ledStrings.length - 2. Each row is inflated without attaching and then added to the
        // container explicitly.
        for(count = ledStrings.length - 1; i < count; ++i) {
            View colorLayout = inflater.inflate(R.layout.led_color_item, (ViewGroup)ledSelections, false);
            Button buttonColorStatus = (Button)colorLayout.findViewById(ResourceIds.Ids.button_led_status);
            ImageView imageColor = (ImageView)colorLayout.findViewById(ResourceIds.Ids.image_led_color);
            // 0 is View.VISIBLE.
            imageColor.setVisibility(0);
            buttonColorStatus.setText((CharSequence)ledStrings[i]);
            imageColor.setImageResource(ledIcons[i]);
            // the button id is the LedColor ordinal read back in onClick
            buttonColorStatus.setId(i);
            // The fragment handles clicks for every row; only the id set above tells the rows
            // apart.
            buttonColorStatus.setOnClickListener((View.OnClickListener)this);
            ledSelections.addView(colorLayout);
        }

    }

    @Override
    public void onClick(View view) {
        Integer id;
        if (view != null) {
            id = view.getId();
        } else {
            id = null;
        }

        // Example: tapping the row built at index 1 gives id 1, which equals SOLID_NLUE's ordinal
        // and pushes ConnectingToDeviceFragment. Index 3 equals SOLID_GREEN's ordinal and pushes
        // SmartHubResetWifiFragment.
        int idx = LedColor.BLINKING_BLUE.ordinal();
        Fragment fragment;
        String backStack;
        if (id != null && (id == idx || id == LedColor.SOLID_NLUE.ordinal())) {
            fragment = new ConnectingToDeviceFragment();
            backStack = "setup_connecting_device";
        } else if (id != null && (id == LedColor.BLINKING_GREEN.ordinal() || id == LedColor.SOLID_GREEN.ordinal() || id == LedColor.BLINKING_BLUE_GREEN.ordinal())) {
            fragment = new SmartHubResetWifiFragment();
            backStack = "smart_reset_wifi_instruction";
        } else {
            return;
        }

        this.pushFragment(fragment, backStack);
    }

    public void clearViewCache() {
        // viewModel's cache may be null, so it is cleared only when present.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass tears down the view, dropping whatever the cache holds along
        // with it.
        this.clearViewCache();
    }

    /**
     * Declaration order fixes the ordinals that the button ids are matched against, so reordering
     * constants changes which screen each row opens.
     */
    public static enum LedColor {
        BLINKING_BLUE,
        SOLID_NLUE,
        BLINKING_GREEN,
        SOLID_GREEN,
        BLINKING_BLUE_GREEN;

        private LedColor() {
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
