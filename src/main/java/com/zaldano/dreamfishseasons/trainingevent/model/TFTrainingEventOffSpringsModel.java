/*
 * Describes one possible offspring of a training event: its item, the fish and trick ids, and two
 * chance values. These are plain ints that default to 0 and are never range-checked here.
 */
package com.zaldano.dreamfishseasons.trainingevent.model;

import com.zaldano.bean.StoreVirtualItem;

public class TFTrainingEventOffSpringsModel {

	private StoreVirtualItem item;
	private int chancesBeignBreed = 0;
	private int chancesToLearnTrick = 0;
	private int fishID = 0;
	private int trickId = 0;

	/**
	 * Sets the item to null explicitly. That matches the field default, so a new instance has no
	 * item until setItem is called.
	 */
	public TFTrainingEventOffSpringsModel() {
		setItem(null);
	}

	public int getChancesBeignBreed() {
		return chancesBeignBreed;
	}

	public void setChancesBeignBreed(int chancesBeignBreed) {
		this.chancesBeignBreed = chancesBeignBreed;
	}

	public int getChancesToLearnTrick() {
		return chancesToLearnTrick;
	}

	public void setChancesToLearnTrick(int chancesToLearnTrick) {
		this.chancesToLearnTrick = chancesToLearnTrick;
	}

	public int getFishID() {
		return fishID;
	}

	public void setFishID(int fishID) {
		this.fishID = fishID;
	}

	public int getTrickId() {
		return trickId;
	}

	public void setTrickId(int trickId) {
		this.trickId = trickId;
	}

	public void setItem(StoreVirtualItem item) {
		this.item = item;
	}

	public StoreVirtualItem getItem() {
		return item;
	}

}
