/*
 * Shows a dialog for a tapped bubble fish during the active bubble fish event, with the fish's
 * evolution chain drawn as a row of icons joined by arrows, plus Sell, Inventory and Close
 * buttons. show() walks the event's evolution probabilities forwards and backwards from the fish
 * to build the parallel path and vItems lists, and queues downloads for any item art not yet
 * present. After that, createProfileUI() lays out the row and opens the dialog. Sell asks for
 * confirmation once the tutorial is complete, and the confirmation's OK handler deletes, rewards
 * and removes the fish; Inventory moves the fish to the inventory database and queues its removal
 * on the game thread. Dismissing the dialog restores the fish's animation, re-enables game
 * operations and nulls the views, so an instance serves a single showing.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.model.EventFishEvolutionProbabilities;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.fish.BubbleFish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.listener.FishPopupListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class shows the popup when you click on a bubble fish. It shows the
 * fish's evolution path and has the options Sell and Inventory. When you sell
 * the fish then fish gets deleted from the tank. When you move the fish to
 * inventory then fish gets moved to inventory.
 * 
 */

public class BubbleFishPopup implements
		View.OnClickListener, DialogInterface.OnKeyListener {

	/**
	 * The fish the popup is for. It is set by show() and onSell(), cleared after a sale so the
	 * dismiss listener doesn't restart its animation, and cleared by destroyAllObjects() unless a
	 * sell confirmation is pending.
	 */
	private BubbleFish fish = null;
	private Dialog fishDialog = null;
	private View view = null;
	private Button sellButton = null;
	private Button inventoryButton = null;
	private Button closeButton = null;
	private TextView bubblefishTitle = null;
	private ImageView bubblefishImage = null;
	private TextView bodyTitle = null;
	private FishPopupListener fishPopupListener = null;
	private RelativeLayout bubbleFishRelativeLayout =null;
	/**
	 * Virtual item id of the tapped fish. Its index in path picks the step that is drawn larger
	 * with a glow, and whose full image and name fill the header.
	 */
	private int glowBubbleId = 0;
	/**
	 * Holds the item of the most recent path id that had a special item; show() adds its current
	 * value to vItems for each path id.
	 */
	private StoreVirtualItem vi = null;
	ImageView glowbubble = null;
	/**
	 * Kept as a field so the retry button in the failure dialog can resend the same download list.
	 */
	private ArrayList<ResourceDownloadRequest> requests = null;
	/**
	 * Evolution chain of item ids, earliest ancestor first. vItems holds the matching items by
	 * index, and createProfileUI() reads both lists with the same index.
	 */
	private ArrayList<Integer> path;
	private ArrayList<StoreVirtualItem> vItems;
	/**
	 * True while the sell confirmation is up; destroyAllObjects() then keeps fish so the
	 * confirmation's OK handler can still sell it.
	 */
	private boolean isSellPopupShowing = false;
	/**
	 * Success builds and shows the popup; failure either offers a retry or gives up and resets the
	 * fish and game state.
	 */
	private DownloadResourcesListener downloadResourcesListener = new DownloadResourcesListener() {

		@Override
		public void onDownloadSuccess() {
			createProfileUI();
		}

		@Override
		public void onDownloadStart() {
		}

	@Override
		public void onDownloadFailure(final String error) {
			// Posted to the main looper so the dialog work runs on the UI thread whichever thread
			// reports the failure.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					
					/**
					 * Checks whether the device ran out of free space
					 */
					if (error != null && error.equalsIgnoreCase("No space left on device")) {
						// The download dialog is hidden first so only the notice remains. Its OK
						// gives up on the popup, whose own dialog has not been shown yet because
						// only a successful download shows it.
						DownloadResourcesDialog.getInstance(true).hide();
						DialogManager
								.getInstance()
								.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false,
										new DialogNotificationAdapter() {
											public void onOk() {
												PopUpManager.getInstance().isFishPopupShowing = false;
												fish.startAnimation(FishAnimation.getInstance()
														.getRandomAnimation(fish));
												if (TapFishBaseActivity.getActivity() != null) {
													TapFishBaseActivity.getActivity().EnableAllOperations();
												}
												DialogManager.getInstance().hide();
											}
										});
					} else {
						// Retry re-runs the same requests with this same listener, so a repeated
						// failure lands back here. Dismiss only re-enables operations, while close
						// and cancel also clear the popup flag and restart the fish's swim
						// animation.
						DialogNotificationListener connectionListener = new DialogNotificationListener() {
							@Override
							public void onOk() {
								
								// Operations are disabled again for the retry download, as show()
								// does before the first attempt.
								if (TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity()
											.DisableAllOperations();
								}
								DialogManager.getInstance().hide();
								DownloadResourcesDialog
										.getInstance(true)
										.downloadResources(
												downloadResourcesListener,
												requests,
												"Downloading", true);
							}
		
							@Override
							public void onDismiss() {
								if (TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity()
											.EnableAllOperations();
								}
								DialogManager.getInstance().hide();
							}

							@Override
							public void onClose() {
								PopUpManager.getInstance().isFishPopupShowing = false;
								fish.startAnimation(FishAnimation.getInstance()
										.getRandomAnimation(fish));
								if (TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity()
											.EnableAllOperations();
								}
								DialogManager.getInstance().hide();

							}
		
							@Override
							public void onCancel() {
								PopUpManager.getInstance().isFishPopupShowing = false;
								fish.startAnimation(FishAnimation.getInstance()
										.getRandomAnimation(fish));
								if (TapFishBaseActivity.getActivity() != null) {
									TapFishBaseActivity.getActivity()
											.EnableAllOperations();
								}
								DialogManager.getInstance().hide();
		
							}
						};
						DownloadResourcesDialog.getInstance(true).hide();
						DialogManager
								.getInstance()
								.show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
										"Resource not found!",
										GapiConfig.getInstance().getMsgById("retry"),
										GapiConfig.getInstance().getMsgById("cancel"),
										true, true, connectionListener);
					}
				}
			});
		}
	};

	/**
	 * Sell dialog listener
	 */
	private DialogNotification sellFishConfirmation = new DialogNotification() {
		@Override
		public void onOk() {
			
			// Any exception is logged, and the confirmation and the popup are still hidden
			// afterwards.
			try {
				// fishState DEAD means the fish is already being sold
				if (fish != null && fish.fishState != FishGameConstants.DEAD) {
					
					//First update the user
					UserManager.getInstance().updateUser();
					
					// Counted before the fish is removed, so a count of 1 means this fish is the
					// last of its item in the tank.
					int fishCategoryCount = TankManager
							.getInstance().getExistingFishCount(fish.getVirtualItem());
					
					// Until the tutorial is complete the database row is not deleted; the tank
					// removal below still runs.
					if(TutorialController.getInstance().isTutorialComplete()){
						TapFishDataHelper.getInstance().deleteFish(fish);
					}
					
					StoreVirtualItem fishItem = fish.getVirtualItem();
					
					if (fishItem != null) {
						// Only fish of age 100 or more count as a sell action for quests. The info
						// string joins the store, category and item ids with dashes, e.g. 3-7-42.
						if (fish.getAge() >= 100) {
							String infoStr = fishItem.getStoreVisibleId()
									+ "-"
									+ fishItem.getCategorVisibleId()
									+ "-"
									+ fishItem
											.getVirtualItemId();
							TFQuestHandler
									.getInstance()
									.logQuestActionOfType(
											TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem,
											infoStr);
						}
					}	
					
					if (TapFishSoundManager.getInstance().isMusicOn) {

						try {
							TapFishSoundManager
									.getInstance()
									.playTickSound(
											R.raw.coins);
						} catch (Exception e) {
							GapiLog.e("sellFishConfirmation(BubbleFishPopup)", e);
							GapiLog.e(getClass()
									.getName(), e);
						}
					}
					// Both reward animations start at the fish's current position: 2 XP, and the
					// fish's current price in coins.
					Point pnts = new Point();
					pnts.x = (int) fish.getCurrentX();
					pnts.y = (int) fish.getCurrentY();
					new TFRewardAnimationHandler().awardAnimation(
							"xp_star", "2",
							pnts.x, pnts.y, "_xp");
					new TFRewardAnimationHandler().awardAnimation(
							"reward_coin",
							""
									+ fish.getCurrentPrice(),
							pnts.x, pnts.y, "coins");
				
					// For the last fish of its item, the cached textures for frames 1, 2 and 3 and
					// for the selected image are released, and the fish type leaves the tank too;
					// otherwise only this fish is removed.
					if (fishCategoryCount <= 1) {
						
						//First remove the fish from the tank
						TankManager.getInstance().removeFishFromTank(fish);
						
						// Release Texture memory
						StoreVirtualItem virtualItem = fish.getVirtualItem();
						TextureManager.getInstance().releaseCachedResources(
								virtualItem,
								"1",
								"2",
								"3",
								"selected");
						
						// Then remove the fish and its type from the tank
						TankManager.getInstance().removeFishFromTank(fish);
						TankManager.getInstance().removeFishTypeFromTank(
								fish.getVirtualItem());
						
					} else {
						TankManager.getInstance().removeFishFromTank(fish);
					}
					// Also drops the fish from the event's blinking-fish list, keyed by tank id
					// and primary key.
					BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
					if (activeEvent != null) {
						activeEvent.deleteBlinkingFishByTankId(fish.getTankId(),fish.getPrimaryKey());
					}
					// Clearing fish makes the dismiss listener skip restarting the animation, and
					// makes a second OK do nothing.
					fish = null;

				}

			} catch (Exception e) {
				GapiLog.e("sellFishConfirmation(BubbleFishPopup)", e);
			}
			DialogManager.getInstance().hide();
			BubbleFishPopup.this.hide();
		}

		// The buttons are re-enabled only when the confirmation closed without OK; after OK the
		// popup is hidden instead.
		@Override
		public void onDismiss() {
			isSellPopupShowing = false;
			if (!DialogManager.getInstance().isOkPressed) {
				if (sellButton != null) {
					sellButton.setEnabled(true);
				}
				if (inventoryButton != null) {
					inventoryButton.setEnabled(true);
				}
				if (closeButton != null) {
					closeButton.setEnabled(true);
				}
			}
		}

		// Cancelling hides the confirmation and re-enables the three buttons that onClick()
		// disabled, leaving the popup open.
		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
			if (sellButton != null) {
				sellButton.setEnabled(true);
			}
			if (inventoryButton != null) {
				inventoryButton.setEnabled(true);
			}
			if (closeButton != null) {
				closeButton.setEnabled(true);
			}
		}
	};

	/**
	 * Tank lock dialog listener
	 */
	private DialogNotification tankLockNotification = new DialogNotification() {
		// Both buttons of the locked-tank notice just hide it, because onSell() has already closed
		// the popup.
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
	};

	/**
	 * Runs for every close of the popup, including hide() through Dialog.cancel(). It undoes the
	 * state that show() set: operations are re-enabled, the popup flag is cleared and the fish
	 * animates again.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			sellButton.setEnabled(true);
			inventoryButton.setEnabled(true);
			bubblefishImage.setImageBitmap(null);
			if (fishPopupListener != null) {
				fishPopupListener.hide();
			}
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}
			PopUpManager.getInstance().isFishPopupShowing = false;
			// Skips a fish in state DEAD and a fish already cleared by a sale.
			if (fish != null && fish.fishState != FishGameConstants.DEAD) {
				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance()
						.getRandomAnimation(fish));
			}
			// After this the instance has no view or dialog, so a later show() does nothing and a
			// new instance is needed.
			destroyAllObjects();
		}
	};

	/**
	 * This is constructor of the class
	 */
	public BubbleFishPopup() {
		// Inflates the profile layout, wires the three buttons to onClick() and applies the game
		// font and localized button texts. It then wraps the view in a transparent dialog sized
		// 800 by 480, with this class as key listener.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(
						Activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.bubblefishevent_fish_profile,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game));

		sellButton = (Button) view.findViewById(R.id.bubblefishsellbtn);
		inventoryButton = (Button) view.findViewById(R.id.bubblefishinventorybtn);
		closeButton = (Button) view.findViewById(R.id.bubblefishpopup_closeBtn);
		bubblefishTitle = (TextView) view.findViewById(R.id.bubblefishname);
		bubblefishImage = (ImageView) view.findViewById(R.id.bubblefishimage);
		bodyTitle = (TextView) view.findViewById(R.id.bodyTitle);
		bubbleFishRelativeLayout=(RelativeLayout) view.findViewById(R.id.bubblefish_relativelayout);

		new GameUIManager().setStandardButton(sellButton, R.layout.button_pressed);
		new GameUIManager().setStandardButton(inventoryButton, R.layout.button_pressed);

		sellButton.setOnClickListener(this);
		inventoryButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		sellButton.setDrawingCacheEnabled(false);
		inventoryButton.setDrawingCacheEnabled(false);
		bubblefishTitle.setDrawingCacheEnabled(false);
		bubblefishImage.setDrawingCacheEnabled(false);
		bodyTitle.setDrawingCacheEnabled(false);
		if(view!=null)
		{
			view.setDrawingCacheEnabled(false);
		}
		if(bubbleFishRelativeLayout!=null)
		{
			bubbleFishRelativeLayout.setDrawingCacheEnabled(false);
		}
		if(closeButton!=null)
		{
			closeButton.setDrawingCacheEnabled(false);
		}
		
		new GameUIManager().setTypeFace(bubblefishTitle);
		new GameUIManager().setTypeFace(bodyTitle);

		sellButton.setText(GapiConfig.getInstance().getMsgById("sell"));
		inventoryButton.setText(GapiConfig.getInstance().getMsgById("inventory"));
		
		fishDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		fishDialog.setContentView(view, new ViewGroup.LayoutParams(800, 480));
		fishDialog.setOnKeyListener(this);
		// The dismiss listener does the cleanup for every way the dialog closes.
		fishDialog.setOnDismissListener(onDismissListener);
	

	}

	public FishPopupListener getNotificationListener() {
		return fishPopupListener;
	}

	/**
	 * The listener's hide() is called from hide() and from the dismiss listener;
	 * destroyAllObjects() then drops it.
	 */
	public void setNotificationListener(
			FishPopupListener notificationListener) {
		fishPopupListener = notificationListener;
	}

	/**
	 * This function shows the popup
	 * 
	 * @param fish
	 *            is of BubbleFish
	 */
	public void show(BubbleFish fish) {

		// free memory before building the popup
		TapFishUtil.callSystemGCAndFinalization();

		// A null fish, or an instance already torn down by a dismiss, leaves the popup unshown.
		if (fish != null) {
			isSellPopupShowing = false;
			if (view != null) {
				if (TapFishBaseActivity.getActivity() != null) {
					TapFishBaseActivity.getActivity().DisableAllOperations();
				}
				PopUpManager.getInstance().isFishPopupShowing = true;

				this.fish = fish;
				BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
						.getInstance().getActiveEvent();
				// Without an active event there is no chain to show, so the flag and disabled
				// operations set above are undone and the fish resumes swimming.
				if (activeEvent == null) {
					PopUpManager.getInstance().isFishPopupShowing = false;
					if (fish.fishState != FishGameConstants.DEAD) {
						fish.setNormalBitmap();
						fish.startAnimation(FishAnimation.getInstance()
								.getRandomAnimation(fish));
					}
					if (TapFishBaseActivity.getActivity() != null) {
						TapFishBaseActivity.getActivity().EnableAllOperations();
					}
					return;
				}

				int bubbleFishId = fish.getVirtualItemId();
				this.glowBubbleId = bubbleFishId;

				int currentFishId = bubbleFishId;
				HashMap<Integer, EventFishEvolutionProbabilities> propabilities = activeEvent
						.getFishProbabilities();
				path = new ArrayList<Integer>();
				vItems = new ArrayList<StoreVirtualItem>();

				path.add(currentFishId);
				int[] arr=activeEvent.getFreeFishSpecialItem();
				// probable fish path
				if (propabilities != null && propabilities.size() > 0) {
					// Entered only when probabilities exist; otherwise the chain is just the
					// tapped fish. The forward pass follows only the first evolved id of each
					// entry and stops at an id with no entry or at the third free-fish special
					// item id. Example: with A to [B], B to [C] and no entry for C, tapping B
					// gives [B, C].
					while (true) {
						EventFishEvolutionProbabilities nextFish = propabilities
								.get(currentFishId);
						if (nextFish != null
								&& currentFishId != activeEvent.getFreeFishSpecialItem()[2]) {

							int evolvedFishId = nextFish.getEvolvedFishId()
									.get(0);
							path.add(evolvedFishId);
							currentFishId = evolvedFishId;
						} else {
							break;
						}
					}
				

				// The backward pass prepends each key, except the third free-fish id, whose
				// evolved list contains the current head. Full scans repeat until one adds
				// nothing, and a prepended key becomes the head for the rest of that scan.
				// Continuing the example, A's list contains B, giving [A, B, C], and the next scan
				// finds no parent of A.
				boolean fishFound = false;
				// parent fish path
				while (true) {
					fishFound = false;
					for (Integer key : propabilities.keySet()) {
						if (key != arr[2]) {
							EventFishEvolutionProbabilities prob = propabilities
									.get(key);
							if (prob.getEvolvedFishId().contains(path.get(0))) {
								fishFound = true;
								path.add(0, key);
							}
						}
					}
					if (!fishFound) {
						break;
					}
				}

				}
				// Path ids map to items through their special item name, and items are collected
				// only when the event has special items.
				for (int i = 0; i < path.size(); i++) {
					int bubbleFisId = path.get(i);
					String bubbleFishName = activeEvent
							.getSpecialItemNameById(bubbleFisId);
					HashMap<String, SpecialItem> specialItem = activeEvent
							.getSpecialItem();
					/*
					 * Get the virtual item of the special item with this
					 * fish's name
					 */
					if (specialItem != null && specialItem.size() > 0) {

						SpecialItem sp = specialItem.get(bubbleFishName);
						if (sp != null) {
							vi = sp.getItem();
						}
						vItems.add(vi);
					}
				}

				// Remote items with an empty path get a zip request, and remote items with an
				// empty thumbnail path get a thumbnail request; local or null items need none.
				requests = new ArrayList<ResourceDownloadRequest>();
				for (int j = 0; j < vItems.size(); j++) {

					if (vItems != null && vItems.get(j) != null
							&& !vItems.get(j).isLocal()
							&& vItems.get(j).getPath()
									.equalsIgnoreCase("")) {
						requests.add(new ResourceDownloadRequest(
								ResourceDownloader.ResourceType.DEFAULT_ZIP, vItems.get(j)));
					}
					if (vItems != null && vItems.get(j) != null
							&& !vItems.get(j).isLocal()
							&& vItems.get(j).getThumbnailPath()
									.equalsIgnoreCase("")) {
						requests.add(new ResourceDownloadRequest(
								ResourceDownloader.ResourceType.THUMBNAIL, vItems.get(j)));
					}
				}
				// With nothing to fetch the success callback is called directly, so the UI is
				// built synchronously.
				if (requests != null && requests.size() > 0) {
					DownloadResourcesDialog.getInstance(true)
							.downloadResources(downloadResourcesListener,
									requests, "Downloading", true);
				} else {
					downloadResourcesListener.onDownloadSuccess();
				}
			}
		}
	}

	/**
	 * This function creates the UI of profile of fish
	 */
	private void createProfileUI() {
		// Each chain step gets an icon and an info button, an arrow before the next step, and a
		// glow if it is the tapped fish. Positions advance 160 pixels per step (90+15+40+15):
		// icons at 30 + 160i, arrows at 135 + 160i, info buttons at 100 + 160i and the glow at 20
		// + 160i. For step 2 that is 350, 455, 420 and 340, and the i == 0 branches give the same
		// values as the formula.
		for (int i = 0; i < path.size(); i++) {	
			

			//create bubbleFish image
			TextureManager textureManager = TextureManager.getInstance();
			// The thumbnail is mirrored for the row, while frame 1 of the tapped fish fills the
			// header image.
			Bitmap bm = textureManager.getBitmap(vItems.get(i).getThumbnailPath()+"/thumb.png");
			Bitmap bm2 = textureManager.getBitmap(vItems.get(i),
					"1");	
			
				//fliping bubbleFishImage
				bm = flipFish(bm);
				BitmapDrawable bd = new BitmapDrawable(bm);
				// indexOf returns -1 when the tapped id is not in the chain, and then no step is
				// highlighted.
				if (i == path.indexOf(glowBubbleId)) {
					BitmapDrawable bd2 = new BitmapDrawable(bm2);
					bubblefishImage.setBackgroundDrawable(bd2);
					bubblefishTitle.setText(vItems.get(i).getName());
				}
				
			
			ImageView bubblefish = new ImageView(BaseActivity.getContext());
			bubblefish.setBackgroundDrawable(bd);
			// Added before reading layout params, because the default RelativeLayout params exist
			// only once the view has a parent; before that the value is null.
			bubbleFishRelativeLayout.addView(bubblefish);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubblefish
					.getLayoutParams();
			// The highlighted icon is larger and higher so the glow centers on it: the glow spans
			// 5 to 125 around the icon's 15 to 115, and 20 to 140 around 30 to 130.
			if (i == path.indexOf(glowBubbleId)) {
				params.width = 100;
				params.height = 100;
				params.topMargin = 15;
				
			} else {
				params.width = 90;
				params.height = 90;
				params.topMargin = 30;
			}
			if (i == 0) {
				params.leftMargin = 30;
			} else {
				params.leftMargin = 30 + i * 90 + i * 15 + i * 40 + i * 15;
			}
			bubblefish.setLayoutParams(params);
			bubblefish.setTag(vItems.get(i));
			bubblefish.setOnClickListener(infoClickListner);
			
			//create arrow for all
			if (i != path.size() - 1) {
				// No arrow follows the last step.
				ImageView arrow = new ImageView(BaseActivity.getContext());
				arrow.setBackgroundResource(R.drawable.arrow3);
				bubbleFishRelativeLayout.addView(arrow);
				RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow
						.getLayoutParams();
				arrowParams.width = 40;
				arrowParams.height = 70;
				arrowParams.topMargin = 40;
				if (i == 0) {
					arrowParams.leftMargin = 135;
				} else {
					arrowParams.leftMargin = 135 + i * 40 + i
							* 15 + i * 90 + i * 15;
				}
				arrow.setLayoutParams(arrowParams);
			}
			//create glow around the bubbleFish
			if (i == path.indexOf(glowBubbleId)) {
				glowbubble = new ImageView(BaseActivity.getContext());
				glowbubble.setBackgroundResource(R.drawable.bubbleeventglow03);
				bubbleFishRelativeLayout.addView(glowbubble);
				RelativeLayout.LayoutParams glowParams = (RelativeLayout.LayoutParams) glowbubble
						.getLayoutParams();
				glowParams.width = 120;
				glowParams.height = 120;
				glowParams.topMargin = 5;
				if (i == 0) {
					glowParams.leftMargin = 20;
				} else {
					glowParams.leftMargin = 20 + i * 90 + i * 15 + i * 40 + i
							* 15;
				}
				glowbubble.setLayoutParams(glowParams);
				glowbubble.setTag(vItems.get(i));
				glowbubble.setOnClickListener(infoClickListner);
			}
			
			//create info button
			ImageView infoButton = new ImageView(BaseActivity.getContext());
			infoButton
					.setBackgroundResource(R.drawable.deepdive_event_reward_info);
			bubbleFishRelativeLayout.addView(infoButton);

			RelativeLayout.LayoutParams infoButtonParams = (RelativeLayout.LayoutParams) infoButton
					.getLayoutParams();

			// The info button overlaps the upper right part of its icon, e.g. 100 to 130 across
			// the highlighted icon's 30 to 130.
			if (i == path.indexOf(glowBubbleId)) {
				infoButtonParams.width = 30;
				infoButtonParams.height = 30;
				infoButtonParams.topMargin = 15;
			} else {
				infoButtonParams.width = 25;
				infoButtonParams.height = 25;
				infoButtonParams.topMargin = 30;
			}

			if (i == 0) {
				infoButtonParams.leftMargin = 100;
			} else {
				infoButtonParams.leftMargin = 100 + i * 90 + i * 15 + i * 40
						+ i * 15;
			}
			infoButtonParams.addRule(RelativeLayout.ALIGN_TOP, bubblefish.getId());
			infoButtonParams.addRule(RelativeLayout.ALIGN_LEFT,bubblefish.getId());

			infoButton.setLayoutParams(infoButtonParams);
			infoButton.setTag(vItems.get(i));
			infoButton.setOnClickListener(infoClickListner);
		}
		// Scaling runs after all children are added and before the dialog opens.
		ViewFactory.getInstance().scaleView(view);
		fishDialog.show();
	}

	/**
	 * The icon, the glow and the info button all carry the step's item as tag, so any of them
	 * opens that item's info popup unless one is already showing.
	 */
	private View.OnClickListener infoClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StoreVirtualItem vItem = (StoreVirtualItem) v.getTag();
			
			if (!PopUpManager.getInstance().isInfoDialogShowing) {
				new RewardViewPopUp().show(vItem,
						vItem.getDescription(), new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
			}

		}
	};

	/**
	 * This function mirrors the Image horizontally
	 * 
	 * @param subBitmap
	 * @return
	 */
	private Bitmap flipFish(Bitmap subBitmap) {
		// Mirrors the bitmap by scaling x by -1 with filtering; a null input yields null.
		Bitmap bitmap = null;
		if (subBitmap != null) {
			int w = subBitmap.getWidth();
			int h = subBitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.setScale(-1, 1);
			bitmap = Bitmap.createBitmap(subBitmap, 0, 0, w, h, mtx, true);
		}
		return bitmap;
	}

	/**
	 * Builds a three-frame animation with the same time for each frame and sets it as the view's
	 * background. The start is posted to the view's queue, so it runs on a later pass of the UI
	 * thread rather than immediately.
	 */
	public AnimationDrawable startAnimationFromDrawableImages(final View view,
			String image1, String image2, String image3, int time,
			boolean setOneShot) {
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(
				new BitmapDrawable(TextureManager.getInstance().getBitmap(
						image1)), time);
		animation.addFrame(
				new BitmapDrawable(TextureManager.getInstance().getBitmap(
						image2)), time);
		animation.addFrame(
				new BitmapDrawable(TextureManager.getInstance().getBitmap(
						image3)), time);

		animation.setOneShot(setOneShot);
		view.setBackgroundDrawable(animation);
		final AnimationDrawable finalAnimation = animation;
		view.post(new Runnable() {
			@Override
			public void run() {
				finalAnimation.start();
			}
		});
		return finalAnimation;
	}

	/**
	 * This function hides the popup
	 */
	public void hide() {
		// Dialog.cancel() also triggers the dismiss listener, which tears the instance down; the
		// later steps here repeat part of that cleanup.
		if (fishDialog != null) {
			fishDialog.cancel();
		}

		if (bubblefishImage != null) {
			bubblefishImage.setBackgroundDrawable(null);
		}

		if (fishPopupListener != null) {
			fishPopupListener.hide();
		}
		PopUpManager.getInstance().isFishPopupShowing = false;
	}

	/**
	 * Clicks are ignored without a fish. All three buttons are disabled first so a second tap
	 * can't start another action. Sell and Inventory come back in the dismiss listener, and all
	 * three come back when the sell confirmation is cancelled or closed without OK.
	 */
	@Override
	public void onClick(View view) {
		if (fish != null) {
			sellButton.setEnabled(false);
			inventoryButton.setEnabled(false);
			closeButton.setEnabled(false);

			int id = ((Button) view).getId();
			switch (id) {
			case R.id.bubblefishsellbtn:
				onSell(fish);
				break;
			case R.id.bubblefishinventorybtn:
				onInventory(this.fish);
				break;
			case R.id.bubblefishpopup_closeBtn:
				hide();
				break;
			}
		}
	}

	/**
	 * This function will add fish to inventory
	 * 
	 * @param fish
	 */
	public void onInventory(final BubbleFish fish) {
	
		// Hide the popup
		hide();
		
		TapFishDataHelper.getInstance().deleteFish(fish);
		//Add fish to inventory DB
		TapFishUtil.addFishToInventoryDB(fish);
		
		// Both branches queue the same task, which runs on the game thread when a cycle completes
		// and removes the fish from the event list and the tank. The task uses the parameter, not
		// the field, so it still has the fish after destroyAllObjects() clears the field.
		if (TankManager.getInstance().getExistingFishCount(
				fish.getVirtualItem()) <= 1) {
			
			//Call remove bubbleFish from tank
			GameThreadListener removeTask = new GameThreadListener() {

				@Override
				public void onCycleCompletion() {
					BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
							.getInstance().getActiveEvent();
					if (activeEvent != null) {
						activeEvent.deleteBlinkingFishByTankId(
								fish.getTankId(), fish.getPrimaryKey());
					}
					fish.removeBubbleFish();
				}
			};
		
			GameThreadQueueManager.getInstance().addInQueue(removeTask);
		} else {
			
			//Call remove bubbleFish from tank
			GameThreadListener removeTask = new GameThreadListener() {
				@Override
				public void onCycleCompletion() {
					BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
							.getInstance().getActiveEvent();
					if (activeEvent != null) {
						activeEvent.deleteBlinkingFishByTankId(
								fish.getTankId(), fish.getPrimaryKey());
					}
					fish.removeBubbleFish();
				}
			};
			GameThreadQueueManager.getInstance().addInQueue(removeTask);
		}
		hide();
		// This check happens once the removal is queued, not after the removal has run.
		BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
	}

	/**
	 * This function will sell fish
	 * 
	 * @param fish
	 */
	public void onSell(BubbleFish fish) {
		// A locked tank blocks the sale: the popup closes, a notice is shown and the fish resumes
		// swimming unless it is in state DEAD.
		if (TankManager.getInstance().getCurrentTank().isLocked() == 1) {
			hide();
			DialogManager
			.getInstance()
			.show(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"),
					null, null, null, true, false,
					tankLockNotification);
			if (fish.fishState != FishGameConstants.DEAD) {
				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance()
						.getRandomAnimation(fish));
			}
			return;
		}
		// Stored in the field because the confirmation's OK handler reads the fish from there.
		this.fish = fish;
		// The message joins msg_1, the fish name, msg_2, the price and msg_3 with single spaces,
		// so a price of 250 sits between the second and third parts.
		StringBuilder message = new StringBuilder();
		message.append(GapiConfig.getInstance().getMsgById(
				"sell_decoration_plant_msg_1"));
		message.append(" ");
		message.append(fish.getName());
		message.append(" ");
		message.append(GapiConfig.getInstance().getMsgById(
				"sell_decoration_plant_msg_2"));
		message.append(" ");
		long fishPrice = fish.getCurrentPrice();
		message.append(fishPrice);
		message.append(" ");
		message.append(GapiConfig.getInstance().getMsgById(
				"sell_decoration_plant_msg_3"));

		// During the tutorial the sale runs at once without a confirmation, and the OK handler
		// then skips the database delete.
		if (TutorialController.getInstance().isTutorialComplete()) {
			DialogManager.getInstance().show(message.toString(), null, null,
					null, true, true, sellFishConfirmation);
			isSellPopupShowing = true;
		} else {
			sellFishConfirmation.onOk();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back hides the popup. Returning true for every key consumes them all, so the dialog's
		// own key handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}
		return true;
	}

	/**
	 * This function returns the description view
	 * 
	 * @return
	 */
	public View getFishDescriptionView() {
		return view;
	}

	/**
	 * This function destroys all object for preventing later memory leakage of
	 * objects
	 */
	void destroyAllObjects() {

		// While the sell confirmation is pending, the fish is kept for its OK handler.
		if (!isSellPopupShowing) {
			fish = null;
		}
		// Nulling the dialog and view makes later show() calls do nothing and makes
		// getFishDialog() return null.
		fishDialog = null;
		view = null;
		sellButton = null;
		inventoryButton = null;
		closeButton = null;
		bubblefishTitle = null;
		bubblefishImage = null;
		fishPopupListener = null;
		infoClickListner = null;

	}

	public Dialog getFishDialog() {
		return fishDialog;
	}
}
