/*
 * Plain get/set pairs with no checks: primarykey and miniGameId read 0, and name and value read
 * null until set. value stays text, and nothing here converts it to another type.
 */
package com.zaldano.dreamfishseasons.common.bean;

/**
 * Row of fl_mini_game_state_: one named value of a mini-game, stored as text.
 */
public class MiniGameDB {
	private int primarykey;
	private int miniGameId;
	private String name;
	private String value;

	public int getPrimarykey() {
		return primarykey;
	}

	public void setPrimarykey(int primarykey) {
		this.primarykey = primarykey;
	}

	public int getMiniGameId() {
		return miniGameId;
	}

	public void setMiniGameId(int miniGameId) {
		this.miniGameId = miniGameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
