/*
 * Inflates the error flag layout into this RelativeLayout and fills in its text and icon; the
 * two-argument constructor uses the exclamation drawable.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;

public class ErrorFlagView extends RelativeLayout {
    public ErrorFlagView(Context context, String errorString) {
        this(context, errorString, R.drawable.device_error_exclamation);

    }

    public ErrorFlagView(Context context, String errorString, int iconResourceId) {
        super(context);
        View.inflate(context, R.layout.error_flag_view, this);
        TextView errorTextView = (TextView) findViewById(R.id.text_error_flag);
        ImageView icon = (ImageView) findViewById(R.id.image_error_flag_icon);
        errorTextView.setText(errorString);
        // Grid view uses a smaller 12 sp text.
        if(AppServices.getPreferences().isGridView()) {
            errorTextView.setTextSize(12);
        }
        icon.setImageResource(iconResourceId);
    }
}
