/*
 * Manages an account's scenes and each scene's alerts through one injected API. Scenes are
 * addressed by account id and scene id, and alerts by those ids plus an alert id. Create, update
 * and test calls send a raw JSON payload string via toJsonBody. Reply models come from the
 * schedule package, so a scene parses as Schedule and an alert as ScheduleRule.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.schedule.model.Schedule;
import com.veldetro.schedule.model.ScheduleList;
import com.veldetro.schedule.model.ScheduleRule;
import com.veldetro.schedule.model.ScheduleRuleList;
import com.veldetro.api.service.SceneNotificationService;
import javax.inject.Inject;
import okhttp3.ResponseBody;
import retrofit2.Call;

public class SceneService extends BaseApiService {
    @Inject
    SceneNotificationService sceneApi;

    public SceneService() {
        NetworkComponentHolder.getInstance().inject(this);
    }
    /**
     * Fetches the account's scenes as one ScheduleList.
     */
    public void getScene(String accountId, Callback<ScheduleList> callback) {
        Call<ResponseBody> call = sceneApi.getScenes(accountId);
        executeCall(call, callback, ScheduleList.class, "getScene");
    }

    /**
     * Lists the alerts of one scene, parsed as ScheduleRuleList.
     */
    public void getAlertList(String accountId, String sceneId,
                             Callback<ScheduleRuleList> callback) {
        Call<ResponseBody> call = sceneApi.getNotifications(accountId, sceneId);
        executeCall(call, callback, ScheduleRuleList.class, "getAlertList");
    }

    /**
     * payload is raw JSON for the new alert; the created rule comes back as a ScheduleRule.
     */
    public void createAlert(String accountId, String sceneId, String payload,
                            Callback<ScheduleRule> callback) {
        Call<ResponseBody> call = sceneApi
                .addNotification(accountId, sceneId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, ScheduleRule.class, "createAlert");
    }

    /**
     * Sends the raw JSON payload for the alert; no reply model is requested.
     */
    public void updateAlert(String accountId, String sceneId, String alertId, String payload,
                            Callback<Void> callback) {
        Call<ResponseBody> call = sceneApi
                .updateNotification(accountId, sceneId, alertId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "updateAlert");
    }

    /**
     * The created scene comes back as a Schedule.
     */
    public void createScene(String accountId,
                            String payload,
                            Callback<Schedule> callback) {
        Call<ResponseBody> call = sceneApi.addScene(accountId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Schedule.class, "createScene");
    }

    public void deleteAlert(String accountId, String sceneId, String alertId,
                            Callback<Void> callback) {
        Call<ResponseBody> call = sceneApi.deleteNotification(accountId, sceneId, alertId);
        executeCall(call, callback, Void.class, "deleteAlert");
    }

    /**
     * Testing an alert also carries a JSON payload, sent verbatim as in the update call.
     */
    public void testAlert(String accountId, String sceneId, String alertId, String payload,
                          Callback<Void> callback) {
        Call<ResponseBody> call = sceneApi
                .testNotification(accountId, sceneId, alertId, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "testAlert");
    }

    /**
     * Takes only the account and scene ids and sends no body.
     */
    public void deleteScene(String accountId, String sceneId,
                            Callback<Void> callback) {
        Call<ResponseBody> call = sceneApi.deleteScene(accountId, sceneId);
        executeCall(call, callback, Void.class, "deleteScene");
    }

    /**
     * Here the scene id parameter is named id; it fills the same position sceneId fills in the
     * other calls.
     */
    public void updateScene(String accountId, String id, String payload,
                            Callback<Void> callback) {
        Call<ResponseBody> call = sceneApi.updateScene(accountId, id, BaseApiService.toJsonBody(payload));
        executeCall(call, callback, Void.class, "updateScene");
    }
}
