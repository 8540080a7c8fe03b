package com.zaldano.dreamfishseasons.tank;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

import java.util.ArrayList;

/**
 * Tank holds the fishes a player puts into it. fishTypes holds the distinct
 * StoreVirtualItems present in this tank. When a player puts a fish in a tank,
 * limits on the total fish count and on the number of distinct kinds are enforced.
 */
public class Tank {
	protected int tankId = 0;
	/**
	 * Counts distinct trainable kinds, not trainable fish.
	 */
	protected int trainingFishCounter = 0;
	
	/**
	 * Distinct fish kinds in this tank; updated when a new kind of fish is added.
	 */
	public ArrayList<StoreVirtualItem> fishTypes = null;
	
	/**
	 * When a fish is dragged into a tank.
	 * 
	 * @param fishItem
	 * @param x
	 * @param y
	 * @param hatched 
	 * @param isBubbleFish
	 * @param mysteryEggAttribute is set when an egg is purchased with normal currency,
	 *        otherwise null. The format is coins|bucks_<amount>, for example coins_0.
	 * @param isBoughtFromStore is set when the user has enough currency. 
	 */
	public Fish addFish(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, String mysteryEggAttribute,boolean isBoughtFromStore) {
		int uniquTrainingFishNumber = 0;
		// numberOfTrickFish caps the distinct trainable kinds per tank. A missing, empty,
		// unparsable or negative value becomes 0, which turns the cap off.
		String uniquTrainingFish = (String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("numberOfTrickFish");
		if(uniquTrainingFish != null && uniquTrainingFish.length() > 0 ) {
			try {
				uniquTrainingFishNumber = TapFishUtil.parseInt(uniquTrainingFish);
			}catch(NumberFormatException nfe) {
				GapiLog.e("Invalid unique fish configuration", nfe);
				uniquTrainingFishNumber = 0;
			}
		}
		if(uniquTrainingFishNumber < 0) {
			uniquTrainingFishNumber = 0;
		}
		
		Fish fish = null;
		// 50 fish is the hard limit per tank, checked before any kind limits.
		if (getFishCount() >= 50) {
			float x1 = GameUIManager.screenWidth / 2f;
			float y1 = GameUIManager.screenHeight / 2f;
			float x2 = GameUIManager.screenWidth / 2f;
			float y2 = (GameUIManager.screenHeight / 2f) - 50;
			final AnimationsManager anm = new AnimationsManager();
			// -65536 is the ARGB int for opaque red.
			anm.showTextAnimation(GapiConfig.getInstance().getMsgById("message_tank_full"), x1, y1, x2, y2, 20, -65536);
		} else if ((fishTypes != null) && (fishItem != null)
				&& (fishTypes.size() >= 25
						|| (uniquTrainingFishNumber != 0 && (TankManager.getInstance().getCurrentTank().getUniqueTrainingFishCounter()) >= uniquTrainingFishNumber && TapFishUtil.isTrainable(fishItem)))
				&& !fishTypes.contains(fishItem)) {
			// If both limits apply, the trainable message is shown.
			if(uniquTrainingFishNumber != 0 && TankManager.getInstance().getCurrentTank().getUniqueTrainingFishCounter() >= uniquTrainingFishNumber && TapFishUtil.isTrainable(fishItem)) {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				AnimationsManager anm = new AnimationsManager();
				anm.showTextAnimation("Maximum " +  uniquTrainingFishNumber +" different trainable fish are allowed in a tank.", centerX, centerY, centerX, centerY - 50, 20, -65536);
			}
			else {
				float centerX = GameUIManager.screenWidth / 2.0f;
				float centerY = GameUIManager.screenHeight / 2.0f;
				AnimationsManager anm = new AnimationsManager();
				anm.showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_fish_message"), centerX,centerY,centerX, centerY-50, 20, -65536);
			}
		} else {
			fish = addFishInTank(fishItem, x, y, hatched, isBubbleFish , mysteryEggAttribute ,isBoughtFromStore);
		}
		// Null means the fish was refused, here or by addFishInTank.
		return fish;
	}

	
	/**
	 * True when two or more fish of this kind are already present.
	 */
	private boolean checkForDuplicate(StoreVirtualItem vi) {
		int count = getExistingFishCount(vi);
		return count >= 2;
	}
	
	/**
	 * Number of distinct trainable kinds added to this tank. addFishInTank only ever raises it.
	 */
	public int getUniqueTrainingFishCounter(){
		return trainingFishCounter;
	}
	
	public void setUniqueTrainingFishCounter(int counter){
		this.trainingFishCounter = counter;
	}
	
	/**
	 * Creates the fish at x,y, registers its kind in fishTypes, handles limited-stock
	 * fish and purchase animations, and stores the fish once the tutorial is complete.
	 * Returns null when a limited fish is out of stock.
	 */
	public Fish addFishInTank(StoreVirtualItem fishItem, int x, int y, boolean hatched, boolean isBubbleFish, String mysteryEggAttribute,boolean isBoughtFromStore) {
		// The kind is registered, and the trainable counter raised, before the stock checks below,
		// so this still happens on the paths that later return null.
		if ((fishTypes != null) && (fishItem != null)) {
			if(fishTypes.contains(fishItem) == false){
				fishTypes.add(fishItem);
				if (TapFishUtil.isTrainable(fishItem)) {
					trainingFishCounter++;
				}
			}
		}

		Fish fish;
		TankManager.getInstance().deselectItem();
		if (isBubbleFish) {
			fish = new BubbleFish(fishItem, x, y, hatched, true);
		} else {
			// The exact class name of the current context decides whether a FolkloreFish is
			// created.
			if (BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
				// Running inside the folklore activity
				String fishId = String.valueOf(fishItem.getStoreVisibleId()) + "_" + fishItem.getCategorVisibleId() + "_" + fishItem.getVisible_id();
				// The id has the form store_category_visible, for example "3_7_12".
				fish = new FolkloreFish(fishItem, x, y, hatched, fishId,0,0,false);
			} else {
				fish = new Fish(fishItem, x, y, hatched);
			}
		}
		
		// Fairy tale reward fish start as adults and fed
		String sender = fishItem.getAttribute("reward_sender");
		if(sender!= null && sender.equals("FairyTail")){
			// Setting the birth time back by the adult age makes the fish an adult right away.
			fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
			fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
		}
		
		// Mystery eggs bought with coins or bucks
		boolean isCurrencyDeducted=false;
		TFSharedPreferences tfSharedPrefrerences = null;
		int fishCount=0;
		if (mysteryEggAttribute != null) {
			if(fishItem != null &&  fishItem.getIsLimitedTimeFish()) {
				//Check For Limit Fish/Egg Restock Time
				tfSharedPrefrerences = TFPreferencesManager.getDefaultSharedPreferences();
				// -123 is the "no value stored yet" default for this fish name. In that case a new
				// restock window starts from the current time.
				long lastSavedFishEggDropTime=tfSharedPrefrerences.getLong("lastEggDropTime"+fishItem.getName(),-123);
				if(lastSavedFishEggDropTime!=-123)
				{
					float timeRemaining=0;
					// Restock windows are kept in minutes and compared in seconds. Example:
					// getReStockIn() of 30 gives 1800; with dif 2000, timeRemaining is -200, so a
					// new window starts from now. A dif of exactly 0 counts as a full window.
					long dif=StoreController.getInstance().getRestockTime(fishItem.getName())-lastSavedFishEggDropTime;
					if(dif==0)
					{
						timeRemaining = (fishItem.getReStockIn()*60);
					}
					else
					{
						timeRemaining = (fishItem.getReStockIn()*60)-dif;
					}

					if (timeRemaining<= 0) {

						//new re stocking time for this fish
						tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
					}
				}
				else
				{
					//new re stocking time for this fish
					tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
				}
				//Drop one fish for limited fish
				fishCount= tfSharedPrefrerences.getInteger("fishCount"+fishItem.getName(), -123);
				// A stored count of zero or less refuses the egg: the count is written back as 0
				// and null is returned, so no fish is created or stored. The -123 "never stored"
				// value also lands here.
				if (fishCount<=0) {
					fishCount = 0;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
					AnimationsManager an = new AnimationsManager();
					an.showTextAnimation("Max Limit Reached Wait for Restock of " + fishItem.getName() +"!", GameUIManager.screenWidth / 4f, GameUIManager.screenHeight / 2f, GameUIManager.screenHeight / 2f, GameUIManager.screenWidth / 2f, 20, -65536);
					return null;
				}
				if(fishCount==-123)
				{
					if(fishItem !=null)
					{
						tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishItem.getMaxStock());
					}
				} else {
					fishCount--;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
				}
				// The flag for this name is replaced with true so the stock shown elsewhere is
				// refreshed.
				if (StoreController.getInstance().restockRefreshFlagMap.containsKey(fishItem.getName())) {
					//Code for refresh Fish available count on hatcheries.
					StoreController.getInstance().restockRefreshFlagMap.remove(fishItem.getName());
				}
				StoreController.getInstance().restockRefreshFlagMap.put(fishItem.getName(), true);	
				StoreController.getInstance().differenceFromStandardTime=0;
			}
			int xps = fishItem.getFishBuyXPs();
			// The mystery egg attribute is split on "_". Example: "coins_25" gives ["coins",
			// "25"]. Any other shape skips the animations and leaves isCurrencyDeducted false.
			String s[] = TapFishUtil.getSplitedStringwithDelimeter( mysteryEggAttribute, "_");
			if (s != null && s.length == 2) {
				if (s[0].equals("coins")) {
					// Update Flurry with information about purchase
					FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_coins", fishItem.visible_id,
							fishItem.getName(), String.valueOf(fishItem.getCoins()));
					FlurryHandler.logFlurryEventBuyVGCoins(fishItem.visible_id, fishItem.getStoreName(), fishItem.getName(),
							String.valueOf(fishItem.getCoins()));
					// The coins amount comes from the attribute and must be numeric, or
					// NumberFormatException propagates. The bucks branch shows the item's price
					// instead.
					float coins = Float.parseFloat(s[1]);
					// Concatenating a float keeps a decimal. Example: "coins_25" shows "-25.0".
					String value = "-" + coins;
					new TFRewardAnimationHandler().awardAnimation("reward_coin", value, x, y - 10,"coins");
					isCurrencyDeducted = true;
				} else if (s[0].equals("bucks")) {
					// Update Flurry with information about purchase
					FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_bucks", fishItem.visible_id,
							fishItem.getName(), String.valueOf(fishItem.getBucks()));
					FlurryHandler.logFlurryEventBuyVirtualItem(fishItem.visible_id, fishItem.getStoreName(), fishItem.getName(),
							String.valueOf(fishItem.getBucks()));

					float bucks = fishItem.getBucks();
					String value = "-" + bucks;
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", value, x, y - 10,"bucks");
					isCurrencyDeducted = true;
				}

				if(isCurrencyDeducted) {
					new TFRewardAnimationHandler().awardAnimation("xp_star", ""+xps, x, y - 10,"_xp");
				}
			}
		}
		// Runs only for unhatched store purchases not already charged through a mystery egg above,
		// so logging and price animations are never shown twice for one fish.
		if (hatched == false && isBoughtFromStore && !isCurrencyDeducted) {
			//If tool bar is showing close it
			if(TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().isNewToolBarShowing()) {
				TapFishBaseActivity.getActivity().closeNewToolBar();
			}
			if(fishItem != null &&  fishItem.getIsLimitedTimeFish()) {
				//Check For Limit Fish/Egg Restock Time
				tfSharedPrefrerences = TFPreferencesManager.getDefaultSharedPreferences();
				long lastSavedFishEggDropTime=tfSharedPrefrerences.getLong("lastEggDropTime"+fishItem.getName(),-123);
				if(lastSavedFishEggDropTime!=-123)
				{
					float timeRemaining=0;
					long dif=StoreController.getInstance().getRestockTime(fishItem.getName())-lastSavedFishEggDropTime;
					if(dif==0)
					{
						timeRemaining = (fishItem.getReStockIn()*60);
					}
					else
					{
						timeRemaining = (fishItem.getReStockIn()*60)-dif;
					}
					if (timeRemaining<= 0) {
						//new re stocking time for this fish
						tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
						// Only this purchase path records the restock period in restockTimeHashMap
						// when a new window starts.
						StoreController.getInstance().restockTimeHashMap.put(fishItem.getName(), (long)fishItem.getReStockIn());
					}
				}
				else
				{
					//new re stocking time for this fish
					tfSharedPrefrerences.putLong("lastEggDropTime"+fishItem.getName(), GameTimeUtil.getInstance().getCurrentTime());
				}
				//Check for dropping fish
				fishCount= tfSharedPrefrerences.getInteger("fishCount"+fishItem.getName(), -123);
				if (fishCount<=0) {
					fishCount = 0;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
					AnimationsManager an = new AnimationsManager();
					an.showTextAnimation("Max Limit Reached Wait for Restock of " + fishItem.getName() +"!", GameUIManager.screenWidth / 4f, GameUIManager.screenHeight / 2f, GameUIManager.screenWidth / 2f, GameUIManager.screenWidth/2f - 200, 20, -65536);
					return null;
				}
				if(fishCount==-123)
				{
					if(fishItem !=null)
					{
						tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishItem.getMaxStock());
					}
				} else {
					fishCount--;
					tfSharedPrefrerences.putInteger("fishCount"+fishItem.getName(), fishCount);
				}
				if (StoreController.getInstance().restockRefreshFlagMap.containsKey(fishItem.getName())) {
					//Code for refresh Fish available count on Store
					StoreController.getInstance().restockRefreshFlagMap.remove(fishItem.getName());
				}
				StoreController.getInstance().restockRefreshFlagMap.put(fishItem.getName(), true);	
				StoreController.getInstance().differenceFromStandardTime=0;
			}

			// analytics
			int xps = fishItem.getFishBuyXPs();
			float coins = fishItem.getCoins();
			// An item with a coin price of 0 is treated as a bucks purchase.
			if(coins == 0)
			{
				// Update Flurry with information about purchase
				FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_bucks",fishItem.visible_id,fishItem.getName(),String.valueOf(fishItem.getBucks()));
				FlurryHandler.logFlurryEventBuyVirtualItem(fishItem.visible_id,fishItem.getStoreName(),fishItem.getName(),String.valueOf(fishItem.getBucks()));
				if (EventHandler.getInstance() != null) {
					// Only an active event of version 5 is cast to BubbleFishEvent.
					if(isBubbleFish && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
						BubbleFishEvent bev = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
						if(bev != null) {
							IStoreItemModel item = bev.getEventVirtualItem();
							String eventID = item.getId();
							String eventName = item.getName();
							if(eventID != null && eventName != null) {
								FlurryHandler.logFlurryEventBubbleFestivalBuckFish(eventID,eventName,String.valueOf(fishItem.getBucks()),fishItem.visible_id,fishItem.getName());
								// Z fish specific to the bubble event
								int[] ZFishItemId = bev.getFreeFishSpecialItem();
								// The special item id is read as [store, category, virtual item].
								if(fishItem.getStoreVisibleId() == ZFishItemId[0] && fishItem.getCategorVisibleId() == ZFishItemId[1] &&  fishItem.getVirtualItemId() == ZFishItemId[2]) {
									FlurryHandler.logFlurryEventBubbleFestivalAction(eventID, eventName, "2", "BUYS BUBBLE FISH Z");
								}
							}
						}
					}
				}
				float bucks = fishItem.getBucks();
				String value = "-" + bucks;
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", value, x, y - 10,"bucks");
				//Add Info to flurry for promotion item	
				if(fishItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", fishItem.getName(),String.valueOf(fishItem.getBucks()));
				}
			}
			else {
				// Update Flurry with information about purchase
				FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_FishEggs_coins",fishItem.visible_id,fishItem.getName(),String.valueOf(fishItem.getCoins()));
				FlurryHandler.logFlurryEventBuyVGCoins(fishItem.visible_id,fishItem.getStoreName(),fishItem.getName(),String.valueOf(fishItem.getCoins()));
				if (EventHandler.getInstance() != null) {
					if(isBubbleFish && EventHandler.getInstance().getActiveEvent().getEventVersion() == 5) {
						BubbleFishEvent bev = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
						if(bev != null) {
							IStoreItemModel item = bev.getEventVirtualItem();
							String eventID = item.getId();
							String eventName = item.getName();
							if(eventID != null && eventName != null) {
								FlurryHandler.logFlurryEventBubbleFestivalCoinFish(eventID,eventName,String.valueOf(fishItem.getCoins()),fishItem.visible_id,fishItem.getName());
								// Z fish specific to the bubble event
								int[] ZFishItemId = bev.getFreeFishSpecialItem();
								if(fishItem.getStoreVisibleId() == ZFishItemId[0] && fishItem.getCategorVisibleId() == ZFishItemId[1] &&  fishItem.getVirtualItemId() == ZFishItemId[2]) {
									FlurryHandler.logFlurryEventBubbleFestivalAction(eventID, eventName, "2", "BUYS BUBBLE FISH Z");
								}
							}
						}
					}
				}
				String value = "-" + coins;
				new TFRewardAnimationHandler().awardAnimation("reward_coin", value, x, y - 10,"coins");
				//Add Info to flurry for promotion item
				if(fishItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName())) {
					FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", "SuccessfulBuy", fishItem.getName(),String.valueOf(fishItem.getCoins()));
				}
			}
			new TFRewardAnimationHandler().awardAnimation("xp_star", ""+xps, x, y - 10,"_xp");
		}
		// The fish takes this tank's id before any database insert.
		fish.setTankId(tankId);
		boolean isEventoneFish = false;
		if(EventManager.getInstance().getEventTimeRemainingString() != null && EventManager.getInstance().isEventActive())
		{
			EventManager em = EventManager.getInstance();
			StoreVirtualItem vi1 = em.getRawEventDataFish1();
			StoreVirtualItem vi2 = em.getRawEventDataFish2();
			
			// Event fish are matched on a "store-category-item" key, for example "3-7-12". The
			// case-insensitive compare makes no difference for digits.
			String virtualId1 = ""+vi1.getStoreVisibleId()+"-"+vi1.getCategorVisibleId()+"-"+vi1.getVirtualItemId();
			String virtualId2 = ""+vi2.getStoreVisibleId()+"-"+vi2.getCategorVisibleId()+"-"+vi2.getVirtualItemId();
			String virtualId = ""+fishItem.getStoreVisibleId()+"-"+fishItem.getCategorVisibleId()+"-"+fishItem.getVirtualItemId();
			if(virtualId.equalsIgnoreCase(virtualId1) || virtualId.equalsIgnoreCase(virtualId2))
			{
				isEventoneFish = true;
			}
		}
		// Trainable and event fish start as adults, last fed a day ago
		if(fish.isTrainable() || isEventoneFish) { 
			long currentTime = GameTimeUtil.getInstance().getCurrentTime();
			// Adulthood is given in minutes, so it is multiplied by 60 to get seconds. A feed time
			// 86400 seconds back means the fish was last fed one day ago.
			fish.setBirthTime(currentTime - (fish.getVirtualItem().getTimeAdulthood()*60));
			fish.setLastFeedTime(currentTime - 86400);
		}
		
		// Until the tutorial is complete the fish is returned without being inserted into the
		// database.
		if (TutorialController.getInstance().isTutorialComplete()) {
			TapFishDataHelper.getInstance().insertFish(fish);
		}
		
		return fish;
	}
	
	/**
	 * Returns true when the item is neither event fish. For an event fish it returns true unless
	 * both event fish are already present: owned, while the event is enabled, active and has a
	 * remaining-time string; otherwise, in game state.
	 */
	public boolean checkEventFishCondition(StoreVirtualItem fishItem) {
		
		return (!fishItem.equals(EventManager.getInstance().getEventData().getFish1()) 
				&& !fishItem.equals(EventManager.getInstance().getEventData().getFish2())) 
				|| ((EventManager.getInstance().isEventEnable() 
						&& EventManager.getInstance().isEventActive() 
						&& EventManager.getInstance().getEventTimeRemainingString() != null)  
						? (!EventManager.getInstance().haveFirstEventFish() 
								|| !EventManager.getInstance().haveSecondEventFish()) 
								: (!EventManager.getInstance().isFirstEventFishInGameState() 
										|| !EventManager.getInstance().isSecondEventFishInGameState()));
	}
}
