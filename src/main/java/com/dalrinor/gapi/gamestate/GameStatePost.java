/*
 * Receives the reply to a game state post from a WebFetcher. A successful reply is parsed as XML,
 * and fields of the first ServerResponse element and of its first GameState child are copied into
 * a new GameStateGetResponse held in the gameState field. Each reply replaces the one held before.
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

public class GameStatePost implements WebFetcherInterface {

    GameStateGetResponse   gameState;

    GameStateNotificationListener notificationListener = null;
    
    String error = null;
    
    public GameStatePost() {
    	
	}

    public GameStatePost(GameStateNotificationListener notificationListener) {
    	this.notificationListener = notificationListener;
    }

	@Override
    public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
                        String errorDesc) {
    }

    @Override
    public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
        // The stream is always closed; any failure is logged and swallowed.
        try {
            XMLParser xmlParser = new XMLParser(inputStream);
            gameStateResponse(xmlParser);
        } catch (Exception e) {
            GapiLog.e(GameStatePost.class.getName(), e);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                GapiLog.e(GameStatePost.class.getName(), e);
            }
        }
    }

    @Override
    public void onCancel(WebFetcher currWebFetcher) {
    }

    /**
     * Reads only the first ServerResponse element and, within it, only the first GameState
     * element; later matches are ignored. An exception thrown here is caught and logged by
     * onSuccess.
     */
    void gameStateResponse(XMLParser xmlParser) {
        NodeList fList = xmlParser.getDocument()
                .getElementsByTagName("ServerResponse");
        Element element = (Element) fList.item(0);

        // The new object is assigned before any field is read, so a reply that fails part-way
        // leaves a partly filled response in gameState.
        gameState = new GameStateGetResponse();
        gameState.setDevice(XMLParserUtil.getStrValue(element,
                "device"));
        gameState.setDevstat(XMLParserUtil.getStrValue(element,
                "devstat"));
        gameState.setGame(XMLParserUtil.getStrValue(element,
            "game"));
        gameState.setGamestat(XMLParserUtil.getStrValue(element,
                "gamestat"));
        gameState.setStatus(XMLParserUtil.getStrValue(element,
                "status"));
        gameState.setGameStateLastUpdatedTime(XMLParserUtil.getStrValue(element,
                "GameStateLastUpdatedTime"));        
        gameState.setServertime(XMLParserUtil.getStrValue(element,
                "servertime"));
        gameState.setFirstgamestat(XMLParserUtil.getStrValue(element,
                "firstgamestat"));
        gameState.setRequesttype(XMLParserUtil.getStrValue(element,
                "requesttype"));

        NodeList gameStateList = element
                .getElementsByTagName("GameState");
        Element gameStateElement = (Element) gameStateList.item(0);

        // getGameState creates the nested GameState on its first call, so these three setters all
        // fill the same object.
        gameState.getGameState().setType(XMLParserUtil.getStrValue(gameStateElement, "type"));
        gameState.getGameState().setUdid(XMLParserUtil.getStrValue(gameStateElement, "udid"));
        gameState.getGameState().setContents(XMLParserUtil.getStrValue(gameStateElement, "GameStates"));

    }

}
