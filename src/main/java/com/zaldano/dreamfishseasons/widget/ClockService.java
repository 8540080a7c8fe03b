/*
 * Runs a minute-by-minute countdown to the next daily spin reward and writes it to the home-screen
 * widget through the RemoteViews and AppWidgetManager held in TFWidgetConfig. The single instance
 * owns a DailySpinModel, whose remaining time each tick lowers, and a main-looper Handler that
 * reposts the MyTime runnable every 60 seconds until the countdown ends. Ticks count down only
 * after startService has set run. startHandler loads hours and minutes from the model and fires
 * the first tick, and show decides whether running ticks update the widget.
 */
package com.zaldano.dreamfishseasons.widget;

import android.os.Handler;
import android.os.Looper;

import com.zaldano.dreamfishseasons.R;

public class ClockService {

	private DailySpinModel mDailySpinModel = new DailySpinModel();
	private static ClockService instance = null;
	/**
	 * Bound to the main looper, so every tick runs on the main thread.
	 */
	private Handler handler;
	private Runnable runnable;
	private boolean run = false;
	private boolean show = false;

	private ClockService() {
		runnable = new MyTime();
		handler = new Handler(Looper.getMainLooper());
	}

	public static ClockService getInstance() {
		if (instance == null) {
			instance = new ClockService();
		}
		return instance;
	}

	public void setDailySpinModel(DailySpinModel iDailySpinModel) {
		mDailySpinModel = iDailySpinModel;
	}

	public DailySpinModel getDailySpinModel() {
		return mDailySpinModel;
	}

	/**
	 * Recomputes the clock from the model, drops any pending tick so that only one chain of ticks
	 * runs, and fires a tick at once.
	 */
	public void startHandler() {
		((MyTime) runnable).setTimes();
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}

	public void startService() {
		run = true;
		show = true;
	}

	/**
	 * Clears run, so the next tick skips the countdown, writes the final text and stops
	 * rescheduling.
	 */
	public void endService() {
		run = false;
	}

	/**
	 * Stops only the widget writes made while counting; the countdown and rescheduling go on.
	 */
	public void stopUIUpdate() {
		show = false;
	}

	private class MyTime implements Runnable {

		private long hours = -1;
		private long minutes = -1;

		public void setTimes() {
			// Treats remain as seconds and keeps only the part within one day. Remain 90000 leaves
			// 3600, giving hours 1 and minutes 0. Remain 5430 gives hours 1 and minutes 30.
			hours = ((mDailySpinModel.getRemain() % (60 * 60 * 24)) / 3600);
			minutes = (long) Math
					.floor(((mDailySpinModel.getRemain() % (60 * 60 * 24)) % 3600) / 60);
		}

		public void run() {
			synchronized (this) {
				// stays true when the countdown is not running, so no further tick is scheduled
				boolean end = true;
				if (mDailySpinModel.getRemain() >= 0 && mDailySpinModel.getToday() >= 0 && run) {
					// Because startHandler fires a tick at once, the first display is already one
					// minute below what setTimes computed; 1:30 shows as 01:29.
					minutes--;
					if (minutes < 0) {
						minutes = 59;
						hours--;
					}
					// The countdown ends once both hours and minutes reach zero or less.
					if (hours <= 0 && minutes <= 0)
						end = true;
					else
						end = false;
					// The model's remain drops by 60 each tick, matching the minute taken off the
					// display.
					mDailySpinModel.setRemain(mDailySpinModel.getRemain() - 60);
					if (show) // update on home
					{
						if (end) // day completed
						{
							TFWidgetConfig.remoteViews.setTextViewText(
									R.id.dswidgettime, "00:00");
							// The label depends on today+1: 5 and 6 get the spin texts, anything
							// above 6 gets the jackpot text, and anything lower shows the day
							// number.
							int day = mDailySpinModel.getToday() + 1;
							if (day == 5){
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Time Remaining to SPIN FOR FREE.");
							}
							else if (day == 6){
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Run DreamFish to SPIN FOR FREE.");
							}
							else if (day > 6)
								TFWidgetConfig.remoteViews
										.setTextViewText(R.id.dswidgettoday,
												"JackPot Spin Completed. Run DreamFish to start Over.");
							else
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Time Remaining to Claim Reward for Day : "
												+ day);
							TFWidgetConfig.appWidgetManager.updateAppWidget(
									TFWidgetConfig.thisWidget,
									TFWidgetConfig.remoteViews);
						} else // update time
						{
							TFWidgetConfig.remoteViews.setTextViewText(
									R.id.dswidgettime, String.format("%02d:%02d",
											hours, minutes));

							int day = mDailySpinModel.getToday() + 1;
							if (day == 5){
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Time Remaining to SPIN FOR FREE.");
							}
							else if (day == 6){
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Run DreamFish to SPIN FOR FREE.");
							}
							else if (day > 6)
								TFWidgetConfig.remoteViews
										.setTextViewText(R.id.dswidgettoday,
												"JackPot Spin Completed. Run DreamFish to start Over.");
							else
								TFWidgetConfig.remoteViews.setTextViewText(
										R.id.dswidgettoday,
										"Time Remaining to Claim Reward for Day : "
												+ day);

							TFWidgetConfig.appWidgetManager.updateAppWidget(
									TFWidgetConfig.thisWidget,
									TFWidgetConfig.remoteViews);
						}
					}
				}
				// Reached both when the clock hits zero and when the countdown was not running.
				// The widget is written only if onUpdate has already filled TFWidgetConfig, and
				// this happens even while show is false.
				if (end)
				{
					if (TFWidgetConfig.remoteViews != null
							&& TFWidgetConfig.appWidgetManager != null) {
						TFWidgetConfig.remoteViews.setTextViewText(
								R.id.dswidgettime, "00:00");
						int day = mDailySpinModel.getToday() + 1;
						if (day == 5){
							TFWidgetConfig.remoteViews.setTextViewText(
									R.id.dswidgettoday,
									"Time Remaining to SPIN FOR FREE.");
						}
						else if (day == 6){
							TFWidgetConfig.remoteViews.setTextViewText(
									R.id.dswidgettoday,
									"Run DreamFish to SPIN FOR FREE.");
						}
						else if (day > 6)
							TFWidgetConfig.remoteViews
									.setTextViewText(R.id.dswidgettoday,
											"JackPot Spin Completed. Run DreamFish to start Over.");
						else
							TFWidgetConfig.remoteViews.setTextViewText(
									R.id.dswidgettoday,
									"Run DreamFish to Claim Reward for Day : "
											+ day);
						TFWidgetConfig.appWidgetManager.updateAppWidget(
								TFWidgetConfig.thisWidget,
								TFWidgetConfig.remoteViews);
					}
				} else {
					handler.removeCallbacks(runnable);
					// Removing first keeps a single pending tick when startHandler has also posted
					// one.
					handler.postDelayed(runnable, 60000);
				}
			}
		}
	}
}
