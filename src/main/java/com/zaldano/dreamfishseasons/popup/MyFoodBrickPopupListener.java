/*
 * When a food brick is moved, marks it selected and stores it as the tank manager's selected
 * sprite item.
 */
package com.zaldano.dreamfishseasons.popup;

import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.popup.listener.FoodBrickPopupListener;

public class MyFoodBrickPopupListener implements FoodBrickPopupListener {

	@Override
	public void onMove(FoodBrick foodBrick) {
		foodBrick.setSelected(true);
		TankManager.getInstance().m_selectedSpriteItem = foodBrick;
	}

}
