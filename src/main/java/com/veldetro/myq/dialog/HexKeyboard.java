/*
 * Drives an on-screen KeyboardView that types into EditText fields in the activity, in place of
 * the system soft keyboard. Fields register through attach. Every key press arrives in onKey,
 * which edits whichever EditText has window focus, so the attached list matters only to the
 * clear-all key. show and hide change visibility and the enabled flag together, and isShowing
 * reads the enabled flag.
 */
package com.veldetro.myq.dialog;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldetro.myq.view.HexEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HexKeyboard implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener {

    private final Activity activity;
    private final KeyboardView keyboardView;
    /**
     * Every field passed to attach, in attach order. The clear-all key empties them all and
     * focuses the first one.
     */
    private final List<HexEditText> hexFields;
    private HideListener hideListener;
    private final View rootView;

    public HexKeyboard(Activity context, View rootView, KeyboardView keyboardView, int keyboardLayoutId) {
        this.activity = context;
        this.keyboardView = keyboardView;
        this.hexFields = new ArrayList<>();
        this.rootView = rootView;

        Keyboard keyboard = new Keyboard(activity, keyboardLayoutId);
        this.keyboardView.setKeyboard(keyboard);
        this.keyboardView.setOnKeyboardActionListener(this);
        // Starts shifted, and onKey reads that state to upper-case each typed character.
        this.keyboardView.setShifted(true);
        this.keyboardView.setPreviewEnabled(true);
    }

    @Override public void onPress(int primaryCode) {
        // Pressing the key with code -2 turns off the key preview and notifies the hide listener,
        // if one is set. onRelease turns the preview back on after any key.
        if (primaryCode == -2) {
            keyboardView.setPreviewEnabled(false);
            if (hideListener != null) {
                hideListener.onHide();
            }
        }
    }

    @Override public void onRelease(int primaryCode) {
        keyboardView.setPreviewEnabled(true);
    }

    /**
     * Moves focus to the nearest focusable view to the left of the focused one and collapses that
     * view's selection to its end. Does nothing if nothing has focus or no view lies in that
     * direction.
     */
    private void focusNextField() {
        View v = rootView.findFocus();
        if (v != null) {
            View nextField = v.focusSearch(View.FOCUS_LEFT);
            if (nextField != null) {
                nextField.requestFocus();
                if (nextField instanceof EditText) {
                    EditText editText = (EditText) nextField;
                    editText.setSelection(editText.getSelectionEnd());
                }
            }
        }
    }

    @Override public void onKey(int primaryCode, int[] keyCodes) {
        // Keys act only when the window's focused view is an EditText; with any other focus, or
        // none, every key does nothing.
        View view = activity.getWindow().getCurrentFocus();
        if (null != view) {
            if (view instanceof EditText) {
                EditText edittext = (EditText) view;
                Editable editable = edittext.getText();
                int start = edittext.getSelectionStart();
                int end = edittext.getSelectionEnd();

                switch (primaryCode) {
                    case Keyboard.KEYCODE_MODE_CHANGE:
                        hide();
                        break;
                    case Keyboard.KEYCODE_DELETE:
                        // With the selection start past 0, one character before it is removed
                        // whatever the selection end, e.g. start 3 deletes index 2.
                        if (editable != null && start > 0) {
                            editable.delete(start - 1, start);
                        } else if (editable != null && start == 0 && end > 0) {
                            editable.clear();
                        } else if (editable != null && start == 0 && end == 0) {
                            // nothing to delete here, so move focus to the previous field
                            focusNextField();
                        }
                        break;
                    case -6:
                        // blow out all hex text fields
                        for (EditText hexField : hexFields) {
                            hexField.getText().clear();
                        }
                        // Throws IndexOutOfBoundsException if attach has never been called.
                        hexFields.get(0).requestFocus();
                        break;
                    default:
                        if (keyboardView.isShifted()) {
                            // e.g. code 97 ('a') is inserted as 'A'. Codes for digits and other
                            // characters without case pass through unchanged.
                            primaryCode = Character.toUpperCase(primaryCode);
                        }

                        // A selection is replaced by the typed character: for start 1 and end 4
                        // the three selected characters are removed and the new one goes in at 1.
                        if (end > start) {
                            editable.delete(start, end);
                        }

                        editable.insert(start, Character.toString((char) primaryCode));
                        break;
                }
            }
        }
    }

    @Override public void onText(CharSequence charSequence) {
    }

    @Override public void swipeLeft() {
    }

    @Override public void swipeRight() {
    }

    @Override public void swipeDown() {
    }

    @Override public void swipeUp() {
    }

    public boolean isShowing() {
        // Reads the enabled flag, which hide and show keep in step with visibility.
        return keyboardView.isEnabled();
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    public void show(View view) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (view != null) {
            // Closes the system soft keyboard for the given view's window. With a null view, only
            // this keyboard's visibility changes.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void attach(HexEditText editText) {
        hexFields.add(editText);
        editText.setKeyboard(this);
        // ORs in the no-suggestions flag, so the field's other input-type bits stay as they were.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public interface HideListener {
        void onHide();
    }
}
