/*
 * Handles a tap on a store item. It sets the pointer game state, blocks items the user cannot
 * afford, and starts a shower for an owned showerable decoration. Any other item goes to a
 * per-store handler chosen by store name. Handlers for decorations, plants and new backgrounds set
 * the shared static isAdded flag, which onTouch reads afterwards to run the trophy and event
 * check.
 */
package com.zaldano.dreamfishseasons;

import android.graphics.Color;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.user.UserManager;

/*
 * StoreListener class is implemented where onTouch is called when any item is
 * tapped at store
 */

public class TapFishStoreListener implements StoreListener {

	/**
	 * Static, so shared by every listener instance; reset at the start of each tap.
	 */
	protected static boolean isAdded = false;

	public void onTouch(StoreVirtualItem vi) {
		isAdded = false;
		// Fish eggs skip the pointer state, the shower and the money checks entirely.
		if (!vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {
			if (TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			// && binds tighter than ||, so this means an owned background or an owned showerable
			// decoration; both bypass the money checks.
			if (vi.getStoreName().equalsIgnoreCase("Backgrounds")
					&& TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId()) > 0
					|| (vi.getStoreName().equalsIgnoreCase("Decorations") && TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(),
							vi.getVirtualItemId(), 0) > 0 && vi.isShowerable())) {
				// Repeats the decoration half so that only the shower path returns here; an owned
				// background falls through to backgroundSelected.
				if (vi.getStoreName().equalsIgnoreCase("Decorations") && TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId(), 0) > 0
						&& vi.isShowerable()) {
					// The previous shower animation is cleared first so only this decoration's
					// shower runs.
					AnimationsManager.showerLayer.clearPreviousShowerAnimation();
					TankManager.getInstance().getCurrentTank().setShowerEnable(1);
					TankManager.getInstance().getCurrentTank().setShowerVirtualItemAndId(vi);
					AnimationsManager.showerLayer.startShowerIfEnabled(vi);
					return;
				}
			} else if ((vi.getBucks() > 0 && !UserManager.getInstance().isEnoughBucks((int) vi.getBucks()))) {
				AnimationsManager animationsManager = new AnimationsManager();
				// Shows the not_enough_bucks message at screen center in red and returns, so no
				// handler receives the item.
				animationsManager.showTextAnimation(GapiConfig.getInstance().getMsgById("not_enough_bucks"), GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f, GameUIManager.screenWidth / 2.0f,
						GameUIManager.screenHeight / 2.0f - 50, 20, Color.RED);
				return;
			} else if (vi.getCoins() > 0 && !UserManager.getInstance().isEnoughCoins((int) vi.getCoins())) {

				AnimationsManager animationsManager = new AnimationsManager();
				animationsManager.showTextAnimation(GapiConfig.getInstance().getMsgById("not_enough_coins"), GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f, GameUIManager.screenWidth / 2.0f,
						GameUIManager.screenHeight / 2.0f - 50, 20, Color.RED);

				return;
			}

		}

		// Store names are matched ignoring case; an unmatched name reaches only the trophy and
		// store-button steps.
		if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {
			fishEggSelected(vi);
		} else if (vi.getStoreName().equalsIgnoreCase("Decorations")) {
			decorationSelected(vi);
		} else if (vi.getStoreName().equalsIgnoreCase("Plant")) {
			plantSelected(vi);
		} else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {
			foodBrickSelected(vi);
		} else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {

			// Event versions 4, 5 and 7 set the clam-selected state: 4 stores the item on the
			// active deep dive event, 5 and 7 on TankManager; other versions do nothing.
			if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {
				((DeepDiveEvent) DeepDiveEventHandler.getInstance().getActiveEvent()).setClamVirtualItem(vi);
				if (TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().setGameState(FishGameConstants.SPECIAL_ITEM_CLAM_SELECTED);
			} else if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5) {
				TankManager.getInstance().m_fishVirtualItem = vi;
				if (TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().setGameState(FishGameConstants.SPECIAL_ITEM_CLAM_SELECTED);
			} else if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 7) {
				TankManager.getInstance().m_fishVirtualItem = vi;
				if (TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().setGameState(FishGameConstants.SPECIAL_ITEM_CLAM_SELECTED);
			}

		} else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

			backgroundSelected(vi);
		}

		// Read straight after dispatch, so only a listener callback that has already run by now
		// counts as an addition.
		if (isAdded)
			EventManager.getInstance().checkForTrophyAndEvent(vi, false);

		// fishEggSelected sets viShowing, so an egg tap always reaches this toggle.
		if (StoreController.getInstance().viShowing) {
			if (TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().toggleDefaultStoreButton(true);
		}

	}

	protected void backgroundSelected(StoreVirtualItem vi) {
		// -1 marks a background not yet stored, so only a new background counts as added for the
		// trophy check.
		if (TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId()) == -1) {
			isAdded = true;
		}

		BackgroundManager bm = new BackgroundManager();
		bm.changeBackground(vi, false);
	}

	protected void fishEggSelected(StoreVirtualItem vi) {
		// The egg is parked on TankManager and FISH_EGG_SELECTED is set; nothing is added yet, so
		// isAdded stays false.
		TankManager.getInstance().m_fishVirtualItem = vi;
		StoreController.getInstance().viShowing = true;
		((TapFishBaseActivity) BaseActivity.getContext()).setGameState(FishGameConstants.FISH_EGG_SELECTED);

	}

	protected void decorationSelected(StoreVirtualItem vi) {
		TankManager.getInstance().addDecoration(vi, false, new VirtualItemTankListener() {

			@Override
			public void onSuccess() {
				// Success and failure both set the flag that onTouch checks after this call
				// returns.
				isAdded = true;

			}

			@Override
			public void onFailure() {
				isAdded = false;

			}
		});

	}

	protected void foodBrickSelected(StoreVirtualItem vi) {
		// Both callbacks are empty, so food bricks never set isAdded and never trigger the trophy
		// and event check.
		TankManager.getInstance().addFoodBrick(vi, false, new VirtualItemTankListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
			}
		});

	}

	protected void plantSelected(StoreVirtualItem vi) {
		// Same flag handling as decorations: success marks the plant as added.
		TankManager.getInstance().addPlant(vi, false, new VirtualItemTankListener() {

			@Override
			public void onSuccess() {
				isAdded = true;

			}

			@Override
			public void onFailure() {
				isAdded = false;

			}
		});

	}

}
