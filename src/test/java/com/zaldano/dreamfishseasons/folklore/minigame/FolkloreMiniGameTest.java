package com.zaldano.dreamfishseasons.folklore.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.FolkloreScreen;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A folklore mini-game (the clean-tank game, 17_3_1) through FL_MiniGameManager: it starts with its
 * instructions, is won by wiping the algae off, pays its win reward, then waits; the speed-up takes
 * its bucks, the next round is lost when the time runs out and pays the attempt reward, and a
 * speed-up without the bucks starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolkloreMiniGameTest {

	@Test
	public void cleanTankGameIsWonLostAndSpedUp() throws Exception {
		TapFishFolkloreActivity f = FolkloreScreen.open();
		UserManager user = UserManager.getInstance();
		ViewGroup dirt = (ViewGroup) f.findViewById(R.id.dirtLayer);

		Dialog d = start();
		assertEquals("Clean 3 particles in 3 seconds!", text(d, R.id.message_text));
		long coins = user.gameCoins;
		GameHarness.tap(d.findViewById(R.id.ok_button));
		// the player wipes over the algae as it appears
		assertTrue(GameHarness.run(() -> FolkloreScreen.wipe(dirt) && DialogManager.getInstance().isShowing(), 2500));
		assertEquals("The ballroom shines!", DialogManager.getInstance().getMessage().getText().toString());
		assertTrue(GameHarness.run(() -> user.gameCoins == coins + 50, 5000));
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> TFQuestHandler.getInstance().getMinigameManager() == null, 3000));
		// (the win also counts for the event's quest, which may pay its step reward now)
		GameHarness.run(() -> false, 3000);
		long before = user.gameCoins;

		// the next round waits an hour; the speed-up costs its 2 bucks and starts it at once
		d = start();
		assertEquals("Rest before the next round.", text(d, R.id.message_text));
		assertEquals("2", text(d, R.id.bucks_text));
		long bucks = user.gameBucks;
		GameHarness.tap(d.findViewById(R.id.confirm_btn));
		assertEquals(bucks - 2, user.gameBucks);
		d = ShadowDialog.getLatestDialog();
		assertEquals("Clean 3 particles in 3 seconds!", text(d, R.id.message_text));
		GameHarness.tap(d.findViewById(R.id.ok_button));
		// no wiping: the time runs out, the round is lost and pays the attempt reward
		assertTrue(GameHarness.run(() -> DialogManager.getInstance().isShowing(), 5000));
		assertEquals("Out of time.", DialogManager.getInstance().getMessage().getText().toString());
		assertTrue(GameHarness.run(() -> user.gameCoins == before + 10, 5000));
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertTrue(GameHarness.run(() -> TFQuestHandler.getInstance().getMinigameManager() == null, 3000));

		// without the bucks the speed-up starts no round
		Dialog wait = start();
		GameHarness.tap(wait.findViewById(R.id.confirm_btn));
		GameHarness.run(() -> false, 500);
		assertEquals(bucks - 2, user.gameBucks);
		assertEquals(FL_MiniGame.State.NOTSTARTED, TFQuestHandler.getInstance().getMinigameManager().getGame().gameState);
	}

	/** Starts the mini-game as the quest's button does. */
	private static Dialog start() {
		FL_MiniGameManager manager = new FL_MiniGameManager(TapFishUtil.getVirtualItem((short) 17, (short) 3, (short) 1), 1, 0);
		TFQuestHandler.getInstance().setMinigameManager(manager);
		manager.startMiniGame();
		GameHarness.frames();
		GameHarness.run(() -> false, 200);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
