/*
 * Callback with separate no-argument success and failure notifications.
 */
package com.zaldano.dreamfishseasons.tank;

public interface VirtualItemTankListener
{
	public  void onSuccess();
	public  void onFailure();
}
