/*
 * Holds the parsed setup and saved progress of a story event made of numbered episodes, and moves
 * the player through them. init creates empty containers, lets FolkloreEventParser fill them from
 * the metadata string, then brings the lab tables in line with the parsed lab counts.
 * prepareNextEpisodeFirstTime or prepareNextEpisode loads the saved FolkLoreEventState (creating
 * one if none exists), picks the episode whose key is currentEpisodeId as a string, and runs that
 * episode's before-actions. When the episode's quest completes, runEpisodePostActions runs the
 * after-actions and either advances to the next episode or marks the event completed and resets
 * its tables. The eventState object is shared by most methods, which change it and write it back
 * with updateEventState, so loadEventState must have run first.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.util.Log;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.CollectedItemDB;
import com.zaldano.dreamfishseasons.common.bean.FolkLoreEventState;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.event.StoryLineTextParams;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;
import com.zaldano.dreamfishseasons.folklore.event.ui.EventStoryLineTab;
import com.zaldano.dreamfishseasons.folklore.event.ui.QuestActionRewardUI;
import com.zaldano.dreamfishseasons.leaderboard.LeaderBoardDataDelegate;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestActionRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class FolkloreEvent extends Event {

    /**
     * Artifacts keyed by string id, filled by the parser through setArtifacts.
     */
    private HashMap<String, Artifact> artifacts;
    /**
     * Episodes keyed by their number as a decimal string ("1", "2", ...); every lookup uses
     * currentEpisodeId + "", and size() is treated as the number of the last episode.
     */
    private Hashtable<String, FolkloreEventEpisodeModel> eventEpisodes;
    private ArrayList<StoryLineTextParams> eventEpisodeTexts;
    private ArrayList<TargetCollection> targetCollections;
    private int notificationCount = 0;
    private String dummyFishId = null;
    private String cindrellaFishId = null;
    /**
     * 1-based number of the current episode; after the last episode completes it is set to
     * eventEpisodes.size() + 1.
     */
    private int currentEpisodeId = 1;
    private int currentMiniGameId = 0;
    /**
     * Compared in resumePrepareEpisode with the number after the second underscore of the current
     * episode's quest id.
     */
    private int currentQuestId = 0;
    // 1 = episode waiting to be prepared, 2 = episode prepared, 3 = event completed
    private int currentEpisodeState = 1;
    private FolkloreEventEpisodeModel currentEpisode;
    private int questCategoryToRun = 0;
    private String folkloreHelpUrl = "";
    private String helpSplashImageName = "";
    private String tutorialItemId = "";
    private int mysteryLabCount = 0;
    private int breedingLabCount = 0;
    private String flurryEventId = "";
    private String flurryEventName = "";
    /**
     * Copied into a newly created event state, restored from a saved one, and saved again by
     * updateBreedButtonState.
     */
    private int breedButtonState = 1;

    private String itemsToDownload;

    /**
     * mystery breeding
     */
    private String mysteryBreedingParents = "",
            mysteryBreedingChildId = "";
    private int mysteryBreedingMaxTries = 0;
    private String dancingGameItemId = "";
    private String mysteryEggId;

    private boolean isGoingHome = false;

    /**
     * Keys have the form "<third part of quest id>-<stepId>", which is the form onStepComplete
     * builds for its lookups.
     */
    private HashMap<String, ArrayList<Reward>> questActionRewards;
    /**
     * Keyed by collection id; updateCollectionDBState parses both these keys and the artifact ids
     * as ints, so both must be numeric strings.
     */
    public HashMap<String, ArrayList<Collectible>> collections;
    /**
     * Saved into a new event state in serialized form by getStoryEndRewardsString.
     */
    private ArrayList<FolkloreEventEndReward> eventEndRewards;

    /**
     * Null until loadEventState runs; the getters and updaters that use it assume it has been
     * loaded.
     */
    private FolkLoreEventState eventState = null;
    /**
     * Cleared by prepareNextEpisodeFirstTime and set by resumePrepareEpisode, so
     * resumePrepareEpisode does its work only once after each first-time preparation.
     */
    private boolean isPrepared = false;
    private String giftBackgroundId = "";
    /**
     * Listener that only hides the current dialog.
     */
    DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };


    public String getDummyFishId() {
        return dummyFishId;
    }

    public void setDummyFishId(String dummyFishId) {
        this.dummyFishId = dummyFishId;
    }

    public HashMap<String, Artifact> getArtifacts() {
        return artifacts;
    }

    public void setArtifacts(HashMap<String, Artifact> artifacts) {
        this.artifacts = artifacts;
    }

    public Hashtable<String, FolkloreEventEpisodeModel> getEventEpisodes() {
        return eventEpisodes;
    }

    public void setEventEpisodes(Hashtable<String, FolkloreEventEpisodeModel> eventEpisodes) {
        this.eventEpisodes = eventEpisodes;
    }

    /**
     * Passes a leaderboard delegate to the base Event and gives the inherited timerEvent field an
     * empty map.
     */
    public FolkloreEvent(IStoreItemModel eventVirtualItem) {
        super(eventVirtualItem, new LeaderBoardDataDelegate());
        timerEvent = new HashMap<>();
    }

    public ArrayList<TargetCollection> getTargetCollections() {
        return targetCollections;
    }

    public void setTargetCollections(ArrayList<TargetCollection> targetCollections) {
        this.targetCollections = targetCollections;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public String getCindrellaFishId() {
        return cindrellaFishId;
    }

    public void setCindrellaFishId(String cindrellaFishId) {
        this.cindrellaFishId = cindrellaFishId;
    }

    public boolean isGoingHome() {
        return isGoingHome;
    }

    public void setGoingHome(boolean isGoingHome) {
        this.isGoingHome = isGoingHome;
    }

    public FolkloreEventEpisodeModel getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(FolkloreEventEpisodeModel currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public IStoreItemModel getEventVirtualItem() {
        return eventVirtualItem;
    }

    public ArrayList<FolkloreEventEndReward> getEventEndRewards() {
        return eventEndRewards;
    }

    public void setEventEndRewards(ArrayList<FolkloreEventEndReward> eventEndRewards) {
        this.eventEndRewards = eventEndRewards;
    }

    /**
     * Notifies EventManager only when an event handler exists, it has an active event, and that
     * event is active for the user's level at the current game time.
     */
    public void addTutorialFish() {
        if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null
                && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
            EventManager.getInstance().hadEventTutorialActivated();
        }
    }

    public int getCurrentEpisodeId() {
        return currentEpisodeId;
    }

    public ArrayList<StoryLineTextParams> getEventEpisodeTexts() {
        return eventEpisodeTexts;
    }

    public void setEventEpisodeTexts(ArrayList<StoryLineTextParams> eventEpisodeTexts) {
        this.eventEpisodeTexts = eventEpisodeTexts;
    }

    public String getItemsToDownload() {
        return itemsToDownload;
    }

    public void setItemsToDownload(String itemsToDownload) {
        this.itemsToDownload = itemsToDownload;
    }


    /**
     * The order matters: the containers must exist before the parser writes into this object, and
     * the lab counts are read only after parsing has set them.
     */
    protected void init(String metaDeta) {
        artifacts = new HashMap<String, Artifact>();
        eventEpisodes = new Hashtable<String, FolkloreEventEpisodeModel>();
        eventEpisodeTexts = new ArrayList<StoryLineTextParams>();
        questActionRewards = new HashMap<String, ArrayList<Reward>>();
        collections = new HashMap<String, ArrayList<Collectible>>();

        eventEndRewards = new ArrayList<FolkloreEventEndReward>();
        FolkloreEventParser eventParser = new FolkloreEventParser(metaDeta, this);
        eventParser.parseData();
        // These local values hold the counts the parser just stored through setMysteryLabCount and
        // setBreedingLabCount.
        int mysteryLabsCount = getMysteryLabCount(),
		     breedingLabCount = getBreedingLabCount();

        // insert default breeding data on first run
        TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
        // The flag defaults to true, so the default breeding rows are inserted on the first run
        // only; after that the flag is stored as false.
        if (prefs.getBoolean("isFirstTimeBreedTanksAdded", true)) {
            TapFishDataHelper.getInstance().insertDefaultDataInFolkloreBreedingTables(mysteryLabsCount, breedingLabCount);
            prefs.putBoolean("isFirstTimeBreedTanksAdded", false);
        }
        // check if number of mystery lab in DB is different from number defined
        // in metainfo, then update tank number in mystery lab table
        int mysteryLabRowsCountFromTable = TapFishDataHelper.getInstance().getMysteryLabTableRowsCount();
        if (mysteryLabsCount > mysteryLabRowsCountFromTable) {
            TapFishDataHelper.getInstance().insertMysteryLabTanksInTable(mysteryLabsCount);
        }
        if (mysteryLabsCount < mysteryLabRowsCountFromTable) {
            TapFishDataHelper.getInstance().removeMysteryLabTankFromTable(mysteryLabsCount);
        }

        // make all mystery lab tanks unlocked
        TapFishDataHelper.getInstance().unlockAllFolkloreMysteryLabTanksFromTable();

        // Falls back to an empty name when there is no user information yet.
        String name = "";
        if (UserManager.getInstance().userInformation != null) {
            name = UserManager.getInstance().userInformation.name;
        }
        if (Gapi.getInstance().getLeaderBoard() != null) {
            Gapi.getInstance().getLeaderBoard().getLeaderBoardInfo(null, GameTimeUtil.getInstance().getCurrentTime(), name);
        }
    }

    /**
     * When the DB returns null, all metadata collections are inserted. Otherwise each collectible
     * takes the saved count from the row with the same collection id and artifact id; for example,
     * collection "4" with artifact "12" matches the row with collectionId 4 and artifactId 12.
     * Collectibles with no matching row keep their current count, and rows that match no
     * collectible are ignored.
     */
    private void updateCollectionDBState() {
        ArrayList<CollectedItemDB> collectedItems = TapFishDataHelper.getInstance().getCollections();
        if (collectedItems == null) {
            TapFishDataHelper.getInstance().insertCollectedItems(collections);
        } else {
            for (String key : collections.keySet()) {
                for (Collectible collectible : collections.get(key)) {
                    for (CollectedItemDB collectedItem : collectedItems) {
                        if (Integer.parseInt(collectible.getArtifactId()) == collectedItem.getArtifactId()
                                && Integer.parseInt(key) == collectedItem.getCollectionId())

                        {
                            collectible.setCollectedArtifactCount(collectedItem.getCount());
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the reward key from the third "_"-separated part of the quest id; for example, quest
     * id "a_b_3" at step 2 gives key "3-2". The quest id must have at least three parts. Steps
     * with no entry in questActionRewards award nothing.
     */
    public void onStepComplete(int stepId, String questId, String message) {

        String[] ids = TapFishUtil.getSplitedStringwithDelimeter(questId, "_");
        String keyString = ids[2] + "-" + stepId;
        Log.i("AwardingItemsForQuestKey", keyString);
        if (questActionRewards != null && questActionRewards.containsKey(keyString)) {
            ArrayList<Reward> rewards = questActionRewards.get(keyString);
            awardQuestActionReward(rewards, message);
        }
    }

    /**
     * Acts only on the quest that belongs to the current episode, so currentEpisode must already
     * be set. When the reward-claim preference is set, the dialog runs the post-episode actions on
     * dismiss; otherwise they run right away.
     */
    public void onQuestComplete(String questId) {
        Log.i("QuestClass QuestId", questId);
        Log.i("EpisodeClass QuestId", currentEpisode.getEpisodeQuestId() + "");
        if (questId.equals(currentEpisode.getEpisodeQuestId())) {
            if (isShowRewardClaimedDialog())
                showRewardClaimedDialog();
            else
                runEpisodePostActions();
        }
    }

    /**
     * Reads the text from the language resources and turns each literal backslash-n sequence into
     * a real line break; if the key or map is missing, the dialog is shown with a null message.
     */
    public void showEventExpireMessage() {
        String message = null;
        if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null)
            message = GapiConfig.getInstance().languageResourcesHashMap.get("deepdive_event_expire");
        if (message != null)
            message = message.replaceAll("\\\\n", "\n");
        DialogManager.getInstance().show(message, null, "OK", null, true, false, new DialogNotificationAdapter() {
            @Override
            public void onOk() {
                DialogManager.getInstance().hide();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
            }
        });
    }


    /**
     * Reloads the saved state before choosing the episode, so currentEpisodeId comes from the DB
     * rather than from memory. It runs the before-actions without starting a transaction, because
     * updateEpisodeCompleteState calls this method while runEpisodePostActions already has a
     * transaction open.
     */
    public void prepareNextEpisode() {
        loadEventState();
        currentEpisode = eventEpisodes.get(currentEpisodeId + "");
        if (!EventStoryLineTab.isShowingStoryLine) {
            EventStoryLineTab eventStoryLineTab = new EventStoryLineTab();
            eventStoryLineTab.initialize();
        }
        resumeEpisodeActions(false);
    }

    /**
     * Loads the saved artifact counts into the collections first. It then prepares the episode
     * inside its own transaction and clears isPrepared so that the next resumePrepareEpisode call
     * does its work.
     */
    public void prepareNextEpisodeFirstTime() {
        updateCollectionDBState();
        loadEventState();
        currentEpisode = eventEpisodes.get(currentEpisodeId + "");
        resumeEpisodeActions(true);
        isPrepared = false;
    }

    /**
     * Dismisses the splash and then acts once. For example, if the current episode's quest id ends
     * in 5 and currentQuestId is 4, the post-episode actions run. Otherwise the story line is
     * shown when the activity asked for it, and that request is then cleared.
     */
    public void resumePrepareEpisode() {
        FolkloreSplash.getInstance().dismiss();
        if (!isPrepared) {
            isPrepared = true;
            String[] questIds = TapFishUtil.getSplitedStringwithDelimeter(currentEpisode.getEpisodeQuestId(), "_");
            if (questIds != null && questIds.length == 3 && currentEpisode != null && currentQuestId != Integer.parseInt(questIds[2])) {
                runEpisodePostActions();
            } else if (!EventStoryLineTab.isShowingStoryLine && ((TapFishFolkloreActivity) TapFishFolkloreActivity.getActivity()).showStoryLine) {
                EventStoryLineTab eventStoryLineTab = new EventStoryLineTab();
                eventStoryLineTab.initialize();
                ((TapFishFolkloreActivity) TapFishFolkloreActivity.getActivity()).showStoryLine = false;
            }
        }
    }

    /**
     * After either path, the breed button visibility is refreshed; the current BaseActivity
     * context must be a TapFishFolkloreActivity for this cast to succeed.
     */
    public void resumeEpisodeActions(boolean isFirstTime) {
        if (isFirstTime)
            resumeEpisodeActionsWithTransaction();
        else
            resumeEpisodeActionsWithoutTransaction();
        ((TapFishFolkloreActivity) BaseActivity.getContext()).setBreedButtonVisibility();

    }

    /**
     * Clears the preference first, so the dialog appears only until the flag is set again. The
     * post-episode actions run from onDismiss, not from onOk.
     */
    public void showRewardClaimedDialog() {
        TFPreferencesManager.getDefaultSharedPreferences().putBoolean("SHOW_REWARD_CLAIM_DIALOG", false);
        DialogManager.getInstance().show("We are going to take you to a new aquarium in event. " +
                "All of your fish, decorations, rewards etc are safe with us. You will get them through gift box," +
                " once you complete the event or event expires.", null, "OK", null, true, false, new DialogNotificationAdapter() {
            @Override
            public void onOk() {
                DialogManager.getInstance().hide();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                runEpisodePostActions();
                DialogManager.getInstance().hide();
            }
        });
    }


    /**
     * Only state 1 does any work: every before-action and the prepared-state update share one
     * transaction. The first action that returns false stops the loop, and the transaction is
     * ended without being marked successful. The error is rethrown as a RuntimeException, so
     * loadTank is skipped. State 2 and any other value do nothing, and state 3 only logs.
     */
    public void resumeEpisodeActionsWithTransaction() {
        currentEpisode = eventEpisodes.get(currentEpisodeId + "");
        switch (currentEpisodeState) {
            case 1: {
                boolean isSuccessFull = true;
                try {
                    try {
                        // The finally block ends this transaction whatever happens, including when
                        // one of the actions throws.
                        TapFishDataHelper.getInstance().startDBTransaction();
                        //Run all actions which are required before any episode starts.
                        for (TFAction tfAction : currentEpisode.getSystemActionsBeforeEpisode()) {
                            isSuccessFull = tfAction.performAction();
                            if (!isSuccessFull)
                                break;
                        }
                        if (isSuccessFull) {
                            isSuccessFull = updateEpisodePreparedState();
                        }
                        if (isSuccessFull) {
                            TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
                        } else {
                            throw new RuntimeException("Error in Folklore DB Transactions: ");
                        }

                    } catch (Exception e) {
                        GapiLog.e("Error in Folklore DB Transactions ", e);
                        throw new RuntimeException("Error in Folklore DB Transactions ", e);
                    }
                } finally {
                    TapFishDataHelper.getInstance().endDBTransaction();
                }

                // Runs only after the transaction has ended, so the tank is loaded from the
                // committed state, including the selected tank recorded by
                // updateEpisodePreparedState.
                loadTank();

                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                // The start event is logged only for episode 1 of the first play-through;
                // updateEpisodeCompleteState raises this counter each time the story is completed.
                int storyIteration = prefs.getInteger("FOLKLORE_STORY_ITERATION", 1);
                if (currentEpisodeId == 1 && storyIteration == 1) {
                    FlurryHandler.logFlurryEventF7LifeCycle("F7_Start");
                }

                break;
            }
            case 3: {
                Log.i("Event Case Statement", "EVENT_STATUS_COMPLETED");
                break;
            }
            default:
                break;
        }
    }


    /**
     * Unlike the transactional variant, it runs every before-action even after one fails, still
     * updates the prepared state, and reports any failure only through the returned false.
     */
    public boolean resumeEpisodeActionsWithoutTransaction() {
        boolean isSuccessFull = true;
        currentEpisode = eventEpisodes.get(currentEpisodeId + "");
        switch (currentEpisodeState) {
            case 1: {

                //Run all actions which are required before any episode starts.
                for (TFAction tfAction : currentEpisode.getSystemActionsBeforeEpisode()) {
                    boolean result = tfAction.performAction();
                    if (!result) {
                        isSuccessFull = false;
                    }
                }
                if (!updateEpisodePreparedState()) {
                    isSuccessFull = false;
                }
                break;
            }
            case 3: {
                Log.i("Event Case Statement", "EVENT_STATUS_COMPLETED");
                break;
            }
            default:
                break;
        }
        return isSuccessFull;
    }


    /**
     * Opens the folklore tank saved in the event state and writes the current tank back to the DB.
     * It then hides the loading view if there is an activity, and finally calls the helper that
     * runs garbage collection and finalization.
     */
    public void loadTank() {
        TankManager.getInstance().loadFolkloreTanks();
        TankManager.getInstance().loadCurrentFolkloreTank(getEventState().getFlSelectedTank());
        Tank t=  TankManager.getInstance().getCurrentTank();
        if(t!=null){
            TapFishDataHelper.getInstance().updateTank(t);
        }
        if (TapFishBaseActivity.getActivity() != null) {
            TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.GONE);
        }
        TapFishUtil.callSystemGCAndFinalization();

    }

    /**
     * Unloads and resets the tank manager before loading; unlike loadTank, it neither writes the
     * tank to the DB nor touches the loading view.
     */
    public void loadFolkloreTanks() {
        TankManager.getInstance().unloadCurrentTank();
        TankManager.getInstance().resetTankManager();
        TankManager.getInstance().loadFolkloreTanks();
        TankManager.getInstance().loadCurrentFolkloreTank(getEventState().getFlSelectedTank());
    }


    /**
     * Disables all operations on the activity first. The after-actions and the episode-complete
     * update share one transaction, which ends before the tank is reloaded. The next episode's
     * before-actions also run inside this transaction, through updateEpisodeCompleteState and
     * prepareNextEpisode. A failure is rethrown as a RuntimeException and loadTank is skipped.
     */
    public void runEpisodePostActions() {
        TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
        folkloreActivity.DisableAllOperations();
        boolean isSuccessFull = true;
        try {
            try {
                TapFishDataHelper.getInstance().startDBTransaction();
                //Run all actions which are required after the episode ends.
                for (TFAction tfAction : currentEpisode.getSystemActionsAfterEpisode()) {
                    isSuccessFull = tfAction.performAction();
                    if (!isSuccessFull)
                        break;
                }
                if (isSuccessFull) {
                    isSuccessFull = updateEpisodeCompleteState();
                }
                if (isSuccessFull) {
                    TapFishDataHelper.getInstance().markDBTransactionSuccessfull();
                } else {
                    throw new RuntimeException("Error in Folklore DB Transactions: ");
                }
            } catch (Exception e) {
                GapiLog.e("Error in Folklore DB Transactions ", e);
                throw new RuntimeException("Error in Folklore DB Transactions: ", e);
            }
        } finally {
            TapFishDataHelper.getInstance().endDBTransaction();
        }
        loadTank();
    }


    /**
     * Joins the rewards as "type-value" pairs separated by ":"; for example, rewards (coins, 100)
     * and (item, 55) give "coins-100:item-55", and an empty list gives "".
     */
    private String getStoryEndRewardsString() {
        String rewards = "";
        for (FolkloreEventEndReward e : eventEndRewards) {
            if (!rewards.equals(""))
                rewards += ":";
            rewards += (e.getRewardType() + "-" + e.getRewardValue());
        }
        return rewards;
    }

    /**
     * With 3 episodes, completing episode 2 (2 < 3) saves episode 3 in state 1 and prepares it.
     * Completing episode 3 instead saves state 3, logs the analytics events, raises the
     * play-through counter, runs the handler's iteration results, and resets the event. The reset
     * happens only if the save succeeded, and its result becomes the return value. The in-memory
     * id is then set to 4.
     */
    private boolean updateEpisodeCompleteState() {
        boolean isSuccessFull;
        if (currentEpisodeId < eventEpisodes.size()) {
            FlurryHandler.logFlurryEventF7Episode(currentEpisodeId + "", "F7_EpisodeComplete");
            currentEpisodeId++;
            currentEpisodeState = 1;
            getEventState().setCurrentEpisodeId(currentEpisodeId);
            getEventState().setEpisodeState(currentEpisodeState);
            isSuccessFull = TapFishDataHelper.getInstance().updateEventState(getEventState());
            prepareNextEpisode();
        } else {
            currentEpisodeState = 3;
            getEventState().setCurrentEpisodeId(currentEpisodeId);
            getEventState().setEpisodeState(currentEpisodeState);
            isSuccessFull = TapFishDataHelper.getInstance().updateEventState(getEventState());
            Log.i("Event Status", "Completed.....");
            TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
            int storyIteration = prefs.getInteger("FOLKLORE_STORY_ITERATION", 1);
            FlurryHandler.logFlurryEventF7LifeCycle("F7_End");
            FlurryHandler.logFlurryEventF7LifeCycle("F7_StoryComplete_" + storyIteration + "times");
            prefs.putInteger("FOLKLORE_STORY_ITERATION", (storyIteration + 1));
            int eventId = EventHandler.getInstance().getCurrentEventId();
            ((FolkloreEventHandler) FolkloreEventHandler.getInstance()).executeFLEventIterationResults("" + eventId);
            if (isSuccessFull) {
                isSuccessFull = resetEvent(false);
            }
            currentEpisodeId = eventEpisodes.size() + 1;

            if (!EventStoryLineTab.isShowingStoryLine) {
                EventStoryLineTab eventStoryLineTab = new EventStoryLineTab();
                eventStoryLineTab.initialize();
            }

        }
        return isSuccessFull;
    }

    /**
     * Passes the story-end rewards to the handler before the tables are flushed, then clears the
     * event preferences. The default breeding rows are inserted again only if the flush succeeded,
     * and the quest handler is re-initialized in every case. The flush result is returned.
     */
    public boolean resetEvent(boolean isStateCleared) {
        ((FolkloreEventHandler) FolkloreEventHandler.getInstance()).manageStoryEndRewards(FolkloreEventHandler.getInstance().getCurrentEventId());
        boolean isCleared = TapFishDataHelper.getInstance().flushFolkLoreEventTables(isStateCleared);
        clearFolkloreEventPrefernces();
        if (isCleared)
            TapFishDataHelper.getInstance().insertDefaultDataInFolkloreBreedingTables(getMysteryLabCount(), getBreedingLabCount());
        TFQuestHandler.getInstance().initialize();
        return isCleared;
    }

    /**
     * Static variant that passes true to the flush and removes the same three preferences as
     * clearFolkloreEventPrefernces. It does not hand out story-end rewards, insert the default
     * breeding rows, or re-initialize the quest handler.
     */
    public static void flushAllFolkloreTables() {
        TapFishDataHelper.getInstance().flushFolkLoreEventTables(true);
        TFSharedPreferences defaultPrefences = TFPreferencesManager.getDefaultSharedPreferences();
        defaultPrefences.removeKeyValue("SHOW_REWARD_CLAIM_DIALOG");
        defaultPrefences.removeKeyValue("folkloretutorialcompleted");
        defaultPrefences.removeKeyValue("MYSTERY_BREED_TRY");
    }

    public void clearFolkloreEventPrefernces() {
        TFSharedPreferences defaultPrefences = TFPreferencesManager.getDefaultSharedPreferences();
        defaultPrefences.removeKeyValue("SHOW_REWARD_CLAIM_DIALOG");
        defaultPrefences.removeKeyValue("folkloretutorialcompleted");
        defaultPrefences.removeKeyValue("MYSTERY_BREED_TRY");
    }


    /**
     * With no saved row, it creates a fresh state at episode 1 in state 1, with tutorial state 1,
     * zero counters and an empty free-item list. That state also stores the serialized end rewards
     * and the currently selected tank, and is inserted into the DB. A saved row only restores the
     * episode id, the episode state and the breed button state.
     */
    private void loadEventState() {
        int eventId = FolkloreEventHandler.getInstance().getCurrentEventId();
        setEventState(TapFishDataHelper.getInstance().retrieveEventState(eventId));

        if (getEventState() == null) {
            currentEpisodeId = 1;
            currentEpisodeState = 1;
            setEventState(new FolkLoreEventState());
            getEventState().setCurrentEpisodeId(currentEpisodeId);
            getEventState().setEpisodeState(currentEpisodeState);
            getEventState().setEventId(eventId);
            getEventState().setEventName(getEventVirtualItem().getName());
            getEventState().setTutorialState(1);
            getEventState().setPopMeCounter(0);
            getEventState().setTapMeCounter(0);
            getEventState().setTutorialFishCount(0);
            getEventState().setFreeAddedItem("");
            getEventState().setStoryEndRewards(getStoryEndRewardsString());
            getEventState().setBreedButtonState(breedButtonState);
            getEventState().setFlSelectedTank(TankManager.getInstance().getSelectedTankID());
            TapFishDataHelper.getInstance().insertEventState(getEventState());
        } else {
            currentEpisodeId = getEventState().getCurrentEpisodeId();
            currentEpisodeState = getEventState().getEpisodeState();
            breedButtonState = getEventState().getBreedButtonState();
        }
        ((TapFishFolkloreActivity) BaseActivity.getContext()).getEpisodeNoText().setText("Episode# " + currentEpisodeId);
    }

    /**
     * Also records the selected tank, which loadTank later reopens through getFlSelectedTank.
     */
    private boolean updateEpisodePreparedState() {
        currentEpisodeState = 2;
        getEventState().setCurrentEpisodeId(currentEpisodeId);
        getEventState().setEpisodeState(currentEpisodeState);
        getEventState().setFlSelectedTank(TankManager.getInstance().getSelectedTankID());
        return TapFishDataHelper.getInstance().updateEventState(getEventState());
    }

    /**
     * Saves the in-memory value, so setBreedButtonState must be called first for a new value to be
     * stored.
     */
    public boolean updateBreedButtonState() {
        getEventState().setBreedButtonState(breedButtonState);
        return TapFishDataHelper.getInstance().updateEventState(getEventState());
    }

    /**
     * A null list awards nothing. If any reward has type "item" (any case), the reward screen is
     * shown with the episode name; otherwise only the reward animation runs.
     */
    private void awardQuestActionReward(ArrayList<Reward> rewards, String message) {
        QuestActionRewardUI screen = new QuestActionRewardUI();
        boolean flag = false;
        if (rewards != null) {
            for (Reward reward : rewards) {
                if (reward.getRewardType().equalsIgnoreCase("item")) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                screen.show(rewards, currentEpisode.getEpisodeName(), message);
            } else {
                new TFQuestActionRewardAnimationHandler(rewards, null, -1, -1);
            }
        }
    }

    /**
     * Appends to a ":"-separated list: an empty list plus "7" gives "7", and "7" plus "9" gives
     * "7:9". The stored string must not be null; loadEventState sets it to "" for new states.
     */
    public boolean addToFreeItem(String itemID) {
        String freeItemIds = getEventState().getFreeAddedItem();
        String updateString = "";
        if (!freeItemIds.equals(""))
            updateString += (":" + itemID);
        else
            updateString += itemID;
        getEventState().setFreeAddedItem(freeItemIds + updateString);
        return TapFishDataHelper.getInstance().updateEventState(getEventState());
    }

    /**
     * Replaces any list already stored under the same key.
     */
    public void addToQuestActionRewards(String actionId, ArrayList<Reward> reward) {
        questActionRewards.put(actionId, reward);
    }

    public ArrayList<Reward> getRewardListForKey(String rewardKey) {
        return questActionRewards.get(rewardKey);
    }

    public void addToCollections(String collectionId, ArrayList<Collectible> collectibles) {
        collections.put(collectionId, collectibles);
    }

    public ArrayList<Collectible> getCollectionById(String collectionId) {
        return collections.get(collectionId);
    }


    public HashMap<String, ArrayList<Collectible>> getCollections() {
        return collections;
    }

    public FolkLoreEventState getEventState() {
        return eventState;
    }

    public void setEventState(FolkLoreEventState eventState) {
        this.eventState = eventState;
    }

    public int getQuestCategoryToRun() {
        return questCategoryToRun;
    }

    public void setQuestCategoryToRun(int questCategoryToRun) {
        this.questCategoryToRun = questCategoryToRun;
    }

    public int getCurrentMiniGameId() {
        return currentMiniGameId;
    }

    public void setCurrentMiniGameId(int currentMiniGameId) {
        this.currentMiniGameId = currentMiniGameId;
    }


    public String getFolkloreHelpUrl() {
        return folkloreHelpUrl;
    }

    public void setFolkloreHelpUrl(String folkloreHelpUrl) {
        this.folkloreHelpUrl = folkloreHelpUrl;
    }

    public String getHelpSplashImageName() {
        return helpSplashImageName;
    }

    public void setHelpSplashImageName(String helpSplashImageName) {
        this.helpSplashImageName = helpSplashImageName;
    }

    public String getTutorialItemId() {
        return tutorialItemId;
    }

    public void setTutorialItemId(String tutorialItemId) {
        this.tutorialItemId = tutorialItemId;
    }

    public int getMysteryLabCount() {
        return mysteryLabCount;
    }

    public void setMysteryLabCount(int mysteryLabCount) {
        this.mysteryLabCount = mysteryLabCount;
    }

    public int getBreedingLabCount() {
        return breedingLabCount;
    }

    public void setBreedingLabCount(int breedingLabCount) {
        this.breedingLabCount = breedingLabCount;
    }


    public String getFlurryEventId() {
        return flurryEventId;
    }

    public void setFlurryEventId(String flurryEventId) {
        this.flurryEventId = flurryEventId;
    }

    public String getFlurryEventName() {
        return flurryEventName;
    }

    public void setFlurryEventName(String flurryEventName) {
        this.flurryEventName = flurryEventName;
    }

    public int getBreedButtonState() {
        return breedButtonState;
    }

    public void setBreedButtonState(int breedButtonState) {
        this.breedButtonState = breedButtonState;
    }

    public void setGiftBackgroundId(String giftBackgroundId) {
        this.giftBackgroundId = giftBackgroundId;
    }

    public String getGiftBackgroundId() {
        return giftBackgroundId;
    }

    /**
     * Returns false when the preference has never been set.
     */
    public boolean isShowRewardClaimedDialog() {
        return TFPreferencesManager.getDefaultSharedPreferences().getBoolean("SHOW_REWARD_CLAIM_DIALOG", false);

    }

    public String getMysteryBreedingParents() {
        return mysteryBreedingParents;
    }

    public void setMysteryBreedingParents(String mysteryBreedingParents) {
        this.mysteryBreedingParents = mysteryBreedingParents;
    }

    public String getMysteryBreedingChildId() {
        return mysteryBreedingChildId;
    }

    public void setMysteryBreedingChildId(String mysteryBreedingChildId) {
        this.mysteryBreedingChildId = mysteryBreedingChildId;
    }

    public int getMysteryBreedingMaxTries() {
        return mysteryBreedingMaxTries;
    }

    public void setMysteryBreedingMaxTries(int mysteryBreedingMaxTries) {
        this.mysteryBreedingMaxTries = mysteryBreedingMaxTries;
    }

    public int getCurrentQuestId() {
        return currentQuestId;
    }

    public void setCurrentQuestId(int currentQuestId) {
        this.currentQuestId = currentQuestId;
    }

    public void setMysteryEggId(String mysteryEggID) {
        this.mysteryEggId = mysteryEggID;
    }

    public String getMysteryEggId() {
        return mysteryEggId;
    }

    public String getDancingGameItemId() {
        return dancingGameItemId;
    }

    public void setDancingGameItemId(String dancingGameItemId) {
        this.dancingGameItemId = dancingGameItemId;
    }
}
