/*
 * Links third-party partners to the user: listing, linking, unlinking, and two OAuth steps. In one
 * step a partner client asks for consent; in the other, authorization completes with a code. Each
 * method forwards its strings to the partner API and parses the reply through executeCall.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.partner.AuthInfo;
import com.veldetro.api.partner.PartnerList;
import com.veldetro.api.partner.StatusResult;
import java.util.Map;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class PartnerService extends BaseApiService {

    @Inject
    com.veldetro.api.service.PartnerService partnerApi;

    public PartnerService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * Only the partner identifier is sent; the reply carries AuthInfo for starting the link.
     */
    public void linkPartner(String partner, Callback<AuthInfo> callback) {
        Call<ResponseBody> call = partnerApi.linkPartner(partner);
        executeCall(call, callback, AuthInfo.class, "linkPartner");
    }

    /**
     * state, code and codeVerifier pass through unchanged after accountId and partner. All five
     * are Strings, so swapping two of them still compiles, and argument order must be kept.
     */
    public void authorizePartnerWithOauth(String accountId,
                                          String partner,
                                          String state,
                                          String code,
                                          String codeVerifier,
                                          Callback<StatusResult> callback) {
        Call<ResponseBody> call = partnerApi
                .getOAuthAuthorization(accountId, partner, state, code, codeVerifier);
        executeCall(call, callback, StatusResult.class, "authorizePartnerWithOauth");
    }

    /** A partner client asks for the user's consent; the reply carries the code and the state. */
    public void authorize(String responseType, String clientId, String scope, String redirectUri, String state,
                          Callback<StatusResult> callback) {
        Call<ResponseBody> call = partnerApi.authorize(responseType, clientId, scope, redirectUri, state);
        executeCall(call, callback, StatusResult.class, "authorize");
    }

    /**
     * The query map is forwarded as given; the reply parses into PartnerList.
     */
    public void getPartnerList(Map<String, String> queries,
                               Callback<PartnerList> callback) {
        Call<ResponseBody> call = partnerApi.getPartners(queries);
        executeCall(call, callback, PartnerList.class, "getPartnerList");
    }

    /**
     * Takes the partner id alone, with no account id.
     */
    public void unlinkPartner(String partnerId, Callback<Void> callback) {
        Call<ResponseBody> call = partnerApi.unlinkPartner(partnerId);
        executeCall(call, callback, Void.class, "unlinkPartner");
    }
}
