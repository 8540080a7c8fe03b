package com.zaldano.dreamfishseasons.tank;
import android.os.Handler;
import android.os.Looper;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveBubbleAnimationLayer;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.food.Food;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.layers.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class Tank {

	protected int tankId = 0;

	protected TextureManager textureManager = null;

	protected boolean isAlgaeEaterExists = false;

	public ArrayList<TFClam> queuedClams = null;

	private Layer foodLayer = null;
	private Layer fishLayer = null;
	private Layer clamLayer = null;
	private Layer subLayer = null;

	private TFDeepDiveBubbleAnimationLayer bubbleAnimationLayer = null;

	private boolean isSubmarineExist = false;
	private boolean isfreeClamDroped = false;
	private boolean dropTutorialClam = false;

	private long freeClamStartTime = 0L;

	private TFSubMarineSprite submarine = null;

	public FreeClamTimeCheck freeClamScheduleEvent = null;

	private boolean isFromLoveAction = false;

	/**
	 * Runs on the main looper because it opens UI. An unfinished tutorial takes priority over
	 * promotions and marks them as shown, so promotions never open over the tutorial. Either one
	 * waits for the loading window to close if it is still on screen.
	 */
	private void startGameTutorial() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				if ((TutorialController.getInstance() != null)
						&& (!TutorialController.getInstance()
								.isTutorialComplete())) {

					if (LoadingWindow.getInstance().isShowing() != true) {

						TutorialController.getInstance().startTutorial();
					} else {

						LoadingWindow.getInstance().setOnDismissCallback(
								new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										TutorialController.getInstance()
												.startTutorial();
										return null;
									}
								});
					}

					TankManager.getInstance().isPromotionalWindowShown = true;
				} else if (!TankManager.getInstance().isPromotionalWindowShown) {

					if (LoadingWindow.getInstance().isShowing() != true) {

						// The flag is set before showPromotions so a later call does not open the
						// promotions again.
						TankManager.getInstance().isPromotionalWindowShown = true;
						showPromotions();
					} else {

						LoadingWindow.getInstance().setOnDismissCallback(
								new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										TankManager.getInstance().isPromotionalWindowShown = true;
										showPromotions();
										return null;
									}

								});

					}
				}

			}
		});
	}

	/**
	 * Only a deep dive event with an active event starts the timer. The start time and the
	 * scheduled check use the same clock, and the check is kept in freeClamScheduleEvent so
	 * callers can reach it later.
	 */
	public void startTimerOfFreeClam() {

		// event version 4 is the deep dive event
		if ((EventHandler.getInstance() != null)
				&& EventHandler.getInstance().getEventVersion() == 4) {

			// Version 4 is taken to mean the active event is a DeepDiveEvent; any other type would
			// throw ClassCastException here.
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
					.getInstance().getActiveEvent();
			if (deepDiveEvent != null) {

				freeClamStartTime = GameTimeUtil.getInstance().getCurrentTime();
				FreeClamTimeCheck timeCheck = new FreeClamTimeCheck(1L,
						GameTimeUtil.getInstance().getCurrentTime());
				deepDiveEvent.getTimedEventScheduler().addTimedEvent(timeCheck);

				freeClamScheduleEvent = timeCheck;
			}
		}
	}

	/**
	 * Only hides the dialog; used for the "no space left" message, which offers no retry.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Puts the event's free special item in the tank. The item is added at once when its resources
	 * are already present; otherwise they are downloaded first. Invalid or missing event data
	 * shows an "Invalid Data" dialog and re-enables operations instead.
	 */
	public void addFreeSpecialItemInTank() {

		if ((EventHandler.getInstance() == null)
				|| (EventHandler.getInstance().isEventDataValid() != true)
				|| (EventHandler.getInstance().getActiveEvent() == null)) {

			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					DialogNotificationListener connectionListener = new DialogNotificationAdapter() {

						@Override
						public void onOk() {

							if (TapFishBaseActivity.getActivity() != null) {
								TapFishBaseActivity.getActivity()
										.EnableAllOperations();
							}
							DialogManager.getInstance().hide();

						}

					};

					DialogManager.getInstance().show(
							"Event data not valid, please check",
							"Invalid Data", "OK", "", true, false,
							connectionListener);
				}
			});
			return;
		}

		EventHandler eventHandler = EventHandler.getInstance();
		if (eventHandler == null) {
			return;
		}

		Event e = eventHandler.getActiveEvent();

		// Operations are re-enabled on the main thread before the item is added or downloaded,
		// whichever happens.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().EnableAllOperations();
				}
			}
		});

		if (e == null) {
			return;
		}

		HashMap<String, SpecialItem> specialItemMap = null;

		StoreVirtualItem clamItem = null;
		// event version 4 is the deep dive event, 5 the bubble fish event
		if (e.getEventVersion() == 4) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) e;
			specialItemMap = deepDiveEvent.getSpecialItem();
		} else if (e.getEventVersion() == 5) {
			BubbleFishEvent tutEvent = (BubbleFishEvent) e;

			specialItemMap = tutEvent.getSpecialItem();
		}

		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		ArrayList<StoreVirtualItem> itemsToBeDownloaded = new ArrayList<StoreVirtualItem>();


		if (specialItemMap != null
				&& e.getEventVersion() == 4) {

			// Takes the first special item whose store item costs coins. HashMap iteration order
			// is unspecified, so when several qualify, which one wins is not fixed.
			for (String key : specialItemMap.keySet()) {

				SpecialItem spItem = specialItemMap.get(key);
				if (spItem != null) {
					// Ids are narrowed to short, so values above 32767 wrap around before the
					// lookup.
					short eArgument1 = (short) spItem.getItemId();
					short eArgument2 = (short) spItem.getStoreId();
					short eArgument3 = (short) spItem.getCategoryId();
					clamItem = TapFishUtil.getVirtualItem(eArgument2,
							eArgument3, eArgument1);

					if ((clamItem != null) && (clamItem.getCoins() > 0)) {

						itemsToBeDownloaded.add(clamItem);
						break;
					}

				}
			}

		} else if (e.getEventVersion() == 5) {
			BubbleFishEvent tutEvent = (BubbleFishEvent) e;

			// The array must hold exactly three ids in the order store, category, item. Any other
			// length adds nothing.
			int eventId[] = tutEvent.getFreeFishSpecialItem();
			if ((eventId != null) && (eventId.length == 3)) {
				short eArgument2 = (short) eventId[0];
				short eArgument3 = (short) eventId[1];
				short eArgument1 = (short) eventId[2];
				clamItem = TapFishUtil.getVirtualItem(eArgument2, eArgument3,
						eArgument1);
				if (clamItem != null) {
					itemsToBeDownloaded.add(clamItem);
				}
			}

		}

		// items with an empty path still need their resources downloaded
		for (int i = 0; i < itemsToBeDownloaded.size(); i++) {
			if (itemsToBeDownloaded.get(i).getPath()
					.equalsIgnoreCase("")) {
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP,
						itemsToBeDownloaded.get(i)));
			}
		}

		// No requests means no item needed a download, so the item is added straight away at half
		// the screen width and a third of its height.
		if ((requests != null) && (requests.size() == 0)) {
			isfreeClamDroped = true;

			if (e.getEventVersion() == 4) {

				addClam(clamItem, (int) GameUIManager.screenWidth / 2,
						(int) GameUIManager.screenHeight / 3, true);

			} else if (e.getEventVersion() == 5) {
				if ((EventHandler.getInstance() != null)
						&& (EventHandler.getInstance().getActiveEvent() != null)
						&& (EventHandler.getInstance().isEventActive(
								UserManager.getInstance().level,
								GameTimeUtil.getInstance().getCurrentTime()))) {

					EventState eventState = EventHandler.getInstance()
							.getCurrentEventState();

					if (eventState == null) {
						return;
					}

					TutorialStateTable eventTable = (TutorialStateTable) eventState
							.getStateTable("tutorial_state");
					if (eventTable != null) {

						// The tutorial state row is seeded with (1, 0, 0, 0) and saved before the
						// bubble fish is added, so the event state is never left without a row.
						if (eventTable.isEmpty()) {
							TutorialStateTable.TutorialStateTuple tuple = new TutorialStateTable.TutorialStateTuple(
									1, 0, 0, 0);
							eventTable.add(tuple);
							EventHandler.getInstance().updateEventState(
									eventState);
						}

						// The analytics event is logged once for a drop that came from a love
						// action, and the flag is then cleared so later drops are not counted.
						if (isFromLoveAction) {

							IStoreItemModel eventItem = EventHandler
									.getInstance().getActiveEvent()
									.getEventVirtualItem();

							if (eventItem != null) {

								String itemId = eventItem.getId();

								String itemName = eventItem.getName();

								if ((itemId != null) && (itemName != null)) {

									FlurryHandler
											.logFlurryEventBubbleFestivalFreeFish(
													itemId, itemName);
								}
							}

							isFromLoveAction = false;
						}

						if (e.getEventVersion() == 5) {

							BubbleFishManager.getInstance().addBubbleFish(
									clamItem,
									(int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 3, false,
									"F", false, new VirtualItemTankListener() {

										@Override
										public void onSuccess() {
										}

										@Override
										public void onFailure() {
										}
									});

						}
					}
				}
			}
		} else {
			downloadAndAddFreeClam(requests, clamItem);
		}

	}

	/**
	 * Shows the download dialog for the item's resources and adds the item when they arrive. Any
	 * earlier download dialog is destroyed first so only one download runs.
	 */
	private void downloadAndAddFreeClam(
			final ArrayList<ResourceDownloadRequest> requests,
			final StoreVirtualItem clamItem) {

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				DownloadResourcesDialog.destroy();
				DownloadResourcesListener resourceListener = new DownloadResourcesListener() {

					@Override
					public void onDownloadFailure(final String errorMessage) {

						Handler mainHandler = new Handler(Looper
								.getMainLooper());
						mainHandler.post(new Runnable() {

							@Override
							public void run() {

								// A full device gets a single OK. Every other failure offers
								// Retry, which calls this method again with the same requests and
								// item.
								if ((errorMessage != null)
										&& (errorMessage
												.equalsIgnoreCase("No space left on device"))) {
									DialogManager
											.getInstance()
											.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
													"No space left",
													"OK", "", true, false,
													unableToPreview);

								} else {

									DialogNotificationListener listener = new DialogNotificationListener() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();
											downloadAndAddFreeClam(requests,
													clamItem);
										}

										@Override
										public void onDismiss() {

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

									DownloadResourcesDialog.getInstance(true)
											.hide();
									String strErrorMsg = "";
									// "Resource not found!" and FileNotFoundException are shown as
									// a missing resource. Any other message is reported as having
									// no internet connection.
									if ((errorMessage != null)
											&& (errorMessage
													.equalsIgnoreCase("Resource not found!") || errorMessage
													.contains("FileNotFoundException"))) {
										strErrorMsg = "Resource not found!";
									} else {
										strErrorMsg = (GapiConfig
												.getInstance()
												.getMsgById("no_internet_connection"));
									}

									DialogManager.getInstance().show(
											GapiConfig
													.getInstance()
													.getMsgById(
															"unable_to_download_all_resources"),
											strErrorMsg,
											GapiConfig.getInstance()
													.getMsgById("retry"),
											GapiConfig.getInstance().getMsgById(
													"cancel"), true, true,
											listener);
								}

							}
						});

					}

					@Override
					public void onDownloadSuccess() {

						// Frames "1", "2", "3" and "selected" must all exist for the item to be
						// drawn.
						if (textureManager.isAllBitmapsExists(clamItem, "1",
								"2", "3", "selected") != true) {
							onDownloadFailure("Resource not found!");
						}

						DownloadResourcesDialog.destroy();
						isfreeClamDroped = true;
						EventHandler eventHandler = EventHandler.getInstance();
						// Event state is reloaded from the database before the version is read, so
						// the checks below see the stored state.
						eventHandler
								.initState(TapFishDataHelper.getInstance());

						if ((eventHandler != null)
								&& (eventHandler.getEventVersion() == 4)) {

							// After a download a clam is placed at half the screen height, not the
							// third used when no download was needed.
							addClam(clamItem, (int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 2, true);
						} else if ((eventHandler != null)
								&& (eventHandler.getEventVersion() == 5)) {

							if ((EventHandler.getInstance() != null)
									&& (EventHandler.getInstance()
											.getActiveEvent() != null)
									&& (EventHandler.getInstance()
											.isEventActive(
													UserManager.getInstance().level,
													GameTimeUtil.getInstance()
															.getCurrentTime()))) {

								EventState eventState = EventHandler
										.getInstance().getCurrentEventState();
								if (eventState == null) {
									return;
								}

								TutorialStateTable eventTable = (TutorialStateTable) eventState
										.getStateTable("tutorial_state");
								if (eventTable != null) {

									if (eventTable.isEmpty()) {
										TutorialStateTable.TutorialStateTuple tuple = new TutorialStateTable.TutorialStateTuple(
												1, 0, 0, 0);
										eventTable.add(tuple);
										TapFishDataHelper
												.getInstance();
										EventHandler.getInstance()
												.updateEventState(eventState);
									}
								} else {
									return;
								}

							} else {
								return;
							}

							BubbleFishManager.getInstance().addBubbleFish(
									clamItem,
									(int) GameUIManager.screenWidth / 2,
									(int) GameUIManager.screenHeight / 3, false,
									"F", false, new VirtualItemTankListener() {

										@Override
										public void onSuccess() {
										}

										@Override
										public void onFailure() {
										}
									});
						}
					}

					@Override
					public void onDownloadStart() {
					}
				};

				DownloadResourcesDialog.getInstance(true).downloadResources(
						resourceListener, requests, "Downloading Clam Resources ...",
						true);
			}
		});

	}

	/**
	 * Restores the submarine from the first event_statistics row. This is skipped while a
	 * neighbor's tank is shown or when no deep dive event is active. The stored sonar count is
	 * copied back into the event.
	 */
	private void addSubmarine() {
		if (!SocialManager.getInstance().neighborShowing) {
			EventHandler eventHandler = EventHandler.getInstance();
			if ((eventHandler == null)
					|| (EventHandler.getInstance().getEventVersion() != 4)) {
				return;
			}
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventHandler
					.getActiveEvent();

			if (deepDiveEvent == null) {
				return;
			}

			EventState eventState = eventHandler.getCurrentEventState();
			EventStatistics eventStateTable = (EventStatistics) eventState
					.getStateTable("event_statistics");

			if (!eventStateTable.isEmpty()) {
				EventStatistics.EventStatisticsTuple eventStatateTuple = eventStateTable.get(0);

				if (eventStatateTuple != null) {
					((DeepDiveEvent) eventHandler.getActiveEvent())
							.setNoOfSonar(eventStatateTuple.getNoOfSonar());
					if (eventStatateTuple.isSubmarineStatus()) {
						// Created just beyond the right edge of the screen (screen width + 30) so
						// it begins off screen.
						final TFSubMarineSprite sub = new TFSubMarineSprite(
								TapFishUtil
										.scaledBitmap(TextureManager.getInstance()
												.getBitmap("defaultsubmarine1")),
								GameUIManager.screenWidth + 30.0F,
								GameUIManager.screenHeight / 2.0F);
						sub.setNoOfTicketsContain(eventStatateTuple
								.getNoOfticketsOpen());
						// Until the submarine tutorial is done, the sprite is centered, faces
						// direction 0 and shows its popup, all on the main thread.
						if (!eventStatateTuple.isTutorialCompleted()) {
							Handler mainHandler = new Handler(
									Looper.getMainLooper());
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									sub.setPosition(GameUIManager.screenWidth
											/ 2.0F
											- sub.getWidth()
											/ 2.0F,
											GameUIManager.screenHeight / 2.0F);
									sub
											.setDirection(0);
									sub.showPopUp();
								}
							});
						} else {
							SubmarineRewards submarineRewardsTable = (SubmarineRewards) eventState
									.getStateTable("submarine_rewards");

							if (deepDiveEvent.getCurrentDiveRewards() != null) {
								if (deepDiveEvent.getCurrentDiveRewards().size() <= 0
										&& submarineRewardsTable != null) {

									// With no rewards left in the current dive but rewards still
									// stored, the submarine plays its unload sequence instead of a
									// random animation.
									if (submarineRewardsTable.size() > 0) {
										sub.setAnimation(null);
										sub.unloadSubmarine();
									} else {
										sub.randomAnimation();
									}

								} else if (deepDiveEvent.getCurrentDiveRewards() != null
										&& deepDiveEvent.getCurrentDiveRewards()
												.size() >= 0) {
									sub.randomAnimation();
								}
							}
						}
						// The sprite is stored, drawn on the submarine layer and flagged as
						// existing, in that order.
						setSubmarine(sub);
						subLayer.add(getSubmarine());
						setSubmarineExist(true);
					} else {
						// A row with submarine status off clears the stored sprite.
						setSubmarine(null);
					}
				}
			}
		}
	}

	/**
	 * Creates a submarine just beyond the left edge (x = -30) and records it in the event state.
	 * An empty statistics table first gets a default row. When there is no event state, the sprite
	 * is returned but neither stored nor saved.
	 */
	public TFSubMarineSprite addSubmarineToGameTank() {

		final TFSubMarineSprite sub = new TFSubMarineSprite(
				TapFishUtil.scaledBitmap(TextureManager.getInstance()
						.getBitmap("defaultsubmarine1")),
				-30.0F, GameUIManager.screenHeight / 2.0F
		);

		EventState eventState = EventHandler.getInstance()
				.getCurrentEventState();

		if (eventState != null) {
			EventStatistics eventStateTable = (EventStatistics) eventState
					.getStateTable("event_statistics");

			EventStatistics.EventStatisticsTuple eventStatateTuple = null;
			if (eventStateTable.isEmpty()) {

				eventStatateTuple = new EventStatistics.EventStatisticsTuple(0, 0, true, false,
						0, 0L, false);
				eventStateTable.add(eventStatateTuple);

			} else {
				eventStatateTuple = eventStateTable.get(0);
			}
			eventStatateTuple.setSubmarineStatus(true);
			// The tutorial-completed state is only ever set to true here, never cleared.
			if(DeepDiveEvent.isDeepDiveTutorialCompleted()) {
				eventStatateTuple.setTutorialCompletedState(true);

			}
			// The open ticket count is reset to 1 for every new submarine.
			eventStatateTuple.setNoOfticketsOpen(1);
			EventHandler.getInstance().updateEventState(eventState);
			setSubmarine(sub);
		}

		return sub;
	}

	public boolean isSubmarineExist() {
		return isSubmarineExist;
	}

	public void setSubmarineExist(boolean isSubmarineExist) {
		this.isSubmarineExist = isSubmarineExist;
	}

	public TFSubMarineSprite getSubmarine() {
		return submarine;
	}

	public void setSubmarine(TFSubMarineSprite submarine) {
		this.submarine = submarine;
	}

	/**
	 * Returns a new empty list when no deep dive event is active. Otherwise it returns the event's
	 * clams for this tank's id.
	 */
	public ArrayList<TFClam> getClams() {

		ArrayList<TFClam> clams = new ArrayList<TFClam>();

		if ((EventHandler.getInstance() == null)
				|| (EventHandler.getInstance().getEventVersion() != 4)) {
			return clams;
		}

		DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
				.getInstance().getActiveEvent();

		if (deepDiveEvent == null) {
			return clams;
		}

		clams = deepDiveEvent.getTankClams(tankId);

		return clams;
	}

	public Layer getFishLayer() {
		return fishLayer;
	}

	public long getFreeClamStartTime() {
		return freeClamStartTime;
	}

	public void setQueuedClams(ArrayList<TFClam> queuedClams) {
		this.queuedClams = queuedClams;
	}

	public ArrayList<TFClam> getQueuedClams() {
		return queuedClams;
	}

	public Layer getClamLayer() {
		return clamLayer;
	}

	public void addToFoodLayer(Food food) {
		foodLayer.add(food);
	}

	public boolean getIsFreeClamDropped() {
		return isfreeClamDroped;
	}

	public void setFreeClamDroppedFlag(boolean isDroped) {
		isfreeClamDroped = isDroped;
	}

	public boolean getTutorialClamDropFlag() {
		return dropTutorialClam;
	}

	public void setTutorialClamDropFlag(boolean dropTutorialFish) {
		dropTutorialClam = dropTutorialFish;
	}

	public TFDeepDiveBubbleAnimationLayer getBubbleAnimationLayer() {
		return bubbleAnimationLayer;
	}

	public boolean doesAlgaeEaterExists() {
		return isAlgaeEaterExists;
	}
}
