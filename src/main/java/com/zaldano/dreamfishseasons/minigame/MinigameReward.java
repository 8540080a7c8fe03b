/*
 * Pairs a reward item with an integer weight; MinigameHandler sums these weights and picks a
 * reward with a chance proportional to its own weight.
 */
package com.zaldano.dreamfishseasons.minigame;

import com.zaldano.bean.StoreVirtualItem;

public class MinigameReward {
	private StoreVirtualItem reward;
	private int probablity;
	public MinigameReward(StoreVirtualItem reward, int probablity) {
		super();
		this.reward = reward;
		this.probablity = probablity;
	}
	public StoreVirtualItem getReward() {
		return reward;
	}
	public void setReward(StoreVirtualItem reward) {
		this.reward = reward;
	}
	public int getProbablity() {
		return probablity;
	}
	public void setProbablity(int probablity) {
		this.probablity = probablity;
	}
	
}
