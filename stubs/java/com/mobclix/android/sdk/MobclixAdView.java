// Stand-in for the Mobclix ads SDK: an ad view that stays empty and tells its listeners no ad is available.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MobclixAdView extends FrameLayout {

	/** Error code reported for every request: no ad is available. */
	private static final int UNAVAILABLE = -503;

	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable reportNoAd = new Runnable() {
		public void run() {
			Log.v("Mobclix", "no ad available");
			for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
				listener.onFailedLoad(MobclixAdView.this, UNAVAILABLE);
			}
		}
	};

	public MobclixAdView(Context context) {
		super(context);
	}

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Answers later on the main thread, so a listener added right after this call still hears the outcome. */
	public void getAd() {
		handler.removeCallbacks(reportNoAd);
		handler.post(reportNoAd);
	}

	public void cancelAd() {
		handler.removeCallbacks(reportNoAd);
	}
}
