/*
 * Dagger factory for StructureAdapter: get builds a new adapter on each call with the Logger the
 * provider supplies then, and the static create and createAdapter build the factory or an adapter
 * without an instance.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StructureAdapterProvider implements Factory<StructureAdapter> {
    private final Provider<Logger> loggerProvider;

    public StructureAdapterProvider(Provider<Logger> loggerProvider)  {
        this.loggerProvider = loggerProvider;
    }

    @Override
    public StructureAdapter get() {
        return createAdapter(loggerProvider);
    }

    public static StructureAdapter createAdapter(Provider<Logger> loggerProvider) {
        return new StructureAdapter(loggerProvider.get());
    }

    public static StructureAdapterProvider create(Provider<Logger> loggerProvider) {
        return new StructureAdapterProvider(loggerProvider);
    }
}
