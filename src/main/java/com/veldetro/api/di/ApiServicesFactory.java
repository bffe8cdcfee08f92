package com.veldetro.api.di;

import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.TokenAuthenticator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces the ApiServices from ApiServiceProvider.createAlbumRepository with the token
 * authenticator; the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ApiServicesFactory implements Factory<ApiServices> {
    private final ApiServiceProvider module;

    private final Provider<TokenAuthenticator> authenticatorProvider;

    public ApiServicesFactory(ApiServiceProvider module,
            Provider<TokenAuthenticator> authenticatorProvider) {
        this.module = module;
        this.authenticatorProvider = authenticatorProvider;
    }

    @Override
    public ApiServices get() {
        return Preconditions.checkNotNull(module.createAlbumRepository(authenticatorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiServicesFactory create(ApiServiceProvider module,
            Provider<TokenAuthenticator> authenticatorProvider) {
        return new ApiServicesFactory(module, authenticatorProvider);
    }
}
