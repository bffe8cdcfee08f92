/*
 * Shows one page of the startup carousel. currentPage selects the page by indexing three parallel
 * arrays of background image, title and description. The page is set through setCurrentPage before
 * the view is built. It is saved in onSaveInstanceState and restored in onCreate, so a recreated
 * fragment shows the same page.
 */
package com.veldetro.myq.features.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;

public class StartupScreenFragment extends Fragment {

    /**
     * Valid values are 0 to 2, matching the length of each page array; any other value makes
     * onCreateView throw ArrayIndexOutOfBoundsException.
     */
    private int currentPage = 0;

    private static final String KEY_CURRENT_PAGE = "current_page";

    private final int[] pageImages = {
            R.drawable.house_garage,
            R.drawable.phone,
            R.drawable.startup_background_3
    };

    private final int[] pageTitles = {
            R.string.welcome,
            R.string.open_when_you_want,
            R.string.always_in_the_know
    };

    private final int[] pageDescriptions = {
            R.string.startup_screen_text1,
            R.string.startup_screen_text2,
            R.string.startup_screen_text3
    };

    public StartupScreenFragment() {
        // Required empty public constructor
    }

    private int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, when the value from setCurrentPage is
        // kept. Passing currentPage as the default also keeps it if the key is absent.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, currentPage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.startup_screen_details, container, false);
        v.setBackgroundResource(pageImages[getCurrentPage()]);
        // The logo is shown only on the first page; other pages keep the visibility the layout
        // gives it.
        if (currentPage == 0) {
            ImageView image = v.findViewById(R.id.image_startup_logo);
            image.setVisibility(View.VISIBLE);
        }

        TextView headerText = v.findViewById(R.id.text_startup_header);
        headerText.setText(pageTitles[getCurrentPage()]);

        TextView descText = v.findViewById(R.id.text_startup_description);
        descText.setText(pageDescriptions[getCurrentPage()]);

        // Every page logs the same WELCOME screen view each time its view is created. The check
        // skips logging when getActivity() is null.
        if (getActivity() != null) {
            // log screen view
            AppAnalytics.obtain(getActivity()).logScreenView(getActivity(), AnalyticsEvents.ScreenName.WELCOME);
        }

        return v;
    }

    /**
     * Takes effect at the next onCreateView; a view already built is not updated.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
