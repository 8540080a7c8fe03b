/*
 * Runs a timed hunt for hidden dress pieces on top of the shared countdown mini-game. Once the
 * tank and resources are ready, startGame finds the mannequin decoration as the target and starts
 * the timer. Each tapped piece is animated onto the mannequin, and dressFound counts it when its
 * animation ends. Wrong touches take the configured penalty off the remaining time by pausing and
 * resuming the timer. When every piece has arrived the game is marked SUCCESS and the dialog is
 * shown; if the countdown ends first, the state becomes LOSE.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.folklore.FolkloreDressPiece;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.touch.events.TouchEvent;

public class FindDressGame extends FL_TimeBasedMiniGame {

	/**
	 * Stays 1 unless the config read in init sets it; it is the target for both the tapped and the
	 * found counts.
	 */
	private int hiddenDressPiecesCount = 1;
	private int foundDressPiecesCount = 0;
	/**
	 * Counts taps, not arrivals: reaching the hidden count stops the timer at once, while
	 * foundDressPiecesCount only rises when a piece's animation ends.
	 */
	private int tappedDressPiecesCount = 0;
	
	private long timePenalty = 0;
	
	private String mannequin;

	private Decoration target;

	/**
	 * Makes endGame run only once and makes detectWrongTouch ignore touches after the end.
	 */
	private boolean gameEndCalled = false;
	private boolean success = false;

	public FindDressGame(int gameID) {
		super(gameID);
		init();
	}

	protected String getGameToken() {

		return null;
	}

	@Override
	public void endGame() {
		if (!gameEndCalled) {

			gameEndCalled = true;
			showScore(true);
			super.endGame();
			enableAllButtons();
		}
	}

	/**
	 * Returns false only when the game is running but no time is left; every other touch returns
	 * true, whether or not a penalty was applied.
	 */
	public boolean detectWrongTouch(TouchEvent touchEvent) {

		boolean result = true;

			if (gameState != State.NOTSTARTED
					&& gameState != State.LOSE
					&& gameState != State.SUCCESS
					&& !gameEndCalled) {
			
				long remainingTime = getRemainingTime();
	
				if (remainingTime <= 0) {
	
					result = false;
				} else {
	
					float x = touchEvent.getMotionEvent().getX();
					float y = touchEvent.getMotionEvent().getY();
	
					timeDeductionAnimation(x, y);
					deductTime();
				}
			}
		return result;
	}

	/**
	 * Pausing first cancels the timer, so remainingTime holds the value from the last tick;
	 * resumeGame then restarts the countdown from the reduced value. With 12000 ms left and a 5000
	 * ms penalty the timer restarts at 7000; with 3000 ms left it is clamped to 0.
	 */
	private void deductTime() {

		pauseGame();

		long currentRemainingTime = getRemainingTime();

		if ((currentRemainingTime - timePenalty) <= 0) {
			setRemainingTime(0);
		} else {
			setRemainingTime(getRemainingTime() - timePenalty);
		}

		resumeGame();
	}

	private void timeDeductionAnimation(float x, float y) {

		// The text drifts downward by 10 units scaled to the screen height.
		float ry = (float) (y + (10.0 * ViewFactory.getInstance()
				.getHeightRatio()));

		AnimationsManager manager = new AnimationsManager();
		// Integer division gives whole seconds, so a 2500 ms penalty reads "2 seconds deducted".
		manager.showTextAnimation((timePenalty / 1000) + " seconds deducted",
				x, y, x, ry, 20,Color.RED);
	}

	@Override
	protected void startGame() {

		// Retries every 100 ms on the main looper until the tank has loaded and resources are
		// downloaded.
		if (isTankLoadingDone() && isResourceDownloadingDone()) {

			super.startGame();
			showScore(false);
			setTargetForDresses();

			// Shows the score layout with the current found count before operations are enabled.
			disableAllButtons();
			operationsEnabled = true;
			TapFishBaseActivity.getActivity().EnableAllOperations();

		} else {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startGame();
				}
			}, 100);
		}
	}

	@Override
	public void pauseGameAndShowDialog() {
		if(gameState != State.SUCCESS){
			super.pauseGameAndShowDialog();
		}
	}

	private void setTargetForDresses() {

		target = ((FolkloreTank) TankManager.getInstance().getCurrentTank())
				.getDecoration(mannequin);

		if (target != null) {
			// Removing the listener stops the mannequin from reacting to touches during the game.
			target.setTouchListener(null);
		}
	}

	@Override
	protected void disableAllButtons() {

		final TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
				.getActivity();

		super.disableAllButtons();

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.getMiniGameDescription().setText(
						"Found Items: " + foundDressPiecesCount + "/"
								+ hiddenDressPiecesCount);

				activity.showOrHideMiniGameScoreLayout(View.VISIBLE);
			}

		});
	}

	@Override
	protected void enableAllButtons() {

		final TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
				.getActivity();

		super.enableAllButtons();

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.showOrHideMiniGameScoreLayout(View.GONE);
			}

		});
	}

	private void showScore(boolean reset) {

		final TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
				.getActivity();

		final boolean isReset = reset;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String line = isReset ? "0" : "Found Items: "
						+ foundDressPiecesCount + "/"
						+ hiddenDressPiecesCount;

				activity.setMiniGameScoreText(line);
			}

		});
	}

	public void dressTapped(FolkloreDressPiece toolOrNail) {

		tappedDressPiecesCount++;
		
		if(tappedDressPiecesCount >= hiddenDressPiecesCount){
		
			// The last tap stops the clock so the game cannot be lost while the final piece is
			// still moving; a game already lost gets no animation.
			pauseGame();
			
			if(gameState != State.LOSE)
				gameState = State.SUCCESS;
			else if(gameState == State.LOSE){
				return;
			}
		}
		
		if (target != null) {
			// The destination is the mannequin position plus the piece's own offset scaled by the
			// screen aspect ratio; if target is null, nothing is animated and dressFound is never
			// reached.
			int toX = (int) (target.getX() + toolOrNail.getDestination().x
					* GameUIManager.getAspectRatioX());
			int toY = (int) (target.getY() + toolOrNail.getDestination().y
					* GameUIManager.getAspectRatioY());
			TranslateAnimation animation = new TranslateAnimation(
					toolOrNail.getX(), toolOrNail.getY(), toX, toY);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onStart(AnimationEvent event) {
				}

				@Override
				public void onEnd(AnimationEvent event) {
					dressFound();
				}
			});
			toolOrNail.setSelected(true);
			toolOrNail.setSpeed(8);
			toolOrNail.startAnimation(animation);
			toolOrNail.setPositioned(true);
		}
	}

	public void dressFound() {
		if (!success && gameState != State.LOSE) {
			foundDressPiecesCount++;
			
			showScore(false);
			
			// Equality is used because each arriving piece adds exactly one; the success flag
			// stops later calls from counting more.
			if (foundDressPiecesCount == hiddenDressPiecesCount) {
				success = true;
				gameState = State.SUCCESS;
				TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Goes straight to the base dialog, because this class's override
						// suppresses the dialog once the state is SUCCESS.
						_pauseGameAndShowDialog();
					}

				});
			}
		}
	}
	
	private void _pauseGameAndShowDialog(){
		super.pauseGameAndShowDialog();
	}

	@Override
	public void checkIfWinAndUpdateState() {

		if (gameState != State.SUCCESS) {
			gameState = State.LOSE;
		}
	}

	@Override
	protected void onTimerFinish() {
		// Skips the base finish (zero time, LOSE check, dialog) for a won game, or for one in
		// progress where every piece has already been tapped.
		if ((gameState != State.SUCCESS)
				&& (gameState != State.INPROGRESS || hiddenDressPiecesCount > tappedDressPiecesCount)) {
			super.onTimerFinish();
		}
	}
	
	@Override
	public void init() {
		super.init();
		if(miniGameConfig != null){
			if(miniGameConfig != null){
				hiddenDressPiecesCount = Integer.parseInt(miniGameConfig.get("hidden_items_count"));
				timePenalty = Integer.parseInt(miniGameConfig.get("time_penalty"));
				mannequin = miniGameConfig.get("mannequin");
				// Puts the penalty in whole seconds in place of the first "-" in the instruction
				// text.
				instructionMessage = instructionMessage.replaceFirst("-", (timePenalty/1000) + "");
			}
		}
	}

	public void setTarget(Decoration target) {
		this.target = target;
	}

	public Decoration getTarget() {
		return target;
	}
	
	@Override
	protected void loadTank(){
		
		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Registers this game for the tank-load callback before loading, so the callback
				// reaches the game when the selected folklore tank is ready.
				TankManager.getInstance().setM_isTankLoadCallBackRequired(true);
				TankManager.getInstance().setLoadTankCallbackListener(FindDressGame.this);
				TankManager.getInstance().loadFolkloreTanks();
				TankManager.getInstance().loadCurrentFolkloreTankWithCallback(TankManager.getInstance().getSelectedTankID(),FindDressGame.this);
				if(TapFishBaseActivity.getActivity()!=null)
					TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.GONE);
			}
		});
		
		TapFishUtil.callSystemGCAndFinalization();
	}
}
