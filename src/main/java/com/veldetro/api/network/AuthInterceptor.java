/*
 * OkHttp interceptor that copies each outgoing request and adds headers from the shared
 * ClientConfig: the configured map first, then SecurityToken, then a bearer Authorization header.
 * The config is read on every request, so token changes apply from the next call.
 */
package com.veldetro.api.network;

import android.text.TextUtils;

import com.veldetro.api.client2.ClientConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

   private final ClientConfig config;

   public AuthInterceptor(ClientConfig config) {
      this.config = config;
   }

   @Override
   public Response intercept(Interceptor.Chain chain) throws IOException {
      Request.Builder builder = chain.request().newBuilder();
      Map<String, String> tokenMap = config.headers;
      if (tokenMap != null) {
         // add the configured headers
         for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
            // addHeader appends rather than replaces, so a name already on the request is sent
            // twice.
            builder.addHeader(entry.getKey(), entry.getValue());
         }
      }

      final String securityToken = config.getToken();
      final String authToken = config.getAccessToken();
      if (!TextUtils.isEmpty(securityToken)) {
         builder.addHeader("SecurityToken", securityToken);
      }
      if (!TextUtils.isEmpty(authToken) && config.isValidated()) {
         builder.addHeader("Authorization", bearerHeader(authToken));
      }
      return chain.proceed(builder.build());
   }

   /**
    * For the token abc this yields "Bearer abc".
    */
   public static String bearerHeader(String token) {
      return "Bearer " + token;
   }

}
