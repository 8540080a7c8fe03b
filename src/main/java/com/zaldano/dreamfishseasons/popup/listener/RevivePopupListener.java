/*
 * Callbacks for the two choices on the revive popup: clear or revive.
 */
package com.zaldano.dreamfishseasons.popup.listener;

public interface RevivePopupListener 
{
	public void onClear();
	public void onRevive();
}
