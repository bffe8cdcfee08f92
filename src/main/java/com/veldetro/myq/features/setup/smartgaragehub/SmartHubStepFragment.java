/*
 * Drives a linear hub-installation walkthrough, using one fragment class for every step and
 * choosing the step by the key from getStepKey. onCreateView picks the title, text and image for
 * the key, and onClick maps the current key to the next one. The order is grab tools, location,
 * mark location, drill, wall anchors, screws, mount and power up, then SetupSuccessFragment under
 * "setup_device_success". The grab-tools step swaps in its own layout and listens on its ready
 * button, while the other steps use the shared layout's next button. A null or unknown key keeps
 * the base view, and onClick ignores next taps for it.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupSuccessFragment;
import com.veldetro.myq.resources.ResourceIds;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class SmartHubStepFragment extends SetupBaseFragment implements View.OnClickListener {

    //region Lifecycle Methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null key skips the switch, so the base class's view is returned unchanged.
        String key = getStepKey();
        if (key != null) {
            switch (key) {
                case "sgh_grab_tools":
                    // Replaces the base view with a separate layout, and onViewCreated later finds
                    // button_ready inside it.
                    view = inflater.inflate(R.layout.smart_hub_grab_tools, container, false);
                    setTitleRes(R.string.grab_tools);
                    break;
                case "sgh_location":
                    setTitleRes(R.string.location);
                    populateSetupViews(view, R.string.find_location_near_motor, R.drawable.hub_location);
                    // Location and power up are the only steps that add a warning note.
                    setWarningNote(view, R.string.Smart_Hub_Install_Note);
                    break;
                case "sgh_mark_location":
                    setTitleRes(R.string.mark_location);
                    populateSetupViews(view, R.string.mark_location_step, R.drawable.mark_location);
                    break;
                case "sgh_drill":
                    setTitleRes(R.string.drill);
                    populateSetupViews(view, R.string.drill_holes_in_markings, R.drawable.drill_ceiling);
                    break;
                case "sgh_wall_anchors":
                    setTitleRes(R.string.wall_anchors);
                    populateSetupViews(view, R.string.push_wall_anchors, R.drawable.wall_anchors_ceiling);
                    break;
                case "sgh_screws":
                    setTitleRes(R.string.screws_title);
                    populateSetupViews(view, R.string.line_bracket_to_ceiling, R.drawable.screws_ceiling);
                    break;
                case "sgh_mount":
                    setTitleRes(R.string.mount);
                    populateSetupViews(view, R.string.slide_hub_onto_bracket, R.drawable.mount_hub_ceiling);
                    break;
                case "sgh_power_up":
                    setTitleRes(R.string.Power_Up);
                    populateSetupViews(view, R.string.plug_hub_solid_green, R.drawable.plug_hub_ceiling);
                    setWarningNote(view, R.string.wrap_excess_cord_note);
                    break;
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Case-sensitive comparison that returns false for a null key instead of throwing. Only
        // this step's layout has button_ready, so the listener is attached only here.
        if(StringsKt.equals(getStepKey(), "sgh_grab_tools", false)) {
            // This lookup works only because onViewCreated runs after getView holds the layout
            // returned above.
            Button button = (Button) findCachedViewById(ResourceIds.Ids.button_ready);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the id cache so views from the destroyed layout are not handed back after the
        // view is recreated.
        clearViewCache();
    }
    //endregion

    @Override
    public void onClick(View view) {
        Integer valueOf = view != null ? view.getId() : null;
        int i = R.id.button_ready;
        Fragment fragment=null;
        String stepKey = null;
        // Everything except the ready button enters here, and only button_setup_next goes on.
        if(valueOf == null || (valueOf.intValue() != i)) {
            int i2 = R.id.button_setup_next;
            if (!(valueOf == null || (valueOf.intValue() != i2))) {
                String key = getStepKey();
                if(key==null) return;
                // Example: at "sgh_drill", a tap pushes a new SmartHubStepFragment keyed
                // "sgh_wall_anchors", which then shows the wall-anchor title and image. The cases
                // are not listed in walkthrough order.
                switch (key) {
                    case "sgh_drill":
                        stepKey = "sgh_wall_anchors";
                        fragment = new SmartHubStepFragment();
                        break;
                    case "sgh_mount":
                        stepKey = "sgh_power_up";
                        fragment = new SmartHubStepFragment();
                        break;
                    case "sgh_mark_location":
                        stepKey = "sgh_drill";
                        fragment = new SmartHubStepFragment();
                        break;
                    case "sgh_wall_anchors":
                        stepKey = "sgh_screws";
                        fragment = new SmartHubStepFragment();
                        break;
                    // The final step leaves this class for the shared success screen.
                    case "sgh_power_up":
                        stepKey = "setup_device_success";
                        fragment = new SetupSuccessFragment();
                        break;
                    case "sgh_screws":
                        stepKey = "sgh_mount";
                        fragment = new SmartHubStepFragment();
                        break;
                    case "sgh_location":
                        stepKey = "sgh_mark_location";
                        fragment = new SmartHubStepFragment();
                        break;
                    // This also covers "sgh_grab_tools", which moves on through the ready button
                    // instead.
                    default:
                        return;
                }
                pushFragment(fragment, stepKey);
            }
        } else {
            // From grab tools, the ready button always starts the walk at the location step.
            stepKey = "sgh_location";
            fragment = new SmartHubStepFragment();
            pushFragment(fragment, stepKey);
        }
    }

    /**
     * Maps a boxed view id to the view found for it, and stays null until the first lookup.
     */
    private HashMap viewCache;


    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for id i, or searches the current view and caches the result on a
     * miss. A cached null reads as a miss, and with no view at all it returns null and caches
     * nothing.
     */
    public View findCachedViewById(int i) {
        // Caches views by id after they are looked up in this fragment's view.
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
