/*
 * Two-method callback: success without data, or failure with message.
 */
package com.dalrinor.gapi.gamestate;

public interface NotificationListener {
    public void onSuccess();
    public void onFailure(String error);
}
