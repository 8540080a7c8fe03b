/*
 * Adds a fish to the current tank, but only after the active event, which must be a FolkloreEvent,
 * accepts the action's parameter string as a free item. If that registration fails, the tank is
 * left untouched and false is returned.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;

public class AddDancingFishAction extends TFAction {

	public AddDancingFishAction(final int anActionTypeId,
			final String anActionParams, int actionHierarchy) {
		super(anActionTypeId, anActionParams, actionHierarchy);
	}

	@Override
	public boolean performAction() {
		StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(
				getActionParams(), "_");
		boolean actionSuccessful = true;
		actionSuccessful = ((FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent()).addToFreeItem(getActionParams());
		if (actionSuccessful) {
			FolkloreTank tank = (FolkloreTank) TankManager.getInstance()
					.getCurrentTank();
			// The second value, 1, is what sets this apart from AddFishAction (0) and
			// AddDancingPartnerFishAction (2).
			actionSuccessful = tank.addThisFishInTank(item, getActionParams(),
					0, 1, 1);
		}
		return actionSuccessful;
	}

}
