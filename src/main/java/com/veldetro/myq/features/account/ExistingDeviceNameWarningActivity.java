/*
 * Shows a warning screen about device names whose body text carries one inline link taken from an
 * HTML-style string resource. Tapping the link returns result code 1 to the caller and closes the
 * screen. The "no thanks" button only closes it, leaving the result the caller sees at the default
 * RESULT_CANCELED.
 */
package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;

import android.support.v4.text.HtmlCompat;
import android.support.v7.app.ActionBar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExistingDeviceNameWarningActivity extends BaseActivity {
    public static final Companion companion = new Companion(null);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_existing_device_name_warning);
        setTitle((CharSequence) getString(R.string.device_names));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            // The up button needs an action bar; without one this throws a NullPointerException
            // instead of failing later.
            Intrinsics.throwNpe();
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        String string = getString(R.string.tap_change_device_name);
        Intrinsics.checkExpressionValueIsNotNull(string, "tapText");
        // The link text is pulled from the raw string before HTML parsing, because the <a> tags
        // are gone once fromHtml has run.
        String extractLinkText = extractLinkText(string);
        TextView textView = (TextView) findViewById(R.id.text_tap_here_link);
        Intrinsics.checkExpressionValueIsNotNull(textView, "textTapHere");
        // fromHtml(…, 0) uses legacy mode, and toString() drops any spans, so the view holds plain
        // text. For example, "Tap <a>here</a> to rename" shows as "Tap here to rename", and the
        // link text "here" is then found inside it.
        textView.setText(HtmlCompat.fromHtml(string, 0).toString());
        LinkSpan.makeClickableUnderlined(textView, extractLinkText, R.color.brand_accent, true, new LinkSpan.OnLinkClickListener() {
            @Override
            public final void onClick() {
                // Result code 1 (RESULT_FIRST_USER) lets the caller tell a link tap apart from a
                // plain close.
                ExistingDeviceNameWarningActivity.this.setResult(1, new Intent());
                ExistingDeviceNameWarningActivity.this.finish();
            }
        });
        ((Button) findViewById(R.id.button_no_thanks)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ExistingDeviceNameWarningActivity.this.finish();
            }
        });
    }

    /**
     * Holds no state; the constructor that takes the marker just delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    // Returns the text between the first <a> and </a> tags, or an empty string if there is none.
    private final String extractLinkText(String str) {
        // Flag 32 is Pattern.DOTALL, so the link text may span line breaks, and the lazy group
        // stops at the first </a>.
        Matcher matcher = Pattern.compile("<a>(.+?)</a>", 32).matcher(str);
        return matcher.find() ? matcher.group(1) : "";
    }
}
