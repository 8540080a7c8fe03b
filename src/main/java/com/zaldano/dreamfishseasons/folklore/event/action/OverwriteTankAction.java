/*
 * Event action that replaces the tank stored under an id with a new gift-type folklore tank built
 * from its parameters. The parameter is split on '-' into a background item id, a name and a tank
 * id. Stored data for the id is deleted and the manager's folklore tanks are reloaded. A
 * background row is then inserted, and the new tank is added to the list, made current and
 * selected, and inserted.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;

public class OverwriteTankAction extends TFAction{

	public OverwriteTankAction(int actionTypeId, String actionParams,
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

		TapFishDataHelper.getInstance().deleteCompleteTankbyID(primaryKey);
		// The reload runs after the delete and before the new tank is added to m_gameTanks, so it
		// sees storage without the old tank.
		TankManager.getInstance().loadFolkloreTanks();
		
		BackgroundDB backgroundDB = new BackgroundDB();
        backgroundDB.storeID = backgroundVirtualItem.getStoreVisibleId();
        backgroundDB.categoryID = backgroundVirtualItem.getCategorVisibleId();
        backgroundDB.virtualItemID = backgroundVirtualItem.getVirtualItemId();
        
        int backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);
		FolkloreTank tank = new FolkloreTank(name, backgroundVirtualItem, 0);
		tank.setBackgroundID(backgroundID);
		tank.setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime());
		// Clean and tapped times start at the current game time; the love time starts 86400 units
		// earlier.
		tank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime());
		tank.setLastLoveTime(GameTimeUtil.getInstance()
				.getCurrentTime() - 86400);
		
		tank.setTankId(primaryKey);
		tank.setTankType(TankManager.TANK_TYPE.TANK_GIFT.value);
		TankManager.getInstance().m_gameTanks.add(tank);
		TankManager.getInstance().setCurrentTank(tank);
		TankManager.getInstance().setSelectedTankID(tank.getTankId());
		// The result of the tank insert is the action's result; the tank is already in memory and
		// current even if this returns false.
		return TapFishDataHelper.getInstance().insertTank(tank);
	}

}
