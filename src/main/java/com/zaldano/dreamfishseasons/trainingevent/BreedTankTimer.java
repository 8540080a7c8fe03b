/*
 * Counts down a training-event breeding tank on top of TimedEvent. On each tick it writes the
 * remaining execution count, formatted as hours, minutes and seconds, into a TextView while the
 * breed tab is showing, and the tick that reaches zero finishes the timer. Finishing completes the
 * tank through the event handler's speed-up path, refreshes the main notification count, and
 * removes this timer from the handler's timer map, which is keyed by the tank's object id as a
 * string.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalrinor.gapi.event.TimedEvent;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventBreedManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventTank;

public class BreedTankTimer extends TimedEvent {

	private TextView updateView = null;
	TFTrainingEventBreedingTank tankDB = null;

	public BreedTankTimer(long triggerAfterTime, int numberOfExecution, long currentTime,
	TextView breedTimerTv, TFTrainingEventBreedingTank tankDB) {
		super(triggerAfterTime, numberOfExecution, currentTime);
		updateView = breedTimerTv;
		this.tankDB = tankDB;
	}

	@Override
	protected void executeTask() {

		if (TFTrainingEventHandler.getInstance() != null
				&& TFTrainingEventHandler.getInstance().isBreedTabShowing()
				&& updateView != null) {

			// The text is captured as a final value before posting because the Runnable runs later
			// on the main thread, where TextView changes must be made.
			final String timeText = TapFishUtil.formatTimeIntoHHMMSSForBreedSeconds(getNumberOfExecutions());
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					updateView.setText(timeText);
				}
			});
		}
		// This is checked after the display update, so the zero text is posted before finish runs.
		if (getNumberOfExecutions() == 0) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Nothing is completed when the timer has no tank or the data helper is not yet available.
		if (tankDB != null && TapFishDataHelper.getInstance() != null) {

			if (TFTrainingEventHandler.getInstance().isBreedTabShowing())
			{
				// With the breed view present, the speed-up is posted to the main thread with that
				// view and the tank UI at index objId - 1, so tank 1 maps to index 0. Otherwise it
				// runs directly with null view arguments.
				final TFTrainingEventBreedManager breedManager = TFTrainingEventHandler.getInstance().getBreedHandler();
				if (breedManager != null && breedManager.getBreedView() != null)
				{
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// call for speedUp
							TFTrainingEventHandler.getInstance().speedUpBreedTankOnOk(breedManager.getBreedView(),
									tankDB,
									TFTrainingEventHandler.getInstance().getTankUIs().get(tankDB.getObjId() - 1), false);
						}
					});
				}
				else
				{
					// call for speedUp
					TFTrainingEventHandler.getInstance().speedUpBreedTankOnOk(null, tankDB,null, false);
				}
			}
			else
			{
				// call for speedUp
				TFTrainingEventHandler.getInstance().speedUpBreedTankOnOk(null, tankDB,null, false);
			}

			// The notification refresh is skipped while a neighbor's view is showing.
			if (!SocialManager.getInstance().neighborShowing) {
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						TFTrainingEventHandler.getInstance().updateMainNotification(
								TFTrainingEventHandler.getInstance().getTotalNotificationCount());
					}
				});
			}
			// The timer map uses the object id as a string key, so the id is concatenated with an
			// empty string to match it.
			if (TFTrainingEventHandler.getInstance().getTimerEvents()
					.containsKey(tankDB.getObjId() + "")) {
				TFTrainingEventHandler.getInstance().getTimerEvents()
						.remove(tankDB.getObjId() + "");
			}
		}
	}
}
