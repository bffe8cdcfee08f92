/*
 * Dagger factory for NotificationSubscriptionAdapter: get builds a new adapter on each call with
 * the Logger the provider supplies at that moment, and the static create and createAdapter let
 * callers build the factory or an adapter without needing an instance.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.client2.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSubscriptionAdapterProvider implements Factory<NotificationSubscriptionAdapter> {
    private final Provider<Logger> loggerProvider;

    public NotificationSubscriptionAdapterProvider(Provider<Logger> loggerProvider)  {
        this.loggerProvider = loggerProvider;
    }

    @Override
    public NotificationSubscriptionAdapter get() {
        return createAdapter(loggerProvider);
    }

    public static NotificationSubscriptionAdapter createAdapter(Provider<Logger> loggerProvider) {
        return new NotificationSubscriptionAdapter(loggerProvider.get());
    }

    public static NotificationSubscriptionAdapterProvider create(Provider<Logger> loggerProvider) {
        return new NotificationSubscriptionAdapterProvider(loggerProvider);
    }
}
