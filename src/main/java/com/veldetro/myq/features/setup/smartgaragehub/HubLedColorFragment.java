/*
 * Lists six LED states as buttons and opens a help page for the state the user taps. The
 * device_type argument chooses between two icon sets, two rows of help keys and two analytics
 * labels: the wifigdogateway and wifirjo types get the adjustment variants, every other or absent
 * type gets the smart hub ones. A button's id is its row index, so onClick maps it straight into
 * the help-key arrays. After any help page has been opened, resuming the screen reveals the
 * start-over button.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HubLedColorFragment extends SetupBaseFragment implements View.OnClickListener {

    /**
     * Help keys indexed by button id; the order must match the colour strings in the array
     * resource and the icon arrays below.
     */
    private static final String[] smartHubLedUrls = new String[] {
            "SmartHubLedBlinkingBlueUrl",
            "SmartHubLedSolidBlueUrl",
            "SmartHubLedBlinkingGreenUrl",
            "SmartHubLedSolidGreenUrl",
            "SmartHubLedBlinkingBlueGreenUrl",
            "SmartHubLedNoLightUrl"
    };

    /**
     * Same six positions as smartHubLedUrls, for the wifigdogateway and wifirjo device types.
     */
    private static final String[] wgdoLedUrls = new String[] {
            "WGDOLedBlinkingBlueUrl",
            "WGDOLedSolidBlueUrl",
            "WGDOLedBlinkingGreenUrl",
            "WGDOLedSolidGreenUrl",
            "WGDOLedBlinkingBlueGreenUrl",
            "WGDOLedNoLightUrl"
    };


    /**
     * Read from the arguments in onCreateView; null means the smart hub path.
     */
    private String deviceType;
    private Button startOverButton;
    /**
     * Set once a help page has been opened, and never cleared, so later resumes keep the
     * start-over button visible.
     */
    private boolean colorSelected = false;


    /**
     * Builds one inflated row per colour string in R.array.hub_led_color_status.
     */
    private void populateColorButtons(View view, LayoutInflater inflater){
        LinearLayout containLinearLayout = view.findViewById(R.id.layout_led_color_container); // outer layout that will hold the individual subviews.
        String[] smartHubLedColors = getResources().getStringArray(R.array.hub_led_color_status); // colors as word strings from array resource.

        int[] iconIds;
        // The resource array must hold at most six strings, because each row reads iconIds at the
        // same index.
        if (this.deviceType != null && isWgdoOrRjo()){
            iconIds = new int[] { R.drawable.ic_blinking_blue_adjustment, R.drawable.ic_solid_blue_adjustment,
                    R.drawable.ic_blinking_green_adjustment, R.drawable.ic_solid_green_adjustment,
                    R.drawable.ic_blue_green_blinking_adjustment, R.drawable.ic_no_light_adjustment
            };
        } else {
            iconIds = new int[] { R.drawable.ic_blinking_blue, R.drawable.ic_solid_blue,
                    R.drawable.ic_blinking_green, R.drawable.ic_solid_green,
                    R.drawable.ic_blue_green_blinking, 0 //No image
            };
        }

        View colorItem;
        Button colorButton;
        ImageView colorImage;
        // For example, in the smart hub set the last row's icon id is 0, so its image is hidden
        // and the row keeps its place in the layout.
        for (int i=0; i<smartHubLedColors.length; i++){
            colorItem = inflater.inflate(R.layout.led_color_item, containLinearLayout, false);
            colorButton = colorItem.findViewById(R.id.button_led_status);
            // The two layouts show the icon in different image views, so the id is chosen by
            // device type.
            colorImage = colorItem.findViewById(this.deviceType != null && isWgdoOrRjo() ? R.id.image_led_adjustment_color : R.id.image_led_color);

            colorImage.setVisibility(View.VISIBLE); //Ensure visibility has not been disabled.
            colorButton.setText(smartHubLedColors[i]);
            if (iconIds[i] != 0){ //don't set invalid id resource
                colorImage.setImageResource(iconIds[i]);
            } else {
                colorImage.setVisibility(View.INVISIBLE); //Set color image invisible if invalid id resource
            }
            // The loop index becomes the view id; onClick relies on ids 0 to 5 to tell colour
            // buttons from the start-over button.
            colorButton.setId(i);
            colorButton.setOnClickListener(this);
            containLinearLayout.addView(colorItem);
        }
    }

    /**
     * Callers check deviceType for null first, since equals called on a null field would throw.
     */
    private boolean isWgdoOrRjo() {
        return this.deviceType.equals("wifigdogateway") || this.deviceType.equals("wifirjo");
    }

    /**
     * The '@' marker and the adjustment icon are passed to insertIcons as matching lists; if there
     * is no activity, the icon list stays empty while the marker is still passed.
     */
    private void showColorMessage(View view) {
        TextView messageTextView = view.findViewById(R.id.text_led_color_message);
        messageTextView.setText(R.string.What_color_led_wgdo_rjo);

        List<Drawable> iconList = new ArrayList<>();
        List<Character> replaceList = new ArrayList<>();
        if (getActivity() != null) {
            iconList.add(getActivity().getDrawable(R.drawable.adjustment_button_black_icon));
        }
        replaceList.add('@');
        ViewUtils.insertIcons(messageTextView, iconList, replaceList);
    }

    /**
     * Stores the type under "device_type", the key onCreateView reads back.
     */
    public static android.support.v4.app.Fragment newInstance(String deviceType) {

        android.support.v4.app.Fragment fragment = new HubLedColorFragment();
        Bundle args = new Bundle();
        args.putString("device_type", deviceType);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * For example, button 3 on a smart hub opens "SmartHubLedSolidGreenUrl" and logs index 3 with
     * the label "smarthub".
     */
    private void onColorSelected(int buttonId){
        String helpKey;
        AppAnalytics appAnalytics = getFeatureManager();
        if (this.deviceType != null && isWgdoOrRjo()) {
            helpKey = wgdoLedUrls[buttonId];
            appAnalytics.logDeviceLed(getBaseActivity(), buttonId, this.deviceType);
        } else {
            helpKey = smartHubLedUrls[buttonId];
            appAnalytics.logDeviceLed(getBaseActivity(), buttonId, "smarthub");
        }
        HelpNavigator.openPrivacyUrl(getBaseActivity(), helpKey);
        colorSelected = true;
    }


    /**
     * Runs when the user comes back from the help page opened by a colour tap, which is when the
     * start-over button appears.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (colorSelected){
            startOverButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_hub_led_color_status, container, false);
        setToolbarShown(true);
        setTitleRes(R.string.Color);
        setBackButtonEnabled(false);

        // Without arguments deviceType stays null and the smart hub layout and keys are used.
        if (getArguments() != null) {
            this.deviceType = getArguments().getString("device_type");
        }

        // Both branches log the same screen name; only the device label differs.
        if (this.deviceType != null && isWgdoOrRjo()) {
            showColorMessage(view);
            getFeatureManager().logDeviceScreenView(getBaseActivity(), AnalyticsEvents.ScreenName.ERROR_WGDO_COLOR, this.deviceType);
        } else {
            getFeatureManager().logDeviceScreenView(getBaseActivity(), AnalyticsEvents.ScreenName.ERROR_WGDO_COLOR, "smarthub");
        }

        // Must run after deviceType is set, since it picks the icon set and image view from it.
        populateColorButtons(view, inflater);

        startOverButton = view.findViewById(R.id.button_start_over);
        startOverButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {

        int buttonId = v.getId();
        // Ids in 0 to 5 are colour rows; both help-key arrays have six entries, so either one
        // gives a valid index.
        if (buttonId >= 0 && buttonId < smartHubLedUrls.length){
            onColorSelected(buttonId);
        } else if (buttonId == R.id.button_start_over && getSetupBaseActivity() != null) {
            //go to beginning of setup.
            getSetupBaseActivity().isGpsDisabled();
        }
    }
}
