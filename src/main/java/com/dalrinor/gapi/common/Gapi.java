package com.dalrinor.gapi.common;
public class Gapi { public static Gapi getInstance(){return null;} }
