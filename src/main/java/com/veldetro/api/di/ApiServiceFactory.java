/*
 * Builds an AccessTypeService by asking ApiServiceProvider.provideSettingsService for one, given a
 * Retrofit.Builder and a ClientConfig. Both provide and get go through the static Provider
 * overload. That overload resolves both providers at call time and passes the values to the direct
 * overload. DaggerNetworkComponent wraps the result of create in DoubleCheck, so this runs at most
 * once per component.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.AccessTypeService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class ApiServiceFactory implements Factory {
  private final ApiServiceProvider apiProvider;

  private final Provider<Retrofit.Builder> retrofitProvider;

  private final Provider<ClientConfig> configProvider;

  public ApiServiceFactory(
      ApiServiceProvider apiProvider,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    this.apiProvider = apiProvider;
    this.retrofitProvider = retrofitProvider;
    this.configProvider = configProvider;
  }

  public AccessTypeService provide() {
    return provideApiService(apiProvider, retrofitProvider, configProvider);
  }

  @Override
  public Object get() {
    return provide();
  }

  public static AccessTypeService provideApiService(
      ApiServiceProvider instance, Retrofit.Builder retrofit, ClientConfig config) {
    // A null from the module becomes a NullPointerException with this message, so callers never
    // receive null.
    return Preconditions.checkNotNull(
        instance.provideSettingsService(retrofit, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AccessTypeService provideApiService(
      ApiServiceProvider instance,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    // Each call pulls fresh values from both providers; any caching is up to those providers.
    return provideApiService(instance, retrofitProvider.get(), configProvider.get());
  }

  public static ApiServiceFactory create(
      ApiServiceProvider apiProvider,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    return new ApiServiceFactory(apiProvider, retrofitProvider, configProvider);
  }
}
