package com.zaldano.dreamfishseasons.trophies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTest;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Trophies from the menu (store 13): "Reef Collector" asks for one bred Golden Snapper; it shows
 * 0/1 until the player breeds one and moves it to the tank, then 1/1, and claiming it pays its
 * 200 coins once; the limited collections page lists its collection with its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class TrophyTest {

	@Test
	public void trophyProgressesFromThePlayersFishAndPaysOnce() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial(null, 120);
		UserManager user = UserManager.getInstance();

		View row = openTrophies(a, "Reef Collector");
		assertEquals("(0/1 Unlocked)", ((TextView) row.findViewById(R.id.numunlocked)).getText().toString());
		// the other page, limited collections (CollectibleView): "Breeder" asks for two bred fish
		GameHarness.tap(GameHarness.shownDialogWith(R.id.limited_collectibles).findViewById(R.id.limited_collectibles));
		GameHarness.run(() -> false, 1000);
		assertEquals("(0/2 Unlocked)", ((TextView) rowOf("Breeder").findViewById(R.id.numunlocked)).getText().toString());
		GameHarness.tap(GameHarness.shownDialogWith(R.id.trophypopup_closeBtn).findViewById(R.id.trophypopup_closeBtn));

		// breed a Golden Snapper (Goldfish x Green Snapper), speed it up and move it to the tank
		View lab = BreedLabTest.openLab(a);
		BreedLabTest.pick(lab, 1);
		BreedLabTest.pick(lab, 4);
		Button breed = lab.findViewById(R.id.Button01);
		GameHarness.tap(breed);
		// (the lab lays the egg once the bred fish's pictures are downloaded, in real time)
		assertTrue(TankCare.waitFor(() -> "speed".equals(breed.getTag()), 20));
		user.updateGameBucks(400);
		GameHarness.tap(breed);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000);
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> "movetoaviary".equals(breed.getTag()), 5000));
		GameHarness.tap(breed);
		assertTrue(GameHarness.run(() -> TapFishDataHelper.getInstance().fishExists("2", "0", "5001"), 5000));
		BreedingLabDialog.getInstance().cancelDialog();
		GameHarness.run(() -> false, 500);

		long coins = user.gameCoins;
		row = openTrophies(a, "Reef Collector");
		assertEquals("(1/1 Unlocked)", ((TextView) row.findViewById(R.id.numunlocked)).getText().toString());
		assertEquals("200 coins", ((TextView) row.findViewById(R.id.trophyTime)).getText().toString());
		View claim = row.findViewById(R.id.relativeLayout1);
		GameHarness.tap(claim);
		GameHarness.run(() -> false, 1000);
		assertEquals(coins + 200, user.gameCoins);
		assertTrue(TapFishDataHelper.getInstance().isTrophyClaimed("1"));
		assertFalse(claim.isEnabled());
		DialogManager.getInstance().hide();
		GameHarness.tap(GameHarness.shownDialogWith(R.id.trophypopup_closeBtn).findViewById(R.id.trophypopup_closeBtn));

		// once claimed, the row's button only opens the trophy's fish: nothing more is paid
		row = openTrophies(a, "Reef Collector");
		GameHarness.tap(row.findViewById(R.id.relativeLayout1));
		GameHarness.run(() -> false, 1000);
		assertEquals(coins + 200, user.gameCoins);
	}

	@Test
	public void trophyWithoutRewardTypeIsNotBuilt() {
		// a store trophy item whose reward type attribute is missing is skipped, not a crash
		StoreVirtualItem item = new StoreVirtualItem();
		item.setName("Reef Collector");
		item.addAttribute("_trophy_type", "Extended");
		item.addAttribute("_items_to_unlock", "2_0_5001");
		item.addAttribute("_reward_value", "200");
		assertNull(TrophyModel.buildTrophy(item));
	}

	/** Menu → trophies; the row of the extended trophy with that name. */
	static View openTrophies(TapFishActivity a, String name) {
		GameHarness.tap(a.findViewById(R.id.storeOptionButton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.trophiesButton).findViewById(R.id.trophiesButton));
		GameHarness.run(() -> false, 1000);
		return rowOf(name);
	}

	/** The row of the showing trophy page with that name. */
	static View rowOf(String name) {
		Dialog d = GameHarness.shownDialogWith(R.id.trophiesMainView);
		assertNotNull(d);
		ListView list = d.findViewById(R.id.trophiesMainView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = row.findViewById(R.id.title);
			if (title != null && name.equals(title.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
