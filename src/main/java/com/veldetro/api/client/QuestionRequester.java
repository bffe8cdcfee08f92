/*
 * Issues learning and device-discovery requests as HttpRequest objects sent through a
 * RequestManager listener, and turns their JSON replies into calls on small listener interfaces.
 * Each public method builds a request from an HTTP method, a path and the "api/v4" string, adds
 * parameters or a JSON body, and hands it to the shared client field. The attached callback gets
 * an ApiResponse and passes it either to a bridge method and a parser or straight to the listener.
 * Parsers catch JSON errors and report them on the same listener as a failure, an error or an
 * unsuccessful finish. WorkflowStatus maps the server's status strings, and the nested interfaces
 * also serve the subclass that calls the typed service.
 */
package com.veldetro.api.client;

import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.RequestManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRequester {

    /**
     * Fetched once per instance at construction; every request this class builds goes to its
     * onRequest, and a subclass that builds no HttpRequest still fetches it.
     */
    private final RequestManager.RequestListener client = RequestManager.getListener();

    /**
     * The three bridge methods only reorder their arguments to fit the parsers' signatures.
     */
    private void bridgeBrandingResult(final QuestionListener listener, final HttpRequest.ApiResponse response) {
        parseBrandingQuestions(response, listener);
    }

    private void bridgeWorkflowResult(final WorkflowListener listener, final HttpRequest.ApiResponse response) {
        parseWorkflowResult(response, listener);
    }

    private void bridgeDeviceResult(final DeviceListListener listener, final HttpRequest.ApiResponse response) {
        parseDeviceList(response, listener);
    }

    /**
     * Builds the same onQuestions call as the subclass's typed handler, but from raw JSON.
     * QuestionId and ResponseList are read only when QuestionText is present, and then they must
     * exist, or the JSONException ends in onFailure with an empty message. For example,
     * ResponseList [{"ResponseId":"7","ResponseText":"Yes"}] becomes the map {"Yes"="7"}, and a
     * repeated text keeps the last id.
     */
    private void parseBrandingQuestions(final HttpRequest.ApiResponse response, final QuestionListener listener) {


        int questionId = -1;
        String questionText = "";
        HashMap<String, String> responses = new HashMap<>();
        ArrayList<String> codesMatchingAnswers = new ArrayList<>();

        try {

            if (response.isSuccess()) {

                final JSONObject jsonResponse = response.getJson();

                if (jsonResponse.has("QuestionText")) {
                    questionText = jsonResponse.getString("QuestionText");
                    questionId = jsonResponse.getInt("QuestionId");
                    final JSONArray answers = jsonResponse.getJSONArray("ResponseList");
                    for (int i = 0; i < answers.length(); i++) {
                        final JSONObject currentAnswer = answers.getJSONObject(i);
                        final String answerId = currentAnswer.getString("ResponseId");
                        final String answerText = currentAnswer.getString("ResponseText");
                        responses.put(answerText, answerId);
                    }
                }

                // Codes are read whether or not a question was present, so a reply holding only
                // CodesMatchingAnswers gives empty text, id -1 and the code list.
                if (jsonResponse.has("CodesMatchingAnswers")) {
                    final JSONArray codesMatching = jsonResponse.getJSONArray("CodesMatchingAnswers");
                    for (int i = 0; i < codesMatching.length(); i++) {
                        codesMatchingAnswers.add(codesMatching.getString(i));
                    }
                }

                // No matching codes are reported as null rather than an empty list
                listener.onQuestions(questionText,
                        questionId,
                        responses,
                        codesMatchingAnswers.size() == 0 ? null : codesMatchingAnswers);
            } else {
                listener.onFailure(response.getErrorMessage());
            }
        } catch (JSONException jsonError) {
            AppLogger.debug(this, Log.getStackTraceString(jsonError));
            listener.onFailure("");
        }
    }

    private void parseWorkflowResult(final HttpRequest.ApiResponse response, final WorkflowListener listener) {

        // A failed request ends the workflow without reading the body.
        if (response.isSuccess() == false) {
            listener.onFinished(response, false);
        } else {
            try {

                final JSONObject jsonResponse = response.getJson();

                // A missing Status throws JSONException before the switch, and the handler below
                // logs it and ends the workflow as failed.
                switch (WorkflowStatus.fromValue(jsonResponse.getString("Status"))) {
                    case PROCESSING:
                        final String statusMessage = jsonResponse.getString("StatusMessage");
                        // Progress is read as a double and narrowed to float; a missing
                        // StatusMessage or Progress throws and lands in the catch below.
                        final float progress = (float) jsonResponse.getDouble("Progress");
                        listener.onProgress(statusMessage, progress);
                        break;

                    case PENDING_USER:
                        final String pausedMessage = jsonResponse.getString("PausedMessage");
                        // PausedActionText is optional and defaults to an empty string, while
                        // PausedMessage is required.
                        final String pausedActionText = jsonResponse.has("PausedActionText") ? jsonResponse.getString("PausedActionText") : "";
                        listener.onPaused(pausedMessage, pausedActionText);
                        break;

                    case SUCCEEDED:
                        listener.onFinished(response, true);
                        break;

                    // FAILED and UNKNOWN both end unsuccessfully; CANCELLED has no case and
                    // reaches the default branch, which logs and makes no listener call.
                    case FAILED:
                    case UNKNOWN:
                        listener.onFinished(response, false);
                        break;

                    default:
                        AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
                }
            } catch (JSONException error) {
                AppLogger.debug(this, Log.getStackTraceString(error));
                listener.onFinished(response, false);
            }
        }
    }

    private void parseDeviceList(final HttpRequest.ApiResponse response, final DeviceListListener listener) {
        try {
            if (response.isSuccess()) {
                // A missing Devices array throws JSONException, which the catch below turns into
                // onError.
                JSONArray devices = response.getJson().getJSONArray("Devices");
                if (devices.length() == 0) {
                    listener.onNoDevices();
                } else {

                    // Reports only the first device that is not yet known locally
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject currentDevice = devices.getJSONObject(i);
                        final String deviceId = currentDevice.getString("ConnectServerDeviceId");
                        // MyQDeviceId arrives as a string and is parsed to an int; a non-numeric
                        // value throws NumberFormatException, which the broad catch also turns
                        // into onError.
                        final int mobileDeviceId = Integer.valueOf(currentDevice.getString("MyQDeviceId"));
                        // When every listed device is already known, the loop ends with no
                        // listener call at all.
                        if (Device2.findDevice(deviceId) == null) {
                            listener.onDeviceFound(deviceId, mobileDeviceId);
                            break;
                        }
                    }
                }
            } else {
                listener.onError();
            }
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
            listener.onError();
        }
    }

    /**
     * Shared by both VGDO list requests, which differ only in path. MyQDeviceId is sent only for a
     * non-null device and carries its rank, not its device id.
     */
    private void requestDeviceList(final Device2 device,
                                   final String url,
                                   final DeviceListListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "GET",
                        url,
                        "api/v4",
                        response -> bridgeDeviceResult(listener, response));

        if (device != null) {
            request.addParam("MyQDeviceId", String.valueOf(device.getRank()));
        }
        client.onRequest(request);
    }

    /**
     * notifyLearningCompleted and completeLearning behave the same: each forwards the response to
     * a non-null listener and ignores a null one.
     */
    private static void notifyLearningCompleted(final LearningCompletionListener listener,
                                                final HttpRequest.ApiResponse response) {
        if (listener != null) {
            listener.learningCompleted(response);
        }
    }

    private static void completeLearning(LearningCompletionListener listener, HttpRequest.ApiResponse response) {
        if (listener != null) {
            listener.learningCompleted(response);
        }
    }

    /**
     * Asks the server config to set the desiredradiolearnmode attribute to "255" for this
     * gateway's serial number and device id. getDeviceId() must hold a decimal integer, or
     * Integer.parseInt throws NumberFormatException before anything is sent.
     */
    public void cancelSensorLearn() {
        AppLogger.debug(this, "Cancel Sensor Learn Process !");
        AppServices.getServerConfig().setDeviceAttribute(AppServices.getConfig().getSerialNumber(),
                Integer.parseInt(AppServices.getConfig().getDeviceId()),
                "desiredradiolearnmode",
                "255",
                null);
    }

    public void requestBrandingQuestions(QuestionListener listener, String responseId, String responseIds) {
        HttpRequest request =
                new HttpRequest(
                        "GET",
                        "oemtx/Getbrandingquestions",
                        "api/v4",
                        response -> bridgeBrandingResult(listener, response));

        // responseIds is sent under both ResponseIds and Responses, next to the single ResponseId.
        request.addParam("ResponseId", responseId);
        request.addParam("ResponseIds", responseIds);
        request.addParam("Responses", responseIds);

        client.onRequest(request);
    }

    public void startDetonatorLearn(LearnProcessListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "GET",
                        "gatewaydevice/startdetonatorlearnprocess",
                        "api/v4",
                        new HttpRequest.ResponseCallback() {

                            @Override
                            public void onComplete(HttpRequest.ApiResponse response) {
                                try {
                                    if (response.isSuccess()) {
                                        JSONObject responseJson = response.getJson();
                                        // Only a successful reply with an IsReady field picks
                                        // onReady or onNotReady; any other reply, or an IsReady
                                        // that cannot be read as a boolean, ends in
                                        // onCheckResult(false).
                                        if (responseJson.has("IsReady")) {
                                            boolean isReady = responseJson.getBoolean("IsReady");

                                            if (isReady) {
                                                listener.onReady();
                                            } else {
                                                listener.onNotReady();
                                            }
                                            return;
                                        }
                                    }
                                    listener.onCheckResult(false);
                                } catch (JSONException error) {
                                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(error));
                                    listener.onCheckResult(false);
                                }
                            }
                        });


        // The device id comes from app config, not from the caller.
        request.addParam("DeviceId", String.valueOf(AppServices.getConfig().getDeviceId()));

        client.onRequest(request);
    }

    public void requestVgdoList(Device2 device, DeviceListListener
            listener) {
        requestDeviceList(device, "Gateway/getallvgdos", listener);
    }

    public void checkSensorConnection(String deviceId, int deviceType, final String isLearnMode, final SensorConnectionListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "GET",
                        "gatewaydevice/getsensorconnectionstatus",
                        "api/v4",
                        new HttpRequest.ResponseCallback() {
                            @Override
                            public void onComplete(HttpRequest.ApiResponse response) {
                                try {
                                    if (response.isSuccess()) {

                                        JSONObject responseJson = response.getJson();
                                        // IsConnected is required in a successful reply; without
                                        // it the JSONException is caught and reported as
                                        // onConnectionError.
                                        boolean isConnected = responseJson.getBoolean("IsConnected");

                                        if (isConnected) {
                                            listener.onConnected();
                                        } else {
                                            listener.onDisconnected();
                                        }
                                    } else {
                                        listener.onConnectionError();
                                    }
                                } catch (JSONException e) {
                                    AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(e));
                                    listener.onConnectionError();
                                }
                            }
                        });

        // deviceType is not sent; only isLearnMode and the device id go out as parameters.
        request.addParam("isLearnMode", isLearnMode);
        request.addParam("DeviceId", deviceId);
        client.onRequest(request);
    }


    public void requestWorkflow(String deviceId, WorkflowListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "GET",
                        "oemtx/GetWorkFlow",
                        "api/v4",
                        response -> bridgeWorkflowResult(listener, response));

        request.addParam("MyQDeviceId", deviceId);
        client.onRequest(request);
    }

    /**
     * The method reference below captures listener when the request is built, so a null listener
     * makes Java throw NullPointerException here rather than being skipped as in the other
     * learning calls; the response reaches the listener unparsed.
     */
    public void continueLearning(String deviceId, LearningCompletionListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "POST",
                        "oemtx/continuelearning",
                        "api/v4",
                        listener::learningCompleted);

        request.addParam("MyQDeviceId", deviceId);
        client.onRequest(request);
    }

    public void startLearning(String deviceId, String selectedAnswers, final LearningCompletionListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "POST",
                        "oemtx/startLearning",
                        "api/v4",
                        response -> completeLearning(listener, response));
        try {
            // Both values travel in a JSON body set through setResponse rather than as parameters,
            // and selectedAnswers is put as one string, not as an array.
            JSONObject params = new JSONObject();
            params.put("ResponseIds", selectedAnswers);
            params.put("MyQDeviceId", deviceId);
            request.setResponse(params);
            client.onRequest(request);
        } catch (Exception error) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(error));
            Crashlytics.logException(error);
        }
    }

    public void requestAvailableVgdos(Device2 lld, DeviceListListener
            listener) {
        requestDeviceList(lld, "Gateway/getAvailableVgdos", listener);
    }

    public void cancelLearning(String deviceId, LearningCompletionListener listener) {
        HttpRequest request =
                new HttpRequest(
                        "POST",
                        "oemtx/cancellearning",
                        "api/v4",
                        response -> notifyLearningCompleted(listener, response));

        // Here an exception is only logged, not reported to Crashlytics, and the listener is not
        // called.
        try {
            request.addParam("MyQDeviceId", deviceId);
            client.onRequest(request);
        } catch (Exception error) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(error));
        }
    }


    public enum WorkflowStatus {

        PROCESSING("Processing"),
        PENDING_USER("PendingUser"),
        SUCCEEDED("Succeeded"),
        FAILED("Failed"),
        CANCELLED("Cancelled"),
        UNKNOWN("Unknown");

        private final String label;

        WorkflowStatus(String label) {
            this.label = label;
        }

        /**
         * Compares v with each label in turn, ignoring case, so "succeeded" gives SUCCEEDED and
         * unlisted text such as "Done" falls through to UNKNOWN. v must not be null, since
         * equalsIgnoreCase is called on it.
         */
        static WorkflowStatus fromValue(String v) {
            if (v.equalsIgnoreCase(PROCESSING.getLabel())) {
                return PROCESSING;
            }
            if (v.equalsIgnoreCase(PENDING_USER.getLabel())) {
                return PENDING_USER;
            }
            if (v.equalsIgnoreCase(SUCCEEDED.getLabel())) {
                return SUCCEEDED;
            }
            if (v.equalsIgnoreCase(FAILED.getLabel())) {
                return FAILED;
            }
            if (v.equalsIgnoreCase(CANCELLED.getLabel())) {
                return WorkflowStatus.CANCELLED;
            }
            return UNKNOWN;
        }

        String getLabel() {
            return label;
        }
    }

    public interface QuestionListener {
        /**
         * codesMatchingAnswers is null rather than empty when the reply has no codes; responses
         * maps answer text to answer id.
         */
        void onQuestions(final String question, final int id, final HashMap<String, String> responses, ArrayList<String> codesMatchingAnswers);
        void onFailure(final String errorMessage);
    }

    public interface WorkflowListener {
        /**
         * overallSuccess is true only for a SUCCEEDED status; every other ending passes false.
         */
        void onFinished(final HttpRequest.ApiResponse response, final boolean overallSuccess);

        void onProgress(final String statusMessage, final float progress);

        void onPaused(final String pausedMessage, final String pausedActionText);
    }

    public interface LearningCompletionListener {
        void learningCompleted(final HttpRequest.ApiResponse response);
    }

    public interface LearnProcessListener {
        void onReady();

        /**
         * Every caller here passes false, including for a reply that lacks the ready flag.
         */
        void onCheckResult(boolean hasWithNoErrors);

        void onNotReady();
    }

    public interface DeviceListListener {
        void onNoDevices();

        /**
         * type is the parsed MyQDeviceId on the JSON path and 0 on the subclass's typed path.
         */
        void onDeviceFound(final String id, final int type);

        void onError();
    }

    public interface SensorConnectionListener {
        void onConnected();

        void onDisconnected();

        void onConnectionError();
    }
}
