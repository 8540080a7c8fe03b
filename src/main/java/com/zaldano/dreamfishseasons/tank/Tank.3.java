package com.zaldano.dreamfishseasons.tank;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.TextureManagerWithRefPull;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveBubbleAnimationLayer;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.food.Food;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.TouchManager;
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds one tank's sprites, layers and item types while it is loaded; unloadTank releases
 * everything this class loaded or registered.
 */
public class Tank {
	
	protected int tankId = 0;
	private String name = "Tank 1";
	//filed to control love time
	private long lastLoveTime = 0;

	protected TextureManager textureManager = null;
	private Random random = null;
	
	private Sprite backgroundSprite = null;
	private Sprite bubbles = null;
	private Sprite water = null;
	
	private TranslateAnimation bubbleAnimation = null;
	private TranslateAnimation waterAnimation = null;
	
	
	private boolean isFoodBrickExists = false;
	private FoodBrick foodBrick = null;
	private ArrayList<Food> foodListToRemove = null;
	public ArrayList<TFClam> queuedClams = null;
	private Layer foodLayer = null; 
	private Layer textLayer = null;
	private Layer gameLayer = null;
	private Layer foodBrickLayer = null;
	private Layer fishLayer = null;
	private Layer handPointingLayer = null;
	private Layer rewardAnimationLayer = null;
	private Layer sellTutorialFishLayer = null;
	private Layer clamLayer = null;
	private Layer subLayer = null;
	private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;

	public ModelManager modelManager = null;
	private TouchManager touchManager = null;
	
	public FreeClamTimeCheck freeClamScheduleEvent = null;
	
	private int plantCount = 0; 
	protected int decorationCount = 0; 
	
	public ArrayList<StoreVirtualItem> fishTypes = null;
	public ArrayList<StoreVirtualItem> plantTypes = null;
	public ArrayList<StoreVirtualItem> decorationTypes = null;
	public StoreVirtualItem backgroundVirtualItem = null;
	private ArrayList<StoreVirtualItem> fishVirtualItemsToRecycle = null;


	public StoreVirtualItem showerVirtualItem = null;

	private boolean isFromLoveAction = false;
	protected ArrayList<Sprite> decorationsAndPlantsList = new ArrayList<Sprite>();

	private DirtManager dirtManager;

	/**
	 * Saves the tank, then tears it down. Saving comes before the clears, so the stored state
	 * reflects the tank as the user left it.
	 */
	public void unloadTank(){
		dirtManager.removeDirt();

		// Sets the shower item and category first, so the following updateTank stores them.
		if(null != showerVirtualItem)
			setShowerItemAndCategory(showerVirtualItem);
		
		TapFishDataHelper.getInstance().updateTank(this);
		
		AnimationsManager.showerLayer.clearPreviousShowerAnimation();
		
		removeBackground();
		fedAllHungryFish();
		plantCount = 0;
		decorationCount =0;
		
		// layer clean up:
		gameLayer.clear();
		foodBrickLayer.clear();
		foodLayer.clear();
		fishLayer.clear();
		Log.i("fishName","FishName : fishlaye::CLEAR");
		textLayer.clear();
		subLayer.clear();
		clamLayer.clear();
		modelManager.clear();
		touchManager.clear();
		bubbleAnimationLayer.clear();
		handPointingLayer.clear();
		rewardAnimationLayer.clear();
		sellTutorialFishLayer.clear();
		
		
		//Checks if the Activity is TapFishFolkloreActivity, then unregister the fish bitmaps only when the Activity is not paused.
		if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			if(!((TapFishFolkloreActivity) TapFishBaseActivity.getActivity()).isActivityPaused)
			{
				unRegisterBitmaps(fishTypes);
			}
		}
		else
		{
			unRegisterBitmaps(fishTypes);
		}
		unRegisterBitmaps(plantTypes);
		unRegisterBitmaps(decorationTypes);
		
		// The lists are emptied before being nulled, so any other holder of the same list objects
		// sees them empty.
		if(fishTypes != null)
			fishTypes.clear();
		if(plantTypes != null)
			plantTypes.clear();
		if(decorationTypes != null)
			decorationTypes.clear();
		
		ArrayList<TFClam> clams = getClams();
		
		if(clams != null) {
			// One queued clam is dropped from the front for each clam removed, so the queue
			// shrinks by at most the number of clams on screen.
			for (TFClam clam: clams) {
				clamLayer.remove(clam);
				
				if (queuedClams != null && queuedClams.size() > 0)
				{
					queuedClams.remove(0);
				}
				
				TFClam.isClamTapped = false;
			}
			
			// The submarine is removed only when a clam list exists.
			if(getSubmarine() != null) {
				subLayer.remove(getSubmarine());
			}
		}
		
		EventManager.getInstance().isClamAnimationDone = true;
		
		((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);
				PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
			}
		});
		
		fishTypes = null;
		plantTypes = null;
		decorationTypes = null;
		foodBrick = null;
		water = null;
		bubbles = null;
		waterAnimation = null;
		bubbleAnimation = null;
		backgroundSprite = null;
		backgroundVirtualItem = null;

		// Event version 4 is taken to be a deep dive event, and the cast depends on that. Its free
		// clam timer must be dropped so it does not fire for an unloaded tank.
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
			if(deepDiveEvent != null) {
				deepDiveEvent.getTimedEventScheduler().removeTimedEvent(freeClamScheduleEvent);
			}
		}

		removeBackground();
		fedAllHungryFish();
		decorationsAndPlantsList.removeAll(decorationsAndPlantsList);
		modelManager.onDestroy();
		touchManager.onDestroy();

		//clear all the Bitmap references held by TextureManagerWithRefPull.
		TextureManagerWithRefPull.getInstance().clearBitmapRef();

		TapFishUtil.callSystemGCAndFinalization();
		TapFishSoundManager.getInstance().stopAllTickSounds();
	}

	/**
	 * Null input does nothing and skips the GC call. Frames from every item are gathered and
	 * unregistered in one call.
	 */
	private void unRegisterBitmaps(ArrayList<StoreVirtualItem> vaControllers) {
		ArrayList<Bitmap> allBitmapFrames = null;
		
		if(vaControllers != null) {
			for(StoreVirtualItem virtualItem : vaControllers) {
				final int startFrame = 1;
				// Frames 1 to 3 are used by default. Animatable items use 1 to getAnimationCount
				// instead, e.g. a count of 6 gives frames 1 to 6.
				int endFrame = 3;
				
				if(virtualItem.isAnimatable()) {
					endFrame = virtualItem.getAnimationCount();
				}
				
				if(textureManager.bitmapFramesExist(virtualItem, startFrame, endFrame)) {
					if(allBitmapFrames == null) 
						allBitmapFrames = new ArrayList<Bitmap>();
					final ArrayList<Bitmap> bitmapFrames = textureManager.getBitmapFrames(virtualItem, startFrame, endFrame);
					if(bitmapFrames != null) {
						allBitmapFrames.addAll(bitmapFrames);
					}
					//unregistringTricks for fish
					String isTrainableStr = virtualItem.getAttribute("_is_trainable");
					if(isTrainableStr != null && isTrainableStr.equalsIgnoreCase("1")) {
						final String trickCount = virtualItem.getAttribute("_no_of_trick_frames");
						int trickNo = 0;
						if(trickCount != null && !trickCount.equals("")) {
							// A value that is not a number makes parseInt throw a
							// NumberFormatException, which is not caught here.
							trickNo = Integer.parseInt(trickCount);
						}
						if(trickNo != 0) {
							for(int i =1;i<=trickNo;i++) {
								// Trick frames are keyed as name + "_tricks/" + index, from 1 to
								// the trick count.
								final String key= virtualItem.getName()+"_tricks/"+i;
								final Bitmap tempBitmap = textureManager.getBitmapByKey(key);
								allBitmapFrames.add(tempBitmap);
							}
						}
					}
				} else {
					
					if(allBitmapFrames == null) 
						allBitmapFrames = new ArrayList<Bitmap>();
					
					// With no numbered frames registered, only the single frame "2" is released.
					final Bitmap bitmap = textureManager.getBitmap(virtualItem, "2");
					allBitmapFrames.add(bitmap);
				}
			}
			
			if(allBitmapFrames != null) {
				textureManager.unRegisterBitmaps(allBitmapFrames);
			}
			
			TapFishUtil.callSystemGCAndFinalization();
		}
		
		
	}
	
	/**
	 * Pushes nearby fish away from the touch point. The touch area is a square of 2 * SENSITIVITY
	 * (200 px) centred on x, y.
	 */
	public void disperseFish(int x, int y) {
		int SENSITIVITY = 100;
		try {
			Rect touchRect = new Rect(x-SENSITIVITY,y-SENSITIVITY,x+SENSITIVITY,y+SENSITIVITY);
			for(GameHandler child:fishLayer.getChildren()) {
				if(child instanceof Fish) {
					Fish fish = (Fish)child;
					
					// Fish that are selected, showing a trick, or in state 2 are left alone.
					if(!fish.isSelected && !fish.getShowTrick() && fish.fishState != 2) {
						Rect sprite = fish.getRect();
						if(Rect.intersects(sprite, touchRect)) {
							Point currentPoint = new Point();
							Point destinationPoint = new Point();
							currentPoint.x = (int)fish.getCurrentX();
							currentPoint.y = (int)fish.getCurrentY();
							// Turns the fish so it faces away from the touch. Direction 1 moves
							// toward +x. E.g. a touch at x=300 and a fish at x=250 facing 1
							// becomes direction 0, so the fish heads to x=150.
							if(fish.getDirection() == 1) {
								if(currentPoint.x < x) 
									fish.setDirection(0);
							} else {
								if(currentPoint.x > x)
									fish.setDirection(1);
							}
							
							destinationPoint.x = fish.getDirection() == 1? currentPoint.x+SENSITIVITY: currentPoint.x- SENSITIVITY;
							// A fish at or below the touch y moves down 100; a fish above it moves
							// up 100.
							destinationPoint.y = currentPoint.y >= y? currentPoint.y+SENSITIVITY: currentPoint.y-SENSITIVITY;
							
							// keep bubble fish inside the screen
							if(fish.isBubbleFish()==1){
								// Bubble fish keep margins of 88 px on the right, 70 px at the top
								// and 40 px at the bottom, and are pulled back inside when a
								// target falls outside them.
								if(destinationPoint.x+88>GameUIManager.screenWidth){
									destinationPoint.x=destinationPoint.x-88;
									fish.setDirection(0);
								}
								if(destinationPoint.y-70<0){
									destinationPoint.y=destinationPoint.y+70;
								}else if(destinationPoint.y+40>GameUIManager.screenHeight){
									destinationPoint.y=destinationPoint.y-40;
								}
							}
							fish.startAnimation(FishAnimation.getInstance().getMovingAnimation(fish, currentPoint.x, currentPoint.y, destinationPoint.x, destinationPoint.y));
							// The fast speed scales with screen aspect, so the burst looks the
							// same on every screen size.
							fish.setSpeed(4.0F*GameUIManager.getAspectRatioX());
							fish.isMovingFast = true;
							((TranslateAnimation)fish.getAnimation()).setBitmapFrameChangeDuration(random.nextInt(3)+2);
						}
					}
				}
			}
		} catch(Exception e) {
			// An exception stops the loop, so fish after the failing one are not dispersed.
			GapiLog.e("Tank", e);
		}
	}
	
	public void disperseFish(TouchEvent event) {
		// Only ACTION_DOWN counts, so a drag does not disperse fish again on every move.
		if(event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int)event.getMotionEvent().getX();
			final int y = (int)event.getMotionEvent().getY();
			disperseFish(x, y);
		}
	}
	
	public void startRandomAnimation() {
		for(GameHandler child:fishLayer.getChildren()) {
			if(child instanceof Fish) {
				Fish fish = (Fish)child;
				
				// Only fish in state 1 that are not selected get a new random animation.
				if(!fish.isSelected && fish.fishState == 1)
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}
		}
	}
	
	
	
	public void showDirt() {
		dirtManager.showAndAddDirt();

	}
	public void removeDirt() {
		dirtManager.removeDirt();

	}
	
	
	// get methods...
	public int getTankId() {
		return tankId;
	}
	
	public boolean isTankDirty() {
		return dirtManager.isTankDirty();

	}
	
	
	public void feedTouch(TouchEvent event) {
		// Food is dropped once per finger down, never on move or up.
		if(event.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int)event.getMotionEvent().getX();
			final int y = (int)event.getMotionEvent().getY();

			final Bitmap bitmap = textureManager.getBitmap("foodparticles");
			final Food food = new Food(bitmap, x, y);
			foodLayer.add(food);
		}
	}
	
	/**
	 * function performs all actions related to love 
	 * in this function we manage love and bublle popping animation 
	 */
	public void loveTouch() {
		// Love is allowed once per 10800 units of game time. lastLoveTime starts at 0, so the
		// first love is accepted whenever the game time is above 10800.
		if(GameTimeUtil.getInstance().getCurrentTime() > (lastLoveTime + 10800L) ) {
			lastLoveTime = GameTimeUtil.getInstance().getCurrentTime();
			
			//hearts confetti
			final Thread t = new Thread() {
				@Override
				public void run() {
					new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.heartsConfetti);
				}
			};
			t.start();
			
			//check for bubbleFishEvent
			if(EventHandler.getInstance() != null){
				// get current active Event
				Event currentActiveEvent = EventHandler.getInstance().getActiveEvent();
				boolean isCurrentlyActive = EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());

				// Event version 5 is taken to be the bubble fish event, and bubbleFishLoveAction
				// casts to it.
				if(currentActiveEvent != null && EventHandler.getInstance().getEventVersion() == 5 && isCurrentlyActive){
					bubbleFishLoveAction();
				}
			}
			
			//coins
			new TFRewardAnimationHandler().awardAnimation("reward_coin", "25",
					(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "coins");
			//XP
			new TFRewardAnimationHandler().awardAnimation("xp_star", "2",
					(GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "_xp");
			
			UserManager.getInstance().updateUser();
			
			//Show Popup
			if(BaseActivity.class.getName().equals(TapFishBaseActivity.getActivity().getClass().getName())) {
				final TapFishBaseActivity tfBaseActivity = (TapFishBaseActivity)BaseActivity.getContext();
				
				if(tfBaseActivity != null) {
					if(TutorialController.getInstance().isTutorialComplete()) {
						TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_love_done"));
					} else {
						TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tutorial_love_xp"));
					}
				}
			}
			
			//Update Tank
			TapFishDataHelper.getInstance().updateTank(this);
			
			//logQuest
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeLoveFish, null);
			
		} else {
			//love is refused
			if(TapFishBaseActivity.getActivity() != null) {
				TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_love_refused"));
			}
		}
	}
	
	/**
	 * Here bubble pop animation and love action related to bubblefish event is added.
	 */
	private void bubbleFishLoveAction(){
		BubbleFishEvent bubbleFishEvent = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();

		boolean isEventTimeEnded = false;
		// check for event time
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null){
			isEventTimeEnded = eventHandler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());
		}

		// if love is performed after the given spec interval
		if( !isEventTimeEnded && GameTimeUtil.getInstance().getCurrentTime() > (BubbleFishManager.getInstance().getLastBubbleLoveTime() + 10800L)) {

			int operationType = 2;
			// check if any bubbles are already blinking
			if(BubbleFishManager.getInstance().isBubbleZBlinking(operationType)){
				//if bubbles are blinking show a dialog telling to bubble pop 
				
				TFEventDialog dialog = new TFEventDialog();
				String EventFishName = BubbleFishManager.getInstance().getEventFishName();
				dialog.show(null, "Pop the blinking bubble around the "+EventFishName+
						" before getting another one!", "OK", new TFEventDialogListener(){
					@Override
					public void actionOnButton() {

					}
				});
			}else{
				// if not blinking then reset love time and drop no of event fish 
				BubbleFishManager.getInstance().setLastBubbleLoveTime(GameTimeUtil.getInstance().getCurrentTime());
				final int noOfBubbleFishToDrop = bubbleFishEvent.getNoOfFishDropAfterLove();

				for(int i=0;i<noOfBubbleFishToDrop;i++){
					// The flag is set before every call, so each dropped fish is flagged as coming
					// from love.
					isFromLoveAction = true;
					addFreeSpecialItemInTank();
				}
			}
		}
	}
	
	//Recycle all recycleable Fish Items
	private void recycleAllNonUsesFish(){
		// Releases frames 1, 2, 3 and "selected" of each item, then empties the list so they are
		// not released twice.
		for(StoreVirtualItem item:fishVirtualItemsToRecycle){
			TextureManager.getInstance().releaseCachedResources(item,"1","2","3","selected");
		}
		fishVirtualItemsToRecycle.clear();
	}
	public void arrangeWorld(){

	}
	public void removeFromTank(Sprite sprite){
		
		// Plants and decorations are tracked in a separate list as well, which has to stay in step
		// with gameLayer.
		if(sprite instanceof Plant || sprite instanceof Decoration){
			decorationsAndPlantsList.remove(sprite);
		}

		gameLayer.remove(sprite);
	}
	
	public void removeFromClamLayer(Sprite clam) {
		clamLayer.remove(clam);
	}
	
	public void removeFromSubLayer(Sprite submarine) {
		subLayer.remove(submarine);
	}
	
	public void removeFishFromTank(Fish fish){
		fishLayer.remove(fish);
	}
	
	public void removeFoodBrick(){
		if(foodBrick != null) {
			foodBrickLayer.remove(foodBrick);
			TapFishDataHelper.getInstance().deleteFoodBrick(foodBrick);
			
		}
		
		// The layer and the flag are reset even when there is no brick.
		foodBrickLayer.clear();
		foodBrick = null;
		isFoodBrickExists = false;
	}
	
	public void removeFoodFromTank(Food food){
		// Food is only queued here. The no-argument overload removes it, so a caller iterating the
		// food layer does not change it mid-loop.
		foodListToRemove.add(food);
	}
	
	public void removeFoodFromTank(){
		for(Sprite sprite:foodListToRemove){
			foodLayer.remove(sprite);
		}
		foodListToRemove.clear();
	}
	
	public String getName() {
		return name;
	}
	
	//get tank happiness
	public int getTankHappiness(){
		// Happiness is the plain sum of seven percentage parts. Every call also logs a happiness
		// quest action with that sum.
		int tankHappiness =(getTemperaturePercentage() + getHungerPercentage()  +	getCleanlinessPercentage()+
				getDailyVisitPercentage() + getLovePercentage() +getDecorationPercentage() +
				getPlantPercentage());
		String happinessString = String.valueOf(tankHappiness);
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionIncreaseHappiness, happinessString);
		return tankHappiness;
	}

	
}
