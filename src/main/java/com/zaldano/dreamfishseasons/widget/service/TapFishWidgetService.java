/*
 * Android Service that exposes the widget Binder interface. A bind request with the expected
 * action gets a new RemoteWidgetServiceImpl that holds a reference back to this service. That
 * implementation later calls createClockService to start the ClockService handler.
 */
package com.zaldano.dreamfishseasons.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zaldano.dreamfishseasons.widget.ClockService;

public class TapFishWidgetService extends Service {
	private static final String TAPFISH_INTENT_ACTION_WIDGET_SERVICE = "dreamfish.intent.action.widgetService";
	private static final String LOG_TAG = "Alder";
	


	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "The AIDLMessageService was created.");
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "The AIDLMessageService was destroyed.");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only intents with this action are bound; any other action gets null, so that client
		// receives no interface. Each matching bind creates a new implementation object.
		if (TAPFISH_INTENT_ACTION_WIDGET_SERVICE.equals(intent.getAction())) {
			Log.d(LOG_TAG, "The AIDLMessageService was binded.");
			return new RemoteWidgetServiceImpl(this);
		} else
			return null;
	}

	public void createClockService()
	{
		ClockService.getInstance().startHandler();
		
	}

}
