/*
 * Spawns tappable dirt images on a shared layout layer and turns drags across them into rewards.
 * showAndAddDirt clears the layer, places a number of particles based on the time since the last
 * cleaning, and installs the main touch listener. Drag events hide touched particles and count
 * them in totalCleaned. Lifting the finger then either pays for a fully cleaned tank, own or
 * neighbour's, or pays a partial reward per seven particles. A separate listener, installed by
 * addDirtLayerTouchListenerMiniGame, hides particles without counting them and notifies a
 * DirtListener instead. View changes go through runOnUiThread, and totalCleaned, lastCleanTime and
 * lastPlaySoundTime are shared by these paths.
 */
package com.zaldano.dreamfishseasons.dirt;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestActionRewardAnimationHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Random;

public class DirtManager 
{
	/**
	 * Holds every dirt particle as a child view; the counting and hit-testing loops cast each
	 * child to ImageView, so only image views may be added here.
	 */
	protected RelativeLayout dirtLayer = null;

	/**
	 * Particles hidden by drag since the last payout or refill; reset to zero by showAndAddDirt
	 * and after each payout.
	 */
	private int     totalCleaned  = 0;
	/**
	 * Game time of the last full clean, or a back-dated time after a partial payout;
	 * showAndAddDirt derives the particle count from how far the current time is past it.
	 */
	private long    lastCleanTime = 0;
	/**
	 * Wall-clock milliseconds of the last clean sound, used to throttle it.
	 */
	private long lastPlaySoundTime=0;
	/**
	 * Notified once per particle hidden in mini-game mode; null means no notification.
	 */
	private DirtListener dirtListener=null;

	public DirtManager()
	{	
		// Starting the clock at the current game time means a fresh manager shows no dirt until
		// time passes.
		lastCleanTime = GameTimeUtil.getInstance().getCurrentTime();
		// Requires the current context to be an Activity whose layout contains R.id.dirtLayer;
		// otherwise the lookup yields null and setVisibility throws.
		dirtLayer = (RelativeLayout) ((Activity) BaseActivity.getContext()).findViewById(R.id.dirtLayer);
		dirtLayer.setVisibility(View.VISIBLE);
	}


	/**
	 *  method which returns the location of dirt particle
	 *  @return Point
	 */
	public Point getRandomDirtPosition()
	{
		Point dirtLocation = new Point();
		Random r = new Random();
		// A random int made non-negative, modulo (screen size minus 90), keeps the top-left margin
		// away from the right and bottom edges; for example, a width of 1280 yields x in 0..1189.
		dirtLocation.x = (int) (Math.abs(r.nextInt()) % (GameUIManager.screenWidth - 90.0F));
		dirtLocation.y = (int) (Math.abs(r.nextInt()) % (GameUIManager.screenHeight - 90.0F));

		return dirtLocation;
	}

	/**
	 * Used while the tutorial is unfinished: when a point lies right of 40% of the width and below
	 * 6% of the height, both coordinates are folded by modulo. For example, width 1000 and height
	 * 800 give thresholds 400 and 48, so (700, 500) becomes (300, 20).
	 */
	public Point getPositionAwayFromPointingHand()
	{
		Point dirtLocation = getRandomDirtPosition();
		int thresholdX = (int) (GameUIManager.screenWidth*.4);
		int thresholdY = (int) (GameUIManager.screenHeight *.06);

		if(dirtLocation.x > thresholdX && dirtLocation.y >thresholdY)
		{
			dirtLocation.x = dirtLocation.x%thresholdX;
			dirtLocation.y = dirtLocation.y%thresholdY;
		}
		return dirtLocation;
	}

	public Point getPositionAwayFromFolklorePointingHand()
	{
		Point dirtLocation = getRandomDirtPosition();
		int thresholdX = (int) (GameUIManager.screenWidth*.3);
		int thresholdY = (int) (GameUIManager.screenHeight *.3);

		// Each non-zero coordinate grows by half, or by 1 when half truncates to nothing, until it
		// reaches 30% of the screen; a coordinate of 0 is left at 0. For example, threshold 300
		// and x 50 step through 75, 112, 168, 252 and 378.
		if(dirtLocation.x!=0)
		while(dirtLocation.x<thresholdX)
		{
			dirtLocation.x = Math.max(dirtLocation.x + 1, (int) (dirtLocation.x*1.5));
		}
		
		if(dirtLocation.y!=0)
		while(dirtLocation.y<thresholdY)
		{
			dirtLocation.y = Math.max(dirtLocation.y + 1, (int) (dirtLocation.y*1.5));
		}
		
		return dirtLocation;
	}
	
	
/**
 * @return true if dirt particle still exists
 */
	public boolean isTankDirty()
	{
		// Stops at the first visible child; wiped particles are GONE but stay attached until
		// removeDirt, so they do not count.
		boolean isDirty = false;
		for (int i=0; i<dirtLayer.getChildCount(); i++)
		{
			ImageView dirtParticle = (ImageView) dirtLayer.getChildAt(i);
			if(dirtParticle.getVisibility() == View.VISIBLE)
			{	
				isDirty = true;
				break;
			}
		}
		return isDirty;
	}
	// Declare the listener for Touch event for Dirt layer
	private View.OnTouchListener dirtTouch = new View.OnTouchListener() 
	{
		
		// Returns true, consuming the event, only when there is no activity or the clean tool is
		// selected. Any exception is logged and the event is reported as unconsumed.
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean result = false;
			try
			{
				// touches are only handled without an activity or when the menu state is clean
				if(TapFishBaseActivity.getActivity() == null || TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.CLEAN_SELECTED)
				{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_UP:
					// Visible particles are counted at finger lift to choose between the
					// full-clean reward and the partial one.
					int countDirtParticle = 0;
					for (int i=0; i<dirtLayer.getChildCount(); i++)
					{
						ImageView dirtParticle = (ImageView) dirtLayer.getChildAt(i);
						if(dirtParticle.getVisibility() == View.VISIBLE)
							countDirtParticle++;
					}
					TutorialController tutController = TutorialController.getInstance();
					// A full clean means nothing is left and at least one particle was wiped;
					// before the tutorial is complete, a single remaining particle also counts.
					if(((countDirtParticle == 0 && totalCleaned > 0)  ||  (countDirtParticle == 1 && !tutController.isTutorialComplete())))
					{
						// Resetting the clock means the next showAndAddDirt computes no dirt.
						lastCleanTime = GameTimeUtil.getInstance().getCurrentTime();
						if (SocialManager.getInstance().neighborShowing)
						{
							// totalCleaned must still hold the wiped count here because
							// cleanedOwnTank derives its reward from it; it is cleared only
							// afterwards.
							cleanedNeighborsTank();
						}
						else
							cleanedOwnTank();
						totalCleaned = 0;
						if(TapFishBaseActivity.getActivity()!=null)
							TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
						
						AnimationsManager am = new AnimationsManager();
						am.startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);

					}
					else if(totalCleaned >= 7)
					{
						int coins, xp ;
						int val = totalCleaned/7;
						coins = val>9? 45 : 5 * val;
						xp = val>9? 9 : val;
						// A remaining count under seven is raised to 8 before the back-dating
						// below.
						if(countDirtParticle < 7)
							countDirtParticle = 8;
						// Back-dates the clock in proportion to the dirt still visible, treating
						// 63 particles as a full TIME_BETWEEN_DIRT; for example, 21 remaining
						// moves it a third of TIME_BETWEEN_DIRT before now.
						lastCleanTime = (long) (GameTimeUtil.getInstance().getCurrentTime() - ((countDirtParticle/63.0F) * FishGameConstants.TIME_BETWEEN_DIRT));
						totalCleaned   = 0;
						// The tank is saved even while a neighbour is shown; coins and XP are
						// awarded only in the player's own tank.
						TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
						if(!SocialManager.getInstance().neighborShowing){ 
							TFRewardAnimationHandler rewardAnimationHandler1 = new TFRewardAnimationHandler();
							rewardAnimationHandler1.awardAnimation("reward_coin",""+coins, GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "coins");
							TFRewardAnimationHandler rewardAnimationHandler2 = new TFRewardAnimationHandler();
							rewardAnimationHandler2.awardAnimation("xp_star",""+xp, GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "_xp");
							// During the clean tutorial the payout is also recorded in the
							// tutorial transaction log.
							if(!tutController.isTutorialComplete() && !tutController.isCleanTutorialCompleted())
							{
								tutController.tutorialTransactionLog.updateCoins(coins);
								tutController.tutorialTransactionLog.updateXp(xp);
							}
							UserManager.getInstance().updateUser();
						}
					}
					
					
					break;

				case MotionEvent.ACTION_MOVE:
					respondToTouch(event);
					break;
				}
				result = true;
				}
			}
			catch (Exception e) 
			{
				GapiLog.e ("Tank", e);
			}
			return result;
		}
	};
	private View.OnTouchListener minigameDirtTouch = new View.OnTouchListener() 
	{
		
		// Only drags are handled, so lifting the finger grants no coin or XP payout; consumption
		// and error handling match dirtTouch.
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean result = false;
			try
			{
				if(TapFishBaseActivity.getActivity() == null || TapFishBaseActivity.getActivity().getMenuLastState() == FishGameConstants.CLEAN_SELECTED)
				{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_MOVE:
					respondToMiniGameTouch(event);
					break;
				}
				result = true;
				}
			}
			catch (Exception e) 
			{
				GapiLog.e ("Tank", e);
			}
			return result;
		}
	};
	/** Function for reward after cleaning all dirt
	 * Also updates coins and xp reward
	 */
	
	
	private void cleanedOwnTank() 
	{
		String message = ""; 
		int coinsEarned = 1;
		int xpEarned = 0;
		// Uses the same unit rule as the partial payout, but fewer than seven wiped still pays a
		// minimum of 5 coins and 1 XP; for example, 3 wiped gives 0 units, which is raised to 5
		// and 1.
		coinsEarned = totalCleaned/7;
		xpEarned = coinsEarned;
		coinsEarned = coinsEarned>9? 45 : coinsEarned*5;
		xpEarned = xpEarned > 9? 9 : xpEarned;
		
		if(xpEarned == 0)	
		{
			coinsEarned = 5;
			xpEarned = 1;
		}
		// Three configurable text pieces surround the two amounts, joined by single spaces.
		message += GapiConfig.getInstance().getMsgById("message_tank_clean1");
		message += " ";
		message += coinsEarned;
		message += " ";
		message += GapiConfig.getInstance().getMsgById("message_tank_clean2");
		message += " ";
		message += xpEarned;
		message += " ";
		message += GapiConfig.getInstance().getMsgById("message_tank_clean3");
		
		// Until the tutorial is complete, a fixed tutorial message is shown instead of the
		// amounts.
		if((Activity) BaseActivity.getContext() != null && TutorialController.getInstance().isTutorialComplete())
			TapFishBubblePopupManager.getInstance().show(message);
		else
			TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tutorial_cleantank_reward"));
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCleanTank, null);
		
		TankManager.getInstance().getCurrentTank().getTankHappiness();
		TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		TFRewardAnimationHandler rewardAnimationHandler1 = new TFRewardAnimationHandler();
		rewardAnimationHandler1.awardAnimation("reward_coin",""+coinsEarned, GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "coins");
		TFRewardAnimationHandler rewardAnimationHandler2 = new TFRewardAnimationHandler();
		rewardAnimationHandler2.awardAnimation("xp_star",""+xpEarned, GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "_xp");
		UserManager.getInstance().updateUser();
	}


	/* Function for updating the clean tank reward for neighbor
	 * 
	 */
	
	private void cleanedNeighborsTank() 
	{
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		long visitingDoneTime =  pref.getLong("NEIGHBOR_TOTAL_OPERATION_DONE_TIME", 0);
		int operationDoneCount = pref.getInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", 0);
		
		// A reward needs the stored count below NEIGHBOR_MAXIMUM_OPERATION_COUNT and the current
		// time more than 2*60*60 past the stored done time. The done time is written only when the
		// count reaches the maximum.
		if(GameTimeUtil.getInstance().getCurrentTime() > (2*60*60 + visitingDoneTime) && operationDoneCount < FishGameConstants.NEIGHBOR_MAXIMUM_OPERATION_COUNT)
		{
			operationDoneCount++;
			if(operationDoneCount == FishGameConstants.NEIGHBOR_MAXIMUM_OPERATION_COUNT)
				pref.putLong("NEIGHBOR_TOTAL_OPERATION_DONE_TIME", GameTimeUtil.getInstance().getCurrentTime());
			pref.putInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", operationDoneCount);
			TFRewardAnimationHandler rewardAnimationHandler1 = new TFRewardAnimationHandler();
			rewardAnimationHandler1.awardAnimation("reward_coin","2", GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "coins");
			TFRewardAnimationHandler rewardAnimationHandler2 = new TFRewardAnimationHandler();
			rewardAnimationHandler2.awardAnimation("xp_star","1", GameUIManager.screenWidth/2.0F, GameUIManager.screenHeight/2.0F, "_xp");
	        // Running neighbour totals are kept in preferences, each read, incremented and written
	        // back.
	        pref.putInteger("NEIGHBOR_COINS", pref.getInteger("NEIGHBOR_COINS", 0)+2);
	        pref.putInteger("NEIGHBOR_XPS", pref.getInteger("NEIGHBOR_XPS", 0)+1);
	        
	        if((Activity) BaseActivity.getContext() != null) {
	        	TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_cleaning_neighbor"));
			} 
	        
		}
        else
        {
        	if((Activity) BaseActivity.getContext() != null) {		
        		TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_visiting_neighbor_done"));
        	}
        }
		
		
		// The clean time is recorded on the neighbour model whether or not a reward was given.
		SocialManager.getInstance().neighborModel.setCleanTime(GameTimeUtil.getInstance().getCurrentTime());
	}

	/*Getter function for time of the last cleaning*/
	public long getLastCleanTime() 
	{
		return lastCleanTime;
	}
	
	/*Setter function for time of the last cleaning*/
	public void setLastCleanTime(long lastCleanTime) 
	{
		this.lastCleanTime = lastCleanTime;
	}



	private void respondToTouch(MotionEvent event)
	{

		// The listener sits on dirtLayer, so the event coordinates share the particles' layout
		// space used for the hit test.
		int y = (int) event.getY();
		int x = (int) event.getX();	

		for (int i=0; i<dirtLayer.getChildCount(); i++)
		{
			ImageView dirtParticle = (ImageView) dirtLayer.getChildAt(i);
			Rect dirtParticleRect = new Rect(dirtParticle.getLeft(), dirtParticle.getTop(), dirtParticle.getRight(), dirtParticle.getBottom());
			if(dirtParticle.getVisibility() == View.VISIBLE && dirtParticleRect.contains(x,y))
			{
				// Skipping a particle that already has an animation means several move events over
				// it count it only once before it turns GONE.
				if(dirtParticle.getAnimation() == null)
				{
					final ImageView particleToRemove = dirtParticle;

					((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The one-millisecond fade exists only to hide the particle from
							// onAnimationEnd, and while it is set, getAnimation() is non-null.
							Animation dirtAnimation = new AlphaAnimation(1, 0);
							dirtAnimation.setDuration(1);
							dirtAnimation.setAnimationListener(new Animation.AnimationListener() 
							{
								
								
								public void onAnimationStart(Animation animation) 
								{

								}

								
								public void onAnimationRepeat(Animation animation) 
								{

								}

								
								public void onAnimationEnd(Animation animation) 
								{
									particleToRemove.setVisibility(View.GONE);
								}
							});

							particleToRemove.startAnimation(dirtAnimation);	

						}
					});

					// The particle is counted as soon as its fade is scheduled.
					totalCleaned++;

					try 
					{
						if(TapFishSoundManager.getInstance().isMusicOn)
						{
							// Plays the clean sound at most once per 300 ms, however many
							// particles one drag wipes.
							if(System.currentTimeMillis() - lastPlaySoundTime >= 300)
							{
								TapFishSoundManager.getInstance().playTickSound(R.raw.clean_sound);
								lastPlaySoundTime=System.currentTimeMillis();
							}
						}
					} catch (NullPointerException e) 
					{
						GapiLog.e ("dirtTouch(Tank)", e);
						GapiLog.e (getClass().getName(), e);
					}

				}
			}
		}
	}

	/*Function which shows dirt particle randomly on tank screen*/
	public void showAndAddDirt()
	{
		long timeSinceLastClean;
		int dirtParticlesThisTime = 0;
		int dirtyParticleShown = 0;
		
		// Clearing is posted before the additions below, so it runs first. If the tank disallows
		// removal, old particles stay and the new ones join them.
		removeDirt();

		totalCleaned = 0;
		// Reinstalls the main listener, replacing the mini-game one if it was set.
		dirtLayer.setOnTouchListener(dirtTouch);

		// With an algae eater, the clock is reset and no particles are added.
		if (TankManager.getInstance().getCurrentTank().doesAlgaeEaterExists())
		{
			lastCleanTime = GameTimeUtil.getInstance().getCurrentTime();
		}
		else
		{
			timeSinceLastClean = GameTimeUtil.getInstance().getCurrentTime() - lastCleanTime;
			if (timeSinceLastClean > FishGameConstants.TIME_BETWEEN_DIRT) timeSinceLastClean = FishGameConstants.TIME_BETWEEN_DIRT;
			// Elapsed time, capped at TIME_BETWEEN_DIRT, as a fraction of 129600, scales
			// TOTAL_DIRT_PARTICLES. The result is then rounded down to a multiple of seven,
			// matching the seven-particle reward unit; for example, 20 becomes 14, and 6 adds
			// nothing.
			dirtParticlesThisTime = (int)((timeSinceLastClean / 129600.0F) * FishGameConstants.TOTAL_DIRT_PARTICLES);
			if (dirtParticlesThisTime / 7 > 0) {
				dirtParticlesThisTime = (dirtParticlesThisTime / 7) * 7;

				// The loop bound caps placement at TOTAL_DIRT_PARTICLES, and the break stops at
				// the rounded count.
				for (int i=0; i< FishGameConstants.TOTAL_DIRT_PARTICLES; i++)
				{
					if(dirtyParticleShown == dirtParticlesThisTime){
						break;
					}
					dirtyParticleShown++; 

					final Point dirtParticleLocation;
					// Placement avoids the pointing hand during the tutorial and in the folklore
					// activity; otherwise any random spot is used.
					if(!TutorialController.getInstance().isTutorialComplete())
						dirtParticleLocation = getPositionAwayFromPointingHand();
					else if(BaseActivity.getContext() instanceof TapFishFolkloreActivity){
						dirtParticleLocation = getPositionAwayFromFolklorePointingHand();
					}
					else
						dirtParticleLocation = getRandomDirtPosition();
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(180, 180);
					layoutParams.setMargins(dirtParticleLocation.x, dirtParticleLocation.y, 0, 0);
					final ImageView newDirtParticle = new ImageView(BaseActivity.getContext());
					newDirtParticle.setImageBitmap(TextureManager.getInstance().getBitmap("particle"));
					newDirtParticle.setLayoutParams(layoutParams);
					((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable()
					{
						
						public void run()
						{
							// The parent check keeps a view from being added twice.
							if(newDirtParticle.getParent() != dirtLayer)
								dirtLayer.addView(newDirtParticle);
						}
					});
				}
			}
		}
	}

	public void removeDirt()
	{
		((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable() 
		{
			
			public void run() 
			{
				// Removes every child, including GONE ones, but only when a current tank exists
				// and permits dirt removal.
				if(TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().isDirtRemoveOperationAllowed())
				dirtLayer.removeAllViews();
			}
		});

	}
	
	/**
	 * @return number of remaining dirty particles
	 */
	public int getDirtyCount() 
	{
		int countDirtParticle = 0;
		// Counts only VISIBLE children, so wiped particles that are still attached are excluded.
		for (int i=0; i<dirtLayer.getChildCount(); i++)
		{
			ImageView dirtParticle = (ImageView) dirtLayer.getChildAt(i);
			if(dirtParticle.getVisibility() == View.VISIBLE)
				countDirtParticle++;
		}

		return countDirtParticle;
	}
	/**
	 * @return maximum number of dirt particles in a tank
	 */
	public int getTotalDirt()
	{
		return FishGameConstants.TOTAL_DIRT_PARTICLES;
	}


	/**
	 * Function to add a single dirt particle on the fly, removed again after the given delay
	 * 
	 */

	public void addDirtParticle(final long timeInSecondsForRemovingAlgea,final String bitmapName)
	{
		Point dirtParticleLocation = getRandomDirtPosition();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(180, 180);
		layoutParams.setMargins(dirtParticleLocation.x, dirtParticleLocation.y, 0, 0);
		final ImageView newDirtParticle = new ImageView(BaseActivity.getContext());
		newDirtParticle.setImageBitmap(TextureManager.getInstance().getBitmap(bitmapName));
		// Unlike showAndAddDirt, the 180x180 base size is scaled by the screen aspect ratios, and
		// the caller chooses the bitmap.
		layoutParams.width *=GameUIManager.getAspectRatioX();
		layoutParams.height *=GameUIManager.getAspectRatioY();
		newDirtParticle.setLayoutParams(layoutParams);
		((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable()
		{
			
			public void run()
			{
				if(newDirtParticle.getParent() != dirtLayer)
					dirtLayer.addView(newDirtParticle);
			}
		});

		// remove the particle again after the given delay
		Handler handler = new Handler(Looper.getMainLooper());
		// postDelayed reads its delay in milliseconds, and the argument is passed to it unchanged.
		handler.postDelayed(new Runnable() {
			public void run() {
				((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable() 
				{

					public void run() 
					{
						// Removes the view only if it is still attached, so an earlier removeDirt
						// leaves nothing to do.
						if(newDirtParticle.getParent() == dirtLayer)
							dirtLayer.removeView(newDirtParticle);
					}
				});
			}
		}, timeInSecondsForRemovingAlgea );
		
		
	}
	
	/**
	 * Switches the layer to mini-game handling; dirtTouch comes back only with the next
	 * showAndAddDirt.
	 */
	public void addDirtLayerTouchListenerMiniGame() 
	{
		if (dirtLayer != null) 
		{
			// simply set the touch listener to null and then add it
			dirtLayer.setOnTouchListener(null);
			dirtLayer.setOnTouchListener(minigameDirtTouch);
		}
	}
	
	/**
	 * Uses the same hit test and one-time hide as respondToTouch but leaves totalCleaned alone.
	 * Sound errors are not caught here, so they reach the catch in the listener's onTouch.
	 */
	private void respondToMiniGameTouch(MotionEvent event)
	{

		int y = (int) event.getY();
		int x = (int) event.getX();	

		for (int i=0; i<dirtLayer.getChildCount(); i++)
		{
			ImageView dirtParticle = (ImageView) dirtLayer.getChildAt(i);
			Rect dirtParticleRect = new Rect(dirtParticle.getLeft(), dirtParticle.getTop(), dirtParticle.getRight(), dirtParticle.getBottom());
			if(dirtParticle.getVisibility() == View.VISIBLE && dirtParticleRect.contains(x,y))
			{
				if(dirtParticle.getAnimation() == null)
				{
					final ImageView particleToRemove = dirtParticle;

					((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable()
					{
						public void run()
						{
							Animation dirtAnimation = new AlphaAnimation(1, 0);
							dirtAnimation.setDuration(1);
							dirtAnimation.setAnimationListener(new Animation.AnimationListener() 
							{
								public void onAnimationStart(Animation animation) 
								{

								}

								public void onAnimationRepeat(Animation animation) 
								{

								}

								public void onAnimationEnd(Animation animation) 
								{
									particleToRemove.setVisibility(View.GONE);
								}
							});

							particleToRemove.startAnimation(dirtAnimation);	

						}
					});

					if(dirtListener!=null)
					{
						dirtListener.update(); // notifies the minigame
					}

					// Shows one leaderboard point at the touch point, with no reference to the
					// handler kept.
					ArrayList<Reward> rewardsList = new ArrayList<Reward>();
					Reward reward = new Reward("leaderboard_points", "1");
					rewardsList.add(reward);
					new TFQuestActionRewardAnimationHandler(rewardsList, null, x, y);

					if(TapFishSoundManager.getInstance().isMusicOn)
					{
						if(System.currentTimeMillis() - lastPlaySoundTime >= 300)
						{
							TapFishSoundManager.getInstance().playTickSound(R.raw.clean_sound);
							lastPlaySoundTime=System.currentTimeMillis();
						}
					}

				}
			}
		}
	}

	/**
	 * Applies to later wipes only; passing null stops notifications.
	 */
	public void setMiniGameListener(DirtListener listener) 
	{
		this.dirtListener = listener;
	}
}
