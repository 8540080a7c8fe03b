/*
 * Gives each of the four DialogNotificationListener callbacks an empty body, so a subclass
 * overrides only the ones it needs.
 */
package com.zaldano.dreamfishseasons.menu.adapter;

import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

public class DialogNotificationAdapter implements DialogNotificationListener 
{
	@Override
	public void onCancel() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onOk() {
	}
}
