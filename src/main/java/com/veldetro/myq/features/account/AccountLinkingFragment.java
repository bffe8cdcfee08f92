/*
 * Shows the partner apps that can be linked to the account in a swipeable pager, with a dot
 * indicator, and handles each partner action: link, unlink, launch, get app, subscribe and edit
 * subscription. onCreateView binds the views and creates the PartnerObserver. onResume shows a
 * spinner and, on a worker thread, registers this fragment as the observer's listener. The
 * observer then calls back onPartnersLoaded, which filters the list and binds it to the pager.
 * onPause clears the listener. Unlinking goes through a confirm dialog and keeps the chosen
 * partner in pendingPartner until the dialog is cancelled or onStatusChanged runs.
 */
package com.veldetro.myq.features.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.account.device.PartnerObserver;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.partner.Partner;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.adapter.PartnerPagerAdapter;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.veldetro.myq.view.DotProgressBar;
import com.veldetro.myq.view.PartnerView;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountLinkingFragment extends BaseHeaderFragment
        implements ViewPager.OnPageChangeListener,View.OnClickListener, PartnerObserver.PartnerListener, PartnerView.PartnerActionListener {

    /**
     * Replaced with a new adapter on every partner load, not updated in place.
     */
    private PartnerPagerAdapter partnerAdapter;

    private DotProgressBar dotProgressBar;
    private ProgressBar progressIndicator;
    private ViewPager partnerPager;
    private TextView selectAppView;
    private Context context;
    private TextView learnMoreView;
    /**
     * Partner waiting for unlink confirmation or result; set in onUnlink and cleared by the cancel
     * button or by onStatusChanged.
     */
    private Partner pendingPartner = null;
    private PartnerObserver linkPresenter;
    private SessionActivity host;
    /**
     * Last selected page index, kept so that a reload in showPartners returns to the same page
     * instead of the first.
     */
    private int currentPosition=0;

    /**
     * Cancel handler for the unlink dialog; the dialog and which parameters are unused and exist
     * only to match DialogInterface.OnClickListener.
     */
    private void clearPendingPartner(DialogInterface dialog, int which) {
        pendingPartner = null;
    }

    /**
     * Runs when the user confirms unlinking. It logs the unlink event for partners whose name
     * matches the same check used in onLaunch, then asks the observer to watch the status of
     * pendingPartner's id, turned into a String by concatenating it with "". The result arrives in
     * onStatusChanged.
     */
    private void confirmUnlink(Partner partner, DialogInterface dialog, int which) {
        if(partner.getPartnerName().contains("Amazon Key")){
            getFeatureManager().logAmazonKeyAuthorization(AnalyticsEvents.FlowEvent.AMAZON_KEY_UNLINKED);
        }
        linkPresenter.observeStatus(pendingPartner.getPartnerId() + "", this);
    }

    private void showPartners(ArrayList<Partner> partners) {

        // Filtering runs first and shrinks the list in place, so the adapter and the dot count
        // both use the visible partners only.
        filterPartners(partners);

        partnerAdapter = new PartnerPagerAdapter(host, partners, this);

        partnerPager.setAdapter(partnerAdapter);
        partnerAdapter.notifyDataSetChanged();
        // One dot per visible partner; for example, three partners after filtering give three
        // dots.
        dotProgressBar.setMax(partners.size());

        if (partners.isEmpty()) {
            // INVISIBLE rather than GONE, so the prompt keeps its space in the layout when there
            // are no partners.
            if (selectAppView != null)
                selectAppView.setVisibility(View.INVISIBLE);
        }

        // The dot progress is 1-based while pages are 0-based; onPageSelected keeps it in step as
        // the page changes.
        dotProgressBar.setProgress(1);

        partnerPager.setCurrentItem(currentPosition);

        progressIndicator.setVisibility(View.GONE);
        partnerPager.setVisibility(View.VISIBLE);

        // The dot bar starts GONE in onCreateView and is shown only when there is more than one
        // partner to swipe through.
        if (partners.size() > 1) {
            dotProgressBar.setVisibility(View.VISIBLE);
        }

    }

    private void fetchPartners() {

        // This runs on the background thread started in onResume(), so the 500 ms sleep does not block
        // the UI thread.
        SystemClock.sleep(500);
        // Registers this fragment with the observer after the pause; results come back through the
        // PartnerListener callbacks, such as onPartnersLoaded.
        linkPresenter.setListener(this);

    }

    /**
     * Removes partners from the caller's list in place. It uses the iterator's remove, because
     * removing from the list inside a for-each loop throws ConcurrentModificationException.
     */
    private void filterPartners(ArrayList<Partner> partners) {

        // Tend partners are hidden unless camera linking is enabled

        FeatureFlags flags = FeatureFlags.getInstance();

        if (!flags.isCameraAddLinkEnabled()) {
            Iterator<Partner> iterator = partners.iterator();

            while (iterator.hasNext()) {
                Partner partner = iterator.next();
                // A substring match, so any partner name that contains the marker is removed, not
                // only an exact match.
                if (partner.getPartnerName().contains("Tend"))
                    iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is shown on every resume and hidden again by showPartners once partners
        // arrive.
        progressIndicator.setVisibility(View.VISIBLE);
        // A new thread is started on each resume; onPause clears the listener that this thread
        // sets.
        Thread partnerThread = new Thread( () -> fetchPartners());
        partnerThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = super.onCreateView(inflater, container, savedInstance);
        // The custom layout is added into the root returned by the base class, so it must be added
        // before the findViewById lookups below.
        this.addCustomLayout(R.layout.fragment_account_linking);
        learnMoreView = (TextView) root.findViewById(R.id.text_acctlinking_learn_more);
        learnMoreView.setOnClickListener(this);
        learnMoreView.setVisibility(View.GONE);
        this.selectAppView = (TextView) root.findViewById(R.id.text_acctlinking_select_app);
        this.context = getActivity();
        getActivity().setTitle(R.string.AccountLinking);
        // The hosting activity must be a SessionActivity; any other host makes this cast throw
        // ClassCastException.
        host = (SessionActivity) getActivity();
        this.partnerPager = (ViewPager) root.findViewById(R.id.viewpager_acctlinking_partners);
        this.partnerPager.addOnPageChangeListener(this);
        this.dotProgressBar = (DotProgressBar) root.findViewById(R.id.progress_acctlinking_dot_bar);
        this.dotProgressBar.setVisibility(View.GONE);
        this.progressIndicator = (ProgressBar) root.findViewById(R.id.progress_indicator);
        // Created here so that it exists before onResume and the callbacks use it.
        this.linkPresenter = new PartnerObserver();
        return root;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onLaunch(Partner partner) {

        Intent intent;

        // Partners without a launch URI open their installed app by package name, except the
        // name-matched partner. Partners with a launch URI open a web or app URI instead.
        if (!partner.hasLaunchUri()) {

            if (!partner.getPartnerName().contains("Amazon Key")) {

                intent = context.getPackageManager().getLaunchIntentForPackage(partner.getAndroidAppUri());

            } else {
                // On Google Play builds the name-matched partner opens this app's store listing;
                // other builds open the partner's deep link with a referrer query parameter in a
                // new task.
                if (AppConfig.ENVIRONMENT.isGooglePlayBuild()) {

                    final Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.veldetro.android.liftmaster.myq");

                    intent = new Intent(Intent.ACTION_VIEW, url);
                } else {

                    getFeatureManager().logAmazonKeyAuthorization(AnalyticsEvents.FlowEvent.AMAZON_KEY_APP_LAUNCH);

                    Uri uri = Uri.parse("com.amazon.mobile.alpa://home").buildUpon()
                            .appendQueryParameter("referrer", "Veldetro").build();
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                }
            }
        } else {
            String path = partner.getWebUri();

            // An empty web URI falls back to the Android app URI.
            if (path.isEmpty())
                path = partner.getAndroidAppUri();

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        }

        startActivity(intent);
    }

    /**
     * Does not branch on success. Either way it records the unlink analytic for connect providers,
     * clears pendingPartner, closes the confirm dialog and registers the listener again.
     */
    @Override
    public void onStatusChanged(boolean success) {

        if(pendingPartner != null) {
            if(pendingPartner.isConnectProvider()) {
                GoogleAnalyticsTracker.getInstance().trackDeviceControl("Nest_Account_unlink");
            }
        }
        pendingPartner = null;
        host.getDialogHelper().dismissAll();
        linkPresenter.setListener(this);
    }

    @Override
    public void onAuthStarted(boolean success, String webUri) {
        // Opens the web view for the authorization URI whatever the success flag is.
        host.openWebView(webUri);
    }

    @Override
    public void onPartnersLoaded(boolean success, ArrayList<Partner> partners) {
        showPartners(partners);
    }

    @Override
    public void onPageSelected(int pos) {
        currentPosition = pos;
        // Maps the 0-based page to the 1-based dot; for example, page 2 lights the third dot.
        dotProgressBar.setProgress(pos + 1);
    }

    @Override
    public void onLink(Partner partner) {
        // The partner id is converted to a String by concatenating it with "", as in
        // confirmUnlink.
        linkPresenter.observePartners(partner.getPartnerId() + "", this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPause() {
        super.onPause();
        // Stops observer callbacks while the fragment is paused; onResume registers the listener
        // again.
        linkPresenter.clearListener();
    }

    @Override
    public void onGetApp(Partner partner) {
        // The app URI is used as the package id in a market: link. If no store app handles that
        // link, the same listing opens as a Play web page instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + partner.getAndroidAppUri())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + partner.getAndroidAppUri())));
        }
    }

    @Override
    public void onUnlink(Partner partner) {

        // Stored before the dialog is shown, because confirmUnlink reads pendingPartner rather
        // than its own partner argument.
        this.pendingPartner = partner;

        DialogInterface.OnClickListener cancelListener = (dialog, which) -> clearPendingPartner( dialog, which);

        DialogInterface.OnClickListener confirmListener = (dialog, which) -> confirmUnlink( partner, dialog, which );

        this.host.getDialogHelper().showConfirmDialog(R.string.PartnerUnlinkTitle, R.string.PartnerUnlinkConfirmation,
                R.string.Cancel, R.string.Unlink, cancelListener, confirmListener, new Object[0]);
    }

    /**
     * Opens the partner's edit URL in the in-app web view under the Edit Subscription title.
     */
    @Override
    public void onEditSubscription(Partner partner) {
        Intent intent = new Intent(getActivity(), WebViewFragmentActivity.class);
        intent.putExtra("web_view_title", getString(R.string.EditSubscription));
        intent.putExtra("web_view_url", partner.getEditUrl());
        startActivity(intent);
    }

    /**
     * Uses the same activity and the same edit URL as onEditSubscription; only the title differs.
     */
    @Override
    public void onSubscribe(Partner partner) {
        Intent intent = new Intent(getActivity(), WebViewFragmentActivity.class);
        intent.putExtra("web_view_title", getString(R.string.ActivateSubscription));
        intent.putExtra("web_view_url", partner.getEditUrl());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only learnMoreView registers this listener, and onCreateView hides that view.
        if (v == learnMoreView) {
            HelpNavigator.openAccountLinkingInfo(host);
        }
    }
}
