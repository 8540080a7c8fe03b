/*
 * Adds a food brick at a fixed position in the current tank from parameters of the form id-x-y,
 * for example "1_2_3-40-300" for x 40, y 300. Unlike the decoration and plant actions, the store
 * item is looked up only after the active folklore event accepts the id as a free item. False is
 * returned if the event does not accept it.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

public class AddFoodBrickAction extends TFAction {

    public AddFoodBrickAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {
        String actionParams = getActionParams();

        boolean actionSuccessful = false;
        String[] params = null;

        ArrayList<String> arrayList = new ArrayList<String>();

        // Missing fields make get throw and non-numeric coordinates make parseInt throw, both
        // before the event is touched.
        params = actionParams.split("-");
        for (String str : params) {
            arrayList.add(str);
        }

        String id = arrayList.get(0);
        int x = Integer.parseInt(arrayList.get(1));
        int y = Integer.parseInt(arrayList.get(2));

        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if (folkloreEvent.addToFreeItem(id)) {
            StoreVirtualItem foodBrick = TapFishUtil.getStoreVirtualItem(id, "_");
            Tank tank = TankManager.getInstance().getCurrentTank();
            actionSuccessful = tank.addFoodBrickForPreAction(foodBrick, x, y);
        }

        return actionSuccessful;
    }

}
