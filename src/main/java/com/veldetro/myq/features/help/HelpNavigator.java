/*
 * Static helpers that open help, legal and account pages. Most entry points pick a string resource
 * (a CMS variant when preferences report CMS enabled) and a display mode, then call
 * requestAndOpen. requestAndOpen cancels pending server config requests and asks the server config
 * to resolve the endpoint and tag to a URL. A valid URL then opens as an in-app web view, a Custom
 * Tab, a plain view intent or the add-device screen. A lazily built CustomTabsIntent sits in a
 * static field and is shared by every call. openUpdateDevice skips the server request and opens
 * its web view directly.
 */
package com.veldetro.myq.features.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.UserApi;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpNavigator {

    public static void openLegalDisclaimer(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsLegalDisclaimerURL
                : R.string.LegalDisclaimerURL);
        openUrlWithMode(sourceActivity, url, "showWebView");
    }

    /**
     * The serial number is formatted straight into the query string, and the page opens in the web
     * view with no server lookup.
     */
    public static void openUpdateDevice(BaseActivity sourceActivity, String serialNumber) {
        String url = String.format("https://%s/Home/UpdateDevice?serialNumber=%s", AppConfig.ENVIRONMENT.getWebHost(),
                serialNumber);
        openWebView(sourceActivity, url);
    }

    /**
     * Unlike the other helpers, the caller chooses the tag, and the page always opens in the
     * in-app web view.
     */
    public static void openLink(BaseActivity sourceActivity, String endpoint, String tag) {
        requestAndOpen(sourceActivity, endpoint, tag, "showWebView");
    }

    /**
     * mode selects how the resolved URL opens: "newWindow" and "actionView" use external intents,
     * "addDevice" uses AddDeviceActivity, and any other value, including "showWebView", reaches
     * the default branch and the in-app web view.
     */
    private static void requestAndOpen(final BaseActivity sourceActivity, String endpoint, String tag, final String mode) {

        // Drop any request still pending before starting a new one
        AppServices.getServerConfig().cancelRequests();

        // Captured before the request so that both callbacks can dismiss this activity's dialogs
        // once the server answers.
        final MessageHelper messageHelper = sourceActivity.getDialogHelper();

        // Before we request, prepare for content
        ensureTabIntent(sourceActivity);

        // The endpoint is usually a resource string; the callback receives the URL the server
        // config resolved for it, or an error.
        AppServices.getServerConfig().getContent(endpoint, tag, new UserApi.RegionContentCallback() {
            @Override
            public void onRegionContentPayload(String tag, String endpoint, String url) {
                messageHelper.dismissAll();
                // An empty or malformed URL goes through onRegionContent(null, null), which shows
                // the generic NoNetworkError message.
                if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
                    // Treat a bad URL as an error and show generic error case
                    onRegionContent(null, null);
                    return;
                }
                Intent finalIntent = null;
                switch (mode) {
                    case "newWindow":
                        finalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        break;
                    case "actionView":
                        ArrayList<ResolveInfo> packagesSupportingCustomTabs = findCustomTabsBrowsers(sourceActivity, url);
                        // With no installed browser that also offers the Custom Tabs service, or
                        // no tab intent built yet, the URL opens as a plain view intent instead.
                        if (packagesSupportingCustomTabs.isEmpty() || tabIntent == null) {
                            finalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            tabIntent.launchUrl(sourceActivity, Uri.parse(url));
                            return;
                        }
                        break;
                    case "addDevice":
                        // The extras tell AddDeviceActivity to open its web view fragment with
                        // this URL, so the user stays inside the add-device flow.
                        Intent addDeviceIntent = new Intent(sourceActivity, AddDeviceActivity.class);
                        addDeviceIntent.putExtra("target_fragment", "web_view");
                        addDeviceIntent.putExtra("webview_url", url);
                        sourceActivity.startActivity(addDeviceIntent);
                        sourceActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
                        return;
                    default:
                        openWebView(sourceActivity, url);
                        return;
                }
                // Only the "newWindow" path and the "actionView" fallback reach this line; every
                // other branch has already returned.
                sourceActivity.startActivity(finalIntent);
            }

            @Override
            public void onRegionContent(String errorMsg, String status) {
                messageHelper.dismissAll();
                // A missing server message is replaced by the generic no-network text, so the user
                // always sees some dialog.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = sourceActivity.getString(R.string.NoNetworkError);
                }
                DialogHelper.getInstance().showMessage(sourceActivity, errorMsg);
            }
        });
    }

    /**
     * Built once by ensureTabIntent and reused by every later request for the life of the process.
     */
    private static CustomTabsIntent tabIntent;

    public static void openPrivacyStatement(BaseActivity sourceActivity) {
        String mode;
        // In external browser mode the page leaves the app; otherwise it uses the in-app web view.
        if (AppConfig.ENVIRONMENT.isExternalBrowserMode())
            mode = "actionView";
        else
            mode = "showWebView";
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsPrivacyStatementURL
                : R.string.PrivacyStatementURL);

        openUrlWithMode(sourceActivity, url, mode);
    }

    public static void openPrivacyUrl(BaseActivity sourceActivity, String privacyUrl) {
        String brandCode = "veldetro";

        // The caller's URL is sent as the endpoint with the fixed brand tag, and the result opens
        // through the Custom Tabs path.
        requestAndOpen(sourceActivity, privacyUrl, brandCode, "actionView");
    }

    private static void openUrlWithMode(BaseActivity sourceActivity, String s, String mode) {
        // Every helper that goes through here uses the same fixed brand tag.
        String brandCode = "veldetro";
        requestAndOpen(sourceActivity, s, brandCode, mode);
    }

    public static void openLicenseAndTerms(BaseActivity sourceActivity) {
        String mode;
        if (AppConfig.ENVIRONMENT.isExternalBrowserMode())
            mode = "actionView";
        else
            mode = "showWebView";
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsLicenseAndTermsURL : R.string.LicenseAndTermsURL);
        openUrlWithMode(sourceActivity, url, mode);
    }

    public static void openLicenseUrl(BaseActivity sourceActivity, String tag) {
        // The tag argument is sent as the endpoint, with "veldetro" as the tag.
        requestAndOpen(sourceActivity, tag, "veldetro", "actionView");
    }

    public static void openLearnMore(BaseActivity sourceActivity) {
        String mode = "actionView";
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsLearnMoreUrl : R.string.LearnMoreUrl);
        openUrlWithMode(sourceActivity, url, mode);
        // The event is logged as soon as the request starts, whether or not the page later opens.
        GoogleAnalyticsTracker.getInstance().trackEvent("loginLearnMore", null);
    }

    public static void openActionUrl(BaseActivity sourceActivity, String url) {
        openUrlWithMode(sourceActivity, url, "actionView");
    }

    public static void openQuickStart(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(R.string.QuickStartURL);
        openUrlWithMode(sourceActivity, url, "actionView");
    }

    public static void openUsersGuide(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsUsersGuideURL : R.string.UsersGuideURL);
        openUrlWithMode(sourceActivity, url, "actionView");
    }

    private static void openWebView(BaseActivity sourceActivity, String url) {
        final Intent webViewIntent = new Intent(sourceActivity, WebViewFragmentActivity.class);
        webViewIntent.putExtra("web_view_url", url);
        sourceActivity.startActivity(webViewIntent);
        sourceActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    public static void openFaq(BaseActivity sourceActivity) {
        String mode = "showWebView";
        // This mode is used only on the CMS path; the non-CMS path below always uses "actionView".
        // With CMS on and no support contact, the FAQ opens in the web view; with CMS off, it
        // opens externally either way.
        if (AppConfig.ENVIRONMENT.hasSupportContact()) {
            mode = "actionView";
        }

        if (AppServices.getPreferences().isCmsEnabled()) {
            String uri = sourceActivity.getString(R.string.CmsFAQURL);
            openUrlWithMode(sourceActivity, uri, mode);
        } else {
            String brandCode = "veldetro";
            String uri = sourceActivity.getString(R.string.FAQURL);
            requestAndOpen(sourceActivity, uri, brandCode, "actionView");
        }
    }

    public static void openAccountLinkingInfo(BaseActivity sourceActivity) {
        String mode;
        if (AppConfig.ENVIRONMENT.isExternalBrowserMode())
            mode = "actionView";
        else
            mode = "showWebView";
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsAccountLinkingInfoURL : R.string.AccountLinkingInfoURL);
        openUrlWithMode(sourceActivity, url, mode);
    }

    public static void openSensorLowBatteryInfo(BaseActivity sourceActivity) {
        String mode = "showWebView";
        String url = sourceActivity.getString(AppServices.getPreferences().isCmsEnabled() ? R.string.CmsSensorLowBatteryUrl : R.string.SensorLowBatteryUrl);
        openUrlWithMode(sourceActivity, url, mode);
    }

    public static void openBuyInternetGateway(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(R.string.buyInternetGatewayUrl);
        openUrlWithMode(sourceActivity, url, "actionView");
    }

    public static void openPurchaseWorkLight(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(R.string.PurchaseWorkLightURL);
        openUrlWithMode(sourceActivity, url, "showWebView");
    }

    public static void openNewAppFaq(BaseActivity sourceActivity) {
        String url = sourceActivity.getString(R.string.NewmyQAppFAQUrl);
        // This is the only helper here that uses "newWindow", which hands the URL to any app that
        // can view it.
        openUrlWithMode(sourceActivity, url, "newWindow");
    }

    private static void ensureTabIntent(BaseActivity sourceActivity) {
        // The close icon is decoded only on the first call; later calls reuse the cached intent
        // and its icon.
        if (tabIntent == null) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            Bitmap closeIcon = BitmapFactory.decodeResource(sourceActivity.getResources(), R.drawable.back_arrow_black);
            intentBuilder.setCloseButtonIcon(closeIcon);

            intentBuilder.setShowTitle(true);

            // Create an intent from the CustomTabsIntent.Builder
            tabIntent = intentBuilder.build();
        }
    }

    /**
     * Returns the apps that can view the URL and whose package also provides the Custom Tabs
     * service; the list is empty when none qualify.
     */
    private static ArrayList<ResolveInfo> findCustomTabsBrowsers(Context ctx, String url) {
        PackageManager pm = ctx.getPackageManager();
        // VIEW intent for the URL.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        ArrayList<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also has the service for custom tabs.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }
        return packagesSupportingCustomTabs;
    }
}
