/*
 * Callbacks for a fish popup's rename, inventory, sell and speed-up actions, plus hide.
 * onInventory returns a boolean to its caller.
 */
package com.zaldano.dreamfishseasons.popup.listener;

import com.zaldano.dreamfishseasons.fish.Fish;

public interface FishPopupListener 
{
	
	public void onRename(Fish _fish);
	public boolean onInventory(Fish _fish);
	public void onSell(Fish _fish);
	public void onSpeedUp(Fish _fish);
	public void hide();
	
}
