/*
 * Animates the deep dive submarine as a per-frame state machine. update() moves it according to
 * shipMovementDirection: dive to the centre, sweep to one side and back, slow rise, or fast rise.
 * onDraw() then pushes the resulting position, bitmap and facing into the base Sprite. Callers
 * choose the mode through setShipMovementDirection and poll shipMovementComplete, rewardTaken and
 * isFirstDive for progress. The shared TFDeepDiveManager supplies paid or free mode, dive timing
 * and smoke and bubble effects. Once the fast rise lifts the sprite above -100, returnToMainTank
 * leaves the screen and resets the stored dive state.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.engine.sprites.Sprite;

public class TFDeepDiveSubmarineSprite extends Sprite {
	
	private int submarineX=0,submarineY=0;
	/**
	 * Bounds are fixed in the constructor. shipMovementDirection starts at 0, so a new sprite
	 * begins in MOVE_DOWNWORDS.
	 */
	private int shipCenterX=0,shipCenterY=0,shipExtremeLeft=0,shipExtremeRight=0,shipMovementDirection=0;
	private boolean shipMovementComplete=false;
	private byte directionToCenter=0;
	private int countWaitInCenter=0,submarineImageCount=1;
	private TFDeepDiveManager tFDeepDiveManager;
	private int countDelayAtGoHome=0,incrementToLeft=0,incrementToRight=0;
	private boolean rewardTaken=false;
	private boolean isFirstDive=false;
	private boolean goingHomeOnlyOneTime=true;
	private boolean fadeOutLayoutOnlyOnce=true;
	private boolean delayInGoingHome=true;
	private String submarineImagePath;
	private boolean isSubmarineWaiting=false;
	private boolean playSoundEffectOnlyOnce=false;
	private boolean playBubbleAnimationOnlyOnce=true;
	
	private boolean inverted=false;
	
	/**
	 * Paid runs cover the centre-to-edge distance in about 8 frames and free runs in about 16, so
	 * a free sweep is slower.
	 */
	private static final int MAX_PATH_INCREMENT_COUNT=8;
	private static final int MAX_PATH_INCREMENT_COUNT_FREE=16;
	private static final int MAX_IMAGE_COUNT=11;
	private Bitmap submarineBitmap=null;

	private static final int NO_MOVEMENT =-1;
	private static final int MOVE_DOWNWORDS =0;
	private static final int MOVE_RIGHT_SIDE=1;
	private static final int MOVE_LEFT_SIDE=2;
	private static final int MOVE_TO_CENTER=3;
	private static final int SLOW_UPWARD_MOVE=4;
	private static final int MOVE_UPWARD=5;
	
	public TFDeepDiveSubmarineSprite(Bitmap bitmap,float xPos, float yPos,float layerId,TFDeepDiveManager tFDeepDiveManager) {
		super(bitmap,xPos,yPos,layerId);
		setScaleWithoutUserPreferedSize(0.8f);
		this.tFDeepDiveManager = tFDeepDiveManager;
		// Centre X is half the screen width minus half the scaled bitmap width, so the sprite,
		// placed by its left edge, sits centred.
		shipCenterX = (int)((GameUIManager.screenWidth/2.0f) - (TapFishUtil.getScaledXLowerResolutionDevices((bitmap.getWidth() * scaleX)/ 2.0f)));
		// Besides centring vertically, this lifts the sprite 10 units for every 320 pixels of
		// screen height.
		shipCenterY = (int)((int)(GameUIManager.screenHeight/2.0f ) - TapFishUtil.getScaledXLowerResolutionDevices((bitmap.getHeight()/2))-((GameUIManager.screenHeight/320.0f)*10));
		// The left bound is a quarter of the screen minus half the bitmap width; the right bound
		// mirrors it from the right edge.
		shipExtremeLeft=(int)((GameUIManager.screenWidth/4.0f) - TapFishUtil.getScaledXLowerResolutionDevices((bitmap.getWidth()/2)));
		shipExtremeRight=(int)(GameUIManager.screenWidth - shipExtremeLeft - TapFishUtil.getScaledXLowerResolutionDevices((bitmap.getWidth())));
		if(tFDeepDiveManager.getIspaidRun()){
			getIncremet(MAX_PATH_INCREMENT_COUNT);
		}else{
			getIncremet(MAX_PATH_INCREMENT_COUNT_FREE);
		}
		// The sprite starts at centre X with Y at 0 and descends from there.
		submarineX=shipCenterX;
		submarineImagePath="defaultsubmarine";
		submarineBitmap = bitmap;
	}

	/**
	 * Integer division drops the remainder. For example, centre 360 and left bound 150 with count
	 * 8 give (360-150)/8 = 26.
	 */
	private void getIncremet(int count) {
		incrementToLeft = (shipCenterX - shipExtremeLeft)/count;
		incrementToRight = (shipExtremeRight - shipCenterX)/count;
	}

	/**
	 * Returns the facing set in onDraw: -1 after a left sweep, 1 otherwise.
	 */
	public int getSubMerineDirection()
	{
		return direction;
	}
	@Override
	public void onDraw(Canvas canvas) 
	{
		// update sets this flag when the centre wait ends, so the dive sound plays once on the
		// next draw.
		if(playSoundEffectOnlyOnce){
			playSoundEffectOnlyOnce=false;
			if(tFDeepDiveManager.getIspaidRun())
				TapFishSoundManager.getInstance().playTickSound(R.raw.dive);
			else
				TapFishSoundManager.getInstance().playTickSound(R.raw.diveold);
		}
		currentBitmap = submarineBitmap;
		setX(submarineX);
		setY(submarineY);
		if(inverted)
			direction = -1;
		else
			direction = 1;
		super.onDraw(canvas);
	}

	@Override
	public void update(float deltaTime) {
		// Cleared at the start of every update, so it is true only for the single frame in which a
		// side sweep ends. Callers must read it before the next update.
		rewardTaken = false;
			if(shipMovementDirection == MOVE_DOWNWORDS)
			{
				// Descends 2 px per frame until passing shipCenterY. The mode then stays
				// MOVE_DOWNWORDS, so the completion flags are set again on every later frame.
				if (submarineY <= shipCenterY) 
				{
					submarineY += 2;
				}
				else
				{
					isFirstDive=true;
					shipMovementComplete = true;
				}
			}
			else if(shipMovementDirection == MOVE_RIGHT_SIDE)
			{
				// Stepping continues while X is at or inside the bound, so the last step ends past
				// it. Only then does the sprite turn back toward the centre.
				if(submarineX <= shipExtremeRight)
				{
					submarineX+=incrementToRight;
				}
				else
				{
					directionToCenter=0;
					rewardTaken=true;
					shipMovementDirection= MOVE_TO_CENTER;
					inverted = false;

				}
			}
			else if(shipMovementDirection== MOVE_LEFT_SIDE)
			{
				if(submarineX >= shipExtremeLeft)
				{
					submarineX-=incrementToLeft;
				}
				else
				{
					// Returning from the left flips the facing, since inverted feeds direction in
					// onDraw.
					directionToCenter=1;
					rewardTaken=true;
					shipMovementDirection= MOVE_TO_CENTER;
					inverted = true;
				}
			}
			else if(shipMovementDirection== MOVE_TO_CENTER)
			{
				// The return uses the same increment as the outbound sweep and stops once X
				// reaches or passes the centre.
				if(directionToCenter==0)
				{
					if(submarineX >shipCenterX)
						submarineX-=incrementToRight;
					else
					{
						// Waits 20 frames at the centre. If no start time is recorded and no speed
						// is calculated, the start time is recorded. Otherwise an uncalculated
						// speed is computed. Once the speed exists, neither call runs.
						if(countWaitInCenter>=(20))
						{
							if((tFDeepDiveManager.getTimeStartOfDive()==-1)&&(!tFDeepDiveManager.hasCalculatedDiveSpeed()))
							{
								tFDeepDiveManager.setTimeStartOfDive();
							}
							else if(!tFDeepDiveManager.hasCalculatedDiveSpeed()){
								tFDeepDiveManager.calculateDiveSpeed();
							}
							countWaitInCenter=0;
							shipMovementComplete=true;
							shipMovementDirection=NO_MOVEMENT;
							playSoundEffectOnlyOnce=true;
						}
						else
							countWaitInCenter++;
					}
				}
				else if(directionToCenter==1)
				{
					// Mirrors the right-hand branch for a return from the left.
					if(submarineX < shipCenterX)
						submarineX+=incrementToLeft;
					else
					{
						if(countWaitInCenter>=(20))
						{
							if((tFDeepDiveManager.getTimeStartOfDive()==-1)&&(!tFDeepDiveManager.hasCalculatedDiveSpeed()))
							{
								tFDeepDiveManager.setTimeStartOfDive();
							}
							else if(!tFDeepDiveManager.hasCalculatedDiveSpeed()){
								tFDeepDiveManager.calculateDiveSpeed();
							}
							countWaitInCenter=0;
							shipMovementComplete=true;
							shipMovementDirection=NO_MOVEMENT;
							playSoundEffectOnlyOnce=true;
						}
						else
							countWaitInCenter++;
					}
				}
			}
			else if(shipMovementDirection== SLOW_UPWARD_MOVE)
			{
				// Waits 35 frames, then rises 1 px every second frame. Unlike MOVE_UPWARD, passing
				// -100 does not lead home.
				if((submarineY>=-100))
				{
					if(countDelayAtGoHome >= 35){
						// rises one pixel every second frame
						if(delayInGoingHome==true){
							submarineY-=1;
							delayInGoingHome=false;
						}else
							delayInGoingHome=true;
					}else
						countDelayAtGoHome++;
				}
			}
			else if(shipMovementDirection== MOVE_UPWARD)
			{
				if(fadeOutLayoutOnlyOnce)
				{
					fadeOutLayoutOnlyOnce=false;
				}
				if((submarineY>=-100))
				{
					// Skips one frame, then rises 10 px per frame. The counter is shared with the
					// slow rise, so after a slow rise this starts at once.
					if(countDelayAtGoHome >= 1){
						submarineY-=10;
					}
					else
						countDelayAtGoHome++;

					// With smoke shown or a free flee, bubbles wait until Y is at or below 20 and
					// the smoke is cleared with them. Otherwise bubbles start on the first rising
					// frame.
					if((((tFDeepDiveManager.isSmokeShown())||(tFDeepDiveManager.getIsSubmarineFleeFree()))))
					{
						if(submarineY<=20){
							if(playBubbleAnimationOnlyOnce){
								playBubbleAnimationOnlyOnce=false;
								tFDeepDiveManager.createBubbleAnimation(false,false);
								tFDeepDiveManager.clearSmoke();
							}
						}

					}
					else if(playBubbleAnimationOnlyOnce){
						playBubbleAnimationOnlyOnce=false;
						tFDeepDiveManager.createBubbleAnimation(false,false);
					}
				}
				else
				{
					// update keeps running after the exit, and this flag keeps returnToMainTank to
					// a single call.
					if(goingHomeOnlyOneTime == true)
					{
						goingHomeOnlyOneTime = false;
						returnToMainTank();
					}
				}
			}
		super.update(deltaTime);
	}

	@Override
	public void onDestroy() {
		
	}
	
	public void setRelativeLayout(LinearLayout rewardsRelativeLayout,LinearLayout topPannel){
		
	}
	
	
	/**
	 * Called from the fast rise once the sprite is off screen. The manager is handed to the
	 * activity before that activity is finished.
	 */
	public void returnToMainTank() {
		((TFDeepDiveActivity)BaseActivity.getContext()).setTfDeepDiveManager(tFDeepDiveManager);
		// Active texture names arrive as one newline-separated string. Those with the deep dive
		// prefixes are unregistered.
		String[] viInfo = TapFishUtil.getSplitedStringwithDelimeter(TextureManager.getInstance().
				getActiveBitmapNames(), "\n");
		// release the deep dive textures before leaving the screen
		for (int i = 0; i < viInfo.length; i++) 
		{
			if (viInfo[i].startsWith("l_") || viInfo[i].startsWith("s_")
					|| viInfo[i].startsWith("/data")||viInfo[i].startsWith("supersub")) {
				TextureManager
				.getInstance()
				.unRegisterBitmap(
						TextureManager.getInstance()
						.getBitmapByKey(viInfo[i]));
			}
		}
		
		Log.i("bitmapList", "bitmapList: "+TextureManager.getInstance().getActiveBitmapNames());
		((TFDeepDiveActivity)BaseActivity.getContext()).finish();
		
		
		// Resets the stored state in the first level-detail row: dive not complete and reward
		// count even, then writes the event state back.
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		DeepDiveLevelDetailTable deepDiveDb = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
		if(deepDiveDb!=null && !deepDiveDb.isEmpty() ){
			DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTupple = deepDiveDb.get(0);
			deepDiveTupple.setDiveComplete(false);
			deepDiveTupple.setRewardCountEven(true);
			EventHandler.getInstance().updateEventState(eventState);
		}
		// Applies the same two flags to the active event object.
		if(EventHandler.getInstance() != null){
			DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if(activeEvent!=null){
				activeEvent.setDiveComplete(false);
				activeEvent.setRewardCountEven(true);
			}
		}

		// Tank loading is posted to the main looper, so it runs on the UI thread after this frame.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				TankManager.getInstance().getCurrentTank().loadTank();

			}
		});
	}
	
	public int getSubmarineY(){
		return submarineY;
	}
	
	/**
	 * Switches the frame prefix to "supersubmarine" and reloads the current frame number from it.
	 * Later setSubmarineImageCount calls then use that prefix.
	 */
	public void setSuperSubmarine(){
		submarineImagePath="supersubmarine";
		Bitmap bitmapToRecycle=submarineBitmap;
		if((bitmapToRecycle!=null)&&!bitmapToRecycle.isRecycled())
			bitmapToRecycle.recycle();
		submarineBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap(submarineImagePath+""+submarineImageCount));
	}
	
	public boolean isFirstDive(){
		return isFirstDive;
	}
	
	public void setFirstDive(boolean isFirstDive){
		this.isFirstDive=isFirstDive;
	}
	
	public boolean isRewardTaken(){
		return rewardTaken;
	}
	
	public void setRewardTaken(boolean flag){
		rewardTaken=flag;
	}
	
	public byte getDirectionToCenter(){
		return directionToCenter;
	}
	
	public void setShipMovementDirection(int movementDirection){
		shipMovementDirection=movementDirection;
	} 
	
	public int getShipMovementDirection(){
		return shipMovementDirection;
	}
	
	public boolean isShipMovementComplete(){
		return shipMovementComplete;
	}
	
	public void setShipMovementComplete(boolean shipMovementComplete){
		this.shipMovementComplete=shipMovementComplete;
	}
	
	public boolean isSubmarineWaiting(){
		return isSubmarineWaiting;
	}
	
	/**
	 * Unregisters frame count and advances to count+1. For example, count 3 frees
	 * "defaultsubmarine3" and loads "defaultsubmarine4", recycling the previous bitmap first.
	 */
	public void setSubmarineImageCount(int count){
		TextureManager.getInstance().unRegisterBitmap(TextureManager.getInstance().getBitmap(submarineImagePath+""+count));
		submarineImageCount=count+1;
		Bitmap bitmapToRecycle=submarineBitmap;
		if((bitmapToRecycle!=null)&&!bitmapToRecycle.isRecycled())
			bitmapToRecycle.recycle();
		submarineBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap(submarineImagePath+""+submarineImageCount));
	}

	public int getShipCenterX() {
		return this.shipCenterX;
	}

	public int getShipCenterY() {
		return this.shipCenterY;
	}
}
