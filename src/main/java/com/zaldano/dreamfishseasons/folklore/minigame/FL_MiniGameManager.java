/*
 * Holds everything a mini game needs, keyed by attempt number as a string, and hands the matching
 * set to a newly created game. The constructor reads the game type and the raw configuration text
 * from the store item's attributes. It then runs FL_MiniGameParser, which fills the action,
 * configuration and reward maps and the speed-up values through this object's add and set methods.
 * startMiniGame later takes the entry for currentCount from each map, copies it and the speed-up
 * settings into the game, and calls init before showGameDialog.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;

import java.util.ArrayList;
import java.util.HashMap;

public class FL_MiniGameManager {

    private FL_MiniGame game = null;

    /**
     * These maps, like the ones below, key their lists by the first field of each parsed row, such
     * as "1" or "2".
     */
    HashMap<String, ArrayList<TFAction>> preActions = null;
    HashMap<String, ArrayList<TFAction>> postActions = null;

    private HashMap<String, HashMap<String, String>> miniGameConfig = null;

    private HashMap<String, ArrayList<Reward>> minigameAttemptRewards = null;
    private HashMap<String, ArrayList<Reward>> minigameWinRewards = null;

    /**
     * The three speed-up values stay at 0, 0 and false unless the general attributes section names
     * them, and every attempt shares them instead of having its own.
     */
    private int speedupBucks = 0;

    private int speedupSaleBucks = 0;

    private boolean speedupSaleOn = false;

    private StoreVirtualItem miniGameItem;

    /**
     * One-based number of the attempt to play: one past the completed count, later clamped in
     * startMiniGame to the number of configured attempts.
     */
    private int currentCount;

    private int miniGameType;

    /**
     * The maps are created before the parser runs because the parser writes into them through this
     * object. A type attribute that is not a whole number makes Integer.parseInt throw, and
     * malformed configuration text makes the parser throw, so construction fails in either case.
     */
    public FL_MiniGameManager(StoreVirtualItem miniGameVItem, int maxCount, int completedCount) {

        preActions = new HashMap<String, ArrayList<TFAction>>();
        postActions = new HashMap<String, ArrayList<TFAction>>();
        miniGameConfig = new HashMap<String, HashMap<String, String>>();
        minigameAttemptRewards = new HashMap<String, ArrayList<Reward>>();
        minigameWinRewards = new HashMap<String, ArrayList<Reward>>();

        miniGameItem = miniGameVItem;
        currentCount = completedCount + 1;
        miniGameType = Integer.parseInt(miniGameVItem.getAttribute("_minigame_type"));
        String metadata = miniGameVItem.getAttribute("_event_configurations");

        FL_MiniGameParser parser = new FL_MiniGameParser(metadata, this);
        parser.parseData();
    }

    public void startMiniGame() {

        game = FL_MiniGameFactory.createMiniGame(miniGameType);

        if (game != null) {

            // Clamps past the last configured attempt so later plays reuse the final entry: with 3
            // configuration keys and 5 completed plays, currentCount goes from 6 to 3. With no
            // configuration at all it becomes 0, and every lookup below returns null.
            if (miniGameConfig.keySet().size() < currentCount) {
                currentCount = miniGameConfig.keySet().size();
            }

            game.setMinigameAttemptRewards(minigameAttemptRewards.get("" + currentCount));
            game.setMinigameWinRewards(minigameWinRewards.get("" + currentCount));
            game.setPreActions(preActions.get("" + currentCount));
            game.setPostActions(postActions.get("" + currentCount));
            game.setMiniGameConfig(miniGameConfig.get("" + currentCount));
            game.setvItemId(miniGameItem.getStoreVisibleId() + "_" + miniGameItem.getCategorVisibleId() + "_"
                    + miniGameItem.getVirtualItemId());
            game.setSpeedupBucks(speedupBucks);
            game.setSpeedupSaleBucks(speedupSaleBucks);
            game.setSpeedupSaleOn(speedupSaleOn);
            // init runs after every setter, so the game has its configuration, rewards and actions
            // before its dialog opens.
            game.init();
            game.showGameDialog();
        }
    }


    public FL_MiniGame getGame() {
        return game;
    }

    public void setGame(FL_MiniGame game) {
        this.game = game;
    }

    public void addPreActionsForKey(String key, ArrayList<TFAction> actions) {
        preActions.put(key, actions);
    }

    public HashMap<String, ArrayList<TFAction>> getPreActions() {
        return preActions;
    }

    public ArrayList<TFAction> getPreActionForKey(String key) {
        return preActions.get(key);
    }

    public void addPostActionsForKey(String key, ArrayList<TFAction> actions) {
        postActions.put(key, actions);
    }

    public HashMap<String, ArrayList<TFAction>> getPostActions() {
        return postActions;
    }

    public ArrayList<TFAction> getPostActionForKey(String key) {
        return postActions.get(key);
    }

    public void addMiniGameConfigurationForKey(String key, HashMap<String, String> config) {

        miniGameConfig.put(key, config);
    }

    public HashMap<String, HashMap<String, String>> getMiniGameConfigurations() {
        return miniGameConfig;
    }

    public HashMap<String, String> getMiniGameConfigurationsForKey(String key) {
        return miniGameConfig.get(key);
    }


    /**
     * Replaces the whole attempt reward map, including any entries the parser has already added.
     */
    public void setEpisodeAttemptRewards(HashMap<String, ArrayList<Reward>> episodeAttemptRewards) {
        this.minigameAttemptRewards = episodeAttemptRewards;
    }

    public void addToMiniGameAttemptRewards(String key, ArrayList<Reward> reward) {
        minigameAttemptRewards.put(key, reward);
    }

    public ArrayList<Reward> getMiniGameAttemptRewardsForKey(String key) {
        return minigameAttemptRewards.get(key);
    }

    public void addToMiniGameWinRewards(String key, ArrayList<Reward> reward) {
        minigameWinRewards.put(key, reward);
    }

    public ArrayList<Reward> getMiniGameWinRewardsForKey(String key) {
        return minigameWinRewards.get(key);
    }

    public int getSpeedupBucks() {
        return speedupBucks;
    }

    public void setSpeedupBucks(int speedupBucks) {
        this.speedupBucks = speedupBucks;
    }

    public int getSpeedupSaleBucks() {
        return speedupSaleBucks;
    }

    public void setSpeedupSaleBucks(int speedupSaleBucks) {
        this.speedupSaleBucks = speedupSaleBucks;
    }

    public boolean isSpeedupSaleOn() {
        return speedupSaleOn;
    }

    public void setSpeedupSaleOn(boolean speedupSaleOn) {
        this.speedupSaleOn = speedupSaleOn;
    }

    public int getCurrentCount() {
        return currentCount;
    }

}
