/*
 * Ties a store item to a sale percentage and a bought flag. A new instance starts unbought with a
 * 0 percentage. This class only stores the percentage and never applies it to a price.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.zaldano.bean.StoreVirtualItem;

public class PromotionVirtualItem {

	private StoreVirtualItem storeVirtualItem = null;
	private float priceSalePercentage = 0;
	private boolean isBought = false;

	public StoreVirtualItem getStoreVirtualItem() {
		return storeVirtualItem;
	}

	public void setStoreVirtualItem(StoreVirtualItem storeVirtualItem) {
		this.storeVirtualItem = storeVirtualItem;
	}

	public float getPriceSalePercentage() {
		return priceSalePercentage;
	}

	public void setPriceSalePercentage(float priceSalePercentage) {
		this.priceSalePercentage = priceSalePercentage;
	}

	public boolean isBought() {
		return isBought;
	}

	public void setBought(boolean isBought) {
		this.isBought = isBought;
	}

}
