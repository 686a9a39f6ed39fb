/*
 * Gives this installation a random UUID string, created on the first getIdentity call and stored
 * in private preferences, then returned unchanged on every later call.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identity of this installation, from which Session derives the device tag sent with every
 * backend request. It is made once and kept in its own preferences, so a logout leaves it.
 */
public class ClientIdentity {

	private static final String PREFS_NAME = "client_identity";
	private static final String KEY_IDENTITY = "identity";

	private final Context context;

	public ClientIdentity(final Context context) {
		this.context = context;
	}

	public String getIdentity() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The null default marks the first call, when nothing is stored yet.
		String identity = prefs.getString(KEY_IDENTITY, null);
		if (identity == null) {
			identity = UUID.randomUUID().toString();
			// commit writes synchronously, so the identity is stored before this method returns
			// it.
			prefs.edit().putString(KEY_IDENTITY, identity).commit();
		}
		return identity;
	}
}
