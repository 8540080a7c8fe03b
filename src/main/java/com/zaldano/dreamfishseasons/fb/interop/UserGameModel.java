/*
 * Plain mutable holder for one saved game; each field stays null or zero until its setter runs,
 * and each getter returns the field unchanged.
 */
package com.zaldano.dreamfishseasons.fb.interop;

/**
 * One saved game from getUserGames: udid, game name, last saved time, XP and level.
 */
public class UserGameModel {

	private String udid;
	private String gameName;
	/**
	 * Kept as the text it was set with; nothing here parses it or checks its format.
	 */
	private String lastSavedTime;
	private long xp;
	private int level;

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getLastSavedTime() {
		return lastSavedTime;
	}

	public void setLastSavedTime(String lastSavedTime) {
		this.lastSavedTime = lastSavedTime;
	}

	public long getXp() {
		return xp;
	}

	public void setXp(long xp) {
		this.xp = xp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
