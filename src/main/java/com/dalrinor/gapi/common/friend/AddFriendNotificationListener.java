/*
 * Callbacks an AddFriendNotification uses to report the result of an add-friend request.
 */
package com.dalrinor.gapi.common.friend;

public interface AddFriendNotificationListener {
	public void onCancel();

	public void onFailure(FriendConfig friendConfig, String msg);

	public void onNetworkFailure(String msg);

	public void onSuccess(FriendConfig friendConfig);
}
