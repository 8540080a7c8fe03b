package com.zaldano.dreamfishseasons.folklore.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.folklore.DancingFish;
import com.zaldano.dreamfishseasons.folklore.DancingPartnerFish;
import com.zaldano.dreamfishseasons.folklore.FolkloreDressPiece;
import com.zaldano.dreamfishseasons.folklore.FolkloreScreen;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.folklore.Traveller;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle.JigsawPuzzlePiece;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The folklore mini-games other than the clean-tank game (FolkloreMiniGameTest), each started
 * through FL_MiniGameManager as the quest's button does: its before-actions put its pieces, fish or
 * tank in place and the event's tank reloads; the round starts once the reload is done, is won as a
 * player wins it and pays its win reward. The jigsaw and the path game play in a tank of their own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreGamesTest {

	@Test
	public void jigsawDressFishDancingAndPathGamesAreWon() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		UserManager user = UserManager.getInstance();

		// the jigsaw: one piece dragged beside the other joins them and wins
		long coins = user.gameCoins;
		play(f, 7, "Join the pieces in 60 seconds!");
		List<JigsawPuzzlePiece> pieces = sprites(JigsawPuzzlePiece.class);
		assertEquals(2, pieces.size());
		JigsawPuzzlePiece left = pieces.get(0).getGridPoint().x == 1 ? pieces.get(0) : pieces.get(1);
		JigsawPuzzlePiece right = left == pieces.get(0) ? pieces.get(1) : pieces.get(0);
		Point from = pointOnlyIn(right, left);
		Point l = left.getDestination(), r = right.getDestination();
		int dx = (int) (left.getX() - l.x) - (int) (right.getX() - r.x), dy = (int) (left.getY() - l.y) - (int) (right.getY() - r.y);
		touch(f, MotionEvent.ACTION_DOWN, from.x, from.y);
		touch(f, MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy);
		touch(f, MotionEvent.ACTION_UP, from.x + dx, from.y + dy);
		ends(f, "The picture is whole!", coins + 60);

		// find the dress: the slipper, tapped, flies onto the mannequin
		coins = user.gameCoins;
		play(f, 2, "Find the slipper! A wrong tap costs 5 seconds.");
		// a tap on open water costs 5 of the 20 seconds
		FindDressGame dress = (FindDressGame) TFQuestHandler.getInstance().getMinigameManager().getGame();
		Point water = openWater(f);
		touch(f, MotionEvent.ACTION_DOWN, water.x, water.y);
		touch(f, MotionEvent.ACTION_UP, water.x, water.y);
		assertTrue(String.valueOf(dress.getRemainingTime()), dress.getRemainingTime() <= 15000);
		tap(f, sprites(FolkloreDressPiece.class).get(0));
		ends(f, "The slipper fits!", coins + 40);

		// find the fish: Cinderella among the look-alikes
		coins = user.gameCoins;
		play(f, 3, "Find Cinderella!");
		FolkloreFish cinderella = null;
		for (FolkloreFish fish : sprites(FolkloreFish.class)) {
			if (fish.getIsDummy() == 1 && fish.getFishId().equals("5_1_3145")) {
				cinderella = fish;
			}
		}
		assertNotNull(cinderella);
		tap(f, cinderella);
		ends(f, "You found her!", coins + 30);
		// the next round, sped up: a look-alike tapped loses it and pays the attempt reward
		FL_MiniGameManager manager = new FL_MiniGameManager(TapFishUtil.getVirtualItem((short) 17, (short) 3, (short) 3), 1, 0);
		TFQuestHandler.getInstance().setMinigameManager(manager);
		manager.startMiniGame();
		GameHarness.run(() -> false, 200);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		coins = user.gameCoins;
		playShown(f, "Find Cinderella!");
		FolkloreFish lookAlike = null;
		for (FolkloreFish fish : sprites(FolkloreFish.class)) {
			if (fish.getIsDummy() == 1 && fish.getFishId().equals("5_1_3144")) {
				lookAlike = fish;
			}
		}
		tap(f, lookAlike);
		ends(f, "That is not Cinderella.", coins + 5);

		// dancing: the prince dances his trick with his partner; the dance's end wins the game (no message)
		long before = user.gameCoins;
		play(4, "The prince asks for a dance!", () -> TFQuestHandler.getInstance().getMinigameManager() == null);
		assertTrue(TankCare.waitFor(() -> user.gameCoins == before + 80, 10));
		assertTrue(sprites(DancingFish.class).size() == 1 && sprites(DancingPartnerFish.class).size() == 1);
		GameHarness.run(() -> false, 2000);

		// find the path: the traveller, tapped, reaches the last milestone, which wins; the game's own tank goes
		coins = user.gameCoins;
		play(6, "Lead the ship home!", () -> traveller() != null);
		assertEquals(102, TankManager.getInstance().getCurrentTank().getTankId());
		tapUntil(f, () -> DialogManager.getInstance().isShowing());
		ends(f, "Home at last!", coins + 70);
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() != null
				&& TankManager.getInstance().getCurrentTank().getTankId() == 100, 30));
		for (TankDB t : TapFishDataHelper.getInstance().getTanks()) {
			assertTrue(t.primarykey != 102);
		}
	}

	/** Starts mini-game 17_3_item, checks its instructions, closes them and waits for the round's timer: the tank's reload is done. */
	private static void play(TapFishFolkloreActivity f, int item, String instructions) throws InterruptedException {
		TextView timer = (TextView) f.findViewById(R.id.FL_miniGameTimerText);
		timer.setText("");
		play(item, instructions, () -> timer.getText().toString().startsWith("Time Left"));
	}

	/** Starts mini-game 17_3_item, checks its instructions, closes them and waits until the round shows it started. */
	private static void play(int item, String instructions, BooleanSupplier started) throws InterruptedException {
		FL_MiniGameManager manager = new FL_MiniGameManager(TapFishUtil.getVirtualItem((short) 17, (short) 3, (short) item), 1, 0);
		TFQuestHandler.getInstance().setMinigameManager(manager);
		manager.startMiniGame();
		GameHarness.run(() -> false, 200);
		playShown(instructions, started);
	}

	/** A time-based round whose instructions show: checks and closes them, waits for its timer. */
	private static void playShown(TapFishFolkloreActivity f, String instructions) throws InterruptedException {
		TextView timer = (TextView) f.findViewById(R.id.FL_miniGameTimerText);
		timer.setText("");
		playShown(instructions, () -> timer.getText().toString().startsWith("Time Left"));
	}

	private static void playShown(String instructions, BooleanSupplier started) throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(instructions, ((TextView) d.findViewById(R.id.message_text)).getText().toString());
		// (the tank reloads on the render thread, in real time; the player reads the instructions meanwhile)
		assertTrue(TankCare.waitFor(() -> !TankManager.getInstance().m_isTankChanged, 30));
		d.findViewById(R.id.ok_button).performClick();
		assertTrue(TankCare.waitFor(started, 30));
	}

	/** Waits for the round's end message, checks its reward, closes the message: the game ends. */
	private static void ends(TapFishFolkloreActivity f, String message, long coins) throws InterruptedException {
		// (a piece's flight runs on the render thread, in real time)
		assertTrue(TankCare.waitFor(() -> DialogManager.getInstance().isShowing(), 10));
		assertEquals(message, DialogManager.getInstance().getMessage().getText().toString());
		assertTrue(GameHarness.run(() -> UserManager.getInstance().gameCoins == coins, 5000));
		DialogManager.getInstance().okButton.performClick();
		assertTrue(GameHarness.run(() -> TFQuestHandler.getInstance().getMinigameManager() == null, 3000));
		GameHarness.run(() -> false, 2000);
	}

	/** The find-path game's traveller in the tank, or null. */
	private static Traveller traveller() {
		if (TankManager.getInstance().getCurrentTank() != null) {
			for (Object o : TankManager.getInstance().getCurrentTank().getGameLayer().getChildren()) {
				if (o instanceof Traveller) {
					return (Traveller) o;
				}
			}
		}
		return null;
	}

	/** The sprites of this kind in the event's tank. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> sprites(Class<T> kind) {
		FolkloreTank tank = (FolkloreTank) TankManager.getInstance().getCurrentTank();
		List<T> found = new ArrayList<T>();
		for (Decoration d : tank.getAllDecorations()) {
			if (kind.isInstance(d)) {
				found.add((T) d);
			}
		}
		for (Object fish : tank.getAllFishes()) {
			if (kind.isInstance(fish)) {
				found.add((T) fish);
			}
		}
		return found;
	}

	/** A point of the tank that no decoration or fish covers. */
	private static Point openWater(TapFishFolkloreActivity f) {
		List<Sprite> all = sprites(Sprite.class);
		int w = f.getGameView().getWidth(), h = f.getGameView().getHeight();
		for (int x = w / 10; x < w; x += w / 10) {
			for (int y = h / 10; y < h; y += h / 10) {
				boolean free = true;
				for (Sprite s : all) {
					free &= !s.getRect().contains(x, y);
				}
				if (free) {
					return new Point(x, y);
				}
			}
		}
		throw new AssertionError("no open water");
	}

	/** A point inside the sprite and outside the other one (pieces may overlap). */
	private static Point pointOnlyIn(Sprite s, Sprite other) {
		Rect a = s.getRect(), b = other.getRect();
		for (int i = 1; i < 10; i++) {
			for (int j = 1; j < 10; j++) {
				int x = a.left + a.width() * i / 10, y = a.top + a.height() * j / 10;
				if (!b.contains(x, y)) {
					return new Point(x, y);
				}
			}
		}
		return new Point(a.centerX(), a.centerY());
	}

	/** Taps the find-path game's traveller until the game answers (a small sprite that the render thread moves). */
	private static void tapUntil(TapFishFolkloreActivity f, BooleanSupplier answered) {
		for (int i = 0; i < 10 && !answered.getAsBoolean(); i++) {
			tap(f, traveller());
			GameHarness.run(answered, 500);
		}
		assertTrue(answered.getAsBoolean());
	}

	private static void tap(TapFishFolkloreActivity f, Sprite s) {
		Rect r = s.getRect();
		touch(f, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(f, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
	}

	private static void touch(TapFishFolkloreActivity f, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		f.getGameView().dispatchTouchEvent(e);
		e.recycle();
		GameHarness.run(() -> false, 100);
	}
}
