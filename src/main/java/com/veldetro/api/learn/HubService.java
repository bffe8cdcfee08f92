/*
 * Holds an injected AccountToken and AccountMarker, filled after the base constructor's injection,
 * and defines no request methods.
 */
package com.veldetro.api.learn;

import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.account.AccountToken;
import com.veldetro.api.service.AccountMarker;
import javax.inject.Inject;

public class HubService extends BaseApiService {

    @Inject
    AccountToken hubConfig;
    @Inject
    AccountMarker hubApi;

    public HubService() {
        NetworkComponentHolder.getInstance().inject(this);
    }
}
