package com.zaldano.dreamfishseasons.PromotionFeature;

import com.zaldano.bean.StoreVirtualItem;

import java.util.Timer;

public abstract class PromotionManager {

	protected StoreVirtualItem userItem = null;
	/**
	 * Starts null; nothing in this class creates it.
	 */
	protected Timer timer = null;

	/**
	 * Keeps the given reference without a null check.
	 */
	public PromotionManager(StoreVirtualItem userItem) {
		this.userItem = userItem;
	}

	//prepares the promotion data
	protected abstract void initData();

	//when the promotion is ended we will drop the promotionItem
	protected abstract void endPromotion();

}
