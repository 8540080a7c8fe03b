/*
 * Counts down whole seconds in a TextView, prefixed with fixed text, by reposting itself to a
 * Handler every 1000 ms. The listener gets onStart from start, onUpdate after each shown value and
 * onFinish once the count drops below zero.
 */
package com.zaldano.engine.common;

import android.os.Handler;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TextViewTimer implements Runnable {
    private TextView mTextView;
    private Handler mHandler;
    private ITextViewTimerListener mListener;
    private boolean mDismiss;
    private long noOfSeconds;
    private String startingText;

    public TextViewTimer(TextView tv, String constantText, int noOfSeconds, ITextViewTimerListener listner) {
        setDismiss(this.noOfSeconds < 1);
        this.mTextView = tv;
        this.mListener = listner;
        this.noOfSeconds = noOfSeconds;
        this.startingText = constantText;
    }

    /**
     * Stops pending ticks and drops the handler, so start must have run before this and must run
     * again to resume.
     */
    public void reset(long nfs) {
        mHandler.removeCallbacks(TextViewTimer.this);
        this.mHandler = null;
        this.noOfSeconds = nfs;
       
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must be called on a thread that
     * has one.
     */
    public void start() {
        this.mHandler = new Handler();
        this.mHandler.removeCallbacks(this);
        this.mHandler.post(this);
        this.mListener.onStart();
    }

    public void setDismiss(boolean disable) {
        this.mDismiss = disable;
    }

    @Override
    public void run() {

        synchronized (TextViewTimer.this) {
            // Recomputed on every tick, overriding any earlier setDismiss value. Starting at 3, it
            // shows 3, 2, 1, 0, then calls onFinish at -1.
            setDismiss(noOfSeconds < 0L);
            if (!mDismiss) {
          
            String text = this.startingText + TapFishUtil.getTimeInDashFromat(noOfSeconds * 1000);
                this.mTextView.setText(text);
                this.mListener.onUpdate();
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this,1000);
                --noOfSeconds;
            } else {
            	 this.mListener.onFinish(mTextView);
            }
        }

    }

}
