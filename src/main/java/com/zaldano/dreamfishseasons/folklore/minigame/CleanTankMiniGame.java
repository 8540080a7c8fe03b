/*
 * A timed mini-game in which algae particles keep appearing in the tank through a DirtManager, and
 * the player cleans them until a configured target count is reached. init reads the timings,
 * target and image from the config, and startGame shows the score bar and starts a chain in which
 * each addAlgea call adds a particle and posts the next call on a main-looper Handler after a
 * random delay. update() counts each clean; reaching the target sets SUCCESS, adds the reward and
 * pauses with the dialog. The gamePaused and gameStarted flags and a null dirtManager decide
 * whether the chain keeps running.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.dirt.DirtListener;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;

import java.util.Random;

public class CleanTankMiniGame extends FL_TimeBasedMiniGame implements DirtListener{
	
	private DirtManager dirtManager;
	
	private String algaeImageName;
	
	private int noOfCleanedObjects = 0; 
	private int target;
	
	/**
	 * These defaults hold only when there is no config; init overwrites all three.
	 */
	private int maxTimeInMilliSecondsForAddingAlgea = 500;
	private int minTimeInMilliSecondsForAddingAlgea = 400;
	private long timeInMilliSecondsForRemovingAlgea =1500; 
	
	private int eventPointsEarned=0;
	
	private boolean gamePaused=false;
	
	private boolean gameStarted=false;
	
	private Reward reward=null;
	
	private boolean alreadyComleted =false;
	
	private final Handler algaeHandler = new Handler(Looper.getMainLooper());
	
	public CleanTankMiniGame(int vItemId) {
		super(vItemId);
		// One Reward instance is shared by both reward lists, so the contains checks below keep it
		// from being added twice.
		reward= new Reward("leaderboard_points",""+eventPointsEarned);
		dirtManager= new DirtManager();
		
	}

	public void init()
	{
		super.init();
		
		if(miniGameConfig!=null)
		{
			// Each numeric key must be present and parse, or parseInt/parseLong throws and init
			// fails.
			timeInMilliSecondsForRemovingAlgea= Long.parseLong(miniGameConfig.get("timeInMilliSecondsForRemovingAlgea"));
			maxTimeInMilliSecondsForAddingAlgea=Integer.parseInt(miniGameConfig.get("maxTimeInMilliSecondsForAddingAlgea"));
			minTimeInMilliSecondsForAddingAlgea=Integer.parseInt(miniGameConfig.get("minTimeInMilliSecondsForAddingAlgea"));
			target=Integer.parseInt(miniGameConfig.get("turnThreshold"));
			algaeImageName=miniGameConfig.get("turnAlgaeImage");
			// The first "-" becomes the target and every later "-" becomes the duration in
			// seconds, e.g. target 20 with 30000 ms gives "20" then "30".
			instructionMessage=instructionMessage.replaceFirst("-", target+"");
			instructionMessage=instructionMessage.replace("-", getTotalGameDuration()/1000+"");
		}
			
	}

	@Override
	public void pauseGameAndShowDialog() {
		super.pauseGameAndShowDialog();
		
	}
	
	
	@Override
	protected void startGame() {
		
		// While a popup is showing the round does not start and gameStarted stays false.
		if (!isPopupShowing)
		{
			super.startGame();
			disableAllButtons();
			TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
			folkloreActivity.showOrHideMiniGameScoreLayout(View.VISIBLE);
			folkloreActivity.setGameState(FishGameConstants.CLEAN_SELECTED);
			folkloreActivity.newToolBarOptionButton.setBackgroundResource(R.layout.clean_option_pressed);
			setScoreText();
			startGameLoop();
			this.gameStarted = true;
		}
	}
	
	private void startGameLoop()
	{
		// The touch listener and callback are registered before the first particle is added, so
		// its clean is counted.
		dirtManager.addDirtLayerTouchListenerMiniGame();
		dirtManager.setMiniGameListener(this);
		
		if(dirtManager!=null)
		{
			dirtManager.addDirtParticle(timeInMilliSecondsForRemovingAlgea, algaeImageName);
		}
		addAlgea();
		
	}
	
	private void setScoreText()
	{
		// Once the count passes the target the text is no longer updated, so it never shows
		// something like 21/20.
		if(noOfCleanedObjects<=target){
			TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
			folkloreActivity.setMiniGameScoreText("Cleaned Particles "+noOfCleanedObjects+"/"+target);
		}
	}
	
	
	private void resetScores()
	{
		TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		folkloreActivity.setMiniGameScoreText("");
	}
	
	public void incrementCleanedObjectsAndCheckTarget()
	{
		noOfCleanedObjects++;
		eventPointsEarned++;
		setScoreText();
		
		// alreadyComleted lets the success branch run once, even if more cleans arrive before the
		// pause takes effect.
		if(targetCompleted()&&!alreadyComleted)
		{
			alreadyComleted=true;
			gameState=State.SUCCESS;
			if(minigameWinRewards!=null && !minigameWinRewards.contains(reward))
				minigameWinRewards.add(reward);
		
			pauseGameAndShowDialog();
		}else{
			if(minigameAttemptRewards!=null && !minigameAttemptRewards.contains(reward))
				minigameAttemptRewards.add(reward);
		}
		
		
	}
	
	private boolean targetCompleted()
	{
		if(this.noOfCleanedObjects>=target)
		{
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void endGame() {
		
		resetScores();
		
		super.endGame();
		
		// After super.endGame has run, the shared reward is taken out of both lists.
		if(minigameAttemptRewards!=null && minigameAttemptRewards.contains(reward))
			minigameAttemptRewards.remove(reward);
		if(minigameWinRewards!=null && minigameWinRewards.contains(reward))
			minigameWinRewards.remove(reward);
		
		
		
		if(dirtManager!=null)
		{
			dirtManager.removeDirt();
			// A null dirtManager makes any pending addAlgea callback stop the chain instead of
			// adding a particle.
			dirtManager=null;
		}
		
		TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		folkloreActivity.setGameState(FishGameConstants.POINTER_SELECTED);
		folkloreActivity.showOrHideMiniGameScoreLayout(View.GONE);
		enableAllButtons();
		this.gameStarted=false;
		

	}
	@Override
	public void resumeGame() {
		super.resumeGame();
		this.gamePaused=false;
		// A paused callback ends the chain, so resuming has to start it again, but only while a
		// round is running.
		// Any callback still pending from before the pause is dropped first.
		algaeHandler.removeCallbacksAndMessages(null);
		if(gameStarted)
			addAlgea();
	}

	@Override
	public void pauseGame() {
		super.pauseGame();
		// Particles on screen are removed only while a round is running.
		if (dirtManager!=null && gameStarted)
			dirtManager.removeDirt();
		
		
		this.gamePaused=true;
		
		
	}

	@Override
	public void update() {
		
		incrementCleanedObjectsAndCheckTarget();
		
	}
	
	/**
	 * Returns a value from min toward max, excluding max: min 400, max 500 gives 400 to 499; if
	 * min exceeds max it counts down from min instead.
	 */
	public int getRandomTimeForAddingAlgea(int min, int max)
	{
		  if(min==max){
		      return min;
		  }
		  if(min<max){
		    
		      return min +new Random().nextInt((max-min)>0?(max-min):((max-min)*(-1)));
		  }else{
		    
		      return min - new Random().nextInt((max-min)>0?(max-min):((max-min)*(-1)));
		     
		}

	}
	
	private void rescheduleAddAlgea(long delayInMillis)
	{
		// Posting to the main looper runs addAlgea on the UI thread.
		algaeHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	addAlgea();
		    }
		}, delayInMillis);
	}
	
	
	private void addAlgea()
	{
		
		// When paused or ended, no particle is added and nothing is reposted, so the chain stops
		// here.
		if(!gamePaused && dirtManager!=null)
		{
			 dirtManager.addDirtParticle(timeInMilliSecondsForRemovingAlgea, algaeImageName);
			 rescheduleAddAlgea(getRandomTimeForAddingAlgea(minTimeInMilliSecondsForAddingAlgea, maxTimeInMilliSecondsForAddingAlgea));
		}
		
	}
	
	@Override
	protected void checkIfWinAndUpdateState() {
		// Clearing gameStarted stops a later resume from restarting the algae chain; the outcome
		// uses the same count >= target test as incrementCleanedObjectsAndCheckTarget.
		gameStarted=false;
		if(targetCompleted())
		{
			gameState=State.SUCCESS;
			
			if(minigameWinRewards!=null && !minigameWinRewards.contains(reward))
				minigameWinRewards.add(reward);
		}else{
			gameState=State.LOSE;
			if(minigameAttemptRewards!=null && !minigameAttemptRewards.contains(reward))
				minigameAttemptRewards.add(reward);
		}
	}
	
	@Override
	protected void disableAllButtons() {
		final TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		super.disableAllButtons();
		// Show clean in toolbar
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.showToolBarOptionButton();
			}
		});
		
	}
	
	@Override
	protected void runMinigamePreActions() {
		// Every pre-action runs in one DB transaction and the loop stops at the first one that
		// fails. The transaction is marked successful only if the last action returned true, and
		// an empty list also leaves isSuccessful false and throws. endDBTransaction always runs in
		// finally.
		try{
			TapFishDataHelper.getInstance().startDBTransaction();
			boolean isSuccessful = false;
			if(preActions != null){
				for(TFAction action : preActions){
					
					isSuccessful = action.performAction();
					
					if(!isSuccessful){
						break;
					}
				}
				
				if(isSuccessful){
					TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
				}
				else{
					String errorMessage = "Error in Folklore DB Transactions: ";
					throw new RuntimeException(errorMessage);
				}
			}
		}
		catch (Exception e) {
			String errorMessage = "Error in Folklore DB Transactions ";
			GapiLog.e(errorMessage, e);
			throw new RuntimeException(errorMessage, e);
		}finally{
			TapFishDataHelper.getInstance().endDBTransaction();
		}
	}

}
