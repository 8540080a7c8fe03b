/*
 * Holds the settings and run-time state of a timed bubble-fish event built on the Gapi Event base
 * class. init splits one config string into numbered sections and parses them in a fixed order:
 * general key/value settings, artifacts, target collections, leaderboard tier rewards, special
 * items, evolution probabilities, then a leaderboard max score and two popup image ids. The parsed
 * maps are used to pick an evolved special item for a fish by weighted random choice, to fill
 * collection progress from the saved event state, and to clear stored preferences. At run time the
 * class keeps a thread-safe map of blinking fish per tank and manages two timed events on the
 * scheduler: a blinking timer scheduled in the constructor and a free-fish drop timer that
 * DropFreeBubbleFishZ re-arms after each drop.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.model;

import android.util.Log;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.bubble.BubbleEventTimer;
import com.zaldano.dreamfishseasons.bubble.FreeFishDropTimer;
import com.zaldano.dreamfishseasons.bubble.TankBlinkingFishModel;
import com.zaldano.dreamfishseasons.bubblefishevent.state.CollectionsRewardTable;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.ArtifactFactory;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.leaderboard.LeaderBoardDataDelegate;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every parsed collection and map is created or filled by init, so the lookup, evolution and
 * preference methods below expect init to have run first.
 */
public class BubbleFishEvent extends Event {

	/**
	 * Cap on the free bubble fish count kept by BubbleFishManager; the free-drop logic stops
	 * dropping and removes its timer once the count reaches it.
	 */
	private int maxFishZ;
	private int freeFishDropTimeInMin;
	private int	noOfFishDropAfterLove;
	private int timeBeforeEventExpireNotifactionInMin;
	private int timeAfterLoveNotificationInHrs;
	/**
	 * Three ints from the free_fish_special_item value, split on underscores; the array is created
	 * in init before the general attributes are parsed into it.
	 */
	private int[] freeFishSpecialItem;
	/**
	 * Stored exactly as the config text gives it; the matching int field holds the amount, the
	 * same pattern as the other PriceIn fields.
	 */
	private String gaurnteeTransformPriceIn;
	private int gaurnteeTransformPrice;
	private String speedUpPriceIn;
	private int speedUpPrice;
	/**
	 * Sale flags become true only for the value "true" in any letter case; any other value turns
	 * them off.
	 */
	private boolean isGaurnteeTransformSaleOn;
	private boolean isSpeedUpSaleOn;
	private String speedUpSalePriceIn;
	private int speedUpSalePrice;
	private String gaurnteeTransformSalePriceIn;
	private int gaurnteeTransformSalePrice;
	private int invisibleTimeOfPopUpInSec;
	private int visibleTimeOfPopUpInSec;
	private int displayCountOfPopUp;
	/**
	 * Set from the general attributes and read by parseCollections to decide how many empty target
	 * collections to create, so the general section must be parsed first.
	 */
	private int noOfTargetCollections;
	/**
	 * Keyed by the caller's primary key; a synchronized wrapper around a ConcurrentHashMap so
	 * timer and UI threads can share it.
	 */
	private Map<Integer,TankBlinkingFishModel> blinkingBubbleZFishes=null;
	private boolean isTutorialCompleted=false;
	/**
	 * The scheduled drop timer; it is also stored in the inherited timer map under
	 * "freeBubbleFishDropTime", which is what removeFreeFishTimer looks up.
	 */
	private FreeFishDropTimer freeFishTimer=null;
	private int evolvedFishDirection=0;
	private StoreVirtualItem removeableFish=null;
	private BubbleEventTimer blinkingTimer = null;
	/**
	 * Read from evolution_failure_points in the general section; stays 0 when the key is absent.
	 */
	private int evolutionFailurePoints =0;
	/**
	 * Plain holder for a collection number set by callers; nothing in this class reads it.
	 */
	private int mostRecentCollectionCompleted = 0;


    /**
     * Keyed by the id the ArtifactFactory result reports; collections and tier rewards look
     * artifacts up here, so artifacts must be parsed before both.
     */
    private HashMap<String, Artifact> artifacts;
    /**
     * Keyed by the trimmed special item name; lookups by numeric id scan the values linearly.
     */
    private HashMap<String, SpecialItem> specialItem;
    /**
     * Keyed by the source fish id; each entry lists the fish it can evolve into with a weight per
     * target.
     */
    private HashMap<Integer, EventFishEvolutionProbabilities> fishProbabilities;
    /**
     * One entry per configured collection, with collection number n stored at index n - 1 and its
     * id set to the text of n.
     */
    private ArrayList<TargetCollection> targetCollections;

    /**
     * Builds the base Event with a leaderboard data delegate, then prepares the timer map, the
     * blinking-fish map and the blinking timer.
     */
    public BubbleFishEvent(IStoreItemModel eventVirtualItem) {
        super(eventVirtualItem, new LeaderBoardDataDelegate());
        // The inherited timer map is replaced here so free-drop timers can be tracked by name from
        // the first call.
        timerEvent = new HashMap<String, TimedEvent>();
        blinkingBubbleZFishes = Collections.synchronizedMap(new ConcurrentHashMap<Integer, TankBlinkingFishModel>());
        // The blinking timer is created with 1L and the current game time and scheduled at once,
        // so it runs from construction until removeBlinkingTimer takes it off the scheduler.
        blinkingTimer = new BubbleEventTimer(1L,GameTimeUtil.getInstance().getCurrentTime());
        this.getTimedEventScheduler().addTimedEvent(blinkingTimer);
    }

    /**
     * Reads lines of comma-separated key,value pairs. Keys match ignoring case, and each value is
     * the field right after its key. "&#x0A;" sequences are turned into line breaks first. A key
     * with no following value, or a non-numeric value for a numeric key, aborts the whole init
     * with a RuntimeException.
     */
    private void parseGeneralAttributes(String rawValues){
        // Lines are split on newline, then fields on commas; a line may hold several key,value
        // pairs, and when a key repeats the last value wins.
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                // Fields that match no key are skipped one at a time, so the value after an
                // unknown key is itself checked as a key on the next pass.
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if(token.equalsIgnoreCase("max_free_BubbleFishZ")){
                        maxFishZ = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("free_FishZ_drop_time_in_min")){
                        freeFishDropTimeInMin = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("time_before_event_expire_notification_in_min")){
                        timeBeforeEventExpireNotifactionInMin = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("no_of_fish_drop_after_love_action")){
                        noOfFishDropAfterLove = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("time_after_love_fish_notification_in_hrs")){
                        timeAfterLoveNotificationInHrs = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("free_fish_special_item")){
                        // A value such as 5_7_9 fills the array with 5, 7 and 9; any other part
                        // count leaves the array as it was.
                        String[] svi = fieldTokenizer.nextToken().split("_");
                        if(svi != null && svi.length == 3){
                            freeFishSpecialItem[0] = Integer.parseInt(svi[0]);
                            freeFishSpecialItem[1] = Integer.parseInt(svi[1]);
                            freeFishSpecialItem[2] = Integer.parseInt(svi[2]);
                        }
                    } else if(token.equalsIgnoreCase("gaurantee_transform_price_in")){
                        gaurnteeTransformPriceIn = String.valueOf(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("gaurantee_transform_price")) {
                        gaurnteeTransformPrice = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("speed_up_price_in")) {
                        speedUpPriceIn = String.valueOf(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("speed_up_price")) {
                        speedUpPrice = Integer.parseInt( fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("gaurantee_transform_sale_on")) {
                        // Reading the value here consumes it, so the following field is treated as
                        // the next key.
                        if (fieldTokenizer.nextToken().equalsIgnoreCase("true")) {
                            isGaurnteeTransformSaleOn = true;
                        } else {
                            isGaurnteeTransformSaleOn = false;
                        }
                    }else if(token.equalsIgnoreCase("speed_up_sale_on")) {
                        if(fieldTokenizer.nextToken().equalsIgnoreCase("true")) {
                            isSpeedUpSaleOn = true;
                        } else {
                            isSpeedUpSaleOn = false;
                        }
                    } else if(token.equalsIgnoreCase("speed_up_sale_price_in")) {
                        speedUpSalePriceIn = String.valueOf(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("speed_up_sale_price")) {
                        speedUpSalePrice = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("gaurantee_transform_sale_price_in")) {
                        gaurnteeTransformSalePriceIn = String.valueOf(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("gaurantee_transform_sale_price")) {
                        gaurnteeTransformSalePrice = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("invisible_time_of_popup_in_sec")) {
                        invisibleTimeOfPopUpInSec = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("visible_time_of_popup_in_sec")) {
                        visibleTimeOfPopUpInSec = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("display_count_of_popup")) {
                        displayCountOfPopUp = Integer.parseInt(fieldTokenizer.nextToken());
                    } else if(token.equalsIgnoreCase("no_of_target_collections")){
                        noOfTargetCollections = Integer.parseInt(fieldTokenizer.nextToken());
                    }else if(token.equalsIgnoreCase("rewards_tier_version")) {
                        // Parsed as a short, so values outside -32768 to 32767 throw and abort
                        // init.
                        setRewardTierVersion(Short.parseShort(fieldTokenizer.nextToken()));
                    } else if(token.equalsIgnoreCase("evolution_failure_points")) {
                        evolutionFailurePoints = Integer.parseInt(fieldTokenizer.nextToken());
                    }
                }
            }

        } catch(Exception ex) {
            GapiLog.e("parseGeneralAttributes(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse general attributes "+ex);
        }

    }



    /**
     * Sections are separated by ">>section_name"; the text before the first marker is ignored and
     * sections 1 to 8 are read by position, so a config with fewer than nine parts fails with an
     * index error.
     */
    @Override
    protected void init(String config)	{
        artifacts=new HashMap<String,Artifact>();
        specialItem=new HashMap<String,SpecialItem>();
        fishProbabilities = new HashMap<Integer, EventFishEvolutionProbabilities>();
        // Created before parsing so the free_fish_special_item key has an array to write into.
        freeFishSpecialItem = new int[3];

        String[] tokens=config.split(">>section_name");

        // General attributes come first because parseCollections depends on noOfTargetCollections
        // set here.
        parseGeneralAttributes(tokens[1]);
        // Artifacts are parsed before collections and tier rewards, which both look up this map by
        // artifact id.
        parseArtifacts(tokens[2]);
        parseCollections(tokens[3]);
        parseTierReawardsInfo(tokens[4]);
        initSpecialItems(tokens[5]);
        parseProbabilities(tokens[6]);
        setMaxLeaderboardScore(tokens[7]);
        // Section 8 is scanned twice, once per key, so both popup ids may sit anywhere in that
        // section.
        setTopPopupImageID(tokens[8]);
        setBottomPopupImageID(tokens[8]);


        String name = "";
        // An empty name is sent when no user information is loaded yet.
        if(UserManager.getInstance().userInformation != null) {
            name = UserManager.getInstance().userInformation.name;
        }

        // Leaderboard info is requested only after the tier rewards from section 4 were attached
        // to this leaderboard.
        if(Gapi.getInstance().getLeaderBoard() != null) {
            Gapi.getInstance().getLeaderBoard().getLeaderBoardInfo(null, GameTimeUtil.getInstance().getCurrentTime(),name);
        }

    }


    /**
     * Rows after the line holding the "probability" header are read as
     * fishId,evolvedFishId,weight; consecutive rows with the same fishId form one group stored
     * under that id.
     */
    private void parseProbabilities(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean itemsStart = false;
            int curr = 0;
            boolean first = true;
            ArrayList<Integer> fishEvolvedIds = null;
            ArrayList<Integer> fishEvolvedProbabilities = null;
            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");

                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();

                    // The header line itself is not parsed; the next line is read at once, and a
                    // header on the last line makes nextToken throw, which aborts init.
                    if (token.equalsIgnoreCase("probability")) {
                        itemsStart = true;
                        token = tokenizer.nextToken();
                        fieldTokenizer = new StringTokenizer(token, ",");
                        token = fieldTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }

                    if (itemsStart) {

                        int fishId = Integer.parseInt(token.trim());
                        int prev = 0;
                        // The first data row starts the group, so prev equals curr and the row is
                        // simply appended.
                        if (first == true) {
                            curr = fishId;
                            prev = curr;
                            fishEvolvedIds = new ArrayList<Integer>();
                            fishEvolvedProbabilities = new ArrayList<Integer>();
                            first = false;
                        } else {
                            prev = curr;
                            curr = fishId;
                        }
                        int evolveFishId = Integer.parseInt(fieldTokenizer.nextToken());
                        int probability = Integer.parseInt(fieldTokenizer.nextToken());
                        // Example rows 10,11,70 then 10,12,30 then 20,21,100: fish 10 collects
                        // targets 11 and 12 with weights 70 and 30, the switch to 20 flushes that
                        // group, and 20 is flushed after the loop.
                        if (curr == prev) {
                            fishEvolvedIds.add(evolveFishId);
                            fishEvolvedProbabilities.add(probability);
                        } else {
                            EventFishEvolutionProbabilities prob = new EventFishEvolutionProbabilities(prev, fishEvolvedIds, fishEvolvedProbabilities);
                            fishProbabilities.put(prev, prob);
                            fishEvolvedIds.clear();
                            fishEvolvedProbabilities.clear();
                            fishEvolvedIds.add(evolveFishId);
                            fishEvolvedProbabilities.add(probability);
                        }
                    }
                }
            }
            // Flushes the last group, which no id change ever closes; with no data rows the lists
            // stay null and nothing is stored.
            if (fishEvolvedIds != null && fishEvolvedProbabilities != null) {
                EventFishEvolutionProbabilities prob = new EventFishEvolutionProbabilities(curr, fishEvolvedIds, fishEvolvedProbabilities);
                fishProbabilities.put(curr, prob);
            }

        } catch(Exception ex) {
            GapiLog.e("parseProbabilities(BubbleFishEvent)", ex);
            throw new RuntimeException("Can not parse probabilities "+ex);
        }
    }

    /**
     * Takes the field right after "max_score" on the same line as a long and stops scanning;
     * without that key the inherited maxLeaderboardScore is left unchanged.
     */
    private void setMaxLeaderboardScore(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean itemsStart = false;
            lines:
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    // Once the key is found every field is treated as the value, so the first
                    // field read after the key is used.
                    if (token.equalsIgnoreCase("max_score")) {
                        itemsStart = true;
                        token = fieldTokenizer.nextToken();
                    }
                    if (itemsStart) {
                        maxLeaderboardScore=  Long.parseLong(token.trim());
                        break lines;

                    }

                }
            }
        } catch(Exception ex) {
            GapiLog.e("setMaxLeaderboardScore(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse special items "+ex);
        }
    }

    /**
     * Same scan as setMaxLeaderboardScore, but for the "toppopupimage_id" key parsed as an int.
     */
    private void setTopPopupImageID(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean itemsStart = false;
            lines:
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if (token.equalsIgnoreCase("toppopupimage_id")) {
                        itemsStart = true;
                        token = fieldTokenizer.nextToken();
                    }
                    if (itemsStart) {
                        topPopupImageId=  Integer.parseInt(token.trim());
                        Log.i("PopupImageId",topPopupImageId+" topPopupImageId");
                        break lines;

                    }
                }
            }
        } catch(Exception ex) {
            GapiLog.e("setTopPopupImageID(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse special items "+ex);
        }
    }

    /**
     * Same scan as setTopPopupImageID for the "bottompopupimage_id" key, run on the same section
     * text.
     */
    private void setBottomPopupImageID(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean itemsStart = false;
            lines:
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if (token.equalsIgnoreCase("bottompopupimage_id")) {
                        itemsStart = true;
                        token = fieldTokenizer.nextToken();
                    }
                    if (itemsStart) {
                        bottomPopupImageId=  Integer.parseInt(token.trim());
                        Log.i("PopupImageId",bottomPopupImageId+" bottomPopupImageId");
                        break lines;

                    }

                }
            }
        } catch(Exception ex) {
            GapiLog.e("setBottomPopupImageID(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse special items "+ex);
        }
    }



    /**
     * Rows after the line with the "evolvable" header are read as
     * name,storeId,category,itemId,points,evolvable and stored by trimmed name, so a repeated name
     * keeps only its last row.
     */
    private void initSpecialItems(String rawValues) {
        String values = "";

        try {
            values = rawValues.replaceAll("&#x0A;", "\n");

            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean itemsStart = false;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if (token.equalsIgnoreCase("evolvable")) {
                        itemsStart = true;
                        token = tokenizer.nextToken();
                        fieldTokenizer = new StringTokenizer(token, ",");
                        token = fieldTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }
                    if (itemsStart) {

                        token = token.trim();
                        // Key of the map - Special item name
                        String itemName = token;
                        // Only the name field is trimmed; the numeric fields are parsed as given,
                        // so a space around a number makes parseInt throw.
                        int storeId = Integer.parseInt(fieldTokenizer.nextToken());

                        int category = Integer.parseInt(fieldTokenizer.nextToken());
                        int itemId = Integer.parseInt(fieldTokenizer.nextToken());
                        int points = Integer.parseInt(fieldTokenizer.nextToken());
                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // anything else is false.
                        boolean evolable = Boolean.parseBoolean(fieldTokenizer.nextToken());
                        SpecialItem item = new SpecialItem(itemId, itemName, storeId, category, points, evolable);
                        specialItem.put(itemName, item);
                    }

                }
            }

        } catch(Exception ex) {
            GapiLog.e("initSpecialItems(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse special items "+ex);
        }
    }




    /**
     * Rows after the line with the "artifact_id" header are read as tierId,artifactId; consecutive
     * rows with the same tier id, compared ignoring case, build one tier appended to the
     * leaderboard.
     */
    private void parseTierReawardsInfo(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            // Null when the event has no leaderboard; its tiers are then skipped.
            LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard();
            // Prevents adding the still-null model when the first tier row starts a group.
            Boolean firstTier=true;
            String currentId = "";
            LeaderBoardTierModel tierModel = null;
            boolean itemsStart = false;
            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if (token.equalsIgnoreCase("artifact_id")) {
                        itemsStart = true;
                        token = tokenizer.nextToken();
                        fieldTokenizer = new StringTokenizer(token, ",");
                        token = fieldTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }

                    if (itemsStart) {
                        token = token.trim();
                        String tierId = token;
                        token = fieldTokenizer.nextToken();
                        String artifactId = token;
                        // Example rows 1,a then 1,b then 2,c give one tier with rewards a and b
                        // and a second tier with c; the second is added after the loop.
                        if (!tierId.equalsIgnoreCase(currentId)) {
                            // Tiers are still built and their artifacts checked when there is no
                            // leaderboard, but they are never added anywhere.
                            if (!firstTier && leaderBoardBLObj != null) {
                                leaderBoardBLObj.getTiers().add(tierModel);
                            }
                            currentId = tierId;
                            tierModel = new LeaderBoardTierModel();
                            firstTier = false;
                        }

                        if (tierModel != null) {
                            Artifact artifactBean = artifacts.get(artifactId);

                            if (artifactBean != null) {
                                tierModel.getTierRewardsArtifacts().add(artifactId);
                            } else {
                                // Every reward artifact must already exist in the artifacts map,
                                // so this section depends on parseArtifacts having run.
                                throw new RuntimeException("cannot parse tier reward info");
                            }
                        }
                    }

                }

            }
            // Adds the final tier, which no change of tier id ever closes.
            if (tierModel != null && leaderBoardBLObj != null) {
                leaderBoardBLObj.getTiers().add(tierModel);
            }
        } catch(Exception ex) {
            GapiLog.e("parseTierReawardsInfo(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse Tier reward Information "+ex);
        }


    }

    private void parseCollections(String rawValues) {
        String values = "";
        // When the count is 0 or below the section is skipped and targetCollections keeps its
        // earlier value.
        int noOfTargetCollections = this.noOfTargetCollections;
        try	{
            if(noOfTargetCollections > 0) {
                values = rawValues.replaceAll("&#x0A;", "\n");
                StringTokenizer tokenizer = new StringTokenizer(values, "\n");
                boolean valuesStart = false;
                targetCollections = new ArrayList<TargetCollection>();

                // All collections are created empty up front so rows can fill them in any order by
                // collection number.
                for(int i=0;i<noOfTargetCollections;i++) {
                    TargetCollection tfCollection = new TargetCollection();
                    int collectionNo = i+1;
                    tfCollection.setCollection_id(collectionNo+"");
                    targetCollections.add(tfCollection);
                }
                while (tokenizer.hasMoreTokens()) {

                    String token = tokenizer.nextToken();
                    StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                    while (fieldTokenizer.hasMoreTokens()) {
                        token = fieldTokenizer.nextToken();
                        if (token.equalsIgnoreCase("count")) {
                            valuesStart = true;
                            token = tokenizer.nextToken();
                            fieldTokenizer = new StringTokenizer(token, ",");
                            token = fieldTokenizer.nextToken();
                        } else if (token.equalsIgnoreCase(" ") && valuesStart) {
                            break;
                        }
                        if (valuesStart) {

                            token = token.trim();
                            String collectionId = token;

                            token = fieldTokenizer.nextToken();
                            String artifactId = token;

                            // Rows after the line with the "count" header are read as
                            // collectionId,artifactId,requiredCount.
                            int count = Integer.parseInt(fieldTokenizer.nextToken());
                            int collectionNo = Integer.parseInt(collectionId);
                            Artifact artifact = artifacts.get(artifactId);
                            Collectible collectable = new Collectible(artifact, count, 0);
                            // Collection numbers are 1-based; a number outside 1 to
                            // noOfTargetCollections throws and aborts init.
                            TargetCollection tgCollection = targetCollections.get(collectionNo - 1);
                            tgCollection.getCollectibles().add(collectable);

                        }

                    }
                }

            }
        } catch(Exception ex) {
            GapiLog.e("parseCollections(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse collectables "+ex);
        }
    }

    /**
     * Rows after the line with the "type" header are read as id,type,value,points and turned into
     * artifacts by ArtifactFactory.
     */
    private void parseArtifacts(String rawValues) {
        String values = "";
        try {
            values = rawValues.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            boolean artifactStart = false;
            ArtifactFactory artifactFactory = new ArtifactFactory();
            while (tokenizer.hasMoreTokens()) {

                String token = tokenizer.nextToken();
                StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                while (fieldTokenizer.hasMoreTokens()) {
                    token = fieldTokenizer.nextToken();
                    if (token.equalsIgnoreCase("type")) {
                        artifactStart = true;
                        token = tokenizer.nextToken();
                        fieldTokenizer = new StringTokenizer(token, ",");
                        token = fieldTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && artifactStart) {
                        break;
                    }
                    if (artifactStart) {
                        token = token.trim();
                        String id = token;

                        token = fieldTokenizer.nextToken();
                        String type = token;

                        token = fieldTokenizer.nextToken();
                        String objValue = token;

                        token = fieldTokenizer.nextToken();
                        String points = token;

                        Artifact artifactBean = artifactFactory.createArtifact(id, type, objValue, Integer.parseInt(points), true);
                        // Stored under the id the created artifact reports, so a repeated id keeps
                        // only its last row.
                        artifacts.put(artifactBean.getArtifactId(), artifactBean);
                    }

                }
            }
        } catch(Exception ex) {
            GapiLog.e("parseArtifacts(BubbleFishEvent)", ex);
            throw new RuntimeException("Cannot parse Artifacts "+ex);
        }
    }






    /**
     * Linear scan for the first special item whose numeric id matches; returns null when none
     * matches or the map is empty, and with duplicate ids the pick depends on HashMap order.
     */
    public String getSpecialItemNameById(int id) {
        String name=null;

        if(this.specialItem != null && this.specialItem.size() > 0) {
            Iterator<String> iterator = this.specialItem.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                SpecialItem sp = this.specialItem.get(key);
                if(sp.getItemId() == id) {
                    name=sp.getItemName();
                    break;
                }
            }
        }
        return name;
    }




    /**
     * Returns the item a fish evolves into, or null when it does not evolve; a guaranteed
     * transform always picks a target when the fish has weights.
     */
    public SpecialItem getEvolvedFishSpecialItemById(int id, boolean isGuranteedTransform) {
        EventFishEvolutionProbabilities fishProbabilities = this.fishProbabilities.get(Integer.valueOf(id));
        int itemId = 0;
        boolean isEvolvable = false;
        SpecialItem item = null;
        if(isGuranteedTransform) {
            item = guranteedTransform(fishProbabilities);
        }  else {
            // A normal roll needs the fish to be a known special item marked evolvable; otherwise
            // itemId and isEvolvable keep 0 and false.
            if(this.specialItem != null && this.specialItem.size() > 0) {
                Iterator<String> iterator = this.specialItem.keySet().iterator();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    SpecialItem sp = this.specialItem.get(key);
                    if(sp.getItemId() == id) {
                        itemId = sp.getItemId();
                        isEvolvable = sp.isEvolvable();
                        break;
                    }
                }
            }
            if(fishProbabilities != null && fishProbabilities.getProbability() != null) {
                if(fishProbabilities.getFishId() == itemId && isEvolvable) {
                    ArrayList<Integer> probabilities = fishProbabilities.getProbability();
                    Random rnd = new Random(System.currentTimeMillis());
                    // The roll is 0 to 99, so weights act as percentages and a total under 100
                    // leaves a chance of no evolution.
                    int randomNo = rnd.nextInt(100);
                    int evolvedFishIndex = 0;
                    int add = 0;
                    // Cumulative search: with weights 60 and 30, rolls 0 to 59 pick index 0, 60 to
                    // 89 pick index 1, and 90 to 99 run past the end.
                    for(evolvedFishIndex = 0; evolvedFishIndex < probabilities.size(); evolvedFishIndex++) {
                        add += (probabilities.get(evolvedFishIndex));
                        if(randomNo < add) {
                            break;
                        }
                    }
                    // Running past the end means no target was hit, and item stays null.
                    if(evolvedFishIndex < probabilities.size()) {
                        ArrayList<Integer> evolveFishId = fishProbabilities.getEvolvedFishId();
                        String itemName = getSpecialItemNameById(evolveFishId.get(evolvedFishIndex));
                        item = specialItem.get(itemName);
                    }
                }
            }
        }
        return item;
    }




    /**
     * Tutorial evolution skips the roll and always uses the first listed target; null when the
     * fish has no probability entry.
     */
    public SpecialItem getTutorialEvolvedSpecialItemById(int id) {
        EventFishEvolutionProbabilities fishData = this.fishProbabilities.get(Integer.valueOf(id));
        SpecialItem item = null;
        if(fishData != null) {
            String itemName = getSpecialItemNameById(fishData.getEvolvedFishId().get(0));
            item = specialItem.get(itemName);
        }
        return item;
    }






    /**
     * Weights are summed first so the roll covers exactly their total, which makes every roll land
     * on some target; a total of 0 makes nextInt throw.
     */
    private SpecialItem guranteedTransform(EventFishEvolutionProbabilities fishProbabilities) {
        if(fishProbabilities != null && fishProbabilities.getProbability() != null) {
            ArrayList<Integer> probabilities = fishProbabilities.getProbability();
            int evolvedFishIndex = 0;
            int add = 0;
            for(evolvedFishIndex = 0; evolvedFishIndex < probabilities.size(); evolvedFishIndex++) {
                add += (probabilities.get(evolvedFishIndex));
            }
            Random rnd = new Random(System.currentTimeMillis());
            // Example weights 60 and 30 give a total of 90, a roll of 0 to 89, and a roll of 75
            // picks index 1.
            int randomNo = rnd.nextInt(add);
            evolvedFishIndex = 0;
            add = 0;
            for(evolvedFishIndex = 0; evolvedFishIndex < probabilities.size(); evolvedFishIndex++) {
                add += (probabilities.get(evolvedFishIndex));
                if(randomNo < add) {
                    break;
                }
            }
            // Always true after a roll inside the total, so the chosen target's special item is
            // returned by name lookup.
            if(evolvedFishIndex < probabilities.size()) {
                ArrayList<Integer> evolveFishId = fishProbabilities.getEvolvedFishId();
                String itemName = getSpecialItemNameById(evolveFishId.get(evolvedFishIndex));
                return specialItem.get(itemName);
            }
        }
        return null;
    }













    public int getEvolutionFailurePoints() {
        return evolutionFailurePoints;
    }


    public HashMap<String, Artifact> getArtifacts() {
        return artifacts;
    }

    public void setArtifacts(HashMap<String, Artifact> artifacts) {
        this.artifacts = artifacts;
    }



    public HashMap<String, SpecialItem> getSpecialItem() {
        return specialItem;
    }

    public void setSpecialItem(HashMap<String, SpecialItem> specialItem) {
        this.specialItem = specialItem;
    }

    /**
     * Shares the maxFishZ field with getMaxFishZ and setMaxFishZ, so either pair reads and writes
     * the same value.
     */
    public int getMaxFishZStock() {
        return maxFishZ;
    }

    public void setMaxFishZStock(int maxFishZStock) {
        this.maxFishZ = maxFishZStock;
    }

    public int getFreeFishDropTimeInMin() {
        return freeFishDropTimeInMin;
    }

    public void setFreeFishDropTimeInMin(int freeFishDropTimeInMin) {
        this.freeFishDropTimeInMin = freeFishDropTimeInMin;
    }


    public int getTimeBeforeEventExpireNotifactionInMin() {
        return timeBeforeEventExpireNotifactionInMin;
    }

    public void setTimeBeforeEventExpireNotifactionInMin(int timeBeforeEventExpireNotifactionInMin) {
        this.timeBeforeEventExpireNotifactionInMin = timeBeforeEventExpireNotifactionInMin;
    }

    public ArrayList<TargetCollection> getTargetCollections() {
        return targetCollections;
    }

    public void setTargetCollections(ArrayList<TargetCollection> targetCollections) {
        this.targetCollections = targetCollections;
    }


    /**
     * Copies collected counts from the "collections_reward" state table into matching
     * collectibles, so init must have built targetCollections first.
     */
    public void loadCollectionsAndRewardData() {
        EventHandler handler = EventHandler.getInstance();
        if(handler != null) {
            EventState eventState = handler.getCurrentEventState();
            if(eventState != null) {
                CollectionsRewardTable collectionsTable=(CollectionsRewardTable)eventState.getStateTable("collections_reward");
                if(collectionsTable != null && collectionsTable.size() > 0) {
                    for(int index = 0; index < collectionsTable.size(); index++) {
                        CollectionsRewardTable.CollectionsRewardTuple tuple = collectionsTable.get(index);
                        if(tuple != null && targetCollections != null) {
                            for (TargetCollection targetCollection : targetCollections) {
                                if(targetCollection != null) {
                                    ArrayList<Collectible> collectibles = targetCollection.getCollectibles();
                                    if(collectibles != null) {
                                        for (Collectible collectible : collectibles) {
                                            if(collectible != null)  {
                                                String artifactId = collectible.getArtifactId();
                                                // Artifact ids are compared as text ignoring case,
                                                // and every collectible with that id in any
                                                // collection is updated.
                                                if(artifactId != null && artifactId.equalsIgnoreCase(String.valueOf(tuple.getArtifactId()))) {
                                                    int collectedArtifactCount = Integer.parseInt(String.valueOf(tuple.getCollectedCount()));
                                                    int requiredArtifactCount = collectible.getRequiredArtifactCount();
                                                    // Clamped to the required count: 7 collected against
                                                    // 5 required is stored as 5.
                                                    if(collectedArtifactCount > requiredArtifactCount) {
                                                        collectedArtifactCount = requiredArtifactCount;
                                                    }
                                                    collectible.setCollectedArtifactCount(collectedArtifactCount);
                                                }
                                            }

                                        }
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
     * Reports false when there is no EventHandler.
     */
    public boolean isEventExpired() {
        EventHandler handler = EventHandler.getInstance();
        if(handler != null) {
            return handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());
        }
        return false;
    }


    public int getMaxFishZ() {
        return maxFishZ;
    }


    public int getNoOfFishDropAfterLove() {
        return noOfFishDropAfterLove;
    }

    public int[] getFreeFishSpecialItem() {
        return freeFishSpecialItem;
    }

    public void setFreeFishSpecialItem(int[] freeFishSpecialItem) {
        this.freeFishSpecialItem = freeFishSpecialItem;
    }

    /**
     * Reads the same field as getGaurnteeTransformPrice; the Bucks-named speed-up accessors
     * likewise share fields with the plain ones.
     */
    public int getGaurnteeTransformPriceInBucks() {
        return gaurnteeTransformPrice;
    }

    public void setGaurnteeTransformPriceInBucks(int gaurnteeTransformPriceInBucks) {
        this.gaurnteeTransformPrice = gaurnteeTransformPriceInBucks;
    }

    public int getSpeedUpPriceInBucks() {
        return speedUpPrice;
    }

    public void setSpeedUpPriceInBucks(int speedUpPriceInBucks) {
        this.speedUpPrice = speedUpPriceInBucks;
    }

    public int getSpeedUpSalePriceInBucks() {
        return speedUpSalePrice;
    }

    public void setSpeedUpSalePriceInBucks(int speedUpSalePriceInBucks) {
        this.speedUpSalePrice = speedUpSalePriceInBucks;
    }

    public void setNoOfFishDropAfterLove(int noOfFishDropAfterLove) {
        this.noOfFishDropAfterLove = noOfFishDropAfterLove;
    }


    public void setMaxFishZ(int maxFishZ) {
        this.maxFishZ = maxFishZ;
    }


    public HashMap<Integer, EventFishEvolutionProbabilities> getFishProbabilities() {
        return fishProbabilities;
    }


    public void setFishProbabilities(HashMap<Integer, EventFishEvolutionProbabilities> fishProbabilities) {
        this.fishProbabilities = fishProbabilities;
    }

    /**
     * The returned wrapper is backed by the same map, so changes through it change this event's
     * blinking fish.
     */
    public Map<Integer, TankBlinkingFishModel> getBlinkingBubbleZFishes() {
        return Collections.synchronizedMap(blinkingBubbleZFishes);
    }

    // operationType: 1 counts blinking fish, 2 adds, 3 removes, 4 returns the total count
    public synchronized int updateBlinkingBubbleFish(int operationType,TankBlinkingFishModel addBlinkingFish,int primaryKey,int tankId){
        int count=0;
        // The method is synchronized on this event; add, remove and unknown operation codes return
        // 0, and a count of 1 uses tankId -1 to mean every tank.
        if (operationType == 1){
            count = IterateBlinkingFishes(tankId);
        } else if (operationType == 2){
            blinkingBubbleZFishes.put(primaryKey, addBlinkingFish);
        } else if(operationType == 3){
            blinkingBubbleZFishes.remove(primaryKey);
        } else if(operationType == 4){
            count = blinkingBubbleZFishes.size();
        }
        return count;
    }

    /*
     * Removes all blinking fish that belong to the given tank.
     */
    public void deleteBlinkingFishByTankId(int tankId) {
        // Matches fish by the tank id stored in each model, not by map key.
        if(blinkingBubbleZFishes != null && !blinkingBubbleZFishes.isEmpty()){
            for(Integer key: blinkingBubbleZFishes.keySet()){
                if(blinkingBubbleZFishes.get(key) != null && tankId == blinkingBubbleZFishes.get(key).getTankId()){
                    blinkingBubbleZFishes.remove(key);
                }
            }
        }

    }

    /*
     * Removes the blinking fish with the given fish id from the given tank.
     */
    public void deleteBlinkingFishByTankId(int tankId, int fishId) {
        // Removes only entries whose tank id and fish id both match.
        if(blinkingBubbleZFishes != null && !blinkingBubbleZFishes.isEmpty()){
            for(Integer key: blinkingBubbleZFishes.keySet()){
                if(blinkingBubbleZFishes.get(key) != null && tankId == blinkingBubbleZFishes.get(key).getTankId() && blinkingBubbleZFishes.get(key).getFishId() == fishId){
                    blinkingBubbleZFishes.remove(key);
                }
            }
        }
    }

    /**
     * Counts fish in the given tank, or in all tanks for -1, whose age since birth exceeds their
     * blinking time.
     */
    private int IterateBlinkingFishes(int tankId) {
        int totalBlinkingCount = 0;
        for(Integer key: blinkingBubbleZFishes.keySet()){
            if(blinkingBubbleZFishes.get(key)!=null){
                if( tankId == -1 || tankId == blinkingBubbleZFishes.get(key).getTankId()){
                    long blinkingTime = blinkingBubbleZFishes.get(key).getBlinkingTime();
                    // Example birth 1000 and blinking time 300: at time 1400 the age 400 counts,
                    // at 1300 the age 300 does not, since the test is strictly greater.
                    if((GameTimeUtil.getInstance().getCurrentTime() -blinkingBubbleZFishes.get(key).getBirthTime()) > blinkingTime){
                        totalBlinkingCount++;
                    }
                }
            }
        }
        return totalBlinkingCount;
    }

    /**
     * Returns the smallest blinking time among the stored fish, or -1 when the map has no non-null
     * entries.
     */
    public long getMinBlinkingTime(){
        long minBlinkingTime = -1;
        for(Integer key: blinkingBubbleZFishes.keySet()){
            if(blinkingBubbleZFishes.get(key)!=null){
                long blinkingTime = blinkingBubbleZFishes.get(key).getBlinkingTime();
                // -1 marks that no value was taken yet, so the first fish seen always sets the
                // minimum.
                if(blinkingTime <= minBlinkingTime || minBlinkingTime == -1){
                    minBlinkingTime = blinkingTime;
                }
            }
        }
        return minBlinkingTime;
    }


    public int getGaurnteeTransformPrice() {
        return gaurnteeTransformPrice;
    }


    public void setGaurnteeTransformPrice(int gaurnteeTransformPrice) {
        this.gaurnteeTransformPrice = gaurnteeTransformPrice;
    }


    public int getSpeedUpPrice() {
        return speedUpPrice;
    }


    public void setSpeedUpPrice(int speedUpPrice) {
        this.speedUpPrice = speedUpPrice;
    }


    public int getSpeedUpSalePrice() {
        return speedUpSalePrice;
    }


    public void setSpeedUpSalePrice(int speedUpSalePrice) {
        this.speedUpSalePrice = speedUpSalePrice;
    }


    public String getGaurnteeTransformPriceIn() {
        return gaurnteeTransformPriceIn;
    }


    public void setGaurnteeTransformPriceIn(String gaurnteeTransformPriceIn) {
        this.gaurnteeTransformPriceIn = gaurnteeTransformPriceIn;
    }


    public String getSpeedUpPriceIn() {
        return speedUpPriceIn;
    }


    public void setSpeedUpPriceIn(String speedUpPriceIn) {
        this.speedUpPriceIn = speedUpPriceIn;
    }


    public boolean isGaurnteeTransformSaleOn() {
        return isGaurnteeTransformSaleOn;
    }


    public int getTimeAfterLoveNotificationInHrs() {
        return timeAfterLoveNotificationInHrs;
    }

    public void setTimeAfterLoveNotificationInHrs(int timeAfterLoveNotificationInHrs) {
        this.timeAfterLoveNotificationInHrs = timeAfterLoveNotificationInHrs;
    }

    public void setGaurnteeTransformSaleOn(boolean isGaurnteeTransformSaleOn) {
        this.isGaurnteeTransformSaleOn = isGaurnteeTransformSaleOn;
    }


    public boolean isSpeedUpSaleOn() {
        return isSpeedUpSaleOn;
    }


    public void setSpeedUpSaleOn(boolean isSpeedUpSaleOn) {
        this.isSpeedUpSaleOn = isSpeedUpSaleOn;
    }


    public String getSpeedUpSalePriceIn() {
        return speedUpSalePriceIn;
    }


    public void setSpeedUpSalePriceIn(String speedUpSalePriceIn) {
        this.speedUpSalePriceIn = speedUpSalePriceIn;
    }



    public String getGaurnteeTransformSalePriceIn() {
        return gaurnteeTransformSalePriceIn;
    }


    public void setGaurnteeTransformSalePriceIn(String gaurnteeTransformSalePriceIn) {
        this.gaurnteeTransformSalePriceIn = gaurnteeTransformSalePriceIn;
    }


    public int getGaurnteeTransformSalePrice() {
        return gaurnteeTransformSalePrice;
    }


    public void setGaurnteeTransformSalePrice(int gaurnteeTransformSalePrice) {
        this.gaurnteeTransformSalePrice = gaurnteeTransformSalePrice;
    }

    /*
     * Drops a free bubble fish once the required interval since the last drop has passed,
     * otherwise schedules a timer for the remaining time.
     */
    public void DropFreeBubbleFishZ(long requiredTimeInterval) {
        // Runs only for an active event whose event version is 5.
        if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5) {
            long currentTime = GameTimeUtil.getInstance().getCurrentTime();
            long lastFishDropTime = BubbleFishManager.getInstance().getLastActionTime();
            // The interval is compared in the same unit as the game clock: interval 600, last drop
            // 1000, now 1400 gives a difference of 400 and 200 left, so a timer is set for 200.
            long difference = currentTime - lastFishDropTime;
            long remainingTime = requiredTimeInterval - difference;
            // Once the free count reaches maxFishZ no drop or timer happens and any pending timer
            // is removed.
            if(BubbleFishManager.getInstance().getCountForFreeBubbleFishZ() < getMaxFishZ()) {
                if(remainingTime > 0) {
                    initializeFreeTimer(remainingTime, currentTime);
                } else {
                    // time is already passed, drop free bubble fish, and add a new timer
                    if(!SocialManager.getInstance().neighborShowing) {
                        TankManager.getInstance().getCurrentTank().addFreeSpecialItemInTank();
                        int count = BubbleFishManager.getInstance().getCountForFreeBubbleFishZ();
                        BubbleFishManager.getInstance().setCountForFreeBubbleFishZ(count+1);
                        BubbleFishManager.getInstance().setLastActionTime(GameTimeUtil.getInstance().getCurrentTime());
                        // After a drop the next timer gets the full interval because the last
                        // action time was just reset to now.
                        long timeLeft = requiredTimeInterval;
                        initializeFreeTimer(timeLeft, currentTime);
                    }
                }
            } else {
                removeFreeFishTimer();
            }
        }
    }

    /**
     * At most one free-drop timer exists, since any earlier one is removed before a new one is
     * scheduled.
     */
    private void initializeFreeTimer(long remainingTime, long currentTime) {
        removeFreeFishTimer();
        // Rechecked because a drop may have just raised the count to the cap: with max 3 and count
        // going from 2 to 3, no new timer is set.
        if (BubbleFishManager.getInstance().getCountForFreeBubbleFishZ() < getMaxFishZ()) {
            freeFishTimer = new FreeFishDropTimer(remainingTime, currentTime);
            this.getTimerEvent().put("freeBubbleFishDropTime", freeFishTimer);
            this.getTimedEventScheduler().addTimedEvent(freeFishTimer);
        }
    }

    /**
     * Unschedules the timer and drops it from the named timer map together so the two never
     * disagree.
     */
    public void removeFreeFishTimer() {
        if(this.getTimerEvent().containsKey("freeBubbleFishDropTime")) {
            this.getTimedEventScheduler().removeTimedEvent(this.getTimerEvent().get("freeBubbleFishDropTime"));
            this.getTimerEvent().remove("freeBubbleFishDropTime");
        }
    }

    /**
     * Only unschedules; the field keeps the timer, so getBlinkingTimer still returns it.
     */
    public void removeBlinkingTimer(){
        if(blinkingTimer != null)
            this.getTimedEventScheduler().removeTimedEvent(blinkingTimer);
    }

    public int getInvisibleTimeOfPopUpInSec() {
        return invisibleTimeOfPopUpInSec;
    }


    public void setInvisibleTimeOfPopUpInSec(int invisibleTimeOfPopUpInSec) {
        this.invisibleTimeOfPopUpInSec = invisibleTimeOfPopUpInSec;
    }


    public int getVisibleTimeOfPopUpInSec() {
        return visibleTimeOfPopUpInSec;
    }


    public void setVisibleTimeOfPopUpInSec(int visibleTimeOfPopUpInSec) {
        this.visibleTimeOfPopUpInSec = visibleTimeOfPopUpInSec;
    }


    public int getDisplayCountOfPopUp() {
        return displayCountOfPopUp;
    }


    public void setDisplayCountOfPopUp(int displayCountOfPopUp) {
        this.displayCountOfPopUp = displayCountOfPopUp;
    }

    public boolean isTutorialCompleted() {
        return isTutorialCompleted;
    }

    public void setTutorialCompleted(boolean isTutorialCompleted) {
        this.isTutorialCompleted = isTutorialCompleted;
    }

    public int getEvolvedFishDirection() {
        return evolvedFishDirection;
    }

    public void setEvolvedFishDirection(int evolvedFishDirection) {
        this.evolvedFishDirection = evolvedFishDirection;
    }


    /**
     * Removes the per-item keys for every configured special item name plus four event-wide keys;
     * specialItem must already be built by init.
     */
    public void clearBubbleEventPrefernces() {
        TFSharedPreferences preferences=TFPreferencesManager.getDefaultSharedPreferences();
        // Each name has two keys, built by prefixing the name with "lastClamDropTime" and
        // "clamCount".
        for(String virtualItemName:specialItem.keySet())
        {
            preferences.removeKeyValue("lastClamDropTime"+virtualItemName);
            preferences.removeKeyValue("clamCount"+virtualItemName);
        }
        preferences.removeKeyValue("bubbleFishLastLoveTime");
        preferences.removeKeyValue("lastBubbleFishDropTime");
        preferences.removeKeyValue("bubbleFishCount");
        preferences.removeKeyValue("EventSpecialItemGlow");

    }


    public BubbleEventTimer getBlinkingTimer() {
        return blinkingTimer;
    }


    public void setBlinkingTimer(BubbleEventTimer blinkingTimer) {
        this.blinkingTimer = blinkingTimer;
    }
    /**
     * Plain holder set by callers; this class never reads it itself.
     */
    public void setBubbleFishToRemove(StoreVirtualItem bFish) {
        removeableFish = bFish;

    }

    public StoreVirtualItem getBubbleFishToRemove() {
        return removeableFish;

    }

    public int getMostRecentCollectionCompleted() {
        return this.mostRecentCollectionCompleted;
    }

    public void setMostRecentCollectionCompleted(int collectionNo) {
        this.mostRecentCollectionCompleted = collectionNo;
    }

    /**
     * Starts the bubble event tutorial, not a fish, and only when an event is active for the
     * user's level at the current time and the tutorial has not been activated yet.
     */
    public void addTutorialFish() {
        if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime()) && !EventManager.getInstance().hadEventTutorialActivated()) {
            EventManager.getInstance().startBubbleEventTutorial();
        }
    }
}
