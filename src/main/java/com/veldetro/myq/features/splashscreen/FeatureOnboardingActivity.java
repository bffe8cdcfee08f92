/*
 * Three-page onboarding pager for the scheduling feature, shown without an action bar and with the
 * back key ignored. The inner adapter builds one FeatureOnboardingPageFragment per position and
 * records each created or restored fragment in pages. The page-change listener reads pages to show
 * that page's description image, move the dot indicator and hide the next arrow on the last page.
 * Page views and dismissal go to analytics with a 1-based screen number. Dismissing and the last
 * page's start action both end in scheduleRefresh, which saves preferences, stops the display
 * timer and finishes.
 */
package com.veldetro.myq.features.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.view.PageDotsIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeatureOnboardingActivity extends SessionActivity
{
    private float progressOffset = 0.0f;
    /**
     * Fragments indexed by pager position and filled by the adapter; the list can hold null gaps
     * until a position is instantiated.
     */
    private List<Fragment> pages;
    private ImageView descriptionView;
    private ImageView nextButton;
    private PageDotsIndicator dotProgress;
    private ViewPager pager;
    /**
     * 1-based number of the page on screen, used only in analytics labels; it starts at 1 because
     * the pager opens on position 0.
     */
    private int currentPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.feature_splash_screen);
        pages = new ArrayList<>();

        // Started here and stopped in scheduleRefresh, so the timer covers the whole stay on these
        // screens by either exit.
        AppServices.getApplication().startTiming("SchedulingSplash", "DisplayTime");
        // currentPage is still 1 here, so this logs display_screen_1.
        trackEvent("display");

        descriptionView = (ImageView)findViewById(R.id.description);
        pager = (ViewPager)findViewById(R.id.pager);
        final PagerAdapter adapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        final FeatureOnboardingActivity activity = this;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int i)
            {
                // pages only grows as the adapter creates or restores fragments, so an index past
                // its size is reported as an invalid state instead of being read.
                if (i < pages.size()) {
                    currentPage = i + 1;
                    dotProgress.selectDot(i);
                    trackEvent("display");
                    // Index 2 is the last of the adapter's three pages, where the fragment shows
                    // its own start button.
                    nextButton.setVisibility((i == 2) ? View.GONE : View.VISIBLE);

                    FeatureOnboardingPageFragment page = (FeatureOnboardingPageFragment)pages.get(i);
                    page.showDescription(descriptionView);
                } else {
                    AppServices.getApplication().reportInvalidState();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        TextView dismiss = (TextView) this.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(view -> activity.onDismissClicked(view));

        nextButton = (ImageView)this.findViewById(R.id.next);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(view -> activity.onNextClicked(view));

        LinearLayout dots = (LinearLayout)this.findViewById(R.id.layout_dot_progress);
        // Built with the adapter's count, so there is one dot per page.
        dotProgress = new PageDotsIndicator(this, dots, adapter.getCount());
    }

    private void onNextClicked(View view)
    {
        // Stops at position 2, the last page; the arrow is hidden there anyway.
        if (pager.getCurrentItem() < 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    private void onDismissClicked(View view)
    {
        trackEvent("dismiss");
        scheduleRefresh();
    }

    private void trackEvent(String action)
    {
        // Example: action display on the second page gives currentPage 2 and the label
        // display_screen_2.
        String label = action + "_screen_" + currentPage;
        GoogleAnalyticsTracker.getInstance().trackEvent("Scheduling_Onboarding", label);
    }

    /**
     * Stores the display time and marks the multi-user main screen seen, and save persists both
     * edits before the timer is stopped and the activity finishes.
     */
    private void scheduleRefresh()
    {
        AppServices.getPreferences().setFeatureOnboardingDisplayTime(System.currentTimeMillis());
        AppServices.getPreferences().markMultiUserMainSeen();
        AppServices.getPreferences().save();

        AppServices.getApplication().stopTiming("SchedulingSplash", "DisplayTime", null);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (pages != null) {
            pages.clear();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Do nothing!
    }

    /**
     * True only for promotion or partner-promotion builds, and only while the current time is at
     * or before the fixed cut-off; any other build returns false.
     */
    private static boolean showLoginScreen() {
        // Promotion ends on 23 November 2016, 23:59
        Calendar cutOffDate = Calendar.getInstance();
        cutOffDate.set(2016, 10, 23, 23, 59);

        boolean showWelcome = false;
        if (AppConfig.BuildFlags.isPromotionBuild() || AppConfig.BuildFlags.isPartnerPromotionBuild()) {
            showWelcome = System.currentTimeMillis() <= cutOffDate.getTimeInMillis();
        }
        return showWelcome;
    }

    /**
     * Called by the last page's start button. Opens the home tabs on the new schedule screen,
     * clearing activities above an existing home instance, and adds the promotion extra when
     * showLoginScreen allows it. scheduleRefresh then finishes this activity.
     */
    public void isGpsDisabled()
    {
        GoogleAnalyticsTracker.getInstance().trackEvent("Scheduling_Onboarding", "start_scheduling");
        Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "new_Schedule");
        if (showLoginScreen()) {
            intent.putExtra("light_promotion", true);
        }
        startActivity(intent);
        scheduleRefresh();
    }


    private class OnboardingPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {

        OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Runs for both new and restored fragments, so pages is padded with nulls up to position
         * and that slot gets the fragment the pager actually uses. Example: a restored fragment at
         * position 2 with an empty list adds three nulls, then sets index 2.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            while (pages.size() <= position) {
                pages.add(null);
            }
            pages.set(position, (Fragment) item);
            return item;
        }

        /**
         * Called only when the fragment manager has no fragment for this position. The new page is
         * tagged with its index, and instantiateItem afterwards writes it to its own slot.
         */
        @Override
        public Fragment getItem(int position) {
            FeatureOnboardingPageFragment page = new FeatureOnboardingPageFragment();
            page.setPageIndex(position);

            if (position >= pages.size()) {
                pages.add(page);
            } else {
                pages.set(position, page);
            }

            return page;
        }

        @Override
        public int getCount()
        {
            // Fixed page count; the listener, the next button and the page fragment all treat
            // index 2 as the last page.
            return 3;
        }


    }

}
