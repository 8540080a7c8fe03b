package com.dalrinor.gapi.common.util;

import java.util.HashMap;

/**
 * Shares one String instance per distinct text while stores are parsed; purgeStringCache drops
 * them all.
 */
public class GapiStringCache {

	private static final HashMap<String, String> cache = new HashMap<String, String>();

	public static synchronized String getCachedString(String value) {
		if (value == null) {
			return null;
		}
		String cached = cache.get(value);
		if (cached == null) {
			cache.put(value, value);
			cached = value;
		}
		return cached;
	}

	public static synchronized void purgeStringCache() {
		cache.clear();
	}
}
