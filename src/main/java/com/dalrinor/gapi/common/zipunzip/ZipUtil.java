package com.dalrinor.gapi.common.zipunzip;

public class ZipUtil {
}
