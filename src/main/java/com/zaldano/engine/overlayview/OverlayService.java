package com.zaldano.engine.overlayview;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started (not bound) service that owns an OverlayView. While the overlay is on screen the
 * service runs in the foreground under the view's notification id, so it is not killed with the
 * activity in the background.
 */
public abstract class OverlayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Only started with startService; binding gives no interface.
		return null;
	}

	public void moveToForeground(int notificationId) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setOngoing(true)
				.build();
		startForeground(notificationId, notification);
	}

	public void moveToBackground() {
		stopForeground(true);
	}
}
