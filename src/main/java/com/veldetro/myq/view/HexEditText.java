/*
 * Text field for hex entry that shows and hides an attached HexKeyboard as it gains or loses focus
 * or is touched, and lets Back close that keyboard. Once its text reaches the android:maxLength
 * set in XML, it moves focus to the field on its right.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.veldetro.myq.dialog.HexKeyboard;

public class HexEditText extends AppCompatEditText {

	private HexKeyboard keyboard;
	private int maxLength;

	public HexEditText(Context context) {
		super(context);
	}

	public HexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		String androidns = "http://schemas.android.com/apk/res/android";
		// -1 when the XML gives no maxLength, which turns off auto-advance.
		maxLength = attrs.getAttributeIntValue(androidns, "maxLength", -1);
	}

	public HexEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String androidns = "http://schemas.android.com/apk/res/android";
		maxLength = attrs.getAttributeIntValue(androidns, "maxLength", -1);
	}
	
	private void showKeyboard() {
		if (keyboard != null) {
			keyboard.show(this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while the keyboard shows; every other key returns false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyboard != null && keyboard.isShowing()) {
			hideKeyboard();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Only the field holding focus advances, so setting text on an unfocused field does not
		// move focus.
		if (findFocus() != null) {
			int length = text.length();
			// Advance to the next field once this one is full. A field without a max length
			// (-1, or 0 from the one-argument constructor) never advances.
			if (maxLength > 0 && length >= maxLength) {
				View nextView = focusSearch(View.FOCUS_RIGHT);
				if (nextView != null) {
					nextView.requestFocus();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the touch and reopens the keyboard, even when the field already had
		// focus.
		performClick();
		super.onTouchEvent(event);
		showKeyboard();
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setKeyboard(HexKeyboard keyboard) {
		// With no keyboard set, show, hide and the Back handling do nothing.
		this.keyboard = keyboard;
	}
}
