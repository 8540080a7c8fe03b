/*
 * Callback that receives a CollisionEvent for each reported collision.
 */
package com.zaldano.engine.collision.listeners;

import com.zaldano.engine.collision.events.CollisionEvent;

public interface CollisionListener {
		void onCollision(CollisionEvent collisionEvent);
	}
