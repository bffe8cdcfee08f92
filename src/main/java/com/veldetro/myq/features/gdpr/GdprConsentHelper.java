/*
 * Configures GDPR consent views inside a fragment's container and offers static checks for when to
 * show the consent or data-removal screens. Fragments build the helper with their container and
 * call configureForPath to fill the bullet headers and, for paths 1 and 3, the privacy and terms
 * checkboxes. They then call addBulletItems to append rows, and afterwards isConsentChecked reads
 * those checkboxes. setLinkText turns a contact string inside a message into a tappable link that
 * opens an email app through sendEmail.
 */
package com.veldetro.myq.features.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.help.HelpNavigator;

import java.util.List;

public class GdprConsentHelper {

    private final BaseActivity hostActivity;
    private final ViewGroup container;

    private CheckBox checkboxPrivacy;
    private CheckBox checkboxTos;
    private ViewGroup consentContainer;

    private TextView bulletHeader1;
    private TextView bulletHeader2;

    public GdprConsentHelper(Activity hostActivity, ViewGroup container) {
        // The activity must be a BaseActivity, or this cast throws.
        this.hostActivity = (BaseActivity) hostActivity;
        this.container = container;
    }

    public GdprConsentHelper(Activity hostActivity, ViewGroup containerBulletList, ViewGroup containerConsentCheckboxList) {
        this.hostActivity = (BaseActivity) hostActivity;
        this.container = containerBulletList;
        // Only this constructor sets consentContainer, so setConsentMode needs it.
        this.consentContainer = containerConsentCheckboxList;
    }

    static void setLinkText(final Context context, TextView messageView, int messageId, int contactIdentifier) {
        String message = context.getString(messageId);
        final String email = context.getString(contactIdentifier);
        // The message resource must carry a format specifier for the contact string. If the
        // formatted text lacked the contact string, indexOf below would return -1 and setSpan
        // would reject the range.
        final String emailMessage = String.format(message, email);

        SpannableString styledString = new SpannableString(emailMessage);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendEmail(context, email);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Example: message "Write to %s today" with a five-character contact spans positions 9 to
        // 14. Only the first occurrence of the contact is linked.
        int startPosition = emailMessage.indexOf(email);
        int endPosition = startPosition + email.length();

        styledString.setSpan(clickSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(styledString);
        // LinkMovementMethod makes the span respond to taps, and the transparent highlight hides
        // the tap colouring.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(Color.TRANSPARENT);
    }

    private void openHelpPage(View view) {
        HelpNavigator.openLicenseAndTerms(hostActivity);
    }

    private void setViewVisible(View v, boolean isVisible) {
        v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private static void sendEmail(final Context context, final String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        // SENDTO with a bare mailto: URI limits matches to apps that handle mailto links, while
        // EXTRA_EMAIL fills in the recipient.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities;
        int flags = PackageManager.MATCH_DEFAULT_ONLY;

        // From Android M, MATCH_ALL lists every matching app instead of only those accepting the
        // default category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = PackageManager.MATCH_ALL;

        activities = packageManager.queryIntentActivities(emailIntent, flags);
        // With two or more matches a chooser opens. Otherwise the intent starts only if
        // resolveActivity finds a handler, and nothing happens if none exists.
        if (activities.size() > 1)
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.gdpr_app_chooser)));
        else if (emailIntent.resolveActivity(packageManager) != null)
            context.startActivity(emailIntent);
    }

    private void openHelpPageAlt(View view) {
        HelpNavigator.openPrivacyStatement(hostActivity);
    }

    public static boolean shouldShowConsent() {
        // Example: not yet consented and last dismissed 30 hours ago gives 30 >= 24, so the prompt
        // shows; 23 hours keeps it hidden.
        return !AppServices.getPreferences().isGdprConsented() && (hoursSinceLastPrompt() >= 24);
    }

    public static boolean shouldShowRemovePii() {
        // All three must hold: the preference is enabled, the build targets an EU server or EU
        // test server, and an active account is selected.
        return AppServices.getPreferences().isRemovePiiEnabled() && isGdprRegion() && hasAccountAccess();
    }

    public static boolean isGdprRegion() {
        return AppConfig.ENVIRONMENT.isEuServer() || AppConfig.ENVIRONMENT.isEuTestServer();
    }

    private void initSignupViews() {
        final TextView textHeader1 = container.findViewById(R.id.text_checkboxview_header);
        final TextView textHeader2 = container.findViewById(R.id.text_checkboxview_header2);
        // These assignments are what isConsentChecked later reads.
        checkboxPrivacy = container.findViewById(R.id.check_box1);
        checkboxTos = container.findViewById(R.id.check_box2);
        TextView textPrivacy = container.findViewById(R.id.text_box1);
        TextView textTos = container.findViewById(R.id.text_box2);

        textHeader1.setVisibility(View.VISIBLE);

        textPrivacy.setText(hostActivity.getString(R.string.gdpr_signup_insert_privacy_text));
        // The privacy text opens the privacy statement, and the terms text opens the license and
        // terms page.
        textPrivacy.setOnClickListener(v -> openHelpPageAlt(v));
        textTos.setText(hostActivity.getString(R.string.gdpr_signup_insert_tos_text));
        textTos.setOnClickListener(v -> openHelpPage(v));
        textHeader1.setText(R.string.gdpr_consentbox_text);
        textHeader2.setText(R.string.gdpr_consentbox_listheader);
    }

    private void initBulletViews() {
        bulletHeader1 = container.findViewById(R.id.text_bullet_list_header1);
        bulletHeader2 = container.findViewById(R.id.text_bullet_list_header2);
    }

    private void setRequestBullets() {
        bulletHeader1.setText(R.string.gdpr_request_bullet_header1);
        bulletHeader2.setText(R.string.gdpr_request_bullet_header2);
    }

    private void setDeleteBullets() {
        setRequestBullets();
    }

    private void setRequirementBullets() {
        bulletHeader1.setText(R.string.gdpr_requirement_bullet_header1);
        bulletHeader2.setText(R.string.gdpr_requirement_bullet_header2);
    }

    private static long hoursSinceLastPrompt() {
        final long now = System.currentTimeMillis();
        final long lastPrompt = AppServices.getPreferences().getGdprLastDismissed();
        // Integer division by 3,600,000 ms truncates, so 47 hours 59 minutes counts as 47.
        return (now - lastPrompt) / (60 * 60 * 1000);
    }

    private static boolean hasAccountAccess() {
        // The account is null-checked before isActive (owner or admin) is called.
        return AppServices.getAppState().getSelectedAccount() != null
                && AppServices.getAppState().getSelectedAccount().isActive();
    }

    /**
     * Change the consent helper views given a path that the user follows
     */
    public void configureForPath(final int path) {
        // Paths 1 and 3 build the checkboxes and the request headers (3 through setDeleteBullets,
        // which shows the same text), while path 2 sets only the requirement headers. Any other
        // value logs an error and changes no view. initBulletViews must run first because the
        // set*Bullets methods write to the headers it finds.
        switch (path) {
            case 1:
                initBulletViews();
                initSignupViews();
                setRequestBullets();
                break;
            case 2:
                initBulletViews();
                setRequirementBullets();
                break;
            case 3:
                initBulletViews();
                initSignupViews();
                setDeleteBullets();
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected path");
                break;
        }
    }

    public void addBulletItems(View view, LayoutInflater inflater, String[] listItems) {
        // Rows go into container_bullet_list under the passed view, not into container. Each call
        // appends, so a second call duplicates the rows, and an empty array adds none.
        ViewGroup bulletContainer = view.findViewById(R.id.container_bullet_list);

        //add all listed items to bullets
        for (final String item : listItems) {
            // Inflating with attachToRoot false applies the parent's layout params while the row
            // is added explicitly below.
            View listItem = inflater.inflate(R.layout.item_bullet_pointed_listitem, bulletContainer, false);
            TextView listText = listItem.findViewById(R.id.text_bullet_item);
            listText.setText(item);
            bulletContainer.addView(listItem);
        }
    }

    public void setConsentMode(boolean isConsentEnabled) {
        setViewVisible(container, isConsentEnabled);
        setViewVisible(consentContainer, !isConsentEnabled);
    }

    public boolean isConsentChecked() {
        // Needs a prior configureForPath(1) or configureForPath(3); path 2 leaves both checkboxes
        // unassigned.
        return checkboxPrivacy.isChecked() && checkboxTos.isChecked();
    }
}
