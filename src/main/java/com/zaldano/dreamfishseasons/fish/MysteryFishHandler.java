/*
 * Decides which fish a mystery egg yields and limits how many eggs can be bought over time.
 * parseData reads a server string into restock settings and a list of fish, each with an id, a
 * probability and a hierarchy value. getFishVirtualItem draws one fish by cumulative probability
 * and looks it up in the store. Stock is kept per item name in preferences as a count and a last
 * drop time. getAvailableStock tops the count up by elapsed intervals, and isItemStockAvailable
 * builds on it. getTimeToRestock uses the parsed restockTime field, where the other two take
 * restockTime as a parameter.
 */
package com.zaldano.dreamfishseasons.fish;

import android.graphics.Color;
import android.graphics.Point;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.bean.FishSpecialAttributes;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

public class MysteryFishHandler {

	private final String RESTOCK_COUNT = "restock_count";
	private final String RESTOCK_TIME_IN_MIN = "restock_time_in_min";
	
	/**
	 * Null until parseData runs; each parse of the fish section replaces it with a new list, and
	 * getFishVirtualItem returns null while it is null or empty.
	 */
	private ArrayList<FishSpecialAttributes> fishSpecialAttributes = null;
	
	private int restockCount = 0;
	private int restockTime = 0;

	public MysteryFishHandler() {
		
	}

	/**
	 * Parsing data for mystery fish
	 * @param specialItemAttribute
	 */
	public void parseData(String specialItemAttribute) {

		// Text before the first marker is ignored, so the input needs at least two markers: the
		// general section follows the first and the fish section the second.
		String[] tokens = specialItemAttribute.split(">>section_name");
		if (tokens.length < 3) {
			throw new RuntimeException("Mystery fish data missing");
		}

		parseGeneralAttributes(tokens[1]);
		parseMysteryFishAttributes(tokens[2]);
	}

	/**
	 * Parsing general attributes section
	 * @param rawValues
	 */
	private void parseGeneralAttributes(String rawValues) {

		try {

			// &#x0A; is the XML character reference for a newline, so escaped rows become real
			// lines.
			rawValues = rawValues.replaceAll("&#x0A;", "\n");

			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");

			while (tokenizer.hasMoreTokens()) {

				String token = tokenizer.nextToken();

				StringTokenizer localStringTokenizer = new StringTokenizer(
						token, ",");

				while (localStringTokenizer.hasMoreTokens()) {

					token = localStringTokenizer.nextToken();
					
					// Keys match case-insensitively and the value is the token right after the
					// key; for example, the line restock_count,3 sets restockCount to 3. A key
					// with no value or a non-number throws and is rethrown wrapped.
					if (token.equalsIgnoreCase(RESTOCK_COUNT)) {
						
						restockCount = Integer.parseInt(localStringTokenizer.nextToken());
					}
					else if (token.equalsIgnoreCase(RESTOCK_TIME_IN_MIN)) {
						
						restockTime = Integer.parseInt(localStringTokenizer.nextToken());
					}
				}
			}

		}catch (Exception e) {
			
			GapiLog.e("parseGeneralAttributes(Mystery Egg)", e);
			throw new RuntimeException("Cannot parse general attributes ", e);
		}

	}

	/**
	 * Parsing Mystery Fish Attributes from raw values
	 * @param rawValues
	 */
	private void parseMysteryFishAttributes(String rawValues) {

		fishSpecialAttributes = new ArrayList<FishSpecialAttributes>();

		try {

			rawValues = rawValues.replaceAll("&#x0A;", "\n");

			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");

			boolean parseFishData = false;

			while (tokenizer.hasMoreTokens()) {

				String token = tokenizer.nextToken();

				StringTokenizer localStringTokenizer = new StringTokenizer(
						token, ",");

				while (localStringTokenizer.hasMoreTokens()) {

					token = localStringTokenizer.nextToken();

					// From the id token on, each token read starts a triple of fish id,
					// probability and hierarchy, so id,fish_a,60,1 followed by fish_b,40,2 gives
					// two entries. One line may hold several triples, and a token that is a single
					// space ends the line.
					if (token.equalsIgnoreCase("id")) {

						parseFishData = true;

						token = localStringTokenizer.nextToken();
					}

					else if (token.equalsIgnoreCase(" ") && parseFishData)
						break;

					if (parseFishData) {

						FishSpecialAttributes fishAttributes = new FishSpecialAttributes();

						token = token.trim();

						fishAttributes.setMysteryFishId(token);
						fishAttributes.setMysteryFishProbability(Integer
								.parseInt(localStringTokenizer.nextToken()));
						fishAttributes.setMysteryFishHierarchy(Integer
								.parseInt(localStringTokenizer.nextToken()));

						fishSpecialAttributes.add(fishAttributes);
					}
				}
			}

		} catch (Exception e) {

			GapiLog.e("parseMysteryFishAttributes(Mystery Egg", e);
			throw new RuntimeException("Cannot parse MysteryFishAttributes ", e);
		}
	}
	
	/**
	 * get StoreVirtualItem of Fish as per the probability	
	 * @param virtualItem
	 * @return
	 */
	public StoreVirtualItem getFishVirtualItem( StoreVirtualItem virtualItem ) {
		
		StoreVirtualItem fishVirtualItem = null;
		
		//if fish special attributes list size is greater than 0
		if (fishSpecialAttributes != null && fishSpecialAttributes.size() > 0) {
			
			//Get Index of mystery fish as per the probability
			int fishIndex = getMysteryFishFromProbabilty(fishSpecialAttributes);
			
			//Get StoreVirtualItem object from store of the given index
			fishVirtualItem = TapFishUtil.getStoreVirtualItem(fishSpecialAttributes.get(fishIndex).getMysteryFishId(), "_");
		}
		
		return fishVirtualItem;
	}
	
	/**
	 * get index of mystery fish as per the probability
	 * @param fishSpecialAttributeList
	 * @return
	 */
	private int getMysteryFishFromProbabilty(ArrayList<FishSpecialAttributes> fishSpecialAttributeList) {
		
		int mysteryFishIndex = 0;
		
		// Draws 0 to 99 from a newly seeded generator on each call.
		int randomNo = new Random(System.currentTimeMillis()).nextInt( 100 );
		
		int add = 0;
		
		// Walks the running sum of probabilities and stops at the first fish whose total exceeds
		// the draw: with 50, 30 and 20 and a draw of 65, the totals are 50 then 80, so index 1 is
		// chosen.
		for (mysteryFishIndex = 0; mysteryFishIndex < fishSpecialAttributeList.size(); mysteryFishIndex++) {
			
			add = add + fishSpecialAttributeList.get(mysteryFishIndex).getMysteryFishProbability();
			
			if ( randomNo < add ) 
				break;
		}
		
		// If the probabilities add up to no more than the draw, the loop runs off the end and the
		// first fish is returned.
		if (mysteryFishIndex >= fishSpecialAttributeList.size()) {
			
			mysteryFishIndex = 0;
		}
		
		return mysteryFishIndex;
	}

	/**
	 * Get count of the fish store item by restocking it
	 * @param virtualItem
	 * @param restockTime
	 */
	public int getAvailableStock(StoreVirtualItem virtualItem, int restockTime, int maxStock) {

		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		
		long lastMysteryEggDropTime = pref.getLong("mystery_egg_last_drop_time" + virtualItem.getName(), -123);
		int mysteryEggCount = pref.getInteger("mystery_egg_count"	+ virtualItem.getName(), -123);
		
		// -123 marks a count never stored, so a new item starts at full stock and that value is
		// saved.
		if (mysteryEggCount == -123) {
			
			mysteryEggCount = maxStock;
			pref.putInteger("mystery_egg_count" + virtualItem.getName(), mysteryEggCount);
		}
				
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		
		long timeDifference = currentTime - lastMysteryEggDropTime;
		
		int itemForRestock = 0;
		
		// A missing drop time leaves the default -123, and a restockTime of 0 would divide by
		// zero, so either case adds nothing.
		if (lastMysteryEggDropTime > 0 && restockTime != 0)
			itemForRestock = (int) (timeDifference / (restockTime * 60));
		
		if (itemForRestock > 0) {

			// With restockTime 5 each interval is 300 units. A difference of 1000 gives 3 items,
			// so a count of 2 under a maximum of 10 becomes 5, and the drop time moves ahead by
			// 900, keeping the 100 left over toward the next item.
			if (itemForRestock + mysteryEggCount < (maxStock)) {

				pref.putInteger("mystery_egg_count" + virtualItem.getName(), (mysteryEggCount + itemForRestock));

				long newTime = lastMysteryEggDropTime+restockTime*60*itemForRestock;
				pref.putLong("mystery_egg_last_drop_time" + virtualItem.getName(), newTime);
				mysteryEggCount += itemForRestock;

			} else {

				// Reaching the cap stores maxStock but leaves the drop time unchanged.
				pref.putInteger("mystery_egg_count" + virtualItem.getName(), maxStock );
				
				mysteryEggCount = maxStock;
			}
		}

		return mysteryEggCount;
	}

	/**
	 * Check if item stock is available for buying or not
	 * @param virtualItem
	 * @param x
	 * @param y
	 * @param restockTime
	 * @param maxStock
	 * @return
	 */
	public boolean isItemStockAvailable(StoreVirtualItem virtualItem,int x, int y,int restockTime,int maxStock) {
		
		Point position = new Point();
		
		position.x = x;
		position.y = y;
		
		int mysteryEggCount = getAvailableStock(virtualItem, restockTime, maxStock);
		
		// An empty stock shows a red message that moves from (x, y) to (x, y - 50) and refuses the
		// purchase.
		if (mysteryEggCount <= 0) {

			AnimationsManager animatioManagerObj = new AnimationsManager();
			animatioManagerObj.showTextAnimation("Max Limit Reached Wait for Restock of " + virtualItem.getName() + "!",
													position.x, position.y, position.x, position.y - 50, 20, Color.RED);

			return false;
		
		}
		
		return true;
	}

	/**
	 * Get restock count of Fish Item; 
	 * @return
	 */
	public int getRestockCount() {
		return restockCount;
	}

	/**
	 * Set Restock count of Fish item
	 * @param restockCount
	 */
	public void setRestockCount(int restockCount) {
		this.restockCount = restockCount;
	}

	/**
	 * Get Restock Time of Fish Item
	 * @return
	 */
	public int getRestockTime() {
		return restockTime;
	}

	/**
	 * Set restock time of fish item
	 * @param restockTime
	 */
	public void setRestockTime(int restockTime) {
		this.restockTime = restockTime;
	}
	
	/**
	 * Get time to restock
	 * @param virtualItem
	 * @return
	 */
	public long getTimeToRestock( StoreVirtualItem virtualItem ) {
		
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		
		long lastMysteryEggDropTime = pref.getLong("mystery_egg_last_drop_time" + virtualItem.getName(), -123);
		
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		
		long timeDifference = currentTime - lastMysteryEggDropTime;
		
		// Time left in the current interval: restockTime times 60, minus the time since the last
		// stored drop. It goes negative once the interval has passed.
		return (restockTime * 60) - timeDifference;
	}
}
