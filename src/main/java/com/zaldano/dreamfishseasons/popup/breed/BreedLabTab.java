/*
 * Runs the breeding lab screen as one shared instance: the player pages through breeding tanks and
 * a two-slot list of breedable fish, places two parents in a tank, breeds them, may speed breeding
 * up with bucks, and moves the result into a game tank. Each tank's stage is the aviaryStatus of
 * its BreedingTank, from 700 to 705. The click listeners advance that status, TapFishDataHelper
 * saves it under slot currentTank + 1, and showCage redraws the centre panel from it. The breed
 * button's tag selects what breedClickListener does. Remote offspring are fetched through
 * DownloadBredFishListener, which starts the countdown. show, run by getBreedView, loads the tank
 * records and the breedable list that the other methods index.
 */
package com.zaldano.dreamfishseasons.popup.breed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.database.StoreDatabaseManager;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventReward;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.popup.FishTrophyPopup;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BreedLabTab implements DialogNotificationListener {

	/**
	 * Log tag passed to GapiLog when this class logs an exception.
	 */
	private static final String tag = "BreedManager";
	/**
	 * The single instance, built by getInstance and dropped by onDestory. The constructor argument
	 * only matters for the call that creates it.
	 */
	private static BreedLabTab breedManager = null;

	private View view = null;
	private Dialog breedDialog = null;
	private ImageView firstFishinLab = null;
	private ImageView secondFishinLab = null;
	private ImageView breedItemOneImage = null;
	private ImageView breedItemTwoImage = null;
	private ImageView breedItemOneImageGlow = null;
	private ImageView breedItemTwoImageGlow = null;
	private ImageView newTankImageView = null;
	private ImageView saleTankImageView = null;
	private ImageView eggImage = null;
	private ImageView cageImage = null;
	private ImageView speedupSaleView = null;
	private ImageView heartImage = null;
	private Button breedBtn = null;
	private Button cancelBtn = null;
	private Button rightArrowImage = null;
	private Button leftArrowImage = null;
	private Button buyBtn = null;
	private Button upArrowImage = null;
	private Button downArrowImage = null;
	private Button fishMenuButton = null;
	private TextView buyText = null;
	private TextView cageNoText = null;
	private TextView fishNameNew = null;
	private TextView breededFishText = null;
	private TextView noBreedableText = null;
	private TextView remainingTimeText = null;
	private TextView breedItemOneName = null;
	private TextView breedItemTwoName = null;
	/**
	 * Bitmaps for the two list slots that were loaded outside the texture cache. They are kept so
	 * that clear and onCancelListener can unregister them. They stay null when the cached bitmap
	 * was shown instead.
	 */
	private Bitmap breedItem1Bitmap = null;
	private Bitmap breedItem2Bitmap = null;
	private Animation animation1 = null;
	private Animation animation2 = null;
	private AnimationSet animationSet = null;

	/**
	 * Index of the tank on screen, used for both breedingTanks and storeBreedingTanks. The arrows
	 * keep it within 0 to size - 1. Persistence calls pass currentTank + 1, so the database slots
	 * start at 1.
	 */
	private int currentTank = 0;
	/**
	 * Paint flags of buyText as inflated. showCage restores them to remove the strike-through it
	 * adds for sale prices.
	 */
	private int buytextFlags = 0;
	/**
	 * Index in filterdBreedAbleFishDBs of the fish in the first list slot. The second slot shows
	 * the next index. The arrows move it in steps of two, and 0 means the list is at its top.
	 */
	private int currentBreedItem = 0;
	/**
	 * Event breed counter. initializeBreedCounter seeds it from claimable rewards, each successful
	 * bred download raises it, and each press of the reset button lowers it.
	 */
	private int breedCount = 0;
	/**
	 * Set in onDownloadingStart and cleared at the end of onSuccess. It tells onSuccess whether a
	 * download actually ran, with the endless heart already pulsing, or whether the item arrived
	 * without one.
	 */
	private boolean downloadStarted = false;

	/**
	 * True when the current pair matched the event couple, so postProcessBredFish also logs the
	 * festival analytics.
	 */
	protected boolean isEventFish;

	/**
	 * Handles of the running glow frame animations. A non-null handle means that glow is showing,
	 * and the hide methods test this before stopping it.
	 */
	private AnimationDrawable itemOneAnim = null;
	private AnimationDrawable itemTwoAnim = null;

	/**
	 * Offspring for the current tank. It is chosen when breeding starts or rebuilt from the tank's
	 * fish3 id, and the download, egg drawing and move-to-tank steps all read it.
	 */
	private StoreVirtualItem breedItem = null;

	/**
	 * Tank records reloaded by each show. Record i pairs by position with store item i in
	 * storeBreedingTanks, which supplies that tank's price.
	 */
	private ArrayList<BreedingTank> breedingTanks = null;
	private ArrayList<StoreItemModel> storeBreedingTanks = null;
	/**
	 * Breedable fish supplied by BreedManager, possibly reordered in show so the event parents
	 * come first. This is the list the up and down arrows page through.
	 */
	private ArrayList<FishDB> filterdBreedAbleFishDBs = null;

	/**
	 * Breeding duration computed from both parents' time-to-breed values. It is static and
	 * overwritten by each place that computes it, and the countdowns and the speed-up price read
	 * whatever value was last stored.
	 */
	public static long timeBetweenBreed = 0;
	/**
	 * Speed-up cost in bucks, computed when the speed button is clicked and charged in
	 * breedSpeedupListener once the player confirms.
	 */
	public static int priceToDeduct = 0;

	/**
	 * Runs when the hosting dialog is cancelled. It resets paging to the top of the list, blanks
	 * the four images, and unregisters only the bitmaps this class loaded outside the cache before
	 * dropping its references to them.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			currentBreedItem = 0;
			firstFishinLab.setImageBitmap(null);
			secondFishinLab.setImageBitmap(null);
			breedItemOneImage.setImageBitmap(null);
			breedItemTwoImage.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(breedItem1Bitmap);
			TextureManager.getInstance().unRegisterBitmap(breedItem2Bitmap);
			breedItem1Bitmap = null;
			breedItem2Bitmap = null;
		}
	};

	/**
	 * Attached to the endless heart pulse. Disabling the breed button as the pulse starts stops a
	 * second breed request while the download runs.
	 */
	Animation.AnimationListener heartAnimationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
			if (heartImage != null) {
				heartImage.setVisibility(View.VISIBLE);
			}
			if (breedBtn != null) {
				breedBtn.setEnabled(false);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	};

	/**
	 * The up and down arrows page the breedable list by two, which is one page of two slots.
	 */
	View.OnClickListener upArrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			upArrowClick(2);
		}
	};

	View.OnClickListener downArrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downArrowClick(2);
		}
	};

	/**
	 * Puts a tapped list fish into the current tank, taking the fish item from the tag that
	 * showBreedItemOne or showBreedItemTwo set. The first pick becomes fish1, is drawn rotated in
	 * secondFishinLab, and moves the tank to 702. A second, different pick becomes fish2, is drawn
	 * in firstFishinLab, shows the Breed button tagged "breed", and moves the tank to 703. Nothing
	 * happens once both parents are set.
	 */
	View.OnClickListener breedAbleFishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Locked tanks (status 700) take no fish
			if (breedingTanks.get(currentTank).getAviaryStatus() != 700) {

				if (breedingTanks.get(currentTank).getFish1Id() == 0
						&& breedingTanks.get(currentTank).getFish2Id() == 0) {
					StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();

					if (secondFishinLab != null) {
						secondFishinLab.setVisibility(View.VISIBLE);
						if (virtualItem.isLocal())
							secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
									"1"));
						else
							secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
									"1"));
					}
					breedingTanks.get(currentTank).setFish1Id(
							virtualItem.getVisible_id());
					breedingTanks.get(currentTank).setFish1Item(virtualItem);
					if (cancelBtn != null) {
						cancelBtn.setVisibility(View.VISIBLE);
					}
					breedingTanks.get(currentTank).setAviaryStatus(702);
				} else if (breedingTanks.get(currentTank).getFish1Id() != 0
						&& breedingTanks.get(currentTank).getFish2Id() == 0) {

					StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();

					// The same fish can't be both parents; the comparison uses the visible id.
					if (breedingTanks.get(currentTank).getFish1Id() != virtualItem
							.getVisible_id()) {

						if (firstFishinLab != null) {
							firstFishinLab.setVisibility(View.VISIBLE);
							firstFishinLab.setImageBitmap(getbitmap(virtualItem,
									"1"));
						}
						breedingTanks.get(currentTank).setFish2Id(
								virtualItem.getVisible_id());
						breedingTanks.get(currentTank).setFish2Item(virtualItem);
						if (breedBtn != null) {
							breedBtn.setVisibility(View.VISIBLE);
							breedBtn.setTag("breed");
							breedBtn
									.setBackgroundResource(R.layout.button_pressed_forall);
							breedBtn.setText(GapiConfig.getInstance().getMsgById(
									"breed"));
							breedBtn.setTextSize(13f);
							breedBtn.setTextColor(Color.WHITE);
						}
						breedingTanks.get(currentTank).setAviaryStatus(703);
					}
				}
			}

			// Redraws the current page so that each slot's clickable state is checked again
			// through isBreedableWithTheFish against the new tank contents.
			refreshLeftPanel();
		}
	};

	/**
	 * Buys the locked tank on screen at the price of the store item at the same index. A positive
	 * bucks price takes precedence, and coins are used only when the bucks price is zero or less.
	 * Example: bucks 0 and coins 500 takes the coins branch and charges 500 if the player has
	 * them. A positive bucks price the player can't afford shows the no-currency dialog and does
	 * not fall back to coins.
	 */
	View.OnClickListener buyBtnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			StoreVirtualItem virtualItem = (StoreVirtualItem) storeBreedingTanks
					.get(currentTank);
			if (virtualItem.getBucks() > 0) {
				if (UserManager.getInstance()
						.isEnoughBucks((int) virtualItem.getBucks())) {
					// Players above level 40 also get XP equal to the bucks price, granted before
					// the bucks are deducted.
					if (UserManager.getInstance().level > 40) {
						UserManager.getInstance().updateGameXps(
								(int) virtualItem.getBucks());
					}
					FlurryHandler.logFlurryEventBuyItem(
							"FLURRY_EVENT_BUY_BreedingTank",
							virtualItem.visible_id, virtualItem.getName(), ""
									+ virtualItem.getBucks());
					UserManager.getInstance().updateGameBucks(
							-(int) virtualItem.getBucks());
					// The status becomes 701 in memory first; setBreedingCageUnlockedAndUpdateUser
					// then saves it under slot currentTank + 1.
					breedingTanks.get(currentTank).setAviaryStatus(701);
					if (buyBtn != null && cageImage != null && buyText != null) {
						buyBtn.setVisibility(View.INVISIBLE);
						cageImage.setImageBitmap(getbitmap("cage"));
						buyText.setVisibility(View.GONE);
					}

					TapFishDataHelper.getInstance()
							.setBreedingCageUnlockedAndUpdateUser(
									currentTank + 1,
									breedingTanks.get(currentTank));

					if (breededFishText != null && saleTankImageView != null
							&& newTankImageView != null) {
						breededFishText.setText("");
						saleTankImageView.setVisibility(View.GONE);
						newTankImageView.setVisibility(View.GONE);
					}

					GVSEventLogHandler.logUserBreedingTankCount();
				} else {
					// The first argument is true for a bucks shortfall here and false for the
					// coins shortfall below.
					TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
				}
			} else {
				if (virtualItem.getCoins() > 0) {
					if (UserManager.getInstance().isEnoughCoins(
							(int) virtualItem.getCoins())) {
						UserManager.getInstance().updateGameCoins(
								-(int) virtualItem.getCoins());
						breedingTanks.get(currentTank).setAviaryStatus(701);
						if (buyBtn != null && cageImage != null
								&& buyText != null) {
							buyBtn.setVisibility(View.INVISIBLE);
							cageImage.setImageBitmap(getbitmap("cage"));
							buyText.setVisibility(View.GONE);
						}

						TapFishDataHelper.getInstance()
								.setBreedingCageUnlockedAndUpdateUser(
										currentTank + 1,
										breedingTanks.get(currentTank));

						if (breededFishText != null
								&& saleTankImageView != null
								&& newTankImageView != null) {
							breededFishText.setText("");
							saleTankImageView.setVisibility(View.GONE);
							newTankImageView.setVisibility(View.GONE);
						}
						GVSEventLogHandler.logUserBreedingTankCount();

					} else {
						TapFishUtil.showNoCurrencyDialog(false,
								notEnoughCurrency);
					}
				}

			}
			// Glows are re-evaluated after every outcome, including a failed purchase.
			setGlowAnimState();
		}
	};

	/**
	 * Starts resetting the current tank. The press is ignored while that tank's download runs. The
	 * controls stay disabled until pointerClick2 either clears the tank or is dismissed.
	 * breedCount is lowered on the press itself, before the player confirms.
	 */
	View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (breedingTanks.get(currentTank).isDownloadInProgress()) {
				return;
			}

			if (cancelBtn != null && leftArrowImage != null
					&& rightArrowImage != null && breedBtn != null) {
				cancelBtn.setEnabled(false);
				leftArrowImage.setEnabled(false);
				rightArrowImage.setEnabled(false);
				breedBtn.setEnabled(false);
				breedCount--;
			}

			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById(
							"breeding_popup_reset_tank"), null,
					null, null, true, true, pointerClick2);

		}
	};

	/**
	 * Listener for the not-enough-currency dialog. OK closes the whole lab dialog. Close clears
	 * the tank and restores the arrows for the current position.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			BreedingLabDialog.getInstance().cancelDialog();
		}

		@Override
		public void onDismiss() {

		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose() {

			clearBreedTank();
			if (cancelBtn != null) {
				cancelBtn.setEnabled(true);
			}
			// The breed button stays disabled while this tank's download is still running.
			if (!breedingTanks.get(currentTank).isDownloadInProgress()) {
				if (breedBtn != null) {
					breedBtn.setEnabled(true);
				}
			}
			// The left arrow is off at the first tank and the right arrow at the last one, judged
			// against the size of storeBreedingTanks.
			if (currentTank == 0) {
				if (leftArrowImage != null)
					leftArrowImage.setEnabled(false);
			} else {
				if (leftArrowImage != null)
					leftArrowImage.setEnabled(true);
			}
			if (currentTank == storeBreedingTanks.size() - 1) {
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(false);
			} else {
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(true);
			}
		}
	};

	/**
	 * Confirmation for the tank reset. OK clears the tank and resets the breed notifications.
	 * Dismissal re-enables the controls that cancelBtnClickListener disabled, using the same
	 * position rules as elsewhere, and redraws the list page.
	 */
	DialogNotification pointerClick2 = new DialogNotification() {
		@Override
		public void onOk() {
			if (breededFishText != null)
				breededFishText.setText("");
			clearBreedTank();
			TFNotificationManager.getInstance().resetBreedPushNotification();
			TFNotificationManager.getInstance().eventGoalAchieved();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			if (cancelBtn != null) {
				cancelBtn.setEnabled(true);
			}
			if (!breedingTanks.get(currentTank).isDownloadInProgress()) {
				if (breedBtn != null) {
					breedBtn.setEnabled(true);
				}
			}
			if (currentTank == 0) {
				if (leftArrowImage != null)
					leftArrowImage.setEnabled(false);
			} else {
				if (leftArrowImage != null)
					leftArrowImage.setEnabled(true);
			}
			if (currentTank == storeBreedingTanks.size() - 1) {
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(false);
			} else {
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(true);
			}
			refreshLeftPanel();
		}
	};

	/**
	 * The main action button. Any exception is logged and swallowed, so a failure partway keeps
	 * whatever was already changed. Clicks are ignored while this tank's download runs. The tag
	 * selects the action, and "test", set while an action is pending, matches no branch, so
	 * repeated taps do nothing.
	 */
	View.OnClickListener breedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (breedingTanks.get(currentTank).isDownloadInProgress()) {
					return;
				}

				if (v.getTag().equals("breed")) {
					Short firstFish = breedingTanks.get(currentTank).getFish1Id();
					Short secondFish = breedingTanks.get(currentTank)
							.getFish2Id();
					
					// The duration is recomputed only when both parent items are present;
					// otherwise the previous static value stays.
					if(breedingTanks.get(currentTank).getFish1Item() != null &&
							breedingTanks.get(currentTank).getFish2Item() != null) {
						int time1 = breedingTanks.get(currentTank).getFish1Item().getTimeToBreed();
						int time2 = breedingTanks.get(currentTank).getFish2Item().getTimeToBreed();
						timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);  
					}
					
					// When both parents carry the value "1" for this attribute, the pair is routed
					// to the mystery breed table below.
					String canFish1GenerateMultipleOffsprings = breedingTanks
							.get(currentTank).getFish1Item()
							.getAttribute("_generates_multiple_offsprings");
					String canFish2GenerateMultipleOffsprings = breedingTanks
							.get(currentTank).getFish2Item()
							.getAttribute("_generates_multiple_offsprings");

					// The offspring is chosen in this order. An event couple gets a random event
					// result fish from store 2, category 0, and sets isEventFish. Otherwise, a
					// pair whose parents both carry the attribute "1" uses the mystery table, and
					// any other pair uses the regular breed table.
					if (EventManager.getInstance().isCurrentEventCoupleWith(
							firstFish.shortValue(), secondFish.shortValue())) {
						int breedingFishId = EventManager.getInstance()
								.getRandomResultantBreedFishID();
						breedItem = TapFishUtil.getVirtualItem(
								(short) 2, (short) 0, (short) breedingFishId);

						if (breedItem != null
								&& EventManager.getInstance() != null
								&& EventManager.getInstance().isEventActive()
								&& EventManager.getInstance()
										.getEventTimeRemainingString() != null) {
							String eventId = EventManager.getInstance()
									.getEventData().getId();
							String eventName = EventManager.getInstance()
									.getEventData().getEventName();
							if (eventId != null && eventName != null) {
								FlurryHandler
										.logFlurryF1BreedingEventAction(
												eventId,
												eventName,
												"2",
												"STARTS BREEDING");
								FlurryHandler
										.logFlurryF1BreedingEventFishBred(
												eventId,
												eventName,
												breedItem.visible_id,
												breedItem.getName());
							}
						}

						isEventFish = true;
					} else {
						if (canFish1GenerateMultipleOffsprings != null
								&& canFish2GenerateMultipleOffsprings != null
								&& canFish1GenerateMultipleOffsprings
										.equals("1")
								&& canFish2GenerateMultipleOffsprings
										.equals("1")) {
							breedItem = TapFishUtil.getFromMysteryBreedTable(
									Short.toString(firstFish),
									Short.toString(secondFish));
						} else {
							isEventFish = false;
							breedItem = TapFishUtil.getFromBreedTable(
									Short.toString(firstFish),
									Short.toString(secondFish));
						}
					}

					// A remote offspring is downloaded first, and the download listener then sets
					// status 704 and the start time. A local offspring only starts the endless
					// heart pulse here.
					if (breedItem != null) {

						if (breedItem.isLocal() == false) {
							downloadBreededFish(currentTank);
						} else {
							playHeartAnimation(0);
						}

					} else {
						// When no offspring is found for the pair, an informational dialog is
						// shown and the tank is left as it is.
						DialogManager.getInstance().show(
								GapiConfig.getInstance().getMsgById(
										"breeding_popup_info_1"),
								null, null, null, true, false, cantbread);
					}

				} else if (v.getTag().equals("speed")) {
					// Speed branch. The tag becomes "test" and both arrows are disabled, so the
					// tank can't change while the price dialog is open.
					if (breedBtn != null) {
						breedBtn.setTag("test");
						breedBtn.setEnabled(false);
					}
					if (rightArrowImage != null && leftArrowImage != null) {
						rightArrowImage.setEnabled(false);
						leftArrowImage.setEnabled(false);
					}
					// The price is ceil(remaining minutes × price per minute), with a minimum of
					// 1. Example: a duration of 3600 started 600 s ago at a rate of 0.5 gives
					// (3600 - 600) / 60 = 50 minutes, and ceil(25.0) = 25 bucks. The minute count
					// uses long division, so 59 remaining seconds give 0 minutes and the price
					// falls back to 1.
					String speedUpRate = GapiConfig.getInstance().responseObject
							.getCustomAttributesMap().get("speedupPricePerMinute");
					float pricePerMinute = TapFishUtil.parseFloat(speedUpRate.trim());
					long timeDiff = GameTimeUtil.getInstance().getCurrentTime()
							- breedingTanks.get(currentTank).getTime();
					long timeInMinutes = (timeBetweenBreed - timeDiff) / 60;
					int bucksToDeduct = (int) Math.ceil((timeInMinutes * pricePerMinute));
					if(bucksToDeduct <= 0)
						bucksToDeduct = 1;
					priceToDeduct = bucksToDeduct;
					
					if (UserManager.getInstance()
							.isEnoughBucks(priceToDeduct)) {
						
						// breedSpeedupListener.onDismiss clears this flag again.
						BreedManager.getInstance().setButtonClicked(true);
						DialogManager.getInstance().show( "Speedup now for " + priceToDeduct + " Fish Bucks!",
								null, null, null, true, true,
								breedSpeedupListener);
						
					} else {
						// When the player lacks the bucks, the "speed" tag is restored and only
						// the arrows with a tank on that side are re-enabled.
						TapFishUtil.showNoCurrencyDialog(true, costNoBucks);
						if (breedBtn != null) {
							breedBtn.setTag("speed");
						}
						if (currentTank + 1 < breedingTanks.size()) {
							rightArrowImage.setEnabled(true);
						}
						if (currentTank > 0) {
							leftArrowImage.setEnabled(true);
						}
					}
				} else if (v.getTag().equals("movetoaviary")) {

					// Moving the fish requires all four images ("1", "2", "3", "selected") of the
					// bred fish. If any is missing, a re-download is offered, and the retry reads
					// the offspring again from the regular breed table for this tank's pair.
					if(!TextureManager.getInstance().isAllBitmapsExists(breedItem, 
							"1", "2", "3", "selected"))
					{
						DialogManager.getInstance().show("Images for this Item are missing, Please Download Again!", "Downloading Error", "Download", null, true, false
								, new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								breedItem = TapFishUtil.getFromBreedTable(Short
										.toString(breedingTanks.get(currentTank)
												.getFish1Id()), Short
										.toString(breedingTanks.get(currentTank)
												.getFish2Id()));
								downloadBreededFish(currentTank);
							}
							
							@Override
							public void onCancel() {
								
							}
							
							@Override
							public void onDismiss() {
								
							}
							
							@Override
							public void onClose() {
								
							}
						});
					}
					else
						addBreededFish();
				}
			} catch (Exception e) {
				GapiLog.e(tag, e);
			}
		}

	};

	/**
	 * Plain acknowledgement dialog for a pair with no breed result.
	 */
	DialogNotification cantbread = new DialogNotification() {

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
	 * Handles the speed-up price dialog. On dismissal with OK, it charges priceToDeduct bucks,
	 * shows the bred fish in the egg view, moves the tank to 705 with the "movetoaviary" tag,
	 * saves it, and records the combination. On dismissal without OK, it restores the "speed" tag.
	 * After either branch, the breed button and the arrows are re-enabled for the current
	 * position.
	 */
	DialogNotification breedSpeedupListener = new DialogNotification() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {

			BreedManager.getInstance().setButtonClicked(false);
			
			// DialogManager's isOkPressed separates OK from any other way of closing the dialog.
			if (DialogManager.getInstance().isOkPressed) {
				BreedingTank breedDB = breedingTanks.get(currentTank);

				if(isSpeedUpOnSale()) {
					getSpeedUpSalePrice();
				}
				else {
					getSpeedUpActualPrice();
				}

				UserManager.getInstance().updateGameBucks(-BreedLabTab.priceToDeduct);
				if (firstFishinLab != null && secondFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
					secondFishinLab.setImageBitmap(null);
				}

				if (eggImage != null) {
					eggImage.setBackgroundResource(0);
				}

				// The offspring is rebuilt from the stored fish3 id in store 2, category 0. If it
				// can't be found, the method returns here, before the UI switches to the move
				// state.
				breedItem = TapFishUtil.getVirtualItem(
						(short) 2, (short) 0,
						TapFishUtil.parseShort(breedDB.getFish3Id()));

				if (breedItem == null)
					return;
				
				if (breedItem.isLocal()) {
					if (eggImage != null)
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));
				} else {
					// A remote item with an empty path gets its path from the store info before
					// its bitmap is loaded.
					if ("".equals(breedItem.getPath())) {
						breedItem.setPath(Gapi.getInstance().getStoreItemInfo(
								breedItem));

					}
					if (eggImage != null)
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));

				}

				if (breedBtn != null && speedupSaleView != null) {
					breedBtn.setTag("movetoaviary");

					speedupSaleView.setVisibility(View.GONE);

					breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
					breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
					breedBtn.setTextSize(13f);
					breedBtn.setTextColor(Color.WHITE);

					breedingTanks.get(currentTank).setAviaryStatus(705);
				}

				TapFishDataHelper.getInstance().updateBreedFishTime(
						currentTank + 1, breedDB);
				if (remainingTimeText != null) {
					remainingTimeText.setText("");
				}

				// The trophy check runs before the combination is inserted, because
				// checkForCompleteTrophy adds one to the stored count for the pair about to be
				// recorded. The combination is stored in both parent orders so that a lookup with
				// either order finds it, and getBreededFish limits this to the first time the
				// result is seen.
				if (TapFishDataHelper.getInstance().getBreededFish(
						breedDB.getFish1Id(), breedDB.getFish2Id(),
						breedItem.getVirtualItemId()) == false) {
					checkForCompleteTrophy(breedDB.getFish1Id(),
							breedDB.getFish2Id());
					TapFishDataHelper.getInstance().insertBreededFish(
							breedDB.getFish1Id(), breedDB.getFish2Id(),
							breedItem.getVirtualItemId());
					TapFishDataHelper.getInstance().insertBreededFish(
							breedDB.getFish2Id(), breedDB.getFish1Id(),
							breedItem.getVirtualItemId());
				}
				
				UserManager.getInstance().updateUser();
				
				TFNotificationManager.getInstance().resetBreedPushNotification();
				TFNotificationManager.getInstance().eventGoalAchieved();
				
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBreedSpeedup, null);

				// These extra analytics are sent only when the running activity is the folklore
				// activity.
				if (BaseActivity.getContext().getClass()
						.getName().equals(
								TapFishFolkloreActivity.class.getName())) {
					FlurryHandler.logFlurryEventF7Action(
							"4",
							"speedup_breed");
				}
				
				// Festival speed-up analytics are sent only for an active event with time left
				// whose couple matches this tank's parents.
				if(EventManager.getInstance() != null &&
						 EventManager.getInstance().isEventActive() &&
						 EventManager.getInstance().getEventTimeRemainingString() != null &&
						 EventManager.getInstance().isCurrentEventCoupleWith(breedDB.getFish1Id(), breedDB.getFish2Id()))
				{
					logFlurryEventFestivalBreedingSpeedUp(BreedLabTab.priceToDeduct, breedItem.visible_id, breedItem.getName());
				}
				
				FlurryHandler.logFlurryEventBreedingSpeedup(BreedLabTab.priceToDeduct);
				
			} else {
				if (breedBtn != null) {
					breedBtn.setTag("speed");
				}
				if (speedupSaleView != null) {
					speedupSaleView
							.setVisibility(isSpeedUpOnSale() ? View.VISIBLE
									: View.GONE);
				}
			}
			if (breedBtn != null) {
				breedBtn.setEnabled(true);
			}

			if (currentTank == storeBreedingTanks.size() - 1) {
				if (rightArrowImage != null) {
					rightArrowImage.setEnabled(false);
				}
			} else {
				if (rightArrowImage != null) {
					rightArrowImage.setEnabled(true);
				}
			}
			if (currentTank == 0) {
				if (leftArrowImage != null) {
					leftArrowImage.setEnabled(false);
				}
			} else {
				if (leftArrowImage != null) {
					leftArrowImage.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Acknowledgement for the trophy-complete dialog.
	 */
	DialogNotification trophyTrophyNotification = new DialogNotification() {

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
	 * Listener for the no-bucks dialog on speed-up. OK closes the lab. Close re-enables the breed
	 * button and restores the arrows for the current tank.
	 */
	DialogNotificationListener costNoBucks = new DialogNotificationListener() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			BreedingLabDialog.getInstance().cancelDialog();
		}

		@Override
		public void onDismiss() {
			breedBtn.setEnabled(true);

		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose() {
			if (breedBtn != null) {
				breedBtn.setEnabled(true);
			}
			if (currentTank == storeBreedingTanks.size() - 1) {
				if (rightArrowImage != null) {
					rightArrowImage.setEnabled(false);
				}
			} else {
				if (rightArrowImage != null) {
					rightArrowImage.setEnabled(true);
				}
			}
			if (currentTank == 0) {
				if (leftArrowImage != null) {
					leftArrowImage.setEnabled(false);
				}
			} else {
				if (leftArrowImage != null) {
					leftArrowImage.setEnabled(true);
				}
			}
		}

	};
	/**
	 * Moves one tank to the right, clamping at the last index. Example: with 3 tanks and index 1,
	 * it moves to index 2, which is the last, so the right arrow is disabled and the left one
	 * enabled. The heart stops first because it belongs to the previous tank, and showCage
	 * restarts it if the new tank's download is running.
	 */
	View.OnClickListener rightArrowClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			stopAnimation();

			currentTank++;

			if (currentTank >= breedingTanks.size() - 1) {
				currentTank = breedingTanks.size() - 1;
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(false);
				if (leftArrowImage != null && currentTank > 0)
					leftArrowImage.setEnabled(true);
			} else {
				if (rightArrowImage != null && leftArrowImage != null) {
					rightArrowImage.setEnabled(true);
					leftArrowImage.setEnabled(true);
				}
			}
			refreshLeftPanel();
			showCage();
			if (cageNoText != null)
				cageNoText.setText(GapiConfig.getInstance().getMsgById(
						"tank_new_tank_name")
						+ " " + (currentTank + 1));
		}
	};

	/**
	 * Mirror of the right arrow, clamping at 0. The right arrow is re-enabled at index 0 only when
	 * there is more than one tank.
	 */
	View.OnClickListener leftArrowClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			stopAnimation();

			currentTank--;
			if (currentTank <= 0) {
				currentTank = 0;
				if (leftArrowImage != null)
					leftArrowImage.setEnabled(false);
				if (rightArrowImage != null && breedingTanks.size() > 1)
					rightArrowImage.setEnabled(true);
			} else {
				if (leftArrowImage != null && rightArrowImage != null) {
					leftArrowImage.setEnabled(true);
					rightArrowImage.setEnabled(true);
				}
			}
			refreshLeftPanel();
			showCage();
			if (cageNoText != null)
				cageNoText.setText(GapiConfig.getInstance().getMsgById(
						"tank_new_tank_name")
						+ " " + (currentTank + 1));
		}
	};
	/**
	 * Puts the game back into the pointer state before hiding the lab dialog.
	 */
	View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			hide();
		}
	};
	/**
	 * Returns false, so after hide runs the back key still gets its normal dialog handling.
	 */
	DialogInterface.OnKeyListener onExitKeyRecycle = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				hide();
			}
			return false;
		}
	};

	DialogNotification imageNotFoundNotification = new DialogNotification() {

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
	 * The StoreModel is used only to build the first instance. Later calls return the existing
	 * instance whatever is passed.
	 */
	public static BreedLabTab getInstance(StoreModel storeModel) {
		if (breedManager == null) {
			breedManager = new BreedLabTab(storeModel);
		}
		return breedManager;
	}

	/**
	 * Collects the breeding-tank store items from category "1" of the given store and sorts them
	 * by StoreItemModel's natural order; buying and showCage index them by tank position. It then
	 * inflates the lab layout, finds its views, wires the listeners and styling, and seeds the
	 * event breed counter when an event has started.
	 */
	private BreedLabTab(final StoreModel store) {
		HashMap<String, StoreCategoryModel> categoryList = store.categoryList;
		StoreCategoryModel breedLabCategory = null;

		if (categoryList != null) {
			breedLabCategory = categoryList.get("1");
		}
		if(breedLabCategory != null && breedLabCategory.items != null) {
			
			storeBreedingTanks = new ArrayList<StoreItemModel>((java.util.Collection) breedLabCategory.items.values());  
		}
		
		if (storeBreedingTanks != null) {
			Collections.sort(storeBreedingTanks);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		animationSet = new AnimationSet(true);
		layoutParams.topMargin = 8;
		layoutParams.bottomMargin = 8;
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.breed,
					(ViewGroup) TapFishActivity.getActivity().findViewById(
							R.layout.game));
			if (view != null) {
				rightArrowImage = (Button) view
						.findViewById(R.id.ImageView03);
				leftArrowImage = (Button) view.findViewById(R.id.ImageView01);
				breedBtn = (Button) view.findViewById(R.id.Button01);
				cancelBtn = (Button) view.findViewById(R.id.Button02);
				buyBtn = (Button) view.findViewById(R.id.BuyImage);
				fishMenuButton = (Button) view
						.findViewById(R.id.BuyFromStoreImage);
				upArrowImage = (Button) view
						.findViewById(R.id.UpArrowImage);
				downArrowImage = (Button) view
						.findViewById(R.id.DownArrowImage);

				fishNameNew = (TextView) view.findViewById(R.id.FishNameNew);
				breededFishText = (TextView) view
						.findViewById(R.id.BreededFishnameText);
				buyText = (TextView) view.findViewById(R.id.BuyText);
				noBreedableText = (TextView) view
						.findViewById(R.id.TextView01);
				cageNoText = (TextView) view.findViewById(R.id.CageNoText);

				remainingTimeText = (TextView) view
						.findViewById(R.id.RemainingTimeText);
				breedItemOneName = (TextView) view
						.findViewById(R.id.BreedItemOneName);
				breedItemTwoName = (TextView) view
						.findViewById(R.id.BreedItemTwoName);
				firstFishinLab = (ImageView) view
						.findViewById(R.id.ImageView05);
				secondFishinLab = (ImageView) view
						.findViewById(R.id.ImageView04);
				cageImage = (ImageView) view.findViewById(R.id.ImageView02);

				eggImage = (ImageView) view.findViewById(R.id.EggImage);
				heartImage = (ImageView) view.findViewById(R.id.ImageView08);

				speedupSaleView = (ImageView) view
						.findViewById(R.id.speedupSale);

				breedItemOneImage = (ImageView) view
						.findViewById(R.id.BreedItemOneImage);
				breedItemTwoImage = (ImageView) view
						.findViewById(R.id.BreedItemTwoImage);

				breedItemOneImageGlow = (ImageView) view
						.findViewById(R.id.BreedItemOneImageGlow);
				breedItemTwoImageGlow = (ImageView) view
						.findViewById(R.id.BreedItemTwoImageGlow);

				newTankImageView = (ImageView) view
						.findViewById(R.id.NewTankImageView);
				saleTankImageView = (ImageView) view
						.findViewById(R.id.SaleTankImageView);

				buyBtn.setBackgroundResource(R.layout.button_pressed_forall);
				cancelBtn.setBackgroundResource(R.layout.button_pressed_forall);

				upArrowImage
						.setBackgroundResource(R.layout.breed_up_button_pressed);
				leftArrowImage.setBackgroundResource(R.layout.breed_left_button_pressed);
				fishMenuButton.setBackgroundResource(R.layout.button_pressed_forall);
				downArrowImage
						.setBackgroundResource(R.layout.breed_down_button_pressed);
				rightArrowImage
						.setBackgroundResource(R.layout.breed_right_button_pressed);

				buyBtn.setOnClickListener(buyBtnClickListener);
				breedBtn.setOnClickListener(breedClickListener);
				cancelBtn.setOnClickListener(cancelBtnClickListener);
				upArrowImage.setOnClickListener(upArrowClickListener);
				downArrowImage.setOnClickListener(downArrowClickListener);
				leftArrowImage.setOnClickListener(leftArrowClickListener);
				rightArrowImage.setOnClickListener(rightArrowClickListener);

				BreedManager.getInstance().setLabBtns(breedBtn, cancelBtn);

				cancelBtn.setTextSize(13f);
				cancelBtn.setTextColor(Color.WHITE);
				cancelBtn.setText(GapiConfig.getInstance().getMsgById(
						"cancel"));

				Gapi.getInstance();
				// Saved so that showCage can restore the normal text look after drawing a
				// struck-through sale price.
				buytextFlags = buyText.getPaintFlags();
				// The lab opens on tank 0, so the left arrow starts disabled.
				leftArrowImage.setEnabled(false);

				speedupSaleView.setVisibility(View.VISIBLE);

				// The heart and both parent images are raised above the cage so they draw on top
				// of it.
				heartImage.bringToFront();
				firstFishinLab.bringToFront();
				secondFishinLab.bringToFront();

				// The event counter is seeded only when events are enabled, active with time
				// remaining, and started.
				if (EventManager.getInstance().isEventEnable()) {
					if (EventManager.getInstance().isEventActive()
							&& EventManager.getInstance()
									.getEventTimeRemainingString() != null) {
						if (EventManager.getInstance().isEventStarted()) {
							initializeBreedCounter();
						}

					}
				}
			}
		}
	}

	/**
	 * Same cleanup as onCancelListener, for callers outside the dialog. Exceptions are logged, for
	 * example when destroyAllObjects has already nulled the views.
	 */
	public void clear() {
		try{
			
			currentBreedItem = 0;
			firstFishinLab.setImageBitmap(null);
			secondFishinLab.setImageBitmap(null);
			breedItemOneImage.setImageBitmap(null);
			breedItemTwoImage.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(breedItem1Bitmap);
			TextureManager.getInstance().unRegisterBitmap(breedItem2Bitmap);
			breedItem1Bitmap = null;
			breedItem2Bitmap = null;
		}
		catch(Exception e){
			GapiLog.e(tag, e);
		}
	}

	/**
	 * Ends the heart pulse and gives control back to the breed button. It runs before switching
	 * tanks and when a download finishes or fails.
	 */
	private void stopAnimation() {
		if (breedBtn != null) {
			breedBtn.setEnabled(true);
		}
		if (heartImage != null) {
			heartImage.setVisibility(View.GONE);
			heartImage.setAnimation(null);
			heartImage.clearAnimation();
		}
	}

	/**
	 * Draws the fish for list slot one. A cached bitmap is shown as it is and not tracked.
	 * Otherwise a non-cached bitmap is loaded and kept in breedItem1Bitmap so it can be
	 * unregistered later. A null or recycled bitmap is not set, so the slot keeps its previous
	 * image.
	 */
	public void setBreedItemOneBitmap(StoreVirtualItem virtualItem) {
		breedItem1Bitmap = null;
		if (TextureManager.getInstance().isCached(virtualItem,
				"1")
				&& breedItemOneImage != null) {
			breedItemOneImage.setImageBitmap(TextureManager.getInstance()
					.getBitmap(virtualItem, "1"));
		} else {
			breedItem1Bitmap = TextureManager.getInstance()
					.getNonCachedBitmap(virtualItem, "1");
			if (breedItemOneImage != null && breedItem1Bitmap != null
					&& !breedItem1Bitmap.isRecycled()) {
				breedItemOneImage.setImageBitmap(breedItem1Bitmap);
			}
		}
	}

	/**
	 * Same as setBreedItemOneBitmap, for the second slot and breedItem2Bitmap.
	 */
	public void setBreedItemTwoBitmap(StoreVirtualItem virtualItem) {
		breedItem2Bitmap = null;
		if (TextureManager.getInstance().isCached(virtualItem,
				"1")
				&& breedItemTwoImage != null) {
			breedItemTwoImage.setImageBitmap(TextureManager.getInstance()
					.getBitmap(virtualItem, "1"));
		} else {
			breedItem2Bitmap = TextureManager.getInstance()
					.getNonCachedBitmap(virtualItem, "1");
			if (breedItemTwoImage != null && breedItem2Bitmap != null
					&& !breedItem2Bitmap.isRecycled()) {
				breedItemTwoImage.setImageBitmap(breedItem2Bitmap);
			}
		}
	}

	/**
	 * Decides whether selectedFish may be picked for the current tank. Any fish may go into an
	 * empty tank and none once both parent ids are set. Otherwise the fish must have a stored
	 * breed result together with the fish1 id.
	 */
	public boolean isBreedableWithTheFish(StoreVirtualItem selectedFish) {

		Short fishOneInTank = breedingTanks.get(currentTank).getFish1Id();
		Short fishTwoInTank = breedingTanks.get(currentTank).getFish2Id();

		if (fishOneInTank == 0 && fishTwoInTank == 0) {
			return true;
		} else if (fishOneInTank != 0 && fishTwoInTank != 0) {
			return false;
		} else {
			return isBreedableWithEachOther(selectedFish, fishOneInTank);
		}
	}

	/**
	 * True when the store database lists at least one offspring for the pair.
	 */
	private boolean isBreedableWithEachOther(StoreVirtualItem fishOne,
			short fishTwo) {
		ArrayList<StoreItemModel> list = getBreededCombination(
				fishOne.getVisible_id(), fishTwo);

		return (list != null && !list.isEmpty());
	}

	/**
	 * Queries the database file "2.db" of store "2", under the app's download/stores folder, for
	 * offspring of the two fish within that store's category "0". Each call creates a new
	 * StoreDatabaseManager.
	 */
	public static ArrayList<StoreItemModel> getBreededCombination(short fish1Id,
			short fish2Id) {
		StoreModel sm = GapiConfig.getInstance().storeModelList
				.get("2");
		String rootFolderPath = "/data/data/"
				+ BaseActivity.getContext().getPackageName()
				+ "/download/stores/";
		StoreDatabaseManager manager = new StoreDatabaseManager("2.db",
				rootFolderPath);
		return manager.fetchBreededStoreCombination(
				sm.categoryList.get("0"), fish1Id,
				fish2Id);
	}

	/**
	 * Size 0 redraws the current page without moving it.
	 */
	private void refreshLeftPanel() {
		downArrowClick(0);
	}

	/**
	 * Fills list slot one from a FishDB row. It resolves the store item, fills a missing path for
	 * remote items, and shows the name. The image is loaded in finally, so it loads even if the
	 * path lookup throws. The slot is made clickable only when isBreedableWithTheFish allows the
	 * fish, and greyed out otherwise. If the store item is missing, the slot is left untouched.
	 */
	public void showBreedItemOne(FishDB fishDb) {
		StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(
				fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
		if (virtualItem != null) {
			try {
				if (virtualItem.isLocal() == false) {
					if (virtualItem.getPath().equals("")) {
						virtualItem.setPath(Gapi.getInstance()
								.getStoreItemInfo(virtualItem));
					}
				}
				if (breedItemOneImage != null)
					breedItemOneImage.setVisibility(View.VISIBLE);
				if (breedItemOneName != null) {
					breedItemOneName.setVisibility(View.VISIBLE);
					breedItemOneName.setText("" + virtualItem.getName());
				}
			} finally {
				setBreedItemOneBitmap(virtualItem);
			}
			
			if (isBreedableWithTheFish(virtualItem) && breedItemOneImage != null) {
				breedItemOneImage.setOnClickListener(breedAbleFishClickListener);
				breedItemOneImage.setTag(virtualItem);
				breedItemOneImage.setBackgroundResource(R.drawable.inventory_box);
				breedItemOneImage.setClickable(true);
			} else {
				if (breedItemOneImage != null) {
					breedItemOneImage.setBackgroundResource(R.drawable.inventory_box_dis);
					breedItemOneImage.setClickable(false);
					breedItemOneImage.setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * Same as showBreedItemOne, for slot two.
	 */
	public void showBreedItemTwo(FishDB fishDb) {
		StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(
				fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
		if (virtualItem != null) {
			try {
				if (virtualItem.isLocal() == false) {
					if (virtualItem.getPath().equals("")) {
						virtualItem.setPath(Gapi.getInstance()
								.getStoreItemInfo(virtualItem));
					}
				}
				if (breedItemTwoImage != null)
					breedItemTwoImage.setVisibility(View.VISIBLE);
				if (breedItemTwoName != null) {
					breedItemTwoName.setVisibility(View.VISIBLE);
					breedItemTwoName.setText("" + virtualItem.getName());
				}
			} finally {
				setBreedItemTwoBitmap(virtualItem);
			}
			if (isBreedableWithTheFish(virtualItem) && breedItemTwoImage != null) {
				breedItemTwoImage.setOnClickListener(breedAbleFishClickListener);
				breedItemTwoImage.setTag(virtualItem);
				breedItemTwoImage.setBackgroundResource(R.drawable.inventory_box);
				breedItemTwoImage.setClickable(true);
			} else {
				if (breedItemTwoImage != null) {
					breedItemTwoImage.setBackgroundResource(R.drawable.inventory_box_dis);
					breedItemTwoImage.setClickable(false);
					breedItemTwoImage.setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * Makes the visible list slots glow when they hold an event parent. This applies only while an
	 * event is active, the list is at its top, and both event fish are known. Items are matched by
	 * an id string of the form "store-category-item", for example "2-0-15". Otherwise both glows
	 * are stopped.
	 */
	private void setGlowAnimState() {

		EventManager eventManager = EventManager.getInstance();
		boolean isEventActive = eventManager.isEventActive()
				&& EventManager.getInstance().getEventTimeRemainingString() != null;

		if (isEventActive
				&& breedingTanks != null
				&& breedingTanks.size() > currentTank
				&& breedingTanks.get(currentTank) != null
				&& currentBreedItem == 0
				&& filterdBreedAbleFishDBs != null
				&& filterdBreedAbleFishDBs.size() >= 1
				&& eventManager.getRawEventDataFish1() != null
				&& eventManager.getRawEventDataFish2() != null) {

			StoreVirtualItem eventFish1 = eventManager.getRawEventDataFish1();
			StoreVirtualItem eventFish2 = eventManager.getRawEventDataFish2();

			String eventFishID1 = eventFish1.getStoreVisibleId() + "-"
					+ eventFish1.getCategorVisibleId() + "-"
					+ eventFish1.getVirtualItemId();
			String eventFishID2 = eventFish2.getStoreVisibleId() + "-"
					+ eventFish2.getCategorVisibleId() + "-"
					+ eventFish2.getVirtualItemId();

			// Indexes 0 and 1 are exactly the two slots shown when currentBreedItem is 0, and show
			// moves the event parents to these positions.
			FishDB fishDB = filterdBreedAbleFishDBs.get(0);
			if (fishDB != null) {
				String fishID = fishDB.storeID + "-" + fishDB.categoryID + "-"
						+ fishDB.virtualItemID;
				if (fishID.equals(eventFishID1) || fishID.equals(eventFishID2)) {
					showGlowOfFirstItem();
				}
			}

			if (filterdBreedAbleFishDBs.size() > 1) {
				fishDB = filterdBreedAbleFishDBs.get(1);
				if (fishDB != null) {
					String fishID = fishDB.storeID + "-" + fishDB.categoryID
							+ "-" + fishDB.virtualItemID;

					if (fishID.equals(eventFishID2)
							|| fishID.equals(eventFishID1))
						showGlowOfSecondItem();
				}
			}

		} else {
			hideGlowOfBothItems();
		}
	}

	/**
	 * Shows the glow view and starts a frame animation from three glow drawables, keeping the
	 * handle so that hideGlowOfFirstItem can stop it. showGlowOfSecondItem does the same for slot
	 * two.
	 */
	private void showGlowOfFirstItem() {
		breedItemOneImageGlow.setVisibility(View.VISIBLE);
		itemOneAnim = TapFishActivity.getActivity()
				.startAnimationFromDrawableImages(breedItemOneImageGlow,
						"breeding01_glowing01", "breeding01_glowing02",
						"breeding01_glowing03", 300, false);
	}

	private void showGlowOfSecondItem() {
		breedItemTwoImageGlow.setVisibility(View.VISIBLE);
		itemTwoAnim = TapFishActivity.getActivity()
				.startAnimationFromDrawableImages(breedItemTwoImageGlow,
						"breeding01_glowing01", "breeding01_glowing02",
						"breeding01_glowing03", 300, false);
	}

	private void hideGlowOfBothItems() {
		hideGlowOfFirstItem();
		hideGlowOfSecondItem();
	}

	/**
	 * Acts only when a glow handle exists, and clears the background drawable along with stopping
	 * it.
	 */
	private void hideGlowOfFirstItem() {
		if (itemOneAnim != null) {
			itemOneAnim.stop();
			itemOneAnim = null;
			breedItemOneImageGlow.setBackgroundDrawable(null);
			breedItemOneImageGlow.setVisibility(View.GONE);
		}
	}

	private void hideGlowOfSecondItem() {
		if (itemTwoAnim != null) {
			itemTwoAnim.stop();
			itemTwoAnim = null;
			breedItemTwoImageGlow.setBackgroundDrawable(null);
			breedItemTwoImageGlow.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the tank records and redraws the lab. If a tank other than 0 is already selected,
	 * only the list page and cage are redrawn and the existing breedable list is kept. Otherwise
	 * it returns to tank 0, rebuilds the breedable list with event parents first, fills the first
	 * two slots, draws tank 0 by its status, and then updates the glows and breed notifications.
	 */
	public void show() {

		TapFishUtil.callSystemGCAndFinalization();

		if (breedBtn != null) {
			breedBtn.setEnabled(true);
		}
		if (breededFishText != null) {
			breededFishText.setText("");
		}
		if (speedupSaleView != null) {
			speedupSaleView.setVisibility(View.GONE);
		}
		TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();
		breedingTanks = tapFishDataHelper.populateAllCages();
		if (currentTank > 0) {
			refreshLeftPanel();
			showCage();
		} else {
			currentTank = 0;

			// A download still running for tank 0 keeps the heart pulsing.
			if (breedingTanks.get(currentTank).isDownloadInProgress()) {
				playHeartAnimation(0);
			} else {
				stopAnimation();
			}

			if (newTankImageView != null) {
				newTankImageView.setVisibility(View.INVISIBLE);
			}

			if (saleTankImageView != null) {
				saleTankImageView.setVisibility(View.INVISIBLE);
			}

			if (leftArrowImage != null && rightArrowImage != null) {
				leftArrowImage.setEnabled(false);
				rightArrowImage.setEnabled(true);
			}
			if (cageNoText != null) {
				cageNoText.setText(GapiConfig.getInstance().getMsgById(
						"tank_new_tank_name")
						+ " " + (currentTank + 1));
			}

			tapFishDataHelper.populateBreedAbleFish();
			filterdBreedAbleFishDBs = BreedManager.getInstance()
					.getBreedAbleFishDBs();

			// Move the current event's parent fish to the top of the list
			if (EventManager.getInstance().getEventTimeRemainingString() != null && EventManager.getInstance().isEventActive()) {

				// The first time the lab opens after the event tutorial is done, the step-5 flag
				// is stored and showFishBubble is called with false.
				TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
				if (EventManager.getInstance().isEventTutorialDone()
						&& !prefs.getBoolean("eventIntroScreenStep5Finished", false)) {
					prefs.putBoolean("eventIntroScreenStep5Finished", true);
					BubbleFishManager.getInstance().showFishBubble(false);
				}

				EventManager eventManager = EventManager.getInstance();
				StoreVirtualItem event_fish1 = eventManager
						.getRawEventDataFish1();
				StoreVirtualItem event_fish2 = eventManager
						.getRawEventDataFish2();
				String event_fish1_ID = event_fish1.getStoreVisibleId() + "-"
						+ event_fish1.getCategorVisibleId() + "-"
						+ event_fish1.getVirtualItemId();
				String event_fish2_ID = event_fish2.getStoreVisibleId() + "-"
						+ event_fish2.getCategorVisibleId() + "-"
						+ event_fish2.getVirtualItemId();

				// Each event parent found is swapped into place. Event fish 1 goes to index 0, or
				// to index 1 when index 0 already holds event fish 2. Event fish 2 goes to index 1
				// when found past index 0. Example: [A, F2, B, F1] becomes [F1, F2, B, A], since
				// F1 is found at index 3 while index 0 holds A.
				boolean isFirstFoundInEventConfig = false, isSecondFoundInEventConfig = false;
				for (int i = 0, l = filterdBreedAbleFishDBs.size(); i < l; i++) {
					FishDB fishDB = filterdBreedAbleFishDBs.get(i);
					String breedableFishId = fishDB.storeID + "-"
							+ fishDB.categoryID + "-" + fishDB.virtualItemID;

					if (event_fish1_ID.equals(breedableFishId)) {
						FishDB db = filterdBreedAbleFishDBs.get(0);
						String firstInArra = db.storeID + "-" + db.categoryID
								+ "-" + db.virtualItemID;
						if (firstInArra.equals(event_fish2_ID)) {
							FishDB temp = filterdBreedAbleFishDBs.get(1);
							filterdBreedAbleFishDBs.set(1, fishDB);
							filterdBreedAbleFishDBs.set(i, temp);
							isFirstFoundInEventConfig = true;
						} else {
							FishDB temp = filterdBreedAbleFishDBs.get(0);
							filterdBreedAbleFishDBs.set(0, fishDB);
							filterdBreedAbleFishDBs.set(i, temp);
							isFirstFoundInEventConfig = true;
						}
					} else if (event_fish2_ID.equals(breedableFishId)) {
						if (i > 0) {
							FishDB temp = filterdBreedAbleFishDBs.get(1);
							filterdBreedAbleFishDBs.set(1, fishDB);
							filterdBreedAbleFishDBs.set(i, temp);
						}
						isSecondFoundInEventConfig = true;
					}
				}

				// While the step-5 flag is still unset, matched event parents are taken out of the
				// list again. For event fish 1 the entry at index 1 is removed, or index 0 in a
				// one-item list. For event fish 2 the entry at index 0 is removed.
				if (!prefs.getBoolean(
						"eventIntroScreenStep5Finished",
						false)) {
					if (isFirstFoundInEventConfig) {
						if (filterdBreedAbleFishDBs.size() > 1)
							filterdBreedAbleFishDBs
									.remove(filterdBreedAbleFishDBs.get(1));
						else
							filterdBreedAbleFishDBs
									.remove(filterdBreedAbleFishDBs.get(0));
					}

					if (isSecondFoundInEventConfig) {
						filterdBreedAbleFishDBs.remove(filterdBreedAbleFishDBs
								.get(0));
					}
				}
			}

			// Both slots are hidden first, and only the slots that get a fish are shown again
			// below.
			if (breedItemOneImage != null) {
				breedItemOneImage.setImageBitmap(null);
				breedItemOneImage.setVisibility(View.INVISIBLE);
			}
			if (breedItemOneName != null) {
				breedItemOneName.setVisibility(View.INVISIBLE);
			}
			if (breedItemTwoImage != null) {
				breedItemTwoImage.setImageBitmap(null);
				breedItemTwoImage.setVisibility(View.INVISIBLE);
			}
			if (breedItemTwoName != null) {
				breedItemTwoName.setVisibility(View.INVISIBLE);
			}
			// With an empty list, the arrows are hidden and a no-breedable-fish message is shown.
			// In the main game activity, a Buy button also appears that opens the fish egg store.
			if (filterdBreedAbleFishDBs.size() == 0) {
				if (upArrowImage != null) {
					upArrowImage.setVisibility(View.INVISIBLE);
				}
				if (downArrowImage != null) {
					downArrowImage.setVisibility(View.INVISIBLE);
				}
				
				if (noBreedableText != null) {
					noBreedableText.setVisibility(View.VISIBLE);
				}
				if (fishMenuButton != null) {
					if (BaseActivity.getContext().getClass().getName().equals(
							TapFishActivity.class.getName())) {
						fishMenuButton.setVisibility(View.VISIBLE);
						fishMenuButton.setText(GapiConfig.getInstance()
								.getMsgById("buy"));
						fishMenuButton.setTextColor(Color.WHITE);
					} else {
						fishMenuButton.setVisibility(View.GONE);
					}
				}
				if (noBreedableText != null) {
					noBreedableText.setTypeface(GameUIManager.fontTypeFace);
					noBreedableText.setTextColor(Color.WHITE);
					noBreedableText.setText(GapiConfig.getInstance().getMsgById(
							"no_breedable_buy_now"));
				}

				if (fishMenuButton != null) {
					fishMenuButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Does nothing while SocialManager reports neighborShowing. Otherwise
							// it closes the menu and the lab, marks the visit in StoreController,
							// and opens the fish egg store item.
							if (!SocialManager.getInstance().neighborShowing) {
								TapFishActivity.getActivity().setGameState(
										FishGameConstants.POINTER_SELECTED);
								OptionMenuPopup.getInstance().hide();
								BreedingLabDialog.getInstance().cancelDialog();
								StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
								TapFishActivity.getActivity().getStoreManager()
										.setStoreListener(
												new TapFishStoreListener());
								TapFishActivity.getActivity().getStoreManager()
										.setCurrentStore(
												StoreController.getInstance().fishEggId);
								TapFishActivity.getActivity().getStoreManager()
										.setShowingFromUserMsg(false);
								TapFishActivity.getActivity().getStoreManager()
										.setShowingCategoryFromUserMsg(false);
								TapFishActivity
										.getActivity()
										.getStoreManager()
										.showStoreItem(StoreController.getInstance().fishEggId);
							}
						}
					});
				}
			} else {

				if (noBreedableText != null) {
					noBreedableText.setVisibility(View.INVISIBLE);
				}
				if (fishMenuButton != null) {
					fishMenuButton.setVisibility(View.INVISIBLE);
				}
				displayArrowImages();

				// Only indexes 0 and 1 are drawn, matching paging from position 0.
				for (int i = 0; i < filterdBreedAbleFishDBs.size(); i++) {
					if (i == 0) {
						FishDB fishDb = filterdBreedAbleFishDBs.get(i);
						currentBreedItem = i;
						showBreedItemOne(fishDb);
					} else if (i == 1) {
						FishDB fishDb = filterdBreedAbleFishDBs.get(i);
						showBreedItemTwo(fishDb);
					} else {
						break;
					}
				}
			}

			// The rest of this branch reads tank 0 directly, and its offspring comes from the
			// stored fish3 id.
			BreedingTank breedDB = breedingTanks.get(0);
			breedItem = TapFishUtil.getVirtualItem(
					(short) 2, (short) 0,
					TapFishUtil.parseShort(breedDB.getFish3Id()));
			
			if(breedingTanks.get(0).getFish1Item() != null && breedingTanks.get(0).getFish2Item() != null) {
				int time1 = breedingTanks.get(0).getFish1Item().getTimeToBreed();
				int time2 = breedingTanks.get(0).getFish2Item().getTimeToBreed();
				timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);  
			}
			// Status 700 for tank 0 hides the breeding controls.
			if (breedingTanks.get(0).getAviaryStatus() == 700) {
				if (eggImage != null)
					eggImage.setVisibility(View.INVISIBLE);
				if (breedBtn != null)
					breedBtn.setVisibility(View.INVISIBLE);
				if (cancelBtn != null)
					cancelBtn.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null)
					firstFishinLab.setVisibility(View.INVISIBLE);
				if (secondFishinLab != null)
					secondFishinLab.setVisibility(View.INVISIBLE);
				if (remainingTimeText != null)
					remainingTimeText.setVisibility(View.INVISIBLE);
			}

			else if (breedingTanks.get(0).getAviaryStatus() == 701) {
				// Status 701 draws an empty cage without buy controls. The reset below also clears
				// any leftover parents, offspring id and start time, and saves them to slot 1.
				if (buyText != null)
					buyText.setVisibility(View.INVISIBLE);
				if (buyBtn != null)
					buyBtn.setVisibility(View.INVISIBLE);
				if (eggImage != null)
					eggImage.setVisibility(View.INVISIBLE);
				if (breedBtn != null)
					breedBtn.setVisibility(View.INVISIBLE);
				if (cancelBtn != null)
					cancelBtn.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null)
					firstFishinLab.setVisibility(View.INVISIBLE);
				if (secondFishinLab != null)
					secondFishinLab.setVisibility(View.INVISIBLE);
				if (remainingTimeText != null)
					remainingTimeText.setVisibility(View.INVISIBLE);
				if (cageImage != null) {
					cageImage.setImageBitmap(getbitmap("cage"));
				}
				breedDB.setFish1Id((short) 0);
				breedDB.setFish2Id((short) 0);
				breedDB.setFish1Item(null);
				breedDB.setFish2Item(null);
				breedDB.setFish3Id("0");
				breedDB.setTime(0l);
				TapFishDataHelper.getInstance().updateBreedFishTime(1, breedDB);
			}

			else if (breedingTanks.get(0).getAviaryStatus() == 704) {
				// Status 704 with both parents shows a countdown with a Speed Up button while time
				// remains. Once time is up, it shows the bred fish in the egg view with a Move to
				// Tank button. The status itself stays 704.
				if (breedItem != null) {
					if ((breedingTanks.get(0).getFish1Id() != 0 && breedingTanks
							.get(0).getFish2Id() != 0)) {
						if (cageImage != null)
							cageImage.setImageBitmap(getbitmap("cage"));
						if (buyText != null)
							buyText.setVisibility(View.INVISIBLE);
						if (buyBtn != null)
							buyBtn.setVisibility(View.INVISIBLE);
						// Example: started at 1000, now 1600, duration 3600. 600 elapsed is below
						// 3600, so a remaining time of 3000 is shown.
						long difference = 0;
						if ((GameTimeUtil.getInstance().getCurrentTime() - breedDB
								.getTime()) < timeBetweenBreed) {
							difference = (GameTimeUtil.getInstance()
									.getCurrentTime() - breedDB.getTime());
							difference = timeBetweenBreed - difference;
							if (remainingTimeText != null) {
								remainingTimeText.setVisibility(View.VISIBLE);
								remainingTimeText
										.setText(""
												+ TapFishUtil.formatTimeIntoHHMMSSForBreed(difference));
							}
							if (firstFishinLab != null) {
								firstFishinLab.setImageBitmap(null);
							}
							if (secondFishinLab != null) {
								secondFishinLab.setImageBitmap(null);
							}
							if (eggImage != null) {
								eggImage.setVisibility(View.VISIBLE);
								eggImage.setImageBitmap(getbitmap("breed_egg"));
							}
							if (breedBtn != null && speedupSaleView != null) {
								breedBtn.setTag("speed");
								speedupSaleView
										.setVisibility(isSpeedUpOnSale() ? View.VISIBLE
												: View.GONE);

								breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
								breedBtn.setText(GapiConfig.getInstance()
										.getMsgById("speed_up"));
								breedBtn.setTextSize(13f);
								breedBtn.setTextColor(Color.WHITE);
								breedBtn.setVisibility(View.VISIBLE);
							}
							if (cancelBtn != null) {
								cancelBtn.setVisibility(View.VISIBLE);
							}
						} else {
							if (remainingTimeText != null) {
								remainingTimeText.setVisibility(View.INVISIBLE);
							}
							if (firstFishinLab != null
									&& secondFishinLab != null) {
								firstFishinLab.setImageBitmap(null);
								secondFishinLab.setImageBitmap(null);
							}
							if (eggImage != null) {
								eggImage.setImageBitmap(null);
								eggImage.setVisibility(View.VISIBLE);
								if (breedItem.isLocal() == true) {
									eggImage.setImageBitmap(getbitmap(breedItem,
											"1"));
								} else {
									if (breedItem.getPath().equals("")) {
										breedItem.setPath(Gapi.getInstance()
												.getStoreItemInfo(breedItem));
									}
									eggImage.setImageBitmap(getbitmap(breedItem,
											"1"));
								}
							}
							if (breedBtn != null && speedupSaleView != null
									&& cancelBtn != null) {
								breedBtn.setTag("movetoaviary");

								speedupSaleView.setVisibility(View.GONE);

								breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
								breedBtn.setText(GapiConfig.getInstance()
										.getMsgById("move_to_tank"));
								breedBtn.setTextSize(13f);
								breedBtn.setTextColor(Color.WHITE);
								breedBtn.setVisibility(View.VISIBLE);
								cancelBtn.setVisibility(View.VISIBLE);
							}
							// As in the speed-up path, the trophy check runs before the
							// combination is stored in both parent orders, and only the first time
							// this result is seen.
							if (TapFishDataHelper.getInstance().getBreededFish(
									breedDB.getFish1Id(), breedDB.getFish2Id(),
									breedItem.getVirtualItemId()) == false) {
								checkForCompleteTrophy(breedDB.getFish1Id(),
										breedDB.getFish2Id());
								TapFishDataHelper.getInstance()
										.insertBreededFish(
												breedDB.getFish1Id(),
												breedDB.getFish2Id(),
												breedItem.getVirtualItemId());
								TapFishDataHelper.getInstance()
										.insertBreededFish(
												breedDB.getFish2Id(),
												breedDB.getFish1Id(),
												breedItem.getVirtualItemId());
							}
						}
					}
					if (breededFishText != null) {
						breededFishText.setText("" + breedItem.getName());
					}
				}
			}

			else if (breedingTanks.get(0).getAviaryStatus() == 705 && breedItem != null)
			{
				// Status 705 shows the offspring ready to move, with no countdown.
				if (cageImage != null)
					cageImage.setImageBitmap(getbitmap("cage"));
				if (buyBtn != null && buyText != null) {
					buyBtn.setVisibility(View.INVISIBLE);
					buyText.setVisibility(View.INVISIBLE);
				}
				if (remainingTimeText != null)
					remainingTimeText.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null && secondFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
					secondFishinLab.setImageBitmap(null);
				}
				if (eggImage != null) {
					eggImage.setImageBitmap(null);
					eggImage.setVisibility(View.VISIBLE);
					if (breedItem.isLocal() == true) {
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));
					} else {
						if (breedItem.getPath().equals(""))
							breedItem.setPath(Gapi.getInstance()
									.getStoreItemInfo(breedItem));
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));
					}
				}

				if (breededFishText != null && breedBtn != null
						&& speedupSaleView != null && cancelBtn != null) {
					breededFishText.setText("" + breedItem.getName());
					breedBtn.setTag("movetoaviary");
					speedupSaleView.setVisibility(View.GONE);

					breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
					breedBtn.setText(GapiConfig.getInstance().getMsgById(
							"move_to_tank"));
					breedBtn.setTextSize(13f);
					breedBtn.setTextColor(Color.WHITE);
					breedBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
				}
			}
			// Glows and breed notifications are refreshed once tank 0 is drawn.
			setGlowAnimState();
			TFNotificationManager.getInstance().resetBreedPushNotification();
			TFNotificationManager.getInstance().eventGoalAchieved();
		}
	}

	/**
	 * Every call runs show again before returning the view.
	 */
	public View getBreedView() {
		show();
		return view;
	}

	/**
	 * Drops the view references so the later null checks skip UI work. The instance itself stays
	 * until onDestory.
	 */
	void destroyAllObjects() {

		animationSet = null;

		rightArrowImage = null;
		leftArrowImage = null;
		breedBtn = null;
		cancelBtn = null;
		buyBtn = null;
		fishMenuButton = null;
		upArrowImage = null;
		downArrowImage = null;

		fishNameNew = null;
		breededFishText = null;
		buyText = null;
		noBreedableText = null;
		cageNoText = null;

		remainingTimeText = null;
		breedItemOneName = null;
		breedItemTwoName = null;
		firstFishinLab = null;
		secondFishinLab = null;
		cageImage = null;

		eggImage = null;
		heartImage = null;

		speedupSaleView = null;

		breedItemOneImage = null;
		breedItemTwoImage = null;

		newTankImageView = null;
		saleTankImageView = null;
		view = null;

	}


	/**
	 * Loads a named bitmap outside the texture cache.
	 */
	public Bitmap getbitmap(String resource) {
		return TextureManager.getInstance()
				.getNonCachedBitmap(resource);
	}

	/**
	 * Remote items are rescaled by the UI aspect ratios. Example: 100x80 with ratios 1.5 and 1.25
	 * becomes 150x100. Local bitmaps are returned as loaded.
	 */
	public Bitmap getbitmap(StoreVirtualItem svi, String resource) {
		Bitmap bitmap = TextureManager.getInstance().getNonCachedBitmap(svi,
				resource);
		if (!svi.isLocal() && bitmap != null) {
			bitmap = ViewFactory.getInstance().scaleBitmapAlternative(bitmap,
					(int) (bitmap.getWidth() * GameUIManager.getAspectRatioX()),
					(int) (bitmap.getHeight() * GameUIManager.getAspectRatioY()));
		}
		return bitmap;
	}

	/**
	 * Same as getbitmap, but starts from the rotated bitmap; it is used for the image in
	 * secondFishinLab.
	 */
	public Bitmap getbitmapR(StoreVirtualItem svi, String resource) {
		Bitmap bitmap = TextureManager.getInstance().getRotateBitmap(svi,
				resource);
		if (!svi.isLocal() && bitmap != null) {
			bitmap = ViewFactory.getInstance().scaleBitmapAlternative(bitmap,
					(int) (bitmap.getWidth() * GameUIManager.getAspectRatioX()),
					(int) (bitmap.getHeight() * GameUIManager.getAspectRatioY()));
		}
		return bitmap;
	}

	public short getStoreId() {
		return 5;
	}

	/**
	 * Pages the two-slot list forward by Size, where Size 0 redraws the current page. Slot one
	 * shows index currentBreedItem + Size if that index exists. Slot two shows the next index or
	 * is hidden. The position moves only if slot one had something to show. Example: with 5 fish
	 * at position 2 and Size 2, slot one shows 4, index 5 doesn't exist so slot two hides, and the
	 * position becomes 4. An empty list hides both slots.
	 */
	public void downArrowClick(int Size) {
		if (filterdBreedAbleFishDBs.size() > 0) {
			FishDB fishDB;
			boolean enable = false;
			if (filterdBreedAbleFishDBs.size() - 1 >= currentBreedItem + Size) {
				enable = true;
				fishDB = filterdBreedAbleFishDBs.get(currentBreedItem + Size);
				showBreedItemOne(fishDB);
			}
			if (filterdBreedAbleFishDBs.size() - 1 >= currentBreedItem + (Size + 1)
					&& filterdBreedAbleFishDBs.size() > 1) {
				fishDB = filterdBreedAbleFishDBs.get(currentBreedItem + Size + 1);
				showBreedItemTwo(fishDB);
			} else if (enable) {
				hideBreedItemTwo();
			}
			if (enable) {
				currentBreedItem += Size;
			}
			displayArrowImages();
			setGlowAnimState();
		} else {
			hideBreedItemOne();
			hideBreedItemTwo();
		}
	}

	/**
	 * Pages back by Size. Example: at position 4 with Size 2, slot one shows 2, slot two shows 3,
	 * and the position becomes 2. At position 0 nothing moves and the page stays as drawn.
	 */
	public void upArrowClick(int Size) {
		if (filterdBreedAbleFishDBs.size() > 0) {
			FishDB fishDB;
			boolean enable = false;
			if (currentBreedItem - Size >= 0) {
				enable = true;
				fishDB = filterdBreedAbleFishDBs.get(currentBreedItem - Size);
				showBreedItemOne(fishDB);
			}
			if (currentBreedItem - (Size - 1) >= 1
					&& filterdBreedAbleFishDBs.size() > 1) {
				fishDB = filterdBreedAbleFishDBs.get(currentBreedItem - (Size - 1));
				showBreedItemTwo(fishDB);
			} else if (enable) {
				hideBreedItemTwo();
			}
			if (enable) {
				currentBreedItem -= Size;
			}
			
			displayArrowImages();
			setGlowAnimState();
		}
		
	}

	/**
	 * Both arrows are hidden for two fish or fewer. Otherwise the up arrow is enabled once past
	 * the first page, and the down arrow is disabled when the current or the next index is the
	 * last one. Example: 4 fish at position 2 disables down because 3 is last, while 5 fish at
	 * position 2 keeps it enabled.
	 */
	public void displayArrowImages() {
		if (filterdBreedAbleFishDBs.size() <= 2) {
			if (upArrowImage != null && downArrowImage != null) {
				upArrowImage.setVisibility(View.INVISIBLE);
				downArrowImage.setVisibility(View.INVISIBLE);
			}
		} else {
			if (currentBreedItem == 0 && upArrowImage != null) {
				upArrowImage.setVisibility(View.VISIBLE);
				upArrowImage.setEnabled(false);

			}
			if (currentBreedItem > 0 && upArrowImage != null) {
				upArrowImage.setVisibility(View.VISIBLE);
				upArrowImage.setEnabled(true);
			}
			if (currentBreedItem < (filterdBreedAbleFishDBs.size() - 1)
					&& downArrowImage != null) {
				downArrowImage.setVisibility(View.VISIBLE);
				downArrowImage.setEnabled(true);
			}
			if (((currentBreedItem == (filterdBreedAbleFishDBs.size() - 1))
					|| ((currentBreedItem + 1) == (filterdBreedAbleFishDBs.size() - 1)))
							&& downArrowImage != null) {
				downArrowImage.setVisibility(View.VISIBLE);
				downArrowImage.setEnabled(false);
			}
		}
	}

	public void hideBreedItemTwo() {
		if (breedItemTwoImage != null && breedItemTwoName != null) {
			breedItemTwoImage.setVisibility(View.INVISIBLE);
			breedItemTwoName.setVisibility(View.INVISIBLE);
		}
	}

	public void hideBreedItemOne() {
		if (breedItemOneName != null && breedItemOneImage != null) {
			breedItemOneImage.setVisibility(View.INVISIBLE);
			breedItemOneName.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Empties the current tank back to status 701 according to its status. 702 drops fish1, 703
	 * drops both parents, and 704 and 705 also drop the offspring id and start time. Only the 704
	 * and 705 resets are written through updateBreedFishTime; the others change memory only. Tanks
	 * in status 700 or 701 keep their state. It ends by hiding the dialog.
	 */
	public void clearBreedTank() {

		stopAnimation();

		if (breedingTanks.get(currentTank).getAviaryStatus() == 702) {
			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setImageBitmap(null);
				secondFishinLab.setImageBitmap(null);
			}

			if (breedBtn != null && cancelBtn != null) {
				breedBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
			}
			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}
			breedingTanks.get(currentTank).setFish1Id((short) 0);
			breedingTanks.get(currentTank).setFish1Item(null);
			breedingTanks.get(currentTank).setAviaryStatus(701);
		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 703) {
			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setImageBitmap(null);
				secondFishinLab.setImageBitmap(null);
			}

			if (breedBtn != null && cancelBtn != null) {
				breedBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
			}
			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}
			breedingTanks.get(currentTank).setFish1Id((short) 0);
			breedingTanks.get(currentTank).setFish2Id((short) 0);
			breedingTanks.get(currentTank).setFish1Item(null);
			breedingTanks.get(currentTank).setFish2Item(null);
			breedingTanks.get(currentTank).setAviaryStatus(701);
		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 704) {
			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setImageBitmap(null);
				secondFishinLab.setImageBitmap(null);
			}

			if (breedBtn != null && cancelBtn != null) {
				breedBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
			}

			if (eggImage != null) {
				eggImage.setVisibility(View.INVISIBLE);
			}

			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}

			breedingTanks.get(currentTank).setFish1Id((short) 0);
			breedingTanks.get(currentTank).setFish2Id((short) 0);
			breedingTanks.get(currentTank).setFish1Item(null);
			breedingTanks.get(currentTank).setFish2Item(null);
			breedingTanks.get(currentTank).setFish3Id("0");
			breedingTanks.get(currentTank).setTime(0l);
			breedingTanks.get(currentTank).setAviaryStatus(701);

			TapFishDataHelper.getInstance().updateBreedFishTime(currentTank + 1, breedingTanks.get(currentTank));
		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 705)
			{

			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setImageBitmap(null);
				secondFishinLab.setImageBitmap(null);
			}

			if (breedBtn != null && cancelBtn != null) {
				breedBtn.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
			}
			if (eggImage != null) {
				eggImage.setVisibility(View.INVISIBLE);
			}

			breedingTanks.get(currentTank).setFish1Id((short) 0);
			breedingTanks.get(currentTank).setFish2Id((short) 0);
			breedingTanks.get(currentTank).setFish1Item(null);
			breedingTanks.get(currentTank).setFish2Item(null);
			breedingTanks.get(currentTank).setFish3Id("0");
			breedingTanks.get(currentTank).setTime(0l);
			breedingTanks.get(currentTank).setAviaryStatus(701);
			TapFishDataHelper.getInstance().updateBreedFishTime(currentTank + 1, breedingTanks.get(currentTank));
		}
			
		if(speedupSaleView != null) {
			speedupSaleView.setVisibility(View.INVISIBLE);
		}
		DialogManager.getInstance().hide();
	}

	/**
	 * Takes the tank index as a parameter so the listener keeps updating the tank that started the
	 * download even if the player pages away. When no offspring is set, it falls back to the
	 * regular breed table. A null result skips the download.
	 */
	private void downloadBreededFish(final int currentTank) {
		if (breedItem == null) {
			breedItem = TapFishUtil.getFromBreedTable(Short
					.toString(breedingTanks.get(currentTank).getFish1Id()),
					Short.toString(breedingTanks.get(currentTank).getFish2Id()));
		}
		if (breedItem != null) {
			FlurryHandler.logFlurryEventBreedFish(breedItem.visible_id,
					breedItem.getName());

			ArrayList<ResourceDownloadRequest> resourceDownloadRequests = new ArrayList<ResourceDownloadRequest>();
			resourceDownloadRequests.add(new ResourceDownloadRequest(
					ResourceDownloader.ResourceType.DEFAULT_ZIP, breedItem));
			MultiResourceDownloader downloader = new MultiResourceDownloader(
					new DownloadBredFishListener(currentTank));
			downloader.fetchStoreItems(resourceDownloadRequests);
		}
	}

	/**
	 * Finishes moving the bred fish to a tank or to the inventory. It logs trophy, event and quest
	 * progress, grants 1 XP, and resets the tank to empty status 701 and saves it. It also hides
	 * the tank controls, counts the fish toward event rewards, and redraws the list.
	 */
	private void postProcessBredFish() {

		EventManager.getInstance().checkForTrophyAndEvent(breedItem, false);
		if (isEventFish) {
			logFlurryEventBreedingFestivalBreedParentFish(breedItem);
			if (EventManager.getInstance() != null
					&& EventManager.getInstance().isEventActive()
					&& EventManager.getInstance()
							.getEventTimeRemainingString() != null) {
				String eventId = EventManager.getInstance().getEventData()
						.getId();
				String eventName = EventManager.getInstance().getEventData()
						.getEventName();
				if (eventId != null && eventName != null) {
					FlurryHandler.logFlurryF1BreedingEventAction(eventId,
							eventName,
							"3",
							"MOVE BRED FISH TO TANK");
				}
			}
		}
		// When the tank no longer holds the parent items, the parents are looked up from the
		// offspring's parent X and Y values.
		StoreVirtualItem parent_X1 = breedingTanks.get(currentTank).getFish1Item();
		StoreVirtualItem parent_Y1 = breedingTanks.get(currentTank).getFish2Item();
		if ((breedItem != null) && (parent_X1 == null)) {
			short parent_X = Short.parseShort(breedItem.getParentX());
			parent_X1 = TapFishUtil.getFishVirtualItemByID(parent_X);
		}
		if ((breedItem != null) && (parent_Y1 == null)) {
			short parent_Y = Short.parseShort(breedItem.getParentY());
			parent_Y1 = TapFishUtil.getFishVirtualItemByID(parent_Y);
		}
		// The quest payload has the form "category-item_category-item", one part for each parent.
		if ((parent_X1 != null) && (parent_Y1 != null)) {
			String payload = parent_X1.getCategorVisibleId() + "-"
					+ parent_X1.getVirtualItemId() + "_" + parent_Y1.getCategorVisibleId() + "-" + parent_Y1.getVirtualItemId();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBreedFish, payload);
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionBreedXFishNTimes, payload);

			if (BaseActivity.getContext().getClass().getName()
					.equals(TapFishFolkloreActivity.class.getName())) {
				FlurryHandler.logFlurryEventF7Action(
						"2",
						"breed");
			}
		}
		
		if (breedBtn != null) {
			breedBtn.setEnabled(false);
		}

		TapFishActivity.getActivity().setGameState(
				FishGameConstants.POINTER_SELECTED);

		// The tank is cleared to status 701, with no parents, offspring id "0" and start time 0,
		// and saved under slot currentTank + 1.
		BreedingTank breedDB = breedingTanks.get(currentTank);
		if (eggImage != null) {
			eggImage.setImageBitmap(getbitmap("breed_egg"));
			eggImage.setVisibility(View.INVISIBLE);
		}

		if (firstFishinLab != null && secondFishinLab != null) {
			firstFishinLab.setImageBitmap(null);
			secondFishinLab.setImageBitmap(null);
		}

		UserManager.getInstance().updateGameXps(1);

		breedDB.setAviaryStatus(701);
		breedDB.setFish1Id((short) 0);
		breedDB.setFish2Id((short) 0);
		breedDB.setFish1Item(null);
		breedDB.setFish2Item(null);
		breedDB.setFish3Id("0");
		breedDB.setTime(0l);
		TapFishDataHelper.getInstance().updateBreedFishTime(currentTank + 1, breedDB);
		UserManager.getInstance().updateUser();
		if (breedBtn != null) {
			breedBtn.setEnabled(true);
		}
		if (remainingTimeText != null) {
			remainingTimeText.setVisibility(View.INVISIBLE);
		}

		if (eggImage != null) {
			eggImage.setVisibility(View.INVISIBLE);
		}

		if (firstFishinLab != null && secondFishinLab != null) {
			firstFishinLab.setVisibility(View.INVISIBLE);
			secondFishinLab.setVisibility(View.INVISIBLE);
		}

		if (breedBtn != null)
			breedBtn.setVisibility(View.INVISIBLE);

		if (cancelBtn != null)
			cancelBtn.setVisibility(View.INVISIBLE);

		if (fishNameNew != null)
			fishNameNew.setVisibility(View.INVISIBLE);

		if (cageImage != null) {
			cageImage.setImageBitmap(getbitmap("cage"));
		}

		if (buyBtn != null)
			buyBtn.setVisibility(View.INVISIBLE);

		if (buyText != null)
			buyText.setVisibility(View.GONE);

		if (breededFishText != null)
			breededFishText.setText("");

		// A non-null reward is announced with its breed count and reward name. The logged goal
		// number is one higher than getRewardNo returns, and -1 skips the logging. Dismissing the
		// message shows the event UI.
		EventReward reward = EventManager.getInstance()
				.incrementBreedEventRecord(breedItem.getVisible_id());
		if (reward != null) {
			String message = "Congratulations! You have bred "
					+ reward.getBreedCount() + " event fish and unlocked "
					+ reward.getRewardVirtualItem().getName();

			String eventId = EventManager.getInstance().getEventData().getId();
			String eventName = EventManager.getInstance().getEventData()
					.getEventName();
			int goalNumber = reward.getRewardNo(reward.getRewardVirtualItem());
			if (eventId != null && eventName != null && goalNumber > -1) {
				++goalNumber;
				FlurryHandler.logFlurryF1BreedingEventGoalComplete(eventId,
						eventName, reward.getRewardVirtualItem().getId(),
						reward.getRewardVirtualItem().getName(), "" + goalNumber);
			}
			
			DialogManager.getInstance().show(message, "", "Ok", "", true,
					false, new DialogNotificationListener() {

						@Override
						public void onOk() {
							DialogManager.getInstance().hide();

						}

						@Override
						public void onDismiss() {

							((TapFishActivity) BaseActivity.getContext())
									.showEventUI();
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onClose() {}
					});
		}
		
		refreshLeftPanel();
		
		// Inventory quests
		String payload = breedItem.getStoreVisibleId() + "-" + breedItem.getCategorVisibleId() + "-" + breedItem.getVisible_id();
		// The inventory quest payload is "store-category-visibleId" of the bred fish.
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFindSpecificFishXTimes, payload);
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes, payload);
	}

	/**
	 * Moves the bred fish into the current game tank. The "test" tag blocks repeated taps until
	 * the outcome arrives. On success the lab finishes through postProcessBredFish.
	 */
	private void addBreededFish() {
		if (breedBtn != null) {
			breedBtn.setTag("test");
		}
		TankManager.getInstance().addFish(breedItem, 0, 0, true, false, null,
				new VirtualItemTankListener() {

					@Override
					public void onSuccess() {
						postProcessBredFish();
					}

					// Because && binds tighter than ||, the fish goes to the inventory when the
					// tank has reached its fish count limit, or when it has reached the
					// distinct-type limit and lacks this type. In that case a message is shown and
					// the lab still finishes. Any other failure restores the "movetoaviary" tag so
					// the player can try again.
					@Override
					public void onFailure() {
						Fish fish = new Fish(breedItem, 0.0F, 0.0F, true);
						if (TankManager.getInstance().getCurrentTank().getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT
								|| TankManager.getInstance().getCurrentTank().fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH
								&& !TankManager.getInstance().getCurrentTank().fishTypes.contains(fish)) {
							String message = "";
							if (TankManager.getInstance().getCurrentTank().getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT) {
								message = "Tank is full. Your Fish has been moved to the inventory.";
							} else {
								message = "Maximum 25 different fish are allowed in a tank. Your Fish has been moved to the inventory.";
							}
							DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationAdapter() {
								
								public void onOk() {
									DialogManager.getInstance().hide();
								}
							});
							TapFishUtil.addFishToInventoryDB(fish);
							postProcessBredFish();
						} else {
							if (breedBtn != null && speedupSaleView != null) {
								breedBtn.setTag("movetoaviary");
								speedupSaleView.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	/**
	 * Receives download events for one tank's offspring. It keeps the tank index from when the
	 * download started, so that tank's state is updated even while another tank is on screen;
	 * displayEgg redraws only if that tank is still shown.
	 */
	private class DownloadBredFishListener implements
			MultiResourceDownloadListener {

		int myCurrentTank;

		public DownloadBredFishListener(int currentTank) {
			myCurrentTank = currentTank;
		}

		@Override
		public void onDownloadingStart() {

			// This flag makes the cancel and breed clicks ignore the tank and makes showCage keep
			// the heart pulsing.
			breedingTanks.get(myCurrentTank).setDownloadInProgress(true);
			downloadStarted = true;

			// The heart pulses only for a breed request, not for the re-download offered before
			// moving.
			if (breedBtn != null && breedBtn.getTag().equals("breed")) {
				playHeartAnimation(0);

				if (heartImage != null) {
					heartImage.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTotalProgress(int progress) {

		}

		/**
		 * The outcome depends on the breed button's tag. Missing images are passed on to onFail.
		 * With "movetoaviary", the re-download offered before moving, the fish image is drawn in
		 * the egg view. With "breed", the tank enters 704 with the fish3 id and current time, is
		 * saved, and the egg appears: at once after a real download, or when a one-pass heart
		 * animation ends if no download started.
		 */
		@Override
		public void onSuccess(IStoreModel storeItemModel) {

			StoreVirtualItem vi = (StoreVirtualItem) storeItemModel;
			if (breedingTanks == null) {
				return;
			}
			if (vi == null) {
				return;
			}
			if (!TextureManager.getInstance().isAllBitmapsExists(vi,
					"1", "2", "3", "selected"))
			{
				// After the re-download for moving, missing images clear the tank flag and are
				// reported as a failure.
				if (breedBtn != null
						&& breedBtn.getTag().equals("movetoaviary")) {
					if (breedingTanks.get(myCurrentTank) != null)
						breedingTanks.get(myCurrentTank).setDownloadInProgress(
								false);
					DialogManager.getInstance().hide();
					onFail(storeItemModel, Constants.StatusType.kGAZipExtractionFailedWithUnknownException,"Files were not found!");
				} else if (breedBtn != null
						&& breedBtn.getTag().equals("breed")) {

					// After a breed request, missing images bring the breed and cancel buttons
					// back and stop the heart before onFail shows its dialog.
					breedingTanks.get(myCurrentTank).setDownloadInProgress(
							false);
					DialogManager.getInstance().hide();
					if (breedBtn != null) {
						breedBtn.setVisibility(View.VISIBLE);
					}
					if (cancelBtn != null) {
						cancelBtn.setVisibility(View.VISIBLE);
					}
					if (eggImage != null)
						eggImage.setVisibility(View.INVISIBLE);
					if (remainingTimeText != null)
						remainingTimeText.setVisibility(View.INVISIBLE);
					if (breededFishText != null)
						breededFishText.setText("");
					stopAnimation();
					if (view != null)
						view.clearAnimation();
					onFail(storeItemModel, Constants.StatusType.kGAZipExtractionFailedWithUnknownException,"Physical directory verification, after extraction failed");
					return;
				}
			} else if (breedBtn != null
					&& breedBtn.getTag().equals("movetoaviary")) {
				if (breedingTanks.get(myCurrentTank) != null)
					breedingTanks.get(myCurrentTank).setDownloadInProgress(
							false);
				if (breedBtn != null) {
					breedBtn.setEnabled(false);
				}
				if (breedItem != null && breedItem.isLocal() == true) {
					if (eggImage != null) {
						eggImage.setImageBitmap(getbitmap(vi,
								"1"));
					}
				} else {
					if ("".equals(vi.getPath())) {
						vi.setPath(Gapi.getInstance().getStoreItemInfo(vi));
					}
					if (eggImage != null) {
						eggImage.setImageBitmap(getbitmap(vi,
								"1"));
					}
				}
			} else if (breedBtn != null
					&& breedBtn.getTag().equals("breed")) {

				if (heartImage != null) {
					heartImage.setVisibility(View.INVISIBLE);
				}

				// If onDownloadingStart was not called, the heart isn't running yet, so one short
				// pulse plays. The listener is attached to the new set that playHeartAnimation
				// just stored, and the egg appears when the pulse ends.
				if (downloadStarted == false) {
					breedingTanks.get(myCurrentTank).setDownloadInProgress(
							false);
					playHeartAnimation(1);
					if (animationSet != null) {
						animationSet
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										if (heartImage != null) {
											heartImage
													.setVisibility(View.VISIBLE);
										}
										if (breedBtn != null) {
											breedBtn.setEnabled(false);
										}
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										stopAnimation();

										breedingTanks.get(myCurrentTank)
												.setDownloadInProgress(false);
										displayEgg(myCurrentTank);
										if (breedBtn != null) {
											breedBtn.setEnabled(true);
										}
									}
								});
					}
				} else {
					stopAnimation();
					breedingTanks.get(myCurrentTank)
							.setDownloadInProgress(false);
				}

				// The start time recorded here is what the countdowns and the speed-up price
				// measure against.
				breedingTanks.get(myCurrentTank).setAviaryStatus(704);
				breedingTanks.get(myCurrentTank).setFish3Id(
						"" + vi.getVisible_id());
				breedingTanks.get(myCurrentTank).setTime(
						GameTimeUtil.getInstance().getCurrentTime());
				TapFishDataHelper.getInstance().updateBreedFishTime(
						myCurrentTank + 1, breedingTanks.get(myCurrentTank));

				++breedCount;

				TFNotificationManager.getInstance().resetBreedPushNotification();
				TFNotificationManager.getInstance().eventGoalAchieved();

				if (downloadStarted) {
					displayEgg(myCurrentTank);
				}
				// Cleared for the next download.
				downloadStarted = false;
			}

		}

		/**
		 * Clears the tank's download flag and shows one of two dialogs. The "No space left on
		 * device" message gets a single-button dialog that restores the breed and cancel buttons.
		 * Any other error gets a retry/cancel dialog, and retry calls downloadBreededFish again
		 * for the same tank.
		 */
		@Override
		public void onFail(IStoreModel storeItemModel, Constants.StatusType statusType, String errorType) {
			breedingTanks.get(myCurrentTank).setDownloadInProgress(false);
			if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), null, null,
						null, true, false, new DialogNotificationListener() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								if (breedBtn != null) {
									breedBtn.setVisibility(View.VISIBLE);
								}
								if (cancelBtn != null) {
									cancelBtn.setVisibility(View.VISIBLE);
								}
								if (eggImage != null)
									eggImage.setVisibility(View.INVISIBLE);
								if (remainingTimeText != null)
									remainingTimeText.setVisibility(View.INVISIBLE);
								if (breededFishText != null)
									breededFishText.setText("");
								stopAnimation();
								if (view != null)
									view.clearAnimation();

							}

							@Override
							public void onDismiss() {
								onOk();
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onClose() {}
						});
			} else {
				DialogManager.getInstance().show(
						GapiConfig.getInstance().getMsgById(
								"unable_to_connect_message"),
						GapiConfig.getInstance().getMsgById(
								"unable_to_connect_header"),
						GapiConfig.getInstance().getMsgById(
								"retry"),
						GapiConfig.getInstance().getMsgById(
								"cancel"), true, true,
						new DialogNotificationListener() {

							@Override
							public void onOk() {

								DialogManager.getInstance().hide();
								downloadBreededFish(myCurrentTank);

							}

							@Override
							public void onDismiss() {
								stopAnimation();
								if (view != null) {
									view.clearAnimation();
								}
							}

							@Override
							public void onCancel() {

								DialogManager.getInstance().hide();
								if (breedBtn != null) {
									breedBtn.setVisibility(View.VISIBLE);
								}
								if (cancelBtn != null) {
									cancelBtn.setVisibility(View.VISIBLE);
								}
								if (eggImage != null)
									eggImage.setVisibility(View.INVISIBLE);
								if (remainingTimeText != null)
									remainingTimeText.setVisibility(View.INVISIBLE);
								stopAnimation();
								if (view != null) {
									view.clearAnimation();
								}
							}

							@Override
							public void onClose() {
								
							}
						});
			}
		}

		@Override
		public void onDownloadingFinished(int failedRequests,
				int successfulRequests) {

		}
	}

	/**
	 * Shows confetti and a trophy dialog when a parent is one combination short of its total. The
	 * stored unlocked count is read before the new combination is inserted, hence the +1. Example:
	 * a trophy list of 11 fish gives 10 combinations, so a parent with 9 unlocked triggers it.
	 * Each parent is checked separately, so both can trigger.
	 */
	public void checkForCompleteTrophy(short ParentX, short ParentY) {
		int CountofXcanBreed = 0;
		int CountofYcanBreed = 0;
		CountofXcanBreed = TapFishDataHelper.getInstance().getCountofUnlocked(
				Short.toString(ParentX));
		CountofYcanBreed = TapFishDataHelper.getInstance().getCountofUnlocked(
				Short.toString(ParentY));
		int totalbreedableCombination = FishTrophyPopup.getInstance()
				.getFishes().size() - 1;
		if (CountofXcanBreed + 1 == totalbreedableCombination) {

			new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);

			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById(
							"unlocked_all"),
					GapiConfig.getInstance().getMsgById(
							"trophy_unlocked"),
					GapiConfig.getInstance().getMsgById("ok"), "", true, false,
					trophyTrophyNotification);
		}
		if (CountofYcanBreed + 1 == totalbreedableCombination) {
			new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);

			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById(
							"unlocked_all"),
					GapiConfig.getInstance().getMsgById(
							"trophy_unlocked"),
					GapiConfig.getInstance().getMsgById("ok"), "", true, false,
					trophyTrophyNotification);
		}
	}

	/**
	 * Closing is delegated to BreedingLabDialog.
	 */
	public void hide() {
		BreedingLabDialog.getInstance().cancelDialog();
	}

	/**
	 * Redraws the centre panel for the tank at currentTank by its status, restarting the heart if
	 * that tank's download is still running. 700 shows the locked cage with its price. 701 shows
	 * an empty cage and also clears and saves the record. 702 and 703 show the chosen parents. 704
	 * shows either a countdown or the ready fish, and 705 shows the ready fish.
	 */
	public void showCage() {

		if (speedupSaleView != null) {
			speedupSaleView.setVisibility(View.GONE);
		}
		if (breedBtn != null) {
			breedBtn.setEnabled(true);
		}
		if (breededFishText != null) {
			breededFishText.setText("");
		}
		if (newTankImageView != null) {
			newTankImageView.setVisibility(View.GONE);
		}
		if (saleTankImageView != null) {
			saleTankImageView.setVisibility(View.GONE);
		}

		GapiLog.i("currCage", "" + breedingTanks.size() + " " + currentTank);
		if (breedingTanks.get(currentTank).isDownloadInProgress()) {
			playHeartAnimation(0);
		} else {
			stopAnimation();
		}
		if (breedingTanks.get(currentTank).getAviaryStatus() == 700) {
			if (eggImage != null)
				eggImage.setVisibility(View.INVISIBLE);
			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setVisibility(View.INVISIBLE);
				secondFishinLab.setVisibility(View.INVISIBLE);
			}
			if (breedBtn != null)
				breedBtn.setVisibility(View.INVISIBLE);
			if (cancelBtn != null)
				cancelBtn.setVisibility(View.INVISIBLE);
			if (fishNameNew != null)
				fishNameNew.setVisibility(View.INVISIBLE);
			if (cageImage != null) {
				cageImage.setImageBitmap(getbitmap("cage_locked"));
			}

			// The price text uses bucks when the bucks price is positive, coins when the coins
			// price is positive, and stays empty otherwise.
			StoreVirtualItem virtualItem = (StoreVirtualItem) storeBreedingTanks
					.get(currentTank);

			String buyPrice = "";

			if (virtualItem.getBucks() > 0) {
				buyPrice = "Price: " + (int) virtualItem.getBucks()
						+ " Fish Bucks";
			} else if (virtualItem.getCoins() > 0) {
				buyPrice = "Price: " + (int) virtualItem.getCoins() + " Coins";
			}
			// When the active bucket contains "sale", the default price is shown struck through in
			// cyan and the sale price goes into breededFishText. Example: default 50 and sale 30
			// bucks give a struck "Price: 50 Fish Bucks" and "Sale Price: 30 Fish Bucks".
			if (virtualItem.getActiveBucket().indexOf("sale") > -1) {
				if (saleTankImageView != null)
					saleTankImageView.setVisibility(View.VISIBLE);

				String previousPrice = "";
				if (virtualItem.getBucks("default") > 0) {
					previousPrice = "Price: "
							+ (int) virtualItem
									.getBucks("default")
							+ " Fish Bucks";
				} else if (virtualItem.getCoins("default") > 0) {
					previousPrice = "Price: "
							+ (int) virtualItem
									.getCoins("default")
							+ " Coins";
				}

				if (buyText != null) {
					buyText.setPaintFlags(buyText.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					buyText.setText(previousPrice);
					buyText.setTextColor(Color.CYAN);
				}
				if (breededFishText != null)
					breededFishText.setText("Sale " + buyPrice);
			} else {
				// Restores the paint flags saved in the constructor, removing a strike-through
				// left by an earlier sale tank.
				if (buyText != null) {
					buyText.setTextColor(Color.WHITE);
					buyText.setPaintFlags(buytextFlags);
					buyText.setText(buyPrice);
				}
			}
			if (virtualItem.isIsnew() && newTankImageView != null) {
				newTankImageView.setVisibility(View.VISIBLE);
			}

			if (buyText != null) {
				buyText.setVisibility(View.VISIBLE);
			}

			if (buyBtn != null) {
				buyBtn.setVisibility(View.VISIBLE);
				buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
				buyBtn.setTextColor(Color.WHITE);
			}

			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}

		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 701) {
			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}
			if (eggImage != null)
				eggImage.setVisibility(View.INVISIBLE);
			if (firstFishinLab != null && secondFishinLab != null) {
				firstFishinLab.setVisibility(View.INVISIBLE);
				secondFishinLab.setVisibility(View.INVISIBLE);
			}
			if (breedBtn != null)
				breedBtn.setVisibility(View.INVISIBLE);
			if (cancelBtn != null)
				cancelBtn.setVisibility(View.INVISIBLE);
			if (fishNameNew != null)
				fishNameNew.setVisibility(View.INVISIBLE);
			if (cageImage != null) {
				cageImage.setImageBitmap(getbitmap("cage"));
			}
			if (buyBtn != null) {
				buyBtn.setVisibility(View.INVISIBLE);
			}
			if (buyText != null) {
				buyText.setVisibility(View.GONE);
			}
			// The record is cleared and saved each time an empty tank is drawn.
			breedingTanks.get(currentTank).setFish1Id((short) 0);
			breedingTanks.get(currentTank).setFish2Id((short) 0);
			breedingTanks.get(currentTank).setFish1Item(null);
			breedingTanks.get(currentTank).setFish2Item(null);
			breedingTanks.get(currentTank).setFish3Id("0");
			breedingTanks.get(currentTank).setTime(0l);
			TapFishDataHelper.getInstance().updateBreedFishTime(
					currentTank + 1, breedingTanks.get(currentTank));
		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 702) {
			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}
			if (breedBtn != null)
				breedBtn.setVisibility(View.INVISIBLE);
			if (eggImage != null)
				eggImage.setVisibility(View.INVISIBLE);
			if (cageImage != null)
				cageImage.setImageBitmap(getbitmap("cage"));
			if (fishNameNew != null)
				fishNameNew.setVisibility(View.INVISIBLE);
			if (firstFishinLab != null) {
				firstFishinLab.setVisibility(View.INVISIBLE);
			}
			if (buyBtn != null)
				buyBtn.setVisibility(View.INVISIBLE);
			if (buyText != null)
				buyText.setVisibility(View.GONE);
			// With one parent chosen, fish1 is drawn rotated in secondFishinLab and the cancel
			// button is offered.
			if (breedingTanks.get(currentTank).getFish1Id() != 0) {
				StoreVirtualItem virtualItem = TapFishUtil
						.getFishVirtualItemByID(breedingTanks.get(currentTank)
								.getFish1Id());
				if (virtualItem.isLocal() == true) {
					if (secondFishinLab != null)
						secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
								"1"));
				} else {
					if (secondFishinLab != null)
						secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
								"1"));
				}

				if (secondFishinLab != null) {
					secondFishinLab.setVisibility(View.VISIBLE);
				}
				if (cancelBtn != null) {
					cancelBtn.setVisibility(View.VISIBLE);
				}
				if (firstFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
				}
			}
		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 703) {
			if (remainingTimeText != null) {
				remainingTimeText.setVisibility(View.INVISIBLE);
			}
			if (buyText != null) {
				buyText.setVisibility(View.GONE);
			}
			if (cageImage != null)
				cageImage.setImageBitmap(getbitmap("cage"));
			if (eggImage != null)
				eggImage.setVisibility(View.INVISIBLE);
			if (buyBtn != null)
				buyBtn.setVisibility(View.INVISIBLE);
			if (fishNameNew != null)
				fishNameNew.setVisibility(View.INVISIBLE);
			// With both parents chosen, fish1 is drawn in firstFishinLab and fish2 rotated in
			// secondFishinLab, and the Breed button is tagged "breed".
			StoreVirtualItem virtualItem = TapFishUtil
					.getFishVirtualItemByID(breedingTanks.get(currentTank)
							.getFish1Id());

			if (firstFishinLab != null) {
				firstFishinLab.setVisibility(View.VISIBLE);
			}

			if (virtualItem.isLocal() == true) {
				if (firstFishinLab != null)
					firstFishinLab.setImageBitmap(getbitmap(virtualItem,
							"1"));
			} else {
				if (firstFishinLab != null)
					firstFishinLab.setImageBitmap(getbitmap(virtualItem,
							"1"));
			}

			virtualItem = TapFishUtil.getFishVirtualItemByID(breedingTanks.get(
					currentTank).getFish2Id());

			if (secondFishinLab != null) {
				secondFishinLab.setVisibility(View.VISIBLE);
			}

			if (virtualItem.isLocal() == true) {
				if (secondFishinLab != null) {
					secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
							"1"));
				}
			} else {
				if (secondFishinLab != null)
					secondFishinLab.setImageBitmap(getbitmapR(virtualItem,
							"1"));
			}

			if (breedBtn != null) {
				breedBtn.setTag("breed");

				breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
				breedBtn.setText(GapiConfig.getInstance().getMsgById(
						"breed"));
				breedBtn.setTextSize(13f);
				breedBtn.setTextColor(Color.WHITE);
				breedBtn.setVisibility(View.VISIBLE);
			}
			if (cancelBtn != null)
				cancelBtn.setVisibility(View.VISIBLE);

		} else if (breedingTanks.get(currentTank).getAviaryStatus() == 704) {

			stopAnimation();

			if (cageImage != null)
				cageImage.setImageBitmap(getbitmap("cage"));
			if (buyText != null) {
				buyText.setVisibility(View.GONE);
			}
			if (buyBtn != null) {
				buyBtn.setVisibility(View.GONE);
			}
			// Status 704 without both parent ids has nothing to count down, so the egg and breed
			// button are hidden. The cancel button is still offered when one parent id remains.
			if (breedingTanks.get(currentTank).getFish1Id() == 0
					&& breedingTanks.get(currentTank).getFish2Id() == 0) {
				if (eggImage != null)
					eggImage.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
				}
				if (secondFishinLab != null) {
					secondFishinLab.setImageBitmap(null);
				}
				if (breedBtn != null)
					breedBtn.setVisibility(View.INVISIBLE);
				if (cancelBtn != null)
					cancelBtn.setVisibility(View.INVISIBLE);
			} else if (breedingTanks.get(currentTank).getFish1Id() != 0
					&& breedingTanks.get(currentTank).getFish2Id() == 0) {
				if (eggImage != null)
					eggImage.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
				}

				if (secondFishinLab != null) {
					secondFishinLab.setImageBitmap(null);
				}
				if (breedBtn != null)
					breedBtn.setVisibility(View.INVISIBLE);
				if (cancelBtn != null)
					cancelBtn.setVisibility(View.VISIBLE);
			} else if (breedingTanks.get(currentTank).getFish1Id() == 0
					&& breedingTanks.get(currentTank).getFish2Id() != 0) {
				if (eggImage != null)
					eggImage.setVisibility(View.INVISIBLE);
				if (firstFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
				}

				if (secondFishinLab != null) {
					secondFishinLab.setImageBitmap(null);
				}
				if (breedBtn != null)
					breedBtn.setVisibility(View.INVISIBLE);
				if (cancelBtn != null)
					cancelBtn.setVisibility(View.VISIBLE);
			} else if (breedingTanks.get(currentTank).getFish1Id() != 0
					&& breedingTanks.get(currentTank).getFish2Id() != 0) {

				BreedingTank breedDB = breedingTanks.get(currentTank);
				breedItem = TapFishUtil.getVirtualItem(
						(short) 2,
						(short) 0,
						TapFishUtil.parseShort(breedDB.getFish3Id()));
				
				// The parents come from the tank's items, or are looked up by id when the items
				// aren't set, so the duration can be recomputed for this tank.
				StoreVirtualItem fish1 = breedDB.getFish1Item() != null ? breedDB.getFish1Item() : TapFishUtil.getFishVirtualItemByID(breedDB.getFish1Id());
				StoreVirtualItem fish2 = breedDB.getFish2Item() != null ? breedDB.getFish2Item() : TapFishUtil.getFishVirtualItemByID(breedDB.getFish2Id());
				if(fish1 != null && fish2 != null) {
					int time1 = fish1.getTimeToBreed();
					int time2 = fish2.getTimeToBreed();
					timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);  
				}
				
				if (breedItem != null) {

					// Example: a duration of 1800 started 2000 s ago is not below 1800, so the
					// ready branch runs and offers Move to Tank.
					if ((GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime()) < timeBetweenBreed) {
						long difference = GameTimeUtil.getInstance()
								.getCurrentTime()
								- breedingTanks.get(currentTank).getTime();
						difference = timeBetweenBreed - difference;
						if (remainingTimeText != null) {
							remainingTimeText.setText(""
									+ TapFishUtil
											.formatTimeIntoHHMMSSForBreed(difference));
							remainingTimeText.setVisibility(View.VISIBLE);
						}
						if (firstFishinLab != null && secondFishinLab != null) {
							firstFishinLab.setImageBitmap(null);
							secondFishinLab.setImageBitmap(null);
						}
						if (eggImage != null) {
							eggImage.setVisibility(View.VISIBLE);
							eggImage.setImageBitmap(getbitmap("breed_egg"));
						}
						if (fishNameNew != null)
							fishNameNew.setVisibility(View.INVISIBLE);
						if (breedBtn != null && speedupSaleView != null
								&& cancelBtn != null && breededFishText != null) {
							breedBtn.setVisibility(View.VISIBLE);
							breedBtn.setTag("speed");
							speedupSaleView
									.setVisibility(isSpeedUpOnSale() ? View.VISIBLE
											: View.GONE);

							breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
							breedBtn.setText(GapiConfig.getInstance().getMsgById(
									"speed_up"));
							breedBtn.setTextSize(13f);
							breedBtn.setTextColor(Color.WHITE);
							cancelBtn.setVisibility(View.VISIBLE);
							breededFishText.setText("" + breedItem.getName());
						}
					} else {
						if (remainingTimeText != null) {
							remainingTimeText.setVisibility(View.INVISIBLE);
						}
						if (firstFishinLab != null && secondFishinLab != null) {
							firstFishinLab.setImageBitmap(null);
							secondFishinLab.setImageBitmap(null);
						}
						if (breedItem != null) {
							if (breededFishText != null) {
								breededFishText.setText("" + breedItem.getName());
							}
							if (eggImage != null) {
								eggImage.setVisibility(View.VISIBLE);
							}
							if (breedItem.isLocal() == true) {
								if (eggImage != null) {
									eggImage.setImageBitmap(getbitmap(breedItem, "1"));
								}
							} else {
								if ("".equals(breedItem.getPath()))
									breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
								if (eggImage != null) {
									Bitmap breedItemBitmap = getbitmap(breedItem, "1");
									if (breedItemBitmap != null)
										eggImage.setImageBitmap(breedItemBitmap);
								}
							}
							if (breedBtn != null && speedupSaleView != null
									&& cancelBtn != null) {
								breedBtn.setTag("movetoaviary");
								speedupSaleView.setVisibility(View.GONE);
								breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
								breedBtn.setTextColor(Color.WHITE);
								breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
								breedBtn.setVisibility(View.VISIBLE);
								cancelBtn.setVisibility(View.VISIBLE);
							}
							
							if (TapFishDataHelper.getInstance().getBreededFish(breedDB.getFish1Id(),
													breedDB.getFish2Id(),
													breedItem.getVirtualItemId()) == false) {
								checkForCompleteTrophy(breedDB.getFish1Id(),breedDB.getFish2Id());
								TapFishDataHelper.getInstance()
										.insertBreededFish(
												breedDB.getFish1Id(),
												breedDB.getFish2Id(),
												breedItem.getVirtualItemId());
								TapFishDataHelper.getInstance()
										.insertBreededFish(
												breedDB.getFish2Id(),
												breedDB.getFish1Id(),
												breedItem.getVirtualItemId());
							}
						}
					}
				}
			}
		} 

		else if (breedingTanks.get(currentTank).getAviaryStatus() == 705) 
		{
			// Status 705 shows the offspring from the stored fish3 id, ready to move.
			stopAnimation();

			BreedingTank breedDB = breedingTanks.get(currentTank);

			if (cageImage != null)
				cageImage.setImageBitmap(getbitmap("cage"));
			if (buyBtn != null) {

				buyBtn.setVisibility(View.INVISIBLE);
			}
			if (buyText != null) {
				buyText.setVisibility(View.INVISIBLE);
			}
			if (eggImage != null) {
				eggImage.setVisibility(View.VISIBLE);
				eggImage.setImageBitmap(null);
			}
			if (firstFishinLab != null)
				firstFishinLab.setImageBitmap(null);
			if (fishNameNew != null)
				fishNameNew.setVisibility(View.INVISIBLE);
			if (secondFishinLab != null)
				secondFishinLab.setImageBitmap(null);
			if (remainingTimeText != null)
				remainingTimeText.setVisibility(View.INVISIBLE);

			breedItem = TapFishUtil.getVirtualItem(
					(short) 2, (short) 0,
					TapFishUtil.parseShort(breedDB.getFish3Id()));

			if (breedItem != null) {
				if (breedItem.isLocal() == true) {

					if (eggImage != null)
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));
				} else {
					if (breedItem.getPath().equals(""))
						breedItem.setPath(Gapi.getInstance().getStoreItemInfo(
								breedItem));
					if (eggImage != null)
						eggImage.setImageBitmap(getbitmap(breedItem,
								"1"));

				}
				if (breededFishText != null) {
					breededFishText.setText("" + breedItem.getName());
				}
			}

			if (breedBtn != null && speedupSaleView != null && cancelBtn != null) {
				breedBtn.setVisibility(View.VISIBLE);
				breedBtn.setTag("movetoaviary");
				speedupSaleView.setVisibility(View.GONE);

				breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
				breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
				breedBtn.setTextSize(13f);
				breedBtn.setTextColor(Color.WHITE);
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This class's own DialogNotificationListener callbacks do nothing.
	 */
	@Override
	public void onOk() {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onDismiss() {
	}

	/**
	 * Seeds breedCount from the event's rewards. It walks them in order while each is claimable
	 * and takes the breed count of the last claimable one. Example: counts 5, 10 and 20 with the
	 * first two claimable give 10. When none is claimable, the count stays 0. The count string is
	 * parsed as an int.
	 */
	private void initializeBreedCounter() {
		ArrayList<EventReward> eventRewards = EventManager.getInstance()
				.getEventData().getRewards();
		breedCount = 0;
		EventManager eventManager = EventManager.getInstance();
		EventReward previousReward = null;
		for (int i = 0; i < eventRewards.size(); i++) {
			EventReward currentReward = eventRewards.get(i);
			boolean isRewardClaimable = eventManager
					.isRewardClaimable(currentReward);
			if (isRewardClaimable) {
				previousReward = currentReward;
			} else {
				break;
			}
		}

		if (previousReward != null) {
			breedCount = Integer.parseInt(previousReward.getBreedCount());
		}
	}

	/**
	 * Draws the egg and countdown for a tank whose bred download just finished, but only if that
	 * tank is still on screen. Without an offspring, the breed button is hidden and tagged "breed"
	 * again.
	 */
	private void displayEgg(int currentTank) {

		if (BreedLabTab.this.currentTank == currentTank) {
			BreedingTank breedDB = breedingTanks.get(BreedLabTab.this.currentTank);
			StoreVirtualItem breedItem = TapFishUtil.getVirtualItem(
					(short) 2, (short) 0,
					TapFishUtil.parseShort(breedDB.getFish3Id()), true);

			if(breedDB.getFish1Item() != null && breedDB.getFish2Item() != null) {
				int time1 = breedDB.getFish1Item().getTimeToBreed();
				int time2 = breedDB.getFish2Item().getTimeToBreed();
				timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);  
			}
			
			if (breedItem != null) {
				if (firstFishinLab != null && secondFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
					secondFishinLab.setImageBitmap(null);
				}

				if (eggImage != null) {
					eggImage.setImageBitmap(getbitmap("breed_egg"));
				}

				if (breedBtn != null && speedupSaleView != null) {
					breedBtn.setTag("speed");
					speedupSaleView.setVisibility(isSpeedUpOnSale() ? View.VISIBLE
							: View.GONE);

					breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
					breedBtn.setText(GapiConfig.getInstance().getMsgById(
							"speed_up"));
					breedBtn.setTextSize(13f);
					breedBtn.setTextColor(Color.WHITE);
				}

				// The countdown text is updated only while time remains.
				long difference = 0;
				if ((GameTimeUtil.getInstance().getCurrentTime() - breedingTanks
						.get(currentTank).getTime()) < timeBetweenBreed) {
					difference = (GameTimeUtil.getInstance().getCurrentTime() - breedingTanks
							.get(currentTank).getTime());
					difference = timeBetweenBreed - difference;
					if (remainingTimeText != null) {
						remainingTimeText.setVisibility(View.VISIBLE);
						remainingTimeText.setText(""
								+ TapFishUtil
										.formatTimeIntoHHMMSSForBreed(difference));
					}
				}

				if (breededFishText != null) {
					breededFishText.setText("" + breedItem.getName());
				}

				if (eggImage != null) {
					eggImage.setVisibility(View.VISIBLE);
				}
			} else {
				if (firstFishinLab != null && secondFishinLab != null) {
					firstFishinLab.setImageBitmap(null);
					secondFishinLab.setImageBitmap(null);
				}
				if (breedBtn != null) {
					breedBtn.setVisibility(View.INVISIBLE);
					breedBtn.setTag("breed");
				}
			}
		}
	}

	public int getFishStoreId() {
		return 5;
	}

	/**
	 * Pulses the heart with two scale animations of 5000 ms each, one from 0.5 to 1.5 and one from
	 * 1.5 to 0.5, in a fresh AnimationSet that replaces the field. Any existing heart animation is
	 * cleared first. With 0 both repeat without end (repeat count -1) and heartAnimationListener
	 * is attached. With any other value each repeats once and the set's repeat count is
	 * hearttimes.
	 */
	public void playHeartAnimation(int hearttimes) {

		if (heartImage != null) {
			heartImage.clearAnimation();
			heartImage.setAnimation(null);
		}

		animation1 = null;
		animation2 = null;

		if (heartImage != null)
			heartImage.setVisibility(View.VISIBLE);
		animation1 = new ScaleAnimation(0.5F, 1.5F, 0.5F, 1.5F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		animation1.setDuration(5000);
		animation2 = new ScaleAnimation(1.5F, 0.5F, 1.5F, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		animation2.setDuration(5000);
		animationSet = new AnimationSet(true);
		if (hearttimes == 0) {
			// Endless pulsing while the bred fish is downloading
			if (animation1 != null && animation2 != null && animationSet != null) {
				animation1.setRepeatMode(Animation.RESTART);
				animation1.setRepeatCount(-1);
				animation2.setRepeatMode(Animation.RESTART);
				animation2.setRepeatCount(-1);
				animationSet.setAnimationListener(heartAnimationListener);
			}
		} else {
			if (animation1 != null && animation2 != null && animationSet != null) {
				animation1.setRepeatCount(1);
				animation2.setRepeatCount(1);
				animationSet.reset();
				animationSet.setRepeatCount(hearttimes);
			}
		}

		if (animationSet != null && heartImage != null) {
			animationSet.addAnimation(animation1);
			animationSet.addAnimation(animation2);
			heartImage.startAnimation(animationSet);
		}
	}

	/**
	 * Lets the next getInstance call build a fresh instance.
	 */
	public static void onDestory() {
		breedManager = null;
	}

	/**
	 * Reads the sale flag from the config response. An exception there is logged and treated as no
	 * sale.
	 */
	private boolean isSpeedUpOnSale() {
		boolean isSale = false;
		try {
			isSale = GapiConfig.getInstance().responseObject.isBreedSpeedUpOnSale();
		} catch (Exception e) {
			GapiLog.e("isSpeedUpOnSale(BreedLabTab)", e);
		}

		return isSale;
	}

	/**
	 * Returns the config's actual price, or 12 when reading it throws.
	 */
	private int getSpeedUpActualPrice() {
		int price = 12;
		try {
			price = GapiConfig.getInstance().responseObject.getBreedSpeedUpActualPrice();
		} catch (Exception e) {
			GapiLog.e("getSpeedUpActualPrice(BreedLabTab)", e);
		}

		return price;
	}

	/**
	 * Returns the config's sale price, or 12 when reading it throws.
	 */
	private int getSpeedUpSalePrice() {
		int price = 12;
		try {
			price = GapiConfig.getInstance().responseObject.getBreedSpeedUpSalePrice();
		} catch (Exception e) {
			GapiLog.e("getSpeedUpSalePrice(BreedLabTab)", e);
		}

		return price;
	}

	@Override
	public void onClose() {
	}
	
    /**
     * Logs a festival breeding action with the parents given as "parentX-parentY".
     */
    private void logFlurryEventBreedingFestivalBreedParentFish(StoreVirtualItem vi) {
    	String eventId = EventManager.getInstance().getEventData().getId();
		String eventName = EventManager.getInstance().getEventData().getEventName();
		String action = vi.getParentX() + "-" + vi.getParentY();
		String actionInfo = "Festival Breeding Action Breeding Two Parents";
		if(eventId != null && eventName != null && action != null)
			FlurryHandler.logFlurryEventFestivalBreedingAction(eventId, eventName, action, actionInfo);
	}
    
    /**
     * Logs a festival speed-up, passing the bucks charged as a string.
     */
    private void logFlurryEventFestivalBreedingSpeedUp(int finalCount, String objectId, String objectName) {
    	String count = "" + finalCount;
    	String eventId = EventManager.getInstance().getEventData().getId();
		String eventName = EventManager.getInstance().getEventData().getEventName();
		if(eventId != null && eventName != null)
			FlurryHandler.logFlurryF1BreedingEventSpeedUpBreeding(eventId, eventName, count, objectId, objectName);
	}
}
