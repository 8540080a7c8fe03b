/*
 * Plain holder for one leaderboard's stored state: its id, the last successful and temporary last
 * successful scores, event points, an info string and a first-success flag kept as text. Numbers
 * start at zero and strings at empty, so no field is null unless a setter is given null.
 */
package com.zaldano.dreamfishseasons.leaderboard;

public class LeaderBoardDataObject {
	
	private int leaderBoardId = 0;
	private long lastSuccessScore = 0;
	private long tempLastSuccessScore = 0;
	private long eventPoints = 0;
	private String leaderBoardInfo = "";
	/**
	 * Kept as a String rather than a boolean; an empty string means no value has been set yet.
	 */
	private String isFirstSuccessResponse = "";
	
	
	public int getLeaderBoardId() {
		return leaderBoardId;
	}
	public void setLeaderBoardId(int leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}
	public long getLastSuccessScore() {
		return lastSuccessScore;
	}
	public void setLastSuccessScore(long lastSuccessScore) {
		this.lastSuccessScore = lastSuccessScore;
	}
	public long getTempLastSuccessScore() {
		return tempLastSuccessScore;
	}
	public void setTempLastSuccessScore(long tempLastSuccessScore) {
		this.tempLastSuccessScore = tempLastSuccessScore;
	}
	public long getEventPoints() {
		return eventPoints;
	}
	public void setEventPoints(long eventPoints) {
		this.eventPoints = eventPoints;
	}
	public String getLeaderBoardInfo() {
		return leaderBoardInfo;
	}
	public void setLeaderBoardInfo(String leaderBoardInfo) {
		this.leaderBoardInfo = leaderBoardInfo;
	}
	public String getIsFirstSuccessResponse() {
		return isFirstSuccessResponse;
	}
	public void setIsFirstSuccessResponse(String isFirstSuccessResponse) {
		this.isFirstSuccessResponse = isFirstSuccessResponse;
	}

}
