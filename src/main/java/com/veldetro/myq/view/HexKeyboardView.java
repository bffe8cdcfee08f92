/*
 * On-screen hex keyboard that edits whichever EditText in the activity has focus. initialize must
 * run first: it stores the activity, creates the list of registered fields and loads the key
 * layout, and later calls rely on all three. registerEdit ties each SerialNumberEdit to this view;
 * showFor displays the keyboard and hides the system soft keyboard, and hide removes it. In onKey,
 * the mode-change key closes the keyboard and reports onDone, delete erases a character or steps
 * back a field, alt clears all registered fields, and any other code is inserted as a character.
 */
package com.veldetro.myq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldetro.myq.veldetro.R;

import java.util.ArrayList;
import java.util.List;

public class HexKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

	private final Context context;
	/**
	 * Filled by registerEdit; the alt key clears these fields and focuses the first one.
	 */
	private List<SerialNumberEdit> editFields;
	private Activity activity;
	private HexKeyListener hexKeyListener;

	public interface HexKeyListener {
		void onDone();
	}

	public HexKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HexKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void moveFocusLeft() {
		View currentFocus = activity.getWindow().getCurrentFocus();
		if (currentFocus != null) {
			// Used by delete when the caret sits at the start with nothing selected, to return to
			// the previous field.
			View nextView = currentFocus.focusSearch(FOCUS_LEFT);
			if (nextView != null) {
				nextView.requestFocus();
				if (nextView instanceof EditText) {
					EditText nextEdit = (EditText) nextView;
					// Collapses any selection in the newly focused field to a caret at its end.
					nextEdit.setSelection(nextEdit.getSelectionEnd());
				}
			}
		}
	}

	public void hide() {
		setVisibility(View.GONE);
		setEnabled(false);
	}

	public void initialize(final Activity activity, int xmlLayoutResId) {
		this.activity = activity;
		editFields = new ArrayList<SerialNumberEdit>();
		Keyboard keyboard = new Keyboard(context, xmlLayoutResId);
		setKeyboard(keyboard);
		setOnKeyboardActionListener(this);
		// Shifted from the start, so onKey uppercases letter codes.
		setShifted(true);
	}

	public void showFor(View v) {
		setVisibility(View.VISIBLE);
		setEnabled(true);

		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null && inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void registerEdit(SerialNumberEdit editText) {
		editFields.add(editText);
		editText.setKeyboard(this);
		// Adds the no-suggestions flag to the field's existing input type.
		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                // Repaints each key's background and label over what super drew: mode change is
                // white on blue_button, delete and alt are black on the keyboard background
                // colour, and all others are black on a white round button.
                List<Keyboard.Key> keys = getKeyboard().getKeys();

                for (Keyboard.Key key : keys) {
                    int textColor;
                    int drawableResId;

                    int keyCode = key.codes[0];
                    if (keyCode == Keyboard.KEYCODE_MODE_CHANGE) {
                        textColor = Color.WHITE;
                        drawableResId = R.drawable.blue_button;
                    }
                    else if (key.codes[0] == Keyboard.KEYCODE_DELETE || key.codes[0] == Keyboard.KEYCODE_ALT) {
                        textColor = Color.BLACK;
                        drawableResId = R.color.keyboard_background;
                    }
                    else {
                        textColor = Color.BLACK;
                        drawableResId = R.drawable.button_round_white;
                    }

                    Drawable buttonBackground = context.getResources().getDrawable(drawableResId);

                    int x = key.x + key.gap;
                    int y = key.y + key.gap;
                    // Bounds start at the gap-shifted corner and keep the key's full width and
                    // height.
                    buttonBackground.setBounds(x, y, x + key.width, y + key.height);

                    buttonBackground.draw(canvas);

                    Paint textPaint = new Paint();
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    textPaint.setTextSize(50);
                    textPaint.setColor(textColor);

                    if (key.icon != null) {
                        // Draw the icon inset by a quarter of the key size on each side
                        int iconPadX = key.width / 4;
                        int iconPadY = key.height / 4;
                        Drawable icon = key.icon;
                        // Example: a 100 by 80 key insets 25 and 20, so the icon spans x+25 to
                        // x+75 and y+20 to y+60.
                        icon.setBounds(x + iconPadX, y + iconPadY, x + (iconPadX * 3), y + (iconPadY * 3));
                        icon.draw(canvas);
                    }
                    else if (key.label != null) {
                        // The label is centred horizontally, and its baseline sits at mid-height
                        // plus the gap.
                        canvas.drawText(key.label.toString(), x + key.width / 2, y + key.height / 2 + key.gap, textPaint);
                    }
                }
    }

	@Override
	public void onKey(int keyCode, int[] keyCodes) {
		View currentFocus = activity.getWindow().getCurrentFocus();

		// Keys do nothing unless the focused view is an EditText.
		if (currentFocus != null && currentFocus instanceof EditText) {
			EditText currentEdit = (EditText) currentFocus;
			Editable currentText = currentEdit.getText();

			int selectionStart = currentEdit.getSelectionStart();
			int selectionEnd = currentEdit.getSelectionEnd();

			if (keyCode == Keyboard.KEYCODE_MODE_CHANGE) {
				hide();

				if (hexKeyListener != null) {
					hexKeyListener.onDone();
				}
			} else if (keyCode == Keyboard.KEYCODE_DELETE) {
				if (currentText != null && selectionStart > 0) {
					// Deletes the one character before selectionStart; e.g. a caret after "AB" in
					// "ABC" leaves "AC".
					currentText.delete(selectionStart - 1, selectionStart);
				} else if (currentText != null && selectionStart == 0 && selectionEnd > 0) {
					// A selection starting at 0 clears the whole field, not only the selected
					// part.
					currentText.clear();
				} else if (currentText != null && selectionStart == 0 && selectionEnd == 0) {
					// A caret at the very start with no selection moves focus to the field on the
					// left.
					moveFocusLeft();
				}
			} else if (keyCode == Keyboard.KEYCODE_ALT) {
				for (EditText edit : editFields) {
					edit.getText().clear();
				}

				// Expects at least one registered field to focus.
				editFields.get(0).requestFocus();
			} else {
				if (isShifted()) {
					// toUpperCase on the int code keeps it a code point; e.g. 'a' (97) becomes 'A'
					// (65).
					keyCode = Character.toUpperCase(keyCode);
				}
				if (selectionEnd > selectionStart) {
					currentText.delete(selectionStart, selectionEnd);
				}
				// Typed text replaces the selection, and the cast inserts the code as a single
				// char.
				currentText.insert(selectionStart, Character.toString((char) keyCode));
			}
		}
	}

	@Override
	public void onPress(int primaryCode) {
		if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			setPreviewEnabled(false); // don't show popup
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		// Re-enables the preview after every key, undoing what onPress did for mode change.
		setPreviewEnabled(true);
	}

	@Override
	public void onText(CharSequence text) {}
	@Override
	public void swipeDown() {}
	@Override
	public void swipeLeft() {}
	@Override
	public void swipeRight() {}
	@Override
	public void swipeUp() {}

	public void setHexKeyListener(HexKeyListener hexKeyListener) {
		this.hexKeyListener = hexKeyListener;
	}
}
