/*
 * Maps a numeric mini game type to a new FL_MiniGame, passing the type number on to the chosen
 * game's constructor; FL_MiniGameManager.startMiniGame uses it to build the game that it then
 * configures and shows.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import com.zaldano.dreamfishseasons.folklore.event.findfish.FindFishGame;
import com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle.JigsawPuzzleMiniGame;

public class FL_MiniGameFactory {

    public static FL_MiniGame createMiniGame(int miniGameType) {

        FL_MiniGame minigame = null;

        switch (miniGameType) {

        case 1:
            minigame = new CleanTankMiniGame(miniGameType);
            break;

        case 2:
            minigame = new FindDressGame(miniGameType);
            break;

        case 3:
            minigame = new FindFishGame(miniGameType);
            break;

        case 4:
            minigame = new DancingGame(miniGameType);
            break;

        case 6:
            minigame = new FindPathGame(miniGameType);
            break;

        case 7:
            minigame = new JigsawPuzzleMiniGame(miniGameType);
            break;

        // Any type without a case here, for example 0 or 8, leaves minigame null, so callers must
        // check the result before using it.
        default:
            break;
        }

        return minigame;
    }

}
