/*
 * Static setter that replaces the event history API on an EventHistoryService, overriding
 * constructor injection.
 */
package com.veldetro.api.learn;

public final class EventHistoryServiceInjector {
    public static void setEventHistoryApi(EventHistoryService instance,
                                          com.veldetro.api.service.EventHistoryService eventHistoryApi) {
        instance.eventHistoryApi = eventHistoryApi;
    }
}
