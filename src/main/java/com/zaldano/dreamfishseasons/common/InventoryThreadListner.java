/*
 * Callback with one hook, called when a cycle completes.
 */
package com.zaldano.dreamfishseasons.common;

public interface InventoryThreadListner {
	public void onCycleCompletion();
}
