/*
 * Callback pair reporting a logout's outcome, passing no data.
 */
package com.zaldano.dreamfishseasons.fbcompetition.listeners;

public interface FbLogoutListner {

	void onSuccess();
	void onFailure();
	
}
