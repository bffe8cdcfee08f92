/*
 * Fetches and clears the account's event history through the HttpRequest path. Each method builds
 * a request with a ResponseCallback and hands it to the RequestManager listener captured when the
 * object is created. Replies are parsed from the JSON body into HistoryItem lists, dropping items
 * that fail isValid. The results are delivered through the EventCallback interface declared at the
 * end.
 */
package com.veldetro.api.client;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.HttpRequest.ResponseCallback;
import com.veldetro.api.RequestManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.HistoryItem;

public class EventHistoryApi
{
    /**
     * Captured once per instance; every request from this class is dispatched through it.
     */
    private final RequestManager.RequestListener requestManager = RequestManager.getListener();

    /**
     * Used where no items are expected, so the caller always receives a null history.
     */
    private static void notifyComplete(final EventCallback callback, final ApiResponse response)
    {
        if (callback != null)
            callback.onEventComplete(response, null);
    }

    public void getEventHistoryPage(final int pageNumber, final int pageSize, final EventCallback callback)
    {
        // The callback below parses the reply; the request goes out only at onRequest, after the
        // paging parameters are added.
        final HttpRequest request = new HttpRequest("GET", "EventHistory", "api/v4", new ResponseCallback()
        {

            @Override
            public void onComplete(final ApiResponse response)
            {
                final ArrayList<HistoryItem> history = new ArrayList<HistoryItem>();

                // Any failure while parsing is logged and swallowed, including a missing "Events"
                // key or JSON body, and items added before it are kept. With four entries where
                // the second is invalid and the fourth throws, the callback gets the first and
                // third.
                try
                {
                    final JSONArray jsonEventArray = response.getJson().getJSONArray("Events");
                    if (jsonEventArray != null)
                    {
                        for (int i = 0; i < jsonEventArray.length(); ++i)
                        {
                            final HistoryItem historyItem = new HistoryItem(jsonEventArray.getJSONObject(i));
                            if (historyItem.isValid())
                            {
                                history.add(historyItem);
                            }
                        }
                    }
                }
                catch (final Exception e)
                {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }

                // Fires on every reply, error or not, with the list possibly empty.
                if (callback != null)
                    callback.onEventComplete(response, history);

            }

        });

        // Page values are sent as decimal strings.
        request.addParam("pageNumber", String.valueOf(pageNumber));
        request.addParam("pageSize", String.valueOf(pageSize));
        requestManager.onRequest(request);
    }

    /**
     * Same parsing as the paged call, but no pageNumber or pageSize is sent.
     */
    public void getEventHistory(final EventCallback callback)
    {
        final HttpRequest request = new HttpRequest("GET", "EventHistory", "api/v4", new ResponseCallback()
        {

            @Override
            public void onComplete(final ApiResponse response)
            {
                final ArrayList<HistoryItem> history = new ArrayList<HistoryItem>();

                try
                {
                    final JSONArray jsonEventArray = response.getJson().getJSONArray("Events");
                    if (jsonEventArray != null)
                    {
                        for (int i = 0; i < jsonEventArray.length(); ++i)
                        {
                            final HistoryItem historyItem = new HistoryItem(jsonEventArray.getJSONObject(i));
                            if (historyItem.isValid())
                            {
                                history.add(historyItem);
                            }
                        }
                    }
                }
                catch (final Exception e)
                {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }

                if (callback != null)
                    callback.onEventComplete(response, history);

            }

        });

        requestManager.onRequest(request);
    }

    public void getEvent(final String eventId, final EventCallback callback)
    {
        AppLogger.debug(this, "getEventHistory eventId: " + eventId);

        // The event id becomes the last path segment.
        final HttpRequest request = new HttpRequest("GET", "EventHistory/" + eventId, "api/v4", new ResponseCallback()
        {

            @Override
            public void onComplete(final ApiResponse response)
            {
                // Holds at most one item: the single "Event" object, if it parses and is valid.
                final ArrayList<HistoryItem> history = new ArrayList<>();

                try
                {
                    final JSONObject jsonEventObject = response.getJson().getJSONObject("Event");
                    if (jsonEventObject != null)
                    {
                        final HistoryItem historyItem = new HistoryItem(jsonEventObject);
                        if (historyItem.isValid())
                        {
                            history.add(historyItem);
                        }
                    }
                }
                catch (final Exception e)
                {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }

                if (callback != null)
                    callback.onEventComplete(response, history);
            }

        });

        requestManager.onRequest(request);
    }

    public void deleteEventHistory(final EventCallback callback)
    {
        // A delete carries no items, so notifyComplete reports the response with a null history.
        final HttpRequest request = new HttpRequest("DELETE", "EventHistory", "api/v4", response -> notifyComplete(callback, response));

        requestManager.onRequest(request);
    }

    public interface EventCallback
    {
        /**
         * history is null after a delete and a list, possibly empty, after a fetch.
         */
        void onEventComplete(ApiResponse response, ArrayList<HistoryItem> history);
    }
}
