/*
 * Counts down the time left on a trap item and shows it as whole minutes in a TextView. Each run()
 * asks TFBreedingEventHandler for the remaining seconds, rounds up to minutes and reposts itself
 * on a Handler every five seconds. When time runs out or dismissal is flagged, it writes "00 min"
 * once and calls the listener's onFinish. start() must be called before any tick is posted.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import android.os.Handler;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;

public class TextViewTimer implements Runnable
{
	private long noOfSeconds;
	private TextView mTextView;
	private TFBreedingEventTrapItem mTrapItem;
	private Handler mHandler;
	private long minutes = -1;
	private boolean mDismiss;
	private boolean isCancel;
	private TextViewTimerListener mListener;

	public TextViewTimer(TFBreedingEventTrapItem tItem, TextView tView, TextViewTimerListener listener)
	{
		mTrapItem = tItem;
		// Fewer than one second left marks the timer dismissed, so the first run() goes straight
		// to the finish path.
		noOfSeconds = TFBreedingEventHandler.getInstance().getTimeRemainingForTrapItem(mTrapItem, null);
		setDismiss((noOfSeconds < 1));
		mTextView = tView;
		mListener = listener;
		isCancel = false;
		setTimes();
	}

	/**
	 * Needs a prior start(), because it dereferences mHandler; afterwards the handler is null, so
	 * start() must be called again. The seconds passed in only set minutes until the next run()
	 * queries the handler again.
	 */
	public void reset(long nfs)
	{
		mHandler.removeCallbacks(TextViewTimer.this);
		mHandler = null;
		minutes = -1;
		noOfSeconds = nfs;
		setTimes();
	}

	public void start()
	{
		mHandler = new Handler();
		mHandler.removeCallbacks(TextViewTimer.this);
		mHandler.post(TextViewTimer.this);
		mListener.onStart();
	}

	public void setDismiss(boolean flag)
	{
		mDismiss = flag;
	}

	public void setTimes()
	{
	    minutes = noOfSeconds / 60;
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			noOfSeconds = TFBreedingEventHandler.getInstance().getTimeRemainingForTrapItem(mTrapItem, null);
			setTimes();
			// Example: 125 seconds gives minutes 2 and seconds 5, rounded up to 3 and shown as "03
			// mins"; 60 seconds gives "01 min".
			int seconds = (int) (noOfSeconds % 60);
			
			// round partial minutes up
			if(seconds > 0)
				minutes++;
			if (minutes == 0)
			{
				minutes--;
			}
			// Zero or negative remaining time ends up here as minutes of 0 or less.
			boolean isZeroTimeLeft = minutes <= 0;
			if (!mDismiss && !isZeroTimeLeft)
			{
				String timeLeft = String.format("%02d " + (minutes <= 1 ? "min" : "mins"), minutes);
				mTextView.setText(timeLeft);
				mHandler.removeCallbacks(TextViewTimer.this);
				// Five-second polling means the shown minute can lag the real time by up to five
				// seconds.
				mHandler.postDelayed(TextViewTimer.this, 5000);
			}
			else
			{
				// cancel() suppresses the final text and onFinish and removes pending reposts.
				if (!isCancel)
				{
					mTextView.setText("00 min");
					mListener.onFinish(mTextView);
				}
			}
		}
	}

	public void cancel()
	{
		// Works before start(), because the handler is checked for null.
		isCancel = true;
		if (mHandler != null)
			mHandler.removeCallbacks(TextViewTimer.this);
	}
}
