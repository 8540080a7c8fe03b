package com.zaldano.dreamfishseasons.bubblefishevent.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;

import java.util.ArrayList;

/**
 * Pop up showing the ready timer and speed up button of a bubble fish
 * 
 * 
 */
public class ReadyPopup implements DialogInterface.OnKeyListener {
	/**
	 * Singleton of Pop up
	 */
	private static ReadyPopup readyPopup = null;
	/**
	 * The pop up window
	 */
	private PopupWindow popupWindow = null;

	/**
	 * The fish this pop up belongs to
	 */
	private BubbleFish fish = null;

	/**
	 * The pop up view
	 */
	private View view = null;

	/**
	 * The time gapi event that is triggered to update the time text view
	 */
	private ReadyTimer readyTimerEvent = null;

	/**
	 * The Text View that displays the timer
	 */
	private TextView timerText = null;

	/**
	 * The drop time, used as the number of timer executions
	 * 
	 */
	private long dTime = 0;

	/**
	 * The speedUp button
	 */
	private Button speedUpButton = null;

	/**
	 * The layout in which glow animation runs
	 */
	private View layout = null;

	/**
	 * The glow frames used for animation
	 */
	private ArrayList<String> glowFrames = new ArrayList<String>();

	/**
	 * The glow animation
	 */
	private AnimationDrawable glowAnimation = null;
	
	/**
	 * Pop up bubble
	 */
	private Bitmap speechBubble = null;
	

	/**
	 * Constructor
	 * 
	 */
	public ReadyPopup() {
		// Texture names of the glow frames, played in order by show() at 500 ms per frame on the
		// speed-up layout.
		glowFrames.add("button_glow01");
		glowFrames.add("button_glow02");
		glowFrames.add("button_glow03");
		view = ViewFactory.getInstance().getView(R.layout.readypopup);
		popupWindow = new PopupWindow(view);
		// The dismiss listener is attached once, here; show() only swaps the content view, so the
		// same window and listener serve every fish.
		popupWindow.setOnDismissListener(dismissListener);
	}

	/**
	 * 
	 * Singleton
	 * 
	 * @return Instance of readyPopup
	 */
	public static ReadyPopup getInstance() {
		if (readyPopup == null) {
			readyPopup = new ReadyPopup();
		}

		return readyPopup;
	}

	/**
	 * Runs the timer
	 * 
	 * @param dropTime
	 *            The number of timer executions
	 */
	public void runTimer(long dropTime) {
		// dropTime counts timer ticks of one trigger interval each, and the text shows ticks as
		// seconds: 90 ticks are shown as 90 * 1000 = 90000 ms.
		dTime = dropTime;
		popupWindow.isAboveAnchor();
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		if (EventHandler.getInstance() != null) {
			// Requires the active event to be a BubbleFishEvent; any other event type fails this
			// cast.
			BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();

			if (bubbleFishEvent != null) {
				// Requires currentFish() to have been called first. Any timer already stored under
				// this fish's key (its primary key as a string, e.g. 42 -> "42") is unscheduled
				// first, so each fish has at most one ready timer.
				bubbleFishEvent
						.getTimedEventScheduler()
						.removeTimedEvent(
								bubbleFishEvent
										.getTimerEvent()
										.get(
												""
														+ fish
																.getPrimaryKey()));

				// dTime is narrowed to int here; values beyond the int range do not survive this
				// cast.
				readyTimerEvent = new ReadyTimer(
						1L,
						(int) dTime, currentTime);
				// Remembered so finish() can tell whether the shared pop up still belongs to this
				// timer's fish.
				readyTimerEvent.fishPrimaryKey = fish.getPrimaryKey();
				bubbleFishEvent.getTimerEvent().put("" + fish.getPrimaryKey(),
						readyTimerEvent);

				bubbleFishEvent.getTimedEventScheduler().addTimedEvent(
						readyTimerEvent);

			}
		}
	}

	/**
	 * 
	 * Shows the pop up at the location (x, y) specified
	 * 
	 * @param x
	 *            The x location
	 * @param y
	 *            The y location
	 * 
	 * @param popUpWidth
	 *            The width required by pop up
	 * 
	 * @param popUpHeight
	 *            The height required by pop up
	 * 
	 */
	public void show(int x, int y, int popUpWidth, int popUpHeight) {
		// Clear memory
		TapFishUtil.callSystemGCAndFinalization();

		if (TapFishActivity.getActivity() != null) {
			TapFishActivity.getActivity().DisableAllOperations();
		}

		popupWindow.setWidth(popUpWidth);
		popupWindow.setHeight(popUpHeight);

		GameUIManager uiManager = new GameUIManager();
		int zone = uiManager.determineZoneOfScreen(x, y);
		
		Bitmap bubble = null;
		// Even zones reuse the art of the odd zone before them, mirrored horizontally: zone 4
		// loads bubble "03" and flips it with scale (-1, 1).
		if (zone % 2 == 0) {
			int temp = zone - 1;
			bubble = TextureManager.getInstance().getNonCachedBitmap(
					"zone_medium_bubble_0" + temp);
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			if (bubble != null)
				bubble = Bitmap.createBitmap(bubble, 0, 0, bubble
						.getWidth(), bubble.getHeight(), matrix,
						true);
		} else {
			bubble = TextureManager.getInstance().getNonCachedBitmap(
					"zone_medium_bubble_0" + zone);
		}
		
		// Zones 1-2 use the flipped layout and 5-6 the default one. A zone outside 1-6 keeps
		// whatever view was set last.
		switch (zone) {
		case 1:
		case 2:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.readypopup_flip);
			popupWindow.setContentView(view);
			break;
		case 3:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.readypopup_3);
			popupWindow.setContentView(view);
			break;
		case 4:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.readypopup_4);
			popupWindow.setContentView(view);
			break;
		case 5:
		case 6:
			view = null;
			view = ViewFactory.getInstance().getView(R.layout.readypopup);
			popupWindow.setContentView(view);
			break;
		}
		// Looked up after the switch so the references point into the content view just installed,
		// not the one built in the constructor.
		speedUpButton = (Button) view.findViewById(R.id.speedUp);

		layout = view.findViewById(R.id.speedUpLayout);

		timerText = (TextView) view.findViewById(R.id.timerText);

		if (view != null)
			view.setDrawingCacheEnabled(false);

		if (layout != null)
			layout.setDrawingCacheEnabled(false);

		if (timerText != null)
			timerText.setDrawingCacheEnabled(false);

		if (speedUpButton != null)
			speedUpButton.setDrawingCacheEnabled(false);
		
		
		// If the texture failed to load, the background from the previous showing stays in place.
		if (bubble != null) {
			speechBubble = bubble;
			popupWindow.setBackgroundDrawable(new BitmapDrawable(
					speechBubble));

		}
		
		GameUIManager uiMgr = new GameUIManager();
		// Placement depends on the current fish's bubble bitmap and direction, so the fish must be
		// set before show().
		Point position = uiMgr.deteminePositionOfPopUp(zone, popUpHeight,
				popUpWidth, fish.getBubbleBitmap() , x, y, fish.getDirection(), false);
		
		// Display the popup window at calculated position
		popupWindow.showAtLocation((View) ((TapFishActivity) BaseActivity.getContext())
				.findViewById(R.id.info), 0, position.x, position.y);

		// Started only after the window is shown; the dismiss listener stops it and clears the
		// layout background.
		if (layout != null) {
			glowAnimation = TapFishUtil.startAnimationFromDrawableImages(layout,
					glowFrames, 500, false);
		}
	}

	/**
	 * Sets the current fish associated with the pop-up
	 * 
	 * @param fish
	 *            The fish to be set
	 */
	public void currentFish(BubbleFish fish) {
		this.fish = fish;
	}

	/**
	 * Returns current fish associated with this pop-up window
	 * 
	 * @return The current fish
	 */
	public Fish getCurrentFish() {
		return fish;
	}

	/**
	 * Hides the pop up window
	 * 
	 */
	public void hide() {
		if (popupWindow != null)
			popupWindow.dismiss();

	}

	/**
	 * Returns the pop up window
	 * 
	 * @return The pop up window
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Returns true if pop up window is being displayed
	 * 
	 * @return True if popupWindow is being displayed
	 */
	public boolean isShowing() {
		if (popupWindow != null)
			return popupWindow.isShowing();
		else
			return false;
	}

	/**
	 * Sets the pop up window to be displayed
	 * 
	 * @param popupWindow
	 *            The popup window to use
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}
		// Returns true for every key, so all key events are consumed, not only BACK.
		return true;
	}

	/**
	 * This class is a time event that is used to update the time text view
	 * 
	 * 
	 */
	private class ReadyTimer extends TimedEvent {
		/**
		 * True if timer needs to be finished
		 */
		private boolean finish = false;

		/**
		 * The primary key of the fish for which this time is associated
		 */
		private int fishPrimaryKey = 0;

		/**
		 * Constructor for TimedEvent class.
		 * 
		 * @see com.dalrinor.gapi.event.TimedEvent
		 * 
		 * @param triggerAfterTime
		 *            The time interval after which this event should be
		 *            processed
		 * @param numberOfExecutions
		 *            Number of times the task is to be executed
		 * @param currentTime
		 *            The time at which the timed event is initiated
		 */
		public ReadyTimer(long triggerAfterTime, int numberOfExecutions,
				long currentTime) {
			super(triggerAfterTime, numberOfExecutions, currentTime);
		}

		/**
		 * Constructor for TimedEvent class.
		 * 
		 * 
		 * @param triggerAfterTime
		 *            The time interval after which this event should be
		 *            processed
		 * @param currentTime
		 *            The time at which the timed event is initiated
		 * 
		 */
		public ReadyTimer(long triggerAfterTime, long currentTime) {
			super(triggerAfterTime, currentTime);
		}

		@Override
		protected void executeTask() {
			// Run the timer event in UI thread
			TapFishActivity.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Once the count reaches zero, or finish() has run, the next tick finishes
					// instead of updating the text.
					if (getNumberOfExecutions() > 0 && !finish) {
						timerText
								.setText(TapFishUtil
										.getTimeInDashFromat(getNumberOfExecutions() * 1000));
					} else {
						finish();
					}
				}
			});
		}

		@Override
		protected void onEnd() {
			super.onEnd();

			// Reset the trigger time
			this.setTriggerAfterTime(1);
		}

		/**
		 * Finishes the timer and dismisses the pop up
		 */
		@Override
		public void finish() {
			// After this flag is set, any later tick goes to the finish branch in executeTask().
			if (!finish) {
				finish = true;
			}

			// Dismiss pop up window
			if (fish.getPrimaryKey() == fishPrimaryKey) {
				popupWindow.dismiss();

				if (ConfirmSpeedupPopUp.getInstance().isShowing()) {
					ConfirmSpeedupPopUp.getInstance().hide();
				}

				// Restore fish back to normal and start running animation
				if (fish == null
						|| PopUpManager.getInstance().isFishPopupShowing)
					return;

				fish.setNormalBitmap();
				fish
						.startAnimation(FishAnimation.getInstance()
								.getRandomAnimation(fish));
			}
		}
	}

	/**
	 * Returns the speed up button
	 * 
	 * @return The speed up button
	 * 
	 */
	public Button getSpeedUpButton() {
		return speedUpButton;
	}

	/**
	 * Dismiss listener that re-enables operations, removes the timer and
	 * stops the glow animation
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Operations stay disabled while the speed-up confirmation is open, because that pop
			// up still needs the screen.
			if (!ConfirmSpeedupPopUp.getInstance().isShowing()) {
				if (TapFishActivity.getActivity() != null) {
					TapFishActivity.getActivity().EnableAllOperations();
				}
			}

			if (EventHandler.getInstance() != null) {
				BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler
						.getInstance().getActiveEvent();

				if (bubbleFishEvent != null) {
					// Runs on every dismiss, including the one triggered by finish(), so a closed
					// pop up never leaves this fish's timer scheduled.
					bubbleFishEvent
							.getTimedEventScheduler()
							.removeTimedEvent(
									bubbleFishEvent
											.getTimerEvent()
											.get(
													""
															+ fish
																	.getPrimaryKey()));

				}
			}

			// Stops the frame animation and drops the background so the glow frames are not held
			// after the pop up closes.
			if (layout != null) {
				layout.clearAnimation();
				layout.setAnimation(null);
				layout.setBackgroundDrawable(null);
				if (glowAnimation != null) {
					glowAnimation.stop();
					glowAnimation = null;
				}
			}

		}
	};
}
