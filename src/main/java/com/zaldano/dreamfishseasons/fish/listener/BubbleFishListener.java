/*
 * Handles taps on bubble fish sprites during a bubble fish event and drives what happens after
 * each tap: popups, currency charges, evolution into a new creature and progress on event
 * collections. onTouchEvent filters the tap, closes any fish popup already open and reads or seeds
 * the tutorial stage from the event state. It then routes the tap to one of these: the welcome
 * popup, the free tutorial fish, a profile, a free-pop or paid guaranteed-transform offer, or a
 * countdown with a paid speed-up. All popup buttons go through useTrapClickListener, which charges
 * through deductEvolutionPrice or deductSpeedUpPrice and then evolves the fish. Evolution runs
 * either through evolveFishItself and evolveFishItselfAfterSmoke, or through
 * downloadAndAddEvolveFish, downloadResourcesListener and addNewFish. Instance fields carry the
 * tapped fish, target item, points, captured position, tutorial stage and price flags between
 * these steps.
 */
package com.zaldano.dreamfishseasons.fish.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TankBlinkingFishModel;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.CollectionsRewardTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmPowerpopPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmSpeedupPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.GuaranteeTransformPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ReadyPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.WelcomeMessagePopUp;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.RewardEventPointsSprite;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventCollectionsTab;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.BubbleFishPopup;
import com.zaldano.dreamfishseasons.popup.NeighbourBuyItemPopUp;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.ArrayList;
import java.util.HashMap;

// Class for bubblefish on tap listener
public class BubbleFishListener implements TouchListener 
{
	/**
	 * Sprite from the most recent handled tap; popup buttons, download callbacks and currency
	 * dialogs all act on whatever this holds when they fire. It is set to null once the fish is
	 * replaced in evolveFishItselfAfterSmoke or addNewFish.
	 */
	private BubbleFish fish = null;
	/**
	 * Item the tapped fish evolves into, set by downloadAndAddEvolveFish; onDownloadSuccess
	 * matches it against event artifacts and a retried download fetches it again.
	 */
	private StoreVirtualItem vi = null;
	/**
	 * Copied from the chosen special item; addNewFish uses it to add either another bubble fish
	 * (true) or a normal tank fish (false).
	 */
	private boolean isCurrentSpecialItemEvolvable = false;
	/**
	 * Points awarded by the next evolution; each path sets it: the special item's points, the
	 * event's failure points on a free pop, or 0 on a paid pop that evolves into itself.
	 */
	private int points = 0;
	/**
	 * Position captured just before the old fish is removed, so the replacement fish is added at
	 * the same spot.
	 */
	private int fishCurrentX = 0;
	private int fishCurrentY = 0;
	/**
	 * Base popup size in pixels for an 800x480 screen; the constructor rescales both values once.
	 */
	int popupHeight =  250;				
	int popupWidth =  300;
	int isTutorialFishEvovled = -1;		//flag to check if fish is Evovled in tutorial stage
	/**
	 * Set by updateCollectionsData when an increment completes a collection; onDownloadSuccess
	 * reads it, clears it and then shows confetti and the claim dialog.
	 */
	private boolean isComplete = false;
	/**
	 * True only after deductSpeedUpPrice found enough currency; the speed-up Yes branch acts on it
	 * and then clears it, so every speed-up needs a fresh charge.
	 */
	private boolean isSpeedUpPriceDeducted = false;
	/**
	 * True when the evolution came from a popup button rather than from tapping the free fish;
	 * with tutorial stage 5 it decides whether the completion message comes from evolveFishItself
	 * or from the later evolution steps.
	 */
	private boolean isPopByUserAction = false;
	/**
	 * Tutorial stage as read in onTouchEvent: 1 when the state is seeded, the stored stage, or 6
	 * once the tutorial is complete. It is not reset on each tap, so a tap without an active event
	 * keeps the previous value.
	 */
	private int tutorialStage = 0;
	private boolean isEvolutionPriceDeducted = false; //set once the guarantee transform price has been charged
	private int paidEvolutionAmount = 0;      //amount charged for the guarantee transform
	/**
	 * Currency name from the event ("bucks" or "coins", compared ignoring case), joined with
	 * paidEvolutionAmount for the analytics log.
	 */
	private String paidPriceIn = null;                   

	/**
	 * Speed-up counterparts of the two fields above, filled by deductSpeedUpPrice and logged after
	 * a successful speed-up.
	 */
	private int paidSpeedUpAmount = 0;
	private String paidSpeedUpPriceIn = null;
	
	/**
	 * Reference to the singleton guarantee-transform popup, refreshed from getInstance on each tap
	 * so the click handler can hide it.
	 */
	private GuaranteeTransformPopup guaranteeTransformPopup=null;	
	
	/**
	 * Scales with integer maths, multiplying before dividing. Max and min make the result the same
	 * in either orientation. Example on 1280x720: popupWidth = 300*1280/800 = 480 and popupHeight
	 * = 250*720/480 = 375.
	 */
	public BubbleFishListener() {
		// Scale the popup size from an 800x480 reference screen
		Display display = TapFishActivity.getActivity().getWindowManager().getDefaultDisplay();
		int width = Math.max(display.getWidth(), display.getHeight());
		int height = Math.min(display.getWidth(), display.getHeight());
		popupWidth = popupWidth * width / 800;
		popupHeight = popupHeight * height / 480;
	}
	
	// handle tapping on buble fish/special item
	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		
		// Acts only on a finger lift while the menu state is the pointer and no popup is open. Every path
		// here returns true except the one for an unhatched fish.
		if(TapFishActivity.getActivity().getMenuLastState() == FishGameConstants.POINTER_SELECTED ){
			// After these checks, the handler routes the tap in order. Expired or non-version-5
			// events end here. Non-evolvable or non-event fish become normal fish, and unhatched
			// fish are ignored. The code then handles neighbour visits, closes open popups, reads
			// the tutorial stage, runs the per-fish flows, and finally shows the welcome popup on
			// stage 1.
			if( touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP && !PopUpManager.getInstance().isPopupOpened ){
					
				/* expire current event only if there is no active neighbour */
				if(!SocialManager.getInstance().neighborShowing && TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick())
					return true;
				
				// Any active event whose version is not 5 is treated as over. The tap is consumed,
				// and the event is expired only when the dialog is dismissed; OK just hides it.
				if(!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null 
						&& EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getActiveEvent().getEventVersion() != 5){
					
					String EventName = EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();
					DialogManager.getInstance().show("We're sorry but the " + EventName + " Event has ended.", null,
							"OK", null, true , false, new DialogNotificationAdapter() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
							@Override
							public void onDismiss() {
								DialogManager.getInstance().hide();
								PostEventGiftingManager.getInstance().expireCurrentEvent();
							}
						});
					return true;
				}
				// The listener expects BubbleFish sprites; any other sprite type throws
				// ClassCastException at this cast.
				this.fish = (BubbleFish) touchEvent.getSprite();
				
				if(!SocialManager.getInstance().neighborShowing) { // If no neighbor and event is active , then only this check should be done 
					if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getActiveEvent() instanceof BubbleFishEvent) {
						if(((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpecialItem() != null) {
							
							// Special items are keyed by the fish's virtual item name. A fish
							// whose item is marked non-evolvable is turned into a normal fish, and
							// the tap ends there.
							SpecialItem bubbleFishSpecialItem = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpecialItem().get(this.fish.getVirtualItem().getName());
							
							if (bubbleFishSpecialItem != null && bubbleFishSpecialItem.isEvolvable() == false) {
								this.fish.changedToNormalFish(false);
								return true;
							}
						}
					} else {
						// Without an event handler the player is told about a refund and the event
						// is expired on dismiss. If the handler exists but its active event is not
						// a BubbleFishEvent, the fish is converted to a normal fish and the tap
						// carries on.
						if (EventHandler.getInstance() == null) {
							DialogManager.getInstance().show("We're sorry but the Event has ended. This item will be refunded to you in few minutes.", null,
									"OK", null, true , false, new DialogNotificationAdapter() {
									@Override
									public void onOk() {
										DialogManager.getInstance().hide();
									}
									@Override
									public void onDismiss() {
										DialogManager.getInstance().hide();
										PostEventGiftingManager.getInstance().expireCurrentEvent();
									}
								});
							return true;
							
						}
						this.fish.changedToNormalFish(false);
					}
				}
				
				// If fish is not hatched yet, then return
				if(!this.fish.isHatched()) {
					// An unhatched fish is left exactly as it is; no popup is closed or opened.
					return false;
				}
				// Pins the fish where it is currently drawn and stops its animation, so the popups
				// opened below sit over a still fish.
				this.fish.setPosition(this.fish.getCurrentX(), this.fish.getCurrentY());	
				this.fish.setAnimation(null);
				this.fish.isSelected = true;
				
				// While a neighbour's tank is shown, a buy popup replaces all event handling for
				// the tapped fish.
				if (SocialManager.getInstance().neighborShowing) {
					PopUpManager.getInstance().show(NeighbourBuyItemPopUp.class, this.fish, true);
					return true;
				}
				
				// Only one fish popup stays open. Each of the four singleton popups, if showing,
				// is hidden and its fish is given back its normal bitmap and a random swim
				// animation before the new tap is handled.
				guaranteeTransformPopup = GuaranteeTransformPopup.getInstance();
				if(guaranteeTransformPopup.isShowing()){
					guaranteeTransformPopup.hide();
					guaranteeTransformPopup.getCurrentFish().setNormalBitmap();
					guaranteeTransformPopup.getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(guaranteeTransformPopup.getCurrentFish()));
				}
				
				if(ReadyPopup.getInstance().isShowing()){
					ReadyPopup.getInstance().hide();
					ReadyPopup.getInstance().getCurrentFish().setNormalBitmap();
					ReadyPopup.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ReadyPopup.getInstance().getCurrentFish()));
				}

				if(ConfirmPowerpopPopUp.getInstance().isShowing()){
					ConfirmPowerpopPopUp.getInstance().hide();
					ConfirmPowerpopPopUp.getInstance().getCurrentFish().setNormalBitmap();
					ConfirmPowerpopPopUp.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ConfirmPowerpopPopUp.getInstance().getCurrentFish()));
				}
				if(ConfirmSpeedupPopUp.getInstance().isShowing()){
					ConfirmSpeedupPopUp.getInstance().hide();
					ConfirmSpeedupPopUp.getInstance().getCurrentFish().setNormalBitmap();
					ConfirmSpeedupPopUp.getInstance().getCurrentFish().startAnimation(FishAnimation.getInstance().getRandomAnimation(ConfirmSpeedupPopUp.getInstance().getCurrentFish()));
				}
 
				// activeEvent stays null unless the event is active for the user's level and the
				// current game time; in that case every event branch below is skipped and only a
				// stage-1 welcome can follow.
				BubbleFishEvent activeEvent = null;
				if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
						&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {

					activeEvent = 
							(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
					
					if(!activeEvent.isTutorialCompleted()) {
						// fetch the tutorial state from the EventState
						EventState eventState = 
								EventHandler.getInstance().getCurrentEventState();

						if(eventState != null) {
							TutorialStateTable tutorialTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
							if(tutorialTable != null) {
								// An empty tutorial table means this is the first tap of the
								// event. The table is seeded with a tuple whose stage is 1 and
								// persisted, and stage 1 later leads to the welcome popup.
								if(tutorialTable.isEmpty()) {

									// create new Tuple for first time
									TutorialStateTable.TutorialStateTuple tuple =
											new TutorialStateTable.TutorialStateTuple(1,0,0,0);
									tutorialTable.add(tuple);
									tutorialStage = 1;
									
									EventHandler.getInstance().updateEventState(eventState);
								} else {

									// read the stored tutorial stage
									TutorialStateTable.TutorialStateTuple tuple = tutorialTable.get(0);
									if(tuple != null) {
										tutorialStage = tuple.getTutorialStage();
										// A stored stage of 6 or more marks the tutorial completed
										// on the event, so later taps take the else branch and use
										// stage 6 directly.
										if(tutorialStage >= 6) {
											activeEvent.setTutorialCompleted(true);
										}
									}
								}
							}
						}
					}  else {
						tutorialStage = 6;
					}
				}
				
				// Stage 1 skips all per-fish handling; the tap only shows the welcome popup
				// further down.
				if(activeEvent != null  && tutorialStage != 1) {
					// check if tapped fish is of type z fish
					int[] freeTutorialItemId = activeEvent.getFreeFishSpecialItem();						
					
					// getFreeFishSpecialItem is read as [storeId, categoryId, virtualItemId]; a
					// fish matching all three is the free tutorial fish.
					if(this.fish.getStoreId() == freeTutorialItemId[0] && this.fish.getCategoryId() == freeTutorialItemId[1]
							&& this.fish.getVirtualItemId() == freeTutorialItemId[2] ) {
						
						if(((BubbleFish)(touchEvent.getSprite())).isFishBlinking()){ //can pop only blinking fish
							
							logActionFlurry("3", "POP BUBBLE FISH" ,true);
							
							// Before the tutorial is done, the free fish evolves into its tutorial
							// item. Afterwards, an evolved item from the event is used if one
							// comes back; otherwise the fish evolves into itself and earns its own
							// special item's points.
							if(tutorialStage < 6) {
								// add tutorial fish
								addStageOneTutorialFish();
							} else  {
								SpecialItem specialItem = activeEvent.getEvolvedFishSpecialItemById(this.fish.getVirtualItemId(),true);
								if(specialItem == null) { // do normal evolve
									// evolveFishItselfAfterSmoke later adds the replacement bubble
									// fish from this item at the captured position.
									TankManager.getInstance().m_fishVirtualItem = this.fish.getVirtualItem(); // This will be used while adding fish in tank
									// Because this pop is not from a popup button, a stage-5
									// completion message is shown by evolveFishItself rather than
									// after the smoke.
									isPopByUserAction = false;
									if(activeEvent.getSpecialItem() != null) {
										specialItem = activeEvent.getSpecialItem().get(this.fish.getName());
									}

									if(specialItem != null) {
										this.points = specialItem.getPoints();
									}

									evolveFishItself();
								} else {
									isPopByUserAction = false;
									downloadAndAddEvolveFish(specialItem);
								}
							}
						} else{
							((BubbleFish)(touchEvent.getSprite())).setFishBlinking(true);//make fish blink
							// A free fish that is not yet blinking is made ready on the spot: it
							// is flagged blinking, handed to the manager and sent swimming again,
							// so the next tap can pop it.
							BubbleFishManager.getInstance().froceZblinkFish((BubbleFish)(touchEvent.getSprite()));
							((BubbleFish)(touchEvent.getSprite())).setNormalBitmap();
							((BubbleFish)(touchEvent.getSprite())).startAnimation(FishAnimation.getInstance().getRandomAnimation(((BubbleFish)(touchEvent.getSprite()))));
						}
					}  else {

							// The fish is not the free tutorial fish. A second tap on the same
							// fish opens its profile, a blinking fish gets the pop offer, and any
							// other fish gets the countdown popup.
							int[] arr =  activeEvent.getFreeFishSpecialItem();
							int currentFishID = ((BubbleFish)(touchEvent.getSprite())).getPrimaryKey();
							
							// Show Bubble Fish Profile when the current bubble fish is tapped again
							if(BubbleFishManager.getInstance().getShowBubbleFishProfile() && arr[2] != currentFishID && (BubbleFishManager.getInstance().currentbubbleFishId == currentFishID) && !PopUpManager.getInstance().isFishPopupShowing){
								BubbleFishManager.getInstance().currentbubbleFishId = currentFishID;// set current fish id
								BubbleFishPopup bubblefishPopup = new BubbleFishPopup();
								bubblefishPopup.show(this.fish);
							}
							
							else if((((BubbleFish)(touchEvent.getSprite())).isFishBlinking()) && !PopUpManager.getInstance().isFishPopupShowing){
								BubbleFishManager.getInstance().currentbubbleFishId = currentFishID;// set current fish id

								//Guarantee Transform Popup
								guaranteeTransformPopup = GuaranteeTransformPopup.getInstance();
								guaranteeTransformPopup.currentFish(this.fish);
								guaranteeTransformPopup.show(this.fish.getBubbleBitmapPositionX(), this.fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);
								Button freePopupButton = guaranteeTransformPopup.getFreePopupButton();
								Button guaranteeTransformButton = guaranteeTransformPopup.getGuaranteeTransformButton();
								freePopupButton.setOnClickListener(useTrapClickListener);
								guaranteeTransformButton.setOnClickListener(useTrapClickListener);
							} else if (!PopUpManager.getInstance().isFishPopupShowing) {
								// At tutorial stage 3 the fish is made to start blinking 15 time
								// units from now: birthTime = now - (blinkingTime - 15). With a
								// blinking time of 300 at time 1000 that gives 715, so 285 have
								// passed. Its blinking record is updated with 3, then re-added
								// with 2 and a fresh model, and the fish is saved.
								if (tutorialStage == 3) {
									((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).updateBlinkingBubbleFish(3, null, this.fish.getPrimaryKey(),-1);
									this.fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - (this.fish.getBlinkingTime() - 15));
									TankBlinkingFishModel fishModel = new TankBlinkingFishModel();
									fishModel.setBlinkingTime(this.fish.getBlinkingTime());
									fishModel.setTankId(TankManager.getInstance().getCurrentTank().getTankId());
									fishModel.setBirthTime(this.fish.getBirthTime());
									fishModel.setFishId(this.fish.getPrimaryKey());
									((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).updateBlinkingBubbleFish(2, fishModel, this.fish.getPrimaryKey(),-1);
									TapFishDataHelper.getInstance().updateFish(this.fish);
								}
								BubbleFishManager.getInstance().currentbubbleFishId = currentFishID;// set current fish id
								// The countdown in the ready popup starts from the fish's
								// remaining time to evolve.
								long remianingTime = this.fish.remainingTimeToEvolve();
								ReadyPopup.getInstance().currentFish(this.fish);
								ReadyPopup.getInstance().runTimer(remianingTime);
								ReadyPopup.getInstance().show(this.fish.getBubbleBitmapPositionX(), this.fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);
								
								logActionFlurry("4", "TAP ON NON BLINKING FISH" ,false);
								
								// Stage 3 advances to 4 only after the ready popup has been shown
								// for this fish.
								if (tutorialStage == 3) {
									updateTutorialStageInDB(4);
								}
								
								// SpeedUp popup on tab of fish.
								final Button speedUpButton = ReadyPopup.getInstance().getSpeedUpButton();
								speedUpButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ReadyPopup.getInstance().hide();
										
										if (BubbleFishListener.this.fish != null) {
											ConfirmSpeedupPopUp.getInstance().currentFish(BubbleFishListener.this.fish);
											ConfirmSpeedupPopUp.getInstance().show(BubbleFishListener.this.fish.getBubbleBitmapPositionX(), BubbleFishListener.this.fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);
					
											Button speedupYesButton = ConfirmSpeedupPopUp.getInstance().getSpeedUpYesButton();
											Button speedupNoButton = ConfirmSpeedupPopUp.getInstance().getSpeedUpNoButton();								
											speedupYesButton.setOnClickListener(useTrapClickListener);
											speedupNoButton.setOnClickListener(useTrapClickListener);
										}
									}
								});
								
							}
					} 
				}

				// Stage 1 is either just seeded or read back from the table; in both cases the
				// festival-start analytics event and the welcome popup follow.
				if(tutorialStage == 1) {
					// log Flurry event for bubble festival
					if(activeEvent != null) {
						IStoreItemModel eventModel = activeEvent.getEventVirtualItem();
						if(eventModel != null) {
							String eventId = eventModel.getId();
							String eventName = eventModel.getName();
							if(eventId != null && eventName != null) {
								FlurryHandler.logFlurryEventBubbleFestivalStart(eventId, eventName);
							}
						}
					}
					// handle bubble festival tutorial stage 1
					drawWelcomePopUp();
					
				}
			}

		}
		return true;
	}

	/**
	 * Used for the free fish before the tutorial is complete; if the event has no tutorial
	 * evolution for this fish's item id, nothing happens.
	 */
	private void addStageOneTutorialFish() {
		
		
		if(EventHandler.getInstance() != null && 
				EventHandler.getInstance().getActiveEvent() != null) {

			BubbleFishEvent fishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			
			SpecialItem evolvedItem = fishEvent.getTutorialEvolvedSpecialItemById(this.fish.getVirtualItemId());
			
			if(evolvedItem != null) {
				
				downloadAndAddEvolveFish(evolvedItem);
				
				
			}
		}
	}
	
	/**
	 * On OK, the dialog closes, game operations are disabled and the event UI opens with argument
	 * 1.
	 */
	private void showTutorialCompleteMessage() {
		final TFEventDialog tfEventDialog = new TFEventDialog();
		tfEventDialog.show("Having fun with bubbles?",
				"Click Event icon to view your collections and see your score.", 
				"OK",
				new TFEventDialogListener() {
					@Override
					public void actionOnButton() {
						tfEventDialog.hide();
						TapFishActivity.getActivity().DisableAllOperations();
						TapFishActivity.getActivity().showBubbleFishEventUI(1);
					}
				});
	}
	
	/**
	 * Writes the new stage to the first tutorial tuple, mirrors it into BubbleFish's static stage
	 * and marks the tutorial completed at 6 or more. The event state is persisted whenever it
	 * exists, even if the table was missing or empty. The tutorialStage field is not changed here;
	 * it is re-read on the next tap.
	 */
	private void updateTutorialStageInDB (int updatedTutorialStage) {
		if(EventHandler.getInstance() != null && 
				EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {

			BubbleFishEvent activeEvent = 
					(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			// fetch the tutorial state from the EventState
			EventState eventState = 
					EventHandler.getInstance().getCurrentEventState();

			if(eventState != null) {
				TutorialStateTable tutorialTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
				if(tutorialTable != null){								
					if(!tutorialTable.isEmpty() ) {

						TutorialStateTable.TutorialStateTuple tuple = tutorialTable.get(0);
						tuple.setTutorialStage(updatedTutorialStage);
						BubbleFish.setTutorialStage(updatedTutorialStage);
						if(tuple.getTutorialStage() >= 6)
							activeEvent.setTutorialCompleted(true);
					}
				}
				// update the event state
				EventHandler.getInstance().updateEventState(eventState);
			}
		}
	}
	
	/**
	 * Flags the fish as showing a popup, and as showing the welcome popup, before opening it at
	 * the fish's bubble position with the scaled size.
	 */
	private void drawWelcomePopUp()
	{
		this.fish.isPopUpshowing = true;
		
		this.fish.welcomePopUpshowing = true;
		WelcomeMessagePopUp WelcomePopUp = WelcomeMessagePopUp.getInstance(this.fish);
		WelcomePopUp.show(this.fish.getBubbleBitmapPositionX(), this.fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);
	}
	
	/**
	 * Single click handler for every fish popup button, dispatched on view id. Each branch first
	 * checks whether the event time has ended; if it has, the branch hides its popup, runs the
	 * activity's expiry action and does nothing else.
	 */
	private View.OnClickListener useTrapClickListener = new View.OnClickListener() {        
        
        @Override        	
        public void onClick(View v) {
        	
        	int id=v.getId();   
        	
        	boolean isEventExpired = false;
    		// Without an event handler, isEventExpired stays false and the button is handled as
    		// usual.
    		if(EventHandler.getInstance() != null) {
    			isEventExpired = EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());
    		}
        	
        	// Free pop: no charge. If the event gives no evolved item, the fish evolves into
        	// itself. It then earns the event's evolution-failure points when it has a special
        	// item, and otherwise keeps the points value left from the last evolution.
        	if(id==R.id.freepopup){
        		
        		if(isEventExpired) {
        			guaranteeTransformPopup.hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
        		guaranteeTransformPopup.hide();
        		
        		if(EventHandler.getInstance() != null) {
					BubbleFishEvent bubbleFishEvent = (BubbleFishEvent)(EventHandler.getInstance().getActiveEvent());
					if(bubbleFishEvent != null) {	
						
						logActionFlurry("3", "POP BUBBLE FISH" ,true);
						
						// The false argument here differs from the true passed on the paid path
						// and in onTouchEvent, so the two pops can resolve to different items.
						SpecialItem specialItem = bubbleFishEvent.getEvolvedFishSpecialItemById(fish.getVirtualItemId(),false);
						if(specialItem == null) { // do normal evolve
							TankManager.getInstance().m_fishVirtualItem = fish.getVirtualItem();
							isPopByUserAction = true;
							if(bubbleFishEvent.getSpecialItem() != null) {
								specialItem = bubbleFishEvent.getSpecialItem().get(fish.getName());
							}
							
							if(specialItem != null) {
								points = bubbleFishEvent.getEvolutionFailurePoints();
							}
							evolveFishItself();
						} else {
							isPopByUserAction = true;
							downloadAndAddEvolveFish(specialItem);
						}
					}
        		}
        	} else if(id==R.id.guaranteetransform){
             
        		if(isEventExpired) {
        			guaranteeTransformPopup.hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
        		guaranteeTransformPopup.hide();
        		
        		ConfirmPowerpopPopUp.getInstance().currentFish(fish);
    			ConfirmPowerpopPopUp.getInstance().show(fish.getBubbleBitmapPositionX(), fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);

    			Button powerPopButtonYes = ConfirmPowerpopPopUp.getInstance().getPowerPopYesButton();
    			Button powerPopButtonNo = ConfirmPowerpopPopUp.getInstance().getPowerPopNoButton();		
    			powerPopButtonYes.setOnClickListener(useTrapClickListener);
    			powerPopButtonNo.setOnClickListener(useTrapClickListener);

        	} else if(id==R.id.powerPopButtonYes){
        		
        		if(isEventExpired) {
        			ConfirmPowerpopPopUp.getInstance().hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
        		ConfirmPowerpopPopUp.getInstance().hide();
        		
        		deductEvolutionPrice();
        		
        		if (isEvolutionPriceDeducted && EventHandler.getInstance() != null) {
					BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) (EventHandler.getInstance().getActiveEvent());
					if (bubbleFishEvent != null) {
						
						logFlurryEventClickPopUpYesButton(paidEvolutionAmount + " " +  paidPriceIn,fish.getVirtualItemId(), fish.getVirtualItem().getName(), false);
						
						logActionFlurry("3", "POP BUBBLE FISH" ,true);
						
						SpecialItem specialItem = bubbleFishEvent.getEvolvedFishSpecialItemById(
								fish.getVirtualItemId(), true);
						if (specialItem == null) { // do normal
													// evolve
							TankManager.getInstance().m_fishVirtualItem = fish.getVirtualItem();
							isPopByUserAction = true;

							points = 0;
							evolveFishItself();
						} else if(specialItem.getItemId() == fish.getVirtualItemId()) {
							
							fish.changedToNormalFish(false);	
							
							if(tutorialStage == 5) {
								updateTutorialStageInDB(6);
								showTutorialCompleteMessage();
							}
						}
						else {
							isPopByUserAction = true;
							downloadAndAddEvolveFish(specialItem);
						}
					}	
					
					// Cleared inside the success branch so the next paid pop must charge again;
					// when the charge failed, the currency dialog has already cleared it.
					isEvolutionPriceDeducted = false;
				}
        		
        		
        	
        	} else if(id==R.id.powerPopButtonNo){	
        		
        		if(isEventExpired) {
        			ConfirmPowerpopPopUp.getInstance().hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
    			// Declining the paid pop returns to the guarantee-transform popup for the same
    			// fish.
    			ConfirmPowerpopPopUp.getInstance().hide();
        		
    			GuaranteeTransformPopup.getInstance().currentFish(fish);
    			GuaranteeTransformPopup.getInstance().show(fish.getBubbleBitmapPositionX(), fish.getBubbleBitmapPositionY(), popupWidth, popupHeight);

        	} else if(id== R.id.speedupButtonYes) {
        		
        		if(isEventExpired) {
        			ConfirmSpeedupPopUp.getInstance().hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
        		// Speed-up: a successful charge makes the fish blink immediately and cancels its
        		// pending timed event. The timer map is keyed by the primary key as a string. The
        		// fish's blinking record is then deleted and re-added with mode 2 from its current
        		// times, and the paid price is logged.
        		ConfirmSpeedupPopUp.getInstance().hide();
        		
        		deductSpeedUpPrice();
        		
        		if (isSpeedUpPriceDeducted) {
					fish.setFishBlinking(true);
					fish.setNormalBitmap();
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
					isSpeedUpPriceDeducted = false;
					if (EventHandler.getInstance() != null) {
						BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) (EventHandler.getInstance().getActiveEvent());
						if (bubbleFishEvent != null) {
							bubbleFishEvent.getTimedEventScheduler().removeTimedEvent(bubbleFishEvent.getTimerEvent().get(fish.getPrimaryKey()+""));
							bubbleFishEvent.deleteBlinkingFishByTankId(fish.getPrimaryKey(),fish.getPrimaryKey());
							
							TankBlinkingFishModel fishModel = new TankBlinkingFishModel();
							fishModel.setBirthTime(fish.getBirthTime());
							fishModel.setBlinkingTime(fish.getBlinkingTime());
							fishModel.setFishId(fish.getPrimaryKey());
							fishModel.setTankId(fish.getTankId());
							bubbleFishEvent.updateBlinkingBubbleFish(2, fishModel, fish.getPrimaryKey(),-1);
						}
					}
					logFlurryEventClickPopUpYesButton(paidSpeedUpAmount + " " +  paidSpeedUpPriceIn, fish.getVirtualItemId(), fish.getVirtualItem().getName(), true);
				}

        	} else if(id==R.id.speedupButtonNo){	
        		
        		if(isEventExpired) {
        			ConfirmSpeedupPopUp.getInstance().hide();
        			TapFishActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
        			return;
        		}
        		
        		// Declining the speed-up only restores the fish's normal bitmap and swimming.
        		ConfirmSpeedupPopUp.getInstance().hide();

				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));

        	}
        }
	};
	
	/**
	 * Stores the target item, its points and evolvability, and sets m_fishVirtualItem for the
	 * later add. It then advances the tutorial: stage 2 goes to 3, and stage 5 goes to 6 with the
	 * completion message when the pop came from a button. Finally it downloads or continues.
	 */
	private void downloadAndAddEvolveFish(SpecialItem specialItem){
		
		// Generate the evolve Fish here
		vi = specialItem.getItem();
		TankManager.getInstance().m_fishVirtualItem=vi; // This will be used while adding fish in tank
		this.points = specialItem.getPoints();
		this.isCurrentSpecialItemEvolvable = specialItem.isEvolvable();
				
		if(tutorialStage == 2) {
			updateTutorialStageInDB(3);
		} else if (isPopByUserAction && tutorialStage == 5) {
			updateTutorialStageInDB(6);
			showTutorialCompleteMessage();
		}
		
		BubbleFishManager.getInstance().showEvolveStars = true;
		
		// An item that is not local and has an empty path is fetched first. Otherwise
		// onDownloadSuccess is called directly on this thread, so the rest of the evolution runs
		// before this method returns.
		if(vi != null && !vi.isLocal()&& vi.getPath().equalsIgnoreCase(""))
			downloadSpecialItems();
		else{
			// no need to download
			this.downloadResourcesListener.onDownloadSuccess();
		}
	}
	
	/**
	 * The request list covers every special item of the event that is not local and has an empty
	 * path, not only the one being evolved into. Any existing download dialog is destroyed before
	 * a fresh one starts the batch.
	 */
	private void downloadSpecialItems() {
		BubbleFishEvent activeEvent = 
				(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		if(activeEvent != null)	{
			HashMap<String, SpecialItem> specialItems = 			
					activeEvent.getSpecialItem();
			
			// create resource download requests with all the special items			
			ArrayList<ResourceDownloadRequest> requests =new ArrayList<ResourceDownloadRequest>();
			for(String key : specialItems.keySet()) {
				SpecialItem specialItem = specialItems.get(key);
				if(specialItem != null) {
					StoreVirtualItem item = specialItem.getItem();
					
					if(item != null && !item.isLocal()&& item.getPath().equalsIgnoreCase(""))
					{
						ResourceDownloadRequest resourceDownloader = new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, item);
						requests.add(resourceDownloader);
					}
						
						
				}
			}
			
			// fire off the download event and use the callback
			DownloadResourcesDialog.destroy();
			
			DownloadResourcesDialog.getInstance(true).downloadResources(this.downloadResourcesListener, requests, "Downloading Resources ...", true);
		}
	}
	
	private DownloadResourcesListener downloadResourcesListener = new DownloadResourcesListener() {
		
		@Override
		public void onDownloadStart() {
		}
		
		// Runs after a download, or directly when none was needed; hiding the dialog is harmless
		// in that case. It awards points, whitens the fish and plays the pop sound. It then
		// updates collection progress for the first ITEM artifact whose item id matches vi. If a
		// collection was completed, it shows confetti, chimes and a claim dialog.
		@Override
		public void onDownloadSuccess() {
			
			//Hide Progress dialog
			DownloadResourcesDialog.getInstance(true).hide();
				if (BubbleFishListener.this.fish!=null) {
					fishCurrentX = (int)fish.getCurrentX();
					fishCurrentY = (int)fish.getCurrentY();
				}
				if (BubbleFishListener.this.points > 0) {
					showPointsAnimation();
					addPoints(BubbleFishListener.this.points);
				}
				showWhiteBitmap();
				if(TapFishSoundManager.getInstance().isMusicOn){
					TapFishSoundManager.getInstance().playTickSound(R.raw.bubblepop);
				}
				isTutorialFishEvovled = -1;

				if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null) {
					BubbleFishEvent activeEvent =
							(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
					if(activeEvent != null) {

						// fetch the artifacts managed by active bubble fish event
						HashMap<String,Artifact> artifacts = activeEvent.getArtifacts();
						if(artifacts != null) {

							for(Artifact artifact : artifacts.values()) {
								if(artifact != null && artifact.getType() != null && artifact.getType().equals(Artifact.Types.ITEM)) {
									StoreVirtualItem vItem = (StoreVirtualItem) artifact.getValue();
									if(vItem != null && vi != null && vItem.getVirtualItemId() == vi.getVirtualItemId()) {
										// update collections data
										updateCollectionsData(artifact);
										break;
									}
								}
							}
						}
						
					}
				}
				
				// The notification count is refreshed only when the current context's class is
				// exactly TapFishActivity.
				if(TapFishActivity.getActivity() != null  && BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())){
			    	TapFishActivity activity = (TapFishActivity) TapFishBaseActivity.getActivity();
			    	activity.setDeepDiveNotificationCount();
				}
				
				if(isComplete) {
					isComplete = false;
					new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);

					if(TapFishSoundManager.getInstance().isMusicOn){
						TapFishSoundManager.getInstance().playTickSound(R.raw.chimes);
					}
						
					// complete collection
					final TFEventDialog tfEventDialog = new TFEventDialog();
					tfEventDialog.show("Claim Reward",
							"You have Completed a Collection.\nClaim your reward!",
							"OK",
							new TFEventDialogListener() {
								@Override
								public void actionOnButton() {
									tfEventDialog.hide();
									if(TapFishActivity.getActivity() != null) {
										TapFishActivity.getActivity().DisableAllOperations();
										TapFishActivity.getActivity().showBubbleFishEventUI(1);
									}
								}
				});
			}		
		}
		
		
		@Override
		public void onDownloadFailure(String error) {
			// Dialog work is posted to the main looper so it runs on the UI thread whichever
			// thread reports the failure.
			Handler mainThread = new Handler(Looper.getMainLooper());
		      mainThread.post(new Runnable(){

		            @Override
		            public void run(){

		            	// The "No space left on device" error text is compared ignoring case; it
		            	// gets its own dialog, and OK re-enables operations without retrying.
		            	if(error != null && error.equalsIgnoreCase("No space left on device"))
		        		{
		        			DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", 
		        					"No space left",
		        					"OK", 
		        					"", true, false, new DialogNotificationAdapter() 
		        			{
		        				@Override
		        				public void onOk() 
		        				{
		        					TapFishActivity.getActivity().EnableAllOperations();
		        					DialogManager.getInstance().hide();
		        				}
		        			});
		        			
		        			return;
		        		}
		        		
		        		// Retry disables operations and downloads only vi again through this same
		        		// listener, so a second failure loops back here. Dismiss, close and cancel
		        		// re-enable operations, and close and cancel also send the fish swimming
		        		// again.
		        		DialogNotificationListener connectionListener = new DialogNotificationListener() {

		        			@Override
		        			public void onOk() {
		        				TapFishActivity.getActivity().DisableAllOperations();
		        				DialogManager.getInstance().hide();
		        				DownloadResourcesDialog.getInstance(true).downloadResources(vi, "Downloading Resources ...",	downloadResourcesListener, true);
		        			}

		        			@Override
		        			public void onDismiss() {
		        				TapFishActivity.getActivity().EnableAllOperations();
		        				DialogManager.getInstance().hide();
		        			}
		        			
		        			@Override
		        			public void onClose() {
		        				//Add Randoam Animation
		        				BubbleFishListener.this.fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(BubbleFishListener.this.fish));
		        				TapFishActivity.getActivity().EnableAllOperations();
		        				DialogManager.getInstance().hide();     				
		        			}
		        			
		        			@Override
		        			public void onCancel() {
		        				TapFishActivity.getActivity().EnableAllOperations();
		        				DialogManager.getInstance().hide();     			
		        				
		        				//Reset the fish to its normal position
		        				BubbleFishListener.this.fish.setNormalBitmap();
		        				BubbleFishListener.this.fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(BubbleFishListener.this.fish));
		        			}
		        		};

		        		DownloadResourcesDialog.getInstance(true).hide();
		        		
		        		String message = "";
		        		// Only the exact "Resource not found!" text is shown as is; every other
		        		// error is reported with the configured no-connection message.
		        		if(error != null && error.equalsIgnoreCase("Resource not found!")) {
		        			message = "Resource not found!";
		        		} else {
		        			message = GapiConfig.getInstance().getMsgById("no_internet_connection");
		        		}
		        		
		        		DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
		        				message,
		        				GapiConfig.getInstance().getMsgById("retry"),
		        				GapiConfig.getInstance().getMsgById("cancel"),
		        				true, true, connectionListener);
		            }
		        });
		}
	};
	
	/**
	 * First half of a self-evolution. It captures the position before anything changes, awards any
	 * points, shows smoke and plays the unsuccessful sound. The old fish is not replaced here;
	 * evolveFishItselfAfterSmoke does that later, using the saved position and m_fishVirtualItem.
	 */
	private void evolveFishItself() {
		fishCurrentX = (int)fish.getCurrentX();
		fishCurrentY = (int)fish.getCurrentY();
		
		if(this.points > 0) {
			showPointsAnimation();
			addPoints(this.points);
		}
		
		fish.showSmoke();
	

		if(TapFishSoundManager.getInstance().isMusicOn){
			TapFishSoundManager.getInstance().playTickSound(R.raw.unsuccessful);
		}
		
		
		// When the free fish was popped directly at stage 5, the completion message shows here;
		// button pops show it after the smoke instead.
		if (tutorialStage == 5 && !isPopByUserAction) {
			showTutorialCompleteMessage();
		}
	}

	/**
	 * Second half of a self-evolution: removes the old sprite and adds a bubble fish of
	 * m_fishVirtualItem at the saved position, with flag "U". A successful add sets popup status
	 * 2. fish is null afterwards, so this must follow exactly one evolveFishItself.
	 */
	public void evolveFishItselfAfterSmoke() {
		fish.removeBubbleFish(); // remove old fish from tank and initalize as null
		fish = null;
		BubbleFishManager.getInstance().addBubbleFish(TankManager.getInstance().m_fishVirtualItem, fishCurrentX,fishCurrentY, true, "U",false, new VirtualItemTankListener() {

			@Override
			public void onSuccess() {
				BubbleFishManager.getInstance().fishForPopUpStatus.setPopupStatus(2);
			}

			@Override
			public void onFailure() {

			}

		});
		
		// The same tutorial steps as in downloadAndAddEvolveFish: stage 2 moves to 3, and a button
		// pop at stage 5 finishes the tutorial.
		if(tutorialStage == 2) {
			updateTutorialStageInDB(3);
		} else  if (isPopByUserAction && tutorialStage == 5) {
			updateTutorialStageInDB(6);
			showTutorialCompleteMessage();
		}
	}
	
	private void showPointsAnimation() {
		// Builds the label from the points field, e.g. points 25 gives "+25", and floats it from
		// the fish's current position in the tank's clam layer.
		String p = "+"+points;
		RewardEventPointsSprite pointsSprite = new RewardEventPointsSprite(null,fish.getCurrentX(), fish.getCurrentY(),0.0F);
		pointsSprite.applyAnimation(p,1000,900);
		TankManager.getInstance().getCurrentTank().AddInClamLayer(pointsSprite);
	}
	
	/**
	 * The local points shadows the field and holds the new total. For example, a score of 480 plus
	 * 30 gives 510. setScore gets the event's leaderboard maximum, and if it returns true with the
	 * SHOW_MAXIMUM_POINT_MSG preference set, the maximum-points message appears. The total is then
	 * inserted with the event version and id. Nothing is written when the event has no item or a
	 * maximum of 0 or less.
	 */
	private void addPoints(int userPoints) {
		LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard();
		if(leaderBoard != null) {
			LeaderBoardCurrentUserModel userModel = leaderBoard.getCurrentUserDetails();
			if(userModel != null) {
				int points = (int)userModel.getScore();
				points += userPoints;
				if(EventHandler.getInstance() != null) {
					BubbleFishEvent active = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
					if(active != null && active.getEventVirtualItem() != null && active.getMaxLeaderboardScore() > 0) {
						int maxLeaderBoardScore = (int)active.getMaxLeaderboardScore();
						TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
						if(userModel.setScore(points,maxLeaderBoardScore,leaderBoard.getLbDelegate(),leaderBoard.getLeaderBoardId())) {
							if(pref.getBoolean("SHOW_MAXIMUM_POINT_MSG",false)) { 
								TapFishUtil.showMaximumPointsMsg();
							}
						}
						if(UserManager.getInstance().userInformation != null) {
							userModel.setName(UserManager.getInstance().userInformation.name);
						}
						Gapi.getInstance().getLeaderBoard().insertPlayer(points, userModel.getName(), GameTimeUtil.getInstance().getCurrentTime(),""+active.getEventVersion(),active.getEventVirtualItem().getId());
					}
				}
			}
		}
	}
	
	private void showWhiteBitmap() {
		fish.setWhiteBitmap(false);
	}
	
	/**
	 * Places the creature that the fish evolved into, after the download path. It records the old
	 * fish's direction on the event and plays the trumpet. An evolvable target becomes a new
	 * bubble fish with flag "S", and the old fish is marked for removal. Otherwise it becomes a
	 * normal tank fish. Either way it uses fishCurrentX/Y captured in onDownloadSuccess.
	 */
	public void addNewFish(){
		
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
			BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();			
			activeEvent.setEvolvedFishDirection(fish.getDirection());			
		}
		if (TapFishSoundManager.getInstance().isMusicOn) {
			TapFishSoundManager.getInstance().playTickSound(R.raw.trumprt);
		}
		if(this.isCurrentSpecialItemEvolvable) {
			
			
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
					&& EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
				BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
				activeEvent.setBubbleFishToRemove(fish.getVirtualItem());
			}
			
			// The new bubble fish is added before the old sprite is removed. On success it gets
			// popup status 1, a white bitmap and, once per evolution, the evolve stars.
			BubbleFishManager.getInstance().addBubbleFish(TankManager.getInstance().m_fishVirtualItem, fishCurrentX, fishCurrentY, true, "S",false, new VirtualItemTankListener() {
				@Override
				public void onSuccess() {
					BubbleFishManager.getInstance().fishForPopUpStatus.setPopupStatus(1);
					BubbleFish bubbleFish = (BubbleFish)BubbleFishManager.getInstance().fishForPopUpStatus;
					bubbleFish.setAnimation(null);
					bubbleFish.setWhiteBitmap(true);
					if(BubbleFishManager.getInstance().showEvolveStars){
						bubbleFish.showEvolveStars();
						BubbleFishManager.getInstance().showEvolveStars = false;
					}
				}
				
				@Override
				public void onFailure() {
				}
			});
			
			fish.removeBubbleFish(); // remove old fish from tank and initalize as null
			fish = null;
		}
		else
		{
			// For a final-stage fish the old sprite is removed first. The added fish then gets
			// popup status 3, shows the stars flagged in downloadAndAddEvolveFish and triggers the
			// final-stage analytics.
			fish.removeBubbleFish(); // remove old fish from tank and initalize as null
			fish = null;
			TankManager.getInstance().addFish(TankManager.getInstance().m_fishVirtualItem, fishCurrentX, fishCurrentY, true, false, null,new VirtualItemTankListener() {
				@Override
				public void onSuccess() {
					BubbleFishManager.getInstance().fishForPopUpStatus.setPopupStatus(3);
					if(BubbleFishManager.getInstance().showEvolveStars){
						BubbleFishManager.getInstance().fishForPopUpStatus.showEvolveStars();
						BubbleFishManager.getInstance().showEvolveStars = false;
					}
						logFinalStageFlurry(TankManager.getInstance().m_fishVirtualItem);
				}
				
				@Override
				public void onFailure() {
					
				}
			});
		}
	}
	
	/**
	 * Adds one to every collectible, across all target collections, whose artifact id matches
	 * ignoring case and is still short of its requirement. Each increment is recorded in the
	 * collections_reward table. An increment that completes its collection also marks it most
	 * recent, logs the quest action and updates the notification. It then sets isComplete and adds
	 * the last collectible as an unclaimed reward. Example: required 3, collected 2 becomes 3, and
	 * the collection is then tested.
	 */
	private void updateCollectionsData(Artifact collectibleItem) {
		BubbleFishEvent activeEvent = 
				(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		if(activeEvent != null) {
			ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollections();
			if(targetCollections != null) {
				for(int i = 0; i < targetCollections.size(); i++) {
					TargetCollection targetCollection = targetCollections.get(i);
					
					if(targetCollection != null) {
						ArrayList<Collectible> collectibles = targetCollection.getCollectibles();
						if(collectibles != null) {
							for(int j = 0; j < collectibles.size(); j++) {
								Collectible collectible = collectibles.get(j);
								if(collectible != null) {
									String artifactId = collectible.getArtifactId();
									if(artifactId != null && artifactId.equalsIgnoreCase(collectibleItem.getArtifactId())) {
										int req = collectible.getRequiredArtifactCount();
										int curr = collectible.getCollectedArtifactCount();
										if(curr < req) {
											curr++;
											EventState eventState = null;
											collectible.setCollectedArtifactCount(curr);
											EventHandler handler = EventHandler.getInstance();							
											// update the data in eventstate tupple
											if(handler != null) {
												eventState = handler.getCurrentEventState();
												if(eventState != null) {
													CollectionsRewardTable collectionsTable = (CollectionsRewardTable) eventState.getStateTable("collections_reward");

													if(collectionsTable != null) {
														// The artifact id is parsed as an int here, so a
														// non-numeric id throws NumberFormatException.
														CollectionsRewardTable.CollectionsRewardTuple  tuple = new CollectionsRewardTable.CollectionsRewardTuple(Integer.parseInt(artifactId), curr);
														
														collectionsTable.add(tuple);														
													}
												}
											}

											if(eventState == null) {
												handler.getCurrentEventState();
											}
											if(curr >= req && isCollectionComplete(collectibles)) {
												activeEvent.setMostRecentCollectionCompleted(i);
												
												TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionCompleteFestivalGoal, "5");
												
												updateCollectionNotification(eventState,i,targetCollections);
												isComplete = true;
												
												// keep the last collectible as the unclaimed final reward
												PostEventGiftingManager.getInstance().addUnclaimedRewardToActiveEvent(collectibles.get(collectibles.size() - 1));
												
												TFEventCollectionsTab.logFlurryEventCompletesACollection(Integer.toString(i+1));
											} 

											// update the event state
											EventHandler.getInstance().updateEventState(eventState);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Walks the collectibles in order and returns true only if every one before the first
	 * zero-requirement entry is met. Example: [2/2, 1/1, reward 0] returns true when index 1 sees
	 * the reward next. [1/2, 1/1, reward 0] breaks at index 0 and returns false. An empty list
	 * returns false.
	 */
	private boolean isCollectionComplete(ArrayList<Collectible> collectibles) {
		boolean completed = false;
		for(int index = 0; index < collectibles.size(); index++) {
			Collectible collectible = collectibles.get(index);
			if(collectible != null && collectible.getRequiredArtifactCount() != 0) {
				if(collectible.getCollectedArtifactCount() >= collectible.getRequiredArtifactCount()) {
					if(index+1 < collectibles.size()) {
						Collectible nextCollectible = collectibles.get(index + 1);
						if(nextCollectible != null && nextCollectible.getRequiredArtifactCount() == 0) {
							completed = true;
						}
					}
				} else {
					if(index+1 < collectibles.size()) {
						completed = false;
					}
					break;
				}
			} else {
				if(index+1 < collectibles.size()) {
					completed = false;
				}
				break;
			}
		}
		return completed;
	}
	
	/**
	 * On the first completion the table gets a tuple with -1 for every collection index. The
	 * completed collection's index is then set to 0, in a new or an existing tuple.
	 */
	private void updateCollectionNotification(EventState eventState, int position, ArrayList<TargetCollection> targetCollections) {
		if(eventState != null) {
			DeepDiveCollectionRewardStateTable stateTable = (DeepDiveCollectionRewardStateTable) 
					eventState.getStateTable("deep_dive_collection_reward_state");

			DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple  tuple;

			if(stateTable != null && stateTable.isEmpty()) {
				tuple = new DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple(null);

				for(int i = 0; i < targetCollections.size(); i++) {
					tuple.addToCollectionDetailList(i, -1);
				}

				stateTable.add(tuple);
			} else {
				tuple = stateTable.get(0);
			}

			tuple.addToCollectionDetailList(position, 0);
		}
	}
	
	/**
	 * Runs only for event version 5. It picks the sale or normal speed-up price and its currency,
	 * matched ignoring case. With enough currency it sets the flag and plays the deduction
	 * animation; otherwise it opens the no-currency dialog. A currency other than "bucks" or
	 * "coins" leaves the flag false, so the Yes branch does nothing.
	 */
	public void deductSpeedUpPrice() {
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5) {
			if (((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).isSpeedUpSaleOn()) { // Check for sale		
				paidSpeedUpPriceIn = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpSalePriceIn();
				if (paidSpeedUpPriceIn.equalsIgnoreCase("bucks")) {
					paidSpeedUpAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpSalePrice();
					
					if(UserManager.getInstance().isEnoughBucks(paidSpeedUpAmount))
					{
						isSpeedUpPriceDeducted = true;
						deductBucks(paidSpeedUpAmount);
					}
					else
						showBucksCurrencyDialog();
				
				} else if (paidSpeedUpPriceIn.equalsIgnoreCase("coins")) {
					paidSpeedUpAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpSalePrice();
		
					if (UserManager.getInstance().isEnoughCoins(paidSpeedUpAmount)) {
						isSpeedUpPriceDeducted = true;
						deductCoins(paidSpeedUpAmount);
					}
					else
						showCoinsCurrencyDialog();
				}
			} else { // normal price
				paidSpeedUpPriceIn = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpPriceIn();
				if (paidSpeedUpPriceIn.equalsIgnoreCase("bucks")) {
					paidSpeedUpAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpPrice();
					
					if(UserManager.getInstance().isEnoughBucks(paidSpeedUpAmount))
					{
						isSpeedUpPriceDeducted = true;
						deductBucks(paidSpeedUpAmount);
					}
					else
						showBucksCurrencyDialog();
				
				} else if (paidSpeedUpPriceIn.equalsIgnoreCase("coins")) {
					paidSpeedUpAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getSpeedUpPrice();
		
					if (UserManager.getInstance().isEnoughCoins(paidSpeedUpAmount)){
						isSpeedUpPriceDeducted = true;
						deductCoins(paidSpeedUpAmount);
					}
					else
						showCoinsCurrencyDialog();
				}
			}
		}
	}
	
	/**
	 * Same steps as deductSpeedUpPrice, using the guaranteed-transform sale or normal price and
	 * setting isEvolutionPriceDeducted for the power-pop Yes branch.
	 */
	public void deductEvolutionPrice() {
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5) {
			if (((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).isGaurnteeTransformSaleOn()) { // Check for sale		
				paidPriceIn = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformSalePriceIn();
				if (paidPriceIn.equalsIgnoreCase("bucks")) {
					paidEvolutionAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformSalePrice();
					
					if(UserManager.getInstance().isEnoughBucks(paidEvolutionAmount))
					{
						isEvolutionPriceDeducted = true;
						deductBucks(paidEvolutionAmount);
					}
					else
						showBucksCurrencyDialog();
				
				} else if (paidPriceIn.equalsIgnoreCase("coins")) {
					paidEvolutionAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformSalePrice();
		
					if (UserManager.getInstance().isEnoughCoins(paidEvolutionAmount)) {
						isEvolutionPriceDeducted = true;
						deductCoins(paidEvolutionAmount);
					}
					else
						showCoinsCurrencyDialog();
				}
			} else { // normal price
				paidPriceIn = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformPriceIn();
				if (paidPriceIn.equalsIgnoreCase("bucks")) {
					paidEvolutionAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformPrice();
					
					if(UserManager.getInstance().isEnoughBucks(paidEvolutionAmount))
					{
						isEvolutionPriceDeducted = true;
						deductBucks(paidEvolutionAmount);
					}
					else
						showBucksCurrencyDialog();
				
				} else if (paidPriceIn.equalsIgnoreCase("coins")) {
					paidEvolutionAmount = ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getGaurnteeTransformPrice();
		
					if (UserManager.getInstance().isEnoughCoins(paidEvolutionAmount)){
						isEvolutionPriceDeducted = true;
						deductCoins(paidEvolutionAmount);
					}
					else
						showCoinsCurrencyDialog();
				}
			}
		}
	}
	
	/**
	 * Only plays the "-amount" bucks animation at screen centre, 10 units up; e.g. 20 shows "-20".
	 */
	public void deductBucks(int amount)
	{
		//Show Bucks deducted Animation
				String bucksStr = "-" + amount;
				
				TFRewardAnimationHandler tfRewardAnimationHandler = new TFRewardAnimationHandler();
				tfRewardAnimationHandler.awardAnimation("reward_bucks_anim",
						bucksStr, (GameUIManager.screenWidth/2.0F), ((GameUIManager.screenHeight/2.0F)-10.0F), "bucks");
	}
	
	/**
	 * Coin counterpart of deductBucks, with the coin reward animation and "coins" type.
	 */
	public void deductCoins(int amount)
	{
		//Show Coins deducted Animation
				String coinsStr = "-" + amount;
				TFRewardAnimationHandler tfRewardAnimationHandler = new TFRewardAnimationHandler();
				tfRewardAnimationHandler.awardAnimation("reward_coin",
						coinsStr, (GameUIManager.screenWidth/2.0F), ((GameUIManager.screenHeight/2.0F)-10.0F), "coins");
	}
	
	/**
	 * The argument true picks the bucks version of the dialog. Dismissing it restores the current
	 * fish's bitmap and starts a random animation if one is available, so fish must still be set
	 * when the dialog closes.
	 */
	public void showBucksCurrencyDialog()
	{
		isEvolutionPriceDeducted = false;
		
		TapFishUtil.showNoCurrencyDialog(true, new DialogNotificationAdapter() {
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
				BubbleFishListener.this.fish.setNormalBitmap();
				Animation tempAnimation = FishAnimation.getInstance().getRandomAnimation(BubbleFishListener.this.fish);
				if(tempAnimation != null)
				BubbleFishListener.this.fish.startAnimation(tempAnimation);
				}
		});
	}
	/**
	 * Same as showBucksCurrencyDialog with false, for coins.
	 */
	public void showCoinsCurrencyDialog()
	{
		isEvolutionPriceDeducted = false;
		TapFishUtil.showNoCurrencyDialog(false, new DialogNotificationAdapter() {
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
					BubbleFishListener.this.fish.setNormalBitmap();
					Animation tempAnimation = FishAnimation.getInstance().getRandomAnimation(BubbleFishListener.this.fish);
					if(tempAnimation != null)
					BubbleFishListener.this.fish.startAnimation(tempAnimation);
					}
			});
	}
	
	private void logFlurryEventClickPopUpYesButton(String price,int id,String name, boolean isSpeedUpPopup){

		// price arrives as amount and currency, e.g. "20 bucks"; isSpeedUpPopup picks the speed-up
		// or the guaranteed-evolve analytics event.
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null) {
			BubbleFishEvent event = (BubbleFishEvent) eventHandler.getActiveEvent();
			if(event != null) {
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null) {
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if(eventId != null && eventName != null) {
						if(isSpeedUpPopup){
							FlurryHandler.logFlurryEventBubbleFestivalSpeedUp(eventId, eventName, price, id+"", name);
						} else {
							FlurryHandler.logFlurryEventBubbleFestivalGuaranteeEvolve(eventId, eventName, price, id+"", name);
						}
					}
				}
			}
		}
	}
	
	/*
	 * Method to Log Flurry Event for Final Stage
	 */
	private void logFinalStageFlurry(StoreVirtualItem fishItem) {
		// Logs the fish's coin price, or its bucks price when coins is 0. For example, coins 0 and
		// bucks 15 logs "15". Nothing is logged unless the event item has both an id and a name.
		float coins = fishItem.getCoins();
		String eventId = null;
		String eventName = null;
		// fetch event id and Name for Bubble Fish Festival Event
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null) {
			BubbleFishEvent event = (BubbleFishEvent) eventHandler.getActiveEvent();
			if(event != null) {
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null) {
					eventId = eventModel.getId();
					eventName = eventModel.getName();
				}
			}
		}
		if (eventId != null && eventName != null) {
			if (coins == 0) {
				FlurryHandler.logFlurryEventBubbleFestivalFinalStage(eventId, eventName,fishItem.getBucks()+"", fishItem.visible_id,fishItem.getName());
			} else {
				FlurryHandler.logFlurryEventBubbleFestivalFinalStage(eventId, eventName,fishItem.getCoins()+"", fishItem.visible_id,fishItem.getName());
			}
		}
	}
	
	/*
	 * Method to Log Flurry Event for Actions
	 */
	private void logActionFlurry(String actionId, String actionName, boolean isPopped) {
		// Logs the action by id and name. When isPopped is true and the current fish matches all
		// three free-fish ids, it also logs that the free fish was popped.
		String eventId = null;
		String eventName = null;
		// fetch event id and Name for Bubble Fish Festival Event
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null) {
			BubbleFishEvent event = (BubbleFishEvent) eventHandler.getActiveEvent();
			if(event != null) {
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null) {
					eventId = eventModel.getId();
					eventName = eventModel.getName();
				}
				if (eventId != null && eventName != null && actionId != null && actionName != null) {
					FlurryHandler.logFlurryEventBubbleFestivalAction(eventId, eventName, actionId, actionName);

					// Log pop fish action if Z fish is popped
					if (isPopped) {
						int[] ZFishItemId = event.getFreeFishSpecialItem();
						if (fish != null && ZFishItemId != null && ZFishItemId.length > 2
								&& fish.getStoreId() == ZFishItemId[0]
								&& fish.getCategoryId() == ZFishItemId[1]
								&& fish.getVirtualItemId() == ZFishItemId[2]) {

							FlurryHandler.logFlurryEventBubbleFestivalFishZPopped(eventId, eventName);
						}
					}
				}
			}
		}			
	}
	
}
