/*
 * Handles the reply to a game state request and reports it to a GameStateNotificationListener.
 * Network errors go to onNetworkFailure and cancels to onCancel. A successful reply is parsed as
 * XML and is then either reported as a server error, or passed with destPath, hash, game, server
 * time and checkHashMap to Util.parseNeighborXml. That call's boolean result decides between
 * onSuccess with the parsed GameState and onFailure. With no listener, results are parsed but
 * never reported.
 */
package com.dalrinor.gapi.gamestate;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetGameStateNotification implements WebFetcherInterface {

	private GameStateGetResponse  gameState = null;

	private GameStateNotificationListener notificationListener = null;

	private String error = null;

	private String destPath = "";

	/**
	 * Defaults to true; it changes only through the three-argument constructor and is passed
	 * unchanged to parseNeighborXml.
	 */
	private boolean checkHashMap = true;

	public GetGameStateNotification() {

	}

	public GetGameStateNotification(GameStateNotificationListener notificationListener,String destPath,boolean checkHashMap) {
		this.notificationListener = notificationListener;
		this.destPath = destPath;
		this.checkHashMap = checkHashMap;
	}

	public GetGameStateNotification(String destPath) {
		this.destPath = destPath;
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
		if(notificationListener != null) {
			notificationListener.onNetworkFailure();
		}
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		try {
			XMLParser xmlParser = new XMLParser(inputStream);
			gameStateResponse(xmlParser);
		} catch (Exception e) {
			GapiLog.e(GetGameStateNotification.class.getName(), e);
			if(notificationListener != null) {
				// Parser failures and any exception escaping gameStateResponse reach the listener
				// as onFailure with an empty message and code 0.
				notificationListener.onFailure("",0);
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				GapiLog.e(GetGameStateNotification.class.getName(), e);
			}
		}
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		if(notificationListener != null) {
			notificationListener.onCancel();
		}
	}

	private void gameStateResponse(XMLParser xmlParser) {
		Element element = null;
		NodeList fList = xmlParser.getDocument().getElementsByTagName(
				"ServerResponse");
		if(fList != null) {
			element = (Element) fList.item(0);
		}
		Document currentDocument = xmlParser.getDocument();

		gameState = new GameStateGetResponse();
		gameState.setStatus(XMLParserUtil.getStrValue(element,
				"status"));
		// The match ignores case, so "ERROR" also takes this branch. With no ServerResponse
		// element, the else branch runs even for an error status.
		if (gameState.getStatus().equalsIgnoreCase("error") && element != null) {
			NodeList errorList = element.getElementsByTagName("Error");
			error = XMLParserUtil.getNodeTrimValue(errorList);
            if (notificationListener != null) {
                notificationListener.onFailure(error, 0);
            }
		} else {
			try {
				String gameDataHash = XMLParserUtil.getStrValue(element,"gamedatahash");
				String serverTime = XMLParserUtil.getStrValue(element,"servertime");
				String game = XMLParserUtil.getStrValue(element,"game");
				// parseNeighborXml receives the whole document, not only ServerResponse. On a
				// false result, onFailure gets the error field, which stays null unless an earlier
				// error reply on this same instance set it.
				boolean status = Util.parseNeighborXml(currentDocument,destPath,gameDataHash,game,serverTime,checkHashMap);
				if(status && element != null) {

					gameState.setDevice(XMLParserUtil.getStrValue(element,
							"device"));
					gameState.setDevstat(XMLParserUtil.getStrValue(element,
							"devstat"));
					gameState.setGame(XMLParserUtil.getStrValue(element,
							"game"));
					gameState.setGamestat(XMLParserUtil.getStrValue(element,
							"gamestat"));
					gameState.setGameDataHash(XMLParserUtil.getStrValue(element, "gamedatahash"));
					gameState.setServertime(XMLParserUtil.getStrValue(element,
							"servertime"));
					gameState.setFirstgamestat(XMLParserUtil.getStrValue(element,
							"firstgamestat"));
					gameState.setRequesttype(XMLParserUtil.getStrValue(element,
							"requesttype"));

					// The trimmed last-updated text is stored twice: on the response and as the
					// nested GameState's server LMD.
					NodeList lastUpdatedList = element.getElementsByTagName("GameStateLastUpdatedTime");
					if (lastUpdatedList != null) {
						gameState.setGameStateLastUpdatedTime(XMLParserUtil.getNodeTrimValue(lastUpdatedList));
						gameState.getGameState().setServerLMD(XMLParserUtil.getNodeTrimValue(lastUpdatedList));
					}

					Element gameStateElement = null;
					NodeList gameStateList = element.getElementsByTagName("GameState");

					if (gameStateList != null) {
						gameStateElement =  (Element)gameStateList.item(0);
					}
					// Without a GameState element, onSuccess still receives the nested state that
					// getGameState created, carrying only the server LMD set above.
					if(gameStateElement != null) {
						gameState.getGameState().setExperience(XMLParserUtil.getStrValue(gameStateElement, "experience"));
						gameState.getGameState().setLevel(XMLParserUtil.getStrValue(gameStateElement, "level"));
						gameState.getGameState().setType(XMLParserUtil.getStrValue(gameStateElement, "type"));
						gameState.getGameState().setUdid(XMLParserUtil.getStrValue(gameStateElement, "udid"));
						gameState.getGameState().setGv(XMLParserUtil.getStrValue(gameStateElement, "GV"));
						gameState.getGameState().setContents(XMLParserUtil.getStrValue(gameStateElement, "GameStates"));
				    }
                    if (notificationListener != null) {
                        notificationListener.onSuccess(gameState.getGameState());
                    }
				} else {
					if(notificationListener != null) {
						notificationListener.onFailure(error,0);
					}
				}

			} catch (Exception e) {
				if(notificationListener != null) {
					notificationListener.onFailure(error,0);
				}
				GapiLog.e(getClass().getName(), e);
			}
		}
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
}
