// Stand-in for the Tapjoy SDK: the install "connect" call; nothing is sent or recorded.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private final Context context;

	public TapjoyConnect(Context context) {
		this.context = context;
	}

	public void sendConnect() {
		Log.d("TapjoyConnect", "connect not sent (no Tapjoy here) for " + context.getPackageName());
	}
}
