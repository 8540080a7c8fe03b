/*
 * Callbacks that receive the fetched response text or an error code.
 */
package com.dalrinor.gapi.gcmserver;

public interface GCMServerCallback {
	public void onSuccess(String responseXML);
	public void onStart();
	public void onProgress(int progress);
	public void onError(byte errorType);

}
