/*
 * Shows one dot per page in a LinearLayout and marks the current page with the active drawable.
 * buildDots recreates the dots whenever the count is set and hides the container when there are
 * fewer than two pages. selectDot then swaps drawables around the selected index.
 */
package com.veldetro.myq.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetro.myq.veldetro.R;

/**
 * widget for showing page location with dots
 */
public class PageDotsIndicator {
    final private LinearLayout container;
    /**
     * Sized to count; it holds no views when count is under 2.
     */
    private ImageView[] dots;
    private int count;
    private int inactiveDotResId;
    private int activeDotResId;
    private final Context context;

    public PageDotsIndicator(Activity context, LinearLayout container, int dots) {
        this.container = container;
        this.count = dots;
        this.context = context;
        this.inactiveDotResId = R.drawable.small_dot_progress;
        this.activeDotResId = R.drawable.large_dot_progress;

        buildDots();
    }

    private void buildDots() {
        dots = new ImageView[count];

        // One page or none needs no indicator; the old views stay in the hidden container.
        if (count > 1) {
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);

            for (int i = 0; i < count; i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(context.getResources().getDrawable(this.inactiveDotResId));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // Margins are in pixels, 8 on each side.
                params.setMargins(8, 0, 8, 0);

                container.addView(dots[i], params);
            }

            // The first page starts out active.
            dots[0].setImageDrawable(context.getResources().getDrawable(this.activeDotResId));
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Only the neighbours of idx are reset, which clears the old active dot when the page moves by
     * one; idx must lie in 0..count-1.
     */
    public void selectDot(int idx) {
        if (count > 1) {
            int prevIdx = idx - 1;
            if (prevIdx >= 0) {
                dots[prevIdx].setImageDrawable(context.getResources().getDrawable(this.inactiveDotResId));
            }

            int nextIdx = idx + 1;
            if (nextIdx < count) {
                dots[nextIdx].setImageDrawable(context.getResources().getDrawable(this.inactiveDotResId));
            }

            dots[idx].setImageDrawable(context.getResources().getDrawable(this.activeDotResId));
        }
    }

    /**
     * Takes effect on the next buildDots or selectDot; dots already shown keep their drawables.
     */
    public void setDotDrawables(int inactiveRes, int activeRes) {
        this.inactiveDotResId = inactiveRes;
        this.activeDotResId = activeRes;
    }

    public void setDotCount(int numDots) {
        this.count = numDots;

        buildDots();
    }
}
