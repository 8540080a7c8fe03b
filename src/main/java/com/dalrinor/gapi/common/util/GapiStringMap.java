package com.dalrinor.gapi.common.util;

import java.util.HashMap;

public class GapiStringMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
