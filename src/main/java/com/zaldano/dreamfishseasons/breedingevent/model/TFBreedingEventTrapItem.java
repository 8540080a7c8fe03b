/*
 * Holds one trap definition from a breeding event. Its constructor splits store_id on "_" and
 * resolves it to a StoreVirtualItem. trapItem stays null when getStoreVirtualitem finds nothing,
 * and parseTrapItems treats that as failure.
 */
package com.zaldano.dreamfishseasons.breedingevent.model;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TFBreedingEventTrapItem {

	public String trapId;
	public long freeAfterTime;
	public int probability;
	public StoreVirtualItem trapItem;

	public TFBreedingEventTrapItem(String aTrapId, int aProbability, long aFreeAfterTime) {
		this.trapId = aTrapId;
		this.probability = aProbability;
		this.freeAfterTime = aFreeAfterTime;
		// Runs last, after trapId is set, because it reads that field.
		loadVirtualItem();
	}

	private void loadVirtualItem() {

		// trap id parts are separated by "_"
		String[] trapInfo = TapFishUtil.getSplitedStringwithDelimeter(trapId, "_");

		trapItem = TapFishUtil.getStoreVirtualitem(trapInfo);
	}

}
