/*
 * Handles store purchases made from a promotion offer, recording which promotion item and state
 * the touch came from. The fish, decoration, food brick and plant methods each either place the
 * item in the current tank, reporting back through tankListener, or store it in inventory, charge
 * its price, save the user and show a notice. Each successful path, like background selection,
 * ends in notifyPromotionSale, which passes the stored itemId and state to the item promotion
 * manager. onTouch must therefore set those fields before the purchase completes.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class PromotionsStoreListener extends TapFishStoreListener {

	private String itemId;
	private int state;
	private String message;
	/**
	 * Shared callback for every tank placement. Success sets the inherited isAdded flag and
	 * reports the promotion sale. Failure only clears the flag, so no sale is reported.
	 */
	VirtualItemTankListener tankListener = new VirtualItemTankListener() {

		@Override
		public void onSuccess() {

			isAdded = true;
			notifyPromotionSale();
		}

		@Override
		public void onFailure() {

			isAdded = false;
		}
	};

	/**
	 * Stores the promotion id and state before delegating, because later sale reports read these
	 * fields. Calling the inherited onTouch(virtualItem) directly would report whatever values a
	 * previous touch left behind.
	 */
	public void onTouch(StoreVirtualItem virtualItem, String _itemId, int _state) {

		state = _state;
		itemId = _itemId;
		super.onTouch(virtualItem);
	}

	protected void fishEggSelected(StoreVirtualItem virtualItem) {

		int fishCount = TankManager.getInstance().getCurrentTank().getFishCount();
		ArrayList<StoreVirtualItem> fishTypes = TankManager.getInstance().getCurrentTank().fishTypes;

		// The fish goes into the tank only while both the total fish count and the number of
		// distinct types are under their limits. A null fishTypes list counts as no types yet.
		// Otherwise it goes to inventory.
		if ((fishCount < FishGameConstants.MAXIMUM_FISH_COUNT) && (fishTypes == null || fishTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH)) {

			// Drops the new fish at the screen centre; for example, 1280x720 gives (640, 360).
			int x = (int) (GameUIManager.screenWidth / 2.0f);
			int y = (int) (GameUIManager.screenHeight / 2.0f);
			TankManager.getInstance().addFish(virtualItem, x, y, false, true, null, tankListener);
		}
		else {

			Fish fish = new Fish(virtualItem, 0, 0, true);
			// The price is deducted and the sale reported only if the inventory write succeeded.
			// On failure nothing is charged and no message is shown.
			if (TapFishUtil.addFishToInventoryDB(fish)) {

				message = "Fish has been moved to inventory.";
				showMessage();
				StoreController.getInstance().itemPriceDeduction(virtualItem);
				UserManager.getInstance().updateUser();
				notifyPromotionSale();
			}
		}
	}

	protected void decorationSelected(StoreVirtualItem virtualItem) {

		ArrayList<StoreVirtualItem> decorationTypes = TankManager.getInstance().getCurrentTank().decorationTypes;
		// Same distinct-type limit as for fish, but with no total count check. A null list allows
		// placement.
		if (decorationTypes == null || decorationTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_DECORATION) {

			TankManager.getInstance().addDecoration(virtualItem, false, tankListener);
		}
		else {

			Decoration deco = new Decoration(virtualItem, 0, 0, 1, true);
			if (TapFishUtil.addDecorationToInventoryDB(deco)) {

				message = "Decoration has been moved to inventory.";
				showMessage();
				StoreController.getInstance().itemPriceDeduction(virtualItem);
				UserManager.getInstance().updateUser();
				notifyPromotionSale();
			}
		}
	}

	protected void foodBrickSelected(StoreVirtualItem virtualItem) {

		// If the tank already has a food brick, the new one goes to inventory; otherwise it is
		// placed in the tank.
		if (TankManager.getInstance().getCurrentTank().isFoodBrickExists()) {

			FoodBrick fb = new FoodBrick(virtualItem, 0, 0);
			if (TapFishUtil.addFoodBrickToInventoryDB(fb)) {

				message = "Food brick has been moved to inventory.";
				showMessage();
				StoreController.getInstance().itemPriceDeduction(virtualItem);
				UserManager.getInstance().updateUser();
				notifyPromotionSale();
			}
		}
		else {

			TankManager.getInstance().addFoodBrick(virtualItem, false, tankListener);
		}
	}

	protected void plantSelected(StoreVirtualItem virtualItem) {

		ArrayList<StoreVirtualItem> plantTypes = TankManager.getInstance().getCurrentTank().plantTypes;
		// Plants follow the decoration rule: in the tank while distinct plant types are under the
		// limit, otherwise inventory.
		if (plantTypes == null || plantTypes.size() < FishGameConstants.MAXIMUM_DISTINCT_PLANT) {

			TankManager.getInstance().addPlant(virtualItem, false, tankListener);
		}
		else {

			Plant plant = new Plant(virtualItem, 0, 0, 1);
			if (TapFishUtil.addPlantToInventoryDB(plant)) {

				message = "Plant has been moved to inventory.";
				showMessage();
				StoreController.getInstance().itemPriceDeduction(virtualItem);
				UserManager.getInstance().updateUser();
				notifyPromotionSale();
			}
		}
	}

	@Override
	protected void backgroundSelected(StoreVirtualItem virtualItem) {

		// The sale is reported after the superclass handling returns, without checking its
		// outcome.
		super.backgroundSelected(virtualItem);
		notifyPromotionSale();
	}

	/**
	 * Walks from the activity to its promotion handler and then its item manager. It does nothing
	 * if either is null.
	 */
	private void notifyPromotionSale() {

		PromotionHandler promotionHandler = TapFishActivity.getActivity().getPromotionHandler();

		if (promotionHandler != null) {

			ItemPromotionManager itemPromotionManager = promotionHandler.getItemPromotionManager();

			if (itemPromotionManager != null) {

				itemPromotionManager.saleItemPurchased(itemId, state);
			}
		}
	}

	private void showMessage() {

		// One-button dialog showing the current message field; Ok just hides it.
		DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationAdapter() {

			public void onOk() {

				DialogManager.getInstance().hide();
			}
		});
	}
}
