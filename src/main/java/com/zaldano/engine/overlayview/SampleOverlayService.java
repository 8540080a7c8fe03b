package com.zaldano.engine.overlayview;

/**
 * Shows a SampleOverlayView for as long as it runs. The activities start it with startService and
 * stop it with stop(); only one instance runs at a time.
 */
public class SampleOverlayService extends OverlayService {

	private static SampleOverlayService instance = null;

	private SampleOverlayView overlayView = null;

	public static boolean isServiceRunning() {
		return instance != null;
	}

	public static void stop() {
		if (instance != null) {
			instance.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		overlayView = new SampleOverlayView(this);
	}

	@Override
	public void onDestroy() {
		if (overlayView != null) {
			overlayView.destroy();
			overlayView = null;
		}
		instance = null;
		super.onDestroy();
	}
}
