package com.zaldano.dreamfishseasons.common;

import java.util.HashMap;
import java.util.Map;

/**
 * This class gives Reward name which user get from Daily spin in Menu screen. Reward name are Day_1_Claim ,
 * Day_2_Claim etc.
 * 
 *
 */
public enum DailySpinEnum {

	//Daily spin object for 1 day reward.
	Day_1_Claim("day1"),

	//Daily spin object for 2 day reward.
	Day_2_Claim("day2"),
	
	//Daily spin object for 3 day reward.
	Day_3_Claim("day3"),
	
	//Daily spin object for 4 day reward.
	Day_4_Claim("day4"),
	
	//Daily spin object for 5 day reward.
	Day_5_Claim("day5");

	/**
	 * Keys are filled once from each constant's string ("day1" to "day5"). get returns null for an
	 * unknown key.
	 */
	public static Map<String, DailySpinEnum> map = new HashMap<String, DailySpinEnum>();
    static {
    	for (DailySpinEnum spinItem : DailySpinEnum.values()) {
            map.put(spinItem.getSpintItem(), spinItem);
        }
    }

    String spinItem;
    /**
     * Keys must stay unique, because a duplicate would replace the earlier constant in the map.
     */
    DailySpinEnum(String spinItem) {
    	this.spinItem = spinItem;
    }

    /**
     * Returns spinItem name
     */
    public String getSpintItem() {
    	return this.spinItem;
    }

    /**
     * Returns spinItem Object of enum
     */
    public static DailySpinEnum get(String spinItem) {
        return map.get(spinItem);
    }

}
