/*
 * Runs the training-event tank: it loads a scaled background and one sprite per non-trained event
 * fish into a layer, hands both to the tank surface, and keeps each fish swimming through chained
 * random translate animations. Fish come from the event handler as a map of item to count, and
 * every FishSprite registers the tank itself as its touch listener, so taps arrive in
 * onTouchEvent. A tap opens either the tutorial intro or the training-method selection, and the
 * isPopUpOpened flag ignores further taps until popupClosed is called. showTutorial records
 * tutorial states 8 to 11 so that loadTank can reopen the matching popup on the first fish.
 * Removing a fish updates the handler's stored data and refreshes the main screen's notification
 * text.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.TrainingFishPopUp;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Every FishSprite passes this instance as its touch listener, so a tap on any fish is handled
 * here.
 */
public class TrainingEventTrainingTank implements TouchListener {
    /**
     * Tank size in pixels, used to bound random start points and swim destinations; set from the
     * surface at construction and replaced by loadTank.
     */
    private int width, height;
    private TrainingEventFishTankSurface mFishTank = null;
    private Layer fishLayer = null;
    /**
     * Maps each non-trained item to the number of sprites to create for it; addFishes replaces the
     * map with the handler's current list.
     */
    private HashMap<StoreVirtualItem, Integer> trainingFish = new HashMap<StoreVirtualItem, Integer>();
    private TrainingEventMainScreen trainingEventMainScreen = null;

    private Button mainScreenHelpButton = null;
    private RelativeLayout mainScreenTutorialStepsLayout = null;
    private TextView mainScreenTutorialStepsText = null;

    /**
     * Zero means there is no tutorial step to resume; showTutorial sets it to 8, 9, 10 or 11, and
     * any non-zero value makes loadTank call resumeTutorial.
     */
    private byte showTutorialStep = 0;
    /**
     * True while a fish popup is on screen; onTouchEvent ignores taps while it is set, and
     * popupClosed is the only method that clears it.
     */
    private boolean isPopUpOpened = false;

    /**
     * Constructor
     */
    public TrainingEventTrainingTank(TrainingEventFishTankSurface fishTankSurface) {
        // These starting dimensions are overwritten by the size passed to loadTank.
        width = fishTankSurface.getWidth();
        height = fishTankSurface.getHeight();
        mFishTank = fishTankSurface;
        // The layer is created once and reused; loadTank clears it instead of replacing it, so a
        // reference from getFishLayer stays the same object.
        fishLayer = new Layer();
    }

    /**
     * This function return the Layer object containing the fishes.
     */
    public Layer getFishLayer() {
        return fishLayer;
    }

    /**
     * Method for showing the tutorial steps.
     */
    public void showTutorialStep(int step) {
        // States below 13 show the step counter, e.g. 9 shows "Step: 9/11"; 13 or above counts as
        // finished, so the steps panel hides and the help button shows.
        if (step < 13) {
            // The views are null until showTutorial has looked them up, so calls made before then
            // change nothing on screen.
            if (mainScreenTutorialStepsText != null)
                mainScreenTutorialStepsText.setText("Step: " + step + "/11");
        } else {
            if (mainScreenTutorialStepsLayout != null)
                mainScreenTutorialStepsLayout.setVisibility(View.INVISIBLE);
            if (mainScreenHelpButton != null)
                mainScreenHelpButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the tutorial UI
     */
    public void showTutorial(View view) {
        // With a null view no views are bound, and later calls to showTutorialStep have no visible
        // effect.
        if (view != null) {
            ViewGroup layout = (ViewGroup) view;
            mainScreenHelpButton = (Button) layout.findViewById(R.id.trainingEventHelpButton);
            mainScreenTutorialStepsLayout = (RelativeLayout) layout.findViewById(R.id.trainingEventTutorialLayout);
            mainScreenTutorialStepsText = (TextView) layout.findViewById(R.id.trainingEventTutorial);
            // mainScreenTutorialStepsText ends up holding the trainingEventTutorialInfo view,
            // because this assignment comes after the previous one.
            mainScreenTutorialStepsText = (TextView) layout.findViewById(R.id.trainingEventTutorialInfo);

            // The panel is shown and the help button hidden first; the showTutorialStep call below
            // swaps them back when the stored state is 13 or more.
            if (mainScreenHelpButton != null)
                mainScreenHelpButton.setVisibility(View.INVISIBLE);

            if (mainScreenTutorialStepsLayout != null)
                mainScreenTutorialStepsLayout.setVisibility(View.VISIBLE);

            int currentState = TFTrainingEventHandler.getInstance().getTutotialState();
            showTutorialStep(currentState);
            if (currentState < 13) {
                // Only states 8 to 11 are copied for resuming; any other value below 13, such as
                // 5, leaves the field as it was, which is 0 on a new instance.
                switch (currentState) {
                    case 8:
                        showTutorialStep = 8;
                        break;
                    case 9:
                        showTutorialStep = 9;
                        break;
                    case 10:
                        showTutorialStep = 10;
                        break;
                    case 11:
                        showTutorialStep = 11;
                        break;
                }
            } else {
                if (mainScreenTutorialStepsLayout != null)
                    mainScreenTutorialStepsLayout.setVisibility(View.INVISIBLE);
                if (mainScreenHelpButton != null)
                    mainScreenHelpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method to resume the tutorial when the training tank is loaded again.
     */
    private void resumeTutorial() {
        // The tutorial fish is not stored, so the first child of the fish layer stands in for it;
        // an empty layer means nothing is resumed.
        FishSprite fishSprite = getTutorialFish();
        if (fishSprite != null) {
            // Each case sets the popup flag before opening anything, so taps during the reopened
            // popup are ignored, and freezes the fish with selectFish; steps 8, 9, 10 and 11
            // reopen the intro, the method selection, the training popup and the success screen.
            switch (showTutorialStep) {
                case 8:
                    isPopUpOpened = true;
                    selectFish(fishSprite);
                    showTutorialStepEight(fishSprite);
                    break;
                case 9:
                    isPopUpOpened = true;
                    selectFish(fishSprite);
                    showTutorialStepNine(fishSprite);
                    break;
                case 10:
                    isPopUpOpened = true;
                    selectFish(fishSprite);
                    TrainingFishPopUp trainingFishPopUp = new TrainingFishPopUp();
                    trainingFishPopUp.show(fishSprite, this);
                    break;
                case 11:
                    isPopUpOpened = true;
                    selectFish(fishSprite);
                    TrainingEventSuccessScreen trainingEventSuccessScreen = new TrainingEventSuccessScreen(this);
                    trainingEventSuccessScreen.show(fishSprite);
                    break;
            }
        }
    }

    /**
     * Method to get the training fish on which the tutorial steps were running.
     * This is used in resumeTutorial method
     */
    private FishSprite getTutorialFish() {
        FishSprite fishSprite = null;
        // The cast holds because loadTank clears the layer and addFishes adds only FishSprite
        // objects to it.
        if (fishLayer != null && fishLayer.getChildren() != null && fishLayer.getChildren().size() > 0) {
            fishSprite = (FishSprite) fishLayer.getChildren().get(0);
        }
        return fishSprite;
    }

    /**
     * This method set the Training Event based on parameter
     *
     * @param fish (Virtual item add to the tank)
     */
    public void setTrainingFishList(StoreVirtualItem fish) {

        // No sprite is created here; event fish reach the tank only through addFishes, which reads
        // the handler's non-trained list when loadTank runs.
        if (fish != null) {
            // insert the fish as untrained fish into db.
            TFTrainingEventHandler.getInstance().insertEventFishInDB(fish);
        }

    }

    /**
     * Load the tank background and fishes
     */
    public void loadTank(int width, int height) {
        // The stored size is what getRandomStartPoint and getRandomAnimation use as the tank
        // bounds.
        this.width = width;
        this.height = height;

        // Model manager (for the tank)
        ModelManager modelManager = new ModelManager();
        // Clearing first stops a reload from adding a second copy of every fish.
        fishLayer.clear();

        // load the tank background image
        Bitmap bgBitmap = TextureManager.getInstance().getBitmap("trainingevent_trainable_fish_area");
        // keep a reference to it so it can be cleared later
        if (trainingEventMainScreen != null)
            trainingEventMainScreen.addBitmapToBeCleared(bgBitmap);
        // load background image into a sprite and add the sprite to the modelManager
        Sprite background = new Sprite(bgBitmap, 0f, 0f, 0f);
        // The background is stretched to fill the tank, e.g. a 480x320 bitmap in a 960x640 tank
        // gets a scale of 2 on both axes; with a null bitmap the sprite keeps its default scale.
        if (bgBitmap != null) {
            float scaleX = ((float) width) / ((float) bgBitmap.getWidth());
            float scaleY = ((float) height) / ((float) bgBitmap.getHeight());
            background.setScaleX(scaleX);
            background.setScaleY(scaleY);
        }
        addFishes(fishLayer);

        modelManager.add(background);
        modelManager.add(fishLayer);

        // Set the model manage to fish tank surface
        mFishTank.setModelManager(modelManager);

        // Resuming runs after the model manager is set, so the popup that reopens refers to a fish
        // already placed on the surface.
        if (showTutorialStep != 0) {
            resumeTutorial();
        }
    }

    /**
     * This function add the fishes in the Layer.
     * All the fishes will be added with a random x,y co-ordinate and a random animation
     */
    private void addFishes(Layer allfishes) {
        // A null result adds no fish and leaves the layer empty.
        trainingFish = TFTrainingEventHandler.getInstance().getTrainingFishListAllNonTrained();

        if (trainingFish != null) {
            Iterator virtualItemSet = trainingFish.keySet().iterator();

            while (virtualItemSet.hasNext()) {
                StoreVirtualItem item = (StoreVirtualItem) virtualItemSet.next();
                // Each unit of the count becomes its own sprite, e.g. a count of 3 adds three fish
                // of the same item at different random points.
                int count = new Integer(trainingFish.get(item));
                // An item is skipped entirely unless frames "1", "2" and "3" all exist, since the
                // swim animation cycles frames 1 to 3.
                if (item != null && TextureManager.getInstance().isAllBitmapsExists(item, "1", "2", "3")) {
                    // add all the fishes for the current virtual item
                    for (int i = 0; i < count; i++) {
                        // add one fish with item image
                        Point startPoint = getRandomStartPoint();
                        // Each fish starts on frame "1" at its random start point.
                        FishSprite fish = new FishSprite(TextureManager.getInstance().getBitmap(item, "1"), startPoint.x, startPoint.y, 0f);
                        fish.setAnchor(0);
                        fish.setScale(1);
                        fish.virtualItem = item;

                        // The animation is built after the sprite exists because
                        // getRandomAnimation starts from the sprite's current position.
                        TranslateAnimation animation = getRandomAnimation(fish);
                        // start the animation
                        fish.startAnimation(animation);
                        allfishes.add(fish);
                    }
                }
            }
        }
    }

    /**
     * This method removes the trained fish from the tank,
     * marks it as trainable in the DB and claims it as a reward.
     * Updated the training event fish number on main screen
     */
    public void removeFishes(FishSprite fish) {
        // With a null item nothing is removed and no reward is claimed; only the notification text
        // is refreshed below.
        StoreVirtualItem item = fish.getVirtualItem();
        if (item != null) {
            fishLayer.remove(fish);

            // The handler marks the item as trainable before the reward is claimed, and the
            // claim's result decides whether the tank-full dialog is shown.
            TFTrainingEventHandler.getInstance().updateTraingingFishDataToTrainAble(item);

            int result = TapFishUtil.claimReward(item, false, true, false, false);

            int tricksNumber = 0;
            // The "numberOfTrickFish" custom attribute sets the limit; a missing, empty,
            // non-numeric or negative value ends up as 0, which keeps the general message.
            String trickFishSetting = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("numberOfTrickFish");
            if (trickFishSetting != null && trickFishSetting.length() > 0) {
                try {
                    tricksNumber = TapFishUtil.parseInt(trickFishSetting);
                } catch (NumberFormatException e) {
                    GapiLog.e("Invalid unique fish configuration", e);
                    tricksNumber = 0;
                }
            }

            if (tricksNumber < 0) tricksNumber = 0;

            // A result of 2 shows the inventory message; it switches to the trick-fish wording
            // when a positive limit has been reached, e.g. a limit of 5 and a unique training fish
            // counter of 5 in the current tank.
            if (result == 2) {
                String message = "Your Fish has been moved to the inventory. Either Your Tank is full or Maximum 25 different fish limit has reached.";
                if (tricksNumber != 0) {
                    int tempInt = TankManager.getInstance().getCurrentTank().getUniqueTrainingFishCounter();
                    if (tempInt >= tricksNumber) {
                        message = "Your fish has been moved to the inventory. Maximum " + tricksNumber + " different trainable fish are allowed in a tank.";
                    }
                }
            DialogManager.getInstance().show(message, "Tank Is Full!", "Ok", "", true, false, new DialogNotificationAdapter() {
                @Override
                public void onOk() {
                    DialogManager.getInstance().hide();
                }

            });
          }
        }
        // The refresh runs whether or not a fish was removed.
        if (trainingEventMainScreen != null)
            trainingEventMainScreen.updateTrainingNotificationText();
    }

    /** This method remove un-traibale fish from tank
     */
    public void removeUntrainedFish(FishSprite fish) {
        // The fish is removed and its untrained data deleted without claiming any reward.
        fishLayer.remove(fish);
        TFTrainingEventHandler.getInstance().deleteUntrainedFishData(fish.getVirtualItem());
        if (trainingEventMainScreen != null)
            trainingEventMainScreen.updateTrainingNotificationText();
    }

    /**
     * This function set the reference of TrainingEventMainScreen to it's local variable.
     */
    public void setTrainingEventMainReference(TrainingEventMainScreen trainingEventMainScreen) {
        this.trainingEventMainScreen = trainingEventMainScreen;
    }

    /**
     * This method returns a random point withint the tank.
     */
    private Point getRandomStartPoint() {
        Point randomPoint = new Point();
        Random random = new Random();
        // Tanks no larger than 320x240 use a smaller margin: width 320 gives x = nextInt(281) +
        // 70, i.e. 70 to 350; width 800 uses nextInt(661) + 70, i.e. 70 to 730. Math.abs keeps the
        // bound positive on very small tanks.
        if (width <= 320 && height <= 240) {
            randomPoint.x = random.nextInt(Math.abs(width - 40) + 1) + 70;
            randomPoint.y = random.nextInt(Math.abs(height - 40) + 1) + 70;
        } else {
            randomPoint.x = random.nextInt(Math.abs(width - 140) + 1) + 70;
            randomPoint.y = random.nextInt(Math.abs(height - 140) + 1) + 70;
        }
        return randomPoint;
    }

    /**
     * This method picks a random destination for the fish
     * and returns the moving animation towards it.
     */
    public TranslateAnimation getRandomAnimation(FishSprite fish) {
        Point start = new Point((int) fish.getCurrentX(), (int) fish.getCurrentY());
        Random random = new Random();
        int alternate, dirX, dirY;
        // 0 swims toward a side edge and 1 toward the bottom area; a fish within 25 px of the
        // bottom is always sent sideways.
        alternate = random.nextInt(2);
        if (start.y >= height - 25)
            alternate = 0;
        dirX = start.x;
        // The target y falls in 50 to height - 50, e.g. height 480 gives nextInt(381) + 50, i.e.
        // 50 to 430; a height of exactly 100 would make the bound 0, so 200 is used instead.
        int tempHeight = height - 100;
        if (tempHeight == 0) tempHeight = 200;
        dirY = random.nextInt(Math.abs(tempHeight) + 1) + 50;
        // The side target sits one bitmap width plus 20 px from an edge: with width 800 and a 60
        // px bitmap, direction 1 targets x = 720 and any other direction targets -80, which the
        // clamping below pulls back inside.
        if (alternate == 0) // side track...
        {
            Bitmap bmp = fish.getCurrentBitmap();
            int sideTrackX = 100;
            if (bmp != null)
                sideTrackX = bmp.getWidth() + 20;
            if (fish.getDirection() == 1)
                sideTrackX = width - sideTrackX;
            else
                sideTrackX = -sideTrackX;
            dirX = sideTrackX;
        } else if (alternate == 1) {
            dirY = (height - 25);
            dirY = dirY + random.nextInt(20);

            if (fish.getDirection() == 1)
                dirX = dirX + (random.nextInt(200) + 100);
            else
                dirX = dirX + (-(random.nextInt(200) + 100));
            int tempWidth = width - 150;
            if (tempWidth == 0) tempWidth = 200;

            // A target within 50 px of either side is redrawn inside the tank, e.g. width 800
            // gives tempWidth 650, so an x above 750 becomes 800 minus 100 to 750.
            if (dirX > width - 50)
                dirX = width - (random.nextInt(Math.abs(tempWidth) + 1) + 100);
            if (dirX < 50)
                dirX = random.nextInt(Math.abs(tempWidth) + 1) + 100;
        }
        // if destination point is out the bounding rect and the source point also out of the bounding rect
        // then put destination point near center...
        if (((dirX > width || dirX < 0) && (dirY > height || dirY < 0)) && ((start.x > width || start.x < 0) && (start.y > height || start.y < 0))) {
            dirX = (width / 2) + random.nextInt(50);
            dirY = (height / 2) + random.nextInt(50);
        }

        int minAngleInY = 50;
        int minAngleInX = 100;

        // Near-vertical moves are widened: with start (300, 100) and target (320, 400), the x gap
        // of 20 is below 50 and the y gap of 300 exceeds 100, so x becomes 370.
        if (Math.abs(Math.abs(start.x) - Math.abs(dirX)) < minAngleInY && Math.abs(Math.abs(start.y) - Math.abs(dirY)) > minAngleInX) {
            if (dirX > start.x)
                dirX += minAngleInY;
            else dirX -= minAngleInY;
        }

        int safeOffsetX = 100;
        int safeOffsetY = 100;
        Bitmap bmp = fish.getCurrentBitmap();
        if (bmp != null) {
            safeOffsetX = bmp.getWidth();
            safeOffsetY = bmp.getHeight();
        }

        // Out-of-range values are snapped to -1 or just past the far edge, so a value exactly on
        // an edge, such as x = width, is also caught by the checks below.
        if (dirX <= 0)
            dirX = -1;
        if (dirX >= width)
            dirX = width + 1;
        if (dirY <= 0)
            dirY = -1;
        if (dirY >= height)
            dirY = height + 1;

        // Coordinates beyond an edge are pulled back inside by the bitmap size plus a random
        // margin, e.g. x past the right edge becomes width minus the bitmap width minus 0 to 29;
        // the offsets are 100 when the fish has no bitmap.
        if (dirX <= 0) {
            dirX = random.nextInt(Math.abs(safeOffsetX) + 1) + 20;
        } else if (dirX > width) {
            dirX = width - (random.nextInt(30) + safeOffsetX);
        }
        if (dirY <= 0) {
            dirY = safeOffsetY + random.nextInt(30);
        } else if (dirY >= height) {
            dirY = height - (random.nextInt(30) + safeOffsetY);
        }
        TranslateAnimation animation = getMovingAnimation(fish, start.x, start.y, dirX, dirY);
        return animation;
    }

    /**
     * Return the moving animation
     */
    public TranslateAnimation getMovingAnimation(FishSprite fish, int startX, int startY, int endX, int endY) {
        // Direction 1 means moving left (start x greater than end x) and 0 otherwise; it is set
        // before the range check, so a retry through getRandomAnimation reads the new direction.
        fish.setDirection(startX > endX ? 1 : 0);
        TranslateAnimation animation = null;

        // For the tested pairs, such as both x values left of 0 or both y values above 0, no
        // animation is built here; getRandomAnimation is called again to draw a new destination.
        if ((startX < 0 && endX < 0) || (startX > width && endX > width) || (startY < 0 && endY < 0) || (startY > height && endY > width)) {
            animation = getRandomAnimation(fish);
        } else {
            animation = new TranslateAnimation(startX, startY, endX, endY);
            // The animation cycles frames 1 to 3 of the fish's item while it moves.
            animation.setBitmapFrames(TextureManager.getInstance().getBitmapFrames(fish.virtualItem, 1, 3));
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onStart(AnimationEvent anim) {
                }

                @Override
                public void onEnd(AnimationEvent anim) {
                    FishSprite fishSprite = (FishSprite) anim.getSprite();
                    fishSprite.setSpeed(1.0f);
                    fishSprite.startAnimation(getRandomAnimation(fishSprite));
                }

            });
            Random rand = new Random();
            // Frames change every 5 to 7 units, so fish of the same item do not flap in step.
            animation.setBitmapFrameChangeDuration(5 + rand.nextInt(3));
            animation.setSprite(fish);
            // update(0) applies the start position and first frame at once, before the next game
            // update.
            animation.update(0);
            fish.setSpeed(0.75f + rand.nextFloat() % 0.5f);

        }
        return animation;
    }

    /**
     * This is the touch listener when any fish in tank is clicked
     */
    @Override
    public boolean onTouchEvent(TouchEvent touchEvent) {
        // Only FishSprite registers this listener, in its constructor, so the cast holds for any
        // event delivered here.
        final FishSprite fish = (FishSprite) touchEvent.getSprite();
        if(!isPopUpOpened){
            isPopUpOpened = true;
            int tutorialStep = TFTrainingEventHandler.getInstance().getTutotialState();
            // A tutorial state of 7 or below means the tutorial is waiting for this first tap, so
            // progress 7 is logged and step 8 starts; later states open the normal method
            // selection with the main screen reference.
            if (tutorialStep <= 7) {
                TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte) 7));
                showTutorialStepEight(fish);
            } else {
                TrainingEventTrainingMethodSelection trainingEventTraining = new TrainingEventTrainingMethodSelection();
                trainingEventTraining.show(fish, this, trainingEventMainScreen);
            }
            // The fish is frozen and highlighted after its popup has been opened.
            selectFish(fish);
        }
        // The touch counts as handled even when a popup is already open and the tap is ignored.
        return true;
    }

    /**
     * Tutorial Step 8
     */
    private void showTutorialStepEight(final FishSprite fish) {
        // show the pop up with advatanges of training the fish
        showTutorialStep(8);
        // Pressing OK on the intro logs progress 8 and moves straight to step 9 for the same fish.
        TrainingEventTutorialIntro trainingEventTutorialIntro = new TrainingEventTutorialIntro();
        trainingEventTutorialIntro.show(new DialogNotificationAdapter() {
            @Override
            public void onOk() {
                TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte) 8));
                showTutorialStepNine(fish);
            }
        });
    }

    /**
     * Tutorial Step 9
     */
    private void showTutorialStepNine(FishSprite fish) {
        // now show the option pop up
        showTutorialStep(9);
        // Storing state 9 lets a later showTutorial record step 9, so a reload reopens the method
        // selection.
        TFTrainingEventHandler.getInstance().setTutotialStateWithDB(9);
        TrainingEventTrainingMethodSelection trainingEventTrainingMethodSelection = new TrainingEventTrainingMethodSelection();
        trainingEventTrainingMethodSelection.show(fish, this);
    }

    /**
     * This method will set the selected bitmap for the fish
     */
    private void selectFish(FishSprite fish) {
        // The fish is pinned at the position it is drawn at and its animation dropped, so it stops
        // where it was tapped and the onEnd chain does not start another move.
        fish.setPosition(fish.getCurrentX(), fish.getCurrentY());
        fish.setAnimation(null);
        fish.setSelectedBitmap();
    }

    public TrainingEventMainScreen getTrainingEventMainScreen() {
        return trainingEventMainScreen;
    }

    /**
     * This function is called when the pop up of training is closed,
     * so that some other popup/intro can be opened.
     */
    public void popupClosed() {
        // Taps on fish stay ignored until a popup calls this.
        isPopUpOpened = false;
    }

    /**
     * Class FishSprite to represent a fish drawable object
     */
    public class FishSprite extends Sprite {
        public FishSprite(Bitmap bmp, float x, float y, float z) {
            super(bmp, x, y, z);
            // Registering the tank here is what sends taps on every fish to onTouchEvent.
            setTouchListener(TrainingEventTrainingTank.this);
        }

        public StoreVirtualItem virtualItem = null;

        public StoreVirtualItem getVirtualItem() {
            return virtualItem;
        }

        public void setSelectedBitmap() {
            if (virtualItem != null) {
                // The selected bitmap is registered with the main screen for clearing, and
                // update(0) shows it at once.
                Bitmap bmp = TextureManager.getInstance().getBitmap(virtualItem, "selected");
                if (trainingEventMainScreen != null)
                    trainingEventMainScreen.addBitmapToBeCleared(bmp);
                setBitmap(bmp);
                this.update(0);
            }
        }

        public void setNormalBitmap() {
            if (virtualItem != null) {
                // Restores frame "1", the same image the fish starts with in addFishes.
                setBitmap(TextureManager.getInstance().getBitmap(virtualItem, "1"));
                GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
                    @Override
                    public void onCycleCompletion() {
                    }
                });
            }
        }
    }
}
