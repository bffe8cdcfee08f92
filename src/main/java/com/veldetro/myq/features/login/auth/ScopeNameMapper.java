/*
 * A one-argument Kotlin function object that maps a scope to its scope string, shared through the
 * single INSTANCE.
 */
package com.veldetro.myq.features.login.auth;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ScopeNameMapper extends Lambda<String> implements Function1<OAuthScope, String> {

	public static final ScopeNameMapper INSTANCE = new ScopeNameMapper();

	ScopeNameMapper() {
		super(1);
	}

	@Override
	public final String invoke(OAuthScope it) {
		return it.getScope();
	}
}
