/*
 * Supplies the login username and password and reports refreshed OAuth tokens to a registered
 * listener.
 */
package com.veldetro.api.client2;

public interface CredentialsProvider
{
    interface OnRefreshListener
    {
        void onRefresh(String newOauthToken);
    }

    String getPassword();
    void setRefreshListener(OnRefreshListener onRefreshListener);
    String getUsername();
}
