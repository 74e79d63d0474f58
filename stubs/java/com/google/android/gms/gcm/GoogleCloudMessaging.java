// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (no registry
// serves it): registration ids made for this app install, and the message type of a push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {

	/** A push message; also the type of a push intent that carries no message_type extra. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	/** The service dropped messages that were waiting for this device. */
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	/** A message could not be sent. */
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/** The extra of a push intent that holds its message type. */
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static final String PREFERENCE_NAME = "com.google.android.gms.gcm";
	private static final String PREFERENCE_KEY_REG_ID = "registration_id.";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Returns this install's registration id for the sender. The first call for a sender makes a
	 * new id and keeps it in the app's preferences, so later calls give the same id until the app's
	 * data is cleared.
	 */
	public synchronized String register(String senderId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String key = PREFERENCE_KEY_REG_ID + senderId;
		String regId = prefs.getString(key, null);
		if (regId == null) {
			regId = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, regId).commit();
		}
		return regId;
	}

	/** The push intent's message_type extra; a push intent without one is a normal message. */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
