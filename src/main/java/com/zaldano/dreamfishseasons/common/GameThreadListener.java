/*
 * A single callback, onCycleCompletion, for objects queued in GameThreadQueueManager.
 */
package com.zaldano.dreamfishseasons.common;

public interface GameThreadListener {
	public void onCycleCompletion();
}
