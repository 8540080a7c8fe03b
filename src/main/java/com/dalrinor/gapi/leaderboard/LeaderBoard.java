package com.dalrinor.gapi.leaderboard;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the leaderboard server (the connect reply's leaderbrdserver) for one leaderboard id.
 * It holds the player's own entry, the top three players, the first player of the next tier and
 * the tiers, and keeps its state through the game's LeaderBoardUpdateDelegate.
 *
 * Requests: GET {server}getLeaderBoardInfo?leaderboardId&playerId&game&game2&name&ts and POST
 * {server}insertPlayer (leaderboardId, playerId, game, game2, name, score, ts, eventVersion,
 * eventId). Both replies are read by parseLeaderBoardInfo.
 */
public class LeaderBoard
{
    private final String leaderBoardId;
    private final String leaderBoardServerUrl;
    private final boolean leaderboardOn;
    private final long refreshTimeInSecs;
    private final LeaderBoardUpdateDelegate lbDelegate;

    private LeaderBoardCurrentUserModel currentUserDetails = new LeaderBoardCurrentUserModel();
    private LeaderBoardPlayerModel player1 = null;
    private LeaderBoardPlayerModel player2 = null;
    private LeaderBoardPlayerModel player3 = null;
    private LeaderBoardPlayerModel nextTierFirstPlayer = null;
    private final ArrayList<Object> tiers = new ArrayList<Object>();

    private boolean firstTimeSuccessfulResponse = false;
    private boolean latestData = true;
    private long lastFetchTime = 0;

    /**
     * Restores the saved score, first-success flag, tier and last reply from the delegate.
     */
    public LeaderBoard(String leaderBoardId, String leaderBoardServerUrl, boolean isLeaderboardOn,
            long refreshTimeInSecs, LeaderBoardUpdateDelegate delegate)
    {
        this.leaderBoardId = leaderBoardId;
        this.leaderBoardServerUrl = leaderBoardServerUrl;
        this.leaderboardOn = isLeaderboardOn;
        this.refreshTimeInSecs = refreshTimeInSecs;
        this.lbDelegate = delegate;
        if (delegate != null)
        {
            try
            {
                LeaderBoardDataObject saved = delegate.getLeaderBoardData(leaderBoardId);
                if (saved != null)
                {
                    currentUserDetails.setScore(saved.getEventPoints());
                    firstTimeSuccessfulResponse = saved.getIsFirstSuccessResponse();
                    if (saved.getCurrentTier() != null)
                    {
                        currentUserDetails.setTier(saved.getCurrentTier());
                    }
                    String info = saved.getLeaderBoardInfo();
                    if (info != null && info.length() > 0)
                    {
                        parseLeaderBoardInfo(info, false);
                    }
                }
            }
            catch (Exception e)
            {
                GapiLog.e(LeaderBoard.class.getName(), e);
            }
        }
    }

    /**
     * The key's value as text (a nested object or array as its JSON text), or defaultValue when
     * the key is missing or null.
     */
    public static String getValue(JSONObject json, String key, String defaultValue)
    {
        if (json == null || key == null || !json.has(key) || json.isNull(key))
        {
            return defaultValue;
        }
        return String.valueOf(json.opt(key));
    }

    public String getLeaderBoardId()
    {
        return leaderBoardId;
    }

    public LeaderBoardUpdateDelegate getLbDelegate()
    {
        return lbDelegate;
    }

    public boolean isLeaderboardOn()
    {
        return leaderboardOn;
    }

    public boolean isFirstTimeSuccessfulResponse()
    {
        return firstTimeSuccessfulResponse;
    }

    /**
     * False when the last request to the leaderboard server failed.
     */
    public boolean isLatestData()
    {
        return latestData;
    }

    public LeaderBoardCurrentUserModel getCurrentUserDetails()
    {
        return currentUserDetails;
    }

    public void setCurrentUserDetails(LeaderBoardCurrentUserModel currentUserDetails)
    {
        this.currentUserDetails = currentUserDetails;
    }

    public LeaderBoardPlayerModel getPlayer1()
    {
        return player1;
    }

    public LeaderBoardPlayerModel getPlayer2()
    {
        return player2;
    }

    public LeaderBoardPlayerModel getPlayer3()
    {
        return player3;
    }

    public LeaderBoardPlayerModel getNextTierFirstPlayer()
    {
        return nextTierFirstPlayer;
    }

    /**
     * LeaderBoardTierModel entries; event parsers add the tiers with their rewards, and server
     * replies fill in the ranks of the tiers already there, by position.
     */
    public ArrayList<Object> getTiers()
    {
        return tiers;
    }

    /**
     * Asks the server for the leaderboard. Without a callback, a request is skipped while the
     * last successful one is younger than the refresh time. The callback runs after a successful
     * reply has been read.
     */
    public void getLeaderBoardInfo(Callable<Void> onSuccess, long currentTime, String playerName)
    {
        if (!leaderboardOn || leaderBoardServerUrl == null)
        {
            return;
        }
        if (onSuccess == null && firstTimeSuccessfulResponse && latestData
                && lastFetchTime > 0 && currentTime - lastFetchTime < refreshTimeInSecs)
        {
            return;
        }
        WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(
                new LeaderBoardReplyListener(onSuccess, currentTime),
                infoUrl(leaderBoardId, playerName, currentTime), 0);
        if (fetcher != null)
        {
            fetcher.startFetchingAsynchronously();
        }
    }

    /**
     * Asks the server for the given leaderboard on the calling thread, reads the reply into this
     * object and then runs onSuccess there.
     */
    public void getLeaderboardInfoSynchronously(String leaderBoardId, String playerName, Callable<Void> onSuccess)
    {
        if (leaderBoardServerUrl == null)
        {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(
                new LeaderBoardReplyListener(onSuccess, now), infoUrl(leaderBoardId, playerName, now), 0);
        if (fetcher != null)
        {
            fetcher.startFetchingSynchronously();
        }
    }

    /**
     * Submits the player's score. The score is kept as the pending (temp) score until the server
     * accepts it, then saved as the last successful score.
     */
    public void insertPlayer(final int score, String playerName, long currentTime, String eventVersion, String eventId)
    {
        if (!leaderboardOn || leaderBoardServerUrl == null)
        {
            return;
        }
        GapiConfig config = GapiConfig.getInstance();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("leaderboardId", leaderBoardId);
        params.put("playerId", nonNull(config.udid));
        params.put("game", nonNull(config.game));
        params.put("game2", nonNull(config.game2));
        params.put("name", nonNull(playerName));
        params.put("score", String.valueOf(score));
        params.put("ts", String.valueOf(currentTime));
        params.put("eventVersion", nonNull(eventVersion));
        params.put("eventId", nonNull(eventId));
        if (lbDelegate != null)
        {
            lbDelegate.updateTempLastSuccessfulScore(score, leaderBoardId);
        }
        WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(
                new LeaderBoardReplyListener(null, currentTime)
                {
                    @Override
                    protected void onAccepted()
                    {
                        if (lbDelegate != null)
                        {
                            lbDelegate.updatelastSuccessfulScore(score, leaderBoardId);
                            lbDelegate.updateTempLastSuccessfulScore(0, leaderBoardId);
                        }
                    }

                    @Override
                    protected void onRejected()
                    {
                        if (lbDelegate != null)
                        {
                            lbDelegate.updateTempLastSuccessfulScore(0, leaderBoardId);
                        }
                    }
                },
                leaderBoardServerUrl + "insertPlayer", 0, params);
        if (fetcher != null)
        {
            fetcher.startFetchingAsynchronously();
        }
    }

    private String infoUrl(String id, String playerName, long currentTime)
    {
        GapiConfig config = GapiConfig.getInstance();
        return leaderBoardServerUrl + "getLeaderBoardInfo?leaderboardId=" + encode(id)
                + "&playerId=" + encode(config.udid) + "&game=" + encode(config.game)
                + "&game2=" + encode(config.game2) + "&name=" + encode(playerName)
                + "&ts=" + currentTime;
    }

    private static String nonNull(String value)
    {
        return (value == null) ? "" : value;
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(nonNull(value), "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Reads a reply: {status, currentUser:{name, score, rank, strRank, percentage, tier},
     * player1, player2, player3, nextTierFirstPlayer (player objects as in LeaderBoardPlayerModel),
     * tiers:[{tierId, playerInfo, minRank, maxRank}]}. Missing parts leave what is held; reply tiers
     * beyond the held ones are ignored. A reply score above the local one replaces it. With save
     * set, the reply and tier go to the delegate.
     */
    private void parseLeaderBoardInfo(String reply, boolean save) throws JSONException
    {
        JSONObject json = new JSONObject(reply);
        JSONObject user = json.optJSONObject("currentUser");
        if (user != null)
        {
            String name = getValue(user, "name", "");
            if (name.length() > 0 && (currentUserDetails.getName() == null || currentUserDetails.getName().length() == 0))
            {
                currentUserDetails.setName(name);
            }
            try
            {
                long serverScore = Long.parseLong(getValue(user, "score", "0"));
                if (serverScore > currentUserDetails.getScore())
                {
                    currentUserDetails.setScore(serverScore);
                    if (save && lbDelegate != null)
                    {
                        lbDelegate.updateLeaderBoardPoints(serverScore, leaderBoardId);
                    }
                }
            }
            catch (NumberFormatException e)
            {
                GapiLog.e(LeaderBoard.class.getName(), e);
            }
            currentUserDetails.setStrRank(getValue(user, "strRank", getValue(user, "rank", "")));
            currentUserDetails.setPercentage(getValue(user, "percentage", ""));
            currentUserDetails.setTier(getValue(user, "tier", currentUserDetails.getTier()));
        }
        player1 = playerOrKeep(json, "player1", player1);
        player2 = playerOrKeep(json, "player2", player2);
        player3 = playerOrKeep(json, "player3", player3);
        nextTierFirstPlayer = playerOrKeep(json, "nextTierFirstPlayer", nextTierFirstPlayer);
        JSONArray replyTiers = json.optJSONArray("tiers");
        if (replyTiers != null)
        {
            for (int i = 0; i < replyTiers.length(); i++)
            {
                String tierDetail = replyTiers.getJSONObject(i).toString();
                if (i < tiers.size() && tiers.get(i) instanceof LeaderBoardTierModel)
                {
                    ((LeaderBoardTierModel) tiers.get(i)).setLeaderBoardTierModelDetails(tierDetail);
                }
            }
        }
        if (save && lbDelegate != null)
        {
            lbDelegate.updateLeaderBoardInfo(reply, leaderBoardId);
            lbDelegate.updateCurrentTier(currentUserDetails.getTier(), leaderBoardId);
        }
    }

    private static LeaderBoardPlayerModel playerOrKeep(JSONObject json, String key, LeaderBoardPlayerModel held) throws JSONException
    {
        JSONObject player = json.optJSONObject(key);
        return (player != null) ? new LeaderBoardPlayerModel(player.toString()) : held;
    }

    /**
     * Reads a leaderboard reply; status "OK" (any case) or no status counts as accepted.
     */
    private class LeaderBoardReplyListener implements WebFetcherInterface
    {
        private final Callable<Void> onSuccess;
        private final long requestTime;

        LeaderBoardReplyListener(Callable<Void> onSuccess, long requestTime)
        {
            this.onSuccess = onSuccess;
            this.requestTime = requestTime;
        }

        protected void onAccepted()
        {
        }

        protected void onRejected()
        {
        }

        @Override
        public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream)
        {
            try
            {
                String reply = readAll(inputStream);
                String status = getValue(new JSONObject(reply), "status", "OK");
                if (!status.equalsIgnoreCase("OK"))
                {
                    latestData = false;
                    onRejected();
                    return;
                }
                synchronized (LeaderBoard.this)
                {
                    parseLeaderBoardInfo(reply, true);
                    latestData = true;
                    lastFetchTime = requestTime;
                    if (!firstTimeSuccessfulResponse)
                    {
                        firstTimeSuccessfulResponse = true;
                        if (lbDelegate != null)
                        {
                            lbDelegate.updateFirstResponseSuccess(true, leaderBoardId);
                        }
                    }
                }
                onAccepted();
                if (onSuccess != null)
                {
                    onSuccess.call();
                }
            }
            catch (Exception e)
            {
                GapiLog.e(LeaderBoard.class.getName(), e);
                latestData = false;
                onRejected();
            }
        }

        @Override
        public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc)
        {
            GapiLog.i(LeaderBoard.class.getName(), "leaderboard request failed: " + errorDesc);
            latestData = false;
            onRejected();
        }

        @Override
        public void onCancel(WebFetcher currWebFetcher)
        {
            onRejected();
        }
    }

    private static String readAll(InputStream inputStream) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        inputStream.close();
        return out.toString("UTF-8");
    }
}
