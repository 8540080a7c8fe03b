package com.zaldano.dreamfishseasons.trainingevent.model;

/**
 * One fail loot entry of a training event. Type codes are set by TFTrainingEventFailLootHandler
 * (1 coins, 2 bucks, 3 item, 4 nothing, 5 xp; 0 until set). The amount is a number or, for
 * items, "store_category_item"; the variance is the spread of a "min-max" range.
 */
public class TFTrainingEventFailLootModel {

	private int type = 0;
	private String amount = null;
	private int percentage = 0;
	private int varience = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public int getVarience() {
		return varience;
	}

	public void setVarience(int varience) {
		this.varience = varience;
	}

}
