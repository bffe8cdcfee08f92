/*
 * Supplies the Logger from module.provideLogger(), with no other inputs, through get() or through
 * two static names that share one null check.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.Logger;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideLoggerFactory implements Factory<Logger> {
    private final NetworkModule module;

    public ProvideLoggerFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public Logger get() {
        return Preconditions.checkNotNull(
                module.provideLogger(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Logger provideLogger2(NetworkModule module) {
        // Delegates to provideLogger, so the two names give the same result.
        return provideLogger(module);
    }

    public static Logger provideLogger(NetworkModule module) {
        return Preconditions.checkNotNull(
                module.provideLogger(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideLoggerFactory create(NetworkModule module) {
        // Stores the module; provideLogger() runs on each get().
        return new ProvideLoggerFactory(module);
    }
}
