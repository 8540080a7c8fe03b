// Stand-in for the Google Cloud Messaging client library: the intent service that dispatches registration and message intents to onRegistered/onUnregistered/onError/onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(TAG, "unknown intent action: " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
		// Every error goes straight to onError here, whereas the GCM library first retries
		// SERVICE_NOT_AVAILABLE with backoff.
		if (error != null) {
			onError(context, error);
		} else if (unregistered != null) {
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, unregistered);
		} else {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		}
	}

	/** Hands the intent to the named service (the app's GCMIntentService). */
	static void runIntentInService(Context context, Intent intent, String className) {
		// Unlike the GCM library, this stub takes no wake lock before starting the service.
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
