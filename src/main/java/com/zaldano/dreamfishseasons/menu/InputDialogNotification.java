package com.zaldano.dreamfishseasons.menu;

// Class which acts as a dummy listener for input dialog box to perform actions
public class InputDialogNotification implements InputDialogNotificationListener {

	// default Click function
	public void onOk(String inputText) {
	}

	// default Click function
	public void onCancel(String inputText) {
	}

	// default dismiss function
	public void onDismiss(String inputText) {
	}
}
