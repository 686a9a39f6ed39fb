/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served). It
 * answers as a device with Play services would, without any network: register gives a token made
 * from the sender ids and the app's package, getMessageType reads the intent's "message_type"
 * extra ("gcm" when absent).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		// Never throws the declared IOException, which Play services' register throws when the
		// service cannot be reached.
		return android.text.TextUtils.join(",", senderIds) + ":" + context.getPackageName();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
