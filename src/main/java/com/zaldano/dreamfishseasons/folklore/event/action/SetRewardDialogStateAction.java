/*
 * Event action that sets the SHOW_REWARD_CLAIM_DIALOG flag to true in the default shared
 * preferences and returns true; it does not read its parameter.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.preferences.TFPreferencesManager;

public class SetRewardDialogStateAction extends TFAction{

	public SetRewardDialogStateAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("SHOW_REWARD_CLAIM_DIALOG", true);
		return true;
	}
	
}
