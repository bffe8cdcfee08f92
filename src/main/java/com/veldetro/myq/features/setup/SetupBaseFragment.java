/*
 * Base class for the device-setup screens that share the setup_device_flow layout, which
 * onCreateView inflates. Subclasses call super.onCreateView and then the populate and set helpers
 * to fill the message, device image, next button, secondary text, link and warning note. Every
 * clickable view these helpers wire up reports to this fragment, and the default onClick only
 * triggers the activity's back press, so subclasses override onClick to branch on the view id. The
 * accessors cast the hosting activity to the setup activity types.
 */
package com.veldetro.myq.features.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.List;
import java.util.Objects;

public class SetupBaseFragment extends BaseFragment implements View.OnClickListener {
    protected void setLinkText(View view, int linerId) {
        TextView link = (TextView) view.findViewById(R.id.text_setup_link);
        // 0 is View.VISIBLE, so calling this reveals the link view.
        link.setVisibility(0);
        // requireNonNull throws if the fragment is no longer attached to an activity.
        link.setText(ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()), linerId));
        link.setOnClickListener(this);
    }

    protected void populateSetupViews(View view, int messageTextId, int deviceStateImageId) {
        populateSetupViews(view, messageTextId, deviceStateImageId, 0, 0);
    }

    protected void populateSetupViews(View view, int messageTextId, int deviceStateImageId, int buttonTextId) {
        populateSetupViews(view, messageTextId, deviceStateImageId, buttonTextId, 0);
    }

    /**
     * A resource id of 0 means "not supplied": the message keeps its layout text, the image is set
     * to 4 (INVISIBLE, so it keeps its space), the button keeps its layout label, and the
     * secondary text gets 8 (GONE). For example, the three-argument overload passes 0, 0 for the
     * last two ids, so text_secondary is hidden.
     */
    private void populateSetupViews(View view, int messageTextId, int deviceStateImageId, int buttonTextId, int bottomMessageTextId) {
        if (messageTextId != 0) {
            TextView textMessage = (TextView) view.findViewById(R.id.text_setup_message);
            textMessage.setText(messageTextId);
        }
        ImageView imageDeviceState = (ImageView) view.findViewById(R.id.image_setup_device_state);
        if (deviceStateImageId != 0) {
            imageDeviceState.setImageResource(deviceStateImageId);
        } else {
            imageDeviceState.setVisibility(4);
        }
        Button buttonNext = (Button) view.findViewById(R.id.button_setup_next);
        if (buttonTextId != 0) {
            buttonNext.setText(buttonTextId);
        }
        // The listener is attached whether or not the label was changed, so every caller gets
        // clicks routed to onClick.
        buttonNext.setOnClickListener(this);
        TextView textSecondary = (TextView) view.findViewById(R.id.text_secondary);
        textSecondary.setVisibility(bottomMessageTextId != 0 ? 0 : 8);
        if (bottomMessageTextId != 0) {
            textSecondary.setText(bottomMessageTextId);
        }
    }

    protected void setMessageWithIllustration(View view, int messageTextId, List<Drawable> itemsIcons, List<Character> drawablePlaceHolders) {
        TextView message = (TextView) view.findViewById(R.id.text_setup_message);
        message.setText(messageTextId);
        // Icons are inserted only when both lists are non-null; otherwise the message is left as
        // plain text.
        if (itemsIcons != null && drawablePlaceHolders != null) {
            ViewUtils.insertIcons(message, itemsIcons, drawablePlaceHolders);
        }
    }

    /**
     * The cast throws ClassCastException if the hosting activity is not a SetupDeviceBaseActivity.
     */
    protected SetupDeviceBaseActivity getSetupBaseActivity() {
        return (SetupDeviceBaseActivity) getActivity();
    }

    protected SetupDeviceActivity getSetupDeviceActivity() {
        return (SetupDeviceActivity) getActivity();
    }

    protected WiFiSetupViewModel getWiFiViewModel() {
        return SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
    }

    protected void setWarningNote(View view, int textId) {
        TextView warningNoteText = (TextView) view.findViewById(R.id.text_setup_warning_note);
        warningNoteText.setVisibility(0);
        warningNoteText.setText(textId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_device_flow, container, false);
    }

    @Override
    public void onClick(View v) {
        // getActivity returns null once the fragment is detached, so a late click does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
