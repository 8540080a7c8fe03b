/*
 * Supplies a Context to BaseActivity.registerReceiverContext when no activity has set one.
 */
package com.dalrinor.gapi.activity;

import android.content.Context;

public interface IContextProvider {
public Context getContext();
}
