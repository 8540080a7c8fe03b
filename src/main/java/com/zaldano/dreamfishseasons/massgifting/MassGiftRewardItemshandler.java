/*
 * Keeps the player's mass gifts in a singleton: a map keyed by unique gift id that mirrors the
 * database rows, plus a list of gifts received from the server but not yet merged. Building the
 * instance asks TapFishDataHelper to purge finished gifts and then loads the map. Gifts are
 * fetched by an asynchronous GET, merged into the database and map, acknowledged to the server by
 * a signed POST, and marked claimed locally, while the ack fetcher's reply sets the acked flags. A
 * gift whose acked and claimed flags are both 1 is removed from the map and deleted from the
 * database.
 */
package com.zaldano.dreamfishseasons.massgifting;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MassGiftRewardItemshandler {

	private static MassGiftRewardItemshandler instance = null;
	private String defaultURL = "http://gvsocialnotificationserver.appspot.com/"; 
	/**
	 * Keyed by unique gift id; null until the first load, and entries leave it only when both
	 * acked and claimed are 1.
	 */
	private HashMap<String,MassGiftRewardItem> massGiftingRewardItemsListDB = null; 
	/**
	 * Received gifts waiting to be merged; emptied on every reload from the database and after
	 * every merge.
	 */
	private ArrayList<MassGiftRewardItem> massGiftingRewardItemsListServer = null;
	private WebFetcherInterface delegateforGiftFetching = null;
	private WebFetcherInterface delegateforAckGifting = null;
	
	/**
	 * Private constructor that loads the database map at once, so the first getInstance call does
	 * database work.
	 */
	private MassGiftRewardItemshandler() {

		massGiftingRewardItemsListServer = new ArrayList<MassGiftRewardItem>();
		getMassGiftingRewardItemsListFromDB();
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public static synchronized MassGiftRewardItemshandler getInstance() {
		if (instance == null) {
			instance = new MassGiftRewardItemshandler();
		}
		return instance;
	}
	
	/**
	 * Collects the primary key of every entry whose acked and claimed are both 1 and removes it
	 * through the iterator, which avoids a ConcurrentModificationException. It then deletes all of
	 * them in one helper call as a comma-separated list; for example, keys 4 and 9 give "4,9".
	 */
	public void deleteAllAckedAndClaimedGiftsFromDB(){
		if(massGiftingRewardItemsListDB != null){
			Set<String> keys = massGiftingRewardItemsListDB.keySet();
			StringBuilder giftsToDelete = new StringBuilder();

			Iterator<String> keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
			    String key = keyIterator.next();
			    MassGiftRewardItem massGift = massGiftingRewardItemsListDB.get(key);
			    if(massGift != null){
			    	if(massGift.getAcked() == 1 && massGift.getClaimed() == 1){
			    		giftsToDelete.append( massGift.getPrimaryKey() + ",");
			    		keyIterator.remove();
			    	}
			    }
			}
			// Nothing is deleted when no entry qualified; otherwise the trailing comma is trimmed
			// before the call.
			if(giftsToDelete.length() > 0) {
				if(giftsToDelete.charAt(giftsToDelete.length()-1) == ',') {
					giftsToDelete.setLength(giftsToDelete.length()-1) ;
				}
				TapFishDataHelper.getInstance().deleteMassGiftingRewardItem(giftsToDelete.toString());
			}
		}
	}
	
	/**
	 * The helper purge runs before the load, so the map that replaces the old one should hold no
	 * finished gifts.
	 */
	public void getMassGiftingRewardItemsListFromDB(){
		massGiftingRewardItemsListServer.clear();
		//delete allAcked and claimed gifts items here
		TapFishDataHelper.getInstance().deleteAllAckedAndClaimedGiftsFromDB();
		massGiftingRewardItemsListDB = TapFishDataHelper.getInstance().getMassGiftingRewardItems();
	}
	
	/**
	 * Uses the social notification server from the connect response and falls back to defaultURL
	 * when that is missing or empty. Only the user name is URL-encoded. The request runs
	 * asynchronously with a fresh MassGiftingWebFetcher as its delegate, so this method returns
	 * before any result arrives.
	 */
	public void getMassGiftingRewardItemsListFromServer() {
		
		delegateforGiftFetching = new MassGiftingWebFetcher();
		String url = null;
		ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
		if(responseObject != null)
		{
			url = responseObject.getSocialNotificationServer();
		}
		if(url == null || url.equals(""))
			url = defaultURL;

		
		String rgame = GapiConfig.getInstance().game;
		String ruserid = GapiConfig.getInstance().udid;
		String rusername = UserManager.getInstance().userInformation.name;
		String finalURL = url+"/userGift?ruserid="+ruserid+"&rusername="+encodeParam(rusername)+"&rgame="+rgame;
		WebFetcher fetcher = WebFetcher.webFetcherGetRequestWithDelegate(delegateforGiftFetching, finalURL, 0);
		if(fetcher != null){
			fetcher.startFetchingAsynchronously();
		}
		
	}
	/**
	 * Sends the id of every map entry with acked 0 as a bracketed list of quoted ids; for example,
	 * ids a and b give ["a","b"]. It returns without a request when the map is empty or every
	 * entry is already acked.
	 */
	public void ackMassGiftingRewardsItemList() {

		try
		{
		delegateforAckGifting = new MassGiftingAckWebFetcher();
		Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
			
		StringBuilder giftsIdParamList = new StringBuilder("[");
		int size = massGiftingRewardItemsListDB.size();
		boolean ackNeeded = false;
		if(size > 0) {
			Set<String> keys = massGiftingRewardItemsListDB.keySet();
			for(String str : keys){
				
				MassGiftRewardItem massGiftRewardItem = massGiftingRewardItemsListDB.get(str);
				if(massGiftRewardItem.getAcked() == 0){
					giftsIdParamList.append("\""+str+"\""+","); 
					ackNeeded = true;
				}
			}
			if(!ackNeeded){
				return;
			}
			// ackNeeded guarantees at least one id was appended, so the last character is a comma
			// and is replaced by the closing bracket.
			giftsIdParamList.setLength(giftsIdParamList.length()-1);
			giftsIdParamList.append("]");
			
			String rGame = GapiConfig.getInstance().game;
			String rUserId = GapiConfig.getInstance().udid;
			String rUserName = "";
			// The user name stays empty when no user information is loaded.
			if(UserManager.getInstance().userInformation != null){
			 rUserName = UserManager.getInstance().userInformation.name;
			}

			String secretKey = "YOUR_SECRET_KEY";
			// The signature is a SHA-1 hash of game, user id, user name, the id list text and the
			// key, joined in that order; changing the order or any part changes the hash.
			String signatureKey = Util.generateSHA1Hash(rGame + rUserId + rUserName + giftsIdParamList + secretKey);
			
			paramMap.put("rgame", rGame);
			paramMap.put("ruserid", rUserId);
			paramMap.put("rusername", rUserName);
			paramMap.put("dbkeys", giftsIdParamList);
			paramMap.put("signature", signatureKey);
			
			String url = null;
			ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
			if(responseObject != null)
			{
				url = responseObject.getSocialNotificationServer();
			}
			if(url == null || url.equals(""))
				url = defaultURL;

			String finalURL = url+"ackUserGift";
			
			WebFetcher fetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegateforAckGifting, finalURL, 0, paramMap);
	
			if(fetcher != null && paramMap.size() > 0){
				fetcher.startFetchingAsynchronously();
			}
		}
		}
		catch(Exception e)
		{
			// Any exception is logged here and never reaches the caller.
			GapiLog.e("GVS LOG","Exception = "+e);
		}

	}

	/**
	 * Falls back to the raw value if encoding throws.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public ArrayList<MassGiftRewardItem> getMassGiftingRewardItemsListServer() {
		return massGiftingRewardItemsListServer;
	}

	/**
	 * A server gift whose id is already in the map is skipped, so repeated fetches add no
	 * duplicates. A new gift enters the map only if the database insert succeeds. The server list
	 * is then emptied by removing all of its own elements.
	 */
	public void addServerGiftItemToLocalGiftListIfNotAvailable(){
		if(massGiftingRewardItemsListServer != null && massGiftingRewardItemsListServer.size() > 0){
			if(massGiftingRewardItemsListDB == null)
				massGiftingRewardItemsListDB = new HashMap<String,MassGiftRewardItem>();
			for(MassGiftRewardItem massGiftServer : massGiftingRewardItemsListServer){
				if(massGiftServer != null){
					if(!massGiftingRewardItemsListDB.containsKey(massGiftServer.getUniqueGiftId())){
						boolean insertSuccessfull = TapFishDataHelper.getInstance().insertMassGiftingRewardItem(massGiftServer);
						//If successfully added to our DB then only add to our local list
						if(insertSuccessfull)
							massGiftingRewardItemsListDB.put(massGiftServer.getUniqueGiftId(), massGiftServer);
					}
				}
			}
			massGiftingRewardItemsListServer.removeAll(massGiftingRewardItemsListServer);
		}
	}
	
	/**
	 * Returns a new list of entries with claimed 0; it is empty when the map was never loaded.
	 */
	public ArrayList<MassGiftRewardItem> getAllUnClaimedGiftsFromDB(){
		
		ArrayList<MassGiftRewardItem> unClaimedGiftsList = new ArrayList<MassGiftRewardItem>();
		if(massGiftingRewardItemsListDB != null){
			Set<String> keys = massGiftingRewardItemsListDB.keySet();
			for(String key : keys)
			{
				MassGiftRewardItem massGift = massGiftingRewardItemsListDB.get(key);
				if(massGift.getClaimed() == 0)
					unClaimedGiftsList.add(massGift);
			}
		}
		return unClaimedGiftsList;
	}
	
	/**
	 * Event gifts from the helper come first, then unclaimed mass gifts. HashMap order is
	 * unspecified, so the order of the mass gifts can differ between calls.
	 */
	public ArrayList<GiftRewardItem> getCombinedGiftingRewardItems() {

		ArrayList<GiftRewardItem> returnArray = new ArrayList<GiftRewardItem>();
		ArrayList<EventGiftRewardItem> eventGiftRewardsItems = TapFishDataHelper.getInstance().getGlobalGiftRewardItems();

		for(EventGiftRewardItem eventGift : eventGiftRewardsItems)
			returnArray.add(eventGift);
	
		Set<String> keys = massGiftingRewardItemsListDB.keySet();
		for(String key : keys)
		{
			MassGiftRewardItem massGift = massGiftingRewardItemsListDB.get(key);
			if(massGift.getClaimed() == 0)
				returnArray.add(massGift);
		}
		return returnArray;
	}
	
	/**
	 * Flags the given object as claimed, then writes it. On success the map entry with the same id
	 * is flagged too, and a purge runs so that a gift already acked is removed at once.
	 */
	public void setClaimAttributeOfUnClaimedGift(MassGiftRewardItem massGiftRewardItem) {
		massGiftRewardItem.setClaimed((byte)1);
		
		//update claimed db and if successful update claimed in local
		boolean isUpdated = false;
		isUpdated = TapFishDataHelper.getInstance().updateMassGiftingRewardItemsClaimed(massGiftRewardItem);
		if(isUpdated)
			massGiftingRewardItemsListDB.get(massGiftRewardItem.getUniqueGiftId()).setClaimed((byte)1);

		//If we have updated the claimed value then delete acked and claimed gifts
		if(isUpdated)
			deleteAllAckedAndClaimedGiftsFromDB();

	}
	
	/**
	 * Only keys present in the map and still unacked are changed. A failed database write puts the
	 * flag back to 0, so the next ack call sends that id again. The purge runs only when at least
	 * one row was updated.
	 */
	public void setAckAttributeOfAllUnackedGifts(ArrayList<String> usedItemKeys) {
		boolean anyRowUpdated = false;
		for(String key : usedItemKeys){
			MassGiftRewardItem massGift = massGiftingRewardItemsListDB.get(key);
			if(massGift != null){
				if(massGift.getAcked() == 0){
					massGift.setAcked((byte)1);
					boolean isUpdated = TapFishDataHelper.getInstance().updateMassGiftingRewardItemsAcked(massGift);
					if(!isUpdated)
						massGift.setAcked((byte)0);
					else
						anyRowUpdated = true;
				}
			}
		}
		if(anyRowUpdated)
			deleteAllAckedAndClaimedGiftsFromDB();
	}
}
