package com.dalrinor.gapi.gamestore.models;

/**
 * One price of a store item: a currency and its value.
 */
public class StoreItemPriceModel {

	private String currency;
	private float value;

	public StoreItemPriceModel(String currency, float value) {
		this.currency = currency;
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
