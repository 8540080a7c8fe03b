/*
 * Event action that makes every fish in the current tank hungry and returns the tank's boolean
 * result as the outcome.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.common.TankManager;

public class DoAllFishHungryAction extends TFAction{

	public DoAllFishHungryAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		return TankManager.getInstance().getCurrentTank().doAllFishHungry();
	}

}
