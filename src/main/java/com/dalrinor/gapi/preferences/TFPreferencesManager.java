package com.dalrinor.gapi.preferences;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.util.HashMap;

/**
 * This class returns the instances of TFSharedPreferences.
 */
public class TFPreferencesManager {
	
	/**
	 * Name for the default TFSharedPreference
	 */
	private static final String GA_DEFAULT_PREFS = "GA_DEFAULT_PREFS";
	
	/**
	 * One instance per name is cached here for the life of the process, so repeated calls with the
	 * same name share one in-memory state.
	 */
	private static HashMap<String, TFSharedPreferences> prefs = new HashMap<String, TFSharedPreferences>();
	
	/**
	 * The default store uses the empty name, which TFSharedPreferences treats as the system
	 * default preferences. Failures are logged and give null.
	 */
	public static TFSharedPreferences getDefaultSharedPreferences() {
		TFSharedPreferences preferences = null;
		try {
			preferences = prefs.get(GA_DEFAULT_PREFS);	
			if(preferences == null) {
				preferences = new TFSharedPreferences("");
				prefs.put(GA_DEFAULT_PREFS, preferences);
			} 
		} catch(Exception e) {
			GapiLog.e("TFPreferenceManager", e);
			preferences = null;
		}
		return preferences;
	}
	
	/**
	 * Call this method to create/get the instance of existing TFSharedPreferences
	 * @param name. Name of the preference to be created in the internal table.
	 * @return Instance of the TFSharedPreferences
	 */
	public static TFSharedPreferences getSharedPreferences(final String name) {
		TFSharedPreferences preferences = null;
		try {
			preferences = prefs.get(name);	
			if(preferences == null) {
				preferences = new TFSharedPreferences(name);
				prefs.put(name, preferences);
			} 
		} catch(Exception e) {
			GapiLog.e("TFPreferenceManager", e);
			preferences = null;
		}
		return preferences;
	}
}
