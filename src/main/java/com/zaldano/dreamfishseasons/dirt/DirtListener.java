package com.zaldano.dreamfishseasons.dirt;

/**
 * The mini-game registers this to hear about each particle cleaned in mini-game mode.
 */
public interface DirtListener 
{

	/**
	 * dirt remove operation performed
	 */
	public void update();
}
