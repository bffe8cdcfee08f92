/*
 * Scroll view that never intercepts touches from its children, yet feeds ScrollView's own touch
 * handling the down and cancel events it sees while deciding, and performs a click on every touch
 * event it handles itself.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        String TAG = "VerticalScrollview";
        // Every path through this method returns false, so children always receive the gesture.
        // DOWN and CANCEL also go to ScrollView's onTouchEvent, not this class's override, so no
        // click runs for them; unlisted actions are logged and return at once.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "onInterceptTouchEvent: CANCEL super false");
                super.onTouchEvent(event);
                break;

            default:
                Log.i(TAG, "onInterceptTouchEvent: " + event.getAction());
                return false;
        }


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(TAG, "onInterceptTouchEvent: DOWN super false");
            super.onTouchEvent(event);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i(TAG, "onInterceptTouchEvent: UP super false");
            return false;
        }


        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event reaching this view, down, move or up alike, also triggers performClick, and
        // the view always claims the event.
        super.onTouchEvent(event);
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        // The superclass result is ignored and the click is always reported as handled.
        super.performClick();
        return true;
    }
}
