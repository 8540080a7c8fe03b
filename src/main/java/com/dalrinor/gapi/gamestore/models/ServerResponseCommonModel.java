/*
 * Builds a snapshot of a server reply from the first ServerResponse element of a parsed XML
 * document. The constructor copies each child value into a field, turns the flag strings into
 * booleans and rewrites the server URLs to https. It then sets CurrentTime from this object's
 * creation Date, and TimeDifference as the parsed server time minus that local time. Getters and
 * setters expose the fields afterwards, and populateDataFromElement can later re-read only the
 * currencyupdated flag from another document. The no-argument constructor leaves every String null
 * and every flag false.
 */
package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerResponseCommonModel {
	private String device,devStat,serverTime,status,offerServer,gameServer;
	private String default_game,firstGameStat,game,storeServer;
	private String game_id;
	private String requestType;
	/**
	 * offersURL has no XML source in the constructor and is filled only through its setter; the
	 * same holds for firstGameStat.
	 */
	private String offersURL,checkOutServer,restoreGameLimit;
	private boolean isUserActive;
	private boolean currencyupdated;
	private boolean inAppenAbled;
	private boolean qauser = false;
	private boolean superUser = false;
	protected boolean serverDebug;
	/**
	 * Created along with the object, so CurrentTime reflects construction time rather than any
	 * later moment.
	 */
	Date date = new Date();
	public long CurrentTime;
	/**
	 * Parsed servertime minus CurrentTime: for servertime "1000500" and CurrentTime 1000000 it is
	 * 500. Adding it to a later local Date.getTime() gives the matching server-side value.
	 */
	public long TimeDifference;

	public ServerResponseCommonModel(){

	}

	public ServerResponseCommonModel(XMLParser mpdXmlParser){

		// Only the first ServerResponse element is read; any others in the document are ignored.
		NodeList elementList = mpdXmlParser.getDocument().getElementsByTagName("ServerResponse");
		if(elementList!=null){
			Element dataNode = (Element) elementList.item(0);
			if(dataNode!=null){
				
				checkOutServer	= XMLParserUtil.getStrValue(dataNode, "checkoutserver");
				checkOutServer		=	checkOutServer.replaceAll("https", "http");
				checkOutServer		=	checkOutServer.replaceAll("http", "https");
				currencyupdated=XMLParserUtil.getBooleanValue(dataNode, "currencyupdated");	
				default_game	= XMLParserUtil.getStrValue(dataNode, "default_game");
				
				String debug	= XMLParserUtil.getStrValue(dataNode, "debug");
				// Only a case-insensitive "true" turns debug on; "1" or "yes" leave it off, unlike
				// the user flags below.
				serverDebug	=	(debug !=null && debug.equalsIgnoreCase("true"))?true:false;
				device			= XMLParserUtil.getStrValue(dataNode, "device");
				devStat			= XMLParserUtil.getStrValue(dataNode, "devstat");
				game    	= XMLParserUtil.getStrValue(dataNode, "game");
				game_id    	= XMLParserUtil.getStrValue(dataNode, "game_id");
				gameServer	= XMLParserUtil.getStrValue(dataNode, "gameserver");
				inAppenAbled = XMLParserUtil.getBooleanValue(dataNode, "inappenabled");
				offerServer		= XMLParserUtil.getStrValue(dataNode, "offerserver");
				offerServer		=	offerServer.replaceAll("https", "http");
				offerServer		=	offerServer.replaceAll("http", "https");
				String qa	= XMLParserUtil.getStrValue(dataNode, "qauser");
				// The user flags accept "yes", "true" or "1" in any case; anything else, including
				// an empty value, gives false.
				if(qa.equalsIgnoreCase("yes") || qa.equalsIgnoreCase("true") || qa.equalsIgnoreCase("1")){
					qauser=true;
				}
				else{
					qauser=false;
				}
				String active	= XMLParserUtil.getStrValue(dataNode, "isactive");
				if(active.equalsIgnoreCase("yes") || active.equalsIgnoreCase("true") || active.equalsIgnoreCase("1")){
					isUserActive=true;
				}
				else
					isUserActive=false;
				
				requestType			= XMLParserUtil.getStrValue(dataNode, "requesttype");
				serverTime			= XMLParserUtil.getStrValue(dataNode, "servertime");
				restoreGameLimit = XMLParserUtil.getStrValue(dataNode, "restoreLimit");
				GapiLog.i("serverTime", "ST  "+serverTime);
				status			= XMLParserUtil.getStrValue(dataNode, "status");
				storeServer		= XMLParserUtil.getStrValue(dataNode, "storeserver");
				String superuser = XMLParserUtil.getStrValue(dataNode, "superuser");
				
				if(superuser.equalsIgnoreCase("yes") || superuser.equalsIgnoreCase("true") || superuser.equalsIgnoreCase("1")){
					superUser = true;
				} else {
					superUser = false;
				}
			}
			CurrentTime = date.getTime();
			// Long.parseLong throws NumberFormatException when serverTime is null or not a whole
			// number, so the constructor fails in that case instead of leaving TimeDifference at
			// 0.
			TimeDifference = Long.parseLong(serverTime) - CurrentTime;
		}

	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public boolean isCurrencyupdated() {
		return currencyupdated;
	}
	
	public boolean isUserActive() {
		return isUserActive;
	}

	public void setCurrencyupdated(boolean currencyupdated) {
		this.currencyupdated = currencyupdated;
	}

	public void setDefaultGame(String default_game) {
		this.default_game = default_game;
	}

	public String getDefaultGame() {
		return default_game;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDevice() {
		return device;
	}

	public void setDevStat(String devStat) {
		this.devStat = devStat;
	}

	public String getDevStat() {
		return devStat;
	}
	
	public void setFirstGameStat(String firstGameStat) {
		this.firstGameStat = firstGameStat;
	}

	public String getFirstGameStat() {
		return firstGameStat;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getGame() {
		return game;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public String getGameServer() {
		return gameServer;
	}

	public void setStoreServer(String storeServer) {
		this.storeServer = storeServer;
	}

	public String getStoreServer() {
		return storeServer;
	}
	public boolean isInAppenAbled() {
		return inAppenAbled;
	}

	public void setInAppenAbled(boolean inAppenAbled) {
		this.inAppenAbled = inAppenAbled;
	}

	public void setOfferServer(String offerServer) {
		this.offerServer = offerServer;
	}

	public String getOfferServer() {
		return offerServer;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
	
	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	public boolean isSuperuser() {
		return superUser;
	}
	
	public void setQAuser(boolean QAuser) {
		this.qauser = QAuser;
	}

	public boolean isQAuser() {
		return qauser;
	}

	public void setOffersURL(String offersURL) {
		this.offersURL = offersURL;
	}

	public String getOffersURL() {
		return offersURL;
	}

	public void setCheckOutServer(String checkOutServer) {
		this.checkOutServer = checkOutServer;
	}

	public String getCheckOutServer() {
		return checkOutServer;
	}

	public String getRestoreGameLimit() {
		return restoreGameLimit;
	}
	public void setRestoreGameLimit(String restoreGameLimit) {
		this.restoreGameLimit = restoreGameLimit;
	}

	/**
	 * Refreshes only currencyupdated from a new response and leaves every other field as the
	 * constructor set it. It expects the document to contain a ServerResponse element.
	 */
	public void populateDataFromElement(XMLParser xmlParser)
	{
		NodeList elementList = xmlParser.getDocument().getElementsByTagName("ServerResponse");	
		Element serverNode = (Element)elementList.item(0);
		boolean currencyupdated = XMLParserUtil.getBooleanValue(serverNode,"currencyupdated");
		setCurrencyupdated(currencyupdated);						
	}
	public boolean isServerDebug() {
		return serverDebug;
	}

}
