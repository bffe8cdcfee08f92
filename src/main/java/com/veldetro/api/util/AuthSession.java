/*
 * Supplies API credentials: the id and token stored by setCredentials, and an access token from
 * the login manager when the client asks for a refresh. setRefreshListener answers at once with
 * the current token while it is valid, with null when it has expired and none is held, and
 * otherwise after a refresh completes.
 */
package com.veldetro.api.util;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client2.CredentialsProvider;

public class AuthSession implements CredentialsProvider {
    private String id;
    private String token;

    /**
     * The login manager's listener is cleared after delivery, so each refresh notifies only once.
     */
    private static void deliverRefreshResult(OnRefreshListener listener) {
        listener.onRefresh(AppServices.getLoginManager().getAccessToken());
        AppServices.getLoginManager().clearListener();
    }

    @Override
    public String getUsername() {
        return id;
    }

    @Override
    public String getPassword() {
        return token;
    }

    @Override
    public void setRefreshListener(OnRefreshListener l) {
        if (AppServices.getLoginManager().isTokenExpired()) {
            if (!AppServices.getLoginManager().hasAccessToken()) {
                l.onRefresh(null);
                return;
            }

            // The listener is registered before refreshToken so the completion cannot be missed.
            AppServices.getLoginManager().setListener(() -> deliverRefreshResult(l));
            AppServices.getLoginManager().refreshToken();
        } else {
            l.onRefresh(AppServices.getLoginManager().getAccessToken());
        }
    }

    public void setCredentials(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
