/*
 * Text field tied to a HexKeyboardView given through setKeyboard: gaining focus or any touch shows
 * that keyboard, losing focus or pressing back hides it. Once the text length reaches maxLength,
 * focus moves to the next view to the right.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SerialNumberEdit extends AppCompatEditText {
	private HexKeyboardView keyboard;
	private int maxLength;

	public SerialNumberEdit(Context context) {
		super(context);
	}

	public SerialNumberEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read from android:maxLength in the layout, -1 when the attribute is absent; the
		// single-argument constructor leaves it at 0.
		maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
	}

	public SerialNumberEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
	}

	private void showKeyboard() {
		// Both helpers do nothing until setKeyboard has supplied a keyboard.
		if (keyboard != null) {
			keyboard.showFor(this);
		}
	}

	private void hideKeyboard() {
		if (keyboard != null) {
			keyboard.hide();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			showKeyboard();
		} else {
			hideKeyboard();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// close the keyboard on back
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyboard.isEnabled()==true) {
			hideKeyboard();
			return true;
		}

		return false;
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// Focus moves only while this view or a descendant holds focus, so text set on an
		// unfocused field does not move focus. Example: with maxLength 4, typing the fourth
		// character hands focus to the nearest focusable view on the right.
		if (findFocus() != null) {
			if (text.length() >= maxLength) {
				View next = focusSearch(FOCUS_RIGHT);
				if (next != null) {
					next.requestFocus();
				}
			}
		}
	}

	/*
	 * Touches also show the hex keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// performClick runs before the normal touch handling on every touch event, moves included,
		// and returning true consumes the whole gesture.
		super.performClick();
		super.onTouchEvent(event);

		showKeyboard();

		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setKeyboard(HexKeyboardView keyboard) {
		this.keyboard = keyboard;
	}
}
