/*
 * Receives the outcome of a purchase notice request.
 */
package com.dalrinor.gapi.inapppurchases;

public interface InAppPurchasedListener {
	public void onSuccess(String success);
	public void onFailure(String Failure);
	public void onNetworkFailure();
}
