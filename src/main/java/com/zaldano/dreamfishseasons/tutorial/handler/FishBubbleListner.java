package com.zaldano.dreamfishseasons.tutorial.handler;

/**
 * Listener notified when a fish bubble starts and finishes.
 */
public interface FishBubbleListner {
	/**
	 * Called when the fish bubble begins.
	 */
	public void onStart();
	/**
	 * Called when the fish bubble ends.
	 */
	public void onFinish();
}
