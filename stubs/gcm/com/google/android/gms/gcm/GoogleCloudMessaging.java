/*
 * Stands in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * which is not served. Only the members the app calls are here. register() hands back a registration
 * id made for this install (a random UUID kept in this stand-in's own SharedPreferences file);
 * pushes reach the app as GCM's own broadcast would: an intent with action
 * com.google.android.c2dm.intent.RECEIVE sent to the app's GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS_NAME = "com.google.android.gms.gcm.standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Returns this install's registration id, made on the first call.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
			if (registrationId == null) {
				registrationId = UUID.randomUUID().toString();
				if (!prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit()) {
					throw new IOException("SERVICE_NOT_AVAILABLE");
				}
			}
			return registrationId;
		}
	}

	/**
	 * The message type of a received GCM intent, null for any other intent.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
