/*
 * Holds an ad network name and its active flag; only the package and subclasses can set them.
 */
package com.zaldano.dreamfishseasons.ads;

public class AdsModel {

	private boolean isAdActive = false;
	private String adName;

	protected void setAdsToActive(boolean isAdActive) {

		this.isAdActive = isAdActive;
	}

	public boolean isAdActive() {

		return isAdActive;
	}

	protected void setAdName(String adName) {

		this.adName = adName;
	}

	public String getAdName() {

		return adName;
	}
}
