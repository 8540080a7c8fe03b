/*
 * Runs the love tutorial as three sub-steps keyed by subStepIndex: a glow and pointing hand on the
 * tools button, then a glow and hand on the love slider button, then a completion bubble. The
 * overridden preProcessing and addOverlayLayer set the label index, glow animations and overlay
 * for whichever sub-step is current. A tool button tap and the bubble's finish handler call
 * endOfSubStep, while the love glow forwards its tap to the game's real love slider button.
 * glowAnimation is shared across sub-steps and cleared in the last one or in endTutorialStep, and
 * releaseEverything drops listeners before the base class releases the rest.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

public class FishInLoveTutorial extends Tutorial {

	/**
	 * Case labels matched against subStepIndex in preProcessing and addOverlayLayer; any other
	 * index takes the default branch that ends the step.
	 */
	private final byte SELECT_TOOL_BUTTON = 0;
	final byte SELECT_LOVEFISH_BUTTON = 1;
	final private byte PERFORM_LOVEFISH = 2;

	/**
	 * Frame animation running on one of the two glows; it is swapped from the tool glow to the
	 * love glow, and set to null once stopped so later stops are skipped.
	 */
	private AnimationDrawable glowAnimation;

	private ViewGroup view;
	private RelativeLayout toolbuttton;
	private ImageView toolsButtonGlow;
	private ImageView loveButtonGlow;
	private ImageView tapFishLoveButtonGlow;
	private RelativeLayout blockLayer;
	private RelativeLayout loveButtonLayout;
	private ImageView loveFinger;
	private ImageView toolFinger;
	private ImageView exitButton;

	public void instantiate() {
		super.instantiate();
		subStepCount = 2;
		view = (ViewGroup) layoutInflater.inflate(
				R.layout.tutorial_fishinlove, null);
		tutorialViewContainer.addView(view);

		blockLayer = (RelativeLayout) view
				.findViewById(R.id.tutorial_fishinlove_blockingLayer);
		// Starts hidden and is shown only by highlighToolsButton; its clicks reach onClick, which
		// hands them to the base class.
		blockLayer.setVisibility(View.GONE);
		blockLayer.setOnClickListener(this);

		toolbuttton = (RelativeLayout) view
				.findViewById(R.id.tutorial_love_toolButtonLayout);
		toolbuttton.setOnClickListener(this);

		loveButtonLayout = (RelativeLayout) view
				.findViewById(R.id.tutorial_fishinlove_lvButtonLayout);
		loveButtonLayout.setVisibility(View.INVISIBLE);

		// Looked up in the activity, not the tutorial layout, so the glow animates over the game's
		// own tool button.
		toolsButtonGlow = (ImageView) tfActivity
				.findViewById(R.id.toolButtonGlowImage);

		loveButtonGlow = (ImageView) view
				.findViewById(R.id.tutorial_fishinlove_foodButtonGlowImage);
		// Press or drag marks the real love slider button as selected; any other action restores
		// its background and, if the glow is still clickable, hides the hand, finger and both
		// glows and forwards a click to the slider. Returning true consumes every event, so this
		// view's own click handling is never reached.
		loveButtonGlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				synchronized (v) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						tfActivity.findViewById(R.id.loveSliderButton)
								.setBackgroundResource(
										R.drawable.tfslider_love_selected);
						break;
					default:// on release
						tfActivity.findViewById(R.id.loveSliderButton)
								.setBackgroundResource(
										R.layout.love_option_pressed);

						if (v.isClickable() == false)
							break;
						tutorialController.hideHand();
						loveFinger.setVisibility(View.GONE);
						loveButtonGlow.setVisibility(View.GONE);
						tapFishLoveButtonGlow.setVisibility(View.GONE);
						loveFinger.setAnimation(null);

						tfActivity.findViewById(R.id.loveSliderButton)
								.performClick();

					}
					return true;
				}
			}
		});
		loveButtonGlow.setClickable(true);
		// The activity's glow image is shared; this field and loveFinger are assigned after the
		// touch listener above, which reads them only when a touch arrives.
		tapFishLoveButtonGlow = tfActivity.loveButtonGlowImage1;
		loveFinger = (ImageView) view
				.findViewById(R.id.tutorial_fishinlove_lvfinger);
		loveFinger.setVisibility(View.INVISIBLE);

		toolFinger = (ImageView) view
				.findViewById(R.id.tutorial_fishinlove_toolfinger);
		toolFinger.setVisibility(View.INVISIBLE);

		exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
		exitButton.setOnClickListener(this);

		ViewFactory.getInstance().scaleView(view);
		topMostContainer = view;
	}

	public void startTutorial() {
		TankManager.getInstance().getCurrentTank().setLastLoveTime(0);
		step();
	}

	protected void step() {
		super.step();
	}

	protected void endOfSubStep() {
		super.endOfSubStep();
	}

	protected void preProcessing() {
		switch (subStepIndex) {
		case SELECT_TOOL_BUTTON:
			// Label index 1 for the tool sub-step and 2 for the love sub-step; the last sub-step
			// leaves it unchanged.
			tutorailLabelIndex = 1;
			glowAnimation = tfActivity
					.startAnimationFromDrawableImages(toolsButtonGlow,
							"tool_glow01", "tool_glow02", "tool_glow03", 500,
							false);
			glowAnimation.start();
			// Keeps the love button layout from taking clicks while the tool button is the target.
			loveButtonLayout.setClickable(false);
			break;

		case SELECT_LOVEFISH_BUTTON:
			tutorailLabelIndex = 2;
			toolsButtonGlow.setAnimation(null);
			toolsButtonGlow.setBackgroundDrawable(null);

			tapFishLoveButtonGlow.setVisibility(View.VISIBLE);
			tapFishLoveButtonGlow.bringToFront();

			// The circle glow replaces the tool glow only when one exists; the start call below
			// relies on glowAnimation being set, which holds when the tool sub-step ran first.
			if (glowAnimation != null) {
				glowAnimation.stop();
				glowAnimation = tfActivity.startAnimationFromDrawableImages(
						tapFishLoveButtonGlow, "circle_glow1", "circle_glow2",
						"circle_glow3", 500, false);
			}
			glowAnimation.start();

			break;
		case PERFORM_LOVEFISH:

			// Records 2 XP and 25 coins in the tutorial transaction log for the love sub-step.
			TutorialController.getInstance().tutorialTransactionLog
					.updateXp(2);
			TutorialController.getInstance().tutorialTransactionLog
					.updateCoins(25);
			tapFishLoveButtonGlow.setAnimation(null);
			tapFishLoveButtonGlow.setBackgroundDrawable(null);
			if (glowAnimation != null) {
				glowAnimation.stop();
				glowAnimation = null;
			}

			break;

		}
	}

	protected void addOverlayLayer() {

		switch (subStepIndex) {
		case SELECT_TOOL_BUTTON:
			highlighToolsButton();
			break;

		case SELECT_LOVEFISH_BUTTON:
			// The finger is cleared at once, but the hand on the love button appears only after
			// the delay in highlightloveButton.
			deHighlighToolsButton();
			highlightloveButton();
			break;

		case PERFORM_LOVEFISH:

			fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
			fishBubbleDialog.initialize();

			// Exit ends the whole tutorial through the controller; continue does nothing.
			fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {

				@Override
				public void onExit() {
					TutorialController.getInstance().endTutorial();
				}

				@Override
				public void onContinue() {

				}
			});

			fishBubbleDialog.update(
					tutorialUtil.handleNewLine(GapiConfig.getInstance()
							.getMsgById("tutorial_love_complete")),
					GapiConfig.getInstance()
							.getMsgById("tutorial_love_complete_btn"), true,
					GapiConfig.getInstance()
							.getMsgById("tutorial_title_6"));

			// Skips showing when an exit-tutorial bubble is already on screen, so the completion
			// bubble does not open over it.
			if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
				fishBubbleDialog.show();
			}
			break;

		default:
			// Past the last sub-step: hide the blocker, tear down this tutorial's views and tell
			// the controller the whole step is done.
			blockLayer.setVisibility(View.GONE);
			endTutorialStep();
			TutorialController.getInstance().endOfTutorialStep();
			break;

		}
	}

	public void onClick(View v) {

		synchronized (v) {

			int id = v.getId();

			switch (id) {

			case R.id.tutorial_love_toolButtonLayout:
				if (v.isClickable() == false)
					break;
				// Cleared before forwarding so a second tap fails the check above and is ignored.
				v.setClickable(false);
				tutorialController.hideHand();

				// Passes the tap to the activity's real toolbar handler, then ends the tool
				// sub-step.
				tfActivity.newToolBarOptionButtonClick(v);
				endOfSubStep();
				break;

			// Same tear-down as the touch handler's release path, plus loveTouch on the tank
			// manager.
			case R.id.tutorial_fishinlove_foodButtonGlowImage:

				if (v.isClickable() == false)
					break;
				v.setClickable(false);

				tutorialController.hideHand();
				loveFinger.setVisibility(View.GONE);
				loveButtonGlow.setVisibility(View.GONE);
				tapFishLoveButtonGlow.setVisibility(View.GONE);
				loveFinger.setAnimation(null);
				tfActivity.findViewById(R.id.loveSliderButton).performClick();
				TankManager.getInstance().loveTouch();
				break;
			default:
				super.onClick(v);
			}

		}
	}

	public void endTutorialStep() {
		// The step number in the event name is one-based: index 4 logs TutorialStep5Completed.
		FlurryHandler.logFlurryTutorialStepComplete("TutorialStep"
				+ (TutorialController.getInstance().tutorialStepIndex + 1)
				+ "Completed", "FishInLoveTutorial");
		// Glows are cleared only while an animation is held; after the final sub-step it is
		// already null.
		if (glowAnimation != null) {
			toolsButtonGlow.setAnimation(null);
			toolsButtonGlow.setBackgroundDrawable(null);

			tapFishLoveButtonGlow.setAnimation(null);
			tapFishLoveButtonGlow.setBackgroundDrawable(null);
			glowAnimation.stop();
			glowAnimation = null;
		}

		tutorialViewContainer.removeView(view);

		super.endTutorialStep();
	}

	private void highlighToolsButton() {

		final float ARROW_XOFFSET = 160;
		final float ARROW_YOFFSET = 230;
		blockLayer.setVisibility(View.VISIBLE);
		loveButtonLayout.setVisibility(View.INVISIBLE);
		toolFinger.setVisibility(View.INVISIBLE);

		Button optionButton = (Button) tfActivity
				.findViewById(R.id.optionButton);
		int[] pos = new int[2];
		optionButton.getLocationOnScreen(pos);

		// The hand point sits up and left of the option button, with offsets scaled by aspect
		// ratio and truncated: a button at (900, 600) with ratios 1.5 and 1.0 gives (900 - 240,
		// 600 - 230) = (660, 370).
		Point xy = new Point((pos[0] - (int)(ARROW_XOFFSET * GameUIManager
				.getAspectRatioX())), (pos[1] - (int)(ARROW_YOFFSET* GameUIManager
						.getAspectRatioY())));
		
		tutorialController.showHand(xy, TutorialAnimations.Direction.RIGHT_BOTTOM);
	}

	private void deHighlighToolsButton() {
		toolFinger.setVisibility(View.GONE);
		toolFinger.setAnimation(null);
	}

	private void highlightloveButton() {
		// Waits 600 ms on the main looper, so the love button's screen position is read only after
		// that delay.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final float ARROW_XOFFSET = 230;
				final float ARROW_YOFFSET = 80;
				loveButtonLayout.setVisibility(View.VISIBLE);
				loveFinger.setVisibility(View.INVISIBLE);

				Button loveButton = (Button) tfActivity
						.findViewById(R.id.loveSliderButton);
				int[] pos = new int[2];
				loveButton.getLocationOnScreen(pos);
				
				// The hand goes left of and below the love button: a button at (500, 300) with
				// both ratios 1.0 gives (270, 380).
				Point xy = new Point(pos[0] - (int)(ARROW_XOFFSET * GameUIManager
						.getAspectRatioX()), pos[1] + (int)(ARROW_YOFFSET* GameUIManager
								.getAspectRatioY()));
				
				tutorialController.showHand(xy,
						TutorialAnimations.Direction.RIGHT_TOP);

			}
		}, 600);

	}

	/**
	 * Listener for the completion bubble; onFinish drops the dialog reference and ends the
	 * sub-step.
	 */
	private class FishBubbleClickListner implements FishBubbleListner {

		@Override
		public void onStart() {
			// do nothing
		}

		@Override
		public void onFinish() {
			fishBubbleDialog = null;
			endOfSubStep();
		}

	}

	/**
	 * Detaches the listeners set in instantiate so those views no longer hold this tutorial, then
	 * lets the base class release the rest.
	 */
	protected void releaseEverything() {

		if (blockLayer != null) {
			blockLayer.setOnClickListener(null);
			blockLayer = null;
		}
		
		if (toolbuttton != null) {
			toolbuttton.setOnClickListener(null);
			toolbuttton = null;
		}
		
		if (exitButton != null) {
			exitButton.setOnClickListener(null);
			exitButton = null;
		}
		
		if (loveButtonGlow != null) {
			loveButtonGlow.setOnTouchListener(null);
			loveButtonGlow = null;
		}
		
		super.releaseEverything();
	}
}
