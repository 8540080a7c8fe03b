/*
 * Adds a plant at a fixed position in the current tank from parameters of the form id-x-y, such as
 * "1_2_3-120-260" for x 120, y 260, and passes 1 as the pre-added flag. The active folklore event
 * must first accept the id as a free item; if it refuses, nothing is added and false is returned.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

public class AddPlantAction extends TFAction {

	public AddPlantAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
		super(anActionTypeId, anActionParams, actionHierarchy);
	}

	@Override
    public boolean performAction() {
        String actionParams = getActionParams();
        boolean actionSuccessful = false;
        String[] params = null;
        ArrayList<String> arrayList = new ArrayList<String>();
        // Fewer than three parts or non-numeric coordinates throw before the event is consulted.
        // Since '-' separates the fields, coordinates cannot be negative.
        params = actionParams.split("-");
        for(String str: params) {
            arrayList.add(str);
        }
        String id = arrayList.get(0);
        int x = Integer.parseInt(arrayList.get(1));
        int y = Integer.parseInt(arrayList.get(2));
        int isPreAdded = 1;
        StoreVirtualItem plant = TapFishUtil.getStoreVirtualItem(id,"_");
        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if(folkloreEvent.addToFreeItem(id)) {
            //adding plant in current tank
            Tank folkloreTank = TankManager.getInstance().getCurrentTank();
            actionSuccessful = folkloreTank.addPlantForPreAction(plant, x, y, false,isPreAdded);
        }
        return actionSuccessful;
    }

}
