/*
 * Plain mutable holder for per-creature stats, breeding flags and parent references, with every
 * field starting at zero, false or an empty string. Setters store values as given with no range
 * checks, so only the field types bound them: XP and the animation set count fit in a short, level
 * and happiness in a byte (-128 to 127).
 */
package com.zaldano.bean;

public class Attributes {
	private short XP = 0;
	private byte Level = 0;
	private int TimeAdulthood = 0;
	private boolean CanBreeded = false;
	private byte Happiness = 0;
	private short AnimationSetCount = 0;
	private int FoodBrickTime = 0;
	/**
	 * Unlike the other fields this one has package access, so classes in the same package can read
	 * and set it directly without the accessors.
	 */
	boolean isanimateable = false;
	private String ParentX = "";
	private String ParentY = "";
	
	public int getFoodBrickTime() {
		return FoodBrickTime;
	}
	public void setFoodBrickTime(int foodBrickTime) {
		FoodBrickTime = foodBrickTime;
	}
	public short getXp() {
		return XP;
	}
	public void setXp(short xp) {
		XP = xp;
	}
	/**
	 * Returns the byte level widened to short, keeping its sign, so a stored -5 comes back as -5.
	 */
	public short getLevel() {
		return Level;
	}
	public void setLevel(byte level) {
		Level = level;
	}
	public int getTimeAdulthood() {
		return TimeAdulthood;
	}
	public void setTimeAdulthood(int timeAdulthood) {
		TimeAdulthood = timeAdulthood;
	}
	public boolean getCanBreeded() {
		return CanBreeded;
	}
	public void setCanBreeded(boolean canBreeded) {
		CanBreeded = canBreeded;
	}
	public boolean isanimateable() {
		return isanimateable;
	}
	public void setIsanimateable(boolean isanimateable) {
		this.isanimateable = isanimateable;
	}
	public byte getHappiness() {
		return Happiness;
	}
	public void setHappiness(byte happiness) {
		Happiness = happiness;
	}
	public String getParentX() {
		return ParentX;
	}
	public void setParentX(String parentX) {
		ParentX = parentX;
	}
	public String getParentY() {
		return ParentY;
	}
	public void setParentY(String parentY) {
		ParentY = parentY;
	}
	public short getAnimationsetcount() {
		return AnimationSetCount;
	}
	public void setAnimationsetcount(short animationsetcount) {
		AnimationSetCount = animationsetcount;
	}
}
