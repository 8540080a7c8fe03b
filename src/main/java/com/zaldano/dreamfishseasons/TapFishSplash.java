/*
 * A launch activity that immediately starts TapFishActivity and then closes itself.
 */
package com.zaldano.dreamfishseasons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TapFishSplash extends Activity {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent loaderActivity = new Intent(this, TapFishActivity.class);
		startActivity(loaderActivity);
	    // finish() removes this activity, so Back from TapFishActivity does not return here.
	    finish();
	}
}
