package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.EventHistoryService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces the EventHistoryService from ApiServiceProvider.provideFeedService with the Retrofit builder and the client config;
 * the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ProvideEventHistoryServiceFactory implements Factory<EventHistoryService> {
    private final ApiServiceProvider apiProvider;

    private final Provider<Retrofit.Builder> retrofitProvider;

    private final Provider<ClientConfig> configProvider;

    public ProvideEventHistoryServiceFactory(ApiServiceProvider apiProvider, Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public EventHistoryService get() {
        return Preconditions.checkNotNull(
                apiProvider.provideFeedService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideEventHistoryServiceFactory create(ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider, Provider<ClientConfig> configProvider) {
        return new ProvideEventHistoryServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
