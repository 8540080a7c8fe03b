/*
 * Builds and holds the game's trophy lists from store 13 and the list of breedable fish from store
 * 5, and shares them through one lazily created instance. checkIfTrophyUnlocked checks an acquired
 * item against every listed trophy, records newly unlocked ones in the database, logs a quest
 * action and shows a bubble message. Lookups by id and the two show methods read the same lists.
 * The lists are fixed when built and are only rebuilt through resetTrophies.
 */
package com.zaldano.dreamfishseasons.trophies;

import android.app.Dialog;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.breed.BreedLabTab;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TrophyHandler
{

	public static final int TROPHY_TYPE_EXTENDIBLE 		= 1;
	public static final int TROPHY_TYPE_COLLECTIBLE 	= 2;

	/**
	 * Created on the first getInstance call; the constructor builds the lists right away.
	 */
	private static TrophyHandler instance 				= null;
	/**
	 * Shared across instances and loaded only once by populateBreededStore; later calls keep the
	 * first result.
	 */
	private static StoreModel breededStore				= null;
	
	/**
	 * Trophies whose _trophy_type is Extended, in the sorted store order.
	 */
	private ArrayList<TrophyModel> trophies 			= null;
	/**
	 * Trophies whose _trophy_type is Limited; time-limited ones are included only if they had
	 * started when the list was built.
	 */
	private ArrayList<TrophyModel> collectibles			= null;
	private ArrayList<StoreVirtualItem> fishes			= null;

	/**
	 * Use this instance or trophiesInformation updation globally 
	 */
	private TrophiesInformation trophiesInformation 	= null;
	/**
	 * Stored only for callers; nothing in this class reads it.
	 */
	private int secondSecIndex 							= 0;
	private int limitedCollectionIndex					= 0;

	private TrophyHandler() 
	{
		initializeTrophies();
	}

	/**
	 * Callers that kept the list returned by getTrophies or getCollectibles see it emptied,
	 * because the method clears the old lists before it builds new ones.
	 */
	public void resetTrophies()
	{	
		trophies.clear();
		trophies = null;
		 
		collectibles.clear();
		collectibles = null;
		
	      initializeTrophies();
	}
	
	/**
	 * This method is use for initialize trophies from the Virtual store used for trophies i.e. 13.0.
	 */
	private void initializeTrophies()
	{
				
		// Store 13 holds the trophy definitions; if it is missing, both trophy lists stay empty
		// but the fish list is still built.
		StoreModel store 	= GapiConfig.getInstance().getStoreModel((short)13);
		
		collectibles = new ArrayList<TrophyModel>();
		trophies = new ArrayList<TrophyModel>();
		
		if(store!=null)
		{
			try
			{
				if((store != null) && (store.categoryList != null) && (store.categoryList.size() > 0) && (store.categoryList.get("1") != null))
				{
					// Only category "1" of the trophy store is read.
					StoreCategoryModel vc = store.categoryList.get("1");
					
					if(vc != null)
					{
						HashMap<String, IStoreItemModel> items = vc.items;
						if(items != null)
						{
							// Sorting uses StoreItemModel's natural order, so the list order and
							// the display order follow that comparison and not the map order.
							ArrayList<StoreItemModel> sortedItems = new ArrayList<StoreItemModel>((java.util.Collection) items.values());
							Collections.sort(sortedItems);
							
							int size = sortedItems.size();
							for(int i = 0; i < size; i++)
							{
								StoreVirtualItem s = (StoreVirtualItem)sortedItems.get(i);
								
								if(s != null)
								{
									// Items without _trophy_type are skipped, and so are values
									// other than Limited and Extended.
									String trophyType 	= s.getAttribute("_trophy_type");
									if(trophyType != null)
									{
										TrophyModel t = TrophyModel.buildTrophy(s);
										if(t != null)
										{
											if(trophyType.equals("Limited"))
											{
												if(t.isTimeLimited())
												{
												// The start time is checked only once, when the list
												// is built. For example, with a start time of 100
												// and a current time of 90, the trophy is left out
												// until resetTrophies runs again after time 100.
												if(t.getStartTime() <= GameTimeUtil.getInstance().getCurrentTime())
												{
													collectibles.add(t);
												}
											}
												else
												{
													collectibles.add(t);
												}
										}
											else if(trophyType.equals("Extended"))
											{
												trophies.add(t);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				// An exception stops the loop, but the trophies already added stay in the lists.
				GapiLog.e(TrophyHandler.class.getName(), e);	
			}
		}


		fishes = new ArrayList<StoreVirtualItem>();
		
		try
		{
			// Each category of store 5 is scanned. A fish is kept only if it is not hidden from
			// the store (the attribute is missing or "0"), can be bred, and is not
			// limited-breedable.
			StoreModel store2 = GapiConfig.getInstance().getStoreModel((short)5);
			if(store2 != null && store2.categoryList != null)
			{
				Set<String> catKeySet = store2.categoryList.keySet();
				for (String key : catKeySet)
				{
					StoreCategoryModel cat = store2.categoryList.get(key);
					if(cat != null && cat.items != null)
					{
						Set<String> itemKeySet = cat.items.keySet();
						for (String key2 : itemKeySet) 
						{
							IStoreItemModel model = cat.items.get(key2);
							
							if(model != null && model.isModelPresent())
							{
								StoreVirtualItem vi = (StoreVirtualItem) model.getModel();
								
								String dontShowInStore = vi.getAttribute("_dont_show_in_store");
								if((dontShowInStore == null || dontShowInStore.equalsIgnoreCase("0")) && vi.getCanBreeded() && ! vi.isLimitedBreedable())
								{
									fishes.add(vi);
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e(TrophyHandler.class.getName(), e);
		}
	}

	/**
	 * populate the system store (2.0) which has breeded items.
	 */
	public static void populateBreededStore()
	{
		// Reads the 2.db store file from the app's download/stores folder once and caches the
		// store model.
		if(breededStore == null){
			String destFolder =  "/data/data/" + BaseActivity.getContext().getPackageName()
					+ "/download/stores/";
			StoreDatabaseManager manager = new StoreDatabaseManager("2.db",destFolder);
			breededStore = manager.fetchStoreModelHierarchy();
		}
		
	}
	
	/**
	 * This method will return path of virtual item.	 
	 * @param virtualItem
	 * @param loadProxy this is added to tack care of proxy issue. 
	 * @return
	 */
	public static StoreVirtualItem getVirtualItemPath(StoreVirtualItem virtualItem, boolean loadProxy)
	{

		// If any store lookup fails, the item passed in is returned unchanged and no path is set.
		if(Gapi.getInstance()!=null && Gapi.getInstance().getStoreModelList()!=null && Gapi.getInstance().getStoreModelList().size()>0)
		{
			StoreModel store =  Gapi.getInstance().getStoreModel(virtualItem.getStoreVisibleId());

			if(store!=null && store.categoryList!=null && store.categoryList.size()>0)
			{
				StoreCategoryModel categoryModel =  store.getStoreCatogoryModel(virtualItem.getCategorVisibleId());

				if(categoryModel!=null && categoryModel.items!=null && categoryModel.items.size()>0)
				{
					IStoreItemModel storeItemModel =  categoryModel.getStoreItemModel(virtualItem.getVisible_id());

					if(storeItemModel!=null && storeItemModel.isModelPresent())
					{
						// A present model replaces the passed item, so the method returns the
						// store's own instance.
						virtualItem =  (StoreVirtualItem) storeItemModel.getModel();
					}
					else if(loadProxy && storeItemModel!=null && !storeItemModel.isModelPresent())
					{
						//The store item model is not present so need to fetch from breeded store.
						StoreVirtualItemBreededProxy proxyVirtualItem = (StoreVirtualItemBreededProxy) storeItemModel;

						//the model for this item is not available hence need to find it from breeded combinations.
						ArrayList<StoreItemModel> storeItemModelList = BreedLabTab.getBreededCombination(proxyVirtualItem.getParentX(),proxyVirtualItem.getParentY());

						if(storeItemModelList!=null && !storeItemModelList.isEmpty())
						{
							for(int i=0;i<storeItemModelList.size();i++)
							{
								StoreItemModel itemModel = storeItemModelList.get(i);
								if(itemModel.getVisible_id() == proxyVirtualItem.getVisible_id())
								{
									proxyVirtualItem.setModel(itemModel);
									break;
								}
							}
							// The proxy's model after the loop becomes the result, whether or not
							// a combination matched.
							virtualItem = (StoreVirtualItem)proxyVirtualItem.getModel();
						}
					}


					// Local items keep their paths. For others, the thumb resource id with every
					// '$' removed names a folder under download; for example, an id of "$a$b"
					// gives ".../download/ab".
					if(virtualItem!=null && !virtualItem.isLocal())
					{

						StoreResourceModel resourceModel =  virtualItem.getResourceForType("thumb");

						if(resourceModel!=null)
						{

							String pathofVI = "/data/data/"+"com.zaldano.dreamfishseasons"+"/download/"+resourceModel.getId().replace("$","");

							File file = new File(pathofVI);

							// The paths are set only when that folder exists as a directory;
							// otherwise they stay as they were.
							if(file.exists() && file.isDirectory())
							{
								virtualItem.setPath(pathofVI);
								virtualItem.setThumbnailPath(pathofVI);
							}
						}
					}	

				}
			}
		}
		return virtualItem;		
	}
	/**
	 * This will check trophy unlock with required Item Ids. 
	 * This will decide whether that item should be in the trophy and then check for unlock.
	 * 
	 * @param item
	 * @param checkContainsItem
	 */
	
	public void checkIfTrophyUnlocked(StoreVirtualItem item, boolean checkContainsItem)
	{
		// The map holds at most two entries, one for trophies and one for collections, so at most
		// two bubbles appear per call.
		HashMap<String, String> trophyUnlocked = checkTrophyUnlocked(item, checkContainsItem);
		
		if(trophyUnlocked != null)
		{
			Set<String> trophyUnlockedKeySet = trophyUnlocked.keySet();
			for (String key : trophyUnlockedKeySet) 
			{
				if(key != null)
				{
					String msg = trophyUnlocked.get(key);
					// Messages are dropped without being shown when no activity is available.
					if(TapFishActivity.getActivity() != null)
					{
						TapFishBubblePopupManager.getInstance().show(msg);
					}
				}
			}
		}
	}
		
	/**
	 * Returns a map of the messages to show, empty if nothing unlocked, or null if an exception
	 * was logged.
	 */
	public HashMap<String, String> checkTrophyUnlocked(StoreVirtualItem item, boolean checkContainsItem) 
	{
		try
		{
			boolean trophyUnlocked = false;
			boolean collectibleUnlocked = false;
			HashMap<String, String> trophyUnlockedMsg = new HashMap<String, String>();
			
			/* Extended trophies */
			for(Iterator<TrophyModel> t = trophies.iterator();t.hasNext();)
			{
				TrophyModel nt = t.next();
				// A trophy qualifies when it contains the item, or checkContainsItem is true, and
				// it is unlocked, not expired, not claimed, not already marked, and not yet
				// prompted. Marking and prompting below keep it from qualifying again.
				if(! ((nt.doesContainsItem(item) || checkContainsItem) && !nt.isMarkedAsUnlocked() && !nt.isExpired()
						&& !nt.isClaimed() && nt.isUnlocked() && !nt.getIsPrompted()))
				{
					continue;				
				}

				// The database record is inserted before the flags are set, so later
				// doesRecordExist checks find it.
				if(!nt.doesRecordExist())
				{					
					TapFishDataHelper.getInstance().insertTrophy(nt.getVisibleId());
				}
				nt.setIsPrompted(true);
				nt.setMarkedAsUnlocked(true);
				
				trophyUnlocked = true;
				
				String trophyId = String.valueOf(nt.getVisibleId());
				// A quest action is logged for each trophy that newly unlocks, while the message
				// is added only once for all of them.
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCompleteTrophy,trophyId);
				
				
			}
			if(trophyUnlocked)
			{
				trophyUnlockedMsg.put("Trophy", "Congratulations! You have unlocked a new trophy.");
			}
			
			/* Limited collectibles */
			for(Iterator<TrophyModel> t = collectibles.iterator();t.hasNext();)
			{
				TrophyModel nt = t.next();
				if(! ((nt.doesContainsItem(item) || checkContainsItem) && !nt.isMarkedAsUnlocked() && !nt.isExpired()
						&& !nt.isClaimed() && nt.isUnlocked() && !nt.getIsPrompted()))
				{
					continue;				
				}

				if(!nt.doesRecordExist())
				{					
					TapFishDataHelper.getInstance().insertTrophy(nt.getVisibleId());
				}

				nt.setIsPrompted(true);
				nt.setMarkedAsUnlocked(true);

				collectibleUnlocked = true;
				
				String trophyId = String.valueOf(nt.getVisibleId());
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeCompleteTrophy,trophyId);
				
			}
			
			if(collectibleUnlocked)
			{
				trophyUnlockedMsg.put("Collection", "Congratulations! You have completed a new Collection.");
			}

			return trophyUnlockedMsg;
		}
		catch(Exception e)
		{
			GapiLog.e("TrophyHandler",e);
		}
		// Any exception logged above leads here, and a checkIfTrophyUnlocked call then shows
		// nothing.
		return null;
	}

	/**
	 * Only the first entry with a matching id decides the result, and trophies are searched before
	 * collectibles. It is true when the entry is not expired and any of the four completion flags
	 * is set; an unknown id gives false.
	 */
	public boolean isTrophyCompletedWithId(String trId) {
		for(Iterator<TrophyModel> t = trophies.iterator();t.hasNext();)
		{
			TrophyModel nt = t.next();
			if(!nt.getVisibleId().equals(trId))
			{
				continue;
			}

			return !nt.isExpired() && (nt.isMarkedAsUnlocked() || nt.isClaimed() || nt.isClaimedDB()
					|| nt.isUnlocked());
		}

		for(Iterator<TrophyModel> t = collectibles.iterator();t.hasNext();)
		{
			TrophyModel nt = t.next();
			if(!nt.getVisibleId().equals(trId))
			{
				continue;
			}

			return !nt.isExpired() && (nt.isMarkedAsUnlocked() || nt.isClaimed() || nt.isClaimedDB()
					|| nt.isUnlocked());
		}

		return false;
	}

	/**
	 * Returns the first match, searching trophies and then collectibles, or null if no trophy has
	 * this id.
	 */
	public TrophyModel getTrophy(String trId) {
		for(Iterator<TrophyModel> t = trophies.iterator();t.hasNext();)
		{
			TrophyModel nt = t.next();
			if(!nt.getVisibleId().equals(trId))
			{
				continue;
			}
			
			return nt;
		}
		for(Iterator<TrophyModel> t = collectibles.iterator();t.hasNext();)
		{
			TrophyModel nt = t.next();
			if(!nt.getVisibleId().equals(trId))
			{
				continue;
			}
			
			return nt;
		}
		
		return null;
	}
	
	/**
	 * A new CollectibleView is built on each call, and the shared popup view and dialog are passed
	 * to it.
	 */
	public void showLimitedCollectibles(View mainView,Dialog trophyPopUp)
	{
		CollectibleView cv = new CollectibleView();
		cv.show(collectibles, mainView, trophyPopUp);
	}

	public void showExtendibles(View mainView,Dialog trophyPopUp)
	{
		TrophyView tv = new TrophyView();
		tv.show(trophies, fishes, mainView, trophyPopUp);
	}
		
	/**
	 * Synchronized so that concurrent first calls create only one handler and build the lists
	 * once.
	 */
	public static synchronized TrophyHandler getInstance()
	{
		if (instance == null)
		{
			instance = new TrophyHandler();
		}
		return instance;
	}

	/**
	 * @return the trophies
	 */
	public ArrayList<TrophyModel> getTrophies()
	{
		// Returns the live list, not a copy; resetTrophies clears this same object.
		return trophies;
	}

	/**
	 * @return the collectibles
	 */
	public ArrayList<TrophyModel> getCollectibles()
	{
		return collectibles;
	}
	/**
	 * This will return trophiesInformation and if not already initialized then initialize it first and return.
	 * @return
	 */
	public TrophiesInformation getTrophiesInformation() 
	{
		// Created on first access; setTrophiesInformation can replace it, and passing null makes
		// the next get create a new empty one.
		if(trophiesInformation == null)
		{
			trophiesInformation = new TrophiesInformation();
		}
		return trophiesInformation;
	}
	/**
	 * @param trophiesInformation the trophiesInformation to set
	 */
	public void setTrophiesInformation(TrophiesInformation trophiesInformation) 
	{
		this.trophiesInformation = trophiesInformation;
	}

	/**
	 * @param secondSecIndex the secondSecIndex to set
	 */
	public void setSecondSecIndex(int secondSecIndex) 
	{
		this.secondSecIndex = secondSecIndex;
	}

	/**
	 * @return the secondSecIndex
	 */
	public int getSecondSecIndex() 
	{
		return secondSecIndex;
	}

	public int getLimitedCollectionIndex() 
	{
		return limitedCollectionIndex;
	}

	public void setLimitedCollectionIndex(int limitedCollectionIndex) 
	{
		this.limitedCollectionIndex = limitedCollectionIndex;
	}

}
