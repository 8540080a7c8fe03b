package com.zaldano.dreamfishseasons.puzzle.enums;

/******************************************
	  Puzzle difficulty: the grid the image is cut into and the points given
	  per second left on the timer. toString() is the name the select
	  dialog sends ("easy", "medium", "hard") and names the piece cache folder.
******************************************/
public enum Difficulty {
	EASY("easy", 3, 3, 1), MEDIUM("medium", 4, 4, 2), HARD("hard", 5, 5, 3);

	private final String name;
	private final int rows;
	private final int columns;
	private final int scoringFactor;

	private Difficulty(String name, int rows, int columns, int scoringFactor) {
		this.name = name;
		this.rows = rows;
		this.columns = columns;
		this.scoringFactor = scoringFactor;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getScoringFactor() {
		return scoringFactor;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The difficulty whose toString() is the given text; null when none is.
	 */
	public static Difficulty getEnumFromString(String name) {
		for (Difficulty difficulty : values()) {
			if (difficulty.name.equalsIgnoreCase(name)) {
				return difficulty;
			}
		}
		return null;
	}
}
