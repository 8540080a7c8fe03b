/*
 * Holds a friend's key and five strings, each starting as empty text.
 */
package com.zaldano.dreamfishseasons.common.bean;

public class FriendDB {
	public int primaryKey;
	public String name, udid, type, skin, email;

	public FriendDB() {
		name = udid = type = skin = email = "";
	}

	/**
	 * Two friends match when their names are equal, and a null argument gives false.
	 */
	public boolean equals(FriendDB friend) {
		if (friend == null)
			return false;
		else
			return name.equals(friend.name);
	}
}
