/*
 * Adds a dress piece to the current folklore tank from a parameter string id-x-y-offsetX-offsetY.
 * x and y are scaled by the screen's width and height ratios, while the two image offsets are
 * passed on unscaled. The item must first be accepted as a free item by the active folklore event;
 * otherwise false is returned and nothing is added.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;

import java.util.ArrayList;

public class AddDressPieceAction extends TFAction {

    /**
     * Kept in this class because it is passed to the tank's addDressPieceForPreAction together
     * with the item.
     */
    private int actionHierarchy;

    public AddDressPieceAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
        this.actionHierarchy = actionHierarchy;
    }

    @Override
    public boolean performAction() {
        String actionParams = getActionParams();

        boolean actionSuccessful = true;
        String[] params = null;

        ArrayList<String> arrayList = new ArrayList<String>();

        params = actionParams.split("-");
        for (String param : params) {
            arrayList.add(param);
        }

        String id = arrayList.get(0);
        int x = Integer.parseInt(arrayList.get(1));
        int y = Integer.parseInt(arrayList.get(2));

        int imageX = 0;
        int imageY = 0;

        String offsetText = arrayList.get(3);

        // a leading "+" marks a negative offset
        if (offsetText.startsWith("+")) {
            // '-' already separates the fields, so a negative offset is written with '+': '+12'
            // yields -12 and '12' yields 12.
            imageX = Integer.parseInt(offsetText.substring(1));
            imageX = -1 * imageX;
        } else
            imageX = Integer.parseInt(offsetText);

        offsetText = arrayList.get(4);
        if (offsetText.startsWith("+")) {
            imageY = Integer.parseInt(offsetText.substring(1));
            imageY = -1 * imageY;
        } else
            imageY = Integer.parseInt(offsetText);

        // Only the position is scaled. For example, x 100 with a width ratio of 1.5 becomes 150,
        // and any fraction is truncated toward zero by the int cast.
        x = (int) (x * (ViewFactory.getInstance().getWidthRatio()));
        y = (int) (y * (ViewFactory.getInstance().getHeightRatio()));
        StoreVirtualItem virtualItem = TapFishUtil.getStoreVirtualItem(id, "_");

        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if (folkloreEvent.addToFreeItem(id)) {
            FolkloreTank tank = (FolkloreTank) TankManager.getInstance().getCurrentTank();

            actionSuccessful = tank.addDressPieceForPreAction(virtualItem, x, y, imageX, imageY, false, this.actionHierarchy, 1);
        } else
            actionSuccessful = false;

        return actionSuccessful;
    }

}
