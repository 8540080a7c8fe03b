/*
 * Describes one daily spin reward: a type string, an amount, a virtual item id and name, and the
 * player level it requires.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;

public class DailySpinData {
	private String type = "";
	private int amount = 0;
	private String virtualitemID = "";
	private String virtualitemName = "";
	private int levelRequired;

	/**
	 * The required level is fetched from DailySpinUtil each time an instance is built. No setter
	 * exists for it, so it stays fixed for the life of the object. The other fields are reset to
	 * the same empty defaults as their initializers.
	 */
	public DailySpinData() {
		type = "";
		amount = 0;
		virtualitemID = "";
		virtualitemName = "";
		levelRequired = DailySpinUtil.getDailySpinLevelRequiredFromWebService();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getVirtualitemID() {
		return virtualitemID;
	}

	public void setVirtualitemID(String virtualitemID) {
		this.virtualitemID = virtualitemID;
	}

	public String getVirtualitemName() {
		return virtualitemName;
	}

	public void setVirtualitemName(String virtualitemName) {
		this.virtualitemName = virtualitemName;
	}

	public int getLevelRequired() {
		return levelRequired;
	}

}
