/*
 * Runs a modal spin-to-win popup built around an endless horizontal list of reward slots. show()
 * disables the game and builds the dialog and the list. The spin bar leads to spinToWin; after the
 * player confirms, it stores the slot picked by SpinForFreeHandler.calculateReward in
 * framePosition and flings the list. The scroll listener turns the idle state into an exact scroll
 * to that slot, then plays a lights animation whose end calls showRewardMessage, which grants the
 * reward and animates the price. Dismissing the dialog resets the shared state (framePosition,
 * cached slot views and icons) and re-enables the game.
 */
package com.zaldano.dreamfishseasons.spinforfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.breedingevent.TFAwardAlertDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeModel.RewardType;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own click, key and dismiss listener for the dialog. The anonymous listeners below
 * all share this instance's fields, which stay null until show() builds the views.
 */
public class SpinForFreePopup implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

	/**
	 * Horizontal list showing the spinning rewards
	 */
	private HorizontalListView spinForFreelistview = null;
	/**
	 * Inflated slot views keyed by reward index (0 to item count minus one). The adapter fills it
	 * lazily and the scroll listener reads it to find the winning slot's lights layout; it is
	 * cleared on dismiss.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * Icons of virtual-item rewards keyed by item, loaded from local textures or fetched
	 * thumbnails; clearHashMap unregisters each one from TextureManager.
	 */
	private HashMap<StoreVirtualItem, Bitmap> spinningItemBitmapHashMap = new HashMap<StoreVirtualItem, Bitmap>();
	// the close spin_for_free button

	Button closeButton = null;
	String previousfish = null;
	TextView title = null;
	LayoutInflater layoutInflater;
	Dialog spinForFreeDialog;
	Animation rotateAnimation = null;
	/**
	 * Index of the reward chosen for the current spin, or -1 when no spin is running; the idle
	 * scroll branch steers the list only while it is set.
	 */
	int framePosition = -1;
	View view = null;
	ProgressBar adsLoadingBar = null;
	RelativeLayout spinBarButton = null;
	RelativeLayout spinRoundButton = null;
	RelativeLayout downloader = null;
	Activity activity;
	TextView sffprice = null;
	TextView sffsaleprice = null;
	TextView downloadingText = null;
	TextView sffText = null;
	TextView sffLine = null;
	RelativeLayout saleBanner = null;
	/**
	 * Delays the end of the lights animation; a new one is created each time a reward is shown.
	 */
	Handler mAnimationHandler = null;

	/**
	 * To Initialize Spin For Free Dialog Box
	 */
	private void initDialog() {
		// Must run before initialSpinForFreeListView, which looks up the list inside the view
		// inflated here. It also sets priceToDeduct, which the confirmation text and
		// deductCurrency read.
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.spinforfreepopup, (ViewGroup) activity.findViewById(R.layout.game));
		// bring to front
		view.findViewById(R.id.RelativeLayout1).bringToFront();
		downloader = (RelativeLayout) view.findViewById(R.id.Downloader);
		downloadingText = (TextView) view.findViewById(R.id.TextView01);
		downloadingText.setText("Downloading the reward...");

		title = (TextView) view.findViewById(R.id.TitleTextView);
		closeButton = (Button) view.findViewById(R.id.sffpopup_closeBtn);

		spinBarButton = (RelativeLayout) view.findViewById(R.id.sffbarbutton);
		spinRoundButton = (RelativeLayout) view.findViewById(R.id.sffroundbutton);
		sffprice = (TextView) view.findViewById(R.id.text);
		sffLine = (TextView) view.findViewById(R.id.line);
		sffsaleprice = (TextView) view.findViewById(R.id.sffsaleprice);
		saleBanner = (RelativeLayout) view.findViewById(R.id.sffSaleBanner);
		sffText = (TextView) view.findViewById(R.id.sffText);
		TextView spinNowText = (TextView) view.findViewById(R.id.spinnowtext);
		downloader.setVisibility(View.GONE);
		// text for coins price
		sffprice.setTextSize(20);
		sffLine.setTextSize(20);
		sffprice.setTextColor(view.getResources().getColor(R.color.brownColor));
		// Alpha 0 makes this text fully transparent, so the struck price line takes up space
		// without showing its digits.
		sffLine.setTextColor(Color.argb(0, 200, 0, 0));

		SpinForFreeHandler spinForFreeHandler = new SpinForFreeHandler();
		// show the sale price if a sale is running
		if (spinForFreeHandler.isOnSale()) {

			// During a sale, sffprice and the invisible sffLine show the regular price, and the
			// sale price shown beside them is the amount charged. Without a sale, the regular
			// price is charged and sffLine is removed from the layout.
			priceToDeduct = spinForFreeHandler.getSalePrice();
			saleBanner.setVisibility(View.VISIBLE);
			sffprice.setText(String.valueOf(spinForFreeHandler.getSpinPrice()));
			sffLine.setText(String.valueOf(spinForFreeHandler.getSpinPrice()));
			sffsaleprice.setVisibility(View.VISIBLE);
			sffsaleprice.setText(String.valueOf(priceToDeduct));
		} else {
			priceToDeduct = spinForFreeHandler.getSpinPrice();
			saleBanner.setVisibility(View.INVISIBLE);
			sffprice.setText(String.valueOf(priceToDeduct));
			sffLine.setVisibility(View.GONE);
		}
		// Setting fonts
		new GameUIManager().setTypeFace(spinNowText, 0);
		new GameUIManager().setTypeFace(sffText, 0);
		new GameUIManager().setTypeFace(title, 0);
		// The key and dismiss listeners point back to this object, so the back key and every way
		// of closing the dialog go through onKey and onDismiss.
		spinForFreeDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		spinForFreeDialog.setContentView(view);
		spinForFreeDialog.setOnKeyListener(this);
		spinForFreeDialog.setOnDismissListener(this);
		closeButton.setOnClickListener(this);
		// Only the bar button gets a click listener; the round button is only animated during a
		// spin.
		spinBarButton.setOnClickListener(this);
	}

	/**
	 * Sets up the list of spinning rewards.
	 */
	private void initialSpinForFreeListView() {
		// Both listeners below capture this one handler to read the reward list and its size.
		final SpinForFreeHandler handler = new SpinForFreeHandler();
		spinForFreelistview = (HorizontalListView) view.findViewById(R.id.spinForFreelistview);
		SpinForFreeListAdapter spinForFreeListAdpter = new SpinForFreeListAdapter();
		spinForFreelistview.setAdapter(spinForFreeListAdpter);

		spinForFreelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Buttons and list are disabled first and re-enabled from the info popup's dismiss
			// callback (for currency rewards, also after a failure). The endless position is
			// folded back with a modulo: with 6 rewards, position 14 shows reward 2.
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				actionOnUI(false);
				int total = handler.spinningItems.size();
				SpinForFreeModel model = handler.spinningItems.get(position % total);
				Bitmap bitmap = null;
				if (model.rewardType.equals(RewardType.VirtualItem)) {
					StoreVirtualItem virtualItem = model.storeVirtualItem;
					String resourceName = "";
					// Background items are looked up with resource name "default", every other
					// item with "2".
					if (virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")) {
						resourceName = "default";
					} else {
						resourceName = "2";
					}
					PopUpManager.getInstance().show(ItemInfoPopUp.class, virtualItem, resourceName, virtualItem.getName(), new ItemInfoListener() {
						@Override
						public void onFailure(final String error) {
							// Reposted to the main looper so the error dialog is shown on the UI
							// thread, whatever thread reports the failure.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (error != null && error.equalsIgnoreCase("No space left on device")) {
										// The error dialog uses unableToDownload, whose dismissal
										// closes the whole spin popup.
										DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToDownload);
									} else {
										DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToDownload);
									}
								}
							});
						}

						@Override
						public void onDismissListener() {
							actionOnUI(true);
						}

						@Override
						public void onClickView() {
						}

						@Override
						public void onClickMessage() {
						}
					});
				} else {
					// Currency rewards have no store item, so the info popup gets a fixed reward
					// texture and "???" as its text; a type matching none of these leaves the
					// bitmap null.
					if (model.rewardType.equals(RewardType.Bucks))
						bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_bucks");
					else if (model.rewardType.equals(RewardType.Coins))
						bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_coins");
					else if (model.rewardType.equals(RewardType.XPs))
						bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_xp");
					PopUpManager.getInstance().show(ItemInfoPopUp.class, bitmap, "???", new ItemInfoListener() {
						@Override
						public void onFailure(final String error) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (error != null && error.equalsIgnoreCase("No space left on device")) {
										DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToDownload);
									} else {
										DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToDownload);
									}
									actionOnUI(true);
								}
							});
						}

						@Override
						public void onDismissListener() {
							actionOnUI(true);
						}

						@Override
						public void onClickView() {
						}

						@Override
						public void onClickMessage() {
						}
					});
				}
			}
		});
		spinForFreelistview.setVisibility(View.VISIBLE);

		spinForFreelistview.setOnScrollListener(new SpinForFreeScrollListener() {
			// These values persist across callbacks: onFling records the final position and slot
			// width, and the idle branch uses them later.
			int stopPositionOffSet = 0;
			int mFinalX;
			int mChildSize;

			@Override
			public void onScrollStateChanged(int scrollState, int leftViewIndex, int rightViewIndex) {
				// Once the fling settles, the list scrolls on so the chosen slot lands where lvi
				// sits, lvi being the slot after the leftmost view folded into the reward count.
				// mFinalX cancels out, leaving childSize × (framePosition − lvi + leftViewIndex),
				// plus one full round of originalCount slots when lvi is already past the target.
				if (scrollState == SCROLL_STATE_IDLE && framePosition != -1) {
					int originalCount = handler.spinningItems.size();
					int lvi = (leftViewIndex + 1) % originalCount;
					if (lvi <= framePosition) {
						// Example: slot width 100, 6 rewards and leftViewIndex 3 give lvi 4;
						// target 5 yields 100 × (5 − 4 + 3) = 400.
						stopPositionOffSet = (mChildSize * (framePosition - lvi) + mFinalX) - (mFinalX - mChildSize * leftViewIndex);
					} else if (lvi > framePosition) {
						// Example: slot width 100, 6 rewards and leftViewIndex 10 give lvi 5;
						// target 2 yields 100 × (6 + 2 − 5 + 10) = 1300, so the list keeps moving
						// forward instead of backing up.
						stopPositionOffSet = (mChildSize * originalCount + (mChildSize * (framePosition - lvi) + mFinalX)) - (mFinalX - mChildSize * leftViewIndex);
					}
					spinForFreelistview.scrollToReward(stopPositionOffSet, originalCount);
				} else if (scrollState == SCROLL_STATE_IDLE_REWARDED) {
					// Reached when the list reports it has stopped on the reward; the winning
					// slot's view must already be cached in views under framePosition.
					final RelativeLayout rewardedLayout = (RelativeLayout) views.get(framePosition).findViewById(R.id.sfflightslayout);
					final Drawable defaultBackground = rewardedLayout.getBackground();
					rewardedLayout.setVisibility(View.VISIBLE);
					// The slot's old background was saved just above so it can be restored when
					// the frame animation ends.
					rewardedLayout.setBackgroundResource(R.anim.sfflights);
					// Posting defers reading the new background as an AnimationDrawable, and
					// starting it, to a later pass of the UI thread's message queue.
					rewardedLayout.post(new Runnable() {
						@Override
						public void run() {
							AnimationDrawable frameAnimation = (AnimationDrawable) rewardedLayout.getBackground();
							int duration = 0;
							// The delay is the sum of all frame durations, so the reward message
							// appears as one pass of the lights ends; four frames of 150 ms give
							// 600 ms.
							for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
								duration += frameAnimation.getDuration(i);
							}
							mAnimationHandler = new Handler();
							mAnimationHandler.postDelayed(new Runnable() {
								public void run() {
									rewardedLayout.setBackgroundDrawable(defaultBackground);
									onAnimationFinish();
								}
							}, duration);
							frameAnimation.start();
							// Other tick sounds are stopped before the applause plays, and only
							// while music is on.
							if (TapFishSoundManager.getInstance().isMusicOn) {
								TapFishSoundManager.getInstance().stopAllTickSounds();
								TapFishSoundManager.getInstance().playTickSound(R.raw.applause);
							}
						}
					});
				}
			}

			@Override
			public void onFling(int finalX, int childSize) {
				mFinalX = finalX;
				mChildSize = childSize;
			}

		});
	}

	private void onAnimationFinish() {
		// Called when the winning slot's lights animation ends; it hands control to the reward
		// flow.
		showRewardMessage();

	}

	/**
	 * Returns the cached bitmap for given item, or null if missing or recycled
	 */
	private Bitmap getVirtualItemBitmap(StoreVirtualItem virtualItem) {
		// A recycled bitmap is reported as missing, so the adapter reloads the icon instead of
		// drawing a recycled bitmap.
		Bitmap bitmap = spinningItemBitmapHashMap.get(virtualItem);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}

	private void clearHashMap() {
		try {
			// Each cached icon is unregistered from TextureManager before the map is emptied; an
			// exception is logged and the remaining entries are skipped.
			if (spinningItemBitmapHashMap != null) {
				Iterator<StoreVirtualItem> itr = spinningItemBitmapHashMap.keySet().iterator();
				while (itr.hasNext()) {
					StoreVirtualItem key = itr.next();
					Bitmap bitmap = spinningItemBitmapHashMap.get(key);
					TextureManager.getInstance().unRegisterBitmap(bitmap);
				}
				spinningItemBitmapHashMap.clear();
			}
		} catch (Exception e) {
			GapiLog.e("SpinFoeFreeWin", e);
		}
	}

	/**
	 * To Hide the Dialog Box
	 */
	public void hide() {
		// cancel() also fires the dismiss listener, so onDismiss runs its cleanup after this.
		spinForFreeDialog.cancel();
	}

	/**
	 * Resets the popup state after the Dialog Box is dismissed
	 */
	public void closeDialog() {
		// Called from onDismiss. Dropping the list reference makes actionOnUI skip the list
		// afterwards, both spin buttons become clickable again, and framePosition returns to -1 so
		// a stale target cannot steer a later scroll.
		spinForFreelistview.invalidate();
		spinForFreelistview = null;
		spinRoundButton.setClickable(true);
		spinBarButton.setClickable(true);
		framePosition = -1;
		if (views != null) {
			views.clear();
		}
	}

	/**
	 * To Show the Dialog Box
	 */
	public void show() {

		// Order matters: the game is disabled before the dialog is built, the dialog's view must
		// exist before the list is set up inside it, and the dialog is shown last.
		// EnableAllOperations in onDismiss undoes the disabling.
		TapFishUtil.callSystemGCAndFinalization();
		TapFishActivity.getActivity().DisableAllOperations();

		initDialog();
		initialSpinForFreeListView();
		spinForFreeDialog.show();

	}

	/**
	 * Shows win popup, downloading the item first if needed.
	 */
	private void showWinningMessage(final SpinForFreeModel sffModel) {
		// Default path: downloads the item if needed and hides the spin popup once the award is
		// shown.
		showWinningMessage(sffModel, true, true);
	}

	private void showWinningMessage(final SpinForFreeModel sffModel, boolean download, final boolean hide) {

		// A remote virtual item with an empty path is fetched first, and this call returns without
		// awarding. On success, the one-argument overload runs again to show the award; on
		// failure, an error dialog closes the popup through unableToDownload.
		if (download && sffModel.rewardType.equals(RewardType.VirtualItem)) {
			final StoreVirtualItem virtualItem = sffModel.storeVirtualItem;

			// Download the item
			if (!virtualItem.isLocal() && virtualItem.getPath().equalsIgnoreCase("")) {

				ArrayList<StoreVirtualItem> virtualItemsToDownload = new ArrayList<StoreVirtualItem>();
				virtualItemsToDownload.add(virtualItem);

				DownloadResourcesDialog.getInstance().downloadResources(virtualItemsToDownload, "Downloading Resources ...", new DownloadResourcesListener() {

					@Override
					public void onDownloadStart() {

					}

					@Override
					public void onDownloadSuccess() {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								showWinningMessage(sffModel);
							}
						});
					}

					@Override
					public void onDownloadFailure(final String Error) {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (Error != null && Error.equalsIgnoreCase("No space left on device")) {
									DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToDownload);
								} else {
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToDownload);
								}
							}
						});
					}
				}, true);
				return;
			}
		}
		if (sffModel.rewardType.equals(RewardType.VirtualItem)) // award virtual items
		{
			String headingMessage = "Awesome !";
			StoreVirtualItem virtualItem = sffModel.storeVirtualItem;
			Bitmap bitmap;
			// Items with store visible id 1 use the "store" texture and a message offering to use
			// the item; other items use texture "2" and a plain message.
			if (virtualItem.getStoreVisibleId() == 1) {
				bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "store");

			} else {
				bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2");
			}

			String mainMessage;
			if (sffModel.storeVirtualItem.getStoreVisibleId() == 1) {
				mainMessage = String.format("You have received %s ! Do you want to use it.", sffModel.storeVirtualItem.getName());
			} else {
				mainMessage = String.format("You have received %s !", sffModel.storeVirtualItem.getName());
			}
			final TFAwardAlertDialog awardAlert = new TFAwardAlertDialog();
			// For items, OK claims the reward and then animates the price; the UI is re-enabled
			// when the alert is dismissed. If the claim throws, the error is logged and the price
			// is still animated.
			awardAlert.show(headingMessage, mainMessage, "", "OK", true, "", false, bitmap, true, new DialogNotificationListener() {
				@Override
				public void onOk() {
					awardAlert.hide();
					try {

						TapFishUtil.claimReward(sffModel.storeVirtualItem, false, true, true, true, true);
					} catch (Exception e) {
						GapiLog.e("SpinForFreePopup", e);
					}
					deductCurrency();
				}

				@Override
				public void onDismiss() {
					actionOnUI(true);
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onClose() {
				}

			});
			// The spin popup is cancelled right after the award dialog appears, so its dismiss
			// cleanup runs while the award is on screen.
			if (hide)
				hide();

		} else {
			final RewardType rewardType = sffModel.rewardType;
			final int rewardValue = sffModel.rewardValue;

			// The enum constant's name is printed as the unit: rewardValue 50 of type Coins reads
			// "You have received 50 Coins!".
			String mainMessage = String.format("You have received %s %s!", rewardValue, rewardType);
			DialogManager.getInstance().show(mainMessage, "Awesome !", "OK", "", true, false, new DialogNotificationListener() {
				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
				}

				@Override
				public void onDismiss() {

					// The award and price animations run when this dialog is dismissed; OK only
					// hides it.
					if (rewardType.equals(RewardType.Coins)) {

						new TFRewardAnimationHandler().awardAnimation("reward_coin", "" + rewardValue, GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "coins");
					} else if (rewardType.equals(RewardType.Bucks)) {

						new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", "" + rewardValue, GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "bucks");
					} else if (rewardType.equals(RewardType.XPs)) {

						new TFRewardAnimationHandler().awardAnimation("xp_star", "" + rewardValue, GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "_xp");
					}

					deductCurrency();
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onClose() {
				}

			});
			if (hide)
				hide();

		}

	}

	public void showRewardMessage() {
		SpinForFreeHandler handler = new SpinForFreeHandler();
		// The reward comes from the handler's own record of the spin result, not from
		// framePosition.
		SpinForFreeModel sffModel = handler.getRewardedSpinForFreeModel();

		showWinningMessage(sffModel);
	}

	public void showRewardForNewUI(int position) {
		// Shows a reward without downloading it and without closing the popup.
		SpinForFreeHandler handler = new SpinForFreeHandler();
		ArrayList<SpinForFreeModel> sffModelList = handler.spinningItems;
		// The wheel repeats the rewards' icons to fill its 12 slots (SpinnerView.setBitmapList), so
		// a slot past the list shows, and pays, the reward it repeats.
		if (sffModelList.size() > 0) {
			SpinForFreeModel sffModel = sffModelList.get(position % sffModelList.size());
			showWinningMessage(sffModel, false, false);
		}
	}

	protected void storeItemOnFail() {
		// Dismissing this error dialog closes the spin popup; OK and cancel only hide the dialog
		// itself.
		DialogManager.getInstance().show("There is some problem in downloading the resource. Please try later.", "Unable to Download", "Ok", null, true, false, new DialogNotificationListener() {

			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
			}

			@Override
			public void onDismiss() {
				hide();
			}

			@Override
			public void onCancel() {
				if (DialogManager.getInstance() != null) {

					DialogManager.getInstance().hide();
				}

			}

			@Override
			public void onClose() {
			}
		});
	}

	/** price to deduct from the user for a spin **/
	int priceToDeduct = -1;

	/**
	 * Shows the bucks deduction and updates the user.
	 */
	protected void deductCurrency() {
		// -1 means no price has been read yet; the handler then supplies the sale price during a
		// sale and the regular price otherwise.
		if (priceToDeduct == -1) {
			SpinForFreeHandler spinForFreeHandler = new SpinForFreeHandler();
			if (spinForFreeHandler.isOnSale()) {
				priceToDeduct = spinForFreeHandler.getSalePrice();
			} else {
				priceToDeduct = spinForFreeHandler.getSpinPrice();
			}

		}

		// The price is shown as a negative bucks amount ("-25" for a price of 25); then the user
		// is refreshed and the spin is logged with that price.
		new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", "" + -priceToDeduct, GameUIManager.screenWidth / 2f, GameUIManager.screenHeight / 2f, "bucks");
		UserManager.getInstance().updateUser();
		FlurryHandler.logFlurryEventSpinToWin(priceToDeduct);
	}

	protected void storeItemOnDownoadingStart() {
		// Locks the close button as both unclickable and disabled.
		closeButton.setClickable(false);
		closeButton.setEnabled(false);
	}

	/**
	 * Asks the user to confirm the spin and starts it.
	 */
	private void spinToWin() {
		// The prompt quotes priceToDeduct as set by initDialog.
		DialogManager.getInstance().show("Would you like to spin for " + priceToDeduct + " Fish Bucks?", "", "Ok", "Cancel", true, true, new DialogNotificationListener() {

			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
				// The balance is checked only after confirmation; a short balance opens the
				// no-currency dialog, whose OK closes the spin popup.
				if (!UserManager.getInstance().isEnoughBucks(priceToDeduct)) {
					TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
				} else {
					// The target slot is chosen before anything moves, so the scroll listener
					// already knows where to stop when the fling settles.
					framePosition = new SpinForFreeHandler().calculateReward();
					rotateAnimation = AnimationUtils.loadAnimation(BaseActivity.getContext(), R.anim.sffrotation);
					spinRoundButton.startAnimation(rotateAnimation);
					spinRoundButton.post(new Runnable() {
						public void run() {
							if (TapFishSoundManager.getInstance().isMusicOn) {
								TapFishSoundManager.getInstance().stopAllTickSounds();
								TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_jackpot);
							}
						}
					});
					// A negative x velocity of 4000 flings the list; the scroll listener then
					// steers it to framePosition.
					spinForFreelistview.onFling(null, null, -4000, 0);

				}
			}

			@Override
			public void onDismiss() {
				// The UI stays locked when OK was pressed, because the spin is running; otherwise,
				// as on cancel, it is unlocked again.
				if (!DialogManager.getInstance().isOkPressed) {
					actionOnUI(true);
				}

			}

			@Override
			public void onCancel() {
				if (DialogManager.getInstance() != null) {

					DialogManager.getInstance().hide();
				}

			}

			@Override
			public void onClose() {
			}
		});

	}

	/**
	 * Used when the player cannot pay: OK closes both this dialog and the spin popup, and
	 * dismissing it re-enables the spin UI.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			SpinForFreePopup.this.hide();
		}

		@Override
		public void onDismiss() {
			actionOnUI(true);
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose() {
		}
	};

	/** decide to perform action on Ui or not **/
	private void actionOnUI(boolean enable) {
		// Checks if the ui is to be disabled, if disabled then listener will not work
		try {
			// Only controls currently shown are changed, and the list only while it exists; any
			// error is logged and swallowed.
			if (closeButton != null && closeButton.isShown())
				closeButton.setEnabled(enable);
			if (spinBarButton != null && spinBarButton.isShown())
				spinBarButton.setClickable(enable);
			if (spinForFreelistview != null)
				spinForFreelistview.setEnabled(enable);
		} catch (Exception e) {
			GapiLog.e(SpinForFreePopup.class.getName(), e);
		}
	}

	public interface SpinForFreeScrollListener {
		/**
		 * State codes passed to onScrollStateChanged: IDLE asks the popup to steer to the target,
		 * and IDLE_REWARDED means the list has stopped on it.
		 */
		public static int SCROLL_STATE_IDLE = 0;
		public static int SCROLL_STATE_IDLE_REWARDED = 1;
		public static int SCROLL_STATE_FLING = 2;

		public void onScrollStateChanged(int scrollState, int leftViewIndex, int rightViewIndex);

		public void onFling(int finalX, int childSize);
	}

	private class SpinForFreeListAdapter extends BaseAdapter {
		/**
		 * The reward count is read once, when the adapter is built. getView folds every position
		 * into 0 to this count minus one, so it needs at least one reward.
		 */
		private int originalCount = new SpinForFreeHandler().spinningItems.size();

		@Override
		public int getCount() {
			return Integer.MAX_VALUE; // endless list, items repeat
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// returns the view for a specific item on the list
		@Override
		public View getView(int rawPosition, View convertView, ViewGroup parent) {
			// Math.abs keeps negative raw positions in range: with 6 rewards, -8 % 6 is -2, giving
			// slot 2.
			final int position = Math.abs(rawPosition % originalCount);

			// convertView is ignored; each reward index keeps one inflated view, reused whenever
			// any raw position maps to it.
			View toReturn = views.get(position);
			if (toReturn == null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(BaseActivity.getContext());
				toReturn = mLayoutInflater.inflate(R.layout.sffviewitem, null);
				views.put(position, toReturn);
			}

			ProgressBar progressBar = (ProgressBar) toReturn.findViewById(R.id.sffloading);
			ImageView imageView = (ImageView) toReturn.findViewById(R.id.sffthumbnailImage);

			SpinForFreeHandler handler = new SpinForFreeHandler();
			final SpinForFreeModel sffModel = handler.spinningItems.get(position);
			final StoreVirtualItem virtualItem = sffModel.storeVirtualItem;

			Bitmap bitmap;
			if (SpinForFreeModel.RewardType.VirtualItem.equals(sffModel.rewardType)) {
				// Virtual items draw the cached icon if present. Otherwise a remote item's
				// thumbnail is fetched asynchronously while the progress bar keeps spinning, and a
				// local item's texture is loaded, shown and cached at once.
				bitmap = getVirtualItemBitmap(virtualItem);
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
					progressBar.setVisibility(View.GONE);
				} else {

					if (!virtualItem.isLocal()) {
						Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageView, progressBar), virtualItem);
					} else {
						bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "store");
						imageView.setImageBitmap(bitmap);
						progressBar.setVisibility(View.GONE);
						spinningItemBitmapHashMap.put(virtualItem, bitmap);
					}
				}
			} else if (SpinForFreeModel.RewardType.Coins.equals(sffModel.rewardType)) {
				// Currency rewards use fixed textures and hide the progress bar at once.
				bitmap = TextureManager.getInstance().getBitmap("reward_coins");
				imageView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			} else if (SpinForFreeModel.RewardType.Bucks.equals(sffModel.rewardType)) {
				bitmap = TextureManager.getInstance().getBitmap("reward_bucks");
				imageView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			} else if (SpinForFreeModel.RewardType.XPs.equals(sffModel.rewardType)) {
				bitmap = TextureManager.getInstance().getBitmap("reward_xp");
				imageView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			}

			return toReturn;
		}

	}

	/** Get notified when Item's store icon is Set **/
	private class TapFishStoreItemIconListener implements StoreItemIconListener {
		/**
		 * Holds the slot's image and spinner so the asynchronous fetch result lands in the right
		 * slot.
		 */
		public ImageView iconImage = null;
		public ProgressBar iconSpinner = null;

		public TapFishStoreItemIconListener(ImageView image, ProgressBar spinner) {
			iconImage = image;
			iconSpinner = spinner;
		}

		@Override
		public void onSuccess(IStoreModel stm, Bitmap iconBitmap) {
			// A non-null icon is cached under its item so later getView calls skip the fetch; the
			// spinner is hidden whether or not an icon arrived.
			if (iconImage != null) {
				if (iconBitmap != null) {
					spinningItemBitmapHashMap.put((StoreVirtualItem) stm, iconBitmap);
					iconImage.setVisibility(View.VISIBLE);
					iconImage.setImageBitmap(iconBitmap);
					iconImage.setVisibility(View.VISIBLE);
				}
			}

			if (iconSpinner != null) {
				iconSpinner.setVisibility(View.GONE);
			}
		}

		@Override
		public void onDownoadingStart() {
		}

		@Override
		public void onError(Constants.StatusType status, String errorDesc) {
			// On error the spinner is hidden and the image is left visible, showing whatever it
			// held before.
			if (iconSpinner != null) {
				iconSpinner.setVisibility(View.GONE);
			}
			if (iconImage != null) {
				iconImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The UI is locked before dispatch. An unknown id unlocks it at once, while the spin and
		// close paths unlock it later or close the popup.
		actionOnUI(false);
		switch (id) {
		case R.id.sffbarbutton: // onClick the spin button
			spinToWin();
			break;
		case R.id.sffpopup_closeBtn:
			hide();
			break;
		default:
			actionOnUI(true);
			break;

		}
	}

	/**
	 * Closes the dialog on the back key
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Every key is consumed. Back closes the popup only while the close button is enabled, so
		// it is ignored during a spin; it also stops the round button's rotation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeButton.isEnabled()) {
				hide();
				spinRoundButton.clearAnimation();
			}
		}
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every way the dialog closes: state reset first, then icon release, then the
		// game is re-enabled.
		closeDialog();
		clearHashMap();
		TapFishActivity.getActivity().EnableAllOperations();
	}

	/**
	 * Closes the popup after a failed download.
	 */
	DialogNotificationListener unableToDownload = new DialogNotificationListener() {
		// OK only hides the error dialog; its dismissal then closes the spin popup.
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			hide();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onClose() {
		}
	};
}
