package com.veldetro.api;

import java.util.Map;

/**
 * Sends content (CMS) requests with their query parameters through the v4 REST client.
 */
public final class CmsContentClient {
    private static final CmsContentClient instance = new CmsContentClient();

    public static CmsContentClient getRequestQueue() {
        return instance;
    }

    public void requestContent(HttpRequest request, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addParam(param.getKey(), param.getValue());
        }
        RestClient.getInstance().onRequest(request);
    }
}
