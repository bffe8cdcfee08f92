package com.veldetro.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for preparing an api web request
 */
public interface ApiRequest {
    /**
     * RestClientV5 calls this with the raw body text of successful responses.
     */
    void deliverRaw(String response);

    /**
     * This is called before the body is parsed, so headers arrive even when parsing fails.
     */
    void setHeaders(Map<String, String> responseHeaders);

    /**
     * Both clients call this for errors, and RestClient also calls it for successes.
     */
    void deliverJson(JSONObject response);

    /**
     * @return a flag indicating whether or not this request contains a json body
     */
    boolean hasBody();

    /**
     * @return the api endpoint associated with this request
     */
    String getEndpoint();

    /**
     * @param endpoint the portion of the request which refers to the api call
     * @return the full url for the request
     */
    String buildUrl(String endpoint);

    /**
     * @return the map of http headers
     */
    Map<String, String> getHeaders();

    /**
     * @return the http method verb associated with this request
     */
    String getMethod();

    /**
     * @return the json request body
     */
    JSONObject getBody() throws JSONException;
}
