/*
 * Enumerates OAuth scopes and their wire strings; ALL holds every constant in declaration order,
 * and DEFAULT_SCOPES holds the account read and write pair.
 */
package com.veldetro.myq.features.login.auth;

/**
 * All the OAuth scopes, each with its scope string. Matching is case-sensitive.
 */
public enum OAuthScope {
	ApiV5("APIV5"),
	OfflineAccess("offline_access"),
	AccountRead("account:read"),
	AccountWrite("account:write"),
	DeviceRead("device:read"),
	DeviceWrite("device:write"),
	DeviceControl("device:control");

	OAuthScope(String scope) {
		this.scope = scope;
	}

	public final String getScope() {
		return scope;
	}

	private final String scope;

	/**
	 * values() returns a new array on each call, so this keeps one shared copy.
	 */
	public static final OAuthScope[] ALL = OAuthScope.values();
	public static final OAuthScope[] DEFAULT_SCOPES = {
			OAuthScope.AccountRead,
			OAuthScope.AccountWrite
	};

	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}
	}
}
