/*
 * Advances the shared game clock by 60 seconds on each minute-tick broadcast and stamps the device
 * time in seconds, holding the game time object's lock so readers see both fields updated
 * together.
 */
package com.zaldano.dreamfishseasons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;

public class GameTimeTicker extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
        synchronized(GameTimeUtil.getInstance().gameTimeObject) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                GameTimeUtil.getInstance().gameTimeObject.gameServerTime += 60; // go one tick forward	
                GameTimeUtil.getInstance().gameTimeObject.deviceTime = System.currentTimeMillis() / 1000;
            }
        }
	}
}
