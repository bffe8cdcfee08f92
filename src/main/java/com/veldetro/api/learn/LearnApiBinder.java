package com.veldetro.api.learn;

import com.veldetro.api.service.WorkflowService;

public final class LearnApiBinder {
    // Hands the injected REST service to the API wrapper's field.
    public static void bindApi(LearnApi learnApi, WorkflowService api) {
        // Replaces whatever injection set, and a null api is stored unchecked.
        learnApi.api = api;
    }
}
