/*
 * Event action whose parameter is a tank id; when the manager holds that tank, the current tank is
 * saved and the given tank becomes current and selected.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.tank.Tank;

public class SwitchTankAction extends TFAction {

	public SwitchTankAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		boolean isSwitched = false;
		// An unknown id changes nothing and returns false, and a non-integer parameter makes
		// parseInt throw.
		if (TankManager.getInstance().getTankByTankId(
				Integer.parseInt(getActionParams())) != null) {
			// The result of saving the outgoing tank is the action's result, even though the
			// switch below runs either way.
			isSwitched = TapFishDataHelper.getInstance().updateTank(
					TankManager.getInstance().getCurrentTank());
			int tankId = Integer.parseInt(getActionParams());
			Tank tank = TankManager.getInstance().getTankByTankId(tankId);
			if (tank != null) {
				TankManager.getInstance().setSelectedTankID(tankId);
				TankManager.getInstance().setCurrentTank(tank);
			}
		}
		return isSwitched;
	}

}
