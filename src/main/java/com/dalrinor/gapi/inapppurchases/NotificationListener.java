/*
 * Two no-argument callbacks for a notification outcome.
 */
package com.dalrinor.gapi.inapppurchases;

public interface NotificationListener {
	public void onSuccess();
	public void onFailure();
}
