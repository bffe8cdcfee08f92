/*
 * The instance path resolves the Logger provider on each get(). The static helpers take either a
 * Logger or its provider and share one null check.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.Logger;
import okhttp3.logging.HttpLoggingInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the HttpLoggingInterceptor value that NetworkModule.createLoggingInterceptor returns for the injected
 * Logger.
 */
public final class ProvideCacheFactory implements Factory<HttpLoggingInterceptor> {
    private final NetworkModule module;

    private final Provider<Logger> loggerProvider;

    public ProvideCacheFactory(NetworkModule module, Provider<Logger> loggerProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public HttpLoggingInterceptor get() {
        // Calls the module afresh on each get(); a null result throws NullPointerException with
        // the message below.
        return Preconditions.checkNotNull(
                module.createLoggingInterceptor(loggerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static HttpLoggingInterceptor provideCache(NetworkModule module, Logger logger) {
        return Preconditions.checkNotNull(
                module.createLoggingInterceptor(logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static HttpLoggingInterceptor provideCache(NetworkModule module, Provider<Logger> loggerProvider) {
        // Resolves the provider once and delegates to the overload above.
        return provideCache(module, loggerProvider.get());
    }

    public static ProvideCacheFactory create(NetworkModule module, Provider<Logger> loggerProvider) {
        // Only stores the arguments; nothing is resolved until get().
        return new ProvideCacheFactory(module, loggerProvider);
    }
}
