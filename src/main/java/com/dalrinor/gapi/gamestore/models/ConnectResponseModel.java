/*
 * Builds a model of a connect response from a parsed XML document. The constructor lets the
 * superclass read the common fields, then looks up tags such as ServerResponse, promoBanner,
 * promotions, UserMessage, gameUpdate, store, currency, dazzle, custom_attributes, custom and
 * InviterDetails and copies their values into fields. Two JSON blobs inside the XML become string
 * maps through buildCustomAttributeMap and buildCustomMap, and the first also fills the breed
 * speed-up and rate-game settings. After construction the object is read through getters, lookups
 * keyed by store or currency name, and flag checks such as isOfferwallEnabled that combine
 * GapiConfig's secured setting with customAttributesMap.
 */
package com.dalrinor.gapi.gamestore.models;

import android.util.Log;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.logger.Logger;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.model.UserMessageButtonModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectResponseModel extends ServerResponseCommonModel {

	// Class Atributes
	private String signature = null;
	/**
	 * Keyed by store name. It starts empty so getStoreVersionKeys works when the response has no
	 * store tags, and the constructor replaces it with a presized map when it does.
	 */
	private HashMap<String, StoreVersionModel> storeVersionItems = new HashMap<String, StoreVersionModel>();
	/**
	 * Holds the same stores as storeVersionItems, in a list sorted by ascending position. It stays
	 * null when the response has no store tags.
	 */
	public ArrayList<StoreVersionModel> storeVersionItemsList = null;
	/**
	 * Keyed by currency name and filled in place by the constructor, so a later currency tag with
	 * the same name replaces an earlier one.
	 */
	private final HashMap<String, CurrenciesModel> currencies = new HashMap<String, CurrenciesModel>(
			1);
	private String festivalInfoEventSegmentation = null;
	private HashMap<String, String> customAttributesMap = null;
	private HashMap<String, String> customMap = null;
	private UserMessageModel userMessageModel = null;
	private GameUpdateModel gameUpdateModel = null;
	private String firstGameState = null;
	private int count_threshold = 0;
	private String dazzle_server = null;
	public int logging_type =0;
	private int time_threshold = 0;
	/**
	 * Kept as the raw text of SocialAction's friendAdded child rather than as a boolean, and
	 * defaults to the string false.
	 */
	private String isFriendListUpdated = "false";
	private String socialServer = null ;
	private String leaderBoardServer = null;
	private String exceptionLoggingServer = null;
	private String socialNotificationServer = null;
	private PromotionModel promotionModel = null;
	private ArrayList<PromotionModel> promotionList = null;
	private boolean isPromotionAvailable;
	/**
	 * Read from the promotions tag; -1 means no promotions tag was present.
	 */
	private int promotion_cursor = -1;
	private boolean promotion_priorityset = false;
	/**
	 * DOM child index of the last promotion whose priority is pre, or -1 when there is none.
	 */
	private int promotion_priorityindex = -1;
	private String request_recieve_time = "";
	private String response_sent_time = "";
	private String vStat = "";
	private String promoImagesArray[];
	private String promoInterval = "";
	/**
	 * Default prices used when breed_speed_up_element is absent or unreadable.
	 * buildCustomAttributeMap also resets them to 12 on failure.
	 */
	private int breedSpeedUpActualPrice = 12;
	private int breedSpeedUpSalePrice = 12;
	private boolean breedSpeedUpOnSale = false;
	private boolean log_transaction;
	private boolean log_event;
	private boolean log_offer;
	private boolean log_inapp;	
	private boolean rateGameEnabled = false;
	private String rateGameLink = "";
	/**
	 * Stays 0 when no custom_attributes tag is present, but buildCustomAttributeMap sets it to 100
	 * when the rate element cannot be read.
	 */
	private int rateGameLevel = 0;
	private int rateGameNotificationTimeDelay = 0;
	private String facebookserver = null;
	private String facebookappurl = null;
	private String inviteId = null;
	private boolean inviteeRewarded = true;
	private boolean showDFRestore = false;
	private String gvsgcms = "";
	private boolean isPlayedOnWeb = false;
	private String sessionId = null;
	private String deviceId = "";
	public ConnectResponseModel() {
	}
	
	
	/**
	 * Most sections read only the first element matching their tag anywhere in the document, so
	 * repeated tags after the first are ignored. The store and currency sections instead walk
	 * every match.
	 */
	public ConnectResponseModel(XMLParser xmlObject) {
		// The superclass reads the common fields first. The inherited serverDebug field it holds
		// is checked, and may be set, later in this constructor when the custom tag is handled.
		super(xmlObject);
		Document doc = xmlObject.getDocument();
		NodeList nodeServerResponse = doc.getElementsByTagName("ServerResponse");
		if (nodeServerResponse != null) {
			Element element = (Element) nodeServerResponse.item(0);
			socialServer = XMLParserUtil.getStrValue(element, "socialserver");
			leaderBoardServer = XMLParserUtil.getStrValue(element, "leaderbrdserver");
			exceptionLoggingServer = XMLParserUtil.getStrValue(element, "loggingserver");
			showDFRestore = XMLParserUtil.getBooleanValue(element, "showdfrestore");
			isPlayedOnWeb = XMLParserUtil.getBooleanValue(element, "isPlayedOnWeb");
			sessionId = XMLParserUtil.getStrValue(element, "sessionId");
			socialNotificationServer = XMLParserUtil.getStrValue(element, "notificationserver");
			facebookserver = XMLParserUtil.getStrValue(element, "facebookserver");
			facebookappurl = XMLParserUtil.getStrValue(element, "facebookappurl");
			gvsgcms = XMLParserUtil.getStrValue(element, "gvsgcms");
			deviceId = XMLParserUtil.getStrValue(element, "device");
		}
		NodeList nodepromoInterval = doc.getElementsByTagName("promoBanner");
		
		if(nodepromoInterval!=null  && nodepromoInterval.getLength()>0)
		{
			Element bannerElement = (Element) nodepromoInterval.item(0);
			if(bannerElement!=null)
			{
				// The interval is parsed as an int and stored as its decimal text, so an interval
				// of 30 becomes "30".
				promoInterval = ""+XMLParserUtil.getIntValue(bannerElement, "interval");
				// There is one slot per child node of the first promoBanner, and each child is
				// read as an element carrying a path value, so slot i holds child i's path.
				this.promoImagesArray = new String[nodepromoInterval.item(0).getChildNodes().getLength()];
				int promoSize = nodepromoInterval.item(0).getChildNodes().getLength();
				for(int i = 0;i<promoSize;i++)
				{
					if(nodepromoInterval.item(0).getChildNodes().item(i).toString()!=null)
					{
						promoImagesArray[i] = XMLParserUtil.getStrValue((Element)nodepromoInterval.item(0).getChildNodes().item(i),"path");
					}
				}
			}
		}

		NodeList nodeCurrencies = doc.getElementsByTagName("currencies");
		if (nodeCurrencies!= null && nodeCurrencies.getLength()>0) {
	    	Element element = (Element) nodeCurrencies.item(0); 
	    	if(element != null){ 
	    		vStat = "" + XMLParserUtil.getIntValue(element, "VStat"); 
	    	}
		}
		
		
		NodeList nodePromotion = doc.getElementsByTagName("promotions");
		if(nodePromotion!=null && nodePromotion.getLength()>0)
		{
			Element bannerElement = (Element) nodePromotion.item(0);
			if(bannerElement!=null)
			{
				// The cursor comes from the first promotions element and overwrites the -1
				// default.
				this.promotion_cursor = XMLParserUtil.getIntValue(bannerElement, "cursor");
				
			}
			if(nodePromotion.item(0) != null){
				// Created whenever a promotions tag exists, even one with no children. An empty
				// non-null list is therefore possible while isPromotionAvailable stays false.
				promotionList = new ArrayList<PromotionModel>(nodePromotion.item(0).getChildNodes().getLength());
				int promoSize = nodePromotion.item(0).getChildNodes().getLength();
				for(int i = 0;i<promoSize;i++){
					Element element =((Element)nodePromotion.item(0).getChildNodes().item(i));
					if(element != null){
						// Set true as soon as one child element is found. promotionModel ends up
						// referring to the last promotion parsed.
						isPromotionAvailable = true;
						promotionModel = new PromotionModel();
						 promotionModel.setPriority(XMLParserUtil.getStrValue(element, "priority"));
						
						 // A priority of pre in any case marks this promotion, and with several
						 // such promotions the last one wins. For example, pre at children 0 and 2
						 // leaves index 2. The index counts DOM children, not entries in
						 // promotionList.
						 if(promotionModel.getPriority()!=null && !promotionModel.getPriority().equals("") && promotionModel.getPriority().equalsIgnoreCase("pre"))
						 {
							 this.promotion_priorityset = true;
							 this.promotion_priorityindex = i;
						 }
						 
						promotionModel.setPromotionFrequency(XMLParserUtil.getIntValue(element, "frequency"));
						promotionModel.setType(XMLParserUtil.getStrValue(element, "type"));
						
						// Promotions of type tjc keep only priority, frequency and type. Every
						// other type also gets its id, text, URL and thumbnail URL.
						if(!promotionModel.getType().equalsIgnoreCase("tjc")){
						 promotionModel.setPromotionID(Integer.toString(XMLParserUtil.getIntegerValue(element, "promotionId")));
						 promotionModel.setPromotionText(XMLParserUtil.getTextValue(element, "promotionText"));
						 promotionModel.setPromotionURL(XMLParserUtil.getTextValue(element, "promotionURL"));
						 promotionModel.setPromotionThumbnailURL(XMLParserUtil.getTextValue(element, "promotionThumbnailURL"));
						}
						 promotionList.add(promotionModel);
				
					}
				}
			}
		}
		// Without any promotions tag both availability fields are reset, so getPromotionModel
		// returns null.
		if(promotionList == null){
			isPromotionAvailable = false;
			promotionModel = null;
		}
		NodeList userMessage = doc.getElementsByTagName("UserMessage");
		if (userMessage != null) {
			Element element = (Element) userMessage.item(0);
			if (element!= null) {
				userMessageModel = new UserMessageModel();
				String hash = "";
				try
				{
					// The hash covers the message text followed by the details text, so a change
					// in either gives a new hash. If hashing throws, the hash stays empty.
					String stringForHash = XMLParserUtil.getTextValue(element, "message") + XMLParserUtil.getTextValue(element, "details");
					if(stringForHash!=null){
						hash = Util.generateSHA1Hash(stringForHash);
					}
				}
				catch(Exception e)
				{
					Log.e("ConnectResponseModel","Error in Generating hash of UserModel");
				}
				userMessageModel.setHash(hash);
				userMessageModel.setMessage(XMLParserUtil.getTextValue(element, "message"));
				// details is read as a JSON array of buttons by parseButtonModels.
				userMessageModel.setButtonsList(parseButtonModels(XMLParserUtil.getTextValue(element, "details")));
			}
		}

		NodeList gameUpdate = doc.getElementsByTagName("gameUpdate");
		if (gameUpdate != null) {
			Element element = (Element) gameUpdate.item(0);
			if (element!= null) {
				gameUpdateModel = new GameUpdateModel();
				gameUpdateModel.setForce(XMLParserUtil.getBooleanValue(element, "force"));
				gameUpdateModel.setMessage(XMLParserUtil.getStrValue(element, "message"));
				gameUpdateModel.setMin_version(XMLParserUtil.getFloatValue(element, "min_version"));
				gameUpdateModel.setUrl(XMLParserUtil.getStrValue(element, "url"));
			}
		}

		NodeList signatureData = doc.getElementsByTagName("Signature");
		if (signatureData != null) {
			Element element = (Element) signatureData.item(0);
			if (element!= null) {
				// Reads the Signature child text inside the first Signature element.
				signature = XMLParserUtil.getTextValue(element, "Signature");
			}
		}

		NodeList nodeStore = doc.getElementsByTagName("store");
		if (nodeStore != null){
			if (nodeStore.getLength() > 0) {
				try {
					final int size = nodeStore.getLength();
					// Array list is needed because at the time of adding new
					// element capacity don't have to double frequently.
					storeVersionItems = new HashMap<String, StoreVersionModel>(size);
					storeVersionItemsList = new ArrayList<StoreVersionModel>(size);
					
					for(int ii = 0; ii < size; ii++) {
						Element element = (Element) nodeStore.item(ii);
						if (element != null) {
							// Each store element builds its own model. A repeated name replaces
							// the map entry, but both copies stay in the list.
							StoreVersionModel storeVersionObject = new StoreVersionModel(element);
							if(storeVersionObject != null){
								storeVersionItems.put(storeVersionObject.getName(),storeVersionObject);
								storeVersionItemsList.add(storeVersionObject);
							}
						}
					}
					
					// Sorting by position gives getListOfSortedStoreVersionModel its order. An
					// exception anywhere in this block is logged and keeps whatever stores were
					// added before it.
					Collections.sort(storeVersionItemsList, new StoreComparator());
				
				} catch (Exception e) {
					GapiLog.e(ConnectResponseModel.class.getName(), e);
				}
			}
		}

		NodeList nodeItems = doc.getElementsByTagName("currency");
		if (nodeItems != null) {
			if (nodeItems.getLength() > 0) {
				final int size = nodeItems.getLength();
				for (int ii = 0; ii < size; ii++) {
					Element element = (Element) nodeItems.item(ii);
					if (element != null) {
						CurrenciesModel currencyObject = new CurrenciesModel(element);
						// Currency elements are collected from the whole document, including any
						// inside the currencies tag used for vStat above.
						currencies.put(currencyObject.getCurrency(),currencyObject);
					}
				}
			}
		}
		NodeList userAutoData = doc.getElementsByTagName("SocialAction");
		if (userAutoData != null) {
			Element element = (Element) userAutoData.item(0);
			// Stores the raw friendAdded text of the first SocialAction element.
			this.isFriendListUpdated =XMLParserUtil.getTextValue(element, "friendAdded");
		}
		NodeList nodeEventSegData = doc.getElementsByTagName("festivalInfo");
		if (nodeEventSegData != null) {
			this.festivalInfoEventSegmentation = XMLParserUtil.getNodeTrimValue(nodeEventSegData);
		}
		NodeList dazzles = doc.getElementsByTagName("dazzle");
		if (dazzles != null){
			Element element = (Element) dazzles.item(0);
			if (element != null){
				// All dazzle settings come from the first dazzle element. Without one they keep
				// their defaults of 0, null and false.
				count_threshold = XMLParserUtil.getIntValue(element,"count_threshold");
				dazzle_server = XMLParserUtil.getStrValue(element,"dazzle_server");
				log_transaction = XMLParserUtil.getBooleanValue(element,"log_transaction");
				log_event = XMLParserUtil.getBooleanValue(element,"log_event");
				log_offer = XMLParserUtil.getBooleanValue(element,"log_offer");
				log_inapp = XMLParserUtil.getBooleanValue(element,"log_inapp");
				logging_type = XMLParserUtil.getIntValue(element,"logging_type");
				time_threshold = XMLParserUtil.getIntValue(element,"time_threshold");
			}
		}
		NodeList customAttributeData = doc.getElementsByTagName("custom_attributes");
		if (customAttributeData != null) {
			String customAttributesData = XMLParserUtil.getNodeTrimValue(customAttributeData);
			if(customAttributesData != null){
				// Builds customAttributesMap and, from its entries, the breed speed-up and
				// rate-game settings.
				buildCustomAttributeMap(customAttributesData);
			}
		}
		NodeList customData = doc.getElementsByTagName("custom");
		if (customData != null) {
			String customNodeData = XMLParserUtil.getNodeTrimValue(customData);
			if(customNodeData != null){
				buildCustomMap(customNodeData);
				String serverDebugVal =	customMap.get("debug");
				// An inherited serverDebug that is already true is kept. Otherwise it becomes true
				// only when custom's debug value equals true ignoring case, so "TRUE" gives true
				// and "1" gives false.
				if(!serverDebug){
					this.serverDebug = (serverDebugVal!=null && serverDebugVal.equalsIgnoreCase("true"))?true:false;
				}
			}
		}
		NodeList InviteNodeList = doc.getElementsByTagName("InviterDetails");
		if (InviteNodeList != null && InviteNodeList.getLength()>0) {
			Element invitelement = (Element) InviteNodeList.item(0);
			inviteId = XMLParserUtil.getTextValue(invitelement, "InviterId");
			String rewarded = XMLParserUtil.getTextValue(invitelement, "InviteeRewarded");
			// InviteeRewarded text of false, in any case, clears the flag. Any other text sets it.
			if(rewarded.equalsIgnoreCase("false")){
				inviteeRewarded = false;
			}else{
				inviteeRewarded = true;
			}
			
		}
		
		
	}
	
	public boolean isRateGameEnabled(){
		return rateGameEnabled;
	}
	
	public String getRateGameLink(){
		return rateGameLink;
	}
	
	public int getRateGameLevel(){
		return rateGameLevel;
	}
	
	public int getRateGameNotificationTimeDelay() {
		return rateGameNotificationTimeDelay;
	}
	
	public int getBreedSpeedUpActualPrice(){ return breedSpeedUpActualPrice;}
	
	public int getBreedSpeedUpSalePrice(){return breedSpeedUpSalePrice;}
	
	public boolean isBreedSpeedUpOnSale(){ return breedSpeedUpOnSale;}
	
	/**
	 * The text of the VStat integer from the first currencies element, or empty when that tag is
	 * absent.
	 */
	public String getvStat()
	{
		return vStat;
	}
	
	public void setvStat(String vStat)
	{
		this.vStat = vStat;
	}

	public ArrayList<PromotionModel> getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(ArrayList<PromotionModel> promotionList) {
		this.promotionList = promotionList;
	}
	
	/**
	 * The last promotion parsed, or null when none was parsed.
	 */
	public PromotionModel getPromotionModel() {
		return promotionModel;
	}
	
	/**
	 * Returns the friendAdded text as received, such as "true" or "false", not a boolean.
	 */
	public String isFriendListUpdated() {
		return isFriendListUpdated;
	}
	
	public void setFriendListUpdated(String isFriendListUpdated) {
		this.isFriendListUpdated = isFriendListUpdated;
	}
	
	public String getFestivalInfoEventSegmentation() {
		return festivalInfoEventSegmentation;
	}
	
	/**
	 * Without the secured API this returns true. With it, the result is true only when
	 * customAttributesMap's amzEnableOfferwall value is exactly "1". A null map or a missing key
	 * throws, and the catch then returns !secured, which is false here. For example, secured on
	 * with value "0" gives false.
	 */
	public boolean isOfferwallEnabled() {
		boolean Result;
		try {
			if(!GapiConfig.getInstance().isSecuredEnabled()) {//DF API.
				Result = true;
			} else {//Secured API.
				boolean resultValue = (customAttributesMap.get("amzEnableOfferwall").equals("1"))?true:false;
				Result = (GapiConfig.getInstance().isSecuredEnabled() && resultValue);
			}
		} catch(Exception exe) {
			Result = !GapiConfig.getInstance().isSecuredEnabled();
		}
		return Result;
	}
	
	/**
	 * Same rule as isOfferwallEnabled, using the amzEnablePromos key.
	 */
	public  boolean isPromosEnabled(){
		boolean isPromosEnabled;
		try{ 
			if(!GapiConfig.getInstance().isSecuredEnabled()){
				isPromosEnabled  = true;
			}
			else
			{
				boolean isPromoEnabled = (customAttributesMap.get("amzEnablePromos").equals("1"))?true:false;
				isPromosEnabled = ( GapiConfig.getInstance().isSecuredEnabled() && isPromoEnabled);
			}
		}
		catch(Exception e)
		{
			isPromosEnabled = (GapiConfig.getInstance().isSecuredEnabled())?false:true;
		}
		return isPromosEnabled;
	}

	
	/**
	 * Same rule as isOfferwallEnabled, using the amzEnableAdMob key.
	 */
	public boolean isAdMobEnabled(){
		boolean isAdmobEnabled;
		try{
			if(!GapiConfig.getInstance().isSecuredEnabled()){
				isAdmobEnabled = true;
			}
			else
			{
				boolean isAdMobEnable = (customAttributesMap.get("amzEnableAdMob").equals("1"))?true:false;
				isAdmobEnabled = (GapiConfig.getInstance().isSecuredEnabled() && isAdMobEnable);
			}
		}
		catch(Exception e)
		{
			isAdmobEnabled = (GapiConfig.getInstance().isSecuredEnabled())?false:true;
		}
		return isAdmobEnabled;
	}
	
	/**
	 * Same rule as isOfferwallEnabled, using the amzEnableInApp key.
	 */
	public boolean isInAppEnabled(){
		boolean isInAppEnabled;
		try{
			if(!GapiConfig.getInstance().isSecuredEnabled()){
				isInAppEnabled = true;
			}
			else
			{
				boolean isAppEnabled = (customAttributesMap.get("amzEnableInApp").equals("1"))?true:false;
				isInAppEnabled = (GapiConfig.getInstance().isSecuredEnabled() && isAppEnabled);
			}
		}
		catch(Exception e)
		{
			isInAppEnabled = (GapiConfig.getInstance().isSecuredEnabled())?false:true;
		}
		return isInAppEnabled;
	}
	
	/**
	 * Extracting Button information from servers
	 * @param details buttons JSON String
	 * @return buttonsList
	 */
	private ArrayList<UserMessageButtonModel> parseButtonModels(String details)
	{
		// Each array entry is read with defaults: item id i and category c default to 0, store
		// name s to "0", message m to empty and order o to 1. For example, {"i":"5","m":"Buy"}
		// gives item 5, store "0", category 0 and order 1.
		ArrayList<UserMessageButtonModel> buttonsList = new ArrayList<UserMessageButtonModel>();
		try {
			JSONArray buttonlist = new JSONArray(details);
			for(int index=0; index<buttonlist.length();index++)
			{
				UserMessageButtonModel model = new UserMessageButtonModel();
				model.setItemId(Integer.valueOf(Util.getJsonValue(buttonlist.getJSONObject(index), "i", "0")));
				model.setStoreName(Util.getJsonValue(buttonlist.getJSONObject(index), "s", "0"));
				model.setMessage(Util.getJsonValue(buttonlist.getJSONObject(index), "m", ""));
				model.setCatId(Integer.valueOf(Util.getJsonValue(buttonlist.getJSONObject(index), "c", "0")));
				model.setOrder(Integer.valueOf(Util.getJsonValue(buttonlist.getJSONObject(index), "o", "1")));
				buttonsList.add(model);
			}
			// Sorted by UserMessageButtonModel's natural order. If details is not a JSON array the
			// empty list is returned, and if parsing fails part way the buttons added so far are
			// returned unsorted.
			Collections.sort(buttonsList);
		} catch (JSONException e)
		{
			GapiLog.e(getClass().getName(), e);
		}
		return buttonsList;
	}

	/**
	 * Decimal text of the banner interval, or empty when there is no promoBanner tag.
	 */
	public String getPromoInterval(){
		return promoInterval;
	}
	/**
	 * Null when the response had no promoBanner tag.
	 */
	public String[] getPromoImagesArray(){
		
		return promoImagesArray;
	}
	/**
	 * True only when at least one promotion element was parsed, unless the setter has changed it.
	 */
	public boolean isPromotionAvailable() {
		return isPromotionAvailable;
	}

	public void setPromotionAvailable(boolean isPromotionAvailable) {
		this.isPromotionAvailable = isPromotionAvailable;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getCountThreshold(){
		return count_threshold;
	}

	public int getLoggingType(){
		return logging_type;
	}
	
	public int getTimeThreshold(){
		return time_threshold;
	}

	public String getDazzleServer(){
		return dazzle_server;
	}

	public void setDazzleServer(String url) {
		this.dazzle_server = url;
	}
	public void setFirstGameState(String firststate)
	{
		this.firstGameState = firststate;
	}
	
	public String getFirstGameState()
	{
		return firstGameState;
	}

	public boolean getLogTransaction(){
		return log_transaction;
	}

	public boolean getLogEvent(){
		return log_event;
	}

	public boolean getLogOffer(){
		return log_offer;
	}

	public boolean getLogInApp(){
		return log_inapp;
	}

	public HashMap<String,String> getCustomAttributesMap(){
		return customAttributesMap;
	}

	public HashMap<String,String> getCustomMap(){
		return customMap;
	}

	private void buildCustomAttributeMap(String json_data) {
		// The map is created before parsing, so it exists even when the JSON is invalid. Values
		// are stored as strings, so nested objects keep their JSON text for the steps below.
		customAttributesMap = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(json_data);
			for (Iterator<?> iter = jobj.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = jobj.getString(key);
				customAttributesMap.put(key,value);
			}
		} catch (JSONException e) {
			GapiLog.e(getClass().getName(), e);
		}
		
		try{
			// breed_speed_up_element holds a nested JSON object. Any failure, including a missing
			// key, restores the 12/12/not-on-sale defaults.
			JSONObject breedSpeedupObj = new JSONObject(customAttributesMap.get("breed_speed_up_element"));
			breedSpeedUpOnSale= breedSpeedupObj.getBoolean("isSaleEnabled");
			breedSpeedUpActualPrice = breedSpeedupObj.getInt("orignal_price");
			breedSpeedUpSalePrice = breedSpeedupObj.getInt("sale_price");
		}catch(Exception ex){
			breedSpeedUpOnSale= false;
			breedSpeedUpActualPrice = 12;
			breedSpeedUpSalePrice = 12;
		}
		
		try{
			JSONObject rateObj;
			// The secured setting picks which rate element is read, amz_androidmarket_rate_element
			// or df_androidmarket_rate_element. All four rate fields come from that one object.
			if(GapiConfig.getInstance().isSecuredEnabled()){
				rateObj = new JSONObject(customAttributesMap.get("amz_androidmarket_rate_element"));
			}else {
				rateObj = new JSONObject(customAttributesMap.get("df_androidmarket_rate_element"));
			}
			rateGameEnabled = rateObj.getBoolean("isEnabled");
			rateGameLink = rateObj.getString("rate_link");
			rateGameLevel = rateObj.getInt("rate_level");
			
			rateGameNotificationTimeDelay= rateObj.getInt("time_delay");
		}catch(Exception ex){
			// On any failure rate-game is disabled and its level set to 100, unlike the field
			// default of 0.
			rateGameEnabled = false;
			rateGameLink = "";
			rateGameLevel = 100;
			rateGameNotificationTimeDelay = 0;
		}
	}

	private void buildCustomMap(String json_data) {
		// Holds the keys and string values of the custom JSON. The constructor reads its debug
		// entry right after this returns.
		customMap = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(json_data);
			for (Iterator<?> iter = jobj.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = jobj.getString(key);
				customMap.put(key,value);
			}
		} catch (JSONException e) {
			GapiLog.e(getClass().getName(), e);
		}
	}

	public String[] getCurrencyKeys() {
		String currencyArray[] = null;
		try {
				// Key order follows the HashMap and is not sorted.
				currencyArray = currencies.keySet().toArray(
						new String[] {});
		} catch (Exception e) {
			GapiLog.e(ConnectResponseModel.class.getName(), e);
		}
		return currencyArray;
	}
	
	public ArrayList<StoreVersionModel> getListOfSortedStoreVersionModel(){
		return storeVersionItemsList;
	}

	public String[] getStoreVersionKeys() {
		// Returns an empty array when no store tags were parsed.
		String storeVersionArray[] = storeVersionItems.keySet().toArray(
				new String[] {});
		return storeVersionArray;
	}

	public boolean isSignatureOK() {
		// The signature is not verified.
		return true;
	}

	/**
	 * Returns -1 after logging at level 3 when no store with this name was parsed, and otherwise
	 * that model's store version.
	 */
	public float getStoreVersionForKey(String key) {
		StoreVersionModel storeVerstionModel = storeVersionItems.get(key);
		if (storeVerstionModel == null) {
			try {
				Logger
						.logWithLevel(3,
								"No  Version value exist for Key ="
										+ key);
				return -1;
			} catch (Exception e) {
				GapiLog.e(ConnectResponseModel.class.getName(), e);
			}
		}
		return storeVerstionModel.getStoreVersion();
	}
	
	/**
	 * Unlike getStoreVersionForKey, a missing name gives null after the log rather than -1.
	 */
	public StoreVersionModel getStoreVersionModelForKey(String key) {
		StoreVersionModel ret = null;
		ret = storeVersionItems.get(key);
		if (ret == null) {
			try {
				Logger
						.logWithLevel(3,
								"No StoreVersionModel exist for Key ="
										+ key);
			} catch (Exception e) {
				GapiLog.e(ConnectResponseModel.class.getName(), e);
			}
		} 
		return ret;
	}

	/**
	 * Returns -1 after logging at level 3 when the currency name is unknown, and otherwise that
	 * currency's value.
	 */
	public long getCurrencyValueForKey(String key) {
		CurrenciesModel currenciesModel = currencies.get(key);
		if (currenciesModel == null) {
			try {
				Logger
						.logWithLevel(3,
								"No currencyValueModel exist for Key ="
										+ key);
				return -1;
			} catch (Exception e) {
				GapiLog.e(ConnectResponseModel.class.getName(), e);
			}
		}
		return currenciesModel.getvalue();
	}

	public void setSocialserver(String socialserver) {
		this.socialServer = socialserver;
	}

	public String getSocialserver() {
		return socialServer;
	}
	
	public void setLeaderBoardServer(String lbServer){
		this.leaderBoardServer = lbServer;
	}
	
	public String getLeaderBoardServer(){
		return leaderBoardServer;
	}
	
	public String getExceptionLoggingServer()
	{
		return exceptionLoggingServer;
	}
	
	public void setExceptionLoggingServer(String exceptionLoggingServer)
	{
		this.exceptionLoggingServer = exceptionLoggingServer;
	}
	
	public UserMessageModel getUserMessageModel()
	{
		return userMessageModel;
	}
	
	
	public GameUpdateModel getGameUpdateModel()
	{
		return gameUpdateModel;
	}
	
	
	/**
	 * -1 when no promotions tag was read.
	 */
	public int getPromotion_cursor() {
		return promotion_cursor;
	}

	public void setPromotion_cursor(int promotion_cursor) {
		this.promotion_cursor = promotion_cursor;
	}
	
	
	public boolean isPromotion_priorityset() {
		return promotion_priorityset;
	}

	public void setPromotion_priorityset(boolean promotion_priorityset) {
		this.promotion_priorityset = promotion_priorityset;
	}

	/**
	 * DOM child index set by the constructor; -1 means no pre promotion.
	 */
	public int getPromotion_priorityindex() {
		return promotion_priorityindex;
	}

	public void setPromotion_priorityindex(int promotion_priorityindex) {
		this.promotion_priorityindex = promotion_priorityindex;
	}


	public void setRequest_recieve_time(String request_recieve_time)
	{
		this.request_recieve_time = request_recieve_time;
	}
	
	public String getRequest_recieve_time()
	{
		return request_recieve_time;
	}
	
	public void setResponse_sent_time(String response_sent_time)
	{
		this.response_sent_time = response_sent_time;
	}
	
	public String getResponse_sent_time()
	{
		return response_sent_time;
	}

	public boolean getShowDFRestore(){
		return showDFRestore;
	}

	public void setShowDFRestore(boolean param){
		this.showDFRestore = param;
	}

	public void setSocialNotificationServer(String socialNotificationServer) {
		this.socialNotificationServer = socialNotificationServer;
	}

	public String getSocialNotificationServer() {
		return this.socialNotificationServer;
	}
	
	public void setFacebookServer(String facebookserver) {
		this.facebookserver = facebookserver;
	}

	public String getFacebookServer() {
		return this.facebookserver;
	}
	
	public void setFacebookAppUrl(String facebookappurl){
		this.facebookappurl = facebookappurl;
	}

	public String getFacebookAppUrl(){
		return this.facebookappurl;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	/**
	 * Null unless an InviterDetails tag was present.
	 */
	public String getInviteId() {
		return this.inviteId;
	}
	
	public void setInviteeRewarded(boolean inviteeRewarded){
		this.inviteeRewarded = inviteeRewarded;
	}
	
	public boolean isInviteeRewarded(){
		return inviteeRewarded;
	}
	
	public String getGvsgcms(){
		return gvsgcms;
	}

	public void setPlayedOnWeb(boolean isPlayedOnWeb) {
		this.isPlayedOnWeb = isPlayedOnWeb;
	}
	
	public boolean isPlayedOnWeb(){
		return isPlayedOnWeb;
	}
	
	public String getSessionId(){
		return this.sessionId;
	}
	
	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}
	
	
	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Compare class used to sort list of Store models based on the position according to the server.
	 */
	private static class StoreComparator implements Comparator<StoreVersionModel>
	{
		/**
		 * Orders stores by ascending position, so positions 3, 1, 2 sort to 1, 2, 3. Equal
		 * positions compare as 0, and Collections.sort keeps those stores in insertion order.
		 */
		@Override
		public int compare(StoreVersionModel lhs, StoreVersionModel rhs) {
			return lhs.getPosition() > rhs.getPosition() ? 1 : lhs.getPosition() < rhs.getPosition() ? -1 : 0;
		}
	
	}
}
