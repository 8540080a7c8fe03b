package com.dalrinor.gapi.common.util;

public class GapiStringMap {
}
