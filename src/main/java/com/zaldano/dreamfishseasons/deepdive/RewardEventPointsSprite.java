/*
 * A sprite showing an event points icon with a green label to its right. It flies to a point on
 * screen, plays a confetti animation there and then removes itself from the current tank's clam
 * layer. Both applyAnimation versions chain three translate steps through end listeners, each step
 * starting where the previous one ended. The last step is a stationary 100-unit hold. Confetti is
 * shown and hidden by posting to the main looper, since Android views must be changed on the UI
 * thread.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

public class RewardEventPointsSprite extends Sprite {

	private String text ="";
	/**
	 * The bitmap argument is not used, and the icon always comes from the texture named
	 * "reward_event_points".
	 */
	public RewardEventPointsSprite(Bitmap bitmap, float x, float y, float zOrder) {
		super(null, x, y, zOrder);	
		setScale(1.0f);
		setBitmap(TextureManager.getInstance().getBitmap("reward_event_points"));
		
	} 
	
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		// The label is drawn after the sprite, so it sits on top. It starts at the sprite's right
		// edge with its baseline at the sprite's y, and its size scales with the horizontal aspect
		// ratio.
		Paint textPaint = new Paint();
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(20 * GameUIManager.getAspectRatioX());
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.GREEN);
		textPaint.setTypeface(new GameUIManager().getFontTypeFace());
		canvas.drawText(text,getCurrentX()+getWidth(),getCurrentY(),textPaint);
		canvas.restore();
	}
	
	
	
	public void applyAnimation(String text) {	
		this.text = text;
		final TextView pearlsText =(TextView) ((Activity) BaseActivity.getContext()).findViewById(R.id.FL_event_pts);
		int[]pearlposition =new int[2];
		// The event points label's position on screen becomes the flight target.
		pearlsText.getLocationOnScreen(pearlposition);

		final int y = pearlposition[1];
		final int x = pearlposition[0];

		// move to the event points label, hold there briefly with confetti, then remove the sprite
		TranslateAnimation prevAnimation = new TranslateAnimation(getCurrentX(), getCurrentY(), x, y,500, false);

		prevAnimation.setAnimationListener(new AnimationListener() { 
			@Override
			public void onStart(AnimationEvent event) {			
			}

			@Override
			public void onEnd(AnimationEvent event) {
				// Starts where the first move ended and goes to the same target, so if the first
				// move reached it, this step is a 400-unit pause.
				TranslateAnimation currentAnimation = new TranslateAnimation(event.getEndX(), event.getEndY(), x,y,400, false);

				currentAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onStart(AnimationEvent event) {
					}

					@Override
					public void onEnd(AnimationEvent event) {

						startConfette();
						TranslateAnimation currentAnimation = new TranslateAnimation(event.getEndX(), event.getEndY(), event.getEndX(), event.getEndY(), 100, false);

						currentAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onStart(AnimationEvent event) {

							}

							@Override
							public void onEnd(AnimationEvent event) {
								hideConfette();
								// Removing the sprite from the clam layer ends the chain.
								TankManager.getInstance().getCurrentTank().removeFromClamLayer(event.getSprite());

							}
						});
						event.getSprite().startAnimation(currentAnimation);
					}
				});
				event.getSprite().startAnimation(currentAnimation);
			}
		});
		startAnimation(prevAnimation);
	}
	
	public void applyAnimation(String text,final int firstAnimationTime,final int secondAnimationTime) {	
		this.text = text;
		
		final Button eventButton = (Button) ((Activity)BaseActivity.getContext()).findViewById(R.id.showEventButton);
		final Button infoButton = (Button) ((Activity)BaseActivity.getContext()).findViewById(R.id.info);
		
		// The target comes only from button heights. For example, heights 60 and 40 give y = 60 +
		// 20 = 80 and x = 100 / 6 = 16 with integer division.
		final int y = eventButton.getHeight()+infoButton.getHeight()/2;
		final int x = (eventButton.getHeight()+infoButton.getHeight())/6;

		// move vertically to mid-screen, then to the event button, then hold briefly with confetti and remove
		TranslateAnimation prevAnimation = new TranslateAnimation(getCurrentX(), getCurrentY(), getCurrentX(),GameUIManager.screenHeight / 2, firstAnimationTime, false);

		prevAnimation.setAnimationListener(new AnimationListener() { 
			@Override
			public void onStart(AnimationEvent event) {			
			}

			@Override
			public void onEnd(AnimationEvent event) {
				TranslateAnimation currentAnimation = new TranslateAnimation(event.getEndX(), event.getEndY(), x,y,secondAnimationTime, false);

				currentAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onStart(AnimationEvent event) {
					}

					@Override
					public void onEnd(AnimationEvent event) {

						startConfette();
						TranslateAnimation currentAnimation = new TranslateAnimation(event.getEndX(), event.getEndY(), event.getEndX(), event.getEndY(), 100, false);

						currentAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onStart(AnimationEvent event) {

							}

							@Override
							public void onEnd(AnimationEvent event) {
								hideConfette();
								TankManager.getInstance().getCurrentTank().removeFromClamLayer(event.getSprite());

							}
						});
						event.getSprite().startAnimation(currentAnimation);
					}
				});
				event.getSprite().startAnimation(currentAnimation);
			}
		});
		startAnimation(prevAnimation);
	}
	
	private void startConfette()
	{
		Handler confetteHandler = new Handler(Looper.getMainLooper());
		confetteHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				ImageView img = (ImageView) ((Activity) BaseActivity.getContext()).findViewById(R.id.eventButtonConfetteImage); 
				if(img != null)
				{
					img.setVisibility(View.VISIBLE);
					// The frame animation is started by setting the background resource and
					// reading it back as an AnimationDrawable.
					img.setBackgroundResource(R.anim.confette);
					AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
					frameAnimation.start();

				}
			}
		});
	}
	
	private void hideConfette()
	{
		Handler confetteHandler = new Handler(Looper.getMainLooper());
		confetteHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// If the layout has no confetti view, hiding does nothing.
				ImageView img = (ImageView) ((Activity) BaseActivity.getContext()).findViewById(R.id.eventButtonConfetteImage); 
				if(img != null)
				{
					img.setVisibility(View.GONE);
				}
			}
		});
	}

}
