package com.veldetro.api.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Produces the fixed key string of ApiServiceProvider.photoImageKey, which HubService receives
 * wrapped in an AccountToken.
 */
public final class ProvideRetryInterceptorFactory implements Factory<String> {
    private final ApiServiceProvider module;

    public ProvideRetryInterceptorFactory(ApiServiceProvider module) {
        this.module = module;
    }

    @Override
    public String get() {
        return Preconditions.checkNotNull(module.photoImageKey(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideRetryInterceptorFactory create(ApiServiceProvider module) {
        return new ProvideRetryInterceptorFactory(module);
    }
}
