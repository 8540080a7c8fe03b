/*
 * Loads a folklore tank's fish and decorations from the database and turns stored type codes into
 * dancing fish, dress pieces or jigsaw puzzle pieces. addFishes and addDecorations rebuild state
 * shared with the base Tank class: fishTypes, decorationTypes, decorationsAndPlantsList,
 * decorationCount and maxZIndex. The add...ForPreAction methods and addThisFishInTank only build
 * an object and insert it; they add nothing to those lists. Jigsaw pieces are also registered with
 * the quest handler's mini game, so that game must be a jigsaw puzzle whenever such pieces are
 * loaded. Touches that disperse fish are also passed to a running find-dress mini game.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Point;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.Comparetor;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFish;
import com.zaldano.dreamfishseasons.folklore.event.findfish.FolkloreFishDB;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.folklore.minigame.FindDressGame;
import com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle.JigsawPuzzleMiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle.JigsawPuzzlePiece;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;

public class FolkloreTank extends Tank {

	public FolkloreTank(String tankId, StoreVirtualItem tankVirtualItem, int initialZIndex) {
		super(tankId, tankVirtualItem, initialZIndex);
	}

	/**
	 * Rebuilds the fish from the stored rows for tankId. fishTypes is reused and cleared first, so
	 * repeated loads do not pile up types. With no stored fish, it returns right after the reset.
	 */
	@Override
	protected void addFishes() {
		// add existing fishes by adding fish in the list
		if (fishTypes != null) {
			fishTypes.clear();
		} else {
			fishTypes = new ArrayList<StoreVirtualItem>();
		}
		isAlgaeEaterExists = false;
		ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(tankId);
		if (fishes == null || fishes.size() == 0)
			return;
		for (FishDB fishDb : fishes) {
			// The key joins storeID, categoryID and virtualItemID with underscores; store 2,
			// category 5 and item 17 give "2_5_17".
			String fishId = fishDb.storeID + "_" + fishDb.categoryID + "_" + fishDb.virtualItemID;
			StoreVirtualItem fishVirtualItem = TapFishUtil.getVirtualItem(fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID, true);

			// Fish whose item is unknown, or which lack any of the "1", "2", "3" and "selected"
			// bitmaps, are left out. Once fishTypes holds MAXIMUM_DISTINCT_FISH types, only fish
			// of a type already in it are loaded.
			if (fishVirtualItem != null && textureManager.isAllBitmapsExists(fishVirtualItem, "1", "2", "3", "selected")) {
				if (fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH) {
					if (!fishTypes.contains(fishVirtualItem)) {
						continue;// do not add this too.
					}
				}
				Point position = getRandomStartPoint();
				Fish fish = null;

				// Every row must be a FolkloreFishDB for these casts to succeed. isDancingFish
				// picks the class: 1 gives DancingFish, 2 gives DancingPartnerFish, and any other
				// value gives a plain FolkloreFish.
				if (((FolkloreFishDB) fishDb).isDancingFish == 1) {
					fish = new DancingFish(fishVirtualItem, position.x, position.y, true, fishId,
							((FolkloreFishDB) fishDb).isDummyFish, false);
				}else if(((FolkloreFishDB) fishDb).isDancingFish == 2){
					fish = new DancingPartnerFish(fishVirtualItem, position.x, position.y, true,
							fishId, ((FolkloreFishDB) fishDb).isDummyFish,
							((FolkloreFishDB) fishDb).isDancingFish, false);
				}
				else {
					fish = new FolkloreFish(fishVirtualItem, position.x, position.y, true, fishId,
							((FolkloreFishDB) fishDb).isDummyFish, ((FolkloreFishDB) fishDb).isDancingFish,
							false);
				}

				addFish(fishDb, fish, position, fishVirtualItem);
			}
		}
		// Empties the list returned by the data helper once every row has been read.
		fishes.clear();
	}

	/**
	 * Creates a dress piece decoration for this tank and inserts it into the
	 * database.
	 * 
	 * @return result of the database insert
	 */
	public boolean addDressPieceForPreAction(StoreVirtualItem decorationItem, int x1, int y1, int x2, int y2, boolean isSelected, int zIndex, int isPreAdded) {
		// Only builds and persists the piece; it is neither added to decorationsAndPlantsList nor
		// counted in decorationCount.
		FolkloreDressPiece decoration = new FolkloreDressPiece(decorationItem, x1, y1, x2, y2, zIndex);
		decoration.setTankId(tankId);
		decoration.setIsPreAded(isPreAdded);
		decoration.setSelected(isSelected);
		return TapFishDataHelper.getInstance().insertDecoration(decoration);
	}
	
	/**
	 * Creates a jigsaw puzzle piece for this tank at the next z-index of the
	 * current tank and inserts it into the database.
	 * 
	 * @return result of the database insert
	 */
	public boolean addJigsawPieceForPreAction(StoreVirtualItem decorationItem, int x1, int y1, boolean isSelected, Point gridPoint, int isPreAdded) {
		// The z-index is taken from TankManager's current tank, which is then incremented, and
		// that tank may differ from this one. The same grid point is passed for both grid
		// arguments. Like the dress piece, this piece is only inserted and not added to the sprite
		// list.
		JigsawPuzzlePiece decoration = new JigsawPuzzlePiece(decorationItem, x1, y1,
				TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(), gridPoint, gridPoint);
		decoration.setTankId(tankId);
		decoration.setIsPreAded(isPreAdded);
		decoration.setSelected(isSelected);
		return TapFishDataHelper.getInstance().insertDecoration(decoration);
	}

	/**
	 * This is method is called when we want to add a fish in current tank. And
	 * selling fish does not make any role in this.
	 * 
	 * @param virtualItem
	 *            virtualitem of fish.
	 * @param fishId
	 *            fishId
	 * @param isDummyFish
	 *            isDummyFish
	 * @param isDanceableFish
	 *            isDanceableFish
	 * @param isPreAdded
	 *            is FishPreAdded
	 * @return result of the database insert
	 */
	public boolean addThisFishInTank(StoreVirtualItem virtualItem, String fishId, int isDummyFish, int isDanceableFish, int isPreAdded) {
		
		FolkloreFish fish = null;
		
		Point position = getRandomStartPoint();

		// Uses the same type-code mapping as addFishes: 1 gives DancingFish, 2 gives
		// DancingPartnerFish, and other values give FolkloreFish.
		if (isDanceableFish == 1) {
			fish = new DancingFish(virtualItem, position.x, position.y, true, fishId, isDummyFish, false);
		}else if(isDanceableFish == 2){
			fish = new DancingPartnerFish(virtualItem, position.x, position.y, true, fishId, isDummyFish, isDanceableFish, false);
		} else {
			fish = new FolkloreFish(virtualItem, position.x, position.y, true, fishId, isDummyFish, isDanceableFish, false);
		}
		
		fish.setIsPreAded(isPreAdded);
		// Backdates the birth by the adult age so the fish counts as grown at once. For example, a
		// current time of 10000 and an adult age of 3600 store a birth time of 6400.
		fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
		fish.setTankId(tankId);
		// The fish is only written to the database; no sprite is added to the tank here.
		return TapFishDataHelper.getInstance().insertFish(fish);
	}

	@Override
	protected void addDecorations() {
		decorationCount = 0;
		decorationTypes.clear();
		ArrayList<DecorationDB> decorations = TapFishDataHelper.getInstance().getDecorations(tankId);
		if (decorations == null || decorations.size() == 0)
			return;
		for (DecorationDB decorationDb : decorations) {
			StoreVirtualItem decorationVirtualItem = TapFishUtil.getVirtualItem(decorationDb.getStoreID(),
					decorationDb.getCategoryID(), decorationDb.getVirtualItemID());

			// check for decoration type and add it is not exceed total type count
			// and it showable.
			if (decorationVirtualItem != null && textureManager.isAllBitmapsExists(decorationVirtualItem, "2", "selected")) {
				if (decorationTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_DECORATION) {
					if (!decorationTypes.contains(decorationVirtualItem)) {
						continue;
					}
				}

				if (!decorationTypes.contains(decorationVirtualItem)) {
					decorationTypes.add(decorationVirtualItem);
				}
				// Showerable items are counted as a type but get no sprite here.
				if (!decorationVirtualItem.isShowerable()) {

					// 0: regular decoration, 1: dress piece, 2: jigsaw piece
					if (decorationDb.getIsSpecialDecoration() == 0) {

						Decoration decoration = new Decoration(decorationVirtualItem, decorationDb.getPositionX(),
								decorationDb.getPositionY(), decorationDb.getZIndex(), false);
						decoration.setDirection(decorationDb.getDirection());
						decoration.setPrimaryKey(decorationDb.getPrimaryKey());
						decoration.setTankId(tankId);
						decoration.setNormalBitmap();

						decoration.getName().equalsIgnoreCase("thermostat");

						// as if this tank is created due to reset tank then some
						// decoration position may exceed the device touch area so
						// correct it;
						if (TapFishUtil.parseBoolean(
								GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
							if (decoration.getX() > GameUIManager.screenWidth
									|| decoration.getY() > GameUIManager.screenHeight) {
								decoration.setPosition(GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F);
							}
						}
						decorationsAndPlantsList.add(decoration);
						// Only regular decorations raise decorationCount; dress and jigsaw pieces
						// do not.
						decorationCount++;
					} else if (decorationDb.getIsSpecialDecoration() == 1) {
						// Dress pieces also carry a destination point read from the row and keep
						// the stored special-decoration code.
						FolkloreDressPiece decoration = new FolkloreDressPiece(decorationVirtualItem, decorationDb.getPositionX(),
								decorationDb.getPositionY(), decorationDb.getDestinationX(),
								decorationDb.getDestinationY(), decorationDb.getZIndex());
						decoration.setDirection(decorationDb.getDirection());
						decoration.setPrimaryKey(decorationDb.getPrimaryKey());
						decoration.setIsSpecialDecoration(decorationDb.getIsSpecialDecoration());
						decoration.setTankId(tankId);
						decoration.setNormalBitmap();

						decoration.getName().equalsIgnoreCase("thermostat");

						// as if this tank is created due to reset tank then some
						// decoration position may exceed the device touch area so
						// correct it;
						if (TapFishUtil.parseBoolean(
								GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
							if (decoration.getX() > GameUIManager.screenWidth
									|| decoration.getY() > GameUIManager.screenHeight) {
								decoration.setPosition(GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F);
							}
						}
						decorationsAndPlantsList.add(decoration);
					} else if (decorationDb.getIsSpecialDecoration() == 2) {
						// The item description holds the piece's grid cell as two
						// underscore-separated numbers, so "3_2" gives grid point (3, 2). A null
						// description, or one that does not split into exactly two parts, falls
						// back to (0, 0).
						String descriptionStr = decorationVirtualItem.getDescription();
						if (descriptionStr == null) {
							descriptionStr = "0_0";
						}
						String[] description = descriptionStr.split("_");
						if(description.length != 2) {
							description = new String[] {"0", "0"};
						}
						Point gridPoint = new Point(TapFishUtil.parseInt(description[0]), TapFishUtil.parseInt(description[1]));
						JigsawPuzzlePiece decoration = new JigsawPuzzlePiece(decorationVirtualItem, decorationDb.getPositionX(),
								decorationDb.getPositionY(), decorationDb.getZIndex(), gridPoint, gridPoint);
						decoration.setDirection(decorationDb.getDirection());
						decoration.setPrimaryKey(decorationDb.getPrimaryKey());
						decoration.setIsSpecialDecoration(decorationDb.getIsSpecialDecoration());
						decoration.setTankId(tankId);
						decoration.setNormalBitmap();
						decorationsAndPlantsList.add(decoration);
						((JigsawPuzzleMiniGame) TFQuestHandler.getInstance().getMinigameManager().getGame()).insertIntoPuzzlePiecesMap(gridPoint, decoration);
						((JigsawPuzzleMiniGame) TFQuestHandler.getInstance().getMinigameManager().getGame()).insertIntoPuzzlePieceGroupsMap(decoration);
					}
				}
			}
		}
		decorations.clear();
	}

	/**
	 * Get decoration by unique key. If no decoration matches, the last
	 * decoration in the list is returned, or null if there is none.
	 * Matches id as: storeVisibleId + "_" + categoryVisibleId + "_" +
	 * visible_id.
	 * 
	 * @param id
	 */
	public Decoration getDecoration(String id) {
		Sprite sprite;
		Decoration d = null;
		for (int i = 0; i < decorationsAndPlantsList.size(); i++) {
			sprite = decorationsAndPlantsList.get(i);
			if (sprite instanceof Decoration) {
				d = ((Decoration) sprite);
				StoreVirtualItem vItem = d.getVirtualItem();
				// The comparison is exact and case-sensitive, and only Decoration sprites are
				// checked, so plants are passed over.
				String storeID = vItem.getStoreVisibleId() + "_" + vItem.getCategorVisibleId() + "_" + vItem.visible_id;
				if (storeID.equals(id)) {
					return d;
				}
			}
		}
		return d;
	}

	/**
	 * Looks up a live fish by the same store_category_item visible-id key as getDecoration. With
	 * no match, it returns the last live fish checked; it returns null only when no fish is alive.
	 */
	public Fish getFish(String id) {
		ArrayList<Fish> fish = getAllAliveFishes();
		Fish fishSprite = null;
		for (int i = 0; i < fish.size(); i++) {
			fishSprite = fish.get(i);
			StoreVirtualItem vItem = fishSprite.getVirtualItem();
			String storeID = vItem.getStoreVisibleId() + "_" + vItem.getCategorVisibleId() + "_" + vItem.visible_id;
			if (storeID.equals(id)) {
				break;
			}
		}
		return fishSprite;
	}

	/**
	 * Returns a new list of the Decoration sprites in their current order, so adding to or
	 * removing from it leaves the tank's own list unchanged.
	 */
	public ArrayList<Decoration> getAllDecorations() {
		ArrayList<Decoration> dList = new ArrayList<Decoration>();
		Sprite sprite;
		for (int i = 0; i < decorationsAndPlantsList.size(); i++) {
			sprite = decorationsAndPlantsList.get(i);
			if (sprite instanceof Decoration) {
				Decoration d = (Decoration) sprite;
				dList.add(d);
			}
		}
		return dList;
	}

	/**
	 * Assigns z-indexes to the already added decorations and plants when
	 * maxZIndex is 0, skipping dress pieces, and stores them.
	 */
	@Override
	protected void createZIndexOnAlreadyAddedItems() {
		// Runs only while maxZIndex is still 0 and the list is not empty. After sorting with
		// Comparetor, decorations and plants are numbered from 1 and saved, while dress pieces
		// keep their z-index. If sorting yields a plant, a dress piece and then a decoration, the
		// plant gets 1, the decoration gets 2, and maxZIndex becomes 2, saved through updateTank.
		if (maxZIndex == 0) {
			if (decorationsAndPlantsList.size() > 0) {
				Comparetor comparetor = new Comparetor();
				Collections.sort(decorationsAndPlantsList, comparetor);
				int zIndex = 0;
				for (Sprite sprite : decorationsAndPlantsList) {
					if (sprite instanceof FolkloreDressPiece)
						continue;
					if (sprite instanceof Decoration) {
						Decoration decoration = (Decoration) sprite;
						zIndex = zIndex + 1;
						decoration.setZIndex(zIndex);
						TapFishDataHelper.getInstance().updateDecoration(decoration);
					} else if (sprite instanceof Plant) {
						Plant plant = (Plant) sprite;
						zIndex = zIndex + 1;
						plant.setZIndex(zIndex);
						TapFishDataHelper.getInstance().updatePlant(plant);
					}
				}
				maxZIndex = zIndex;
				TapFishDataHelper.getInstance().updateTank(this);
			}
		}
	}
	
	@Override
	public void disperseFish(TouchEvent touchEvent) {
		// Keeps the base dispersal first. Then, if a folklore event is active and the quest
		// handler's mini game is a FindDressGame, it passes the same touch to that game to check
		// for a wrong touch.
		super.disperseFish(touchEvent);
		
		FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		if (folkloreEvent != null) {
			FL_MiniGameManager manager = TFQuestHandler.getInstance().getMinigameManager();
			if (manager != null) {
				FL_MiniGame minigame = manager.getGame();
				if (minigame != null && minigame instanceof FindDressGame) {
					((FindDressGame)minigame).detectWrongTouch(touchEvent);
				}
			}
		}
	}
}
