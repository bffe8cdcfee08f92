/*
 * Supplies the parts of the HTTP stack from one ClientConfig, CredentialsProvider and Logger.
 * These are an auth interceptor, a token authenticator, a body-level logging interceptor, a Gson
 * with the type adapters, an OkHttpClient, and a Retrofit.Builder using that client and Gson.
 * createOkHttpClient assembles the client: it adds optional interceptors according to config flags
 * and, for TLS, chooses between a PinnedKeyTrustManager and the platform trust store.
 * provideLogger falls back to a NoOpLogger when no logger was given.
 */
package com.veldetro.api.di;

import android.annotation.SuppressLint;
import android.util.Log;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.CredentialsProvider;
import com.veldetro.api.client2.Logger;
import com.veldetro.api.client2.NoOpLogger;
import com.veldetro.api.client2.TokenAuthenticator;
import com.veldetro.api.learn.benchmark.BenchmarkTracker;
import com.veldetro.api.account.model.RoleList;
import com.veldetro.api.device.Device;
import com.veldetro.api.event.CameraEvent;
import com.veldetro.schedule.model.Schedule;
import com.veldetro.schedule.model.ScheduleRule;
import com.veldetro.wifi.model.WifiNetwork;
import com.veldetro.api.network.AuthInterceptor;
import com.veldetro.api.adapter.ActionAdapter;
import com.veldetro.api.adapter.CalendarAdapter;
import com.veldetro.api.adapter.DateAdapter;
import com.veldetro.api.adapter.DeviceAdapter;
import com.veldetro.api.adapter.DeviceStatusAdapter;
import com.veldetro.api.adapter.NotificationSubscriptionAdapter;
import com.veldetro.api.adapter.StructureAdapter;
import com.veldetro.api.adapter.SubscriptionSetAdapter;
import com.veldetro.api.adapter.WifiNetworkAdapter;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {
  private final ClientConfig config;
  private final CredentialsProvider credentials;
  /**
   * Not final, because provideLogger replaces a null logger with a NoOpLogger on its first call.
   */
  private Logger logger;

  public NetworkModule(ClientConfig config, CredentialsProvider credentials, Logger logger) {
    this.config = config;
    this.credentials = credentials;
    this.logger = logger;
  }

  private static void log(Logger logger, String message) {
    logger.verbose("NetworkFramework", message);
  }

  /**
   * Installs the given trust manager through a TLS SSLContext with no client key managers and the
   * default random source. On failure it only logs and leaves the builder's socket factory
   * unchanged, so the client is still built.
   */
  private void configureTls(
      X509TrustManager trustManager, OkHttpClient.Builder builder, Logger logger) {
    TrustManager[] trustManagers = new TrustManager[] {trustManager};

    try {
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, trustManagers, null);
      builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
    } catch (GeneralSecurityException e) {
      logger.debug("NetworkModule", "TLS failed" + Log.getStackTraceString(e));
    }
  }

  /**
   * A null KeyStore makes the factory use the platform's default trust store; the first
   * X509TrustManager found is returned, and if there is none an exception is thrown.
   */
  private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
    TrustManagerFactory factory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    throw new GeneralSecurityException("No X509TrustManager available");
  }

  // Uses the platform's default certificate and host name checks; used when pinning is not enabled.
  private void configureSsl(OkHttpClient.Builder builder, Logger logger) {
    try {
      configureTls(defaultTrustManager(), builder, logger);
    } catch (GeneralSecurityException e) {
      logger.debug("NetworkModule", "TLS failed" + Log.getStackTraceString(e));
    }
  }

  AuthInterceptor createServiceConfig(ClientConfig configuration) {
    return new AuthInterceptor(configuration);
  }

  /**
   * Stores the NoOpLogger it creates, so every later call returns the same non-null instance.
   */
  Logger provideLogger() {
    if (logger == null) {
      logger = new NoOpLogger();
    }
    return logger;
  }

  /**
   * The config parameter shadows the field; the credentials always come from this module.
   */
  TokenAuthenticator createRequestHandler(Logger logger, ClientConfig config) {
    return new TokenAuthenticator(config, logger, credentials);
  }

  Gson createGson(
      DeviceAdapter propertyAdapter,
      CalendarAdapter calendarAdapter,
      NotificationSubscriptionAdapter ruleAdapter,
      StructureAdapter structureAdapter,
      DeviceStatusAdapter eventAdapter) {
    // Lenient mode accepts some malformed JSON. registerTypeAdapter matches exact types only,
    // which is why Calendar and GregorianCalendar are registered separately with the same adapter.
    return new GsonBuilder()
        .setLenient()
        .registerTypeAdapter(Date.class, new DateAdapter())
        .registerTypeAdapter(Calendar.class, calendarAdapter)
        .registerTypeAdapter(GregorianCalendar.class, calendarAdapter)
        .registerTypeAdapter(Device.class, propertyAdapter)
        .registerTypeAdapter(ScheduleRule.class, ruleAdapter)
        .registerTypeAdapter(Schedule.class, structureAdapter)
        .registerTypeAdapter(RoleList.class, new SubscriptionSetAdapter())
        .registerTypeAdapter(RoleList.Role.class, new ActionAdapter())
        .registerTypeAdapter(CameraEvent.class, eventAdapter)
        .registerTypeAdapter(WifiNetwork.class, new WifiNetworkAdapter())
        .create();
  }

  /**
   * No base URL is set here, and Retrofit's build fails without one, so callers must add it first.
   */
  public Retrofit.Builder createRetrofit(OkHttpClient httpClient, Gson gson) {
    Retrofit.Builder retrofit =
        new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient);
    return retrofit;
  }

  HttpLoggingInterceptor createLoggingInterceptor(Logger logger) {
    // BODY level passes headers and full request and response bodies to the given logger, at
    // verbose level under the tag NetworkFramework.
    return new HttpLoggingInterceptor(
            message -> {
              log(logger, message);
            })
        .setLevel(HttpLoggingInterceptor.Level.BODY);
  }

  /**
   * Protected so a subclass can change the base builder. Timeouts are in seconds, so a
   * connectTimeout of 30 means 30 s. OkHttp consults the authenticator when a response carries an
   * authentication challenge.
   */
  protected OkHttpClient.Builder createOkHttpBuilder(AuthInterceptor interceptor,
                                    TokenAuthenticator handler,
                                    ClientConfig config) {
    return new OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(config.readTimeout, TimeUnit.SECONDS)
            .authenticator(handler);
  }

  OkHttpClient createOkHttpClient(
      AuthInterceptor serviceConfig,
      HttpLoggingInterceptor logInterceptor,
      TokenAuthenticator requestHandler,
      ClientConfig config, Logger logger) {
    // Application interceptors run in the order they are added, so the logging interceptor sees
    // each request after the auth interceptor has changed it.
    OkHttpClient.Builder builder = createOkHttpBuilder(serviceConfig, requestHandler, config);

    if (config.cacheEnabled) {
      builder.addInterceptor(logInterceptor);
    }

    // Added as a network interceptor, Stetho sees each request as it goes out on the connection.
    if (config.logEnabled) {
      builder.addNetworkInterceptor(new StethoInterceptor());
    }

    // When secure is set, certificates are checked by PinnedKeyTrustManager; otherwise the
    // platform's default trust store is used.
    if (config.secure) configureTls(new PinnedKeyTrustManager(logger), builder, logger);
    else configureSsl(builder, logger);

    return builder.build();
  }

  ClientConfig getConfig() {
    return config;
  }

  BenchmarkTracker createLogSink(Logger logger) {
    return new BenchmarkTracker(logger);
  }
}
