/*
 * Drops a food pellet at a chosen point and sends one hungry fish to eat it, then handles what
 * happens once the fish arrives. The constructor starts a sink animation to a random spot near the
 * bottom of the screen. When that ends, a stationary hold starts, and when the hold ends the
 * pellet is removed from the tank. Each update() looks for the nearest eligible fish until one is
 * claimed, while no food brick exists. The fish's arrival listener records the feeding, removes
 * the pellet and, when no hungry fish remain, gives the neighbour-visit or own-tank rewards on the
 * UI thread.
 */
package com.zaldano.dreamfishseasons.food;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Random;

public class Food extends Sprite{
	
	private Random random = new Random();
	/**
	 * Set once a fish has been sent toward this pellet, so update() stops searching for later
	 * pellets.
	 */
	private boolean detected = false;
	
	DialogNotification pointerClick = new DialogNotification()
	{
		@Override
		public void onClose(){
			DialogManager.getInstance().hide();	
		}

		@Override
		public void onOk(){
			DialogManager.getInstance().hide();	
		}

		@Override
		public void onCancel(){		
		}
	};
	
	public Food(Bitmap animationPics, float x, float y){
		
		super(animationPics, x, y, 0);
		setAnchor(0.0f);
		Point point = new Point();
		// Shifts the landing x randomly left or right by 0 to 49 pixels, chosen by a coin flip on
		// an even or odd random number.
		point.x = (int) (Math.abs(random.nextInt()) % 2 == 0 ? x + Math.abs(random.nextInt())%50 : x - Math.abs(random.nextInt())%50);
		
		// A random value from 0 to 3 picks the size: 0 or 2 gives scale 0.3, and 1 or 3 gives
		// scale 0.4.
		float orientation = Math.abs(random.nextInt()) % 4;			
		if(orientation == 0 || orientation ==2){			
			setScale(0.3f);
		}
		else{
			setScale(0.4f);
		}
		setSpeed(.8f);
		// Lands 20 to 59 pixels above the bottom edge; for a screen height of 800 that is y 741 to
		// 780.
		point.y = (int) (GameUIManager.screenHeight - 20 - (Math.abs(random.nextInt()) % 40));
		// Keeps the pellet from rising: a pellet dropped at y 790 with a target of 760 sinks to
		// 795 instead.
		point.y = point.y < y ? (int)y + 5 : point.y;
		TranslateAnimation loadFoodNewXY = new TranslateAnimation(x, y, point.x, point.y);
		loadFoodNewXY.setAnimationListener(new AnimationListener(){

			@Override
			public void onEnd(AnimationEvent ae) {
				Sprite sprite = ae.getSprite();
				// After landing, a translate with the same start and end holds the pellet in place
				// for 3*1000; its end removes the pellet if no fish has eaten it.
				TranslateAnimation foodTimeOutAnimation = new TranslateAnimation(sprite.getCurrentX(), sprite.getCurrentY(), sprite.getCurrentX(), sprite.getCurrentY(), 3*1000, true);
				foodTimeOutAnimation.setAnimationListener(new AnimationListener(){
				@Override
				public void onEnd(AnimationEvent ae) {
						Food food = (Food)ae.getSprite();				
						TankManager.getInstance().removeFoodFromTank(food);
					}
					@Override
					public void onStart(AnimationEvent ae) {
					}	
				});
				sprite.startAnimation(foodTimeOutAnimation);
			}

			@Override
			public void onStart(AnimationEvent ae) {
			}
			
		});	
				
		this.startAnimation(loadFoodNewXY);
	}	
		
	@Override
	public void update(float deltaTime){
		super.update(deltaTime);		
		
		// Pellets are ignored by fish while a food brick is in the tank.
		if(!detected &&  !TankManager.getInstance().isFoodBrickExists()){
			
			int foodX = (int)getCurrentX();
			int foodY = (int)getCurrentY();
			
			ArrayList<Fish> fishList = TankManager.getInstance().getAllFishes();
			if(fishList != null && fishList.size() != 0){
					
							Fish nearestFish = null;
							// The search starts at the screen width, so a fish at least that far
							// from the pellet is never chosen; with width 800, fish at distances
							// 300 and 120 give 120.
							double prev = GameUIManager.screenWidth;
							synchronized (this) {
								for(int index = 0; index < fishList.size(); index++){
									Fish fishI = fishList.get(index);
									
									// Only fish with fishState HUNGRY that are not already chasing food
									// (animationState FEEDING) can be chosen. This keeps two pellets
									// from claiming the same fish.
									if(fishI != null && fishI.fishState == FishGameConstants.HUNGRY  && fishI.animationState != FishGameConstants.FEEDING){
										int foodDistanceX = (int)(foodX - fishI.getCurrentX());
										int foodDistanceY = (int)(foodY - fishI.getCurrentY());
							
										double distanceToFood = Math.sqrt(((foodDistanceX)*(foodDistanceX)) + ((foodDistanceY)*(foodDistanceY)));
							
										if(distanceToFood < prev){
											nearestFish =  fishI;
											prev = distanceToFood;
										}		
									}		
								}
							
						// Claiming the fish sets its state to FEEDING, so later pellets skip it in
						// the loop above.
						if(nearestFish != null){
							detected = true;
							// The fish keeps a reference to this pellet so its arrival listener
							// can hide and remove it.
							nearestFish.foodPacket = this;
							int fishX = (int)nearestFish.getCurrentX();
							int fishY = (int)nearestFish.getCurrentY();
							int targetX = (int)this.getCurrentX();
							// Aims 20 pixels below the pellet's top edge.
							int targetY = (int)this.getCurrentY()+20;
			
							// A fish coming from the left stops one scaled body width short. With
							// width 100 and scale 0.5, targetX moves 50 pixels left, so the fish's
							// front meets the pellet.
							if(fishX < targetX){
								targetX = (int) ((float)targetX - ((float)nearestFish.getCurrentBitmap().getWidth() * nearestFish.getScaleX()));
							}
							nearestFish.startAnimation(FishAnimation.getInstance().getMovingAnimation(nearestFish, fishX, fishY, targetX,targetY));
							nearestFish.setSpeed(8.0f);
							nearestFish.isMovingFast = true;
							nearestFish.animationState = FishGameConstants.FEEDING;
							// The listener is attached after startAnimation, to the animation the
							// fish is now running, so it fires when the fish reaches the pellet.
							nearestFish.getAnimation().setAnimationListener(new AnimationListener(){
								@Override
								public void onEnd(AnimationEvent ae) {
								Fish fish = (Fish)ae.getSprite();
				
								// Quest info has the form store-category-item, built from the
								// fish's ids.
								final String info = new StringBuilder().append(fish.getStoreId()).append("-").append(fish.getCategoryId()).append("-").append(fish.getVirtualItemId()).toString();

								((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable() {
										public void run() {
											TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFeedFish, info);
											if (TankManager.getInstance().getCurrentTank() != null)
												TankManager.getInstance().getCurrentTank().getTankHappiness();
										}});
							
								// Records the feed time, makes the fish ALIVE, removes the pellet,
								// resumes random swimming at normal speed and saves the fish to
								// the database.
								fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
								fish.foodPacket.setVisible(false);
								fish.fishState = FishGameConstants.ALIVE;
								TankManager.getInstance().removeFoodFromTank(fish.foodPacket);
								fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
								fish.setSpeed(1);									
								TapFishDataHelper.getInstance().updateFish(fish);	
				
								// Rewards are only given when this feeding leaves no hungry fish
								// in the tank.
								if(TankManager.getInstance().getHungryFishCount() == 0){
									
									((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {public void run() {
										// Neighbour path: rewards are counted in shared
										// preferences and limited by
										// NEIGHBOR_MAXIMUM_OPERATION_COUNT and a 2*3600 window
										// after the stored done time.
										if(SocialManager.getInstance().neighborShowing){
													TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();																										
													long operationTime = prefs.getLong("NEIGHBOR_TOTAL_OPERATION_DONE_TIME", 0);
													int operationCount = prefs.getInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", 0);
													
													// A reward is given only when the current time is
													// past the stored time plus 2*3600 and the count is
													// below the maximum.
													if(GameTimeUtil.getInstance().getCurrentTime() > (operationTime + 2*3600) && operationCount < FishGameConstants.NEIGHBOR_MAXIMUM_OPERATION_COUNT)
													{
														operationCount++;
														// Reaching the maximum stores the current time,
														// which starts the 2*3600 window. With a maximum of
														// 5, the feeding that raises the count from 4 to 5
														// stores it.
														if(operationCount == FishGameConstants.NEIGHBOR_MAXIMUM_OPERATION_COUNT)
															prefs.putLong("NEIGHBOR_TOTAL_OPERATION_DONE_TIME", GameTimeUtil.getInstance().getCurrentTime());														
														
														prefs.putInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", operationCount);
														// Each rewarded neighbour feeding adds 2 coins and 1
														// XP to the stored neighbour totals; the animation
														// shows the running coin total.
														prefs.putInteger("NEIGHBOR_COINS", prefs.getInteger("NEIGHBOR_COINS",0) + 2);
														prefs.putInteger("NEIGHBOR_XPS", prefs.getInteger("NEIGHBOR_XPS",0) + 1);
														
														new TFRewardAnimationHandler().awardAnimation("reward_coin", prefs.getInteger("NEIGHBOR_COINS",0)+"", GameUIManager.screenWidth/2.0f,GameUIManager.screenHeight/2.0f, "coins");
														
														if ((Activity) BaseActivity.getContext() != null)
														{				
															TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_feeding_neighbor"));
														}
													}
													else
													{
														if ((Activity) BaseActivity.getContext() != null)				
															TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_visiting_neighbor_done"));
													}
													
													if(TapFishBaseActivity.getActivity() != null)
														TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
													
													
												SocialManager.getInstance().neighborModel.setFeedTime(GameTimeUtil.getInstance().getCurrentTime());										
											}
										else{
											// Own-tank path: confetti, then a message that depends
											// on whether the tutorial is complete, then one coin
											// and a user save.
											new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
												
											// The message is skipped while a neighbour visit is in
											// progress or while the game is being restored.
											if(!SocialManager.getInstance().neighborShowing && !SocialManager.getInstance().neighborInProgress){
												if (TapFishBaseActivity.getActivity()!= null && !TapFishBaseActivity.getActivity().getRestoreGame()){
													if((Activity) BaseActivity.getContext() != null){
															if (TutorialController.getInstance().isTutorialComplete())
																TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_feed_fish"));
															else
															{
																if (TutorialController.getInstance().isInfeedingTutorial()){
																	TutorialController.getInstance().stopFeedingAnimation();
																}
																TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tutorial_inf_xp"));
															}
													}
												}
											}
											new  TFRewardAnimationHandler().awardAnimation("reward_coin", "1", GameUIManager.screenWidth/2.0f,GameUIManager.screenHeight/2.0f, "coins");
										//** Save User Data **//
											UserManager.getInstance().updateUser();
										if(TapFishBaseActivity.getActivity() != null)
											TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
										}
									}});//end of UI change
									// This runs on the calling thread, outside the UI runnable, so
									// a neighbour visit also gets confetti.
									if(SocialManager.getInstance().neighborShowing)
										new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
								}
								}
						
							@Override
							public void onStart(AnimationEvent ae){		        
							}						
						});
					}			
				}
			}
		}//end of foodBrickExists
	}	
	
}
