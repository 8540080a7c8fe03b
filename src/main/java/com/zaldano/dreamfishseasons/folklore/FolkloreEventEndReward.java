/*
 * Plain holder for one reward's type and value, both kept as strings. Each stays null until its
 * setter is called.
 */
package com.zaldano.dreamfishseasons.folklore;

public class FolkloreEventEndReward {
	private String rewardType;
	private String rewardValue;
	
	
	public String getRewardType() {
		return rewardType;
	}
	public void setRewardType(String rewardId) {
		this.rewardType = rewardId;
	}
	public String getRewardValue() {
		return rewardValue;
	}
	public void setRewardValue(String rewardValue) {
		this.rewardValue = rewardValue;
	}
	

}
