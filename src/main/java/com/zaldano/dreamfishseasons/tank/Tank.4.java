package com.zaldano.dreamfishseasons.tank;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.text.Text;

import java.util.ArrayList;
import java.util.Random;

public class Tank {

    protected int tankId = 0;

    private String name = "Tank 1";

    private int backgroundID = 0;

    private long lastLoveTime = 0;

    private long lastTappedTime = 0;

    private int isLocked = 0;

    protected TextureManager textureManager = null;

    private Sprite backgroundSprite = null;

    private Sprite water = null;

    private TranslateAnimation waterAnimation = null;

    private boolean isFoodBrickExists = false;

    private FoodBrick foodBrick = null;

    private ArrayList<Text> textListToRemove = null;

    private ArrayList<Fish> adultsToSellList = null;

    private Layer textLayer = null;
    private Layer gameLayer = null;
    private Layer fishLayer = null;
    private Layer clamLayer = null;
    private Layer subLayer = null;

    public ArrayList<StoreVirtualItem> fishTypes = null;

    private int sellingFishAmount = 0;

    private ArrayList<StoreVirtualItem> fishVirtualItemsToRecycle = null;

    public StoreVirtualItem backgroundVirtualItem = null;

    private DirtManager dirtManager;

    /**
     * Both buttons only close the dialog.
     */
    private DialogNotification pointerClick = new DialogNotification() {
        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };

    /**
     * Every callback is empty, so the no-currency dialog just closes with no follow-up.
     */
    DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
        @Override
        public void onOk() {

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onClose() {

        }
    };

    /**
     * Gathers the sellable adults and their total into adultsToSellList and sellingFishAmount,
     * then asks for confirmation. No fish is removed here. Returns false when the tank is locked
     * (isLocked() == 1) or holds no adults.
     */
    public boolean sellAllAdultFish() {
        if (isLocked() == 1) {
            FishPopup.getInstance().hide();
            DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"), null, null, null, true, false, this.pointerClick);
            return false;
        } else {
            // Reset before counting so a repeated call never adds to the previous offer.
            this.adultsToSellList.clear();
            this.sellingFishAmount = 0;

            int tankHappiness = getTankHappiness();

            for (GameHandler gameHandler : fishLayer.getChildren()) {

                if (gameHandler instanceof Fish) {
                    Fish fish = (Fish) gameHandler;
                    // Only non-bubble fish aged 100 or more that are not in state 2 (what
                    // getAllDeadFishes treats as dead) are counted.
                    if (fish.isBubbleFish() == 0 && fish.getAge() >= 100 && fish.fishState != 2) {
                        this.adultsToSellList.add(fish);

                        int bonus = 0;

                        //tank happiness
                        if (tankHappiness >= 80 && tankHappiness <= 89) {
                            // Happiness 80 to 89 adds 10% of the fish's price and 90 to 100 adds
                            // 20%, truncated to int. A 250-coin fish at happiness 95 counts as 250
                            // + 50 = 300. Below 80 there is no bonus.
                            bonus = (int) ((fish.getCurrentPrice() * 10) / 100);
                        } else if (tankHappiness >= 90 && tankHappiness <= 100) {
                            bonus = (int) ((fish.getCurrentPrice() * 20) / 100);
                        }

                        this.sellingFishAmount += fish.getCurrentPrice() + bonus;
                    }
                }
            }

            if (this.adultsToSellList.size() == 0) {
                DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_sell_no_adult_fish"), null, null, null, true, false, this.pointerClick);
                this.sellingFishAmount = 0;
                return false;
            }

            String str = GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part1");
            str = new StringBuilder(String.valueOf(str)).append(" ").append(this.adultsToSellList.size()).append(" ").toString();
            str = new StringBuilder(String.valueOf(str)).append(GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part2")).toString();

            // The cut is truncated toward zero before it is subtracted, so the seller keeps the
            // rounding. A total of 1001 loses 150 and shows 851.
            this.sellingFishAmount -= (int) (this.sellingFishAmount * 0.15f);   // 15% less than actual price received
            str = new StringBuilder(String.valueOf(str)).append(" ").append(this.sellingFishAmount).append(" ").toString();
            str = new StringBuilder(String.valueOf(str)).append(GapiConfig.getInstance().getMsgById("tank_sell_adult_fish_part3")).toString();

            DialogManager.getInstance().show(str, null, null, null, true, true, this.pointerClick1);
            return true;
        }
    }

    public void setTankId(int tbTankId) {
        this.tankId = tbTankId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundID() {
        return backgroundID;
    }

    public void setBackgroundID(int background) {
        this.backgroundID = background;
    }

    public long getLastCleanTime() {
        return dirtManager.getLastCleanTime();
    }

    public void setLastCleanTime(long lastCleanTime) {
        dirtManager.setLastCleanTime(lastCleanTime);
    }

    public long getLastLoveTime() {
        return lastLoveTime;
    }

    public void setLastLoveTime(long lastLoveTime) {
        this.lastLoveTime = lastLoveTime;
    }

    public long getLastTappedTime() {
        return lastTappedTime;
    }

    public void setLastTappedTime(long lastTappedTime) {
        this.lastTappedTime = lastTappedTime;
    }

    public int isLocked() {
        return isLocked;
    }

    public void setLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public void addInTextLayer(Text text) {
        textLayer.add(text);
    }

    /**
     * Only queues the text; it stays in textLayer until removeFromTextLayer() with no arguments
     * drains the queue.
     */
    public void removeFromTextLayer(Text text) {
        textListToRemove.add(text);
    }

    /**
     * Removes every queued text and empties the queue.
     */
    public void removeFromTextLayer() {
        for (Text text : textListToRemove) {
            textLayer.remove(text);
        }
        textListToRemove.clear();
    }

    /**
     * Each call returns a new local placeholder item with fixed store, category and item ids.
     */
    public StoreVirtualItem getDummyBackgroundItem() {
        StoreVirtualItem lItem = new StoreVirtualItem();
        lItem.setVisible_id("319");
        lItem.setCategory(new StoreCategoryModel());
        lItem.getCategory().setVisible_id("81");
        lItem.getCategory().setStore(new StoreModel());
        lItem.getCategory().getStore().setVisible_id("1");
        lItem.setLocal(true);

        return lItem;
    }

    public void AddInFishLayer(Fish fish) {
        Log.i("fishName", "fishName1 : " + fish.getName());
        fishLayer.add(fish);
    }

    public void AddInGameLayer(Sprite sprite) {
        gameLayer.add(sprite);
    }

    public void AddInGameLayer(Sprite sprite, int z) {
        gameLayer.add(sprite, z);
    }

    public void AddInClamLayer(Sprite sprite) {
        clamLayer.add(sprite);
    }

    public void AddInSubLayer(Sprite sprite) {
        subLayer.add(sprite);
    }

    /**
     * Feeds every fish not in state 2, hungry or not. Runs only while a food brick exists and has
     * time left.
     */
    public void fedAllHungryFish() {

        StringBuilder strIds = new StringBuilder();
        String lStrComma = ",";
        TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();

        if (isFoodBrickExists && foodBrick != null) {

            if (foodBrick.getRemainingTime() > 0) {
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                // The feed time is pushed past now by the brick's remaining time, so fish stay fed
                // until the brick runs out.
                long time = currentTime + foodBrick.getRemainingTime();

                ArrayList<GameHandler> children = fishLayer.getChildren();

                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        // Every fishLayer child is cast to Fish, so that layer must hold nothing
                        // else or this throws.
                        Fish lFish = (Fish) children.get(i);
                        if (lFish.fishState != 2) {
                            lFish.setLastFeedTime(time);

                            strIds.append(lFish.getPrimaryKey());
                            strIds.append(lStrComma);

                            // Feeding also resets state to 0, restarts an animation and logs a
                            // feed-fish quest action per fish.
                            lFish.fishState = 0;
                            lFish.startAnimation(FishAnimation.getInstance().getRandomAnimation(lFish));

                            String str = new StringBuilder(String.valueOf(lFish.getStoreId()))
                                    .append("-").append(lFish.getCategoryId()).append("-")
                                    .append(lFish.getVirtualItemId()).toString();
                            TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFeedFish, str);

                            getTankHappiness();
                        }
                    }
                }


                // Each id is followed by a comma, so the last one is trimmed. Keys 12 and 15
                // become "12,15" for the single database update.
                if (strIds.length() > 0) {
                    if (strIds.charAt(strIds.length() - 1) == ',') {
                        strIds.setLength(strIds.length() - 1);
                    }

                    tapFishDataHelper.updateFedTimeOfAllFish(strIds, time);
                }

            }
        }
    }

    /**
     * Returns a copy, so callers can iterate while the layer changes. Returns an empty list when
     * there is no fish layer.
     */
    public ArrayList<? extends GameHandler> getAllFishes() {
        if (fishLayer != null) {
            return new ArrayList<GameHandler>(fishLayer.getChildren());
        } else {
            return new ArrayList<GameHandler>();
        }
    }

    public ArrayList<Fish> getAllDeadFishes() {
        ArrayList<Fish> deadFishes = new ArrayList<Fish>();
        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState == 2) {
                deadFishes.add(fish);
            }
        }
        return deadFishes;
    }

    public ArrayList<Fish> getAllAliveFishes() {
        ArrayList<Fish> aliveFishes = new ArrayList<Fish>();
        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState != 2) {
                aliveFishes.add(fish);
            }
        }
        return aliveFishes;
    }


    /**
     * Unlike getAllAliveFishes, this count leaves out bubble fish.
     */
    public int getAllAliveFishesCount() {
        int count = 0;

        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState != 2 && fish.isBubbleFish() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Like fedAllHungryFish but limited to states 0 and 1. It changes only the feed time, with no
     * state, animation or quest update.
     */
    public void fedAllHungryFishOnFoodBrick() {

        StringBuilder strIds = new StringBuilder();
        String lStrComma = ",";
        TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();

        if (isFoodBrickExists && foodBrick != null) {

            if (foodBrick.getRemainingTime() > 0) {
                long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                long time = currentTime + foodBrick.getRemainingTime();

                for (GameHandler gameHandler : fishLayer.getChildren()) {
                    Fish lFish = (Fish) gameHandler;
                    if (lFish.fishState == 0 || lFish.fishState == 1) {
                        lFish.setLastFeedTime(time);

                        strIds.append(lFish.getPrimaryKey());
                        strIds.append(lStrComma);
                    }
                }

                if (strIds.length() > 0) {

                    if (strIds.charAt(strIds.length() - 1) == ',') {
                        strIds.setLength(strIds.length() - 1);
                    }

                    tapFishDataHelper.updateFedTimeOfAllFish(strIds, time);
                }
            }
        }
    }

    /**
     * Does nothing without a background sprite. The water sprite and animation are updated only
     * when they exist.
     */
    public void addBackground() {
        if (backgroundSprite != null) {
            Bitmap backgroundBitmap = textureManager.getNonCachedBitmap(backgroundVirtualItem, "default");
            backgroundSprite.setBitmap(backgroundBitmap);
            // stretch the background over the whole screen
            backgroundSprite.setScaleX(GameUIManager.screenWidth / backgroundBitmap.getWidth());
            backgroundSprite.setScaleY(GameUIManager.screenHeight / backgroundBitmap.getHeight());

            Bitmap topWaterBitmap = textureManager.getBitmap("wateranimaion01");
            ArrayList<Bitmap> frames = textureManager.getBitmapFrames("wateranimaion");
            if (water != null) {
                water.setBitmap(topWaterBitmap);
            }
            if (waterAnimation != null) {
                waterAnimation.setBitmapFrames(frames);
            }
        }
    }

    public void removeBackground() {
        if (backgroundSprite != null) {
            TextureManager.getInstance().unRegisterBitmap(backgroundSprite.getBitmap());
        }
    }

    public int getHungryFishCount() {
        int count = 0;

        for (GameHandler gameHandler : fishLayer.getChildren()) {
            Fish fish = (Fish) gameHandler;
            if (fish.fishState == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Sums happiness over Plant children of gameLayer, or 0 when there are none.
     */
    public int getAllPlantHappiness() {
        int plantHappiness = 0;
        for (GameHandler gameHandler : gameLayer.getChildren()) {
            if (gameHandler instanceof Plant) {
                try {
                    plantHappiness += ((Plant) gameHandler).getHappiness();
                } catch (ClassCastException e) {
                    GapiLog.e("getAllPlantHappiness(Tank)", e);
                }
            }
        }
        return plantHappiness;
    }

    /**
     * Sums happiness over Decoration children of gameLayer, or 0 when there are none.
     */
    public int getAllDecorationHappiness() {
        int decorationHappiness = 0;
        for (GameHandler gameHandler : gameLayer.getChildren()) {
            if (gameHandler instanceof Decoration) {
                try {
                    decorationHappiness += ((Decoration) gameHandler).getHappiness();
                } catch (ClassCastException e) {
                    GapiLog.e("getAllDecorationHappiness(Tank)", e);
                }
            }
        }
        return decorationHappiness;
    }

    protected Point getRandomStartPoint() {
        Random random = new Random();
        Point position = new Point();
        // Keeps the point 80 pixels from the left or top edge and about 20 from the far edge. On
        // an 800-wide screen x falls between 80 and just under 780.
        position.x = (int) (Math.abs(random.nextInt()) % (GameUIManager.screenWidth - 100.0F) + 80.0F);
        position.y = (int) (Math.abs(random.nextInt()) % (GameUIManager.screenHeight - 100.0F) + 80.0F);
        return position;
    }

    public void reviveAll() {

        // One buck revives every dead fish at once. It is charged even when no fish is dead.
        if (UserManager.getInstance().isEnoughBucks(1)) {
            ArrayList<Fish> fishesToRevive = getAllDeadFishes();

            for (Fish fish : fishesToRevive) {

                // Shifts the birth time so the fish keeps the age gap it had between birth and its
                // last feed, plus 252000. Birth 1000 and last feed 5000 give a gap of 256000, so
                // the new birth is now - 256000.
                long aTimeToAlive = (fish.getLastFeedTime() - fish.getBirthTime()) + 252000L;
                fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - aTimeToAlive);
                fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());

                fish.setNormalBitmap();
                fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));

                fish.fishState = 0;
                fish.setyFlip(1);
                fish.setPaint(null);

                // With a food brick, the feed time set just above is replaced by now plus the
                // brick's remaining time, as for fed fish.
                if (isFoodBrickExists && foodBrick != null) {
                    fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + foodBrick.getRemainingTime());
                }

                TapFishDataHelper.getInstance().updateFish(fish);
            }

            FlurryHandler.logFlurryEventBucksSpent("FLURRY_EVENT_BUY_FishRevive", "1");
            // The balance changes first and updateUser() then stores it. Keep this order.
            UserManager.getInstance().updateGameBucks(-1L);
            UserManager.getInstance().updateUser();
            fishesToRevive.clear();

            TransparentDialog.getInstance().hide();

            if (EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null) {
                if (!SocialManager.getInstance().neighborShowing) {

                    // The event download is posted to the main thread, and only while no
                    // neighbor's tank is shown.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TankManager.getInstance().getCurrentTank().downloadEventOneParentFishes();
                        }
                    });
                }
            }
        } else {
            // Without enough bucks nothing is revived; the user sees red text and the no-currency
            // dialog.
            AnimationsManager animationManager = new AnimationsManager();
            animationManager.showTextAnimation(
                    GapiConfig.getInstance().getMsgById("not_enough_bucks"),
                    GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
                    GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F - 50.0F,
                    20, Color.RED);


            TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
            TransparentDialog.getInstance().hide();
        }
    }


    public void clearAllDeadFishes() {
        ArrayList<Fish> fishesToReomve = getAllDeadFishes();

        for (Fish fish : fishesToReomve) {

            // When this is the last fish of its type, the type leaves fishTypes and its item is
            // queued for recycling.
            if (getExistingFishCount(fish.getVirtualItem()) <= 1) {
                fishVirtualItemsToRecycle.add(fish.getVirtualItem());
                removeFishTypeFromTank(fish.getVirtualItem());
            }

            fishLayer.remove(fish);
            TapFishDataHelper.getInstance().deleteFish(fish);
        }
        fishesToReomve.clear();
        // Recycling runs only after the game thread finishes its current cycle, not during this
        // call.
        GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {

            @Override
            public void onCycleCompletion() {
                recycleAllNonUsesFish();
            }
        });
        TransparentDialog.getInstance().hide();

        // The tutorial bubble fish check runs only for an active event of version 5.
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
            BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
        }

    }

    /**
     * isEvolved must not be null, since equalsIgnoreCase is called on it. Returns null when the
     * type cap refuses the fish or when addFishInTank returns null.
     */
    public Fish addFish(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, boolean isBoughtFromStore, String isEvolved) {


        if (isBubbleFish && isEvolved.equalsIgnoreCase("S")) {
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                    && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())
                    && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {

                BubbleFishEvent bubbflishce = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
                if (checkForDuplicate(bubbflishce.getBubbleFishToRemove())) {
                    // Under an active version-5 event, an evolved bubble fish of a new type is
                    // refused once the tank has 25 distinct types. The method then returns null
                    // and nothing is added.
                    if (fishTypes.size() >= 25 && !fishTypes.contains(fishItem)) {
                        AnimationsManager animationManager = new AnimationsManager();
                        animationManager.showTextAnimation(
                                GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message"),
                                GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
                                GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F - 50.0F,
                                20, Color.RED);
                        return null;
                    }
                }
            }

        }

        Fish fish = this.addFishInTank(fishItem, x, y, hatched, isBubbleFish, null, isBoughtFromStore);

        if (fish == null) {
            return null;
        }

        if (isEvolved.equalsIgnoreCase("S")) {
            // Fish added with isEvolved "S" start hidden.
            fish.setVisible(false);
            if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                    && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
                // Under a version-5 event an "S" fish is cast to BubbleFish, so addFishInTank must
                // have created one.
                BubbleFish bubfish = (BubbleFish) fish;

                if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                        && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
                    BubbleFishEvent bubfishhspes = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
                    // The fish swims opposite to the event's evolved-fish direction: 0 gives 1,
                    // anything else gives 0.
                    if (bubfishhspes.getEvolvedFishDirection() == 0) {
                        bubfish.setDirection(1);
                    } else {
                        bubfish.setDirection(0);
                    }
                }

            }
        }

        return fish;
    }

}
