/*
 * Wraps the workflow REST service for the door and sensor learning flow. Each public method builds
 * a Retrofit call from its arguments and hands it to the inherited executeCall, together with the
 * callback, the class the response is read into, and a label string. The constructor fills the api
 * field through NetworkComponentHolder, so the field is set before any method can run. The methods
 * keep no state of their own and do not call each other, so the order of start, status polling,
 * continue and cancel is left to the caller.
 */
package com.veldetro.api.learn;

import com.veldetro.api.client2.Callback;
import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.response.ConnectionStatus;
import com.veldetro.api.response.LearningStatus;
import com.veldetro.api.response.ProgrammableDevices;
import com.veldetro.api.response.ProgressStatus;
import com.veldetro.api.response.SecurityQuestion;
import com.veldetro.api.response.request.ResponseIdsRequest;
import com.veldetro.api.service.WorkflowService;

import okhttp3.ResponseBody;
import retrofit2.Call;

import java.util.Map;

import javax.inject.Inject;

public class LearnApi extends BaseApiService {
    public LearnApi() {
        NetworkComponentHolder.getInstance().inject(this);
    }

    @Inject
    WorkflowService api;

    /**
     * Void.class is passed for the start, continue and cancel calls, whose results give the
     * callback no body to read.
     */
    public void startLearningDoor(String userId, String deviceId, ResponseIdsRequest request, Callback<Void> callback) {
        Call<ResponseBody> requestCall = api.startWorkflow(userId, deviceId, request);
        executeCall(requestCall, callback, Void.class, "startLearningDoor");
    }

    public void getAvailableVgdos(String userId, String deviceType, Callback<ProgrammableDevices> callback) {
        Call<ResponseBody> requestCall = api.getProgrammableDevices(userId, deviceType);
        executeCall(requestCall, callback, ProgrammableDevices.class, "getAvailableVGDOs");
    }

    public void getSensorConnectionStatus(String userId, String deviceType, Map<String, String> optionsNameToOptionValue, Callback<ConnectionStatus> callback) {
        Call<ResponseBody> requestCall = api.getSensorConnected(userId, deviceType, optionsNameToOptionValue);
        executeCall(requestCall, callback, ConnectionStatus.class, "getSensorConnectionStatus");
    }

    public void getBrandQuestions(Map<String, String> optionsNameToOptionValue, Callback<SecurityQuestion> callback) {
        Call<ResponseBody> requestCall = api.getOemQuestions(optionsNameToOptionValue);
        executeCall(requestCall, callback, SecurityQuestion.class, "getBrandQuestions");
    }

    public void startSensorLearnProcess(String userId, String deviceType, Callback<LearningStatus> callback) {
        Call<ResponseBody> requestCall = api.startLearnProcess(userId, deviceType);
        executeCall(requestCall, callback, LearningStatus.class, "startSensorLearnProcess");
    }

    public void getWorkFlowStatus(String userId, String deviceType, Callback<ProgressStatus> callback) {
        Call<ResponseBody> requestCall = api.getWorkflowStatus(userId, deviceType);
        executeCall(requestCall, callback, ProgressStatus.class, "getWorkFlowStatus");
    }

    public void continueLearningDoor(String userId, String deviceType, Callback<Void> callback) {
        Call<ResponseBody> requestCall = api.continueWorkflow(userId, deviceType);
        executeCall(requestCall, callback, Void.class, "continueLearningDoor");
    }

    public void cancelLearningDoor(String userId, String deviceType, Callback<Void> callback) {
        Call<ResponseBody> requestCall = api.cancelWorkflow(userId, deviceType);
        executeCall(requestCall, callback, Void.class, "cancelLearningDoor");
    }
}
