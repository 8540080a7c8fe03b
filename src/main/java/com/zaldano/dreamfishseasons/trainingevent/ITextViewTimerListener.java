/*
 * Used by TextViewTimer, which calls onStart when the countdown starts and onFinish with its
 * TextView when the countdown ends.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import android.widget.TextView;

public interface ITextViewTimerListener 
{		
	void onStart();

	void onFinish(TextView textView);
}
