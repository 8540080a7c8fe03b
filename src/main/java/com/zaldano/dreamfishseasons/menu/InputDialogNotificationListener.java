/*
 * Ok, cancel and dismiss callbacks, each receiving a text string.
 */
package com.zaldano.dreamfishseasons.menu;

public interface InputDialogNotificationListener {
	public void onOk(String inputText);

	public void onCancel(String inputText);

	public void onDismiss(String inputText);
}
