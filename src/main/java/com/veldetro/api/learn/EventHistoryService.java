/*
 * Reads and deletes an account's camera event history. The list and delete calls forward a
 * caller-built query map, the single-item call takes a history log id, and all three run through
 * executeCall.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.event.CameraEvent;
import com.veldetro.api.event.CameraEventList;
import java.util.Map;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class EventHistoryService extends BaseApiService {

    @Inject
    com.veldetro.api.service.EventHistoryService eventHistoryApi;

    public EventHistoryService() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    /**
     * queries is forwarded as given; this method adds no default keys.
     */
    public void getEventsHistory(String accountId,
                                 Map<String, String> queries,
                                 Callback<CameraEventList> callback) {
        Call<ResponseBody> call = eventHistoryApi.getEventHistory(accountId, queries);
        executeCall(call, callback, CameraEventList.class, "getEventsHistory");

    }

    public void getEventHistory(String accountId,
                                String historyLogId,
                                Callback<CameraEvent> callback) {
        Call<ResponseBody> call = eventHistoryApi.getEventHistoryItem(accountId, historyLogId);
        executeCall(call, callback, CameraEvent.class, "getEventHistory");

    }

    /**
     * Takes a query map like getEventsHistory rather than an id, and forwards the map unchanged to
     * the delete call.
     */
    public void deleteEventHistory(String accountId,
                                   Map<String, String> queries,
                                   Callback<Void> callback) {
        Call<ResponseBody> call = eventHistoryApi.deleteEventHistory(accountId, queries);
        executeCall(call, callback, Void.class, "deleteEventHistory");

    }
}
