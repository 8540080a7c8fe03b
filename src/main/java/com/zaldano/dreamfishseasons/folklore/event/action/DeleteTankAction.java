/*
 * Event action whose parameter string is a tank id; it parses it as an integer and deletes all
 * stored data for that tank.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

public class DeleteTankAction extends TFAction{

	public DeleteTankAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		// A parameter that is not a plain integer makes parseInt throw NumberFormatException.
		return TapFishDataHelper.getInstance().deleteCompleteTankbyID(Integer.parseInt(getActionParams()));
	}

}
