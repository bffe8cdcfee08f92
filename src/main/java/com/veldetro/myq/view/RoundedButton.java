/*
 * Button that can take a rounded background on request and tints that background by its enabled
 * state.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.veldetro.myq.veldetro.R;

public class RoundedButton extends AppCompatButton {

    public RoundedButton( Context context ) {
        super( context );
    }

    public RoundedButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public RoundedButton( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Make the button rounded.
     *
     * @param isRounded true if the rounded background should be applied; false leaves the button unchanged.
     */
    public void setRounded( boolean isRounded ) {

        // Don't do anything if the button isn't supposed to be rounded
        if ( ! isRounded ) {
            return;
        }

        // A fresh drawable is loaded on each call and left untinted here; its color is set only by
        // setEnabled.
        Drawable drawable = getResources().getDrawable( R.drawable.rounded_button_background );

        this.setBackground( drawable );
    }

    @Override
    public void setEnabled( boolean flag ) {
        super.setEnabled( flag );

        // Every setEnabled call installs the rounded background, even if setRounded was never
        // called or got false, replacing any background from the layout.
        Drawable drawable = getResources().getDrawable( R.drawable.rounded_button_background );

        int disabledColor = ContextCompat.getColor( this.getContext(), R.color.gray );
        int colorToSet = flag ? ContextCompat.getColor( this.getContext(), R.color.brand_accent ) : disabledColor;

        // SRC_ATOP paints the color only over the drawable's existing pixels, so the rounded shape
        // is kept: brand accent when enabled, gray when disabled.
        drawable.setColorFilter( colorToSet, PorterDuff.Mode.SRC_ATOP );

        this.setBackground( drawable );
    }
}
