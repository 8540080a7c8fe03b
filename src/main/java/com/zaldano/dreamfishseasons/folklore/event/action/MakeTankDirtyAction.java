/*
 * Event action that places dirt in the current tank and returns the tank's boolean result as the
 * outcome.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.common.TankManager;

public class MakeTankDirtyAction extends TFAction{

	public MakeTankDirtyAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return TankManager.getInstance().getCurrentTank().placeDirt();
	}

}
