/*
 * Holds a mystery fish id string together with two int values, a probability and a hierarchy. All
 * three are plain getter and setter pairs with no defaults or checks.
 */
package com.zaldano.dreamfishseasons.common.bean;

public class FishSpecialAttributes {

	private String mysteryFishId;
	private int mysteryFishProbability;
	private int mysteryFishHierarchy;


	public String getMysteryFishId() {
		return mysteryFishId;
	}
	public void setMysteryFishId(String mysteryFishId) {
		this.mysteryFishId = mysteryFishId;
	}
	public int getMysteryFishProbability() {
		return mysteryFishProbability;
	}
	public void setMysteryFishProbability(int mysteryFishProbability) {
		this.mysteryFishProbability = mysteryFishProbability;
	}
	public int getMysteryFishHierarchy() {
		return mysteryFishHierarchy;
	}
	public void setMysteryFishHierarchy(int mysteryFishHierarchy) {
		this.mysteryFishHierarchy = mysteryFishHierarchy;
	}



}
