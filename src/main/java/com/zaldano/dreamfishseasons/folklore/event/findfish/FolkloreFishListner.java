/*
 * Handles taps on folklore fish. A find-fish fish (dummy flag 1) is checked against the active
 * event's target id. A match ends FindFishGame as a win. A miss adds the fish id to the
 * "fishIdsToRemove" mini-game state and ends the game as a loss, and FindFishGame deletes those
 * fish at its next pre-actions. Other fish fall back to FishListener.
 */
package com.zaldano.dreamfishseasons.folklore.event.findfish;

import android.view.MotionEvent;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.listener.FishListener;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.touch.events.TouchEvent;

public class FolkloreFishListner extends FishListener
{
	private FolkloreFish	fish	= null;

	/**
	 * Always returns true. A tap only acts when an activity exists, the menu state is the pointer, the
	 * action is ACTION_UP and no popup is open.
	 */
	public boolean singleTapped(TouchEvent touchEvent)
	{
		// The cast assumes every sprite with this listener is a FolkloreFish.
		fish = (FolkloreFish) touchEvent.getSprite();
		if (TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.POINTER_SELECTED
				&& touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP
				&& !PopUpManager.getInstance().isPopupOpened)
		{
			// Neighbor view, fishState DEAD or a normal fish (ALIVE) get the default fish handling.
			if (!SocialManager.getInstance().neighborShowing && fish.fishState != FishGameConstants.DEAD && fish.getIsDummy() != 0)
			{
				// Dummy values other than 0 and 1 also get the default handling.
				if(fish.getIsDummy() != 1) {
					super.singleTapped(touchEvent);
				} else {
					String cinderellaFishId = ((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getCindrellaFishId();
					System.out.println("cinderellaFishId "+cinderellaFishId);
					FolkloreEvent folkloreEvent = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
					//! When find fish minigame found successfully
					if (fish.getFishId().equals(cinderellaFishId)) {
						System.out.println("Fish Found");
						FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
						if(manager != null) {
							FL_MiniGame game = manager.getGame();
							// Matching on the exact class name means an instance of a FindFishGame
							// subclass would not be ended here.
							if(game != null && game.getClass().getName().equals(FindFishGame.class.getName())) {
								((FindFishGame)game).exitFindFishGame(true);
							}
						}
					} else {
						// The first miss inserts the row with one id, and later misses append with
						// ':'. For example, "3_7_12" then becomes "3_7_12:4_1_9".
						MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(folkloreEvent.getCurrentMiniGameId(), "fishIdsToRemove");
						if(miniGameDb == null) {
							miniGameDb = new MiniGameDB();
							miniGameDb.setMiniGameId(folkloreEvent.getCurrentMiniGameId());
							miniGameDb.setName("fishIdsToRemove");
							miniGameDb.setValue(fish.getFishId());
							TapFishDataHelper.getInstance().insertMiniGameState(miniGameDb);
						} else {
							String valString = miniGameDb.getValue();
							miniGameDb.setValue(valString+":"+fish.getFishId());
							TapFishDataHelper.getInstance().updateMinigameState(miniGameDb);
						}
						FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
						if(manager != null) {
							FL_MiniGame game = manager.getGame();
							if(game != null && game.getClass().getName().equals(FindFishGame.class.getName())) {
								((FindFishGame)game).exitFindFishGame(false);
							}
						}
					}
				}
			}
			else
			{
				super.singleTapped(touchEvent);
			}
		}
		// The event counts as consumed even when none of the branches acted.
		return true;
	}
}
