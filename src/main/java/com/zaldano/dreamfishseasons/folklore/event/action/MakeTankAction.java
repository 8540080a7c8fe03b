/*
 * Event action that creates a gift-type folklore tank from its parameters and makes it the
 * current, selected tank. The parameter is split on '-' into a background item id, a name and a
 * tank id. A background row is inserted first, and its returned id is set on the tank before the
 * tank row itself is inserted.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;

public class MakeTankAction extends TFAction{

	public MakeTankAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return makeEventTank();
	}
	
	private boolean makeEventTank(){
		String[] paramArray = TapFishUtil.getSplitedStringwithDelimeter(getActionParams(), "-");
		String name = paramArray[1];
		// Index 2 must parse as an int, or parseInt throws NumberFormatException.
		int primaryKey = Integer.parseInt(paramArray[2]);
		StoreVirtualItem backgroungItem =  TapFishUtil.getStoreVirtualItem(paramArray[0], "_");
		boolean inserted = insertEventTankIntoDatabase(backgroungItem,name, primaryKey);
		return inserted;
	}
	
	private boolean insertEventTankIntoDatabase(StoreVirtualItem backgroundVirtualItem, String name, int primaryKey) {

		// Nothing is deleted first, unlike in OverwriteTankAction, so stored data already under
		// this id is left in place.
		BackgroundDB backgroundDB = new BackgroundDB();
        backgroundDB.storeID = backgroundVirtualItem.getStoreVisibleId();
        backgroundDB.categoryID = backgroundVirtualItem.getCategorVisibleId();
        backgroundDB.virtualItemID = backgroundVirtualItem.getVirtualItemId();
        
        int backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);
		FolkloreTank tank = new FolkloreTank(name, backgroundVirtualItem, 0);
		tank.setBackgroundID(backgroundID);
		tank.setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime());
		// Both the tapped time and the love time start 86400 units before the current game time,
		// while the clean time is now.
		tank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime()
				- 86400);
		tank.setLastLoveTime(GameTimeUtil.getInstance()
				.getCurrentTime() - 86400);
		tank.setTankType(TankManager.TANK_TYPE.TANK_GIFT.value);
		tank.setTankId(primaryKey);
		// The tank joins the in-memory list and becomes current before the insert; the result of
		// the insert becomes the action's result.
		TankManager.getInstance().m_gameTanks.add(tank);
		TankManager.getInstance().setCurrentTank(tank);
		TankManager.getInstance().setSelectedTankID(tank.getTankId());
		return TapFishDataHelper.getInstance().insertTank(tank);
	}

}
