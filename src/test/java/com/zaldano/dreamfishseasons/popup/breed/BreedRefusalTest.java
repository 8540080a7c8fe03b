package com.zaldano.dreamfishseasons.popup.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lab refuses a pair it has no offspring for: with one parent in the tank there is no breed
 * button, and a fish that can't breed with that parent (no row for the pair in store 2's breed
 * table) takes no tap, while one that can does; a cage the player can't pay for is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BreedRefusalTest {

	@Test
	public void oneParentOrUnbreedablePairIsRefused() throws Exception {
		TapFishActivity activity = GameHarness.launchPastTutorial(null, 120);
		View lab = BreedLabTest.openLab(activity);

		BreedLabTest.pick(lab, 1);
		assertEquals(View.INVISIBLE, lab.findViewById(R.id.Button01).getVisibility());
		assertFalse(pickable(lab, 406));
		assertTrue(pickable(lab, 4));
		assertEquals(701, TapFishDataHelper.getInstance().populateAllCages().get(0).getAviaryStatus());

		// the third cage costs 40 bucks, a new player has 2: Cancel closes the no-bucks message
		GameHarness.tap(lab.findViewById(R.id.ImageView03));
		GameHarness.tap(lab.findViewById(R.id.ImageView03));
		GameHarness.tap(lab.findViewById(R.id.BuyImage));
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		assertFalse(DialogManager.getInstance().isShowing());
	}

	/** Whether the fish shows in the lab's list with a tap that places it in the tank. */
	static boolean pickable(View lab, int fishId) {
		while (lab.findViewById(R.id.UpArrowImage).isEnabled() && lab.findViewById(R.id.UpArrowImage).getVisibility() == View.VISIBLE) {
			GameHarness.tap(lab.findViewById(R.id.UpArrowImage));
		}
		for (int page = 0; page < 5; page++) {
			for (int id : new int[] { R.id.BreedItemOneImage, R.id.BreedItemTwoImage }) {
				View fish = lab.findViewById(id);
				if (fish.getVisibility() == View.VISIBLE && fish.hasOnClickListeners()
						&& ((StoreVirtualItem) fish.getTag()).getVisible_id() == fishId) {
					return true;
				}
			}
			GameHarness.tap(lab.findViewById(R.id.DownArrowImage));
		}
		return false;
	}
}
