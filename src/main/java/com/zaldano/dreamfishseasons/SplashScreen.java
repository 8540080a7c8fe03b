package com.zaldano.dreamfishseasons;

/**
 * One entry of the splash category's "_splash_screens" attribute: the splash id and its weight
 * in the random pick.
 */
public class SplashScreen {

	private String splashId;
	private int probability;

	public SplashScreen(String splashId, int probability) {
		this.splashId = splashId;
		this.probability = probability;
	}

	public String getSplashId() {
		return splashId;
	}

	public int getProbability() {
		return probability;
	}
}
