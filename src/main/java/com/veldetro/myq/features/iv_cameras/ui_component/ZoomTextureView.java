/*
 * Lets a user pinch-zoom and drag the picture of a TextureView by keeping one shared Matrix and
 * handing it to setTransform. onTouchEvent feeds every event to a GestureDetector and a
 * ScaleGestureDetector. Their listeners change the matrix and the cumulative zoom in saveScale,
 * then fixTranslation clamps the translation so the scaled content stays against the view edges,
 * and onTouchEvent applies the result. onMeasure resets the matrix to an unzoomed state when the
 * measured size changes, and records the content size that the clamping and scroll checks multiply
 * by saveScale.
 */
package com.veldetro.myq.features.iv_cameras.ui_component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class ZoomTextureView extends TextureView {

    /**
     * Measured size from the last onMeasure, used as the bounds for clamping and as the centre
     * pivot.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * Size the matrix was last reset for; a later measure with a different non-zero size triggers
     * another reset.
     */
    private int lastWidth;
    /**
     * Cumulative zoom, kept between 1 and 5 by onScale; it multiplies the content size in every
     * bounds check.
     */
    private float saveScale = 1f;
    private int lastHeight;

    /**
     * Finger movement of the latest onScroll; onFling reuses it as its direction and step size.
     */
    private float scrollX;
    private float scrollY;

    private float flingVelocityX;
    private float flingVelocityY;

    private int flingSteps;

    private int flingStepX;
    private int flingStepY;

    private float translateStepX;
    private float translateStepY;
    /**
     * Unscaled content size set in onMeasure; the scaled size is this times saveScale.
     */
    private float contentWidth;
    private float contentHeight;

    private Matrix matrix;
    /**
     * Scratch buffer for the nine entries of the 3x3 matrix, read by fixTranslation.
     */
    private float[] matrixValues;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomTextureView(Context context) {
        super(context);
        initGestures(context);
    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public ZoomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        boolean viewSizeHasChanged = (lastWidth != viewWidth || lastHeight != viewHeight);
        boolean isNotInitialSetup = (viewWidth != 0 && viewHeight != 0);
        // Skips a zero size, such as a measure before layout, and also an unchanged size, so a
        // remeasure at the same size keeps the current zoom and pan.
        if (viewSizeHasChanged && isNotInitialSetup) {
            lastHeight = viewHeight;
            lastWidth = viewWidth;

            // setScale replaces the whole matrix and drops any earlier zoom and pan, so saveScale
            // restarts at 1 to match.
            saveScale = 1f;
            float viewWidthDiff = viewWidth;
            float viewHeightDiff = viewHeight;
            float actualMinScale = Math.min(1f, 1f);

            //Scale the image to fit view
            matrix.setScale(actualMinScale, actualMinScale);

            //Center the image
            float scaledImageWidth = actualMinScale * viewWidthDiff;
            float scaledImageHeight = actualMinScale * viewHeightDiff;

            // With a scale of 1 the scaled size equals the view size, so both margins are 0. A
            // 1080x1920 view gives margins of 0 and content of 1080x1920.
            float marginX = (viewWidth - scaledImageWidth) / 2;
            float marginY = (viewHeight - scaledImageHeight) / 2;

            matrix.postTranslate(marginX, marginY);

            contentWidth = viewWidth - 2 * marginX;
            contentHeight = viewHeight - 2 * marginY;

            this.setTransform(matrix);
            fixTranslation();
        }


    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("IVZoomTextureView : ", "onTouchEvent");
        // Both detectors see every event. Their listeners only change the matrix, so the
        // setTransform after them is what shows the change.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        this.setTransform(matrix);
        invalidate();

        // Returning true keeps the whole gesture stream, which the detectors need in order to see
        // moves and the second pointer.
        return true;
    }

    private void initGestures(Context context) {
        try {
            super.setClickable(true);

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new GestureListener());

            // The matrix starts as identity, so the content is drawn untransformed until onMeasure
            // or a gesture changes it.
            matrix = new Matrix();
            matrixValues = new float[9];

            this.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the matrix back into bounds on each axis by the offset computeClampOffset returns; it
     * runs after every scale and translate step.
     */
    private void fixTranslation() {

        matrix.getValues(matrixValues);
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float translateX = matrixValues[Matrix.MTRANS_X];

        float deltaX = computeClampOffset(translateX, viewWidth, contentWidth * saveScale);
        float deltaY = computeClampOffset(translateY, viewHeight, contentHeight * saveScale);

        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Returns the shift that brings translate into the allowed range. When the content fits, the
     * range is 0 to viewSize minus contentSize; when it is larger, the range is viewSize minus
     * contentSize to 0, so no gap opens at an edge. For a view of 1000 and content of 2000 the
     * range is -1000 to 0: a translate of -1200 returns 200, and 50 returns -50.
     */
    private float computeClampOffset(float translate, float viewSize, float contentSize) {
        float minEdge = 0;
        float maxEdge = 0;

        if (contentSize <= viewSize) {
            minEdge = 0;
            maxEdge = viewSize - contentSize;
        } else {
            minEdge = viewSize - contentSize;
            maxEdge = 0;
        }

        if (translate < minEdge) {
            return -translate + minEdge;
        }
        if (translate > maxEdge) {
            return -translate + maxEdge;
        }

        return 0;
    }

    /**
     * Allows a pan on an axis only when the scaled content is larger than the view on that axis;
     * otherwise the step is 0.
     */
    private float scrollOrZero(float start, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        } else {
            return start;
        }
    }

    private final class ScaleListener
            implements ScaleGestureDetector.OnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try{
            float mScaleFactor = detector.getScaleFactor();
            Log.i("IVZoomTextureView : ", "mScaleFactor = " + mScaleFactor);
            float origScale = saveScale;

            Log.i("IVZoomTextureView : ", "saveScale = " + saveScale);
            Log.i("IVZoomTextureView : ", "mScaleFactor = " + mScaleFactor);
            Log.i("IVZoomTextureView : ", "detector.getFocusX() = " + detector.getFocusX());
            Log.i("IVZoomTextureView : ", "detector.getFocusY() = " + detector.getFocusY());
            // The clamp recomputes the factor so the matrix lands exactly on the limit. At
            // saveScale 4, a factor of 1.5 gives 6, which is clamped to 5 with a factor of 1.25.
            saveScale *= mScaleFactor;
            Log.i("IVZoomTextureView : ", "saveScale = " + saveScale);
            if (saveScale > 5f) {
                saveScale = 5f;
                mScaleFactor = 5f / origScale;
            } else if (saveScale < 1f) {
                saveScale = 1f;
                mScaleFactor = 1f / origScale;
            }
            // The pinch focus is the pivot only when the scaled content exceeds the view on both
            // axes. Otherwise the zoom pivots on the view centre, halved with integer division.
            if (contentWidth * saveScale > viewWidth && contentHeight * saveScale > viewHeight) {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            }

            // The pivoted scale can push the content off an edge, so the translation is clamped
            // after it.
            fixTranslation();
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.i("IVZoomTextureView : ", "onScaleBegin ");
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.i("IVZoomTextureView : ", " onScaleEnd");
        }
    }

    private final class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i("IVZoomTextureView : ", "onSingleTapUp");
            // onTouchEvent keeps every gesture, so a tap is passed on as a click of this view.
            performClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives the distance as previous minus current position, so the sign
            // is flipped to move the content with the finger.
            scrollX = -distanceX;
            scrollY = -distanceY;

            float scrollXDelta = scrollOrZero(scrollX, viewWidth, contentWidth * saveScale);
            float scrollYDelta = scrollOrZero(scrollY, viewHeight, contentHeight * saveScale);

            // The move is applied in ten equal parts with a clamp after each, so the matrix does
            // not stay outside the bounds between parts.
            for (int i = 0; i < 10; i++) {
                matrix.postTranslate(scrollXDelta / 10, scrollYDelta / 10);
                fixTranslation();
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i("IVZoomTextureView : ", "onShowPress");
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("IVZoomTextureView : ", "onFling velocityX " + velocityX);

            // Only magnitudes are kept; the direction comes from the last onScroll through
            // translateStepX and translateStepY.
            velocityX = velocityX < 0 ? -velocityX : velocityX;
            velocityY = velocityY < 0 ? -velocityY : velocityY;

            flingVelocityX = velocityX;
            flingVelocityY = velocityY;

            flingStepX = Math.round(velocityX / 100);
            flingStepY = Math.round(velocityY / 100);

            flingSteps = flingStepX + flingStepY;

            translateStepX = scrollX / 50;
            translateStepY = scrollY / 50;

            // The step count is flingSteps times the number of thresholds (500, 1500, 3000) that
            // either axis exceeds. For velocities of -2000 and 400: stepX is 20, stepY is 4 and
            // flingSteps is 24; two thresholds are passed, giving 48 steps of one fiftieth of the
            // last scroll.
            int steps = 0;


            boolean isXGreaterThan500 = flingVelocityX > 500;
            boolean isYGreaterThan500 = flingVelocityY > 500;
            if (isXGreaterThan500 || isYGreaterThan500) {
                for (int flingStepCount = 0; flingStepCount < flingSteps; flingStepCount++) {
                    steps++;
                }
            }

            if (flingVelocityX > 1500 || flingVelocityY > 1500) {
                for (int flingStepCount = 0; flingStepCount < flingSteps; flingStepCount++) {
                    steps++;
                }
            }

            if (flingVelocityX > 3000 || flingVelocityY > 3000) {
                for (int flingStepCount = 0; flingStepCount < flingSteps; flingStepCount++) {
                    steps++;
                }
            }

            // All steps run at once inside this call, with a clamp after each; the result is shown
            // when onTouchEvent sets the transform.
            for (int flingStepCount = 0; flingStepCount < steps; flingStepCount++) {
                matrix.postTranslate(translateStepX, translateStepY);
                fixTranslation();
            }

            return true;
        }
    }
}
