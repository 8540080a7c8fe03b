package com.zaldano.dreamfishseasons.tutorial.handler;

/**
 * Listener notified when an event tutorial starts and finishes.
 */
public interface EventTutorialListner {
	/**
	 * Called when the event tutorial begins.
	 */
	public void onStart();
	/**
	 * Called when the event tutorial ends.
	 */
	public void onFinish();
}
