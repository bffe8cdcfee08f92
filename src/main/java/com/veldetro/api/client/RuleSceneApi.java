/*
 * Sends alert-rule and scene requests to the "api/v4" endpoints by building an HttpRequest for
 * each call and passing it to the shared RequestManager listener, which answers later through the
 * request's ResponseCallback. Each callback parses the JSON response into Alert or AutomationRule
 * objects where the call returns data, then invokes the caller's callback if one was given. Parse
 * failures are logged and swallowed, so the caller is still notified with whatever was built
 * before the failure. The calls share no state beyond the listener and need no particular order.
 */
package com.veldetro.api.client;

import android.util.Log;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.RequestManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.AutomationRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client for alert rules and scenes.
 */
public class RuleSceneApi {
    /**
     * Fetched once when the object is built. Every method hands its finished request to it through
     * onRequest, and results arrive through the request's own callback rather than as return
     * values.
     */
    private final RequestManager.RequestListener client = RequestManager.getListener();

    /**
     * Gets the raw response together with the parsed alerts. In getRules the list is never null,
     * but it may be empty or only partly filled.
     */
    public interface RulesCallback {
        void onAlertComplete(final HttpRequest.ApiResponse response, final ArrayList<Alert> alerts);
    }

    /**
     * The alert argument is null for update-enabled, delete and test calls, and also for create
     * and update when the response fails.
     */
    public interface RuleCallback {
        void onAlertComplete(final HttpRequest.ApiResponse response, final Alert alert);
    }

    /**
     * The scene list is null for create, update and delete. Only getScenes fills it.
     */
    public interface SceneCallback {
        void onSceneComplete(final boolean success, final String message, final List<AutomationRule> scenes);
    }

    public void getRules(final RulesCallback completed) {
        final HttpRequest request = new HttpRequest("GET", "Rules/Get", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                // Created before the try block so the callback always gets a list. If the third of
                // five rules fails to parse, the callback receives the first two.
                final ArrayList<Alert> alerts = new ArrayList<Alert>();
                try {
                    final JSONObject json = response.getJson();
                    // Rebuilds the "Rules" array from its JSON text, which gives a separate copy
                    // to iterate.
                    final JSONArray array = new JSONArray(json.getJSONArray("Rules").toString());
                    for (int i = 0; i < array.length(); i++) {
                        final Alert alert = new Alert();
                        alert.parseFromJson(array.getJSONObject(i));
                        alerts.add(alert);
                    }
                } catch (final Exception e) {
                    // Any failure, such as a missing "Rules" key, is logged here and the loop
                    // stops. Control still falls through to the callback.
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
                // Runs whether the request succeeded or failed, so callers must check the response
                // themselves.
                if (completed != null) {
                    completed.onAlertComplete(response, alerts);
                }
            }
        });
        client.onRequest(request);
    }

    public void getRuleEnabled(final Alert alert, final RuleCallback completed) {
        final HttpRequest request = new HttpRequest("GET", "RuleEnabled/Get", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                // Stays false when "Value" is missing or is not a boolean, so a parse failure
                // marks the rule disabled.
                boolean enabled = false;
                try {
                    final JSONObject json = response.getJson();
                    enabled = json.getBoolean("Value");
                } catch (final JSONException e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                }
                // Mutates the caller's alert in place, storing the enabled flag through setValid.
                // The same object is then passed back to the callback.
                alert.setValid(enabled);
                if (completed != null) {
                    completed.onAlertComplete(response, alert);
                }
            }
        });
        // Parameters must be added before onRequest. The rule is identified only by its numeric id
        // converted to text.
        request.addParam("ruleId", String.valueOf(alert.getId()));
        client.onRequest(request);
    }

    public void createScene(final AutomationRule scene, final SceneCallback completed) {
        final HttpRequest request = new HttpRequest("POST", "scenes", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    // No scene data is parsed. Only the success flag and the error message reach
                    // the caller.
                    completed.onSceneComplete(response.isSuccess(), response.getErrorMessage(), null);
                }
            }
        });
        // Serializes the scene into a fresh object and re-parses its text. If toJson throws,
        // setResponse is skipped, the error is logged, and the request is still sent.
        try {
            final JSONObject rulejson = new JSONObject();
            scene.toJson(rulejson);
            request.setResponse(new JSONObject(rulejson.toString()));
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    public void getScenes(final String locationId, final SceneCallback completed) {
        final HttpRequest request = new HttpRequest("GET", "scenes", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                final List<AutomationRule> scenes = new ArrayList<AutomationRule>();
                try {
                    // Scenes are parsed only on success. A failed response yields an empty list,
                    // not null.
                    if (response.isSuccess()) {
                        final JSONObject json = response.getJson();
                        final JSONArray array = new JSONArray(json.getJSONArray("Scenes").toString());
                        for (int index = 0; index < array.length(); index++) {
                            final AutomationRule scene = new AutomationRule();
                            scene.parseJson(array.getJSONObject(index));
                            scenes.add(scene);
                        }
                    }
                } catch (final Exception exception) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(exception));
                }
                // The success flag and message come from the response itself, independent of
                // whether parsing worked.
                if (completed != null) {
                    completed.onSceneComplete(response.isSuccess(), response.getErrorMessage(), scenes);
                }
            }
        });
        client.onRequest(request);
    }

    public void updateRuleEnabled(final Alert alert, final RuleCallback completed) {
        final HttpRequest request = new HttpRequest("PUT", "RuleEnabled/Put", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    completed.onAlertComplete(response, null);
                }
            }
        });
        // The enabled value comes from alert.isValid(), so callers set that flag before calling.
        // It is sent as "true" or "false".
        request.addParam("ruleId", String.valueOf(alert.getId()));
        request.addParam("enabled", String.valueOf(alert.isValid()));
        client.onRequest(request);
    }

    public void updateScene(final AutomationRule scene, final SceneCallback completed) {
        // The scene id is placed in the path, so an id of "42" targets "scenes/42".
        final HttpRequest request = new HttpRequest("PUT", "scenes/" + scene.getId(), "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    completed.onSceneComplete(response.isSuccess(), response.getErrorMessage(), null);
                }
            }
        });
        try {
            final JSONObject rulejson = new JSONObject();
            scene.toJson(rulejson);
            request.setResponse(new JSONObject(rulejson.toString()));
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    public void createRule(final Alert alert, final RuleCallback completed) {
        final HttpRequest request = new HttpRequest("POST", "Rules/Post", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                // Stays null unless the response succeeds. If parseFromJson throws after the Alert
                // is created, that partly filled object is still passed on.
                Alert alertResp = null;
                try {
                    if (response.isSuccess()) {
                        final JSONObject json = response.getJson();
                        alertResp = new Alert();
                        alertResp.parseFromJson(json.getJSONObject("Rule"));
                        // The valid flag is copied from the alert that was sent, not read from the
                        // response.
                        alertResp.setValid(alert.isValid());
                    }
                } catch (final Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, "Error creating alert: " + e.getLocalizedMessage());
                }
                if (completed != null) {
                    completed.onAlertComplete(response, alertResp);
                }
            }
        });
        try {
            // The JSON from toRuleJson is passed without the copy step the scene methods use.
            request.setResponse(alert.toRuleJson());
        } catch (final Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    public void deleteScene(final AutomationRule scene, final SceneCallback completed) {
        final HttpRequest request = new HttpRequest("DELETE", "scenes/" + scene.getId(), "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    completed.onSceneComplete(response.isSuccess(), response.getErrorMessage(), null);
                }
            }
        });
        client.onRequest(request);
    }

    public void updateRule(final Alert alert, final RuleCallback completed) {
        AppLogger.debug(this, "updateAlert");
        final HttpRequest request = new HttpRequest("PUT", "Rules/Put", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                // Same parsing as createRule: a successful response yields a new Alert built from
                // "Rule", carrying the sent alert's valid flag.
                Alert alertResp = null;
                try {
                    if (response.isSuccess()) {
                        final JSONObject json = response.getJson();
                        alertResp = new Alert();
                        alertResp.parseFromJson(json.getJSONObject("Rule"));
                        alertResp.setValid(alert.isValid());
                    }
                } catch (final Exception e) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, this, "Error creating alert: " + e.getLocalizedMessage());
                }
                if (completed != null) {
                    completed.onAlertComplete(response, alertResp);
                }
            }
        });
        try {
            request.setResponse(alert.toRuleJson());
        } catch (final Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }

    public void deleteRule(final Alert alert, final RuleCallback completed) {
        final HttpRequest request = new HttpRequest("DELETE", "Rules/Delete", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    completed.onAlertComplete(response, null);
                }
            }
        });
        // Deletion is keyed only by the ruleId parameter. The alert's other fields are not sent.
        request.addParam("ruleId", String.valueOf(alert.getId()));
        client.onRequest(request);
    }

    public void testRule(final Alert alert, final RuleCallback completed) {
        AppLogger.debug(this, "testAlert");
        final HttpRequest request = new HttpRequest("POST", "RuleTest/Post", "api/v4", new HttpRequest.ResponseCallback() {
            @Override
            public void onComplete(final HttpRequest.ApiResponse response) {
                if (completed != null) {
                    completed.onAlertComplete(response, null);
                }
            }
        });
        try {
            // Sends the same toRuleJson document as createRule. The callback always gets a null
            // alert.
            request.setResponse(alert.toRuleJson());
        } catch (final Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
        }
        client.onRequest(request);
    }
}
