/*
 * Listener for TextViewTimer: when the countdown finishes it refreshes the given adapter, and
 * start and update do nothing.
 */
package com.zaldano.engine.common;

import android.widget.BaseAdapter;
import android.widget.TextView;

public class ITextViewTimerListener {
	
   private BaseAdapter adapter;

   public ITextViewTimerListener(BaseAdapter adaper) {
      this.adapter = adaper;
   }

   public void onStart() {

   }

   public void onFinish(TextView textView) {
      adapter.notifyDataSetChanged();
   }

   public void onUpdate() {

   }
}
