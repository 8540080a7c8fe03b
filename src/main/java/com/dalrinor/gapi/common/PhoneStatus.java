/*
 * Collects device facts and run-time counters into the text used in exception reports. The
 * counters live in one shared instance returned by fetchStatus, while the wallpaper flag is static
 * so it can be set without that instance.
 */
package com.dalrinor.gapi.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dalrinor.gapi.activity.BaseActivity;

/**
 * Facts about the device and this run of the game, shown in exception reports.
 */
public class PhoneStatus {

	private static PhoneStatus instance = null;
	/**
	 * Static, so it can be set before the PhoneStatus instance exists.
	 */
	private static boolean wallpaperRunning = false;

	/**
	 * Zero means the start time was never set, and toString then reports 0 seconds played.
	 */
	private long gameStartTime = 0;
	private int neighborVisitCount = 0;

	public static synchronized PhoneStatus fetchStatus() {
		if (instance == null) {
			instance = new PhoneStatus();
		}
		return instance;
	}

	/**
	 * Memory the system has available, in megabytes; 0 without a context.
	 */
	public static float getCurrentFreeMemory() {
		Context context = BaseActivity.getContext();
		if (context == null) {
			return 0;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return 0;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		// availMem is in bytes, so 536870912 bytes gives 512.0 MB.
		return info.availMem / (1024f * 1024f);
	}

	public static void setWallpaperStatus(boolean running) {
		wallpaperRunning = running;
	}

	public void setGameStartTime(long gameStartTime) {
		this.gameStartTime = gameStartTime;
	}

	public int getNeighborVisitCount() {
		return neighborVisitCount;
	}

	public void increaseNeighborVisitCount(int count) {
		// The given count is stored as it is.
		neighborVisitCount = count;
	}

	@Override
	public String toString() {
		// Whole seconds since the start time; a start set 10,500 ms ago gives 10.
		long playedSeconds = (gameStartTime > 0) ? (System.currentTimeMillis() - gameStartTime) / 1000 : 0;
		return "Device : " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\nFree Memory (MB) : " + getCurrentFreeMemory()
				+ "\nPlayed for (s) : " + playedSeconds
				+ "\nNeighbor visits : " + neighborVisitCount
				+ "\nLive wallpaper running : " + wallpaperRunning;
	}
}
