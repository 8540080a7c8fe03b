/*
 * Holds the event settings parsed from the event configuration CSV: the maximum leaderboard score
 * and on flag, the rewards tier version, artifacts by key, and point values for moving from the
 * breeding tank and for successful and unsuccessful training. The fields are plain get and set
 * pairs with no checks.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import com.zaldano.dreamfishseasons.event.model.Artifact;

import java.util.HashMap;

public class CsvGeneralModel {

	/**
	 * Starts at 0 until set. The other numeric fields start at Java's default of 0, and the flag
	 * starts at false.
	 */
	private long maxLeaderboardScore = 0;
	private short rewardsTierVersion;
	/**
	 * Starts as an empty map, so it is not null unless setArtifacts is given null.
	 */
	private HashMap<String, Artifact> artifacts=new HashMap<String, Artifact>();
	private int moveFromBreedingTankPoints;
	private int successfulTrainPoints;
	private int unSuccessFulTrainPoints;
	private boolean isEventLeaderBoardOn;
	
	
	

	public long getMaxLeaderboardScore() {
		return maxLeaderboardScore;
	}

	public void setMaxLeaderboardScore(long maxLeaderboardScore) {
		this.maxLeaderboardScore = maxLeaderboardScore;
	}

	public short getRewardsTierVersion() {
		return rewardsTierVersion;
	}

	public void setRewardsTierVersion(short rewardsTierVersion) {
		this.rewardsTierVersion = rewardsTierVersion;
	}

	/**
	 * Returns the stored map itself, so changes made by a caller change this model.
	 */
	public HashMap<String, Artifact> getArtifacts() {
		return artifacts;
	}

	public void setArtifacts(HashMap<String, Artifact> artifacts) {
		this.artifacts = artifacts;
	}

	public int getMoveFromBreedingTankPoints() {
		return moveFromBreedingTankPoints;
	}

	public void setMoveFromBreedingTankPoints(int moveFromBreedingTankPoints) {
		this.moveFromBreedingTankPoints = moveFromBreedingTankPoints;
	}

	public int getSuccessfulTrainPoints() {
		return successfulTrainPoints;
	}

	public void setSuccessfulTrainPoints(int successfulTrainPoints) {
		this.successfulTrainPoints = successfulTrainPoints;
	}

	public int getUnSuccessFulTrainPoints() {
		return unSuccessFulTrainPoints;
	}

	public void setUnSuccessFulTrainPoints(int unSuccessFulTrainPoints) {
		this.unSuccessFulTrainPoints = unSuccessFulTrainPoints;
	}

	public boolean isEventLeaderBoardOn() {
		return isEventLeaderBoardOn;
	}

	public void setEventLeaderBoardOn(boolean isEventLeaderBoardOn) {
		this.isEventLeaderBoardOn = isEventLeaderBoardOn;
	}

}
