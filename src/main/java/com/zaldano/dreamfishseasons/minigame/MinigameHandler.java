/*
 * Keeps one lazily created instance that loads every item of the "MiniGame" store into Minigame
 * objects keyed by visible id, and keeps that store's categories in load order. Callers pick a
 * category with setCurrentCategoryModel, which rebuilds the reward list from that category's JSON
 * attribute; the item, path and reward getters then read from that selection.
 * getRewardBasedOnProbability draws one reward weighted by each reward's probability. Score and
 * elapsed time are plain values held for callers, and onDestroy drops the instance so the next
 * getInstance reloads the store.
 */
package com.zaldano.dreamfishseasons.minigame;

import android.util.Log;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinigameHandler {

	private HashMap<String, Minigame> minigames = new HashMap<String, Minigame>();
	private ArrayList<StoreCategoryModel> minigameCategories = new ArrayList<StoreCategoryModel>();
	/**
	 * Shared instance; it is null until the first getInstance call and again after onDestroy.
	 */
	private static MinigameHandler handler = null;
	
	/**
	 * Category chosen by the caller; set it through setCurrentCategoryModel so that the reward
	 * list is refreshed along with it.
	 */
	public StoreCategoryModel currentCategoryModel;
	
	/**
	 * Rewards parsed from currentCategoryModel; an empty list means either not parsed yet or
	 * nothing valid was found.
	 */
	private ArrayList<MinigameReward> minigameRewards = new ArrayList<MinigameReward>();
	
	private long ellapsedTime = 0;
	
	private int score;
	
	/**
	 * Loads the store during construction, so the first getInstance call reads the whole MiniGame
	 * store.
	 */
	private MinigameHandler() {
		super();		
		loadMinigames();
	}
	
	public static MinigameHandler getInstance() {
		if (handler == null) {
			 handler = new MinigameHandler();
		}
		return handler;
	}
	
	/**
	 * Appends each category of the MiniGame store and wraps each of its items as a Minigame keyed
	 * by visible id; when items share a visible id, only the last one is kept. Returns true even
	 * when the store is not found, leaving both collections unchanged. Calling it again appends
	 * the categories a second time.
	 */
	public boolean loadMinigames() {
		StoreModel storeModel = TapFishUtil.getStoreModelByName("MiniGame");
		if(storeModel!= null){
			HashMap<String, StoreCategoryModel> categories = storeModel.getCategoryList();
			Iterator<StoreCategoryModel> categoryIterator = categories.values().iterator();
			if (categoryIterator == null) {
				return false;				
			}
			while (categoryIterator.hasNext()) {

				StoreCategoryModel minigameStoreCategory = categoryIterator.next(); 
				
				minigameCategories.add(minigameStoreCategory);
				
				Iterator<IStoreItemModel> iterator = minigameStoreCategory.items.values().iterator();
				
				while (iterator.hasNext()) {			
					IStoreItemModel item = iterator.next();
					// Each item in this store must be a StoreVirtualItem with a numeric game-time
					// attribute, or the cast or the Minigame constructor throws.
					Minigame miniGame = new Minigame((StoreVirtualItem)item);
					minigames.put(String.valueOf(item.getVisible_id()), miniGame);
				}
				
			}
		}
		return true;
	}
	
	public HashMap<String, Minigame> getMinigames() {
		return minigames;
	}

	public void setMinigames(HashMap<String, Minigame> minigames) {
		this.minigames = minigames;
	}

	public ArrayList<StoreVirtualItem> getMinigameVirtualItemsList() {
		ArrayList<StoreVirtualItem> vItems = new ArrayList<StoreVirtualItem>();
		// The order follows the HashMap, not the load order.
		for (Map.Entry<String, Minigame> entry : minigames.entrySet()) {
            Minigame game = entry.getValue();
            vItems.add(game.getStoreVirtualItem());
		}
		
		return vItems;
	}
	
	public ArrayList<StoreCategoryModel> getMinigameCategoryList() {
		return minigameCategories;
	}
	
	public ArrayList<StoreVirtualItem> getCategoryVirtualItemsList(StoreCategoryModel model) {		
		ArrayList<StoreVirtualItem> vItems = new ArrayList<StoreVirtualItem>();
		// Copies the category's items into a list, so the order is that of the category's item
		// map.
		ArrayList<StoreItemModel> items = new ArrayList<StoreItemModel>((java.util.Collection) model.items.values());
		int size = items.size();
		for (int index = 0; index < size;index++) {
			IStoreItemModel item = items.get(index);
			// Null items and items without a model are skipped, and the model is returned rather
			// than the item itself.
			if (item != null && item.isModelPresent()) {
				StoreVirtualItem vi = (StoreVirtualItem) item.getModel();
				vItems.add(vi);
			}
		}
		
		
		return vItems;
	}

	public StoreCategoryModel getCurrentCategoryModel() {
		return currentCategoryModel;
	}

	public void setCurrentCategoryModel(StoreCategoryModel currentCategoryModel) {
		this.currentCategoryModel = currentCategoryModel;
		// Called to fill the reward cache. The cache is emptied first so the rewards of the chosen
		// category are parsed.
		minigameRewards.clear();
		getCurrentCategoryRewardsList();
	}
		
	public ArrayList<StoreVirtualItem> getCurrentCategoryVirtualItemsList() {
		ArrayList<StoreVirtualItem> vItems = new ArrayList<StoreVirtualItem>();
		if (currentCategoryModel != null) {
			vItems = getCategoryVirtualItemsList(currentCategoryModel);
		}
		return vItems;
	}
	
	/**
	 * Each path lands at the same index as its item; an empty list gives an empty array.
	 */
	public String[] getCurrentCategoryVirtualItemsPathList(ArrayList<StoreVirtualItem> vItems) {
		int i = 0;
		String[] array = new String[vItems.size()];
		for (StoreVirtualItem item : vItems) {
			array[i++] = item.getPath();
		}
		return array;
	}
	
	public String[] getCurrentCategoryVirtualItemsPathList() {
		ArrayList<StoreVirtualItem> vItems = getCurrentCategoryVirtualItemsList();
		return getCurrentCategoryVirtualItemsPathList(vItems);
	}
	
	
	/**
	 * Returns the cached list when it holds any rewards; otherwise it parses the category's reward
	 * attribute, a JSON array of objects with virtual_item_id and probability. Requires
	 * currentCategoryModel to be set. When nothing valid is parsed the list stays empty, so the
	 * next call parses again.
	 */
	public ArrayList<MinigameReward> getCurrentCategoryRewardsList() {
		
		HashMap<String, String> map = currentCategoryModel.getAttributeMap();
		
		if(minigameRewards != null && minigameRewards.size()>0)
		{
			return minigameRewards;
		}
		try {
			String _values = map.get("_minigame_rewardss");
			if(_values!=null)
			{
				JSONArray values = new JSONArray(_values);
				for(int i=0;i<values.length();i++)
				{
					JSONObject obj = (JSONObject) values.get(i);
					String itemId = obj.getString("virtual_item_id");
					int probability = obj.getInt("probability");
					// The id must have at least three underscore-separated parts, each a number
					// that fits in a short; together they identify one virtual item.
					String[] _ids = itemId.split("_");
					Log.i("Reward", "Reward item "+_ids[0]+"_"+_ids[1]+"_"+_ids[2]);
					
					StoreVirtualItem vItem =  TapFishUtil.getVirtualItem((short)Short.valueOf(_ids[0]), (short)Short.valueOf(_ids[1]), (short)Short.valueOf(_ids[2]));
					// Ids with no matching virtual item are left out of the rewards.
					if(vItem != null) {
						this.minigameRewards.add((new MinigameReward(vItem,probability)));
					}
				}
			}
		} catch (JSONException e) {
			// A malformed JSON entry stops parsing, and rewards added before it stay in the list.
			GapiLog.i("MinigameHandler", e.getMessage());
		}
		return minigameRewards;
		
	}
	
	public void onDestroy() {
		// Only the shared reference is dropped; the next getInstance builds a new handler and
		// reloads the store.
		handler = null;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public ArrayList<StoreVirtualItem> getCurrentCategoryRewardsVItemList() {
		ArrayList<StoreVirtualItem> vItems = new ArrayList<StoreVirtualItem>();
		
		// Reads only the cached list, so the result is empty until a category has been set.
		if(minigameRewards == null || minigameRewards.size()<=0) {
			return vItems;
		}
		
		for (MinigameReward item : minigameRewards) {
			StoreVirtualItem rewardVItem = item.getReward();
			vItems.add(rewardVItem);
		}
		
		return vItems;
	}
	
	/**
	 * Draws one reward with a chance proportional to its probability. With weights 10, 30 and 60
	 * the sum is 100; a draw of 25 is not below 10 but is below 40, so the second reward is
	 * chosen. An empty list gives null, and a sum of zero or less gives the first reward.
	 */
	public StoreVirtualItem getRewardBasedOnProbability() {
		
		
		if(minigameRewards == null || minigameRewards.size()<=0) {
			return null;
		}
				
		int probSum = 0;
		for(int i=0; i<minigameRewards.size();i++) {
			probSum = probSum + minigameRewards.get(i).getProbablity();
		}
		
		if(probSum<=0) {
			return minigameRewards.get(0).getReward();
		}
		Random r = new Random();
		// nextInt needs a positive bound, which the check above guarantees.
		int randomNumber = r.nextInt(probSum);
		int probMap = 0;
		for(int i=0; i<minigameRewards.size();i++) {
			probMap =  probMap + minigameRewards.get(i).getProbablity();
			if(randomNumber <  (probMap)) {
				return minigameRewards.get(i).getReward();
			}
		}
		return null;
	}

	public long getEllapsedTime() {
		return ellapsedTime;
	}

	public void setEllapsedTime(long ellapsedTime) {
		this.ellapsedTime = ellapsedTime;
	}
	
}
