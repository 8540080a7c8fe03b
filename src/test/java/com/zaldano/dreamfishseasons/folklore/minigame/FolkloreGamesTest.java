package com.zaldano.dreamfishseasons.folklore.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.folklore.DancingFish;
import com.zaldano.dreamfishseasons.folklore.DancingPartnerFish;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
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
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The folklore mini-games other than the clean-tank game (FolkloreMiniGameTest), each started as a
 * player starts it: episode 1's quest played, episode 2 brings the prince and his partner, and its
 * quest's tasks start the jigsaw, find-dress, find-fish and find-path games; its dance task has no
 * button: a double tap on the prince (dancing_game_item_id) starts the dance. Each game's
 * before-actions put its pieces, fish or tank in place and the event's tank reloads; the round starts
 * once the reload is done, is won as a player wins it and pays its win reward. The jigsaw and the path
 * game play in a tank of their own. The quest's claim, the last episode's, ends the story: the event's
 * gift tank is awarded and selected, and the story's end reward (500 coins) waits in the gift box.
 * Each claim opens the story on its next slide: episode 2's, closed to play on, and the ending, whose
 * Close takes the player back to the game's own tank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreGamesTest {

	@Test
	public void questTasksAndThePrinceStartTheGamesAndTheStoryEnds() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		UserManager user = UserManager.getInstance();
		FolkloreEvent event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		int eventId = EventHandler.getInstance().getCurrentEventId();
		FolkloreScreen.completeQuest(f, "11");
		assertTrue(GameHarness.run(() -> event.getCurrentEpisodeId() == 2, 3000));
		// episode 2's story opens; the player closes it to play on
		FolkloreScreen.closeStory();

		// the jigsaw: one piece dragged beside the other joins them and wins
		long coins = user.gameCoins;
		play(f, "Join the pieces in 60 seconds!");
		List<JigsawPuzzlePiece> pieces = sprites(JigsawPuzzlePiece.class);
		assertEquals(2, pieces.size());
		JigsawPuzzlePiece left = pieces.get(0).getGridPoint().x == 1 ? pieces.get(0) : pieces.get(1);
		JigsawPuzzlePiece right = left == pieces.get(0) ? pieces.get(1) : pieces.get(0);
		// (the render thread may still be settling the pieces: a drag that does not join them is made again)
		for (int i = 0; i < 3 && !TankCare.waitFor(() -> DialogManager.getInstance().isShowing(), i == 0 ? 0 : 5); i++) {
			Point from = pointOnlyIn(right, left);
			Point l = left.getDestination(), r = right.getDestination();
			int dx = (int) (left.getX() - l.x) - (int) (right.getX() - r.x), dy = (int) (left.getY() - l.y) - (int) (right.getY() - r.y);
			touch(f, MotionEvent.ACTION_DOWN, from.x, from.y);
			touch(f, MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy);
			touch(f, MotionEvent.ACTION_UP, from.x + dx, from.y + dy);
		}
		ends(f, "The picture is whole!", coins + 60);

		// find the dress: the slipper, tapped, flies onto the mannequin
		coins = user.gameCoins;
		play(f, "Find the slipper! A wrong tap costs 5 seconds.");
		// a tap on open water costs 5 of the 20 seconds
		FindDressGame dress = (FindDressGame) TFQuestHandler.getInstance().getMinigameManager().getGame();
		Point water = openWater(f);
		touch(f, MotionEvent.ACTION_DOWN, water.x, water.y);
		touch(f, MotionEvent.ACTION_UP, water.x, water.y);
		assertTrue(String.valueOf(dress.getRemainingTime()), dress.getRemainingTime() <= 15000);
		tap(f, sprites(FolkloreDressPiece.class).get(0));
		ends(f, "The slipper fits!", coins + 40);

		// find the fish: a look-alike tapped loses and pays the attempt reward; the task stays open
		coins = user.gameCoins;
		play(f, "Find Cinderella!");
		tap(f, dummy("5_1_3144"));
		ends(f, "That is not Cinderella.", coins + 5);
		// its next round waits; the speed-up starts it, and Cinderella among the look-alikes wins
		FolkloreScreen.startTask(f, "12");
		GameHarness.run(() -> false, 200);
		GameHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		coins = user.gameCoins;
		playShown(f, "Find Cinderella!");
		tap(f, dummy("5_1_3145"));
		ends(f, "You found her!", coins + 30);

		// the first tap on the tank with no game running pays the tank's tap reward and goes no further
		long tapped = user.gameCoins;
		Point open = openWater(f);
		touch(f, MotionEvent.ACTION_DOWN, open.x, open.y);
		touch(f, MotionEvent.ACTION_UP, open.x, open.y);
		assertTrue(TankCare.waitFor(() -> user.gameCoins > tapped, 10));

		// dancing: a double tap on the prince; he dances his trick with his partner, and the dance's end wins (no message)
		assertTrue(sprites(DancingFish.class).size() == 1 && sprites(DancingPartnerFish.class).size() == 1);
		long before = user.gameCoins;
		tap(f, sprites(DancingFish.class).get(0), 2);
		playShown("The prince asks for a dance!", () -> TFQuestHandler.getInstance().getMinigameManager() == null);
		assertTrue(TankCare.waitFor(() -> user.gameCoins == before + 80, 10));
		GameHarness.run(() -> false, 2000);

		// find the path: the traveller, tapped, reaches the last milestone, which wins; the game's own tank goes
		coins = user.gameCoins;
		FolkloreScreen.startTask(f, "12");
		GameHarness.run(() -> false, 200);
		playShown("Lead the ship home!", () -> traveller() != null);
		assertEquals(102, TankManager.getInstance().getCurrentTank().getTankId());
		tapUntil(f, () -> DialogManager.getInstance().isShowing());
		ends(f, "Home at last!", coins + 70);
		assertTrue(TankCare.waitFor(() -> TankManager.getInstance().getCurrentTank() != null
				&& TankManager.getInstance().getCurrentTank().getTankId() == 100, 30));
		for (TankDB t : TapFishDataHelper.getInstance().getTanks()) {
			assertTrue(t.primarykey != 102);
		}

		// every task done: the quest's claim ends the story
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.questRewardUiClaimButton) != null, 3000));
		GameHarness.tap(GameHarness.shownDialogWith(R.id.questRewardUiClaimButton).findViewById(R.id.questRewardUiClaimButton));
		assertTrue(GameHarness.run(() -> TapFishDataHelper.getInstance().isFLEventGiftTankAwarded(eventId), 3000));
		int tank = TapFishDataHelper.getInstance().getGiftTankID(eventId);
		assertTrue(TapFishDataHelper.getInstance().isTankIdExistsInTanksTable(tank));
		assertEquals(tank, TFPreferencesManager.getDefaultSharedPreferences().getInteger("selected_tank_id", -1));
		int endCoins = 0;
		for (EventGiftRewardItem g : TapFishDataHelper.getInstance().getGlobalGiftRewardItems()) {
			if ("coins".equals(g.getRewardType())) {
				endCoins += g.getCurrencyValue();
			}
		}
		assertEquals(500, endCoins);

		// the story's ending slide shows; its Close takes the player back to the game
		assertTrue(GameHarness.run(() -> GameHarness.shownDialogWith(R.id.storytext) != null, 3000));
		assertEquals("The slipper fits, and the story ends.", ((TextView) GameHarness.shownDialogWith(R.id.storytext)
				.findViewById(R.id.storytext)).getText().toString());
		FolkloreScreen.closeStory();
		assertTrue(f.isFinishing());
		assertTrue(FolkloreScreen.returnToGame());
	}

	/** A jigsaw piece whose upper half is clear lets a touch there through and takes one on its lower half. */
	@Test
	public void pieceTouchIsTestedOnTheTouchedRow() {
		BaseActivity.setContextForLiveWallpaper(RuntimeEnvironment.getApplication());
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawRect(0, 50, 100, 100, new Paint());
		JigsawPuzzlePiece piece = new JigsawPuzzlePiece(null, 0, 0, 0, new Point(1, 0), new Point(1, 0));
		piece.setBitmap(bitmap);
		TouchEvent top = new TouchEvent(), bottom = new TouchEvent();
		top.setMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
		bottom.setMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 70, 0));
		assertTrue(piece.isTransparentPixel(piece, top));
		assertFalse(piece.isTransparentPixel(piece, bottom));
	}

	/** Starts quest 12's next task, checks the game's instructions, closes them and waits for the round's timer: the tank's reload is done. */
	private static void play(TapFishFolkloreActivity f, String instructions) throws InterruptedException {
		FolkloreScreen.startTask(f, "12");
		GameHarness.run(() -> false, 200);
		playShown(f, instructions);
	}

	/** The find-fish game's dummy fish of this id. */
	private static FolkloreFish dummy(String id) {
		FolkloreFish found = null;
		for (FolkloreFish fish : sprites(FolkloreFish.class)) {
			if (fish.getIsDummy() == 1 && fish.getFishId().equals(id)) {
				found = fish;
			}
		}
		assertNotNull(found);
		return found;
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
		GameHarness.tap(d.findViewById(R.id.ok_button));
		assertTrue(TankCare.waitFor(started, 30));
	}

	/** Waits for the round's end message, checks its reward, closes the message: the game ends. */
	private static void ends(TapFishFolkloreActivity f, String message, long coins) throws InterruptedException {
		// (a piece's flight runs on the render thread, in real time: the looper, which runs the round's clock, keeps to
		// real time meanwhile, so a slow machine does not run the clock out)
		assertTrue(TankCare.waitFor(() -> DialogManager.getInstance().isShowing(), 10, 100, 100));
		assertEquals(message, DialogManager.getInstance().getMessage().getText().toString());
		assertTrue(GameHarness.run(() -> UserManager.getInstance().gameCoins == coins, 5000));
		GameHarness.tap(DialogManager.getInstance().okButton);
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
	private static void tapUntil(TapFishFolkloreActivity f, BooleanSupplier answered) throws InterruptedException {
		for (int i = 0; i < 10 && !answered.getAsBoolean(); i++) {
			tap(f, traveller());
			GameHarness.run(answered, 500);
		}
		assertTrue(answered.getAsBoolean());
	}

	private static void tap(TapFishFolkloreActivity f, Sprite s) throws InterruptedException {
		tap(f, s, 1);
	}

	/** Taps the sprite's middle the given times in a row (two: a double tap, within its 500 ms). */
	private static void tap(TapFishFolkloreActivity f, Sprite s, int times) throws InterruptedException {
		// another fish swimming over its middle takes the tap, as on a device: tap once none is there
		// (the looper, which runs the round's clock, keeps to real time meanwhile)
		TankCare.waitFor(() -> TankCare.noFishOver(s), 10, 100, 100);
		for (int i = 0; i < times; i++) {
			Rect r = s.getRect();
			touch(f, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
			touch(f, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		}
	}

	private static void touch(TapFishFolkloreActivity f, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		f.getGameView().dispatchTouchEvent(e);
		e.recycle();
		GameHarness.run(() -> false, 100);
	}
}
