/*
 * Keeps seven happiness weights (hunger, temperature, cleanliness, love, decoration, daily visit,
 * plants) in one shared instance. populateHappiness reads them from a connect response's custom
 * attribute map and normalises them so that they add up to 100. If every weight is zero it uses
 * built-in defaults. Otherwise it rescales any set that does not total 100. The getters and
 * setters read or overwrite one weight at a time and never rescale, so a setter can leave the
 * total away from 100.
 */
package com.zaldano.dreamfishseasons.popup.happiness;

import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

/**@ Get Set and Store Happiness 
 * Some common percentage 
 *
 *City Daily- 20%
 *Cleanliness- 20%
 *Temp- 20%
 *Hunger- 20%
 *Love- 4%
 *Plants- 8%
 *Decoration- 8% 
 */
public class HappinessManager 
{
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static HappinessManager instance = null;

	/**
	 * Each weight stays 0 until populateHappiness finds an attribute map.
	 */
	private int hungerPercentage 		= 0;
	private int tempraturePercentage 	= 0;
	private int cleanlinessPercentage 	= 0;
	private int lovePercentage 			= 0;
	private int decorationPercentage 	= 0;
	private int visitPercentage 		= 0;
	private int plantsPercentage 		= 0;

	public static HappinessManager getInstance() {
		if (instance == null) {
			instance=new HappinessManager();
		}
		return instance;
	}
	
	/**
	 * If the attribute map is null, every weight keeps its previous value, which is 0 before any
	 * successful call.
	 */
	public void populateHappiness(ConnectResponseModel _connectResponseModel){
		if (_connectResponseModel.getCustomAttributesMap()!=null){
			hungerPercentage 		= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("hunger_percentage"));
			tempraturePercentage 	= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("temperature_percentage"));
			cleanlinessPercentage 	= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("cleanliness_percentage"));
			lovePercentage 			= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("love_percentage"));
			decorationPercentage 	= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("decoration_percentage"));
			visitPercentage 		= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("visit_percentage"));
			plantsPercentage 		= TapFishUtil.parseInt(_connectResponseModel.getCustomAttributesMap().get("plants_percentage"));
			
			// A total of zero means no weights were supplied, so the defaults apply. They are
			// 20+20+20+4+8+20+8 = 100.
			int sum = hungerPercentage+tempraturePercentage+cleanlinessPercentage+lovePercentage+decorationPercentage+visitPercentage+plantsPercentage;
			if(sum == 0){
				hungerPercentage		= 20;
				tempraturePercentage	= 20;
				cleanlinessPercentage	= 20;
				lovePercentage			= 4;
				decorationPercentage	= 8;
				visitPercentage			= 20;
				plantsPercentage		= 8;
			}else if (sum !=100){
			    // Rescales each weight to a share of 100, rounding down. With weights
			    // 1,1,1,0,0,0,0 the sum is 3, and each nonzero weight becomes 100/3 = 33.
			    hungerPercentage 		= (hungerPercentage*100)/sum; 
			    tempraturePercentage 	= (tempraturePercentage*100)/sum; 
			    cleanlinessPercentage 	= (cleanlinessPercentage*100)/sum; 
			    lovePercentage 			= (lovePercentage*100)/sum; 
			    decorationPercentage 	= (decorationPercentage*100)/sum; 
			    visitPercentage 		= (visitPercentage*100)/sum; 
			    plantsPercentage 		= (plantsPercentage*100)/sum; 
				
			    // Rounding down can leave the total short of 100, and hunger absorbs the gap. With
			    // weights 1,1,1 each becomes 33, the total is 99, and hunger ends at 34.
			    sum = hungerPercentage+tempraturePercentage+cleanlinessPercentage+lovePercentage+decorationPercentage+visitPercentage+plantsPercentage;
			    hungerPercentage 		= hungerPercentage+(100-sum);
			}
		}
	}

	/**
	 * None of these setters rescale the other weights, so callers must keep the total at 100
	 * themselves if it matters.
	 */
	public void setMaxHungerPercentage(int _value){
		hungerPercentage = _value;
	}

	public int getMaxHungerPercentage(){
		return hungerPercentage;
	}

	public void setMaxTemperaturePercentage(int _value){
		tempraturePercentage = _value;
	}

	public int getMaxTemperaturePercentage(){
		return tempraturePercentage;
	}

	public void setMaxCleanlinessPercentage(int _value){
		cleanlinessPercentage = _value;
	}

	public int getMaxCleanlinessPercentage(){
		return cleanlinessPercentage;
	}

	public void setMaxDailyVisitPercentage(int _value){
		visitPercentage = _value;
	}

	public int getMaxDailyVisitPercentage(){
		return visitPercentage;
	}

	public void setMaxLovePercentage(int _value){
		lovePercentage = _value;
	}

	public int getMaxLovePercentage(){
		return lovePercentage;
	}

	public void setMaxDecorationPercentage(int _value){
		decorationPercentage = _value;
	}

	public int getMaxDecorationPercentage(){
		return decorationPercentage;
	}

	public void setMaxPlantPercentage(int _value){
		plantsPercentage = _value;
	}

	public int getMaxPlantPercentage(){
		return plantsPercentage;
	}
}
