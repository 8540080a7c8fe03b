package com.zaldano.engine.layers;

import android.graphics.Point;

import com.zaldano.engine.common.GameHandler;

/**
 * Base interface for any container of layer elements
 */
public abstract interface Container 
{
	
	/**
	 * Add a game handler object to the container
	 * @param obj
	 */
	public void add(GameHandler obj);
	
	/**
	 * Add a game handler at a particular index
	 * @param obj the game handler to add
	 * @param pos the position of the game handler
	 */
	public void add(GameHandler obj, int pos);
	
	/**
	 * Update the world position value (needed if the object has a parent)
	 */
	public void updateWorld();
	
	/**
	 * Get the "world" position of the object. This is the position of the object, 
	 * relative to the origin of the top level model manager
	 * @return the position of the object
	 */
	public Point getWorldPosition();
	
}
