/*
 * Overrides the partner and authorization calls of CameraClient so they go through the
 * notification service of ApiServices instead of queued HttpRequest objects, while getCameras and
 * setCameraNotifications are inherited unchanged. Each method passes the service a Callback. Its
 * onResponse wraps the NetworkResponse in an ApiResponse, and its onFailure wraps the Throwable.
 * Either way it reports the error message and return code to the caller's listener. When the
 * response carries no data object, empty values are substituted: an empty partner list, an empty
 * URL, or empty code and state.
 */
package com.veldetro.api.client;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.partner.AuthInfo;
import com.veldetro.api.partner.Partner;
import com.veldetro.api.partner.PartnerList;
import com.veldetro.api.partner.StatusResult;
import com.veldetro.api.network.NetworkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApiCameraClient extends CameraClient {
    /**
     * Source of the notification service used by all four overridden calls; assigned once in the
     * constructor.
     */
    private final ApiServices api;

    public ApiCameraClient(ApiServices apiServices) {
        this.api = apiServices;
    }

    @Override
    public void getPartnerList(final PartnerListCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The partner list request sends one query parameter, a fixed brandId of "2".
        params.put("brandId", String.valueOf(2));

        api.getNotificationService().getPartnerList(params, new Callback<PartnerList>() {
            @Override
            public void onResponse(NetworkResponse<PartnerList> response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // getData can be null, for example when there is no parsed body; the next lines
                // then fall back to a new empty list.
                PartnerList partnerList = response.getData();

                if (callback != null) {
                    ArrayList<Partner> partners = partnerList != null ? partnerList.getPartners() : new ArrayList<Partner>();
                    callback.onGetPartnersComplete(apiResponse.getErrorMessage(), apiResponse.getReturnCode(), partners);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    ApiResponse apiResponse = new ApiResponse(throwable);
                    // On a transport failure no data exists, so the listener receives an empty
                    // list together with the message and code derived from the throwable.
                    callback.onGetPartnersComplete(apiResponse.getErrorMessage(), apiResponse.getReturnCode(), new ArrayList<Partner>());
                }
            }
        });
    }

    @Override
    public void deletePartner(String partnerId, final ResultCallback callback) {
        // Deleting a partner maps to the service's unlink call; only the message and return code
        // come back, with no body.
        api.getNotificationService().unlinkPartner(partnerId, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> response) {
                if (callback != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    callback.onResult(apiResponse.getErrorMessage(), apiResponse.getReturnCode());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    ApiResponse apiResponse = new ApiResponse(throwable);
                    callback.onResult(apiResponse.getErrorMessage(), apiResponse.getReturnCode());
                }
            }
        });
    }

    @Override
    public void getStartAuthRequest(String partnerId, final StartAuthCallback callback) {
        api.getNotificationService().linkPartner(partnerId, new Callback<AuthInfo>() {
            @Override
            public void onResponse(NetworkResponse<AuthInfo> response) {
                if (callback != null) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    AuthInfo authInfo = response.getData();
                    // Substitutes an empty string when no AuthInfo is returned. CameraClient's
                    // version can instead pass null when parsing the URL fails.
                    String url = authInfo != null ? authInfo.getAuthenticationUrl() : "";

                    callback.onStartAuthRequestComplete(apiResponse.getErrorMessage(),
                            apiResponse.getReturnCode(), url);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ApiResponse apiResponse = new ApiResponse(throwable);
                callback.onStartAuthRequestComplete(apiResponse.getErrorMessage(),
                        apiResponse.getReturnCode(), "");
            }
        });
    }

    @Override
    public void authorize(String responseType, String clientId, String scope, String redirectUri, String state, final AuthCallback callback) {
        api.getNotificationService().authorize(responseType, clientId, scope, redirectUri, state, new Callback<StatusResult>() {
            @Override
            public void onResponse(NetworkResponse<StatusResult> response) {
                ApiResponse apiResponse = new ApiResponse(response);

                if (callback != null) {
                    StatusResult status = response.getData();
                    // Completion requires both a successful ApiResponse and a non-null
                    // StatusResult. For example, a successful reply with no body yields false,
                    // with empty code and state.
                    callback.onAuthComplete(apiResponse.isSuccess() && status != null, apiResponse.getErrorMessage(),
                            status != null ? status.getCode() : "", status != null ? status.getState() : "");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ApiResponse apiResponse = new ApiResponse(throwable);

                if (callback != null) {
                    // No StatusResult exists on failure, so code and state are always empty
                    // strings here.
                    callback.onAuthComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), "", "");
                }
            }
        });
    }
}
