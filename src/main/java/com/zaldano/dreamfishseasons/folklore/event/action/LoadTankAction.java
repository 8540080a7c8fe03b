/*
 * Event action that switches to a tank by id, creating the tank first when no stored tank row has
 * that id. The parameter is cut at ':' and only the first part is used; that part is split on '-',
 * giving a background item id, a name and a tank id. A missing tank is built as a FolkloreTank,
 * added to the manager's list, made current and selected, and inserted into the database. An
 * existing tank becomes current only after the outgoing current tank is saved.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

public class LoadTankAction extends TFAction{

	public LoadTankAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return makeOrRetrieveTank();
	}
	
	private boolean makeOrRetrieveTank(){
		boolean actionPerformed = false;
		String[] paramArray = TapFishUtil.getSplitedStringwithDelimeter(TapFishUtil.getSplitedStringwithDelimeter(getActionParams(), ":")[0], "-");
		// Index 2 must parse as an int, or parseInt throws NumberFormatException.
		int primaryKey = Integer.parseInt(paramArray[2]);
		// Existence is checked against database rows, not against the manager's in-memory tank
		// list.
		boolean isTankEist = isTankExistWithId(primaryKey);
		if(!isTankEist){
			actionPerformed =  makeEventTank(paramArray);
		}else{
			Tank tank = TankManager.getInstance().getTankByTankId(primaryKey);
			// If a row exists but the manager holds no tank with this id, nothing changes and the
			// action returns false.
			if (tank != null) {
				// The outgoing current tank is saved before the switch, and the result of that
				// save becomes the action's result.
				actionPerformed = TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());		        
				TankManager.getInstance().setSelectedTankID(primaryKey);
				TankManager.getInstance().setCurrentTank(tank);
		    }
			
		}
		return actionPerformed;
	}
	
	private boolean makeEventTank(String[] paramArray){
		String name = paramArray[1];
		int primaryKey = Integer.parseInt(paramArray[2]);
		StoreVirtualItem backgroungItem =  TapFishUtil.getStoreVirtualItem(paramArray[0], "_");
		boolean inserted = insertEventTankIntoDatabase(backgroungItem,name, primaryKey);
		return inserted;
	}
	
	private boolean insertEventTankIntoDatabase(StoreVirtualItem backgroundVirtualItem, String name, int primaryKey) {

		// Clears any stored data under this id before a new tank is inserted with the same id.
		TapFishDataHelper.getInstance().deleteCompleteTankbyID(primaryKey);
		
		BackgroundDB backgroundDB = new BackgroundDB();
        backgroundDB.storeID = backgroundVirtualItem.getStoreVisibleId();
        backgroundDB.categoryID = backgroundVirtualItem.getCategorVisibleId();
        backgroundDB.virtualItemID = backgroundVirtualItem.getVirtualItemId();
        
        int backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);
		FolkloreTank tank = new FolkloreTank(name, backgroundVirtualItem, 0);
		tank.setBackgroundID(backgroundID);
		tank.setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime());
		tank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime());
		// Clean and tapped times start at the current game time, while the love time starts 86400
		// units earlier.
		tank.setLastLoveTime(GameTimeUtil.getInstance()
				.getCurrentTime() - 86400);
		tank.setTankId(primaryKey);
		// The tank is registered, made current and selected before the insert, so it stays in
		// memory even when the insert returns false.
		TankManager.getInstance().m_gameTanks.add(tank);
		TankManager.getInstance().setCurrentTank(tank);
		TankManager.getInstance().setSelectedTankID(tank.getTankId());
		return TapFishDataHelper.getInstance().insertTank(tank);
	}
	
	/**
	 * Scans every stored tank row and stops at the first one whose primary key equals the id.
	 */
	private boolean isTankExistWithId(int tankId){
		ArrayList<TankDB> tankList = TapFishDataHelper.getInstance().getTanks();
		
		boolean isExist = false;
		
		for(TankDB tank : tankList){
			if(tank.primarykey == tankId){
				isExist = true;
				break;
			}
		}
		return isExist;
		
	}

}
