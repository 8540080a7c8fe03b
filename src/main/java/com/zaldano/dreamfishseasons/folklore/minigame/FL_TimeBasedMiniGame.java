package com.zaldano.dreamfishseasons.folklore.minigame;

import android.os.CountDownTimer;
import android.view.View;

import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;

public abstract class FL_TimeBasedMiniGame extends FL_MiniGame {

	private CountDownTimer timer;
	private long remainingTime;
	protected long totalGameDuration = 0;

	public FL_TimeBasedMiniGame(int gameID) {
		super(gameID);
	}

	@Override
	public void init() {
		super.init();
		if (miniGameConfig != null) {
			// The value is in milliseconds. A missing or non-numeric value throws
			// NumberFormatException. With no config the duration stays 0.
			totalGameDuration = Long.parseLong(miniGameConfig
					.get("game_time_in_miliseconds"));
			// Initialize the remaining time with total game duration.
			remainingTime = totalGameDuration;
		}
	}

	/*--- Base class specific methods start here ---*/

	/**
	 * Start the countdown timer with the given time interval
	 * 
	 * @param milisecondsInFuture
	 *            the time interval to count down
	 */
	protected void startTimer(long milisecondsInFuture) {
		// The 1000 ms interval makes onTick fire about once per second, so remainingTime can trail
		// the real countdown by up to a second, and a later resume restarts from that last tick
		// value.
		timer = new CountDownTimer(milisecondsInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				onTimerTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				onTimerFinish();
			}
		}.start();
	}

	/**
	 * Update the remaining game time and invoke updateTimeLeftText() to update
	 * the UI.
	 * 
	 * @param millisUntilFinished
	 *            the remaining time to finish
	 */
	protected void onTimerTick(long millisUntilFinished) {
		remainingTime = millisUntilFinished;
		updateTimeLeftText(millisUntilFinished);
	}

	/**
	 * Invoke updateTimeLeftText() to update the UI with zero time left and invoke
	 * checkIfWinAndUpdateState() to check if the user win the game as well as
	 * pauseGameAndShowDialog() to show the dialog.
	 */
	protected void onTimerFinish() {
		// Zero is shown first, and the win or lose state is settled before pauseGameAndShowDialog
		// runs.
		updateTimeLeftText(0);
		checkIfWinAndUpdateState();
		pauseGameAndShowDialog();
	}

	@Override
	protected abstract void checkIfWinAndUpdateState();

	/**
	 * Update the time left text with the given time.
	 * 
	 * @param gameTimeLeft the game time.
	 */
	protected void updateTimeLeftText(long gameTimeLeft) {
		// Class names are compared exactly, so a subclass of TapFishFolkloreActivity does not get
		// the text.
		if (TapFishBaseActivity.getActivity().getClass().getName()
				.equals(TapFishFolkloreActivity.class.getName()))
		{
			TapFishFolkloreActivity activity = (TapFishFolkloreActivity) TapFishBaseActivity
					.getActivity();
			activity.setGameTimerText("Time Left   "
					+ TapFishUtil.getFormatedStringForTime(gameTimeLeft,
							"m:s"));
		}
	}
	
	/* ---- Base class specific methods end here ---- */

	@Override
	public void resumeGame() {
		// The timer restarts only if a confirmation dialog is showing or no popup is showing. It
		// resumes from remainingTime, not from the full duration.
		if (confirmationDialogShowing || !isPopupShowing) {
			super.resumeGame();
			// Restart the timer with whatever time is left.
			if (remainingTime >= 0)
				startTimer(remainingTime);
		}
	}

	@Override
	public void pauseGame() {
		super.pauseGame();
		// The timer is cancelled and set to null so that resume always builds a new one. The null
		// check makes a second pause harmless.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	protected long getTotalGameDuration() {
		return totalGameDuration;
	}
	
	@Override
	public void pauseGameAndShowDialog() {
		super.pauseGameAndShowDialog();
	}

	@Override
	protected void startGame() {
		if (!isPopupShowing) {
			super.startGame();
			startTimer(totalGameDuration);
		}
	}

	@Override
	public void endGame() {
		// Cancelling first stops any pending tick from overwriting the zero shown next.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		updateTimeLeftText(0);
		super.endGame();
	}

	@Override
	protected void disableAllButtons() {

		super.disableAllButtons();

		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TapFishFolkloreActivity) TapFishBaseActivity
						.getActivity()).showOrHideMiniGameLayout(View.VISIBLE);
			}
		});

	}

	@Override
	protected void enableAllButtons() {

		super.enableAllButtons();

		TapFishBaseActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TapFishFolkloreActivity) TapFishBaseActivity
						.getActivity()).showOrHideMiniGameLayout(View.GONE);
			}

		});

	}
}
