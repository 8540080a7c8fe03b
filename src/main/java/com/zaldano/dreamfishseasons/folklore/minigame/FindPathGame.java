/*
 * Runs a folklore path mini-game in which a traveller decoration advances across a tank from
 * milestone to milestone, one tap at a time, with a persisted wait between taps. init reads the
 * mini-game config and restores saved progress. startGame waits for the tank and resources and
 * then places the traveller. Each tap in onTravelerClick either advances the traveller through
 * proceedSuccess or rolls an obstacle that the player can pay to cross. Progress, the last
 * obstacle and the wait expiry live in per-game MiniGameDB rows, so a closed game resumes where it
 * stopped, and dialog answers come back through notify, which runs the paid actions and re-arms
 * the traveller.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.MiniGameDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.decoration.listener.DecorationListener;
import com.zaldano.dreamfishseasons.dirt.CustomDirtManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.Traveller;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.touch.events.TouchEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the in-memory copy of the saved milestone and obstacle, the parsed config lists and the
 * flags that gate taps. crossObstaclePrice, confirmationMessages, trapTextMessages and obstacleIds
 * are all read with the same obstacle index, so their config entries must be in matching order.
 */
public class FindPathGame extends FL_MiniGame{

	private StoreVirtualItem travellerItem;
	private String[] crossObstaclePrice;
	private String[] confirmationMessages;
	private String[] trapTextMessages;
	/**
	 * Percent weights read left to right against a roll of 0 to 99; entry 0 is the weight of no
	 * obstacle, and entry k selects obstacleIds[k - 1].
	 */
	String[] obstacleProbability;
	/**
	 * Per-milestone chance, in percent, that a tap rolls for an obstacle at all; a milestone
	 * beyond the end of this list never meets one.
	 */
	private ArrayList<Integer> showObstacleProbabilities;
	private Traveller traveller;
	private String[] obstacleIds;
	private int waitTimeAfterSuccess;
	private int waitTimeAfterFailure;
	/**
	 * Unscaled config coordinates indexed by milestone, multiplied by the ViewFactory ratios when
	 * applied; after is where the traveller rests once a milestone is cleared, before is where it
	 * stops in front of an obstacle.
	 */
	private ArrayList<Point> travellerAfterPositions;
	private ArrayList<Point> travellerBeforePositions;
	private ArrayList<Point> obstaclePostions;
	private ArrayList<Point> milestonePostions;
	/**
	 * 2 when the traveller may be tapped (nothing saved, wait lapsed, or a speed-up was just
	 * bought) and 1 after it has moved and a wait is pending.
	 */
	private int state;
	/**
	 * Read from total_milestones; the game is won once milestone + 1 reaches it, so with 5 the
	 * traveller must reach milestone 4.
	 */
	private int lastMileStone;
 	
	
	/**
	 * Maps the two traveller placements to fixed ints, 0 for after a milestone and 1 for before
	 * one.
	 */
	public static enum TravellerPosition {
		
		AFTER_MILESTONE(0),
		BEFORE_MILESTONE(1);
	 	    
	    private int position = -1; 
	     
		TravellerPosition(int aType){
	        position = aType;
	    }
	 
		public int getPosition(){
	         return position;
	    }
	}
	
	/**
	 * Set only when the last milestone is reached; endGame and checkIfWinAndUpdateState branch on
	 * it.
	 */
	private boolean success = false;
	/**
	 * -1 means no run has started; prepareTank moves it to 0 and proceedSuccess advances it, with
	 * each change mirrored into the CLEARED_MILESTONE row.
	 */
	private int milestone = -1;
	/**
	 * -1 when no obstacle blocks the path, otherwise an index into obstacleIds and the matching
	 * price and message arrays.
	 */
	private int obstacleIndex = -1;
	/**
	 * Row names under which this game's progress is stored in MiniGameDB, looked up together with
	 * gameId.
	 */
	private String WAIT_EXPIRATION_TIME = "wait_expiration_time";
	private String CLEARED_MILESTONE = "cleared_milestone";
	private String LAST_OBSTACLE_INDEX = "last_obstacle_id";
	private String IS_FIRST_RUN = "is_first_run";
	private String SPEED_UP_MESSAGE = "speed_up_message";
	private String PROCEED = "Proceed!";
	private String  TAP_ME = "Tap Me!";
	
	/**
	 * Latches on the first traveller tap so repeated touches cannot start a second roll or dialog;
	 * notify clears it once a dialog is answered.
	 */
	private boolean decorationClicked = false;
	/**
	 * Set by a paid speed-up so that the next tap skips the obstacle roll and proceeds;
	 * onTravelerClick clears it as soon as it is used.
	 */
	private boolean speedup = false;
	
	/**
	 * Bundles the options for showDialogMessage; by default the first button reads OK, neither
	 * button is marked required, and the answer carries no action.
	 */
	private static class DialogInputParams{
		private String message = "";
		private String heading = "";
		private String  button1Text = "OK";
		private String  button2Text = "";
		private boolean isButton2Required = false;
		private boolean isButton1Required = false;
		private FL_MiniGameDialog.ActionType actionType = FL_MiniGameDialog.ActionType.NO_ACTION;
	}
	
	/**
	 * Routes touches on the traveller to onTravelerClick and reports every touch as handled.
	 */
	private DecorationListener travellerListener = new DecorationListener() {
		
		@Override
		public boolean onTouchEvent(TouchEvent touchEvent) {
			if (decorationClicked == false) {
				decorationClicked = true;
				onTravelerClick();
			}
			return true;
		}
	};
	
	public FindPathGame(int gameId) {
		super(gameId);
	}
	

	/**
	 * Posts the UI changes to the UI thread, where the folklore activity's buttons and operations
	 * are hidden while the mini-game exit button stays visible.
	 */
	@Override
	protected void disableAllButtons(){
		
		operationsEnabled = true;
		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
				folkloreActivity.hideAllButtons();
				folkloreActivity.DisableAllOperations();
				folkloreActivity.showOrHideMiniGameExitButton(View.VISIBLE);
			}
		});
		
	}


	/**
	 * On a win, finishes through the base class, resets the saved milestone and first-run flag to
	 * -1 so a later play starts fresh, and deletes the tank named by switch_tank_id. Without a win
	 * the saved progress is left in place so the game can be resumed.
	 */
	public void endGame() {
		enableAllButtons();
		if (success) {
			super.endGame();
			milestone = -1;
			saveValueInDB(milestone, CLEARED_MILESTONE);
			saveValueInDB(-1, IS_FIRST_RUN);
			deleteTank();
		} else {
			actionsOnEndGameWithoutSuccess();
		}
	}
	
	/**
	 * Leaves saved progress untouched, runs the post-game actions and detaches this mini-game from
	 * the quest handler.
	 */
	private void actionsOnEndGameWithoutSuccess() {
		operationsEnabled =true;
		runMinigamePostActions();
		TFQuestHandler.getInstance().setMinigameManager(null);
	}
	 
	/**
	 * switch_tank_id must hold a numeric string, otherwise parseInt throws.
	 */
	private void deleteTank() {
		String currentTank = miniGameConfig.get("switch_tank_id");
		int tankId = Integer.parseInt(currentTank);
		TapFishDataHelper.getInstance().deleteCompleteTankbyID(tankId);
	}
	 
	/**
	 * Clears the tank's dirt, marks the game as won and pauses behind the result dialog.
	 */
	private void winGame() {
		CustomDirtManager dirt = new CustomDirtManager();
		dirt.removeDirt();
		gameState= State.SUCCESS;
		pauseGameAndShowDialog(); 
	}
	
	/**
	 * Once the wait has expired, clears any obstacle left on screen and rolls twice: first against
	 * this milestone's show chance, then, unless a speed-up was just bought, for which obstacle
	 * appears. A result of 0 advances the traveller; any other result stops it before the next
	 * milestone with that obstacle and starts the failure wait. Before expiry it offers the
	 * speed-up dialog with the remaining time.
	 */
	public void onTravelerClick() {
		
		if (this.traveller != null) {
			this.traveller.hidePopup();
		}
		boolean showObstacle = false;
		long waitExpirationTime  = getWaitExpirationTime();
		long curretTime = GameTimeUtil.getInstance().getCurrentTime();
		// getWaitExpirationTime returns -1 when no row exists, so with no saved expiry the tap
		// goes through for any non-negative clock value.
		if (curretTime >= waitExpirationTime) {
			removePreviousObstacle();
			// Example: a roll of 30 at milestone 1 with show chances 0-50-80 gives 30 < 50, so an
			// obstacle is picked.
			int  random = new Random().nextInt(100);
			if (milestone < showObstacleProbabilities.size()) {
				int curretProb = showObstacleProbabilities.get(milestone);
				if (random < curretProb) {
					showObstacle = true;
				}
			}
			int obstacleId = 0;
			if (!speedup&&showObstacle) {
				obstacleId = getObstacleFromProbabilty();
			}
			speedup = false;
			if (obstacleId == 0) {
				proceedSuccess();
			} else {
				// obstacleId counts from 1 because 0 means no obstacle, hence the minus one for
				// obstacleIndex; the traveller moves to the before position of the next milestone,
				// where showObstacleAndDialog also places the obstacle.
				moveTraveller(milestone+1, true);
				obstacleIndex= obstacleId - 1;
				saveValueInDB(obstacleIndex, LAST_OBSTACLE_INDEX);
				// The configured wait is integer-divided by 1000 before being added to the game
				// clock, so for example 60000 pushes the expiry 60 clock units ahead.
				saveWaitExpirationTime(GameTimeUtil.getInstance().getCurrentTime()+waitTimeAfterFailure/1000);
				this.traveller.setDisplayMessage(TAP_ME);
				showObstacleAndDialog();
			} 
		} else {
			// Remaining time is passed to the dialog; a non-empty speed_up_message from the config
			// replaces the default text.
			long remainingTime = getWaitExpirationTime() - GameTimeUtil.getInstance().getCurrentTime();
			DialogInputParams params =  new DialogInputParams(); 
			if (miniGameConfig != null && miniGameConfig.get(SPEED_UP_MESSAGE) != null && !miniGameConfig.get(SPEED_UP_MESSAGE).equals("")) {
				params.message = miniGameConfig.get(SPEED_UP_MESSAGE);
			} else {
				params.message = "Wait before you can try again!";
			}
			
			params.isButton1Required = true;
			params.isButton2Required = true;
			params.button1Text = "Speed Up";
			params.button2Text = "Wait";
			params.actionType = FL_MiniGameDialog.ActionType.SPEED_UP;
			showDialogMessage(params, remainingTime);
		}
		
	}
	
	/**
	 * Deletes the first on-screen decoration whose id matches obstacleIds[obstacleIndex]; the
	 * index itself is left for the caller to reset.
	 */
	private void removePreviousObstacle() {
		if (obstacleIndex != -1) {
			String obsatcleId = obstacleIds[obstacleIndex];
			removeItemFromScreen(obsatcleId);
		}
	}

	/**
	 * Advances one milestone, moves the traveller to that milestone's after position and clears
	 * the saved obstacle. If milestones remain, it starts the success wait and reports the
	 * milestone; otherwise it sets the expiry to -1 and wins. Example with total_milestones 3:
	 * from 0 it reaches 1, and 2 < 3 continues; from 1 it reaches 2, and the game is won.
	 */
	private void proceedSuccess() {
		removePreviousObstacle();
		milestone = milestone+1;
		moveTraveller(milestone, false);
		obstacleIndex = -1;
		saveValueInDB(obstacleIndex, LAST_OBSTACLE_INDEX);
		if (milestone+1<lastMileStone) {
			saveWaitExpirationTime(GameTimeUtil.getInstance().getCurrentTime()+waitTimeAfterSuccess/1000);
			this.traveller.setDisplayMessage(TAP_ME);
			saveValueInDB(milestone, CLEARED_MILESTONE);
			DialogInputParams params =  new DialogInputParams(); 
			params.message = "Milestone " + milestone + " successfully covered";
			params.isButton1Required = true;
			showDialogMessage(params, 0);
		} else {
			this.traveller.hidePopup();
			success = true;
			saveWaitExpirationTime(-1);
			saveValueInDB(milestone, CLEARED_MILESTONE);
			winGame();
		}
		
	}
	
	/**
	 * Prices are "amount_currency" strings, and only the amount is shown here. When the traveller
	 * and the obstacle both have a 2.png in their item folders, a status dialog shows the two
	 * bitmaps with the trap message and amount. Otherwise a text dialog with BUY and Go Back is
	 * shown, and its answer deducts the price.
	 */
	private void showFailureDialog(StoreVirtualItem obstacleItem) {
		
		boolean dialogShowing = false;
		String price = crossObstaclePrice[obstacleIndex];
		String [] priceAndType = TapFishUtil.getSplitedStringwithDelimeter(price, "_");
		int amount = Integer.parseInt(priceAndType[0]);
		
		if (travellerItem != null && obstacleItem != null) {
			String path = travellerItem.getPath();
			File travellerImgFile = new File (path + "/" + "2.png");
			path = obstacleItem.getPath();
			File obstacleImageFile = new File (path + "/" + "2.png");
			if (travellerImgFile.exists() && obstacleImageFile.exists()) {
				Bitmap travellerBitmap =BitmapFactory.decodeFile(travellerImgFile.getAbsolutePath());
				Bitmap obstacleBitmap = BitmapFactory.decodeFile(obstacleImageFile.getAbsolutePath());
				FL_MiniGameStatusDialog dialog = new FL_MiniGameStatusDialog(this);
				dialog.show(trapTextMessages[obstacleIndex], travellerBitmap, obstacleBitmap, amount);
				dialogShowing = true;
			}
			
		} 
		if (!dialogShowing) {
			DialogInputParams params =  new DialogInputParams(); 
			params.message = trapTextMessages[obstacleIndex];
			params.button1Text = "BUY";
			params.button2Text = "Go Back";
			params.isButton1Required = true;
			params.isButton2Required = true;
			params.actionType = FL_MiniGameDialog.ActionType.DEDUCT_PRICE;
			showDialogMessage(params, 0);
		}
		
	}
	
	/**
	 * Builds the text by appending the amount and currency to this obstacle's message, e.g.
	 * message + 50 + " coins"; the answer comes back through notify as DEDUCT_PRICE.
	 */
	private void confirmProceedPressed() {
		
		String price = crossObstaclePrice[obstacleIndex];
		String [] priceAndType = TapFishUtil.getSplitedStringwithDelimeter(price, "_");
		int costOfSuccess = Integer.parseInt(priceAndType[0]);
		DialogInputParams params =  new DialogInputParams(); 
		params.message = confirmationMessages[obstacleIndex] + costOfSuccess + " " + priceAndType[1];
		params.button1Text = "YES";
		params.button2Text = "NO";
		params.isButton1Required = true;
		params.isButton2Required = true;
		params.actionType = FL_MiniGameDialog.ActionType.DEDUCT_PRICE;
		showDialogMessage(params, 0);
	}
	
	/**
	 * Only "bucks" or "coins", in any letter case, are charged. With too little currency or any
	 * other type it returns without moving, and the obstacle stays. On payment it logs the removal
	 * for the current episode and proceeds as if no obstacle had been met.
	 */
	private void deductAmountAndProceed() {
		 
		String price = crossObstaclePrice[obstacleIndex];
		String [] priceAndType = TapFishUtil.getSplitedStringwithDelimeter(price, "_");
		int amount = Integer.parseInt(priceAndType[0]);
		boolean currencyDeducted = false;
		if(priceAndType[1].equalsIgnoreCase("bucks")){
			if(UserManager.getInstance().isEnoughBucks(amount)){
				UserManager.getInstance().updateGameBucks(amount * -1 );
				UserManager.getInstance().updateUser();
				currencyDeducted = true;
			}
		}
		else if(priceAndType[1].equalsIgnoreCase("coins")){
			if(UserManager.getInstance().isEnoughCoins(amount)){
				UserManager.getInstance().updateGameCoins(amount * -1 ); 
				UserManager.getInstance().updateUser();
				currencyDeducted = true;
			}
		} 
		if (!currencyDeducted) {
			return;
		}
		FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler
				.getInstance().getActiveEvent();
		FlurryHandler.logFlurryEventF7MiniGame("" + folkloreEvent.getCurrentEpisodeId(), ""+gameId, "F7_Pathgame_RemObstcl");
		proceedSuccess();
	}
	
	/**
	 * Charges speed_up_cost; on success it moves the wait expiry to now and flags the next tap to
	 * skip the obstacle roll. With too little currency a no-currency dialog is shown for the
	 * matching currency, and each of its callbacks only hides it.
	 */
	private void deductAmountAndSpeedUp() {
		
		String price = miniGameConfig.get("speed_up_cost");
		String [] priceAndType = TapFishUtil.getSplitedStringwithDelimeter(price, "_");
		int amount = Integer.parseInt(priceAndType[0]);
		boolean currencyDeducted = false;
		if(priceAndType[1].equalsIgnoreCase("bucks")){
			if(UserManager.getInstance().isEnoughBucks(amount)){
				UserManager.getInstance().updateGameBucksVal(amount * -1 );
				UserManager.getInstance().updateUser();
				currencyDeducted = true;
			}
			else{
				// The first argument is true on the bucks path and false on the coins path.
				TapFishUtil.showNoCurrencyDialog(true, new DialogNotificationAdapter(){ 
					@Override
					public void onOk() { 
						DialogManager.getInstance().hide();  		              
					}
					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}
					@Override
					public void onDismiss() {
						DialogManager.getInstance().hide();                            
					}
				});
			}
		}
		else if(priceAndType[1].equalsIgnoreCase("coins")){
			if(UserManager.getInstance().isEnoughCoins(amount)){
				UserManager.getInstance().updateGameCoins(amount * -1 ); 
				UserManager.getInstance().updateUser();
				currencyDeducted = true;
			}
			else{
				TapFishUtil.showNoCurrencyDialog(false, new DialogNotificationAdapter(){ 
					@Override
					public void onOk() { 
						DialogManager.getInstance().hide();  		              
					}
					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}
					@Override
					public void onDismiss() {
						DialogManager.getInstance().hide();                            
					}
				}); 
			}
		}
		
		// An expiry equal to the current time passes the >= check in onTravelerClick straight
		// away.
		if (currencyDeducted) {
			saveWaitExpirationTime(GameTimeUtil.getInstance().getCurrentTime());
			this.traveller.setDisplayMessage(TAP_ME);
			this.traveller.showPopup();
			speedup  = true;
			state = 2;
		}
	}
	
	/**
	 * On the first run only (milestone -1), logs the open event when the folklore activity is
	 * current, places the traveller at its start and the milestone flags, makes the first tap
	 * available at once and records milestone 0. On a resumed run, an obstacle whose wait has
	 * lapsed is removed. Every decoration then loses its touch listener; startGame gives the
	 * traveller its own listener back, so it ends up the only touchable item.
	 */
	private void prepareTank() {
		if (milestone ==-1)	{
			if (BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
				 FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler
							.getInstance().getActiveEvent();
				int episodeId = folkloreEvent.getCurrentEpisodeId();
				FlurryHandler.logFlurryEventF7MiniGame(""+episodeId, ""+gameId, "F7_MinigameOpen");
			}
			addTraveller();
			addMilestoneFlags();
			saveWaitExpirationTime(GameTimeUtil.getInstance().getCurrentTime());
			milestone = 0;
			saveValueInDB(milestone, CLEARED_MILESTONE);
		}
		if (obstacleIndex != -1) {
			String obstacleId = obstacleIds[obstacleIndex];
			long lastPlayedTime = getWaitExpirationTime();
			long curretTime = GameTimeUtil.getInstance().getCurrentTime();
			if (curretTime > lastPlayedTime) {
				removeItemFromScreen(obstacleId);
			}
		}
		disableTouchInTank();
	}
	
	/**
	 * Polls every 100 ms on a Handler until both the tank and the resources are ready. An
	 * unfinished game finds the traveller decoration by its "store-category-item" id, swaps it in
	 * the game layer for a Traveller wrapper at the current milestone's after position and shows
	 * its popup. A game already at the last milestone is won at once.
	 */
	protected void startGame() {
		
		if (isTankLoadingDone() && isResourceDownloadingDone()) {
			if (milestone+1<lastMileStone) {
				prepareTank();
				String travellerId = miniGameConfig.get("traveller_id");
				ArrayList<GameHandler> itemsArrayList = TankManager.getInstance().getCurrentTank().getGameLayer().getChildren(); 
				for (GameHandler item : itemsArrayList) {
					if (item instanceof Decoration == false) {
						continue;
					}
					// The decoration's three ids joined with "-" must equal traveller_id, ignoring
					// case.
					String storeId = ((Decoration)item).getStoreId()+ "-" + ((Decoration)item).getCategoryId() + "-" + ((Decoration)item).getVirtualItemId();
					if (storeId.equalsIgnoreCase(travellerId)) { 
						TankManager.getInstance().getCurrentTank().getGameLayer().remove(item);
						traveller = new Traveller((Decoration)item);
						traveller.setTankId(TankManager.getInstance().getCurrentTank().getTankId());
						traveller.setTouchListener(travellerListener); 
						Point p = travellerAfterPositions.get(milestone);
						traveller.setPosition((int)(p.x * ViewFactory.getInstance().getWidthRatio()),(int) (p.y * ViewFactory.getInstance().getHeightRatio()));
					    TankManager.getInstance().getCurrentTank().AddInGameLayer(traveller);
					    break;
					}
				}
				
				if (traveller != null)	{
					if (state == 2) {
						this.traveller.setDisplayMessage(TAP_ME);
					} else {
						this.traveller.setDisplayMessage(TAP_ME);
					}

					this.traveller.showPopup();
				}
			 } else {
				success = true;
				winGame();
			}
			
			
		} else {
			// Retry until the tank and resources are ready
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startGame();
				}
			}, 100);
			
		}
	}

	/**
	 * Splits the message and price lists on "-" and obstacle_ids on "_", and builds the position
	 * lists with parseStringPositions. The two wait times and total_milestones are parsed with no
	 * null check, so those keys must hold integers or parseInt throws. It then restores the saved
	 * milestone and obstacle index and sets state to 2 when nothing is saved or the wait has
	 * lapsed, else 1.
	 */
	private void initializeData() { 
		
		HashMap<String, String> minigame = miniGameConfig;
		if (minigame != null) {
			String data;
			data = minigame.get("trap_messages");
			if (data != null && !data.equalsIgnoreCase("")) {
				trapTextMessages = TapFishUtil.getSplitedStringwithDelimeter(data, "-");
			}
			data = minigame.get("cross_obstacle_price");
			if (data != null && !data.equalsIgnoreCase("")) {
				crossObstaclePrice = TapFishUtil.getSplitedStringwithDelimeter(data, "-");
			}
			data = minigame.get("confirmation_messages");
			if (data != null && !data.equalsIgnoreCase("")) {
				confirmationMessages = TapFishUtil.getSplitedStringwithDelimeter(data, "-");
			}
			data = minigame.get("traveller_after_positions");
			if (data != null && !data.equalsIgnoreCase("")) {
				travellerAfterPositions = parseStringPositions(data);
			}
			
			data = minigame.get("traveller_before_positions");
			if (data != null && !data.equalsIgnoreCase("")) {
				travellerBeforePositions = parseStringPositions(data);
			}
			
			data = minigame.get("obstacle_positions");
			if (data != null && !data.equalsIgnoreCase("")) {
				obstaclePostions = parseStringPositions(data);
			}
			
			data = minigame.get("milestone_positions");
			if (data != null && !data.equalsIgnoreCase("")) {
				milestonePostions = parseStringPositions(data);
			}
			
			data = minigame.get("obstacle_ids");
			if (data != null && !data.equalsIgnoreCase("")) {
				obstacleIds = TapFishUtil.getSplitedStringwithDelimeter(data, "_");
			}
			
			data = minigame.get("wait_time_after_success");
			waitTimeAfterSuccess = Integer.parseInt(data);
			
			data = minigame.get("wait_time_after_failure");
			waitTimeAfterFailure =  Integer.parseInt(data);
			
			data = minigame.get("obstacle_probability");
			if (data != null && !data.equalsIgnoreCase("")) {
				obstacleProbability = TapFishUtil.getSplitedStringwithDelimeter(data, "-");
			}
			
			data = minigame.get("total_milestones");
			lastMileStone =  Integer.parseInt(data);
			
			data = minigame.get("show_obstacle_probabilities");
			showObstacleProbabilities = new ArrayList<Integer>();
			if (data != null && !data.equalsIgnoreCase("")) {
				String [] prob = TapFishUtil.getSplitedStringwithDelimeter(data, "-");
				for (String string : prob) {
					int value = Integer.parseInt(string);
					showObstacleProbabilities.add(value);
				}
			}

			// traveller_id is split on "-" into a store item; startGame matches the same id
			// against the tank's decorations.
			StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(miniGameConfig.get("traveller_id"), "-");
			travellerItem = item;
			milestone = getSavedValue(CLEARED_MILESTONE);
			obstacleIndex = getSavedValue(LAST_OBSTACLE_INDEX);
			if (milestone > -1) {
				long waitExpirationTime  = getWaitExpirationTime();
				long curretTime = GameTimeUtil.getInstance().getCurrentTime();
				if (curretTime > waitExpirationTime) {
					state = 2;
				} else {
					state = 1;
				}
			} else {
				state = 2;
			}
		}
	}
	
	private void setStatusDialogOnTraveller() {
		if (traveller != null) {
			 
			if (state == 2) {
				this.traveller.setDisplayMessage(TAP_ME);
			} else {
				this.traveller.setDisplayMessage(TAP_ME);
			}
		}
	}
	
	/**
	 * Upserts one integer under valueName for this gameId, stored as text: an existing row is
	 * updated, otherwise a new one is inserted.
	 */
	private void saveValueInDB (int value,String valueName) {
		 
		MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(gameId,valueName);
		if (miniGameDb != null) {
			miniGameDb.setMiniGameId(gameId);
			miniGameDb.setName(valueName);
			miniGameDb.setValue(value+"");
			TapFishDataHelper.getInstance().updateMinigameState(miniGameDb);
		} else {
			 MiniGameDB miniGameDb1 = new MiniGameDB();
			 miniGameDb1.setMiniGameId(gameId);
			 miniGameDb1.setName(valueName);
			 miniGameDb1.setValue(value+"");
			 TapFishDataHelper.getInstance().insertMiniGameState(miniGameDb1);
		}
		
	}
	
	/**
	 * Returns -1 when no row exists, the same value the game uses for unset; a stored value that
	 * is not an integer makes parseInt throw.
	 */
	private int getSavedValue (String valueName) { 
		MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(gameId, valueName);
		if (miniGameDb != null) {
			return Integer.parseInt(miniGameDb.getValue());
		}
		return -1; 
	}
	
	/**
	 * Same lookup as getSavedValue but read as a long, returning -1 when no row exists.
	 */
	private long getWaitExpirationTime() { 
		MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(gameId, WAIT_EXPIRATION_TIME);
		if (miniGameDb != null) {
			return Long.parseLong(miniGameDb.getValue());
		}
		return -1;
	}
	
	/**
	 * Same upsert as saveValueInDB, but stores a long under WAIT_EXPIRATION_TIME.
	 */
	private void saveWaitExpirationTime(long value) {
		
		 MiniGameDB miniGameDb = TapFishDataHelper.getInstance().getMiniGameState(gameId,WAIT_EXPIRATION_TIME);
		 if (miniGameDb != null) {
				miniGameDb.setMiniGameId(gameId);
				miniGameDb.setName(WAIT_EXPIRATION_TIME);
				miniGameDb.setValue(value+"");
				TapFishDataHelper.getInstance().updateMinigameState(miniGameDb);
			} else {
				 MiniGameDB miniGameDb1 = new MiniGameDB();
				 miniGameDb1.setMiniGameId(gameId);
				 miniGameDb1.setName(WAIT_EXPIRATION_TIME);
				 miniGameDb1.setValue(value+"");
				 TapFishDataHelper.getInstance().insertMiniGameState(miniGameDb1);
			}
	}
	
	/**
	 * Only a SPEED_UP dialog carries the speed-up cost, sale cost and sale flag from the config;
	 * the others pass empty strings and false. The dialog is attached to the traveller, so the
	 * traveller must already exist when this runs.
	 */
	private void showDialogMessage(DialogInputParams params,long remainigTime) {
		String speedUpCost = "";
		String speedUpSaleCost ="";
		boolean isSpeedUpSale = false;
		if (params.actionType == FL_MiniGameDialog.ActionType.SPEED_UP ){
			speedUpCost = miniGameConfig.get("speed_up_cost");
			speedUpSaleCost = miniGameConfig.get("speed_up_sale_cost");
			isSpeedUpSale  = Boolean.parseBoolean(miniGameConfig.get("is_speed_up_sale_on"));
		}
		FL_MiniGameDialog dialog = new FL_MiniGameDialog(this,4,remainigTime,false,0);
		// The two calls differ only in the fifth argument: false when a second button is required,
		// true otherwise.
		if (params.isButton2Required) {
			dialog.show(params.message, params.heading, params.button1Text, params.button2Text, false, this, params.actionType,speedUpCost,speedUpSaleCost,isSpeedUpSale);
		} else {
			dialog.show(params.message, params.heading, params.button1Text, params.button2Text, true, this, params.actionType,speedUpCost,speedUpSaleCost,isSpeedUpSale);
		}
		this.traveller.setDialog(dialog.getDialog());
		isPopupShowing = true;
		
	}
	
	/**
	 * Scales the config coordinates to the screen, persists the decoration and returns whether
	 * that update reported success; state drops to 1 even when there is no traveller.
	 */
	private boolean setTravellerPosition(int x, int y) {

		boolean isPositionChanged = false; 
		if (traveller != null) {
			traveller.setPosition((int) (x*ViewFactory.getInstance().getWidthRatio()), (int) (y*ViewFactory.getInstance().getHeightRatio()));
			isPositionChanged = TapFishDataHelper.getInstance().updateDecoration(traveller);
		}
		state = 1;
		setStatusDialogOnTraveller();
		return isPositionChanged; 
	}
	
	/**
	 * Adds the item with no touch listener.
	 */
	private void addItemOnScreen(StoreVirtualItem vItem,int posX,int posY) {
		addItemOnScreen(vItem,posX,posY,null);
	}
	
	/**
	 * Adds the store item as a free decoration at scaled coordinates, replaces its listener with
	 * the given one (null leaves it untouchable) and adds it to the game layer.
	 */
	private void addItemOnScreen(StoreVirtualItem vItem,int posX,int posY,DecorationListener listener) {
		Decoration decorationItem = TankManager.getInstance().getCurrentTank().addFreeDecoration(vItem, (int)(posX*ViewFactory.getInstance().getWidthRatio()), (int)(posY*ViewFactory.getInstance().getHeightRatio()),false); 
		decorationItem.setTouchListener(null);
		decorationItem.setTouchListener(listener);
		decorationItem.setPosition((int)(posX*ViewFactory.getInstance().getWidthRatio()), (int)(posY*ViewFactory.getInstance().getHeightRatio()));
		TankManager.getInstance().getCurrentTank().AddInGameLayer(decorationItem);
	}
	
	/**
	 * Matches decorations by the same "store-category-item" id as startGame and deletes only the
	 * first match.
	 */
	private void removeItemFromScreen(String itemId) {
		ArrayList<GameHandler> itemsArrayList = TankManager.getInstance().getCurrentTank().getGameLayer().getChildren(); 
		for (GameHandler item : itemsArrayList) {
			if (item instanceof Decoration == false) {
				continue;
			}
			String storeId = ((Decoration)item).getStoreId()+ "-" + ((Decoration)item).getCategoryId() + "-" + ((Decoration)item).getVirtualItemId();
			if (storeId.equalsIgnoreCase(itemId)) {
				deleteItem((Decoration)item);
				break;
			}
		}
		
	}
	
	/**
	 * Clears the listener on every decoration in the current tank's game layer.
	 */
	private void disableTouchInTank() {
		ArrayList<GameHandler> itemsArrayList = TankManager.getInstance().getCurrentTank().getGameLayer().getChildren(); 
		for (GameHandler item : itemsArrayList) {
			if (item instanceof Decoration == false) {
				continue;
			}
			((Decoration)item).setTouchListener(null);
		}
	}
	
	/**
	 * Removes the decoration from the database, from the tank's decoration-type tracking and from
	 * the tank; null is ignored.
	 */
	private void deleteItem(Decoration decoration) {
		if(decoration != null) {
			TapFishDataHelper.getInstance().deleteDecoration(decoration);
			TankManager.getInstance().removeDecorationTypeFromTank(decoration.getVirtualItem());
			TankManager.getInstance().removeFromTank(decoration);}
	}
		
	/**
	 * Places the current obstacle at the obstacle position for milestone + 1, in front of the
	 * traveller, then shows the failure dialog for it.
	 */
	private void showObstacleAndDialog() {
		
		String obstacleId = obstacleIds[obstacleIndex];
		Point obstaclePos = obstaclePostions.get(milestone+1);
		StoreVirtualItem vItem = TapFishUtil.getStoreVirtualItem(obstacleId, "-");
		addItemOnScreen(vItem, obstaclePos.x, obstaclePos.y);
		showFailureDialog(vItem);
		
	}
	
	/**
	 * Walks the cumulative weights until the 0 to 99 roll falls below the running sum. Example
	 * with weights 40-30-30 and a roll of 55: 55 is not below 40 but is below 70, so index 1 is
	 * returned. A roll at or above the total of all weights falls through and returns 0, the
	 * no-obstacle entry.
	 */
	private int getObstacleFromProbabilty() {
		
		int randomNo = new Random(System.currentTimeMillis()).nextInt(100);
		int i =0;
		int add = 0;
		for (i = 0; i < obstacleProbability.length; i++) {
			add = add + Integer.parseInt(obstacleProbability[i]);
			if (randomNo < add) {
				break;
			}
		}
		
		if (i>= obstacleProbability.length) {
			i = 0;
		}
		return i;
		
	}
	/**
	 * Base setup runs first, then the config and saved progress are loaded.
	 */
	@Override
	public void init() {
		
		super.init();
		initializeData();
	}
	
	/**
	 * Puts a flag at each milestone position from index 1 up to total_milestones - 2; with 5
	 * milestones, flags go at 1, 2 and 3, and none at the start or the end.
	 */
	private void addMilestoneFlags() {
		StoreVirtualItem flagItem = TapFishUtil.getStoreVirtualItem(miniGameConfig.get("flag_item_id"), "-");
		 int totalMilestones = Integer.parseInt(miniGameConfig.get("total_milestones"));
		 for (int i = 0; i <totalMilestones - 1 ; i++) {
			 if (i>0) {
				 	Point pos = milestonePostions.get(i);
					addItemOnScreen(flagItem, pos.x,pos.y);
			 }
		}
		
	}
	
	/**
	 * Places the traveller at after position 0 with travellerListener attached and keeps its store
	 * item for the failure dialog.
	 */
	private void addTraveller() {
		String travellerId = miniGameConfig.get("traveller_id");
		Point p = travellerAfterPositions.get(0);
		StoreVirtualItem item = TapFishUtil.getStoreVirtualItem(travellerId, "-");
		travellerItem = item;
		addItemOnScreen(item,p.x,p.y,travellerListener);
	}
	
	/**
	 * Indices at or beyond total_milestones are ignored, so no position lookup is made for them.
	 */
	private void moveTraveller(int milestone,boolean before) {
		if (milestone < Integer.parseInt(miniGameConfig.get("total_milestones"))) { 
			Point p;
			if (before) {
				p = travellerBeforePositions.get(milestone);
			} else {
				p = travellerAfterPositions.get(milestone);
			}
			setTravellerPosition(p.x,p.y);
		}
	}
	
	/**
	 * Only a game that never reached success is marked as exited without a result; a won game
	 * keeps its state.
	 */
	@Override
	protected void checkIfWinAndUpdateState() {
		if (!success) {
			gameState = State.EXIT_WITHOUT_WIN_OR_LOSE;
		}
		
	}
	
	/**
	 * Handles the dialog answer, then clears the tap latch and, while milestones remain, shows the
	 * traveller popup again before passing the answer to the base class. GO_BACK returns the
	 * traveller to its current milestone's after position, and the obstacle stays on screen until
	 * the next tap removes it. Types not listed, such as OK, only re-arm the traveller.
	 */
	public void notify(FL_MiniGameDialog.ActionType type) {
		switch (type) {
		case PROCEED_TO_NEXT:
			confirmProceedPressed();
			break;
		case DEDUCT_PRICE:
			deductAmountAndProceed();
			break;
		case SPEED_UP:
			deductAmountAndSpeedUp();
			break;
		case GO_BACK:
			moveTraveller(milestone, false);
			break;
		case CHANGE_STATE:
			state = 2;
			break;
		default:
			break;
		}
		
		decorationClicked = false;
		if (this.traveller != null && milestone+1 < lastMileStone   ) {
			if (state == 2) {
				this.traveller.setDisplayMessage(TAP_ME);
			} else {
				this.traveller.setDisplayMessage(TAP_ME);
			}
			this.traveller.showPopup();
		}
		super.notify(type);
	}
	
	/**
	 * Parses "x_y" pairs separated by "-", so "120_340-200_310" gives (120,340) and (200,310);
	 * null or empty input returns null.
	 */
	private ArrayList<Point> parseStringPositions(String positions){
		
		ArrayList<Point> points = null;
		if (positions != null && !positions.equals("")) { 
			points =  new ArrayList<Point>();
			String position[] = TapFishUtil.getSplitedStringwithDelimeter(positions, "-");
			for (String pos: position) {
				String paramPos[] = TapFishUtil.getSplitedStringwithDelimeter(pos, "_");
				Point p = new Point(Integer.parseInt(paramPos[0]),Integer.parseInt(paramPos[1]));
				points.add(p);
			}
			return points;
		} else {
			return points; 
		}
	}
	
	/**
	 * For a game in progress, a saved IS_FIRST_RUN row means the intro dialog was seen before, so
	 * it is skipped: buttons are hidden, the pre-game actions run and OK is sent through notify as
	 * if the dialog had been dismissed. On the first run, 2 is stored under that key and the base
	 * dialog is shown.
	 */
	public void showGameDialog() {
		if (gameState == State.INPROGRESS) {
			int isFirstTime = getSavedValue(IS_FIRST_RUN); 
			if (isFirstTime != -1) {
				disableAllButtons();
				runMinigamePreActions();
				notify(FL_MiniGameDialog.ActionType.OK);
				return;
			} else {
				saveValueInDB(2,IS_FIRST_RUN);
			}
		} 
		super.showGameDialog();
	}
	/**
	 * On the UI thread, registers this game as the tank-load callback, loads the folklore tanks
	 * and then the selected one, and hides the loading view when an activity exists.
	 */
	@Override
	protected void loadTank() {

		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TankManager.getInstance().setM_isTankLoadCallBackRequired(true);
				TankManager.getInstance().setLoadTankCallbackListener(FindPathGame.this);
				TankManager.getInstance().loadFolkloreTanks();
				TankManager.getInstance().loadCurrentFolkloreTankWithCallback(TankManager.getInstance().getSelectedTankID(), FindPathGame.this);
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.GONE);
				}
			}
		});
		TapFishUtil.callSystemGCAndFinalization();
	}
}
