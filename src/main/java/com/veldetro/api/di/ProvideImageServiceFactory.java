/*
 * Supplies an AccountService proxy built by ApiServiceProvider.provideAccountService from a
 * Retrofit.Builder and a ClientConfig. Instances resolve both providers on every get(), and the
 * static overloads take either the values or the providers. That call sets the base URL on the
 * builder it is given.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.AccountService;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AccountService. Despite the class name, it delegates to
 * ApiServiceProvider.provideAccountService with the shared Retrofit.Builder and the ClientConfig.
 */
public final class ProvideImageServiceFactory implements Factory<AccountService> {
    /**
     * The ApiServiceProvider whose provideAccountService does the work; that class has no fields
     * of its own.
     */
    private final ApiServiceProvider apiProvider;

    /**
     * Source of the Retrofit.Builder; each get() asks it again.
     */
    private final Provider<Retrofit.Builder> retrofitProvider;

    /**
     * Source of the ClientConfig, passed on unchanged.
     */
    private final Provider<ClientConfig> configProvider;

    public ProvideImageServiceFactory(
            ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public AccountService get() {
        // The Retrofit.Builder provider is resolved before the config provider on each get(). A null service
        // throws NullPointerException before it reaches an injection site.
        return Preconditions.checkNotNull(
                apiProvider.provideAccountService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AccountService provideImageService(
            ApiServiceProvider apiProvider,
            Retrofit.Builder retrofit,
            ClientConfig config) {
        // Same null check as get(), without providers.
        return Preconditions.checkNotNull(
                apiProvider.provideAccountService(retrofit, config),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AccountService provideImageService(
            ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        // Resolves the builder before the config, then delegates.
        return provideImageService(apiProvider, retrofitProvider.get(), configProvider.get());
    }

    public static ProvideImageServiceFactory create(
            ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        // Stores the three arguments; nothing is built until get().
        return new ProvideImageServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
