/*
 * A folklore fish that waits for its dance. Tapping it shows a "Waiting!!" speech bubble, which
 * hides after three seconds or when hidePopup is called; DanceController calls hidePopup when the
 * dance starts. Each tap restarts the countdown. While the bubble shows, onDraw works out an
 * anchor point above the fish and draws the bubble and its text, choosing the image and text
 * offset by the screen zone the fish is in.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.CountDownTimer;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

public class DancingPartnerFish extends FolkloreFish {

	private int positionX;
	private int positionY;
	private boolean isShowing = false;
	private CountDownTimer hidePopupTimer = null;
	/**
	 * bubbleBitmap is loaded once per showing and desiredBitmap is rebuilt each frame; hidePopup
	 * clears both.
	 */
	private Bitmap bubbleBitmap, desiredBitmap;
	
	public DancingPartnerFish(StoreVirtualItem virtualItem, float x, float y,
			boolean isCallFromUser, String poisonID, int isTutorialFish, int isDancingFish, boolean showTapMePopUp) {
		super(virtualItem, x, y, isCallFromUser, poisonID, isTutorialFish,isDancingFish, showTapMePopUp);
		setTouchListener(new PrinceFishTouchListener());
	}
	
	private class PrinceFishTouchListener implements TouchListener{

		@Override
		public boolean onTouchEvent(TouchEvent touchEvent) {
			DancingPartnerFish prince = (DancingPartnerFish) touchEvent
					.getSprite();
			prince.showPopup();
			return true;
		}
		
	}
	
	public void showPopup() {
		isShowing = true;
		// Cancelling the old timer first means a repeated tap keeps the bubble up for three
		// seconds from the latest tap.
		if(hidePopupTimer != null) {
			hidePopupTimer.cancel();
			hidePopupTimer = null;
		}
		// onTick does nothing; only the finish after 3000 ms matters.
		hidePopupTimer = new CountDownTimer(3000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				hidePopup();
			}
		}.start();
		
		
	}
	public void hidePopup() {
		isShowing = false;
		if(hidePopupTimer != null)
			hidePopupTimer.cancel();
		hidePopupTimer = null;
		bubbleBitmap = null;
		desiredBitmap = null;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isShowing == true){
			// The anchor sits one tenth of the bitmap width right of the fish and one bitmap
			// height above it, less half a 50x50 scaled bubble, all scaled by the sprite's scale
			// factors.
			int offX = currentBitmap.getWidth() / 10;
			int offY = currentBitmap.getHeight();
			Bitmap tempGlowBitmap = textureManager.getScaledBitmap("bubblefisheventbubble", 50,50);
			positionX =(int)( getCurrentX() + (offX*scaleX) - (tempGlowBitmap.getWidth() * scaleX)/2);
			positionY =(int)( getCurrentY() - (offY*scaleY) - (tempGlowBitmap.getHeight() * scaleY)/2);
			drawTapMePopUpOnTutorialFish(canvas);
		}
	}
	private void drawTapMePopUpOnTutorialFish(Canvas canvas){
		canvas.save();
    	int zone = new GameUIManager().determineZoneOfScreen(getCurrentX(), getCurrentY());

    	if(bubbleBitmap == null)
    		bubbleBitmap = textureManager.getBitmap("bubblefisheventbubble");
    
    	 

    	// Even zones mirror the previous odd zone's image with a -1 x scale; zone 2 flips
    	// small_speech_bubble_01, while zone 3 uses small_speech_bubble_03 as is.
    	if(zone%2==0){
    		Bitmap localBitmap = textureManager.getBitmap("small_speech_bubble_0" + (zone-1));
    			
    		Matrix matrix = new Matrix();
    		matrix.preScale(-1, 1);
    		desiredBitmap = Bitmap.createBitmap(localBitmap, 0, 0,localBitmap.getWidth(), localBitmap.getHeight(), matrix, true);
    			
    	}else{
    		desiredBitmap = textureManager.getBitmap("small_speech_bubble_0" + (zone));
    	}
    	Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setTypeface(new GameUIManager().getFontTypeFace());
    	Point popUpCoordinate = new GameUIManager().deteminePositionOfPopUp(zone,desiredBitmap.getHeight(),desiredBitmap.getWidth(), bubbleBitmap, positionX, positionY, getDirection(), true);

    	// Scales drawing from an 800x480 layout to the real screen about the anchor point; save
    	// and restore keep this scale out of later drawing.
    	canvas.scale((1.0f * GameUIManager.screenWidth / 800.0f),
    			(1.0f * GameUIManager.screenHeight / 480.0f),
    			positionX, positionY);
    	canvas.drawBitmap(desiredBitmap, popUpCoordinate.x, popUpCoordinate.y, null);

    	String displayText = "Waiting!!";
    	
    	// Text offsets are fixed per zone in that 800x480 space; zones outside 1 to 6 draw the
    	// bubble with no text.
    	switch(zone){
    	case 1:
    		canvas.drawText(displayText, popUpCoordinate.x + 48, popUpCoordinate.y + 76, paint);
    		break;
    	case 2:
    		canvas.drawText(displayText, popUpCoordinate.x + 48, popUpCoordinate.y + 76, paint);
    		break;
    	case 3:
    		canvas.drawText(displayText, popUpCoordinate.x + 64, popUpCoordinate.y + 60, paint);
    		break;
    	case 4:
    		canvas.drawText(displayText, popUpCoordinate.x + 50, popUpCoordinate.y + 60, paint);
    		break;
    	case 5:
    		canvas.drawText(displayText, popUpCoordinate.x + 48, popUpCoordinate.y + 60, paint);
    		break;
    	case 6:
    		canvas.drawText(displayText, popUpCoordinate.x + 48, popUpCoordinate.y + 60, paint);
    		break;
    	default:
    		break;
    	}
    	
    	canvas.restore();
	
		
	}
}
