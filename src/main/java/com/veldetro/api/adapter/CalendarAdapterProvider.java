/*
 * Dagger factory for CalendarAdapter: get builds a new adapter on each call with the Logger the
 * provider supplies at that moment, and the static create and createAdapter build the factory or
 * an adapter without an instance.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarAdapterProvider implements Factory<CalendarAdapter> {
    private final Provider<Logger> loggerProvider;

    public CalendarAdapterProvider(Provider<Logger> loggerProvider)  {
        this.loggerProvider = loggerProvider;
    }

    @Override
    public CalendarAdapter get() {
        return createAdapter(loggerProvider);
    }

    public static CalendarAdapter createAdapter(Provider<Logger> loggerProvider) {
        return new CalendarAdapter(loggerProvider.get());
    }

    public static CalendarAdapterProvider create(Provider<Logger> loggerProvider) {
        return new CalendarAdapterProvider(loggerProvider);
    }
}
