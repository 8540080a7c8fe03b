package com.zaldano.engine.touch.listeners;

import com.zaldano.engine.touch.events.TouchEvent;

/**
 * Same signature as TouchHandler. The boolean reports whether the touch was handled.
 */
public interface TouchListener {

	/**
	 * The method should be implemented when want to override default behavior.  
	 */
	boolean onTouchEvent(TouchEvent touchEvent);
}
