/*
 * Holds a deep-dive gift reward's clam type, price and currency type. Values are filled through
 * setters and read through getters, with no checks.
 */
package com.zaldano.dreamfishseasons.deepdive.model;

public class DeepDiveGiftRewardsModel {

	private String clamType;
	private float price;
	private String currencyType;

	//Setter
	public void setClamType(String clamType) {
		this.clamType = clamType;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	//getter
	public String getClamType() {
		return clamType;
	}
	public float getPrice() {
		return price;
	}
	public String getCurrencyType() {
		return currencyType;
	}

}
