/*
 * A folklore fish that never shows tricks, answers touches through a DancingFishListener and, on
 * startDance, plays one dance move. The move starts at its current spot. Its target is picked at
 * random, then clamped or nudged. The move plays as a sprite-sheet trick animation. When that
 * animation ends, or when it cannot be built, DanceController.stopDanceRoutine restores the scene.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Bitmap;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.TrainingFishTrickAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.animation.listeners.AnimationListener;

import java.util.Random;

public class DancingFish extends FolkloreFish{

	private Random random = null;
	private DancingFishListener danceListener = null;
	
	public DancingFish(StoreVirtualItem virtualItem, float x, float y,
			boolean isCallFromUser, String poisonID, int isTutorialFish, boolean showTapmepopup) {
		super(virtualItem, x, y, isCallFromUser, poisonID, isTutorialFish,1, showTapmepopup);
		setIsDancingFish(1);
		setIsPreAded(0);
		random = new Random();	
		// Clears any existing touch listener before installing the dance listener.
		setTouchListener(null);
		danceListener = new DancingFishListener();
		setTouchListener(danceListener);
	}
	
	@Override
	public void showTricksAfterSpecificTime(){}
	
	@Override
	public boolean getShowTrick() {
		return false;
	}
	
	public void startDance() {
		
		int startX = (int) getCurrentX();
		int startY = (int) getCurrentY();
		// Option 0 swims toward a side edge and option 1 moves along the bottom; a fish within 25
		// pixels of the bottom always takes option 0.
		int option = Math.abs(random.nextInt()) % 2;
		if(startY >= GameUIManager.screenHeight - 25.0f)
			option = 0;
		int destinationX = startX;
		// Default target Y is (random % marginY) + 50; a 480 tall screen gives marginY 380 and Y
		// in 50..429. The 200 fallback covers a screen exactly 100 tall, where the modulo would be
		// by zero.
		int marginY = (int) (GameUIManager.screenHeight - 100);
		if(marginY == 0)
			marginY = 200;
		int destinationY =  (Math.abs(random.nextInt()) % (marginY ))  + 50;
		
		int boundryMargin = 0;
		
		if(option==0){//leave to the boundry
			Bitmap fishBitmap = getBitmap();
			if(fishBitmap != null)
				boundryMargin = fishBitmap.getWidth() / 2;
			// Direction 1 targets the right edge less half the bitmap width; any other direction
			// targets minus half the width, past the left edge.
			destinationX = (int) (getDirection() == 1 ? GameUIManager.screenWidth - boundryMargin : -boundryMargin);
		} else if(option == 1) {//move along the bottom in the facing direction
			
			// screenHeight - 25 plus 0..19, so on a 480 tall screen Y is 455..474.
			destinationY = (int) (GameUIManager.screenHeight - 25) + Math.abs(random.nextInt()) % 20;
			// Steps 100 to 299 pixels in the facing direction.
			destinationX += getDirection() == 1 ? Math.abs(random.nextInt()) % 200 + 100 : -(Math.abs(random.nextInt()) % 200 + 100);
			int marginX = (int) GameUIManager.screenWidth - 150;
			if(marginX == 0)
				marginX = 200;
			// Targets within 50 pixels of a side are redrawn inward. On an 800 wide screen marginX
			// is 650, so the right case gives 800 - (100..749) = 51..700 and the left case gives
			// 100..749.
			if(destinationX > GameUIManager.screenWidth - 50.0f){	
				destinationX =(int) GameUIManager.screenWidth - (Math.abs(random.nextInt()) % (marginX) + 100);
			} if(destinationX < 50)
				destinationX = Math.abs(random.nextInt()) % (marginX) + 100;
		}
		
		// True only when both the start and the target lie off screen on both axes; the target
		// then moves to 0..49 pixels right of and below the centre.
		boolean flag = (destinationX > GameUIManager.screenWidth || destinationX < 0) && (destinationY > GameUIManager.screenHeight || destinationY < 0) ;
		flag &= (startX > GameUIManager.screenWidth || startX < 0) && (startY > GameUIManager.screenHeight || startY < 0);
		
		if(flag){//start and destination is outside screen
			destinationX = (int) ((GameUIManager.screenWidth / 2.0f)  + Math.abs(random.nextInt()) % 50);
			destinationY = (int) (GameUIManager.screenHeight / 2.0f  + Math.abs(random.nextInt()) % 50);
		}
		// A mostly vertical move (under 50 pixels across, over 100 up or down) is pushed a further
		// 50 pixels sideways, leftward when the two X values are equal.
		if(Math.abs(startX - destinationX) < 50 && Math.abs(Math.abs(startY) - Math.abs(destinationY)) > 100) {
			if(destinationX > startX )
				destinationX +=50;
			else
				destinationX -= 50;
		}
		
		Animation anim = getDanceAnimation(startX, startY, destinationX,destinationY);
		if(anim == null) {
			DanceController.getInstance().stopDanceRoutine();
			return;
		}
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onStart(AnimationEvent animationEvent) {
			}
			
			@Override
			public void onEnd(AnimationEvent animationEvent) {
				DanceController.getInstance().stopDanceRoutine();
			}
		});
		startAnimation(anim);
	}
	private Animation getDanceAnimation(int startX, int startY, int destinationX, int destinationY) {
		Animation movingAnimation = null;
		// Uses the fish's trick frame rate when positive, else 5.
		int frameDuration = getTricksFrameRate() > 0 ? getTricksFrameRate() : 5;
		// Only sprite-sheet items get an animation; for others this returns null and startDance
		// stops the routine at once.
		if(TrickAnimationHandler.isSpriteSheetAnimation(getVirtualItem())){
			movingAnimation = new TrainingFishTrickAnimation(this, startX, startY, destinationX, destinationY);
			((TrainingFishTrickAnimation)movingAnimation).setSpriteSheetbyFileName("tricks/sprite");
			((TrainingFishTrickAnimation)movingAnimation).setBitmapFrameChangeDuration(frameDuration);
		}
					
		return movingAnimation;
	}
	
	
	@Override
	public void startAnimation(Animation anim) {
		super.startAnimation(anim);
	}
}
