/*
 * Callbacks for success, server-reported failure, network failure and cancellation.
 */
package com.dalrinor.gapi.common.friend;

public interface RemoveFriendNotificationListener {
	
	void onSuccess(FriendConfig friendConfig);
	
	void onFailure(FriendConfig friendConfig,String errorStatus);
	
	void onNetworkFailure(String errorStatus);
	
	void onCancel();

}
