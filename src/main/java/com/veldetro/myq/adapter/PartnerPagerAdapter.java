/*
 * Pages through partners, building one PartnerView per page from a layout. Each view is wired to
 * the account-linking fragment as its delegate and bound to its partner together with whether that
 * partner's Android app is installed. Pages are added to the container when instantiated and
 * removed when destroyed, and the view itself serves as the page's key object.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.account.AccountLinkingFragment;
import com.veldetro.myq.view.PartnerView;
import com.veldetro.api.partner.Partner;

import java.util.ArrayList;
import java.util.List;

public class PartnerPagerAdapter extends PagerAdapter {
    private final ArrayList<Partner> partners;
    private final AccountLinkingFragment delegate;
    private final Activity activity;

    public PartnerPagerAdapter(
            final Activity activity,
            final ArrayList<Partner> partners,
            final AccountLinkingFragment delegate) {

        this.partners = partners;
        this.delegate = delegate;
        this.activity = activity;
    }

    private boolean isAppInstalled(Partner partner) {
        // The partner's getAndroidAppUri value is used as the package name passed to the package
        // manager.
        Intent intent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(partner.getAndroidAppUri());
        // An app counts as installed only if it has a launch intent and at least one activity
        // resolves that intent; with no launch intent the result is false.
        if (intent != null) {
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            return !activities.isEmpty();
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated with attachToRoot false and then added explicitly below; the
        // layout's root must be a PartnerView.
        PartnerView partnerView = (PartnerView) inflater.inflate(R.layout.fragment_account_linking_partners_view, container, false);
        partnerView.setDelegate(delegate);
        Partner partner = partners.get(position);
        // The install check runs each time a page is instantiated, so a page created again shows
        // the current state.
        partnerView.bind(partner, isAppInstalled(partner));
        container.addView(partnerView);

        return partnerView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object partnerView) {
        container.removeView((PartnerView) partnerView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object partnerView) {
        // The page key is the view itself, so identity comparison is enough.
        return view == partnerView;
    }

    @Override
    public int getCount() {
        return partners.size();
    }
}
