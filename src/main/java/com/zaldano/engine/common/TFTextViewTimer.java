/*
 * Shows a countdown in a TextView as minutes and seconds, refreshed each second, and calls a
 * TimerCallBack once when time runs out. Counting starts as soon as the object is built; onDestroy
 * stops it and drops the view and callback.
 */
package com.zaldano.engine.common;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TFTextViewTimer {

	private CountDownTimer timer = null;

	private TimerCallBack callBack = null;

	private TextView timerTextView = null;

	private long remainingTime = 0;

	public TFTextViewTimer(TextView textView, long time, TimerCallBack timerCallBack) {
		callBack = timerCallBack;
		timerTextView = textView;
		this.remainingTime = time;
		startTimer(time);
	}

	private void startTimer(final long time) {
		// The CountDownTimer is built on the UI thread, so its ticks run there and may update the
		// view.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			CountDownTimer timer = null;

			@Override
			public void run() {
				// counts down the given time, ticking once per second
				timer = TFTextViewTimer.this.timer = new CountDownTimer(time, 1000) {

					public void onTick(long millisUntilFinished) {

						onTimerTick(millisUntilFinished);
					}

					public void onFinish() {
						if (timer != null) {
							timer.cancel();
						}
						onTimerFinish();
					}
				}.start();
			}
		});
	}

	private void onTimerTick(long millisUntilFinished) {
		remainingTime = millisUntilFinished;
		updateTimeLeftText(millisUntilFinished);
	}

	/**
	 * The callback fires before the text is zeroed. onDestroy then clears the references, so the
	 * view and callback are not used again.
	 */
	private void onTimerFinish() {
		if (callBack != null) {
			callBack.onFinish();
		}
		remainingTime = 0;
		updateTimeLeftText(0);
		onDestroy();
	}

	public void onDestroy() {
		remainingTime = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerTextView = null;
		callBack = null;
	}

	/**
	 * Milliseconds left at the last tick: the initial time before any tick, and 0 after finish or
	 * destroy.
	 */
	public long getRemainingTime() {
		return remainingTime;
	}

	// ---UPDATE TEXTVIEW ON SCREEN WITH CURRENT TIME---//
	private void updateTimeLeftText(long timeLeft) {
		if (timerTextView != null) {
			timerTextView.setText(TapFishUtil.getFormatedStringForTime(timeLeft, "m:s"));
		}
	}

}
