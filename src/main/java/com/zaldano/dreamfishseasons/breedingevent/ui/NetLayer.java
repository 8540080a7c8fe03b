/*
 * Plays a net-catch sequence on this layer: the fish sprite first moves to a point beside itself,
 * then a net sprite swoops down a curved, rotating path from above the top edge to that point, and
 * then the net curves back up off screen, taking the shrunken fish with it on a catch. Each stage
 * is started from the previous animation's onEnd listener, so the listeners, not the call order,
 * fix the sequence. When the returning net finishes, the catch alert is posted to the main thread.
 * The fish must be a BreedingEventCatchFishUI.FishSprite and the trap item must be non-null,
 * because both are cast or dereferenced.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.CurveAndRotateAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Random;

public class NetLayer extends Layer {
	private StoreVirtualItem catchItem = null;
	private int width = 0;
	private int height = 0;
	private Sprite netSprite;
	private Sprite fishSprite = null;
	/**
	 * Set on each call; decides whether the fish rides back with the net or only the net returns.
	 */
	private boolean catchFish = false;
	private StoreVirtualItem trapItem = null;

	public NetLayer(float screenWidth, float screenHeight) {
		width = (int) screenWidth;
		height = (int) screenHeight;
	}

	/**
	 * Stores the fish, the catch flag and the trap item in fields that startDumyCatch reads, so
	 * they must be set first; the result is false when the fish sprite is null.
	 */
	public boolean startAnimation(Sprite fishSprite, boolean isCatch,
			StoreVirtualItem item) {

		boolean returnValue = true;
		this.fishSprite = fishSprite;
		catchFish = isCatch;
		trapItem = item;
		if (catchItem == null) {
			returnValue = startDumyCatch();
		}

		// Runs after the animations are only scheduled; the net sprite is added to the layer
		// later, in the fish move's onEnd, so it is not removed by this call.
		clear();
		return returnValue;
	}

	private boolean startDumyCatch() {
		Random rand = new Random(System.currentTimeMillis());
		// Without a fish there is no target point, so nothing is scheduled.
		if (fishSprite == null)
			return false;

		final int fishCurX = (int) fishSprite.getCurrentX();
		final int fishCurY = (int) fishSprite.getCurrentY();

		// The net starts in the right part of the screen, e.g. width 480 gives 288 plus 0 to 119,
		// so x is 288 to 407; a width below 4 makes nextInt throw.
		final int startX_net = width * 3 / 5 + rand.nextInt(width / 4);
		final int startY_net = -6;

		// The target is 10 px right of the fish unless that passes the right edge, e.g. fish x 475
		// on width 480 gives 485 > 480, so x becomes 465.
		final int desX_net = fishCurX + 10 > width ? fishCurX - 10 : fishCurX + 10;
		final int desY_net = fishCurY;

		final int cntlX1_net = startX_net;
		final int cntlY1_net = desY_net / 2;
		// Pulls the second control point past the target, e.g. target 200 and start 300 give 200 +
		// 250 = 450; the y below it sits height/5 lower, 64 px on a 320 px screen.
		final int cntlX2_net = desX_net + (desX_net + startX_net) / 2;
		final int cntlY2_net = desY_net + (height / 5);

		// net returns with the fish
		final int startX_fish = desX_net;
		final int startY_fish = desY_net;
		// The way back leans left by width/8 and ends at y -6, the same height the net started
		// from; e.g. target y 200 gives a second control y of (200 + 6) / 3 = 68.
		final int desX_fish = startX_fish - (width / 8);
		final int desY_fish = startY_net;

		final int cntlX1_fish = desX_fish;

		final int cntlY1_fish = desY_net;
		final int cntlX2_fish = desX_fish;
		final int cntlY2_fish = ((desY_net + 6)) * 1 / 3;
		final Sprite fishCopy = fishSprite;

		int numberOfStepCount = 50;

		// Screens taller than 320 or wider than 480 use 80 curve steps instead of 50.
		if (GameUIManager.screenHeight > 320
				|| GameUIManager.screenWidth > 480) {

			numberOfStepCount = 80;

		}
		ArrayList<Bitmap> frames = TextureManager.getInstance()
				.getBitmapFrames(trapItem, 1, trapItem.getAnimationCount());

		final CurveAndRotateAnimation animation = new CurveAndRotateAnimation(
				new Point(startX_net, startY_net), new Point(desX_net, desY_net),
				new Point(cntlX1_net, cntlY1_net), new Point(cntlX2_net,
						cntlY2_net), numberOfStepCount, true, -90);

		animation.setBitmapFrames(frames);
		animation.setBitmapFrameChangeDuration(8);

		final CurveAndRotateAnimation returnNetAnimation = new CurveAndRotateAnimation(
				new Point(startX_fish, startY_fish), new Point(desX_fish,
						desY_fish), new Point(cntlX1_fish, cntlY1_fish),
				new Point(cntlX2_fish, cntlY2_fish), numberOfStepCount, true, 90);

		returnNetAnimation.setBitmapFrames(frames);
		returnNetAnimation.setBitmapFrameChangeDuration(12);

		// Uses the same four points as the returning net so the fish follows it exactly, but with
		// the fish's own frames 1 to 3.
		final CurveAndRotateAnimation fishAnimationInNet = new CurveAndRotateAnimation(
				new Point(startX_fish, startY_fish), new Point(desX_fish,
						desY_fish), new Point(cntlX1_fish, cntlY1_fish),
				new Point(cntlX2_fish, cntlY2_fish), numberOfStepCount, true, 90);

		fishAnimationInNet.setBitmapFrames(TextureManager.getInstance()
				.getBitmapFrames(
						((BreedingEventCatchFishUI.FishSprite) fishSprite).virtualItem, 1, 3));

		fishAnimationInNet.setBitmapFrameChangeDuration(2);

		// This animation runs in both branches below, so the alert appears whether or not the fish
		// is caught.
		returnNetAnimation
				.setAnimationListener(new AnimationListener() {

					@Override
					public void onStart(AnimationEvent animationEvent) {

					}

					@Override
					public void onEnd(AnimationEvent animationEvent) {
						animationEvent.getSprite().setVisible(false);

						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								BreedingEventCatchFishUI.getInstance()
										.showCatchFishAlert();
							}
						});

					}

				});

		fishAnimationInNet
				.setAnimationListener(new AnimationListener() {

					@Override
					public void onStart(AnimationEvent animationEvent) {

					}

					@Override
					public void onEnd(AnimationEvent animationEvent) {
						animationEvent.getSprite().setVisible(false);
					}

				});

		// On a catch the net's arrival also starts the fish on the shared return curve at 0.6
		// scale; on a miss only the net goes back.
		if(catchFish){
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onStart(final AnimationEvent animationEvent) {

				}

				@Override
				public void onEnd(final AnimationEvent animationEvent) {
					animationEvent.getSprite().startAnimation(returnNetAnimation);
					animationEvent.getSprite().update(0f);

					fishCopy.startAnimation(fishAnimationInNet);
					fishCopy.setScale(0.6f);
					fishCopy.setSpeed(1f);
					fishCopy.update(0f);
				}
			});
		}else{
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onStart(final AnimationEvent animationEvent) {

				}

				@Override
				public void onEnd(final AnimationEvent animationEvent) {
					animationEvent.getSprite().startAnimation(returnNetAnimation);
					animationEvent.getSprite().update(0f);
				}
			});
		}

		// First stage: the fish swims from where it is to the net's target point.
		TranslateAnimation animation1 = BreedingEventCatchFishUI.getInstance().getMovingAnimation((BreedingEventCatchFishUI.FishSprite) fishSprite, fishCurX, fishCurY,
				desX_net, desY_net);
		final int fishNetX = desX_net;
		animation1.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {

			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {
				TranslateAnimation tranAnimation = BreedingEventCatchFishUI.getInstance().getMovingAnimation((BreedingEventCatchFishUI.FishSprite) fishSprite, fishNetX ,
						desY_net, fishNetX + 50, desY_net);
				animationEvent.getSprite().startAnimation(tranAnimation);
				tranAnimation.getSprite().setSpeed(0.5f);

				tranAnimation.getSprite().update(0f);

				// The net is created far off screen at -300,-300 until its curve animation places
				// it.
				netSprite = new Sprite(TextureManager.getInstance().getBitmap(
						trapItem, "1"), -300, -300, 0f);
				netSprite.setAnchor(0f);
				netSprite.startAnimation(animation);
				netSprite.update(0f);
				NetLayer.this.add(netSprite);
			}

		});

		// Starting this move sets off the whole listener chain.
		fishSprite.startAnimation(animation1);

		return true;
	}
}
