/*
 * Models one reward milestone of a training event: the offspring count needed to reach it, the
 * reward value and its type code, the fish that it involves, and four progress flags. The flags
 * are set independently, and nothing here enforces an order between them, such as claimed only
 * after achieved. All fields are mutable through setters, and none of them is validated.
 */
package com.zaldano.dreamfishseasons.trainingevent.model;

import java.util.ArrayList;

public class TFTrainingEventRewardModel {

	private int dbId = 0;
	private int eventId = 0;
	private int requiredOffspringCount = 0;
	/**
	 * Reward value as text, starting as an empty string; how it is read depends on rewardType,
	 * which is a bare int code.
	 */
	private String rewardValue = "";
	private int rewardType = 0;
	/**
	 * Fish ids as a single string, kept apart from fishList. Neither setter updates the other, so
	 * the two can differ.
	 */
	private String fish_id_list = "";

	private boolean isClaimed = false;
	private boolean isHidden = false;
	private boolean isAchieved = false;
	private boolean isNextMilestone = false;

	/**
	 * Starts as an empty list, so getFishList returns a list until setFishList replaces it, even
	 * with null.
	 */
	private ArrayList<TFTrainingEventRewardFishModel> fishList = new ArrayList<TFTrainingEventRewardFishModel>();

	public TFTrainingEventRewardModel() {
		super();
	}

	public boolean isNextMilestone() {
		return isNextMilestone;
	}

	public boolean isAchieved() {
		return isAchieved;
	}

	public boolean isClaimed() {
		return isClaimed;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getRequiredOffspringCount() {
		return requiredOffspringCount;
	}

	public void setRequiredOffspringCount(int requiredOffspringCount) {
		this.requiredOffspringCount = requiredOffspringCount;
	}

	public String getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(String rewardValue) {
		this.rewardValue = rewardValue;
	}

	public int getRewardType() {
		return rewardType;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public String getFish_id_list() {
		return fish_id_list;
	}

	public void setFish_id_list(String fish_id_list) {
		this.fish_id_list = fish_id_list;
	}

	public void setNextMilestone(boolean isNextMilestone) {
		this.isNextMilestone = isNextMilestone;
	}

	public void setAchieved(boolean isAchieved) {
		this.isAchieved = isAchieved;
	}

	public void setClaimed(boolean isClaimed) {
		this.isClaimed = isClaimed;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the caller's list
	 * show up here.
	 */
	public void setFishList(ArrayList<TFTrainingEventRewardFishModel> fishList) {
		this.fishList = fishList;
	}

	public ArrayList<TFTrainingEventRewardFishModel> getFishList() {
		return fishList;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isHidden() {
		return isHidden;
	}
}
