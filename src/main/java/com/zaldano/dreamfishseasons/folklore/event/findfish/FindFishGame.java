/*
 * Runs a timed find-the-fish mini-game in the folklore scene. startGame checks every 100 ms until
 * the tank and resources are ready, then hides the normal controls and hands off to the timed base
 * game. runMinigamePreActions runs the configured pre-actions and deletes the fish recorded as
 * wrong guesses, all in one DB transaction, and then reloads the tank. Taps handled by
 * FolkloreFishListner end the game through exitFindFishGame. When the game ends as a loss or still
 * in progress, endGame selects the tank from switch_tank_id and restores the buttons.
 */
package com.zaldano.dreamfishseasons.folklore.event.findfish;

import android.os.Handler;
import android.view.View;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_TimeBasedMiniGame;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.ArrayList;

public class FindFishGame extends FL_TimeBasedMiniGame
{
	private FolkloreEvent	folkloreEvent	= null;

	public FindFishGame(int no) {
		super(no);
	}
	@Override
	public void init()
	{
		super.init();
		if(miniGameConfig != null) {
			// Integer.parseInt throws NumberFormatException if the key is absent (null) or not
			// numeric; with no config the id stays 0.
			tankIdToSwitch = Integer.parseInt(miniGameConfig.get("switch_tank_id"));
		}
	}

	@Override
	public void pauseGameAndShowDialog()
	{
		super.pauseGameAndShowDialog();
	}

	@Override
	protected void startGame()
	{
		// new Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
		// Checking repeats every 100 ms for as long as either flag is false.
		if (isTankLoadingDone() && isResourceDownloadingDone())
		{
			disableAllButtons();
			super.startGame();
		}
		else
		{
			// Retry until the tank and resources are ready
			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					startGame();
				}
			}, 100);
		}
	}

	@Override
	protected void disableAllButtons()
	{
		// The cast assumes the current activity is a TapFishFolkloreActivity, otherwise it throws
		// ClassCastException.
		final TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		folkloreActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				folkloreActivity.DisableAllOperations();
				folkloreActivity.hideAllButtons();
				folkloreActivity.showOrHideMiniGameLayout(View.VISIBLE);
				folkloreActivity.showOrHideMiniGameExitButton(View.VISIBLE);
				folkloreActivity.showOrHideMiniGameScoreLayout(View.INVISIBLE);
				// FolkloreFishListner ignores taps while isPopupOpened is true, so clearing it
				// here lets fish taps reach the game.
				PopUpManager.getInstance().isPopupOpened = false;
			}
		});
	}

	@Override
	protected void runMinigamePreActions()
	{
		// removefishesfromTank reads the mini-game id from this cached event.
		folkloreEvent = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
		try
		{
			TapFishDataHelper.getInstance().startDBTransaction();
			boolean result = false;
			// With preActions null, neither removal nor markDBTransactionSuccessfull runs. With an
			// empty list, result stays false and the throw below fires.
			if (preActions != null )
			{
				for (TFAction action : preActions)
				{
					result = action.performAction();
					if (!result)
					{
						break;
					}
				}
				// Removal runs inside the same transaction even after a failed action, so the
				// throw that follows covers it too.
				removefishesfromTank();
				if (!result)
				{
					throw new RuntimeException("Error in Folklore DB Transactions :");
				}
				TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
			}
		}
		catch (Exception e) {
			GapiLog.e("Error in Folklore DB Transactions ", e);
			// Rethrowing skips loadTank. The finally block still closes the transaction first.
			throw new RuntimeException("Error in Folklore DB Transactions ", e);
		}finally{
			TapFishDataHelper.getInstance().endDBTransaction();
		}
		loadTank();
	}
	
	/**
	 * The stored value is a ':'-joined list of "store_category_item" ids. For example,
	 * "3_7_12:3_7_12" deletes two separate fish with key 3_7_12 from the selected tank. Each
	 * deleted fish is dropped from the local list so a repeated id matches the next one.
	 */
	private void removefishesfromTank() {
		if(folkloreEvent != null){
			MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(folkloreEvent.getCurrentMiniGameId(), "fishIdsToRemove");
			if(miniGameDb != null) {
				String[] fishIds = TapFishUtil.getSplitedStringwithDelimeter(miniGameDb.getValue(), ":");
				ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(TankManager.getInstance().getSelectedTankID());
				for(int i=0; i<fishIds.length; i++) {
					for(FishDB fishDb:fishes) {
						String fishId = String.valueOf(fishDb.storeID)+"_"+fishDb.categoryID+"_"+fishDb.virtualItemID;
						if(fishId.equals(fishIds[i])) {
							TapFishDataHelper.getInstance().deleteFishDb(fishDb);
							fishes.remove(fishDb);
							// Breaking right after fishes.remove leaves the for-each before its
							// iterator advances, so no ConcurrentModificationException is raised.
							break;
						}
					}
				}
			}
		}
	}

	public void exitFindFishGame(boolean isWin){
		if(!isWin) {
			gameState = FL_MiniGame.State.LOSE;
		} else {
			gameState = FL_MiniGame.State.SUCCESS;
		}
		pauseGameAndShowDialog();
	}

	@Override
	public void endGame() {
		// A SUCCESS result leaves the player in the current tank. Only a loss or an unfinished
		// game returns to tankIdToSwitch.
		if(gameState == FL_MiniGame.State.LOSE || gameState == FL_MiniGame.State.INPROGRESS) {
			switchTank(tankIdToSwitch);
			loadTank();
			enableAllButtons();
		}
		super.endGame();
	}
	
	/**
	 * Saves the current tank before selecting the new one. The return value is the save result,
	 * and it is false without any change when tankId is unknown.
	 */
	private boolean switchTank(int tankId) {
		boolean isSwitched = false;
		if (TankManager.getInstance().getTankByTankId(tankId) != null)
		{
			isSwitched = TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
			Tank tank = TankManager.getInstance().getTankByTankId(tankId);
			if (tank != null)
			{
				TankManager.getInstance().setSelectedTankID(tankId);
				TankManager.getInstance().setCurrentTank(tank);
			}
		}
		return isSwitched;
	}
	
	@Override
	protected void loadTank()
	{
		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TankManager.getInstance().setM_isTankLoadCallBackRequired(true);
				TankManager.getInstance().setLoadTankCallbackListener(FindFishGame.this);
				TankManager.getInstance().loadFolkloreTanks();
				// Registering this game as the listener before loading lets TankManager call back
				// when the load completes.
				TankManager.getInstance().loadCurrentFolkloreTankWithCallback(TankManager.getInstance().getSelectedTankID(),FindFishGame.this);
				if (TapFishBaseActivity.getActivity() != null)
				{
					TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.GONE);
				}
			}
		});
		// This runs on the calling thread. runOnUiThread executes its runnable at once only when
		// the caller is already the UI thread, and otherwise queues it.
		TapFishUtil.callSystemGCAndFinalization();
	}
		
	
	@Override
	protected void checkIfWinAndUpdateState()
	{
		// This hook always ends as LOSE, after returning to the configured tank and restoring the
		// buttons.
		switchTank(tankIdToSwitch);
		loadTank();
		enableAllButtons();
		gameState = FL_MiniGame.State.LOSE;
	}
	
	private int tankIdToSwitch = 0;
}
