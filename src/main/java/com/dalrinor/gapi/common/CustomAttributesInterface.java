/*
 * Outcome callbacks for a custom web request, used by CustomFetcherNotification.
 */
package com.dalrinor.gapi.common;

public interface CustomAttributesInterface {
	public void onSuccess(String messageId);
	public void onFailure(String messageId);
	 void onNetworkFailure(String message);
	public void onCancel();
}
