// Stand-in for Google Play services GoogleCloudMessaging: reads message types from intents, registers without a server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * The registration id is made from the sender ids, the app and the device, so it stays the same for them.
	 */
	public String register(String... senderIds) throws IOException {
		// No network call is made, so this never throws IOException, unlike the SDK.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String key = TextUtils.join(",", senderIds) + "/" + context.getPackageName() + "/" + androidId;
		// nameUUIDFromBytes hashes with MD5, so the same key always gives the same id.
		return UUID.nameUUIDFromBytes(key.getBytes()).toString();
	}
}
