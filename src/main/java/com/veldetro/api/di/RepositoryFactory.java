/*
 * Builds a UserService from the service package by asking ApiServiceProvider.provideAlbumService
 * for one, given a Retrofit.Builder and a ClientConfig. Both provide and get go through the static
 * Provider overload. That overload reads both providers at call time and passes the values to the
 * direct overload. DaggerNetworkComponent wraps the result of create in DoubleCheck, so the
 * service is built at most once per component.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class RepositoryFactory implements Factory {
  private final ApiServiceProvider apiProvider;

  private final Provider<Retrofit.Builder> retrofitProvider;

  private final Provider<ClientConfig> configProvider;

  public RepositoryFactory(
      ApiServiceProvider apiProvider,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    this.apiProvider = apiProvider;
    this.retrofitProvider = retrofitProvider;
    this.configProvider = configProvider;
  }

  public UserService provide() {
    return provideRepository(apiProvider, retrofitProvider, configProvider);
  }

  @Override
  public Object get() {
    return provide();
  }

  public static UserService provideRepository(
      ApiServiceProvider instance, Retrofit.Builder retrofit, ClientConfig config) {
    // A null from the module is turned into a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(
        instance.provideAlbumService(retrofit, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserService provideRepository(
      ApiServiceProvider instance,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    // Both providers are read on each call; this factory itself holds no built service.
    return provideRepository(instance, retrofitProvider.get(), configProvider.get());
  }

  public static RepositoryFactory create(
      ApiServiceProvider apiProvider,
      Provider<Retrofit.Builder> retrofitProvider,
      Provider<ClientConfig> configProvider) {
    return new RepositoryFactory(apiProvider, retrofitProvider, configProvider);
  }
}
