/*
 * One onboarding page: it shows a background image chosen from its page index and, on the last
 * page, a start button that calls back into FeatureOnboardingActivity. The activity calls
 * showDescription to put this page's text image into a view it owns outside the pager. The index
 * comes from setPageIndex when the adapter creates the page, and it is saved to and read back from
 * the instance state.
 */
package com.veldetro.myq.features.splashscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.myq.veldetro.R;

public class FeatureOnboardingPageFragment extends Fragment
{

    /**
     * Indexed by the value from resolveBackgroundIndex, from 0 to 2.
     */
    private static final int[] backgroundImages = {R.drawable.screen1_scheduler, R.drawable.screen2_scheduler, R.drawable.screen3_scheduler};
    private static final int[] textImages = {R.drawable.screen1_scheduler_text, R.drawable.screen2_scheduler_text, R.drawable.screen1_scheduler_text};
    /**
     * Used instead of the page index when the build flag asks for alternate backgrounds: page 0
     * maps to image 0 and page 1 to image 2.
     */
    private static final int[] backgroundIndexes = {0, 2};

    private FeatureOnboardingActivity onboardingActivity;
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A page restored by the pager is not rebuilt by getItem, so its index comes from here.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("page_index", pageIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("page_index", pageIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.feature_splash_details, container, false);
        // Kept so the start button can call isGpsDisabled; the cast assumes the host is
        // FeatureOnboardingActivity.
        onboardingActivity = (FeatureOnboardingActivity)getActivity();
        ImageView background = (ImageView)view.findViewById(R.id.image_splashdetails_background);
        background.setImageResource(backgroundImages[resolveBackgroundIndex()]);

        ImageView startNowButton = (ImageView)view.findViewById(R.id.image_splashdetails_start_now);
        // Hidden by default, so only the page with index 2 shows it.
        startNowButton.setVisibility(View.GONE);
        if (isLastPage(pageIndex)){
            startNowButton.setVisibility(View.VISIBLE);
            final FeatureOnboardingPageFragment page = this;
            startNowButton.setOnClickListener(view2 -> page.onStartNowClicked(view2));
        }
        return view;
    }

    private void onStartNowClicked(View view)
    {
        onboardingActivity.isGpsDisabled();
    }

    public void showDescription(ImageView textDescription)
    {
        // Uses the same resolved index as the background. The view is hidden on the last page and
        // shown on the others.
        textDescription.setImageResource(textImages[resolveBackgroundIndex()]);
        textDescription.setVisibility(isLastPage(pageIndex) ? View.GONE : View.VISIBLE);
    }

    private int resolveBackgroundIndex()
    {
        int backgroundIndex = pageIndex;
        if (AppConfig.BuildFlags.usesAlternateBackgrounds()) {
            backgroundIndex = backgroundIndexes[pageIndex];
        }
        return backgroundIndex;
    }

    private boolean isLastPage(int pageIndex) {
        return pageIndex == 2;
    }

    public void setPageIndex(int position)
    {
        pageIndex = position;
    }

}
