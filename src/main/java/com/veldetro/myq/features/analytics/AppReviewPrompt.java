/*
 * Decides on each call whether to ask the user to rate the app, and shows a three-button dialog
 * when it does. maybeShowPrompt keeps launch counts, the app version, the first-launch time and
 * reminder flags in a private SharedPreferences file. Once enough launches and days have passed,
 * it picks reminder level 1, 2 or 3. showPromptDialog receives the same editor and hands it to the
 * button handlers, which write rateclicked, the reminder flags or dontshow and apply them. Once
 * rateclicked or dontshow is set, no later prompt appears unless the test-mode resource is true,
 * in which case the dialog shows on every call.
 */
package com.veldetro.myq.features.analytics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

public class AppReviewPrompt {
    /**
     * Shows a prompt to the user who has launched the app a certain amount of times.
     * @param context pass in the app context
     *
     */
    public static void maybeShowPrompt(Context context) {
        // In test mode, every stored flag and counter is ignored, and this method updates none of
        // them.
        boolean testMode = context.getResources().getBoolean(R.bool.appirator_test_mode);

        // Mode 0 is Context.MODE_PRIVATE. The file name is the package name plus .appirater.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", 0);
        if (!testMode && (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        if (testMode) {
            // Level 4 matches none of the reminder branches in onRemindLaterClicked, so Remind
            // later sets no flag in test mode.
            showPromptDialog(context, editor, 4);
            return;
        }

        long launch_count = prefs.getLong("launch_count", 0) ;
        long event_count = prefs.getLong("event_count", 0) ;
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        boolean hasThirdReminderPressed = prefs.getBoolean("third_reminder_pressed", false);
        boolean hasSecondReminderPressed = prefs.getBoolean("second_reminder_pressed", false);
        boolean hasFirstReminderPressed = prefs.getBoolean("first_reminder_pressed", false);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appVersionCode = info.versionCode;

            // Reset the launch count when app version increments
            if (prefs.getInt("versioncode", 0) != appVersionCode) {
                launch_count = 0 ;
                event_count = 0 ;
                editor.putLong("event_count", event_count) ;
            }
            editor.putInt("versioncode", appVersionCode);
        } catch(Exception e) {
            // Without the package info the counters are kept as they are
        }

        // Update the launch counter
        launch_count++ ;
        editor.putLong("launch_count", launch_count) ;

        //This happens when the app is first installed
        if (date_firstLaunch == 0)
        {
            // A version change never resets the first-launch time, so the day counts below run
            // from the first call that found no stored time.
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for enough launches, then show each reminder once its number of days has passed
        if (launch_count >= (long)context.getResources().getInteger(R.integer.appirator_launches_until_prompt)) {

            // This is the number of milliseconds in a day, and each resource day count is
            // multiplied by it. For example, 5 days gives 432000000 ms.
            long secondsMilis = 86400000L;
            long thirdDaysMilis = (long)context.getResources().getInteger(R.integer.appirator_long_days_before_reminding) * secondsMilis;
            long firstDaysMilis = (long)context.getResources().getInteger(R.integer.appirator_days_before_reminding) * secondsMilis;
            long initialDaysMilis = (long)context.getResources().getInteger(R.integer.appirator_days_until_prompt) * secondsMilis;

            // The longest wait is checked first, so once it has passed, level 3 shows even if
            // earlier levels were never answered. A level whose flag is set falls through to the
            // next shorter wait.
            if(System.currentTimeMillis() >= date_firstLaunch + thirdDaysMilis && !hasThirdReminderPressed)
            {
                showPromptDialog(context, editor, 3);
            }else if(System.currentTimeMillis() >= date_firstLaunch + firstDaysMilis && !hasSecondReminderPressed)
            {
                showPromptDialog(context, editor, 2);
            }else if(System.currentTimeMillis() >= date_firstLaunch + initialDaysMilis && !hasFirstReminderPressed)
            {
                showPromptDialog(context, editor, 1);
            }
        }

        // Save all editor changes
        editor.apply();
    }

    private static void openMarketPage(Context context, SharedPreferences.Editor editor) {
        try {
            // The market URL resource is a format string that receives the package name.
            // rateclicked is written only if startActivity did not throw.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.appirator_market_url), context.getPackageName()))));

            if (editor != null) {
                editor.putBoolean("rateclicked", true);
                editor.apply();
            }
        } catch (Exception e) {

            // A failure, such as having no app that can open the link, is only logged, so the
            // prompt may appear again later.
            AppLogger.debug(context.getPackageName(), "Unable to start activity.");
        }
    }

    @SuppressLint("NewApi")
    private static void showPromptDialog(Context context, final SharedPreferences.Editor editor, final int remind_status) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        final Dialog dialog = new Dialog(context);

        // Hide the title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate and set the layout for the dialog
        LayoutInflater inflater = LayoutInflater.from(context);

        // Pass null as the parent's view, since its going in the dialog layout
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.appirater, null);
        LinearLayout header = (LinearLayout) layout.findViewById(R.id.layout_appirater_header);

        header.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.veldetroBlue));

        // The phrase containing the %s placeholder is wrapped in bold tags so Html.fromHtml below
        // renders it bold.
        String body = context.getString(R.string.app_review_message).replace("%s MyQ", "<b>%s MyQ</b>");

        // When the logo is shown, the whole placeholder phrase is removed from the text instead of
        // being bolded.
        if (AppConfig.ENVIRONMENT.usesMyQLogo()) {
            ImageView myq = (ImageView) layout.findViewById(R.id.image_appirater_myq_logo);
            myq.setImageResource(R.drawable.myq_logo);

            body =  context.getString(R.string.app_review_message).replace("%s MyQ", "");
        }

        TextView messageView = (TextView) layout.findViewById(R.id.text_appirater_message);
        messageView.setText(Html.fromHtml(String.format(body, appName)));
        messageView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.veldetroBlue));

        TextView rateView = (TextView) layout.findViewById(R.id.text_appirater_rate);
        // The lambdas capture the same editor and dialog, so their writes reach the same
        // preferences file as maybeShowPrompt.
        rateView.setOnClickListener(v -> onRateClicked(context, editor, dialog, v));

        TextView rateLaterView = (TextView) layout.findViewById(R.id.text_appirater_rate_later);
        rateLaterView.setOnClickListener(v -> onRemindLaterClicked(editor, remind_status, dialog, v));

        TextView feedbackView = (TextView) layout.findViewById(R.id.text_appirater_feedback);
        feedbackView.setOnClickListener(v -> onFeedbackClicked(editor, context, dialog, v));

        dialog.setContentView(layout);
        // With cancelable set to false, the back key and outside taps do not close the dialog, so
        // it ends only through one of the three buttons.
        dialog.setCancelable(false);
        dialog.show();

        GoogleAnalyticsTracker.getInstance().trackAppReview("app_review_prompt");
    }

    private static void onRateClicked(Context context, SharedPreferences.Editor editor, Dialog dialog, View v){
        openMarketPage(context, editor);
        dialog.dismiss();
        GoogleAnalyticsTracker.getInstance().trackAppReview("app_review_rate");
    }

    private static void onRemindLaterClicked(SharedPreferences.Editor editor, int remind_status, Dialog dialog, View v){
        if (editor != null) {

            // Each level also sets the flags of every lower level. Answering level 3 stops all
            // three reminders, while answering level 1 still leaves levels 2 and 3 to come once
            // their days pass.
            if(remind_status == 1)
            {
                editor.putBoolean("first_reminder_pressed", true);
            }
            else if(remind_status == 2)
            {
                editor.putBoolean("first_reminder_pressed", true);
                editor.putBoolean("second_reminder_pressed", true);
            }
            else if(remind_status == 3)
            {
                editor.putBoolean("first_reminder_pressed", true);
                editor.putBoolean("second_reminder_pressed", true);
                editor.putBoolean("third_reminder_pressed", true);
            }

            editor.apply();
        }
        dialog.dismiss();
        GoogleAnalyticsTracker.getInstance().trackAppReview("app_review_remind_later");
    }

    private static void onFeedbackClicked(SharedPreferences.Editor editor, Context context, Dialog dialog, View v){
        // Setting dontshow and opening the mail chooser both require the editor to be non-null.
        // The dialog is dismissed either way.
        if (editor != null) {
            editor.putBoolean("dontshow", true);
            editor.apply();

            // Opens a chooser for a mailto intent whose subject comes from a string resource.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@company.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.MyQReview));
            context.startActivity(Intent.createChooser(intent, "Send email..."));

        }
        dialog.dismiss();
        GoogleAnalyticsTracker.getInstance().trackAppReview("app_review_declined");
    }
}
