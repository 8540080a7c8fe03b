/*
 * Singleton that owns the list of tanks built from stored tank rows, tracks which tank id is
 * selected and which Tank is live, and forwards every add, remove and query on tank contents to
 * the live tank. A tank switch happens in two steps. loadThisTank or loadThisTankWithCallBack
 * records the new id, raises m_isTankChanged and shows a blocking dialog; loadCurrentTank then
 * swaps the live tank, unloads the old one, points the game view at the new one and updates the UI
 * on the UI thread. loadHome rebuilds the list, settles currency saved in shared preferences
 * during neighbor visits, and loads the selected tank in home mode. Each add method rejects a null
 * item, offers a download-and-retry dialog when textures are missing, and otherwise places,
 * charges, logs quests and stores bonus gifts.
 */
package com.zaldano.dreamfishseasons.common;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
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
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.food.Food;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItemshandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.DetailPopup;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.popup.GoogleInappGifts.GoogleInappUtil;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGifts;
import com.zaldano.dreamfishseasons.popup.NeighborPopup;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.text.Text;
import com.zaldano.engine.touch.events.TouchEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TankManager {
	/**
	 * Tanks built from the stored tank rows, in the order the data helper returns them. Null until
	 * loadTanks or loadFolkloreTanks first gets a non-null result. After that the same list object
	 * is cleared and refilled on each load, so references to it stay valid.
	 */
	public ArrayList<Tank> m_gameTanks = null;
	/**
	 * The live tank that every delegating method below forwards to. It is null before the first
	 * load and after unloadCurrentTank or resetTankManager, and each delegate checks for that
	 * case.
	 */
	private Tank m_currentTank = null;
	/**
	 * Holds the live tank only while loadCurrentTank decides whether to keep it or unload it. It
	 * is reset to null once the old tank has been unloaded.
	 */
	private Tank m_previousTank = null;
	/**
	 * Id of the tank the next loadCurrentTank call should show. The value 0 makes that call take
	 * the first tank in the list and adopt its id.
	 */
	private int m_selectedTankID = 1;
	/**
	 * Raised by every load request in this class and never lowered here.
	 */
	public boolean m_isTankChanged = false;
	/**
	 * When true, load requests skip the resource-download check and do not show the loading view.
	 * loadCurrentTank sets it back to false on the UI thread after a successful swap.
	 */
	public boolean m_loadingFirstTime = false;
	/**
	 * Set by clearAll. When true, clearAllDeadFishes also posts downloadEventOneParentFishes to
	 * the main thread.
	 */
	private boolean m_isFlushRequired = false;
	/**
	 * While true, loadCurrentTank leaves the loading window open so that loadHome can close it
	 * after its own home-screen work. loadHome sets it before loading, and a successful swap
	 * clears it.
	 */
	private boolean m_isLoadingHomeTank = false;
	/**
	 * Together with tankCallbackListener, makes the next successful swap call loadTankWithCallback
	 * instead of loadTank. Both are consumed by that single swap.
	 */
	private boolean m_isTankLoadCallBackRequired = false;
	public boolean m_loadHome = false;
	/**
	 * m_removeFood, m_removeText and m_clearAll are set to true by the matching methods below, and
	 * this class never resets or reads them. m_removeFoodBrick is also cleared by
	 * removeFoodBrickFromTank and setRemoveFoodBrick.
	 */
	public boolean m_removeFood=false;
	public boolean m_removeText = false;
	public boolean m_removeFoodBrick = false;
	public boolean m_clearAll = false;
	/**
	 * When true, removeFoodBrick hides the NeighborPopup on the UI thread before it raises
	 * m_removeFoodBrick.
	 */
	public boolean m_isFoodBrickPopupShowing = false;
	public boolean m_showDeadFishes = true;
	
	public boolean isPromotionalWindowShown = false;
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static TankManager m_tankManager = null;
	public StoreVirtualItem m_fishVirtualItem = null;
	/**
	 * The decoration or plant most recently placed by addDecoration or addPlant. deselectItem
	 * turns off its selected look and clears this reference.
	 */
	public Sprite m_selectedSpriteItem = null;
	/**
	 * A one-shot listener passed to loadTankWithCallback. It only takes effect when
	 * m_isTankLoadCallBackRequired is also true.
	 */
	private TankResourcesDownloadListener tankCallbackListener=null;
	/**
	 * Each constant carries an int code in value: 0 for coins, 1 for bucks and 2 for gift.
	 */
	public enum TANK_TYPE {
		TANK_COINS_NORMAL(0), TANK_BUCKS(1), TANK_GIFT(2);
		public int value = 0;

		private TANK_TYPE(int v) {
			this.value = v;
		}
	}

	/**
	 * Checked exception that carries only a message.
	 */
	class INFException extends Exception {
		INFException(String message) {
			super(message);
		}
	}

	/**
	 * Captured once, when the singleton is constructed.
	 */
	private UserManager m_userManager = UserManager.getInstance();

	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static TankManager getInstance() {
		if (m_tankManager == null) {
			m_tankManager = new TankManager();
		}
		return m_tankManager;
	}

	/**
	 * Shared by the download-failure dialogs in loadThisTank. OK hides only the dialog manager.
	 * Dismiss also hides the download-progress dialog, so neither window stays on screen. Cancel
	 * and close do nothing.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();

		}

		@Override
		public void onDismiss() {
			DownloadResourcesDialog.getInstance().hide();
			DialogManager.getInstance().hide();
			 
			
		}

		@Override
		public void onCancel() {
		
			
		}

		@Override
		public void onClose() {
			
			
		}
	};

	/**
	 * May return null; see m_currentTank.
	 */
	public Tank getCurrentTank() {
		return m_currentTank;
	}

	/**
	 * A null argument is ignored, so this method cannot clear the live tank. Use unloadCurrentTank
	 * for that.
	 */
	public void setCurrentTank(Tank tank) {
		if (tank != null) {
			m_currentTank = tank;
		}

	}

	/**
	 * Only records the id. Nothing is loaded until loadCurrentTank runs.
	 */
	public void setSelectedTankID(int tankID) {
		m_selectedTankID = tankID;
	}

	public int getSelectedTankID() {
		return m_selectedTankID;
	}

	/**
	 * Requests a switch with no resource download. Both branches record the id, raise
	 * m_isTankChanged, show the transparent dialog and refresh the displayed bucks, coins and xp.
	 * Only the branch for loads after the first one also shows the loading view. The callback
	 * fires synchronously at the end, before loadCurrentTank has loaded anything.
	 */
	public void loadThisTankWithCallBack(final int tankID,TankResourcesDownloadListener callback) {
		if (!m_loadingFirstTime) {
			for (int i = 0;i < m_gameTanks.size();i++) {
				if (m_gameTanks.get(i).getTankId() == tankID) {
					m_gameTanks.get(i).getBackgroundID();
					break; 
				}
			}
			TankManager.getInstance().setSelectedTankID(tankID);
			// The loading view is shown only when an activity exists. loadCurrentTank hides it
			// again on the UI thread.
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.VISIBLE);
			}
			m_isTankChanged = true;			
			TransparentDialog.getInstance().show();

			m_userManager.updateGameBucks();
			m_userManager.updateGameCoins();
			m_userManager.updateGameXps();

			// A null callback is allowed. When present, it runs on the caller's thread.
			if (callback != null) {
				callback.onTankResourcesDownloadDone();
			}
		} else {
			TankManager.getInstance().setSelectedTankID(tankID);
			m_isTankChanged = true;
			TransparentDialog.getInstance().show();
			m_userManager.updateGameBucks();
			m_userManager.updateGameCoins();
			m_userManager.updateGameXps();

			if (callback != null) {
				callback.onTankResourcesDownloadDone();
			}
		}
	}

	/**
	 * Requests a switch to selectedTankID. After the first load, it first collects the items, plus
	 * the tank background, that still need downloading. If that list is non-empty, the switch
	 * happens only when the download succeeds; a failure leaves the selected id unchanged and
	 * shows an error dialog. On the first load, the download check is skipped.
	 */
	public void loadThisTank(final int selectedTankID) {
		if (!m_loadingFirstTime) {
			// Falls back to background id 1 when selectedTankID is not in the list.
			int backID = 1;
			for (int i = 0;i < m_gameTanks.size();i++) {
				if (m_gameTanks.get(i).getTankId() == selectedTankID) {
					backID = m_gameTanks.get(i).getBackgroundID();					
					break;
				}
			}
			/*
			 * Download resources if all resources for this tank are not
			 * available
			 */
			ArrayList <StoreVirtualItem> itemsToDownload = new ArrayList <StoreVirtualItem> ();		
			// The player's own tanks and a neighbor's tanks use different helper queries. The
			// boolean passed to each helper is false for home and true for neighbor.
			if (!SocialManager.getInstance().neighborShowing) {
				itemsToDownload = TapFishDataHelper.getInstance().getRestoreItemsToDownload(
						selectedTankID, false);
				// Appends the tank's background item, for background id backID, to the list built
				// by the line above.
				itemsToDownload = TapFishDataHelper.getInstance().getBackGroundToDownload(
						itemsToDownload, "Background", 1, 2,
						3,selectedTankID, false, backID);
			} else {
				itemsToDownload = TapFishDataHelper.getInstance().getNeighborItemsToDownload(
						selectedTankID, true);
				itemsToDownload = TapFishDataHelper.getInstance().getBackGroundToDownload(
						itemsToDownload, "Background", 1, 2,
						3,selectedTankID, true, backID);
			}
			// An empty list means every resource is already on the device, so the switch is
			// requested at once in the else branch.
			if (itemsToDownload.size() > 0) {			
				DownloadResourcesDialog.getInstance().downloadResources(
						itemsToDownload, "Downloading Current Tank Resources...",
						new DownloadResourcesListener() {

							@Override
							public void onDownloadSuccess() {
								// The selected id changes only here, after a successful download,
								// so loadCurrentTank cannot pick up a tank whose resources are
								// incomplete.
								TankManager.getInstance().setSelectedTankID(selectedTankID);
								if (TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.VISIBLE);
								}
								m_isTankChanged = true;								
								TransparentDialog.getInstance().show();
								// Currency refresh is skipped while a neighbor's tank is showing.
								if (!SocialManager.getInstance().neighborShowing) {
									m_userManager.updateGameBucks();
									m_userManager.updateGameCoins();
									m_userManager.updateGameXps();
								}
							}

							@Override
							public void onDownloadStart() {

							}

							@Override
							public void onDownloadFailure(final String errorMsg) {
								// Posts to the main looper so that the dialog is built on the UI
								// thread, whatever thread reports the failure.
								Handler mainHandler = new Handler(Looper.getMainLooper());
								
								Runnable myRunnable = new Runnable() {
								     
								    @Override
								    public void run() {
								    	// Only the exact message "No space left on device",
								    	// compared ignoring case, gets the storage dialog. Any
								    	// other message, null included, gets the connection
								    	// dialog.
								    	if (errorMsg!=null && errorMsg.equalsIgnoreCase("No space left on device"))
								    	{
								    		DialogManager.getInstance().show(
													"No space left on device, Please either move your application to SD Card or uninstall some Third party application",
													"No space left", "OK", "", true,
													false, unableToPreview);
								    		
								    	}else
											DialogManager.getInstance().show(
													"We are unable to connect to the server at the moment. Please try later.",
													"Unable to connect", "OK", null, true,
													false, unableToPreview);
								    }
								};
								mainHandler.post(myRunnable);
								
							}

						}, true);
			} else {
				// No download is needed, so the switch is requested at once, as in the
				// download-success path.
				TankManager.getInstance().setSelectedTankID(selectedTankID);				
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.VISIBLE);
				}
				m_isTankChanged = true;			
				TransparentDialog.getInstance().show();

				m_userManager.updateGameBucks();
				m_userManager.updateGameCoins();
				m_userManager.updateGameXps();

			}

		} else {
			// First load: the download check and the loading view are both skipped.
			TankManager.getInstance().setSelectedTankID(selectedTankID);
			m_isTankChanged = true;			
			TransparentDialog.getInstance().show();

			m_userManager.updateGameBucks();
			m_userManager.updateGameCoins();
			m_userManager.updateGameXps();

		}
	}

	/**
	 * Resolves m_selectedTankID against m_gameTanks and then takes one of three paths. If the tank
	 * is unchanged, it only hides the loading UI. If no tank resolves, it restores the previous
	 * tank. Otherwise it unloads the old tank, loads the new one, rewires the game view, handles
	 * the bubble-fish event and refreshes the UI on the UI thread.
	 */
	public void loadCurrentTank() {
		m_previousTank = m_currentTank;
		boolean currentTankFound = false;
		// Example: with tanks whose ids are 3 and 5 and a selected id of 0, the current tank
		// becomes tank 3 and the selected id becomes 3.
		if (m_selectedTankID == 0) {
			if (m_gameTanks != null && m_gameTanks.size() > 0) {
				m_currentTank = m_gameTanks.get(0);
				m_selectedTankID = m_gameTanks.get(0).getTankId();
				currentTankFound = true;
			}
		} else {
			// The loop has no break, so if two tanks shared an id, the later one would win.
			for (Tank temp : m_gameTanks) {

				if (temp.getTankId() == m_selectedTankID) {
					m_currentTank = temp;
					currentTankFound = true;
				}
			}
		}
		// An id that matches no tank falls back to the first tank, while m_selectedTankID keeps
		// the unmatched value.
		if (!currentTankFound && m_gameTanks.size() > 0)
			m_currentTank = m_gameTanks.get(0);
		// The tank resolved to the one already live, for example when the same tab is picked
		// again. Reloading is skipped and only the loading indicators are cleared.
		if (m_previousTank == m_currentTank) {
			((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					if (TapFishBaseActivity.getActivity() != null) {
						TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.INVISIBLE);
					}
					// In home mode the loading window is left for loadHome to close.
					if (!m_isLoadingHomeTank) {
						LoadingWindow.getInstance().cancel();
						TransparentDialog.getInstance().hide();
					}
				}
				});
		} else if (m_currentTank == null) {
			m_currentTank = m_previousTank;
			((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					if (TapFishBaseActivity.getActivity() != null) {
						TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.INVISIBLE);
					}
					if (!m_isLoadingHomeTank) {
						LoadingWindow.getInstance().cancel();
						TransparentDialog.getInstance().hide();
					}
				}
				});
			
		} else {
			// The old tank is unloaded before the new one loads.
			if (m_previousTank != null) {
				m_previousTank.unloadTank();
				m_previousTank = null;
			}

			// An event whose end time has passed triggers the activity's expiry action before the
			// new tank loads.
			if (EventHandler.getInstance() != null && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().eventExpiryAction(false);
				}
			}
			// One-shot path. The flag and the listener are both cleared, so the next swap uses
			// plain loadTank unless both are set again.
			if(m_isTankLoadCallBackRequired && tankCallbackListener!=null)
			{
				m_isTankLoadCallBackRequired=false;
				m_currentTank.loadTankWithCallback(tankCallbackListener);
				tankCallbackListener=null;	
			}
			else
			{
				m_currentTank.loadTank();
			}

			// Points the game view at the new tank's model and touch managers, so that drawing and
			// input follow the swap.
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().getGameView().setModelManager(
					m_currentTank.modelManager);
				
				TapFishBaseActivity.getActivity().getGameView().setTouchManager(
					m_currentTank.getTouchManager());
			}

			// Drop the free bubble fish once the bubble fish tutorial has started
			if (!SocialManager.getInstance().neighborShowing) {
				// Only applies when an event is active, its version equals 5, and the bubble-fish
				// handler reports the event active for the user's level at the current game time.
				if (EventHandler.getInstance() != null
						&& EventHandler.getInstance().getActiveEvent() != null
						&& EventHandler.getInstance().getEventVersion() == 5) {
					if (BubbleFishEventHandler.getInstance().isEventActive(m_userManager.level,
									GameTimeUtil.getInstance().getCurrentTime())) 
					{
						EventState currEvent=EventHandler.getInstance().getCurrentEventState();
						if (currEvent != null) {
							// The stage stays at -1 when the tutorial table is missing or empty.
							// Otherwise it is read from the table's first row.
							int stage=-1;
							TutorialStateTable tutStateTable=(TutorialStateTable)currEvent.getStateTable("tutorial_state");
							if(tutStateTable!=null && !tutStateTable.isEmpty())
							{
								stage=tutStateTable.get(0).getTutorialStage();
							}								
							// The free fish is dropped only from tutorial stage 1 onward. The
							// value returned by getFreeFishDropTimeInMin is multiplied by 60
							// before it is passed; for example, 5 becomes 300.
							if (stage >= 1) {									
								((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).DropFreeBubbleFishZ(((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).getFreeFishDropTimeInMin()*60);								
							}
						}				
						// Runs whenever the event is active, whatever the tutorial stage.
						BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
					}
				}
			}
			
			((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
				// UI-thread part of the swap. It ends first-load mode, hides the loading view,
				// sets the tank title and the lock overlay, closes popups that belonged to the old
				// tank, and shows an ad when enabled.
				public void run() {
					if(!m_isLoadingHomeTank){
							LoadingWindow.getInstance().cancel();
					}
					m_loadingFirstTime = false;
					if (TapFishBaseActivity.getActivity() != null) {
						TapFishBaseActivity.getActivity().getLoadingTank().setVisibility(View.INVISIBLE);
					}
					if (TapFishBaseActivity.getActivity() != null && TapFishBaseActivity.getActivity().getGameAviaryName() != null) {
						if (m_currentTank!=null) {
							// A neighbor's tank is titled by its id, for example "Tank 4". A home
							// tank shows its stored name.
							TapFishBaseActivity.getActivity().getGameAviaryName().setText(
									(SocialManager.getInstance().neighborShowing)? ("Tank "+m_currentTank.getTankId()): m_currentTank.getName());
						}else{
							TapFishBaseActivity.getActivity().getGameAviaryName().setText("Tank");
							GapiLog.w("TankManager: loadCurrentTank", "Current Tank is null");
						}
					}
					
					// The lock overlay appears only for the player's own tanks whose isLocked
					// value is 1. Neighbor tanks always hide it.
					if (!SocialManager.getInstance().neighborShowing
							&& m_currentTank.isLocked() == 1) {
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity().getLockTank().setVisibility(View.VISIBLE);
						}
					} else {
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity().getLockTank().setVisibility(View.INVISIBLE);
						}
					}
					TransparentDialog.getInstance().hide();
					if (PopUpManager.getInstance().isFishPopupShowing)
						FishPopup.getInstance().hide();
					// Popups that refer to items of the old tank are closed, so they do not act on
					// a tank that is no longer live.
					PopUpManager.getInstance().hide(NeighborPopup.class);

					
					if (PopUpManager.getInstance().isDetailPopupShowing)
						DetailPopup.getInstance().hide();
				
					// The ad is shown only when the remote configuration enables it.
					if (GapiConfig.getInstance().responseObject.isAdMobEnabled()){
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity().displayAd();
						}
					}
				}
			});
			// Leaves home mode, so later tank switches close the loading window themselves.
			m_isLoadingHomeTank = false;
		}
	}
	/**
	 * Unloads the live tank, if any, and clears the reference. The tank list is left unchanged.
	 */
	public void unloadCurrentTank() {
		if (m_currentTank != null) {
			m_currentTank.unloadTank();
		}
		m_currentTank = null;
	}

	/**
	 * Returns the player to their own tanks after a neighbor visit or at start-up. It saves a
	 * pending bookmark, checks the stored user and applies currency saved in preferences during
	 * the visit. It then rebuilds the tank list, loads the selected tank in home mode and finishes
	 * the UI work on the UI thread, where it closes the loading window.
	 */
	public void loadHome() {
		// A neighbor bookmarked during the visit is saved once, and the pending reference is then
		// cleared.
		if (SocialManager.getInstance().bookmarkedNeighbor != null) {
			SocialManager.getInstance().addBookMarkFriend(
					SocialManager.getInstance().bookmarkedNeighbor);
			SocialManager.getInstance().bookmarkedNeighbor = null;
		}
		UserDB user = m_userManager.loadUser();

		if (user != null) {
			// The hash check runs only when a stored user exists.
			m_userManager.checkUserHash(user);
		}

		// Apply in-app purchases and currency earned while visiting neighbors
		final TFSharedPreferences sharedPref = TFPreferencesManager.getDefaultSharedPreferences();
		// In-app bucks and coins bought while visiting are added to the purchased totals, the new
		// totals are stored, and the pending counters are zeroed so they are applied only once.
		// Example: a pending count of 10 bucks and a total of 40 store 50 under
		// INAPP_SERVER_BUCKS_ON_CONNECT and reset the pending count to 0.
		final  int inAppBucks=	sharedPref.getInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
		final  int inAppCoins=	sharedPref.getInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);
		sharedPref.getLong("INAPP_SERVER_BUCKS_ON_CONNECT", 0);
		sharedPref.getLong("INAPP_SERVER_COINS_ON_CONNECT", 0);
		m_userManager.userPurchasedBucks+=inAppBucks; 
		long bucksUpdated=m_userManager.userPurchasedBucks;
		m_userManager.userPurchasedCoins+=inAppCoins;
		long coinsUpdated=m_userManager.userPurchasedCoins;
		// Coins, xp and bucks earned at neighbors are read and zeroed in preferences here. They
		// are applied later, on the UI thread, through the updateGame methods that take an amount.
		final  int neighborCoines=	sharedPref.getInteger("NEIGHBOR_COINS", 0);
		final  int neighborXp=	sharedPref.getInteger("NEIGHBOR_XPS", 0);
		final  int neighborBucks=	sharedPref.getInteger("NEIGHBOR_BUCKS", 0);
		sharedPref.putLong("INAPP_SERVER_COINS_ON_CONNECT", coinsUpdated);
		sharedPref.putInteger("NEIGHBOR_INAPP_BUCKS_ADDED", 0);
		sharedPref.putLong("INAPP_SERVER_BUCKS_ON_CONNECT", bucksUpdated);
		sharedPref.putInteger("NEIGHBOR_INAPP_COINS_ADDED", 0);
		sharedPref.putInteger("NEIGHBOR_COINS", 0);
		sharedPref.putInteger("NEIGHBOR_XPS", 0);
		sharedPref.putInteger("NEIGHBOR_BUCKS", 0);
		
		// The operation counter is reset only when it equals the maximum exactly. A value above
		// the maximum is left as it is.
		int operationCount=sharedPref.getInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", 0);		
		if(operationCount==FishGameConstants.NEIGHBOR_MAXIMUM_OPERATION_COUNT)
		{
			sharedPref.putInteger("NEIGHBOR_TOTAL_OPERATION_COUNT", 0);
		}
		
		// Neighbor mode is switched off before loading, so loadCurrentTank treats the tank as the
		// player's own for the title and the lock overlay.
		SocialManager.getInstance().neighborShowing = false;
		loadTanks();
		
		// Keeps loadCurrentTank from closing the loading window; this method closes it below,
		// after its own UI work.
		this.m_isLoadingHomeTank = true;
		loadCurrentTank();
		String selectedTankName = "";		
		// Stays empty when no tank has the selected id. If ids repeated, the last match would win.
		for (Tank tank : m_gameTanks) {
			if (tank.getTankId() == m_selectedTankID) {
				selectedTankName = tank.getName();
			}
		}	
		
		final String tempTankName=selectedTankName;
		
		// Display unclaimed event gifts
		int EventRewardCount = TapFishDataHelper.getInstance().getGlobalGiftRewardItems().size();
		// Event gifts and unclaimed mass gifts are counted together. A total above 0, for example
		// 2 + 3, shows the gift button with the label "5".
		int MassGiftRewardCount  = MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().size();
		final int totalRewards = EventRewardCount + MassGiftRewardCount;
		
		((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
			public void run() {	
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().getGameAviaryName().setText(tempTankName);
				}
				if (totalRewards > 0) {
					if (TapFishBaseActivity.getActivity() != null) {
						TapFishBaseActivity.getActivity().getEventGiftButtonLayout().setVisibility(View.VISIBLE);
						TapFishBaseActivity.getActivity().getTotalEventGifts().setText(totalRewards + "");
					}
				}
				
				// Bucks and coins bought during the visit each get their own award animation at
				// the screen centre and their own thank-you dialog. Both run when both amounts are
				// positive.
				if(inAppBucks>0)
				{
					TFRewardAnimationHandler animationHandler=	new TFRewardAnimationHandler();
					animationHandler.awardAnimation("reward_bucks_anim", inAppBucks+"", GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, "bucks");
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+" "+inAppBucks+" "+GapiConfig.getInstance().getMsgById("fish_bucks_and_helping_support_us"),GapiConfig.getInstance().getMsgById("fish_bucks_purchased"), "Ok","", true, false, new DialogNotification() {
					
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
					
						
					}
					
					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}
				});
				}
				if(inAppCoins>0)
				{
					TFRewardAnimationHandler animationHandler=	new TFRewardAnimationHandler();
					animationHandler.awardAnimation("reward_coin", inAppCoins+"", GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, "coins");			        		
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("thanks_for_purchasing")+" "+inAppCoins+" "+GapiConfig.getInstance().getMsgById("fish_coins_and_helping_support_us"),GapiConfig.getInstance().getMsgById("fish_coins_purchased"), "Ok","", true, false, new DialogNotification() {
					
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
					
						
					}
					
					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
					}
				});
				}

				// Applies the neighbor-earned amounts read and zeroed above.
				m_userManager.updateGameCoins(neighborCoines);
				m_userManager.updateGameXps(neighborXp);
				m_userManager.updateGameBucks(neighborBucks);
	
				// Each call logs a neighbor-visit quest action.
				TFQuestHandler.getInstance().logQuestActionOfType(
						TFQuestUtil.kQuestActionType.kQuestActionTypeVisitNeighbor,null);
				
				// The user is saved directly on the UI thread.
				Runnable r = new Runnable() {
					public void run() {
						m_userManager.updateUser();
					}
				};
				r.run();
				// Comparing class names means the event buttons appear only when the activity is
				// exactly TapFishActivity, not a subclass of it.
				if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName()))						
				{
					((TapFishActivity)BaseActivity.getContext()).showEventButton();
					((TapFishActivity)BaseActivity.getContext()).showFbEventButton();
				}
				
				GoogleInappUtil.showGiftButton(BaseActivity.getContext());
				if (PopUpManager.getInstance().isFishPopupShowing)
					FishPopup.getInstance().hide();						
				if (PopUpManager.getInstance().isDetailPopupShowing)
					DetailPopup.getInstance().hide();							
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().EnableAllOperations();														
				}																						
				// Closes the loading window and the transparent dialog that loadCurrentTank left
				// open in home mode.
				LoadingWindow.getInstance().cancel();
				TransparentDialog.getInstance().hide();
				Thread tapFishBubblePopupThread = new Thread(new Runnable() {
					@Override
					public void run() {							
						// checkTrophyUnlocked returns a map from trophy id to description. For
						// each non-null id, the description is shown in a bubble popup, posted to
						// the main looper, and only while an activity exists.
						final HashMap<String, String> trophyUnlocked = TrophyHandler.getInstance().checkTrophyUnlocked(null, true);						
						Handler mainHandler = new Handler(Looper.getMainLooper()); 							
						Runnable myRunnable = new Runnable() { 
						    @Override
						    public void run() {	
						    	if(trophyUnlocked != null)
				    			{
						    		final Iterator<String> iterator = trophyUnlocked.keySet().iterator();
					    	   		while (iterator.hasNext()) {
					    	   			final String trophyID = iterator.next();
					    	   			if(trophyID != null)
					    	   			{					    	   				
					    	   	    		final String description = trophyUnlocked.get(trophyID);
					    	   	    		
					    	   	    		if (TapFishBaseActivity.getActivity() != null)
					    	   	    			TapFishBubblePopupManager.getInstance().show(description);						    	   	    			
					    	   			}
					    	   		}
					    	   		}
						    }
						};
						mainHandler.post(myRunnable);
					
					}
				}); 
				tapFishBubblePopupThread.run();
			}
			});
		
	
	}

	/**
	 * Linear search by id. Returns null when no tank has that id.
	 */
	public Tank getTankByTankId(int tankID) {
		
		for (Tank tank : m_gameTanks) {
			if (tank.getTankId() == tankID) {
				return tank;
			}
		}
		return null;
	}
	/**
	 * Rebuilds m_gameTanks as Tank objects from the stored rows. A null result from the data
	 * helper leaves the list untouched, while an empty result clears it. Each tank's constructor
	 * needs the store item of its background, so the background row is looked up for each tank.
	 */
	public void loadTanks() {

		ArrayList <TankDB> tanks = TapFishDataHelper.getInstance().getTanks();
		if (tanks != null) {
			if (m_gameTanks == null) {
				m_gameTanks = new ArrayList <Tank> (tanks.size() + 1);
			}

			m_gameTanks.clear();
			if (tanks != null && tanks.size() != 0) {
				for (TankDB tankDB : tanks) {
					BackgroundDB backgroundDB = TapFishDataHelper.getInstance().getBackgroundByID(
							tankDB.background);
					Tank tank = new Tank(tankDB.name, TapFishUtil.getVirtualItem(
							backgroundDB.storeID, backgroundDB.categoryID,
							backgroundDB.virtualItemID), tankDB.maxZIndex);
					// Copies every stored field onto the tank. maxZIndex is passed to the
					// constructor and set again here.
					tank.setTankId(tankDB.primarykey);
					tank.setBackgroundID(tankDB.background);
					tank.setLastLoveTime(tankDB.lastLoveTime);
					tank.setLastCleanTime(tankDB.lastCleanTime);
					tank.setLastTappedTime(tankDB.lastTappedTime);
					tank.setLocked(tankDB.isLocked);
					tank.setShowerItem(tankDB.showerItem);		
					tank.setShowerEnable(tankDB.showerEnable);	
					tank.setShowerItemCategory(tankDB.showerItemCategory);
					tank.setMaxZIndex(tankDB.maxZIndex);	
					tank.setTemperatureAdjustment(tankDB.temperatureAdjustment);
					tank.setTankType(tankDB.tankType);
					m_gameTanks.add(tank);
				}
			}
		}
	}

	/**
	 * Same as loadTanks, but every entry is a FolkloreTank. Because it fills the same list, it
	 * replaces any home tanks loaded before.
	 */
	public void loadFolkloreTanks() {

		ArrayList <TankDB> tanks = TapFishDataHelper.getInstance().getTanks();
		if (tanks != null) {
			if (m_gameTanks == null) {
				m_gameTanks = new ArrayList <Tank> (tanks.size() + 1);
			}

			m_gameTanks.clear();
			if (tanks != null && tanks.size() != 0) {
				for (TankDB tankDB : tanks) {
					BackgroundDB backgroundDB = TapFishDataHelper.getInstance().getBackgroundByID(
							tankDB.background);
					FolkloreTank tank = new FolkloreTank(tankDB.name, TapFishUtil.getVirtualItem(
							backgroundDB.storeID, backgroundDB.categoryID,
							backgroundDB.virtualItemID), tankDB.maxZIndex);
					tank.setTankId(tankDB.primarykey);
					tank.setBackgroundID(tankDB.background);
					tank.setLastLoveTime(tankDB.lastLoveTime);
					tank.setLastCleanTime(tankDB.lastCleanTime);
					tank.setLastTappedTime(tankDB.lastTappedTime);
					tank.setLocked(tankDB.isLocked);
					tank.setShowerItem(tankDB.showerItem);		
					tank.setShowerEnable(tankDB.showerEnable);	
					tank.setShowerItemCategory(tankDB.showerItemCategory);
					tank.setMaxZIndex(tankDB.maxZIndex);	
					tank.setTemperatureAdjustment(tankDB.temperatureAdjustment);
					tank.setTankType(tankDB.tankType);
					m_gameTanks.add(tank);
				}
			}
		}
	}

	/**
	 * Unloading first leaves m_previousTank null inside loadCurrentTank, so the old tank is not
	 * unloaded twice and the reload cannot be skipped as unchanged. With an empty or unloaded list
	 * it only logs.
	 */
	public void loadCurrentFolkloreTank(int tankID) {

		unloadCurrentTank();
		setSelectedTankID(tankID);
		if (m_gameTanks != null && m_gameTanks.size() > 0)
			loadCurrentTank();
		else
			Log.i("Tank Error", "No tank in deb to load");

	}
	
	/**
	 * Unloads the live tank and then only requests the switch, with the callback fired at once by
	 * loadThisTankWithCallBack. Loading itself waits for a later loadCurrentTank call.
	 */
	public void loadCurrentFolkloreTankWithCallback(int tankID,TankResourcesDownloadListener callback)
	{
		unloadCurrentTank();
		setSelectedTankID(tankID);
		if (m_gameTanks != null && m_gameTanks.size() > 0)
			loadThisTankWithCallBack(getSelectedTankID(),callback);
		else
			Log.i("Tank Error", "No tank in deb to load");
	}
	/**
	 * Drops the live tank without unloading it and empties the list in place. The list must
	 * already exist.
	 */
	public void resetTankManager() {
		m_currentTank = null;
		m_gameTanks.clear();

	}

	/**
	 * Puts a fish from the inventory back into the live tank. It restores the stored position and
	 * name and shifts the birth and feed times so that time spent in the inventory does not count.
	 * The fish is then persisted. With textures missing, it offers a download and retries with the
	 * same arguments.
	 */
	public void addFish(final StoreVirtualItem fishVirtualItem, final InventoryDB inventoryDB,final VirtualItemTankListener tankListener) {

		// A null item is logged and reported as a failure, with nothing placed.
		if (fishVirtualItem == null) {
			GapiLog.i("IMAGENF", "addFish: VirtualItem is null!");
			if (tankListener!=null)	tankListener.onFailure();
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(fishVirtualItem,"1","2","3","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The images for this Item are missing, would you like to try downloading them now?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				// Retry downloads the item's textures and calls addFish again when the download
				// finishes, even if some requests failed. If images are still missing, the same
				// dialog appears again.
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onTotalProgress(int progress) {
							}
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
									TankManager.this.addFish(fishVirtualItem, inventoryDB, tankListener);
								
								
							}
						},
						fishVirtualItem);
				}
				
				// Dismissing reports failure only when OK was not pressed, so the dismissal that
				// follows Retry does not report failure while the download is still pending.
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						if(tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					// Close is treated exactly like cancel.
					onCancel();
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
			});
		}
		else if (m_currentTank != null) {
			Fish fish = m_currentTank.addFish(
                fishVirtualItem,
                inventoryDB.getPositionX(),
                inventoryDB.getPositionY(),
                true,
                false,
                null,
                true);
            
            // Restore the birth time (if the fish is not trainable), last fed time and name
			if (fish == null) {
				// A tank that refuses the fish reports failure, and nothing is persisted.
				tankListener.onFailure();
			} else {
	            // When the "move_to_center" config attribute parses as true, a fish beyond the
	            // screen's right or bottom edge is moved to the centre. Example: width 800 and x
	            // 900 move it to (400, height/2). Negative coordinates are not checked.
	            if (TapFishUtil.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center")) &&
	                (fish.getX() > GameUIManager.screenWidth || fish.getY() > GameUIManager.screenHeight)) {
	                fish.setPosition(GameUIManager.screenWidth/2, GameUIManager.screenHeight/2);
	            }
            if (!fish.isTrainable()) {
                // The birth time moves forward by the time the fish spent in the inventory.
                // Example: created at 1000, stored at 5000, restored at 8000 gives a birth time of
                // 4000, so its age of 4000 matches its age when it was stored.
                fish.setBirthTime(inventoryDB.getObjectCreated() +
                    (GameTimeUtil.getInstance().getCurrentTime() - inventoryDB.getInventoryCreated()));
            }
			    
            // The last feed time moves forward by the same inventory interval, so time spent in
            // storage does not make the fish hungrier.
            fish.setLastFeedTime(inventoryDB.getLastFedTime() +
                (GameTimeUtil.getInstance().getCurrentTime() - inventoryDB.getInventoryCreated()));
			
            fish.setName(inventoryDB.getName());
            fish.fishState = FishGameConstants.ALIVE;

            // Start the fish with a random animation
            fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));

            // The fish is added to the drawn layer and success is reported before it is written to
            // the database with the restored values.
            m_currentTank.AddInFishLayer(fish);
			
			if (tankListener != null) {
				tankListener.onSuccess();
			}
			
			TapFishDataHelper.getInstance().updateFish(fish);
			
			}
		}
	}

	/**
	 * Adds a new fish, bought or rewarded, at (x, y). During the tutorial the tutorial controller
	 * may refuse it. After placement it saves the user, logs purchase quests and, for
	 * non-promotion items, shows and stores bonus gifts. With textures missing, it offers a
	 * download and then retries with mysteryEggAttribute reset to null.
	 */
	public void addFish(final StoreVirtualItem fishVirtualItem, final int x, final int y, final boolean purchased, final boolean isFromStore,final String mysteryEggAttribute,final VirtualItemTankListener tankListener) {
		if (fishVirtualItem == null) {
			GapiLog.i("IMAGENF", "addFish: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(fishVirtualItem,"1","2","3","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The image for the item " + fishVirtualItem.getDescription() + " is missing, would you like to try downloading it now?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							
							@Override
							public void onTotalProgress(int progress) {
							}
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								// The retry passes null for mysteryEggAttribute, not the original
								// value.
								TankManager.this.addFish(fishVirtualItem, x, y, purchased, isFromStore,null, tankListener);
								
							}
						},
						fishVirtualItem);
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						if(tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
			});
		}
		else {
			// While the tutorial runs, it decides whether another fish may be added
			if (!TutorialController.getInstance().isTutorialComplete() && 
					TutorialController.getInstance().getTutorialStepIndex() != TutorialController.TutorialStep.BreedingTutorialStep.value) {
				// Outside the breeding step of an unfinished tutorial, the tutorial logs the
				// fish-added action and returns false to refuse the fish. In that case failure is
				// reported and nothing is placed.
				boolean fishLimit = TutorialController.getInstance()
							.logTutorialActionOfType(TutorialUtil.kTutorialActionType.FishAddedToTank, null);
				if(!fishLimit){
					if (tankListener != null) {
						tankListener.onFailure();				
					}
					return;
				}
			}
			if (m_currentTank != null) {
			
			// Tank.addFish takes the purchased flag, a fixed false, the mystery-egg attribute and
			// then isFromStore, which is a different order from this method's parameters.
			Fish fishInTank = m_currentTank.addFish(fishVirtualItem, x, y, purchased, false, mysteryEggAttribute, isFromStore);
			if (fishInTank == null) {

				if (tankListener != null) {
					tankListener.onFailure();				
				}
			} else {
				// Remembers the new fish for the bubble-fish manager's popup status.
				BubbleFishManager.getInstance().fishForPopUpStatus = fishInTank;
				m_userManager.updateUser();
				m_currentTank.AddInFishLayer(fishInTank);
				// The quest info string has the form "store-category-item", for example "3-7-12".
				// It is logged under both the generic buy action and the fish-or-egg action.
				String infoStr = fishVirtualItem.getStoreVisibleId() + "-"
				+ fishVirtualItem.getCategorVisibleId() + "-"
				+ fishVirtualItem.getVirtualItemId();
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestBuyFishOrMysteryEgg,infoStr);
				if (tankListener != null) {
					tankListener.onSuccess();
				}
				// Promotion items are excluded by exact class name. Otherwise, any bonus gifts
				// attached to the item are shown in a dialog, stored as reward rows and counted by
				// the refreshed gift button.
				ArrayList <StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(fishVirtualItem);
				final int bucks = TapFishUtil.getBucks(fishVirtualItem);
				if (!fishVirtualItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName()) && giftItems.size() > 0) {
					ItemPurchaseBonusGifts giftView = new ItemPurchaseBonusGifts(BaseActivity.getContext());
					giftView.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
					giftView.showGifts(giftItems, bucks);
					awardBonusItemsAsGift(giftItems);

					((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();

				}
			}
			}
		}
	}

	/**
	 * Defaults setSelectedBitmap to true and places the item at the screen centre.
	 */
	public void addDecoration(final StoreVirtualItem decorationItem, final boolean purchased,final VirtualItemTankListener tankListener) {
			addDecoration(decorationItem, purchased,true,tankListener);
	} 
	/**
	 * Adds a decoration at the given position, or installs it as the tank shower when it is
	 * showerable. It charges the price unless purchased is true, or unless the shower is already
	 * stored. It then logs the purchase quest, reports success and, for non-promotion items,
	 * awards bonus gifts.
	 */
	public void addDecoration(final StoreVirtualItem decorationItem, final boolean purchased,final boolean setSelectedBitmap,final int xPosition,final int yPosition,final VirtualItemTankListener tankListener) {
		if (decorationItem == null) {
			GapiLog.i("IMAGENF", "addDecoration: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(decorationItem,"2","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The image for this Item is missing, would you like to retry?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				// Decorations only need textures "2" and "selected", unlike fish, which also need
				// "1" and "3". Retry downloads them and calls this method again with the same
				// arguments.
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								TankManager.this.addDecoration(decorationItem, purchased,setSelectedBitmap,xPosition,yPosition,tankListener);
								
							}

							@Override
							public void onTotalProgress(int progress) {
								
							}
						},
						decorationItem);
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
			});
		}
		else {
			if (m_currentTank != null) {

			// A shower that is already stored (getDecoration returns 0 or more) is not charged
			// again; for example, a returned 5 makes it free. Non-shower decorations keep
			// shouldCharge true.
			boolean shouldCharge = true;
			// A shower is charged only when none is stored yet
			if (decorationItem.isShowerable()) {
				if(TapFishDataHelper.getInstance().getDecoration(decorationItem.getStoreVisibleId(),
						decorationItem.getCategorVisibleId(),decorationItem.getVirtualItemId(),0)<0)
				shouldCharge = true;				
				else
					shouldCharge = false;
			}           
            
            if (decorationItem.isShowerable()) {
					
            	// The previous shower animation is cleared before the new shower is enabled on the
            	// tank and started, so only one runs at a time.
            	AnimationsManager.showerLayer.clearPreviousShowerAnimation();
				m_currentTank.setShowerEnable(1);
				m_currentTank.setShowerVirtualItemAndId(decorationItem);				
				AnimationsManager.showerLayer.startShowerIfEnabled(decorationItem);
				if(TapFishDataHelper.getInstance().getDecoration(decorationItem.getStoreVisibleId(),decorationItem.getCategorVisibleId(),
						decorationItem.getVirtualItemId(),0)<0)	
				{
					// The shower row is inserted only once, at the screen centre, with the tank's
					// next z-index. The tank is saved afterwards so its updated maxZIndex and
					// shower fields persist.
					TapFishDataHelper.getInstance().insertShowerDecoration(new Decoration(decorationItem, (int)GameUIManager.screenWidth / 2, (int)GameUIManager.screenHeight/2 ,TankManager.getInstance().getCurrentTank().getAndIncrementMaxZIndex(),false));
					TapFishDataHelper.getInstance().updateTank(TankManager
							.getInstance().getCurrentTank()); 
				} 	
				 
            } else {
            	// If placement fails, the method returns before any charge, quest log or gift.
            	Decoration decorationInTank = m_currentTank.addDecoration(decorationItem, xPosition, yPosition,setSelectedBitmap);
            	if (decorationInTank == null) {
            		tankListener.onFailure();
            		return;
            	}
        	// The placed decoration becomes the selected item, and the tank's happiness is
        	// recomputed to include it.
        	m_selectedSpriteItem=decorationInTank;
            m_currentTank.AddInGameLayer(decorationInTank);          
            m_currentTank.getTankHappiness();            
            }
            
			// Charged only when the caller has not already paid and the item is not an
			// already-stored shower.
			if (!purchased && shouldCharge) {
				StoreController.getInstance().itemPriceDeduction(decorationItem);
				UserManager.getInstance().updateUser();
			}
			String infoStr = decorationItem.getStoreVisibleId() + "-"
			+ decorationItem.getCategorVisibleId() + "-"
			+ decorationItem.getVirtualItemId();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
			tankListener.onSuccess();
				ArrayList <StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(decorationItem);
				int bucks = TapFishUtil.getBucks(decorationItem);
				if (!decorationItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName()) && giftItems.size() > 0) {
					ItemPurchaseBonusGifts giftView = new ItemPurchaseBonusGifts(BaseActivity.getContext());
					giftView.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
					giftView.showGifts(giftItems, bucks);
					awardBonusItemsAsGift(giftItems);
					((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();

				}

		}
		}
	}
	/**
	 * Places the decoration at the screen centre.
	 */
	public void addDecoration(final StoreVirtualItem decorationItem, final boolean purchased,final boolean setSelectedBitmap,final VirtualItemTankListener tankListener) {

		addDecoration(decorationItem,purchased,setSelectedBitmap,(int)GameUIManager.screenWidth/2,(int)GameUIManager.screenHeight/2,tankListener);

	}

	/**
	 * Puts a decoration from the inventory back into the live tank at the screen centre. It
	 * restores its direction from the inventory row, persists it and adds it to the drawn layer.
	 * Nothing is charged and no quest is logged. A showerable item reports failure on this path.
	 */
	public void addDecoration(final StoreVirtualItem decorationItem, final InventoryDB inventoryDB,final VirtualItemTankListener tankListener) {

		if (decorationItem == null) {
			GapiLog.i("IMAGENF", "addDecoration: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(decorationItem,"2","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The image for this Item is missing, would you like to retry?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								TankManager.this.addDecoration(decorationItem, inventoryDB, tankListener);
								
							}

							@Override
							public void onTotalProgress(int progress) {
								
							}
						},
						decorationItem);
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						if(tankListener!=null)		tankListener.onFailure();
					
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
			});
		} else {

		if (m_currentTank!=null) {
			Decoration decorationInTank = m_currentTank.addDecoration(decorationItem,(int)GameUIManager.screenWidth/2,(int) GameUIManager.screenHeight / 2 ,false);
			// Happiness is recomputed right after placement, before the result is checked.
			m_currentTank.getTankHappiness();
            if (decorationInTank == null) {
                tankListener.onFailure();

            } else if (decorationItem.isShowerable()) {
                tankListener.onFailure();    
            } else {
                // The direction comes from the inventory row's last-fed-time field, cast to int.
                decorationInTank.setDirection((int)inventoryDB.getLastFedTime());
    			TapFishDataHelper.getInstance().updateDecoration(decorationInTank);
                m_currentTank.AddInGameLayer(decorationInTank);
          tankListener.onSuccess();
            }
				
		}		
		}
	}
	
	/**
	 * Defaults setSelectedBitmap to true and places the plant at the screen centre.
	 */
	public void addPlant(final StoreVirtualItem plantItem, final boolean purchased,final VirtualItemTankListener tankListener) {
			addPlant(plantItem, purchased,true,tankListener);		
	}
	/**
	 * Adds a plant at the given position. It charges the price unless purchased is true, logs the
	 * purchase quest, reports success and, for non-promotion items, awards bonus gifts. With
	 * textures "2" or "selected" missing, it offers a download and then retries with the same
	 * arguments.
	 */
	public void addPlant(final StoreVirtualItem plantItem, final boolean purchased,final boolean setSelectedBitmap,final int xPosition,final int yPosition,final VirtualItemTankListener tankListener) {
		if (plantItem == null) {
			GapiLog.i("IMAGENF", "addPlant: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(plantItem,"2","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The images for " + plantItem.getDescription() + " are missing, would you like to try downloading them now?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								TankManager.this.addPlant(plantItem, purchased, setSelectedBitmap,xPosition, yPosition, tankListener);
								
							}

							@Override
							public void onTotalProgress(int progress) {
								
							}
						},
						plantItem);
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
	                if (tankListener!=null)   tankListener.onFailure();
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();

					if(!DialogManager.getInstance().isOkPressed)
						 tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
			});
		}
		else {
			if (m_currentTank!=null) {
				// Tank.addPlant is passed true in place of setSelectedBitmap. If placement fails,
				// the method returns before any charge.
				Plant plantInTank = m_currentTank.addPlant(plantItem,xPosition, yPosition,true);
	            if (plantInTank == null) {
	                tankListener.onFailure();
	                return;
	            }
	            m_currentTank.getTankHappiness();
	            // The plant becomes the selected item after happiness is recomputed to include it.
	            m_selectedSpriteItem = plantInTank;
	            
				// The user is charged and saved only when the plant was not already paid for.
				if (!purchased) {
					StoreController.getInstance().itemPriceDeduction(plantItem);
					UserManager.getInstance().updateUser();
				}
				m_currentTank.AddInGameLayer(plantInTank);
				
				String infoStr = plantItem.getStoreVisibleId() + "-"
				+ plantItem.getCategorVisibleId() + "-"
				+ plantItem.getVirtualItemId();
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
				
				tankListener.onSuccess();
					ArrayList <StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(plantItem);
					int bucks = TapFishUtil.getBucks(plantItem);
					if (!plantItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName()) && giftItems.size() > 0) {
						ItemPurchaseBonusGifts giftView = new ItemPurchaseBonusGifts(BaseActivity.getContext());
						giftView.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
						giftView.showGifts(giftItems, bucks);
						awardBonusItemsAsGift(giftItems);
						((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
					}

			}
		}
	}
	/**
	 * Places the plant at the screen centre.
	 */
	public void addPlant(final StoreVirtualItem plantItem, final boolean purchased,final boolean setSelectBitmap,final VirtualItemTankListener tankListener) {
		addPlant(plantItem,purchased,setSelectBitmap,(int)GameUIManager.screenWidth/2,(int)GameUIManager.screenHeight/2,tankListener);		

	}
	/**
	 * Puts a plant from the inventory back into the live tank at the screen centre, unselected. It
	 * restores its direction from the inventory row's last-fed-time field and persists it. Nothing
	 * is charged.
	 */
	public void addPlant(final StoreVirtualItem plantItem, final InventoryDB inventoryDB ,final VirtualItemTankListener tankListener) {
		
		if (plantItem == null) {
			GapiLog.i("IMAGENF", "addPlant: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(plantItem,"2","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The images for " + plantItem.getDescription() + " are missing, would you like to try downloading it again?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								TankManager.this.addPlant(plantItem, inventoryDB,tankListener);
								
							}

							@Override
							public void onTotalProgress(int progress) {
								
							}
						},
						plantItem);
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						if(tankListener!=null)  tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
			});
		} else {

		if (m_currentTank!=null) {
		Plant plantInTank = m_currentTank.addPlant(plantItem,(int)GameUIManager.screenWidth/2,(int)GameUIManager.screenHeight/2,false);
			if(plantInTank == null){
				tankListener.onFailure();				
			}else{
			
			m_currentTank.getTankHappiness();
	    	plantInTank.setDirection((int)inventoryDB.getLastFedTime());
	    	// Persisted after the direction is restored, so the stored row matches what is drawn.
	    	TapFishDataHelper.getInstance().updatePlant(plantInTank);
	    	
			m_currentTank.AddInGameLayer(plantInTank);
			tankListener.onSuccess();
			}
				
			}
		}
	}
	/**
	 * Adds a food brick at the given position. Unlike plants and decorations, it neither
	 * recomputes happiness nor selects the brick, and it saves the user even when nothing was
	 * charged. It logs two quest actions, the generic buy and the food-brick buy, before reporting
	 * success and awarding bonus gifts.
	 */
	public void addFoodBrick(final StoreVirtualItem foodBrickItem, final boolean purchased,final int xPosition,final int yPosition,final VirtualItemTankListener tankListener) {

		if (foodBrickItem == null) {
			GapiLog.i("IMAGENF", "addFoodBrick: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(foodBrickItem,"2","selected")) {
		// Retry downloads the brick's textures and calls this method again with the same
		// arguments.
		DialogManager.getInstance().show("The image for the item "
				+ foodBrickItem.getDescription()
				+ " is missing, would you like to try downloading it now?",
				"Download Images", "Retry", "Cancel", true, true,
				new DialogNotificationListener() {
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
						TapFishUtil.downloadStoreVirtualItems(
								new MultiResourceDownloadListener() {

									@Override
									public void onSuccess(IStoreModel dtoModel) {
									}

									@Override
									public void onFail(IStoreModel dtoModel,
											Constants.StatusType status, String message) {
									}

									@Override
									public void onDownloadingStart() {
									}

									@Override
									public void onDownloadingFinished(
											int totalRequests,
											int totalFailedRequests) {
										TankManager.this.addFoodBrick(
												foodBrickItem, purchased,xPosition,yPosition,
												tankListener);

									}

									@Override
									public void onTotalProgress(int progress) {
										
									}
								}, foodBrickItem);
					}

					@Override
					public void onCancel() {
						DialogManager.getInstance().hide();
						if (tankListener!=null) tankListener.onFailure();
					}

					@Override
					public void onDismiss() {
						DialogManager.getInstance().hide();
						if(!DialogManager.getInstance().isOkPressed)
							if(tankListener!=null)	 tankListener.onFailure();
					}

					@Override
					public void onClose() {
						onCancel();
					}
				});
	}
		else {
			if (m_currentTank!=null) {
	           	FoodBrick foodBrickInTank = m_currentTank.addFoodBrick(foodBrickItem,xPosition,yPosition);
	           
	           	if(foodBrickInTank==null)
	           	{
	           		tankListener.onFailure();
	           		// Returning here skips the charge, the quest logs and the gifts when the tank
	           		// refuses the brick.
	           		return;
	           	}
				if (!purchased) {
					StoreController.getInstance().itemPriceDeduction(foodBrickItem);
				}
				UserManager.getInstance().updateUser();
				
				String infoStr = foodBrickItem.getStoreVisibleId() + "-"
				+ foodBrickItem.getCategorVisibleId() + "-"
				+ foodBrickItem.getVirtualItemId();
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionBuyFoodBrick,infoStr);
				
				tankListener.onSuccess();
					ArrayList <StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(foodBrickItem);
					int bucks = TapFishUtil.getBucks(foodBrickItem);
					if (!foodBrickItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName()) && giftItems.size() > 0) {
						ItemPurchaseBonusGifts giftView = new ItemPurchaseBonusGifts(BaseActivity.getContext());
						giftView.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
						giftView.showGifts(giftItems, bucks);
						awardBonusItemsAsGift(giftItems);
						((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
					}

			}
		}
	}
	/**
	 * Places the brick at the screen centre.
	 */
	public void addFoodBrick(final StoreVirtualItem foodBrickItem, final boolean purchased,final VirtualItemTankListener tankListener) {

		addFoodBrick(foodBrickItem,purchased,(int)GameUIManager.screenWidth/2,(int)GameUIManager.screenHeight/2,tankListener);

	}
	/**
	 * Puts a food brick from the inventory back into the live tank. Its creation time is reset to
	 * the current game time, so its timing restarts from now, and it is then persisted and drawn.
	 * Nothing is charged.
	 */
	public void addFoodBrick(final StoreVirtualItem foodBrickItem, final InventoryDB inventoryDB,final VirtualItemTankListener tankListener) {

		if (foodBrickItem == null) {
			GapiLog.i("IMAGENF", "addFoodBrickItem: VirtualItem is null!");
			if (tankListener != null) {
				tankListener.onFailure();				
			}
		}
		 else if (!TextureManager.getInstance().isAllBitmapsExists(foodBrickItem,"2","selected"))
		 {
		DialogManager.getInstance()
				.show("The images for this Item are missing, would you like to try downloading them now?",
						"Download Images", "Retry", "Cancel", true, true,
						new DialogNotificationListener() {
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								TapFishUtil.downloadStoreVirtualItems(
										new MultiResourceDownloadListener() {

											@Override
											public void onSuccess(IStoreModel dtoModel) {
											}

											@Override
											public void onFail(IStoreModel dtoModel,
													Constants.StatusType status,
													String message) {
											}

											@Override
											public void onDownloadingStart() {
											}

											@Override
											public void onDownloadingFinished(
													int totalRequests,
													int totalFailedRequests) {
												TankManager.this
														.addFoodBrick(
																foodBrickItem,
																inventoryDB,
																tankListener);

											}

											@Override
											public void onTotalProgress(int progress) {
												
											}
										}, foodBrickItem);
							}

							@Override
							public void onDismiss() {
								DialogManager.getInstance().hide();
								if(!DialogManager.getInstance().isOkPressed)
								if(tankListener!=null) tankListener.onFailure();
							}

							@Override
							public void onClose() {
								onCancel();
							}

							@Override
							public void onCancel() {
								DialogManager.getInstance().hide();
								if (tankListener!=null) tankListener.onFailure();
							}
						});
	}else {

		if (m_currentTank!=null) {
	      
				FoodBrick foodBrickInTank = m_currentTank.addFoodBrick(foodBrickItem);		                                                       	
	          	if(foodBrickInTank == null)
	          	{
	          		tankListener.onFailure(); 
	          	}
	          	else
	          	{
	          		
	          		foodBrickInTank.setCreationTime(GameTimeUtil.getInstance().getCurrentTime());
				TapFishDataHelper.getInstance().updateFoodBrick(foodBrickInTank);
				m_currentTank.AddInGameLayer(foodBrickInTank);
				
				tankListener.onSuccess();
	          	}
			}

		}
	
	}
		

	/**
	 * Adds a clam bought with bucks or coins. It checks the item's bucks price against the balance
	 * first and its coins price second, and shows a no-currency dialog when either is short.
	 * Example: a price of 10 bucks against 6 held shows the bucks dialog. Otherwise it places the
	 * clam, charges only when purchased is true, saves the user, logs a ticket event when the clam
	 * holds a ticket, and awards bonus gifts.
	 */
	public void addClam(final StoreVirtualItem clamItem, final int x, final int y, final boolean purchased,final VirtualItemTankListener tankListener) {
		if (clamItem == null) {
			GapiLog.i("IMAGENF", "addClam: VirtualItem is null!");
			if (tankListener!=null) tankListener.onFailure();
		}
		else if (!TextureManager.getInstance().isAllBitmapsExists(clamItem,"1","selected")) {
			// The images are missing
			DialogManager.getInstance().show("The images for " + clamItem.getDescription() + " are missing, would you like to try downloading them now?", "Download Images", "Retry", "Cancel", true, true, new DialogNotificationListener() {
				
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				    TapFishUtil.downloadStoreVirtualItems(
				    	new MultiResourceDownloadListener() {
							
							@Override
							public void onSuccess(IStoreModel dtoModel) {
							}
							
							@Override
							public void onFail(IStoreModel dtoModel, Constants.StatusType status, String message) {
							}
							
							@Override
							public void onDownloadingStart() {
							}
							
							@Override
							public void onDownloadingFinished(int totalRequests,
									int totalFailedRequests) {
								TankManager.this.addClam(clamItem, x, y, purchased, tankListener);
								
							}

							@Override
							public void onTotalProgress(int progress) {
								
							}
						},
						clamItem);
				}
				
				@Override
				public void onCancel() {
					DialogManager.getInstance().hide();
					if (tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onDismiss() {
					DialogManager.getInstance().hide();
					if(!DialogManager.getInstance().isOkPressed)
						if(tankListener!=null) tankListener.onFailure();
				}
				
				@Override
				public void onClose() {
					onCancel();
				}
			});
		}
		else if (m_currentTank!=null) {
			// The insufficient-currency dialogs do not notify tankListener. Their OK button
			// returns the game to pointer mode.
			if (clamItem.getBucks() > m_userManager.gameBucks) {
				// Display insufficient Bucks
				TapFishUtil.showNoCurrencyDialog(true, new DialogNotificationAdapter() {
					public void onOk() {
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
						}
						DialogManager.getInstance().hide();
					}

					public void onCancel() {
						DialogManager.getInstance().hide();
					}
				});
			}
			else if (clamItem.getCoins() > m_userManager.gameCoins) {
				// Display insufficient coin
				TapFishUtil.showNoCurrencyDialog(false, new DialogNotificationAdapter() {
					public void onOk() {
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
						}
						DialogManager.getInstance().hide();
					}

					public void onCancel() {
						DialogManager.getInstance().hide();
					}
				});
			}
			else {
				TFClam clamInTank = getInstance().getCurrentTank().addClam(clamItem, x, y, false);
				if(clamInTank == null) {
					tankListener.onFailure();
				}
				else {
					if (purchased) {
						// The charge is applied only when purchased is true, and it is given the
						// clam's position.
						StoreController.getInstance().itemPriceDeduction(clamItem, new Point(x, y));
					}

					m_userManager.updateUser();
						
					// Log a Flurry event when the clam holds a ticket
					if (clamInTank.isContainTicket()){
						// Logs an analytics event when the placed clam holds a ticket.
						FlurryHandler.logFlurryEventBuysATicketItem();
					}
					ArrayList <StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(clamItem);
					int bucks = TapFishUtil.getBucks(clamItem);
					if (!clamItem.getClass().getName().equals(PromotionStoreVirtualItem.class.getName()) && giftItems.size() > 0) {
						ItemPurchaseBonusGifts giftView = new ItemPurchaseBonusGifts(BaseActivity.getContext());
						giftView.setDescriptionText("Congratulations! You have recieved following BONUS items, find them in gifts box.");
						giftView.showGifts(giftItems, bucks);
						awardBonusItemsAsGift(giftItems);
						((TapFishActivity)TapFishActivity.getActivity()).checkEventExpiryGiftButton();
					}					
				}
			}

		}
	
	}

	/**
	 * Removes one food item and raises m_removeFood, even when no tank is loaded.
	 */
	public void removeFoodFromTank(Food food) {
		if (m_currentTank != null) {
				m_currentTank.removeFoodFromTank(food);				

		}
		m_removeFood = true;
	}

	/**
	 * Forwards to the live tank's removal of all food.
	 */
	public void removeFoodFromTank() {
		if (m_currentTank != null) {
				m_currentTank.removeFoodFromTank();								
		}		
	}
	/**
	 * Does not remove anything itself. It hides the NeighborPopup on the UI thread while the
	 * food-brick popup flag is set, and raises m_removeFoodBrick. The brick is removed only when
	 * removeFoodBrickFromTank runs, which also lowers the flag.
	 */
	public void removeFoodBrick() {				
		if(m_isFoodBrickPopupShowing)
		{
			((Activity)BaseActivity.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					PopUpManager.getInstance().hide(NeighborPopup.class);
				}
			});
							
		}
		m_removeFoodBrick = true;
		
	}
	
	public boolean isFoodBrickPopupShowing() {
		return m_isFoodBrickPopupShowing;
	}
	
	public void setIsFoodBrickPopupShowing(boolean param) 
	{
		m_isFoodBrickPopupShowing=param;
	}
	
	public boolean getRemoveFoodBrick() {
		return m_removeFoodBrick;
	}
	
	public void setRemoveFoodBrick(boolean param) 
	{
		m_removeFoodBrick=param;
	}
	/**
	 * Removes the brick from the live tank, if any, and lowers m_removeFoodBrick either way.
	 */
	public void removeFoodBrickFromTank() {		
		if (m_currentTank != null) {
			m_currentTank.removeFoodBrick();
		}
		m_removeFoodBrick=false;
	}
	/**
	 * This removal and the ones below forward to the live tank and do nothing when no tank is
	 * loaded.
	 */
	public void removeFromTank(Sprite sprite) {
		if (m_currentTank != null) {
			m_currentTank.removeFromTank(sprite);
		}
	}

	public void removeFromTextLayer() {

		if (m_currentTank != null) {
			m_currentTank.removeFromTextLayer();
		}

	}
	/**
	 * Unlike the overload without arguments, this one also raises m_removeText.
	 */
	public void removeFromTextLayer(Text text) {

		if (m_currentTank != null) {
			m_currentTank.removeFromTextLayer(text);
		}
		m_removeText = true;

	}

	public void removeFromSubLayer(Sprite sprite) {

		if (m_currentTank != null) {
			m_currentTank.removeFromSubLayer(sprite);
		}

	}

	public void removeFishFromTank(Fish fish) {
		if (m_currentTank != null) {
			m_currentTank.removeFishFromTank(fish);
		}
	}

	public void removeFromClamLayer(Sprite sprite) {
		if (m_currentTank != null) {
			m_currentTank.removeFromClamLayer(sprite);
		}
	}

	/**
	 * This count and the two below return 0 when no tank is loaded.
	 */
	public int getExistingFishCount(StoreVirtualItem fishVirtualItem) {
		int existingCount = 0;
		if (m_currentTank != null) {

			existingCount = m_currentTank.getExistingFishCount(fishVirtualItem);
		}
		return existingCount;
	}

	public int getExistingDecorationCount(StoreVirtualItem decVirtualItem) {
		int existingCount = 0;
		if (m_currentTank != null) {
			existingCount = m_currentTank.getExistingDecorationCount(decVirtualItem);
		}
		return existingCount;
	}

	public int getExistingPlantCount(StoreVirtualItem plantVirtualItem) {
		int existingCount = 0;
		if (m_currentTank != null) {
		existingCount=m_currentTank.getExistingPlantCount(plantVirtualItem);
		}
		return existingCount;
	}

	public void removeFishTypeFromTank(StoreVirtualItem fishVirtualItem) {
		if (m_currentTank != null) {
			m_currentTank.removeFishTypeFromTank(fishVirtualItem);
		}
	}

	public void removeDecorationTypeFromTank(StoreVirtualItem decVirutalItem) {
		if (m_currentTank != null) {
			m_currentTank.removeDecorationTypeFromTank(decVirutalItem);
		}
	}

	public void removePlantTypeFromTank(StoreVirtualItem plantVirtualItem) {
		if (m_currentTank != null) {
			m_currentTank.removePlantTypeFromTank(plantVirtualItem);
		}
	}

	public void removeClamFromTank(TFClam clam) {
		if (m_currentTank != null) {
			m_currentTank.removeClamFromTank(clam);
		}
	}

	public void addInTextLayer(Text object) {
		if (m_currentTank != null) {
			m_currentTank.addInTextLayer(object);
		}
	}

	/**
	 * Only records the request. clearAllDeadFishes acts on the flush flag later.
	 */
	public void clearAll(boolean isFlushAll) {
		m_clearAll = true;
		m_isFlushRequired = isFlushAll;

	}

	/**
	 * Clears dead fish from the live tank. When clearAll requested a flush, it also posts
	 * downloadEventOneParentFishes to the main thread. That runnable reads m_currentTank when it
	 * runs, not when it is posted.
	 */
	public void clearAllDeadFishes() {
		if (m_currentTank != null) {
			m_currentTank.clearAllDeadFishes();
			if (m_isFlushRequired) {
			    Handler mainHandler = new Handler(Looper.getMainLooper());
			        
			        Runnable myRunnable = new Runnable() {
			            
			            @Override
			            public void run() {
			            	m_currentTank.downloadEventOneParentFishes();
			            }
			        };
			        mainHandler.post(myRunnable);
			}
		}

	}

	/**
	 * The tank's list is cast to ArrayList. Returns null when no tank is loaded.
	 */
	public ArrayList <Fish> getAllFishes() {
		if (m_currentTank != null) {
			return (ArrayList<Fish>) m_currentTank.getAllFishes();
		}
		return null;
	}    
	/**
	 * Returns 0 when no tank is loaded.
	 */
	public int getHungryFishCount() {
		int hungryFish=0;
		if (m_currentTank != null) {
			hungryFish= m_currentTank.getHungryFishCount();
		}
		return hungryFish;
	}

	public void disperseFish(TouchEvent touchEvent) {
		if (m_currentTank != null) {
			m_currentTank.disperseFish(touchEvent);
		}
	}

	public void startRandomAnimation() {
		if (m_currentTank != null) {
			m_currentTank.startRandomAnimation();
		}
	}
	
	/**
	 * Happiness is recomputed right after the love action.
	 */
	public void loveTouch()
	{
		if (m_currentTank != null) {
			m_currentTank.loveTouch();
			m_currentTank.getTankHappiness();
		}
	}
    
	public void feedTouch(TouchEvent touchEvent)
	{
		if (m_currentTank != null) {
			m_currentTank.feedTouch(touchEvent);			
		}
	}    
	/**
	 * Returns 0 when no tank is loaded. The setter below does nothing in that case.
	 */
	public long getCurrentTankLastTapTime()
	{
		long lastTapTime=0;
		if (m_currentTank != null) {
			lastTapTime=m_currentTank.getLastTappedTime();			
		}
		return lastTapTime;
	}
	
	public void setCurrentTankLastTapTime(long dateVal)
	{
		if (m_currentTank != null) {
			m_currentTank.setLastTappedTime(dateVal);			
		}
	}
	/**
	 * Returns null when no tank is loaded.
	 */
	public FoodBrick getExistingFoodBrick() {

		if (m_currentTank != null) {
			return m_currentTank.getExistingFoodBrick();

		} else {
			return null;
		}
	}
	 /**
	  * Returns 0 when no tank is loaded.
	  */
	 public long getFoodBrickRemainingTime()
	 {
		 long foodBrickRemainingTime=0;			
		 if (m_currentTank != null) {			
			 foodBrickRemainingTime=m_currentTank.getFoodBrickRemainingTime();
		}
		 return foodBrickRemainingTime;
	 }
	 public void reviveAll()
	 {
		 if (m_currentTank != null) {
				m_currentTank.reviveAll();
			}
	 }

	public void sellAllAdultFishes() {

		if (m_currentTank != null) {
			m_currentTank.sellAllAdultFish();
		}
	}
	
	/**
	 * Returns false when no tank is loaded.
	 */
	public boolean isFoodBrickExists() {

		if (m_currentTank != null) {
			return m_currentTank.isFoodBrickExists();

		} else {
			return false;
		}
	}
	
	/**
	 * Turns off the selected look of a decoration, plant or food brick and refreshes it with
	 * update(0.0f) so the change shows. The reference is cleared whether or not an item was
	 * selected.
	 */
	public void deselectItem() {
		if (m_selectedSpriteItem != null) {
			if (m_selectedSpriteItem instanceof Decoration) {
				((Decoration)m_selectedSpriteItem).setSelected(false);
			} else if (m_selectedSpriteItem instanceof Plant) {
				((Plant)m_selectedSpriteItem).setSelected(false);
			} else if (m_selectedSpriteItem instanceof FoodBrick) {
				((FoodBrick)m_selectedSpriteItem).setSelected(false);
			}
			m_selectedSpriteItem.update(0.0f);
		}
		m_selectedSpriteItem = null;
	}

	/**
	 * Only takes effect if setM_isTankLoadCallBackRequired(true) is also called before the next
	 * swap.
	 */
	public void setLoadTankCallbackListener(TankResourcesDownloadListener callBackListener)
	{
		tankCallbackListener=callBackListener;
	}

	/**
	 * Lets callers enter or leave home mode for loadCurrentTank without going through loadHome.
	 */
	public void setLoadingHomeTank(boolean isLoadingHomeTank) {
		m_isLoadingHomeTank = isLoadingHomeTank;
	}

	public boolean isM_isTankLoadCallBackRequired() {
		return m_isTankLoadCallBackRequired;
	}

	public void setM_isTankLoadCallBackRequired(boolean m_isTankLoadCallBackRequired) {
		this.m_isTankLoadCallBackRequired = m_isTankLoadCallBackRequired;
	}

	// Save all gift items as reward items
	private void awardBonusItemsAsGift(ArrayList <StoreVirtualItem> giftItems)
	{
		// Each gift becomes one reward row marked as an item, with no unused-item key (-1), the
		// item's selling price and its store, category and item ids, labelled as bonus items.
		for (int i=0; i < giftItems.size(); i++)
		{
			EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
			oneRewardItem.setUnusedItemPrimaryKey(-1);
			oneRewardItem.setRewardType("item");				
			oneRewardItem.setCurrencyValue(giftItems.get(i).getSellingPrice());

			oneRewardItem.setStoreId(giftItems.get(i).getStoreVisibleId());
			oneRewardItem.setCatId(giftItems.get(i).getCategorVisibleId());
			oneRewardItem.setVirtualItemId(giftItems.get(i).getVirtualItemId());
			oneRewardItem.setSenderName("Bonus Items");
			oneRewardItem.setRefundedItemName("");
			oneRewardItem.setPercentage("Bonus Items");
			TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);
		}
	}
	
	// Save a mini game reward as a gift
	public void awardMiniGameRewardItemsAsGift(StoreVirtualItem giftItems)
	{
		// Stores a single item as one reward row, like the bonus gifts, with the sender "Minigame
		// Reward" and the percentage text "Awarded".
		EventGiftRewardItem oneRewardItem = new EventGiftRewardItem();
		oneRewardItem.setUnusedItemPrimaryKey(-1);
		oneRewardItem.setRewardType("item");				
		oneRewardItem.setCurrencyValue(giftItems.getSellingPrice());

		oneRewardItem.setStoreId(giftItems.getStoreVisibleId());
		oneRewardItem.setCatId(giftItems.getCategorVisibleId());
		oneRewardItem.setVirtualItemId(giftItems.getVirtualItemId());
		oneRewardItem.setSenderName("Minigame Reward");
		oneRewardItem.setRefundedItemName("");
		oneRewardItem.setPercentage("Awarded");
		TapFishDataHelper.getInstance().insertGlobalRewardItem(oneRewardItem);

	}
	
	/**
	 * Drops a reward item into the live tank on the UI thread, choosing the add method by the
	 * item's store name. Names other than the five handled here are ignored. Items go to (width/2
	 * - 50, height - 80), for example (350, 400) on an 800x480 screen. Every call passes purchased
	 * as true, so nothing is charged, and the empty listeners ignore the result.
	 */
	public void addReward(final StoreVirtualItem item)
	{
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() { 
            	if(item != null && item.getName() != null)
            	{            		
            		// Backgrounds are not placed in the tank. They are applied through a new
            		// BackgroundManager instead.
            		if (item.getStoreName().equals("Fish Eggs")) {
    					TankManager.getInstance().addFish(item, (int) GameUIManager.screenWidth/2 - 50, (int) GameUIManager.screenHeight - 80, true, true, null, new VirtualItemTankListener() {                         
							
							@Override
							public void onSuccess() {
								
								
							}
							
							@Override
							public void onFailure() {
								
								
							}
                        });    //dropping fish on tank. 
    				} else if (item.getStoreName().equals("Backgrounds")) {
    		    		(new BackgroundManager()).setBackground(true, true, false, item);
    		    		
    				} else if (item.getStoreName().equals("Plant")) {
    					TankManager.getInstance()
    					.addPlant(item, true, false, (int) GameUIManager.screenWidth/2 - 50,
    							(int) GameUIManager.screenHeight - 80, new VirtualItemTankListener() {

    								@Override
    								public void onSuccess() {

    								}

    								@Override
    								public void onFailure() {


    								}
    							});
    				} else if (item.getStoreName().equals("Decorations")) {
    					TankManager.getInstance().addDecoration(item, true, false, (int) GameUIManager.screenWidth/2 - 50,
    							(int) GameUIManager.screenHeight - 80, new VirtualItemTankListener() {

    								@Override
    								public void onSuccess() {


    								}

    								@Override
    								public void onFailure() {

    								}
    							});
    				} else if (item.getStoreName().equals("Food Bricks")) {
    					TankManager.getInstance().addFoodBrick(item, true, (int) GameUIManager.screenWidth/2 - 50, (int) GameUIManager.screenHeight - 80, new VirtualItemTankListener() {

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
		});
	}

}
