package com.veldetro.myq.activity;

import android.os.Bundle;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.ui.WebViewFragment;

/**
 * Shows the page of the "web_view_url" extra in a WebViewFragment, titled with the optional
 * "web_view_title" extra.
 */
public class WebViewFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        String title = getIntent().getStringExtra("web_view_title");
        if (title != null) {
            setToolbarTitle(title);
        }
        WebViewFragment fragment = new WebViewFragment();
        fragment.setUrl(getIntent().getStringExtra("web_view_url"));
        setContentFragment(fragment, "web_view");
    }
}
