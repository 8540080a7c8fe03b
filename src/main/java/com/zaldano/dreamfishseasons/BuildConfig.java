package com.zaldano.dreamfishseasons;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
