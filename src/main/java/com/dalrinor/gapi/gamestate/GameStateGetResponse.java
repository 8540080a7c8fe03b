package com.dalrinor.gapi.gamestate;

/**
 * Holds the fields of a game-state ServerResponse. Field names follow the XML tag names, and every
 * field stays null until it is set.
 */
public class GameStateGetResponse {

    private String device = null;
    private String devstat = null;
    private String firstgamestat = null;
    private String game = null;
    private String gamestat = null;
    private String requesttype = null;
    private String servertime = null;
    private String status = null;
    /**
     * Named like its XML tag. GetGameStateNotification also copies the same text into the
     * GameState as its server LMD.
     */
    private String GameStateLastUpdatedTime = null;
    private GameState gameState;
    private String gameDataHash = null;
    
    public String getGameDataHash() {
        return gameDataHash;
    }

    public void setGameDataHash(String gameDataHash) {
        this.gameDataHash = gameDataHash;
    }
    
    public GameState getGameState() {
    	// Created on first access, so callers never receive null. After setGameState(null), the
    	// next call creates a fresh empty state.
    	if (gameState == null) {
    		gameState = new GameState();
    	}
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    /**
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * @param device the device to set
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @return the devstat
     */
    public String getDevstat() {
        return devstat;
    }

    /**
     * @param devstat the devstat to set
     */
    public void setDevstat(String devstat) {
        this.devstat = devstat;
    }

    /**
     * @return the firstgamestat
     */
    public String getFirstgamestat() {
        return firstgamestat;
    }

    /**
     * @param firstgamestat the firstgamestat to set
     */
    public void setFirstgamestat(String firstgamestat) {
        this.firstgamestat = firstgamestat;
    }

    /**
     * @return the game
     */
    public String getGame() {
        return game;
    }

    /**
     * @param game the game to set
     */
    public void setGame(String game) {
        this.game = game;
    }

    /**
     * @return the gamestat
     */
    public String getGamestat() {
        return gamestat;
    }

    /**
     * @param gamestat the gamestat to set
     */
    public void setGamestat(String gamestat) {
        this.gamestat = gamestat;
    }

    /**
     * @return the requesttype
     */
    public String getRequesttype() {
        return requesttype;
    }

    /**
     * @param requesttype the requesttype to set
     */
    public void setRequesttype(String requesttype) {
        this.requesttype = requesttype;
    }

    /**
     * @return the servertime
     */
    public String getServertime() {
        return servertime;
    }

    /**
     * @param servertime the servertime to set
     */
    public void setServertime(String servertime) {
        this.servertime = servertime;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the gameStateLastUpdatedTime
     */
    public String getGameStateLastUpdatedTime() {
        return GameStateLastUpdatedTime;
    }

    /**
     * @param gameStateLastUpdatedTime the gameStateLastUpdatedTime to set
     */
    public void setGameStateLastUpdatedTime(String gameStateLastUpdatedTime) {
        GameStateLastUpdatedTime = gameStateLastUpdatedTime;
    }

}
