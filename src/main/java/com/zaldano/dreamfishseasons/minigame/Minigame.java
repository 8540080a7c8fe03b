/*
 * Wraps one store item that describes a minigame and keeps its play time, read once from the
 * item's attributes when the object is built.
 */
package com.zaldano.dreamfishseasons.minigame;

import com.zaldano.bean.StoreVirtualItem;

public class Minigame {

	private StoreVirtualItem storeVirtualItem;
	private int minigame_time = 0;//in min
	
	public Minigame(StoreVirtualItem vItem) {
		super();
		this.storeVirtualItem = vItem;
		String time = storeVirtualItem.getAttribute("_game_time_in_min");
		// The attribute must hold a decimal integer; a missing or non-numeric value makes parseInt
		// throw, and the constructor fails.
		this.minigame_time = Integer.parseInt(time);
		
	}
	public StoreVirtualItem getStoreVirtualItem() {
		return storeVirtualItem;
	}
	public void setStoreVirtualItem(StoreVirtualItem storeVirtualItem) {
		this.storeVirtualItem = storeVirtualItem;
	}

	public int getMinigame_time() {
		return minigame_time;
	}

	public void setMinigame_time(int minigame_time) {
		this.minigame_time = minigame_time;
	} 
}
