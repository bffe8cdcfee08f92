/*
 * Static setter that replaces the dynamic-URL API a GatewayConfigService sends its gateway
 * requests through.
 */
package com.veldetro.api.learn;

import com.veldetro.api.service.DynamicUrlService;

public final class GatewayConfigServiceInjector {
    public static void setGatewayConfigApi(GatewayConfigService instance,
                                           DynamicUrlService GatewayConfigApi) {
        instance.gatewayConfigApi = GatewayConfigApi;
    }
}
