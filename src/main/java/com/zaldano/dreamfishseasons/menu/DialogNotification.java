package com.zaldano.dreamfishseasons.menu;

// Class which acts as a dummy listener for dialog box to perform actions
public class DialogNotification implements DialogNotificationListener {

	// default Click function
	public void onOk() {}

	// default Click function
	public void onCancel() {}

	// default Click function
	public void onClose() {}

	// default dismiss function
	public void onDismiss() {}
}
