package com.dalrinor.gapi.common.dazzle;

import android.os.Build;

import com.dalrinor.gapi.common.GapiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The head of a Dazzle batch: who sends it (device, game and version) and when. The lists of
 * records are added to JsonFinalObject by the caller.
 */
public class SessionModel {

	public JSONObject JsonFinalObject = new JSONObject();

	public JSONObject getSMJsonFormat() throws JSONException {
		GapiConfig config = GapiConfig.getInstance();
		JsonFinalObject.put("udid", config.udid);
		JsonFinalObject.put("device_type", "android");
		JsonFinalObject.put("device_model", Build.MODEL);
		JsonFinalObject.put("device_os", Build.VERSION.RELEASE);
		JsonFinalObject.put("game", config.game);
		JsonFinalObject.put("game_id", config.game2);
		JsonFinalObject.put("game_version", config.gv);
		JsonFinalObject.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		return JsonFinalObject;
	}
}
