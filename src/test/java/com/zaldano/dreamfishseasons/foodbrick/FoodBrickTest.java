package com.zaldano.dreamfishseasons.foodbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.popup.FoodBrickPopup;
import com.zaldano.dreamfishseasons.popup.store.StoreManagerTest;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A food brick bought in the store lands in the tank and feeds the hungry fish, which swim to it;
 * a tap on it opens its popup, whose move lets the player drag it, and where it is left is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoodBrickTest {

	@Test
	public void boughtBrickFeedsHungryFishAndMoves() throws Exception {
		TapFishActivity a = TankCare.start();
		UserManager user = UserManager.getInstance();
		long now = GameTimeUtil.getInstance().getCurrentTime();
		user.setLastLoginRewardTime(now);
		Tank tank = TankManager.getInstance().getCurrentTank();
		int fishes = TankManager.getInstance().getAllFishes().size();
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getHungryFishCount() == fishes, 10));
		// a player with enough coins for the small brick
		user.gameCoins = 150;

		Dialog store = StoreManagerTest.openStore(a);
		StoreManagerTest.click(store, "Food Bricks");
		GameHarness.tap(StoreManagerTest.buyButtonOf(store, "Small Food Brick"));
		GameHarness.run(() -> false, 500);
		assertFalse(store.isShowing());
		assertEquals(50, user.gameCoins);
		assertTrue(tank.isFoodBrickExists());
		FoodBrick brick = tank.getExistingFoodBrick();
		assertEquals(1, TapFishDataHelper.getInstance().getFoodBricks(tank.getTankId()).size());
		assertEquals(50, TapFishDataHelper.getInstance().loadUser(false).getCoins());

		// the hungry fish swim to it and are fed for as long as it lasts (12 h)
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getHungryFishCount() == 0, 60));
		for (FishDB row : TapFishDataHelper.getInstance().getFishes(tank.getTankId())) {
			for (Fish fish : TankManager.getInstance().getAllFishes()) {
				if (fish.getPrimaryKey() == row.primaryKey) {
					assertTrue(row.lastFedTime >= now + 12 * 3600 - 60);
				}
			}
		}

		// move: the popup's move, then a drag 40 px left (a tap where no fish is on the brick)
		java.util.function.BooleanSupplier noFishOnBrick = () -> {
			for (Fish fish : TankManager.getInstance().getAllFishes()) {
				if (android.graphics.Rect.intersects(fish.getRect(), brick.getRect())) {
					return false;
				}
			}
			return true;
		};
		TankCare.waitFor(noFishOnBrick, 30);
		TankCare.tapSprite(a, brick);
		// the game thread takes the touch in real time
		assertTrue(TankCare.waitFor(() -> PopUpManager.getInstance().isShowing(FoodBrickPopup.class), 5));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.moveBtn).findViewById(R.id.moveBtn));
		GameHarness.run(() -> false, 300);
		assertTrue(brick.isSelected());
		float x = brick.getCurrentX();
		// (a fish that has swum over the brick since would take the drag: it starts once none is there)
		TankCare.waitFor(noFishOnBrick, 30);
		GameView view = a.getGameView();
		float cx = brick.getRect().exactCenterX(), cy = brick.getRect().exactCenterY();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx - 20, cy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx - 40, cy, 0));
		GameHarness.run(() -> false, 300);
		assertFalse(brick.isSelected());
		assertEquals(x - 40, brick.getCurrentX(), 0.5);
		FoodBrickDB row = TapFishDataHelper.getInstance().getFoodBricks(tank.getTankId()).get(0);
		assertEquals((int) (x - 40), row.getPositionX());
	}
}
