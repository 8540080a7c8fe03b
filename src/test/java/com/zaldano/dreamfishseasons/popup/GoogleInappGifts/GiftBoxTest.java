/*
 * Checks the gift box end to end: two gift records are written straight into the game's database,
 * the HUD gift button is shown, and a tap on it opens the claim dialog. Each gift is claimed by
 * finding the view with its label, climbing to the row that holds a claim button, tapping it and
 * dismissing the award message. Afterwards the tank's background must differ, the bucks must be 5
 * higher, and the database must hold no gift rows.
 */
package com.zaldano.dreamfishseasons.popup.GoogleInappGifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The gift box: a purchase's bonus gifts wait behind the HUD's gift button, and claiming one puts it in the tank. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftBoxTest {

	@Test
	public void claimedGiftsLandInTheTankAndLeaveTheBox() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		// Drives the game for two seconds before any gift record exists.
		GameHarness.run(() -> false, 2000);
		// two gifts of a pack bought: the Coral Reef background and 5 FishBucks
		long now = GameTimeUtil.getInstance().getCurrentTime();
		GoogleInappUtil.insertGiftRecordintoDataBase(activity, new GoogleInappGiftInfo("1_81_320", now, "com.zaldano.dreamfish.bucks_20"));
		GoogleInappUtil.insertGiftRecordintoDataBase(activity, new GoogleInappGiftInfo("5", now + 1, "com.zaldano.dreamfish.bucks_20"));
		GoogleInappUtil.showGiftButton(activity);
		GameHarness.run(() -> false, 500);
		// Baselines are taken before any claim, so the checks at the end measure only what the two
		// claims changed.
		long bucks = UserManager.getInstance().gameBucks;
		int background = TankManager.getInstance().getCurrentTank().getBackgroundID();

		GameHarness.tap(activity.giftButtonLayout);
		// Runs the game until the claim dialog is showing, at most two seconds.
		GameHarness.run(() -> StoreManagerTest.showing(R.id.giftclaimButton), 2000);
		Dialog box = StoreManagerTest.shown(R.id.giftclaimButton);
		// Both gifts are claimed from the same dialog object, one after the other, each through
		// claim.
		claim(box, "Coral Reef");
		claim(box, "5 Fish Bucks");

		assertNotEquals(background, TankManager.getInstance().getCurrentTank().getBackgroundID());
		assertEquals(bucks + 5, UserManager.getInstance().gameBucks);
		java.util.ArrayList<GoogleInappGiftInfo> left = TapFishDataHelper.getInstance().getAllGoogleInAppPurchaseGift();
		// Either a null list or an empty one counts as every gift having left the box.
		assertTrue(left == null || left.isEmpty());
	}

	private static void claim(Dialog box, String gift) {
		View row = StoreManagerTest.find(box.getWindow().getDecorView(), gift);
		// The matching view is only the label; walking up its parents finds the first ancestor
		// holding a claim button, which is that gift's row.
		while (row.findViewById(R.id.giftclaimButton) == null) {
			row = (View) row.getParent();
		}
		GameHarness.tap(row.findViewById(R.id.giftclaimButton));
		GameHarness.run(() -> false, 1500);
		GameHarness.tap(com.zaldano.dreamfishseasons.menu.DialogManager.getInstance().okButton); // "Your Gift(s) Awarded"
		GameHarness.run(() -> false, 1000);
	}
}
