package com.zaldano.dreamfishseasons.tank;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.FoodBrickDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimation;
import com.zaldano.dreamfishseasons.tutorial.SellFish;
import com.zaldano.dreamfishseasons.tutorial.animation.Hand;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialTappingFinger;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.SequenceAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Tank {

	protected int tankId = 0;
	
	private int showerItem = 0;
	private int showerItemCategory = 0;

	private int showerEnable = 1;

	protected int trainingFishCounter = 0;

	protected TextureManager textureManager = null;

	private Random random = null;

	private boolean isFoodBrickExists = false;
	private FoodBrick foodBrick = null;

	protected boolean isAlgaeEaterExists = false;

	private Layer foodBrickLayer = null;
	private Layer fishLayer = null;
	private Layer handPointingLayer = null;
	private Layer rewardAnimationLayer = null;
	private Layer sellTutorialFishLayer = null;
	private Layer clamLayer = null;

	private int plantCount = 0;
	protected int decorationCount = 0;

	public ArrayList<StoreVirtualItem> fishTypes = null;
	public ArrayList<StoreVirtualItem> plantTypes = null;

	public StoreVirtualItem showerVirtualItem = null;

	protected ArrayList<Sprite> decorationsAndPlantsList = new ArrayList<Sprite>();

	private boolean dropTutorialClam;

	/**
	 * Shared listener that only closes the dialog.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};


	/**
	 * add existing clams, or drop a free one when it is due
	 */
	private void addExistingClams() {

		// Neighbour tanks are skipped. Event version 4 is the one handled as a DeepDiveEvent here.
		if (!SocialManager.getInstance().neighborShowing && EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {

			DeepDiveEvent deepDiveModel = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (deepDiveModel != null) {
				final ArrayList<TFClam> clams = getClams();

				// If clams exist, any missing resources are fetched and then the clams are shown.
				// Only when there are none is a free drop considered.
				if (clams != null && clams.size() > 0) {
					final ArrayList<ResourceDownloadRequest> requests = new ArrayList<>();
					for (TFClam clam : clams) {
						StoreVirtualItem vItem = clam.getVirtualItem();
						// An empty path on a non-local item means that resource is not on the
						// device yet, so a download request is queued for it.
						if (vItem != null && vItem.getThumbnailPath().equalsIgnoreCase("") && !vItem.isLocal()) {
							requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, vItem));
						}

						if (vItem != null && vItem.getPath().equalsIgnoreCase("") && !vItem.isLocal()) {
							requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
						}
					}
					downloadClamImageAndAddToTank(requests);
				} else {

					EventState eventState = EventHandler.getInstance().getCurrentEventState();
					if (eventState != null) {
						EventStatistics statisticsTable = (EventStatistics) eventState.getStateTable("event_statistics");
						if (!statisticsTable.isEmpty()) {
							EventStatistics.EventStatisticsTuple eventStatsTuple = statisticsTable.get(0);
							if (eventStatsTuple != null) {
								long statDropTime = eventStatsTuple.getClamDropTime();
								// The drop interval is multiplied by 60 before it is compared with
								// the elapsed time. For example, 30 becomes 1800.
								int freeClamTime = deepDiveModel.getFreeClamDropTime() * 60;
								// A free clam is dropped only if the interval since the last
								// recorded drop has passed, the event is active for the user's
								// level, and the event holds no current clams.
								if (GameTimeUtil.getInstance().getCurrentTime() - statDropTime >= freeClamTime && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {
									ArrayList<TFClam> currentClams = deepDiveModel.getCurrentClams();
									if (currentClams != null) {
										if (currentClams.size() == 0) {
											addFreeSpecialItemInTank();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void downloadClamImageAndAddToTank(final ArrayList<ResourceDownloadRequest> requests) {

		// An empty request list skips the dialog and adds the clams at once.
		if (requests.size() > 0) {
			// Posted to the main looper because the dialog and its callbacks touch the UI.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The old dialog is destroyed first, so getInstance(true) returns a fresh one
					// for this batch.
					DownloadResourcesDialog.destroy();
					DownloadResourcesDialog.getInstance(true).downloadResources(new DownloadResourcesListener() {
						@Override
						public void onDownloadStart() {
						}

						@Override
						public void onDownloadSuccess() {
							addDownloadedClamsOfCurrentTank();
						}

						@Override
						public void onDownloadFailure(final String error) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Out-of-space errors get only an OK dialog with no retry.
									// Every other error offers a retry with the same request list.
									if (null != error && error.equalsIgnoreCase("No space left on device")) {
										DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);
									} else {
										DialogNotificationListener connectionListener = new DialogNotificationListener() {
											@Override
											public void onOk() {
												DialogManager.getInstance().hide();
												downloadClamImageAndAddToTank(requests);
											}

											@Override
											public void onDismiss() {
												DialogManager.getInstance().hide();
											}

											@Override
											public void onClose() {
												DialogManager.getInstance().hide();
											}

											@Override
											public void onCancel() {
												DialogManager.getInstance().hide();
											}
										};
										// The download dialog is hidden before the retry prompt is
										// shown, so the two never overlap.
										DownloadResourcesDialog.getInstance(true).hide();
										DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
									}
								}
							});
						}
					}, requests, "Downloading Clam Resources ...", true);
				}
			});
		}
		else{
			addDownloadedClamsOfCurrentTank();
		}
	}

	private void addDownloadedClamsOfCurrentTank() {
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4) {

			DeepDiveEvent deepDiveModel = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (deepDiveModel != null) {
				ArrayList<TFClam> clams = getClams();

				if (clams != null && clams.size() > 0) {
					for (TFClam tfClam : clams) {
						// getClams() can include clams of other tanks; only this tank's clams are
						// placed.
						if (tfClam.getTankId() == tankId) {
							HashMap<String, SpecialItem> specialItem = deepDiveModel.getSpecialItem();
							int percentage = 0;
							if (specialItem != null && tfClam.getVirtualItem() != null) {
								SpecialItem item = specialItem.get(tfClam.getVirtualItem().getName());
								if (item != null) {
									percentage = (int) item.getPercentageForOpen();
								}
							}
							// While the deep-dive tutorial is unfinished, a clam flagged to show
							// the open-me popup always opens at 100 percent.
							if (!DeepDiveEvent.isDeepDiveTutorialCompleted() && tfClam.isShowOpenMePopUp() == 1) {
								percentage = 100;
							}
							tfClam.setPercentageForTicket(percentage);
							tfClam.setNormalBitmap();
							tfClam.startTimer();
							int min = (int) (GameUIManager.screenHeight - TapFishUtil.getScaledY(140f) - (Math.abs(random.nextInt()) % 30));
							// Clams too close to the bottom are raised by a scaled 155. Clams past
							// width minus 100 are moved 100 px left, unscaled.
							if (tfClam.getY() > GameUIManager.screenHeight - TapFishUtil.getScaledY(100f)) {
								float y = (tfClam.getY() - (TapFishUtil.getScaledY(155f)));
								tfClam.setY(y);
							}
							if (tfClam.getX() > GameUIManager.screenWidth - 100) {
								float x = (tfClam.getX() - (100f));
								tfClam.setX(x);
							}
							clamLayer.add(tfClam);
						}
					}
				}
			}
		}

	}

	/**
	 * Display plants of this tank from the database
	 */
	private void addPlants() {

		// The count and type list are reset so that a reload does not stack on earlier results.
		this.plantCount = 0;
		plantTypes.clear();

		ArrayList<PlantDB> plants = TapFishDataHelper.getInstance().getPlants(this.tankId);

		if (plants == null || plants.size() == 0) {
			return;
		}

		for (PlantDB plantDB : plants) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(plantDB.getStoreID(), plantDB.getCategoryID(), plantDB.getVirtualItemID());

			if ((virtualItem != null) && (this.textureManager.isAllBitmapsExists(virtualItem, "2", "selected"))) {

				// At most 13 distinct plant types are kept. More plants of a type already listed
				// are still added, but a 14th new type is skipped.
				if (plantTypes.size() < 13 || plantTypes.contains(virtualItem)) {
					if (!plantTypes.contains(virtualItem)) {
						plantTypes.add(virtualItem);
					}
					Plant plant = new Plant(virtualItem, plantDB.getPositionX(), plantDB.getPositionY(), plantDB.getZIndex());

					plant.setDirection(plantDB.getDirection());
					plant.setPrimaryKey(plantDB.getPrimaryKey());
					plant.setTankId(this.tankId);
					plant.setNormalBitmap();

					// With the move_to_center attribute on, items stored off-screen are placed at
					// screen centre.
					if (TapFishUtil.parseBoolean((String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
						if (plant.getX() > GameUIManager.screenWidth || plant.getY() > GameUIManager.screenHeight) {
							plant.setPosition(GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f);
						}
					}
					decorationsAndPlantsList.add(plant);
					plantCount++;
				}
			}
		}
		// The list from the data helper is emptied once its items are built.
		plants.clear();
	}

	private void addFoodBricks() {
		this.isFoodBrickExists = false;
		this.foodBrick = null;

		ArrayList<FoodBrickDB> foodBricks = TapFishDataHelper.getInstance().getFoodBricks(this.tankId);

		if (foodBricks == null || foodBricks.size() == 0) {
			return;
		}

		// Only the first brick whose item and textures are present is used, because of the break.
		// An expired one is deleted from the database instead of being shown.
		for (FoodBrickDB foodBrickDB : foodBricks) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(foodBrickDB.getStoreID(), foodBrickDB.getCategoryID(), foodBrickDB.getVirtualItemID());

			if ((virtualItem == null) || !this.textureManager.isAllBitmapsExists(virtualItem, "2", "selected")) {
				continue;
			}
			FoodBrick foodBrick = new FoodBrick(virtualItem, foodBrickDB.getPositionX(), foodBrickDB.getPositionY());
			foodBrick.setCreationTime(foodBrickDB.getCreationTime());
			foodBrick.setPrimaryKey(foodBrickDB.getPrimaryKey());
			foodBrick.setTankId(this.tankId);
			if (TapFishUtil.parseBoolean((String) GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center"))) {
				if (foodBrick.getX() > GameUIManager.screenWidth || foodBrick.getY() > GameUIManager.screenHeight) {
					foodBrick.setPosition(GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f);
				}
			}
			if (foodBrick.getRemainingTime() > 0) {

				this.foodBrick = foodBrick;
				this.isFoodBrickExists = true;
				this.foodBrickLayer.add(foodBrick);
			} else {
				TapFishDataHelper.getInstance().deleteFoodBrick(foodBrick);
			}
			break;
		}
		foodBricks.clear();
	}

	/**
	 * Display fishes of this tank from the database
	 */
	protected void addFishes() {
		this.fishTypes.clear();
		this.isAlgaeEaterExists = false;

		ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(this.tankId);

		if (fishes == null || fishes.size() == 0) {
			return;
		}
		for (FishDB fishDB : fishes) {
			StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID, fishDB.virtualItemID, true);
			if ((virtualItem != null) &&
					(this.textureManager.isAllBitmapsExists(virtualItem, "1", "2", "3", "selected"))) {
				// Same cap rule as plants, with 25 distinct fish types.
				if (fishTypes.size() < 25 || fishTypes.contains(virtualItem)) {
					Fish fish = null;
					Point position = getRandomStartPoint();
					if (fishDB.isBubbleFish == 1) {
						fish = new BubbleFish(virtualItem, position.x, position.y, true, false);
						setBubbleFishFromDB((BubbleFish) fish, fishDB);
					} else {
						fish = new Fish(virtualItem, position.x, position.y, true);
					}
					addFish(fishDB, fish, position, virtualItem);
				}
			}
		}
		fishes.clear();
	}

	protected void addFish(FishDB fishDB, Fish fish, Point point, StoreVirtualItem virtualItem) {
		if (fishDB.isBubbleFish != 1) {
			if ((isFoodBrickExists) && (this.foodBrick != null) && (this.foodBrick.getRemainingTime() > 0)) {
				// Forty-eight hours written as 1*60*60*24*2 = 172800. A fish is tied to the active
				// brick if it was born after the brick was placed, or was last fed less than that
				// span before the brick's creation time. Its feed time is then moved to now plus
				// the brick's remaining time and saved.
				if ((this.foodBrick.getCreationTime() < fishDB.birthTime) || (fishDB.lastFedTime + (1 * 60 * 60 * 24 * 2) > this.foodBrick.getCreationTime())) {
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime() + this.foodBrick.getRemainingTime());

					fishDB.lastFedTime = fish.getLastFeedTime();

					TapFishDataHelper.getInstance().updateFishDb(fishDB);
				}
			}
		}
		// Regular fish take their feed time from the database. A bubble fish keeps its own time,
		// and the database is updated when the two differ.
		if (fishDB.isBubbleFish != 1) {
			fish.setLastFeedTime(fishDB.lastFedTime);
		} else if (fishDB.isBubbleFish == 1 && fishDB.lastFedTime != fish.getLastFeedTime()) {
			fishDB.lastFedTime = fish.getLastFeedTime();
			TapFishDataHelper.getInstance().updateFishDb(fishDB);
		}
		fish.setPrimaryKey(fishDB.primaryKey);
		fish.setBirthTime(fishDB.birthTime);
		fish.setName(fishDB.name);
		fish.setTankId(this.tankId);

		// Category 7 fish mark the tank as having an algae eater and are never treated as starved.
		if (fishDB.categoryID != 7) {
			if (fish.getPercentageHungriness() == 100) {
				// With dead fish hidden, a starved fish is revived: it is fed now and its birth is
				// set back by its adult age, so it shows as an adult.
				if (!TankManager.getInstance().m_showDeadFishes) {
					fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
					fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - fish.getAdultAge());
				} else {
					if (BaseActivity.getContext() instanceof TapFishFolkloreActivity) {
						fish.fishState = 1;
					}
					else {
						fish.setyFlip(0);
						fish.fishState = 2;
						point.y = 60;
						// The dead fish floats at y = 60 with x clamped to [50, width - 100]. On
						// an 800 px screen that is 50 to 700.
						point.x = (point.x > (int) (GameUIManager.screenWidth - 100)) ? (int) (GameUIManager.screenWidth - 100) : point.x;
						point.x = (point.x < 50) ? 50 : point.x;
						fish.setDeadBitmap();
						fish.setPosition(point.x, point.y);

						// The dead fish drifts 5 px right and back, 2000 per leg, repeating
						// without end.
						TranslateAnimation translationAnim = new TranslateAnimation(point.x, point.y, point.x + 5, point.y, 2000, true);
						TranslateAnimation translationAnim1 = new TranslateAnimation(point.x + 5, point.y, point.x, point.y, 2000, true);
						fish.startAnimation(new RepeatAnimation(new SequenceAnimation(translationAnim, translationAnim1)));

					}
				}
			}
		}
		Log.i("fishName", "fishName : " + fish.getName());
		this.fishLayer.add(fish);
		// The algae-eater flag is set after the fish is added to the layer, and only ever to true
		// here. addFishes resets it.
		if (fishDB.categoryID == 7) {
			this.isAlgaeEaterExists = true;
		}
		// The training counter grows once per new trainable type, not once per fish.
		if (!fishTypes.contains(virtualItem)) {
			fishTypes.add(virtualItem);
			if (TapFishUtil.isTrainable(virtualItem)) {
				this.trainingFishCounter++;
			}
		}
	}

	public void setBubbleFishFromDB(BubbleFish fish, FishDB fishDB) {
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 5 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime())) {

			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			if (eventState != null) {
				TutorialStateTable stateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
				if (stateTable != null && !stateTable.isEmpty()) {
					stateTable.get(0);
				}
			}
		}
	}



	/**
	 * Interactive tutorial
	 */
	public void showHand(Point initialPoint, TutorialAnimations.Direction type) {
		this.handPointingLayer.add(new Hand(initialPoint, type));
	}

	public void showTappingFinger() {
		this.handPointingLayer.add(new TutorialTappingFinger());
	}

	/**
	 * Clears the whole layer, so hand and tapping-finger sprites are removed together.
	 */
	public void hideHand() {
		this.handPointingLayer.clear();
	}

	public void hideTappingFinger() {
		this.handPointingLayer.clear();
	}

	public void addInRewardAnimationLayer(TFRewardAnimation rewardSprite) {
		this.rewardAnimationLayer.add(rewardSprite);
	}

	public void removeFromRewardAnimationLayer(TFRewardAnimation rewardSprite) {
		this.rewardAnimationLayer.remove(rewardSprite);
	}

	public SellFish showSellTutorialFish() {
		SellFish newSellFish = new SellFish();
		this.sellTutorialFishLayer.add(newSellFish);
		return newSellFish;
	}

	public void hideSellTutorialFish() {
		this.sellTutorialFishLayer.clear();
	}

	/**
	 * @param showerItem the showerItem to set
	 */
	public void setShowerItem(int showerItem) {
		this.showerItem = showerItem;
	}

	/**
	 * @return the showerItem
	 */
	public int getShowerItem() {
		return showerItem;
	}

	/**
	 * @param showerEnable the showerEnable to set
	 */
	public void setShowerEnable(int showerEnable) {
		this.showerEnable = showerEnable;
	}

	/**
	 * @return the showerEnable
	 */
	public int isShowerEnable() {
		return showerEnable;
	}

	/**
	 * Any nonzero value counts as enabled.
	 */
	public boolean isShowerEnableinBoolean() {
		return (showerEnable == 0) ? false : true;
	}

	/**
	 * @param Item the shower's virtual item
	 * This function sets the shower item and its category,
	 * or resets both to 0 when Item is null
	 */
	public void setShowerVirtualItemAndId(StoreVirtualItem Item){
		showerVirtualItem = Item;

		// A null item clears both the shower id and the category to 0.
		if (Item == null) {
			setShowerItem(0);
			setShowerItemCategory(0);
		}
		else {
			setShowerItemAndCategory(Item);
		}
	}

	/**
	 * @param showerItemCategory the showerItemCategory to set
	 */
	public void setShowerItemCategory(int showerItemCategory) {
		this.showerItemCategory = showerItemCategory;
	}

	/**
	 * @return the showerItemCategory
	 */
	public int getShowerItemCategory() {
		return showerItemCategory;
	}

	public void setShowerItemAndCategory(StoreVirtualItem virtualItem) {
		this.showerItem = virtualItem.getVisible_id();
		this.showerItemCategory = virtualItem.getCategorVisibleId();
	}


	public int getFishCount() {
		int count = 0;
		// Returns 0 while the fish layer or its children list is null.
		if(this.fishLayer != null && this.fishLayer.getChildren()!= null) {
			count = this.fishLayer.getChildren().size();
		}
		return count;
	}

	public int getDecorationCount() {
		return this.decorationCount;
	}

	public int getPlantCount() {
		return this.plantCount;
	}

	public void dropEventTutorialSpecialItem(){
		// The flag is set before the drop, so it is in place when addFreeSpecialItemInTank runs.
		this.dropTutorialClam = true;
		addFreeSpecialItemInTank();
		
	}
	
}
