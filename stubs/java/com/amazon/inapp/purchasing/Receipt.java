// Stand-in for the Amazon In-App Purchasing SDK: the receipt of a completed purchase.
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;
	private final Item.ItemType itemType;

	public Receipt(String sku, Item.ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	/** Only subscriptions have a period, and this stand-in sells none. */
	public String getSubscriptionPeriod() {
		return null;
	}
}
