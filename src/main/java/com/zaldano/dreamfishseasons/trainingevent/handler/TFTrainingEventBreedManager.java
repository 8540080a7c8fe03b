/*
 * Runs the breeding tanks of the training event. The constructor loads the tank rows from the
 * database. It gives every tank the event's two parent fish, a breed time and costs read from JSON
 * store attributes, and builds a weighted table of possible offspring. The breed tab then calls in
 * to breed (charge, pick an offspring, stamp the start time, start a countdown, or download the
 * fish's art first), to speed up, and to move a finished fish to the training tank or to the
 * player's tank or inventory, which resets the tank. Each change to a tank record is written back
 * through TapFishDataHelper, and tutorial variants of the breed and move steps advance the
 * tutorial state held by TFTrainingEventHandler. breedView is created only by show(), and
 * resetTank and setBreedTimer do nothing while it is null.
 */
package com.zaldano.dreamfishseasons.trainingevent.handler;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.BreedTankTimer;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventBreedTab;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventMainScreen;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventTank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages each breed tank
 */

public class TFTrainingEventBreedManager {

	/**
	 * Root view of the owning screen, handed to the breed tab when show() first builds it.
	 */
	private View 								view								=	null;
	/**
	 * Built lazily in show() and cleared in onDestroy(); many callbacks below check it for null
	 * before touching the UI.
	 */
	private TrainingEventBreedTab				breedView							=	null;

	/**
	 * One entry per tank row, in the order populateAllTrainingEventTanks returns them.
	 */
	private ArrayList<TFTrainingEventBreedingTank> 	eventTanksDB					=	null;
	
	/**
	 * Weighted lookup table: every key from 0 to totalProbability-1 maps to an offspring, so an
	 * offspring with chance 30 owns 30 consecutive keys.
	 */
	private HashMap<Integer,StoreVirtualItem> 	offspringVirtualItems				=	null;
	/**
	 * Sum of all offspring chances; it is the exclusive upper bound of the random draw.
	 */
	private int 								totalProbability					=	0;

	/**
	 * Tank status for an idle tank with no offspring; resetTank and the tutorial move write it
	 * back.
	 */
	public static final int STATUS_DEFAULT 									=	701;
	/**
	 * Tank status set when breeding starts; checkIfHatched compares elapsed time only for tanks in
	 * this status.
	 */
	public static final int STATUS_BRED 									=	704;
	/**
	 * checkIfHatched counts a tank in this status as hatched whatever its start time.
	 */
	public static final int STATUS_MOVE_TO_TANK								=   705;

	public static final String TEXT_SPEED_UP								=	"Speed Up";
	public static final String TEXT_BREED									=	"Breed";
	public static final String TEXT_MOVE_TO_TANK							=	"Move To Tank";
	public static final String TEXT_FISH_MOVED_TO_T_AREA					=	"Fish moved to training area";
	/**
	 * Owning screen; it supplies the root view, the training tank surface, the fish count and the
	 * notification text updates.
	 */
	private TrainingEventMainScreen trainingEventMainScreen = null;
	
	public TrainingEventMainScreen getTrainingEventMainScreen(){
		return trainingEventMainScreen;
	}
	
	/**
	 * Only stored and returned through its setter and getter, and cleared in onDestroy().
	 */
	private TrainingEventTank trainingEventTank = null;

	/**
	 * Dialog listener whose OK simply hides the current dialog.
	 */
	DialogNotificationAdapter unableToPreview = new DialogNotificationAdapter()
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}
	};
	/**
	 * Tanks are parsed before the offspring table is built. initOffspringItems calls the handler
	 * singleton without a null check, so TFTrainingEventHandler must exist before construction.
	 */
	public TFTrainingEventBreedManager(TrainingEventMainScreen trainingEventScreen)
	{
		trainingEventMainScreen = trainingEventScreen;
		view									=	trainingEventMainScreen.getView();

		parseTanksData();
		initOffspringItems();
	}

	public void show()
	{
		// Asks for garbage collection and finalization before the tab's views are built.
		TapFishUtil.callSystemGCAndFinalization();
		
		// Registers this manager with the handler singleton so code there can reach it.
		TFTrainingEventHandler.getInstance().setBreedHandler(this);

		// The tab is built once; later calls keep the existing one.
		if (this.breedView == null)
		{
			this.breedView 						= 	new TrainingEventBreedTab(this, view);
		}
	}

	/**
	 * This method populates all the "in-app" tanks data
	 */
	private void parseTanksData()
	{
		// Tank rows are inserted only when the tutorial is at state 3 and no rows exist yet, so
		// building the manager again adds no duplicate tanks.
		if(TFTrainingEventHandler.getInstance() != null && TFTrainingEventHandler.getInstance().getTutotialState() == 3 && TapFishDataHelper.getInstance().getTrainingEventTanksCount() == 0) {
			TapFishDataHelper.getInstance().insertTrainingEventTanks();
		}
		
		// The 4 is only an initial capacity; the list grows to however many rows the query
		// returns.
		eventTanksDB							= 	new ArrayList<TFTrainingEventBreedingTank>(4);

		ArrayList<BreedingTank> tanksDB = TapFishDataHelper.getInstance().populateAllTrainingEventTanks();

		for (int i = 0; i < tanksDB.size(); i++)
		{
			TFTrainingEventBreedingTank tank 	= 	new TFTrainingEventBreedingTank(tanksDB.get(i));
			// Every tank gets the same two parents from the handler; checkIfHatched treats a
			// parent id of 0 as no parent and never reports such a tank as hatched.
			tank.setFish1Id(TFTrainingEventHandler.getInstance().getParentXId());
			tank.setFish1Item(TFTrainingEventHandler.getInstance().getParentX());
			tank.setFish2Id(TFTrainingEventHandler.getInstance().getParentYId());
			tank.setFish2Item(TFTrainingEventHandler.getInstance().getParentY());
			parseTankAttributesData(tank);
			// Indices run from 0 upward, so adding at index i appends.
			eventTanksDB.add(i, tank);
			
		}
	}

	/**
	 * This method populates each tank attributes data
	 * @param tank
	 */
	private void parseTankAttributesData(TFTrainingEventBreedingTank tank)
	{
		if (tank != null)
		{
			// When no store item is found for the objId, the tank keeps its existing time and cost
			// values.
			tank.setStoreBreedingTank(TapFishUtil.getTrainingTankVirtualItem(tank.getObjId()));
			StoreVirtualItem storeBreedingTank	=	tank.getStoreBreedingTank();
			if (storeBreedingTank != null)
			{
				if (storeBreedingTank.getAttribute("_trainingevent_tank_time") != null)
				{
					// The attribute holds the breed time in minutes; setBreedTimer and
					// checkIfHatched multiply it by 60 to get seconds.
					tank.setTankBreedTimeInMins(TapFishUtil.parseInt(storeBreedingTank.getAttribute("_trainingevent_tank_time")));
				}
				else
				{
					// Default breed time: 120 minutes, which is 7200 seconds in the hatch checks.
					tank.setTankBreedTimeInMins(120);
				}
				// Both cost arrays share this try block, so a JSONException on the initial cost
				// skips the speed-up cost as well; the error is only logged.
				try
				{
					// Only the first array element is read; for example
					// [{"default_amount":"50","currency_type":"coins","sale_amount":"0"}] gives a
					// cost of 50 coins with no sale price.
					String json 					= 	storeBreedingTank.getAttribute("_trainingevent_initial_breed_costs");
					JSONArray costArray 			=	new JSONArray(json);
					JSONObject cost 				= 	null;
					if (costArray.length() > 0)
						cost 						= 	costArray.getJSONObject(0);
					if (cost != null)
					{
						// When the sale amount is above zero, it replaces this default amount at
						// charge time.
						tank.setInitialBreedCost(TapFishUtil.parseInt(cost.getString("default_amount")));
						tank.setInitialBreedCostType(cost.getString("currency_type"));
						tank.setInitialBreedCostSale(TapFishUtil.parseInt(cost.getString("sale_amount")));
					}

					// Parsed the same way as the initial cost: only the first element, with
					// default, sale amount and currency type.
					json 							= 	storeBreedingTank.getAttribute("_trainingevent_speed_up_costs");
					costArray 						=	new JSONArray(json);
					cost 							= 	null;
					if (costArray.length() > 0)
						cost 						= 	costArray.getJSONObject(0);
					if (cost != null)
					{
						tank.setSpeedUpCost(TapFishUtil.parseInt(cost.getString("default_amount")));
						tank.setSpeedUpCostType(cost.getString("currency_type"));
						tank.setSpeedUpCostSale(TapFishUtil.parseInt(cost.getString("sale_amount")));
					}
				}
				catch (JSONException e)
				{
					GapiLog.e(getClass().getName(), e);
				}
			}
		}
	}

	/**
	 * This method handles setting/revealing the breed button for breeding fish to get a random offspring
	 * @param tank 
	 */
	public void breedTutorialIntro(TrainingEventTank tank)
	{
		// Logs tutorial progress step 3 and moves the stored tutorial state to 4. breedView must
		// already exist, so show() has to run first.
		TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte)3));
		TFTrainingEventHandler.getInstance().setTutotialStateWithDB(4);
		breedView.populateTutorialTank(tank);
	}
	/**
	 * This method handles the transition to the tutorial just after breeding is performed. 
	 * @param tank
	 */
	public void breedOperationTutorial(TrainingEventTank tank)
	{
		// The tutorial breed takes the offspring on key 0 rather than a random draw, so its result
		// is fixed, and it charges no currency.
		TFTrainingEventBreedingTank tankDB 		= tank.getTankDB();
		tank.getFishNameText().setTextColor(Color.WHITE);
		// A null result means the offspring table is empty; the else branch then only stops the
		// tank animation.
		StoreVirtualItem breedItem 		= getOffspringVirtuelItem(true);
		if (breedItem != null)
		{
			TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte)4));
			tankDB.setFish3Id(String.valueOf(breedItem.getVisible_id()));
			logFlurryEventAction("1","START BREEDING");
			// Breeding starts at once when the fish is local or has a path. Otherwise it finishes
			// in the download's onSuccess, which also moves the tutorial to state 5 unless the
			// state is 13.
			if (breedItem.isLocal() || !breedItem.getPath().equals(""))
			{
				tank.playHeartAnimation(false);
				tankDB.setAviaryStatus(STATUS_BRED);
				// Start time used by the hatch check: the tank hatches once the current time minus
				// this reaches the breed minutes times 60.
				tankDB.setTime(GameTimeUtil.getInstance().getCurrentTime());
				TapFishDataHelper.getInstance().updateTrainingEventBreedFishTime(tankDB.getObjId(), tankDB);
				// No countdown timer is started on this tutorial path, unlike breedOperation.
				TFTrainingEventHandler.getInstance().setTutotialStateWithDB(5);
			}
			else
			{
				downloadBreedFish(breedItem, tank);
			}

		}
		else
		{
			tank.stopAnimation();
		}
	}
	/**
	 * Tutorial move of the bred fish to the training tank. It sets tutorial state 7 first, moves
	 * the fish and adds leaderboard points when a training tank exists, and fades the name text.
	 * When the fade ends, it switches the screen to the train tab and refreshes the notification
	 * counts. In every case the tank record is cleared and saved at the end.
	 */
	public void moveToTankOperationTutorial(TrainingEventTank tank)
	{
		TextView fishNameText					=	tank.getFishNameText();
		TextView eventPointText					=	tank.getEventPoint();
		ImageView eventPointImage				=	tank.getEventPointImage();
		String moveToTankEP						=	"";
		eventPointText.setTextColor(Color.GREEN);
		fishNameText.setTextColor(Color.GREEN);
		
		TFTrainingEventBreedingTank breedDB 	= 	tank.getTankDB();
		TFTrainingEventHandler.getInstance().setTutotialStateWithDB(7);
		// fish3Id stores the offspring's visible id as a string; it is parsed to a short to look
		// the store item up again.
		StoreVirtualItem breedItem				= TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(breedDB.getFish3Id()));
		
		// Without a training tank the fish is not moved and no points are added, but the record is
		// still cleared below.
		if(trainingEventMainScreen.getTrainingTankSurface().getTrainingTank()!=null)
		{
			TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte)6));
			logFlurryEventAction("3","MOVE TO TRAINING");
			trainingEventMainScreen.getTrainingTankSurface().getTrainingTank().setTrainingFishList(breedItem);
			// Clears the record and repopulates the tank view when breedView exists; the clearing
			// after this block repeats the same values.
			resetTank(breedDB, tank);
			
			tank.getParentLeftImage().setVisibility(View.GONE);
			tank.getParentRightImage().setVisibility(View.GONE);
			if(tank.getTutorialBreedButton()!=null)
			{
				tank.getTutorialBreedButton().setVisibility(View.GONE);			
			}
			if(tank.getTutorialInfoText()!=null)
			{
				tank.getTutorialInfoText().setVisibility(View.GONE);			
			}
			fishNameText.setText("Moved to Training Tank");
			// This single fade drives the name text and, when points apply, the point text and
			// image as well.
			Animation anim = AnimationUtils.loadAnimation(BaseActivity.getContext(), com.zaldano.dreamfishseasons.R.anim.fade_tutorial);
			
			
			if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
			{
				// The point label is set only while the leaderboard is on and the event has not
				// expired; otherwise moveToTankEP stays empty and the point views are not
				// animated.
				if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn() &&  !TFTrainingEventHandler.getInstance().isEventExpired() && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
				{
					moveToTankEP = "+"+TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getMoveFromBreedingTankPoints();
					eventPointText.setAnimation(anim);
					eventPointImage.setAnimation(anim);
				}

			}
			// The tutorial moves on to the train tab only from the end of this fade, not directly
			// after the move.
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					eventPointText.setVisibility(View.VISIBLE);
					eventPointImage.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					eventPointText.setVisibility(View.GONE);
					eventPointImage.setVisibility(View.GONE);
					trainingEventMainScreen.showTutorialTrainTab();
					trainingEventMainScreen.updateTrainingNotificationText();
					trainingEventMainScreen.updateBreedNotificationText();
					if(breedView != null){
						breedView.setBreedAndHomeNotificationInvisible();
					}
				}
			});
			eventPointText.setText(moveToTankEP);
			fishNameText.setAnimation(anim);
			anim.start();
			
			if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
			{
				// Points are added under the same condition that showed the "+points" label, once
				// per move.
				if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn() && !TFTrainingEventHandler.getInstance().isEventExpired() && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
					TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getMoveFromBreedingTankPoints());
			}
			
		}
		// Resets the tank to idle with no offspring and no start time, and saves it, whether or
		// not the fish was moved.
		breedDB.setAviaryStatus(STATUS_DEFAULT);
		breedDB.setFish3Id("0");
		breedDB.setTime(0);
		TapFishDataHelper.getInstance().updateTrainingEventBreedFishTime(breedDB.getObjId(), breedDB);
	}

	/**
	 * This method starts breeding with a randomly chosen offspring
	 * @param tank
	 */
	public synchronized boolean breedOperation(TrainingEventTank tank)
	{
		// Draws a random offspring from the weighted table and runs the charged breed with it.
		StoreVirtualItem breedItem 				=	getOffspringVirtuelItem();
		return breedOperation(tank, breedItem);
	}

	/**
	 * This method handles start breeding when user presses tank
	 */

	public synchronized boolean breedOperation(final TrainingEventTank tank, StoreVirtualItem breedItem)
	{
		// Returns true once the currency check passes, even when the fish still has to download.
		// It returns false when there is no offspring or the funds are too low.
		boolean isBredSuccessfully = false;
		final TFTrainingEventBreedingTank tankDB 			= 	tank.getTankDB();
		if (breedItem != null)
		{
			int amountToDeduct 				= 	0;
			// A positive sale price wins: cost 100 with sale 80 charges 80, and sale 0 charges
			// 100.
			if (tankDB.getInitialBreedCostSale() > 0)
			{
				amountToDeduct 				= 	tankDB.getInitialBreedCostSale();
			}
			else
			{
				amountToDeduct				= 	tankDB.getInitialBreedCost();
			}
			final String type				= 	tankDB.getInitialBreedCostType();
			// Only the currency types "bucks" and "coins" can pass; any other type goes to the
			// no-currency dialog.
			if ((type.equals("bucks") && UserManager.getInstance().isEnoughBucks(amountToDeduct)) || 
					(type.equals("coins") && UserManager.getInstance().isEnoughCoins(amountToDeduct)))
			{
				logFlurryEventAction("1","START BREEDING");
				tankDB.setFish3Id(new StringBuilder().append(breedItem.getVisible_id()).toString());
				// Breeding starts immediately only when the fish is local or all four bitmaps
				// ("1", "2", "3", "selected") already exist; otherwise its art is downloaded
				// first.
				if (breedItem.isLocal() || TextureManager.getInstance().isAllBitmapsExists(breedItem, "1", "2", "3", "selected"))
				{

					tankDB.setAviaryStatus(STATUS_BRED);
					tankDB.setTime(GameTimeUtil.getInstance().getCurrentTime());
					TapFishDataHelper.getInstance().updateTrainingEventBreedFishTime(tankDB.getObjId(), tankDB);
					// The timer is started after the start time is stored, so the remaining time
					// it computes is the full breed duration.
					setBreedTimer(tankDB);

					tank.playHeartAnimation(false);

					// The award animation shows the cost as a negative amount, for example "-80"
					// for an 80-coin breed, before the user record is updated.
					if (type.equals("bucks"))
					{
						TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
						rah.awardAnimation("reward_bucks_anim", "" + -amountToDeduct, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "bucks");
					}
					else
					{
						TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
						rah.awardAnimation("reward_coin", "" + -amountToDeduct, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "coins");
					}

					UserManager.getInstance().updateUser();

					// Quest info has the form store id-category id-visible id, for example
					// "3-12-105", and it is logged for two quest types.
					String info =  new StringBuilder().append(breedItem.getStoreVisibleId()).append("-").
							append(breedItem.getCategorVisibleId()).append("-").append(breedItem.getVisible_id()).toString();
					TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFindSpecificFishXTimes, info);
					TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes, info);
				}
				else
				{
					// On the download path no cost animation or quest action is logged here.
					// onSuccess shows the cost animation only when the tutorial state is 13.
					downloadBreedFish(breedItem, tank);
				}

				isBredSuccessfully = true;
			}
			else
			{
				// Picks the bucks or the coins variant of the no-currency dialog.
				boolean isCurrencyBuck = (type.equals("bucks") == true) ? true : false;
				TapFishUtil.showNoCurrencyDialog(isCurrencyBuck, new DialogNotification()
				{
					@Override
					public void onDismiss()
					{
						// Dismiss and OK stop the tank animation; Cancel only hides the dialog.
						tank.stopAnimation();
					}

					@Override
					public void onOk()
					{
						DialogManager.getInstance().hide();
						tank.stopAnimation();
					}

					@Override
					public void onCancel()
					{
						DialogManager.getInstance().hide();
					}
				});
			}
		}
		else
		{
			tank.stopAnimation();
		}

		return isBredSuccessfully;
	}

	/**
	 * This method sets the timer for the breeding tank so that updating when hatched instantly becomes a possibility
	 * @param tankDB
	 * @return true/false
	 */
	private boolean setBreedTimer(TFTrainingEventBreedingTank tankDB)
	{
		// True only when a countdown was scheduled. That needs breedView, the handler, its
		// scheduler and a tank UI with a remaining-time text view.
		boolean isBreedTimerSet							= false;
		if (this.breedView != null && TFTrainingEventHandler.getInstance() != null && TFTrainingEventHandler.getInstance().getTimedScheduler() != null)
		{
			// For example, 120 minutes gives 7200 seconds; if the tank started 600 seconds ago,
			// the remaining time becomes 7200 - 600 = 6600.
			long timeBetweenBreed 							= 	tankDB.getTankBreedTimeInMins()*60;
			long remainingTimeToBreed 						= 	GameTimeUtil.getInstance().getCurrentTime() - tankDB.getTime();
			remainingTimeToBreed							= 	timeBetweenBreed - remainingTimeToBreed;

			TextView remainingHatchTimeTextView				= 	null;
			if (TFTrainingEventHandler.getInstance().getTankUIs() != null && TFTrainingEventHandler.getInstance().getTankUIs().size()>0) { 

				// Tank UIs are looked up by objId - 1, so objId 1 maps to list index 0.
				TrainingEventTank breedTank						= 	TFTrainingEventHandler.getInstance().getTankUIs().get(tankDB.getObjId()-1);
				if ( breedTank != null) 
					remainingHatchTimeTextView						= 	breedTank.getRemainingHatchTimeText();
			}

			if (remainingHatchTimeTextView != null)
			{
				// Any earlier timers for this tank are cleared first, so each tank has at most one
				// countdown.
				TFTrainingEventHandler.getInstance().clearTimers(tankDB);
				// The remaining seconds are cast to int for the timer.
				BreedTankTimer btt								= 	new BreedTankTimer(1L, (int)remainingTimeToBreed, GameTimeUtil.getInstance().getCurrentTime(), remainingHatchTimeTextView, tankDB);
				TFTrainingEventHandler.getInstance().getTimedScheduler().addTimedEvent(btt);
				// Stored under the objId as a string, the key speedUpOperation later uses to
				// remove the timer.
				TFTrainingEventHandler.getInstance().getTimerEvents().put(""+tankDB.getObjId(), btt);
				isBreedTimerSet 								= true;
			}
		}

		return isBreedTimerSet;
	}

	/**
	 * This method handles the update and the rewarding for speeding up the breeding process
	 * @param tank
	 */
	public synchronized void speedUpOperation(final TrainingEventTank tank)
	{
		// Checks funds, then asks for confirmation; the real speed-up runs in the dialog's
		// onDismiss, and only if OK was pressed.
		final TFTrainingEventBreedingTank breedDB 			= 	tank.getTankDB();

		int amountToDeduct									= 	0;
		// Same price rule as breeding: a positive sale amount replaces the default.
		if (breedDB.getSpeedUpCostSale() > 0)
		{
			amountToDeduct 									= 	breedDB.getSpeedUpCostSale();
		}
		else
		{
			amountToDeduct 									= 	breedDB.getSpeedUpCost();
		}

		final String type									= 	breedDB.getSpeedUpCostType();
		if ((type.equals("bucks") && UserManager.getInstance().isEnoughBucks(amountToDeduct)) || 
				(type.equals("coins") && UserManager.getInstance().isEnoughCoins(amountToDeduct)))
		{
			// Final copy of the amount so the anonymous dialog listener can use it.
			final int i = amountToDeduct;
			// Produces a message such as "Speed Up now for 25 fish bucks!".
			DialogManager.getInstance().show("Speed Up now for " + amountToDeduct + " fish "+type+"!",
					null, null, null, true, true, 
					new DialogNotification()
			{
				@Override
				public void onDismiss()
				{
					// onDismiss acts on a confirmation only when DialogManager recorded an OK
					// press; any other dismissal just stops the tank animation.
					if (DialogManager.getInstance().isOkPressed)
					{
						// The status is read again at dismissal; if the tank has left STATUS_BRED,
						// the already-hatched message is shown and nothing is charged.
						if (tank.getTankDB().getAviaryStatus() == STATUS_BRED)
						{
							String tankName	= "";
							// The analytics tank name is derived from the tank's breed minutes; it
							// stays empty when the tab is gone.
							if (breedView != null)
								tankName	= breedView.getTankTitleText(breedDB.getTankBreedTimeInMins());

							if (type.equals("bucks"))
							{
								TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
								rah.awardAnimation("reward_bucks_anim", "" + -i, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "bucks");

								// Bucks speed-ups log both the speed-up event and the bucks-user
								// event.
								logFlurryEventSpeedUp(tankName, true);
							}
							else
							{
								TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
								rah.awardAnimation("reward_coin", "" + -i, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "coins");

								logFlurryEventSpeedUp(tankName, false);
							}

							UserManager.getInstance().updateUser();
							
							// Wish list progress rises by one per speed-up and is capped at
							// maxFishWishListBar: a stored 4 with a maximum of 5 becomes 5, then
							// stays at 5.
							if (TFTrainingEventHandler.getInstance().isWishListActive()) 
							{
								TFSharedPreferences prefs 	= TFPreferencesManager.getDefaultSharedPreferences();
								int fishListProgressvalue 	= prefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
								if (fishListProgressvalue < TFTrainingEventHandler.getInstance().maxFishWishListBar()) {
									prefs.putInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", ++fishListProgressvalue);

									if (breedView != null) {
										breedView.updateProgressBar(fishListProgressvalue);
									}
								}

								if(tank != null)
								{
									tank.getTankDB().setShowFishName(false);
								}
							}
							// Finishing the speed-up itself is handed to the handler with this
							// tab, tank record and view.
							TFTrainingEventHandler.getInstance().speedUpBreedTankOnOk(breedView, breedDB, tank, true);
							
							// The tank's pending countdown is removed from the map and the
							// scheduler so it no longer runs after the speed-up; any exception is
							// only logged.
							if(TFTrainingEventHandler.getInstance() != null  && TFTrainingEventHandler.getInstance().getTimerEvents() != null) {

								try {
									if(TFTrainingEventHandler.getInstance().getTimerEvents().containsKey(new StringBuilder().append(breedDB.getObjId()).toString())) {
										TimedEvent timedEvent = TFTrainingEventHandler.getInstance().getTimerEvents().remove(new StringBuilder().append(breedDB.getObjId()).toString());
										if(timedEvent != null && TFTrainingEventHandler.getInstance().getTimedScheduler() != null) {
											TFTrainingEventHandler.getInstance().getTimedScheduler().removeTimedEvent(timedEvent);
										}
									}
								} catch (Exception e) {
									GapiLog.e("Breeding status", e);
								}

							}
						}
						else {

							String message = GapiConfig.getInstance().languageResourcesHashMap.get("trainingevent_speedup_already_hatched");
							DialogManager.getInstance().show(message, "", "OK", "", true, false, new DialogNotificationListener() {

								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}

								@Override
								public void onDismiss() {
								}

								@Override
								public void onClose() {
								}

								@Override
								public void onCancel() {
								}
								
							});
						}
					}
					else
					{
						tank.stopAnimation();
					}
				}
				@Override
				public void onOk()
				{
					// OK and Cancel both re-enable the main screen's close button before hiding
					// the dialog.
					if(breedView != null){
						breedView.enableTrainingEventMainScreenCloseButton();
					}
					DialogManager.getInstance().hide();
				}
				@Override
				public void onCancel()
				{
					if(breedView != null){
						breedView.enableTrainingEventMainScreenCloseButton();
					}
					DialogManager.getInstance().hide();
				}
			});
		}
		else
		{
			// Not enough funds: dismiss and OK stop the tank animation, and Cancel only hides the
			// dialog.
			TapFishUtil.showNoCurrencyDialog(type.equals("bucks") ? true : false, new DialogNotification()
			{
				@Override
				public void onDismiss()
				{
					if(breedView != null){
						breedView.enableTrainingEventMainScreenCloseButton();
					}
					tank.stopAnimation();
				}

				@Override
				public void onOk()
				{
					DialogManager.getInstance().hide();
					tank.stopAnimation();
				}

				@Override
				public void onCancel()
				{
					DialogManager.getInstance().hide();
				}
			});
		}
	}

	/**
	 * This method handles the moving of the breed fish to the training pond. 
	 * @param tank
	 */
	public synchronized void moveToTankOperation(final TrainingEventTank tank)
	{
		// Moves a hatched fish out of the tank. A trainable fish goes to the training tank if it
		// has room; any other fish is claimed as a reward. Leaderboard points are added once at
		// the end when either move happened.
		TextView fishNameText					=	tank.getFishNameText();	
		TextView eventPointText					=	tank.getEventPoint();
		ImageView eventPointImage				=	tank.getEventPointImage();
		String moveToTankEP						=	"test";
		// Set to true only on the branches where the fish actually leaves the tank.
		boolean shouldAddPoints					=	false;
		fishNameText.setTextColor(Color.GREEN);
		eventPointText.setTextColor(Color.GREEN);

		TFTrainingEventBreedingTank breedDB 	= 	tank.getTankDB();
		StoreVirtualItem breedItem				= TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(breedDB.getFish3Id()));
		// With no store item for fish3Id, the method only stops the tank animation.
		if (breedItem != null)
		{
			if (TapFishUtil.isTrainable(breedItem))
			{

				if(trainingEventMainScreen.getTrainingTankSurface().getTrainingTank()!=null)
				{
					// When the training tank is full, a dialog is shown and the tank record is
					// left unchanged.
					if (trainingEventMainScreen.getTrainingTankFishCount() < TFTrainingEventHandler.getInstance().getTrainingTankLimit())
					{
						logFlurryEventAction("3","MOVE TO TRAINING");
						trainingEventMainScreen.getTrainingTankSurface().getTrainingTank().setTrainingFishList(breedItem);
						// The tank is reset before the fade starts, so the repopulated view is
						// already idle.
						resetTank(breedDB, tank);

						trainingEventMainScreen.updateTrainingNotificationText();
						trainingEventMainScreen.updateBreedNotificationText();
						shouldAddPoints = true;
						Animation anim = AnimationUtils.loadAnimation(BaseActivity.getContext(), R.anim.fade);
						if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
						{
							if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn() && shouldAddPoints && !TFTrainingEventHandler.getInstance().isEventExpired() && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
							{
							    moveToTankEP = "+"+TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getMoveFromBreedingTankPoints();
								anim.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										eventPointText.setVisibility(View.VISIBLE);
										eventPointImage.setVisibility(View.VISIBLE);
									}
									@Override
									public void onAnimationRepeat(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {
										eventPointText.setVisibility(View.GONE);
										eventPointImage.setVisibility(View.GONE);
									}
								});
								eventPointText.setAnimation(anim);
								eventPointImage.setAnimation(anim);
							}

						}
						fishNameText.setText("Moved to Training Tank");
						eventPointText.setText(moveToTankEP);
						fishNameText.setAnimation(anim);
						anim.start();
						// Hides the fish name on this tank record after a training move.
						tank.getTankDB().setShowFishName(false);
					}
					else
					{
						// Restores the name color that was set to green at the start.
						fishNameText.setTextColor(Color.WHITE);
						DialogManager.getInstance().show("The training area is full. You need to train more fish to make room.",
								"Sorry!", "Ok", "", true, false, new DialogNotificationAdapter() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});

					}

				}
			}
			else
			{
				// claimReward returns 1 for "Moved to Tank" and 2 for "Moved to Inventory"; any
				// other value leaves the name text as it was.
				int rewarded = TapFishUtil.claimReward(breedItem, false, true, false, false);
				TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
				// A non-trainable fish also gives one game XP before the user record is saved.
				UserManager.getInstance().updateGameXps(1);
				UserManager.getInstance().updateUser();

				resetTank(breedDB, tank);
				trainingEventMainScreen.updateBreedNotificationText();
				shouldAddPoints = true;
				Animation anim = AnimationUtils.loadAnimation(BaseActivity.getContext(), R.anim.fade);
				if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
				{
					if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn()&& shouldAddPoints && !TFTrainingEventHandler.getInstance().isEventExpired() && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
					{
						moveToTankEP = "+"+TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getMoveFromBreedingTankPoints();
						anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								eventPointText.setVisibility(View.VISIBLE);
								eventPointImage.setVisibility(View.VISIBLE);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								eventPointText.setVisibility(View.GONE);
								eventPointImage.setVisibility(View.GONE);
							}
						});
						eventPointText.setAnimation(anim);
						eventPointImage.setAnimation(anim);
					}

				}
				// Action id "2" marks a move to the aquarium, "1" a breed start and "3" a move to
				// training.
				logFlurryEventAction("2","MOVE TO AQUARIUM");
				if (rewarded == 1)
				{
					fishNameText.setText("Moved to Tank");
				}
				else
				{
					if (rewarded == 2)
					{
						fishNameText.setText("Moved to Inventory");
					}
				}

				eventPointText.setText(moveToTankEP);
				fishNameText.setAnimation(anim);
				anim.start();
			}



			// shouldAddPoints is still false when the training tank is missing or full, so no
			// points are added in those cases.
			if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
			{
				if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn() && shouldAddPoints  && !TFTrainingEventHandler.getInstance().isEventExpired() && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel()!=null)
					TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getMoveFromBreedingTankPoints());
			}

		}
		// Runs in every case, including when no store item was found.
		tank.stopAnimation();

	}

	/**
	 * This method resets the aviary tank to it's default state after collection of the breed fish
	 * @param breedDB
	 * @param tank
	 */
	public synchronized void resetTank(TFTrainingEventBreedingTank breedDB, TrainingEventTank tank)
	{
		// With no tab, nothing happens: the record is neither cleared nor saved.
		if (breedView != null)
		{
			breedDB.setAviaryStatus(STATUS_DEFAULT);
			breedDB.setFish3Id("0");
			breedDB.setTime(0);
			TapFishDataHelper.getInstance().updateTrainingEventBreedFishTime(breedDB.getObjId(), breedDB);
			breedView.rePopulateTank(tank);
		}
	}


	public ArrayList<TFTrainingEventBreedingTank> getEventTanksDB()
	{
		return eventTanksDB;
	}

	/**
	 * This method downloads the breed fish, if it's not local. Once downloaded the breed operation is completed
	 * @param breedItem
	 * @param tank
	 */
	private void downloadBreedFish(StoreVirtualItem breedItem, final TrainingEventTank tank)
	{
		// Downloads the offspring's art as one zip request. The listener finishes the breed on
		// success, or restores the UI and shows a connection error on failure.
		ArrayList<ResourceDownloadRequest> itemList = new ArrayList<ResourceDownloadRequest>();
		// One DEFAULT_ZIP request for the offspring item.
		ResourceDownloadRequest rdr	= new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, breedItem);
		itemList.add(rdr);

		MultiResourceDownloader mresdwn = new MultiResourceDownloader(new MultiResourceDownloadListener() {
			@Override
			public void onTotalProgress(int progress) {

			}

			@Override
			public void onSuccess(IStoreModel storeItemModel) {
				TFTrainingEventBreedingTank tankDB 	= 	tank.getTankDB();
				StoreVirtualItem vi					= (StoreVirtualItem)storeItemModel;
				// The four bitmaps are checked again after the download; if any is missing, the
				// result is handled as an extraction failure through onFail.
				if (TextureManager.getInstance().isAllBitmapsExists(vi, "1", "2", "3", "selected"))
				{
					tankDB.setDownloadInProgress(false);
					tankDB.setAviaryStatus(STATUS_BRED);
					// The tank record is filled from the downloaded item, then saved with a fresh
					// start time.
					tankDB.setFish3Id(new StringBuilder().append(vi.getVisible_id()).toString());
					tankDB.setTime(GameTimeUtil.getInstance().getCurrentTime());
					TapFishDataHelper.getInstance().updateTrainingEventBreedFishTime(tankDB.getObjId(), tankDB);
					// State 13 gets the cost animation, a user update and a normal repopulate;
					// every other state sets tutorial state 5 and shows the tutorial tank. No
					// countdown timer is started on either branch.
					if(TFTrainingEventHandler.getInstance().getTutotialState() == 13)
					{
						int amountToDeduct = 0;
						if (tankDB.getInitialBreedCostSale() > 0)
						{
							amountToDeduct 						= tankDB.getInitialBreedCostSale();
						}
						else
						{
							amountToDeduct 						= tankDB.getInitialBreedCost();
						}
						if (tankDB.getInitialBreedCostType().equals("bucks"))
						{
							TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
							rah.awardAnimation("reward_bucks_anim", "" + -amountToDeduct, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "bucks");
						}
						else
						{
							TFRewardAnimationHandler rah 	= 	new TFRewardAnimationHandler();
							rah.awardAnimation("reward_coin", "" + -amountToDeduct, GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f, "coins");
						}

						UserManager.getInstance().updateUser();
						if (breedView != null)
							breedView.rePopulateTank(tank);
					}
					else {
						TFTrainingEventHandler.getInstance().setTutotialStateWithDB(5);
						if (breedView != null)
							breedView.populateTutorialTank(tank);
					}
					// Undoes what onDownloadingStart set up: hides the download layout, stops the
					// animation and re-enables the breed buttons.
					if (trainingEventMainScreen != null)
						trainingEventMainScreen.setDownloadResourcesLayoutInvisible();
					tank.stopAnimation();
					if(breedView != null){
						breedView.enableBreedButtons();
					}

				}
				else
				{
					tankDB.setDownloadInProgress(false);
					onFail(storeItemModel, Constants.StatusType.kGAZipExtractionFailedWithUnknownException, "");
				}
			}

			@Override
			public void onFail(IStoreModel storeItemModel,
					Constants.StatusType statusType, String errorType) {
				// Same UI cleanup as success, then clears the downloading flag and shows the
				// unable-to-connect message; dismissing it goes through onOk and hides it.
				if (trainingEventMainScreen != null)
					trainingEventMainScreen.setDownloadResourcesLayoutInvisible();
				tank.stopAnimation();
				if(breedView != null){
					breedView.enableBreedButtons();
				}
				TFTrainingEventBreedingTank tankDB 	= 	tank.getTankDB();
				tankDB.setDownloadInProgress(false);
				{
					DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("unable_to_connect_message"), null, null, null, true, false, new DialogNotificationAdapter()
				{
					@Override
					public void onDismiss()
					{
						onOk();
					}

					@Override
					public void onOk()
					{
						DialogManager.getInstance().hide();
					}
				});
				}
			}

			@Override
			public void onDownloadingStart() {
				// Marks the tank as downloading, plays the heart animation, shows the downloading
				// layout and disables the breed buttons until onSuccess or onFail re-enables them.
				TFTrainingEventBreedingTank tankDB 	= 	tank.getTankDB();
				tankDB.setDownloadInProgress(true);
				tank.playHeartAnimation(true);
				trainingEventMainScreen.setDownloadingResourcesLayoutVisible();
				if(breedView != null){
					breedView.disableBreedButtons();
				}
			}

			@Override
			public void onDownloadingFinished(int failedRequests,
					int successfulRequests) {

			}
		});
		// Starts the fetch; the result arrives only through the listener callbacks above.
		mresdwn.fetchStoreItems(itemList);
	}

	/**
	 * This method sets the percentages of any offspring fish that should be obtained
	 */
	private void initOffspringItems()
	{
		// For chances 70 and 30, keys 0 to 69 map to the first offspring and 70 to 99 to the
		// second, so totalProbability becomes 100. Null entries and zero chances own no keys.
		offspringVirtualItems				=	new HashMap<Integer, StoreVirtualItem>(100);
		ArrayList<TFTrainingEventOffSpringsModel>list						=	TFTrainingEventHandler.getInstance().getOffSpringList();
		if (list != null) {

			int listLength	= list.size();
			for (int i = 0; i < listLength; i++)
			{

				if (list.get(i)	!= null) {
					// totalProbability is never reset here; the constructor calls this once, while
					// the total is still 0.
					int startIndex	= totalProbability;
					totalProbability	+= list.get(i).getChancesBeignBreed();

					for (int j = startIndex; j < totalProbability; j++) {

						offspringVirtualItems.put(new Integer(j), list.get(i).getItem());
					}
				}
			}
		}
	}

	/**
	 * This method gets the offspring fish to be obtained
	 * @return StoreVirtualItem
	 */
	private StoreVirtualItem getOffspringVirtuelItem() {
		return getOffspringVirtuelItem(false);
	}
	
	/**
	 * This method obtains the correct offspring
	 * @param isFirstRequired
	 * @return StoreVirtualItem
	 */
	private StoreVirtualItem getOffspringVirtuelItem(boolean isFirstRequired) {

		// Returns null when the table is missing or empty.
		StoreVirtualItem toReturn	= null;
		if (offspringVirtualItems == null || offspringVirtualItems.size() == 0) {

			return toReturn;	
		}

		// Key 0 belongs to the first listed offspring with a positive chance, so the tutorial and
		// single-key cases always get that fish.
		if (isFirstRequired || totalProbability == 0 || offspringVirtualItems.size() == 1) {

			toReturn	= offspringVirtualItems.get(0);
		}
		else {

			// A fresh Random seeded with the current time in milliseconds. nextInt(total) returns
			// a value from 0 to total - 1, and every such key exists: with the example above, a
			// draw of 75 returns the second offspring.
			Random random	= new Random(System.currentTimeMillis());
			int resultantProbability	= random.nextInt(totalProbability);
			toReturn	= offspringVirtualItems.get(new Integer(resultantProbability));
		}

		return toReturn;
	}

	/**
	 * This method gives the number of incubator tanks that have hatched
	 * @return The number of incubator tanks that have finished hatching
	 */
	public int getNotificationCount()
	{
		// Counts the tanks that checkIfHatched reports as hatched; the count is 0 when the tank
		// list is null.
		int notifications = 0;
		boolean isHatched  = false;
		if(eventTanksDB !=null)
		{
			for(int i=0;i<eventTanksDB.size();i++)
			{

				isHatched = checkIfHatched(eventTanksDB.get(i));
				if(isHatched)
				{
					notifications++;
				}
			}
			return notifications;
		}
		else
		{
			return notifications;
		}
	}

	
	/**
	 * This method checks if the incubator tank has hatched the fish.
	 * @param breedDB
	 * @return boolean
	 */
	private boolean checkIfHatched(TFTrainingEventBreedingTank breedDB)
	{
		boolean isHatched = false;
		if(breedDB != null)
		{
			// For example, 120 minutes gives 7200 seconds; a tank in STATUS_BRED, started 7200 or
			// more seconds ago and with both parents set, counts as hatched.
			long timeBetweenBreed 							= 	breedDB.getTankBreedTimeInMins()*60;
			int  tankStatus									=   breedDB.getAviaryStatus();
			if(tankStatus == STATUS_BRED  && breedDB.getFish1Id() !=0 &&  breedDB.getFish2Id()!=0 )
			{
				long remainingTimeToBreed 						= 	GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime();
				if(remainingTimeToBreed >= timeBetweenBreed)
				{
					isHatched = true;
				}
			}
			else if(tankStatus == STATUS_MOVE_TO_TANK)
			{
				// A tank in STATUS_MOVE_TO_TANK counts as hatched without any time check.
				isHatched  = true;
			}
		}
		return isHatched;
	}

	/**
	 * This method handles the flurry event tracking
	 * @param tankName
	 * @param isBucks
	 */
	private void logFlurryEventSpeedUp(String tankName, boolean isBucks)
	{
		// Nothing is logged when the event id, the event name or the tank name is null.
		String eventId										=	TFTrainingEventHandler.getInstance().getEventId();
		String eventName									=	TFTrainingEventHandler.getInstance().getEventName();
		if (eventId != null && eventName != null && tankName != null)
		{
			
			FlurryHandler.logFlurryEventTrainingFestivalSpeedUps(eventId, eventName, tankName);
			
			if (isBucks)
				FlurryHandler.logFlurryEventTrainingFestivalBuckUser(eventId, eventName);
		}
	}
	private void logFlurryEventAction(String actionId, String actionName)
	{
		// The action is logged only when the event id and the event name are both set.
		String eventId										=	TFTrainingEventHandler.getInstance().getEventId();
		String eventName									=	TFTrainingEventHandler.getInstance().getEventName();
		if (eventId != null && eventName != null)
		{
			
			FlurryHandler.logFlurryEventTrainingFestivalAction(eventId, eventName, actionId, actionName);
		}
	}
	
	public TrainingEventBreedTab getBreedView() {
		return breedView;
	}
	
	/**
	 * Drops all references held by this manager; totalProbability keeps its value.
	 */
	public void onDestroy()
	{
		
		view 						= 	null;
		breedView					=	null;
		eventTanksDB				=	null;
		offspringVirtualItems		=	null;
		trainingEventMainScreen=null;
		trainingEventTank=null;
	}

	public void setTrainingEventTank(TrainingEventTank trainingEventTank) {
		this.trainingEventTank = trainingEventTank;
	}
	
	public TrainingEventTank getTrainingEventTank() {
		return trainingEventTank;
	}
}
