package com.zaldano.dreamfishseasons.breedingevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ui.BreedingEventFishTankSurface;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.tank.TankCare;
import com.zaldano.dreamfishseasons.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The trap event (v2): "Catch" downloads the parents' and nets' pictures and opens the catch screen; the free
 * net (free again an hour after each use) catches the first parent, Ghost Koi, into the tank; the
 * free net is then on its cooldown, and the paid net (5 bucks, refused without them) catches Shadow Betta;
 * the event then tells that both parents are caught.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrapCatchTest {

	@Test
	public void catchWithFreeNetThenPaidNet() throws Exception {
		TapFishActivity a = GameHarness.launchPastTutorial("v2", 90);
		Dialog screen = openEventScreen(a);

		ViewGroup nets = openCatchScreen(screen);
		// Catch downloaded the parents' and the nets' pictures
		for (String item : new String[] { "z3147", "z3148", "z2305", "z2306" }) {
			assertTrue(item, new File("/data/data/com.zaldano.dreamfishseasons/download/" + item + "/1.png").exists());
		}
		TextView freeNet = (TextView) nets.getChildAt(0).findViewById(R.id.breedingEventNetText);
		assertEquals("Free", freeNet.getText().toString());
		GameHarness.tap(freeNet);
		pressYesAndOk("You've caught the Ghost Koi");
		assertTrue(TapFishDataHelper.getInstance().fishExists("5", "1", "3147"));
		assertEquals("1/2", ((TextView) screen.findViewById(R.id.breedingEventProgressMessage)).getText().toString());

		nets = openCatchScreen(screen);
		// the free net waits out its hour: its Yes does nothing
		GameHarness.tap(nets.getChildAt(0).findViewById(R.id.breedingEventNetText));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton) != null, 5000);
		Dialog trap = GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton);
		assertFalse(trap.findViewById(R.id.breedingevent_trapyesbutton).isClickable());
		GameHarness.tap(trap.findViewById(R.id.breedingevent_trapnothanksbutton));
		GameHarness.run(() -> false, 500);
		GameHarness.tap(nets.getChildAt(1).findViewById(R.id.breedingEventUseNetButton));
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton) != null, 5000);
		// (the paid net is not on sale: its price is its 5 bucks, with no struck-out price)
		trap = GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton);
		assertEquals("5", ((TextView) trap.findViewById(R.id.breedingevent_coins)).getText().toString());
		assertEquals("", ((TextView) trap.findViewById(R.id.breedingevent_strikethroughcoins)).getText().toString());
		// a new player's 2 bucks: Cancel closes the no-bucks message
		GameHarness.tap(trap.findViewById(R.id.breedingevent_trapyesbutton));
		assertEquals(GapiConfig.getInstance().getMsgById("not_enough_bucks"), DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().cancelButton);
		assertFalse(DialogManager.getInstance().isShowing());
		GameHarness.run(() -> false, 500);
		UserManager.getInstance().updateGameBucks(20);
		long bucks = UserManager.getInstance().gameBucks;
		pressYesAndOk("You've caught the Shadow Betta");
		assertTrue(TapFishDataHelper.getInstance().fishExists("5", "1", "3148"));
		assertEquals(bucks - 5, UserManager.getInstance().gameBucks);
		// both parents caught: after the fish's message, the event's, whose OK closes it
		assertEquals("Shadow Betta has been added to your tank.", DialogManager.getInstance().message.getText().toString());
		GameHarness.tap(DialogManager.getInstance().okButton);
		GameHarness.run(() -> DialogManager.getInstance().isShowing(), 2000);
		String congrats = DialogManager.getInstance().message.getText().toString();
		assertTrue(congrats, congrats.startsWith("Congrats! You've caught all"));
		GameHarness.tap(DialogManager.getInstance().okButton);
		assertFalse(DialogManager.getInstance().isShowing());
	}

	/** Two downloads asked for at once (the second while the first runs): each fetches its pictures and tells its listener. */
	@Test
	public void downloadAskedDuringAnotherWaitsItsTurn() throws Exception {
		GameHarness.launchPastTutorial("v2", 90);
		java.util.List<StoreVirtualItem> remote = new java.util.ArrayList<StoreVirtualItem>();
		StoreModel fishStore = TapFishUtil.getStoreModelByName("Fish Eggs");
		for (StoreCategoryModel category : fishStore.categoryList.values()) {
			for (IStoreItemModel model : category.items.values()) {
				StoreVirtualItem item = TapFishUtil.getVirtualItem(fishStore.getVisible_id(), category.getVisible_id(), model.getVisible_id());
				if (item != null && !item.isLocal() && item.getPath().equals("") && remote.size() < 2) {
					remote.add(item);
				}
			}
		}
		assertEquals(2, remote.size());
		boolean[] done = new boolean[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			DownloadResourcesDialog.getInstance().downloadResources(remote.get(i), "Downloading Resources ...", new DownloadResourcesListener() {
				public void onDownloadStart() {}
				public void onDownloadSuccess() { done[n] = true; }
				public void onDownloadFailure(String reason) {}
			}, true);
		}
		assertTrue(TankCare.waitFor(() -> done[0] && done[1], 30)); // (the downloads run in real time)
		assertTrue(!remote.get(0).getPath().equals("") && !remote.get(1).getPath().equals(""));
	}

	/** The trap event's screen, from the event button once it shows. */
	static Dialog openEventScreen(TapFishActivity a) {
		View button = a.findViewById(R.id.showEventButton);
		GameHarness.run(() -> button.getVisibility() == View.VISIBLE, 20000);
		GameHarness.tap(button);
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingEventCatchFishButton) != null, 20000);
		Dialog screen = GameHarness.shownDialogWith(R.id.breedingEventCatchFishButton);
		return screen;
	}

	/** Catch Now, past the one-time hint; the tank's surface comes up as on a device. Returns the nets. */
	static ViewGroup openCatchScreen(Dialog screen) throws InterruptedException {
		Dialog message = GameHarness.shownDialogWith(R.id.OkButton);
		if (message != null) {
			GameHarness.tap(message.findViewById(R.id.OkButton));
		}
		GameHarness.tap(screen.findViewById(R.id.breedingEventCatchFishButton));
		// (after the download of the nets' and the parents' pictures, which runs in real time)
		TankCare.waitFor(() -> GameHarness.shownDialogWith(R.id.breedingEventNetListLayout) != null, 30);
		Dialog catchScreen = GameHarness.shownDialogWith(R.id.breedingEventNetListLayout);
		message = GameHarness.shownDialogWith(R.id.OkButton);
		if (message != null) {
			GameHarness.tap(message.findViewById(R.id.OkButton));
		}
		BreedingEventFishTankSurface surface = (BreedingEventFishTankSurface) catchScreen.findViewById(R.id.breedingEventFishTank);
		GameHarness.run(() -> surface.getWidth() > 0, 3000);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (surface.renderer != null) {
				c.surfaceDestroyed(surface.getHolder());
			}
			c.surfaceCreated(surface.getHolder());
			c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
		}
		return (ViewGroup) catchScreen.findViewById(R.id.breedingEventNetListLayout);
	}

	/** Yes on the net's dialog; the net is thrown (in real time, by the tank's thread) and the catch is announced. */
	static void pressYesAndOk(String caught) throws InterruptedException {
		GameHarness.run(() -> GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton) != null, 5000);
		GameHarness.tap(GameHarness.shownDialogWith(R.id.breedingevent_trapyesbutton).findViewById(R.id.breedingevent_trapyesbutton));
		for (int i = 0; i < 100 && GameHarness.shownDialogWith(R.id.winningHeading) == null; i++) {
			GameHarness.run(() -> false, 200);
			Thread.sleep(100);
		}
		Dialog alert = GameHarness.shownDialogWith(R.id.winningHeading);
		assertEquals(caught, ((TextView) alert.findViewById(R.id.winningHeading)).getText().toString());
		GameHarness.tap(alert.findViewById(R.id.okButton));
		GameHarness.run(() -> false, 1000);
	}
}
