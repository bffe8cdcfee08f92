/*
 * Wraps a Retrofit response with a raw body. The constructor reads the success and error bodies as
 * text, parses the success text into the requested model with the given Gson, and copies the
 * status code, message and headers. Everything is captured once, so the getters never touch the
 * network.
 */
package com.veldetro.api.network;

import com.veldetro.api.client2.Logger;
import com.google.gson.Gson;

import retrofit2.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class NetworkResponse<T> {
   private String body;
   private String errorBody;
   private String message;
   private int statusCode;
   private Map<String, List<String>> headers;
   private T data;

   public NetworkResponse(Response<ResponseBody> response, Class<T> cls, Gson gson,
                          Logger logger) {
      String errorResponseBody = null;
      String responseBody = null;
      try {
         ResponseBody body = response.body();
         // string() reads the whole body into memory and closes it, so this is the only read.
         responseBody = body != null ? body.string() : null;
         if (response.errorBody() != null) {
            errorResponseBody = response.errorBody().string();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Parsing runs only when body() gave text. Otherwise getData() returns null.
      if (responseBody != null) {
         this.body = responseBody;
         try {
            this.data = gson.fromJson(this.body, cls);
         } catch (Exception ex) {
            logger.logException("GenericNetworkResponse", String.format(
                    "Parse response from url %s into model of type %s",
                    response.raw().request().url().toString(),
                    cls.getCanonicalName()), ex);
            // After logging the URL and target class, the parse error is rethrown, so no
            // NetworkResponse is built for malformed JSON.
            throw ex;
         }
      }
      this.errorBody = errorResponseBody;
      this.statusCode = response.code();
      this.message = response.message();
      this.headers = response.headers().toMultimap();
   }

   public boolean isSuccessful() {
      // Covers 200 to 299 only, so 204 counts and 304 does not. It checks the code, not whether
      // data parsed.
      return statusCode >= 200 && statusCode < 300;
   }

   public T getData() {
      return data;
   }

   public String getErrorBody() {
      return errorBody;
   }

   public int getStatusCode() {
      return statusCode;
   }

   public String getMessage() {
      return message;
   }

   public Map<String, List<String>> getHeaders() {
      return headers;
   }
}
