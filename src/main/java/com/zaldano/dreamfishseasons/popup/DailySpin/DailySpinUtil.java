/*
 * Runs a five-day daily spin cycle whose state lives in the default shared preferences: "lasttime"
 * holds the cycle start in seconds, "lastday" the last counted day, "isshown" the day the popup
 * was last shown, and "yup" plus "day1".."day5" are reset together. Most methods call getToday
 * first, and each call may advance, hold or restart the cycle, so it is not a pure read. A spin
 * draws a reward type from the day's JSON weights, then either an amount from a "min-max" range or
 * a "store_category_item" ID picked by cumulative weights. Countdown methods report the time left
 * before day five.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DailySpinData;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the preference state and the shared DailySpinData are process-wide.
 */
public class DailySpinUtil
{
	public static JSONObject						jsonStringForDailySpin		= null;
	/**
	 * Set true by addVirtualItemRewardinInTankorInventory once a virtual item reward has been
	 * claimed.
	 */
	public static boolean							RewardAddedinTank			= false;
	/**
	 * Filled through setDailySpinData; getRewardedStoreVirtualitem writes the found item's name
	 * into it when it is non-null.
	 */
	private static DailySpinData					dailySpinData				= null;
	
	/**
	 * Returns the cycle day, 1 to 5, and keeps "lastday" in step with the clock. If the computed
	 * day is one past the stored day, the cycle advances. If it is lower, the stored day is kept.
	 * A larger jump, or more than five days, restarts the cycle at day 1.
	 */
	public static int getToday()
	{		
		TFSharedPreferences pref;
		pref = TFPreferencesManager.getDefaultSharedPreferences();
		// The default of -1 means no cycle has started, which sends control to the branch at the
		// end that begins day 1.
		long firstLoginTime = pref.getLong("lasttime", -1);// stored in seconds
		
		if (firstLoginTime > 0)
		{
			// check whether its been five days
			long servertime = GameTimeUtil.getInstance().getCurrentTime();
			// 432000 seconds is 5 × 86400. The local firstLoginTime keeps the old start after this
			// reset, so the day computed below is 0 and the restart branch runs again with today =
			// 1.
			if (432000L + firstLoginTime < servertime)
			{
				// reset lasttime
				pref.putLong("lasttime", GameTimeUtil.getInstance().getCurrentTime());
				pref.putInteger("isshown", 0);
				ResetDailySpinPreferencesofReward();
			}
		}
		
		int lastLoginDay = pref.getInteger("lastday", 1);
		if (firstLoginTime > 0)
		{
			int today = calcualteTodaywithFirstLoginTime(firstLoginTime);
			// When the computed day equals the stored day, it is returned as is with no preference
			// writes.
			if (today != lastLoginDay)// Case 2
			{
				if (today > 0) // Case 1
				{
					// Example with start T and now T+30h (T+108000 seconds): the computed day is 2
					// and lastday is 1, so the difference is 1 and lastday becomes 2.
					if ((today - lastLoginDay) == 1)
					{
						pref.putInteger("lastday", today);
						pref.putBoolean("yup", false);
					}
					else if (today == 0 || lastLoginDay > today)// Case 3
					{
						// The stored day wins when it is ahead of the computed one, so the
						// returned day never goes backwards inside a cycle.
						today = lastLoginDay;
						pref.putBoolean("yup", false);
					}
					else
					{
						// reset lasttime
						pref.putLong("lasttime", GameTimeUtil.getInstance().getCurrentTime());
						// This is reached when today is at least two past lastLoginDay. For
						// example, lastday 1 at T+60h gives day 3, so the cycle restarts at day 1
						// with isshown cleared.
						pref.putInteger("isshown", 0);
						today = 1;
						pref.putInteger("lastday", today);
						ResetDailySpinPreferencesofReward();
					}
				}
				else
				// Exact of 5 days has been passed (e.g. 432001 sec);
				{
					// reset lasttime
					pref.putLong("lasttime", GameTimeUtil.getInstance().getCurrentTime());
					// The computed day is 0 only when the current time is past the fifth day
					// boundary.
					today = 1;
					pref.putInteger("lastday", today);
					ResetDailySpinPreferencesofReward();
				}
			}
			return today;
		}
		else
		{
			// First run: the cycle starts now, and day 1 reward slots are cleared.
			int today = 1;
			pref.putInteger("lastday", today);
			pref.putLong("lasttime", GameTimeUtil.getInstance().getCurrentTime());
			ResetDailySpinPreferencesofReward();
			return today;
		}
	}

	/**
	 * Maps the elapsed time since the cycle start onto 24-hour buckets with inclusive upper
	 * bounds. T+86400 is day 1, T+86401 is day 2, and anything after T+432000 gives 0.
	 */
	private static int calcualteTodaywithFirstLoginTime(long firstLoginTime)
	{
		int today = 0;
		long day1 = firstLoginTime + (24 * 60 * 60);
		long day2 = firstLoginTime + (48 * 60 * 60);
		long day3 = firstLoginTime + (72 * 60 * 60);
		long day4 = firstLoginTime + (96 * 60 * 60);
		long day5 = firstLoginTime + (120 * 60 * 60);

		long serverTime = GameTimeUtil.getInstance().getCurrentTime();

		// This is a separate if and not part of the else-if chain below. The chain matches nothing
		// at or before day1, so the value 1 survives. This also covers times earlier than the
		// start.
		if (serverTime <= day1)
		{
			today = 1;
		}
		if (serverTime > day1 && serverTime <= day2)
		{
			today = 2;
		}
		else if (serverTime > day2 && serverTime <= day3)
		{
			today = 3;
		}
		else if (serverTime > day3 && serverTime <= day4)
		{
			today = 4;
		}
		else if (serverTime > day4 && serverTime <= day5)
		{
			today = 5;
		}
		return today;
	}

	/**
	 * Sets "yup" to true and "day1".."day5" to "-1". getToday calls this on every cycle start or
	 * restart.
	 */
	public static void ResetDailySpinPreferencesofReward()
	{
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		pref.putBoolean("yup", true);
		pref.putString(String.format("day%d", 1), "-1");
		pref.putString("day" + 2, "-1");
		pref.putString("day" + 3, "-1");
		pref.putString("day" + 4, "-1");
		pref.putString("day" + 5, "-1");
	}

	/**
	 * Returns a random whole amount for today's non-item reward type, read from dayN.type.range.
	 */
	public static int getRewardAmountNotforVirtualItem(JSONObject rewardObjectJson, String type)
	{
		int amount = 0;
		// This calls getToday, so it can also advance or restart the cycle in preferences.
		int day = getToday();
		String dayformat = String.format("day%d", day);
		if (rewardObjectJson != null)
		{
			try
			{
				String[] rangeValues = null;
				rangeValues = getSplitedStringwithDelimeter(rewardObjectJson.getJSONObject(dayformat).getJSONObject(type).getString("range"), "-");
				if (rangeValues != null)
				{
					float minvalue = Float.parseFloat(rangeValues[0]);
					float maxvalue = Float.parseFloat(rangeValues[1]);
					// For range "10-20", Math.random()*11 + 10 lies in [10, 21), and the int cast
					// gives 10 to 20 inclusive.
					amount = (int) ((Math.random() * (maxvalue - minvalue + 1)) + minvalue);
				}
			}
			catch (Exception e)
			{
				GapiLog.e("getRewardAmountNotforVirtualItem(DailySpinUtil)", e);
				GapiLog.e("DailySpingUtil", e);
			}
		}
		// The result is 0 for null JSON, a missing key, an empty range or a parse failure.
		return amount;
	}
	
	/**
	 * This function returns a "_" saperated string having storeID+CategoryID+VirtualItemID
	 */
	
	public static String getVirtualItemforReward(JSONObject rewardObjectJson, int today)
	{
		if (rewardObjectJson == null) return "";
		final int STOREID_INDEX = 0;
		final int CATEGORYID_INDEX = 1;
		final int VIRTUALID_INDEX = 2;
		final int MULTIPLY_FACTOR = 100;
		// Stores the cumulative probabilities of the VirtualItems.
		ArrayList<Integer> probs = new ArrayList<Integer>();
		// Stores the VirtualItem complete IDs (StoreID+CategoryID+VirtualItemID).
		ArrayList<String> vids = new ArrayList<String>();
		try
		{
			String day = String.format("day%d", today);
			int k = 1;
			String prob, sID, cID, vID;
			JSONArray virtualitemList = rewardObjectJson.getJSONObject(day).getJSONObject("virtualitem").getJSONArray("list");
			int weight = 0;
			for (int i = 0; i < virtualitemList.length(); i++)
			{
				JSONObject vobj = virtualitemList.getJSONObject(i);
				// The i-th array entry must hold its object under "vi" + (i + 1), so the keys run
				// vi1, vi2, and so on, in array order.
				JSONObject obj = vobj.getJSONObject("vi" + k);
				prob = obj.getString("virtualitemprobility");
				sID = obj.getString("storeid");
				cID = obj.getString("categoryid");
				vID = obj.getString("virtualitmeid");

				vids.add(sID + "_" + cID + "_" + vID);
				
				// The probability is scaled by 100 and truncated, so 0.335 becomes 33.
				weight = (int) (Double.parseDouble(prob) * MULTIPLY_FACTOR);
				if (i > 0)
				{
					// probs holds running totals. Weights 0.2, 0.5 and 0.3 give 20, 70 and 100.
					probs.add(probs.get(probs.size() - 1) + weight);
				}
				else
				{
					probs.add(weight);
				}
				k++;
			}
			// Used for validating the randomly generated number.
			int maxProbility = MULTIPLY_FACTOR;
			try
			{
				// With an empty list the lookup throws and is caught, so maxProbility stays 100.
				// The selection loop then has nothing to match, and the method returns "".
				maxProbility = probs.get(probs.size() - 1);
			}
			catch (IndexOutOfBoundsException indexExp)
			{
				GapiLog.e("getVirtualItemforReward(DailySpinUtil)", indexExp);
			}
			// Random.nextInt needs a positive bound. If every weight is 0, the draw can exceed all
			// totals, and the first entry is returned from the end of the method.
			if (maxProbility <= 0) maxProbility = MULTIPLY_FACTOR;

			Random r = new Random(System.currentTimeMillis());
			// The draw is from 1 to maxProbility inclusive. With totals 20, 70 and 100, a draw of
			// 45 picks the second entry.
			int rand = r.nextInt(maxProbility) + 1;

			for (int index = 0; index < probs.size(); index++)
			{
				if (rand <= probs.get(index))
				{
					String virtualItem = vids.get(index);					
					
					try
					{
						String[] virtualItemInfo = virtualItem.split("_");
						if(virtualItemInfo != null && virtualItemInfo.length == 3)
						{
							// Only store ID "1" items go through the background lookup.
							if(virtualItemInfo[STOREID_INDEX].equals(Short.toString((short) 1)))
							{
								int backgroundPurchased = TapFishDataHelper.getInstance().getBackgroundID( Integer.parseInt(virtualItemInfo[STOREID_INDEX]),
																										   Integer.parseInt(virtualItemInfo[CATEGORYID_INDEX]),
																										   Integer.parseInt(virtualItemInfo[VIRTUALID_INDEX]));
								
								// Any result other than -1 swaps in the first list entry that
								// getNextVirtualItemRewardAgainstRewaredBackground accepts. If
								// that returns null, the original pick is kept.
								if(backgroundPurchased != -1)
								{
									String reward = getNextVirtualItemRewardAgainstRewaredBackground(rewardObjectJson, today);
									if(reward != null)
									{
										virtualItem = reward;
									}
								}
							}
						}
					}
					catch (Exception ex)
					{
						GapiLog.e("getVirtualItemforReward(DailySpinUtil)", ex);
						GapiLog.e("DailySpinUtil", ex);
					}
					return virtualItem;
				}
			}
		}
		catch (Exception e)
		{
			GapiLog.e("getVirtualItemforReward(DailySpinUtil)", e);
			GapiLog.e("DailySpinUtil", e);
		}
		// After a failure, the first ID collected before the failure is returned, or "" if there
		// is none.
		if (vids != null && vids.size() > 0) return vids.get(0);
		return "";
	}
	
	/**
	 * Walks the day's list in order. It returns the first entry whose store ID is not "1", or
	 * whose background lookup returns -1, formatted "store_category_item".
	 */
	public static String getNextVirtualItemRewardAgainstRewaredBackground(JSONObject rewardObjectJson, int today)
	{
		try
		{
			String day = String.format("day%d", today);
			int k = 1;
			String sID, cID, vID;
			String virtualItemCompleteID = null;
			JSONArray virtualitemList = rewardObjectJson.getJSONObject(day).getJSONObject("virtualitem").getJSONArray("list");
			for (int i = 0; i < virtualitemList.length(); i++)
			{
				JSONObject vobj = virtualitemList.getJSONObject(i);
				JSONObject obj = vobj.getJSONObject("vi" + k);
				sID = obj.getString("storeid");
				cID = obj.getString("categoryid");
				vID = obj.getString("virtualitmeid");

				if(!sID.equals(Short.toString((short) 1)))
				{
					virtualItemCompleteID = sID + "_" + cID + "_" + vID;
					return virtualItemCompleteID;
				}
				int backgroundPurchased = TapFishDataHelper.getInstance().getBackgroundID( Integer.parseInt(sID),
																						   Integer.parseInt(cID),
																						   Integer.parseInt(vID));
				if(backgroundPurchased == -1)
				{
					virtualItemCompleteID = sID + "_" + cID + "_" + vID;
					return virtualItemCompleteID;
				}
				k++;
			}
			// The result is null when the list is empty or every entry is a store 1 item whose
			// lookup did not return -1. It is also null when parsing fails.
			return virtualItemCompleteID;
		}
		catch (Exception e)
		{
			GapiLog.e("geNexttVirtualItemRewardAgainstRewardBackground(DailySpinUtil)", e);
			GapiLog.e("DailySpinUtil", e);
		}
		return null;
	}

	
	/**
	 * Returns null for a null or empty input. The delimiter is used as a regular expression by
	 * String.split.
	 */
	public static String[] getSplitedStringwithDelimeter(String range, String delimeter)
	{
		String[] parsedValues = null;
		if (range != null && !range.equals(""))
		{
			parsedValues = range.split(delimeter);
		}
		return parsedValues;
	}

	/**
	 * Builds today's reward: the type first, then either an item ID or an amount. getToday runs
	 * twice here, plus once more inside the amount path.
	 */
	public static DailySpinData populateDailySpindata(JSONObject obj)
	{
		DailySpinData data = new DailySpinData();

		data.setType(getTodayRewardType(obj, getToday()));
		// If the type lookup failed, the type is "". The amount path then fails on the missing key
		// and stores 0.
		if (data.getType().equals("virtualitem"))
		{
			data.setVirtualitemID(getVirtualItemforReward(obj, getToday()));
		}
		else
		{
			data.setAmount(getRewardAmountNotforVirtualItem(obj, data.getType()));
		}

		return data;
	}

	/**
	 * Same as populateDailySpindata but pinned to day 5, with no getToday call.
	 */
	public static DailySpinData populateFifthDayData(JSONObject obj)
	{
		DailySpinData data = new DailySpinData();

		data.setType(getTodayRewardType(obj, 5));
		if (data.getType().equals("virtualitem"))
		{
			data.setVirtualitemID(getVirtualItemforReward(obj, 5));
		}
		else
		{
			data.setAmount(getRewardAmountNotforVirtualItemforFifthDay(obj, data.getType()));
		}
		return data;
	}

	/**
	 * This function returns the StoreVirtualItem using the StoreID, CategoryID and VITrtualItemID.
	 */
	
	public static StoreVirtualItem getRewardedStoreVirtualitem(String[] virtualitemInfo)
	{
		StoreVirtualItem vi = null;
		DailySpinData data = dailySpinData;
		if (virtualitemInfo != null && virtualitemInfo.length == 3)
		{
			vi = TapFishUtil.getVirtualItem(TapFishUtil.parseShort(virtualitemInfo[0]), TapFishUtil.parseShort(virtualitemInfo[1]), TapFishUtil.parseShort(virtualitemInfo[2]));
			if (vi != null && vi.getName() != null)
			{
				if (data != null)
				{
					data.setVirtualitemName(vi.getName());
				}
			}
		}
		return vi;
	}

	/**
	 * Claims the item with all five flags set to true, marks RewardAddedinTank, and clears the
	 * tank's current selection.
	 */
	public static void addVirtualItemRewardinInTankorInventory(StoreVirtualItem vi)
	{
		TapFishUtil.claimReward(vi, true, true, true, true, true);
		RewardAddedinTank = true;

		TankManager.getInstance().deselectItem();
	}

	/**
	 * Builds "Free Jackpot Spin In: ..." text for the time left until the cycle start plus 345600
	 * seconds (96 hours, the start of day 5). It returns "" on day 5 or before any cycle exists.
	 */
	public static String getRemainingClaimtimeforDailySpin()
	{
		long time_to_return;
		String returnmessage;

		TFSharedPreferences pref;		
		pref = TFPreferencesManager.getDefaultSharedPreferences();
		// This is read again after getToday, so a restart done inside getToday is reflected in the
		// countdown.
		long firstLoginTime = pref.getLong("lasttime", -1); // stored in seconds

		long serverTime = GameTimeUtil.getInstance().getCurrentTime();

		String freeJackSpinMessage = "Free Jackpot Spin In: ";
		returnmessage = "";
		if (firstLoginTime > 1)
		{
			int today = getToday();
			firstLoginTime = pref.getLong("lasttime", -1);
			if (today != 5)
			{
				// Example with start T and now T+100000: 245600 seconds are left, giving 2 days,
				// 20 hours and 13 minutes. serverTime was read before getToday, which may have
				// moved the start.
				time_to_return = (firstLoginTime + 345600L) - serverTime;

				long days = (time_to_return / (24 * 60 * 60));
				long hours = (((time_to_return % (24 * 60 * 60)) / (60 * 60)));
				long minutes = ((((time_to_return % (24 * 60 * 60)) % (60 * 60)) / 60));

				returnmessage = prepareFormattedString(days, hours, minutes, true, freeJackSpinMessage);

			}
		}
		return returnmessage;
	}

	/**
	 * Retrun remaining Claim time for Today
	 */
	
	public static long getRemainingClaimtimeforToday()
	{
		long time_to_return;
		long returnmessage = -1;
		TFSharedPreferences pref;
		pref = TFPreferencesManager.getDefaultSharedPreferences();
		long firstLoginTime = pref.getLong("lasttime", -1); // stored in seconds
		long serverTime = GameTimeUtil.getInstance().getCurrentTime();
		GapiLog.d("cTime", String.valueOf(serverTime));
		if (firstLoginTime > 1)
		{
			int today = getToday();
			firstLoginTime = pref.getLong("lasttime", -1);

			if (today != 5)
			{
				time_to_return = (firstLoginTime + 345540L) - serverTime;
				returnmessage = time_to_return;
			}
		}
		return returnmessage;
	}

	/**
	 * Joins the non-zero parts with ", ". Days count only when caterDays is true and they are 1 to
	 * 4, and hours only when they are 1 to 23. If nothing is added, for example because every
	 * value is zero or negative, "Less than a minute" is appended.
	 */
	static String prepareFormattedString(long days, long hours, long minutes, boolean caterDays, String formatString)
	{
		boolean prevAdded = false;

		if (caterDays == true)
		{
			if (days > 0 && (days < 5)) // Handling for the first and last case.
			{
				// Days are appended right after formatString, so a prefix ending in a space reads
				// "In: 2 Day(s)".
				formatString = formatString.concat(days + " Day(s)");
				prevAdded = true;
			}
		}
		if (hours > 0 && hours < 24)
		{
			formatString = formatString.concat((prevAdded == true ? ", " : " ") + hours + " Hour(s)");
			prevAdded = true;
		}
		if (minutes > 0)
		{
			formatString = formatString.concat((prevAdded == true ? ", " : " ") + minutes + " Minute(s)");
			prevAdded = true;
		}

		if (prevAdded == false)
		{
			formatString = formatString.concat("Less than a minute");
		}

		return formatString;
	}

	/**
	 * "isshown" holds the cycle day last shown, so the popup shows once per cycle day. The
	 * five-day reset and the skipped-day restart in getToday set it back to 0. With show false this returns true and writes
	 * nothing.
	 */
	public static boolean showDailySpinPopup(boolean show)// daily spin is showned once in a day.
	{
		if (show)
		{
			boolean showPopup;
			int today = DailySpinUtil.getToday();
			TFSharedPreferences pref;			
			pref = TFPreferencesManager.getDefaultSharedPreferences();
			int lastdayshown = pref.getInteger("isshown", 0);
			// getToday returns 1 to 5, so a stored 0 never matches and the popup shows again right
			// after a reset.
			int diff = today - lastdayshown;
			if (diff == 0) showPopup = false;
			else
			{
				showPopup = true;
				pref.putInteger("isshown", today);
			}
			return showPopup;
		}
		return true;
	}

	/**
	 * Draws the reward type from cumulative weights: each probability is scaled by 100. For
	 * example, 0.4, 0.3, 0.2 and 0.1 give 40, 70, 90 and 100, and a draw of 75 yields "xps". The
	 * result is "" when a key is missing or parsing fails.
	 */
	public static String getTodayRewardType(JSONObject dailySpinJson, int today)
	{
		String rewardType = "";
		try
		{
			String day = String.format("day%d", today);
			float coins_prob = Float.parseFloat(dailySpinJson.getJSONObject(day).getJSONObject("coins").getString("probility"));
			float bucks_prob = Float.parseFloat(dailySpinJson.getJSONObject(day).getJSONObject("bucks").getString("probility"));
			float xps_prob = Float.parseFloat(dailySpinJson.getJSONObject(day).getJSONObject("xps").getString("probility"));
			float vi_prob = Float.parseFloat(dailySpinJson.getJSONObject(day).getJSONObject("virtualitem").getString("probility"));

			coins_prob = coins_prob * 100;
			bucks_prob = coins_prob + bucks_prob * 100;
			xps_prob = bucks_prob + xps_prob * 100;
			vi_prob = xps_prob + vi_prob * 100;

			// The seed is the current second, so calls within the same second get the same draw.
			Random rand = new Random(System.currentTimeMillis() / 1000);
			// If the scaled total is 0 or less, nextInt throws, which is caught, and "" is
			// returned.
			int range = rand.nextInt((int) vi_prob) + 1;
			if (range <= coins_prob)
			{
				rewardType = "coins";
			}
			else if (range <= bucks_prob)
			{
				rewardType = "bucks";
			}
			else if (range <= xps_prob)
			{
				rewardType = "xps";
			}
			else if (range <= vi_prob)
			{
				rewardType = "virtualitem";
			}
		}
		catch (Exception e)
		{
			GapiLog.e("getTodayRewardType(DailySpinUtil)", e);
			GapiLog.e("DailySpinUtil", e);
		}
		return rewardType;
	}

	/**
	 * This is for the fifth day.
	 */
	
	public static int getRewardAmountNotforVirtualItemforFifthDay(JSONObject rewardObjectJson, String type)
	{
		int amount = 0;
		int day = 5;
		String dayformat = String.format("day%d", day);
		if (rewardObjectJson != null)
		{
			try
			{
				String[] rangeValues = null;
				rangeValues = getSplitedStringwithDelimeter(rewardObjectJson.getJSONObject(dayformat).getJSONObject(type).getString("range"), "-");
				if (rangeValues != null)
				{
					float minvalue = Float.parseFloat(rangeValues[0]);
					float maxvalue = Float.parseFloat(rangeValues[1]);
					amount = (int) ((Math.random() * (maxvalue - minvalue + 1)) + minvalue);
				}
			}
			catch (Exception e)
			{
				GapiLog.e("getRewardAmountNotforVirtualItemforFifthDay(DailySpinUtil)", e);
				GapiLog.e("DailySpinUtil", e);
			}
		}
		return amount;
	}

	/**
	 * Accepts "null", "virtualitem" followed by three IDs (four "_" parts, such as
	 * "virtualitem_1_2_3"), or coins, bucks or xps with one amount (such as "coins_250"). Any
	 * other shape returns false.
	 */
	public static boolean isRewardValid(String reward)
	{
		boolean isRewardValidated = false;

		if (reward.equals("null"))
		{
			isRewardValidated = true;
		}
		else if (!reward.equals("") || reward != null)
		{
			String[] rewardInfo = reward.split("_");
			try
			{
				if (rewardInfo[0].equals("virtualitem") && rewardInfo.length == 4)
				{
					isRewardValidated = true;
				}
				else if ((rewardInfo[0].equals("coins") || rewardInfo[0].equals("bucks") || rewardInfo[0].equals("xps"))
						&& rewardInfo.length == 2)
				{
					isRewardValidated = true;
				}
			}
			catch (Exception e)
			{
				GapiLog.e("isRewardValid(DailySpinUtil)", e);
				GapiLog.e("DailySpingUtil", e);
			}
		}

		return isRewardValidated;
	}
	
	/**
	 * Reads the level from a newly created DailySpinData, not from the shared dailySpinData field.
	 */
	public static int getDailySpinLevelRequired()
	{
		DailySpinData dailySpinData = new DailySpinData();		
		return dailySpinData.getLevelRequired();
	}
	
	/**
	 * Reads the "dailySpinLevelRequired" custom attribute with 0 as the parse default. Any result
	 * of 0 or below becomes 1.
	 */
	public static int getDailySpinLevelRequiredFromWebService()
	{        
        int levelRequired = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinLevelRequired"), 0);
        if(levelRequired <= 0)
            levelRequired = 1;
        
		return levelRequired;
	}
	
	public static void setDailySpinData(DailySpinData dailySpinDataParam)
	{
		DailySpinUtil.dailySpinData	= dailySpinDataParam;
	}
	
	public static DailySpinData getDailySpinData()
	{
		return DailySpinUtil.dailySpinData;
	}
}
