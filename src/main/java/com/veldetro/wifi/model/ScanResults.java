/*
 * Gson target that reads the scan_results array into WifiNetwork objects; the list is null when
 * the key is absent.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScanResults {

    @SerializedName("scan_results")
    private List<WifiNetwork> scanResults;

    public List<WifiNetwork> getScanResults() {
        return scanResults;
    }
}
