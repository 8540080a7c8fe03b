/*
 * Event action that deletes one fish from the selected tank. It looks up the fish rows stored for
 * the selected tank id and finds the first whose id string equals the parameter.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.ArrayList;

public class RemoveFishAction extends TFAction{

	public RemoveFishAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().getSelectedTankID());
		boolean isDeleted = false;
		for(FishDB fishDb : fishes){
			// Joins store, category and virtual item ids with '_'; for example 3, 12 and 45 give
			// "3_12_45", which must equal the parameter exactly.
			String fishId = String.valueOf(fishDb.storeID)+"_"+fishDb.categoryID+"_"+fishDb.virtualItemID;
			if(fishId.equals(getActionParams())){
				isDeleted = TapFishDataHelper.getInstance().deleteFishDb(fishDb);
				// Only the first matching fish is deleted; with no match the action returns false.
				break;
			}
				
		}
		return isDeleted;
	}

}
