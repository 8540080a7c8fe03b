/*
 * Runs one dance between a leader fish and a partner fish through a shared, lazily created
 * controller. Callers set both fish first. startDanceRoutine then fires heart confetti on a
 * separate thread, moves both fish onto one point near the screen centre, hides the partner and
 * starts the leader's dance. stopDanceRoutine runs when the leader's dance ends or cannot be
 * built; it restores both fish, ends the current minigame and re-enables the folklore screen on
 * the UI thread. onDestroy releases both fish and clears the shared instance.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Point;

import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

public class DanceController {
	private DancingFish danceLeader;
	private FolkloreFish dancePartner;
	public static DanceController instance = null;
	/**
	 * Cleared when a start is accepted and set back only by stopDanceRoutine, so further starts in
	 * between do nothing.
	 */
	private boolean readyToDance = true;
	/**
	 * Screen centre taken at construction; an 800x480 screen gives (400, 240). It is not
	 * recomputed later.
	 */
	private Point destination;
	private DanceController() {
		int x =  (int) (GameUIManager.screenWidth / 2.0f);
		int y = (int) (GameUIManager.screenHeight / 2.0f);
		this.destination = new Point(x, y);
	}
	 
	 public static DanceController getInstance() {
	        if (instance == null) {
	            instance = new DanceController();
	        }
	        return instance;
	 }
	 
	 public void stopDanceRoutine() {
		 readyToDance = true;
		 if(dancePartner != null) {
			 dancePartner.setVisible(true);
			 dancePartner.setNormalBitmap();
			 dancePartner.startAnimation(FishAnimation.getInstance().getRandomAnimation(dancePartner));
		 }
		 if(danceLeader != null) {
			 danceLeader.setNormalBitmap();
			 danceLeader.startAnimation(FishAnimation.getInstance().getRandomAnimation(danceLeader));
		 }
		 
		 // Expects the quest handler to hold a minigame manager with a game already set.
		 TFQuestHandler.getInstance().getMinigameManager().getGame().endGame();
		 TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TapFishFolkloreActivity.getActivity().EnableAllOperations();
			}
		});
	 }
	 private void startAnimations() {
		 Thread t = new Thread() {
			 @Override
			 public void run() {
				 new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.heartsConfetti);
			 }
		 };
		 t.start();
		 dancePartner.stopAnimation();
		 danceLeader.setAnimation(null);
		 dancePartner.setAnimation(null);
		 // Shifts left by half the leader's width and down by half its height, each divided by
		 // that axis's aspect ratio.
		 int x = (int) (destination.x - ( danceLeader.getWidth() / (2.0f * GameUIManager.getAspectRatioX())));
		 int y = (int) (destination.y + ( danceLeader.getHeight() / (2.0f * GameUIManager.getAspectRatioY())));
		 
		 danceLeader.setFishPosition(x, y);
		 // Both fish share the spot and the partner is hidden, so only the leader is seen dancing.
		 dancePartner.setFishPosition(x, y);
		 dancePartner.setVisible(false);
		 danceLeader.startDance();
		 
	 }
	 public void startDanceRoutine() {
		 if(readyToDance) {
			 readyToDance = false;
			 // If either fish is unset, readyToDance stays false and nothing starts until
			 // stopDanceRoutine is called.
			 if(danceLeader != null && dancePartner != null) {
				 if(dancePartner instanceof DancingPartnerFish) {
					 ((DancingPartnerFish) dancePartner).hidePopup();
				 }
				 startAnimations();
			 }
		 }
	 }
	 public boolean isReadyToDance() {
		 return this.readyToDance;
	 }
	public DancingFish getDanceLeader() {
		return danceLeader;
	}
	public void setDanceLeader(DancingFish danceLeader) {
		this.danceLeader = danceLeader;
	}
	public FolkloreFish getDancePartner() {
		return dancePartner;
	}
	public void setDancePartner(FolkloreFish dancePartner) {
		this.dancePartner = dancePartner;
	}
	 
	 public void onDestroy() {
		if(danceLeader != null) {
			danceLeader.onDestroy();
			danceLeader = null;
		}
		if(dancePartner != null) {
			dancePartner.onDestroy();
			dancePartner = null;
		}
		destination = null;
		// Dropping the static reference makes the next getInstance build a new controller with a
		// fresh centre point.
		instance = null;
	 }
}
