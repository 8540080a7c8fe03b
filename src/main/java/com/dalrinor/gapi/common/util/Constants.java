package com.dalrinor.gapi.common.util;
public class Constants { public enum StatusType {kGAFileVerificationFailed} public static class Status {} }
