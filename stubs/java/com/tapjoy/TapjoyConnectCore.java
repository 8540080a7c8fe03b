// Stand-in for the Tapjoy SDK: pay-per-action reporting; nothing is sent or recorded.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnectCore {

	private final Context context;

	public TapjoyConnectCore(Context context) {
		this.context = context;
	}

	public void actionComplete(String actionId) {
		Log.d("TapjoyConnect", "action " + actionId + " not reported (no Tapjoy here) for " + context.getPackageName());
	}
}
