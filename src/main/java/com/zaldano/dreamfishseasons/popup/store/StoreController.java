/*
 * Keeps one shared store state: the position of each named store in storesOnlyForStoreManager, the
 * special-event store's slot, restock times for each category, and the last category selected.
 * updateStoreIndexes scans that list and records each store's index by its name.
 * addSpecialItemsStore and updateStoreItems add or remove the SpecialItem store using the config's
 * store models, then scan again so the indexes match the list. itemPriceDeduction reports a
 * purchase to FlurryHandler, to TapFishUtil's transaction log and to a reward animation, using
 * bucks or coins depending on the price. storesOnlyForStoreManager must be assigned before any
 * method that walks it is called.
 */
package com.zaldano.dreamfishseasons.popup.store;

import android.graphics.Point;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.UserMessageModel;
import com.dalrinor.gapi.model.UserMessageButtonModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class StoreController {

	/**
	 * Created lazily by getInstance; the public constructor does not store itself here.
	 */
	private static StoreController storeController = null;
	
	/**
	 * These fields are indexes into storesOnlyForStoreManager, written by updateStoreIndexes from
	 * each store's name; if a name is not in the list, its field keeps its earlier value.
	 */
	public int decorationId;
	public int fishEggId;
	public int plantId;
	public int foodBrickId;
	/**
	 * Set only when an active event of version 4, 5 or 7 allows the user's level, or set to 0 when
	 * addSpecialItemsStore inserts the store; specialItemsId, by contrast, follows the SpecialItem
	 * store's position every time.
	 */
	private int specialItemId;
	public int breedingLabId;
	public int mysteryLabId;
	public int specialItemsId;
	/**
	 * Ordered store list whose positions the index fields describe; it is null until assigned, and
	 * the methods that walk it without a null check need it set first.
	 */
	public ArrayList<StoreModel> storesOnlyForStoreManager = null;
	public UserMessageModel userMessageModel = null;
	/**
	 * Parsed as a short from the Breeded store's visible_id.
	 */
	public short breedStoreVisibleId;
	
	/**
	 * Lists of item lists; all four start as null in the constructor.
	 */
	public ArrayList<ArrayList<StoreVirtualItem>> featureNewCatItems;
	public ArrayList<ArrayList<StoreVirtualItem>> featureSaleCatItems;
	public ArrayList<ArrayList<StoreVirtualItem>> featureNewCatItemsLocked;
	public ArrayList<ArrayList<StoreVirtualItem>> featureSaleCatItemsLocked;
	
	/**
	 * Holds the category last passed to setCategoryModel; null until then.
	 */
	private StoreCategoryModel previousStoreCategoryModel = null;
	
	private int categoryLevelOffset = 0;
	
	public boolean isFeatureButtonClicked;
	
	public boolean viShowing = false;
	public short lastSelectedListViewItem = 0;
	
	public String visitingFishEgg = "";
	
	/**
	 * For each store-category name, the time that getRestockTime last recorded as its restock
	 * time.
	 */
	public HashMap<String, Long> restockTimeHashMap;
	/**
	 * For each category name, a flag that makes getRestockTime reset that category's time;
	 * getRestockTime writes back false after any reset.
	 */
	public HashMap<String, Boolean> restockRefreshFlagMap;
	/**
	 * Offset shared by all categories; getRestockTime adds to it whenever a call comes less than 5
	 * of GameTimeUtil's time units after the stored restock time.
	 */
	public long differenceFromStandardTime = 0;
	
	//defining the constructor
	public StoreController() {
		isFeatureButtonClicked = false;
		restockTimeHashMap = new HashMap<String, Long>();
		restockRefreshFlagMap = new HashMap<String, Boolean>();
		
		featureNewCatItems = null;
		featureSaleCatItems = null;
		
		featureNewCatItemsLocked = null;
		featureSaleCatItemsLocked = null;
	}
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static StoreController getInstance() {
		
		if (storeController == null) {
			storeController = new StoreController();
		}
		return storeController;
	}
	
	/**
	 * With no location given, the cost animation starts at the centre of the screen.
	 */
	public void itemPriceDeduction(StoreVirtualItem storeVirtualItem) {
		itemPriceDeduction(storeVirtualItem, null);
	}
	
	
	/**
	 * Its effects are logging calls plus an animation that shows the cost as a negative whole
	 * number. A bucks price above zero selects the bucks branch; otherwise, including when bucks
	 * is zero, the coin price is reported. The amount is negated and then cast to int, so 12.7
	 * bucks shows as "-12". A null item does nothing.
	 */
	public void itemPriceDeduction(StoreVirtualItem storeVirtualItem, Point itemLocation) {
		if(storeVirtualItem !=null) {
			if(storeVirtualItem.getBucks() > 0) {
				
				// These store names are matched case-sensitively, unlike the SpecialItem check
				// further down.
				if(storeVirtualItem.getStoreName().equals("Decorations")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Decoration_bucks", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getBucks())
							);
				}
				else if(storeVirtualItem.getStoreName().equals("Backgrounds")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Backgrounds_bucks", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getBucks())
							);
				}
				else if(storeVirtualItem.getStoreName().equals("Plant")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Plants_bucks", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getBucks())
							);
				}
				
				// A null location places the animation at the screen centre; otherwise it starts
				// at the item's point and the call passes an extra false.
				if (itemLocation == null) {
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim",
							(int) -storeVirtualItem.getBucks() + "",
							GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
							"bucks");
				} else {
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim",
							(int) -storeVirtualItem.getBucks() + "",
							itemLocation.x, itemLocation.y, "bucks", false);
				}
				

				TapFishUtil.logTransaction(storeVirtualItem, GapiConfig
						.getInstance().getMsgById("bucks"), Float
						.toString(storeVirtualItem.getBucks()));
				
				FlurryHandler
				.logFlurryEventBuyVirtualItem(
						storeVirtualItem.visible_id, storeVirtualItem
								.getStoreName(), storeVirtualItem
								.getName(), Float.toString(storeVirtualItem
										.getBucks()));
				
				if(storeVirtualItem.getStoreName().equalsIgnoreCase("SpecialItem")) {
					FlurryHandler.logFlurryEventBuyItem(true, Float.toString(storeVirtualItem.getBucks()));
				}
				
				// A store visible id of 7 also triggers a food brick event.
				if(storeVirtualItem.getStoreVisibleId() == 7) {
					FlurryHandler.logFlurryEventBuyFoodBrick(storeVirtualItem.visible_id, 
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getBucks()), "bucks");
				}
				
				// The class names must match exactly, so a subclass of PromotionStoreVirtualItem
				// does not count here.
				if (storeVirtualItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler
					.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", storeVirtualItem.getName(), Float.toString(storeVirtualItem.getBucks()));
				}
				
			} else {
				
				// The coin branch mirrors the bucks branch above, with coin event names and
				// getCoins as the amount.
				if(storeVirtualItem.getStoreName().equals("Decorations")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Decoration_coins", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getCoins())
							);
				}
				else if(storeVirtualItem.getStoreName().equals("Backgrounds")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Backgrounds_coins", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getCoins())
							);
				}
				else if(storeVirtualItem.getStoreName().equals("Plant")) {
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_Plants_coins", storeVirtualItem.visible_id,
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getCoins())
							);
				}
				
				if (itemLocation == null ) {
					new TFRewardAnimationHandler().awardAnimation("reward_coin",
							(int) -storeVirtualItem.getCoins() + "",
							GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,
							"coins");
				} else {
					new TFRewardAnimationHandler().awardAnimation("reward_coin",
							(int) -storeVirtualItem.getCoins() + "",
							itemLocation.x, itemLocation.y, "coins", false);
				}

				TapFishUtil.logTransaction(storeVirtualItem, GapiConfig
						.getInstance().getMsgById("coins"), Float
						.toString(storeVirtualItem.getCoins()));
				
				FlurryHandler
				.logFlurryEventBuyVGCoins(
						storeVirtualItem.visible_id, storeVirtualItem
								.getStoreName(), storeVirtualItem
								.getName(), Float.toString(storeVirtualItem
										.getCoins()));
				
				if(storeVirtualItem.getStoreName().equalsIgnoreCase("SpecialItem")) {
					FlurryHandler.logFlurryEventBuyItem(false, Float.toString(storeVirtualItem.getCoins()));
				}
				
				if(storeVirtualItem.getStoreVisibleId() == 7) {
					FlurryHandler.logFlurryEventBuyFoodBrick(storeVirtualItem.visible_id, 
							storeVirtualItem.getName(), Float.toString(storeVirtualItem.getCoins()), "coins");
				}
				
				if (storeVirtualItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler
					.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", storeVirtualItem.getName(), Float.toString(storeVirtualItem.getCoins()));
				}
			}
		} 
	}
	
	/**
	 * Walks the list in order and stores the position of each recognised store; if a name appears
	 * twice, the later index wins. Null entries and null names are skipped.
	 */
	public void updateStoreIndexes() {
		for (int i = 0; i < storesOnlyForStoreManager.size(); i++) {
			StoreModel storeModel = storesOnlyForStoreManager.get(i);
			if (storeModel == null) {
				continue;
			}

			String storeName = storeModel.getName();
			if (storeName != null) {
				
				if (storeName.equals("Backgrounds")) {
					// The index is passed to setBackgroundId on a new BackgroundManager.
					BackgroundManager backgroundManager = new BackgroundManager();
					backgroundManager.setBackgroundId(i);
				}

				if (storeName.equals("Decorations")) {
					decorationId = i;
				}

				if (storeName.equals("Fish Eggs")) {
					fishEggId = i;
				}

				if (storeName.equals("Plant")) {
					plantId = i;
				}
				
				if (storeName.equals("Food Bricks")) {
					foodBrickId = i;
				}
				
				// specialItemsId always takes this index. specialItemId is set only when an event
				// is active for the user's level and the current time, and the required level of
				// that version's event model is at most the user's level.
				if (storeName.equals("SpecialItem")) {
					
					EventHandler eventHandler = EventHandler.getInstance();
					if (eventHandler != null) {
						if (eventHandler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
							if (eventHandler.getEventVersion() == 4) {
								// The cast assumes that version 4 means the active event is a
								// DeepDiveEvent; any other type would throw ClassCastException.
								DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventHandler.getActiveEvent();
								if (deepDiveEvent.getRequiredLevel() <= UserManager.getInstance().level) {
									getInstance().setSpecialItemId(i);
								}
							} else if(eventHandler.getEventVersion() == 5) {
								BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) eventHandler.getActiveEvent();
								if(bubbleFishEvent.getRequiredLevel() <= UserManager.getInstance().level) {
									getInstance().setSpecialItemId(i);
								}
							} else if (eventHandler.getEventVersion() == 7 && BaseActivity.getContext() instanceof TapFishFolkloreActivity) {
								FolkloreEvent storyEvent = (FolkloreEvent) eventHandler.getActiveEvent();
								if(storyEvent.getRequiredLevel() <= UserManager.getInstance().level) {
									getInstance().setSpecialItemId(i);
								}
							}
						}
					}
					
					specialItemsId = i;
				}

				if (storeName.equals("BreedingLab")) {
					breedingLabId = i;
				}
				
				if (storeName.equals("MysteryLab")) {
					mysteryLabId = i;
				}

				if (storeName
						.equals("Breeded")) {
					TFSharedPreferences preferences = TFPreferencesManager
							.getDefaultSharedPreferences();
					// Short.parseShort throws NumberFormatException if visible_id is not a decimal
					// number within the short range.
					breedStoreVisibleId = Short.parseShort(storeModel.visible_id);
					// The first-play key defaults to true, so on a device with neither key stored,
					// BREED_STORE_UPDATED is still written as false.
					if (preferences.getBoolean(
							"BREED_STORE_UPDATED", false)
							|| preferences.getBoolean(
									"isgameplayedfirsttime", true)) {
						preferences.putBoolean(
								"BREED_STORE_UPDATED", false);

					}
				}
			}
		}
	}
	
	/**
	 * Puts the SpecialItem store at the front of storesOnlyForStoreManager while an event is
	 * active, and does nothing when the current context's class is TapFishFolkloreActivity.
	 */
	public void addSpecialItemsStore() {

		String currentActivityName = BaseActivity.getContext().getClass().getName();
		if(currentActivityName.equalsIgnoreCase(TapFishFolkloreActivity.class.getName())) {
			return;
		}
		GapiConfig gapiConfig = GapiConfig.getInstance();
		Set<String> keys = gapiConfig.storeModelList.keySet();
		ArrayList<StoreModel> modelArrayList = new ArrayList<StoreModel>(gapiConfig.storeModelList.values());
		// Order comes from StoreModel's natural ordering, not from the map's own order.
		Collections.sort(modelArrayList);
		if (keys != null) {
			int mStoreModelListSize = modelArrayList.size();
			for (int i = 0; i < mStoreModelListSize; i++) {
				StoreModel storeModel = modelArrayList.get(i);
				if (storeModel == null) {
					continue;
				}
				// Stores already in the list are skipped, so calling this again does not add the
				// same model twice.
				if (storesOnlyForStoreManager.contains(storeModel)) {
					continue;
				}
				String storeName = storeModel.getName();
				if (storeName != null) {
					
					if (storeName.equals("SpecialItem")
							&& !storesOnlyForStoreManager.contains(storeModel)) {
						EventHandler eventHandler = EventHandler.getInstance();
						if (eventHandler != null) {
							if (eventHandler.isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
								// Inserting at 0 moves every other store up by one place, so the
								// indexes are recomputed right after; setSpecialItemId(0) points
								// at the new first entry.
								storesOnlyForStoreManager.add(0, storeModel);
								getInstance().setSpecialItemId(0);
								updateStoreIndexes();
							}
						}
					}
				}
			}
		}
	}
	
	public boolean isStoreExists() {
		return isStoreExists(0);
	}
	
	/**
	 * Returns true when the message button at buttonIndex names the DreamFishCurrency store or any
	 * store in the list, compared without case. Returns false if the message, the button, its
	 * store name or the list is null.
	 */
	public boolean isStoreExists(int buttonIndex) {
		boolean flag = false;
		
		UserMessageButtonModel buttonModel = userMessageModel != null ? userMessageModel.getButtonAt(buttonIndex) : null;
		if(userMessageModel != null && buttonModel != null && buttonModel.getStoreName() != null && storesOnlyForStoreManager != null){
			if(buttonModel.getStoreName().equalsIgnoreCase("DreamFishCurrency")) {
				flag = true;
			} else {
				int storesOnlyForStoreManagerSize = storesOnlyForStoreManager.size();
				for(int i = 0; i < storesOnlyForStoreManagerSize; i++) {
					if(buttonModel.getStoreName().equalsIgnoreCase(
							storesOnlyForStoreManager.get(i).getName())) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Stores the category so callers can read it back later through getCategoryModel.
	 */
	public void setCategoryModel(StoreCategoryModel storeCategoryModel) {
		previousStoreCategoryModel = storeCategoryModel;
	}
	
	public StoreCategoryModel getCategoryModel() {
		return previousStoreCategoryModel;
	}
	
	public void setCatagoryLevelOffset(int offset) {
		categoryLevelOffset = offset;
	}
	
	public int getCatagoryLevelOffset() {
		return categoryLevelOffset ;
	}
	
	/**
	 * Reads the stored time (0 if none) and the flag (false if none). It resets the stored time to
	 * now once now reaches offset plus stored time, or when the flag is true. Example with offset
	 * 0: a first call at 1000 stores 1000; a call at 1003 adds 3 to the offset, and since 1003 >=
	 * 3 + 1000 it stores 1003. With offset 10 and 1003 stored, a call at 1006 raises the offset to
	 * 13, and because 1006 < 1016 the time 1003 is kept.
	 */
	public long getRestockTime(String storeCatName) {
		//setting up timer for restocking
		long itemRestockTime= 0;
		boolean isFirstTimeDone = false;
		
		if (restockTimeHashMap.get(storeCatName) != null)
			itemRestockTime = restockTimeHashMap.get(storeCatName);
		if (restockRefreshFlagMap.get(storeCatName) != null)
			isFirstTimeDone = restockRefreshFlagMap.get(storeCatName);
		
		// Any gap under 5, including a negative one, is added to the shared offset that every
		// category reads.
		if ((GameTimeUtil.getInstance()
				.getCurrentTime() - itemRestockTime) < 5) {
			// short gaps since the last restock are added to the offset
			differenceFromStandardTime += (GameTimeUtil.getInstance()
					.getCurrentTime() - itemRestockTime);
		}
		
		if (GameTimeUtil.getInstance()
				.getCurrentTime() >= ( differenceFromStandardTime + itemRestockTime)
				|| isFirstTimeDone) {
			isFirstTimeDone = false;
			itemRestockTime = GameTimeUtil.getInstance().getCurrentTime();
		}
		
		// Both map entries are written on every call, so a category seen for the first time gets
		// its entries here.
		restockTimeHashMap.put(storeCatName, itemRestockTime);
		restockRefreshFlagMap.put(storeCatName, isFirstTimeDone);
		
		return itemRestockTime;
	}

	public int getSpecialItemId() {
		return specialItemId;
	}

	public void setSpecialItemId(int specialItemId) {
		this.specialItemId = specialItemId;
	}
	
	/**
	 * Finds the first SpecialItem model among the sorted config stores, removes it from
	 * storesOnlyForStoreManager and recomputes the indexes; the removal does nothing if the model
	 * is absent. The rescan leaves specialItemId and specialItemsId unchanged once that store is
	 * gone.
	 */
	public void updateStoreItems() {
		GapiConfig gapiConfig = GapiConfig.getInstance();
		Set<String> keys = gapiConfig.storeModelList.keySet();
		ArrayList<StoreModel> modelArrayList = new ArrayList<StoreModel>(gapiConfig.storeModelList.values());
		Collections.sort(modelArrayList);
		if (keys != null) {
			int mStoreModelListSize = modelArrayList.size();
			for (int i = 0; i < mStoreModelListSize; i++) {
				StoreModel storeModel = modelArrayList.get(i);
				if (storeModel == null) {
					continue;
				}
				String storeName = storeModel.getName();

				if (storeName != null) {
					if (storeName.equals("SpecialItem")) {
						storesOnlyForStoreManager.remove(storeModel);
						updateStoreIndexes();
						break;
					}
				}
			}
		}	
	}
}
