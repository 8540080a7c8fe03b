/*
 * Runs one deep-dive session. The constructor builds the scenery, submarine, reward, monster,
 * smoke, sonar, bubble and item-drop layers and registers them with a DeepDiveModelManager, which
 * update and onDraw advance and draw. initializeDeepDiveLevel restores progress from the active
 * DeepDiveEvent. manageObjectsMovement then acts as a per-tick state machine: it counts each
 * reward the submarine reports, picks the next weighted-random artifact or sonar collectible, may
 * schedule the monster, and writes progress to the single "deep_dive_level_detail" tuple. When the
 * submarine stops at centre with a popup requested, a popup is built on the main thread and
 * isPopupShown freezes most of the scene until setShowPopup is called. Flee and return-home
 * branches reverse the scenery, drop items and finalize the event once; currency and reward-slot
 * views are updated by posting to the main thread.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager2;
import com.zaldano.bean.SpriteSheetData;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveVIReward;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveParallaxCoral;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.CollectibleItem;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.GameHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TFDeepDiveManager implements GameHandler {

    /**
     * Owns every layer registered in the constructor; update and onDraw delegate to it, apart from
     * the monster-only path while a popup is shown.
     */
    private DeepDiveModelManager modelManager = new DeepDiveModelManager();
    /**
     * Per-level monster chances of the current target collection, indexed by diveLevel; its size
     * also caps how far diveLevel can advance. Null until populateMonsterApperenceProbabilityArray
     * finds a matching collection.
     */
    ArrayList<Float> monsterProbabilities = null;
    private TFDeepDiveBackgroundSprite backgroundSprite = null;
    private TFDeepDiveParallaxCoral frontParallaxSprite = null;
    private TFDeepDiveParallaxCoral backParallaxSprite = null;
    private TFDeepDiveSubmarineSprite submarineSprite = null;
    private TFDeepDiveRewardsSprite rewardsSprite = null;
    private TFDeepDiveMonsterSprite monsterSprite = null;
    private TFDeepDiveSmokeLayer smokeLayer = null;
    private TFDeepDiveSonarEffect sonarEffect = null;
    private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;
    private TFDeepDiveDropItemsAnimationlayer dropItemAnimation = null;
    private TFDeepDiveSonarPopup deepDiveSonarPopup = null;
    private TFDeepDiveLevelCompletePopup deepDiveLevelCompletePopup = null;
    private TFDeepDiveOptionPopup deepDiveOptionPopup = null;
    /**
     * When true, saveRewardsToDatabase still updates the tuple flags but appends no reward
     * entries.
     */
    private boolean dontAddRewardsToDBAnyMore = false;
    /**
     * Popup request, raised after each pair of rewards, on a monster, on restore, or at the tenth
     * reward; manageObjectsMovement acts on it once the submarine reaches centre.
     */
    private boolean showPopup = false;
    /**
     * Cleared by showPopup() so the centre check cannot build a second popup while one is pending;
     * setShowPopup restores it.
     */
    private boolean showPopupOnce = true;
    // volatile: the dive thread spins on it while a popup closed on the main thread is open
    private volatile boolean isPopupShown = false;
    /**
     * Set when the scheduled monster appears; it changes which rewards are persisted and keeps the
     * monster drawn while a popup is up.
     */
    private boolean monsterFound = false;
    /**
     * Super dive: the submarine keeps collecting until ten rewards instead of stopping after each
     * pair, its first reward is charged, and every reward is persisted on its own.
     */
    private boolean isPaidDive = false;
    /**
     * Set by the popup through isSubmarineFleeFree(boolean); it routes the tick into the flee
     * branch, which keeps one reward and drops the rest.
     */
    private boolean isSubmarineFleeFree = false;
    private boolean isSonarActive = false;
    /**
     * Set through setSubmarineGoingHome or setDiveComplete; it sends the tick into the return-home
     * branch.
     */
    private boolean isSubmarineGoingHome = false;
    /**
     * Guards the one-time finalization in the return-home branch, and makes saveRewardsToDatabase
     * mark the dive complete and reset the level to 0.
     */
    private boolean isGameSuccessfullyCompleted = false;
    /**
     * Ensures the flee branch picks its kept index and starts the drop animation only once.
     */
    private boolean startAnimationForOnce = true;
    private boolean isDiveComplete = false;
    /**
     * Mirrors the event's "popup open" flag. While it is true, the centre check pauses the scene
     * but does not build a new popup.
     */
    private boolean isAnyPopupOpen = false;
    /**
     * False after every odd reward and true after every pair; it is stored in the tuple so the
     * pairing survives a restore.
     */
    private boolean isRewardCountEven = true;

    /**
     * Static, so it is shared by all instances. If it is set, the first reward of a paid dive
     * marks the free dive as taken instead of charging currency, and the flag is then cleared.
     */
    private static boolean isFreeSuperDiveSelected = false;

    private static final int NO_MOVEMENT = -1;

    /**
     * Zero-based level. It selects the level-wise item list (diveLevel+1) and the monster chance,
     * and advances after each pair up to monsterProbabilities.size()-1.
     */
    private int diveLevel = 0;
    /**
     * Counts the ticks the submarine has waited at centre; it is compared with
     * rewardCollectionDelay before the submarine is sent out again.
     */
    private int delayForSonar = 0;
    /**
     * Rewards collected this dive. Its parity drives popups and level changes, 10 ends a paid
     * dive, and rewardCount-1 is the reward slot filled in the panel.
     */
    private int rewardCount = 0;
    /**
     * Screen-height scale for the scroll speeds; for example, a 960 px tall screen gives 960/480 =
     * 2.0.
     */
    private float incrementCount = 0;
    /**
     * Which monster appears. It starts from the sprite's own value and can be replaced by the
     * persisted one on restore.
     */
    private int monsterNumber = 0;
    /**
     * Ticks spent in the flee branch before the drop animation starts; the animation begins on the
     * fourth tick, when this reaches 3.
     */
    private int delayInDropItemAnimation = 0;

    /**
     * Reward count plus one at which the monster appears. -1 means none is scheduled, and
     * rewardCount can never equal -2.
     */
    private int monsterAppearAtLevel = -1;
    private boolean showSmoke = false;

    /**
     * Rewards of this dive in the order they were collected. The flee index and the last one or
     * two entries persisted by saveRewardsToDatabase refer to this order.
     */
    private ArrayList<Artifact> obtainedRewards = new ArrayList<Artifact>();
    /**
     * The artifact credited on the next reward when the sonar is off; it is re-rolled after each
     * reward.
     */
    private CollectibleItem randomArtifcat;
    /**
     * The collectible credited on the next reward when the sonar is on.
     */
    private Collectible randomCollectible;
    /**
     * Index of the single reward kept on a flee; -1 until chosen, and stored on the event at
     * finalization.
     */
    private int fleeRandomIndex = -1;

    private LinearLayout topPannel;
    private LinearLayout rewardsLinearLayout;
    /**
     * Speed multipliers: the first drives the background and front coral, the second the back
     * coral. setDiveSpeed replaces them.
     */
    private int incrementCount1 = 200;
    private int incrementCount2 = 286;

    /**
     * Millisecond timestamp from setTimeStartOfDive; -1 until it is set.
     */
    private long timeStartOfDive = -1;
    /**
     * Ticks the submarine waits at centre before moving on; calculateDiveSpeed tunes it from the
     * measured time.
     */
    private int rewardCollectionDelay = 35;
    /**
     * Dive times above this many ms shorten the wait to 1 tick.
     */
    private final int MAX_REWARD_COLLECTION_TIME = 3300;
    /**
     * Dive times from 2000 up to this many ms set a 60-tick wait.
     */
    private final int MIN_REWARD_COLLECTION_TIME = 2500;
    private boolean hasCalculatedDiveSpeed = false;

    /**
     * Frames parsed from the raw deep_dive_sprite JSON by populateSpriteSheetData; a frame stays
     * null if parsing fails before it is read.
     */
    private SpriteSheetData backgroundSpriteData;
    private SpriteSheetData[] backParallaxSpriteData = new SpriteSheetData[3];
    private SpriteSheetData[] frontParallaxSpriteData = new SpriteSheetData[3];
    private SpriteSheetData defaultsubmarineData;
    private SpriteSheetData supersubmarineData;
    private SpriteSheetData submarineCenterLightData;
    private SpriteSheetData submarineWindowLightData;
    private SpriteSheetData rewardsSpriteData;
    /**
     * Atlas bitmap. onDestroy does not release it; recycleDeepDiveSprite does.
     */
    private Bitmap deepDiveSprite;

    /**
     * Static unload flag shared by every instance and read or written only through its static
     * accessors.
     */
    private static boolean isUnloadInProgress = false;

    public TFDeepDiveManager() {
        // Example: on a 480 px screen this is 1.0, so the starting speeds below are 200 and 286.
        incrementCount  = GameUIManager.screenHeight/ (float) 480;

        // Fills the frame arrays handed to the parallax layers just below, so it must run before
        // they are built.
        populateSpriteSheetData();

        deepDiveSprite = TextureManager2.getInstance().getBitmap("deep_dive_sprite");

        backgroundSprite = new TFDeepDiveBackgroundSprite(0,0,1.0f,this);
        backgroundSprite.setAninmationSpeed(incrementCount*incrementCount1);
        // The front layer receives backParallaxSpriteData and the back layer
        // frontParallaxSpriteData; the two getters near the end return the arrays in the same
        // pairing.
        frontParallaxSprite = new TFDeepDiveParallaxCoral(0,0,1.0f,backParallaxSpriteData,this);
        frontParallaxSprite.setAninmationSpeed(incrementCount*incrementCount1);
        backParallaxSprite = new TFDeepDiveParallaxCoral(0,0,1.0f,frontParallaxSpriteData,this);
        backParallaxSprite.setAninmationSpeed(incrementCount*incrementCount2);
        submarineSprite = new TFDeepDiveSubmarineSprite(TextureManager2.getInstance().getBitmap("defaultsubmarine1"),0,0,1.0f,this);
        sonarEffect = new TFDeepDiveSonarEffect(TextureManager2.getInstance().getBitmap("icon"),0,0,1.0f);
        rewardsSprite = new TFDeepDiveRewardsSprite(0,0,1.0f,this);

        // The monster starts at the bottom-right corner, at full screen width and height.
        int monsterX = (int) GameUIManager.screenWidth;
        int monsterY = (int) GameUIManager.screenHeight;
        monsterSprite = new TFDeepDiveMonsterSprite(TextureManager2.getInstance().getBitmap("icon"),monsterX,monsterY,1.0f);
        // This value can be overwritten by the persisted monster in initializeDeepDiveLevel.
        monsterNumber = monsterSprite.getMonsterNumber();

        // Smoke is anchored to the submarine's centre as it is at construction.
        smokeLayer = new TFDeepDiveSmokeLayer(submarineSprite.getShipCenterX(),submarineSprite.getShipCenterY());
        bubbleAnimationLayer = new TFDeepDiveBubbleAnimationLayer();
        dropItemAnimation = new TFDeepDiveDropItemsAnimationlayer();

        // Every layer is registered here; nothing outside this list is stepped or drawn by the
        // model manager.
        modelManager.add(backgroundSprite);
        modelManager.add(frontParallaxSprite);
        modelManager.add(backParallaxSprite);
        modelManager.add(sonarEffect);
        modelManager.add(rewardsSprite);
        modelManager.add(dropItemAnimation);
        modelManager.add(submarineSprite);
        modelManager.add(monsterSprite);
        modelManager.add(smokeLayer);
        modelManager.add(bubbleAnimationLayer);

        // Each new manager resets the "DeepDivePoints" preference to 0.
        TFPreferencesManager.getDefaultSharedPreferences().putInteger("DeepDivePoints", 0);

        // Removes tank dirt and starts a non-repeating bubble animation that is not at the main
        // tank.
        createBubbleAnimation(true, false);
    }

    /**
     * Replaces the constructor speeds with slower ones: free 10/13, paid 15/20. With
     * incrementCount 2.0, a free dive scrolls at 20 and 26 and a paid dive at 30 and 40.
     * isPaidDive must already be restored when this runs.
     */
    public void setDiveSpeed(){
        if(!getIspaidRun()){
            incrementCount1 = 10;
            incrementCount2 = 13;
        }else{
            incrementCount1 = 15;
            incrementCount2 = 20;
        }
        backgroundSprite.setAninmationSpeed(incrementCount*incrementCount1);
        frontParallaxSprite.setAninmationSpeed(incrementCount*incrementCount1);
        backParallaxSprite.setAninmationSpeed(incrementCount*incrementCount2);
    }

    /**
     * Restores the dive from the active DeepDiveEvent: level, monster, popup state and reward
     * count. It then picks the next reward and sets the scroll speed.
     */
    public void initializeDeepDiveLevel() {
        int collectionNo = 0;

        if (EventHandler.getInstance() != null) {
            DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
            if (activeEvent != null) {
                // A finished dive sends the submarine home and returns early, skipping the
                // artifact pick and setDiveSpeed.
                if(activeEvent.isDiveComplete()){
                    submarineSprite.returnToMainTank();
                    return ;
                }

                collectionNo = activeEvent.getCollectionNo();
                diveLevel = activeEvent.getDiveLevellNo();
                isDiveComplete = activeEvent.isDiveComplete();
                monsterFound = activeEvent.isMonsterFound();
                monsterNumber = activeEvent.getMonsterNumber();
                isAnyPopupOpen = activeEvent.isAnyPopupOpen();
                ArrayList<Artifact> pendingArtifacts = activeEvent.getPendingDiveRewards();

                // After a monster, the rewards come from the event's current list, else from the
                // tuple at index 0, else from the pending artifacts in order.
                if(monsterFound) {
                    showPopup = true;
                    EventState eventState = EventHandler.getInstance().getCurrentEventState();
                    if (eventState != null) {
                        DeepDiveLevelDetailTable stateTable = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
                        if (!stateTable.isEmpty()) {

                            DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = stateTable.get(0);
                            if (tuple != null) {
                                obtainedRewards = activeEvent.getCurrentDiveRewards();

                                if (obtainedRewards.size() <= 0) {
                                    activeEvent.loadCurrentDiveRewards(tuple);
                                    obtainedRewards = activeEvent.getCurrentDiveRewards();
                                }

                                if (obtainedRewards.size() <= 0) {
                                    for (int i = 0; i < pendingArtifacts.size(); i++) {
                                        obtainedRewards.add(pendingArtifacts.get(i));
                                    }
                                }
                                rewardCount = obtainedRewards.size();
                            }
                        }
                    }

                }

                // Pending rewards take priority for the count and are then cleared on the event,
                // so a later restore does not count them again.
                if(pendingArtifacts != null && pendingArtifacts.size() > 0) {
                    if(diveLevel >= 0) {
                        rewardCount = pendingArtifacts.size();
                        activeEvent.getPendingDiveRewards().clear();
                    }
                }else {
                    // Without pending rewards, the persisted current count is used when it is
                    // positive.
                    if (activeEvent.getCurrentDiveRewardCount() > 0) {
                        rewardCount = activeEvent.getCurrentDiveRewardCount();
                    }
                }

                // populateMonsterApperenceProbabilityArray loads the list only when the collection
                // number is within range, so an out-of-range number leaves the previous list.
                populateMonsterApperenceProbabilityArray(activeEvent.getCollectionNo());

                isSonarActive = activeEvent.isSonarActive();
                // When the sonar is on, the next reward is drawn from the collection's
                // collectibles instead of its level items.
                if (isSonarActive) {
                    randomCollectible = getRandomCollectible(activeEvent.getCollectionNo());
                }

                isPaidDive = activeEvent.isPaidDive();

                // A paid dive restored with no rewards is turned back into a free dive, and that
                // change is written to the event.
                if (rewardCount == 0 && isPaidDive) {
                    isPaidDive = false;
                    activeEvent.setPaidDive(isPaidDive);
                }

                submarineSprite.setSubmarineImageCount(rewardCount);

                // For a free dive, an even count (including 0) requests a popup, except a zero
                // count with the sonar on. Otherwise a popup is requested only above 10. For
                // example, a free dive at 4 requests one, a free dive at 3 does not, and a paid
                // dive at 0 does not.
                if (!isPaidDive && rewardCount%2==0) {
                    if (rewardCount == 0 && isSonarActive) {
                        showPopup = false;
                    } else {
                        showPopup = true;
                    }
                }else if (rewardCount>10){
                    showPopup = true;
                }
            }
            // The collection number stays 0 when no event is active.
            randomArtifcat = getRandomArtifactOfCollection(collectionNo);
        }
        setDiveSpeed();
    }

    /**
     * Picks a collectible item of the collection for the current dive level at random,
     * weighted by each item's probability.
     */
    private CollectibleItem getRandomArtifactOfCollection(int userCurrentCollectionState) {
        // Picks from the collection for the current dive level, weighting each item by its
        // probability.
        DeepDiveEvent activeEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();

        if (activeEvent != null) {
            ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollection();

            if (targetCollections != null) {
                // The index wraps: state 5 with 3 collections uses collection 2.
                int collectionNo = userCurrentCollectionState % targetCollections.size();

                TargetCollection targetCollection = targetCollections.get(collectionNo);

                ArrayList<Artifact> allArtifactsOfCollection = new ArrayList<Artifact>();

                if (targetCollection != null && targetCollection.getLevelWiseCollectibleItems() != null) {

                    ArrayList<CollectibleItem> targetCollectibles = null;

                    // diveLevel 0–4 maps to the level 1–5 lists; any other value falls back to
                    // level 1.
                    switch(diveLevel+1) {
                        case 1: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel1CollectibleItems();
                                break;

                        case 2: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel2CollectibleItems();
                                break;

                        case 3: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel3CollectibleItems();
                                break;

                        case 4: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel4CollectibleItems();
                            break;

                        case 5: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel5CollectibleItems();
                                break;

                        default: targetCollectibles = targetCollection.getLevelWiseCollectibleItems().getLevel1CollectibleItems();
                                 break;
                    }

                    // To implement the probability, add each item as many times
                    // as its probability to the array

                    for(CollectibleItem collectibleItem : targetCollectibles) {
                        // Probabilities are truncated to whole entries, so weights 3 and 1 give a
                        // 4-entry list where the first item wins 3 times in 4, and a weight below
                        // 1 adds no entries.
                        int prob = (int)collectibleItem.getProbablity();
                        for(int j=0; j < prob; j++) {
                            allArtifactsOfCollection.add(collectibleItem);
                        }
                    }
                }

                Random random = new Random();

                int diveArtifactIndex = random.nextInt(allArtifactsOfCollection.size());

                return (CollectibleItem) allArtifactsOfCollection.get(diveArtifactIndex);
            }
        }
        // Without an event or collection list, the previous pick is returned unchanged.
        return randomArtifcat;
    }

    /**
     * Advances the stored collection number to position+1 only when the event's current number is
     * at most position. For example, current 2 with position 2 becomes 3, while position 1 changes
     * nothing. An empty table gets a fresh tuple; otherwise tuple 0 is updated, and the state is
     * saved either way.
     */
    public static void updateDeepDiveLevelDetail(int position) {
        DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

        if (deepDiveEvent != null && deepDiveEvent.getCollectionNo() <= position) {
            EventState eventState = EventHandler.getInstance().getCurrentEventState();

            if (eventState != null) {
                DeepDiveLevelDetailTable deepDiveDb = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");

                if (deepDiveDb.isEmpty()) {
                    DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTuple = new DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple(
                            deepDiveEvent.getDiveLevellNo(),
                            position+1,
                            false,
                            false,
                            false,
                            false,
                            0,
                            true);

                    deepDiveEvent.setCollectionNo(position+1);

                    deepDiveDb.add(deepDiveTuple);
                } else {
                    DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTuple = deepDiveDb.get(0);
                    deepDiveEvent.setCollectionNo(position+1);
                    deepDiveTuple.setCollectionNo(position+1);
                }

                EventHandler.getInstance().updateEventState(eventState);
            }
        }
    }

    /**
     * Draws collectibles uniformly, redrawing until it hits a non-null one that still requires
     * artifacts. The collection index wraps like the artifact picker.
     */
    private Collectible getRandomCollectible(int userCurrentCollectionState) {
        DeepDiveEvent activeEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
        if (activeEvent != null) {
            ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollection();
            if (targetCollections != null) {
                int collectionNo = userCurrentCollectionState % targetCollections.size();
                TargetCollection targetCollection = targetCollections.get(collectionNo);
                if (targetCollection != null) {
                    ArrayList<Collectible> targetCollectibles = targetCollection.getCollectibles();
                    Random random = new Random();
                    while(targetCollectibles.size() > 0) {
                        int diveArtifactIndex = random.nextInt(targetCollectibles.size());

                        Collectible collectible = targetCollectibles.get(diveArtifactIndex);

                        if (collectible != null && collectible.getRequiredArtifactCount() > 0) {
                            return collectible;
                        }
                    }
                }
            }
        }
        // Without an event, collections or entries, the previous pick is kept.
        return randomCollectible;
    }

    /**
     * Public entry to the same draw for callers outside this class.
     */
    public Collectible publicGetRandomCollectible(int userCurrentCollectionState) {
        return getRandomCollectible(userCurrentCollectionState);
    }

    /**
     * The current tank's dirt is removed before the bubble layer starts with the "deepdivebubble1"
     * bitmap.
     */
    public void createBubbleAnimation(boolean isNotRepeatAnimation, boolean isAnimationAtMainTank)
    {
        TankManager.getInstance().getCurrentTank().removeDirt();
        Bitmap bubbleAnimation = TextureManager2.getInstance().getBitmap("deepdivebubble1");
        bubbleAnimationLayer.startBubbleAnimation(bubbleAnimation, isNotRepeatAnimation, isAnimationAtMainTank);
    }

    /**
     * Writes the dive state into the single tuple at index 0 and mirrors it onto the event, then
     * appends the rewards earned since the last save.
     */
    private void saveRewardsToDatabase() {
        EventState eventState = EventHandler.getInstance().getCurrentEventState();
        if (eventState != null) {
            DeepDiveLevelDetailTable deepDiveDb = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
            ArrayList<TargetCollection> targetCollections = null;
            if (EventHandler.getInstance() != null) {
                DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

                if (activeEvent != null) {
                    targetCollections = activeEvent.getTargetCollection();
                }

                if (activeEvent != null && targetCollections != null) {
                    DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTupple;
                    // A new tuple is seeded from the current fields. The setters below then write
                    // the same fields, so new and existing tuples end up with identical values.
                    if (deepDiveDb.isEmpty()) {
                        deepDiveTupple = new DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple(
                                diveLevel,
                                activeEvent.getCollectionNo(),
                                !isPaidDive,
                                false,
                                false,
                                false,
                                monsterNumber,
                                isRewardCountEven);
                        deepDiveDb.add(deepDiveTupple);
                    } else {
                        deepDiveTupple = deepDiveDb.get(0);
                    }

                    deepDiveTupple.setDiveLevel(diveLevel);
                    deepDiveTupple.setCollectionNo(activeEvent.getCollectionNo());
                    deepDiveTupple.setFreeDive(!isPaidDive);
                    deepDiveTupple.setSonarActive(isSonarActive);
                    deepDiveTupple.setMonsterFound(monsterFound);
                    deepDiveTupple.setMonsterNumber(monsterNumber);
                    deepDiveTupple.setRewardCountEven(isRewardCountEven);

                    activeEvent.setMonsterFound(monsterFound);
                    // A finished dive resets the level to 0 on both the tuple and the event. An
                    // unfinished one also copies the level, monster and sonar to the event.
                    if (isGameSuccessfullyCompleted) {
                        deepDiveTupple.setDiveComplete(true);
                        deepDiveTupple.setDiveLevel(0);

                        activeEvent.setDiveLevelNo(0);
                        activeEvent.setDiveComplete(true);
                    } else {
                        deepDiveTupple.setDiveComplete(false);
                        activeEvent.setDiveComplete(false);
                        activeEvent.setDiveLevelNo(diveLevel);
                        activeEvent.setMonsterNumber(monsterNumber);
                        activeEvent.setSonarActive(isSonarActive);
                    }

                    // updateEventState is called only in the branches that append a reward, not
                    // when appending is switched off.
                    if(!dontAddRewardsToDBAnyMore) {
                        if (!isPaidDive) {
                            DeepDiveVIReward reward = null;
                            if(obtainedRewards != null) {

                                // A free dive saves the pair just completed, meaning the last two
                                // rewards. When the monster appears at an odd count, say 3, entry
                                // 1 was already saved at count 2, so only entry 2 is added.
                                if (obtainedRewards.size() > 1) {
                                    Artifact first = obtainedRewards.get(obtainedRewards.size() - 2);
                                    Artifact second = obtainedRewards.get(obtainedRewards.size() - 1);

                                    if (first != null && !monsterFound) {
                                        reward = new DeepDiveVIReward(Integer.parseInt(first.getArtifactId()), activeEvent.getCapturedCountOfArtifact(first), activeEvent.getCollectionNo());
                                        deepDiveTupple.addToRewardsList(reward);
                                    }

                                    if (second != null) {
                                        reward = new DeepDiveVIReward(Integer.parseInt(second.getArtifactId()), activeEvent.getCapturedCountOfArtifact(second), activeEvent.getCollectionNo());
                                        deepDiveTupple.addToRewardsList(reward);
                                    }

                                    EventHandler.getInstance().updateEventState(eventState);
                                } else if (obtainedRewards.size() > 0 && monsterFound) {
                                    Artifact first = obtainedRewards.get(obtainedRewards.size() - 1);

                                    if (first != null && monsterFound) {
                                        reward = new DeepDiveVIReward(Integer.parseInt(first.getArtifactId()), activeEvent.getCapturedCountOfArtifact(first), activeEvent.getCollectionNo());
                                        deepDiveTupple.addToRewardsList(reward);
                                        EventHandler.getInstance().updateEventState(eventState);
                                    }
                                }
                            }
                        } else {
                            // For a paid dive this runs before the next pick is made, so the
                            // current pick is the reward just credited.
                            DeepDiveVIReward reward = null;
                            if (isSonarActive) {
                                reward = new DeepDiveVIReward(Integer.parseInt(randomCollectible.getArtifactId()), activeEvent.getCapturedCountOfArtifact(randomCollectible), activeEvent.getCollectionNo());
                            } else {
                                reward = new DeepDiveVIReward(Integer.parseInt(randomArtifcat.getArtifactId()), activeEvent.getCapturedCountOfArtifact(randomArtifcat), activeEvent.getCollectionNo());
                            }
                            deepDiveTupple.addToRewardsList(reward);
                            EventHandler.getInstance().updateEventState(eventState);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors the popup-open flag onto the event so initializeDeepDiveLevel can restore it.
     */
    private void saveOpenPopup(boolean isPopupOpen) {
        if (EventHandler.getInstance() != null) {
            DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
            if (activeEvent != null) {
                activeEvent.setAnyPopupOpen(isPopupOpen);
            }
        }
    }

    /**
     * Unlike the pickers, this does not wrap: an out-of-range collection number leaves the list
     * unchanged, possibly null.
     */
    private void populateMonsterApperenceProbabilityArray(int userCurrentCollectionState) {
        DeepDiveEvent activeEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
        if (activeEvent != null) {
            ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollection();
            if (targetCollections != null && userCurrentCollectionState < targetCollections.size()) {
                TargetCollection targetCollection = targetCollections.get(userCurrentCollectionState);
                if (targetCollection != null) {
                    monsterProbabilities = targetCollection.getMonsterProbablities();
                }
            }
        }
    }

    /**
     * Draws an integer from 0–99 and schedules the monster when the draw is below the level's
     * chance. For example, 30 hits on draws 0–29, and the sonar lowers this to 15. diveLevel 1
     * gives monsterAppearAtLevel 4, so the monster appears at reward 3. A failed draw keeps any
     * earlier schedule.
     */
    private void checkMonsterAppearenceProbability() {
        if (monsterProbabilities != null) {
            float probability = monsterProbabilities.get(diveLevel);
            float randomNumber = new Random().nextInt(100);

            // If Sonar is active then halve the monster probability at this level
            if (isSonarActive) {
                probability = probability / 2;
            }

            if (randomNumber < probability) {
                // The monster appears once the reward count reaches monsterAppearAtLevel - 1
                monsterAppearAtLevel = (diveLevel * 2) + 2;
            }
        }
    }

    public void manageObjectsMovement() {
        DeepDiveEvent activeEvent = null;
        if (EventHandler.getInstance() != null) {
            activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
        }

        //Call on Every tick when popup is not visible!
        if (!isPopupShown) {
            // Any reward or an active sonar ends first-dive mode.
            if (submarineSprite.isFirstDive() && (rewardCount > 0 || isSonarActive)) {
                submarineSprite.setFirstDive(false);
            }

            // The super submarine look and the paid flag on the event are reapplied every tick of
            // a paid dive.
            if (isPaidDive) {
                submarineSprite.setSuperSubmarine();
                activeEvent.setPaidDive(isPaidDive);
            }

            if (submarineSprite.isRewardTaken()) {
                // A paid dive is charged when its first reward arrives, while the count is still
                // 0.
                if (isPaidDive && rewardCount == 0) {
                    final DeepDiveEvent finalDeepDiveEvent = activeEvent;
                    if(!TFDeepDiveManager.isFreeSuperDiveSelected()) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                boolean isSaleActive = finalDeepDiveEvent.isPaidDivePriceSaleOn();
                                int priceAmount;
                                // The sale flag picks both the price and the currency. Only
                                // "bucks" and "coins" change a balance, case-insensitively, but
                                // updateUser runs either way.
                                if (isSaleActive) {
                                    priceAmount = finalDeepDiveEvent.getPaidDiveSalePrice();
                                } else {
                                    priceAmount = finalDeepDiveEvent.getPaidDivePrice();
                                }

                                String priceType;
                                if (isSaleActive) {
                                    priceType = finalDeepDiveEvent.getPaidDiveSalePriceIn();
                                } else {
                                    priceType = finalDeepDiveEvent.getPaidDivePriceIn();
                                }

                                if (priceType.equalsIgnoreCase("bucks")) {
                                    UserManager.getInstance().updateGameBucks(-priceAmount);
                                } else if (priceType.equalsIgnoreCase("coins")) {
                                    UserManager.getInstance().updateGameCoins(-priceAmount);
                                }
                                UserManager.getInstance().updateUser();
                            }
                        };
                        // The Runnable runs right here, on the calling thread; it is not posted
                        // anywhere.
                        runnable.run();
                    } else {
                        // A free super dive marks row 0 of "event_statistics" as taken instead of
                        // charging. The flag is cleared only when the event state exists.
                        EventState eventState = EventHandler.getInstance().getCurrentEventState();
                        if (eventState != null) {

                            EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
                            if (!stateTable.isEmpty()) {
                                stateTable.get(0).setIsFreeDiveTaken(true);
                            }
                            TFDeepDiveManager.setFreeSuperDiveSelected(false);
                        }
                    }
                }

                rewardCount++;
                isRewardCountEven = false;
                activeEvent.setCurrentDiveRewardCount(rewardCount);

                // Credits the pick made on the previous reward; updateRewardsList fills slot
                // rewardCount-1 on the UI thread.
                if (isSonarActive) {
                    obtainedRewards.add(randomCollectible);
                    updateRewardsList(randomCollectible);
                } else {
                    obtainedRewards.add(randomArtifcat);
                    updateRewardsList(randomArtifcat);
                }

                // Every second reward raises the level, up to the last probability index; with 5
                // chances, diveLevel stops at 4. A free dive persists at this point, while a paid
                // dive persists on every reward below.
                if (rewardCount%2==0 && rewardCount != 0){
                    if ((diveLevel + 1) < monsterProbabilities.size()) {
                        diveLevel = diveLevel + 1;
                    }
                    isRewardCountEven = true;
                    showPopup = true;
                    if (!isPaidDive) {
                        saveRewardsToDatabase();
                    }
                }

                if (isPaidDive) {
                    saveRewardsToDatabase();
                }

                // The next reward is re-rolled only after saving, so saveRewardsToDatabase sees
                // the reward just credited.
                if (activeEvent != null) {
                    if (isSonarActive) {
                        randomCollectible= getRandomCollectible(activeEvent.getCollectionNo());

                    } else {
                        randomArtifcat = getRandomArtifactOfCollection(activeEvent.getCollectionNo());
                    }
                }
                submarineSprite.setSubmarineImageCount(rewardCount);

                if (!isPaidDive) {
                    checkMonsterAppearenceProbability();
                }


                // This can fire only in a free dive, at an odd count of 2·diveLevel+1.
                if ((rewardCount == monsterAppearAtLevel - 1) && !isPaidDive) {
                    monsterFound = true;
                    monsterSprite.setStartMovement(true);
                    saveRewardsToDatabase();
                    showPopup = true;
                }
            }

            // If Submarine has reached it's Center position
            if (submarineSprite.isShipMovementComplete() && (isPaidDive ? ((rewardCount == 10 || rewardCount==0)) : true) && (showPopup || submarineSprite.isFirstDive())) {
                // Show Popup
                submarineSprite.setShipMovementDirection(NO_MOVEMENT);
                // Setting isPopupShown stops this method and the model update until setShowPopup
                // clears it.
                if (showPopupOnce) {
                    isPopupShown = true;
                    // A monster restored from saved state gets its number and starts moving only
                    // now.
                    if (monsterFound && !monsterSprite.getStartMovement()) {
                        monsterSprite.setMonsterNumber(monsterNumber);
                        monsterSprite.setStartMovement(true);
                        monsterSprite.updateMonsterPosition();
                    }
                    // If a popup was already open when the state was restored, none is built
                    // again.
                    if (!isAnyPopupOpen) {
                        showPopup();
                    }
                }
            } else if (submarineSprite.isShipMovementComplete() && !isSubmarineFleeFree && !dropItemAnimation.isRewardDropComplete() && !isSubmarineGoingHome) {
                // A paid dive that reaches 10 without a request raises one, so the next tick takes
                // the popup branch.
                if (rewardCount == 10) {
                    showPopup = true;
                } else {
                    if(isSonarActive) {
                        sonarEffect.setShowSonarEffect(true);
                    }

                    // With a delay of 35, the submarine leaves on the 37th tick at centre; the
                    // sonar effect shows during the wait.
                    if(delayForSonar > rewardCollectionDelay) {
                        delayForSonar = 0;
                        sonarEffect.setShowSonarEffect(false);
                        submarineSprite.setShipMovementComplete(false);

                        // The submarine and the rewards sprite get the same direction code, chosen
                        // from getDirectionToCenter.
                        if(submarineSprite.getDirectionToCenter() == 0) {
                            submarineSprite.setShipMovementDirection(2);
                            rewardsSprite.setRewardDirection(2);
                        } else {
                            submarineSprite.setShipMovementDirection(1);
                            rewardsSprite.setRewardDirection(1);
                        }

                    } else {
                        delayForSonar++;
                    }
                }
            } else if (isSubmarineFleeFree && !dropItemAnimation.isRewardDropComplete() && !isSubmarineGoingHome) {
                // Move the monster back out
                if (monsterFound) {
                    monsterFound = false;
                    monsterSprite.setStartMovement(false);
                    monsterSprite.setStartReverseMovement(true);
                }
                // Submarine drop item animation
                submarineSprite.setShipMovementDirection(4);
                submarineSprite.setSubmarineImageCount(1);
                Random randomNo = new Random();
                // The kept index is chosen once, within the range of obtainedRewards.
                if (startAnimationForOnce)
                    fleeRandomIndex = randomNo.nextInt(obtainedRewards.size()) % obtainedRewards.size();
                // The drop list is rebuilt on every tick but handed over only once.
                ArrayList<Artifact> itemsToDrop = new ArrayList<Artifact>();
                for (int i = 0; i < obtainedRewards.size(); i++) {
                    if (i != fleeRandomIndex) {
                        itemsToDrop.add(obtainedRewards.get(i));
                    }
                }

                if(delayInDropItemAnimation >= 3) {
                    if(startAnimationForOnce) {
                        startAnimationForOnce = false;
                        dropItemAnimation.startRewardDropAnimation(itemsToDrop, fleeRandomIndex, submarineSprite.getSubmarineY() + 10);
                    }
                } else {
                    delayInDropItemAnimation++;
                }

                // The scenery layers scroll the opposite way while fleeing.
                backgroundSprite.setMoveOpposite(true);
                frontParallaxSprite.setMoveOpposite(true);
                backParallaxSprite.setMoveOpposite(true);
            } else if (dropItemAnimation.isRewardDropComplete() || isSubmarineGoingHome) {
                if (monsterFound) {
                    monsterFound = false;
                    monsterSprite.setStartMovement(false);
                    monsterSprite.setStartReverseMovement(true);
                }
                // Submarine returns home
                submarineSprite.setShipMovementDirection(5);

                // The scenery also reverses on the way home.
                backgroundSprite.setMoveOpposite(true);
                frontParallaxSprite.setMoveOpposite(true);
                backParallaxSprite.setMoveOpposite(true);

                // Finalization runs only once, the first time this branch is reached.
                if (!isGameSuccessfullyCompleted) {
                    isGameSuccessfullyCompleted = true;

                    if (activeEvent != null) {
                        activeEvent.setCurrentDiveRewardCount(rewardCount);
                        activeEvent.setWasFlee(isSubmarineFleeFree);
                        // Each dropped reward, meaning every index except the kept one, takes one
                        // collected count back from every matching collectible in every
                        // collection, never going below 0. This undoes the increments made by
                        // updateCollectionsData.
                        if (isSubmarineFleeFree) {
                            activeEvent.setFleeArrayIndex(fleeRandomIndex);

                            ArrayList<Artifact> currentRewards = obtainedRewards;

                            for (int i = 0; i < currentRewards.size(); i++) {
                                if (i == fleeRandomIndex) {
                                    continue;
                                }

                                Artifact currentReward = currentRewards.get(i);

                                ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollection();

                                if (targetCollections != null) {
                                    for (TargetCollection targetCollection : targetCollections) {
                                        if (targetCollection != null) {
                                            ArrayList<Collectible> collectibles = targetCollection.getCollectibles();

                                            if (collectibles != null) {
                                                for (Collectible collectible : collectibles) {
                                                    if (collectible != null) {
                                                        String artifactId = collectible.getArtifactId();

                                                        if (artifactId != null && artifactId.equalsIgnoreCase(currentReward.getArtifactId())) {
                                                            int curr = collectible.getCollectedArtifactCount();
                                                            if (curr>0)
                                                                collectible.setCollectedArtifactCount(--curr);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            activeEvent.setFleeArrayIndex(-1);
                        }

                        // wasSuperDive is recorded before the sonar and paid flags are cleared for
                        // the next dive.
                        activeEvent.setWasSuperDive(isPaidDive);

                        isSonarActive = false;
                        activeEvent.setSonarActive(isSonarActive);
                        isPaidDive = false;
                        activeEvent.setPaidDive(isPaidDive);

                        // The event's current-dive rewards are reloaded from tuple 0.
                        EventState eventState = EventHandler.getInstance().getCurrentEventState();
                        if (eventState != null) {
                            DeepDiveLevelDetailTable stateTable = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
                            if (!stateTable.isEmpty()) {
                                DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = stateTable.get(0);
                                if (tuple != null) {
                                    activeEvent.loadCurrentDiveRewards(tuple);
                                }
                            }
                        }
                    }

                    // Saved with completion set, so the tuple is marked complete at level 0.
                    // isPaidDive is now false, so the free-dive reward branch applies to this
                    // save.
                    saveRewardsToDatabase();
                }
            }

            // Once requested, smoke is added on every tick until clearSmoke removes it.
            if (showSmoke) {
                smokeLayer.addSmoke();
            }

        }
    }

    public void clearSmoke() {
        smokeLayer.removeSmoke();
    }

    /**
     * Marks the popup open on both the manager and the event, then picks the popup on the main
     * thread from the values of rewardCount and isDiveComplete when the task runs. 0 rewards shows
     * the sonar popup, any count other than 10 shows the option popup, and 10 or a finished dive
     * shows the level-complete popup.
     */
    public void showPopup() {
        showPopupOnce = false;
        saveOpenPopup(true);
        isAnyPopupOpen = true;
        if (submarineSprite.isFirstDive()) {
            submarineSprite.setFirstDive(false);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewardCount == 0 && !isDiveComplete) {
                    deepDiveSonarPopup = new TFDeepDiveSonarPopup(TFDeepDiveManager.this);
                    deepDiveSonarPopup.show();
                } else if (rewardCount != 10 && !isDiveComplete) {
                    deepDiveOptionPopup = new TFDeepDiveOptionPopup(TFDeepDiveManager.this);
                    deepDiveOptionPopup.show(monsterFound, rewardCount);
                    // The monster's frame is switched while its option popup is shown.
                    if (monsterFound) {
                        monsterSprite.setChangeFrame(true);
                    }
                } else {
                    deepDiveLevelCompletePopup = new TFDeepDiveLevelCompletePopup(TFDeepDiveManager.this);
                    deepDiveLevelCompletePopup.show(submarineSprite.getDirection());
                }
            }
        });
    }

    /**
     * This must be called before setTopPanelAndResetValue, which passes this layout on to the
     * submarine.
     */
    public void setRewardRelativeLauout(LinearLayout rewardsRelativeLayout){
        rewardsLinearLayout=rewardsRelativeLayout;
    }

    /**
     * Switching back to a free run reloads the monster chances; a paid run leaves them unchanged.
     */
    public void setIsPaidRun(boolean isPaidRun) {
        isPaidDive = isPaidRun;
        if (!isPaidRun) {
            if (EventHandler.getInstance() != null) {
                DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
                if (activeEvent != null) {
                    populateMonsterApperenceProbabilityArray(activeEvent.getCollectionNo());
                }
            }
        }
    }

    public boolean getIspaidRun() {
        return isPaidDive;
    }

    public void isSubmarineFleeFree(boolean isSubmarineFleeFree) {
        this.isSubmarineFleeFree = isSubmarineFleeFree;
    }

    public boolean getIsSubmarineFleeFree() {
        return isSubmarineFleeFree;
    }

    public void setSubmarineGoingHome(boolean isSubmarineGoingHome) {
        this.isSubmarineGoingHome = isSubmarineGoingHome;
    }

    public boolean isPopupShown() {
        return isPopupShown;
    }

    /**
     * Cancels the open popup using the same reward-count mapping as showPopup: 0 is the sonar
     * popup, 10 the level-complete popup, anything else the option popup. It also hides any dialog
     * and clears the bubbles.
     */
    public void checkPopupStatusOnDivePause() {
        if(isPopupShown) {
            if (rewardCount == 0 && deepDiveSonarPopup != null) {
                deepDiveSonarPopup.cancelPopup();
            } else if(rewardCount == 10 && deepDiveLevelCompletePopup != null) {
                deepDiveLevelCompletePopup.cancelPopup();
            } else if(deepDiveOptionPopup != null) {
                deepDiveOptionPopup.cancelPopup();
            }
        }

        if (PopUpManager.getInstance().isDialogManagerShowing) {
            DialogManager.getInstance().hide();
        }

        if (bubbleAnimationLayer != null) {
            bubbleAnimationLayer.clear();
        }
    }

    public boolean isGameSuccessfullyComplete() {
        return isGameSuccessfullyCompleted;
    }

    /**
     * Only sets the going-home flag; completion is written when the return-home branch runs.
     */
    public void setDiveComplete() {
        isSubmarineGoingHome = true;
    }

    /**
     * Turning the sonar on draws its collectible immediately, so the next reward comes from the
     * collectibles.
     */
    public void setSonarActive(boolean isSonarActive) {
        this.isSonarActive = isSonarActive;
        if (isSonarActive && EventHandler.getInstance() != null) {
            DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
            randomCollectible = getRandomCollectible(activeEvent.getCollectionNo());
        }
    }

    /**
     * Posts to the main thread and shows the user's current total for "coins" or "bucks". Other
     * types, or a missing panel, change nothing.
     */
    public void updateBucksOrCoins(final String currencyType) {

        if (topPannel != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currencyType.equalsIgnoreCase("coins")) {
                        TextView gameCoins = (TextView) topPannel.findViewById(R.id.DeepDiveGameCoins);
                        gameCoins.setText(String.valueOf((UserManager.getInstance().gameCoins)));
                    } else if (currencyType.equalsIgnoreCase("bucks")) {
                        TextView gameCoins = (TextView) topPannel.findViewById(R.id.DeepDiveGameBucks);
                        gameCoins.setText(String.valueOf((UserManager.getInstance().gameBucks)));
                    }
                }
            });
        }
    }

    /**
     * Shows the given amount instead of the stored total. Any type other than "coins" goes to the
     * bucks view.
     */
    public void updateOnlyUI(final String currencyType, final long amount) {
        if (topPannel != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TextView currencyAmountTV = null;
                    if (currencyType.equalsIgnoreCase("coins"))
                        currencyAmountTV = (TextView) topPannel.findViewById(R.id.DeepDiveGameCoins);
                    else
                        currencyAmountTV = (TextView) topPannel.findViewById(R.id.DeepDiveGameBucks);
                    currencyAmountTV.setText(amount + "");
                }
            });
        }
    }

    /**
     * Hides every reward slot and then the container itself, on the main thread.
     */
    public void removeRewardsList(final Bitmap bitmap) {
        if (rewardsLinearLayout != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for(int count = 0; count < rewardsLinearLayout.getChildCount(); count++) {
                        rewardsLinearLayout.getChildAt(count).setVisibility(View.GONE);
                    }

                    if (rewardsLinearLayout.getVisibility() != View.GONE) {
                        rewardsLinearLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Fills the slot at rewardCount-1, read when the task runs, with the reward's image, points
     * and label on the UI thread.
     */
    private void updateRewardsList(final Artifact currentArtifact) {
        if (rewardsLinearLayout != null) {
            ((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = rewardsLinearLayout.getChildAt(rewardCount-1);
                    if (view != null) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.rewardImage);
                        TextView itemName = (TextView)view.findViewById(R.id.deepDiveRewardName);
                        TextView rewardPoints =(TextView) view.findViewById(R.id.rewardsPoint);
                        RelativeLayout rewardLayout = (RelativeLayout)view.findViewById(R.id.rewards_collection);
                        ImageView rewardsPointImg=(ImageView) view.findViewById(R.id.rewardPointImageView);
                        if(rewardsPointImg!=null){
                            rewardsPointImg.setImageBitmap(TextureManager2.getInstance().getBitmap("reward_event_points"));
                            rewardsPointImg.setVisibility(View.VISIBLE);
                        }

                        if(rewardPoints!=null){
                            // Collection counts are incremented only when the slot has a
                            // rewardsPoint view.
                            rewardPoints.setText("+"+String.valueOf(currentArtifact.getPoints()));
                            // Increment collectedArtifactCount of the matching collectibles
                            updateCollectionsData(currentArtifact);

                            rewardPoints.setVisibility(View.VISIBLE);
                        }
                        if (itemName != null) {
                            // The label depends on the type: an item's name, a +N amount for
                            // bucks, coins or XP, or a fixed caption for points and sonar.
                            if(currentArtifact.getType().equals(Artifact.Types.ITEM)){
                                StoreVirtualItem value=(StoreVirtualItem)currentArtifact.getValue();
                                if(value!=null)
                                itemName.setText(value.getName());
                            }else if(currentArtifact.getType().equals(Artifact.Types.BUCKS)){
                                String value=(String)currentArtifact.getValue();
                                itemName.setText("+"+value+"\nBucks");
                            }else if(currentArtifact.getType().equals(Artifact.Types.COINS)){
                                String value=(String)currentArtifact.getValue();
                                itemName.setText("+"+value+"\nCoins");
                            }else if(currentArtifact.getType().equals(Artifact.Types.POINTS)){
                                itemName.setText("Event\nPoints");
                            }else if(currentArtifact.getType().equals(Artifact.Types.SONAR)){
                                String value=(String)currentArtifact.getValue();
                                itemName.setText(value+"\nSonar");
                            }else if(currentArtifact.getType().equals(Artifact.Types.XP)){
                                String value=(String)currentArtifact.getValue();
                                itemName.setText("+"+value+"\nXps");
                            }
                            itemName.setVisibility(View.VISIBLE);
                        }

                        Bitmap rewardImage = currentArtifact.getArtifactBitmap();
                        if (imageView != null) {
                            imageView.setImageBitmap(rewardImage);
                            imageView.setVisibility(View.VISIBLE);
                            // The slot's background switches to the active image only when its
                            // image view exists.
                            rewardLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager2.getInstance().getBitmap("deepdivecollecatbleactive")));
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds one to the collected count of every collectible, in every target collection, whose
     * artifact id matches case-insensitively.
     */
    private void updateCollectionsData(Artifact collectibleItem) {

        DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();

        if (activeEvent != null) {
            ArrayList<TargetCollection> targetCollections = activeEvent.getTargetCollection();

            if (targetCollections != null) {
                for (TargetCollection targetCollection : targetCollections) {
                    if (targetCollection != null) {
                        ArrayList<Collectible> collectibles = targetCollection.getCollectibles();

                        if (collectibles != null) {
                            for (Collectible collectible : collectibles) {
                                if (collectible != null) {
                                    String artifactId = collectible.getArtifactId();
                                    if (artifactId != null && artifactId.equalsIgnoreCase(collectibleItem.getArtifactId())) {
                                        collectible.getRequiredArtifactCount();
                                        int curr = collectible.getCollectedArtifactCount();
                                        collectible.setCollectedArtifactCount(++curr);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Called when a popup closes. It re-arms the centre check, clears the open flag on the manager
     * and the event, and lets manageObjectsMovement resume; passing false resumes collecting.
     */
    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
        isPopupShown = false;
        showPopupOnce = true;
        saveOpenPopup(false);
        isAnyPopupOpen = false;
    }

    /**
     * While a popup is shown, only the monster animates, and only if it was found; otherwise every
     * layer is updated.
     */
    @Override
    public void update(float deltaTime) {
        if (isPopupShown) {

            if(monsterFound && modelManager != null) {
                monsterSprite.updateSuperOnly(deltaTime);
            }
        } else {
            if(modelManager != null) {
                modelManager.update(deltaTime);
            }
        }
    }

    /**
     * While a popup is shown, the scene is redrawn only if the monster was found.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (isPopupShown) {
            if(monsterFound && canvas != null && modelManager != null) {
                modelManager.onDraw(canvas);
            }
        } else {
            if(canvas != null && modelManager != null) {
                modelManager.onDraw(canvas);
            }
        }
    }

    public void showSmoke() {
        showSmoke = true;
    }

    public boolean isSmokeShown() {
        return showSmoke;
    }


    /**
     * Releases the atlas once; later calls do nothing because the field is null.
     */
    public void recycleDeepDiveSprite() {
        if (deepDiveSprite != null && !deepDiveSprite.isRecycled()) {
            deepDiveSprite.recycle();
            deepDiveSprite = null;
        }
    }

    /**
     * Destroys each layer and then nulls the references, the reward list and the panels, and
     * finally asks for garbage collection. deepDiveSprite is not touched.
     */
    @Override
    public void onDestroy() {
        backgroundSprite.onDestroy();
        frontParallaxSprite.onDestroy();
        backParallaxSprite.onDestroy();
        submarineSprite.onDestroy();
        rewardsSprite.onDestroy();
        monsterSprite.onDestroy();
        smokeLayer.onDestroy();
        bubbleAnimationLayer.onDestroy();
        sonarEffect.onDestroy();
        dropItemAnimation.onDestroy();

        backgroundSprite = null;
        frontParallaxSprite = null;
        backParallaxSprite = null;
        submarineSprite = null;
        rewardsSprite = null;
        monsterSprite = null;
        smokeLayer = null;
        bubbleAnimationLayer = null;
        sonarEffect = null;
        dropItemAnimation = null;
        rewardsLinearLayout=null;
        monsterProbabilities = null;
        deepDiveSonarPopup = null;
        deepDiveLevelCompletePopup = null;
        deepDiveOptionPopup = null;
        obtainedRewards.clear();
        obtainedRewards=null;

        randomArtifcat = null;
        randomCollectible = null;
        topPannel = null;


        TapFishUtil.callSystemGCAndFinalization();
    }

    /**
     * Stores the top panel, gives the submarine both layouts, and refreshes whichever currency the
     * paid dive is currently priced in.
     */
    public void setTopPanelAndResetValue(LinearLayout topPannel) {
        this.topPannel = topPannel;
        submarineSprite.setRelativeLayout(rewardsLinearLayout, topPannel);
        DeepDiveEvent event = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
        updateBucksOrCoins((event.isPaidDivePriceSaleOn())?event.getPaidDiveSalePriceIn():event.getPaidDivePriceIn());
    }

    public boolean isMonsterFound() {
        return monsterFound;
    }

    public DeepDiveModelManager getDeepDiveModelManager(){
        return modelManager;
    }
    public LinearLayout getRewardsList(){
        return rewardsLinearLayout;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public boolean isDontAddRewardsToDBAnyMore() {
        return dontAddRewardsToDBAnyMore;
    }

    public void setDontAddRewardsToDBAnyMore(boolean dontAddRewardsToDBAnyMore) {
        this.dontAddRewardsToDBAnyMore = dontAddRewardsToDBAnyMore;
    }

    /**
     * Nulls the same references as onDestroy without calling each layer's onDestroy, and
     * unregisters every reward bitmap from TextureManager2 first.
     */
    public void destroy() {
        backgroundSprite = null;
        frontParallaxSprite = null;
        backParallaxSprite = null;
        submarineSprite = null;
        rewardsSprite = null;
        monsterSprite = null;
        smokeLayer = null;
        bubbleAnimationLayer = null;
        sonarEffect = null;
        dropItemAnimation = null;
        rewardsLinearLayout=null;
        monsterProbabilities = null;

        deepDiveSonarPopup = null;
        deepDiveLevelCompletePopup = null;
        deepDiveOptionPopup = null;

        for (int i = 0; i < obtainedRewards.size(); i++) {
            Artifact reward = obtainedRewards.get(i);
            TextureManager2.getInstance().unRegisterBitmap(reward.getArtifactBitmap());
        }
        obtainedRewards.clear();
        obtainedRewards=null;

        randomArtifcat = null;
        randomCollectible = null;
        topPannel = null;
        TapFishUtil.callSystemGCAndFinalization();
    }

    /**
     * Sets the centre wait from the elapsed time. For example, 3500 ms gives 1 tick, 1500 ms gives
     * 100, 2200 ms gives 60, and 2500–3300 ms keeps the current value, 35 by default. With no
     * start time (-1), the difference is larger than 3300, so the wait becomes 1.
     */
    public void calculateDiveSpeed() {
        long currentTime = new Date().getTime();

        long timeTaken = currentTime - timeStartOfDive;

        if(timeTaken > MAX_REWARD_COLLECTION_TIME) {
            rewardCollectionDelay = 1;
        } else if(timeTaken < 2000) {
            rewardCollectionDelay = 100;
        } else if(timeTaken < MIN_REWARD_COLLECTION_TIME) {
            rewardCollectionDelay = 60;
        }

        hasCalculatedDiveSpeed = true;
    }

    public long getTimeStartOfDive() {
        return timeStartOfDive;
    }

    public void setTimeStartOfDive() {
        this.timeStartOfDive = new Date().getTime();
    }

    public boolean hasCalculatedDiveSpeed() {
        return hasCalculatedDiveSpeed;
    }

    /**
     * Static flag for the unload state, shared across all instances.
     */
    public static void setUnloadInProgress(boolean param) {
        isUnloadInProgress = param;
    }

    public static boolean isUnloadInProgress() {
        return isUnloadInProgress;
    }

    public TFDeepDiveBubbleAnimationLayer getBubbleAnimationLayer() {
        return bubbleAnimationLayer;
    }

    public DeepDiveModelManager getModelManager() {
        return modelManager;
    }

    /**
     * Reads the frames of the named images from the "frames" object. A parse error is logged, and
     * every frame after the failure stays null.
     */
    private void populateSpriteSheetData() {

        String jsonString = TapFishUtil.readRawTextFile(R.raw.deep_dive_sprite);

        JSONObject jsonObject;
        JSONObject jsonObjectFrames;

        try {
            jsonObject = new JSONObject(jsonString);
            jsonObjectFrames = jsonObject.getJSONObject("frames");

            backgroundSpriteData = new SpriteSheetData(jsonObjectFrames.getJSONObject("background_a.png"));

            // The back array holds frames 1, 0 and 2, in that order.
            backParallaxSpriteData[0] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_back_1.png"));
            backParallaxSpriteData[1] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_back_0.png"));
            backParallaxSpriteData[2] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_back_2.png"));

            frontParallaxSpriteData[0] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_front_0.png"));
            frontParallaxSpriteData[1] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_front_1.png"));
            frontParallaxSpriteData[2] = new SpriteSheetData(jsonObjectFrames.getJSONObject("e4_parallax_front_2.png"));

            rewardsSpriteData = new SpriteSheetData(jsonObjectFrames.getJSONObject("wodden_box_closed.png"));
            defaultsubmarineData = new SpriteSheetData(jsonObjectFrames.getJSONObject("defaultsubmarine1.png"));
            supersubmarineData = new SpriteSheetData(jsonObjectFrames.getJSONObject("supersubmarine1.png"));
            submarineCenterLightData = new SpriteSheetData(jsonObjectFrames.getJSONObject("light_01.png"));
            submarineWindowLightData = new SpriteSheetData(jsonObjectFrames.getJSONObject("light.png"));


        } catch (JSONException e) {
            GapiLog.e("(TFDeepDiveManager - populateSpriteSheetData()) JSON Parse Error", e);
        }

    }

    public SpriteSheetData getBackgroundSpriteData() {
        return backgroundSpriteData;
    }

    /**
     * Returns the array the constructor handed to frontParallaxSprite.
     */
    public SpriteSheetData[] getFrontParallaxSpriteData() {
        return backParallaxSpriteData;
    }

    /**
     * Returns the array the constructor handed to backParallaxSprite.
     */
    public SpriteSheetData[] getBackParallaxSpriteData() {
        return frontParallaxSpriteData;
    }

    public SpriteSheetData getDefaultsubmarineData() {
        return defaultsubmarineData;
    }

    public SpriteSheetData getSupersubmarineData() {
        return supersubmarineData;
    }

    public SpriteSheetData getSubmarineCenterLightData() {
        return submarineCenterLightData;
    }

    public SpriteSheetData getSubmarineWindowLightData() {
        return submarineWindowLightData;
    }

    public SpriteSheetData getRewardSpriteData() {
        return rewardsSpriteData;
    }

    public Bitmap getDeepDiveSprite() {
        return deepDiveSprite;
    }

    /**
     * Read at the first reward of a paid dive to decide between charging and using the free dive.
     */
    public static boolean isFreeSuperDiveSelected() {
        return TFDeepDiveManager.isFreeSuperDiveSelected;
    }

    public static void setFreeSuperDiveSelected(boolean freeSuperDiveSelected) {
        TFDeepDiveManager.isFreeSuperDiveSelected = freeSuperDiveSelected;
    }

}
