/*
 * Supplies the ClientConfig held by the module, via module.getConfig(), with no other inputs; a
 * null config throws NullPointerException.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideConfigFactory implements Factory<ClientConfig> {
    private final NetworkModule module;

    public ProvideConfigFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public ClientConfig get() {
        return Preconditions.checkNotNull(
                module.getConfig(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ClientConfig provideInstance(NetworkModule module) {
        // Delegates to provideConfig, so both static names return the same module.getConfig()
        // result.
        return provideConfig(module);
    }

    public static ClientConfig provideConfig(NetworkModule module) {
        return Preconditions.checkNotNull(
                module.getConfig(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideConfigFactory create(NetworkModule module) {
        // Stores the module; getConfig() is not called until get().
        return new ProvideConfigFactory(module);
    }
}
