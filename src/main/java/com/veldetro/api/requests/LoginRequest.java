package com.veldetro.api.requests;

import com.veldetro.account.device.LoginManager;

/**
 * The login with stored credentials, under the name the session screen uses.
 */
public class LoginRequest extends LoginManager {
}
