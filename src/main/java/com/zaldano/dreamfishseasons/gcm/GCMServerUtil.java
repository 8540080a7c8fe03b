/*
 * Links the device to GCM push messages through the game's own GCM server. connectToGCMServer asks
 * that server for registration info. Its reply gives the sender ID and, when the status is
 * REGISTERED, the registration ID the server holds. callGcm then either registers with Google,
 * when there is no local ID or the sender ID changed, or reports the local ID to the server when
 * the two differ. A successful registerDevice reply stores the sender ID under gcm_sender_id,
 * which isSenderIdChanged compares against.
 */
package com.zaldano.dreamfishseasons.gcm;

import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gcmserver.GCMServerCallback;
import com.dalrinor.gapi.gcmserver.HttpConnectCallGCMServer;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Util class to register user to GCM
 * 
 */
public final class GCMServerUtil {

	public static final String TAG = "GCMServerUtil";

	/**
	 * Handles the getRegistrationInfo reply; a missing key throws JSONException, which is logged
	 * and keeps callGcm from running.
	 */
	static GCMServerCallback gcmCallBack = new GCMServerCallback() {

		public void onSuccess(String arg0) {
			String regId = null;
			String senderId = "";
			Log.i(TAG, "Success IN GCM. arg0: " + arg0);
			try {
				JSONObject json = new JSONObject(arg0);
				if (json.getString("registration_status").equalsIgnoreCase("REGISTERED")) {
					// Left null when the server has no registration, so callGcm treats any
					// existing local ID as different and sends it.
					regId = json.getString("regId");
				}
				senderId = json.getString("senderId");
				callGcm(senderId, regId);
			} catch (JSONException e) {
				e.printStackTrace();
				GapiLog.e("GCMServerUtil", e);
			}
		}

		public void onStart() {
		}

		public void onProgress(int progress) {
		}

		public void onError(byte error) {
			Log.i(TAG, "ERROR IN GCM");
		}
	};

	/**
	 * Handles the registerDevice reply; storing its sender ID is what lets later runs skip
	 * re-registration.
	 */
	static GCMServerCallback gcmOnRegCallBack = new GCMServerCallback() {

		public void onSuccess(String arg0) {
			String senderId = "";
			try {
				JSONObject json = new JSONObject(arg0);
				senderId = json.getString("senderId");
			} catch (JSONException e) {
				e.printStackTrace();
				GapiLog.e("GCMServerUtil", e);
			}
			changeSenderIdInLocalDb(senderId);
			Log.i(TAG, "GCM Success");
		}

		public void onStart() {

		}

		public void onProgress(int progress) {

		}

		public void onError(byte error) {
			Log.i(TAG, "ERROR IN GCM");
		}
	};

	public static void connectToGCMServer(ConnectResponseModel responseObject) {
		GapiConfig gapiConfig = GapiConfig.getInstance();
		// Nothing is requested when the response carries no GCM server base URL.
		if (responseObject.getGvsgcms() != null) {
			HttpConnectCallGCMServer gcmServer = new HttpConnectCallGCMServer(gcmCallBack, responseObject.getGvsgcms() + "getRegistrationInfo");
			gcmServer.performAction(gapiConfig.getUdid() + "", gapiConfig.game + "", "eng", gapiConfig.gv + "", responseObject.getvStat() + "");
		}
	}

	public static void callGcm(String senderId, String serverRegId) {
		GCMIntentService.SENDER_ID = senderId;
		// These GCMRegistrar checks throw when the device or manifest cannot use GCM, ending the
		// call before any registration.
		GCMRegistrar.checkDevice(BaseActivity.getContext());
		GCMRegistrar.checkManifest(BaseActivity.getContext());
		String regId = GCMRegistrar.getRegistrationId(BaseActivity.getContext());
		boolean isSenderIdChanged = isSenderIdChanged(senderId);
		// An empty local ID means the device has not registered yet; a new sender ID also forces a
		// fresh registration with that sender.
		if (regId.equals("") || isSenderIdChanged) {
			GCMRegistrar.register(BaseActivity.getContext(), senderId);
		} else {
			if (!regId.equals(serverRegId)) {
				sendRegIdToServer(regId);
			}
			Log.v(TAG, "Already registered on Google");
		}
	}

	/**
	 * Within this class the stored value is written only after a successful registerDevice reply,
	 * so until then a change is reported.
	 */
	private static boolean isSenderIdChanged(String serverSenderId) {
		TFSharedPreferences tfSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		String senderId = tfSharedPreferences.getString("gcm_sender_id", "");
		if (!senderId.equals(serverSenderId)) {
			return true;
		}
		return false;
	}

	private static void changeSenderIdInLocalDb(String senderId) {
		TFSharedPreferences tfSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		tfSharedPreferences.putString("gcm_sender_id", senderId);
	}

	public static void sendRegIdToServer(String regId) {
		GapiConfig gapiConfig = GapiConfig.getInstance();
		ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
		// Skipped when the config holds no connect response yet.
		if (responseObject != null) {
			HttpConnectCallGCMServer gcmServer = new HttpConnectCallGCMServer(gcmOnRegCallBack, responseObject.getGvsgcms() + "registerDevice");
			gcmServer.performAction(gapiConfig.getUdid() + "", gapiConfig.game + "", "eng", gapiConfig.gv + "", responseObject.getvStat() + "", regId);
		}
	}
}
