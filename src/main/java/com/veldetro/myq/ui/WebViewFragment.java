/*
 * Shows a web page, given by setUrl before the activity is created, inside the header fragment's
 * custom frame. Loading is reflected by a progress bar and a spinner, shown on page start and
 * hidden on finish. PDF links are handed to another app, and links carrying certain auth redirect
 * markers close the screen through the activity's back action. The back key walks the page history
 * before falling through to the activity.
 */
package com.veldetro.myq.ui;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

/** Wraps a WebView in the standard header style. */
@SuppressLint("setJavaScriptEnabled")
public class WebViewFragment extends BaseHeaderFragment
{
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private ProgressBar spinner;

    private boolean onBackKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-down event is acted on, so a single back press navigates once rather than
        // on both down and up.
        if(event.getAction() != KeyEvent.ACTION_DOWN)
        {
            return false;
        }

        // Returning false when there is no history lets the activity handle back as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return false;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // setUrl must be called before this, or nothing is inflated or loaded.
        if(url == null)
        {
            AppLogger.log(ERROR, this, "URL string is null! Set the URLString first!");
            return;
        }

        // customView is set here by the base class and holds the views looked up next.
        addCustomLayout(R.layout.fragment_webview);
        progressBar = customView.findViewById(R.id.fragment_webview_progressbar_bar);
        spinner = customView.findViewById(R.id.fragment_webview_progressbar_spinner);

        webView = customView.findViewById(R.id.fragment_webview_webview);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                progressBar.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String url = request.getUrl().toString();

                // Matches only URLs whose full text ends in .pdf, so a query string after the
                // name, or an upper-case extension, keeps the page in the WebView.
                if(url.endsWith(".pdf"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    try
                    {
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        AppLogger.log(ERROR, WebViewFragment.this, "No app found to view PDF: " + url);
                    }
                    // Returning true stops the WebView from loading the PDF itself, whether or not
                    // a viewer was found.
                    return true;
                }

                // The activity goes back, but returning false still lets the WebView start loading
                // the redirect.
                if(url.contains("CompleteAuthRequest") || url.contains("oauthredirect"))
                {
                    if(getActivity() != null)
                    {
                        getActivity().onBackPressed();
                    }
                }

                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and drives the horizontal bar directly.
                progressBar.setProgress(newProgress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setSupportZoom(true);
        // Key events reach this listener only while the WebView has focus.
        webView.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
        webView.loadUrl(url);
    }
}
