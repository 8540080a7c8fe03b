package com.zaldano.dreamfishseasons.widgetService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.widget.service.IRemoteWidgetService;
import com.zaldano.dreamfishseasons.widget.service.TapFishWidgetService;

/**
 * Client side of TapFishWidgetService. safelyQueryMessage binds the service; once connected it
 * hands over the daily spin day and the remaining claim time for the home widget's clock, then
 * unbinds.
 */
public class RemoteWidgetServiceConnection implements ServiceConnection {

	private static final String TAG = "RemoteWidgetServiceConnection";
	private static final String TAPFISH_INTENT_ACTION_WIDGET_SERVICE = "dreamfish.intent.action.widgetService";

	private final Context context;

	public RemoteWidgetServiceConnection(Context context) {
		this.context = context;
	}

	/**
	 * The service only answers a bind with the widget action. Failures are only logged.
	 */
	public void safelyQueryMessage() {
		try {
			Intent intent = new Intent(context, TapFishWidgetService.class);
			intent.setAction(TAPFISH_INTENT_ACTION_WIDGET_SERVICE);
			context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			IRemoteWidgetService service = IRemoteWidgetService.Stub.asInterface(binder);
			service.setToday(String.valueOf(DailySpinUtil.getToday()));
			service.setRemainingClaimTimeForToday(DailySpinUtil.getRemainingClaimtimeforToday());
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		}
		context.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Nothing is held between binds.
	}
}
