/*
 * Splits a mini game's configuration text into sections and loads each one into an
 * FL_MiniGameManager. The text is cut at each ">>section_name" marker, and the parts at indexes 2
 * to 7 are read as pre-actions, per-attempt configuration, post-actions, attempt rewards, win
 * rewards and general attributes, in that order. Within a section, encoded line breaks become real
 * ones, a header field marks where data rows begin, and each later comma-separated row is stored
 * under its first field through the manager's add and set methods. A failure inside any section is
 * logged and rethrown as a RuntimeException.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class FL_MiniGameParser {

    /**
     * String.split reads this as a regular expression; it has no metacharacters, so it matches
     * literally.
     */
    private final String SECTION_NAME = ">>section_name";
    private final String REWARD_VALUE = "reward_value";
    private final String SYSTEM_ACTION_HIERARCHY = "sys_action_hierarchy";
    private final String PARAM_VALUE = "param_value";

    private String metaData = null;

    /**
     * Receives every parsed value; when null, rows are still read and can still throw, but nothing
     * is stored.
     */
    FL_MiniGameManager manager = null;

    public FL_MiniGameParser(String metaData, FL_MiniGameManager manager) {

        this.metaData = metaData;
        this.manager = manager;
    }

    public void parseData() {

        // A null text leaves the manager's maps empty and its speed-up values at their defaults.
        if (metaData != null) {

            // The text must split into at least eight parts, or the indexing below throws
            // ArrayIndexOutOfBoundsException, which is not wrapped because it happens outside the
            // per-section try blocks; parts 0 and 1 are never read.
            String[] tokens = metaData.split(SECTION_NAME);
            
            // Each section writes to its own part of the manager, so no call depends on another's
            // result, but an exception in one stops all the ones after it.
            parseActionsBeforeMinigame(tokens[2]);
            parseConfigurations(tokens[3]);
            parseActionsAfterMinigame(tokens[4]);
            parseMiniGameAttemptRewards(tokens[5]);     
            parseMiniGameWinRewards(tokens[6]);
            
            parseGeneralAttributes(tokens[7]);

        }
    }


    /**
     * Reads id, name and value rows after the line holding the param_value header and merges each
     * pair into the configuration map for that id. For example, the row "1,speed,5" puts speed=5
     * into the map under "1", and a later row with the same id and name overwrites that value.
     */
    private void parseConfigurations(String values_) {

        try {

            // The section stores line breaks as the XML character reference &#x0A;; turning them
            // into newlines lets the outer tokenizer walk the rows one by one.
            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean itemsStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                // StringTokenizer treats ",," as a single separator, so an empty field disappears
                // and shifts the fields after it.
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    // The header match ignores case. The header line itself is consumed, and the
                    // first field of the next line becomes the id. If the header is on the last
                    // line, nextToken throws NoSuchElementException, which ends in the
                    // RuntimeException below.
                    if (token.equalsIgnoreCase(PARAM_VALUE)) {
                        itemsStart = true;
                        token = tokenizer.nextToken();
                        localStringTokenizer = new StringTokenizer(token, ",");
                        token = localStringTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }
                    // After the header, every line is read as a data row, and any fields left
                    // after the third are read as the start of another id, name and value triple.
                    if (itemsStart) {
                        // Only the id is trimmed; name and value keep any spaces around them.
                        token = token.trim();
                        String id = token;
                        token = localStringTokenizer.nextToken();
                        String name = token;
                        token = localStringTokenizer.nextToken();
                        String value = token;
                        if (manager != null) {
                            HashMap<String, String> configuration = manager.getMiniGameConfigurationsForKey(id);
                            if (configuration == null) {
                                HashMap<String, String> configuration1 = new HashMap<String, String>();
                                configuration1.put(name, value);
                                manager.addMiniGameConfigurationForKey(id, configuration1);
                            } else {
                                configuration.put(name, value);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Rethrowing makes bad configuration text abort the FL_MiniGameManager constructor
            // that started the parse.
            GapiLog.e("parseConfigurations(Minigameparser)", e);
            throw new RuntimeException("parseConfigurations(Minigameparser) ", e);
        }

    }

    /**
     * Uses the same row scan as parseConfigurations, but each row after the reward_value header
     * holds id, reward type and reward value. Each row becomes a Reward appended to the list for
     * its id, so several rows sharing an id give that attempt several rewards in row order.
     */
    private void parseMiniGameAttemptRewards(String values_) {

        try {

            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean itemsStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    if (token.equalsIgnoreCase(REWARD_VALUE)) {

                        // If the header is on the last line, rows never start and the section adds
                        // nothing.
                        if (tokenizer.hasMoreTokens()) {
                            itemsStart = true;
                            token = tokenizer.nextToken();
                            localStringTokenizer = new StringTokenizer(token, ",");
                            token = localStringTokenizer.nextToken();
                        }

                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }
                    if (itemsStart) {
                        token = token.trim();
                        String id = token;
                        token = localStringTokenizer.nextToken();
                        String rewardType = token;
                        token = localStringTokenizer.nextToken();
                        String rewardValue = token;
                        Reward reward = new Reward(rewardType, rewardValue);
                        if (manager != null) {
                            ArrayList<Reward> attemptRewards = manager.getMiniGameAttemptRewardsForKey(id);
                            if (attemptRewards == null) {
                                ArrayList<Reward> attemptRewards1 = new ArrayList<Reward>();
                                attemptRewards1.add(reward);
                                manager.addToMiniGameAttemptRewards(id, attemptRewards1);
                            } else {
                                attemptRewards.add(reward);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            GapiLog.e("initSpecialItems(FolkloreEvent)", e);
            throw new RuntimeException("Cannot parse special items ", e);
        }

    }

    /**
     * Follows parseMiniGameAttemptRewards field for field, but fills the win reward lists instead.
     */
    private void parseMiniGameWinRewards(String values_) {

        try {

            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean itemsStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    if (token.equalsIgnoreCase(REWARD_VALUE)) {

                        if (tokenizer.hasMoreTokens()) {
                            itemsStart = true;
                            token = tokenizer.nextToken();
                            localStringTokenizer = new StringTokenizer(token, ",");
                            token = localStringTokenizer.nextToken();
                        }

                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }
                    if (itemsStart) {
                        token = token.trim();
                        String id = token;
                        token = localStringTokenizer.nextToken();
                        String rewardType = token;
                        token = localStringTokenizer.nextToken();
                        String rewardValue = token;
                        Reward reward = new Reward(rewardType, rewardValue);
                        if (manager != null) {
                            ArrayList<Reward> winRewards = manager.getMiniGameWinRewardsForKey(id);
                            if (winRewards == null) {
                                ArrayList<Reward> winRewards1 = new ArrayList<Reward>();
                                winRewards1.add(reward);
                                manager.addToMiniGameWinRewards(id, winRewards1);
                            } else {
                                winRewards.add(reward);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            GapiLog.e("initSpecialItems(FolkloreEvent)", e);
            throw new RuntimeException("Cannot parse special items ", e);
        }

    }

    /**
     * Rows after the sys_action_hierarchy header hold id, action type, parameters and hierarchy.
     * Each becomes a TFAction from TFAction.createAction and is appended, in row order, to the
     * pre-action list for that id.
     */
    private void parseActionsBeforeMinigame(String values_) {

        try {

            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean preActionStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    if (token.equalsIgnoreCase(SYSTEM_ACTION_HIERARCHY)) {

                        if (tokenizer.hasMoreTokens()) {
                            preActionStart = true;
                            token = tokenizer.nextToken();
                            localStringTokenizer = new StringTokenizer(token, ",");
                            token = localStringTokenizer.nextToken();
                        }

                    } else if (token.equalsIgnoreCase(" ") && preActionStart) {
                        break;
                    }
                    if (preActionStart) {
                        token = token.trim();
                        String id = token;
                        // Type and hierarchy go to Integer.parseInt untrimmed, so they must be
                        // plain integers with no spaces, such as "3"; anything else throws
                        // NumberFormatException, which is wrapped below. The parameter field
                        // cannot hold a comma, because commas split the row.
                        int actionTypeId = Integer.parseInt(localStringTokenizer.nextToken());
                        token = localStringTokenizer.nextToken();
                        String actionParams = token;
                        int actionHierarchy = Integer.parseInt(localStringTokenizer.nextToken());
                        if (manager != null) {

                            ArrayList<TFAction> preActions = manager.getPreActionForKey(id);
                            TFAction action = TFAction.createAction(actionTypeId, actionParams, actionHierarchy);

                            if (preActions == null) {
                                ArrayList<TFAction> preActions1 = new ArrayList<TFAction>();

                                preActions1.add(action);
                                manager.addPreActionsForKey(id, preActions1);
                            } else {
                                preActions.add(action);
                            }

                        }
                    }
                }

            }
        } catch (Exception e) {
            GapiLog.e("parseActionsBeforeMinigame(FolkloreEvent)", e);
            throw new RuntimeException("Cannot parse parseActionsBeforeMinigame ", e);
        }

    }

    /**
     * Same row format and scan as parseActionsBeforeMinigame, but the actions go to the
     * post-action lists.
     */
    private void parseActionsAfterMinigame(String values_) {

        try {

            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean postActionStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    if (token.equalsIgnoreCase(SYSTEM_ACTION_HIERARCHY)) {

                        if (tokenizer.hasMoreTokens()) {
                            postActionStart = true;
                            token = tokenizer.nextToken();
                            localStringTokenizer = new StringTokenizer(token, ",");
                            token = localStringTokenizer.nextToken();
                        }

                    } else if (token.equalsIgnoreCase(" ") && postActionStart) {
                        break;
                    }
                    if (postActionStart) {
                        token = token.trim();
                        String id = token;
                        int actionTypeId = Integer.parseInt(localStringTokenizer.nextToken());
                        token = localStringTokenizer.nextToken();
                        String actionParams = token;
                        int actionHierarchy = Integer.parseInt(localStringTokenizer.nextToken());
                        if (manager != null) {

                            ArrayList<TFAction> postActions = manager.getPostActionForKey(id);
                            TFAction action = TFAction.createAction(actionTypeId, actionParams, actionHierarchy);

                            if (postActions == null) {
                                ArrayList<TFAction> postActions1 = new ArrayList<TFAction>();

                                postActions1.add(action);
                                manager.addPostActionsForKey(id, postActions1);
                            } else {
                                postActions.add(action);
                            }

                        }
                    }
                }

            }
        } catch (Exception e) {
            GapiLog.e("parseActionsAfterMinigame(FolkloreEvent)", e);
            throw new RuntimeException("Cannot parse parseActionsAfterMinigame ", e);
        }

    }

    /**
     * Reads name and value pairs after the param_value header and sets only the three speed-up
     * values on the manager; for example, "speedupBucks,20" calls setSpeedupBucks(20).
     */
    private void parseGeneralAttributes(String values_) {

        try {

            String values = values_.replaceAll("&#x0A;", "\n");
            StringTokenizer tokenizer = new StringTokenizer(values, "\n");
            String token;
            boolean itemsStart = false;

            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
                StringTokenizer localStringTokenizer = new StringTokenizer(token, ",");
                while (localStringTokenizer.hasMoreTokens()) {
                    token = localStringTokenizer.nextToken();
                    if (token.equalsIgnoreCase(PARAM_VALUE)) {
                        itemsStart = true;
                        // As in parseConfigurations, the header must have a line after it, or
                        // nextToken throws.
                        token = tokenizer.nextToken();
                        localStringTokenizer = new StringTokenizer(token, ",");
                        token = localStringTokenizer.nextToken();
                    } else if (token.equalsIgnoreCase(" ") && itemsStart) {
                        break;
                    }
                    if (itemsStart) {
                        token = token.trim();
                        String name = token;
                        // A name other than the three handled here uses up only its own field, so
                        // its value is then read as the next name.
                        if (manager != null) {
                            if (name.equals("speedupBucks")) {
                                token = localStringTokenizer.nextToken();
                                String value = token;
                                manager.setSpeedupBucks(Integer.parseInt(value));
                            } else if (name.equals("speedupSaleBucks")) {
                                token = localStringTokenizer.nextToken();
                                String value = token;
                                manager.setSpeedupSaleBucks(Integer.parseInt(value));
                            } else if (name.equals("speedupSaleOn")) {
                                token = localStringTokenizer.nextToken();
                                String value = token;
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; any other text turns the sale off.
                                manager.setSpeedupSaleOn(Boolean.parseBoolean(value));
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            GapiLog.e("parseConfigurations(Minigameparser)", e);
            throw new RuntimeException("parseConfigurations(Minigameparser) ", e);
        }

    }

    
}
