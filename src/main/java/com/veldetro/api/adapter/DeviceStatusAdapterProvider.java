/*
 * Dagger factory for DeviceStatusAdapter: get builds a new adapter on each call from the
 * CalendarAdapter the provider supplies then, and the static create and createAdapter let callers
 * build the factory or an adapter without an instance.
 */
package com.veldetro.api.adapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceStatusAdapterProvider implements Factory<DeviceStatusAdapter> {
    private final Provider<CalendarAdapter> calendarAdapterProvider;

    public DeviceStatusAdapterProvider(Provider<CalendarAdapter> calendarAdapterProvider)  {
        this.calendarAdapterProvider = calendarAdapterProvider;
    }

    @Override
    public DeviceStatusAdapter get() {
        return createAdapter(calendarAdapterProvider);
    }

    public static DeviceStatusAdapter createAdapter(Provider<CalendarAdapter> calendarAdapterProvider) {
        return new DeviceStatusAdapter(calendarAdapterProvider.get());
    }

    public static DeviceStatusAdapterProvider create(Provider<CalendarAdapter> calendarAdapterProvider) {
        return new DeviceStatusAdapterProvider(calendarAdapterProvider);
    }
}
