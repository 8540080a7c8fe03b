/*
 * Callback pair receiving either a parsed ConnectResponse or an error string.
 */
package com.dalrinor.gapi.model;

public interface NotificationListener 
{
    public void onSuccess(ConnectResponse connectResponse);
    public void onFailure(String error);
}
