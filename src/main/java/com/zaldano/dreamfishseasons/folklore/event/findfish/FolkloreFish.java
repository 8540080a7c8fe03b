/*
 * A fish sprite for folklore scenes that carries dummy, dancing and pre-added flags and an id of
 * the form store_category_item, for example "3_7_12". Taps on it go to FolkloreFishListner.
 * FolkloreFishDB copies these fields for storage.
 */
package com.zaldano.dreamfishseasons.folklore.event.findfish;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.fish.Fish;

public class FolkloreFish extends Fish
{
	private String	fishId		= "0";
	private int		isDummyFish	= 0;	// 0->Normal Fish // 1->Find Fish
	private int isDancingFish	= 0;
	private int		isPreAded	= 0;

	public FolkloreFish(StoreVirtualItem virItem, float x, float y, boolean isEgg, String fishId, int isDummyFish, int dancingFish, boolean isBubbleFish)
	{
		super(virItem, x, y, isEgg);
		// The bubble flag is only set when true, leaving the Fish default otherwise.
		if(isBubbleFish) setBubbleFish(isBubbleFish);
		// The id comes from the virtual item's ids, matching the format FolkloreFishListner
		// compares and records.
		this.fishId = this.virtualItem.getStoreVisibleId() + "_" + this.virtualItem.getCategorVisibleId() + "_" + this.virtualItem.getVirtualItemId();
		this.isDummyFish = isDummyFish;
		this.isDancingFish = dancingFish;
		this.setTouchListener(new FolkloreFishListner());
	}

	public String getFishId()
	{
		return fishId;
	}

	public int getIsDummy()
	{
		return isDummyFish;
	}

	public void setIsDummy(int isDummy)
	{
		this.isDummyFish = isDummy;
	}

	public void setVirtualItem(StoreVirtualItem virItem)
	{
		// fishId is not rebuilt, so it keeps the ids of the item given to the constructor.
		this.virtualItem = virItem;
	}

	public int getIsDancingFish()
	{
		return isDancingFish;
	}

	public void setIsDancingFish(int isDancingFish)
	{
		this.isDancingFish = isDancingFish;
	}
	
	public int getIsPreAded() {
		return isPreAded;
	}

	public void setIsPreAded(int isPreAded) {
		this.isPreAded = isPreAded;
	}
	
}
