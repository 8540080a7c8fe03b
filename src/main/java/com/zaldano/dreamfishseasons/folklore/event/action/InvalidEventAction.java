/*
 * Fallback action built for type 0 and for any type id without its own case; it logs an info
 * message and returns true.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import android.util.Log;

public class InvalidEventAction extends TFAction{

	public InvalidEventAction(int actionTypeId, String actionParams,
			int actionHierarchy) {
		super(actionTypeId, actionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		Log.i("Folklore", "invalid Action");
		return true;
	}

}
