package com.dalrinor.gapi.gamestate;

/**
 * A saved game as the server describes it: whose it is (udid), how it relates to the player
 * (type), the game version that saved it (gv), experience and level, when the server last stored
 * it (serverLMD) and its encoded contents.
 */
public class GameState {

	private String udid = "";
	private String type = "";
	private String gv = "";
	private String experience = "";
	private String level = "";
	private String serverLMD = "";
	private String contents = "";

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGv() {
		return gv;
	}

	public void setGv(String gv) {
		this.gv = gv;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getServerLMD() {
		return serverLMD;
	}

	public void setServerLMD(String serverLMD) {
		this.serverLMD = serverLMD;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
