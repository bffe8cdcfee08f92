/*
 * Edit text that reports a delete key pressed while it is already empty to an EmptyDeleteListener,
 * by wrapping the input connection each keyboard session gets from onCreateInputConnection.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class PasscodeEditText extends AppCompatEditText {

    public interface EmptyDeleteListener {

        void onEmptyDelete( PasscodeEditText v );
    }

    private EmptyDeleteListener listener;

    private class KeyAwareInputConnection extends InputConnectionWrapper {

        KeyAwareInputConnection( InputConnection target, boolean mutable ) {
            super( target, mutable );
        }

        @Override
        public boolean sendKeyEvent( KeyEvent event ) {
            // Only delete key-down events that arrive as key events through this connection are
            // checked; key-up events and other keys pass straight through.
            if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL ) {
                // The listener is told only when the field is already empty, and returning false
                // swallows the event; setListener must have been called before this can happen.
                if ( getText().length() == 0 ) {
                    listener.onEmptyDelete( PasscodeEditText.this );
                    return false;
                }
            }

            return super.sendKeyEvent( event );
        }
    }

    public PasscodeEditText( Context context ) {
        super( context );
    }

    public PasscodeEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public PasscodeEditText( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public InputConnection onCreateInputConnection( EditorInfo outAttrs ) {
        // Passing true makes the wrapper mutable, so its target can later be replaced through
        // setTarget.
        return new KeyAwareInputConnection( super.onCreateInputConnection( outAttrs ), true );
    }

    public void setListener( EmptyDeleteListener listener ) {
        this.listener = listener;
    }
}
