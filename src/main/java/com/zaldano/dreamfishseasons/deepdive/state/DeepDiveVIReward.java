/*
 * Holds one reward entry of a dive level: an id, a captured count and a collection number, with
 * getters and setters. DeepDiveLevelDetailTuple builds these entries from its rewards array and
 * serializes them back through the getters.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

public class DeepDiveVIReward 
{
	/**
	 * Holds the value passed as rewardId. getRewardId returns it, and setArtifactId writes it.
	 */
	private int artifactId;
	private int capturedCount;
	private int collectionNo;

	public DeepDiveVIReward (int rewardId, int capturedCount, int collectionNo)
	{
		super();
		this.artifactId = rewardId;
		this.capturedCount = capturedCount;
		this.collectionNo = collectionNo;
	}
	
	public int getRewardId() {
		return artifactId;
	}
	public void setArtifactId(int rewardId) {
		this.artifactId = rewardId;
	}
	public int getCapturedCount() {
		return capturedCount;
	}
	public void setCapturedCount(int capturedCount) {
		this.capturedCount = capturedCount;
	}
	public int getCollectionNo() {
		return collectionNo;
	}
	public void setCollectionNo(int collectionNo) {
		this.collectionNo = collectionNo;
	}
	
	
}
