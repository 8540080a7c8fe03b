/*
 * Coordinates the bubble-fish event for the tanks. It uses one shared instance that holds display
 * flags and cached timer values. It finds the event's free special fish by comparing each fish's
 * store, category and item ids with the three-element array from the active BubbleFishEvent. It
 * registers fish as blinking models with that event. It adds bubble fish from the store or from
 * inventory to the current tank, and when their images are missing it offers a download-and-retry
 * dialog. Store purchases spend a per-item stock kept in shared preferences that refills over
 * time, and fish the current tank cannot take go to another tank or to inventory.
 */
package com.zaldano.dreamfishseasons.common;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TankBlinkingFishModel;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.FreeSpecialItemIdTable;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialog;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventDialogListener;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * All state lives in one instance reached through getInstance. Most methods look up the active
 * event on each call and cast it to BubbleFishEvent, so they expect the running event to be of
 * that type.
 */
public class BubbleFishManager {

	/**
	 * Created lazily by getInstance and set back to null by destroyObject, so the next getInstance
	 * call builds a fresh manager with default field values.
	 */
	private static BubbleFishManager bubbleManager = null;

	/**
	 * requiredTimeToDrop, requiredTimeToLoveDrop and requiredCount only mirror shared preferences.
	 * Their setters write both the field and the preference, and their getters reread the
	 * preference, so the field just holds the last value read or written.
	 */
	private long requiredTimeToDrop = (long) 0.0;
	private long requiredTimeToLoveDrop = (long) 0.0;
	private int requiredCount = 0;
	/**
	 * Set to true by loadBubbleZFishes before it scans the tanks. No method in this class sets it
	 * back to false.
	 */
	public boolean isThreadUpdatingMap = false;
	/**
	 * Set by addBubbleFish to the fish it has just placed, so that later popup code can read which
	 * fish was added last.
	 */
	public Fish fishForPopUpStatus = null;

	public boolean showEvolveStars = false;

	// boolean variable is used to show fish bubble when event is active.
	private boolean showFishBubble = true;
	public int currentbubbleFishId = 0;
	private boolean showBubbleFishProfile = false;

	/**
	 * inventoryDB and inventoryItem are fields, not locals, because the anonymous listener in
	 * isTutorialBubbleZfishMovedToActiveTank reads them when its callback runs. A later call to
	 * that method overwrites them.
	 */
	private InventoryDB inventoryDB = null;
	ArrayList<InventoryItem> inventoryItems = new ArrayList<InventoryItem>(5);
	private InventoryItem inventoryItem = null;
	private TFSharedPreferences defaultPreferences = null;
	private String EventFishName = null;

	/**
	 * Replaced as a whole by setInventoryHashTable rather than filled in place.
	 */
	public Hashtable<InventoryItem, Integer> inventoryHashTable = new Hashtable<InventoryItem, Integer>(
			5);
	/**
	 * Screen size copied once, when the manager is built. The methods below read GameUIManager
	 * directly instead of using these copies.
	 */
	float screenHeight = GameUIManager.screenHeight;
	float screenWidth = GameUIManager.screenWidth;

	/**
	 * 
	 * @return It will return the instance of BubbleFishManager
	 */
	public static BubbleFishManager getInstance() {
		// The first call creates the instance, and later calls return that same object until
		// destroyObject clears it.
		if (bubbleManager == null)
			bubbleManager = new BubbleFishManager();
		return bubbleManager;
	}

	public void resetShowFishBubble() {
		// The bubble is shown only when five conditions all hold: the event is active, it has a
		// remaining-time string, its tutorial is not done, and neither intro step-5 preference
		// flag is set. For example, an active event whose tutorial is already done gives false.
		TFSharedPreferences prefs = TFPreferencesManager
				.getDefaultSharedPreferences();
		EventManager eventManager = EventManager.getInstance();
		showFishBubble = (eventManager.isEventActive()
				&& eventManager.getEventTimeRemainingString() != null
				&& !eventManager.isEventTutorialDone()
				&& !prefs.getBoolean("eventIntroScreenStep5Finished", false) && !prefs
					.getBoolean("eventIntroScreenStep5Reached", false));
	}

	// set Shows that Fish Bubble to hided or visisble
	public void showFishBubble(boolean isShow) {
		// Overrides the value computed by resetShowFishBubble until the next reset.
		showFishBubble = isShow;
	}

	// returns if Fish Bubble to hided or visisble
	public boolean toShowFishBubble() {
		return showFishBubble;
	}

	/**
	 * 
	 * @return It will check the blinking bubble fish is exists or not in any
	 *         tanks.
	 */
	public boolean doesBubbleFishZExists() {

		// Loads the fish rows of every tank from the database and returns true at the first
		// flagged bubble fish whose three ids match the event's free fish. With no active event,
		// or no tanks, it returns false.
		ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
		if (gameTanks != null && gameTanks.size() > 0) {
			for (int count = 0; count < gameTanks.size(); count++) {
				ArrayList<FishDB> fishes = TapFishDataHelper.getInstance()
						.getFishes(gameTanks.get(count).getTankId());
				// A tank with no fish list is skipped.
				if (fishes == null || fishes.size() < 0)
					continue;
				else {
					for (int fishCount = 0; fishCount < fishes.size(); fishCount++) {
						if (fishes.get(fishCount).isBubbleFish == 1) {
							// The active event is looked up again for each flagged fish, and fish
							// are only compared while an event exists.
							BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
									.getInstance().getActiveEvent();
							if (bubbleEvent != null) {
								// Index 0 holds the store id, index 1 the category id and index 2
								// the item id. A fish matches only if all three are equal, for
								// example a row with 4, 2, 17 against the array {4, 2, 17}.
								int[] ZFishItemId = bubbleEvent
										.getFreeFishSpecialItem();
								if (fishes.get(fishCount).storeID == ZFishItemId[0]
										&& fishes.get(fishCount).categoryID == ZFishItemId[1]
										&& fishes.get(fishCount).virtualItemID == ZFishItemId[2]) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Checks whether bubble Z fishes are blinking on load time.
	 */
	public boolean isBubbleZBlinking(int operationType) {

		// The result depends on operationType. With 1 it returns true as soon as one free fish is
		// past its evolve time. With 2 it needs three such fish. Any other value, or an event
		// whose version is not 5, gives false.
		ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {
			BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			int blinkingCount = 0;
			if (gameTanks != null && gameTanks.size() > 0) {
				for (int count = 0; count < gameTanks.size(); count++) {
					ArrayList<FishDB> fishes = TapFishDataHelper.getInstance()
							.getFishes(gameTanks.get(count).getTankId());
					if (fishes == null || fishes.size() < 0)
						continue;
					else {
						for (FishDB fishDb : fishes) {
							if (fishDb.isBubbleFish == 1
									&& bubbleEvent != null) {
								int[] ZFishItemId = bubbleEvent
										.getFreeFishSpecialItem();
								// The special item is looked up by the fish's name. A fish with no
								// special item entry is never counted, even if its ids would
								// match.
								SpecialItem item = bubbleEvent
										.getSpecialItem().get(fishDb.name);
								if (item != null
										&& item.getStoreId() == ZFishItemId[0]
										&& item.getCategoryId() == ZFishItemId[1]
										&& item.getItemId() == ZFishItemId[2]) {
									// The evolve time is given in minutes and converted to
									// seconds. For example, 30 minutes gives 1800 seconds.
									long blinkingTimeInSec = item
											.getEvolveTimeInMin() * 60;
									// Both sides are in seconds: the current time is in
									// milliseconds divided by 1000, and birthTime is treated as
									// seconds. A fish born 2000 seconds ago with an 1800-second
									// limit counts as blinking, while one born exactly 1800
									// seconds ago does not.
									if (System.currentTimeMillis() / 1000
											- fishDb.birthTime > blinkingTimeInSec) {
										if (operationType == 1)
											return true;
										else if (operationType == 2) {
											// The pre-increment counts this fish before the test,
											// so the third qualifying fish returns true.
											if (++blinkingCount >= 3)
												return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps a reference of the bubble fishes of their corresponding tank on
	 * loading.
	 */
	public void loadBubbleZFishes() {
		// Rebuilds the event's blinking-fish records from the database at load time. Unlike
		// isBubbleZBlinking, it registers every flagged fish that has a special item, not only the
		// free fish. It does nothing unless the active event reports version 5.
		ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {
			BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			isThreadUpdatingMap = true;
			if (gameTanks != null && gameTanks.size() > 0) {
				for (int count = 0; count < gameTanks.size(); count++) {
					ArrayList<FishDB> fishes = TapFishDataHelper.getInstance()
							.getFishes(gameTanks.get(count).getTankId());
					if (fishes == null || fishes.size() < 0)
						continue;
					else {
						for (FishDB fishDb : fishes) {
							if (fishDb.isBubbleFish == 1) {
								// A model is built for every flagged fish, but it is handed to the
								// event only when the fish's name has a special item.
								TankBlinkingFishModel bubbleZFish = new TankBlinkingFishModel();
								SpecialItem item = bubbleEvent
										.getSpecialItem().get(fishDb.name);
								if (item != null) {
									// The blinking time comes from the special item's evolve
									// minutes, so 10 minutes is stored as 600. The model is filed
									// under the tank being scanned, with the fish's database key
									// as its id.
									bubbleZFish
											.setBlinkingTime(item
													.getEvolveTimeInMin() * 60);
									bubbleZFish.setTankId(gameTanks.get(count)
											.getTankId());
									bubbleZFish.setBirthTime(fishDb.birthTime);
									bubbleZFish.setFishId(fishDb.primaryKey);
									// The model is registered with arguments 2 and -1, the same
									// way addBubbleFishZModel and froceZblinkFish do it, keyed by
									// the fish's primary key.
									bubbleEvent.updateBlinkingBubbleFish(2,
											bubbleZFish, fishDb.primaryKey, -1);
								}
							}
						}
					}
				}
			}
		}
	}

	public void startBubbleEventTutorial() {
		// Runs only when an event exists and is active for the user's level at the current game
		// time.
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(
						UserManager.getInstance().level,
						GameTimeUtil.getInstance().getCurrentTime())) {
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			// The tutorial item is dropped once. The in-progress flag stops later calls from
			// dropping it again until something else clears the flag.
			if (!EventManager.getInstance().isTutorialInProgress()) {
				TankManager.getInstance().getCurrentTank()
						.dropEventTutorialSpecialItem();
				EventManager.getInstance().setTutorialInProgress(true);
			}

			// Skipped while a neighbour's tank is on screen. Otherwise the free-drop timer
			// restarts: the last drop time becomes now, the free-fish count goes back to 0, and a
			// free drop is scheduled with the event's minute value times 60, so 15 minutes becomes
			// 900.
			if (!SocialManager.getInstance().neighborShowing) {
				setLastActionTime(
						GameTimeUtil.getInstance().getCurrentTime());
				getInstance().setCountForFreeBubbleFishZ(0);
				((BubbleFishEvent) EventHandler.getInstance().getActiveEvent())
						.DropFreeBubbleFishZ((((BubbleFishEvent) EventHandler
								.getInstance().getActiveEvent())
								.getFreeFishDropTimeInMin() * 60));

			}
		}
	}

	/**
	 * There are three outcomes. A null item reports failure. Missing images open a download dialog
	 * that can retry the whole call. Otherwise the fish is placed in the current tank at the
	 * position stored in its inventory row.
	 */
	public void addBubbleFishFromInventory(final StoreVirtualItem fishVirtualItem,
			final InventoryDB inventoryDB, final boolean isTutorialFish,
			final VirtualItemTankListener tankListener) {
		if (fishVirtualItem == null) {
			GapiLog.i("IMAGENF", "addClam: VirtualItem is null!");
			if (tankListener != null)
				tankListener.onFailure();
		} else if (!TextureManager.getInstance().isAllBitmapsExists(
				fishVirtualItem, "1", "2", "3", "selected")) {
			// All four image variants, "1", "2", "3" and "selected", must exist before the fish
			// can be built. Otherwise the user is asked to download them.
			DialogManager
					.getInstance()
					.show("The images for "
							+ fishVirtualItem.getDescription()
							+ " are missing, would you like to try downloading them now?",
							"Download Images", "Retry", "Cancel", true, true,
							new DialogNotificationListener() {
								@Override
								public void onOk() {
									// The dialog is hidden before the download starts. The retry
									// begins only in onDownloadingFinished.
									DialogManager.getInstance().hide();
									TapFishUtil.downloadStoreVirtualItems(
											new MultiResourceDownloadListener() {
												@Override
												public void onDownloadingFinished(
														int failedRequests,
														int successfulRequests) {
													// The method is called again with the same arguments
													// once downloading ends, whatever the failed count.
													// If images are still missing, the dialog appears
													// again.
													addBubbleFishFromInventory(
															fishVirtualItem,
															inventoryDB,
															isTutorialFish,
															tankListener);
												}

												// The per-item, start and progress callbacks do
												// nothing. Only the end of the whole download
												// matters here.
												@Override
												public void onSuccess(
														IStoreModel storeItemModel) {
												}

												@Override
												public void onFail(
														IStoreModel storeItemModel,
														Constants.StatusType statusType,
														String errorType) {
												}

												@Override
												public void onDownloadingStart() {
												}

												@Override
												public void onTotalProgress(
														int progress) {
												}
											}, fishVirtualItem);
								}

								@Override
								public void onCancel() {
									// Cancel ends the attempt and reports failure to the caller.
									DialogManager.getInstance().hide();
									if (tankListener != null)
										tankListener.onFailure();
								}

								@Override
								public void onDismiss() {
									DialogManager.getInstance().hide();
									// A dismiss reports failure only when OK was not pressed.
									// After choosing to download, the result comes from the retry
									// instead.
									if (!DialogManager.getInstance().isOkPressed
											&& tankListener != null)
										tankListener.onFailure();
								}

								@Override
								public void onClose() {
									// Closing the dialog is handled the same way as Cancel.
									onCancel();
								}
							});
		} else {
			// With no current tank, nothing is added and the listener is not called.
			if (TankManager.getInstance().getCurrentTank() != null) {
				BubbleFish fish = (BubbleFish) TankManager.getInstance()
						.getCurrentTank()
						.addFish(fishVirtualItem, inventoryDB.getPositionX(),
								inventoryDB.getPositionY(), true, true, null,
								true);
				// A null result means the current tank did not accept the fish.
				if (fish == null)
					tankListener.onFailure();
				else {
					// The "move_to_center" custom attribute from the server config decides whether
					// fish stored outside the screen are pulled back into view.
					Boolean move_to_center = TapFishUtil.parseBoolean(GapiConfig
										.getInstance().responseObject.getCustomAttributesMap()
										.get("move_to_center"));
					// A fish beyond the right or bottom edge is recentred. For example, on a
					// 1080×1920 screen a fish at x 1200 moves to 540, 960.
					if (move_to_center
							&& ((fish.getX() > GameUIManager.screenWidth || fish
									.getY() > GameUIManager.screenHeight)))
						fish.setPosition(GameUIManager.screenWidth / 2.0f,
								GameUIManager.screenHeight / 2.0f);

					// A fish that is not trainable and whose inventory row has the bubble flag
					// takes the row's creation time as its birth time. Its blink timer then
					// continues from when it was first created instead of starting over.
					if (!fish.isTrainable()
							&& inventoryDB.isBubbleFish() == 1) {
						fish.setBirthTime(inventoryDB.getObjectCreated());
					}

					// The name shown and used for special-item lookups comes from the inventory
					// row, not from the store item.
					fish.setName(inventoryDB.getName());
					// The stored position comes from the inventory row, and the fish starts in
					// state ALIVE with a random animation.
					fish.fishState = FishGameConstants.ALIVE;
					fish.startAnimation(FishAnimation.getInstance()
							.getRandomAnimation(fish));

					// The database row is updated first. The fish layer and the blinking model are
					// updated after that, and the model uses the fish's primary key.
					TapFishDataHelper.getInstance().updateFish(fish);
					TankManager.getInstance().getCurrentTank()
							.AddInFishLayer(fish);
					addBubbleFishZModel(fish);
					// The tutorial state is touched only for fish moved in as the tutorial fish.
					if (isTutorialFish) {
						updateBubbleFishTutorialState(fish);
					}

					tankListener.onSuccess();
				}
			}
		}
	}

	/**
	 * Builds a blinking model for a fish that was just placed in the current tank and registers it
	 * with the event. When the fish's name has no special item, the model is still registered, but
	 * without its times, tank or id set.
	 */
	private void addBubbleFishZModel(BubbleFish fish) {
		TankBlinkingFishModel fishModel = new TankBlinkingFishModel();
		SpecialItem item = ((BubbleFishEvent) EventHandler.getInstance()
				.getActiveEvent()).getSpecialItem().get(fish.getName());
		if (item != null) {
			fishModel.setBlinkingTime(fish.getBlinkingTime());
			fishModel.setTankId(TankManager.getInstance().getCurrentTank()
					.getTankId());
			fishModel.setBirthTime(fish.getBirthTime());
			fishModel.setFishId(fish.getPrimaryKey());
		}
		((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).updateBlinkingBubbleFish(2, fishModel, fish.getPrimaryKey(), -1);
	}

	/**
	 * Returns false only when a special item's stock is still zero or less after refilling. Items
	 * with no special entry, or calls with no active event, always pass. Stock and last drop time
	 * are kept in preferences under "clamCount" and "lastClamDropTime" followed by the item name,
	 * and -123 marks a missing value.
	 */
	private boolean isItemStockAvailable(StoreVirtualItem virtualItem, int x, int y) {
		BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance()
				.getActiveEvent();
		if (activeEvent != null) {
			HashMap<String, SpecialItem> specialItems = activeEvent.getSpecialItem();
			SpecialItem specialItem = specialItems.get(virtualItem.getName());
			int itemForRestock;
			Point position = new Point();
			position.x = x;
			position.y = y;
			if (specialItem != null) {
				long lastClamDropTime;
				TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
				lastClamDropTime = pref.getLong("lastClamDropTime"
						+ virtualItem.getName(),-123);
				int clamCount = pref.getInteger("clamCount"
						+ virtualItem.getName(), -123);
				// The first check for an item seeds its stock with the maximum.
				if (clamCount == -123) {
					pref.putInteger("clamCount" + virtualItem.getName(),
							specialItem.getMaxStock());
					clamCount = specialItem.getMaxStock();
				}
				// Whole refill periods since the last drop are added back. For example, with 10
				// minutes per refill (600 seconds) and 1500 seconds elapsed, 1500 / 600 gives 2
				// units, so a stock of 1 with maximum 5 becomes 3. The stored drop time is not
				// moved here, so each call works from that same time.
				long dif = (GameTimeUtil.getInstance().getCurrentTime() - lastClamDropTime);
				itemForRestock = 0;
				if (lastClamDropTime != -1) {
					itemForRestock = (int) (dif / (specialItem.getReStockIn() * 60));
				}
				if (itemForRestock > 0) {
					// The stock is capped at the maximum. For example, a stock of 4 plus 2 refills
					// with maximum 5 is stored as 5.
					if (itemForRestock + clamCount < specialItem.getMaxStock()) {
						pref.putInteger("clamCount" + virtualItem.getName(),
								itemForRestock + clamCount);
						clamCount = itemForRestock + clamCount;
					} else {
						pref.putInteger("clamCount"
								+ virtualItem.getName(), specialItem.getMaxStock());
						clamCount = specialItem.getMaxStock();
					}
				}
				if (clamCount <= 0) {
					// The warning text rises from the tap point to 50 pixels above it, in red.
					new AnimationsManager()
							.showTextAnimation("Max Limit Reached Wait for Restock of "
									+ virtualItem.getName() + "!", position.x,
									position.y, position.x, position.y - 50, 20,
									Color.RED);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The checks run in a fixed order: stock (store purchases only), then a null item, then
	 * missing images, then placement. isEvolved must not be null. "S" or "U" choose the addFish
	 * overload that is given isEvolved, and any other value chooses the other overload.
	 */
	public void addBubbleFish(final StoreVirtualItem fishVirtualItem, final int x,
			final int y, final boolean ishatched, final String isEvolved,
			final boolean isFromStore, final VirtualItemTankListener tankListener) {
		// A store purchase with no stock left is refused before anything else is checked.
		if (isFromStore && !isItemStockAvailable(fishVirtualItem, x, y)) {
			if (tankListener != null) {
				tankListener.onFailure();
			}
		} else if (fishVirtualItem == null) {
			GapiLog.i("IMAGENF", "addClam: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();
			}
		} else if (!TextureManager.getInstance().isAllBitmapsExists(fishVirtualItem, "1", "2", "3", "selected")) {
			// The same download-and-retry dialog as for inventory fish. Finishing the download
			// calls addBubbleFish again with the same arguments.
			DialogManager.getInstance().show("The images for "
							+ fishVirtualItem.getDescription()
							+ " are missing, would you like to try downloading them now?",
							"Download Images", "Retry", "Cancel", true, true,
							new DialogNotificationListener() {			
						@Override
						public void onOk() {
									DialogManager.getInstance().hide();
									TapFishUtil
											.downloadStoreVirtualItems(
													new MultiResourceDownloadListener() {
														@Override
														public void onDownloadingFinished(
																int failedRequests,
																int successfulRequests) {
															addBubbleFish(
																	fishVirtualItem,
																	x, y,
																	ishatched,
																	isEvolved,
																	isFromStore,
																	tankListener);
														}

														@Override
														public void onSuccess(
																IStoreModel storeItemModel) {
														}

														@Override
														public void onFail(
																IStoreModel storeItemModel,
																Constants.StatusType statusType,
																String errorType) {
														}

														@Override
														public void onDownloadingStart() {
														}

														@Override
														public void onTotalProgress(
																int progress) {
														}
													}, fishVirtualItem);
								}

								@Override
								public void onCancel() {
									DialogManager.getInstance().hide();
									if (tankListener != null) {
										tankListener.onFailure();
									}
								}

								@Override
								public void onDismiss() {
									// As in the inventory path, a dismiss after OK leaves the
									// result to the retry.
									DialogManager.getInstance().hide();
									if (!DialogManager.getInstance().isOkPressed
											&& tankListener != null) {
										tankListener
												.onFailure();
									}
								}

								@Override
								public void onClose() {
									onCancel();
								}
							});
		} else {
			if (TankManager.getInstance().getCurrentTank() != null) {
				BubbleFish fish = null;

				if (isEvolved.equalsIgnoreCase("S")
						|| isEvolved.equalsIgnoreCase("U")) {
					fish = (BubbleFish) TankManager.getInstance()
							.getCurrentTank()
							.addFish(fishVirtualItem, x, y, ishatched, true, isFromStore, isEvolved);
				} else {
					fish = (BubbleFish) TankManager.getInstance()
							.getCurrentTank()
							.addFish(fishVirtualItem, x, y, ishatched, true, null, isFromStore);
				}

				// If the current tank could not take the fish, a fish that did not come from the
				// store is moved to another tank or to inventory. The tank's tutorial drop flag is
				// passed on as the tutorial marker, and the caller still receives onFailure.
				if (fish == null) {
					if (!isFromStore) {
						moveToInactiveTankOrInventory(fishVirtualItem,
								ishatched, TankManager.getInstance()
										.getCurrentTank()
										.getTutorialClamDropFlag(), isEvolved);
					}
					tankListener.onFailure();
				} else {
					// The tutorial drop flag is read before it is cleared, so the non-store branch
					// below can still tell whether this was the tutorial drop.
					boolean isTutorialClamDrop = TankManager.getInstance().getCurrentTank()
							.getTutorialClamDropFlag();
					TankManager.getInstance().getCurrentTank()
							.setTutorialClamDropFlag(false);
					getInstance().fishForPopUpStatus = fish;
					UserManager.getInstance().updateUser();
					TankManager.getInstance().getCurrentTank()
							.AddInFishLayer(fish);
					addBubbleFishZModel(fish);
					// The quest log gets the ids joined with dashes, such as "3-12-45" for store
					// 3, category 12 and item 45.
					String infoStr = new StringBuilder()
							.append(fishVirtualItem.getStoreVisibleId())
							.append("-")
							.append(fishVirtualItem.getCategorVisibleId())
							.append("-")
							.append(fishVirtualItem.getVirtualItemId())
							.toString();
					TFQuestHandler
							.getInstance()
							.logQuestActionOfType(
									TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,
									infoStr);

					if (isFromStore) {
						
						// For store purchases this branch updates the item's restock clock and
						// spends one unit of its stock.
						BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
								.getInstance().getActiveEvent();
						if (activeEvent != null) {
							SpecialItem item = activeEvent
									.getSpecialItem().get(
											fish.getVirtualItem().getName());
							TFSharedPreferences pref2 = TFPreferencesManager
									.getDefaultSharedPreferences();
							if (item != null) {
								long lastClamDropTime = pref2.getLong("lastClamDropTime"
										+ fish.getVirtualItem().getName(),-123);
								// If a drop time exists, it is reset to now only when a full
								// refill period has passed relative to the store's restock time.
								// For example, with 10 minutes (600 seconds) and a gap of 700, 600
								// - 700 = -100, so it resets. With a gap of 0, the full 600
								// remains and nothing changes.
								if (lastClamDropTime != -123) {
									long dif = (StoreController.getInstance().getRestockTime(fish.getVirtualItem().getName()) - lastClamDropTime);
									float timeRemaining = 0;
									if (dif == 0) {
										timeRemaining = item.getReStockIn() * 60;
									} else {
										timeRemaining = item.getReStockIn() * 60 - dif;
									}
									if (timeRemaining <= 0) {
										pref2.putLong("lastClamDropTime"
												+ fish.getVirtualItem().getName(), GameTimeUtil
												.getInstance()
												.getCurrentTime());
									}
								}
								else{
									// The first purchase of an item records now as its drop time.
									pref2.putLong(
											"lastClamDropTime"
													+ fish.getVirtualItem()
															.getName(),
											GameTimeUtil.getInstance().getCurrentTime());}
							}
							int clamCount2 = pref2.getInteger("clamCount"
									+ fish.getVirtualItem().getName(), -123);
							// With no stored count, the stock is seeded with the maximum instead
							// of being reduced. Otherwise one unit is taken, so 3 becomes 2.
							if (clamCount2 == -123) {
								if (item != null) {
									pref2.putInteger("clamCount"
											+ fish.getVirtualItem().getName(),
											item.getMaxStock());
								}
							} else {
								clamCount2--;
								pref2.putInteger("clamCount"
										+ fish.getVirtualItem().getName(),
										(clamCount2));
							}
							// The item's refresh flag is removed and then set to true, so the
							// store refreshes that item. The store's time offset is set back to 0.
							if (StoreController.getInstance().restockRefreshFlagMap
									.containsKey(fish.getVirtualItem()
											.getName())) {
								StoreController.getInstance().restockRefreshFlagMap
										.remove(fish.getVirtualItem()
												.getName());
							}
							StoreController.getInstance().restockRefreshFlagMap
									.put(fish.getVirtualItem().getName(), true);
							StoreController.getInstance().differenceFromStandardTime = 0;
						}
						// Only the free fish, matched on all three ids, is added to the reward
						// table.
						addBubbleFishToRewardTable(fish);
					}else{
						BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
								.getInstance().getActiveEvent();
						// Only the item id at index 2 is compared here. A match stores the fish's
						// key in the event state.
						if( activeEvent.getFreeFishSpecialItem() != null &&  activeEvent.getFreeFishSpecialItem().length >=3 && fish.getVirtualItemId() == activeEvent.getFreeFishSpecialItem()[2]){
							saveFreeSpecialItemPrimaryKey(fish.getPrimaryKey());
						}
							// A free fish marked "F" that was not the tutorial drop is made to
							// blink at once.
							if (isEvolved.equalsIgnoreCase("F")&& !isTutorialClamDrop){
								fish.setFishBlinking(true);
								froceZblinkFish(fish);
							}
					}
					// The free-drop flag is cleared, and the tutorial state is updated for every
					// fish placed by this method.
					TankManager.getInstance().getCurrentTank()
							.setFreeClamDroppedFlag(false);
					updateBubbleFishTutorialState(fish);
					tankListener.onSuccess();
				}
			}
		}
	}

	/**
	 * Adds the fish's item and primary key to the current tank's unused ticket rewards. This
	 * happens only when the fish's store, category and item ids all equal the event's free-fish
	 * ids.
	 */
	private void addBubbleFishToRewardTable(BubbleFish fish) {
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null) {
			BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			int[] BubbleFishZId = activeEvent.getFreeFishSpecialItem();
			if (fish.getStoreId() == BubbleFishZId[0]
					&& fish.getCategoryId() == BubbleFishZId[1]
					&& fish.getVirtualItemId() == BubbleFishZId[2]) {
				TankManager.getInstance().getCurrentTank()
						.addUnusedTicketsRewards(
								fish.getVirtualItem(),
								fish.getPrimaryKey());
			}
		}
	}

	/**
	 * Appends the key as a new tuple to the event state's "free_special_item_key_table". The state
	 * is saved only when that table exists, and a missing table leaves the state untouched.
	 */
	private void saveFreeSpecialItemPrimaryKey(int primaryKey){
		EventHandler handler = EventHandler.getInstance();
		if (handler != null) {
			EventState eventState = handler.getCurrentEventState();
			FreeSpecialItemIdTable freeItemTable = (FreeSpecialItemIdTable)eventState.getStateTable("free_special_item_key_table");
			FreeSpecialItemIdTable.FreeSpecialItemTuple freeSpecialItemKeyTuple = new FreeSpecialItemIdTable.FreeSpecialItemTuple(primaryKey);
			if (freeItemTable != null) {
				freeItemTable.add(freeSpecialItemKeyTuple);
				handler.updateEventState(eventState);
			}
		}
	}

	/**
	 * Uses row 0 of the "tutorial_state" table, creating it as (1, 0, 0, 0) when the table is
	 * empty. Only the first fish counted there is forced to blink, because the count is then set
	 * to 1. The state is saved whenever it exists, even without the table.
	 */
	private void updateBubbleFishTutorialState(BubbleFish fish) {
		if (fish != null && EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().isEventActive(
						UserManager.getInstance().level,
						GameTimeUtil.getInstance().getCurrentTime())) {
			EventState eventState = EventHandler.getInstance()
					.getCurrentEventState();	
			if (eventState != null) {
				TutorialStateTable tutorialTable = (TutorialStateTable) eventState
						.getStateTable("tutorial_state");
				if (tutorialTable != null) {					
					TutorialStateTable.TutorialStateTuple tuple = null;
					if (tutorialTable.isEmpty()) {
						tuple = new TutorialStateTable.TutorialStateTuple(1, 0, 0, 0);
						tutorialTable.add(tuple);
					} else {
						tuple = tutorialTable.get(0);
					}
					
					if (tuple.getTutorialFishCount() < 1) {
						fish.setFishBlinking(true);
						froceZblinkFish(fish);
						tuple.setTutorialFishCount(1);
					}
				}
				EventHandler.getInstance().updateEventState(eventState);
			}
		}
	}

	/**
	 * The tutorial stage is read from the first row of "tutorial_state". A missing state or table
	 * leaves it at -1, which counts as below 6, so the move is still tried. Nothing happens unless
	 * the event reports version 5.
	 */
	public void checkToMoveTutorialBubbleFishToTank() {
		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {
			EventState eventState = EventHandler.getInstance()
					.getCurrentEventState();
			int tutorialStage = -1;
			if (eventState != null) {
				TutorialStateTable tutorialTable = (TutorialStateTable) eventState
						.getStateTable("tutorial_state");
				if (tutorialTable != null && !tutorialTable.isEmpty()) {
					tutorialStage = tutorialTable.get(0).getTutorialStage();
				}
			}

			if (tutorialStage < 6) {
				isTutorialBubbleZfishMovedToActiveTank();
			}
		}
	}

	/**
	 * It will remove if BubbleZ exists in before tank and add it in new tank
	 * where it is placed.
	 */
	public void froceZblinkFish(BubbleFish fish) {
		if (EventHandler.getInstance() != null) {
			BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			if (bubbleFishEvent != null) {
				bubbleFishEvent.deleteBlinkingFishByTankId(TankManager
						.getInstance().getCurrentTank().getTankId(),
						fish.getPrimaryKey());
				TankBlinkingFishModel fishModel = new TankBlinkingFishModel();
				fishModel.setBirthTime(fish.getBirthTime());
				fishModel.setBlinkingTime(fish.getBlinkingTime());
				fishModel.setFishId(fish.getPrimaryKey());
				fishModel.setTankId(fish.getTankId());
				bubbleFishEvent.updateBlinkingBubbleFish(2, fishModel,
						fish.getPrimaryKey(), -1);
			}
		}
	}

	/**
	 * Counts distinct virtualItemID values among a tank's fish and stops once the count reaches
	 * the distinct-fish limit. For example, with a limit of 3, the ids 7, 7, 9, 4, 5 return 3 when
	 * 5 is reached. Empty or missing lists return 0.
	 */
	private int getDistinctFishCount(int tankId) {
		ArrayList<Short> fishTypes = new ArrayList<Short>();
		ArrayList<FishDB> fishes = TapFishDataHelper.getInstance().getFishes(tankId);
		if (fishes != null && fishes.size() > 0) {
			fishTypes.add(fishes.get(0).virtualItemID);
			for (int i = 1; i < fishes.size(); i++) {
				if (!fishTypes.contains(fishes.get(i).virtualItemID)) {
					if (fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH) {
						return fishTypes.size();
					}
					fishTypes.add(fishes.get(i).virtualItemID);
				}
			}
		}
		return fishTypes.size();
	}

	/**
	 * Looks for a tank other than the current one that can take another fish. It returns 0 when
	 * none qualifies, and moveToInactiveTankOrInventory reads 0 as "no tank".
	 */
	private int getEmptyTank() {

		ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
		int tankId = 0;
		if (gameTanks != null && gameTanks.size() > 0) {
			for (int count = 0; count < gameTanks.size(); count++) {
				if (gameTanks.get(count).getTankId() != TankManager
						.getInstance().getCurrentTank().getTankId()) {

					ArrayList<FishDB> fishes = TapFishDataHelper.getInstance()
							.getFishes(gameTanks.get(count).getTankId());
					// Tanks with 50 or more fish are skipped. Another tank with fewer than 50
					// fish is looked at next. Below 25 fish that tank is returned at once. At 25
					// or more it is returned only if it holds fewer than 25 distinct types;
					// otherwise later tanks are tried.
					if (fishes == null || fishes.size() >= FishGameConstants.MAXIMUM_FISH_COUNT)
						continue;
					else {
						if (fishes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH) {
							// A full distinct scan is needed only for tanks holding at least as
							// many fish as the distinct limit. Smaller tanks cannot reach that
							// limit.
							int differentFishCount = getDistinctFishCount(gameTanks
									.get(count).getTankId());
							if (differentFishCount < FishGameConstants.MAXIMUM_DISTINCT_FISH) {
								tankId = gameTanks.get(count).getTankId();
								return tankId;
							}
							continue;
						}
						tankId = gameTanks.get(count).getTankId();

						return tankId;
					}
				}
			}
		}
		return tankId;
	}

	/**
	 * Writes the fish to the inventory database first, then queues its removal from the tank for
	 * the end of the next game-thread cycle. When it is the last fish of its type (count of 1 or
	 * less), the type is also removed from the tank right away.
	 */
	private void moveBubbleFishToInventory(Fish fish) {
		TapFishUtil.addFishToInventoryDB(fish);
		final Fish finalFish = fish;
		if (TankManager.getInstance().getExistingFishCount(fish
				.getVirtualItem()) <= 1) {
			GameThreadListener removeFishListener = new GameThreadListener() {

				@Override
				public void onCycleCompletion() {
					TankManager.getInstance().removeFishFromTank(finalFish);
				}
			};
			GameThreadQueueManager.getInstance().addInQueue(removeFishListener);

			TankManager.getInstance().removeFishTypeFromTank(
					fish.getVirtualItem());
		} else {
			GameThreadListener removeFishListener = new GameThreadListener() {

				@Override
				public void onCycleCompletion() {
					TankManager.getInstance().removeFishFromTank(finalFish);
				}
			};
			GameThreadQueueManager.getInstance().addInQueue(removeFishListener);
		}

	}

	/**
	 * Places a fish that the current tank rejected. It is built at the screen centre. If
	 * getEmptyTank finds no tank (0), the fish goes to inventory; if it finds one, the fish goes
	 * to that tank. Both paths post a dialog to the main looper, because dialogs are shown on the
	 * UI thread.
	 */
	private void moveToInactiveTankOrInventory(
			final StoreVirtualItem fishVirtualItem, final boolean purchased,
			final boolean isTutorialFish, final String isEvolved) {
		final int tankId = getEmptyTank();

		if (tankId == 0) {
			final BubbleFish fish = new BubbleFish(fishVirtualItem,
					GameUIManager.screenWidth / 2.0f,
					GameUIManager.screenHeight / 2.0f, purchased, true);
			moveBubbleFishToInventory(fish);
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					TFEventDialog tfEventDialog = new TFEventDialog();
					String fishName = fish.getName();
					String text = GapiConfig
							.getInstance().languageResourcesHashMap
							.get("bubbleevent_tankfull_msg");
					// If the language resource is missing or empty, a built-in message is used.
					// The phrase "bubble fish z" in either text is then replaced with the fish's
					// name.
					if (text == null || text.equalsIgnoreCase("")) {
						text = "You have earned bubble fish z"
								+ " and it was placed in your inventory because your tanks are all full or reached limit of 25 distinct fish!";
					}
					text = text.replace("bubble fish z", fishName);
					tfEventDialog.show(null, text, "OK",
							new TFEventDialogListener() {
								@Override
								public void actionOnButton() {
								}
							});
				}
			});

		} else if (tankId > 0) {
			final BubbleFish fish = new BubbleFish(fishVirtualItem,
					GameUIManager.screenWidth / 2.0f,
					GameUIManager.screenHeight / 2.0f, purchased, true);
			// The fish keeps centre coordinates but belongs to the chosen tank.
			fish.setTankId(tankId);
			// The fish row is written to the database only once the main tutorial is complete.
			if (TutorialController.getInstance().isTutorialComplete()) {
				TapFishDataHelper.getInstance().insertFish(fish);
			}
			// A tutorial fish is registered and its tutorial state updated. A fish marked "F" is
			// registered and forced to blink. Any other fish gets no blinking model here.
			if (isTutorialFish) {
				addBubbleFishZModel(fish);
				updateBubbleFishTutorialState(fish);
			} else if (isEvolved.equalsIgnoreCase("F")) {
				this.addBubbleFishZModel(fish);
				fish.setFishBlinking(true);
				froceZblinkFish(fish);
			}
			// The tank id is copied into a final local so the posted Runnable can read it.
			final int tank = tankId;
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					TFEventDialog tfEventDialog = new TFEventDialog();
					tfEventDialog
							.show(null,
									"You got a free "
											+ fish.getName()
											+ " in your tank named \""
											+ TankManager.getInstance()
													.getTankByTankId(tank)
													.getName() + "\", go check it out!",
									"OK", new TFEventDialogListener() {
										@Override
										public void actionOnButton() {
										}
									});
				}
			});
		}
	}

	/**
	 * Moves the bubble Z fish from the inventory into the current tank if the
	 * tank has room for it.
	 */
	public void isTutorialBubbleZfishMovedToActiveTank() {
		int bubbleFishZStoreId[] = PostEventGiftingManager.getInstance()
				.getBubbleFishZId();
		if (bubbleFishZStoreId == null && EventHandler.getInstance() != null
				&& EventHandler.getInstance().getActiveEvent() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {
			if (BubbleFishEventHandler.getInstance().isEventActive(
					UserManager.getInstance().level,
					GameTimeUtil.getInstance().getCurrentTime())) {
				BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
						.getInstance().getActiveEvent();
				bubbleFishZStoreId = activeEvent.getFreeFishSpecialItem();
			}
		}
		if (bubbleFishZStoreId != null) {
			defaultPreferences = TFPreferencesManager
					.getDefaultSharedPreferences();
			TapFishDataHelper.getInstance().retrieveInventoryItem();
			inventoryItems = TapFishDataHelper.getInstance().getList();
			for (int i = 0; i < inventoryItems.size(); i++) {
				inventoryItem = inventoryItems.get(i);
				if (bubbleFishZStoreId != null
						&& inventoryItem.storeId == bubbleFishZStoreId[0]
						&& inventoryItem.categoryId == bubbleFishZStoreId[1]
						&& inventoryItem.itemId == bubbleFishZStoreId[2]) {

					if (inventoryItem.inventoryDBs != null
							&& inventoryItem.inventoryDBs.size() > 0) {
						inventoryDB = inventoryItem.inventoryDBs
								.get(inventoryItem.inventoryDBs.size() - 1);
						final StoreVirtualItem virtualItem = TapFishUtil
								.getVirtualItem(inventoryDB.getStoreId(),
										inventoryDB.getCategoryId(),
										inventoryDB.getVirtualitemId());
						// The fish moves in only when the current tank is under the fish limit and
						// either is under the distinct-type limit or already holds this type. For
						// example, a tank at the type limit still accepts a type it already has.
						if (TankManager.getInstance().getCurrentTank()
								.getFishCount() < FishGameConstants.MAXIMUM_FISH_COUNT
								&& (TankManager.getInstance().getCurrentTank().fishTypes
										.size() < FishGameConstants.MAXIMUM_DISTINCT_FISH || TankManager
										.getInstance().getCurrentTank().fishTypes
										.contains(virtualItem))) {
							addBubbleFishFromInventory(virtualItem,
									inventoryDB, true,
									new VirtualItemTankListener() {

										@Override
										public void onSuccess() {
											// On success, an item with one copy is dropped from
											// the list. Otherwise only this row is removed and the
											// count goes down by one, for example from 3 to 2. In
											// both cases the row is deleted from the inventory
											// database.
											if (inventoryItem.count == 1) {
												inventoryItem.count = 0;
												inventoryItems
														.remove(inventoryItem);
											} else {
												inventoryItem.inventoryDBs
														.remove(inventoryDB);
												int itemcount = inventoryItem.count;
												inventoryItem.count = --itemcount;
											}
											TapFishDataHelper
													.getInstance()
													.removeFromInventory(
															inventoryDB);

										}

										@Override
										public void onFailure() {
										}
									});
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * 
	 * @param time
	 *            It will store the last bubble fish drop time.
	 */
	public void setLastActionTime(long time) {
		requiredTimeToDrop = time;
		TFSharedPreferences pref = TFPreferencesManager
				.getDefaultSharedPreferences();
		pref.putLong("lastBubbleFishDropTime", requiredTimeToDrop);
	}

	/**
	 * 
	 * @return It returns the last action bubble fish time which is stored.
	 */
	public long getLastActionTime() {
		// Returns 0 when nothing is stored, which is also the result after removeLastActionTime.
		requiredTimeToDrop = TFPreferencesManager.getDefaultSharedPreferences()
				.getLong("lastBubbleFishDropTime", 0);
		return requiredTimeToDrop;
	}

	/**
	 * It will clear the stored bubble fish drop time.
	 */
	public void removeLastActionTime() {
		TFPreferencesManager.getDefaultSharedPreferences().removeKeyValue(
				"lastBubbleFishDropTime");
	}

	/**
	 * 
	 * @param time
	 *            It will store the last bubble fish love time.
	 */
	public void setLastBubbleLoveTime(long time) {
		// Saved under "bubbleFishLastLoveTime" and read back by getLastBubbleLoveTime, which
		// returns 0 when nothing is stored.
		requiredTimeToLoveDrop = time;
		TFSharedPreferences pref = TFPreferencesManager
				.getDefaultSharedPreferences();
		pref.putLong("bubbleFishLastLoveTime", requiredTimeToLoveDrop);
	}

	/**
	 * 
	 * @return It returns the last bubble fish love time which is stored.
	 */
	public long getLastBubbleLoveTime() {
		requiredTimeToLoveDrop = TFPreferencesManager
				.getDefaultSharedPreferences().getLong("bubbleFishLastLoveTime", 0);
		return requiredTimeToLoveDrop;
	}

	/**
	 * 
	 * @param count
	 *            It will store the count for the free bubble fish Z.
	 */
	public void setCountForFreeBubbleFishZ(int count) {
		// Saved under "bubbleFishCount". startBubbleEventTutorial resets it to 0 together with the
		// drop time.
		requiredCount = count;
		TFSharedPreferences pref = TFPreferencesManager
				.getDefaultSharedPreferences();
		pref.putInteger("bubbleFishCount", requiredCount);
	}

	/**
	 * 
	 * @return It returns the stored count for the free bubble fish Z.
	 */
	public int getCountForFreeBubbleFishZ() {
		// Returns 0 when no count has been stored.
		requiredCount = TFPreferencesManager.getDefaultSharedPreferences()
				.getInteger("bubbleFishCount", 0);
		return requiredCount;
	}

	public void setShowBubbleFishProfile(boolean val) {
		showBubbleFishProfile = val;
	}

	public boolean getShowBubbleFishProfile() {
		return showBubbleFishProfile;
	}

	public void setInventoryHashTable(Hashtable<InventoryItem, Integer> hashTable) {
		// The old table is cleared before it is replaced. Passing the table that is already held
		// empties it, so callers should pass a different object.
		if (inventoryHashTable != null)
			inventoryHashTable.clear();
		inventoryHashTable = hashTable;
	}

	public Hashtable<InventoryItem, Integer> getInventoryHashTable() {
		return inventoryHashTable;
	}

	class INFException extends Exception {

		INFException(String message) {
			super(message);
		}
	}

	/**
	 * The name is looked up once and cached until destroyObject builds a new manager. It stays
	 * null while there is no active event or no free-fish ids.
	 */
	public String getEventFishName() {
		if (EventFishName == null) {
			BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			if (bubbleEvent != null) {
				int[] EventFishItemId = bubbleEvent
						.getFreeFishSpecialItem();
				if (EventFishItemId != null) {
					StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(
							(short) EventFishItemId[0],
							(short) EventFishItemId[1],
							(short) EventFishItemId[2]);
					EventFishName = virtualItem.getName();
				}
			}
		}
		return EventFishName;
	}

	/**
	 * It will call to check bubble Z exists or not
	 */
	public static boolean isBubbleFishZ(int storeId, int catgoryId,
			int virtualItemId, boolean isGameRestart) {
		int bubbleZFishIds[] = null;

		if (isGameRestart) {
			bubbleZFishIds = PostEventGiftingManager.getInstance()
					.getBubbleFishZId();
		} else {
			if (EventHandler.getInstance() != null
					&& EventHandler.getInstance().getActiveEvent() != null) {
				BubbleFishEvent bubbleEvent = (BubbleFishEvent) EventHandler
						.getInstance().getActiveEvent();
				bubbleZFishIds = bubbleEvent.getFreeFishSpecialItem();
			}
		}
		if (bubbleZFishIds != null && storeId == bubbleZFishIds[0]
				&& catgoryId == bubbleZFishIds[1]
				&& virtualItemId == bubbleZFishIds[2]) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the shared instance, so all flags and cached values start over on the next
	 * getInstance.
	 */
	public static void destroyObject() {
		bubbleManager = null;
	}
}
