/*
 * The stored row form of a FolkloreFish. FishToFolkloreFishDB copies the tank fields and the three
 * folklore flags from a fish, and takes the name and ids from the store item. FolkloreFishListner
 * and FindFishGame identify fish by the store_category_item key built from those ids.
 */
package com.zaldano.dreamfishseasons.folklore.event.findfish;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class FolkloreFishDB extends FishDB
{
	public int	isDummyFish;		// 0->Normal Fish // 1->Find Fish
	public int	isDancingFish;
	public int	isPreAdded;
	
	public FolkloreFishDB() 
	{
	}

	public static FolkloreFishDB FishToFolkloreFishDB(FolkloreFish fish)
	{
		FolkloreFishDB db = new FolkloreFishDB();
		try
		{
			// The "store_category_item" key, split on "_", looks up the store item. The name and
			// the three ids come from it rather than from the fish.
			StoreVirtualItem orgItem = TapFishUtil.getStoreVirtualItem(fish.getStoreId() + "_" + fish.getCategoryId() + "_" + fish.getVirtualItemId(),
				"_");
			db.primaryKey = fish.getPrimaryKey();
			db.name = orgItem.getName();
			db.birthTime = fish.getBirthTime();
			db.lastFedTime = fish.getLastFeedTime();
			db.tankID = fish.getTankId();
			// Stores the boolean as 1 or 0.
			if(fish.isBreedable())
				db.isBreedable = 1;
			else
				db.isBreedable = 0;
			db.storeID = orgItem.getStoreVisibleId();
			db.categoryID = orgItem.getCategorVisibleId();
			db.isBubbleFish = fish.isBubbleFish();
			db.virtualItemID = orgItem.getVirtualItemId();
			db.isDummyFish = fish.getIsDummy();
			db.isDancingFish = fish.getIsDancingFish();
			db.isPreAdded = fish.getIsPreAded();
		} catch (Exception e)
		{
			// Any exception is only logged. Fields set before the failure keep their values, and
			// the rest stay at their defaults in the returned object.
			GapiLog.e("FishDB", e);
		}
		return db;
	}
}
