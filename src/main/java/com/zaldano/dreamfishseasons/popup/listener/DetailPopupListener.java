/*
 * Callbacks for the detail popup's front, flip, move, sell and inventory actions. Each action has
 * one overload for Plant and one for Decoration, so an implementer handles both kinds of item.
 */
package com.zaldano.dreamfishseasons.popup.listener;

import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.plant.Plant;

public interface DetailPopupListener 
{
	public void onFront(Plant _plant);
	public void onFlip(Plant _plant);
	public void onMove(Plant _plant);
	public void onSell(Plant _plant);
	public void onInventory(Plant _plant);
	public void onFront(Decoration _plant);
	public void onFlip(Decoration _plant);
	public void onMove(Decoration _plant);
	public void onSell(Decoration _plant);
	public void onInventory(Decoration _plant);
}
