/*
 * Counts down the restock of a limited store item during a timed event and updates its store row.
 * Each execution runs on the UI thread: it records the restock time in StoreController, shows the
 * time left and calls finish once a full period has passed. finish adds one unit and calls
 * restartTimer. restartTimer reconciles the per-item count and last drop time kept in shared
 * preferences. It then either shows the plain count and drops the timer, or schedules a fresh
 * ReStockTimedEvent for the seconds that remain.
 */
package com.zaldano.engine.common;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.popup.store.StoreController;

import java.util.HashMap;

public class ReStockTimedEvent extends TimedEvent {
	/**
	 * Available units shown in the row; finish adds one for each completed period.
	 */
	private int currentCount = 0;
	private TextView textView;
	private String startText;
	/**
	 * Restock timestamp given at construction. executeTask stores it plus one in StoreController,
	 * and getRestockTime returns it.
	 */
	private long currentTime;
	private StoreVirtualItem vi;

	/**
	 * Set to timeForRestock * 60, so 5 gives 300. It must not be zero, because executeTask takes
	 * the execution count modulo it.
	 */
	private int restockTime = 0;
	private int remainingTime = 0;
	private ImageView soldOut = null;
	private Button buyBtn = null;
	private BaseAdapter adapter = null;

	/**
	 * Constructor to create object for Restock Timed event
	 * 
	 * @param triggerAfterTime
	 * @param numberOfExcecution
	 */
	public ReStockTimedEvent(long triggerAfterTime, long currentRestockTime, TextView textView, String text, int numberOfExcecution, StoreVirtualItem vi, int currentCount,
			int timeForRestock, ImageView soldOutTxt, Button buyBtn, BaseAdapter adapter) {
		// The execution count is read as seconds left. Below it is formatted as count * 1000 ms,
		// and executeTask compares it with restockTime.
		super(triggerAfterTime, numberOfExcecution, currentRestockTime);
		this.textView = textView;
		this.startText = text;
		this.vi = vi;
		this.currentTime = currentRestockTime;
		this.currentCount = currentCount;
		this.restockTime = timeForRestock * 60;
		this.soldOut = soldOutTxt;
		this.buyBtn = buyBtn;
		this.adapter = adapter;
		// Update the time
		textView.setText(startText
				+ TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer(getNumberOfExecutions() * 1000));
	}

	/**
	 * Method which will be executed when the ElapsedTime > DelayTime
	 */
	@Override
	protected void executeTask() {
		// The body touches views, so it is posted to the UI thread and runs after executeTask
		// returns.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Replaces any earlier entry under the item name with the stored timestamp plus
				// one.
				if (StoreController.getInstance().restockTimeHashMap.containsKey(vi.getName())) {
					StoreController.getInstance().restockTimeHashMap.remove(vi.getName());
				}
				StoreController.getInstance().restockTimeHashMap.put(vi.getName(), currentTime + 1L);

				// Calculate the remaining seconds
				remainingTime = getNumberOfExecutions() % restockTime;
				// if remainingSeconds
				if (remainingTime > 0) {
					// remainingTime is the execution count modulo restockTime. With restockTime
					// 300, a count of 420 shows 120 s left, while 600 gives 0 and finishes.
					if (textView != null) {
						textView.setText(startText + TapFishUtil

						.getRemainingTimeWithoutSecondsforRestockTimer(remainingTime * 1000));
					}

				} else {

					{
						// Finish the event

						boolean isEnd = false;
						// Reduce the number of event executed
						if (getNumberOfExecutions() == 0)
							isEnd = true;
						// isEnd is true only when no executions remain, and only then does finish
						// remove the item from the active event's timer map.
						finish(isEnd);
					}

				}

				// Refreshes the list after either branch so the row shows the new text and
				// visibility.
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}

		});

	}

	@Override
	protected void onEnd() {
		super.onEnd();
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setText(String startText) {
		this.startText = startText;
	}

	/**
	 * Returns the constructor's restock timestamp, not the period held in restockTime.
	 */
	public long getRestockTime() {
		return currentTime;
	}

	public void finish(boolean isEnd) {
		// Each finish counts one restocked unit. The buy button replaces the sold-out image only
		// when both views exist and the count is above zero.
		currentCount++;
		if (textView != null) {
			textView.setText(currentCount + " Available");
		}

		if (soldOut != null && buyBtn != null) {
			if (currentCount > 0) {
				soldOut.setVisibility(View.INVISIBLE);
				buyBtn.setVisibility(View.VISIBLE);
			}
		}

		// Rebuilds startText from the new count so later ticks show the updated availability
		// before the time.
		startText = currentCount + " Available";
		startText = startText + "\n Restock in ";
		if(isEnd)
		{
			EventHandler eventHandler = EventHandler.getInstance();
			if (eventHandler != null) {
				Event event = eventHandler.getActiveEvent();
				if (event != null) {
					if (event.getTimerEvent().containsKey(vi.getName())) {

						event.getTimerEvent().remove(vi.getName());

					}
				}
			}
		}
		
		
		// restartTimer recomputes the count from preferences and may replace this timer.
		restartTimer();

	}

	public void restartTimer() {
		EventHandler elemental = EventHandler.getInstance();
		if (elemental != null) {
			HashMap<String, SpecialItem> hashMap = null;
			// The special items come from the active event, cast by version: 4 as DeepDiveEvent
			// and 5 as BubbleFishEvent. For any other version hashMap stays null.
			if(elemental.getEventVersion() == 4)
			{
				DeepDiveEvent deepDiveEvent = (DeepDiveEvent)elemental.getActiveEvent();
				 if(deepDiveEvent != null)
				 {
					 hashMap = deepDiveEvent.getSpecialItem();
				 }
			 }
			if(elemental.getEventVersion() == 5)
			{
				BubbleFishEvent deepDiveEvent = (BubbleFishEvent)elemental.getActiveEvent();
				 if(deepDiveEvent != null)
				 {
					 hashMap = deepDiveEvent.getSpecialItem();
				 }
			}
			SpecialItem specialItem = hashMap.get(vi.getName());

			TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
			// -123 marks a missing value: no pending drop time or no stored count.
			long lastClamDropTime = pref.getLong("lastClamDropTime" + vi.getName(),-123);
			int clamsAvailable = pref.getInteger("clamCount" + vi.getName(),-123);
			
			if(specialItem != null)
			{
				
				// With no stored count, the item starts at full stock.
				if (clamsAvailable == -123) {
					pref.putInteger("clamCount" + vi.getName(),specialItem.getMaxStock());
					clamsAvailable = specialItem.getMaxStock(); //Max no. Of Clams
				}
				
				// Get the total no. Of clams needs To restore

					long dif = (StoreController.getInstance().getRestockTime(vi.getName()))
							- lastClamDropTime;
					// Units earned since the last drop are dif / (reStockIn * 60), so reStockIn 5
					// and dif 700 give 2. With no drop time on record, none are earned.
					int itemsforRestock = 0;
					if(lastClamDropTime != -123)
					 itemsforRestock = (int) ((dif) / (specialItem.getReStockIn() * 60));
				

					// The count is capped at max stock, so 3 plus 2 with a max of 4 stores 4. The
					// drop time moves to the current restock time only when a unit was added.
					if (itemsforRestock > 0) {
						// total Clam available
						if ((itemsforRestock + clamsAvailable) <= specialItem.getMaxStock()) {
							pref.putInteger("clamCount" + vi.getName(),clamsAvailable + itemsforRestock);
							clamsAvailable = clamsAvailable + itemsforRestock;
						} else {
							pref.putInteger("clamCount" + vi.getName(),specialItem.getMaxStock());
							clamsAvailable = specialItem.getMaxStock();
						}

						// lastClamDropTime
						pref.putLong("lastClamDropTime" + vi.getName(),
								StoreController.getInstance().getRestockTime(vi.getName()));
					}

					// A full stock clears the drop time, so no restock is pending.
					if (clamsAvailable == specialItem.getMaxStock())
						pref.putLong("lastClamDropTime" + vi.getName(),-123);
					
					// dif is taken before the drop time moves. With a period of 300, a dif of 120
					// leaves 180, while after a restock the full period of 300 starts again.
					float remainingSeconds = 0 ;
					
					if(dif == 0 || itemsforRestock > 0){
						remainingSeconds = specialItem.getReStockIn() * 60;
					}else{
						remainingSeconds = specialItem.getReStockIn() * 60- dif;	
					}

					// Views and timers change only when the current tank has clams; otherwise only
					// the preferences are updated.
					if (TankManager.getInstance().getCurrentTank() != null
							&& TankManager.getInstance().getCurrentTank().getClams() != null) {

						// Zero or fewer units switch the row to sold-out.
						if (clamsAvailable <= 0) {
							soldOut.setVisibility(View.VISIBLE);
							buyBtn.setVisibility(View.INVISIBLE);
						}
						String text = clamsAvailable + " Available";
						// lastClamDropTime is the value read at the start, not any value written
						// since. With nothing pending, full stock or no time left, the row shows
						// only the count, and any running timer for the item is finished and
						// removed.
						if (lastClamDropTime == -123 ||clamsAvailable == specialItem.getMaxStock() || remainingSeconds <= 0
								|| lastClamDropTime == -123) {
							textView.setTextColor(Color.YELLOW);
							
							new GameUIManager().setTypeFace(textView);
							textView.setText(text);
							Event event = elemental.getActiveEvent();
							if (event != null && event.getTimerEvent() != null) {

								if (event.getTimerEvent().containsKey(vi.getName())) {
									event.getTimerEvent().get(vi.getName()).finish();
									event.getTimedEventScheduler().removeTimedEvent(event.getTimerEvent().get(vi.getName()));
									event.getTimerEvent().remove(vi.getName());

								}
							}

						} else {

							// adjust text view String
							text += "\n Restock in ";
							textView.setTextColor(Color.YELLOW);
							
							new GameUIManager().setTypeFace(textView);
							
							// This local timestamp shadows the restockTime field.
							long restockTime = StoreController.getInstance().getRestockTime(vi.getName());

							Event event = elemental.getActiveEvent();
							if (event != null) {
								if (event.getTimerEvent().containsKey(vi.getName())) {
									event.getTimedEventScheduler().removeTimedEvent(
											event.getTimerEvent().get(vi.getName()));
									event.getTimerEvent().remove(vi.getName());
								}
								// Replaces any timer for the item with one whose execution count
								// is the remaining seconds, truncated to int, with 60 as its
								// trigger time.
								ReStockTimedEvent reStockTimedEvent = new ReStockTimedEvent(60, restockTime, textView,
										text, (int) remainingSeconds, vi, clamsAvailable, specialItem.getReStockIn(),
										soldOut, buyBtn, adapter);
								// Add to timer
								event.getTimerEvent().put(vi.getName(), reStockTimedEvent);
								event.getTimedEventScheduler().addTimedEvent(reStockTimedEvent);
							}
						}
					}
			}
		}
	}
}
