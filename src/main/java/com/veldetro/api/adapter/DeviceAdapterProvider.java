/*
 * Dagger factory for DeviceAdapter: get builds a new adapter on each call with the Logger the
 * provider supplies then, and the static create and createAdapter build the factory or an adapter
 * without an instance.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceAdapterProvider implements Factory<DeviceAdapter> {
    private final Provider<Logger> loggerProvider;

    public DeviceAdapterProvider(Provider<Logger> loggerProvider)  {
        this.loggerProvider = loggerProvider;
    }

    @Override
    public DeviceAdapter get() {
        return createAdapter(loggerProvider);
    }

    public static DeviceAdapter createAdapter(Provider<Logger> loggerProvider) {
        return new DeviceAdapter(loggerProvider.get());
    }

    public static DeviceAdapterProvider create(Provider<Logger> loggerProvider) {
        return new DeviceAdapterProvider(loggerProvider);
    }
}
