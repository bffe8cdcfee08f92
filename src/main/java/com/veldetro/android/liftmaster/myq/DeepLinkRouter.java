/*
 * Turns a parsed deep link into an activity launch from the application context, copying query
 * values into extras, and reports whether the link was handled. route tests the link kinds in a
 * fixed order (partner, open device, device setup, device settings, compatibility) and the first
 * match wins. The router is a single instance created on the first getInstance call.
 */
package com.veldetro.android.liftmaster.myq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.device.DeepLink;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.amazonkey.AmazonKeyAuthActivity;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.startup.CompatibilityActivity;

public class DeepLinkRouter {

    private static DeepLinkRouter instance;

    public static DeepLinkRouter getInstance() {
        if (instance == null) {
            instance = new DeepLinkRouter();
        }
        return instance;
    }

    /**
     * CLEAR_TOP brings an existing instance of the target forward and finishes the activities
     * above it. NEW_TASK is needed because this starts from the application context.
     */
    private void startActivityWithExtras(Bundle extras, Intent intent) {
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        AppServices.getApplication().getApplicationContext().startActivity(intent);
    }

    public boolean route(DeepLink deepLink) {
        if (deepLink.isAmazonPartner()) {
            // Only the prefix's length is removed, so the path is assumed to start with that
            // prefix; the prefix followed by "/OauthAccount" leaves "/OauthAccount".
            String pathWithoutBase = deepLink.getPath()
                    .substring("/partners/amazon".length(), deepLink.getPath().length());

            // A substring match, so any remaining path containing the marker opens the
            // authorization screen; other partner paths return false and stay unhandled.
            if (pathWithoutBase.contains("OauthAccount")) {
                Uri myQDeepLinkUri = deepLink.getUri();

                Bundle bundle = new Bundle();
                // The authorization request parameters pass through unchanged; one absent from the
                // URI is stored as null.
                bundle.putString("response_type", myQDeepLinkUri.getQueryParameter("response_type"));
                bundle.putString("client_id", myQDeepLinkUri.getQueryParameter("client_id"));
                bundle.putString("redirect_uri", myQDeepLinkUri.getQueryParameter("redirect_uri"));
                bundle.putString("state", myQDeepLinkUri.getQueryParameter("state"));
                bundle.putString("scope", myQDeepLinkUri.getQueryParameter("scope"));

                Intent intent = new Intent(AppServices.getApplication(), AmazonKeyAuthActivity.class);

                startActivityWithExtras(bundle, intent);

                return true;

            } else {
                return false;
            }

        } else if (deepLink.isOpenDeviceLink()) {
            Uri myQDeepLinkUri = deepLink.getUri();

            Bundle bundle = new Bundle();
            // The device_id query value is handed to the home screen under a key of its own.
            bundle.putString("partners_requested_device_id", myQDeepLinkUri.getQueryParameter("device_id"));

            Intent intent = new Intent(AppServices.getApplication(), HomeTabsActivity.class);

            startActivityWithExtras(bundle, intent);

            return true;

        } else if (deepLink.isDeviceSetupLink()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("partner_device_setup", true);

            Intent intent = new Intent(AppServices.getApplication(), DeviceSetupActivity.class);
            // setFlags replaces any flags, and startActivityWithExtras then adds CLEAR_TOP and
            // NEW_TASK, so this launch ends with the same flags as the other branches.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityWithExtras(bundle, intent);

            // The setup-start analytics event is logged after the launch is requested.
            AppAnalytics appAnalytics = AppAnalytics.obtain(AppServices.getApplication());
            appAnalytics.logAmazonKeyDeviceSetup(AnalyticsEvents.FlowEvent.DEVICE_SETUP_START);

            return true;

        } else if (deepLink.isDeviceSettingsLink()) {
            Bundle bundle = new Bundle();
            bundle.putString("device_id_for_device_management_page", deepLink.getUri().getQueryParameter("device_id"));

            Intent intent = new Intent(AppServices.getApplication(), HomeTabsActivity.class);

            startActivityWithExtras(bundle, intent);

            return true;

        } else if (deepLink.isCompatibilityLink()) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(AppServices.getApplication(), CompatibilityActivity.class);

            startActivityWithExtras(bundle, intent);

            // Only this branch clears the link after launching.
            deepLink.clear();

            return true;
        }

        // Links of no known kind are left to the caller.
        return false;
    }
}
