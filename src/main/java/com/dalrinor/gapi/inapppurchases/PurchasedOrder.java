package com.dalrinor.gapi.inapppurchases;

/**
 * A paid order: the currency bought (bucks or coins), how much of it, the price paid, and whether
 * it was a promotional item.
 */
public class PurchasedOrder {

	private String currencyType = "";
	private int currencyAmount = 0;
	private String orderPrice = "";
	private boolean promotionalItem = false;

	public PurchasedOrder(String currencyType, int currencyAmount, String orderPrice) {
		this.currencyType = currencyType;
		this.currencyAmount = currencyAmount;
		this.orderPrice = orderPrice;
	}

	public PurchasedOrder(String currencyType, int currencyAmount, String orderPrice, boolean promotionalItem) {
		this(currencyType, currencyAmount, orderPrice);
		this.promotionalItem = promotionalItem;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public boolean isPromotionalItem() {
		return promotionalItem;
	}
}
