package com.veldetro.myq.features.iv_cameras.provisioning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * This viewfinder shades the area around the frame rectangle and draws nothing inside it unless
 * the bitmap in d is set.
 */
public class CustomQRWindow extends ViewfinderView {

    public CustomQRWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        a();

        // Nothing is drawn until both m and n are non-null.
        if (m == null || n == null) {
            return;
        }

        Rect frame = m;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        c.setColor(d != null ? f : e);
        // The four strips are top, left, right and bottom. The +1 offsets treat frame.right and
        // frame.bottom as inclusive edges, so the strips meet the frame without overlapping it.
        canvas.drawRect(0, 0, width, frame.top, c);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, c);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, c);
        canvas.drawRect(0, frame.bottom + 1, width, height, c);

        if (d != null) {
            // Draw the result bitmap partially transparent over the scanning rectangle
            c.setAlpha(160);
            canvas.drawBitmap(d, null, frame, c);
        }
    }
}
