package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tap on a fish opens its popup: speed up costs a buck a minute left and makes it adult; sell
 * asks first, then pays its price with the happiness bonus and 2 XP, and is refused in a locked
 * tank; rename and to inventory; all saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FishPopupTest {

	@Test
	public void speedUpSellRenameAndStoreAFish() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		Tank tank = TankManager.getInstance().getCurrentTank();
		long now = GameTimeUtil.getInstance().getCurrentTime();
		user.setLastLoginRewardTime(now);
		// a happy tank: clean, its fish fed, loved, at the ideal temperature
		tank.setLastCleanTime(now);
		tank.showDirt();
		GameHarness.run(() -> false, 500);
		tank.setLastLoveTime(now);
		tank.setTemperatureAdjustment(TapFishUtil.getIdealTemperature() - TapFishUtil.getRoomTemprature());
		for (Fish f : TankManager.getInstance().getAllFishes()) {
			f.setLastFeedTime(now);
			f.fishState = 0;
		}
		int happiness = tank.getTankHappiness();
		assertTrue(happiness >= 80 && happiness < 90);

		// speed up: 90 s short of adult, whole minutes: 2 minutes left at 1 buck a minute
		// (which of the new player's fish the host shows varies: any two)
		Fish first = TankManager.getInstance().getAllFishes().get(0);
		Fish second = TankManager.getInstance().getAllFishes().get(1);
		first.setBirthTime(now - first.getAdultAge() + 90);
		long bucks = user.gameBucks;
		open(a, first);
		GameHarness.tap(FishPopup.getInstance().getSpeedupButton());
		GameHarness.run(() -> false, 300);
		assertEquals("Speed up now for 2 FishBucks?", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertEquals(bucks - 2, user.gameBucks);
		assertEquals(100, first.getAge());
		assertTrue(FishPopup.isNull());
		assertEquals(first.getBirthTime(), row(first).birthTime);
		assertEquals(bucks - 2, TapFishDataHelper.getInstance().loadUser(false).getBucks());

		// sell the adult: its price with the happiness bonus, +2 XP; the row goes
		long coins = user.gameCoins;
		long xp = user.gameXps;
		int rows = TapFishDataHelper.getInstance().getFishes(tank.getTankId()).size();
		open(a, first);
		GameHarness.tap(FishPopup.getInstance().getSellButton());
		GameHarness.run(() -> false, 300);
		// 10% more for a tank happiness of 80 to 89
		long price = first.getAdultPrice() + first.getAdultPrice() / 10;
		assertEquals("Sell decoration plant msg 1 " + first.getName() + " Sell decoration plant msg 2 " + price + " Sell decoration plant msg 3",
				DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertEquals(coins + price, user.gameCoins);
		assertEquals(xp + 2, user.gameXps);
		assertEquals(coins + price, TapFishDataHelper.getInstance().loadUser(false).getCoins());
		assertFalse(TankManager.getInstance().getAllFishes().contains(first));
		assertEquals(rows - 1, TapFishDataHelper.getInstance().getFishes(tank.getTankId()).size());

		// a locked tank refuses the sale with its message
		tank.setLocked(1);
		coins = user.gameCoins;
		open(a, second);
		GameHarness.tap(FishPopup.getInstance().getSellButton());
		GameHarness.run(() -> false, 300);
		assertEquals(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> false, 300);
		assertEquals(coins, user.gameCoins);
		assertTrue(TankManager.getInstance().getAllFishes().contains(second));
		tank.setLocked(0);

		// rename: the name typed, trimmed
		open(a, second);
		GameHarness.tap(FishPopup.getInstance().getRenameButton());
		GameHarness.run(() -> false, 300);
		Dialog rename = GameHarness.shownDialogWith(R.id.EditText01);
		((EditText) rename.findViewById(R.id.EditText01)).setText("  Nemo ");
		GameHarness.tap(rename.findViewById(R.id.Button01));
		GameHarness.run(() -> false, 300);
		assertFalse(rename.isShowing());
		assertEquals("Nemo", second.getName());
		assertEquals("Nemo", row(second).name);

		// to inventory: out of the tank and its saved fish, into the saved inventory
		open(a, second);
		GameHarness.tap(FishPopup.getInstance().getInventoryButton());
		TankCare.waitFor(() -> !TankManager.getInstance().getAllFishes().contains(second), 5);
		assertFalse(TankManager.getInstance().getAllFishes().contains(second));
		assertEquals(rows - 2, TapFishDataHelper.getInstance().getFishes(tank.getTankId()).size());
		assertTrue(TapFishDataHelper.getInstance().isInInventory("" + second.getStoreId(), "" + second.getCategoryId(), "" + second.getVirtualItemId()));
	}

	private static void open(TapFishActivity a, Fish f) throws Exception {
		TankCare.waitFor(() -> FishPopup.isNull() && !DialogManager.getInstance().isShowing(), 5);
		TankCare.tapSprite(a, f);
		// another fish swimming over its middle takes the tap, as on a device: close that one and tap again
		for (int i = 0; i < 5 && !FishPopup.isNull() && !f.getName().equals(FishPopup.getInstance().getFishName().getText().toString()); i++) {
			FishPopup.getInstance().hide();
			TankCare.waitFor(() -> FishPopup.isNull(), 5);
			TankCare.tapSprite(a, f);
		}
		assertTrue(!FishPopup.isNull() && FishPopup.getInstance().getFishDialog().isShowing());
		assertEquals(f.getName(), FishPopup.getInstance().getFishName().getText().toString());
	}

	private static FishDB row(Fish f) {
		for (FishDB r : TapFishDataHelper.getInstance().getFishes(f.getTankId())) {
			if (r.primaryKey == f.getPrimaryKey()) {
				return r;
			}
		}
		return null;
	}
}
