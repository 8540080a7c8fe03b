/*
 * Runs the tank-cleaning tutorial as a chain of sub-steps that preProcessing and addOverlayLayer
 * each switch on through subStepIndex: a welcome bubble, a highlighted tools button, a highlighted
 * clean button, an instruction bubble, the cleaning itself and a closing bubble. startTutorial
 * first dirties the current tank, revives dead fish and backdates every fish's feed time, then
 * calls step(). Taps on the tool layout, touches on the clean glow and finished bubbles each call
 * endOfSubStep to move on. glowAnimation is shared across sub-steps. endTutorialStep stops it,
 * removes the inflated layout and drops the listeners.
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
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

import java.util.ArrayList;

public class CleaningTutorial extends Tutorial {
    /**
     * Sub-step indices matched against subStepIndex. Any index above 5 falls to the default branch
     * of addOverlayLayer, which ends this tutorial step.
     */
    private final byte INTRO_START_MESSAGE = 0;
    private final byte SELECT_TOOL_BUTTON = 1;
    private final byte SELECT_CLEANTANK_BUTTON = 2;
    private final byte FISH_BUBBLE_DIALOG = 3;
    final byte PERFORM_TANKCLEAN = 4;
    private final byte TUTORIAL_END_MSG = 5;
    private ViewGroup view;
    private RelativeLayout blockLayer;
    private ImageView toolsButtonGlow, cleanFinger, toolFinger, cleanButtonGlow, exitButtton;
    private RelativeLayout cleanButtonLayout;
    RelativeLayout toolButtonLayout;
    /**
     * Frame animation running on whichever glow image the current sub-step highlights. It is
     * swapped for the circle glow at sub-step 2, nulled at sub-step 3 and stopped in
     * endTutorialStep if still set.
     */
    private AnimationDrawable glowAnimation;

    @Override
    public void instantiate() {
        super.instantiate();

        subStepCount = 3;
        // Inflated without a parent and then attached, so endTutorialStep can detach the whole
        // tutorial UI with one removeView call.
        view = (ViewGroup) layoutInflater.inflate(R.layout.tutorial_cleaning, null);
        tutorialViewContainer.addView(view);

        blockLayer = view.findViewById(R.id.tutorial_cleaning_blockingLayer);
        // Hidden until highlighToolsButton shows it, and hidden again at PERFORM_TANKCLEAN. Its
        // clicks reach onClick's default branch.
        blockLayer.setVisibility(View.GONE);
        blockLayer.setOnClickListener(this);

        toolButtonLayout = view.findViewById(R.id.tutorial_cleaning_toolButtonLayout);
        toolButtonLayout.setOnClickListener(this);

        cleanButtonLayout = view.findViewById(R.id.tutorial_cleaning_cleanuttonLayout);
        // Stays invisible until the delayed runnable in highlightcleanButton shows it.
        cleanButtonLayout.setVisibility(View.INVISIBLE);

        // Looked up on the activity rather than in the tutorial layout, so clearing it at sub-step
        // 2 changes the game screen's own glow image.
        toolsButtonGlow = tfActivity.findViewById(R.id.toolButtonGlowImage);
        cleanButtonGlow = view.findViewById(R.id.tutorial_cleaning_cleanButtonGlowImage);
        cleanButtonGlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                // Locks on the touched view, the same monitor onClick uses, so a touch and a click
                // on one view cannot both run their one-shot block at once.
                synchronized (view) {
                    switch (motionevent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tfActivity.findViewById(R.id.cleanSliderButton).setBackgroundResource(R.drawable.tfslider_clean_selected);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        // Any action other than down or move, such as up or cancel, resets the
                        // slider background and may complete the sub-step.
                        default:
                            tfActivity.findViewById(R.id.cleanSliderButton).setBackgroundResource(R.layout.clean_option_pressed);

                            // The clickable flag is a one-shot guard: the first release clears it,
                            // so later touches only restyle the slider and never advance twice.
                            if (!view.isClickable()) {
                                break;
                            }
                            view.setClickable(false);

                            tutorialController.hideHand();
                            // Clicks the real slider button so the game runs its normal clean
                            // action, then moves the tutorial on.
                            tfActivity.findViewById(R.id.cleanSliderButton).performClick();
                            endOfSubStep();
                            break;
                    }
                    // Returns true for every action, so this view consumes the whole gesture and
                    // the touches do not reach views beneath it.
                    return true;
                }
            }
        });
        cleanButtonGlow.setClickable(true);
        // Shown and raised here. Sub-step 3 hides it, and so does the exit callback of each
        // bubble.
        tfActivity.cleanButtonGlowImage1.setVisibility(View.VISIBLE);
        tfActivity.cleanButtonGlowImage1.bringToFront();

        cleanFinger = view.findViewById(R.id.tutorial_cleaning_cleanfinger);
        cleanFinger.setVisibility(View.INVISIBLE);

        toolFinger = view.findViewById(R.id.tutorial_cleaning_toolfinger);
        toolFinger.setVisibility(View.INVISIBLE);

        exitButtton = view.findViewById(R.id.tutorial_exitbutton);
        exitButtton.setOnClickListener(this);
        // Scaling runs after every child lookup and listener is set, and it applies to the whole
        // inflated tree.
        ViewFactory.getInstance().scaleView(view);

        topMostContainer = view;
    }

    @Override
    public void startTutorial() {
        super.startTutorial();

        // Backdates the tank's last clean time by 32400 in GameTimeUtil's time units before
        // showDirt, so the tutorial has dirt to clean.
        TankManager.getInstance().getCurrentTank().setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime() - 32400L);
        TankManager.getInstance().getCurrentTank().showDirt();

        ArrayList<Fish> fishes = TankManager.getInstance().getAllFishes();
        for (int i = 0; i < fishes.size(); i++) {
            Fish fish = fishes.get(i);
            // A dead fish is brought back: normal bitmap, a random swim animation, ALIVE state,
            // yFlip reset to 1 and no custom paint.
            if (fish.fishState == FishGameConstants.DEAD) {
                fish.setNormalBitmap();
                fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fishes.get(i)));
                fish.fishState = FishGameConstants.ALIVE;
                fish.setyFlip(1);
                fish.setPaint(null);
            }
            // Applies to every fish, dead or alive. Each change is saved through updateFish, so
            // the backdated feed time and revived state persist.
            fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() - 95040L);
            TapFishDataHelper.getInstance().updateFish(fish);
        }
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
        switch (subStepIndex) {
            case INTRO_START_MESSAGE:
                break;

            case SELECT_TOOL_BUTTON:
                // Selects the tutorial label for this sub-step. Sub-steps 2 and 3 set indices 2
                // and 3 the same way.
                tutorailLabelIndex = 1;
                tfActivity.toolButtonGlowImage.setVisibility(View.VISIBLE);
                // Three frames, with 500 passed as the timing argument and false as the final
                // flag. The returned drawable is kept so later sub-steps can stop it.
                glowAnimation = tfActivity.startAnimationFromDrawableImages(tfActivity.toolButtonGlowImage,
                        "tool_glow01",
                        "tool_glow02",
                        "tool_glow03",
                        500, false);
                glowAnimation.start();
                break;

            case SELECT_CLEANTANK_BUTTON:
                tutorailLabelIndex = 2;
                // Clears the tool glow before the animation moves to the clean button's circle
                // glow on cleanButtonGlowImage1.
                toolsButtonGlow.setAnimation(null);
                toolsButtonGlow.setBackgroundDrawable(null);
                if (glowAnimation != null) {
                    glowAnimation.stop();
                    glowAnimation = tfActivity.startAnimationFromDrawableImages(tfActivity.cleanButtonGlowImage1,
                            "circle_glow1",
                            "circle_glow2",
                            "circle_glow3",
                            500, false);
                }
                glowAnimation.start();
                break;
            case FISH_BUBBLE_DIALOG:
                tutorailLabelIndex = 3;
                // Clears the circle glow. It then stops and drops glowAnimation, so
                // endTutorialStep finds it null and skips its own cleanup.
                tfActivity.cleanButtonGlowImage1.setAnimation(null);
                tfActivity.cleanButtonGlowImage1.setBackgroundDrawable(null);
                if (glowAnimation != null) {
                    glowAnimation.stop();
                    glowAnimation = null;
                }
                cleanFinger.setVisibility(View.GONE);
                cleanButtonGlow.setVisibility(View.GONE);
                tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
                cleanFinger.setAnimation(null);
                break;
            case PERFORM_TANKCLEAN:
                // Drops the blocking layer so the player can swipe the tank directly to clean it.
                blockLayer.setVisibility(View.GONE);
                break;
            case TUTORIAL_END_MSG:
                // Restores the option button's normal slider background at the closing message.
                tfActivity.findViewById(R.id.optionButton).setBackgroundResource(R.drawable.tfslider_pointer);
                break;
        }
    }

    @Override
    protected void addOverlayLayer() {

        switch (subStepIndex) {
            case INTRO_START_MESSAGE:
                fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
                fishBubbleDialog.initialize();
                // Leaving from any bubble hides the activity's clean glow image and ends the whole
                // tutorial through the controller singleton. onContinue does nothing.
                fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
                    @Override
                    public void onExit() {
                        tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
                        TutorialController.getInstance().endTutorial();
                    }

                    @Override
                    public void onContinue() {

                    }
                });
                // The server-configurable body is passed through handleNewLine twice. The title
                // and body fall back to defaults when the server has no value.
                fishBubbleDialog.update(tutorialUtil.handleNewLine(tutorialUtil.handleNewLine(TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("df_tutorial_welcome_body"))),
                        tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_welcome_btn")),
                        true,
                        TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("df_tutorial_title_1"));
                fishBubbleDialog.show();
                break;

            case SELECT_TOOL_BUTTON:
                highlighToolsButton();
                break;

            case SELECT_CLEANTANK_BUTTON:
                deHighlighToolsButton();
                highlightcleanButton();
                break;

            case FISH_BUBBLE_DIALOG:
                fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
                fishBubbleDialog.initialize();
                fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
                    @Override
                    public void onExit() {
                        tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
                        TutorialController.getInstance().endTutorial();
                    }

                    @Override
                    public void onContinue() {

                    }
                });
                fishBubbleDialog.update(tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_clean_swipe")),
                        "OK",
                        true,
                        GapiConfig.getInstance().getMsgById("tutorial_title_2"));
                // The instruction bubble is built either way, but it is only shown when no
                // exit-tutorial bubble is already on screen.
                if(!FishBubbleDialog.isExitTutorialBubbleShowing()) {
                    fishBubbleDialog.show();
                }
                break;

            case PERFORM_TANKCLEAN:
                break;
            case TUTORIAL_END_MSG:
                fishBubbleDialog = new FishBubbleDialog(new FishBubbleClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
                fishBubbleDialog.initialize();
                fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
                    @Override
                    public void onExit() {
                        tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
                        TutorialController.getInstance().endTutorial();
                    }

                    @Override
                    public void onContinue() {

                    }
                });
                fishBubbleDialog.update(tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_clean_post_swipe")),
                        GapiConfig.getInstance().getMsgById("tutorial_clean_complete_btn"),
                        true, GapiConfig.getInstance().getMsgById("tutorial_title_3"));
                if(!FishBubbleDialog.isExitTutorialBubbleShowing()) {
                    fishBubbleDialog.show();
                }
                break;
            // Reached once subStepIndex passes TUTORIAL_END_MSG. It closes this step locally and
            // then tells the controller to advance.
            default:
                endTutorialStep();
                TutorialController.getInstance().endOfTutorialStep();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Synchronizes on the clicked view. The same clickable check as the touch listener turns
        // each target into a one-shot trigger.
        synchronized (view) {
            switch (view.getId()) {
                case R.id.tutorial_cleaning_toolButtonLayout:
                    if (!view.isClickable())
                        break;
                    view.setClickable(false);
                    // Forwards to the activity's own toolbar handler, so the real toolbar opens
                    // exactly as a normal tap would.
                    tfActivity.newToolBarOptionButtonClick(view);
                    endOfSubStep();
                    break;
                case R.id.tutorial_cleaning_cleanButtonGlowImage:
                    if (!view.isClickable())
                        break;
                    view.setClickable(false);
                    tutorialController.hideHand();

                    // Mirrors the touch listener's completion path: the hand is hidden, the real
                    // clean slider button is clicked, and the sub-step advances.
                    tfActivity.findViewById(R.id.cleanSliderButton).performClick();
                    endOfSubStep();
                    break;
                default:
                    // Views not handled here, such as the exit button and the blocking layer, go
                    // to the base class.
                    super.onClick(view);
                    break;
            }
        }
    }

    @Override
    public void endTutorialStep() {
        // The event name is one-based. A tutorialStepIndex of 2 logs "TutorialStep3Completed"
        // under "CleaningTutorial".
        FlurryHandler.logFlurryTutorialStepComplete("TutorialStep" + (TutorialController.getInstance().tutorialStepIndex + 1) + "Completed", "CleaningTutorial");
        // Only needed when a glow is still running, for example when the step ends before sub-step
        // 3 has cleared it.
        if (glowAnimation != null) {
            toolsButtonGlow.setAnimation(null);
            toolsButtonGlow.setBackgroundDrawable(null);
            tfActivity.cleanButtonGlowImage1.setAnimation(null);
            tfActivity.cleanButtonGlowImage1.setBackgroundDrawable(null);
            glowAnimation.stop();
            glowAnimation = null;
        }
        // The layout is detached before the references are released, and super.endTutorialStep
        // runs last.
        tutorialViewContainer.removeView(view);
        releaseEverything();
        super.endTutorialStep();
    }

    /**
     * Shows the blocking layer and the activity's tool button, then points the hand at the option
     * button's on-screen position.
     */
    private void highlighToolsButton() {
        blockLayer.setVisibility(View.VISIBLE);
        cleanButtonLayout.setVisibility(View.INVISIBLE);
        Button optionButton = tfActivity.findViewById(R.id.optionButton);
        tfActivity.newToolBarOptionButton.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        optionButton.getLocationOnScreen(location);
        // The hand is placed up and left of the button by an offset scaled to the screen. With an
        // X ratio of 1.5 and the button at x = 900, the hand's x is 900 − 240 = 660.
        tutorialController.showHand(new Point(location[0] - (int) (160 * GameUIManager.getAspectRatioX()), location[1] - (int) (230 * GameUIManager.getAspectRatioY())), TutorialAnimations.Direction.RIGHT_BOTTOM);
    }

    private void deHighlighToolsButton() {
        toolFinger.setVisibility(View.GONE);
        toolFinger.setAnimation(null);
    }

    private void highlightcleanButton() {
        // Runs 600 ms later on the main looper, so the slider button's position is measured then
        // rather than at the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tutorialController.hideHand();
                Button optionButton = tfActivity.findViewById(R.id.cleanSliderButton);
                int[] location = new int[2];
                optionButton.getLocationOnScreen(location);
                // The hand sits 230 scaled units left of the clean slider button, at the same
                // height, pointing right.
                tutorialController.showHand(new Point(location[0] - (int) (230 * GameUIManager.getAspectRatioX()), location[1]), TutorialAnimations.Direction.RIGHT);
                cleanButtonLayout.setVisibility(View.VISIBLE);
            }
        }, 600);
    }

    /**
     * Bubble listener for every dialog here. Finishing a bubble advances the sub-step and clears
     * fishBubbleDialog, so the next dialog sub-step builds a new one.
     */
    private class FishBubbleClickListner implements FishBubbleListner {
        public void onStart() {
        }

        public void onFinish() {
            endOfSubStep();
            fishBubbleDialog = null;
        }
    }

    @Override
    protected void releaseEverything() {

        if (toolButtonLayout != null) {
            toolButtonLayout.setOnClickListener(null);
            toolButtonLayout = null;
        }

        if (blockLayer != null) {
            blockLayer.setOnClickListener(null);
            blockLayer = null;
        }

        if (exitButtton != null) {
            exitButtton.setOnClickListener(null);
            exitButtton = null;
        }
        if (cleanButtonGlow != null) {
            cleanButtonGlow.setOnTouchListener(null);
            cleanButtonGlow = null;
        }

        super.releaseEverything();
    }

}
