/*
 * GapiConfig is one shared object that holds the library's server addresses, game codes and device
 * identity, plus the store models and language texts filled in after a game connect. Everything
 * set in the constructor is read once, on the first getInstance call, from Java system properties,
 * the app's package info and the Android id. If BaseActivity has no context at that moment, udid
 * stays "" and gv becomes "1.0" until they are set again, so the first call should come after the
 * context exists. Gapi and the request code read the public fields directly.
 */
package com.dalrinor.gapi.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Settings of the client library and the results of the last game connect. Server addresses and
 * game codes come from Java system properties (gapi.server.url, gapi.gamestate.url, gapi.game,
 * gapi.game2, gapi.vmart.live, gapi.vmart.stagingdev, gapi.gv, gapi.build.type, gapi.build.number,
 * gapi.secured), with defaults for the local game server on 127.0.0.1:8765.
 */
public class GapiConfig {

	/**
	 * Used when the gapi.server.url property is not set.
	 */
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";

	private static GapiConfig instance = null;

	/**
	 * Hold the results of the last game connect. They start empty here and are filled by other
	 * code.
	 */
	public ConnectResponseModel responseObject = null;
	public HashMap<String, StoreModel> storeModelList = new HashMap<String, StoreModel>(10);
	public HashMap<String, String> languageResourcesHashMap = new HashMap<String, String>();

	public String game;
	public String game2;
	public String udid;
	public String gv;
	public String gameID = null;
	public int phoneType = 0;
	public boolean qaUser = false;
	public boolean devStaging;
	public String secretKey2 = "SECRET_KEY_PLACEHOLDER";

	private String m_TapFish_Base_URL;
	private String m_TapFishGameStateBaseURL;
	private String vMartLive;
	private String vMartStagingDev;
	private String buildType;
	private String buildNumber;
	private boolean securedEnabled;
	private String facebookId = "";
	private String offersUrl = null;

	/**
	 * Synchronized lazy creation, so the constructor and its property reads run only once.
	 */
	public static synchronized GapiConfig getInstance() {
		if (instance == null) {
			instance = new GapiConfig();
		}
		return instance;
	}

	private GapiConfig() {
		// Trailing slashes are trimmed so that appending "/getGameState" or a similar path gives a
		// single slash.
		m_TapFish_Base_URL = trimSlash(System.getProperty("gapi.server.url", DEFAULT_SERVER_URL));
		// The game-state address defaults to the already trimmed base URL as it is at
		// construction. A later setM_TapFish_Base_URL does not change it.
		m_TapFishGameStateBaseURL = trimSlash(System.getProperty("gapi.gamestate.url", m_TapFish_Base_URL));
		game = System.getProperty("gapi.game", "dreamfishseasons");
		game2 = System.getProperty("gapi.game2", "dreamfishseasons_android");
		vMartLive = System.getProperty("gapi.vmart.live", "dreamfishseasons");
		vMartStagingDev = System.getProperty("gapi.vmart.stagingdev", "dreamfishseasons_dev");
		buildType = System.getProperty("gapi.build.type", "PRODUCTION");
		// Only a build type equal to "STAGING_DEV", in any letter case, turns this on.
		devStaging = "STAGING_DEV".equalsIgnoreCase(buildType);
		// Boolean.parseBoolean is true only for "true" in any case; any other text, such as "yes",
		// gives false.
		securedEnabled = Boolean.parseBoolean(System.getProperty("gapi.secured", "false"));
		gv = System.getProperty("gapi.gv", appVersionName());
		// When not set as a property, the build number is the same text as the game version.
		buildNumber = System.getProperty("gapi.build.number", gv);
		udid = deviceId();
	}

	private static String trimSlash(String url) {
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * The app's versionName when it reads as a number, else "1.0".
	 */
	private static String appVersionName() {
		try {
			Context context = BaseActivity.getContext();
			if (context != null) {
				String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				if (name != null) {
					// The parsed number is thrown away; the parse only checks the text. "2.1" is
					// returned as it is, while "2.1.3" throws, is logged and falls through to
					// "1.0".
					Float.parseFloat(name);
					return name;
				}
			}
		} catch (Exception e) {
			GapiLog.e(GapiConfig.class.getName(), e);
		}
		return "1.0";
	}

	private static String deviceId() {
		try {
			Context context = BaseActivity.getContext();
			if (context != null) {
				// Any failure, or a null id, leaves udid as "" rather than null.
				String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id != null) {
					return id;
				}
			}
		} catch (Exception e) {
			GapiLog.e(GapiConfig.class.getName(), e);
		}
		return "";
	}

	public String getM_TapFish_Base_URL() {
		return m_TapFish_Base_URL;
	}

	public void setM_TapFish_Base_URL(String url) {
		// Null or empty input is ignored, so the base URL is never blanked.
		if (url != null && url.length() > 0) {
			m_TapFish_Base_URL = trimSlash(url);
		}
	}

	public String getM_TapFishGameStateBaseURL() {
		return m_TapFishGameStateBaseURL;
	}

	public String getvMartLive() {
		return vMartLive;
	}

	public String getvMartStagingDev() {
		return vMartStagingDev;
	}

	/**
	 * The query string every game connect starts with: udid, game codes, game version and device.
	 */
	public String getGameConnectParameters() {
		// Each value is URL-encoded and a null becomes empty. devtype is always "android", and the
		// OS version and model come from android.os.Build, so the result looks like
		// "udid=…&game=…&game2=…&GV=2.1&devtype=android&os_version=…&device_model=…".
		return "udid=" + encode(udid) + "&game=" + encode(game) + "&game2=" + encode(game2) + "&GV=" + encode(gv)
				+ "&devtype=android&os_version=" + encode(Build.VERSION.RELEASE) + "&device_model=" + encode(Build.MODEL);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public StoreModel getStoreModel(short visibleId) {
		if (storeModelList == null) {
			return null;
		}
		// Keys are the store's visible id as decimal text, for example "12".
		return storeModelList.get(String.valueOf(visibleId));
	}

	/**
	 * The text of a LanguageResources item, "" when there is none.
	 */
	public String getMsgById(String id) {
		// Both a missing map and a missing id give "", so callers never receive null.
		String text = (languageResourcesHashMap != null) ? languageResourcesHashMap.get(id) : null;
		return (text != null) ? text : "";
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getGV() {
		return gv;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getBuildType() {
		return buildType;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public boolean isSecuredEnabled() {
		return securedEnabled;
	}

	public String getOffersUrl() {
		return offersUrl;
	}

	/**
	 * Package-private, so only code in this package can set it, for example Gapi.getGameOffersUrl.
	 */
	void setOffersUrl(String offersUrl) {
		this.offersUrl = offersUrl;
	}
}
