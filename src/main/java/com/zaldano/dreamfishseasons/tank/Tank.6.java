package com.zaldano.dreamfishseasons.tank;

import android.graphics.Color;
import android.graphics.Point;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventGiftRewardsTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Tank
{

	protected int tankId = 0;
	protected int trainingFishCounter = 0;
	protected TextureManager textureManager = null;
	private boolean isFoodBrickExists = false;
	private FoodBrick foodBrick = null;
	private Layer gameLayer = null;
	private Layer foodBrickLayer = null;
	private Layer fishLayer = null;
	private Layer clamLayer = null;
	private int plantCount = 0;
	protected int decorationCount = 0;
	public ArrayList<StoreVirtualItem> fishTypes = null;
	public ArrayList<StoreVirtualItem> plantTypes = null;
	public ArrayList<StoreVirtualItem> decorationTypes = null;
	protected int maxZIndex = 0;

	private boolean isfreeClamDroped = false;//flag to know whether second clam drop will be free or not
	private long freeClamStartTime = 0;//time of the last clam removal
	
	/**
	 * Orders plants and decorations by ascending z-index. Every sprite it sees must be a Plant or
	 * a Decoration, because anything that is not a Plant is cast to Decoration.
	 */
	private class Comparetor implements Comparator<Sprite>
	{

		@Override
		public int compare(Sprite sprite1, Sprite sprite2)
		{
			Integer zIndex1, zIndex2;
			if (sprite1 instanceof Plant)
			{
				zIndex1 = ((Plant) sprite1).getZIndex();
			}
			else
			{
				zIndex1 = ((Decoration) sprite1).getZIndex();
			}

			if (sprite2 instanceof Plant)
			{
				zIndex2 = ((Plant) sprite2).getZIndex();
			}
			else
			{
				zIndex2 = ((Decoration) sprite2).getZIndex();
			}
			return zIndex1.compareTo(zIndex2);
		}

	}

	// fishes are excluded in this list
	protected ArrayList<Sprite> decorationsAndPlantsList = new ArrayList<Sprite>();

	private boolean dropTutorialClam; // true until the tutorial clam is dropped

	/**
	 * Adds a clam into tank.
	 * 
	 * @param virtualItem clam item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param isFree whether the clam is free
	 * @return clam added to tank
	 */
	public TFClam addClam(StoreVirtualItem virtualItem, int xPosition, int yPosition, boolean isFree)
	{
		if (virtualItem == null)
		{
			return null;
		}
		else
		{
			TFClam clam = null;
			Point position = new Point();
			position.x = xPosition;
			position.y = yPosition;
			// Clams are only placed for event version 4. In every other case, and when no event is
			// active, this returns null.
			if (EventHandler.getInstance().getEventVersion() == 4)
			{
				DeepDiveEvent event = (DeepDiveEvent) DeepDiveEventHandler.getInstance().getActiveEvent();
				if (event != null)
				{
					ArrayList<TFClam> currentClams = event.getCurrentClams();
					HashMap<String, SpecialItem> currentSpecialClamItems = event.getSpecialItem();
					// This is true when the tank already holds maxStock clams or more. For
					// example, with maxStock 3 it triggers at 3 clams. If the item is not a
					// special clam, it returns null without any message.
					if (currentClams.size() > event.getMaxStock() - 1)
					{
						if (currentSpecialClamItems.containsKey(virtualItem.getName()))
						{
							new AnimationsManager().showTextAnimation("Max Limit Reached Wait for Restock!", position.x, position.y,
									position.x, position.y - 50, 20, Color.RED);
						}
					}
					else
					{
						SpecialItem item = currentSpecialClamItems.get(virtualItem.getName());
						if (item != null)
						{
							boolean showRestockmessage = false;
							// When the free-drop flag is set, the stock check is skipped, and
							// later the stored count is not decremented and no refund row is
							// written.
							if (!isfreeClamDroped)
							{
								TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
								// -123 marks a value that has never been stored. The first call
								// seeds the count with the item's full max stock.
								long lastClamdroptime = preferences.getLong("lastClamDropTime" + virtualItem.getName(), -123);
								int clamCount = preferences.getInteger("clamCount" + virtualItem.getName(), -123);
								if (clamCount == -123)
								{
									// means default is case
									preferences.putInteger("clamCount" + virtualItem.getName(), item.getMaxStock());
									clamCount = item.getMaxStock();
								}
								long timeDiffMili = GameTimeUtil.getInstance().getCurrentTime() - lastClamdroptime;
								int imteForRestock = 0;
								if (lastClamdroptime != -1)
								{
									// This is the number of whole restock periods since the last
									// drop, measured in the units of getCurrentTime. For example,
									// with reStockIn 5 a period is 300. A gap of 900 gives 3
									// restocks.
									imteForRestock = (int) (timeDiffMili / (item.getReStockIn() * 60));
								}
								if (imteForRestock > 0)
								{
									// The count is raised by the restocks but capped at maxStock.
									// For example, a count of 1 plus 3 restocks with maxStock 3
									// stores 3, not 4.
									if (imteForRestock + clamCount < item.getMaxStock())
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), imteForRestock + clamCount);
										clamCount = clamCount + imteForRestock;
									}
									else
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), item.getMaxStock());
										clamCount = item.getMaxStock();
									}
								}

								// With no stock left, the drop is refused and this returns null.
								if (clamCount <= 0)
								{
									new AnimationsManager().showTextAnimation("Max Limit Reached Wait for Restock of " + virtualItem.getName() + "!", position.x, position.y,
											position.x, position.y - 50, 20, Color.RED);
									showRestockmessage = true;
									isfreeClamDroped = false;
								}
							}
							if (!showRestockmessage)
							{
								clam = new TFClam(virtualItem, position.x, position.y, 0, true,isFree);
								clam.setTankId(tankId);
								clam.setNormalBitmap();
								clam.setPercentageForTicket((int) item.getPercentageForOpen());
								// The tutorial clam is forced to 100 percent and shows the open-me
								// popup. The flag is cleared, so this happens only once.
								if (dropTutorialClam)
								{
									clam.setPercentageForTicket(100);
									clam.setShowOpenMePopUp(1);
									dropTutorialClam = false;
								}
								clamLayer.add(clam);
								// This guard keeps the same clam from being listed twice in the
								// event's current clams.
								if (!currentClams.contains(clam))
								{
									currentClams.add(clam);
								}
								TapFishDataHelper.getInstance().insertClam(clam);
								if (!isfreeClamDroped)
								{
									// The refund row is keyed by the primary key, so it must come
									// after insertClam has stored the clam.
									addUnusedTicketsRewards(virtualItem, clam.getPrimaryKey());
									SpecialItem originalItem = event.getSpecialItem().get(virtualItem.getName());
									TFSharedPreferences preferences = TFPreferencesManager.getDefaultSharedPreferences();
									
									long lastClamdroptime = preferences.getLong("lastClamDropTime" + virtualItem.getName(), -123);
									// The last drop time only moves forward once the restock
									// period has run out (remainingTime <= 0). Drops made inside a
									// period therefore do not restart the restock timer. The first
									// drop ever simply records the current time.
									if (lastClamdroptime != -123)
									{
										long nextRestockTime = StoreController.getInstance().getRestockTime(virtualItem.getName());
										long diff = nextRestockTime - lastClamdroptime;
										float remainingTime = 0;
										if (diff == 0)
										{
											remainingTime = originalItem.getReStockIn() * 60;
										}
										else
										{
											remainingTime = originalItem.getReStockIn() * 60 - diff;
										}
										if (remainingTime <= 0)//means need to udpate the lastclamtime
										{
											preferences.putLong("lastClamDropTime" + virtualItem.getName(), GameTimeUtil
													.getInstance().getCurrentTime());
										}
									}
									else
									{
										preferences.putLong("lastClamDropTime" + virtualItem.getName(), GameTimeUtil.getInstance()
												.getCurrentTime());
									}

									// decrease clamcount by 1
									int clamCount = preferences.getInteger("clamCount" + virtualItem.getName(), -123);
									// If no count is stored yet, it is seeded with full stock
									// instead of being decremented.
									if (clamCount == -123)
									{
										// means default is case
										preferences.putInteger("clamCount" + virtualItem.getName(), originalItem.getMaxStock());
									}
									else
									{
										preferences.putInteger("clamCount" + virtualItem.getName(), clamCount - 1);

									}

									// Either branch leaves the item's flag set to true.
									if (StoreController.getInstance().restockRefreshFlagMap.containsKey(virtualItem.getName()))
									{
										StoreController.getInstance().restockRefreshFlagMap.remove(virtualItem.getName());
										StoreController.getInstance().restockRefreshFlagMap.put(virtualItem.getName(), true);
									}
									else
									{
										StoreController.getInstance().restockRefreshFlagMap.put(virtualItem.getName(), true);
									}
								}
								else
								{
									// A free drop uses up the flag, so the next drop is charged
									// again.
									isfreeClamDroped = false;
								}
									
							}

						}
					}
				}

			}

			return clam;
		}
	}
	
	/**
	 * used to add the refunded coins or bucks of unused clams to special clams table so that later these coins or bucks can be redeemed
	 * @param clamVitem
	 * @param clamPK
	 */
	public void addUnusedTicketsRewards(StoreVirtualItem clamVitem,int clamPK)
	{
		//add non used tickets rewards to db for later use
		EventHandler eventHandlerInstance = EventHandler.getInstance();
		if(eventHandlerInstance!=null)
		{
			EventState eventStateObj = EventHandler.getInstance().getCurrentEventState();
			if(eventStateObj!=null)
			{
				EventGiftRewardsTable deepDiveDb = (EventGiftRewardsTable) eventStateObj.getStateTable("event_unused_rewards_table");
				
				//to get bucks or coins of the same item on which tickets is purchased
				String colname="";
				int rewardAmount = 0;
				// The refund uses bucks when the item costs any bucks, and coins otherwise.
				if (clamVitem.getBucks() > 0)
				{
					rewardAmount = (int) clamVitem.getBucks();
					colname = "bucks"+"refunded";
				}
				else
				{
					rewardAmount  = (int) clamVitem.getCoins();
					colname = "coins"+"refunded";
				}
				
				// The refund key joins the column name, the amount, the clam name and the event
				// item name. For example, a clam costing 5 bucks gives "bucksrefunded5" followed
				// by both names.
				String refundType = colname+Integer.toString(rewardAmount)+clamVitem.getName()+EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName();

				EventGiftRewardsTable.EventGiftRewardsTuple deepDiveTupple = new EventGiftRewardsTable.EventGiftRewardsTuple(clamPK,rewardAmount,refundType,-1,-1,clamVitem.getVirtualItemId(),EventHandler.getInstance().getActiveEvent().getEventVirtualItem().getName(),clamVitem.getName());
				
				// The row is only stored and the event state saved when the unused-rewards table
				// exists.
				if (deepDiveDb != null)
				{
					deepDiveDb.add(deepDiveTupple);
					eventHandlerInstance.updateEventState(eventStateObj);
				}
			}
		}
	}

	/**
	 * remove clam from tank
	 */
	public boolean removeClamFromTank(TFClam clam)
	{
		boolean removed = false;
		if (EventHandler.getInstance() != null)
		{
			if (EventHandler.getInstance().getEventVersion() == 4)
			{
				DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				if (event != null)
				{
					ArrayList<TFClam> clams = event.getCurrentClams();
					if (clams != null)
					{
						clams.remove(clam);
						clamLayer.remove(clam);
						clam.onDestroy();
						removed = true;
						// The removal time is kept in freeClamStartTime. The first row of the
						// event statistics table also gets it as its clam drop time.
						freeClamStartTime = GameTimeUtil.getInstance().getCurrentTime();
						//updating the event statistics table also
						EventState eventStateObj = EventHandler.getInstance().getCurrentEventState();
						if(eventStateObj!=null)
						{
							EventStatistics eventStateTable = (EventStatistics) eventStateObj.getStateTable("event_statistics");
							if (!eventStateTable.isEmpty())
							{
								EventStatistics.EventStatisticsTuple eventTuple = eventStateTable.get(0);
								if (eventTuple != null)
								{
									eventTuple.setClamDropTime(GameTimeUtil.getInstance().getCurrentTime());
								}

							}
						}
					}
				}

			}

		}
		return removed;

	}

	/**
	 * Adds a plant into tank.
	 * 
	 * @param itemData plant item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return plant added to tank
	 */
	public Plant addPlant(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		if (plantTypes.size() >= 13 && !plantTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_plant_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (!plantTypes.contains(itemData))
			{
				plantTypes.add(itemData);
			}
			// The z-index is taken from the tank TankManager reports as current, which bumps that
			// tank's counter.
			Plant plant = new Plant(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex());
			plant.setTankId(tankId);
			plant.setSelected(selected);
			plantCount++;

			// to add plant to db
			TapFishDataHelper.getInstance().insertPlant(plant);
			return plant;
		}
	}


	/**
	 * Adds a decoration into tank.
	 * 
	 * @param itemData decoration item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return decoration added to tank
	 */
	public Decoration addDecoration(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		if (decorationTypes != null && decorationTypes.size() >= 12 && !decorationTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_decoration_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (decorationTypes != null && !decorationTypes.contains(itemData))
			{
				decorationTypes.add(itemData);
			}

			Decoration deco = new Decoration(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(), false);
			deco.setTankId(tankId);
			deco.setSelected(selected);
			decorationCount++;

			// to add decoration to db
			TapFishDataHelper.getInstance().insertDecoration(deco);
			return deco;
		}
	}

	/**
	 * Adds a free decoration into tank. NOTE: No difference between addDecoration and addFreeDecoration
	 * except with the usage of #setIsPreAded field... 
	 * 
	 * @param itemData free decoration item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @param selected whether this item is selected
	 * @return decoration added to tank
	 */
	public Decoration addFreeDecoration(StoreVirtualItem itemData, int xPosition, int yPosition, boolean selected)
	{
		if (decorationTypes != null && decorationTypes.size() >= 12 && !decorationTypes.contains(itemData))
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("maximum_distinct_decoration_message"), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, GameUIManager.screenWidth / 2, (GameUIManager.screenHeight / 2) - 50, 20, Color.RED);
			return null;
		}
		else
		{
			if (decorationTypes != null && !decorationTypes.contains(itemData))
			{
				decorationTypes.add(itemData);
			}

			Decoration deco = new Decoration(itemData, xPosition, yPosition, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(), false);
			deco.setTankId(tankId);
			deco.setIsPreAded(1);
			deco.setSelected(selected);
			decorationCount++;

			// to add decoration to db
			TapFishDataHelper.getInstance().insertDecoration(deco);
			return deco;
		}
	}


	/**
	 * Adds food brick to tank.
	 * 
	 * @param itemData food brick item
	 * @param xPosition position in x-axis
	 * @param yPosition position in y-axis
	 * @return food brick added to the tank
	 */
	public FoodBrick addFoodBrick(StoreVirtualItem itemData, int xPosition, int yPosition)
	{
		Point position = new Point();
		position.x = xPosition;
		position.y = yPosition;

		FoodBrick foodBrick = null;
		// check whether food brick in the tank or not.. if present reject it
		if (isFoodBrickExists)
		{
			new AnimationsManager().showTextAnimation(GapiConfig.getInstance().getMsgById("foodbrick_exists"), position.x, position.y, position.x, position.y - 50, 20, Color.RED);
		}
		else
		{
			foodBrick = new FoodBrick(itemData, position.x, position.y);
			foodBrick.setTankId(tankId);
			foodBrick.setSelected(false);

			foodBrickLayer.add(foodBrick);
			this.foodBrick = foodBrick;
			isFoodBrickExists = true;
			// Hungry fish are fed as soon as the brick is placed, before it is stored.
			fedAllHungryFishOnFoodBrick();

			// to add food brick to db
			TapFishDataHelper.getInstance().insertFoodBrick(foodBrick);
		}

		return foodBrick;
	}

	/**
	 * Adds food brick to the center of the tank.
	 * 
	 * @param itemData food brick item
	 * @return food brick added to the tank
	 */
	public FoodBrick addFoodBrick(StoreVirtualItem itemData)
	{
		return addFoodBrick(itemData, (int) GameUIManager.screenWidth / 2, (int) GameUIManager.screenHeight / 2);
	}


	/**
	 * Checks whether food brick exists or not
	 * 
	 * @return true if food brick exists
	 */
	public boolean isFoodBrickExists()
	{
		return isFoodBrickExists;
	}

	/**
	 * Returns the food brick placed in the tank, if any
	 * 
	 * @return existing food brick
	 */
	public FoodBrick getExistingFoodBrick()
	{
		return isFoodBrickExists ? foodBrick : null;
	}

	/**
	 * Returns the remaining time of brick for making fishes hungry
	 * 
	 * @return remaining time
	 */
	public long getFoodBrickRemainingTime()
	{
		// This is 0 when no brick has been placed.
		long remainingTime = 0;

		if (foodBrick != null)
		{
			remainingTime = foodBrick.getRemainingTime();
		}

		return remainingTime;
	}

	/**
	 * Remove fish type from tank.
	 * 
	 * @param itemData fish type item
	 */
	public void removeFishTypeFromTank(StoreVirtualItem itemData)
	{
		fishTypes.remove(itemData);
		// The trainable counter is decremented for every trainable type passed in.
		if (TapFishUtil.isTrainable(itemData))
		{
			//decrement the count of no of trainable fishes of this tank.
			-- trainingFishCounter;
		}
	}

	/**
	 * Remove decoration type from tank.
	 * 
	 * @param itemData decoration type item
	 */
	public void removeDecorationTypeFromTank(StoreVirtualItem itemData)
	{
		decorationTypes.remove(itemData);
	}

	/**
	 * Remove plant type from tank.
	 * 
	 * @param itemData plant type item
	 */
	public void removePlantTypeFromTank(StoreVirtualItem itemData)
	{
		plantTypes.remove(itemData);
	}

	/**
	 * Gets the existing decorations in the tank of type itemData
	 * @param itemData decoration type item
	 * @return number of decorations of type itemData
	 */
	public int getExistingDecorationCount(StoreVirtualItem itemData)
	{
		int decorationCount = 0;
		for (GameHandler handler : gameLayer.getChildren())
		{
			if (handler instanceof Decoration)
			{
				Decoration dec = (Decoration) handler;
				if (dec.getVirtualItem() == itemData)
				{
					decorationCount++;
				}
			}
		}

		return decorationCount;
	}

	/**
	 * Gets the existing plants in the tank of type itemData
	 * @param itemData plant type item
	 * @return number of plants of type itemData
	 */
	public int getExistingPlantCount(StoreVirtualItem itemData)
	{
		int plantTypeCount = 0;
		for (GameHandler handler : gameLayer.getChildren())
		{
			if (handler instanceof Plant)
			{
				Plant dec = (Plant) handler;
				if (dec.getVirtualItem() == itemData)
				{
					plantTypeCount++;
				}
			}
		}

		return plantTypeCount;
	}

	/**
	 * Gets the existing food brick in the tank of type itemData
	 * @param itemData food brick type item
	 * @return number of food bricks of type itemData
	 */
	public int getExistingFoodBrickCount(StoreVirtualItem itemData)
	{
		int foodBrickCount = 0;
		for (GameHandler handler : foodBrickLayer.getChildren())
		{
			if (handler instanceof FoodBrick)
			{
				FoodBrick dec = (FoodBrick) handler;
				if (dec.getVirtualItem() == itemData)
				{
					foodBrickCount++;
				}
			}
		}

		return foodBrickCount;
	}

	/**
	 * Gets the existing fishes in the tank of type itemData
	 * @param itemData fish type
	 * @return number of fish of type itemData
	 */
	public int getExistingFishCount(StoreVirtualItem itemData)
	{
		int plantTypeCount = 0;
		for (GameHandler handler : fishLayer.getChildren())
		{
			if (handler instanceof Fish)
			{
				Fish fish = (Fish) handler;
				if (fish.getVirtualItem() == itemData)
				{
					plantTypeCount++;
				}
			}
		}
		return plantTypeCount;
	}


	/**
	 * Loads food bricks, fishes, decorations and plants from database
	 */
	private void loadItemsFromDatabase()
	{
		decorationsAndPlantsList = null;
		decorationsAndPlantsList = new ArrayList<Sprite>();
		addFoodBricks();

		addFishes();
		addDecorations();
		addPlants();

		createZIndexOnAlreadyAddedItems();
		sortAndAddToGameLayer();

	}

	/**
	 * Called when the max z-index is 0 i.e for already added decorations and plants, to give them z-indexes in order
	 * and store them in the database
	 */
	protected void createZIndexOnAlreadyAddedItems()
	{
		if (maxZIndex == 0 && decorationsAndPlantsList.size() > 0)
		{
			com.zaldano.dreamfishseasons.common.Comparetor comparetor = new com.zaldano.dreamfishseasons.common.Comparetor();
			Collections.sort(decorationsAndPlantsList, comparetor);

			int maxIndex = 0;
			for (Sprite handler : decorationsAndPlantsList)
			{
				if (handler instanceof Decoration)
				{
					Decoration dec = (Decoration) handler;
					dec.setZIndex(++maxIndex);
					// setting zindex to db
					TapFishDataHelper.getInstance().updateDecoration(dec);
				}
				else if (handler instanceof Plant)
				{
					Plant plant = (Plant) handler;
					plant.setZIndex(++maxIndex);
					// setting zindex to db
					TapFishDataHelper.getInstance().updatePlant(plant);
				}
			}
			// update tank
			maxZIndex = maxIndex;
			TapFishDataHelper.getInstance().updateTank(this);
		}
	}

	/**
	 * Sorts the decorations and plants by z-index and adds them to the game layer
	 */
	public void sortAndAddToGameLayer()
	{
		Comparator<Sprite> comparetor = new Comparetor();
		Collections.sort(decorationsAndPlantsList, comparetor);

		for (Sprite handler : decorationsAndPlantsList)
		{
			gameLayer.add(handler);
		}
	}

	/**
	 * Adds decorations which are already placed
	 */
	protected void addDecorations()
	{
		// The count and the type list are reset, so they reflect only what this load accepts.
		decorationCount = 0;
		decorationTypes.clear();
		ArrayList<DecorationDB> decDBList = TapFishDataHelper.getInstance().getDecorations(this.tankId);

		if (decDBList != null && decDBList.size() != 0)
		{
			for (DecorationDB decoration : decDBList)
			{
				
				StoreVirtualItem decorationItem = TapFishUtil.getVirtualItem(decoration.getStoreID(),decoration.getCategoryID(),decoration.getVirtualItemID());
				// Items whose virtual item cannot be found, or whose bitmaps are missing, are
				// skipped entirely.
				if (decorationItem == null||!textureManager.isAllBitmapsExists(decorationItem, "2", "selected"))//skip items that are missing or whose bitmaps are not available
				{
					continue;
				}
				// Once 12 distinct types are loaded, decorations of any further type are dropped,
				// matching the limit in addDecoration.
				if (decorationTypes.size() >= 12 && !decorationTypes.contains(decorationItem))
				{
					continue;
				}
				if (!decorationTypes.contains(decorationItem))
				{
					decorationTypes.add(decorationItem);
				}
				Decoration deco = null;
				// Showerable items produce no Decoration here, so they are neither listed nor
				// counted.
				if (!decorationItem.isShowerable())
				{
					deco = new Decoration(decorationItem, decoration.getPositionX(), decoration.getPositionY(), decoration.getZIndex(), false);
				}
				if (deco != null)
				{
					deco.setDirection(decoration.getDirection());
					deco.setPrimaryKey(decoration.getPrimaryKey());
					deco.setTankId(tankId);
					deco.setNormalBitmap();
					deco.getName().equalsIgnoreCase("thermostat");
					// this means data of decoration outofbound is wrong so move it to center
					if (TapFishUtil.parseBoolean((String) GapiConfig.getInstance().responseObject.getCustomAttributesMap()
							.get("move_to_center")))
					{
						if ((deco.getX() > GameUIManager.screenWidth || deco.getY() > GameUIManager.screenHeight))
						{
							deco.setPosition(GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2);
						}
					}
					decorationsAndPlantsList.add(deco);

					decorationCount++;
				}
			}
			decDBList.clear();
		}
	}

}
