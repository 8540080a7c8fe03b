/*
 * Pairs a fish item with the number of that fish a reward needs. They default to null and 0 until
 * set.
 */
package com.zaldano.dreamfishseasons.trainingevent.model;

import com.zaldano.bean.StoreVirtualItem;

public class TFTrainingEventRewardFishModel {

	private StoreVirtualItem fish = null;
	private int requiredNumber = 0;

	public StoreVirtualItem getFish() {
		return fish;
	}

	public void setFish(StoreVirtualItem fish) {
		this.fish = fish;
	}

	public int getRequiredNumber() {
		return requiredNumber;
	}

	public void setRequiredNumber(int requiredNumber) {
		this.requiredNumber = requiredNumber;
	}
}
