/*
 * A single callback for moving a food brick from its popup.
 */
package com.zaldano.dreamfishseasons.popup.listener;

import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;

public interface FoodBrickPopupListener 
{
	public void onMove(FoodBrick _plant);
	
}
