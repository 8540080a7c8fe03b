/*
 * Registers the parameter string as a free item with the active FolkloreEvent and, when that
 * succeeds, adds the matching store item to the current FolkloreTank as a fish. The result is
 * false if either step fails, and the casts throw if the active event or current tank is of
 * another type.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;

public class AddFishAction extends TFAction {

    public AddFishAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {
        StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(getActionParams(), "_");
        boolean actionSuccessful = true;
        actionSuccessful = ((FolkloreEvent) EventHandler.getInstance().getActiveEvent()).addToFreeItem(
                getActionParams());
        if (actionSuccessful) {
            FolkloreTank tank = (FolkloreTank) TankManager.getInstance().getCurrentTank();
            // Compared with the other fish actions, both of the first two values are 0 here.
            actionSuccessful = tank.addThisFishInTank(item, getActionParams(), 0, 0, 1);
        }
        return actionSuccessful;
    }
}
