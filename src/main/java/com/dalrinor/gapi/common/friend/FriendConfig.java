/*
 * Mutable holder for a user's username, udid, game and email, filled by the reply parsers and
 * handed to listeners.
 */
package com.dalrinor.gapi.common.friend;

public class FriendConfig {
	/**
	 * Each field starts empty, so a field a parser never sets reads back as an empty string rather
	 * than null.
	 */
	private String username = "";
	private String udid = "";
	private String game = "";
	private String email = "";

	public FriendConfig() {

	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getUdid() {
		return udid;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getGame() {
		return game;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

}
