package com.dalrinor.gapi.common;
public class GapiExceptionHandler { public static GapiExceptionHandler getInstance(){return null;} }
