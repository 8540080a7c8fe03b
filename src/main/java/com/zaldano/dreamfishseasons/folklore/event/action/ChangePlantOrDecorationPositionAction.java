/*
 * Moves a plant or decoration already in the current tank to a new position and saves the change,
 * given parameters id-x-y where the id has the form storeId_categoryId_itemId. The tank's game
 * layer children are scanned in order, and the first Plant or Decoration whose store item matches
 * all three numbers is repositioned and written through the data helper. The result is whether
 * that update reported success. Unlike the add actions, no free-item registration with the event
 * takes place.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.engine.common.GameHandler;

import java.util.ArrayList;

public class ChangePlantOrDecorationPositionAction extends TFAction {
    public ChangePlantOrDecorationPositionAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {
        boolean actionSuccessful = false;
        String actionParams = getActionParams();
        String[] params = null;
        ArrayList<String> arrayList = new ArrayList<String>();

        params = actionParams.split("-");
        for(String str: params) {
            arrayList.add(str);
        }
        String id = arrayList.get(0);
        int x = Integer.parseInt(arrayList.get(1));
        int y = Integer.parseInt(arrayList.get(2));
        // For example, "1_4_9-200-150" moves the item with store 1, category 4 and item 9 to (200,
        // 150).
        actionSuccessful = setItemPosition(id, x, y);
        return actionSuccessful;
    }

    private boolean setItemPosition(String pItemId, int pX, int pY) {
        boolean isPositionChanged = false;
        ArrayList<String> arrayList = new ArrayList<String>();
        // item id has the form storeId_categoryId_itemId
        for (String str : pItemId.split("_")) {
            arrayList.add(str);
        }
        // Fewer than three underscore-separated parts, or a non-numeric part, throws here.
        int storeId = Integer.parseInt(arrayList.get(0));
        int categoryId = Integer.parseInt(arrayList.get(1));
        int itemId = Integer.parseInt(arrayList.get(2));

        Tank currentTank = TankManager.getInstance().getCurrentTank();
        ArrayList<GameHandler> itemsArrayList = currentTank.getGameLayer().getChildren();

        // Only the first match is changed because of the break. If nothing matches, false is
        // returned and nothing is stored.
        for(GameHandler gameHandler : itemsArrayList) {
            // Plant is tested before Decoration, so an object that is an instance of both would be
            // handled as a plant.
            if(gameHandler instanceof Plant) {
                StoreVirtualItem virtualItem = ((Plant) gameHandler).getVirtualItem();
                if(virtualItem.getStoreVisibleId() == storeId && virtualItem.getCategorVisibleId() ==
                        categoryId && virtualItem.getVirtualItemId() == itemId) {
                    ((Plant) gameHandler).setPosition(pX, pY);
                    isPositionChanged = TapFishDataHelper.getInstance().updatePlant((Plant) gameHandler);
                    break;
                }
            } else if(gameHandler instanceof Decoration) {
                StoreVirtualItem virtualItem = ((Decoration) gameHandler).getVirtualItem();
                if(virtualItem.getStoreVisibleId() == storeId && virtualItem.getCategorVisibleId() ==
                        categoryId && virtualItem.getVirtualItemId() == itemId) {
                    ((Decoration) gameHandler).setPosition(pX, pY);
                    isPositionChanged = TapFishDataHelper.getInstance().updateDecoration((Decoration) gameHandler);
                    break;
                }
            }
        }
        return isPositionChanged;
    }
}
