package com.veldetro.myq.features.iv_cameras.provisioning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * This viewfinder shades the area around the frame rectangle and draws nothing inside it unless
 * the result bitmap is set.
 */
public class CustomQRWindow extends ViewfinderView {

    public CustomQRWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();

        // Nothing is drawn until both framingRect and previewFramingRect are non-null.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four strips are top, left, right and bottom. The +1 offsets treat frame.right and
        // frame.bottom as inclusive edges, so the strips meet the frame without overlapping it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap partially transparent over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        }
    }
}
