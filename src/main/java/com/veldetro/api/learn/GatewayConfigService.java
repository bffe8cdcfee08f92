/*
 * Talks to a gateway through the dynamic-URL API. Each method passes a caller-given host or URL
 * string, and saveConfig also passes a query map. The replies are parsed into the Wi-Fi model
 * classes.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.wifi.model.SaveResult;
import com.veldetro.wifi.model.ScanResults;
import com.veldetro.wifi.model.SerialNumber;
import com.veldetro.wifi.model.VersionInfo;
import com.veldetro.api.service.DynamicUrlService;
import java.util.Map;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class GatewayConfigService extends BaseApiService {

    @Inject
    DynamicUrlService gatewayConfigApi;

    public GatewayConfigService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * hubHost is handed to the API unchanged; this class builds no address from it, so the caller
     * supplies the form the API expects.
     */
    public void getApiVersion(String hubHost, Callback<VersionInfo> callback) {
        Call<ResponseBody> call = gatewayConfigApi.fetchFromUrl(hubHost);
        executeCall(call, callback, VersionInfo.class, "getApiVersion");

    }

    /**
     * Configuration values travel in the queries map rather than in a body; the reply parses into
     * SaveResult.
     */
    public void  saveConfig(String url, Map<String, String> queries,
                            Callback<SaveResult> callback) {
        Call<ResponseBody> call = gatewayConfigApi.fetchFromUrlWithQuery(url, queries);
        executeCall(call, callback, SaveResult.class, "saveConfig");
    }

    public void scanWiFiNetworks(String hub, Callback<ScanResults> callback) {
        Call<ResponseBody> call = gatewayConfigApi.fetchLinkedUrl(hub);
        executeCall(call, callback, ScanResults.class, "scanWiFiNetworks");
    }

    public void getSerialNumber(String hub, Callback<SerialNumber> callback) {
        Call<ResponseBody> call = gatewayConfigApi.fetchOtherUrl(hub);
        executeCall(call, callback, SerialNumber.class, "getSerialNumber");
    }
}
