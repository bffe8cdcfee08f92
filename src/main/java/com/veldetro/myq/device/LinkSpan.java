package com.veldetro.myq.device;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.veldetro.logging.AppLogger;

/**
 * A clickable span that forwards taps to a listener and leaves all drawing to the spans added
 * alongside it.
 */
public final class LinkSpan extends ClickableSpan {

    private final OnLinkClickListener mListener;

    private LinkSpan(OnLinkClickListener listener) {
        mListener = listener;
    }

    /**
     * Makes matched text in a {@link android.widget.TextView} clickable.
     * @param view  A TextView instance
     * @param textToMatch  the text to match  (to be made clickable)
     * @param colorResource The link color
     * @param listener OnClickListener
     */
    public static void makeClickable(TextView view, String textToMatch, int colorResource, OnLinkClickListener listener) {
        makeClickableUnderlined(view, textToMatch, colorResource, false, listener);
    }

    /**
     * Makes matched text in a {@link android.widget.TextView} clickable.
     * @param view  A TextView instance
     * @param textToMatch  the text to match  (to be made clickable)
     * @param colorResource The link color
     * @param underlined boolean
     * @param listener OnClickListener
     */
    public static void makeClickableUnderlined(TextView view, String textToMatch, int colorResource, boolean underlined, OnLinkClickListener listener) {
        // Rebuilding from the plain string drops any spans the text already had.
        String text = view.getText().toString();

        LinkSpan clickableSpan = new LinkSpan(listener);
        // Only the first occurrence is linked. If there is none, the text is left unchanged.
        int start = text.indexOf(textToMatch);
        if (start == -1) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "ClickableTextSpan", "Text to make clickable not found in TextView");
            return;
        }
        int end = start + textToMatch.length();

        SpannableString spannableString = SpannableString.valueOf(text);
        spannableString.setSpan(clickableSpan, start, end, 17);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), colorResource)), start, end, 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        if (underlined) {
            spannableString.setSpan(new UnderlineSpan(), start, end, 0);
        }
        view.setText(spannableString);
        final MovementMethod m = view.getMovementMethod();
        // Clickable spans receive taps only through a LinkMovementMethod, and an existing one is
        // kept.
        if (m == null || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View view) {
        // A null listener makes the click a no-op.
        if (mListener != null) {
            mListener.onClick();
        }
    }

    /**
     * Overriding without calling super skips ClickableSpan's default underline and link color, so
     * the color and underline come only from the spans set in makeClickableUnderlined.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // do nothing
    }

    public static interface OnLinkClickListener {
        void onClick();
    }
}
