/*
 * Builds engine TranslateAnimations for a deep-dive sprite: a drop toward the bottom, a move to
 * the centre, a move to a given point, and an endless random wander. In the wander,
 * getRandomAnimation picks a target and getMovingAnimation builds the leg, whose onEnd listener
 * calls getRandomAnimation again. getMovingAnimation sets the sprite's direction from each leg's
 * horizontal travel, and getRandomAnimation reads it so the next leg heads the other way.
 */
package com.zaldano.dreamfishseasons.deepdive.animation;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

public class TFDeepDiveEventAnimations {

	private static TFDeepDiveEventAnimations tFDeepDiveAnimations;
	Random random = new Random();
	
	public static TFDeepDiveEventAnimations getInstance()
	{
		if(tFDeepDiveAnimations==null)
		{
			tFDeepDiveAnimations = new TFDeepDiveEventAnimations();
		}
		return tFDeepDiveAnimations;
	}
	
	
	public Animation dropAnimation(Sprite sp) {
	   
	    Animation translateAnimation;
	    Point startPoint = new Point();
	    startPoint.x = (int)sp.getCurrentX();
	    startPoint.y = (int)sp.getCurrentY();
	    // Landing height: with screenHeight 800 and getScaledY(140) returning 140, endY falls in
	    // 631..660.
	    int endY = (int)(GameUIManager.screenHeight - TapFishUtil.getScaledY(140)-(Math.abs(random.nextInt())%30));
	    if(startPoint.y>GameUIManager.screenHeight - TapFishUtil.getScaledY(100))
	    {
	    	new TranslateAnimation
	        (
	        	startPoint.x, startPoint.y- 100, startPoint.x,
	        		startPoint.y-TapFishUtil.getScaledY(155), 500,true
	        );
	    }
	    // Sprites near the right edge drop slightly further left
	    if(startPoint.x>GameUIManager.screenWidth-100)
	    {
	    	translateAnimation = new TranslateAnimation(startPoint.x-50,startPoint.y,
	    		startPoint.x-50,endY, 500,true);
	    }
	    else
	    {
		    translateAnimation = new TranslateAnimation(startPoint.x,startPoint.y,
		    		startPoint.x,endY, 500,true);
	    }
	    return translateAnimation;
	}
	
	public Animation moveToCenterAnimation(Sprite sp)
	{
	
		// Target is the top-left that centres the sprite, lowered by 35: a 480x800 screen and a
		// 100x60 sprite give (190, 405).
		Animation translateAnim = new TranslateAnimation(sp.getCurrentX(), sp.getCurrentY(),
				(GameUIManager.screenWidth/2)-sp.getWidth()/2.0f,(GameUIManager.screenHeight/2)-sp.getHeight()/2.0f+35, 1000, true);
		return translateAnim;
	}
	
	public Animation moveSpriteToDesiredPosition(Sprite sp, float x, float y)
	{
	
		Animation translateAnim = new TranslateAnimation(sp.getCurrentX(), sp.getCurrentY(),
		x,y, 1000, true);
		return translateAnim;
	}
	
	/**
	 * Picks the next wander target. moveType 0 moves sideways to an edge, and moveType 1 moves into the
	 * band near the bottom. Sprites within 25 of the bottom always get moveType 0.
	 */
	public Animation getRandomAnimation(Sprite tFSubMarineSprite)
	{
		
		int startX = (int) tFSubMarineSprite.getCurrentX();
		int startY = (int) tFSubMarineSprite.getCurrentY();
		int moveType = Math.abs(random.nextInt())%2;
		if(startY>=GameUIManager.screenHeight-25)
			moveType = 0;
		int endY;
		int endX = startX;
		// endY is picked in 50..height+49, so 50..749 for screenHeight 800; the 200 fallback
		// avoids a modulo by zero.
		int height = (int) GameUIManager.screenHeight-100;
		if(height==0)
			height = 200;
		endY = Math.abs(random.nextInt())%height+50;
		
		if(moveType==0)
		{
			// move sideways towards the screen edge
			int w = 0;
			Bitmap subBitmap = tFSubMarineSprite.getBitmap();
			if(subBitmap!=null)
				w = subBitmap.getWidth()/2;
			float init = w;
			float finalcheck = GameUIManager.screenWidth-init;
			// Direction 1 means the last leg went left, so this leg heads for the right edge;
			// otherwise it targets -w, beyond the left edge.
			if(tFSubMarineSprite.getDirection()==1)
			{
				endX = (int) finalcheck;
			}
			else
			{
				endX = -w;
			}
		}
		else if(moveType==1)// move up or down
		{
			// Lands 25 to 6 above the bottom and steps 100..299 sideways, opposite to the last
			// leg.
			endY = (int) GameUIManager.screenHeight-25+Math.abs(random.nextInt())%20;
			if(tFSubMarineSprite.getDirection()==1)
			{
				endX = endX + Math.abs(random.nextInt())%200+100;
			}
			else
			{
				endX = endX -(Math.abs(random.nextInt())%200+100);
			}
			int width = (int) GameUIManager.screenWidth-150;
			
			if(width==0)
				width = 200;
			// Targets too near an edge are re-picked: with screenWidth 480, width is 330, so an
			// endX past 430 becomes 51..380 and one below 50 becomes 100..429.
			if(endX>GameUIManager.screenWidth - 50)
			{
				int x3 = (Math.abs(random.nextInt())%(width))+100;
				endX = (int) GameUIManager.screenWidth - x3;
			}
			if(endX<50)
			{
				int x3 = Math.abs(random.nextInt())%(width)+100;
				endX = x3;
			}
			
		}
		
		// Only when start and end are off-screen on both axes is the target moved to within 50
		// right of and below the centre.
		if((endX>GameUIManager.screenWidth|| endX<0)&&(endY>GameUIManager.screenHeight||endY<0)&&(startX>GameUIManager.screenWidth|| startX<0)&&(startY>GameUIManager.screenHeight||startY<0))
		{
			endX = (int)(GameUIManager.screenWidth/2)+Math.abs(random.nextInt())%50;
			endY = (int)(GameUIManager.screenHeight/2)+Math.abs(random.nextInt())%50;
		}
		
		
		// A nearly vertical leg gets 50 more horizontal travel; equal x goes left.
		if(Math.abs(Math.abs(startX)-Math.abs(endX))<50 && Math.abs(Math.abs(startY)-Math.abs(endY))>100)
		{
			if(endX>startX)
			{
				endX = endX+50;
			}
			else
			{
				endX = endX-50;
			}
		}
		int bmWidth = 230;
		Bitmap bitmap = tFSubMarineSprite.getBitmap();
		if(bitmap!=null)
			bmWidth = bitmap.getWidth();
		// Any endX outside bmWidth..screenWidth-bmWidth is re-drawn in 0..screenWidth-bmWidth-1,
		// which also replaces the -w target whenever bmWidth is positive.
		if(endX > GameUIManager.screenWidth - (bmWidth) || endX < bmWidth)
		{
			endX = random.nextInt((int)(GameUIManager.screenWidth-(bmWidth)));
		}
		return getMovingAnimation(tFSubMarineSprite, startX,
					startY, endX, endY);
			
		
	}
	
	private Animation getMovingAnimation(Sprite tFSubMarineSprite, int startX,
			int startY, int endX, int endY) {

		if(startX>endX)
		tFSubMarineSprite.setDirection(1);
		else
			tFSubMarineSprite.setDirection(0);
		Animation animation;
		// A leg staying off-screen on the same side of either axis is dropped and a new target
		// drawn by recursion.
		if(((startX<0&&endX<0)||(startX>GameUIManager.screenWidth&&endX>GameUIManager.screenWidth))
				||((startY<0&&endY<0)||(startY>GameUIManager.screenHeight&&endY>GameUIManager.screenHeight)))
		{
			animation = getRandomAnimation(tFSubMarineSprite);
		}
		else
		{
		animation = new TranslateAnimation(startX,startY,endX,endY);
		animation.setAnimationListener(new AnimationListener ()
		{

			@Override
			public void onStart(AnimationEvent animationEvent) {
				
			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {
				// Each finished leg resets speed to 1 and starts the next, so the wander never
				// stops on its own.
				Sprite tFSubMarineSprite = animationEvent.getSprite();
				tFSubMarineSprite.setSpeed(1);
				tFSubMarineSprite.startAnimation(getRandomAnimation(tFSubMarineSprite));
			}
		}
		);
		((TranslateAnimation)animation).setBitmapFrameChangeDuration(random.nextInt(3)+5);
		animation.setSprite(tFSubMarineSprite);
		animation.update(0.0f);	
		// nextFloat is in [0,1), so the modulo leaves 0..0.5 and speed lands in 0.75..1.25.
		tFSubMarineSprite.setSpeed(0.75f + (random.nextFloat() % 0.5f));
		
		}
		return animation;
	}

}
