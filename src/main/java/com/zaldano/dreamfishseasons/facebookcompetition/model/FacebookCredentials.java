package com.zaldano.dreamfishseasons.facebookcompetition.model;

/**
 * The logged-in Facebook user's name and id (the user name when Facebook gives one).
 */
public class FacebookCredentials {

	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
