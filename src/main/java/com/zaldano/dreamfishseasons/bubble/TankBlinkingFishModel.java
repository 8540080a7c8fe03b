/*
 * Mutable data holder linking a fish id and a tank id to a birth time and a blinking time; its
 * getters and setters only read and write these fields, with no checks.
 */
package com.zaldano.dreamfishseasons.bubble;

public class TankBlinkingFishModel { 
	
	long blinkingTime;
	int tankId;
	long birthTime;
	int fishId;
	
	public long getBlinkingTime() {
		return blinkingTime;
	}
	public void setBlinkingTime(long blinkingTime) {
		this.blinkingTime = blinkingTime;
	}
	public int getTankId() {
		return tankId;
	}
	public void setTankId(int tankId) {
		this.tankId = tankId;
	}
	public long getBirthTime() {
		return birthTime;
	}
	public void setBirthTime(long birthTime) {
		this.birthTime = birthTime;
	}
	public int getFishId() {
		return fishId;
	}
	public void setFishId(int fishId) {
		this.fishId = fishId;
	}

}
