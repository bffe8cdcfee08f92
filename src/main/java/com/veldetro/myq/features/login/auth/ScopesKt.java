/*
 * Turns a scope array into a space-separated string, so DEFAULT_SCOPES gives "account:read
 * account:write", and checks whether a granted set of scope strings matches the array in both size
 * and content.
 */
package com.veldetro.myq.features.login.auth;

import kotlin.collections.ArraysKt;

import java.util.Set;

public final class ScopesKt {
	public static final String toScopeString(OAuthScope[] receiver$0) {
		return ArraysKt.joinToString(receiver$0, " ", "", "", -1, "...", ScopeNameMapper.INSTANCE);
	}

	public static final boolean isGranted(OAuthScope[] receiver$0, Set<String> scopes) {
		if (scopes == null) {
			return false;
		} else if (receiver$0.length != scopes.size()) {
			return false;
		} else {
			OAuthScope[] expected = receiver$0;
			int index = 0;
			int count = receiver$0.length;

			while(true) {
				if (index >= count) {
					return true;
				}

				OAuthScope it = expected[index];
				if (!scopes.contains(it.getScope())) {
					break;
				}

				++index;
			}

			return false;
		}
	}
}
