/*
 * Places a decoration at one spot chosen at random from a list, using parameters of the form
 * id-x1:y1+x2:y2. For example, "1_2_3-10:20+30:40" puts it at either (10, 20) or (30, 40).
 * Malformed input returns false before anything is added: anything other than exactly two dash
 * parts, or a chosen point that is not x:y. Otherwise the active folklore event must accept the id
 * as a free item before the decoration goes into the current tank.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.Random;

public class AddDecorationRandomlyAction extends TFAction {

    public AddDecorationRandomlyAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {

        boolean actionSuccessful = false;
        String params[] = TapFishUtil.getSplitedStringwithDelimeter(getActionParams(), "-");
        if (params == null || params.length != 2)
            return actionSuccessful;

        String itemId = params[0];
        String[] points = TapFishUtil.getSplitedStringwithDelimeter(params[1], "\\+");
        if (points == null || points.length <= 0)
            return actionSuccessful;

        Random random = new Random();
        // index runs from 1 to points.length and the 1 is taken off again below, so each point is
        // equally likely. With 3 points, nextInt(3) gives 0 to 2 and index 1 to 3.
        int index = random.nextInt(points.length) + 1;

        String posn[] = TapFishUtil.getSplitedStringwithDelimeter(points[index - 1], ":");
        if (posn == null || posn.length != 2)
            return actionSuccessful;
        int x = Integer.parseInt(posn[0]);
        int y = Integer.parseInt(posn[1]);

        StoreVirtualItem decoration = TapFishUtil.getStoreVirtualItem(itemId, "_");

        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if (folkloreEvent.addToFreeItem(itemId)) {
            // adding decoration in current tank
            Tank folkloreTank = TankManager.getInstance().getCurrentTank();
            actionSuccessful = folkloreTank.addDecorationForPreAction(decoration, x, y, false, 1);
        }

        return actionSuccessful;
    }

}
