/*
 * Turns the XML reply of a connect request into one object. The constructor reads the fields of
 * the first ServerResponse element, the first Signature element and, on an error status, the text
 * of the first error element. It also builds Currency, Promotion and StoreItemVersion from the
 * same parser, and each of these finds its own element in the whole document.
 * NotificationListener.onSuccess receives the finished object. After construction every value can
 * be replaced through setters, and nothing reads the XML again.
 */
package com.dalrinor.gapi.model;

import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectResponse
{
    
    /**
     * The fields below are filled only when the constructor gets a non-null parser; otherwise the
     * booleans stay false and the strings stay null, except serverTime.
     */
    private boolean currencyupdated;
    private String device;
    private String devStat;
    private String firstGameStat;
    private String game;
    private String gameServer;
    private boolean inAppenAbled;
    private String offerServer;
    private String requestType;
    private String serverTime;
    private String status;
    private String superUser;
    private String offersURL;
    
    /**
     * Child objects parsed from the same document; they stay null when the parser is null.
     */
    private Currency currencyObject = null;
    private Promotion promotionObject = null;
    private StoreItemVersion storeItemObject = null;
    private String signature = null;
    
    public ConnectResponse(XMLParser xmlParser)
    {
        // Set before the null check, so getServerTime returns "" even for a response built without
        // a parser.
        serverTime = "";
        
        if(xmlParser != null)
        {
        	// The three child objects are built first, and each searches the entire document by
        	// tag name and takes the first match, so their elements need not sit inside
        	// ServerResponse.
        	currencyObject = new Currency(xmlParser);
        	promotionObject = new Promotion(xmlParser);
        	storeItemObject = new StoreItemVersion(xmlParser);
            
            NodeList nodeList = xmlParser.getDocument().getElementsByTagName("ServerResponse");
            // Only the first ServerResponse element is read and any further ones are ignored;
            // NodeList.item returns null when there is none.
            Element element =  (Element)nodeList.item(0);
            
            // Parsing the ServerResponse node.
            currencyupdated = XMLParserUtil.getBooleanValue(element,"currencyupdated");
            device = XMLParserUtil.getStrValue(element,"device");
            devStat = XMLParserUtil.getStrValue(element, "devstat");
            firstGameStat = XMLParserUtil.getStrValue(element, "firstgamestat");
            game = XMLParserUtil.getStrValue(element, "game");
            gameServer = XMLParserUtil.getStrValue(element, "gameserver");
            inAppenAbled = XMLParserUtil.getBooleanValue(element, "inappenabled");
            offerServer = XMLParserUtil.getStrValue(element, "offerserver");
            requestType = XMLParserUtil.getStrValue(element, "requesttype");
            serverTime = XMLParserUtil.getStrValue(element, "servertime");
            status = XMLParserUtil.getStrValue(element, "status");
            superUser = XMLParserUtil.getStrValue(element, "superuser");
            offersURL = XMLParserUtil.getStrValue(element, "offersurl");
                		
    		// The signature comes from the first Signature element anywhere in the document, read
    		// by getTextValue with the same tag name.
    		NodeList nl = xmlParser.getDocument().getElementsByTagName("Signature");
    		signature = XMLParserUtil.getTextValue((Element)nl.item(0),"Signature");
            
            // A status of "error" is replaced by the text of the first error element, so for
            // failed requests getStatus returns that text rather than the word error.
            if(status.equals("error")){
            	 NodeList n2 = xmlParser.getDocument().getElementsByTagName("error");
            	 status = XMLParserUtil.getTextValue((Element)n2.item(0),"error");
            }            
        }
    }
    
    public String getSignature(){
    	return signature;
    }
    
    public void setSignature(String signature){
    	this.signature = signature;
    }
    
    public void setCurrency(Currency currency)
    {
    	this.currencyObject = currency;
    }
    
    public Currency getCurrency()
    {
    	return currencyObject;
    }
    
    public void setPromotion(Promotion promotion)
    {
    	this.promotionObject = promotion;
    }
    
    public Promotion getPromotion()
    {
    	return promotionObject;
    }
    
    public void setStoreItem(StoreItemVersion storeItem)
    {
    	this.storeItemObject = storeItem;
    }
    
    public StoreItemVersion getStoreItem()
    {
    	return storeItemObject;
    }
    
    public boolean isCurrencyupdated() {
        return currencyupdated;
    }

    public void setCurrencyupdated(boolean currencyupdated) {
        this.currencyupdated = currencyupdated;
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
    
    public void setSuperUser(String superUser) {
        this.superUser = superUser;
    }
    
    public String getSuperUser() {
        return superUser;
    } 
    
    public void setOffersURL(String offersURL) {
        this.offersURL = offersURL;
    }
    
    public String getOffersURL() {
        return offersURL;
    }     
}
