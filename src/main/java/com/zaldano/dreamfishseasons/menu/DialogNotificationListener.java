/*
 * Callbacks DialogManager invokes for button presses and dialog dismissal.
 */
package com.zaldano.dreamfishseasons.menu;

public interface DialogNotificationListener {
	public void onOk();

	public void onCancel();

	void onClose();

	public void onDismiss();
}
