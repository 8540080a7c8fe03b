/*
 * Supplies the game clock in whole seconds from a lazily created singleton. When gameTimeMode is
 * 2, both time getters extrapolate from a stored server timestamp by adding the device seconds
 * elapsed since a stored device timestamp; any other mode returns the device clock. Callers must
 * store the reference pairs first: gameTimeObject for getCurrentTime, and setServerTime with
 * setLocalCurrentTime for getCurrentServerTime.
 */
package com.zaldano.dreamfishseasons.common.util;

import com.zaldano.dreamfishseasons.common.GameTimeObject;

public class GameTimeUtil {

	private static GameTimeUtil gametimeUtil = null;
	public int gameTimeMode = 2;
	private long serverTime = 0;
	private long localCurrentTime = 0;
	public GameTimeObject gameTimeObject = new GameTimeObject();

	private GameTimeUtil() {
	}

	public static GameTimeUtil getInstance() {
		if (gametimeUtil == null) {
			gametimeUtil = new GameTimeUtil();
		}
		return gametimeUtil;
	}

	public synchronized long getCurrentTime() {

		if (gameTimeMode == 2) {
			long currentTime = System.currentTimeMillis() / 1000;
			long deviceTimeDiffInSecs = (currentTime - gameTimeObject.deviceTime);
			long gameTime = gameTimeObject.gameServerTime;

			// Elapsed time is added only when it lies strictly between 0 and 60 seconds; e.g.
			// gameServerTime 1000, deviceTime 500 and now 530 add 30 to give 1030, but now 600
			// returns 1000 unchanged.
			if (deviceTimeDiffInSecs > 0L && deviceTimeDiffInSecs < 60L) {
				gameTime = gameTime + deviceTimeDiffInSecs;
			}
			return gameTime;

		} else {
			return (System.currentTimeMillis() / 1000);
		}
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getLocalCurrentTime() {
		return localCurrentTime;
	}

	public void setLocalCurrentTime(long localCurrentTime) {
		this.localCurrentTime = localCurrentTime;
	}

	public synchronized long getCurrentServerTime() {

		if (gameTimeMode == 2) {
			long currentTime = System.currentTimeMillis() / 1000;
			long deviceTimeDiffInSecs = (currentTime - localCurrentTime);
			long serverTimeTemp = serverTime;
			// Unlike getCurrentTime there is no upper limit here, and a non-positive difference
			// returns serverTime as stored.
			if (deviceTimeDiffInSecs > 0) {
				serverTimeTemp = serverTimeTemp + deviceTimeDiffInSecs;
			}
			return serverTimeTemp;
		} else {
			return (System.currentTimeMillis() / 1000);
		}
	}
}
