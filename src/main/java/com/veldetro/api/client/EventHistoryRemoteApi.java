/*
 * Replaces three of the base class's HTTP calls with requests through the EventHistoryService from
 * ApiServices, keyed by the account id read from the app state at call time. The paged fetch and
 * the delete send the same filter string. Replies become ApiResponse objects and, on success,
 * HistoryItem lists. getEventHistory is not overridden, so it still goes through the base class's
 * RequestManager path.
 */
package com.veldetro.api.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.event.CameraEvent;
import com.veldetro.api.event.CameraEventList;
import com.veldetro.api.learn.EventHistoryService;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.myq.device.HistoryItem;

public class EventHistoryRemoteApi extends EventHistoryApi
{
    /**
     * Supplies the EventHistoryService on each call.
     */
    private final ApiServices api;

    public EventHistoryRemoteApi(final ApiServices api)
    {
        this.api = api;
    }

    @Override
    public void getEventHistoryPage(final int pageNumber, final int pageSize, final EventHistoryApi.EventCallback callback)
    {
        final String accountId = AppServices.getAppState().getAccountId();

        // Paging values travel as strings in a query map alongside the filter.
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("filter", "myqdevices,scenes,nestdevices,cameras");

        final EventHistoryService doorService = api.getDoorService();

        doorService.getEventsHistory(accountId, params, new Callback<CameraEventList>()
        {

            @Override
            public void onResponse(NetworkResponse<CameraEventList> response)
            {
                ArrayList<HistoryItem> eventHistoryList = new ArrayList<>();
                final ApiResponse responseData = new ApiResponse(response);

                // isSuccess is judged on the wrapped response; on an error reply the callback
                // still gets an empty list, not null.
                if (responseData.isSuccess())
                    eventHistoryList = HistoryItem.createList(response.getData());

                if (callback != null)
                {
                    // The token is set only when a callback exists to receive it, and it holds the
                    // account id.
                    responseData.setSecurityToken(accountId);
                    callback.onEventComplete(responseData, eventHistoryList);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                if (callback != null)
                {
                    final ApiResponse responseData = new ApiResponse(throwable);
                    responseData.setSecurityToken(accountId);
                    // Transport failures also produce an empty list, so callers of the paged fetch
                    // never receive a null history.
                    callback.onEventComplete(responseData, new ArrayList<HistoryItem>());
                }
            }

        });
    }

    @Override
    public void getEvent(final String eventId, final EventHistoryApi.EventCallback callback)
    {
        final String accountId = AppServices.getAppState().getAccountId();

        final EventHistoryService doorService = api.getDoorService();

        doorService.getEventHistory(accountId, eventId, new Callback<CameraEvent>()
        {

            @Override
            public void onResponse(NetworkResponse<CameraEvent> response)
            {
                ArrayList<HistoryItem> eventHistoryList = new ArrayList<>();
                final ApiResponse responseData = new ApiResponse(response);

                // A successful reply yields a one-element list; otherwise the list stays empty.
                if (responseData.isSuccess())
                    eventHistoryList.add(HistoryItem.create(response.getData()));

                if (callback != null)
                {
                    // Unlike the paged call, no token is set on this response.
                    callback.onEventComplete(responseData, eventHistoryList);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                if (callback != null)
                {
                    final ApiResponse responseData = new ApiResponse(throwable);
                    // Failure also gives an empty list rather than null.
                    callback.onEventComplete(responseData, new ArrayList<HistoryItem>());
                }
            }

        });
    }

    @Override
    public void deleteEventHistory(final EventHistoryApi.EventCallback callback)
    {
        Map<String, String> params = new HashMap<>();
        // Sends the same filter string as the paged fetch.
        params.put("filter", "myqdevices,scenes,nestdevices,cameras");

        final EventHistoryService doorService = api.getDoorService();

        doorService.deleteEventHistory(AppServices.getAppState().getAccountId(), params, new Callback<Void>()
        {

            @Override
            public void onResponse(NetworkResponse<Void> response)
            {
                if (callback != null)
                {
                    final ApiResponse responseData = new ApiResponse(response);
                    // A delete reply carries no items, so history is null on both paths, as in the
                    // base class.
                    callback.onEventComplete(responseData, null);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                if (callback != null)
                {
                    final ApiResponse responseData = new ApiResponse(throwable);
                    callback.onEventComplete(responseData, null);
                }
            }

        });

    }
}
