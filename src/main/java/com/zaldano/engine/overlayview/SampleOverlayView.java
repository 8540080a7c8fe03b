/*
 * Overlay panel pinned to the top-right corner that writes the pointer count of each touch event
 * into one text view. A press while inactive calls makeActive, and a release inside the view calls
 * makeInactive. Refreshing clears the text.
 */
package com.zaldano.engine.overlayview;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.R;

public class SampleOverlayView extends OverlayView{

	private TextView info;

	public SampleOverlayView(OverlayService overlayService){
		super(overlayService, R.layout.main_overlay, 1);
	}

	@Override
	public int getGravity() {
		return Gravity.TOP | Gravity.RIGHT;
	}

	@Override
	protected void onInflateView() {
		// onInflateView must run before refreshViews or any touch callback, because info stays
		// null until then.
		info = (TextView) findViewById(R.id.textview_info);
	}

	@Override
	protected void refreshViews() {
		info.setText("");
	}

	@Override
	protected void onTouchEvent_Up(MotionEvent event, boolean isTouchInside) {
		if(isTouchInside){
			makeInactive();
			info.setText(event.getPointerCount()+"");
		} else {
			info.setText(event.getPointerCount()+"");
		}
	}

	@Override
	protected void onTouchEvent_Move(MotionEvent event, boolean isTouchInside) {
		if(isTouchInside){
			info.setText(event.getPointerCount()+"");
		} else {
			info.setText(event.getPointerCount()+"");
		}
	}

	@Override
	protected void onTouchEvent_PressInactive(MotionEvent event) {
		makeActive();
		info.setText(event.getPointerCount()+"");
	}

	@Override
	protected void onTouchEvent_PressActive(MotionEvent event, boolean isTouchInside) {
		if(isTouchInside){
			info.setText(event.getPointerCount()+"");
		} else {
			info.setText(event.getPointerCount()+"");
		}
	}

}
