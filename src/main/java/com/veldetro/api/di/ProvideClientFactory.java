/*
 * Supplies a BenchmarkTracker from NetworkModule.createLogSink, given a Logger that is taken from
 * a provider on each get() or passed straight to the static helpers. A null tracker throws
 * NullPointerException.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.Logger;
import com.veldetro.api.learn.benchmark.BenchmarkTracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideClientFactory implements Factory<BenchmarkTracker> {
    private final NetworkModule module;

    private final Provider<Logger> provider;

    public ProvideClientFactory(NetworkModule module, Provider<Logger> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public BenchmarkTracker get() {
        return Preconditions.checkNotNull(
                module.createLogSink(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same null check as get(), for callers that already hold a Logger.
     */
    public static BenchmarkTracker provideClient(NetworkModule module, Logger logger) {
        return Preconditions.checkNotNull(
                module.createLogSink(logger),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BenchmarkTracker provideClient(NetworkModule module, Provider<Logger> provider) {
        // Resolves the provider once and delegates.
        return provideClient(module, provider.get());
    }

    public static ProvideClientFactory create(NetworkModule module, Provider<Logger> provider) {
        // Stores the module and provider without resolving either.
        return new ProvideClientFactory(module, provider);
    }
}
