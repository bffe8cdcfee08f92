/*
 * Supplies a TokenAuthenticator from module.createRequestHandler, which takes a Logger and a
 * ClientConfig in that order; a null result throws NullPointerException. get() resolves both
 * providers each time, and the static overloads take either the values or their providers.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.Logger;
import com.veldetro.api.client2.TokenAuthenticator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideServiceRepositoryFactory implements Factory<TokenAuthenticator> {
    private final NetworkModule module;

    /**
     * Source of the Logger, the first argument to createRequestHandler.
     */
    private final Provider<Logger> loggerProvider;

    /**
     * Source of the ClientConfig, the second argument.
     */
    private final Provider<ClientConfig> configProvider;

    public ProvideServiceRepositoryFactory(
            NetworkModule module,
            Provider<Logger> loggerProvider,
            Provider<ClientConfig> configProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
        this.configProvider = configProvider;
    }

    @Override
    public TokenAuthenticator get() {
        // The Logger is resolved before the config on each get().
        return Preconditions.checkNotNull(
                module.createRequestHandler(loggerProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TokenAuthenticator provideServiceRepository(
            NetworkModule module,
            Logger logger,
            ClientConfig clientConfig) {
        // Same call and null check as get(), for values already resolved.
        return Preconditions.checkNotNull(
                module.createRequestHandler(logger, clientConfig),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TokenAuthenticator provideServiceRepository(
            NetworkModule module,
            Provider<Logger> loggerProvider,
            Provider<ClientConfig> configProvider) {
        // Resolves each provider once and delegates.
        return provideServiceRepository(module, loggerProvider.get(), configProvider.get());
    }

    public static ProvideServiceRepositoryFactory create(
            NetworkModule module,
            Provider<Logger> loggerProvider,
            Provider<ClientConfig> configProvider) {
        // Stores the arguments without resolving them.
        return new ProvideServiceRepositoryFactory(module, loggerProvider, configProvider);
    }
}
