/*
 * Lets a TextViewTimer report that it started posting ticks, and that it finished, passing back
 * the view it updated.
 */
package com.zaldano.dreamfishseasons.breedingevent;

import android.widget.TextView;

public interface TextViewTimerListener 
{
	public void onFinish(TextView tView);

	public void onStart();
}
