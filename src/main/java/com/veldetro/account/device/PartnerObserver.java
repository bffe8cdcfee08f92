/*
 * Sends partner requests through the server config and relays each result to one PartnerListener,
 * turning the return code into a success flag. Each starting call replaces the stored listener, so
 * only the most recent caller hears later results, and clearListener makes pending results go
 * nowhere.
 */
package com.veldetro.account.device;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.CameraClient;
import com.veldetro.api.partner.Partner;

import java.util.ArrayList;

public class PartnerObserver implements CameraClient.ResultCallback, CameraClient.PartnerListCallback, CameraClient.StartAuthCallback {
    private PartnerListener listener;

    public interface PartnerListener {
        void onStatusChanged(boolean success);
        void onAuthStarted(boolean success, String response);
        void onPartnersLoaded(boolean success, ArrayList<Partner> partners);
    }

    public void clearListener () {
        listener = null;
    }

    /**
     * Also requests the partner list, which arrives in onGetPartnersComplete.
     */
    public void setListener (PartnerListener partnerListener) {
        listener = partnerListener;

        AppServices.getServerConfig().getPartnerList(this);
    }

    /**
     * Sends a partner delete request; its outcome reaches the listener through onResult as
     * onStatusChanged.
     */
    public void observeStatus(String id, PartnerListener partnerListener) {
        listener = partnerListener;

        AppServices.getServerConfig().deletePartner(id, this);
    }

    @Override
    public void onResult(String errorMessage, String returnCode) {
        if (listener != null) {
            listener.onStatusChanged(AppServices.getServerConfig().isSuccessCode(returnCode));
        }
    }

    /**
     * Starts an auth request for the partner; the response text reaches the listener through
     * onAuthStarted.
     */
    public void observePartners(String id, PartnerListener partnerListener) {
        listener = partnerListener;

        AppServices.getServerConfig().getStartAuthRequest(id, this);
    }

    @Override
    public void onGetPartnersComplete(String error, String returnCode, ArrayList<Partner> partners) {
        if (listener != null) {
            listener.onPartnersLoaded(AppServices.getServerConfig().isSuccessCode(returnCode), partners);
        }
    }

    @Override
    public void onStartAuthRequestComplete(String errorMessage, String returnCode, String response) {
        if (listener != null) {
            listener.onAuthStarted(AppServices.getServerConfig().isSuccessCode(returnCode), response);
        }
    }
}
