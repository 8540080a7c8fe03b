package com.zaldano.engine.touch.handlers;

import com.zaldano.engine.touch.events.TouchEvent;

/**
 * Return true when the touch is consumed. TouchManager stops testing lower handlers on true.
 */
public interface TouchHandler {

	/**
	 * The method will be called when user touches any sprite 
	 */
	boolean onTouchEvent(TouchEvent touchEvent);
}
