/*
 * Static helpers for Android views: toggling visibility by resource id, wiring buttons and click
 * listeners, formatting text, inserting inline icons, converting dp margins, and showing or hiding
 * the soft keyboard. Most lookups go through findViewById on a container and do nothing when the
 * id is absent. setVisible, setViewMargins and setClickListenerRecursive use their view argument
 * directly instead. Keyboard state is tracked by a global layout listener that, on each layout
 * pass, compares the visible window frame with the root height and reports shown or hidden. The
 * class keeps no fields.
 */
package com.veldetro.android.liftmaster.myq;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.util.List;
import java.util.Locale;

/**
 * This is util class to provide commonly used functions for updating the UI.
 */
public class ViewUtils
{
    /**
     * ViewGroup generally would like to show only one of its children in
     * most cases, so this will return the showing child in rare case
     * you want to do something else with it or the child requested may
     * not be showing.
     *
     * @param container ViewGroup
     * @param showChildResourceId Resource id of the child to show
     *
     * @return View showing
     */
    public static View showOnlyChild(ViewGroup container, int showChildResourceId)
    {
        // Every direct child is set GONE first, whether or not it matches the requested id.
        int cnt = container.getChildCount();
        View child;
        for (int i = 0; i < cnt; ++i)
        {
            child = container.getChildAt(i);
            child.setVisibility(View.GONE);
        }

        // The lookup searches the whole subtree, not only direct children; when nothing matches,
        // null is returned and all children stay GONE.
        child = container.findViewById(showChildResourceId);
        if (child != null)
        {
            child.setVisibility(View.VISIBLE);
            container.bringChildToFront(child);
        }

        return child;
    }

    /**
     * Finds a Button under container, optionally sets its label, makes it visible and attaches the
     * listener; returns null and changes nothing when no view has resId.
     */
    public static Button setupButton(View container, int resId, int textId, View.OnClickListener listener)
    {
        Button button = container.findViewById(resId);

        if (button != null)
        {
            // Resource ids are positive, so passing 0 or any negative value keeps the button's
            // current text.
            if (textId > 0)
            {
                button.setText(container.getContext().getString(textId));
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }

        return button;
    }

    /**
     * Upper-cases the first character of each space-separated word in the default locale and
     * leaves the rest of each word as is. Empty pieces are skipped, so runs of spaces collapse:
     * "open  garage door" splits into open, "", garage, door and becomes "Open Garage Door".
     */
    public static String capitalizeWords(Context context, int textId)
    {
        String src = context.getString(textId);

        String[] words = src.split(" ");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; ++i)
        {
            String word = words[i];

            // The space goes before every non-empty piece except the first, so one leading space
            // survives: " door" becomes " Door".
            if (i > 0 && !word.isEmpty())
            {
                builder.append(" ");
            }

            if (!word.isEmpty())
            {
                String capitalizedWord = word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1);
                builder.append(capitalizedWord);
            }
        }

        return builder.toString();
    }

    /**
     * Return editText value as a trimmed text
     *
     * @param editText EditText
     * @return Trimmed text
     */
    public static String getTrimmedText(EditText editText)
    {
        // A null EditText yields an empty string instead of throwing.
        return (editText != null) ? editText.getText().toString().trim() : "";
    }

    /**
     * Excludes the decor view and all its descendants from autofill; below API 26, which has no
     * autofill framework, nothing happens.
     */
    public static void disableAutofill(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            activity.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Does nothing when context, view or the input method service is missing; otherwise asks to
     * hide the keyboard for the view's application window, with no flags.
     */
    public static void hideKeyboard(Context context, View view)
    {
        if (context != null && view != null)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Arguments are in dp and become pixels through the display density, truncated by the int
     * cast: at density 1.5, 5 dp gives 7.5 and is set as 7 px. Views whose layout params lack
     * margins are left untouched.
     */
    public static void setViewMargins(Context context, View v, int left, int top, int right, int bottom)
    {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            Resources resources = context.getResources();
            left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, resources.getDisplayMetrics());
            top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, resources.getDisplayMetrics());
            right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, resources.getDisplayMetrics());
            bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, resources.getDisplayMetrics());

            p.setMargins(left, top, right, bottom);
            // New margins take effect only on the next layout pass, so one is requested.
            v.requestLayout();
        }
    }

    public static void setSerialNumber(Context context, View container, String serialNumber)
    {
        Resources res = context.getResources();
        // A null serialNumber is formatted as the text null after the label; the whole string is
        // not just "null", so setTextIfValid still shows it.
        setTextById(container, R.id.gateway_serial_number,
                String.format("%s %s", res.getString(R.string.GatewaySerialNumberLabel), serialNumber));
    }

    public static void hideView(View container, int resId)
    {
        View view = container.findViewById(resId);
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    public static void setTextById(View container, int resId, String text)
    {
        // The found view is cast to TextView, so an id naming another view type throws
        // ClassCastException; a missing id passes null and is ignored.
        setTextIfValid((TextView)container.findViewById(resId), text);
    }

    /**
     * Walks the tree depth-first, giving one listener to the view and every descendant;
     * setOnClickListener also makes each of them clickable.
     */
    public static void setClickListenerRecursive(View view, View.OnClickListener listener)
    {
        view.setOnClickListener(listener);

        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;

            int cnt = group.getChildCount();
            for (int i = 0; i < cnt; ++i)
            {
                setClickListenerRecursive(group.getChildAt(i),listener);
            }
        }
    }

    /**
     * Both callbacks come from notifyKeyboardState on every global layout pass, so the same one
     * may arrive repeatedly with no change in between.
     */
    public interface KeyboardListener
    {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    public static void addKeyboardListener(View rootView, KeyboardListener listener)
    {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> notifyKeyboardState(rootView, listener));
    }

    public static void setVisible(View view, boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setTextIfValid(TextView tv, String s)
    {
        // Skips a null view, a null string and the literal text "null", leaving the text the view
        // already shows.
        if (tv != null && s != null && !s.equals("null"))
        {
            tv.setText(s);
        }
    }

    /**
     * Insert icons into TextView. Each icon replaces the next occurrence of its corresponding character.
     *
     * @param textView Widget that we will insert icons to
     * @param icons Icons
     * @param chars Symbols on which icons will be inserted in the text inside textView
     */
    public static void insertIcons(TextView textView, List<Drawable> icons, List<Character> chars)
    {
        // Icons pair with characters by index, so unequal lists are rejected with a logged error
        // and the text stays unchanged.
        if (icons.size() != chars.size())
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, "Icons to insert and characters to replace list must be the same amount");
            return;
        }

        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // counter is the index of the last replaced character, and each search starts just after
        // it, so replacements move left to right: for "a*b*" with chars '*','*' the first icon
        // lands at 1, the second, searched from 2, at 3.
        int counter = -1;
        for (int i = 0; i < icons.size(); i++)
        {
            //Set the bounds on the icon. Otherwise it won't display.
            if (icons.get(i) != null)
            {
                icons.get(i).setBounds(0, 0, icons.get(i).getIntrinsicWidth(), icons.get(i).getIntrinsicHeight());
            }
            int found = text.indexOf(chars.get(i), counter + 1);
            // A missing character skips its icon without moving counter, so the next pair still
            // searches from the last match.
            if (found < 0)
            {
                continue;
            }
            counter = found;
            spannableString.setSpan(new ImageSpan(icons.get(i), ImageSpan.ALIGN_BASELINE), counter, counter + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Spans accumulate on the same SpannableString, which is set on the view again after
            // each one.
            textView.setText(spannableString);
        }
    }

    /**
     * Shows keyboard.
     */
    public static void showKeyboard(Context context, View view)
    {
        // Unlike hideKeyboard, context is not null-checked, so callers must pass one; the keyboard
        // is requested with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Same target view as setSerialNumber, but with the serial_no label.
     */
    public static void setSerialNo(Context context, View view, String serialNo)
    {
        Resources res = context.getResources();
        setTextById(view,
                R.id.gateway_serial_number,
                String.format("%s %s", res.getString(R.string.serial_no), serialNo));
    }

    private static void notifyKeyboardState(View rootView, KeyboardListener listener)
    {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // A gap above 15% of the root height counts as a keyboard, so a navigation bar alone does
        // not: with height 2000, r.bottom 1200 gives 800 > 300 (shown), while r.bottom 1900 gives
        // 100 (hidden).
        if (keypadHeight > screenHeight * 0.15)
        {
            listener.onKeyboardShown();
        }
        else
        {
            listener.onKeyboardHidden();
        }
    }

    public static void showView(View container, int resId)
    {
        View view = container.findViewById(resId);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }
}
