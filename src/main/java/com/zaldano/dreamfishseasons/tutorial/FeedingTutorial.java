/*
 * Runs the feeding step of an in-game tutorial as a series of sub-steps chosen by subStepIndex:
 * highlight the tools button, highlight the food slider button, show a message bubble, show a
 * tapping finger, turn the option button into a pointer, then show a completion message. For each
 * sub-step, preProcessing clears or swaps the visuals left by the previous one, and
 * addOverlayLayer puts up the hand, glow or dialog. Taps on the overlay, the food glow's touch
 * listener, the bubble's finish callback and endFingerAnimation drive the advance through
 * endOfSubStep. endTutorialStep stops any glow, removes the inflated layout, logs completion and
 * then drops listeners and view references.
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
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

public class FeedingTutorial extends Tutorial {

    /**
     * The six sub-step ids count up from 0 to 5, each one more than the previous, and are matched
     * against subStepIndex in preProcessing and addOverlayLayer, so inserting a step means
     * shifting every later id.
     */
    protected final byte SELECT_TOOL_BUTTON = 0;

    protected final byte SELECT_FOOD_BUTTON = SELECT_TOOL_BUTTON + 1;

    protected final byte FEED_MSG = SELECT_FOOD_BUTTON + 1;

    protected final byte TAPPING_FINGER = FEED_MSG + 1;

    protected final byte FISH_FEED = TAPPING_FINGER + 1;

    protected final byte FEEDING_END_MESSAGE = FISH_FEED + 1;

    /**
     * Root of the inflated tutorial_feeding layout; added to tutorialViewContainer in instantiate
     * and removed in endTutorialStep.
     */
    private ViewGroup view;

    /**
     * Found on the activity rather than in this tutorial's layout, so the glow drawn on it belongs
     * to the game screen and must be cleared explicitly.
     */
    private ImageView toolsButtonGlow;

    private ImageView foodButtonGlow;

    private ImageView tapFishFoodButtonGlow;

    private ImageView toolFinger;

    private ImageView foodFinger;

    private ImageView exitButton;

    private RelativeLayout toolbutton;

    private RelativeLayout foodButtonLayout;

    /**
     * The glow animation currently running, shared across sub-steps; it is replaced in
     * SELECT_FOOD_BUTTON and set to null once stopped in FEED_MSG or endTutorialStep.
     */
    private AnimationDrawable glowAnimation;

    /**
     * Shown only while the tools button is highlighted; its clicks reach onClick and are consumed
     * there with no action.
     */
    private RelativeLayout blockLayer;

    /**
     * The activity's option button; its background is switched to the bubble arrow once food is
     * selected.
     */
    private Button optionButtonBg;

    @Override
    public void instantiate() {
        super.instantiate();
        subStepCount = 3;
        view = (ViewGroup) layoutInflater.inflate(R.layout.tutorial_feeding, null);
        tutorialViewContainer.addView(view);
        // Starts hidden but already has a click listener, so it swallows taps as soon as
        // highlighToolsButton makes it visible.
        blockLayer = (RelativeLayout) view.findViewById(R.id.tutorial_fni_blockingLayer);
        blockLayer.setVisibility(View.GONE);
        blockLayer.setOnClickListener(this);
        toolbutton = (RelativeLayout) view.findViewById(R.id.tutorial_feeding_toolButtonLayout);
        toolbutton.setOnClickListener(this);
        foodButtonLayout = (RelativeLayout) view.findViewById(R.id.tutorial_fni_foodButtonLayout);
        foodButtonLayout.setVisibility(View.GONE);
        toolsButtonGlow = (ImageView) tfActivity.findViewById(R.id.toolButtonGlowImage);
        foodButtonGlow = (ImageView) view.findViewById(R.id.tutorial_fni_foodButtonGlowImage);
        // Mirrors the pressed state on the real food slider button and selects it on release
        foodButtonGlow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                synchronized (v) {
                    // Down and move only show the selected slider background; any other action,
                    // such as up or cancel, restores it and performs the selection.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            tfActivity.findViewById(R.id.foodSliderButton).setBackgroundResource(R.drawable.tfslider_food_selected);
                            break;
                        }
                        default: {
                            tfActivity.findViewById(R.id.foodSliderButton).setBackgroundResource(R.layout.food_option_pressed);
                            // The clickable flag is a one-shot guard: it is cleared on the first
                            // release, so later releases cannot select food or advance twice.
                            if (v.isClickable()) {
                                v.setClickable(false);
                                optionButtonBg.setBackgroundResource(R.drawable.tfslider_bubble_up_arrow);
                                tutorialController.hideHand();
                                foodButtonLayout.setVisibility(View.GONE);
                                foodFinger.setVisibility(View.GONE);
                                foodFinger.setAnimation(null);
                                tfActivity.findViewById(R.id.foodSliderButton).performClick();
                                endOfSubStep();
                            }
                            break;
                        }
                    }
                }
                // Returning true consumes every event of the gesture, so this listener alone
                // handles taps on the food glow.
                return true;
            }
        });
        // Must start clickable so the first release passes the guard in the touch listener.
        foodButtonGlow.setClickable(true);
        tapFishFoodButtonGlow = tfActivity.foodButtonGlowImage1;
        foodFinger = (ImageView) view.findViewById(R.id.tutorial_fni_foodfinger);
        foodFinger.setVisibility(View.INVISIBLE);
        toolFinger = (ImageView) view.findViewById(R.id.tutorial_fni_toolfinger);
        toolFinger.setVisibility(View.INVISIBLE);
        optionButtonBg = (Button) tfActivity.findViewById(R.id.optionButton);
        exitButton = (ImageView) view.findViewById(R.id.tutorial_exitbutton);
        exitButton.setOnClickListener(this);
        // Scaling runs after all child lookups, and the inflated root becomes topMostContainer.
        ViewFactory.getInstance().scaleView(view);
        topMostContainer = view;
    }

    @Override
    public void startTutorial() {
        super.startTutorial();
        step();
    }

    @Override
    protected void step() {
        super.step();
    }

    @Override
    protected void endOfSubStep() {
        super.endOfSubStep();
    }

    @Override
    protected void preProcessing() {
        // Each case undoes what the previous sub-step left on screen before addOverlayLayer adds
        // the new overlay.
        switch (subStepIndex) {
            case SELECT_TOOL_BUTTON: {
                tutorailLabelIndex = 1;
                glowAnimation = tfActivity.startAnimationFromDrawableImages(tfActivity.toolButtonGlowImage, "tool_glow01", "tool_glow02", "tool_glow03", 500, false);
                glowAnimation.start();
                break;
            }
            case SELECT_FOOD_BUTTON: {
                tutorailLabelIndex = 2;
                toolsButtonGlow.setAnimation(null);
                toolsButtonGlow.setBackgroundDrawable(null);
                tapFishFoodButtonGlow.setVisibility(View.VISIBLE);
                tapFishFoodButtonGlow.bringToFront();
                // The circle glow on the food button only starts if a tool glow exists, which is
                // the case when SELECT_TOOL_BUTTON ran first.
                if (glowAnimation != null) {
                    glowAnimation.stop();
                    glowAnimation = tfActivity.startAnimationFromDrawableImages(tapFishFoodButtonGlow, "circle_glow1", "circle_glow2", "circle_glow3", 500, false);
                    glowAnimation.start();
                }
                deHighlighToolsButton();
                break;
            }
            case FEED_MSG: {
                tutorailLabelIndex = 3;
                tapFishFoodButtonGlow.setAnimation(null);
                tapFishFoodButtonGlow.setBackgroundDrawable(null);
                if (glowAnimation != null) {
                    glowAnimation.stop();
                    glowAnimation = null;
                }
                // Game operations are disabled and the blocking layer hidden before the message
                // bubble appears.
                tfActivity.DisableAllOperations();
                blockLayer.setVisibility(View.GONE);
                break;
            }
            case TAPPING_FINGER: {
                break;
            }
            case FISH_FEED: {
                tutorialController.hideTappingFinger();
                break;
            }
            case FEEDING_END_MESSAGE: {
                break;
            }
        }
    }

    @Override
    protected void addOverlayLayer() {
        // Any index past FEEDING_END_MESSAGE falls to the default case: once the completion bubble
        // finishes and the index moves to 6, this step is ended and the controller is told.
        switch (subStepIndex) {
            case SELECT_TOOL_BUTTON:
                highlighToolsButton();
                break;
            case SELECT_FOOD_BUTTON:
                highlightFoodButton();
                break;
            case FEED_MSG:
                // The bubble's listener nulls fishBubbleDialog and calls endOfSubStep when it
                // finishes, so dismissing this message moves on to TAPPING_FINGER.
                fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
                fishBubbleDialog.initialize();
                fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
                    @Override
                    public void onExit() {
                        // Choosing exit in the bubble ends the whole tutorial, not just this step.
                        TutorialController.getInstance().endTutorial();
                    }

                    @Override
                    public void onContinue() {
                    }
                });
                fishBubbleDialog.update(tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_feed_tap")), "OK", true, GapiConfig.getInstance().getMsgById("tutorial_title_4"));
                // The bubble is not shown while the exit-tutorial bubble is on screen.
                if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
                    fishBubbleDialog.show();
                }
                break;
            case TAPPING_FINGER:
                // This sub-step only advances when endFingerAnimation is called.
                tutorialController.showTappingFinger();
                break;
            case FISH_FEED:
                tfActivity.findViewById(R.id.optionButton).setBackgroundResource(R.drawable.tfslider_pointer);
                break;
            case FEEDING_END_MESSAGE:
                // One XP and one coin are written to the tutorial transaction log before the
                // completion message.
                TutorialController.getInstance().tutorialTransactionLog.updateXp(1);
                TutorialController.getInstance().tutorialTransactionLog.updateCoins(1);

                fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
                fishBubbleDialog.initialize();
                fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
                    @Override
                    public void onExit() {
                        TutorialController.getInstance().endTutorial();
                    }

                    @Override
                    public void onContinue() {
                    }
                });
                fishBubbleDialog.update(tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_inf_complete")), "OK", true, GapiConfig.getInstance().getMsgById("tutorial_title_5"));
                if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
                    fishBubbleDialog.show();
                }
                break;
            default:
                // This step is torn down first, and only then does the controller move to the next
                // tutorial step.
                endTutorialStep();
                TutorialController.getInstance().endOfTutorialStep();
                break;
        }
    }

    public void onClick(View v) {
        // Clicks are handled while holding the clicked view's monitor; ids not listed here go to
        // the base class.
        synchronized (v) {
            switch (v.getId()) {
                case R.id.tutorial_fni_blockingLayer:
                    break;
                case R.id.tutorial_feeding_toolButtonLayout:
                    // The clickable flag makes the tool button act once; the view is passed to the
                    // activity's toolbar handler before the sub-step ends.
                    if (v.isClickable()) {
                        v.setClickable(false);
                        tutorialController.hideHand();
                        tfActivity.newToolBarOptionButtonClick(v);
                        endOfSubStep();
                    }
                    break;
                case R.id.tutorial_fni_foodButtonGlowImage:
                    // Same path as the release branch of the food glow's touch listener.
                    if (v.isClickable()) {
                        v.setClickable(false);
                        tutorialController.hideHand();
                        foodButtonLayout.setVisibility(View.GONE);
                        foodFinger.setVisibility(View.GONE);
                        foodFinger.setAnimation(null);
                        tfActivity.findViewById(R.id.foodSliderButton).performClick();
                        endOfSubStep();
                    }
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    private void highlighToolsButton() {
        blockLayer.setVisibility(View.VISIBLE);
        foodButtonLayout.setVisibility(View.GONE);
        Button optionButton = (Button) tfActivity.findViewById(R.id.optionButton);
        int[] optionButtonLocation = new int[2];
        optionButton.getLocationOnScreen(optionButtonLocation);
        // The hand sits left of and above the option button, offsets scaled by aspect ratio: a
        // button at (500, 900) with both ratios 1.0 puts the hand at (340, 670), pointing
        // right-bottom.
        tutorialController.showHand(new Point(optionButtonLocation[0] - (int) (160.0f * GameUIManager.getAspectRatioX()), optionButtonLocation[1] - (int) (230.0f * GameUIManager.getAspectRatioY())), TutorialAnimations.Direction.RIGHT_BOTTOM);
    }

    private void deHighlighToolsButton() {
        toolFinger.setVisibility(View.GONE);
        toolFinger.setAnimation(null);
    }

    private void highlightFoodButton() {
        // The slider position is read 600 ms later on the main looper, so the food layout and hand
        // appear after that delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                foodButtonLayout.setVisibility(View.VISIBLE);
                foodFinger.setVisibility(View.INVISIBLE);
                Button optionButton = (Button) tfActivity.findViewById(R.id.foodSliderButton);
                int[] optionButtonLocation = new int[2];
                optionButton.getLocationOnScreen(optionButtonLocation);
                // The hand sits left of and below the slider: a slider at (400, 300) with both
                // ratios 1.0 puts the hand at (170, 380), pointing right-top.
                tutorialController.showHand(new Point(optionButtonLocation[0] - (int) (230.0f * GameUIManager.getAspectRatioX()), optionButtonLocation[1] + (int) (80.0f * GameUIManager.getAspectRatioY())), TutorialAnimations.Direction.RIGHT_TOP);
            }
        }, 600);
    }

    @Override
    public void endTutorialStep() {
        // The logged name uses the controller's step index plus one, so index 2 logs
        // "TutorialStep3Completed".
        FlurryHandler.logFlurryTutorialStepComplete("TutorialStep" + (TutorialController.getInstance().tutorialStepIndex + 1) + "Completed", "FeedingTutorial");
        // A glow is still set only if the step ends before FEED_MSG stopped it, so both glow
        // images are cleared here.
        if (glowAnimation != null) {
            toolsButtonGlow.setAnimation(null);
            toolsButtonGlow.setBackgroundDrawable(null);
            tapFishFoodButtonGlow.setAnimation(null);
            tapFishFoodButtonGlow.setBackgroundDrawable(null);
            glowAnimation.stop();
            glowAnimation = null;
        }
        // The layout is removed before the base class ends the step, and releaseEverything runs
        // last because it nulls the fields used above.
        tutorialViewContainer.removeView(view);
        super.endTutorialStep();
        releaseEverything();
    }

    private class FishBubbleClickListner implements FishBubbleListner {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // The reference is cleared before advancing so the next sub-step can create its own
            // dialog.
            fishBubbleDialog = null;
            endOfSubStep();
        }

    }

    /**
     * Called from outside when the finger animation ends; it advances only during TAPPING_FINGER
     * and does nothing in any other sub-step.
     */
    public void endFingerAnimation() {
        if (subStepIndex == TAPPING_FINGER) {
            endOfSubStep();
        }
    }

    /**
     * Each field is null-checked and then nulled, so a second call skips fields already released;
     * the base class releases its own state last.
     */
    protected void releaseEverything() {
        if (blockLayer != null) {
            blockLayer.setOnClickListener(null);
            blockLayer = null;
        }

        if (toolbutton != null) {
            toolbutton.setOnClickListener(null);
            toolbutton = null;
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(null);
            exitButton = null;
        }
        if (foodButtonGlow != null) {
            foodButtonGlow.setOnTouchListener(null);
            foodButtonGlow = null;
        }
        super.releaseEverything();
    }

}
