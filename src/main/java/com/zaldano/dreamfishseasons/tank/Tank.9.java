package com.zaldano.dreamfishseasons.tank;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.dirt.DirtManager;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.ReviveFishPopup;
import com.zaldano.dreamfishseasons.popup.happiness.HappinessManager;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Comparator;

public class Tank {

	protected int tankId = 0;
	private long lastLoveTime = 0;

	protected int trainingFishCounter = 0;

	private boolean isFoodBrickExists = false;

	private FoodBrick foodBrick = null;

	private Layer gameLayer = null;
	private Layer foodBrickLayer = null;
	private Layer fishLayer = null;
	private Layer clamLayer = null;

	private DirtManager dirtManager;

	private boolean isDirtRemoveOperationAllowed = true;
	private int plantCount = 0;
	protected int decorationCount = 0;
	private long freeClamStartTime = 0;

	public ArrayList<StoreVirtualItem> fishTypes = null;
	public ArrayList<StoreVirtualItem> decorationTypes = null;

	private int tankType = 0;
	protected int maxZIndex = 0;
	private int temperatureAdjustment = 0;

	private void dropEvent1Fishes() {
		final TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		// Parent fish should be added only at time of first event introduction screen only.
		if (!SocialManager.getInstance().neighborShowing && EventManager.getInstance().isEventActive() && EventManager.getInstance().getEventTimeRemainingString() != null && !prefs.getBoolean("eventIntroScreenStep5Finished", false)) {
			int spaceInTank = 50 - TankManager.getInstance().getCurrentTank().getFishCount();
			final ArrayList<Fish> deadFishes = getAllDeadFishes();
			boolean haveBothParentFishes = true;

			if (!EventManager.getInstance().haveFirstEventFish() || !EventManager.getInstance().haveSecondEventFish())
				haveBothParentFishes = false;

			// Tank is full of dead fish: ask the user to revive or flush before the event can start
			if (!haveBothParentFishes && spaceInTank < 2 && deadFishes.size() > 0 && 50 - deadFishes.size() < 2) {
				// The dialog and popup are UI work, so they are posted to the main looper rather
				// than run on the caller's thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						String eventName = EventManager.getInstance().getEventData().getEventName();
						DialogManager.getInstance().show("" + "You have reached the maximum limit of fish in your tank (Max Limit: 50). " + "To play " + eventName + ", either REVIVE your dead fish, then move any 2 fish to your inventory " + "OR FLUSH all your fish to start the Event.", "", "Ok", "", true, false, new DialogNotificationListener() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								PopUpManager.getInstance().show(ReviveFishPopup.class, deadFishes.get(0), true, true);
							}

							@Override
							public void onDismiss() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onCancel() {
							}
						});
					}
				});
			} else if (TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().getRestoreGame()) {
				downloadEventOneParentFishes();
			}
		}
	}

	public int getMaxZIndex() {
		return maxZIndex;
	}

	public int getAndIncrementMaxZIndex() {
		// Pre-increment returns the new value, so the first call after 0 returns 1.
		return ++maxZIndex;
	}

	public void setMaxZIndex(int maxZIndex) {
		this.maxZIndex = maxZIndex;
	}

	public int getTemperatureVariance() {
		int tempratureVariance = 10;
		if (Gapi.getInstance().getResponseObject().getCustomAttributesMap() != null) {
			tempratureVariance = TapFishUtil.parseInt((String) Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("temperature_variance"));
			// Falls back to 10 when the server value is missing or not positive. Temperature
			// happiness divides by this value.
			if (tempratureVariance <= 0)
				tempratureVariance = 10;
		}
		return tempratureVariance;
	}

	public int getMaxVist() {

		int maxVisitDays = 3;
		if (Gapi.getInstance().getResponseObject().getCustomAttributesMap() != null) {
			maxVisitDays = TapFishUtil.parseInt((String) Gapi.getInstance().getResponseObject().getCustomAttributesMap().get("max_visit_days"));
			// Falls back to 3 days when the server value is not positive.
			if (maxVisitDays <= 0)
				maxVisitDays = 3;
		}
		return maxVisitDays;
	}

	public int getHungerHappiness() {

		int fishCount = getAllAliveFishesCount();
		int fedFish = fishCount - getHungryFishCount();
		int hungerHappiness = 100;
		if (fishCount > 0)
			hungerHappiness = (fedFish * 100 + (fishCount / 2)) / fishCount;
		return hungerHappiness;
	}

	public int getCleanlinessHappiness() {
		int cleanlinessHappiness = 100;
		if (dirtManager != null) {
			int dirtCount = dirtManager.getTotalDirt();
			int cleanCount = dirtCount - dirtManager.getDirtyCount();
			cleanlinessHappiness = (cleanCount * 100 + (dirtCount / 2)) / dirtCount;
		}

		return cleanlinessHappiness;
	}

	public int getPlantHappiness() {
		int plantHappiness = 0;
		if (HappinessManager.getInstance().getMaxPlantPercentage() > 0) {
			int plantHappinessFactor = getAllPlantHappiness();
			int maxPlantPercentage = HappinessManager.getInstance().getMaxPlantPercentage();
			// Capped at 100, so decorations beyond the configured maximum add nothing.
			plantHappiness = Math.min((plantHappinessFactor * 100 + (maxPlantPercentage / 2)) / maxPlantPercentage, 100);
		}
		return plantHappiness;
	}

	public int getDecorationHappiness() {
		int decorationHappiness = 0;
		if (HappinessManager.getInstance().getMaxDecorationPercentage() > 0) {

			int decorationHappinessFactor = getAllDecorationHappiness();
			int maxDecorPercentage = HappinessManager.getInstance().getMaxDecorationPercentage();
			decorationHappiness = Math.min((decorationHappinessFactor * 100 + (maxDecorPercentage / 2)) / maxDecorPercentage, 100);
		}
		return decorationHappiness;
	}

	public int getLoveHappiness() {
		// This is all or nothing: 100 within 3 * 60 * 60 = 10800 seconds of the last love, and 0
		// after that.
		return GameTimeUtil.getInstance().getCurrentTime() > (lastLoveTime + 3 * 60 * 60) ? 0 : 100;
	}

	public int getDailyVisitHappiness() {
		final int maxVisit = getMaxVist();
		// getMaxVist() never returns 0 or less, so this divisor is always positive.
		return (TapFishUtil.getPresentCount() * 100 + (maxVisit / 2)) / maxVisit;
	}

	public int getTemperatureHappiness() {
		int tempratureHappiness = 100;
		if (!isThermostatePresent()) {
			int tempratureAdjustmentValue = getTemperatureAdjustment();
			final int roomTemprature = TapFishUtil.getRoomTemprature(), idealTemperature = TapFishUtil.getIdealTemperature();

			// The factor falls linearly with the distance from ideal and is clamped at 0. Room 22,
			// adjustment 0, ideal 25 and variance 10 give 1 - 3/10 = 0.7, so happiness is 70. The
			// int cast truncates.
			float temmperatureFactor = 1 - Math.abs((roomTemprature + tempratureAdjustmentValue - idealTemperature)) / (float) getTemperatureVariance();
			if (temmperatureFactor < 0) {
				temmperatureFactor = 0;
			}

			tempratureHappiness = (int) (100 * temmperatureFactor);

		}
		return tempratureHappiness;
	}

	public int getTemperaturePercentage() {
		int percentage = HappinessManager.getInstance().getMaxTemperaturePercentage();
		int happiness = getTemperatureHappiness();
		// Scales happiness (0-100) to this factor's weight with half-up rounding. With happiness
		// 67 and weight 15, (1005 + 50) / 100 = 10. The other percentage getters follow the same
		// rule.
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getHungerPercentage() {
		int percentage = HappinessManager.getInstance().getMaxHungerPercentage();
		int happiness = getHungerHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getCleanlinessPercentage() {

		int percentage = HappinessManager.getInstance().getMaxCleanlinessPercentage();
		int happiness = getCleanlinessHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;

	}

	public int getDailyVisitPercentage() {

		int percentage = HappinessManager.getInstance().getMaxDailyVisitPercentage();
		int happiness = getDailyVisitHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;

	}

	public int getLovePercentage() {

		int percentage = HappinessManager.getInstance().getMaxLovePercentage();
		int happiness = getLoveHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getDecorationPercentage() {
		int percentage = HappinessManager.getInstance().getMaxDecorationPercentage();
		int happiness = getDecorationHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getPlantPercentage() {

		int percentage = HappinessManager.getInstance().getMaxPlantPercentage();
		int happiness = getPlantHappiness();
		int total = (happiness * percentage + 50) / 100;
		return total;
	}

	public int getTemperatureAdjustment() {
		return temperatureAdjustment;
	}

	public void setTemperatureAdjustment(int temperatureAdjustment) {
		this.temperatureAdjustment = temperatureAdjustment;
	}

	public boolean isThermostatePresent() {
		if (decorationTypes != null && decorationTypes.size() > 0) {
			for (StoreVirtualItem item : decorationTypes) {
				// 109 is the thermostat decoration category
				if (item.getCategorVisibleId() == 109)
					return true;
			}
		}
		return false;

	}

	public long calculateTankValue() {
		int tankValue = 0;
		// The four layers are read outside the try, so each must be set before this call. Inside,
		// a failure is logged and the sum gathered so far is returned.
		ArrayList<GameHandler> clams = clamLayer.getChildren();
		ArrayList<GameHandler> fishes = fishLayer.getChildren();
		ArrayList<GameHandler> gameLayerChildren = gameLayer.getChildren();
		ArrayList<GameHandler> foodBricks = foodBrickLayer.getChildren();
		try {
			tankValue += BackgroundManager.getBackgroundVirtualItem() != null ? BackgroundManager.getBackgroundVirtualItem().getBucks() : 0;
			tankValue += (AnimationsManager.showerLayer == null || AnimationsManager.showerLayer.getVirtualItem() == null) ? 0 : AnimationsManager.showerLayer.getVirtualItem().getBucks();

			for (GameHandler sprite : foodBricks)
				tankValue += sprite instanceof FoodBrick ? ((FoodBrick) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : clams)
				tankValue += sprite instanceof TFClam ? ((TFClam) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : fishes)
				tankValue += sprite instanceof Fish ? ((Fish) sprite).getVirtualItem().getBucks() :0;

			for (GameHandler sprite : gameLayerChildren) {
				if (sprite instanceof Plant)
					tankValue += ((Plant) sprite).getVirtualItem().getBucks();
				else if (sprite instanceof FoodBrick)
					tankValue += ((FoodBrick) sprite).getVirtualItem().getBucks();
				else if (sprite instanceof Decoration)
					tankValue += ((Decoration) sprite).getVirtualItem().getBucks();
			}
		}catch (Exception e){
			GapiLog.e("Tank", e);}
		return tankValue;
	}

	public boolean cleanDirt() {
		// The clean time is stamped before the dirt is removed and the current tank is saved.
		setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime());
		removeDirt();
		return TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
	}

	public boolean placeDirt() {
		// Moves the last clean time back by 20000 in getCurrentTime units, so the saved tank reads
		// as overdue for cleaning.
		setLastCleanTime(GameTimeUtil.getInstance().getCurrentTime() - 20000);
		return TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
	}

	public boolean doAllFishHungry() {
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";
		boolean isHungry = false;
		Fish fish;

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		// Backdates feeding by 22 hours plus 100 seconds (79300 seconds), so every fish that is
		// not in state 2 reads as hungry at once.
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() - ((22 * 60 * 60) + 100);

		for (GameHandler sprite : fishLayer.getChildren()) {
			// Every child of the fish layer must be a Fish, or the cast throws.
			fish = (Fish) sprite;
			if (fish.fishState != 2) {
				fish.setLastFeedTime(lastFedTimeOfAllFish);
				fishIds.append(fish.getPrimaryKey());
				fishIds.append(commaString);
				fish.fishState = 1;
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}

		}
		if (fishIds.length() > 0) {
			// Drops the trailing comma so the ids form a plain comma-separated list for the
			// update.
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);
			isHungry = fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}

		// Returns false when no fish qualified, because no update runs in that case.
		return isHungry;
	}

	public void doFishHungry(Fish choosedfish) {
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() - ((22 * 60 * 60) + 100);
		if (choosedfish.fishState != 2) {
			choosedfish.setLastFeedTime(lastFedTimeOfAllFish);
			fishIds.append(choosedfish.getPrimaryKey());
			fishIds.append(commaString);
			choosedfish.fishState = 1;
			choosedfish.startAnimation(FishAnimation.getInstance().getRandomAnimation(choosedfish));
		}

		if (fishIds.length() > 0) {
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);

			fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}
	}

	public boolean fedAllHungryFishInTank() {
		StringBuilder fishIds = new StringBuilder();
		String commaString = ",";
		boolean isFed = false;
		Fish fish;

		TapFishDataHelper fishDataHelper = TapFishDataHelper.getInstance();
		// The fed time is set in the future by the brick's remaining time, so fish stay fed until
		// the brick runs out. foodBrick must be set before this call.
		long lastFedTimeOfAllFish = GameTimeUtil.getInstance().getCurrentTime() + foodBrick.getRemainingTime();
		for (GameHandler sprite : fishLayer.getChildren()) {
			fish = (Fish) sprite;
			// Only states 0 and 1 are updated. Unlike doAllFishHungry, this leaves fishState and
			// the animation unchanged.
			if (fish.fishState == 0 || fish.fishState == 1) {
				fish.setLastFeedTime(lastFedTimeOfAllFish);
				fishIds.append(fish.getPrimaryKey());
				fishIds.append(commaString);
			}

		}
		if (fishIds.length() > 0) {
			if (fishIds.charAt(fishIds.length() - 1) == ',')
				fishIds.setLength(fishIds.length() - 1);
			isFed = fishDataHelper.updateFedTimeOfAllFish(fishIds, lastFedTimeOfAllFish);
		}

		return isFed;
	}

	public Layer getGameLayer() {
		return gameLayer;
	}

	public void setGameLayer(Layer gameLayer) {
		this.gameLayer = gameLayer;
	}

	public Layer getFoodBrickLayer() {
		return foodBrickLayer;
	}

	public void setFoodBrickLayer(Layer foodBrickLayer) {
		this.foodBrickLayer = foodBrickLayer;
	}

	private class Comparetor implements Comparator<Sprite> {

		@Override
		public int compare(Sprite sprite1, Sprite sprite2) {

			Integer zIndex1 = 0;
			// Any sprite that is not a Plant is cast to Decoration, so only plants and decorations
			// may be compared. The order is ascending by z index.
			if (sprite1 instanceof Plant)
				zIndex1 = ((Plant) sprite1).getZIndex();
			else
				zIndex1 = ((Decoration) sprite1).getZIndex();

			Integer zIndex2 = 0;
			if (sprite2 instanceof Plant)
				zIndex2 = ((Plant) sprite2).getZIndex();
			else
				zIndex2 = ((Decoration) sprite2).getZIndex();
			return zIndex1.compareTo(zIndex2);
		}

	}

	public Fish addThisFishInTank(StoreVirtualItem userStoreVirtualItem) {
		// fishTypes holds each store item once, so trainingFishCounter counts distinct trainable
		// types rather than individual fish.
		if (fishTypes != null && userStoreVirtualItem != null && !fishTypes.contains(userStoreVirtualItem)) {
			fishTypes.add(userStoreVirtualItem);
			if (TapFishUtil.isTrainable(userStoreVirtualItem))
				trainingFishCounter++;

		}
		TankManager.getInstance().deselectItem();
		Fish fish = new Fish( userStoreVirtualItem, 100.0F, 100.0F, true);
		// Birth time is backdated by the adult age, so the new fish is adult as soon as it is
		// stored.
		fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
		fish.setTankId(tankId);
		TapFishDataHelper.getInstance().insertFish(fish);
		return fish;
	}

	public boolean addFoodBrickForPreAction(StoreVirtualItem foodBrickItem, int item_left, int item_top) {

		Point position = new Point();
		position.x = item_left;
		position.y = item_top;
		FoodBrick foodBrick = new FoodBrick(foodBrickItem, position.x, position.y);
		foodBrick.setTankId(tankId);
		foodBrick.setSelected(false);
		this.foodBrick = foodBrick;
		// The brick is kept in memory even if the insert below fails. The return value reports
		// only the insert.
		isFoodBrickExists = true;
		boolean isAdded = TapFishDataHelper.getInstance().insertFoodBrick(foodBrick);
		return isAdded;

	}
	public boolean addDecorationForPreAction(StoreVirtualItem storeVirtualItem, int item_left, int item_top, boolean dragable ,int isPreAdded) {
		
		// Each placed item takes a z index higher than any handed out before.
		Decoration decoration = new Decoration(storeVirtualItem, item_left, item_top, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(),false);
		decoration.setTankId(tankId);
		decoration.setSelected(dragable);
		decoration.setIsPreAded(isPreAdded);
		decorationCount++;
		return TapFishDataHelper.getInstance().insertDecoration(decoration);
	}
	public boolean addPlantForPreAction(StoreVirtualItem storeVirtualItem, int left, int top, boolean selected , int isPreAdded) {
		
		Plant plant = new Plant(storeVirtualItem, left, top, TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex());
		plant.setTankId(tankId);
		plant.setSelected(selected);
		plant.setIsPreAded(isPreAdded);
		plantCount++;
		return TapFishDataHelper.getInstance().insertPlant(plant);
	}

	public void enableOrDisableRemoveDirtOperation(boolean isEnable) {

		isDirtRemoveOperationAllowed = isEnable;
	}

	public int getTankType() {
		return tankType;
	}

	public void setTankType(int tankType) {
		this.tankType = tankType;
	}

	public boolean isDirtRemoveOperationAllowed() {
		return isDirtRemoveOperationAllowed;
	}

	public class FreeClamTimeCheck extends TimedEvent {

		public FreeClamTimeCheck(long timeIntervalInSeconds, long currentTimeInSec) {
			super(timeIntervalInSeconds, currentTimeInSec);
		}

		@Override
		protected void executeTask() {

			if (!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {
				// Event version 4 is handled as a DeepDiveEvent. Any other version skips the cast
				// entirely.
				DeepDiveEvent dd = ((DeepDiveEvent) EventHandler.getInstance().getActiveEvent());
				if (dd != null) {
					int freeClamTime = dd.getFreeClamDropTime() * 60;
					long currentTime = getCurrentTimeInSec();
					// freeClamDropTime is in minutes and becomes seconds, so 30 gives 1800.
					if (currentTime > freeClamStartTime + freeClamTime) {
						// A free clam drops only when none are currently in the tank and the event
						// is active for the user's level at game time now.
						if (dd.getCurrentClams() != null && dd.getCurrentClams().size() == 0 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									addFreeSpecialItemInTank();
								}

							});
							// The timer is set back to freeClamStartTime after each drop, so the
							// next drop waits another full interval.
							setCurrentTimeInSec(freeClamStartTime);
						}
					}
				}
			}
		}

		@Override
		protected void onEnd() {
			super.onEnd();
		}

	}
}
