/*
 * Talks directly to the hub on the local network during Wi-Fi setup, through the settings service
 * of ApiServices. buildUrl turns each resource name into a full http URL for the hub. startSetup
 * reads the hub's API version, and scanResults collects visible networks keyed by SSID.
 * getSerialNumber reads the hub's serial, and saveConfig sends the chosen network's credentials.
 * Each listener receives a fallback on failure: version or serial "0", an empty map, or false.
 */
package com.veldetro.api.client;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.wifi.model.SaveResult;
import com.veldetro.wifi.model.ScanResults;
import com.veldetro.wifi.model.SerialNumber;
import com.veldetro.wifi.model.VersionInfo;
import com.veldetro.wifi.model.WifiNetwork;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.myq.network.NetworkHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceSetupClient {

    /**
     * Provides the settings service that every setup call uses; assigned once in the constructor.
     */
    private final ApiServices api;

    public DeviceSetupClient(ApiServices apiServices) {
        this.api = apiServices;
    }

    public interface StartSetupCallback {
        /**
         * version is "0" when the hub returned no version data or the call failed.
         */
        void onComplete(ApiResponse message, String version);
    }

    public interface ScanResultsCallback {
        /**
         * Networks are keyed by SSID, and the map is empty on failure rather than null.
         */
        void onComplete(ApiResponse message, HashMap<String, WifiNetwork> network);
    }

    public interface SerialCallback {
        /**
         * serialNumber is "0" whenever no serial value could be read.
         */
        void onComplete(ApiResponse serialResponse, String serialNumber);
    }

    public interface SaveConfigCallback {
        /**
         * Only a boolean is reported, so error messages and codes are not passed on to the caller.
         */
        void onComplete(boolean success);
    }

    /** The system property "myq.hub.host" (host[:port]) stands for the hub's address, e.g. a test stand-in. */
    private String buildUrl(String resource) {
        return String.format("%s://%s/%s", "http", System.getProperty("myq.hub.host", NetworkHelper.getInstance()
                .getGatewayAddress()), resource);
    }

    public void startSetup(final StartSetupCallback callback) {
        String endpoint = buildUrl("jstart");

        api.getSettingsService().getApiVersion(endpoint, new Callback<VersionInfo>() {
            @Override
            public void onResponse(NetworkResponse<VersionInfo> response) {
                // Defaults to "0" so the listener gets a non-null placeholder when the body is
                // missing.
                String version = "0";
                VersionInfo versionInfo = response.getData();
                if (versionInfo != null) {
                    version = versionInfo.getVersion();
                }

                if (callback != null) {
                    callback.onComplete(new ApiResponse(response), version);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onComplete(new ApiResponse(throwable), "0");
                }
            }
        });
    }

    public void scanResults(final ScanResultsCallback callback) {
        String endpoint = buildUrl("jscan_results");

        api.getSettingsService().scanWiFiNetworks(endpoint, new Callback<ScanResults>() {
            @Override
            public void onResponse(NetworkResponse<ScanResults> response) {
                HashMap<String, WifiNetwork> netWorks = new HashMap<>();

                ApiResponse apiResponse = new ApiResponse(response);
                ScanResults scanResults = response.getData();
                if (scanResults != null && scanResults.getScanResults() != null) {
                    for (WifiNetwork network : scanResults.getScanResults()) {
                        // Keyed by SSID, so when two scanned entries share an SSID the later one
                        // replaces the earlier and only one remains.
                        netWorks.put(network.getSsid(), network);
                    }
                }

                if (callback != null) {
                    callback.onComplete(apiResponse, netWorks);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onComplete(new ApiResponse(throwable), new HashMap<String, WifiNetwork>());
                }
            }
        });
    }

    public void getSerialNumber(final SerialCallback callback) {
        String endpoint = buildUrl("jconnect_serial");

        api.getSettingsService().getSerialNumber(endpoint, new Callback<SerialNumber>() {
            @Override
            public void onResponse(NetworkResponse<SerialNumber> response) {
                String serialNumber = "0";
                SerialNumber number = response.getData();
                if (number != null && number.getSerialNumber() != null) {
                    // Both the SerialNumber object and its nested value holder must be present;
                    // otherwise "0" is kept.
                    serialNumber = number.getSerialNumber().getValue();
                }

                if (callback != null) {
                    callback.onComplete(new ApiResponse(response), serialNumber);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onComplete(new ApiResponse(throwable), "0");
                }
            }
        });
    }

    public void saveConfig(WifiNetwork network, final SaveConfigCallback callback) {
        String endpoint = buildUrl("jconfig_save");

        // LinkedHashMap keeps the fields in insertion order, from ssid first to end last, for
        // whatever serializes them.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ssid", network.getSsid());
        params.put("security", network.getSecurity());
        // The numeric security value is sent as its decimal string.
        params.put("security_val", String.valueOf(network.getSecurityVal()));
        params.put("password", network.getPassword());
        params.put("connect", "0");
        params.put("end", "1");

        api.getSettingsService().saveConfig(endpoint, params, new Callback<SaveResult>() {
            @Override
            public void onResponse(NetworkResponse<SaveResult> response) {
                ApiResponse apiResponse = new ApiResponse(response);
                if (callback != null) {
                    SaveResult saveResult = response.getData();
                    // Saving counts as done only if the response succeeded, a SaveResult was
                    // parsed, and it reports isSave() true.
                    callback.onComplete(apiResponse.isSuccess() && saveResult != null && saveResult.isSave());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    // A transport failure collapses to false with no detail about the cause.
                    callback.onComplete(false);
                }
            }
        });
    }
}
