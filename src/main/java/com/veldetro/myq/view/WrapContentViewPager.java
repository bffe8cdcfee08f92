package com.veldetro.myq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * ViewPager that takes the height of its tallest page plus top and bottom decor when the parent's
 * height is not EXACTLY. Under AT_MOST the height is capped at the parent's height.
 */
public class WrapContentViewPager extends ViewPager {

    private int decorHeight = 0;
    private int contentHeight = 0;

    private int parentWidthSpec;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures a page or decor view with this pager's width less horizontal padding and unlimited
     * height, giving its natural height.
     */
    private int measureChildHeight(View child) {
        int originalLayoutParamsWidth = child.getLayoutParams().width;

        int childWidthSpec = getChildMeasureSpec(this.parentWidthSpec, this.getPaddingLeft() + this.getPaddingRight(), originalLayoutParamsWidth);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthSpec, childHeightSpec);

        return child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Kept for measureChildHeight, which runs within this same pass.
        this.parentWidthSpec = widthMeasureSpec;

        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (parentHeightMode == MeasureSpec.UNSPECIFIED || parentHeightMode == MeasureSpec.AT_MOST) {
            // Pages are measured again on every pass, so the tallest current page is used.
            this.contentHeight = 0;
            LayoutParams lp;
            View child;

            this.decorHeight = 0;

            for (int i = 0; i < this.getChildCount(); i++) {
                child = this.getChildAt(i);
                lp = (LayoutParams) child.getLayoutParams();

                if (lp != null) {
                    boolean isChildDecor = lp.isDecor;

                    if (isChildDecor) {
                        // Only TOP and BOTTOM decor adds height, using that decor's natural
                        // height.
                        int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;

                        if (consumeVertical) {
                            this.decorHeight += this.measureChildHeight(child);
                        }
                    } else {
                        this.contentHeight = Math.max(this.contentHeight, this.measureChildHeight(child));
                    }
                }
            }

            // Example: tallest page 300, top decor 48, padding 8 and 8 gives 364.
            int heightSize = this.contentHeight + this.decorHeight + getPaddingBottom() + getPaddingTop();
            if (parentHeightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(heightSize, MeasureSpec.getSize(heightMeasureSpec));
            }

            // EXACTLY makes super.onMeasure use this computed height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
