/*
 * Receives the web fetcher's callbacks for a game-state post and turns each outcome into onSuccess
 * or onFailure calls on up to two listeners. A fetched stream is parsed as XML. gameStateResponse
 * reads the first ServerResponse element and copies its fields into a new GameStateGetResponse.
 * Unless the status reads "error", it hands that response's game state to the listeners. Cancels
 * and fetch errors report failure with code 0. The error text and status code from an error
 * response stay in the error and statusCode fields.
 */
package com.dalrinor.gapi.gamestate;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostGameStateNotification implements WebFetcherInterface {
    /**
     * Both listeners are optional. Each outcome goes to every non-null one,
     * gameStateNotificationListener first and then notificationDelgateObj.
     */
    GameStateNotificationListener gameStateNotificationListener = null;
    GameStateNotificationListener notificationDelgateObj = null;

    /**
     * Replaced on each gameStateResponse call, so it holds only the last parsed response.
     */
    GameStateGetResponse gameStateResponseObj;

    String error = null;
    /**
     * Assigned only when an error response has a non-empty status_code and never reset. A later
     * error without one reports the earlier code.
     */
    private int statusCode = 0;

    /**
     * Leaves both listeners null, so responses are parsed but reported to no one.
     */
    public PostGameStateNotification() {
        this.gameStateNotificationListener = null;
        this.notificationDelgateObj = null;
    }

    public PostGameStateNotification(GameStateNotificationListener gameStateNotificationListener, GameStateNotificationListener notificationDelgateObj) {
        this.gameStateNotificationListener = gameStateNotificationListener;
        this.notificationDelgateObj = notificationDelgateObj;
    }

    public void onCancel(WebFetcher currWebFetcher) {
        if (gameStateNotificationListener != null) {
            // A cancel reports fixed text with code 0, the same code used for fetch errors.
            gameStateNotificationListener.onFailure("Your cancel request", 0);
        }
        if (notificationDelgateObj != null) {
            notificationDelgateObj.onFailure("Your cancel request", 0);
        }
    }

    public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
        if (gameStateNotificationListener != null) {
            // errorType is not passed on; listeners get only the description and code 0.
            gameStateNotificationListener.onFailure(errorDesc, 0);
        }
        if (notificationDelgateObj != null) {
            notificationDelgateObj.onFailure(errorDesc, 0);
        }
    }

    /**
     * A listener that throws from onSuccess lands here and is then also sent onFailure("", 0). The
     * stream is closed whether or not parsing and callbacks throw.
     */
    public void onSuccess(WebFetcher currWebFetcher, InputStream inputData) {
        try {
            XMLParser xmlParser = new XMLParser(inputData);
            gameStateResponse(xmlParser);
        } catch (Exception e) {
            if (gameStateNotificationListener != null) {
                gameStateNotificationListener.onFailure("", 0);
            }
            if (notificationDelgateObj != null) {
                notificationDelgateObj.onFailure("", 0);
            }
            GapiLog.e(getClass().getName(), e);
        } finally {
            try {
                inputData.close();
            } catch (Exception e) {
                GapiLog.e(getClass().getName(), e);
            }
        }
    }

    void gameStateResponse(XMLParser xmlParser) {

        // Only the first ServerResponse is read. When there is none, item(0) gives null and no
        // response fields are copied.
        NodeList nodeList = xmlParser.getDocument().getElementsByTagName("ServerResponse");
        Element ele_serverResponse = null;
        if (nodeList != null) {
            ele_serverResponse = (Element) nodeList.item(0);
        }

        gameStateResponseObj = new GameStateGetResponse();
        if (ele_serverResponse != null) {
            String status = XMLParserUtil.getStrValue(ele_serverResponse, "status");
            gameStateResponseObj.setStatus(status);
        }
        // The match ignores case, so "ERROR" also takes the failure path. Any other status string
        // is treated as success.
        if (gameStateResponseObj.getStatus().equalsIgnoreCase("error")) {
            if (ele_serverResponse != null) {
                nodeList = ele_serverResponse.getElementsByTagName("Error");
                // The message is taken from the Error elements under ServerResponse through
                // getNodeTrimValue.
                error = XMLParserUtil.getNodeTrimValue(nodeList);
                String statCode = XMLParserUtil.getStrValue(ele_serverResponse, "status_code");
                // "404" becomes 404. A non-numeric value throws NumberFormatException, which
                // onSuccess catches and reports as onFailure("", 0).
                if (statCode != null && !statCode.equals("")) {
                    statusCode = Integer.parseInt(statCode);
                }
            }
            if (gameStateNotificationListener != null) {
                gameStateNotificationListener.onFailure(error, statusCode);

            }
            if (notificationDelgateObj != null) {
                notificationDelgateObj.onFailure(error, statusCode);

            }
        } else {
            if (ele_serverResponse != null) {

                String fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "device");
                gameStateResponseObj.setDevice(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "devstat");
                gameStateResponseObj.setDevstat(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "game");
                gameStateResponseObj.setGame(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "gamestat");
                gameStateResponseObj.setGamestat(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "servertime");
                gameStateResponseObj.setServertime(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "firstgamestat");
                gameStateResponseObj.setFirstgamestat(fieldValue);

                fieldValue = XMLParserUtil.getStrValue(ele_serverResponse, "requesttype");
                gameStateResponseObj.setRequesttype(fieldValue);

                // gameState Last UPdated Time
                nodeList = ele_serverResponse.getElementsByTagName("GameStateLastUpdatedTime");

                if (nodeList != null) {
                    String gameStateLMD = XMLParserUtil.getNodeTrimValue(nodeList);
                    gameStateResponseObj.setGameStateLastUpdatedTime(gameStateLMD);
                    // The last-updated time is also stored on the game state as its server LMD, so
                    // listeners can see it.
                    gameStateResponseObj.getGameState().setServerLMD(gameStateResponseObj.getGameStateLastUpdatedTime());
                }

                // objects from <GameState> tag
                nodeList = ele_serverResponse.getElementsByTagName("GameState");
                if (nodeList != null) {

                    Element ele_GameState = (Element) nodeList.item(0);
                    fieldValue = XMLParserUtil.getStrValue(ele_GameState, "type");
                    gameStateResponseObj.getGameState().setType(fieldValue);

                    fieldValue = XMLParserUtil.getStrValue(ele_GameState, "udid");
                    gameStateResponseObj.getGameState().setUdid(fieldValue);

                    // The value of the GameStates child becomes the game state's contents.
                    fieldValue = XMLParserUtil.getStrValue(ele_GameState, "GameStates");
                    gameStateResponseObj.getGameState().setContents(fieldValue);
                }
            }
            if (gameStateNotificationListener != null) {
                // Listeners get only the GameState object. Fields such as device and servertime
                // stay in gameStateResponseObj.
                gameStateNotificationListener.onSuccess(gameStateResponseObj.getGameState());

            }
            if (notificationDelgateObj != null) {
                notificationDelgateObj.onSuccess(gameStateResponseObj.getGameState());

            }
        }
    }
}
