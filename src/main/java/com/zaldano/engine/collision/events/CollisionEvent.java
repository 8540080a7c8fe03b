package com.zaldano.engine.collision.events;

import com.zaldano.engine.sprites.Sprite;

/**
 * Passed to a sprite's CollisionListener: the sprite it collided with.
 */
public class CollisionEvent {

	private Sprite target = null;

	public CollisionEvent(Sprite target) {
		this.target = target;
	}

	public Sprite getTarget() {
		return target;
	}
}
