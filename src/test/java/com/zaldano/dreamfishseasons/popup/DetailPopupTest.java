package com.zaldano.dreamfishseasons.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tap on a plant or decoration opens its popup: flip and bring to front are saved; move lets
 * the player drag it and saves where it is left; sell asks first, then pays its price and 2 XP and
 * takes it out of the tank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPopupTest {

	@Test
	public void flipFrontMoveAndSell() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager.getInstance().setLastLoginRewardTime(GameTimeUtil.getInstance().getCurrentTime());
		Tank tank = TankManager.getInstance().getCurrentTank();
		Plant plant = null;
		Decoration deco = null;
		for (Object o : tank.getGameLayer().getChildren()) {
			if (o instanceof Plant) {
				plant = (Plant) o;
			} else if (o instanceof Decoration) {
				deco = (Decoration) o;
			}
		}
		// flip
		int direction = plant.getDirection();
		open(a, plant, "Seaweed");
		GameHarness.tap(DetailPopup.getInstance().flipButton);
		GameHarness.run(() -> false, 300);
		assertFalse(PopUpManager.getInstance().isDetailPopupShowing);
		assertEquals(1 - direction, plant.getDirection());
		assertEquals(1 - direction, row(plant).getDirection());

		// move: the player drags it 40 px right; where it is left is saved
		open(a, deco, "Treasure Chest");
		GameHarness.tap(DetailPopup.getInstance().moveButton);
		GameHarness.run(() -> false, 300);
		assertTrue(deco.isSelected());
		float x = deco.getCurrentX();
		// a fish swimming over its middle takes the finger, as in open
		Decoration moved = deco;
		TankCare.waitFor(() -> TankCare.noFishOver(moved), 30);
		GameView view = a.getGameView();
		float cx = deco.getRect().exactCenterX(), cy = deco.getRect().exactCenterY();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + 20, cy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + 40, cy, 0));
		GameHarness.run(() -> false, 300);
		assertFalse(deco.isSelected());
		assertEquals(x + 40, deco.getCurrentX(), 0.5);
		assertEquals((int) (x + 40), row(deco).getPositionX());

		// bring to front: above the plant, saved
		assertTrue(deco.getZIndex() < plant.getZIndex());
		int max = tank.getMaxZIndex();
		open(a, deco, "Treasure Chest");
		GameHarness.tap(DetailPopup.getInstance().frontButton);
		GameHarness.run(() -> false, 300);
		assertEquals(max + 1, deco.getZIndex());
		assertEquals(max + 1, tank.getMaxZIndex());
		assertEquals(max + 1, row(deco).getZIndex());

		// sell: asks first with the price (0 coins for the starter plant), then +2 XP, gone
		long xp = UserManager.getInstance().gameXps;
		long coins = UserManager.getInstance().gameCoins;
		int rows = TapFishDataHelper.getInstance().getPlants(tank.getTankId()).size();
		open(a, plant, "Seaweed");
		GameHarness.tap(DetailPopup.getInstance().sellButton);
		GameHarness.run(() -> false, 300);
		assertEquals("Sell decoration plant msg 1 Seaweed Sell decoration plant msg 2 0 Sell decoration plant msg 3",
				DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		Plant sold = plant;
		TankCare.waitFor(() -> !tank.getGameLayer().getChildren().contains(sold), 5);
		assertFalse(tank.getGameLayer().getChildren().contains(sold));
		assertEquals(rows - 1, TapFishDataHelper.getInstance().getPlants(tank.getTankId()).size());
		assertEquals(xp + 2, UserManager.getInstance().gameXps);
		assertEquals(coins, UserManager.getInstance().gameCoins);
		assertEquals(xp + 2, TapFishDataHelper.getInstance().loadUser(false).getExperience());
	}

	private static void open(TapFishActivity a, com.zaldano.engine.sprites.Sprite item, String name) throws Exception {
		TankCare.waitFor(() -> !PopUpManager.getInstance().isDetailPopupShowing && !DialogManager.getInstance().isShowing(), 5);
		// a fish swimming over its middle takes the tap, as on a device: tap once none is there
		TankCare.waitFor(() -> TankCare.noFishOver(item), 30);
		TankCare.tapSprite(a, item);
		// the game thread takes the touch in real time
		TankCare.waitFor(() -> PopUpManager.getInstance().isDetailPopupShowing, 5);
		assertTrue(PopUpManager.getInstance().isDetailPopupShowing);
		assertEquals(name, DetailPopup.getInstance().dpanelHeadText.getText().toString());
	}

	private static PlantDB row(Plant p) {
		for (PlantDB r : TapFishDataHelper.getInstance().getPlants(TankManager.getInstance().getCurrentTank().getTankId())) {
			if (r.getPrimaryKey() == p.getPrimaryKey()) {
				return r;
			}
		}
		return null;
	}

	private static DecorationDB row(Decoration d) {
		for (DecorationDB r : TapFishDataHelper.getInstance().getDecorations(TankManager.getInstance().getCurrentTank().getTankId())) {
			if (r.getPrimaryKey() == d.getPrimaryKey()) {
				return r;
			}
		}
		return null;
	}
}
