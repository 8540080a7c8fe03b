/*
 * Reads a competition event from store "25", category "1" of the shared store configuration and
 * turns it into an FbCompetitionStoreItem. parseFbEventStore hands each active item to
 * getEventStoreItem. That method reads the upload and rating windows, level requirement and info
 * message from item attributes, and rejects events that are not running or are malformed. It then
 * has parseRewardItems read the reward table. Failures are logged and yield null rather than
 * throwing.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.controller;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.facebookcompetition.storemodel.FbCompetitionReward;
import com.zaldano.dreamfishseasons.facebookcompetition.storemodel.FbCompetitionStoreItem;

import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class FbCompetitionStoreParser {
	/**
	 * Attribute names looked up on the store item.
	 */
	private final String EVENT_LEVEL_REQUIRED="_levelrequired";
	private final String EVENT_REWARD_CONFIGURATION="_event_configurations";
	private final String EVENT_START_UPLOADING_TIME="_start_uploading_time";
	private final String NO_OF_UPLOADING_HOURS="_no_of_uploading_hours";
	private final String EVENT_START_RATING_TIME="_start_rating_time";
	private final String NO_OF_RATING_HOURS="_no_of_rating_hours";
	private final String TAG = "TFFacebookCompetitionStoreItem";
	
	
	/**
	 * Method to parse event items from store
	 * @return event item
	 */
	public FbCompetitionStoreItem parseFbEventStore()
	{
		FbCompetitionStoreItem storeItem=null;
		boolean isEventEnable=false;
		
		try{	
			// A missing or inactive store skips everything and returns null without logging.
			StoreModel storeModel=GapiConfig.getInstance().storeModelList.get("25");
			
			if(storeModel!=null)
				isEventEnable=storeModel.isActive();
			
			if(isEventEnable)
			{
				if(storeModel.categoryList!=null)
				{
					StoreCategoryModel category = storeModel.categoryList.get("1");
					if(category !=null && category.items!=null)
					{
						Set<String> itemsList =category.items.keySet();
						// Every active item is parsed, and the last valid one wins. An active item
						// that fails the checks is skipped.
						for(String item : itemsList)
						{
							StoreVirtualItem vi = (StoreVirtualItem) category.items.get(item);
							if(vi.isActive())
							{
								FbCompetitionStoreItem parsedItem =getEventStoreItem(vi);
								if(parsedItem!=null)
									storeItem =parsedItem;
							}
						}
					}
					else
					{
						 // A missing category or item map returns null at once; a missing category
						 // list also ends with a null result.
						 return null;
					}
				}
			}
			
			}catch(Exception e)
			{
				 // Any exception, e.g. an entry failing the StoreVirtualItem cast, is logged and
				 // the item found so far, possibly null, is returned.
				 GapiLog.e(TAG,e);
			}
		
			return storeItem;
	}
	
	/**
	 * Gets the store item (i.e. Event) from which we could get all store related data 
	 * @param eventItem
	 * @return
	 */
	private FbCompetitionStoreItem getEventStoreItem(StoreVirtualItem eventItem) {
		
		try
		{
			if(eventItem==null){
				GapiLog.i(TAG,"event item is null, cannot create FbCompetition store item");
				return null;
			}
			
			// A negative visible id or missing name rejects the item.
			short visibleId=eventItem.getVisible_id();
			String eventName=eventItem.getName();
			if(visibleId<0 || eventName==null){
				GapiLog.i(TAG,"event item has invalid data, cannot create FbCompetition store item");
				return null;
			}
			
			//Event Uploading
			long startUploadingTime = Util.getZoneIndependentTime(TapFishUtil.strVal(eventItem.getAttribute(EVENT_START_UPLOADING_TIME),"0")) / 1000;
			long numOfUploadingHours = Integer.parseInt(TapFishUtil.strVal(eventItem.getAttribute(NO_OF_UPLOADING_HOURS),"0"));
			// Hours are multiplied by 3600, e.g. 48 upload hours add 172800 to the start.
			long endUploadingTime= startUploadingTime + 3600*numOfUploadingHours; 
			
			//Event Rating
			long startRatingTime = Util.getZoneIndependentTime(TapFishUtil.strVal(eventItem.getAttribute(EVENT_START_RATING_TIME),"0")) / 1000;
			long numOfRatingHours = Integer.parseInt(TapFishUtil.strVal(eventItem.getAttribute(NO_OF_RATING_HOURS),"0"));
			long endRatingTime= startRatingTime + 3600*numOfRatingHours; 
			
			//Requirements
			int levelRequired=TapFishUtil.parseInt(eventItem.getAttribute(EVENT_LEVEL_REQUIRED));
			boolean isEnabled=eventItem.isActive();
			
			long currentTime=GameTimeUtil.getInstance().getCurrentTime();
			//latest information messages
			JSONArray json=new JSONArray(eventItem.getAttribute("_fb_infomessages"));
			String message=json.getJSONObject(0).getString("Value");
			message=message.replaceAll("&#x0A;", "");

			// Kept only when now is after upload start and before rating end, the level is
			// positive, and uploading ends no later than rating starts; e.g. upload 0-48h with
			// rating 48-72h passes, while rating 40-72h fails.
			if(startUploadingTime >= currentTime || 
			   endRatingTime <= currentTime ||
			   levelRequired<=0 ||
			   endUploadingTime > startRatingTime){
				GapiLog.i(TAG,"event data is corupt, cannot create FbCompetition store item");
				return null;
			}
			
			ArrayList<FbCompetitionReward> fbCompetitionRewards=parseRewardItems(eventItem);
			// An empty list, which parseRewardItems also returns after any parse error, rejects
			// the event.
			if(fbCompetitionRewards.size()<=0)
			{
				GapiLog.i(TAG,"event rewards are null, cannot create FbCompetition store item");
				return null;
			}
			else
			{
				FbCompetitionStoreItem item=new FbCompetitionStoreItem();
				item.setRewardItems(fbCompetitionRewards);
				item.setVisibleId(visibleId);
				item.setEventName(eventName);
				item.setStartUploadingTime(startUploadingTime);
				item.setEndUploadingTime(endUploadingTime);
				item.setLevelRequired(levelRequired);
				// parseFbEventStore passes only active items here, so this is true on that path.
				item.setisEnabled(isEnabled);
				item.setStartRatingTime(startRatingTime);
				item.setEndRatingTime(endRatingTime);
				item.setUserInfoMessage(message);
				return item;
			}
		}catch(Exception e)
		{
			GapiLog.e(TAG,e);
		}
		
		return null;
	}
	
	/**
	 * Reads reward rows from the text after the first ">>section_name" marker; rows begin on the
	 * line after the "visible_id" header, each giving a type and a value separated by commas.
	 */
	private ArrayList<FbCompetitionReward> parseRewardItems(StoreVirtualItem item)
	{
		ArrayList<FbCompetitionReward> rewardItems=new ArrayList<FbCompetitionReward>();
		
		String config=item.getAttribute(EVENT_REWARD_CONFIGURATION);
		// The split runs outside the try, so a missing attribute or marker throws into
		// getEventStoreItem, which logs it and returns null.
		String section=config.split(">>section_name")[1];
		
		try
		{
			
			// Encoded line breaks become real ones, so each row is one token of the outer
			// tokenizer.
			section= section.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer=new StringTokenizer(section,"\n");
			String token;
			boolean itemsStart=false;
	     
			while(tokenizer.hasMoreTokens())
			{
				token=tokenizer.nextToken();
				StringTokenizer local=new StringTokenizer(token,",");
				while(local.hasMoreTokens())
				{
					token=local.nextToken();
					
					if(token.equalsIgnoreCase("visible_id"))
					{
						itemsStart=true;
						// The rest of the header line is dropped and parsing moves to the first
						// token of the next line.
						token=tokenizer.nextToken();
						local=new StringTokenizer(token,",");
						token=local.nextToken();
					}
					else if(token.equalsIgnoreCase(" ") && itemsStart)
						break;
					
					// Tokens before the header are ignored; a lone space token after it ends only
					// the current line.
					if(itemsStart)
					{
						token=token.trim();
						String type=token;
						// A row is consumed as type then value; any tokens left on the line are
						// read as further type/value pairs.
						token=local.nextToken();
						// Unrecognised types, and "item", stay ITEM.
						FbCompetitionReward.Types enumType=FbCompetitionReward.Types.ITEM;
						String value=token;
						if(type.equalsIgnoreCase("item"))
						{
							short storeId=(short) Integer.parseInt(token);
							short category=(short) Integer.parseInt(local.nextToken());
							short itemId=(short) Integer.parseInt(local.nextToken());
							// Item rewards join store, category and item ids, e.g. "item,25,1,7"
							// gives "25_1_7"; other types keep the raw value, e.g. "coins,500"
							// gives COINS with "500".
							value=storeId+"_"+category+"_"+itemId;
						}
						if(type.equalsIgnoreCase("coins"))
						{
							enumType=FbCompetitionReward.Types.COINS;
						}
						else if(type.equalsIgnoreCase("bucks"))
						{
							enumType=FbCompetitionReward.Types.BUCKS;
						}
						else if(type.equalsIgnoreCase("xps"))
						{
							enumType=FbCompetitionReward.Types.XP;
						}
						FbCompetitionReward fbReward=new FbCompetitionReward(enumType,value);
						rewardItems.add(fbReward);
					}
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e(TAG,e);
			// Any parse error discards all rewards, so the caller rejects the event instead of
			// keeping a partial list.
			rewardItems.clear();
		}
		
		return rewardItems;
	}

}
