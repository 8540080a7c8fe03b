/*
 * Event action that asks the current tank to clear its dirt and returns that call's boolean result
 * as the action's outcome.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.common.TankManager;

public class CleanTankAction extends TFAction{

	public CleanTankAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return TankManager.getInstance().getCurrentTank().cleanDirt();
	}
	
}
