/*
 * Assembles the OkHttpClient by resolving five providers and handing their values to the module's
 * createOkHttpClient, then rejects a null result with NullPointerException. Three entry points
 * reach that call: get() on an instance from create(), a static overload taking the five values,
 * and a static overload taking the providers, which resolves them and delegates.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.Logger;
import com.veldetro.api.client2.TokenAuthenticator;
import com.veldetro.api.network.AuthInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the OkHttpClient that NetworkModule.createOkHttpClient assembles. Its inputs are the
 * auth interceptor, the HttpLoggingInterceptor value, the TokenAuthenticator, the config and the logger.
 */
public final class ProvideHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;

    /**
     * Supplies the AuthInterceptor, the first argument to createOkHttpClient.
     */
    private final Provider<AuthInterceptor> sessionProvider;

    /**
     * Supplies the HttpLoggingInterceptor, the second argument.
     */
    private final Provider<HttpLoggingInterceptor> cacheProvider;

    /**
     * Supplies the TokenAuthenticator, the third argument.
     */
    private final Provider<TokenAuthenticator> repositoryProvider;

    /**
     * Supplies the ClientConfig, the fourth argument.
     */
    private final Provider<ClientConfig> configProvider;

    /**
     * Supplies the Logger, the fifth argument.
     */
    private final Provider<Logger> loggerProvider;

    /**
     * Takes the module and providers in createOkHttpClient's argument order.
     */
    public ProvideHttpClientFactory(
            NetworkModule module,
            Provider<AuthInterceptor> sessionProvider,
            Provider<HttpLoggingInterceptor> cacheProvider,
            Provider<TokenAuthenticator> repositoryProvider,
            Provider<ClientConfig> configProvider,
            Provider<Logger> loggerProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
        this.cacheProvider = cacheProvider;
        this.repositoryProvider = repositoryProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public OkHttpClient get() {
        // Java evaluates the arguments left to right, so on each get() the providers are resolved
        // in field order before the module builds the client. A provider that throws stops the
        // later ones from being asked.
        return Preconditions.checkNotNull(
                module.createOkHttpClient(
                        sessionProvider.get(),
                        cacheProvider.get(),
                        repositoryProvider.get(),
                        configProvider.get(),
                        loggerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static OkHttpClient provideHttpClient(
            NetworkModule module,
            AuthInterceptor authInterceptor,
            HttpLoggingInterceptor httpCache,
            TokenAuthenticator repository,
            ClientConfig clientConfig,
            Logger logger) {
        // Same call and null check as get(), for values already resolved.
        return Preconditions.checkNotNull(
                module.createOkHttpClient(
                        authInterceptor, httpCache, repository, clientConfig, logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static OkHttpClient provideHttpClient(
            NetworkModule module,
            Provider<AuthInterceptor> sessionProvider,
            Provider<HttpLoggingInterceptor> cacheProvider,
            Provider<TokenAuthenticator> repositoryProvider,
            Provider<ClientConfig> configProvider,
            Provider<Logger> loggerProvider) {
        // Resolves each provider once, in the same order as get(), then delegates.
        return provideHttpClient(
                module,
                sessionProvider.get(),
                cacheProvider.get(),
                repositoryProvider.get(),
                configProvider.get(),
                loggerProvider.get());
    }

    public static ProvideHttpClientFactory create(
            NetworkModule module,
            Provider<AuthInterceptor> sessionProvider,
            Provider<HttpLoggingInterceptor> cacheProvider,
            Provider<TokenAuthenticator> repositoryProvider,
            Provider<ClientConfig> configProvider,
            Provider<Logger> loggerProvider) {
        // Stores the six arguments; no provider is resolved until get().
        return new ProvideHttpClientFactory(
                module,
                sessionProvider,
                cacheProvider,
                repositoryProvider,
                configProvider,
                loggerProvider);
    }
}
