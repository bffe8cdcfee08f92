/*
 * Shows an outage warning card when the fetched status calls for it. execute hides the card and
 * asks MyQStatusFetcher to fetch. When the fetcher calls back, displayMessage picks either the
 * feature-flagged or the production status and puts its localized message and a scaled warning
 * icon into the card's text view. The card becomes visible only if one of the two statuses should
 * display. The flagged status is used only when the allow_flagged_outage_message flag is on and
 * that status itself has a message to show.
 */
package com.veldetro.myq.features.firebase.firestore.outage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.firebase.firestore.MyQStatusFetcher;

public class MyQOutageFeature {
    private final Context context;
    private final CardView cardView;
    private final MyQStatusFetcher firestoreManager;

    public MyQOutageFeature(final Context context, final CardView cardView) {
        this.context = context;
        this.cardView = cardView;
        firestoreManager = AppServices.getFirestore();
    }

    private void displayMessage() {
        TextView textView = this.cardView.findViewById(R.id.text_remoteview_alert);
        Drawable warningSymbol = getOutageDrawable();
        textView.setCompoundDrawablesWithIntrinsicBounds(warningSymbol, null, null, null);

        String messageToDisplay;
        MyQHealthStatus status;

        // Example: the flag is on but the flagged status has ServerDown false. The production
        // message is then used, and the card is visible only if production should display.
        if (shouldDisplayFeatureFlaggedMessage())
            status = firestoreManager.getStatus().getFeatureFlagged();
        else
            status = firestoreManager.getStatus().getProduction();

        messageToDisplay = status.getMessage();
        textView.setText(messageToDisplay);
        ViewUtils.setVisible(cardView, shouldDisplayMessage());

        // Only devices without the flag report. reportAnalytics logs an event only when the
        // production status is not server down.
        if (!hasMyQFeatureFlag())
            reportAnalytics(firestoreManager.getStatus());
    }

    private void fetchData() {
        firestoreManager.fetchStatus(this::displayMessage);
    }

    @SuppressWarnings("Deprecation")
    private Drawable getOutageDrawable() {
        Bitmap outageBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.warning_symbol_outage)).getBitmap();
        // getDimension returns pixels as a float and the cast truncates, so 24.9 gives a 24x24
        // icon. The drawable must be a bitmap, or the cast on the line above throws.
        int dim = (int) context.getResources().getDimension(R.dimen.outage_warning_symbol_dimen);
        Bitmap outageScaledBmp = Bitmap.createScaledBitmap(outageBmp, dim, dim, true);
        return new BitmapDrawable(context.getResources(), outageScaledBmp);
    }

    public static boolean hasMyQFeatureFlag() {
        return FeatureFlags.getInstance().hasEnabledFlag("allow_flagged_outage_message");
    }

    private void reportAnalytics(MyQStatus myQStatus) {
        if (!myQStatus.getProduction().isServerDown()) {
            AppAnalytics.obtain(context).logEventWithScreen(AnalyticsEvents.FlowEvent.FIRESTORE_OUTAGE_FALSE_POSITIVE, AnalyticsEvents.ScreenName.SIGN_IN);
        }
    }

    private boolean shouldDisplayFeatureFlaggedMessage() {
        return hasMyQFeatureFlag() && firestoreManager.getStatus().getFeatureFlagged().shouldDisplayMessage();
    }

    private boolean shouldDisplayMessage() {
        return shouldDisplayFeatureFlaggedMessage() || shouldDisplayProductionMessage();
    }

    private boolean shouldDisplayProductionMessage() {
        return firestoreManager.getStatus().getProduction().shouldDisplayMessage();
    }

    public void execute() {
        cardView.setVisibility(View.GONE);

        fetchData();
    }

    /**
     * Called by MyQStatusFetcher once per fetched document, after getStatus has been updated.
     */
    public interface GetMyQStatusData {

        void onFetchCompleted();
    }
}
