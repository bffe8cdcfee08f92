/*
 * Supplies the Retrofit.Builder that the module's createRetrofit makes from an OkHttpClient and a
 * Gson value. ApiServiceProvider's methods take such a builder, set its base URL and build from
 * it.
 */
package com.veldetro.api.di;

import com.google.gson.Gson;
import retrofit2.Retrofit;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the Retrofit.Builder value that NetworkModule.createRetrofit builds from the OkHttpClient and the
 * Gson value.
 */
public final class ProvideRetrofitFactory implements Factory<Retrofit.Builder> {
    private final NetworkModule module;

    /**
     * Source of the OkHttpClient, resolved first.
     */
    private final Provider<OkHttpClient> httpClientProvider;

    /**
     * Source of the Gson value, resolved second.
     */
    private final Provider<Gson> gsonProvider;

    public ProvideRetrofitFactory(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<Gson> gsonProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public Retrofit.Builder get() {
        // The client provider is resolved before the Gson provider, both on every get(). A null
        // result throws NullPointerException.
        return Preconditions.checkNotNull(
                module.createRetrofit(httpClientProvider.get(), gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Retrofit.Builder provideRetrofit(
            NetworkModule module,
            OkHttpClient okHttpClient,
            Gson gson) {
        // Same call and null check as get(), for values already resolved.
        return Preconditions.checkNotNull(
                module.createRetrofit(okHttpClient, gson),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Retrofit.Builder provideRetrofit(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<Gson> gsonProvider) {
        // Resolves the client, then Gson, and delegates.
        return provideRetrofit(module, httpClientProvider.get(), gsonProvider.get());
    }

    public static ProvideRetrofitFactory create(
            NetworkModule module,
            Provider<OkHttpClient> httpClientProvider,
            Provider<Gson> gsonProvider) {
        // Stores the arguments; nothing is built until get().
        return new ProvideRetrofitFactory(module, httpClientProvider, gsonProvider);
    }
}
