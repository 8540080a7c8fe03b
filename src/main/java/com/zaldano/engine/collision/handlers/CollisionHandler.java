/*
 * Single no-argument callback invoked to react to a collision.
 */
package com.zaldano.engine.collision.handlers;

public interface CollisionHandler {
	void onCollision();
}
