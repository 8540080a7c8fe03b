/*
 * Callbacks an EditUserNotification uses to report an edit-user result as plain text.
 */
package com.dalrinor.gapi.common.friend;

public interface EditUserNotificationListener {
	public void onCancel();

	public void onFailure(String msg);

	public void onNetworkFailure(String msg);

	public void onSuccess(String msg);
}
