/*
 * Puts a jigsaw piece into the current folklore tank at a random spot, with the piece's grid cell
 * read from its store description. The random range depends on the piece size and overlap reported
 * by the jigsaw mini-game held by the quest handler's mini-game manager, so that game must be the
 * current one or the cast fails. The active folklore event must first accept the item as a free
 * item; otherwise false is returned.
 */
package com.zaldano.dreamfishseasons.folklore.event.action;

import android.graphics.Point;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle.JigsawPuzzleMiniGame;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

import java.util.Random;

public class AddJigsawPieceAction extends TFAction {

    public AddJigsawPieceAction(final int anActionTypeId, final String anActionParams, int actionHierarchy) {
        super(anActionTypeId, anActionParams, actionHierarchy);
    }

    @Override
    public boolean performAction() {
        StoreVirtualItem decoration = TapFishUtil.getStoreVirtualItem(getActionParams(), "_");
        boolean actionSuccessful = true;

        JigsawPuzzleMiniGame jigsawPuzzleMiniGame = (JigsawPuzzleMiniGame) TFQuestHandler.getInstance()
                .getMinigameManager().getGame();
        // y lands in [h - o, 480), where h is the piece height and o the overlap. For example, h
        // 100 and o 20 give nextInt(400) + 80, so 80 to 479.
        int y = new Random().nextInt(480
                - (jigsawPuzzleMiniGame.getPieceHeight() - jigsawPuzzleMiniGame.getOverLappingArea()))
                + (jigsawPuzzleMiniGame.getPieceHeight() - jigsawPuzzleMiniGame.getOverLappingArea());

        // x lands in [165, 800 - w + o), where w is the piece width. For example, w 100 and o 20
        // give nextInt(555) + 165, so 165 to 719. A bound of zero or less makes nextInt throw
        // IllegalArgumentException.
        int x = new Random()
                .nextInt(800
                        - (jigsawPuzzleMiniGame.getPieceWidth() - jigsawPuzzleMiniGame.getOverLappingArea() + 165))

                + 165;

        int isPreAdded = 1;
        // A missing description, or one that does not split into exactly two parts, falls back to
        // grid point (0, 0). For example, "2_3" gives the point (2, 3).
        String description = decoration.getDescription() == null ? "0_0" : decoration.getDescription();
        String[] array = description.split("_");
        if (array.length != 2) {
            array = new String[] { "0", "0" };
        }
        Point gridPoint = new Point(TapFishUtil.parseInt(array[0]), TapFishUtil.parseInt(array[1]));

        //We will be displaying piece at 90% of its actual size in tank on bottom panel.
        //So set image scaling factor 90% of actual calculated scaling factor
        x = (int) (x * (ViewFactory.getInstance().getWidthRatio() * 0.9f));
        y = (int) (y * (ViewFactory.getInstance().getHeightRatio() * 0.9f));

        FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
        if (folkloreEvent.addToFreeItem(getActionParams())) {
            // adding decoration in current tank
            FolkloreTank folkloreTank = (FolkloreTank) TankManager.getInstance()
              .getCurrentTank();
            actionSuccessful = folkloreTank.addJigsawPieceForPreAction(decoration, x, y, false, gridPoint, isPreAdded);
        } else
            actionSuccessful = false;
        return actionSuccessful;

    }

}
