/*
 * Implements the base class's learning and device-setup calls over the typed ApiServices user
 * service instead of raw HTTP requests. Each public method makes one call through
 * repository.getUserService() with an anonymous Callback. The Callback turns the typed
 * NetworkResponse or Throwable into calls on the caller's listener, so results come back through
 * listeners, never as return values. Account scope comes from the shared AppServices app state:
 * the sensor and VGDO calls use the selected account's id, while the workflow and learning calls
 * use getAccountId(). The branding and workflow replies go through private handlers that produce
 * the same listener calls as the base class's JSON parsers.
 */
package com.veldetro.api.client;

import android.text.TextUtils;
import android.util.Log;

import com.veldetro.api.HttpRequest;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.api.response.LearningStatus;
import com.veldetro.api.response.ConnectionStatus;
import com.veldetro.api.response.ProgressStatus;
import com.veldetro.api.response.ProgrammableDevices;
import com.veldetro.api.response.SecurityQuestion;
import com.veldetro.api.response.request.ResponseIdsRequest;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Location2;
import com.veldetro.myq.device.Device2;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Overrides every public request method of the base class except requestVgdoList, which still goes
 * through the base class's RequestManager path.
 */
public class CloudLearnApi extends QuestionRequester {

    /**
     * Supplies the user service for every overridden call; it is set once in the constructor.
     */
    private final ApiServices repository;

    public CloudLearnApi(ApiServices repository) {
        this.repository = repository;
    }

    /**
     * Turns a branding reply into one onQuestions call, or into onFailure with the message from an
     * ApiResponse built on the reply when the call failed or had no body. The id, text and answer
     * map are filled only when questionText is non-empty; otherwise the listener gets empty text,
     * id -1 and an empty map. The map is keyed by answer text with the id as a string, so two
     * answers with the same text keep only the later id.
     */
    private void handleBrandingResult(final NetworkResponse<SecurityQuestion> networkResponse, final QuestionListener listener) {

        int questionId = -1;
        String questionText = "";
        HashMap<String, String> responses = new HashMap<>();
        ArrayList<String> codesMatchingAnswers = new ArrayList<>();

        if (networkResponse.isSuccessful() && networkResponse.getData() != null) {
            final SecurityQuestion question = networkResponse.getData();

            if (!TextUtils.isEmpty(question.questionText)) {
                questionId = question.questionId;
                questionText = question.questionText;
                for (SecurityQuestion.Response response : question.responses) {
                    responses.put(response.text, String.valueOf(response.id));
                }
            }

            // Stays null when no codes are present or the array is empty
            ArrayList<String> matchedCodes = null;
            if (question.codesMatchingAnswers != null) {
                if (question.codesMatchingAnswers.length != 0) {
                    matchedCodes = codesMatchingAnswers;
                }
                // For an empty array the loop body never runs, so requireNonNull is only reached
                // after matchedCodes points at the local list; two codes give a two-element list,
                // zero codes give null.
                for (String item : question.codesMatchingAnswers) {
                    Objects.requireNonNull(matchedCodes).add(item);
                }
            }
            listener.onQuestions(questionText,
                    questionId,
                    responses,
                    matchedCodes);

        } else {
            final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(networkResponse);
            listener.onFailure(apiResponse.getErrorMessage());
        }
    }

    private void handleWorkflowResult(final NetworkResponse<ProgressStatus> networkResponse, final WorkflowListener listener) {

        final HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(networkResponse);

        // An unsuccessful call or a missing body ends the workflow at once; the ApiResponse built
        // above still carries the network details for the listener.
        if (networkResponse.isSuccessful() == false || networkResponse.getData() == null) {
            listener.onFinished(apiResponse, false);
            return;
        }

        final ProgressStatus status = networkResponse.getData();

        // CANCELLED, which fromValue can return, has no case here and reaches the default branch,
        // which only logs and makes no listener call.
        switch (WorkflowStatus.fromValue(status.status)) {
            case PROCESSING:
                listener.onProgress(status.statusMessage, status.progress);
                break;

            case PENDING_USER:
                // A missing paused action text becomes an empty string, while the paused message
                // is passed on as it is.
                final String pause = status.pausedActionText != null ? status.pausedActionText : "";
                listener.onPaused(status.pausedMessage, pause);
                break;

            case SUCCEEDED:
                listener.onFinished(apiResponse, true);
                break;

            case FAILED:
            case UNKNOWN:
                listener.onFinished(apiResponse, false);
                break;

            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }
    }

    /**
     * Shared by continue, start and cancel learning: the response, successful or not, is wrapped
     * and handed to the listener, and a null listener is skipped.
     */
    private void handleLearningCompletion(final NetworkResponse<Void> networkResponse, final LearningCompletionListener
            listener) {
        HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(networkResponse);
        if (listener != null) {
            listener.learningCompleted(apiResponse);
        }
    }

    /**
     * The Throwable becomes an ApiResponse, so the listener gets the same single completion
     * callback for transport failures.
     */
    private void handleLearningError(final Throwable error, final LearningCompletionListener listener) {
        HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);
        if (listener != null) {
            listener.learningCompleted(apiResponse);
        }
    }

    /**
     * Only logs; unlike the base version it sends no device attribute update.
     */
    @Override
    public void cancelSensorLearn() {
        AppLogger.debug(this, "Cancel Sensor Learn Process !");
    }

    @Override
    public void requestBrandingQuestions(QuestionListener listener, String responseId, String responseIds) {
        // The responses option is added only for a non-empty responseIds, and responseId is not
        // sent at all; with no previous answers the service gets an empty options map.
        Map<String, String> options = new HashMap<>();
        if (!TextUtils.isEmpty(responseIds)) {
            options.put("responses", responseIds);
        }
        repository.getUserService().getBrandQuestions(options, new Callback<SecurityQuestion>() {
            @Override
            public void onResponse(NetworkResponse<SecurityQuestion> networkResponse) {
                handleBrandingResult(networkResponse, listener);
            }

            @Override
            public void onFailure(Throwable error) {
                // Failures are dropped when listener is null; the success path calls the listener
                // without such a check.
                if (listener != null) {
                    HttpRequest.ApiResponse apiResponse = new HttpRequest.ApiResponse(error);
                    listener.onFailure(apiResponse.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startDetonatorLearn(LearnProcessListener listener) {
        // The selected account must be set, since its id is read without a null check.
        final Location2 location = AppServices.getAppState().getSelectedAccount();
        repository.getUserService().startSensorLearnProcess(location.getId(), AppServices.getConfig().getSerialNumber(), new Callback<LearningStatus>() {
            @Override
            public void onResponse(NetworkResponse<LearningStatus> networkResponse) {
                // Only a successful reply with a non-null readyToLearn chooses between onReady and
                // onNotReady; a failed call, a missing body or a null flag all end in
                // onCheckResult(false).
                if (networkResponse.isSuccessful()) {
                    LearningStatus status = networkResponse.getData();
                    if (status == null) {
                        listener.onCheckResult(false);
                        return;
                    }
                    if (status.readyToLearn != null) {
                        if (status.readyToLearn) {
                            listener.onReady();
                        } else {
                            listener.onNotReady();
                        }
                        return;
                    }
                }
                listener.onCheckResult(false);
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onCheckResult(false);
            }
        });
    }

    @Override
    public void checkSensorConnection(String deviceId, int deviceType, String isLearnMode, SensorConnectionListener listener) {
        final Location2 location = AppServices.getAppState().getSelectedAccount();

        Map<String, String> options = new HashMap<>();
        // deviceType is not sent; only isLearnMode goes into the options.
        options.put("isLearnMode", isLearnMode);

        repository.getUserService().getSensorConnectionStatus(location.getId(), deviceId, options, new Callback<ConnectionStatus>() {
            @Override
            public void onResponse(NetworkResponse<ConnectionStatus> networkResponse) {
                // The success flag is not checked: any reply with a body decides from its
                // connected field, and a missing body reports a connection error.
                final ConnectionStatus status = networkResponse.getData();
                if (status != null) {
                    if (status.connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                } else {
                    listener.onConnectionError();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onConnectionError();
            }
        });
    }

    @Override
    public void requestWorkflow(String deviceId, WorkflowListener listener) {
        repository.getUserService().getWorkFlowStatus(AppServices.getAppState().getAccountId(), deviceId, new Callback<ProgressStatus>() {
            @Override
            public void onResponse(NetworkResponse<ProgressStatus> networkResponse) {
                handleWorkflowResult(networkResponse, listener);
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures end the workflow as unsuccessful, with an ApiResponse built
                // from the Throwable.
                if (listener != null) {
                    listener.onFinished(new HttpRequest.ApiResponse(error), false);
                }
            }
        });
    }

    @Override
    public void continueLearning(String deviceId, LearningCompletionListener listener) {
        repository.getUserService().continueLearningDoor(AppServices.getAppState().getAccountId(), deviceId, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                handleLearningCompletion(networkResponse, listener);
            }

            @Override
            public void onFailure(Throwable error) {
                handleLearningError(error, listener);
            }
        });
    }

    @Override
    public void startLearning(String deviceId, String selectedAnswers, LearningCompletionListener listener) {
        // The try covers building the ResponseIdsRequest body and issuing the call; an exception
        // there is logged and sent to Crashlytics, and the listener gets no callback.
        try {
            repository.getUserService().startLearningDoor(AppServices.getAppState().getAccountId(), deviceId, new ResponseIdsRequest(selectedAnswers), new Callback<Void>() {
                @Override
                public void onResponse(NetworkResponse<Void> networkResponse) {
                    handleLearningCompletion(networkResponse, listener);
                }

                @Override
                public void onFailure(Throwable error) {
                    handleLearningError(error, listener);
                }
            });

        } catch (Exception error) {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, Log.getStackTraceString(error));
            Crashlytics.logException(error);
        }
    }

    @Override
    public void requestAvailableVgdos(Device2 lld, DeviceListListener listener) {
        // Empty defaults let one check cover a missing selected account and a missing device:
        // either gives onError with no network call.
        String locationId = "";
        String mobileDeviceId = "";
        final Location2 location = AppServices.getAppState().getSelectedAccount();
        if (location != null) {
            locationId = location.getId();
        }
        if (lld != null) {
            mobileDeviceId = lld.getDeviceId();
        }
        if (TextUtils.isEmpty(locationId) || TextUtils.isEmpty(mobileDeviceId)) {
            listener.onError();
            return;
        }
        repository.getUserService().getAvailableVgdos(locationId, mobileDeviceId, new Callback<ProgrammableDevices>() {
            @Override
            public void onResponse(NetworkResponse<ProgrammableDevices> networkResponse) {
                if (!networkResponse.isSuccessful() || networkResponse.getData() == null) {
                    listener.onError();
                } else {
                    ProgrammableDevices programmableDevices = networkResponse.getData();
                    if (programmableDevices != null) {
                        // Reports the first listed id that Device2.findDevice does not know, with
                        // type 0, and stops. An empty list or all-known ids give onNoDevices; for
                        // ids A and B where only A is known, B is reported.
                        if (programmableDevices.getProgrammableDeviceCount() != 0) {
                            for (String item : programmableDevices.programmableDevices) {
                                if (Device2.findDevice(item) == null) {
                                    listener.onDeviceFound(item, 0);
                                    return;
                                }
                            }
                        }
                        listener.onNoDevices();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onError();
            }
        });
    }

    @Override
    public void cancelLearning(String deviceId, LearningCompletionListener listener) {
        // Both a transport failure and any reply go to learningCompleted; the listener reads the
        // outcome from the ApiResponse.
        repository.getUserService().cancelLearningDoor(AppServices.getAppState().getAccountId(), deviceId, new Callback<Void>() {
            @Override
            public void onResponse(NetworkResponse<Void> networkResponse) {
                handleLearningCompletion(networkResponse, listener);
            }

            @Override
            public void onFailure(Throwable error) {
                handleLearningError(error, listener);
            }
        });
    }
}
