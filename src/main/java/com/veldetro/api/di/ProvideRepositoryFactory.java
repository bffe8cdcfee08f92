/*
 * Supplies an AuthInterceptor by passing a ClientConfig to module.createServiceConfig, then
 * rejects a null result with NullPointerException. The config provider is asked on each get(), and
 * the static overloads take either the config or its provider.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.network.AuthInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRepositoryFactory implements Factory<AuthInterceptor> {
    private final NetworkModule module;

    /**
     * Source of the ClientConfig, the only input besides the module.
     */
    private final Provider<ClientConfig> serverConfigProvider;

    public ProvideRepositoryFactory(
            NetworkModule module,
            Provider<ClientConfig> serverConfigProvider) {
        this.module = module;
        this.serverConfigProvider = serverConfigProvider;
    }

    @Override
    public AuthInterceptor get() {
        return Preconditions.checkNotNull(
                module.createServiceConfig(serverConfigProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AuthInterceptor provideRepository(
            NetworkModule module,
            ClientConfig clientConfig) {
        // Same call and null check as get(), for a config already resolved.
        return Preconditions.checkNotNull(
                module.createServiceConfig(clientConfig),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AuthInterceptor provideRepository(
            NetworkModule module,
            Provider<ClientConfig> serverConfigProvider) {
        // Resolves the provider once and delegates.
        return provideRepository(module, serverConfigProvider.get());
    }

    public static ProvideRepositoryFactory create(
            NetworkModule module,
            Provider<ClientConfig> serverConfigProvider) {
        // Stores the arguments without resolving the provider.
        return new ProvideRepositoryFactory(module, serverConfigProvider);
    }
}
