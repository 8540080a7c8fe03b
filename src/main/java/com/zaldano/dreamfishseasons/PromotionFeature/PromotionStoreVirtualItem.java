/*
 * A store item copy whose bucks and coins prices are lowered by promotionDiscount. The discount is
 * a fraction of the base price. For example, 0.25 on 100 bucks gives 100 - 25 = 75.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.zaldano.bean.StoreVirtualItem;

public class PromotionStoreVirtualItem extends StoreVirtualItem {

	/**
	 * Starts at 0, which means no discount until it is set.
	 */
	public float promotionDiscount;

	public float getPromotionDiscount() {
		return promotionDiscount;
	}

	public void setPromotionDiscount(float promotionDiscount) {
		this.promotionDiscount = promotionDiscount;
	}

	/**
	 * Copies the source item's fields one setter at a time, so a field left out here keeps its
	 * default in the promotion copy.
	 */
	public PromotionStoreVirtualItem(StoreVirtualItem vi) {
		// copy data from vi
		setSellPrice(vi.getSellPrice());
		setBuyPrice(vi.getBuyPrice());
		setActive_bucket(vi.getActive_bucket());
		setActiveBucket(vi.getActiveBucket());
		setActive(vi.isActive());
		setBucketEndTime(vi.getBucketEndTime());
		setBuyPrice(vi.getBuyPrice());
		setCategorVisibleId(vi.getCategorVisibleId());
		setCategory(vi.getCategory());
		setDescription(vi.getDescription());
		setDevices(vi.getDevices());
		setId(vi.getId());
		setisNew(vi.getisNew());
		setName(vi.getName());
		setStoreVisibleId(vi.getStoreVisibleId());
		setVisibleTo(vi.getVisibleTo());
		// The visible id is turned into text by joining it with an empty string.
		setVisible_id(vi.getVisible_id() + "");
		setThumbnailPath(vi.getThumbnailPath());
		setPath(vi.getPath());
		setLocal(vi.isLocal());
		setResources(vi.getResources());
		setPosition(vi.getPosition());
		setAttributeMap(vi.getAttributeMap());
	}

	@Override
	public float getBucks() {
		// The base price is always looked up with the "default" key.
		float bucks = super.getBucks("default");
		// Calculate promotion bucks
		if (promotionDiscount > 0) {
			float discountBAmount = promotionDiscount * bucks;
			bucks = bucks - discountBAmount;
		}
		return bucks;
	}

	@Override
	public float getCoins() {
		float coins = super.getCoins("default");
		// Calculate promotion discount for the item
		if (promotionDiscount > 0) {
			float discountcAmount = promotionDiscount * coins;
			coins = coins - discountcAmount;
		}
		return coins;
	}
}
