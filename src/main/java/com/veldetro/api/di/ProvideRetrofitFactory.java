package com.veldetro.api.di;

import com.google.e.f_2;
import h.m.a_2;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the a_2 value that NetworkModule.createRetrofit builds from the OkHttpClient and the
 * f_2 value.
 */
public final class ProvideRetrofitFactory implements Factory<a_2> {
    private final NetworkModule module;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<f_2> gsonProvider;

    public ProvideRetrofitFactory(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<f_2> gsonProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public a_2 get() {
        // The client provider is resolved before the f_2 provider, both on every get(). A null
        // result throws NullPointerException.
        return Preconditions.checkNotNull(
                module.createRetrofit(httpClientProvider.get(), gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a_2 provideRetrofit(
            NetworkModule module,
            OkHttpClient okHttpClient,
            f_2 gson) {
        return Preconditions.checkNotNull(
                module.createRetrofit(okHttpClient, gson),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Resolves in the same order as get(), then delegates to the checked overload.
     */
    public static a_2 provideRetrofit(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<f_2> gsonProvider) {
        return provideRetrofit(module, httpClientProvider.get(), gsonProvider.get());
    }

    public static ProvideRetrofitFactory create(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<f_2> gsonProvider) {
        return new ProvideRetrofitFactory(module, httpClientProvider, gsonProvider);
    }
}
