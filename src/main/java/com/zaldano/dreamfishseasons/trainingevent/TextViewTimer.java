/*
 * Counts down seconds in a TextView by reposting itself once a second on a Handler bound to the
 * thread that calls start. When the count drops below zero, it calls the listener's onFinish
 * instead of reposting.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import android.os.Handler;
import android.widget.TextView;

public class TextViewTimer implements Runnable 
{
	private long noOfSeconds;
	private TextView mTextView;
	private ITextViewTimerListener mListener;
	private Handler mHandler;
	private boolean mDismiss;
	
	public TextViewTimer(TextView view, int noOfSeconds, ITextViewTimerListener listener) 
	{
		this.setDismiss(this.noOfSeconds < 1);
		mTextView = view;
		mListener = listener;
		this.noOfSeconds = noOfSeconds;		
	}
	
	public void reset(long seconds)
	{
		// Cancels any pending tick and drops the handler, so the countdown resumes only after
		// start is called again.
		if (mHandler != null) mHandler.removeCallbacks(this);
		mHandler = null;
		noOfSeconds = seconds;
	}
	
	/**
	 * Runs countdown timer.
	 */		
	public void start() 
	{
		mHandler = new Handler();
		mHandler.removeCallbacks(this);
		mHandler.post(this);
		mListener.onStart();
	}	
	
	/**
	 * Dismisses timer when <code>true</code>.
	 */
	public void setDismiss(boolean state)
	{
		mDismiss = state;
	}
	
	@Override
	public void run() 
	{				
		// Lock for seconds.
		synchronized (this) 
		{
			// Recomputed on every tick, so the text shows N down to 0 and onFinish runs on the
			// next tick. For 3, that is 3, 2, 1, 0, then onFinish about four seconds after start.
			this.setDismiss(noOfSeconds < 0);
			// is timer active.
			if(!mDismiss) 
			{						
				mTextView.setText(noOfSeconds + " Second Remaining");			
				// Removing first keeps at most one tick pending.
				mHandler.removeCallbacks(this);			
				mHandler.postDelayed(this, 1000);
				// Next second.
				noOfSeconds--;
			}
			else
			{
				mListener.onFinish(mTextView);
			}
		}		
	}
}
