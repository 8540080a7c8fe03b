/*
 * Callback interface with one method, onClick, that takes no arguments and returns nothing.
 */
package com.zaldano.dreamfishseasons.popup.store;

public interface MenuItemClickListener {
	public void onClick();
}
