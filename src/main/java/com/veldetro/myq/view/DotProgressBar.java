/*
 * Draws progress as a row of dot bitmaps, one slot per unit of max, each slot a large dot's width
 * plus spacing on both sides. The slot at progress minus one shows the large dot, a centred window
 * of dotMax slots shows small dots, and the other slots stay blank. setProgress counts from the
 * window's start, so callers give positions relative to the visible dots.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.veldetro.myq.veldetro.R;

public class DotProgressBar extends ProgressBar {

    private final Bitmap smallDot;
    private final Bitmap largeDot;
    private final int smallDotWidth;
    private final int smallDotHeight;
    private final int largeDotWidth;
    private final int largeDotHeight;
    private final Paint paint;

    private final int dotSpacing;
    private int dotMax = 0;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // super.setMax skips the override here, so dotMax stays 0 and no small dots show until
        // setMax or setDotMax is called.
        super.setMax(100);

        Resources r = context.getResources();

        smallDot = BitmapFactory.decodeResource(r, R.drawable.dot_small);
        largeDot = BitmapFactory.decodeResource(r, R.drawable.dot_large);

        paint = new Paint();

        dotSpacing = 4;

        largeDotHeight = largeDot.getHeight();
        smallDotHeight = smallDot.getHeight();
        largeDotWidth = largeDot.getWidth();
        smallDotWidth = smallDot.getWidth();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();

        int max = getMax();
        int progress = getProgress() - 1;

        // Integer division runs before rounding: max 9 and dotMax 4 give start 2.
        int start = Math.round((max - dotMax) / 2);

        for (int i = 0; i < max; i++) {
            if (progress == i) {
                canvas.drawBitmap(largeDot, dotSpacing, 0.0f, paint);
            } else if (i >= start && i < dotMax + start) {
                // Centres the small dot inside the large dot's cell.
                canvas.drawBitmap(smallDot, dotSpacing + ((largeDotWidth - smallDotWidth) / 2), (largeDotHeight - smallDotHeight) / 2, paint);
            }

            canvas.translate(largeDotWidth + (dotSpacing * 2), 0);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: max 5 with 20px dots gives 5 × 28 = 140 wide.
        setMeasuredDimension(getMax() * (largeDotWidth + (dotSpacing * 2)), largeDotHeight);
    }

    public void setDotMax(int dotCount) {
        dotMax = dotCount;
    }

    @Override
    public void setMax(int max) {
        // Resets the window to cover all slots, so setDotMax must follow setMax to narrow it.
        dotMax = max;
        super.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        int start = Math.round((getMax() - dotMax) / 2);

        // Example: max 10 and dotMax 4 give start 3; setProgress(1) stores 4, which draws the
        // large dot at slot 3, the first slot of the window.
        super.setProgress(progress + start);
    }
}
