/*
 * Handles the server's mass-gift reply through the WebFetcher callbacks: it reads the whole stream
 * into bytes, parses it as JSON and, when "status" is "OK", turns each entry of the "gifts" object
 * into a MassGiftRewardItem on the handler's server list. Each gift's "gId" is split on
 * underscores. Three parts give a store, category and item that are looked up through TapFishUtil,
 * and two parts give a currency type and amount. Afterwards the handler merges the server gifts
 * into the local list and acknowledges them, and the main activity refreshes its gift button. A
 * null stream or a read or parse failure returns before that step, and cancel and error only log.
 */
package com.zaldano.dreamfishseasons.massgifting;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class MassGiftingWebFetcher implements WebFetcherInterface 
{

	@Override
	public void onCancel(WebFetcher currWebFetcher) 
	{
		// Cancelling only logs, so no gifts are merged or acknowledged and no button is refreshed.
		GapiLog.i("Mass Gifting", "onCancel is called = ");
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) 
	{
		// Errors are logged with their description only, and no retry happens here.
		GapiLog.e("Mass Gifting", "onError is called = "+errorDesc);
	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) 
	{
		GapiLog.i("Mass Gifting", "onSuccess is called");
		
		if(inputStream == null)
		{
			GapiLog.e("MassGiftingWebFetcher:onSuccess", "inputStream is Null");
			// Returning here skips the merge, the acknowledgement and the button refresh at the
			// end.
			return;
		}
		
		JSONObject RewardGiftsList = null;
		
		Iterator<?> RewardGiftsListkeys = null;
		
		BufferedInputStream bis =new BufferedInputStream(inputStream);
		if(bis != null)
		{
			// Holds the count returned by each chunked read. The copy loop stops when read returns
			// -1 at end of stream.
			int byteData = -1;
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
			
				byte data[] = new byte[1024];
				
				try
				{
					while ((byteData = bis.read(data, 0, 1024)) > -1)
					{
						out.write(data, 0, byteData);
					}
				}
				finally
				{
					// Closing in finally releases the stream even if a read throws; that
					// IOException is then caught below and the method returns.
					bis.close();
				}
				
				byte[] responseData = out.toByteArray();
				
				out.close();
				
				/*Now we create a JSON object directly from the string data	*/	
				JSONObject jsonArgs = new JSONObject(new String(responseData));
				// A missing "status" key throws JSONException, which the generic catch logs before
				// returning.
				String status = jsonArgs.getString("status");
				
				// Any other status leaves the keys null, so no gifts are parsed, but the merge and
				// acknowledgement at the end still run.
				if(status.equalsIgnoreCase("OK"))
				{
					// If "gifts" is not an object, the cast throws ClassCastException, which the
					// generic catch logs before returning.
					RewardGiftsList = (JSONObject)jsonArgs.get("gifts");
					if(RewardGiftsList != null)
						RewardGiftsListkeys = RewardGiftsList.keys();
				}
			}
			catch (IOException e) 
			{
				GapiLog.e("MassGiftingWebFetcher:onSuccess ", "IO Exception = "+e);
				return;
			}
			catch(Exception e)
			{
				GapiLog.e("MassGiftingWebFetcher:onSuccess ", "Exception = "+e);
				return;
			}
			if(RewardGiftsListkeys != null)
			{
				// Each key has its own try, so one malformed gift is logged and skipped while the
				// rest are still read.
				while(RewardGiftsListkeys.hasNext())
				{
					try
					{
						String key = (String)RewardGiftsListkeys.next();
		
						if(RewardGiftsList.get(key) != null)
						{	
							MassGiftRewardItem massGiftRewardItem = new MassGiftRewardItem();
							
							JSONObject rewardGift = (JSONObject)RewardGiftsList.get(key);
			
							if(rewardGift != null)
							{
								String Gift_id = rewardGift.get("gId").toString();
							
								// For example, "name_3_12" gives 3 tokens (store name, category,
								// item) and "COINS_500" gives 2 tokens (type, amount).
								StringTokenizer stringTokenizer = new StringTokenizer(Gift_id, "_", false);
								
								// Ids with fewer than 2 or more than 3 parts are skipped silently.
								// countTokens is checked here before any token is consumed, so the
								// later check on 127 still sees the full count.
								if(stringTokenizer != null && stringTokenizer.countTokens() >= 2 && stringTokenizer.countTokens() <= 3)
								{
									massGiftRewardItem.setUniqueGiftId(key);
									massGiftRewardItem.setSenderName(rewardGift.get("sname").toString());
									massGiftRewardItem.setSenderUDID(rewardGift.get("sId").toString());				
							
									if(stringTokenizer.countTokens() == 3)
									{	
										int store_ID = 0;
										if(stringTokenizer.hasMoreTokens())
										{
											// An unknown store name gives a negative id, and
											// continue then drops this gift and moves to the next
											// key.
											store_ID = TapFishUtil.getStoreIDForStoreName(stringTokenizer.nextToken().trim());
											if(store_ID >=0)
												massGiftRewardItem.setStoreId(store_ID);
											else
												continue;
										}
										
										int catID = 0;
										if(stringTokenizer.hasMoreTokens())
										{
											// A non-numeric part throws NumberFormatException,
											// which is caught and logged below, so the gift is
											// dropped.
											catID = Integer.parseInt(stringTokenizer.nextToken().trim());
											if(catID >= 0)
												massGiftRewardItem.setCatId(catID);
											else
												continue;
										}
										
										int virtualItemID = 0;
										if(stringTokenizer.hasMoreTokens())
										{
											virtualItemID = Integer.parseInt(stringTokenizer.nextToken().trim());
											if(virtualItemID >= 0)
												massGiftRewardItem.setVirtualItemId(virtualItemID);
											else
												continue;
										}
							
										//Find item with the parsed ids
										 StoreVirtualItem vItem = TapFishUtil.getVirtualItem((short)massGiftRewardItem.getStoreId(),
												 				 (short)massGiftRewardItem.getCatId(),
												 				 (short)massGiftRewardItem.getVirtualItemId());
										 massGiftRewardItem.setRewardType("ITEM");
										 // add to list.
										 if(vItem != null)
										 {
											 // The gift is kept only when the lookup found an item
											 // and all three ids are nonzero, or when the store id
											 // is 6 with a nonzero item id, in which case the
											 // category may be 0.
											 if(massGiftRewardItem.getStoreId() != 0 && massGiftRewardItem.getCatId() != 0 && massGiftRewardItem.getVirtualItemId() != 0)
											 {
												 MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListServer().add(massGiftRewardItem);
											 }
											 else if(massGiftRewardItem.getStoreId() == 6 && massGiftRewardItem.getVirtualItemId() != 0)
											 {
												 MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListServer().add(massGiftRewardItem);
											 }
										 }
									}
									else
									{
										if(stringTokenizer.hasMoreTokens())
										{
											// Only COINS, BUCKS and XP are accepted, and the token
											// is stored in the case it was sent. For example,
											// "xp_50" gives type "xp" with value 50.
											String type = stringTokenizer.nextToken().trim();
											
											if(type.equalsIgnoreCase("COINS"))
												massGiftRewardItem.setRewardType(type);
											else if(type.equalsIgnoreCase("BUCKS"))
												massGiftRewardItem.setRewardType(type);
											else if(type.equalsIgnoreCase("XP"))
												massGiftRewardItem.setRewardType(type);
											else
												continue;
										}
										
										if(stringTokenizer.hasMoreTokens())
										{
											int currencyValue = Integer.parseInt(stringTokenizer.nextToken().trim());
											
											// A zero or negative amount drops the gift.
											if(currencyValue > 0)
												massGiftRewardItem.setCurrencyValue(currencyValue);
											else
												continue;
										}
										
										// Currency gifts are added without any store lookup.
										MassGiftRewardItemshandler.getInstance().getMassGiftingRewardItemsListServer().add(massGiftRewardItem);
									}
													
									// These fields are set after the item was added to the server
									// list.
									massGiftRewardItem.setSenderGame(rewardGift.get("sgame").toString());
									massGiftRewardItem.setTimeStamp(rewardGift.get("sts").toString());
									massGiftRewardItem.setSenderType(rewardGift.get("stype").toString());
								}
							}
						}
					}
					catch(NoSuchElementException e)
					{
						GapiLog.e("MassGiftingWebFetcher:onSuccess ", "NoSuchElementException = "+e);
					}
					catch(JSONException e)
					{
						GapiLog.e("MassGiftingWebFetcher:onSuccess ", "JSONException = "+e);
					}
					catch(java.lang.NumberFormatException e)
					{
						GapiLog.e("MassGiftingWebFetcher:onSuccess ", "NumberFormatException = "+e);
					}
					catch(Exception e)
					{
						GapiLog.e("MassGiftingWebFetcher:onSuccess ", "Exception = "+e);
					}
				}
			}
		}
		
		// Runs even when no gift was parsed, for example on a non-OK status.
		MassGiftRewardItemshandler.getInstance().addServerGiftItemToLocalGiftListIfNotAvailable();
		// The gifts now kept in the local table are acknowledged, so the server hands them out once.
		MassGiftRewardItemshandler.getInstance().ackMassGiftingRewardsItemList();
		
		//update the event expiry gift button based on the gift item list
		if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))
			((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
	}
}
