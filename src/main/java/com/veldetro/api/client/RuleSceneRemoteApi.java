/*
 * Overrides the rule and scene calls so they go through ApiServices' opener service instead of
 * HttpRequest and RequestManager. Each override serializes the model to a JSON string, using an
 * empty string when serialization fails. It then calls the opener service and wraps the
 * NetworkResponse or Throwable in an HttpRequest.ApiResponse, so callers keep the base class's
 * callback contract. Rule calls are scoped by the selected location's id and its selected device's
 * id. Scene calls use the app state's account id, or the locationId passed to getScenes.
 * getRuleEnabled and updateRuleEnabled are not overridden, so they still take the inherited HTTP
 * path.
 */
package com.veldetro.api.client;

import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.schedule.model.Schedule;
import com.veldetro.schedule.model.ScheduleList;
import com.veldetro.schedule.model.ScheduleRule;
import com.veldetro.schedule.model.ScheduleRuleList;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Location2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote API client for rules and scheduled actions.
 */
public class RuleSceneRemoteApi extends RuleSceneApi {
    /**
     * Supplied once through the constructor. Each override calls getOpenerService on it anew for
     * every request.
     */
    private final ApiServices service;

    public RuleSceneRemoteApi(final ApiServices service) {
        // Runs the base initializer, which sets the RequestManager listener still used by the
        // inherited methods.
        super();
        this.service = service;
    }

    /**
     * The location is read from app state on every call. Rule methods read its id and its owner
     * (getSelectedDevice) without a null check, so a current location with an owner must be set.
     */
    private Location2 currentAccount() {
        // Read fresh each time rather than cached, so changing the selected account between calls
        // changes where later calls go.
        final Location2 account = AppServices.getAppState().getSelectedAccount();
        return account;
    }

    @Override
    public void getRules(final RulesCallback completed) {

        final Location2 account = currentAccount();
        // userid is the location's id and uuid is its selected device's id. Every rule call sends
        // both.
        final String userid = account.getId();
        final String uuid = account.getSelectedDevice().getId();

        service.getOpenerService().getAlertList(userid, uuid, new Callback<ScheduleRuleList>() {
            @Override
            public void onResponse(final NetworkResponse<ScheduleRuleList> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);
                // Stays null when the call fails or returns no data, unlike the base getRules,
                // which always passes a list.
                ArrayList<Alert> alerts = null;

                if (response.isSuccessful() && response.getData() != null) {
                    final ScheduleRuleList rules = response.getData();
                    alerts = new ArrayList<Alert>();
                    // A successful response with a count of 0 gives an empty list rather than
                    // null.
                    if (rules != null && rules.count > 0) {
                        for (final ScheduleRule rule : rules.items) {
                            // Each ScheduleRule is converted by Alert.fromSetting.
                            alerts.add(Alert.fromSetting(rule));
                        }
                    }
                }

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, alerts);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                // Transport failures are wrapped the same way, and the callback gets no alerts.
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }
        });
    }

    @Override
    public void createScene(final AutomationRule scene, final SceneCallback completed) {

        // Create the remote Scene JSON by wrapping the API document in a new JSON object
        JSONObject sceneJson = null;
        try {
            final JSONObject sceneObj = new JSONObject();
            // Uses toApiJson rather than the toJson the base class sends.
            scene.toApiJson(sceneObj);
            sceneJson = new JSONObject(sceneObj.toString());
        } catch (final Exception e) {
            // On a serialization failure sceneJson stays null, and the create request is still
            // sent with an empty string as its payload.
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // Send the Create request
        service.getOpenerService().createScene(AppServices.getAppState().getAccountId(), sceneJson == null ? "" : sceneJson.toString(), new Callback<Schedule>() {
            @Override
            public void onResponse(final NetworkResponse<Schedule> response) {
                // Only the success flag and error message are passed on. The returned Schedule is
                // not converted.
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
        });
    }

    @Override
    public void getScenes(final String locationId, final SceneCallback completed) {

        // Uses the locationId argument directly rather than the account id from app state.
        service.getOpenerService().getScene(locationId, new Callback<ScheduleList>() {
            @Override
            public void onResponse(final NetworkResponse<ScheduleList> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);
                // Stays null unless the call succeeds with data, whereas the base getScenes passes
                // an empty list.
                List<AutomationRule> scenes = null;

                if (response.isSuccessful() && response.getData() != null) {
                    final Schedule[] schedules = response.getData().schedules;
                    scenes = new ArrayList<AutomationRule>();
                    for (final Schedule schedule : schedules) {
                        // Each Schedule is converted together with locationId, so every scene
                        // carries the location it was fetched for.
                        scenes.add(AutomationRule.fromRule(schedule, locationId));
                    }
                }
                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), scenes);
                }
            }
            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
        });
    }

    @Override
    public void updateScene(final AutomationRule scene, final SceneCallback completed) {

        // Create the remote Scene JSON by wrapping the API document in a new JSON object
        JSONObject sceneJson = null;
        try {
            final JSONObject sceneObj = new JSONObject();
            scene.toApiJson(sceneObj);
            sceneJson = new JSONObject(sceneObj.toString());
        } catch (final Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // Send the Edit request
        final String userid = AppServices.getAppState().getAccountId();
        // Remote scenes are addressed by their schedule id, which getId returns.
        final String scheduleID = scene.getId();
        // An empty string is sent when serialization failed, matching createScene.
        final String sceneString = sceneJson == null ? "" : sceneJson.toString();

        // The response has no body, so the caller only learns success and the error message.
        service.getOpenerService().updateScene(userid, scheduleID, sceneString, new Callback<Void>() {
            @Override
            public void onResponse(final NetworkResponse<Void> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
        });
    }

    @Override
    public void createRule(final Alert alert, final RuleCallback completed) {

        final Location2 account = currentAccount();
        final String userid = account.getId();
        final String uuid = account.getSelectedDevice().getId();
        JSONObject rulejson = null;
        try {
            // Uses toNotificationJson, not toRuleJson. Only JSONException is caught here, and it
            // is logged under the class's simple name.
            rulejson = alert.toNotificationJson();
        } catch (JSONException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, RuleSceneRemoteApi.class.getSimpleName(), e.getMessage());
        }

        service.getOpenerService().createAlert(userid, uuid, (rulejson == null ? "" : rulejson.toString()), new Callback<ScheduleRule>() {
            @Override
            public void onResponse(final NetworkResponse<ScheduleRule> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);
                // This local alert shadows the parameter. It is built from the returned
                // ScheduleRule, so the caller gets the server's copy rather than the one it sent.
                Alert alert = null;
                if (response.isSuccessful() && response.getData() != null) {
                    alert = Alert.fromSetting(response.getData());
                }
                if (completed != null) {
                    completed.onAlertComplete(apiResponse, alert);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }
        });
    }

    @Override
    public void deleteScene(final AutomationRule scene, final SceneCallback completed) {

        // The scene is addressed by the account id and the scene's own id, and no JSON body is
        // sent.
        service.getOpenerService().deleteScene(AppServices.getAppState().getAccountId(), scene.getId(), new Callback<Void>() {
            @Override
            public void onResponse(final NetworkResponse<Void> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onSceneComplete(apiResponse.isSuccess(), apiResponse.getErrorMessage(), null);
                }
            }
        });
    }

    @Override
    public void updateRule(final Alert alert, final RuleCallback completed) {

        final Location2 account = currentAccount();
        final String userid = account.getId();
        final String uuid = account.getSelectedDevice().getId();
        // Remote rules are addressed by their subscription id, which the notification adapter
        // keeps in summary, not the rule id the base class sends.
        final String scheduleID = alert.getSummary();
        JSONObject rulejson = null;
        try {
            rulejson = alert.toNotificationJson();
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // The reply has no body, so the callback's alert is always null, unlike the base
        // updateRule, which parses the returned rule.
        service.getOpenerService().updateAlert(userid, uuid, scheduleID, (rulejson == null ? "" : rulejson.toString()), new Callback<Void>() {
            @Override
            public void onResponse(final NetworkResponse<Void> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }
        });
    }

    @Override
    public void deleteRule(final Alert alert, final RuleCallback completed) {

        final Location2 account = currentAccount();
        final String userid = account.getId();
        final String uuid = account.getSelectedDevice().getId();

        // Like updateRule, the rule is addressed by its summary value rather than its numeric id.
        service.getOpenerService().deleteAlert(userid, uuid, alert.getSummary(), new Callback<Void>() {
            @Override
            public void onResponse(final NetworkResponse<Void> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }
        });
    }

    @Override
    public void testRule(final Alert alert, final RuleCallback completed) {

        final Location2 account = currentAccount();
        final String userid = account.getId();
        final String uuid = account.getSelectedDevice().getId();
        JSONObject rulejson = null;
        try {
            rulejson = alert.toNotificationJson();
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }

        // Sends the summary identifier together with the full notification JSON. The callback
        // never receives an alert.
        service.getOpenerService().testAlert(userid, uuid, alert.getSummary(), (rulejson == null ? "" : rulejson.toString()), new Callback<Void>() {
            @Override
            public void onResponse(final NetworkResponse<Void> response) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(response);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);

                if (completed != null) {
                    completed.onAlertComplete(apiResponse, null);
                }
            }
        });
    }
}
