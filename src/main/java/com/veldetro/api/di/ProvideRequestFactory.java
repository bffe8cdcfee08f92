/*
 * Builds the Gson value by resolving five adapter providers and passing the adapters, in a fixed
 * order, to the module's createGson. A null Gson throws NullPointerException with the message
 * shown. Instances from create() resolve the providers on each get(). One static overload takes
 * the adapters directly, and the other resolves the providers and delegates to it.
 */
package com.veldetro.api.di;

import com.veldetro.api.adapter.CalendarAdapter;
import com.veldetro.api.adapter.DeviceAdapter;
import com.veldetro.api.adapter.DeviceStatusAdapter;
import com.veldetro.api.adapter.NotificationSubscriptionAdapter;
import com.veldetro.api.adapter.StructureAdapter;
import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the Gson value that NetworkModule.createGson builds from five adapters.
 */
public final class ProvideRequestFactory implements Factory<Gson> {
    private final NetworkModule module;

    /**
     * Supplies the DeviceAdapter, the first argument to createGson.
     */
    private final Provider<DeviceAdapter> uploadProvider;

    /**
     * Supplies the CalendarAdapter, the second argument.
     */
    private final Provider<CalendarAdapter> sessionProvider;

    /**
     * Supplies the NotificationSubscriptionAdapter, the third argument.
     */
    private final Provider<NotificationSubscriptionAdapter> cacheProvider;

    /**
     * Supplies the StructureAdapter, the fourth argument.
     */
    private final Provider<StructureAdapter> tokenProvider;

    /**
     * Supplies the DeviceStatusAdapter, the fifth argument.
     */
    private final Provider<DeviceStatusAdapter> loggerProvider;

    /**
     * Parameters follow createGson's argument order. All five types differ, so swapping two
     * providers fails to compile rather than feeding the wrong adapter.
     */
    public ProvideRequestFactory(
            NetworkModule module,
            Provider<DeviceAdapter> uploadProvider,
            Provider<CalendarAdapter> sessionProvider,
            Provider<NotificationSubscriptionAdapter> cacheProvider,
            Provider<StructureAdapter> tokenProvider,
            Provider<DeviceStatusAdapter> loggerProvider) {
        this.module = module;
        this.uploadProvider = uploadProvider;
        this.sessionProvider = sessionProvider;
        this.cacheProvider = cacheProvider;
        this.tokenProvider = tokenProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public Gson get() {
        // Arguments are evaluated left to right, so the providers are asked in field order each
        // time. One that throws keeps the later ones from being asked.
        return Preconditions.checkNotNull(
                module.createGson(
                        uploadProvider.get(),
                        sessionProvider.get(),
                        cacheProvider.get(),
                        tokenProvider.get(),
                        loggerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Gson provideRequest(
            NetworkModule module,
            DeviceAdapter deviceAdapter,
            CalendarAdapter calendarAdapter,
            NotificationSubscriptionAdapter notificationAdapter,
            StructureAdapter structureAdapter,
            DeviceStatusAdapter deviceStatusAdapter) {
        // Same call and null check as get(), for adapters already in hand.
        return Preconditions.checkNotNull(
                module.createGson(
                        deviceAdapter,
                        calendarAdapter,
                        notificationAdapter,
                        structureAdapter,
                        deviceStatusAdapter),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Gson provideRequest(
            NetworkModule module,
            Provider<DeviceAdapter> uploadProvider,
            Provider<CalendarAdapter> sessionProvider,
            Provider<NotificationSubscriptionAdapter> cacheProvider,
            Provider<StructureAdapter> tokenProvider,
            Provider<DeviceStatusAdapter> loggerProvider) {
        // Resolves each provider once, in field order, and delegates.
        return provideRequest(
                module,
                uploadProvider.get(),
                sessionProvider.get(),
                cacheProvider.get(),
                tokenProvider.get(),
                loggerProvider.get());
    }

    public static ProvideRequestFactory create(
            NetworkModule module,
            Provider<DeviceAdapter> uploadProvider,
            Provider<CalendarAdapter> sessionProvider,
            Provider<NotificationSubscriptionAdapter> cacheProvider,
            Provider<StructureAdapter> tokenProvider,
            Provider<DeviceStatusAdapter> loggerProvider) {
        // Stores the providers; no adapter is resolved until get().
        return new ProvideRequestFactory(
                module, uploadProvider, sessionProvider, cacheProvider, tokenProvider, loggerProvider);
    }
}
