/*
 * Stand-in for Google's GCM client library (served by no registry). register() plays the push
 * server's part: it hands a new registration id back to the app through the REGISTRATION broadcast
 * that GCMBroadcastReceiver passes to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** Fails when the app declares no receiver for the registration broadcast. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + REGISTRATION);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, 0).edit().putString("regId", regId).commit();
	}

	/**
	 * Answers at once with a made-up id, whereas the library asks Google's servers and the id
	 * arrives later.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", "APA91-" + senderIds[0] + "-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}
}
