/*
 * Places a decoration at a fixed spot in the current tank from a parameter string of the form
 * id-x-y. For example, "1_2_3-150-200" gives item id 1_2_3 at x 150, y 200. The active folklore
 * event must first accept the id as a free item; otherwise nothing is added and false is returned.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

public class AddDecorationAction extends TFAction {

    public AddDecorationAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {
        String actionParams = getActionParams();

        boolean actionSuccessful = false;
        String[] params = null;

        ArrayList<String> arrayList = new ArrayList<String>();

        // Fewer than three dash-separated parts makes get throw, and a non-numeric x or y makes
        // parseInt throw. Extra parts are ignored. Because '-' is the separator, negative
        // coordinates cannot be expressed.
        params = actionParams.split("-");
        for (String str : params) {
            arrayList.add(str);
        }

        String id = arrayList.get(0);
        int x = Integer.parseInt(arrayList.get(1));
        int y = Integer.parseInt(arrayList.get(2));

        StoreVirtualItem decoration = TapFishUtil.getStoreVirtualItem(id, "_");

        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if (folkloreEvent.addToFreeItem(id)) {
            // adding decoration in current tank
            Tank folkloreTank = TankManager.getInstance().getCurrentTank();
            actionSuccessful = folkloreTank.addDecorationForPreAction(decoration, x, y, false, 1);
        }
        return actionSuccessful;
    }

}
