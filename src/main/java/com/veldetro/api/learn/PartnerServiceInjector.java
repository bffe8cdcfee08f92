/*
 * Static setter that replaces the partner API on a PartnerService instance.
 */
package com.veldetro.api.learn;

public final class PartnerServiceInjector {
    public static void setPartnerApi(PartnerService instance,
                                     com.veldetro.api.service.PartnerService partnerApi) {
        instance.partnerApi = partnerApi;
    }
}
