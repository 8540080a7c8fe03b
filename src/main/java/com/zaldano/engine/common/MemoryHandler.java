/*
 * Single callback for releasing resources when an object is destroyed.
 */
package com.zaldano.engine.common;

public interface MemoryHandler {

	void onDestroy();

}
