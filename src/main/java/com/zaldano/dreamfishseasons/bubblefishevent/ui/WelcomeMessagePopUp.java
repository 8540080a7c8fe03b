/*
 * Shows the bubble fish event's welcome tutorial bubble next to a given fish, with a "Let's Go"
 * button that advances the tutorial. A single shared instance is built by getInstance, and show
 * picks a zone-specific layout and speech-bubble background from the screen position before
 * placing the window. While the pop-up is up, all activity operations are disabled and the
 * PopUpManager welcome flag is set. Pressing the button moves the tutorial stage to 2, returns the
 * fish to normal animation and calls hide, which clears the shared instance so the next
 * getInstance call builds a new one.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

/**
 * Welcome message pop up class
 * 
 * 
 */
public class WelcomeMessagePopUp {
	/**
	 * Singleton of Pop Up class
	 */
	private static WelcomeMessagePopUp welcomeMessagePopUp = null;

	/**
	 * Pop up window that guides users through tutorial
	 */
	private PopupWindow popupWindow = null;

	/**
	 * The pop up view
	 */
	private View view = null;

	/**
	 * Pop up bubble
	 */
	private Bitmap speechBubble = null;

	/**
	 * Let's Go button
	 */
	private Button letsGoButton = null;

	/**
	 * The starting tutorial fish
	 */
	BubbleFish tutorialFish = null;

	/**
	 * The welcome message text view
	 */
	private TextView welcomeMessage = null;

	/**
	 * The welcome message
	 */
	String welcomeString = null;

	/**
	 * The layout in which glow animation runs
	 */
	private View layout = null;

	/**
	 * The glow frames used for animation
	 */
	private ArrayList<String> glowFrames = new ArrayList<String>();

	/**
	 * The glow animation
	 */
	private AnimationDrawable glowAnimation = null;

	/**
	 * Private constructor(Singleton)
	 */
	private WelcomeMessagePopUp(BubbleFish bubbleFish) {
		// The fish is kept for placing the pop-up and for restoring its animation when the button
		// is pressed.
		tutorialFish = bubbleFish;
		view = ViewFactory.getInstance().getView(
				R.layout.bubble_tutorial_zone_1);
		popupWindow = new PopupWindow(view);
		letsGoButton = (Button) view.findViewById(R.id.button2);
		// letsButtonListener is a field initializer, so it has already run and is non-null when
		// the constructor body reaches this line.
		letsGoButton.setOnClickListener(letsButtonListener);
		welcomeMessage = (TextView) view.findViewById(R.id.welcomeMessage);

		// Without a language map or this key, welcomeString stays null and the layout's own text
		// is shown.
		if (GapiConfig.getInstance() != null
				&& GapiConfig.getInstance().languageResourcesHashMap != null) {
			welcomeString = GapiConfig.getInstance().languageResourcesHashMap
					.get("bubble_event_wellcome_message");
		}

		if (welcomeString != null) {
			// The regex \\n matches a literal backslash followed by n, so a stored two-character
			// escape becomes a real line break.
			welcomeString = welcomeString.replaceAll("\\\\n", "\n");
			welcomeMessage.setText(welcomeString);
		}

		layout = view.findViewById(R.id.button2Layout);

		glowFrames.add("button_glow01");
		glowFrames.add("button_glow02");
		glowFrames.add("button_glow03");

		popupWindow = new PopupWindow(view);
	}

	/**
	 * 
	 * Singleton
	 * 
	 * @return Instance of WelcomeMessagePopup
	 */
	public static WelcomeMessagePopUp getInstance(BubbleFish fish) {
		// The fish argument is used only when no instance exists; later calls return the existing
		// pop-up with its original fish.
		if (welcomeMessagePopUp == null) {
			welcomeMessagePopUp = new WelcomeMessagePopUp(fish);
		}

		return welcomeMessagePopUp;
	}

	/**
	 * Shows the pop up at the given (x, y) location
	 * 
	 * @param x
	 *            The x coordinate
	 * @param y
	 *            The y coordinate
	 * 
	 * @param width
	 *            The width of pop up
	 * 
	 * @param height
	 *            The height of pop up
	 * 
	 */
	public void show(int x, int y, int width, int height) {
		// disable all operations
		TapFishActivity.getActivity().DisableAllOperations();

		// Clear memory
		TapFishUtil.callSystemGCAndFinalization();

		popupWindow.setWidth(width);
		popupWindow.setHeight(height);

		GameUIManager uiManager = new GameUIManager();
		int zone = uiManager.determineZoneOfScreen(x, y);

		Bitmap bubble = null;
		// Even zones reuse the previous odd zone's image mirrored horizontally, e.g. zone 4 loads
		// "bubble_large_zone_03" and flips it with a -1 x scale.
		if (zone % 2 == 0) {
			int temp = zone - 1;
			bubble = TextureManager.getInstance().getNonCachedBitmap(
					"bubble_large_zone_0" + temp);
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			bubble = Bitmap.createBitmap(bubble, 0, 0, bubble.getWidth(),
					bubble.getHeight(), matrix, true);
		} else {
			bubble = TextureManager.getInstance().getNonCachedBitmap(
					"bubble_large_zone_0" + zone);
		}

		// Set the pop up window content in zone specific manner
		switch (zone) {
		// Zones with no case here keep the view built earlier and its content.
		case 1:
		case 2:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.bubble_tutorial_welcome_zone_5);
			popupWindow.setContentView(view);
			break;
		case 3:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.bubble_tutorial_zone_3);
			popupWindow.setContentView(view);
			break;
		case 4:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.bubble_tutorial_zone_4);
			popupWindow.setContentView(view);
			break;
		case 5:
		case 6:
			view = null;
			view = ViewFactory.getInstance().getView(
					R.layout.bubble_tutorial_zone_1);
			popupWindow.setContentView(view);
			break;
		}

		// The background is replaced only when a bitmap was found, otherwise the previous
		// background remains.
		if (bubble != null) {
			speechBubble = bubble;
			popupWindow.setBackgroundDrawable(new BitmapDrawable(speechBubble));
		}

		// Set the flag for welcome message flag
		PopUpManager.getInstance().isWelocmePopShowing = true;

		// The button and text are looked up again because the content view may have just been
		// swapped for a new layout.
		letsGoButton = (Button) view.findViewById(R.id.button2);
		letsGoButton.setOnClickListener(letsButtonListener);

		welcomeMessage = (TextView) view.findViewById(R.id.welcomeMessage);
		// welcomeString was already converted in the constructor, so this replace leaves it
		// unchanged.
		if (welcomeString != null) {
			welcomeString = welcomeString.replaceAll("\\\\n", "\n");
			welcomeMessage.setText(welcomeString);
		}

		if (letsGoButton != null)
			letsGoButton.setDrawingCacheEnabled(false);

		if (welcomeMessage != null)
			welcomeMessage.setDrawingCacheEnabled(false);

		layout = view.findViewById(R.id.button2Layout);

		// The glow runs over the three button_glow frames at 500 per frame and is stopped in hide.
		if (layout != null) {
			glowAnimation = TapFishUtil.startAnimationFromDrawableImages(layout,
					glowFrames, 500, false);
		}


		// Get the info button
		Activity activity = (Activity) BaseActivity.getContext();
		// The info button only serves as the window token anchor, since showAtLocation uses
		// absolute coordinates.
		Button anchor = (Button) activity.findViewById(R.id.info);

		GameUIManager uiMgr = new GameUIManager();
		// The position depends on the zone, pop-up size, the fish's bubble bitmap, the tap point
		// and the fish direction.
		Point position = uiMgr.deteminePositionOfPopUp(zone, height, width,
				tutorialFish.getBubbleBitmap(), x, y,
				tutorialFish.getDirection(), false);

		// Show the popup
		popupWindow.showAtLocation(anchor, 0, position.x, position.y);
	}

	/**
	 * Method to hide the pop up
	 */
	public void hide() {
		// Dismiss must come before the references are cleared, since the window field is nulled
		// right after.
		popupWindow.dismiss();

		popupWindow = null;
		view = null;
		// Clearing the singleton makes the next getInstance call build a fresh pop-up with a new
		// fish.
		welcomeMessagePopUp = null;

		// Set the flag for welcome message flag
		PopUpManager.getInstance().isWelocmePopShowing = false;

		// Re-enables what show disabled at its start.
		TapFishActivity.getActivity().EnableAllOperations();

		if (layout != null) {
			layout.clearAnimation();
			layout.setAnimation(null);
			layout.setBackgroundDrawable(null);
			if (glowAnimation != null) {
				glowAnimation.stop();
				glowAnimation = null;
			}
		}
	}

	/**
	 * On click listener for lets go button
	 */
	private View.OnClickListener letsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tutorial advances only when an event is active for the user's level at the
			// current game time; otherwise the fish is still restored and the pop-up hidden.
			if (EventHandler.getInstance() != null
					&& EventHandler.getInstance().getActiveEvent() != null
					&& EventHandler.getInstance().isEventActive(
							UserManager.getInstance().level,
							GameTimeUtil.getInstance().getCurrentTime())) {
				EventState eventState = EventHandler.getInstance()
						.getCurrentEventState();
				if (eventState != null) {
					TutorialStateTable tempStateTable = (TutorialStateTable) eventState
							.getStateTable("tutorial_state");
					// Only the first tuple of the tutorial_state table is updated, and the static
					// BubbleFish stage is kept equal to it.
					if (tempStateTable != null && !tempStateTable.isEmpty()) {
						TutorialStateTable.TutorialStateTuple tuple = tempStateTable.get(0);
						tuple.setTutorialStage(2);
						BubbleFish.setTutorialStage(2);
					}
					// The state is passed back to the handler even when the table was missing or
					// empty.
					EventHandler.getInstance().updateEventState(eventState);
				}
			}

			// These flags are cleared before the normal bitmap and a random animation are
			// restored.
			tutorialFish.isPopUpshowing = false;
			tutorialFish.welcomePopUpshowing = false;

			tutorialFish.setNormalBitmap();

			tutorialFish.startAnimation(FishAnimation.getInstance()
					.getRandomAnimation(tutorialFish));

			// hide runs last because it discards this instance's window and view.
			hide();

		}
	};
}
