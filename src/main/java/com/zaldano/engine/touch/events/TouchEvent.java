/*
 * Carries one MotionEvent together with a single GameHandler slot that both the sprite and the
 * layer accessors share.
 */
package com.zaldano.engine.touch.events;

import android.view.MotionEvent;

import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

/**
 * The class contains sprite, layer and MotionEvent(action) information
 *
 */
public class TouchEvent {

	private MotionEvent motionEvent = null;

	/**
	 * Setting a sprite replaces any layer and vice versa. Each getter casts whatever is stored, so
	 * it must match the setter last used; an unset slot yields null.
	 */
	private GameHandler gameHandler = null;

	// Getter & Setter
	public Sprite getSprite() {
		return (Sprite) gameHandler;
	}

	public void setSprite(Sprite sprite) {
		this.gameHandler = sprite;
	}

	public Layer getLayer() {
		return (Layer) gameHandler;
	}

	public void setLayer(Layer layer) {
		this.gameHandler = layer;
	}

	public MotionEvent getMotionEvent() {
		return motionEvent;
	}

	public void setMotionEvent(MotionEvent motionEvent) {
		this.motionEvent = motionEvent;
	}
}
