package com.veldetro.api.learn;

/**
 * Static helper with no state; it only copies a reference across.
 */
public final class CommandApiBinder {
    // Hands the injected REST service to the API wrapper's field.
    public static void bindApi(UserService service, com.veldetro.api.service.UserService userApi) {
        // Replaces any value already set, and a null userApi is stored unchecked.
        service.userApi = userApi;
    }
}
