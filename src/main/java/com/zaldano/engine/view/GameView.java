/*
 * Full-screen game surface that runs the tank's render thread and routes every touch through
 * reward, popup, item-dropping, drag/zoom and fish-dispersal logic. When the surface is created it
 * starts a GameThread built on the holder and this view, and stops and joins it when the surface
 * is destroyed. The GameHandler methods forward update, draw, destroy and collision calls to the
 * current model, touch and collision managers. A touch first passes through event-popup dismissal
 * and a timed coin/XP reward. It then goes to the menu state's item drop or feeding, and finally
 * to the touch manager, the inner drag/pinch listener or a tap sound with fish dispersal, stopping
 * at the first that consumes it.
 */
package com.zaldano.engine.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.soundmanager.SoundManager;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmPowerpopPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmSpeedupPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.GuaranteeTransformPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ReadyPopup;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.MysteryFishHandler;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.ui.HelpSplash;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.collision.CollisionManager;
import com.zaldano.engine.collision.handlers.CollisionHandler;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.touch.TouchManager;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.handlers.TouchHandler;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.HashMap;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, GameHandler, CollisionHandler, TouchHandler {
	
	/**
	 * Scene holder that receives update, draw and destroy calls; drags and pinches change its
	 * origin and canvas scale.
	 */
	private ModelManager modelManager = new ModelManager();
	private CollisionManager collisionManager = new CollisionManager();
	private TouchManager touchManager = new TouchManager();
	/**
	 * Drag/pinch listener; GameView.onTouchEvent seeds its first touch point before it runs.
	 */
	private MyTouchLisener myTouchLisener = new MyTouchLisener();
	public GameThread gameThread = null;
	/**
	 * When true, two-finger pinches inside the listener change the canvas scale.
	 */
	private boolean scaleable = false;
	/**
	 * True from the listener's ACTION_DOWN until its ACTION_UP; while set, touches bypass the
	 * touch manager.
	 */
	private boolean dragSelected = false;
	/**
	 * Inclusive clamp range for the canvas scale applied by setCanvasScale.
	 */
	private float minScale = 0.5f, maxScale = 1.5f;
	/**
	 * Current canvas scale, starting at maxScale; each pinch step adds to this value before it is
	 * clamped.
	 */
	private float modelManagerCanvasScale = maxScale;
	/**
	 * Marks that a pinch changed the scale during the current gesture; ACTION_UP turns it into
	 * scaleModelmanager.
	 */
	private boolean zoomingDone = false;
	/**
	 * Set on ACTION_UP after a gesture that zoomed; nothing in this class clears it.
	 */
	public boolean scaleModelmanager = false;	
	/**
	 * Target origin computed by a one-finger drag; it reaches the model manager only when
	 * actionOnDrag is called.
	 */
	Point NewPosition = new Point();
	/**
	 * Set once a drag has moved at least 5 pixels on either axis; nothing in this class resets it.
	 */
	public boolean isDraged = false;
	
	public boolean isShiftable() {
		return shiftable;
	}

	/**
	 * Applies the drag target stored in NewPosition as the model manager's origin; dragging alone
	 * only records the target.
	 */
	public void actionOnDrag(){

		modelManager.setOrigin(NewPosition);

	}
	

	/**
	 * Enables one-finger dragging inside the listener's ACTION_MOVE handling.
	 */
	public void setShiftable(boolean shiftable) {
		this.shiftable = shiftable;
	}

	private boolean shiftable = false;

	/**
	 * Density applied to the screenshot canvas; -1 means unset and the canvas keeps its default
	 * density.
	 */
	private int canvasDensity = -1;
	
	/**
	 * Reads the time from the running game thread, so it needs surfaceCreated to have run first;
	 * before that gameThread is null.
	 */
	public long getGameTime() {
		return gameThread.getGameTime();
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	/**
	 * The three manager setters swap references while holding this view's lock, but the getters
	 * and the touch path read the fields without it.
	 */
	public void setModelManager(ModelManager modelManager) {
		synchronized (this) {
			this.modelManager = modelManager;
		}
	}

	public CollisionManager getCollisionManager() {
		return collisionManager;
	}

	public void setCollisionManager(CollisionManager collisionManager) {
		synchronized (this) {
			this.collisionManager = collisionManager;
		}
	}	

	public TouchManager getTouchManager() {
		return touchManager;
	}

	public void setTouchManager(TouchManager touchManager) {
		synchronized (this) {
			this.touchManager = touchManager;
		}
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A size change only requests a redraw; the thread started in surfaceCreated keeps
		// running.
		invalidate();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A null argument array is passed explicitly so the varargs call receives null rather than
		// an empty array.
		Object[] nullObjArr=null;
		// Every configuration change shows the prestitial popup before the superclass handles the
		// change.
		PopUpManager.getInstance().show(PrestitialPopup.class,nullObjArr);	
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * To initialize the variables
	 * 
	 * @param context
	 * @param attrs
	 */
	public GameView(Context context, AttributeSet attrs) {
		// Registering as the holder callback is what makes surfaceCreated and surfaceDestroyed
		// start and stop the game thread.
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// Focusable in touch mode so the view keeps receiving touch input.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	
	/* Callback invoked when the Surface has been created and is ready to be
	 * used. */
	 public void surfaceCreated(SurfaceHolder holder) {	
		// A new thread is created on each surface creation, because a joined thread cannot be
		// restarted.
		gameThread = new  GameThread(getHolder(), this);
		// Start the thread running
		gameThread.setRunning(true);
		gameThread.start();
	}

	/* Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again! */
	 
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing the running flag lets the loop exit; join then blocks until the thread has
		// finished.
		gameThread.setRunning(false);
		// Repeats join after any exception, so this callback returns only when the thread has
		// ended and no longer uses the canvas.
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (Exception e) {
				String message = e.getMessage();
				if (message == null) {
					message = "Error in com.dalrinor.engine.view.GameView.surfaceDestroyed(SurfaceHolder)";
				}
				GapiLog.e("surfaceDestroyed(GameView)", e);
				GapiLog.i(GameView.class.getName(), message);
			}
		}
	}
	
	
	
	/**
	 * Advances the model by the elapsed time reported by the caller; with no model manager the
	 * step is skipped.
	 */
	@Override
	/*=====================================================
	 *  GameHandler related functions definition starts here 
	 ====================================================*/
	
	public void update(float timeDifference) {
		if (modelManager != null) {
			modelManager.update(timeDifference);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Skips drawing when the canvas could not be obtained or no model manager is set.
		if (canvas!=null && modelManager != null) {
			modelManager.onDraw(canvas);
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the model manager and the touch manager; the collision manager is not destroyed
		// here.
		if (modelManager != null) {
			modelManager.onDestroy();
		}
		if (touchManager != null) {
			touchManager.onDestroy();
		}
	}
	
	@Override
	public void onCollision() {
		// Forwards collision checks to the collision manager when one is set.
		if (collisionManager != null) {
			collisionManager.onCollision();
		}
	}
		/*=====================================================
		 *  GameHandler related functions definition ends here 
		 =====================================================*/
	public void setScaleRange(float min, float max) {
		minScale = min;
		maxScale = max;
	}

	public boolean isScaleable() {
		return scaleable;
	}

	/* ====================================================
	 Public methods for initialization of scale started
	 =====================================================
	*/
	
	public void setScaleable(boolean scaleable) {		
		this.scaleable = scaleable;
	}

	/**
	 * Clamps to [minScale, maxScale] and pushes the result to the model; with 0.5 and 1.5, a
	 * request of 2.0 becomes 1.5 and 0.3 becomes 0.5.
	 */
	private void setCanvasScale(float scale) {
		modelManagerCanvasScale = (scale < minScale) ? minScale : scale;
		modelManagerCanvasScale = (modelManagerCanvasScale > maxScale) ? maxScale : modelManagerCanvasScale;
		// modelManager must be non-null here, unlike in the GameHandler methods, which check for
		// null.
		modelManager.setCanvasScale(modelManagerCanvasScale);
	}
	
	/**
	 * Wraps the platform event in a TouchEvent and always reports it as consumed, whatever the
	 * inner handler returns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.setMotionEvent(event);
		onTouchEvent(touchEvent);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		boolean status = false;
		// While the welcome popup shows, every touch is ignored, including the last-visited
		// timestamp update.
		if (PopUpManager.getInstance().isWelocmePopShowing) {
			status = false;
		} else {
			MotionEvent event = touchEvent.getMotionEvent();
			if (event.getAction() == MotionEvent.ACTION_UP) {


				// On finger lift during an active version-5 event, only the first showing popup in
				// this order is closed: guarantee-transform, ready, confirm-power,
				// confirm-speedup.
				if(EventHandler.getInstance()!=null && EventHandler.getInstance().getActiveEvent()!=null &&
						EventHandler.getInstance().getEventVersion()==5 && EventHandler.getInstance().isEventActive(
						UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime()))
				{
					//guarantee transform Popup
		
					if(GuaranteeTransformPopup.getInstance().isShowing())
					{
						// Closing a popup returns its fish to the normal bitmap and a random
						// animation; only the first two popups also re-enable the bubble fish
						// profile.
						GuaranteeTransformPopup.getInstance().hide();
						GuaranteeTransformPopup.getInstance().getCurrentFish().setNormalBitmap();
						GuaranteeTransformPopup.getInstance().getCurrentFish().startAnimation(
								FishAnimation.getInstance().getRandomAnimation(GuaranteeTransformPopup.getInstance().getCurrentFish()));
						BubbleFishManager.getInstance().setShowBubbleFishProfile(true);
	
					}
					//Ready POPUP
					else if (ReadyPopup.getInstance().isShowing())
					{
						ReadyPopup.getInstance().hide();
						ReadyPopup.getInstance().getCurrentFish().setNormalBitmap();
						ReadyPopup.getInstance().getCurrentFish().startAnimation(
								FishAnimation.getInstance().getRandomAnimation(ReadyPopup.getInstance().getCurrentFish()));
							BubbleFishManager.getInstance().setShowBubbleFishProfile(true);
	
					}
					//CONFIRMPOWERPOP UP
					else if (ConfirmPowerpopPopUp.getInstance().isShowing())
					{
						ConfirmPowerpopPopUp.getInstance().hide();
						ConfirmPowerpopPopUp.getInstance().getCurrentFish().setNormalBitmap();
						ConfirmPowerpopPopUp.getInstance().getCurrentFish().startAnimation(
								FishAnimation.getInstance().getRandomAnimation(ConfirmPowerpopPopUp.getInstance().getCurrentFish()));
					}
					//CONFIRM Speedup Popup
					else if (ConfirmSpeedupPopUp.getInstance().isShowing())
					{
						ConfirmSpeedupPopUp.getInstance().hide();
						ConfirmSpeedupPopUp.getInstance().getCurrentFish().setNormalBitmap();
						ConfirmSpeedupPopUp.getInstance().getCurrentFish().startAnimation(
								FishAnimation.getInstance().getRandomAnimation(ConfirmSpeedupPopUp.getInstance().getCurrentFish()));
					}
						else
							BubbleFishManager.getInstance().setShowBubbleFishProfile(false);
	
					
				}
				
			}
				
			// Every touch that passes the welcome check refreshes the user's last-visited time.
			UserManager.getInstance().userLastVisitedTime = GameTimeUtil.getInstance().getCurrentTime();
				
			//coins addition feature															
			if(!SocialManager.getInstance().neighborShowing && !SocialManager.getInstance().neighborInProgress && !TankManager.getInstance().m_loadHome && TutorialController.getInstance().isTutorialComplete())
			{
				// The tap reward applies only outside neighbour visits and home loading after the
				// tutorial; the folklore activity keeps its own timer on the current tank, and
				// other activities use the user's last login reward time.
				if(TapFishBaseActivity.getActivity()!=null && TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
				{
						if(EventHandler.getInstance()!=null && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().getEventVersion()==7)
						{
							// A running mini game blocks the reward; with no mini game manager the
							// game stays null and the reward can be granted.
							FL_MiniGameManager minigameManager = TFQuestHandler.getInstance().getMinigameManager();
							FL_MiniGame game = null;
							if (minigameManager!=null)
								game = minigameManager.getGame();
								
							// A reward needs ACTION_DOWN and a current time more than 2160 past
							// the stored tap time; the stamp is written first, so repeated taps
							// inside that window grant nothing.
							if(HelpSplash.isTutorialComplete() && event.getAction() == MotionEvent.ACTION_DOWN && GameTimeUtil.getInstance().getCurrentTime()>TankManager.getInstance().getCurrentTankLastTapTime()+ 2160 &&
						              game == null)
							{							
								TankManager.getInstance().setCurrentTankLastTapTime(GameTimeUtil.getInstance().getCurrentTime());								
								 // Level tiers pay 5, 15, 25 or 50 coins, each with 2 XP; for
								 // example level 12 fails the first two tests, lands in 11–30, and
								 // gets 25 coins and the matching bubble message.
								 if(UserManager.getInstance().level<6){
									 if((Activity) BaseActivity.getContext() != null){
								            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_1_5"));
								        }
									    new TFRewardAnimationHandler().awardAnimation("reward_coin", "5",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
									    new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");
										
								    }else if(UserManager.getInstance().level>5 && UserManager.getInstance().level<=10){
								    	if((Activity) BaseActivity.getContext() != null){
								            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_6_10"));
								        }	
									   new TFRewardAnimationHandler().awardAnimation("reward_coin", "15",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
									   new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");								
								  }else if(UserManager.getInstance().level>10 && UserManager.getInstance().level<=30){
									  if((Activity) BaseActivity.getContext() != null){
								            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_11_30"));
								        }	
									  new TFRewardAnimationHandler().awardAnimation("reward_coin", "25",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
									  new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");									
									}else if(UserManager.getInstance().level>=31){		
										 // The 31-and-above tier checks the current activity
										 // before showing the bubble, where the lower tiers check
										 // the base context.
										 if(TapFishBaseActivity.getActivity() != null){
								            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_31"));
								        }
										 new TFRewardAnimationHandler().awardAnimation("reward_coin", "50",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");										 
										 new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");										 
									 }
								
									// The user is saved after the grant, then confetti plays;
									// returning false here skips the feeding, drop, drag and
									// dispersal steps for this touch.
									UserManager.getInstance().updateUser();
									new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);								
									return false;
							} 								
						}
				}
				else
				{

			         // Outside the folklore activity the reward also requires that no tutorial has
			         // played in this session; the user is saved right after the new reward time
			         // is stamped and again after the grant.
			         if(event.getAction() == MotionEvent.ACTION_DOWN && GameTimeUtil.getInstance().getCurrentTime()>UserManager.getInstance().getLastLoginRewardTime()+ 2160 && TapFishBaseActivity.getActivity()!=null && !TapFishBaseActivity.getActivity().isTutorialPlayedInThisSession) {
			        	 UserManager.getInstance().setLastLoginRewardTime(GameTimeUtil.getInstance().getCurrentTime());
						 UserManager.getInstance().updateUser();
						 // Same tiers and amounts as the folklore branch: level below 6 gives 5
						 // coins, 6–10 gives 15, 11–30 gives 25, 31 and above gives 50, always
						 // with 2 XP.
						 if(UserManager.getInstance().level<6){
							 if((Activity) BaseActivity.getContext() != null){
						            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_1_5"));
						        }
						 new TFRewardAnimationHandler().awardAnimation("reward_coin", "5",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
						 new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");
						 }else if(UserManager.getInstance().level>5 && UserManager.getInstance().level<=10){
							 if((Activity) BaseActivity.getContext() != null){
						            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_6_10"));
						        }		 
						 new TFRewardAnimationHandler().awardAnimation("reward_coin", "15",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
						 new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");
						 }else if(UserManager.getInstance().level>10 && UserManager.getInstance().level<=30){
							 if((Activity) BaseActivity.getContext() != null){
						            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_11_30"));
						        }		 
							  new TFRewardAnimationHandler().awardAnimation("reward_coin", "25",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");
							  new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");							 
						 }else if(UserManager.getInstance().level>=31){		
							 if(TapFishBaseActivity.getActivity() != null){
						            TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_login_coins_earn_31"));
						        }
							 new TFRewardAnimationHandler().awardAnimation("reward_coin", "50",GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "coins");										 
							 new TFRewardAnimationHandler().awardAnimation("xp_star", "2", GameUIManager.screenWidth/2,GameUIManager.screenHeight/2, "_xp");	
						 }
						 
						 
						
						// Second save after the grant; the touch is then dropped with false before
						// any menu handling.
						UserManager.getInstance().updateUser();
						new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);											
						return false;
					}
				}
			}
			
			
			// The feed menu state sends the touch only to feeding and marks it handled; none of the drop,
			// drag, zoom or dispersal steps below run.
			if(TapFishBaseActivity.getActivity()!= null && TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.FEED_SELECTED){
				
				TankManager.getInstance().feedTouch(touchEvent);
				status = true;
				
			}else{
				
				// With the egg menu selected, a finger lift places the selected store fish at the
				// touch point, except during a neighbour visit.
				if(!SocialManager.getInstance().neighborShowing && TapFishBaseActivity.getActivity()!= null && TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.FISH_EGG_SELECTED)
					dropFishItem(event, false);
				
				// The clam menu drops a version-4 clam or a version-5 bubble fish; other versions
				// drop nothing.
				if(!SocialManager.getInstance().neighborShowing && TapFishBaseActivity.getActivity()!= null && TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.SPECIAL_ITEM_CLAM_SELECTED)
				{
					if(EventHandler.getInstance()!=null && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
					{
						// Once the event time has ended, the clam menu state is reset to the pointer and the touch
						// drops nothing.
						TapFishBaseActivity.getActivity().setMenuLastState(FishGameConstants.POINTER_SELECTED);
					}
					else
					{
						// Both drop helpers act only on ACTION_UP, so down and move events in this
						// state fall through to the steps below.
						if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==4)
							dropClamItem(event);
						else if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==5)
							dropFishItem(event, true);
					}
				}
				
				// While no drag or pinch is in progress, the touch manager gets the event first,
				// and the listener's first point is seeded with this touch in case a drag follows.
				if (dragSelected == false && touchManager != null) {	
				status = touchManager.onTouchEvent(touchEvent);
					if (myTouchLisener != null) {
						myTouchLisener.touchPoint1.x = (int) touchEvent
								.getMotionEvent().getX();
						myTouchLisener.touchPoint1.y = (int) touchEvent
								.getMotionEvent().getY();
						myTouchLisener.moveSelected = true;
					}
				}					
				
				// The drag/pinch listener runs only if dragging or scaling is enabled and nothing
				// consumed the touch; it always returns true, which blocks the dispersal step.
				if (((shiftable == true) || (scaleable == true)) && status == false
							&& myTouchLisener != null) {
						status = myTouchLisener.onTouchEvent(touchEvent);
				}
					
				// An unconsumed ACTION_DOWN counts as a tap on open water: the tapping sound plays
				// when music is on, and the fish scatter from the touch point.
				if (status == false && (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN)) {					
							
					if (SoundManager.getInstance() != null) {									
																			   					   					   					    
							if(TapFishSoundManager.getInstance().isMusicOn)
							{
							TapFishSoundManager.getInstance().playTickSound(R.raw.tapping);
							}
						// Dispersal runs only when a SoundManager instance exists; without one the
						// touch stays unconsumed.
						TankManager.getInstance().disperseFish(touchEvent);																		
					} else
						status = false;
					
				}							
				
			}								
		}		
		return status;	
	}

	
	/**
	 * On finger lift, places the active deep-dive event's clam at the touch point; a missing clam
	 * item adds nothing, and every path returns true.
	 */
	private boolean dropClamItem(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {				
			// Casts the active event to DeepDiveEvent, so this needs the active event to be that
			// type, which the version-4 check in the caller selects.
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent)DeepDiveEventHandler.getInstance().getActiveEvent();
			StoreVirtualItem clamItem = deepDiveEvent.getClamVirtualItem();
			if (clamItem!=null)
			TankManager.getInstance().addClam(clamItem, (int)event.getX(), (int)event.getY(), true, new VirtualItemTankListener() {
				
								
				@Override
				public void onSuccess() {	}
				
				@Override
				public void onFailure() {	}
			});

		}
		return true;
	}
	
  /**
   * On finger lift, buys and places the selected store fish, either as a bubble fish or through
   * the mystery-egg and normal fish path; it returns false only when the mystery stock is out and
   * true otherwise.
   */
  private boolean dropFishItem(MotionEvent event, boolean isBubbleFish ){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			// No selected item means there is nothing to place; the touch is still reported as
			// handled.
			if (TankManager.getInstance().m_fishVirtualItem==null)
				return true;

			// Bucks are checked before coins, and each check runs only when that price is above
			// zero; on shortfall a red message floats 50 pixels up from the touch and the
			// no-currency dialog opens.
			if (TankManager.getInstance().m_fishVirtualItem.getBucks()>0)
		    {
		 	    if(!UserManager.getInstance().isEnoughBucks((int)TankManager.getInstance().m_fishVirtualItem.getBucks()))
		        {
				 	String message = GapiConfig.getInstance().getMsgById("not_enough_bucks");
					new AnimationsManager().showTextAnimation(message, event.getX() , event.getY() , 
							event.getX(), event.getY() -50, 20, Color.RED);
				 	TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
				 	return true;
			    }
		    }
			if (TankManager.getInstance().m_fishVirtualItem.getCoins()>0)
		    {
		 	    if(!UserManager.getInstance().isEnoughCoins((int)TankManager.getInstance().m_fishVirtualItem.getCoins()))
		        {
				 	String message = GapiConfig.getInstance().getMsgById("not_enough_coins");
					new AnimationsManager().showTextAnimation(message, event.getX() , event.getY() , 
							event.getX(), event.getY() -50, 20, Color.RED);
				 	TapFishUtil.showNoCurrencyDialog(false, notEnoughCurrency);
				 	return true;
			    }
		    }
			
			// The bubble fish path adds the fish only during a version-5 event; its listener
			// callbacks do nothing.
			if(isBubbleFish)
			{
				if(EventHandler.getInstance().getEventVersion()==5){
					BubbleFishManager.getInstance().addBubbleFish(TankManager.getInstance().m_fishVirtualItem, (int)event.getX(), (int)event.getY(), false, "F", true,
												new VirtualItemTankListener() {
									
													
													@Override
													public void onSuccess() {}
													
													@Override
													public void onFailure() {}
								});
				}
			}
			else
			{
				String eggPrice=null;
				StoreVirtualItem fishVirtualItem= TankManager.getInstance().m_fishVirtualItem;
			    // A non-empty special-attributes string marks a mystery egg; the handler parses it
			    // to get the restock time and count, and checks stock before anything is charged
			    // or logged.
			    String attributes = fishVirtualItem.getAttribute("_special_item_attributes");
			    if(attributes!=null && attributes.length()>0){
			    	attributes = attributes.replaceAll("&#x0A;", "");
			    	if(attributes!=null && attributes.length()>0)
			    	{
			    		MysteryFishHandler mysteryFishHandler= new MysteryFishHandler();
			    		mysteryFishHandler.parseData(attributes);
						if(!mysteryFishHandler.isItemStockAvailable(fishVirtualItem,
			    				(int) event.getX(),(int) event.getY(),mysteryFishHandler.getRestockTime(),mysteryFishHandler.getRestockCount()))
			    		{	 
			    		return false;
			    		}
						// The quest action value is store visible id, category visible id and item
						// id joined by hyphens.
						String actionvalue=fishVirtualItem.getStoreVisibleId()+"-"+fishVirtualItem.getCategorVisibleId()+"-"+fishVirtualItem.getVirtualItemId();
						TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem, actionvalue);
						TFSharedPreferences sharedPreference = TFPreferencesManager.getDefaultSharedPreferences();
						// Lowers the stored egg count by one and records the drop time, both keyed
						// by the item name.
						int eggCount = sharedPreference.getInteger("mystery_egg_count"+fishVirtualItem.getName(),-123);
						eggCount = eggCount-1;
						sharedPreference.putInteger("mystery_egg_count"+fishVirtualItem.getName(), eggCount);
						sharedPreference.putLong("mystery_egg_last_drop_time"+fishVirtualItem.getName(), GameTimeUtil.getInstance().getCurrentTime());													    		
						// The price tag is "coins_" plus the coin price when coins are non-zero,
						// otherwise "bucks_" plus the bucks price; plain fish leave it null.
						if(fishVirtualItem.getCoins()!=0.0)
							eggPrice = "coins_"+fishVirtualItem.getCoins();
						else  eggPrice= "bucks_"+fishVirtualItem.getBucks();	
						    		// The egg is swapped for the fish chosen by the mystery
						    		// handler, and that fish is the one added to the tank.
						    		fishVirtualItem= mysteryFishHandler.getFishVirtualItem(fishVirtualItem);					 			    		
			    		}			       
			    }	
				

				// Final copy so the listener checks trophies for the fish actually placed, which
				// may be the mystery fish and not the egg.
				final StoreVirtualItem placedFish = fishVirtualItem;
				TankManager.getInstance().addFish(fishVirtualItem, (int)event.getX(), (int)event.getY(), false, true,eggPrice, 
						new VirtualItemTankListener() {

							@Override
							public void onSuccess() {
								// Trophy and event checks run on a background task only after the
								// tank reports a successful add.
								TrophyCheckTask task = new TrophyCheckTask();
								task.placedItem = placedFish;
								task.execute();
							}

							@Override
							public void onFailure() {	}
				});
			}
	       
	        // When the store item view is showing, the default store button is turned back on
	        // after every drop attempt that gets past the currency checks.
	        if(StoreController.getInstance().viShowing){
	        	TapFishBaseActivity.getActivity().toggleDefaultStoreButton(true);
	        }
		}
		return true;
	}
	
	/**
	 * Draws the model children into a bitmap with the specified density
	 * 
	 * @return
	 */
	public Bitmap takeScreenshot() {
		Bitmap screenShot = null;
		try {
			screenShot=Bitmap.createBitmap((int)GameUIManager.screenWidth, (int)GameUIManager.screenHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(screenShot);
			// The density is applied only when setCanvasDensity has set a value other than -1.
			if(canvasDensity != -1) {
				canvas.setDensity(canvasDensity);
			}
			// Draws the children directly instead of calling modelManager.onDraw.
			for(GameHandler gameHandler : modelManager.getChildren()) {
				gameHandler.onDraw(canvas);
			}
		} catch (Exception e) {
			GapiLog.e(GameView.class.getSimpleName(), e);
			screenShot = null;
		}
		return screenShot;
	}

	/**
	 * Set density of the canvas use to grab screenshot
	 * 
	 * @param density
	 */
	public void setCanvasDensity(int density) {
		this.canvasDensity = density;
	}

	/**
	 * Returns density for the canvas use to take screenshot
	 * 
	 * @return
	 */
	public int getCanvasDensity() {
		return canvasDensity;
	}

	/**
	 * Dialog callbacks whose OK button only hides the current dialog and whose cancel does
	 * nothing.
	 */
	DialogNotification increaseCoinsXps = new DialogNotification() {			
		
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();		
		}
		
		@Override
		public void onCancel() {
		}
	};
		
	/**
	 * Turns raw gestures into a drag target and canvas scale changes; its fields keep state across
	 * the events of one gesture, and it consumes every touch it receives.
	 */
	private class MyTouchLisener implements TouchListener {
		public Point touchPoint1 = new Point();
		private Point touchPoint2 = new Point();
		private boolean moveSelected = false, scaleSelected = false;
		/**
		 * Both throttle timers start at construction time, so the first move or pinch step can
		 * happen once 60 or 200 milliseconds have passed since then.
		 */
		private long lastMoveTime = System.currentTimeMillis(), lastScaleTime = System
				.currentTimeMillis();

		@Override
		public boolean onTouchEvent(TouchEvent touchEvent) {
			MotionEvent event = touchEvent.getMotionEvent();
			int numberOfTouches = event.getPointerCount();
			long currentTouchTime = System.currentTimeMillis();
			// A finger down marks the gesture as owned by this listener and records the starting
			// point or points.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragSelected = true;
				if (numberOfTouches == 1) {
					touchPoint1.x = (int) event.getX(0);
					touchPoint1.y = (int) event.getY(0);
					moveSelected = true;
				} else if (numberOfTouches == 2) {
					touchPoint1.x = (int) event.getX(0);
					touchPoint1.y = (int) event.getY(0);
					touchPoint2.x = (int) event.getX(1);
					touchPoint2.y = (int) event.getY(1);
				}

			}
			// ====================================================================
			// Drag/Scroll case
			// when user moves
			// ====================================================================
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// ======================================================================================
				// Drag/Scroll only between interval of 60ms
				// ======================================================================================				
					if (shiftable && numberOfTouches == 1) {
							// Drag steps run at most once per 60 milliseconds and only while
							// moveSelected is set; a pinch start clears it.
							if (moveSelected
									&& (currentTouchTime - lastMoveTime > 60)) {
								lastMoveTime = currentTouchTime;
								Point activeTouchDiff = new Point();
								activeTouchDiff.x = (int) (event.getX(0) - touchPoint1.x);
								activeTouchDiff.y = (int) (event.getY(0) - touchPoint1.y);
								Point origin = modelManager.getOrigin();
								// Moves under 5 pixels on both axes are ignored and the anchor
								// stays put; for example origin (10,20), anchor (100,100) and
								// finger (130,90) give a difference of (30,-10) and a target of
								// (40,10).
								if ((Math.abs(activeTouchDiff.x) >= 5)
										|| (Math.abs(activeTouchDiff.y) >= 5)) {											
											  NewPosition.x = origin.x + activeTouchDiff.x;
											  NewPosition.y = origin.y + activeTouchDiff.y;
											  isDraged=true;											 										
									// The anchor follows the finger after each accepted step, so
									// each difference is measured from the last applied position.
									touchPoint1.x = (int) event.getX(0);
									touchPoint1.y = (int) event.getY(0);
								}
							}
					} else if (scaleable && numberOfTouches == 2) {
							// Two-finger pinch: the first move records the second finger and turns
							// off dragging, and later moves compare finger spacing.
							Point activePoint1 = new Point();
							Point activePoint2 = new Point();
							activePoint1.x = (int) event.getX(0);
							activePoint1.y = (int) event.getY(0);
							activePoint2.x = (int) event.getX(1);
							activePoint2.y = (int) event.getY(1);
							if (scaleSelected == false) {
								touchPoint2.x = activePoint2.x;
								touchPoint2.y = activePoint2.y;
								scaleSelected = true;
								moveSelected = false;
							} else {
								// Zoom steps are throttled to one per 200 milliseconds.
								if ((currentTouchTime - lastScaleTime) > 200) {
									double initialDiff = Math.sqrt(((touchPoint2.x - touchPoint1.x) * (touchPoint2.x - touchPoint1.x))
											+ ((touchPoint2.y - touchPoint1.y) * (touchPoint2.y - touchPoint1.y)));
									double secDiff = Math.sqrt(((activePoint2.x - activePoint1.x) * (activePoint2.x - activePoint1.x))
													+ ((activePoint2.y - activePoint1.y) * (activePoint2.y - activePoint1.y)));
									// Spacing changes under 5 pixels are ignored, which also skips
									// the division when both spacings are nearly equal.
									if (!(Math.abs(secDiff - initialDiff) < 5)) {
										// The step is the spacing ratio minus one; spacing growing
										// from 100 to 150 gives +0.5, so a scale of 1.0 would
										// become 1.5 and would then be clamped to maxScale.
										float scale = (float) (secDiff / initialDiff);
										scale--;
										setCanvasScale(modelManagerCanvasScale
												+ scale);
										zoomingDone = true;
										lastScaleTime = System.currentTimeMillis();
										// Both fingers become the new reference so the next step
										// measures only further movement.
										touchPoint1.x = activePoint1.x;
										touchPoint1.y = activePoint1.y;
										touchPoint2.x = activePoint2.x;
										touchPoint2.y = activePoint2.y;
									}
								}
							}
					}

				// ===================================================
				// Drag/Scroll case End
				// ===================================================
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Finger lift ends the drag and pinch, reports a finished zoom through
				// scaleModelmanager, and hands later touches back to the touch manager.
				moveSelected = false;
				scaleSelected = false;
					if (zoomingDone) {
						scaleModelmanager = true;
						zoomingDone = false;
					}
					dragSelected = false;
			}
			// Always reports the touch as consumed, so GameView never disperses fish for a touch
			// that reaches this listener.
			return true;
		}
	}
	    
	        
		/**
		 * Callbacks for the no-currency dialog: both buttons only close it.
		 */
		DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
			
			@Override
			public void onOk() {
				// OK and cancel both hide the current dialog; dismiss and close do nothing.
				DialogManager.getInstance().hide();
			}
			
			@Override
			public void onDismiss() {				
				
			}
			
			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
			}

			@Override
			public void onClose() {
				
			}
		
			
	    };
	    
	   	
	    /**
	     * Runs the trophy and event check for a placed item off the UI thread, then shows each
	     * returned message as a bubble on the UI thread.
	     */
	    private class TrophyCheckTask extends AsyncTask<Void, Void, HashMap<String, String>>{

			/**
			 * Set by the add-fish success callback before execute; the background check reads it.
			 */
			private StoreVirtualItem placedItem;

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				// Checks the item that was actually placed in the tank.
				HashMap<String, String> trophyUnlocked = EventManager.getInstance().checkTrophyAndEvent(placedItem,true);
				return trophyUnlocked;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				// A null result shows nothing; otherwise each non-null key's value is shown, when
				// the base context is available.
				if(result!=null)
				{
					for(String key: result.keySet())
		            {
		            	if(key != null)
		            	{
		            		String msg = result.get(key);
		            		if((Activity) BaseActivity.getContext() != null){
		            				TapFishBubblePopupManager.getInstance().show(msg);
		                    }
		            		
		            	}
		            	
		            }					
				}
				
				super.onPostExecute(result);
			}
	    	
	    }				

}
