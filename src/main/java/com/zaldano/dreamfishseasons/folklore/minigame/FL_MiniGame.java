/*
 * Base for Folklore minigames: it works out from stored per-game records whether a game can be
 * played now, shows start, wait, pause and result dialogs, runs configured pre and post actions
 * inside a database transaction, and grants rewards at most once per round. State lives both in
 * memory as gameState and in three named database records keyed by gameId (last played time,
 * stored state, rewarded flag). Callers set the config and call init, then showGameDialog; dialog
 * buttons come back through notify, which starts the game, replays it or ends it through endGame.
 * Subclasses supply checkIfWinAndUpdateState and may override the empty pauseGame and resumeGame
 * hooks.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TankResourcesDownloadListener;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestActionRewardAnimationHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>FL_MiniGame.java</code>
 * This is abstract class for each minigame in Folkore
 */

public abstract class FL_MiniGame implements FL_MiniGameDialogListener,
		DialogNotificationListener, TankResourcesDownloadListener {
	
		
	/**
	 * Each key names one record in the minigame state table and is always paired with gameId when
	 * read, written or deleted.
	 */
	private final String LAST_PLAYED_TIME = "lastPlayedTime";
	private final String GAME_STATE = "gameState";
	private final String IS_REWARDED = "isRewarded";

	protected int gameId;

	/**
	 * The int values are written to the database through state(), so they must stay stable; LOSE
	 * is -1, not the next ordinal.
	 */
	public enum State {
		INPROGRESS(0), SUCCESS(1), NOTSTARTED(2), LOSE(-1),EXIT(3),EXIT_WITHOUT_WIN_OR_LOSE(4);

		private int state = -1;

		State(int aState) {
			state = aState;
		}

		public int state() {
			return state;
		}

		/**
		 * Linear search over the six constants; any value not listed, such as 5, returns null.
		 */
		public static State getStateByValue(int value) {
			for (State s : State.values()) {
				if (s.state() == value) {
					return s;
				}
			}
			return null;
		}
	}

	protected State gameState;
	protected boolean isPopupShowing;

	/**
	 * Read from the config in init and divided by 1000 before being added to GameTimeUtil time, so
	 * 60000 shifts a timestamp by 60 units.
	 */
	private long waitTime = 0;
	protected String instructionMessage;
	protected String winMessage;
	protected String loseMessage;
	protected String waitMessage;
	protected String vItemId;

	private int speedupBucks;
	private int speedupSaleBucks;
	private boolean speedupSaleOn;
	protected boolean showPlayOnSpeedup = true;

	/**
	 * Kept so pauseGameAndShowDialog can dismiss the previous confirmation before it builds a new
	 * one.
	 */
	FL_MiniGameDialog confirmationDialog;
	protected boolean confirmationDialogShowing;

	/**
	 * Attempt rewards are paid on LOSE and win rewards on SUCCESS, each only while the rewarded
	 * record is not 1.
	 */
	protected ArrayList<Reward> minigameAttemptRewards;
	protected ArrayList<Reward> minigameWinRewards;

	/**
	 * Null means there is nothing to run and the tank is not reloaded afterwards.
	 */
	protected ArrayList<TFAction> preActions = null;
	protected ArrayList<TFAction> postActions = null;

	protected HashMap<String, String> miniGameConfig = null;
	/**
	 * False from disableAllButtons until endGame, endGameOnNetFailure or enableAllButtons sets it
	 * back.
	 */
	protected boolean operationsEnabled = true;
	
	/**
	 * Set by the download and tank callbacks; nothing in this class resets them.
	 */
	private boolean areResourcesDownloaded = false;
	private boolean isTankLoaded = false;

	/**
	 * A stored NOTSTARTED, which is also the default when no record exists, is refined by time:
	 * lastPlayed 1000 with now 1200 gives INPROGRESS (playable), with now 900 gives NOTSTARTED
	 * (still waiting). A missing time reads as -1, so a fresh game is always playable. Other
	 * stored values are used as they are.
	 */
	public FL_MiniGame(int _gameId) {
		gameId = _gameId;
		int storedState = getGameState();
		if (storedState == State.NOTSTARTED.state()) {
			long lastPlayedTime = getLastPlayedTime();
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			if (currentTime > lastPlayedTime) {
				gameState = State.INPROGRESS;
			} else {
				gameState = State.NOTSTARTED;
			}
		} else {
			gameState = State.getStateByValue(storedState);
		}
	}

	public void showGameDialog() {
		switch (gameState) {
		case INPROGRESS:
			// Buttons are disabled before the pre actions so the player cannot act while the tank
			// reloads.
			disableAllButtons();
			runMinigamePreActions();
			FlurryHandler.logFlurryEventF7Action(
					String.valueOf("1"), "playminigame");
			FL_MiniGameDialog startDialog = new FL_MiniGameDialog(this,
					0, 0, false, speedupBucks);
			// A message that is null, empty, a single space or "@" counts as absent, and the
			// dialog is dismissed without being shown.
			if(instructionMessage != null && !instructionMessage.equals("") && !instructionMessage.equals(" ") && !instructionMessage.equals("@"))
			{
				startDialog.setMessageText(instructionMessage);
				startDialog.show();
			}
			else
			{
				startDialog.dismiss();
			}
			break;
		case SUCCESS:
		case LOSE:
		case EXIT:
        case EXIT_WITHOUT_WIN_OR_LOSE:
			pauseGameAndShowDialog();
			break;
		// remainingTime is the gap until the next allowed play, e.g. lastPlayed 1500 and now 1200
		// give 300.
		case NOTSTARTED:
			long lastPlayedTime = getLastPlayedTime();
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			long remainingTime = lastPlayedTime - currentTime;
			FL_MiniGameDialog reattemptDialog = new FL_MiniGameDialog(this,
					1, remainingTime,
					false, speedupBucks);
			reattemptDialog.setMessageText(waitMessage);
			reattemptDialog.show();
			break;
		default:
			break;
		}
		// Set even when the start dialog was dismissed instead of shown.
		isPopupShowing = true;
	}

	/**
	 * Runs the actions in order inside one transaction and stops at the first that returns false.
	 * It then throws, so the transaction is never marked successful before the finally block ends
	 * it. A non-null empty list leaves transactionStatus false and also throws. Any exception is
	 * logged and rethrown to the caller as a RuntimeException.
	 */
	protected void runMinigamePreActions() {
		try {
			TapFishDataHelper.getInstance().startDBTransaction();
			boolean transactionStatus = false;
			if(preActions!=null){
				for(TFAction action:preActions){
					transactionStatus = action.performAction();
					
					if(!transactionStatus)
						break;
				}
				if(!transactionStatus)
					throw new RuntimeException("Error in Folklore DB Transactions: ");
				else
					TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
			}
		} catch (Exception e) {
			GapiLog.e("Error in Folklore DB Transactions ", e);
			throw new RuntimeException("Error in Folklore DB Transactions ", e);
		} finally {
			TapFishDataHelper.getInstance().endDBTransaction();
		}
		// The tank reload comes after the transaction has ended and only when an action list was
		// set.
		if(preActions != null)
			loadTank();
	}
	
	/**
	 * Tank loading is posted to the UI thread, while the GC call runs at once on the calling
	 * thread without waiting for that Runnable.
	 */
	protected void loadTank() {
		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				TankManager.getInstance().loadFolkloreTanks();
				TankManager.getInstance().loadCurrentFolkloreTank(TankManager.getInstance().getSelectedTankID());
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.GONE);
			}
		});
		TapFishUtil.callSystemGCAndFinalization();
	}
	
	/**
	 * Subclasses read this flag through isResourceDownloadingDone.
	 */
	@Override
	public void onTankResourcesDownloadDone() {
		areResourcesDownloaded = true;
	}
	
	@Override
	public void tankLoaded() {
		isTankLoaded = true;
	}
	
	protected boolean isTankLoadingDone() {
		return isTankLoaded;
	}
	
	protected boolean isResourceDownloadingDone() {
		return areResourcesDownloaded;
	}

	/**
	 * Returns -1 when no record exists; a stored value that is not numeric makes parseLong throw.
	 */
	public long getLastPlayedTime() {
		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, LAST_PLAYED_TIME);
		return mgDb != null ? Long.parseLong(mgDb.getValue()) : -1;

	}

	/**
	 * Returns NOTSTARTED's value 2 when no record exists.
	 */
	public int getGameState() {
		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, GAME_STATE);
		return mgDb != null ? Integer.parseInt(mgDb.getValue()) : State.NOTSTARTED
				.state();
	}
	
	
	private boolean isAlreadyRewarded(){
		boolean alreadyRewarded = false;
		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, IS_REWARDED);
		// Only a stored 1 counts as rewarded; a missing record means not rewarded.
		if (mgDb != null && Integer.parseInt(mgDb.getValue()) == 1) {
			alreadyRewarded = true;
		}
		return alreadyRewarded;
	}
	
	/**
	 * Upserts the record: it updates the row if one exists, otherwise inserts a new one.
	 * savePlayedTime and saveGameState follow the same pattern.
	 */
	private void saveAlreadyRewarded(boolean isAlreadyRewarded) {
		int dbValue = 0;
		if (isAlreadyRewarded)
			dbValue = 1;

		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, IS_REWARDED);
		if (mgDb != null) {
			mgDb.setMiniGameId(gameId);
			mgDb.setName(IS_REWARDED);
			mgDb.setValue("" + dbValue);
			TapFishDataHelper.getInstance().updateMinigameState(mgDb);
		} else {
			mgDb = new MiniGameDB();
			mgDb.setMiniGameId(gameId);
			mgDb.setName(IS_REWARDED);
			mgDb.setValue("" + dbValue);

			TapFishDataHelper.getInstance().insertMiniGameState(mgDb);
		}
	}

	private void savePlayedTime(long playedTime) {
		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, LAST_PLAYED_TIME);
		if (mgDb != null) {
			mgDb.setMiniGameId(gameId);
			mgDb.setName(LAST_PLAYED_TIME);
			mgDb.setValue("" + playedTime);
			TapFishDataHelper.getInstance().updateMinigameState(mgDb);
		} else {
			mgDb = new MiniGameDB();
			mgDb.setMiniGameId(gameId);
			mgDb.setName(LAST_PLAYED_TIME);
			mgDb.setValue("" + playedTime);

			TapFishDataHelper.getInstance().insertMiniGameState(mgDb);
		}
	}

	private void saveGameState(int gameState) {
		MiniGameDB mgDb = TapFishDataHelper.getInstance().getMiniGameState(
				gameId, GAME_STATE);
		if (mgDb != null) {
			mgDb.setMiniGameId(gameId);
			mgDb.setName(GAME_STATE);
			mgDb.setValue("" + gameState);
			TapFishDataHelper.getInstance().updateMinigameState(mgDb);
		} else {
			mgDb = new MiniGameDB();
			mgDb.setMiniGameId(gameId);
			mgDb.setName(GAME_STATE);
			mgDb.setValue("" + gameState);

			TapFishDataHelper.getInstance().insertMiniGameState(mgDb);
		}
	}

	/**
	 * Removes all three records, so a later constructor sees the defaults, NOTSTARTED with time
	 * -1, which resolves to INPROGRESS.
	 */
	private void deleteGameState(int gameId) {
		TapFishDataHelper.getInstance().deleteMiniGameState(gameId, GAME_STATE);
		TapFishDataHelper.getInstance().deleteMiniGameState(gameId,
				LAST_PLAYED_TIME);
		TapFishDataHelper.getInstance().deleteMiniGameState(gameId,
				IS_REWARDED);
	}

	/**
	 * Changes only the in-memory state; saveGameState is what persists it.
	 */
	protected void setGameState(State state) {
		gameState = state;
	}

	public long getTimeBetweenGames() {
		return waitTime;
	}

	/**
	 * The flag changes at once on the caller's thread, while the UI changes run later on the UI
	 * thread. The cast requires the current activity to be a TapFishFolkloreActivity.
	 */
	protected void disableAllButtons() {
		operationsEnabled = false;
		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {

				TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
						.getActivity();
				activity.hideAllButtons();
				activity.DisableAllOperations();
                activity.showOrHideMiniGameExitButton(View.VISIBLE);
			}
		});

	}

	/**
	 * The activity is captured before posting, and the HUD is shown only when it is hidden.
	 */
	protected void enableAllButtons() {
		operationsEnabled = true;
		final TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
				.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showAllButtons();
				activity.EnableAllOperations();
				activity.showOrHideMiniGameExitButton(View.GONE);
				if (!activity.isHudbarVisible()) {
					activity.showPlayerHud();
				}
			}
		});
	}

	
	/**
	 * Sets the next allowed play to now + waitTime/1000 (now 1000, waitTime 60000 gives 1060) and
	 * resets the rewarded flag so the next round can pay again. It then runs post actions, logs
	 * completion only for SUCCESS, and clears the quest handler's minigame reference. Unlike
	 * endGameOnNetFailure, it does not call enableAllButtons.
	 */
	public void endGame(){
		operationsEnabled = true;
		savePlayedTime(GameTimeUtil.getInstance().getCurrentTime()
				+ (getTimeBetweenGames() / 1000));
		saveAlreadyRewarded(false);
		runMinigamePostActions();
		FolkloreEvent fe = (FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent();
		if (gameState == State.SUCCESS) {
			FlurryHandler.logFlurryEventF7MiniGame(
					String.valueOf(fe.getCurrentEpisodeId()),
					String.valueOf(gameId), "F7_MinigameComplete");
		} else {
			FlurryHandler.logFlurryEventF7MiniGame(
					String.valueOf(fe.getCurrentEpisodeId()),
					String.valueOf(gameId), "F7_MinigameFail");
		}
		TFQuestHandler.getInstance().setMinigameManager(null);

	}

	/**
	 * Restores buttons and runs post actions but saves no played time, leaves the rewarded flag
	 * alone and logs nothing.
	 */
	public void endGameOnNetFailure(){
		operationsEnabled = true;
		runMinigamePostActions();	
		TFQuestHandler.getInstance().setMinigameManager(null);
		enableAllButtons();
	}
	
	/**
	 * Same transaction rules as runMinigamePreActions, including the throw on a failing action or
	 * an empty list.
	 */
	protected void runMinigamePostActions() {

		try {
			TapFishDataHelper.getInstance().startDBTransaction();
			boolean transactionStatus = false;
			if (postActions != null) {
				for (TFAction action : postActions) {
					transactionStatus = action.performAction();

					if (!transactionStatus)
						break;
				}
				if (!transactionStatus)
					throw new RuntimeException("Error in Folklore DB Transactions: ");
				else
					TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
			}
		} catch (Exception e) {
			GapiLog.e("Error in Folklore DB Transactions ", e);
			throw new RuntimeException("Error in Folklore DB Transactions ", e);
		} finally {
			TapFishDataHelper.getInstance().endDBTransaction();
		}

		if(postActions != null)
		loadTank();
	}

	/**
	 * setMiniGameConfig must be called first; if the config has no waiting-time key,
	 * parseLong(null) throws NumberFormatException.
	 */
	public void init() {
		if (miniGameConfig != null) {
			waitTime = Long.parseLong(miniGameConfig.get("waitingTimeBetweenGames"));
			instructionMessage = miniGameConfig.get("instructionMessage");
			winMessage = miniGameConfig.get("winMessage");
			loseMessage = miniGameConfig.get("loseMessage");
			waitMessage = miniGameConfig.get("waitMessage");
		}
	}

	/**
	 * Empty hooks that subclasses can override; pauseGame is called before result dialogs.
	 */
	public void pauseGame() {
	};

	public void resumeGame() {
	};

	public void setSpeedupBucks(int speedupBucks) {
		this.speedupBucks = speedupBucks;
	}

	public int getSpeedupBucks() {
		return speedupBucks;
	}

	/**
	 * Subclasses implement the win check; no method in this class calls it.
	 */
	protected abstract void checkIfWinAndUpdateState();

	/**
	 * Moves the last played time into the past (now 1000, waitTime 60000 gives 940), so the time
	 * check in the constructor treats the game as playable.
	 */
	public void speedupPlayedTime() {
		savePlayedTime(GameTimeUtil.getInstance().getCurrentTime()
				- (getTimeBetweenGames() / 1000));
	}

	/**
	 * vItemId must be set through setvItemId first, or the quest action is logged with null.
	 */
	protected void logQuestItem() {
		TFQuestHandler.getInstance().logQuestActionOfType(
				TFQuestUtil.kQuestActionType.kQuestPlayMiniGame, vItemId);
	}

	public ArrayList<Reward> getMinigameAttemptRewards() {
		return minigameAttemptRewards;
	}

	public void setMinigameAttemptRewards(
			ArrayList<Reward> minigameAttemptRewards) {
		this.minigameAttemptRewards = minigameAttemptRewards;
	}

	public ArrayList<Reward> getMinigameWinRewards() {
		return minigameWinRewards;
	}

	public void setMinigameWinRewards(ArrayList<Reward> minigameWinRewards) {
		this.minigameWinRewards = minigameWinRewards;
	}

	public ArrayList<TFAction> getPreActions() {
		return preActions;
	}

	public void setPreActions(ArrayList<TFAction> preActions) {
		this.preActions = preActions;
	}

	public ArrayList<TFAction> getPostActions() {
		return postActions;
	}

	public void setPostActions(ArrayList<TFAction> postActions) {
		this.postActions = postActions;
	}

	public HashMap<String, String> getMiniGameConfig() {
		return miniGameConfig;
	}

	public void setMiniGameConfig(HashMap<String, String> miniGameConfig) {
		this.miniGameConfig = miniGameConfig;
	}

	public void pauseGameAndShowDialog() {
		// Dismisses any earlier confirmation so only one stays open.
		if (confirmationDialog != null) {
			confirmationDialog.dismiss();
		}
		switch (gameState) {
		case INPROGRESS:
			confirmationDialog = new FL_MiniGameDialog(this,
					2, 0, false,
					speedupBucks);
			confirmationDialog.show();
            confirmationDialogShowing = true;
			break;
		// The stored state stays SUCCESS, so reopening the game shows the result again until the
		// EXIT path in notify deletes the records.
		case SUCCESS:
			pauseGame();
			if(!isAlreadyRewarded() && minigameWinRewards != null && minigameWinRewards.size() > 0){
				proceedToRewardAnimation(minigameWinRewards);
				saveAlreadyRewarded(true);
			}
			DialogManager.getInstance().showYellowTextDialog(winMessage, null,
					"Ok", null, true, false, this);
			isPopupShowing = true;
			saveGameState(gameState.state);
			break;

		// Stored as NOTSTARTED, so the next construction waits until the saved last played time
		// has passed.
		case LOSE:
			pauseGame();
			if(!isAlreadyRewarded() && minigameAttemptRewards != null && minigameAttemptRewards.size() > 0){
				proceedToRewardAnimation(minigameAttemptRewards);
				saveAlreadyRewarded(true);
			}
			
			DialogManager.getInstance().showYellowTextDialog(loseMessage, null,
					"Ok", null, true, false, this);
			isPopupShowing = true;
			saveGameState(State.NOTSTARTED.state);

			break;
		// Ends at once with no dialog.
		case EXIT:
			endGame();
			saveGameState(State.NOTSTARTED.state);

			break;
		// Resets the stored state like LOSE but pays no reward.
		case EXIT_WITHOUT_WIN_OR_LOSE: 
			pauseGame();
			FL_MiniGameDialog exitDialog = new FL_MiniGameDialog(this,
					2, 0, false,
					speedupBucks);
			exitDialog.show(loseMessage, "", "Ok", "", true, this,FL_MiniGameDialog.ActionType.EXIT,"","",false);
			isPopupShowing = true;
			saveGameState(State.NOTSTARTED.state);
			break;
		default:
			break;
		}
	}

	@Override
	public void notify(FL_MiniGameDialog.ActionType actionType) {
		// OK starts the game unless the state is LOSE, so OK on the lose dialog does nothing here.
		switch (actionType) {
		case OK:
			if(gameState != State.LOSE){
				isPopupShowing = false;
				startGame();
			}
			break;
		case EXIT:
			if (gameState == State.SUCCESS) {
				// log the quest action and clear the stored minigame state
				logQuestItem();
				// endGame runs after the delete and inserts new time and rewarded records, while
				// the state record stays deleted and reads as NOTSTARTED.
				deleteGameState(gameId);
			}
			endGame();
			break;
		case PLAYGAME:
			// Replay forces INPROGRESS before showing the start dialog again.
			gameState = State.INPROGRESS;
			showGameDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onOk() {
		DialogManager.getInstance().hide();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDismiss() {
		DialogManager.getInstance().hide();
		// A dismissed DialogManager dialog is routed into the same EXIT path as the exit button.
		notify(FL_MiniGameDialog.ActionType.EXIT);
	}

	@Override
	public void onClose() {
	}

	/**
	 * Analytics fire only when the current context's class is the folklore activity. The played
	 * time is saved when the game starts, so the wait between games counts from the start and not
	 * from the end.
	 */
	protected void startGame() {

		if (BaseActivity.getContext().getClass().getName()
				.equals(TapFishFolkloreActivity.class.getName())) {
			FolkloreEvent fe = (FolkloreEvent) EventHandler.getInstance()
					.getActiveEvent();
			int episodeID = fe.getCurrentEpisodeId();
			FlurryHandler.logFlurryEventF7MiniGame(String.valueOf(episodeID),
					String.valueOf(gameId), "F7_MinigameOpen");
		}
		savePlayedTime(GameTimeUtil.getInstance().getCurrentTime()
				+ (getTimeBetweenGames() / 1000));
	}

	/**
	 * Collects "item" rewards that resolve to store items. If any resolve, downloadItems receives
	 * them together with the full reward list. If none resolve, the list stays null and the
	 * animation handler is built directly with the rewards and -1, -1. The inner size check always
	 * passes, because a non-null list has at least one item.
	 */
	protected void proceedToRewardAnimation(ArrayList<Reward> rewards) {
		if (rewards != null && rewards.size() > 0) {
			ArrayList<StoreVirtualItem> itemsToDownload = null;

			for (int i = 0; i < rewards.size(); i++) {
				if (rewards.get(i).getRewardType()
						.equalsIgnoreCase("item")) {

					StoreVirtualItem rewardItem = TapFishUtil
							.getStoreVirtualItem(
									rewards.get(i).getRewardValue(), "_");
					if (rewardItem != null) {
						if (itemsToDownload == null)
							itemsToDownload = new ArrayList<StoreVirtualItem>();
						itemsToDownload.add(rewardItem);
					}
				}
			}

			if (itemsToDownload != null) {
				if (itemsToDownload.size() > 0) {
					TapFishUtil.downloadItems(itemsToDownload, rewards);
				}
			} else {
				new TFQuestActionRewardAnimationHandler(
						rewards, itemsToDownload, -1, -1);
			}
		}
	}

	public void setvItemId(String vItemId) {
		this.vItemId = vItemId;
	}

	/**
	 * Defaults to true; nothing in this class reads it except the getter.
	 */
	public void setShowPlayOnSpeedup(boolean showPlayOnSpeedup) {
		this.showPlayOnSpeedup = showPlayOnSpeedup;
	}

	public boolean isShowPlayOnSpeedup() {
		return showPlayOnSpeedup;
	}

	public void setState(State state) {
		this.gameState = state;
	}

	/**
	 * The sale price and sale flag are only stored and returned here; dialogs built in this class
	 * get speedupBucks.
	 */
	public void setSpeedupSaleBucks(int speedupSaleBucks) {
		this.speedupSaleBucks = speedupSaleBucks;
	}

	public void setSpeedupSaleOn(boolean speedupSaleOn) {
		this.speedupSaleOn = speedupSaleOn;
	}

	public boolean isSpeedupSaleOn() {
		return speedupSaleOn;
	}

	public int getSpeedupSaleBucks() {
		return speedupSaleBucks;
	}

	public boolean isOperationsEnabled() {
		return operationsEnabled;
	}
}
