/*
 * Holds one level's definition: its id (lid), the experience it requires, a title, and its coin
 * and bucks rewards. It is made only of plain getters and setters.
 */
package com.zaldano.dreamfishseasons.common.bean;

public class LevelDB {
	private int reward_bucks;

	public int getReward_bucks() {
		return reward_bucks;
	}

	public void setReward_bucks(int reward_bucks) {
		this.reward_bucks = reward_bucks;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public long getRequiredXp() {
		return requiredXp;
	}

	public void setRequiredXp(long requiredXp) {
		this.requiredXp = requiredXp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int lid;
	private long requiredXp;
	private String title;
	private int reward_coins;

	public int getReward_coins() {
		return reward_coins;
	}

	public void setReward_coins(int reward_coins) {
		this.reward_coins = reward_coins;
	}
	
	
}
