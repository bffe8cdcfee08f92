/*
 * Inflates the sensor setup layout and offers two helpers that fill its info text, status message,
 * state image and action button from resource ids. showStatusAndAction makes this fragment the
 * button's click listener, so presses go to the OnClickListener behavior inherited from
 * SetupBaseFragment.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;


public class SensorSetupFragment extends SetupBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_sensor_flow, container, false);

        return root;
    }

    protected void showInfoText(View root, int infoTextId, int colorId) {
        TextView txtInfo = root.findViewById(R.id.text_setup_image_info);

        txtInfo.setText(infoTextId);
        // The color id is resolved against the view's context through ContextCompat, so it must be
        // a color resource id, not a raw ARGB value.
        txtInfo.setTextColor(android.support.v4.content.ContextCompat.getColor(root.getContext(), colorId));
    }

    protected void showStatusAndAction(View root, int textId, int imageId, int buttonTextId) {
        TextView text = root.findViewById(R.id.text_setup_message);
        text.setText(textId);

        ImageView image = root.findViewById(R.id.image_setup_device_state);
        image.setImageResource(imageId);

        Button action = root.findViewById(R.id.button_setup_next);
        action.setText(buttonTextId);
        action.setOnClickListener(this);
    }

}
