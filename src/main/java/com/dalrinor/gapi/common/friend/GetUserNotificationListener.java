/*
 * Callbacks a GetUserNotification uses to deliver user details or a failure message.
 */
package com.dalrinor.gapi.common.friend;

public interface GetUserNotificationListener {

	public void onCancel();

	public void onFailure(String status);

	public void onNetworkFailure(String msg);

	public void onSuccess(FriendConfig userDetails);
}
