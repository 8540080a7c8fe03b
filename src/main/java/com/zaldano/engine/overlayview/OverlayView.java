package com.zaldano.engine.overlayview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.common.logger.GapiLog;

/**
 * A view inflated from a layout and shown in its own window above every activity, placed by
 * getGravity(). While inactive its window only gets the touches that land on it; while active it
 * gets every touch on the screen, and isTouchInside tells the two apart.
 */
public abstract class OverlayView extends RelativeLayout {

	private static final String tag = "OverlayView";

	protected OverlayService service;

	protected WindowManager.LayoutParams layoutParams;

	private int layoutResId;

	private int notificationId;

	private boolean isActive = false;

	private boolean isAttached = false;

	public OverlayView(OverlayService service, int layoutResId, int notificationId) {
		super(service);
		this.service = service;
		this.layoutResId = layoutResId;
		this.notificationId = notificationId;
		load();
	}

	public abstract int getGravity();

	//Called once the layout is inflated, to look up the child views
	protected abstract void onInflateView();

	//Called after inflating and whenever the view turns active or inactive
	protected abstract void refreshViews();

	protected abstract void onTouchEvent_Up(MotionEvent event, boolean isTouchInside);

	protected abstract void onTouchEvent_Move(MotionEvent event, boolean isTouchInside);

	protected abstract void onTouchEvent_PressInactive(MotionEvent event);

	protected abstract void onTouchEvent_PressActive(MotionEvent event, boolean isTouchInside);

	private void load() {
		LayoutInflater.from(getContext()).inflate(layoutResId, this);
		onInflateView();
		refreshViews();

		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = getGravity();

		try {
			getWindowManager().addView(this, layoutParams);
			isAttached = true;
			service.moveToForeground(notificationId);
		} catch (Exception e) {
			// Without the overlay permission the window is refused; the game goes on without it.
			GapiLog.e(tag, e);
		}
	}

	//Removes the window; the owning service calls this when it is destroyed
	public void destroy() {
		if (isAttached) {
			getWindowManager().removeView(this);
			isAttached = false;
			service.moveToBackground();
		}
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	//Takes every touch on the screen, not only those on the view
	public void makeActive() {
		isActive = true;
		layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		updateWindow();
		refreshViews();
	}

	//Lets touches outside the view through to the windows below
	public void makeInactive() {
		isActive = false;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		updateWindow();
		refreshViews();
	}

	private void updateWindow() {
		if (isAttached) {
			getWindowManager().updateViewLayout(this, layoutParams);
		}
	}

	private boolean isInside(MotionEvent event) {
		// Event coordinates are relative to this window.
		return event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouchInside = isInside(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (isActive) {
				onTouchEvent_PressActive(event, isTouchInside);
			} else {
				onTouchEvent_PressInactive(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchEvent_Move(event, isTouchInside);
			break;
		case MotionEvent.ACTION_UP:
			onTouchEvent_Up(event, isTouchInside);
			break;
		}
		return true;
	}
}
