/*
 * Plays out the unloading of rewards a submarine brings back from a deep dive. Each reward drops
 * as a wooden box sprite into the tank's clam layer and breaks open, and the item, coins, bucks,
 * XP or sonar it holds is granted while its row leaves the persisted reward table.
 * getRewardedItems walks the rewards from the back using rewardCount. Fish-egg rewards are set
 * aside and dropped last through addRewardedFishInTank, and stopUnloading then leads into
 * startNormalGame, which resets dive state and calls updateSubmarine to show the points popup.
 * bulkUnload grants the whole table at once without the box chain; one lazily created shared
 * instance holds all this state.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.animation.TFDeepDiveEventAnimations;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveSubmireClamPickOrderTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveInventoryList;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventCollectionsTab;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the main Unloading class that controls all the Unloading Animations
 */
public class UnloadRewards {
	/**
	 * Rewards of the dive being unloaded, taken from the event or rebuilt from the persisted
	 * table. Indexed from the back with rewardCount - 1, or at fleeIndex after a flee.
	 */
	private ArrayList<Artifact> currentRewards = null;
	/**
	 * Items that are not placed in the tank because a tank limit is reached or a food brick
	 * already exists; updateSubmarine shows them once in an inventory popup.
	 */
	private ArrayList<StoreVirtualItem> moveToInventoryRewards = null;
	/**
	 * Fish-egg rewards held back until the other rewards are dropped; consumed from the last index
	 * down.
	 */
	private ArrayList<Artifact> rewardedFish = null;
	/**
	 * Set back to null once the points popup is claimed or its timer ends, so the next getInstance
	 * builds a new instance from the event state at that time.
	 */
	private static UnloadRewards unloadReward = null;
	/**
	 * Appended to submarineImagePath to pick the submarine frame, e.g. "defaultsubmarine" + 3 with
	 * three rewards aboard. Lowered after each box breaks and raised back to 1 before use if it
	 * reaches 0.
	 */
	private int submarineBitmapIndex = 1;
	private boolean isFlee = false;
	private boolean isSuper = false;
	private String submarineImagePath = "defaultsubmarine";
	private TFSubMarineSprite submarine = null;
	private Sprite boxSprite;
	private SubmarineRewards rewardTable = null;
	/**
	 * Number of rewards not yet picked; getRewardedItems reads currentRewards at rewardCount - 1,
	 * so the value must be lowered after every pick or the same reward repeats.
	 */
	private int rewardCount;
	/**
	 * Index in currentRewards of the single reward unloaded after a flee.
	 */
	private int fleeIndex;
	/**
	 * Makes the inventory popup in updateSubmarine show at most once per instance.
	 */
	private boolean UIShowCall = false;
	/**
	 * True while fish-egg boxes are dropping; it sends box ends to unloadingFish instead of
	 * checkAndAwardRewards and suppresses applyArtifactAnimation.
	 */
	private boolean unloadFish = false;
	/**
	 * Index in rewardedFish of the fish box now dropping, always the current last index.
	 */
	private int rewardedFishSize;
	/**
	 * Event state captured at construction; later table edits are written back by passing it to
	 * updateEventState.
	 */
	private EventState eventState = null;
	/**
	 * Points earned in this dive, shared by all instances and cached in the "DeepDivePoints"
	 * preference so calPoints does not have to sum the table again.
	 */
	private static int totalPoints = 0;

    /**
     * Singleton
     */
	private UnloadRewards() {
		moveToInventoryRewards = new ArrayList<StoreVirtualItem>();
		rewardedFish = new ArrayList<Artifact>();
		// The tank's submarine sprite; frame swaps, tickets and the return animations all act on
		// it.
		submarine = TankManager.getInstance().getCurrentTank().getSubmarine();
		EventHandler eventhandler = EventHandler.getInstance();
		if (eventhandler != null) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventhandler
					.getActiveEvent();
			eventState = eventhandler.getCurrentEventState();
			if (deepDiveEvent != null && eventState != null) {
				currentRewards = deepDiveEvent.getCurrentDiveRewards();
				rewardTable = (SubmarineRewards) eventState
						.getStateTable("submarine_rewards");
				TFPreferencesManager.getDefaultSharedPreferences();
				// Rewards still held in memory by the event are used as they are; the frame index
				// starts at their count.
				if (currentRewards != null && currentRewards.size() > 0) {
					rewardCount = currentRewards.size();
					submarineBitmapIndex = currentRewards.size();
					// A super dive switches every frame name to the "supersubmarine" prefix.
					if(deepDiveEvent.isWasSuperDive()){
						submarineImagePath = "supersubmarine";
						isSuper = true;
					}
					// After a flee only the reward at fleeIndex is unloaded, so the frame is fixed
					// at 2 whatever the reward count.
					if (deepDiveEvent.isWasFlee()) {
						fleeIndex = deepDiveEvent.getFleeArrayIndex();
						isFlee = true;
						submarineBitmapIndex = 2;
					}
				} else {
					// No rewards in memory: currentRewards is rebuilt from the persisted reward
					// table in table order, mapping each artifact id through the event's artifact
					// map. Keeping that order lets a table index match a currentRewards index
					// later.
					if(eventState != null){
						rewardTable = (SubmarineRewards) eventState
								.getStateTable("submarine_rewards");
						if(rewardTable != null && rewardTable.size() > 0){
							for(int i=0; i<rewardTable.size(); i++){
								SubmarineRewards.SubmarineRewardTuples data = rewardTable
										.get(i);
								if (data != null) {
									String submarineArtifactId = data.getArtifactId();
									HashMap<String, Artifact>  artifacts = deepDiveEvent.getArtifacts();
									Artifact artifcat = artifacts.get(submarineArtifactId);
									if(currentRewards == null){
										currentRewards = new ArrayList<Artifact>();
									}
									currentRewards.add(artifcat);
								}	
							}
							rewardCount = currentRewards.size();
							submarineBitmapIndex = currentRewards.size();
						}
					}
				}
			}
		}
	}

    /**
     * @return Return singleton instance.
     */
	public static UnloadRewards getInstance() {
		// Lazy creation; calPoints still runs on every call so totalPoints tracks the preference,
		// which the popup handlers zero.
		if (unloadReward == null) {
			unloadReward = new UnloadRewards();
		}
		calPoints();
		return unloadReward;
	}
	/**
	 * Takes totalPoints from the "DeepDivePoints" preference. When that is 0 it sums the points of
	 * every artifact in the reward table and stores the running sum after each row, e.g. rows
	 * worth 10 and 25 store 10, then 35. A dive whose points really total 0 is summed again on
	 * every call.
	 */
	public static void calPoints(){
		EventHandler eventhandler = EventHandler.getInstance();
		if (eventhandler != null) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventhandler
					.getActiveEvent();
			EventState eventState = eventhandler.getCurrentEventState();

			if (deepDiveEvent != null) {
				deepDiveEvent.getCurrentDiveRewards();
				SubmarineRewards rewardTable = (SubmarineRewards) eventState
						.getStateTable("submarine_rewards");
				TFSharedPreferences sharedPreferences = TFPreferencesManager
						.getDefaultSharedPreferences();
				totalPoints = sharedPreferences.getInteger("DeepDivePoints",0);
				if(totalPoints == 0){
					for(int i=0; i<rewardTable.size(); i++){
						SubmarineRewards.SubmarineRewardTuples data = rewardTable
								.get(i);
						if (data != null) {
							String submarineArtifactId = data.getArtifactId();
							HashMap<String, Artifact>  artifacts = deepDiveEvent.getArtifacts();
							Artifact artifcat = artifacts.get(submarineArtifactId);
							totalPoints += artifcat.getPoints();
							sharedPreferences.putInteger("DeepDivePoints", totalPoints);
						}
					}
				}
			}
		}
		
	}
	/**
	 * Reached from startNormalGame. It shows the first-dive dialog and refreshes the collection
	 * badge, then on the main thread resets the submarine to frame 1 and shows one of two points
	 * popups.
	 */
	private void updateSubmarine() {
		TapFishActivity.getActivity().showFirstDiveCompleteDialog();
		setCollectionNotificationCount();
		// Sprite bitmaps, popups and views are changed here, so the work is posted to the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {				
				submarine.updateSubmarine();
				// Emptying currentRewards leaves nothing for getRewardedItems to pick if it is
				// called on this instance again.
				currentRewards.clear();
				// Game input stays off behind the popup; the non-collection branch turns it back
				// on after showing its popup.
				TapFishActivity.getActivity().DisableAllOperations();				
				if (isSuper) {					
					submarine.setBitmap(TapFishUtil
							.scaledBitmap(TextureManager.getInstance()
									.getBitmap("supersubmarine1")));					
				} else {					
					submarine.setBitmap(TapFishUtil
							.scaledBitmap(TextureManager.getInstance()
									.getBitmap("defaultsubmarine1")));
				}
				DeepDiveEvent deepdiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				// A completed collection gets confetti, a chime and the larger popup whose Claim
				// button ends the unload.
				if(deepdiveEvent.isCollectionComplete()){
					AnimationsManager anim = new AnimationsManager();
					anim.startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);					
					TapFishSoundManager.getInstance().playTickSound(R.raw.chimes);
					// Design size 370x200 on an 800x480 reference, scaled by the longer side for
					// width and the shorter for height. On a 1920x1080 display: 370*1920/800 = 888
					// wide, 200*1080/480 = 450 high.
					int formatedWidth = 370;
					int formatedHeight = 200;
					Display localDisplay = ((Activity)BaseActivity.getContext()).getWindowManager().getDefaultDisplay();								
					int upperBound = Math.max(localDisplay.getWidth(), localDisplay.getHeight());
					int lowerBound = Math.min(localDisplay.getWidth(), localDisplay.getHeight());
					formatedWidth = (formatedWidth * upperBound)/800;
					formatedHeight = (formatedHeight*lowerBound)/480;
					// The popup position is an offset from the screen's horizontal center and from
					// the submarine's current Y.
					int x = (int)(TapFishUtil.getScaledX(460) - GameUIManager.screenWidth/2.0f);
					int y = (int)(TapFishUtil.getScaledY(155) - submarine.getCurrentY());	
					// The shown total is the leaderboard score plus this dive's points, computed
					// before addPoints applies them; without a leaderboard user it reads 0.
					long totalLeaderBoardScore=0;
					LeaderBoard gapiLeaderBoard = Gapi.getInstance()
							.getLeaderBoard();
					if (gapiLeaderBoard != null) {
						LeaderBoardCurrentUserModel leaderCurrentUser = gapiLeaderBoard
								.getCurrentUserDetails();
						if (leaderCurrentUser != null) {
							totalLeaderBoardScore = leaderCurrentUser.getScore();
							totalLeaderBoardScore+=totalPoints;
						}
					}
					PopUpManager.getInstance().show(DeepDiveTalkingPopUpBig.class,  x, y, formatedWidth, formatedHeight, 
						    "You have earned "+totalPoints+" points in this dive mission.\n"
					+"Your total Leaderboard points: "+totalLeaderBoardScore+"." ,	"What a great dive! \n"+"You've won a reward.",
						    	    "Claim",new View.OnClickListener() {							
										@Override
										 public void onClick(View v) {	
											 PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
											 // Dropping the instance and zeroing the cached points
											 // makes the next dive start from fresh state and
											 // recompute totalPoints.
											 unloadReward = null;
											 TFPreferencesManager.getDefaultSharedPreferences().putInteger("DeepDivePoints", 0);										
											 // A submarine that still holds tickets plays a random
											 // animation; an empty one sails home.
											 if(submarine.getNoOfTicketsContain() > 0){
												 submarine.randomAnimation();
											 }else{
												submarine.goSubmarineToHomeAnimation(isSuper);
											 }
											 DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
												// Clearing the flag sends the next unload into the
												// plain points branch.
												deepDiveEvent.setCollectionComplete(false);
												TapFishActivity.getActivity().showEventButtonProgressBar();
											TapFishActivity.getActivity().showDeepDiveEventUI(1);
										}
									});
					// Dive points reach the leaderboard only here, capped by the event maximum
					// inside addPoints.
					addPoints(totalPoints);			
					TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionCompleteFestivalGoal,"4");	
				}else{
					int formatedWidth = 370;
					int formatedHeight = 200;
					Display localDisplay = ((Activity)BaseActivity.getContext()).getWindowManager().getDefaultDisplay();								
					int upperBound = Math.max(localDisplay.getWidth(), localDisplay.getHeight());
					int lowerBound = Math.min(localDisplay.getWidth(), localDisplay.getHeight());
					formatedWidth = (formatedWidth * upperBound)/800;
					formatedHeight = (formatedHeight*lowerBound)/480;
					// Same sizing as above; only the anchor X differs, 490 instead of 460.
					int x = (int)(TapFishUtil.getScaledX(490) - GameUIManager.screenWidth/2.0f);
					int y = (int)(TapFishUtil.getScaledY(155) - submarine.getCurrentY());	
					long totalLeaderBoardScore=0;
					LeaderBoard gapiLeaderBoard = Gapi.getInstance()
							.getLeaderBoard();
					if (gapiLeaderBoard != null) {
						LeaderBoardCurrentUserModel leaderCurrentUser = gapiLeaderBoard
								.getCurrentUserDetails();
						if (leaderCurrentUser != null) {
							totalLeaderBoardScore = leaderCurrentUser.getScore();
							totalLeaderBoardScore+=totalPoints;
						}
					}
					PopUpManager.getInstance().show(DeepDiveTalkingPopUp.class,  x, y, formatedWidth, formatedHeight, 
						    "" ,	"You have earned "+totalPoints+" points in this \n"
					+"dive mission.\n"
					+"Your total Leaderboard points: "+totalLeaderBoardScore+".",
						    	    "",new View.OnClickListener() {							
										@Override
										 public void onClick(View v) {	
											 PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);										
											 if(submarine.getNoOfTicketsContain() > 0){
												 submarine.randomAnimation();
											 } else{
												DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
														.getInstance()
														.getActiveEvent();
												 // With no tickets left the submarine goes home only
												 // when no collection completed.
												 if(!deepDiveEvent.isCollectionComplete()){
												  submarine.goSubmarineToHomeAnimation(isSuper);
												 }
											 } 
										}
									});
					addPoints(totalPoints);
					TapFishActivity.getActivity().EnableAllOperations();
					// How long the popup stays, in seconds, comes from the server's
					// "submarineStayInterval" custom attribute. 5 is used when the response or the
					// map is missing and is passed as the fallback to TapFishUtil.parseInt.
					ConnectResponseModel connectResponseMode = GapiConfig.getInstance().responseObject;
	         		int submarineStayInterval;
					if(connectResponseMode == null){
	         			submarineStayInterval = 5;
	         		}else{
	         			HashMap<String,String> customAttrMap = connectResponseMode.getCustomAttributesMap();
	         			if(customAttrMap == null){
	         				submarineStayInterval = 5;
	         			}else{
	         				submarineStayInterval = TapFishUtil.parseInt(customAttrMap.get("submarineStayInterval"), 5);
	         			}
	         		}
	         		// Seconds to milliseconds, e.g. 5 becomes 5000. The timer uses it as both
	         		// total and tick interval and only onFinish does work.
	         		submarineStayInterval = submarineStayInterval*1000;
					new CountDownTimer(submarineStayInterval , submarineStayInterval) {

						public void onTick(long millisUntilFinished) {
						 
						}
						@Override
						public void onFinish() {
							PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);
							 // The submarine is moved only once the clam animation is done; in
							 // either case the instance and cached points are reset below.
							 if(EventManager.getInstance().isClamAnimationDone){
								 if(submarine.getNoOfTicketsContain() > 0){
									 submarine.randomAnimation();
								 }else{
									 DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
												.getInstance()
												.getActiveEvent();
										 if(!deepDiveEvent.isCollectionComplete()){
											 submarine.goSubmarineToHomeAnimation(isSuper);
										 }
								 }
							 }
							
							unloadReward = null;
							TFPreferencesManager.getDefaultSharedPreferences().putInteger("DeepDivePoints", 0);					
							TapFishUtil.callSystemGCAndFinalization();
						}
					}.start(); }		
				// Rewards that could not go into the tank are shown together, once per instance.
				if (moveToInventoryRewards != null
						&& moveToInventoryRewards.size() > 0 && !UIShowCall)
				{
					UIShowCall = true;
					TFDeepDiveInventoryList tfDeepDiveInventoryList = new TFDeepDiveInventoryList();
					tfDeepDiveInventoryList.showInventoryPopUp(moveToInventoryRewards);
				}								
			}
		});
	}

    /**
     * Stop submarine box drop animation
     */
	public void stopDropingBox() {
		// Entry point when the box sequence should stop: pending fish rewards are dropped first,
		// otherwise unloading ends.
		if (currentRewards != null) {
			if (rewardedFish != null && rewardedFish.size() > 0) {
				addRewardedFishInTank();
			} else {
				stopUnloading();
			}
		}
	}

	private void stopUnloading() {
		// When fish were being unloaded and the tank is at the fish cap, or the tank is at the
		// distinct-fish cap, one empty box is dropped for show and its end listener calls
		// startNormalGame. Otherwise the game resumes at once.
		if ((unloadFish && TankManager.getInstance().getCurrentTank().getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT)
				|| (TankManager.getInstance().getCurrentTank().fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH)) {
			dropEmptyBox();
			unloadFish = false;
		} else {
			startNormalGame();
		}
	}

	/**
	 * Closes the dive. It clears and persists the reward table, clears the fish list and marks
	 * unloading as not started. It then uses up one submarine ticket, runs updateSubmarine and
	 * subUsedEventGift, re-posts the player to the leaderboard, and resets the dive level.
	 */
	private void startNormalGame() {
		if (rewardTable != null) {
			rewardTable.clear();
		}
		EventHandler.getInstance().updateEventState(eventState);
		rewardedFish.clear();
		((DeepDiveEvent) EventHandler.getInstance().getActiveEvent()).setUnLoadingStart(false);
		new Handler(Looper.getMainLooper()).post(new Runnable() {			
			@Override
			public void run() {
				DialogManager.getInstance().hide();					
			}
		});			
		if (submarine != null) {
			if (submarine.getNoOfTicketsContain() > 0) {
				// A ticket is used up only when one is held, so the count never goes below zero.
				submarine.setNoOfTicketsContain(submarine.getNoOfTicketsContain()-1);
			}
			// The clam layer is made touchable again before the points popup appears.
			TankManager.getInstance().getCurrentTank().getClamLayer()
					.setTouchEnabled(true);
			updateSubmarine(); 
			 subUsedEventGift();
		}
		if (EventHandler.getInstance() != null) {
			Event event = EventHandler.getInstance().getActiveEvent();	
			boolean isEventActive = EventHandler
					.getInstance().isEventActive(UserManager
							.getInstance().level,
							GameTimeUtil.getInstance().getCurrentTime());
			// The leaderboard row is written only while the event is active for the user's level
			// at the current game time and has a virtual item; the event version and item id go
			// with it.
			if(event != null && isEventActive){
				IStoreItemModel storevitualitem=event.getEventVirtualItem();
				if(storevitualitem!=null){
				String virtualItem=storevitualitem.getId();	
				int eventVersion = event.getEventVersion();
				if (Gapi.getInstance().getLeaderBoard() != null) {
					LeaderBoardCurrentUserModel leaderCurrentUser = Gapi
							.getInstance().getLeaderBoard()
							.getCurrentUserDetails();
					if (leaderCurrentUser != null) {
						if (UserManager.getInstance().userInformation != null) {
							leaderCurrentUser
							.setName(UserManager.getInstance().userInformation.name);
						}
						// The stored score is narrowed to int before insertion.
						Gapi.getInstance()
						.getLeaderBoard()
						.insertPlayer(
								(int) leaderCurrentUser
										.getScore(),
								leaderCurrentUser.getName(),
								GameTimeUtil.getInstance()
										.getCurrentTime(),
								String.valueOf(eventVersion),
								virtualItem);
					}
				}}
			}
		}
		if (EventHandler.getInstance() != null) {
			EventState eventState = EventHandler.getInstance()
					.getCurrentEventState();
			if (eventState != null) {
				DeepDiveLevelDetailTable deepDiveDb = (DeepDiveLevelDetailTable) eventState
						.getStateTable("deep_dive_level_detail");
				DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
						.getInstance().getActiveEvent();
				if (deepDiveDb != null && !deepDiveDb.isEmpty()) {
					DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTupple = deepDiveDb
							.get(0);
					if (deepDiveTupple != null) {
						// The dive level is reset both in the persisted tuple and, below, on the
						// in-memory event together with its pending rewards.
						deepDiveTupple.setDiveLevel(0);
						EventHandler.getInstance().updateEventState(eventState);
					}
				}
				if (deepDiveEvent != null
						&& deepDiveEvent.getPendingDiveRewards() != null) {
					deepDiveEvent.getPendingDiveRewards().clear();
					deepDiveEvent.setDiveLevelNo(0);
				}
			}
		}
	}

	/**
	 * A box with no reward. It falls from the submarine, breaks in place, then hands off to
	 * startNormalGame.
	 */
	private void dropEmptyBox() {	
		Bitmap boxbitMap = TextureManager.getInstance().getBitmap(
				"wodden_box_closed");
		int adjustHeight = 54;
		// Fallback spot 54 pixels above the screen center, used when the submarine has no bitmap.
		int y = (int) (GameUIManager.screenHeight / 2.0f - adjustHeight);
		int x = (int) (GameUIManager.screenWidth / 2.0f);
		if (submarine != null && submarine.getBitmap() != null) {
			// Normally the box starts half the submarine's height above its current Y, at its X.
			y = (int)(submarine.getCurrentY() - submarine.getHeight()/2.0f);
			x = (int)submarine.getCurrentX();
		}
		Sprite emptyBoxSprite = new Sprite(boxbitMap, x, y, 1.0f);
		TankManager.getInstance().getCurrentTank().AddInClamLayer(emptyBoxSprite);
		Animation dropAnimation = TFDeepDiveEventAnimations.getInstance()
				.dropAnimation(emptyBoxSprite);
		dropAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onStart(AnimationEvent event) {
			}
			@Override
			public void onEnd(AnimationEvent event) {				
				// Start and end points match, so this animation only plays the "wodden_box_" break
				// frames for 450 while the smash sound plays.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						event.getSprite().getCurrentX(), event.getSprite()
								.getCurrentY(), event.getSprite()
								.getCurrentX(), event.getSprite()
								.getCurrentY(), 450f, true);
				ArrayList<Bitmap> woodbitmaps = TextureManager.getInstance()
						.getBitmapFrames("wodden_box_");
				translateAnimation.setBitmapFrames(woodbitmaps);
				translateAnimation.setBitmapFrameChangeDuration(1);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onStart(AnimationEvent event) {
						if (TapFishSoundManager.getInstance().isMusicOn) {
							TapFishSoundManager.getInstance().playTickSound(
									R.raw.crate_smash_09);
						}	
					}
					@Override
					public void onEnd(AnimationEvent event) {
						// After the break the sprite leaves the clam layer and the game resumes.
						// The sprite's bitmap is recycled and the break frames are unregistered
						// from the texture manager.
						TankManager.getInstance().removeFromClamLayer(event.getSprite());
						startNormalGame();
						Bitmap bitmap = event.getSprite().getBitmap();
						if (bitmap != null) {
							bitmap.recycle();
						}
						TextureManager.getInstance().unRegisterBitmaps(
								TextureManager.getInstance().getBitmapFrames(
										"wodden_box_"));
					}
				});
				event.getSprite().startAnimation(translateAnimation);
			}
		});
		emptyBoxSprite.startAnimation(dropAnimation);
	}

	/**
	 * Drops the box for one artifact and keeps it in boxSprite so the points and icon animations
	 * can start from its position. The drop start swaps the submarine frame; the break end grants
	 * the reward.
	 */
	private void dropBox(final Artifact artifact) {
		Bitmap boxbitMap = TextureManager.getInstance().getBitmap(
				"wodden_box_closed");
		int adjustHeight = 54;
		int y = (int) (GameUIManager.screenHeight / 2.0f - adjustHeight);
		int x = (int) (GameUIManager.screenWidth / 2.0f);
		if (submarine != null && submarine.getBitmap() != null) {
			y = (int)(submarine.getCurrentY() - submarine.getHeight()/2.0f);
			x = (int)(submarine.getCurrentX());
		}
		boxSprite = new Sprite(boxbitMap, x, y, 1.0f);
		boxSprite.setScaleWithoutUserPreferedSize(1.0f);
		TankManager.getInstance().getCurrentTank().AddInClamLayer(boxSprite);
		Animation dropAnimation = TFDeepDiveEventAnimations.getInstance()
				.dropAnimation(boxSprite);
		dropAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onStart(AnimationEvent event) {
				// The frame index is clamped to 1 so the name never ends in 0, e.g. a last box
				// after the count reached 0 still uses "...1".
				if (submarineBitmapIndex <= 0) {
					submarineBitmapIndex = 1;
				}
				submarine.setBitmap(TapFishUtil.scaledBitmap(TextureManager.getInstance()
						.getBitmap(
								submarineImagePath
										+ submarineBitmapIndex)));
			}
			@Override
			public void onEnd(AnimationEvent event) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						event.getSprite().getCurrentX(), event.getSprite()
								.getCurrentY(), event.getSprite()
								.getCurrentX(), event.getSprite()
								.getCurrentY(), 500f, true);
				ArrayList<Bitmap> woodbitmaps = TextureManager.getInstance()
						.getBitmapFrames("wodden_box_");
				translateAnimation.setBitmapFrames(woodbitmaps);
				translateAnimation.setBitmapFrameChangeDuration(1);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onStart(AnimationEvent event) {
						if (TapFishSoundManager.getInstance().isMusicOn) {
							TapFishSoundManager.getInstance().playTickSound(
									R.raw.crate_smash_09);
						}					
					}
					@Override
					public void onEnd(AnimationEvent event) {			
						// Fish boxes continue the fish chain; all other boxes are awarded and,
						// through applyArtifactAnimation, continue the main chain.
						if(unloadFish){
							unloadingFish(artifact);
						}else{
						 checkAndAwardRewards(artifact);
						}
						// One fewer box aboard, so the next drop shows the next lower frame.
						submarineBitmapIndex = submarineBitmapIndex - 1;
						TankManager.getInstance().removeFromClamLayer(event.getSprite());
					}
				});
				event.getSprite().startAnimation(translateAnimation);
			}
		});
		boxSprite.startAnimation(dropAnimation);
	}
	
	/**
	 * Runs on the UI thread after a fish box breaks. Fish eggs are added near the bottom center of
	 * the screen with a floating points label at the box. The fish is then removed from
	 * rewardedFish and the table, and the next fish is started.
	 */
	private void unloadingFish(final Artifact artifact){
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// rewardedFishSize must still index the list, since it is used as the removal
				// index below.
				if(rewardedFish.size() > 0 && rewardedFishSize >= 0){
					if(artifact.getType() == Artifact.Types.ITEM){
						StoreVirtualItem storeVirtualItem = (StoreVirtualItem)artifact.getValue();
						if(storeVirtualItem.getStoreName().equals("Fish Eggs")){
							TankManager.getInstance().addFish(storeVirtualItem, (int)GameUIManager.screenWidth/2 -50, (int)GameUIManager.screenHeight -80, true, true, null, new VirtualItemTankListener() {
								
								@Override
								public void onSuccess() {
								}
								
								@Override
								public void onFailure() {
								}
							});
						}
						
						final RewardEventPointsSprite rewardPointSprite = new RewardEventPointsSprite(null,boxSprite.getCurrentX(),
								boxSprite.getCurrentY(),0.0f);
						int artifactPoints = artifact.getPoints();
						rewardPointSprite.applyAnimation("+"+artifactPoints,500, 400);
						TankManager.getInstance().getCurrentTank().AddInClamLayer(rewardPointSprite);

					}
					rewardedFish.remove(rewardedFishSize);
					// The artifact is passed to the reward table's remove and the state is
					// persisted, so a restart does not hand the fish out again.
					rewardTable.remove(artifact);
					EventHandler.getInstance().updateEventState(eventState);
					// Moving the index down before the recursive call keeps it at the new last
					// element.
					rewardedFishSize = rewardedFishSize -1;
					addRewardedFishInTank();
				}
			}
		});
		
	
	}

	/**
	 * Grants a non-fish box's content. Plain items go to the tank; outside a bulk unload their
	 * table row is removed at index rewardCount, already lowered after dropBox. With 3 rewards the
	 * first pick is currentRewards[2], rewardCount becomes 2, and row 2 is removed.
	 */
	private void checkAndAwardRewards(Artifact artifact) {
		if(artifact != null){
			if (artifact.getType() == Artifact.Types.ITEM && !artifact.isSpecialItem()) {
				StoreVirtualItem storeVirtualItem = (StoreVirtualItem) artifact
						.getValue();
				if (storeVirtualItem != null) {
					addReward(storeVirtualItem);
					if (!TFDeepDiveManager.isUnloadInProgress()) {
						if (rewardTable != null && rewardTable.size() > 0) {
							// A flee carries one reward, so the first row is dropped and the count
							// zeroed to end the loop.
							if (isFlee) {
								rewardTable.remove(0);
								EventHandler.getInstance().updateEventState(eventState);
								rewardCount = 0;
							} else {
								if(rewardCount < rewardTable.size() && rewardCount >=0){
									rewardTable.remove(rewardCount);
									EventHandler.getInstance().updateEventState(eventState);
								}								
							}
						}
					}
				}
			}else if(artifact.isSpecialItem()){
				startSpriteAnimation(artifact);	

				if(rewardCount < rewardTable.size() && rewardCount >=0){
					rewardTable.remove(rewardCount);
					}
				EventHandler.getInstance().updateEventState(eventState);
			}
			// Points, currencies and the call for the next reward all start from
			// applyArtifactAnimation, which is skipped in the fish phase.
			if(!unloadFish){
			 applyArtifactAnimation(artifact);
			}
		}
	}

	/**
	 * Subtracting used gift from gift table.
	 */
	private void subUsedEventGift() {
		EventHandler eventhandler = EventHandler.getInstance();
		if (eventhandler != null) {
			EventState eventState = eventhandler.getCurrentEventState();
			if (eventState != null) {
				EventGiftRewardsTable rewardsTable = (EventGiftRewardsTable) eventState
						.getStateTable("event_unused_rewards_table");
				DeepDiveSubmireClamPickOrderTable pickOrderTable = (DeepDiveSubmireClamPickOrderTable) eventState
						.getStateTable("deep_dive_submirine_clam_pick_order");
				// -1 means no gift to remove. With a pick-order table, its first clam id is
				// consumed and the first gift with that virtual id is removed. Without one, the
				// first gift is removed.
				int indexObj = -1;
				if (pickOrderTable != null) {
					if (pickOrderTable.size() > 0) {
						int vId = pickOrderTable.get(0).getClamVirtualId();
						pickOrderTable.remove(0);
						for (int i = 0; i < rewardsTable.size(); i++) {
							if (rewardsTable.get(i).getVirtualItemId() == vId) {
								indexObj = i;
								break;
							}
						}
					}
				} else {
					indexObj = 0;
				}
				if (rewardsTable != null && rewardsTable.size() > 0
						&& indexObj > -1) {
					rewardsTable.remove(indexObj);
					eventhandler.updateEventState(eventState);
				}
			}
		}

	}

    /**
     * Award reward item to tank
     */
	public void getRewardedItems() {
		// Marks the submarine ready to unload on every call, including the last one that ends the
		// sequence.
		EventManager.getInstance().isSubReadyToUnload = true;
		if (currentRewards != null) {
			Artifact artifact = null;
			// A flee picks its single reward and zeroes the count, so the next call takes the else
			// branch and stops.
			if (isFlee && rewardCount > 0) {
				if(fleeIndex < currentRewards.size() && fleeIndex >= 0){
					artifact = currentRewards.get(fleeIndex);
					rewardCount = 0;
				}
			} else {
				// At 0 nothing is left to pick: stopDropingBox moves on to fish or ends the
				// unload. Otherwise index rewardCount - 1 is used, e.g. 2 picks currentRewards[1].
				if(rewardCount - 1 < 0){
					stopDropingBox();
				}else if(rewardCount - 1 < currentRewards.size()){
					artifact = currentRewards.get(rewardCount - 1);
				}
			}
			if (artifact != null) {
				checkIsTankFullAndAddToRewards(artifact);
			}
		}
	}

	/**
	 * Fish eggs are deferred without a box and the next reward is picked at once. Every other
	 * artifact drops a box. Plants or decorations over the distinct-type cap that are not already
	 * in the tank, and food bricks when one exists, are also listed for the inventory popup.
	 */
	private void checkIsTankFullAndAddToRewards(Artifact artifact) {
		boolean isFishAdded = false;
		if (artifact.getType() == Artifact.Types.ITEM) {
			StoreVirtualItem storeVirtualItem = (StoreVirtualItem) artifact
					.getValue();
			if (storeVirtualItem != null && !artifact.isSpecialItem()) {
				if (storeVirtualItem.getStoreName().equals("Fish Eggs")) {
					rewardedFish.add(artifact);
					isFishAdded = true;
					// The fish-egg branch lowers the count itself because it returns through
					// getRewardedItems instead of the decrement at the end.
					rewardCount = rewardCount - 1;
					if (rewardTable != null && rewardTable.size() > 0) {
						if (isFlee) {
							rewardTable.remove(0);
							EventHandler.getInstance().updateEventState(eventState);
							rewardCount = 0;
						}
					}
				} else if (storeVirtualItem.getStoreName().equals("Plant")) {
					if (TankManager.getInstance().getCurrentTank().plantTypes
							.size() >= FishGameConstants.MAXIMUM_DISTINCT_PLANT
							&& !TankManager.getInstance().getCurrentTank().plantTypes.contains(storeVirtualItem))
					{
						moveToInventoryRewards.add(storeVirtualItem);
					}
				} else if (storeVirtualItem.getStoreName().equals("Decorations")) {
					if (TankManager.getInstance().getCurrentTank().decorationTypes
							.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION
							&& !TankManager.getInstance().getCurrentTank().decorationTypes.contains(storeVirtualItem))
					{
						moveToInventoryRewards.add(storeVirtualItem);
					}
				} else if (storeVirtualItem.getStoreName().equals("Food Bricks")) {
					if (TankManager.getInstance().getCurrentTank().isFoodBrickExists()) {
						moveToInventoryRewards.add(storeVirtualItem);
					}
				}
			}
		}
		// rewardCount is lowered after dropBox is called; the box's end listener then uses the
		// lowered value as the table index in checkAndAwardRewards.
		if (isFishAdded == false) {
			dropBox(artifact);	
			rewardCount = rewardCount - 1;
		}
		else{
			getRewardedItems();
		}
	}

	/**
	 * Works through rewardedFish from its last element. A fish that fits under both the fish-count
	 * and distinct-fish caps drops as a box, whose end calls back here through unloadingFish. One
	 * that does not fit is listed for the inventory popup and skipped. An empty list ends
	 * unloading.
	 */
	private void addRewardedFishInTank() {
		if (rewardedFish != null && rewardedFish.size() > 0) {
			unloadFish = true;
			// Setting unloadFish routes each box end to unloadingFish and changes the cap check in
			// stopUnloading.
			rewardedFishSize = rewardedFish.size() - 1;
			Artifact fishartifact = rewardedFish.get(rewardedFishSize);
			if(rewardedFishSize >= 0 && fishartifact != null){
				if ( fishartifact.getType() == Artifact.Types.ITEM) {
					StoreVirtualItem fish = (StoreVirtualItem) fishartifact
							.getValue();
					if (fish != null && fish.getStoreName().equals("Fish Eggs")) {
						if (TankManager.getInstance().getCurrentTank()
								.getFishCount() < FishGameConstants.MAXIMUM_FISH_COUNT && TankManager.getInstance().getCurrentTank()
								.fishTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH) {
							dropBox(fishartifact);
						}  else {
							moveToInventoryRewards.add(fish);
							rewardedFish.remove(rewardedFishSize);
							rewardedFishSize = rewardedFishSize - 1;
							addRewardedFishInTank();
						} 
					}			
				}
			}
			
		} else {
			rewardedFish.clear();
			stopUnloading();
		}

	}

	private void addReward(StoreVirtualItem item) {
		TankManager.getInstance().addReward(item);
	}

	/**
	 * Adds points to the current leaderboard score, e.g. 900 + 35 = 935. setScore is called only
	 * when the event sets a maximum above 0, which it gets as the cap. The maximum-points message
	 * shows when setScore returns true and the "SHOW_MAXIMUM_POINT_MSG" preference is set.
	 */
	private void addPoints(int artifactPoints) {
		LeaderBoard gapiLeaderBoard = Gapi.getInstance().getLeaderBoard();
		if (gapiLeaderBoard != null) {
			LeaderBoardCurrentUserModel leaderCurrentUser = gapiLeaderBoard
					.getCurrentUserDetails();
			if (leaderCurrentUser != null) {
				long totalLeaderBoardScore = leaderCurrentUser.getScore();			
				totalLeaderBoardScore = (int) (artifactPoints + totalLeaderBoardScore);
				if(EventHandler.getInstance()!= null){
					DeepDiveEvent currentDeepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
					if(currentDeepDiveEvent != null && currentDeepDiveEvent.getMaxLeaderboardScore() > 0){
						int maxScore = (int)currentDeepDiveEvent.getMaxLeaderboardScore();
						TFSharedPreferences sharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
						boolean isScoreUpdated = leaderCurrentUser.setScore(
								(int) totalLeaderBoardScore,maxScore,
								gapiLeaderBoard.getLbDelegate(),
								gapiLeaderBoard.getLeaderBoardId());			
						if(isScoreUpdated && sharedPreferences.getBoolean("SHOW_MAXIMUM_POINT_MSG", false)){
							TapFishUtil.showMaximumPointsMsg();
						}
					}
				}
			}
		}
	}

	private void applyArtifactAnimation(final Artifact artifact) {
		// Points
		if (!TFDeepDiveManager.isUnloadInProgress()) {
			if (boxSprite != null) {
				int x = (int) (boxSprite.getCurrentX() + boxSprite.getWidth() / 2.0f);
				int y = (int) (boxSprite.getCurrentY());
				startPointsAnimation("+" + artifact.getPoints(), x, y, artifact);
			}
		}
		if (artifact.getType() == Artifact.Types.BUCKS) {
			startSpriteAnimation(artifact);
			// Bucks, XP and coins carry their amount as a decimal string, parsed with
			// Integer.parseInt and applied on the main thread.
			final String bucks = (String) artifact.getValue();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					UserManager.getInstance().updateGameBucks(
							Integer.parseInt(bucks));
				}
			});
		} else if (artifact.getType() == Artifact.Types.XP) {
			startSpriteAnimation(artifact);
			final String xp = (String) artifact.getValue();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					UserManager.getInstance().updateGameXps(
							Integer.parseInt(xp));
				}
			});
		} else if (artifact.getType() == Artifact.Types.COINS) {
			startSpriteAnimation(artifact);
			final String coins = (String) artifact.getValue();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					UserManager.getInstance().updateGameCoins(
							Integer.parseInt(coins));
				}
			});
		} else if (artifact.getType() == Artifact.Types.SONAR) {
			// Sonar amounts add to the event's sonar count, mirrored into the first
			// event-statistics row; a default row is created if the table is empty.
			startSpriteAnimation(artifact);
			if (EventHandler.getInstance() != null) {
				DeepDiveEvent activeDeepDiveEvent = (DeepDiveEvent) EventHandler
						.getInstance().getActiveEvent();
				if (activeDeepDiveEvent != null) {
					int totalNoCaptured = activeDeepDiveEvent.getNoOfSonar();
					int artifactNoCaptured = Integer.parseInt((String)artifact
							.getValue());
					totalNoCaptured = totalNoCaptured + artifactNoCaptured;
					activeDeepDiveEvent.setNoOfSonar(totalNoCaptured);
					EventState eventState = EventHandler.getInstance()
							.getCurrentEventState();
					if (eventState != null) {
						EventStatistics.EventStatisticsTuple eventStatisticsTuple = null;
						EventStatistics eventStatisticsTable = (EventStatistics) eventState
								.getStateTable("event_statistics");
						if (eventStatisticsTable != null) {
							if (eventStatisticsTable.isEmpty()) {
								eventStatisticsTuple = new EventStatistics.EventStatisticsTuple(
										0, 0, false, false, 0, 0L, false);
								eventStatisticsTable.add(eventStatisticsTuple);
							} else {
								eventStatisticsTuple = eventStatisticsTable
										.get(0);
							}
							eventStatisticsTuple
									.setNoOfSonar(totalNoCaptured);
						}
						EventHandler.getInstance().updateEventState(eventState);
						
					}
				}
			}
		}
	}

	/**
	 * Outside a bulk unload, flies the artifact's icon from just right of the box toward the point
	 * (10, 100) over 1000, then removes it. It reads boxSprite's position, so a box must have been
	 * dropped first.
	 */
	private void startSpriteAnimation(Artifact artifact) {
		if (!TFDeepDiveManager.isUnloadInProgress() && artifact != null) {
			Bitmap artifactActiveIcon = artifact.getArtifactBitmap();
			if (artifactActiveIcon != null) {
				Sprite artifactSprite = new Sprite(artifactActiveIcon,
						boxSprite.getCurrentX(), boxSprite.getCurrentY(), 0.0f);
				TankManager.getInstance().getCurrentTank().AddInClamLayer(artifactSprite);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						boxSprite.getCurrentX() + 40,
						boxSprite.getCurrentY(), 10, 100, 1000		
			, false);
				translateAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onStart(AnimationEvent event) {
					}

					@Override
					public void onEnd(AnimationEvent event) {
						TankManager.getInstance().getCurrentTank().removeFromClamLayer(event.getSprite());
					}
				});
				artifactSprite.startAnimation(translateAnimation);
			}
		}
	}

	/**
	 * On the main thread, shows the floating points label when the artifact is worth any points,
	 * then continues the sequence. A flee ends the unload because it had one reward; otherwise the
	 * next reward is requested unless fish are unloading.
	 */
	private void startPointsAnimation(final String message, final int startX,
			final int startY, final Artifact artifact) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (artifact.getPoints() > 0) {
					final RewardEventPointsSprite rewardPointSprite = new RewardEventPointsSprite(
							null, startX, startY, 0.0f);		
					rewardPointSprite.applyAnimation(message, 500, 400);

					TankManager.getInstance().getCurrentTank().AddInClamLayer(rewardPointSprite);

				}
				if (isFlee) {
					stopUnloading();
				} else {
					if(!unloadFish){
						getRewardedItems();
					}
				}
			}
		});
	}	
	/**
	 * Runs only when TapFishActivity is the current context. It counts collections that have just
	 * reached completion, records them in the reward-state table and sets the event badge from
	 * that count.
	 */
	private void setCollectionNotificationCount() {
		if (BaseActivity.getContext().getClass().getName()
				.equals(TapFishActivity.class.getName())) {
			final TapFishActivity activity = (TapFishActivity) TapFishBaseActivity
					.getActivity();
			if (EventHandler.getInstance() != null) {
				DeepDiveEvent currentDeepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				if (currentDeepDiveEvent != null) {
					EventState eventState = EventHandler.getInstance()
							.getCurrentEventState();
					if (eventState != null) {
						ArrayList<TargetCollection> targetCollections;
						DeepDiveCollectionRewardStateTable shownCollectionsRewards = (DeepDiveCollectionRewardStateTable) eventState
								.getStateTable("deep_dive_collection_reward_state");
						targetCollections = currentDeepDiveEvent
								.getTargetCollection();
						int shown = 0;
						int notification = 0;
						// A collection is skipped once its slot in the state list is 1. Otherwise
						// its finished collectibles (collected at least required, required not 0)
						// are counted. It counts as a notification when that count is m - 1, e.g.
						// 3 of 4 done.
						if (targetCollections != null) {
							int n = targetCollections.size();
							if (n > 0) {
								for (int j = 0; j < n; j++) {
									boolean isShownCollection = false;
									if (shownCollectionsRewards != null
											&& !shownCollectionsRewards
													.isEmpty()) {
										DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple stateTuple = shownCollectionsRewards
												.get(0);
										if (stateTuple != null
												&& stateTuple
														.getCollectionState() != null) {
											if (j < stateTuple
													.getCollectionState().size()) {
												if (stateTuple
														.getCollectionState()
														.get(j) == 1) {
													isShownCollection = true;
												}
											}
										}
									}
									TargetCollection tc = targetCollections
											.get(j);
									if (tc != null) {
										ArrayList<Collectible> collectibles = tc
												.getCollectibles();
										if (collectibles != null) {
											int m = collectibles.size();
											Collectible collectible = null;
											if (m > 0 && !isShownCollection) {
												for (int i = 0; i < m; i++) {
													collectible = collectibles.get((i));
													if (collectible != null) {
														if (collectible.getCollectedArtifactCount() >= collectible.getRequiredArtifactCount()
																&& collectible.getRequiredArtifactCount() != 0)
														{
															shown++;
														}
													}
												}
												if (shown == m - 1) {
													notification++;
													// The slot is recorded in the first state tuple,
													// which is created if the table is empty.
													DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple stateTuple = null;
													if (shownCollectionsRewards
															.isEmpty()) {
														stateTuple = new DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple(
																null);
														shownCollectionsRewards
																.add(stateTuple);
													} else {
														stateTuple = shownCollectionsRewards
																.get(0);
													}
													boolean collectionCompleted = false;
													collectionCompleted = stateTuple
															.addToCollectionDetailList(j, 0);
													// When the tuple reports the collection completed,
													// the event is flagged, which makes updateSubmarine
													// choose the Claim popup. For event version 4 the
													// level detail is updated too, and the collectible
													// at the last index is queued as an unclaimed
													// reward.
													if (collectionCompleted) {
														((DeepDiveEvent) EventHandler
																.getInstance()
																.getActiveEvent())
														.setCollectionComplete(true);
														if (EventHandler
																.getInstance() != null
																&& EventHandler
																.getInstance()
																.getEventVersion() == 4) {
															TFDeepDiveManager
															.updateDeepDiveLevelDetail(j);
														}
														PostEventGiftingManager
																.getInstance()
																.addUnclaimedRewardToActiveEvent(collectible);
														TFEventCollectionsTab.logFlurryEventCompletesACollection(Integer.toString(j+1));
													}
													EventHandler
															.getInstance()
															.updateEventState(
																	eventState);
												}
												// The finished count is reset so each collection is
												// judged on its own collectibles.
												shown = 0;
											}
										}
									}
								}
							}
						}
						// The badge shows the number of collections counted in this pass, or is
						// hidden when there are none.
						if (notification > 0) {
							final int count = notification;
							currentDeepDiveEvent
									.setNotificationCount(notification);
							if (activity.getEventNotificationText() != null) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
													activity.getEventNotificationText()
															.setText(Integer.toString(count));
													activity.getEventNotificationText()
															.setVisibility(
																	View.VISIBLE);
											}
										});
							}
						} else {
							if (activity.getEventNotificationText() != null) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												activity.getEventNotificationText()
														.setVisibility(
																View.INVISIBLE);
											}
										});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Grants every row of the reward table at once, with no box drops. Each artifact goes through
	 * checkIsTankFull and applyArtifactAnimation. The table is then emptied and persisted, unload
	 * textures are released, and startNormalGame closes the dive.
	 */
	public void bulkUnload() {
		EventHandler eventhandler = EventHandler.getInstance();
		if (eventhandler != null) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventhandler
					.getActiveEvent();
			EventState eventState = eventhandler.getCurrentEventState();
			if (deepDiveEvent != null && eventState != null) {
				if (rewardTable != null && rewardTable.size() > 0) {
					for (int i = 0; i < rewardTable.size(); i++) {
						SubmarineRewards.SubmarineRewardTuples data = rewardTable
								.get(i);
						if (data != null) {
							String submarineArtifactId = data.getArtifactId();
							HashMap<String, Artifact> artifacts = deepDiveEvent
									.getArtifacts();
							Artifact artifcat = artifacts
									.get(submarineArtifactId);
							checkIsTankFull(artifcat);
							applyArtifactAnimation(artifcat);
						}
					}
					// Rows are removed from the end so the remaining indices stay valid during
					// removal.
					for (int i = rewardTable.size() - 1; i >= 0; i--) {
						rewardTable.remove(i);
					}
					EventHandler.getInstance().updateEventState(eventState);
				}
			}
		}
		// The unload flag is cleared before startNormalGame runs.
		TFDeepDiveManager.setUnloadInProgress(false);
		if (boxSprite != null) {
			TankManager.getInstance().getCurrentTank().removeFromClamLayer(boxSprite);
			if (boxSprite != null && boxSprite.getBitmap() != null) {
				TextureManager.getInstance().unRegisterBitmap(
						boxSprite.getBitmap());
				boxSprite = null;
			}
		}
		ArrayList<Bitmap> woodbitmaps = TextureManager.getInstance()
				.getBitmapFrames("wodden_box_");
		if (woodbitmaps != null && woodbitmaps.size() > 0) {
			TextureManager.getInstance().unRegisterBitmaps(woodbitmaps);
		}
		// The names of active bitmaps come as one newline-separated string. Every name that begins
		// with the current submarine prefix is unregistered, which frees all its numbered frames.
		String[] viInfo = TapFishUtil.getSplitedStringwithDelimeter(
				TextureManager.getInstance().getActiveBitmapNames(), "\n");
		for (int i = 0; i < viInfo.length; i++) {
			if (viInfo[i].startsWith(submarineImagePath)) {
				TextureManager.getInstance().unRegisterBitmap(TextureManager.getInstance().getBitmapByKey(viInfo[i]));
			}
		}
		Bitmap woodBitmap = TextureManager.getInstance().getBitmap(
				"wodden_box_closed");
		if (woodBitmap != null) {
			TextureManager.getInstance().unRegisterBitmap(woodBitmap);
		}
		startNormalGame();
	}

	/**
	 * Bulk version of the tank check that grants immediately. Items go to the tank through
	 * addReward unless a cap or an existing food brick sends them to the inventory list. Other
	 * store names are always granted, and special items only get the icon animation.
	 */
	private void checkIsTankFull(Artifact artifact) {
		if (artifact.getType() == Artifact.Types.ITEM) {
			StoreVirtualItem storeVirtualItem = (StoreVirtualItem) artifact
					.getValue();
			if (storeVirtualItem != null && !artifact.isSpecialItem()) {
				if (storeVirtualItem.getStoreName().equals("Fish Eggs")) {
					// Fish eggs are judged against the tank as it is when each row is granted.
					if (TankManager.getInstance().getCurrentTank()
							.getFishCount() < FishGameConstants.MAXIMUM_FISH_COUNT && TankManager.getInstance().getCurrentTank()
							.fishTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH) {
						addReward(storeVirtualItem);
					}  else {
						moveToInventoryRewards.add(storeVirtualItem);
					} 
				} else if (storeVirtualItem.getStoreName().equals("Plant")) {
					if (TankManager.getInstance().getCurrentTank().plantTypes
							.size() >= FishGameConstants.MAXIMUM_DISTINCT_PLANT
							&& !TankManager.getInstance().getCurrentTank().plantTypes.contains(storeVirtualItem))
					{
						moveToInventoryRewards.add(storeVirtualItem);
					} else {
						addReward(storeVirtualItem);
					}
				} else if (storeVirtualItem.getStoreName().equals("Decorations")) {
					if (TankManager.getInstance().getCurrentTank().decorationTypes
							.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION
							&& !TankManager.getInstance().getCurrentTank().decorationTypes.contains(storeVirtualItem))
					{
						moveToInventoryRewards.add(storeVirtualItem);
					} else {
						addReward(storeVirtualItem);
					}
				} else if (storeVirtualItem.getStoreName().equals("Food Bricks")) {
					if (TankManager.getInstance().getCurrentTank().isFoodBrickExists()) {
						moveToInventoryRewards.add(storeVirtualItem);
					} else {
						addReward(storeVirtualItem);
					}
				} else {
					addReward(storeVirtualItem);
				}
			}else if (artifact.isSpecialItem()) {
				startSpriteAnimation(artifact);	
			}
		}
	}

}
