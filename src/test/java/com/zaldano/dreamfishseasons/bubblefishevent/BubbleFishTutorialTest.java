package com.zaldano.dreamfishseasons.bubblefishevent;

import static com.zaldano.dreamfishseasons.bubblefishevent.BubbleFishDropTest.drawFrame;
import static com.zaldano.dreamfishseasons.bubblefishevent.BubbleFishDropTest.lift;
import static com.zaldano.dreamfishseasons.tank.TankCare.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.GameHarness;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.engine.view.GameView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bubble fish event (v5) newly open to the player: the unlock notice slides in at start, and
 * once it slides out it starts the event's tutorial, whose bubble fish drops into the tank and,
 * hatched, greets the player with the welcome (its message, and Let's Go) when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleFishTutorialTest {

	@Test
	public void unlockNoticeStartsWelcomeTutorial() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tutorialcompleted", true).commit();
		System.setProperty("gapi.server.event", "v5");
		GameHarness.startServer();
		GameHarness.linkDataDir();
		TapFishActivity game = GameHarness.start();
		List<String> notices = new ArrayList<String>();
		// A device gives the game view its surface at the first layout of the tank screen, and its
		// game thread has the tank loaded while the notice (1.5 s) is still on screen; the host
		// gives no surface, so the test gives it there and lets the tank load in that time.
		game.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				GameView view = (GameView) game.findViewById(R.id.gameView);
				if (view != null && view.gameThread == null) {
					// (and the notices the bubble shows are noted)
					TextView message = (TextView) game.findViewById(R.id.bubble_message);
					notices.add(message.getText().toString());
					message.addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						public void afterTextChanged(Editable s) {
							notices.add(s.toString());
						}
					});
					view.surfaceCreated(view.getHolder());
					long end = System.currentTimeMillis() + 20000;
					while (TankManager.getInstance().getCurrentTank() == null && System.currentTimeMillis() < end) {
						Thread.yield();
					}
				}
			}
		});

		// the notice has slid in and out, and the tutorial's bubble fish drops into the tank
		waitFor(() -> BubbleFishManager.getInstance().fishForPopUpStatus instanceof BubbleFish, 60);
		assertEquals("Congratulations! Bubble Fish event is open for you. Play the event to get exciting rewards.", notices.get(0));
		assertEquals(View.GONE, game.findViewById(R.id.bubble_layout).getVisibility());
		assertTrue(EventManager.getInstance().isTutorialInProgress());
		BubbleFishEvent event = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		BubbleFish fish = (BubbleFish) BubbleFishManager.getInstance().fishForPopUpStatus;
		assertEquals(event.getFreeFishSpecialItem()[2], fish.getVirtualItemId());
		assertTrue(TankManager.getInstance().getAllFishes().contains(fish));

		// hatched, a tap on it shows the welcome
		waitFor(() -> fish.animationState != 0, 20);
		drawFrame(game);
		lift(fish);
		assertTrue(PopUpManager.getInstance().isWelocmePopShowing);
		assertTrue(fish.welcomePopUpshowing);
		View welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Welcome to the Bubble Fish event!\nCare for your bubble fish and pop it for rewards.",
				((TextView) welcome.findViewById(R.id.welcomeMessage)).getText().toString());
		assertEquals("Let's Go", ((TextView) welcome.findViewById(R.id.button2)).getText().toString());
	}
}
