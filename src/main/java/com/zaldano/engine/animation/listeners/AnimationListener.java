/*
 * Receives an AnimationEvent when an animation starts and when it ends.
 */
package com.zaldano.engine.animation.listeners;

import com.zaldano.engine.animation.events.AnimationEvent;

public interface AnimationListener {


	void onStart(AnimationEvent event);

	void onEnd(AnimationEvent event);
}
