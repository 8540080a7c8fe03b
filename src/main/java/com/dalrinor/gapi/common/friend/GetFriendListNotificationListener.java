/*
 * Callbacks a GetFriendsNotification uses to report a friend list or why it could not be fetched.
 */
package com.dalrinor.gapi.common.friend;

import java.util.ArrayList;

public interface GetFriendListNotificationListener {
	public void onCancel();

	public void onFailure(String msg);

	public void onNetworkFailure(String msg);

	public void onSuccess(ArrayList<FriendConfig> playerArray);
}
