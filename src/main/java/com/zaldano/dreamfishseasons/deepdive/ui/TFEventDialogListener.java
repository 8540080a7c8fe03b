/*
 * Callback TFEventDialog invokes when its action button is clicked.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

public interface TFEventDialogListener {
	public void actionOnButton();
}
