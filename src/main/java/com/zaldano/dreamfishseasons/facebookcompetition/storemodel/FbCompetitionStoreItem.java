/*
 * Plain holder for one competition event's settings: a short visible id, a name, uploading and
 * rating time windows, the required level, an enabled flag, a reward list and a message for the
 * user. Values come in only through setters and go out through getters. Nothing checks ranges or
 * whether each start time comes before its end time.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.storemodel;

import java.util.ArrayList;

public class FbCompetitionStoreItem {

	private short visibleId;
	private String eventName;
	private long startUploadingTime;
	private long endUploadingTime;
	private int levelRequired;
	private boolean isEnabled;
	/**
	 * The setter stores the caller's list and the getter returns that same list, so a change made
	 * through either reference shows up in the other.
	 */
	private ArrayList<FbCompetitionReward> rewardItems;
	private long startRatingTime;
	private long endRatingTime;
	/**
	 * Starts as an empty string. The other reference fields stay null until they are set.
	 */
	private String userInfoMessage = "";
	
	public void setVisibleId(short vId) {
		
		visibleId = vId;
		
	}
	
	public void setEventName(String eName) {
		
		eventName = eName;
		
	}
	
	public void setStartUploadingTime(long startEventUploadingTime) {
		
		startUploadingTime = startEventUploadingTime;
		
	}
	
	public void setEndUploadingTime(long endEventUploadingTime) {
		
		endUploadingTime = endEventUploadingTime;
		
	}
	
	public void setLevelRequired(int eventlevelRequired) {
		
		levelRequired = eventlevelRequired;
		
	}
	
	/**
	 * Sets the flag that isEnabled() reads back.
	 */
	public void setisEnabled(boolean isActive) {
		
		isEnabled = isActive;
		
	}
	
	public void setRewardItems(ArrayList<FbCompetitionReward> eventRewardItems) {
		
		rewardItems = eventRewardItems;
		
	}
	
	public void setStartRatingTime(long startEventRatingTime) {
		
		startRatingTime = startEventRatingTime;
		
	}
	
	public void setEndRatingTime(long endEventRatingTime) {
		
		endRatingTime = endEventRatingTime;
		
	}
	
	public short getVisibleId() {
		
		return visibleId;
		
	}
	
	public String getEventName() {
		
		return eventName;
		
	}
	
	public long getStartUploadingTime() {
		
		return startUploadingTime;
		
	}
	
	public long getEndUploadingTime() {
		
		return endUploadingTime;
		
	}
	
	public int getLevelRequired() {
		
		return levelRequired;
		
	}
	
	public boolean isEnabled() {
		
		return isEnabled;
		
	}
	
	public ArrayList<FbCompetitionReward> getRewardItems() {
		
		return rewardItems;
		
	}
	
	public long getStartRatingTime() {
		
		return startRatingTime;
		
	}
	
	public long getEndRatingTime() {
		
		return endRatingTime;
		
	}

	public void setUserInfoMessage(String userInfoMessage) {
		
		this.userInfoMessage = userInfoMessage;
		
	}

	public String getUserInfoMessage() {
		
		return userInfoMessage;
		
	}
	
}
