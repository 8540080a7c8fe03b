package com.zaldano.dreamfishseasons.facebookcompetition.storemodel;

/**
 * One reward of the photo competition, in winning order. For ITEM the value is
 * "store_category_item"; for the others it is the amount.
 */
public class FbCompetitionReward {

	/**
	 * Reward kinds; value is the word shown after the amount when no store item stands for the
	 * reward.
	 */
	public enum Types {
		ITEM("Item"), COINS("Coins"), BUCKS("Bucks"), XP("XP");

		public final String value;

		private Types(String value) {
			this.value = value;
		}
	}

	private Types type;
	private String value;

	public FbCompetitionReward(Types type, String value) {
		this.type = type;
		this.value = value;
	}

	public Types getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
