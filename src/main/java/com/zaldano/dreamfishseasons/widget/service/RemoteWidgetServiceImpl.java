/*
 * Receives the Binder calls for the widget service. The value passed for today and the remaining
 * claim time are stored on the daily spin model held by the ClockService singleton. Every
 * remaining-time call also asks the owning service to start the clock handler.
 */
package com.zaldano.dreamfishseasons.widget.service;

import android.os.RemoteException;
import android.util.Log;

import com.zaldano.dreamfishseasons.widget.ClockService;

public class RemoteWidgetServiceImpl extends IRemoteWidgetService.Stub {
	
	/** Reference to the service itself */
	private final TapFishWidgetService service;
	
	public RemoteWidgetServiceImpl(TapFishWidgetService service) {
		this.service = service;
	}
	
	@Override
	public boolean getNotification() throws RemoteException {
		// Always reports false, whatever the state of the widget or clock.
		return false;
	}

	@Override
	public void setToday(String today) throws RemoteException {
		// The string must parse as a decimal int; otherwise Integer.parseInt throws
		// NumberFormatException out of this call.
		ClockService.getInstance().getDailySpinModel().setToday(Integer.parseInt(today));
		Log.d("M" , "-=-=-=-=-=- today =  "+today);
	}

	@Override
	public void setRemainingClaimTimeForToday(long remaintime) throws RemoteException {
		//only change the stored remaining time when it differs by more than 60 either way
		long tempRemain = remaintime - ClockService.getInstance().getDailySpinModel().getRemain();
		// With a stored remain of 1000, an incoming 1050 differs by 50 and is ignored, while 1070
		// differs by 70 and replaces it; a difference of exactly 60 is also ignored.
		if(tempRemain > 60 || tempRemain < -60) {
			ClockService.getInstance().getDailySpinModel().setRemain(remaintime);
			Log.d("M" , "-=-=-=-=-=- time =  "+remaintime);
		}

		// Runs on every call, whether or not the remaining time was updated.
		service.createClockService();
	}


}
