/*
 * Runs the mystery-breeding tab as a singleton that inflates one layout, binds its buttons to
 * listener fields and moves each cage through the statuses the code sets: 701 once bought, 702
 * with one parent picked, 703 with two, 704 while the offspring timer runs, 705 once it may be
 * moved, then back to 701. show() loads the cages and the breedable fish, the arrow listeners
 * change currentTank and redraw through refreshList and showCage, and two list slots page through
 * filterdBreedAbleFishDBs two at a time. Breed, speed-up and move-to-tank share state through
 * fields such as currentTank, breedItem and the static timeBetweenBreed and priceToDeduct.
 */
package com.zaldano.dreamfishseasons.popup.breed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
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
import com.dalrinor.gapi.event.EventHandler;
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
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BreedManager;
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
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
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
import java.util.List;

/**
 * Only one instance is kept, in breedManager. The DialogNotificationListener callbacks this class
 * implements are empty; each dialog it opens is given one of the listener fields below instead.
 */
public class BreedMysteryLabTab implements DialogNotificationListener {

	/**
	 * Log tag passed to GapiLog when a listener or helper catches an exception.
	 */
	private final static String tag = "MysteryBreedManager";
    /**
     * Built on the first getInstance call and reused after that, so a StoreModel passed to later
     * calls has no effect until onDestory sets this back to null.
     */
    private static BreedMysteryLabTab breedManager = null;
    /**
     * Breeding duration of the pair last examined, from TapFishUtil.getFishBreedingTime over both
     * parents' getTimeToBreed. It is written by the breed click, show, displayBreededFishInTank
     * and displayEgg, and read by the remaining-time text and the speed-up price, which divides
     * the time left by 60 and treats the result as minutes. Being static and shared by all cages,
     * it keeps its last value when a cage's parents cannot be resolved.
     */
    public static long timeBetweenBreed = 0;
    /**
     * Bucks charged for a speed-up. The speed click computes it (never below 1) before the
     * confirmation dialog opens; breedSpeedupListener.onDismiss deducts it once OK was pressed.
     */
    public static int priceToDeduct = 0;

    /**
     * Root of the inflated breedmystery layout; getBreedView returns it for the caller to place on
     * screen.
     */
    private View view = null;
    private Dialog breedDialog = null;
    private LinearLayout.LayoutParams layoutParams = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Multi-purpose action button. Its tag string selects the branch in breedClickListener and in
     * the download callbacks: "breed" with two parents, "speed" while the timer runs,
     * "movetoaviary" when the offspring is ready, and "test" while a step is pending, which
     * matches no branch so repeated taps do nothing.
     */
    private Button breedBtn = null;
    private Button cancelBtn = null;
    /**
     * Cage navigation buttons. Their enabled state is kept in step with currentTank: left is
     * disabled at index 0 and right at the last cage.
     */
    private Button rightArrowImage = null;
    private Button leftArrowImage = null;
    
    private Button buyBtn = null;
    
    /**
     * Page the breedable-fish list back or forward by one pair of slots.
     */
    private Button upArrowImage = null;
    private Button downArrowImage = null;
    /**
     * Each info button carries, as its tag, the StoreVirtualItem shown in the matching list slot;
     * showBreedItemOne and showBreedItemTwo set that tag.
     */
    private Button info1Btn = null;
    private Button info2Btn = null;
    /**
     * Buy button shown in place of the list when no breedable fish exist; its click handler opens
     * the fish-egg store.
     */
    private Button fishMenuButton = null;
    private TextView cageNoText = null;
    private TextView fishNameNew = null;
    
    private TextView remainingTimeText = null;
    private TextView noBreedableText = null;
    private TextView buyText = null;
    /**
     * Shows "? ? ?" while an offspring hatches, the offspring's name once it is ready, and the
     * sale price of a locked cage on sale.
     */
    private TextView breededFishText = null;

    private TextView breedItemOneName = null;
    private TextView breedItemTwoName = null;
    /**
     * The first parent the user picks is drawn rotated in secondFishinLab and the second parent
     * unrotated in firstFishinLab, so the pair faces each other.
     */
    private ImageView firstFishinLab = null;
    private ImageView secondFishinLab = null;
    /**
     * The two list slots. Clicking either goes to breedAbleFishClickListener, which reads the
     * StoreVirtualItem from the view's tag.
     */
    private ImageView breedItemOneImage = null;
    private ImageView breedItemTwoImage = null;
    private ImageView newTankImageView = null;
    private ImageView saleTankImageView = null;
    /**
     * Shows the generic egg while the timer runs and the offspring's own image once it is ready.
     */
    private ImageView eggImage = null;
    private ImageView cageImage = null;
    /**
     * Heart that pulses while the offspring download runs; playHeartAnimation shows it and
     * stopAnimation hides it.
     */
    private ImageView heartImage = null;
    private ImageView speedupSaleView = null;

    /**
     * Rebuilt on every playHeartAnimation call, so nothing is carried over from one run to the
     * next.
     */
    private Animation animation1 = null;
    private Animation animation2 = null;
    private AnimationSet animationSet = null;

    /**
     * Index into breedingTanks of the cage on screen. Several places treat it as equal to the
     * cage's getObjId() - 1, which is how callbacks tell whether the cage they belong to is still
     * displayed.
     */
    private int currentTank = 0;
    /**
     * Index in filterdBreedAbleFishDBs of the fish shown in slot one; slot two shows the entry at
     * currentBreedItem + 1.
     */
    private int currentBreedItem = 0;
    /**
     * Paint flags of buyText as first inflated, captured before any strike-through is added, so a
     * cage not on sale can restore plain text.
     */
    private int buytextFlags = 0;
    private boolean successDownload = false;
    /**
     * Set by onDownloadingStart and cleared at the end of onSuccess. It tells onSuccess whether
     * resources were actually fetched or were already on disk, which decides how the egg is
     * revealed.
     */
    private boolean downloadStarted = false;
    /**
     * Bitmaps built outside the texture cache for the two slots. They are kept so clear() and
     * onCancelListener can unregister them from TextureManager; cached bitmaps are never stored
     * here.
     */
    private Bitmap breedItem1Bitmap = null;
    private Bitmap breedItem2Bitmap = null;
    /**
     * Offspring of the current pairing. The breed click, show, showCage, the speed-up dialog and
     * displayBreededFishInTank overwrite it, and the download, move-to-tank and clearBreedTank
     * read it, so it reflects whichever cage last set it.
     */
    private StoreVirtualItem breedItem = null;

    /**
     * Cage records reloaded by show() from populateAllMysteryCages. Fish picks and status changes
     * are made on these objects; only some steps also write them back through
     * updateMysteryBreedTank.
     */
    private ArrayList<BreedingTank> breedingTanks = null;
    /**
     * Store items of category "1", sorted by their natural order in the constructor. A cage's
     * price and sale state come from the entry at getObjId() - 1.
     */
    private ArrayList<StoreItemModel> storeBreedingTanks = null;
    /**
     * Every breedable fish after restricted event breeds are removed. show() replaces it with the
     * very list it assigns to filterdBreedAbleFishDBs, so the two fields share one list until
     * refreshFishList assigns a new one.
     */
    private ArrayList<FishDB> allLimitedBreedAbleFishDBs = new ArrayList<FishDB>(25);
    /**
     * The list the two slots page through. refreshFishList narrows it to valid partners of the
     * first parent; refreshList sets it back to the full list.
     */
    private ArrayList<FishDB> filterdBreedAbleFishDBs = null;

    /**
     * Empties both parent views and both list slots, unregisters the two non-cached slot bitmaps
     * and nulls them, leaving slot paging at the start. clear() performs the same steps.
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
     * Shows a dialog listing the fish the tagged fish can be bred with, taken from the full
     * breedable list.
     */
    View.OnClickListener infoOneClickListener = new View.OnClickListener() {
        DialogManager manager = null;
        @Override
        public void onClick(final View v) {
            // filterdBreedAbleFishDBs points at the full list while the partners are gathered and
            // is set back to the saved list once the dialog has been shown.
            final ArrayList<FishDB> backup = filterdBreedAbleFishDBs;
            filterdBreedAbleFishDBs = allLimitedBreedAbleFishDBs;
            StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();
            if (allLimitedBreedAbleFishDBs != null) {
                int[] list;
                // getAll = true asks for every partner on record rather than only those the user
                // owns, matching how refreshFishList passes false.
                list = getMysterBreedsWithParent(allLimitedBreedAbleFishDBs, virtualItem.getVirtualItemId(), true);
                String header = virtualItem.getName() + " can be bred with \n";
                String values = "";
                int counter = 0;
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        StoreVirtualItem vi = TapFishUtil.getFishVirtualItemByID((short) list[i]);
                        // Only partners whose items resolve and are limited-breedable are listed.
                        // The counter advances only on a match, so numbering has no gaps: for ids
                        // {12, 40, 7} where 40 is not limited, the text is "1. <name of 12>" then
                        // "2. <name of 7>".
                        if (vi != null && vi.isLimitedBreedable()) {
                            values += ++counter + ". " + vi.getName() + "\n";
                        }
                    }
                }
                // When nothing matched, the header is replaced and values stays empty, so the
                // dialog shows only the no-breedable line.
                if (values.equals("")) {
                    header = "No Mystery breedable found.";
                }
                // The button stays unclickable until one of the dialog callbacks re-enables it,
                // which keeps repeated taps from stacking dialogs.
                v.setClickable(false);
                manager = DialogManager.getInstance();
                manager.show(header + values, "", "Ok", "", true, false, new DialogNotificationListener() {
                    @Override
                    public void onOk() {
                        if (manager != null)
                            manager.hide();
                        v.setClickable(true);
                    }

                    @Override
                    public void onDismiss() {
                        v.setClickable(true);
                    }

                    @Override
                    public void onCancel() {
                        if (manager != null)
                            manager.hide();
                        v.setClickable(true);
                    }

                    @Override
                    public void onClose() {
                    }
                });
                // Restores the list that was in use before the click, so a narrowed partner list
                // survives opening the info dialog.
                filterdBreedAbleFishDBs = backup;
                // Applied after show() so it reaches the message view of the dialog just opened;
                // the list reads better left-aligned than centred.
                if (manager != null && manager.message != null)
                    manager.message.setGravity(Gravity.LEFT);
            }
        }
    };

    /**
     * Same behaviour as infoOneClickListener, for the button beside slot two; the item comes from
     * that button's tag.
     */
    View.OnClickListener infoTwoClickListener = new View.OnClickListener() {
        DialogManager manager = null;
        @Override
        public void onClick(final View v) {
            final ArrayList<FishDB> backup = filterdBreedAbleFishDBs;
            filterdBreedAbleFishDBs = allLimitedBreedAbleFishDBs;
            StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();
            if (allLimitedBreedAbleFishDBs != null) {
                int[] list;
                list = getMysterBreedsWithParent(allLimitedBreedAbleFishDBs, virtualItem.getVirtualItemId(), true);
                String header = virtualItem.getName() + " can be bred with \n";
                String values = "";
                int counter = 0;
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        StoreVirtualItem vi = TapFishUtil.getFishVirtualItemByID((short) list[i]);
                        if (vi != null && vi.isLimitedBreedable()) {
                            values += ++counter + ". " + vi.getName() + "\n";
                        }
                    }
                }
                if (values.equals("")) {
                    header = "No Mystery breedable found.";
                }
                v.setClickable(false);
                manager = DialogManager.getInstance();
                manager.show(header + values, "", "Ok", "", true, false, new DialogNotificationListener() {
                    @Override
                    public void onOk() {
                        if (manager != null)
                            manager.hide();
                        v.setClickable(true);
                    }

                    @Override
                    public void onDismiss() {
                        v.setClickable(true);
                    }

                    @Override
                    public void onCancel() {
                        if (manager != null)
                            manager.hide();
                        v.setClickable(true);
                    }

                    @Override
                    public void onClose() {
                    }
                });
                filterdBreedAbleFishDBs = backup;
                if (manager != null && manager.message != null)
                    manager.message.setGravity(Gravity.LEFT);
            }
        }
    };

    /**
     * Attached only to the endlessly repeating heart set built by playHeartAnimation(0); it shows
     * the heart and keeps the breed button disabled from the first frame.
     */
    Animation.AnimationListener heartAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (heartImage != null)
                heartImage.setVisibility(View.VISIBLE);
            if (breedBtn != null)
                breedBtn.setEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    /**
     * Moves the list one page (two fish) toward the start.
     */
    View.OnClickListener upArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            upArrowClick(2);
        }
    };

    /**
     * Moves the list one page (two fish) toward the end.
     */
    View.OnClickListener downArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            downArrowClick(2);
        }
    };

    /**
     * Picks parents from the list slots: the first tap stores fish one, the second stores fish
     * two, and taps after both are set do nothing. The picks live only in the in-memory
     * BreedingTank; nothing is written to the database here.
     */
    View.OnClickListener breedAbleFishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BreedingTank breedCurrentTank = breedingTanks.get(currentTank);
            // A locked cage ignores taps on the list.
            if (breedCurrentTank.getAviaryStatus() != FishGameConstants.MYSTERY_BREED_TANK_LOCKED) {
                if (breedCurrentTank.getFish1Id() == 0 && breedCurrentTank.getFish2Id() == 0) {
                    StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();
                    if (secondFishinLab != null)
                        secondFishinLab.setVisibility(View.VISIBLE);
                    if (virtualItem.isLocal()) {
                        if (secondFishinLab != null)
                            secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                    } else {
                        if (secondFishinLab != null)
                            secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                    }

                    // Parents are stored by visible id, the key later passed to the mystery breed
                    // table lookup in breedClickListener.
                    breedCurrentTank.setFish1Id(virtualItem.getVisible_id());
                    breedCurrentTank.setFish1Item(virtualItem);
                    if (cancelBtn != null)
                        cancelBtn.setVisibility(View.VISIBLE);
                    // 702 marks that one parent is chosen; refreshList and showCage use it to
                    // re-narrow the list and redraw the parent.
                    breedCurrentTank.setAviaryStatus(702);
                    // Narrows the list to fish that can breed with the chosen parent; getAll =
                    // false restricts the lookup, unlike the info dialogs.
                    int[] list = getMysterBreedsWithParent(allLimitedBreedAbleFishDBs, virtualItem.getVirtualItemId(), false);
                    refreshFishList(list);
                } else if (breedCurrentTank.getFish1Id() != 0 && breedCurrentTank.getFish2Id() == 0) {
                    StoreVirtualItem virtualItem = (StoreVirtualItem) v.getTag();
                    // A fish cannot be paired with its own species: tapping the same visible id as
                    // fish one changes nothing.
                    if (breedCurrentTank.getFish1Id() != virtualItem.getVisible_id()) {
                        if (firstFishinLab != null) {
                            firstFishinLab.setVisibility(View.VISIBLE);
                            firstFishinLab.setImageBitmap(getbitmap(virtualItem, "1"));
                        }
                        breedCurrentTank.setFish2Id(virtualItem.getVisible_id());
                        breedCurrentTank.setFish2Item(virtualItem);

                        if (breedBtn != null) {
                            breedBtn.setVisibility(View.VISIBLE);
                            breedBtn.setTag("breed");
                            breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                            breedBtn.setText(GapiConfig.getInstance().getMsgById("breed"));
                            breedBtn.setTextSize(13.0f);
                            breedBtn.setTextColor(Color.WHITE);
                        }
                        // 703 marks a full pair; the list is cleared because no further pick is
                        // possible until the cage is reset.
                        breedCurrentTank.setAviaryStatus(703);
                        clearFishList();
                    }
                }
            }
        }
    };

    /**
     * Unlocks the cage on screen by charging its store price, bucks first and coins only when the
     * bucks price is zero. When both prices are zero nothing happens.
     */
    View.OnClickListener buyBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BreedingTank breedCurrentTank = breedingTanks.get(currentTank);
            // Cage getObjId() is 1-based while the sorted store list is 0-based, so cage 1 is
            // priced by entry 0.
            StoreVirtualItem virtualItem = (StoreVirtualItem) storeBreedingTanks.get(breedCurrentTank.getObjId() - 1);
            if (virtualItem.getBucks() > 0.0f) {
                if (UserManager.getInstance().isEnoughBucks((int) virtualItem.getBucks())) {
                	// Players above level 40 also gain XP equal to the bucks price, before the
                	// bucks are taken.
                	if (UserManager.getInstance().level > 40)
                		UserManager.getInstance().updateGameXps((int)virtualItem.getBucks());
                    FlurryHandler.logFlurryEventBuyItem("FLURRY_EVENT_BUY_MysteryTank", virtualItem.visible_id, virtualItem.getName(), virtualItem.getBucks() + "");
                    // The update takes a signed amount, so the price is negated to deduct it.
                    UserManager.getInstance().updateGameBucks(-(int) (virtualItem.getBucks()));

                    // 701 marks an unlocked, empty cage; the cage image switches from the locked
                    // art to the open tank.
                    breedCurrentTank.setAviaryStatus(701);
                    if (buyBtn != null)
                        buyBtn.setVisibility(View.INVISIBLE);
                    if (cageImage != null)
                        cageImage.setImageBitmap(getbitmap("mysterytank"));
                    if (buyText != null)
                        buyText.setVisibility(View.GONE);
                    // Persists the unlock and the user record together so the change survives a
                    // restart.
                    TapFishDataHelper.getInstance().setMysteryCageUnlockedAndUpdateUser(breedCurrentTank.getObjId(), breedCurrentTank);
                    if (breededFishText != null)
                        breededFishText.setText("");
                    if (saleTankImageView != null)
                        saleTankImageView.setVisibility(View.GONE);
                    if (newTankImageView != null)
                        newTankImageView.setVisibility(View.GONE);
                    GVSEventLogHandler.logUserMysteryBreedingTankCount();
                } else {
                    // true selects the bucks variant of the shortage dialog; the coin branch below
                    // passes false.
                    TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
                }
            } else if (virtualItem.getCoins() > 0.0f) {
                if (UserManager.getInstance().isEnoughCoins((int) virtualItem.getCoins())) {
                    UserManager.getInstance().updateGameCoins(-(int) virtualItem.getCoins());

                    breedCurrentTank.setAviaryStatus(701);

                    if (buyBtn != null)
                        buyBtn.setVisibility(View.INVISIBLE);
                    if (cageImage != null)
                        cageImage.setImageBitmap(getbitmap("mysterytank"));
                    if (buyText != null)
                        buyText.setVisibility(View.GONE);
                    TapFishDataHelper.getInstance().setMysteryCageUnlockedAndUpdateUser(breedCurrentTank.getObjId(), breedCurrentTank);
                    if (breededFishText != null)
                        breededFishText.setText("");
                    if (saleTankImageView != null)
                        saleTankImageView.setVisibility(View.GONE);
                    if (newTankImageView != null)
                        newTankImageView.setVisibility(View.GONE);
                    GVSEventLogHandler.logUserMysteryBreedingTankCount();
                } else {
                    TapFishUtil.showNoCurrencyDialog(false, notEnoughCurrency);
                }
            }
        }
    };

    /**
     * Offers to reset the cage on screen. While its offspring download runs the tap is ignored;
     * otherwise every control is disabled until the confirmation dialog answers through
     * pointerClick2.
     */
    View.OnClickListener cancelBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BreedingTank breedCurrentTank = breedingTanks.get(currentTank);
            if(!breedCurrentTank.isDownloadInProgress()) {
                if (cancelBtn != null)
                    cancelBtn.setEnabled(false);
                if (leftArrowImage != null)
                    leftArrowImage.setEnabled(false);
                if (rightArrowImage != null)
                    rightArrowImage.setEnabled(false);
                if (breedBtn != null)
                    breedBtn.setEnabled(false);
                DialogManager.getInstance().show(
                        GapiConfig.getInstance().getMsgById("breeding_popup_reset_tank"), null, null, null, true, true,
                        pointerClick2);
            }
        }
    };

    /**
     * Shortage-dialog handler for the cage purchase. OK closes the whole breeding lab, presumably
     * so the user can get currency; closing the dialog resets the cage and restores the controls.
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
            // The current cage is reset on close, dropping any parents picked before the shortage
            // dialog appeared.
            clearBreedTank();
            cancelBtn.setEnabled(true);
            BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
            if (!breedCurrenttank.isDownloadInProgress())
                if (breedBtn != null)
                    breedBtn.setEnabled(true);
            if (leftArrowImage != null) {
                // Arrow state is rebuilt from currentTank: left off on the first cage, right off
                // on the last.
                if (currentTank == 0) {
                    leftArrowImage.setEnabled(false);
                } else {
                    leftArrowImage.setEnabled(true);
                }
            }
            if (rightArrowImage != null) {
                if (currentTank == storeBreedingTanks.size() - 1) {
                    rightArrowImage.setEnabled(false);
                } else {
                    rightArrowImage.setEnabled(true);
                }
            }
        }
    };
    /**
     * Handles the reset confirmation opened by cancelBtnClickListener. OK clears the cage and
     * reloads the full list; dismissal re-enables what the cancel click disabled.
     */
    DialogNotification pointerClick2 = new DialogNotification() {

        @Override
        public void onOk() {
            if (breededFishText != null)
                breededFishText.setText("");
            // clearBreedTank must run before refreshList, because refreshList reads the cage
            // status and would re-narrow the list if it were still 702.
            clearBreedTank();
            refreshList();
  		  // The cage no longer hatches anything, so the scheduled mystery-breed notification is
  		  // reset.
  		  TFNotificationManager.getInstance().resetMystryBreedPushNotification();
        }

        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onDismiss() {
            // Runs however the dialog closes and re-enables the controls cancelBtnClickListener
            // disabled; breed stays disabled while a download runs.
            if (cancelBtn != null)
                cancelBtn.setEnabled(true);
            BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
            if (!breedCurrenttank.isDownloadInProgress())
                if (breedBtn != null)
                    breedBtn.setEnabled(true);
            if (leftArrowImage != null) {
                if (currentTank == 0) {
                    leftArrowImage.setEnabled(false);
                } else {
                    leftArrowImage.setEnabled(true);
                }
            }
            if (rightArrowImage != null) {
                if (currentTank == storeBreedingTanks.size() - 1) {
                    rightArrowImage.setEnabled(false);
                } else {
                    rightArrowImage.setEnabled(true);
                }
            }
        }
    };

    /**
     *  Handles the breed, speed up and move-to-tank actions depending on the button tag.
     */

    View.OnClickListener breedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Any exception in the three branches, such as a button without a tag, is logged and
            // the tap has no further effect.
            try {
                final BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
                // While this cage's offspring is downloading, the button does nothing, so the same
                // pairing cannot start a second download.
                if(!breedCurrenttank.isDownloadInProgress()) {
                    if (v.getTag().equals("breed")) {
                    	BreedManager.getInstance().setButtonClicked(true);

                        // The breeding time is set only when both parent items are known;
                        // otherwise the previous value of the static stays in use.
                        if (breedCurrenttank.getFish1Item() != null && breedCurrenttank.getFish2Item() != null) {
                            int time1 = breedCurrenttank.getFish1Item().getTimeToBreed();
                            int time2 = breedCurrenttank.getFish2Item().getTimeToBreed();
                            timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
                        }

                        // The pair's visible ids, as strings, key the mystery breed table. A pair
                        // with no entry gets an information dialog and the cage stays at 703.
                        breedItem = TapFishUtil.getFromMysteryBreedTable(Short.toString(breedCurrenttank.getFish1Id()), Short.toString(breedCurrenttank.getFish2Id()));

                        if(breedItem != null) {
                            // An offspring that is not local goes through downloadBreededFish,
                            // whose success callback sets status 704 and starts the timer. Cage
                            // arrows stay disabled until that callback or onFail re-enables them.
                            if (!breedItem.isLocal()) {
                            	enableTankChange(false);
            					// Both arguments are indexes into breedingTanks: the folklore
            					// activity passes the displayed index, the main game the cage's
            					// objId - 1.
            					if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
            						downloadBreededFish(currentTank);
            					else
            						downloadBreededFish(breedCurrenttank.getObjId() - 1);
            					FlurryHandler.logFlurryEventBreedFish(breedItem.visible_id, breedItem.getName());
            				} else
                                playHeartAnimation(0);
                        } else {
                            DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("breeding_popup_info_1"), null, null, null, true, false, cantbread);
                        }
                    } else if (v.getTag().equals("speed")) {
                        // Marks the button busy and locks navigation while the price is worked out
                        // and confirmed; every path below either opens the confirmation or
                        // restores the "speed" tag.
                        breedBtn.setTag("test");
                        breedBtn.setEnabled(false);
                        rightArrowImage.setEnabled(false);
            			leftArrowImage.setEnabled(false);

                        // Rate in bucks per minute from the server's custom attributes; a missing
                        // key makes trim() throw, which the catch above logs.
                        String speedUpRate = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("speedupPricePerMinute");

                        float pricePerMinute = TapFishUtil.parseFloat(speedUpRate.trim());

                        // Worked example: timeBetweenBreed 3600, started 600 ago, rate 0.2 gives
                        // (3600 - 600) / 60 = 50 minutes and ceil(50 * 0.2) = 10 bucks. The long
                        // division truncates, so with 59 left the minutes are 0 and the price
                        // comes out 0.
                        long timeDiff = GameTimeUtil.getInstance().getCurrentTime() - breedingTanks.get(currentTank).getTime();

                        long timeInMinutes = (timeBetweenBreed - timeDiff) / 60;
                        int bucksToDeduct = (int) (Math.ceil(timeInMinutes * pricePerMinute));

                        // A zero or negative price, from truncation or from an overdue timer, is
                        // raised to the 1-buck minimum.
                        if (bucksToDeduct <= 0)
                            bucksToDeduct = 1;

                        priceToDeduct = bucksToDeduct;
                        // With enough bucks, a confirmation opens and
                        // breedSpeedupListener.onDismiss finishes the speed-up; the bucks are not
                        // taken here.
                        if (UserManager.getInstance().isEnoughBucks(priceToDeduct)) {
                        	BreedManager.getInstance().setButtonClicked(true);
                            DialogManager.getInstance().show("Speedup now for " + priceToDeduct + " Fish Bucks!", null, null, null, true, true, breedSpeedupListener);
                        } else {
                            TapFishUtil.showNoCurrencyDialog(true, costNoBucks);
                            breedBtn.setEnabled(true);
                            // Without enough bucks the shortage dialog opens and the button and
                            // arrows return to their state before the tap.
                            if(currentTank + 1 < breedingTanks.size())
                            	rightArrowImage.setEnabled(true);
                        	if(currentTank > 0)
                        		leftArrowImage.setEnabled(true);
                            breedBtn.setTag("speed");
                        }
                    } else if (v.getTag().equals("movetoaviary")) {
                        // All four images ("1", "2", "3", "selected") must exist before the fish
                        // can enter a tank; if any is missing the user is offered a fresh download
                        // of breedItem for the displayed cage.
                        if (!TextureManager.getInstance().isAllBitmapsExists(breedItem, "1", "2", "3", "selected")) {
                            DialogManager.getInstance().show("Images for this Item are missing, Please Download Again!", "Downloading Error", "Download", null, true, false, new DialogNotificationListener() {
                                @Override
                                public void onOk() {
                                    DialogManager.getInstance().onDestroy();
                                    downloadBreededFish(currentTank);
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                        } else {
                            // Places the offspring; addBreededFish resets the cage only once the
                            // fish has been put into the tank or the inventory.
                            addBreededFish(breedCurrenttank);

                        }
                    }
                }
            } catch (Exception e) {
                GapiLog.e(tag, e);
            }
        }
    };

    /**
     * Closes the no-mystery-breed dialog; the cage and its parents are left as they were.
     */
    DialogNotification cantbread = new DialogNotification() {

        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };

    /**
     * OK and cancel only hide the confirmation; the speed-up itself runs in onDismiss, which fires
     * in both cases and checks isOkPressed.
     */
    DialogNotification breedSpeedupListener = new DialogNotification() {

        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onDismiss() {
        	// Clears the flag the speed click set, whichever way the dialog closed.
        	BreedManager.getInstance().setButtonClicked(false);
            if (DialogManager.getInstance().isOkPressed) {
                BreedingTank breedDB = breedingTanks.get(currentTank);
                if (isSpeedUpOnSale())
                    getSpeedUpSalePrice();
                else
                    getSpeedUpActualPrice();
                // Takes priceToDeduct, the value computed when the speed-up was tapped.
                UserManager.getInstance().updateGameBucks(-priceToDeduct);
                if (firstFishinLab != null && secondFishinLab != null) {
                    firstFishinLab.setImageBitmap(null);
                    secondFishinLab.setImageBitmap(null);
                }

                if (eggImage != null)
                    eggImage.setBackgroundResource(0);

                // The offspring is reread from the fish3Id the download step stored; a cage
                // without a matching entry leaves here before any status change.
                breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
                if (breedItem == null)
                    return;
                if (breedItem.isLocal()) {
                    if (eggImage != null)
                        eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                } else {
                    // Remote items without a local path get one from the store info before their
                    // bitmap is loaded.
                    if ("".equals(breedItem.getPath()))
                        breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                    if (eggImage != null)
                        eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                }
                if (breedBtn != null)
                    breedBtn.setTag("movetoaviary");
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(View.GONE);
                if (breededFishText != null)
                    breededFishText.setText("" + breedItem.getName());
                if (breedBtn != null) {
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
                    breedBtn.setTextSize(13.0f);
                    breedBtn.setTextColor(Color.WHITE);
                }
                // 705 marks the offspring as ready to move; it is persisted so the cage reopens in
                // that state.
                breedDB.setAviaryStatus(705);
                TapFishDataHelper.getInstance().updateMysteryBreedTank(breedDB.getObjId(), breedDB);
                if (remainingTimeText != null)
                    remainingTimeText.setText("");                

                // Each pair and offspring is recorded once. The trophy check runs before the
                // insert because it adds 1 to the stored count, and both parent orders are
                // inserted so a lookup works whichever parent comes first.
                if (!TapFishDataHelper.getInstance().getMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId())) {
                    checkForCompleteTrophy(breedDB.getFish1Id(), breedDB.getFish2Id());
                    TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
                    TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish2Id(), breedDB.getFish1Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
                }

                UserManager.getInstance().updateUser();
    		    TFNotificationManager.getInstance().resetMystryBreedPushNotification();
    		    
                TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBreedSpeedup, null);
                
                // The extra analytics event is sent only when the current context is the folklore
                // activity.
                if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
                	FlurryHandler.logFlurryEventF7Action("4", "speedup_breed");

                // The festival speed-up event is logged only when a breeding event is running and
                // both parents belong to it.
                if(TFBreedingEventHandler.getInstance().isAnyEventAvailable()) {
                	if(TFBreedingEventHandler.getInstance().isEventAvailableWithVItem(null)) {
                    	if(TFBreedingEventHandler.getInstance().ifBothEventFish(breedDB.getFish1Id(), breedDB.getFish2Id())) {
                    		String eventId = TFBreedingEventHandler.getInstance().getCurrentEventItem().getObjectId();
                    		String eventName = TFBreedingEventHandler.getInstance().getCurrentEventItem().getEventName();
                    		if(eventId != null && eventName != null)
                    			FlurryHandler.logFlurryEventFestivalMysterySpeedUp(eventId, eventName);
                    	}
                	}
                }
                
                FlurryHandler.logFlurryEventBreedingSpeedup(priceToDeduct);
                
            } else {
                // The user declined, so the button returns to speed-up mode and the sale badge is
                // redrawn from the current config.
                if (breedBtn != null)
                    breedBtn.setTag("speed");
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(isSpeedUpOnSale() ? View.VISIBLE : View.GONE);
            }
            // Restores what the speed click disabled: breed on, arrows per currentTank bounds.
            if (breedBtn != null)
                breedBtn.setEnabled(true);
            if (currentTank == storeBreedingTanks.size() - 1) {
                if (rightArrowImage != null)
                    rightArrowImage.setEnabled(false);
            } else
                if (rightArrowImage != null)
                    rightArrowImage.setEnabled(true);

            if (currentTank == 0) {
                if (leftArrowImage != null)
                    leftArrowImage.setEnabled(false);
            } else
                if (leftArrowImage != null)
                    leftArrowImage.setEnabled(true);
        }
    };

    /**
     * Closes the trophy-unlocked dialog opened by checkForCompleteTrophy.
     */
    DialogNotification trophyTrophyNotification = new DialogNotification() {

        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };

    /**
     * Shortage-dialog handler for speed-up. OK closes the breeding lab; closing re-enables the
     * breed button and the arrows that are within bounds.
     */
    DialogNotificationListener costNoBucks = new DialogNotificationListener() {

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
            if(breedBtn != null)
				breedBtn.setEnabled(true);
			if (rightArrowImage != null) {
				if (currentTank == storeBreedingTanks.size() - 1) {
					rightArrowImage.setEnabled(false);
				} else	rightArrowImage.setEnabled(true);
			}

			if (leftArrowImage != null) {
				if (currentTank == 0) {
					leftArrowImage.setEnabled(false);
				} else
					leftArrowImage.setEnabled(true);
			}
        }
    };

    /**
     * Moves to the next cage, stopping the heart first so an animation started for one cage does
     * not stay on the next.
     */
    View.OnClickListener rightArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopAnimation();
            currentTank += 1;
            // The index is clamped to the last cage. Example with 3 cages: from index 1 it becomes
            // 2, which equals size - 1, so right is disabled and left enabled.
            if (currentTank >= breedingTanks.size() - 1) {
                currentTank = breedingTanks.size() - 1;
                if (rightArrowImage != null)
                    rightArrowImage.setEnabled(false);
                if (leftArrowImage != null && currentTank > 0)
                    leftArrowImage.setEnabled(true);
            } else {
            	if (rightArrowImage != null)
                    rightArrowImage.setEnabled(true);
            	if (leftArrowImage != null)
            		leftArrowImage.setEnabled(true);
            }
            // refreshList runs before showCage, so showCage's clearFishList can hide the list
            // again for a cage that already has both parents.
            refreshList();

            showCage();
            // Cages are labelled from 1, so index 0 shows as tank 1.
            cageNoText.setText(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + (currentTank + 1));
        }
    };

    /**
     * Moves to the previous cage with the same stop, clamp and redraw order as the right arrow.
     */
    View.OnClickListener leftArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopAnimation();
            currentTank -= 1;
            // Clamped to 0; right is enabled again only when there is more than one cage to go to.
            if (currentTank <= 0) {
                currentTank = 0;
                if (leftArrowImage != null)
                    leftArrowImage.setEnabled(false);
                if (rightArrowImage != null && breedingTanks.size() > 1)
                    rightArrowImage.setEnabled(true);
            } else {
            	if (leftArrowImage != null)
                    leftArrowImage.setEnabled(true);
            	if (rightArrowImage != null)
            		rightArrowImage.setEnabled(true);
            }
            refreshList();

            showCage();
            cageNoText.setText(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + (currentTank + 1));
        }
    };

    /**
     * Returns the game to the plain pointer state before closing, so the next tap on the tank is
     * not treated as a breeding action.
     */
    View.OnClickListener closeBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
            hide();
        }
    };

    /**
     * Back closes the tab; returning false lets the dialog carry on with its own handling of the
     * key.
     */
    DialogInterface.OnKeyListener onExitKeyRecycle = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                hide();
            return false;
        }
    };

    /**
     * Closes a dialog without changing any cage state.
     */
    DialogNotification imageNotFoundNotification = new DialogNotification() {

        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };

    /**
     * Private so getInstance is the single way in. Builds the view once: it collects the cage
     * store items, inflates the layout, binds every view and click listener, and sets the fixed
     * text and backgrounds.
     */
    private BreedMysteryLabTab(StoreModel store) {
        StoreCategoryModel breedLabCategory = store.categoryList.get("1");
        // The category's items map holds StoreItemModel values; the raw Collection cast lets them
        // be copied into the typed list.
        storeBreedingTanks = new ArrayList<StoreItemModel>((java.util.Collection) breedLabCategory.items.values());
        // Sorting gives the order that cage getObjId() - 1 indexes into when prices are read.
        Collections.sort(storeBreedingTanks);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        animationSet = new AnimationSet(true);

        layoutParams.topMargin = 8;
        layoutParams.bottomMargin = 8;
        layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.breedmystery, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.breedmanager));

        info1Btn = (Button) view.findViewById(R.id.btn_info1);
        info2Btn = (Button) view.findViewById(R.id.btn_info2);
        upArrowImage = (Button) view.findViewById(R.id.UpArrowImage);
        breedBtn = (Button) view.findViewById(R.id.Button01);
        cancelBtn = (Button) view.findViewById(R.id.Button02);
        buyBtn = (Button) view.findViewById(R.id.BuyImage);
        fishMenuButton = (Button) view.findViewById(R.id.BuyFromStoreImage);
        downArrowImage = (Button) view.findViewById(R.id.DownArrowImage);
        rightArrowImage = (Button) view.findViewById(R.id.ImageView03);
        leftArrowImage = (Button) view.findViewById(R.id.ImageView01);
        fishNameNew = (TextView) view.findViewById(R.id.FishNameNew);

        cageNoText = (TextView) view.findViewById(R.id.CageNoText);

        remainingTimeText = (TextView) view.findViewById(R.id.RemainingTimeText);
        breededFishText = (TextView) view.findViewById(R.id.BreededFishnameText);
        buyText = (TextView) view.findViewById(R.id.BuyText);
        noBreedableText = (TextView) view.findViewById(R.id.TextView01);
        breedItemOneName = (TextView) view.findViewById(R.id.BreedItemOneName);
        breedItemTwoName = (TextView) view.findViewById(R.id.BreedItemTwoName);

        firstFishinLab = (ImageView) view.findViewById(R.id.ImageView05);
        secondFishinLab = (ImageView) view.findViewById(R.id.ImageView04);
        cageImage = (ImageView) view.findViewById(R.id.ImageView02);
        eggImage = (ImageView) view.findViewById(R.id.EggImage);
        heartImage = (ImageView) view.findViewById(R.id.ImageView08);
        speedupSaleView = (ImageView) view.findViewById(R.id.speedupSale);

        breedItemOneImage = (ImageView) view.findViewById(R.id.BreedItemOneImage);
        breedItemTwoImage = (ImageView) view.findViewById(R.id.BreedItemTwoImage);
        newTankImageView = (ImageView) view.findViewById(R.id.NewTankImageView);
        saleTankImageView = (ImageView) view.findViewById(R.id.SaleTankImageView);

        buyBtn.setBackgroundResource(R.layout.button_pressed_forall);
        cancelBtn.setBackgroundResource(R.layout.button_pressed_forall);
        upArrowImage.setBackgroundResource(R.layout.breed_up_button_pressed);
        downArrowImage.setBackgroundResource(R.layout.breed_down_button_pressed);
        leftArrowImage.setBackgroundResource(R.layout.breed_left_button_pressed);
        fishMenuButton.setBackgroundResource(R.layout.button_pressed_forall);        
        rightArrowImage.setBackgroundResource(R.layout.breed_right_button_pressed);

        buyBtn.setOnClickListener(buyBtnClickListener);

        breedBtn.setOnClickListener(breedClickListener);
        info1Btn.setOnClickListener(infoOneClickListener);
        info2Btn.setOnClickListener(infoTwoClickListener);
        cancelBtn.setOnClickListener(cancelBtnClickListener);
        upArrowImage.setOnClickListener(upArrowClickListener);
        downArrowImage.setOnClickListener(downArrowClickListener);
        leftArrowImage.setOnClickListener(leftArrowClickListener);
        rightArrowImage.setOnClickListener(rightArrowClickListener);
        cancelBtn.setTextSize(13.0f);
        cancelBtn.setTextColor(Color.WHITE);

        cancelBtn.setText(GapiConfig.getInstance().getMsgById("cancel"));

        Gapi.getInstance();
        // Captured before showCage can add a strike-through, so the plain flags can be restored
        // for cages not on sale.
        buytextFlags = buyText.getPaintFlags();
        // A new view starts on cage 0, where there is nothing to the left.
        leftArrowImage.setEnabled(false);
        speedupSaleView.setVisibility(View.GONE);

        // Keeps the heart and the two parent views drawn above the cage image.
        if (heartImage != null)
            heartImage.bringToFront();

        firstFishinLab.bringToFront();
        secondFishinLab.bringToFront();
    }

    /**
     * The store model is used only when the instance is first built; later calls return the
     * existing instance unchanged.
     */
    public static BreedMysteryLabTab getInstance(StoreModel storeModel) {
        if (breedManager == null)
            breedManager = new BreedMysteryLabTab(storeModel);
        return breedManager;
    }

    /**
     * Same reset as onCancelListener, inside a try so a missing view is only logged.
     */
    public void clear() {
        try {
            currentBreedItem = 0;

            firstFishinLab.setImageBitmap(null);
            secondFishinLab.setImageBitmap(null);

            breedItemOneImage.setImageBitmap(null);
            breedItemTwoImage.setImageBitmap(null);
            TextureManager.getInstance().unRegisterBitmap(breedItem1Bitmap);
            TextureManager.getInstance().unRegisterBitmap(breedItem2Bitmap);
            breedItem1Bitmap = null;
            breedItem2Bitmap = null;
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
    }

    /**
     * Undoes playHeartAnimation: clears the shared breed-click flag, re-enables breed and hides
     * and detaches the heart. Navigation and download callbacks call it to stop the animation of a
     * cage no longer shown.
     */
    private void stopAnimation() {
    	BreedManager.getInstance().setButtonClicked(false);
        if(breedBtn != null)
			breedBtn.setEnabled(true);        
        if (heartImage != null) {
            heartImage.setVisibility(View.GONE);
            heartImage.setAnimation(null);
            heartImage.clearAnimation();
        }
    }

    /**
     * A cached bitmap is shown directly and not kept. Otherwise a non-cached copy is stored in
     * breedItem1Bitmap, so it can be unregistered later, and shown only when it exists and is not
     * recycled.
     */
    public void setBreedItemOneBitmap(StoreVirtualItem virtualItem) {
        breedItem1Bitmap = null;
        if (TextureManager.getInstance().isCached(virtualItem, "1") && breedItemOneImage != null) {
            breedItemOneImage.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "1"));
        } else {
            breedItem1Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1");
            if (breedItemOneImage != null && (breedItem1Bitmap != null && !breedItem1Bitmap.isRecycled()))
                breedItemOneImage.setImageBitmap(breedItem1Bitmap);
        }
    }

    /**
     * Same as setBreedItemOneBitmap, for slot two and breedItem2Bitmap.
     */
    public void setBreedItemTwoBitmap(StoreVirtualItem virtualItem) {
        breedItem2Bitmap = null;
        if (TextureManager.getInstance().isCached(virtualItem, "1") && breedItemTwoImage != null) {
            breedItemTwoImage.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "1"));
        } else {
            breedItem2Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1");
            if (breedItemTwoImage != null && (breedItem2Bitmap != null && !breedItem2Bitmap.isRecycled()))
                breedItemTwoImage.setImageBitmap(breedItem2Bitmap);
        }
    }

    /**
     * Fills list slot one from a FishDB row. If no store item matches the row's ids, the slot is
     * left as it was.
     */
    public void showBreedItemOne(FishDB fishDb) {
        StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
        if (virtualItem != null) {
            try {
                // Remote items need a path from the store info before their images can be found.
                if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                    virtualItem.setPath(Gapi.getInstance().getStoreItemInfo(virtualItem));
                }
                if (breedItemOneImage != null)
                    breedItemOneImage.setVisibility(View.VISIBLE);
                if (breedItemOneName != null) {
                    breedItemOneName.setVisibility(View.VISIBLE);
                    breedItemOneName.setText(virtualItem.getName() + "");
                }
            } finally {
                // In finally so the image is set even if path lookup or text setting throws.
                setBreedItemOneBitmap(virtualItem);
            }
            if (breedItemOneImage != null) {
                // The tag is what breedAbleFishClickListener and the info button read to learn
                // which fish was tapped.
                breedItemOneImage.setOnClickListener(breedAbleFishClickListener);
                breedItemOneImage.setTag(virtualItem);
            }
            if (info1Btn != null) {
                info1Btn.setTag(virtualItem);
                info1Btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as showBreedItemOne, for slot two and its info button.
     */
    public void showBreedItemTwo(FishDB fishDb) {
        StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(fishDb.storeID, fishDb.categoryID, fishDb.virtualItemID);
        if (virtualItem != null) {
            try {
                if (!virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                    virtualItem.setPath(Gapi.getInstance().getStoreItemInfo(virtualItem));
                }
                if (breedItemTwoImage != null)
                    breedItemTwoImage.setVisibility(View.VISIBLE);
                if (breedItemTwoName != null) {
                    breedItemTwoName.setVisibility(View.VISIBLE);
                    breedItemTwoName.setText(virtualItem.getName() + "");
                }
            } finally {
                setBreedItemTwoBitmap(virtualItem);
            }
            if (breedItemTwoImage != null) {
                breedItemTwoImage.setOnClickListener(breedAbleFishClickListener);
                breedItemTwoImage.setTag(virtualItem);
            }
            if (info2Btn != null) {
                info2Btn.setTag(virtualItem);
                info2Btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the tab from stored data. Returning to a cage other than the first only redraws it
     * and does not reload the breedable fish; on cage 0 the full path below runs.
     */
    public void show() {
        TapFishUtil.callSystemGCAndFinalization();
        if (speedupSaleView != null)
            speedupSaleView.setVisibility(View.GONE);
        if (breedBtn != null)
            breedBtn.setEnabled(true);
        if (breededFishText != null)
            breededFishText.setText("");
        if (info1Btn != null)
            info1Btn.setVisibility(View.INVISIBLE);
        if (info2Btn != null)
            info2Btn.setVisibility(View.INVISIBLE);
        TapFishDataHelper tapFishDataHelper = TapFishDataHelper.getInstance();
        // The cage list is reloaded on each show, replacing the objects any earlier picks were
        // made on.
        breedingTanks = tapFishDataHelper.populateAllMysteryCages();
        if (currentTank > 0) {
            refreshList();
            showCage();
        } else {
            currentTank = 0;
            // A download still running for cage 0 keeps its heart animation going when the tab is
            // reopened.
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
			if (leftArrowImage != null) {
				leftArrowImage.setEnabled(false);
			}
			if (rightArrowImage != null) {
				rightArrowImage.setEnabled(true);
				rightArrowImage.setEnabled(true);
			}
			if (cageNoText != null)
				cageNoText.setText(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + (currentTank + 1));
			// In the folklore activity only fish in the current tank can be picked.
			if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
				int tankId = TankManager.getInstance().getCurrentTank().getTankId();
				filterdBreedAbleFishDBs = tapFishDataHelper.populateMysteryBreedAbleFishofCurrentTank(tankId);
			} else
				filterdBreedAbleFishDBs = tapFishDataHelper.populateMysteryBreedAbleFish();
			HashMap<String, StoreVirtualItem> restrictedBreeds = TFBreedingEventHandler.getInstance()
					.getRestrictedBreeds();
			// Fish an active breeding event restricts are dropped. Each removal steps i back so
			// the next element is not skipped: with [A, R, R, B] and R restricted, both Rs go and
			// [A, B] remains.
			if (restrictedBreeds != null && restrictedBreeds.size() > 0) {
				List<String> keys = new ArrayList<String>(restrictedBreeds.keySet());
				for (String key : keys) {
					StoreVirtualItem item = restrictedBreeds.get(key);
					for (int i = 0; i < filterdBreedAbleFishDBs.size(); i++) {
						if (filterdBreedAbleFishDBs.get(i).virtualItemID == item.getVisible_id()) {
							filterdBreedAbleFishDBs.remove(i);
							i--;
						}
					}
				}
			}
            // From here both fields refer to the same list until refreshFishList assigns a
            // narrowed copy.
            allLimitedBreedAbleFishDBs = filterdBreedAbleFishDBs;
            if (breedItemOneImage != null) {
                breedItemOneImage.setImageBitmap(null);
                breedItemOneImage.setVisibility(View.INVISIBLE);
            }
            if (breedItemTwoImage != null) {
                breedItemTwoImage.setImageBitmap(null);
                breedItemTwoImage.setVisibility(View.INVISIBLE);
            }
            if (breedItemOneName != null)
                breedItemOneName.setVisibility(View.INVISIBLE);
            if (breedItemTwoName != null)
                breedItemTwoName.setVisibility(View.INVISIBLE);
            if (filterdBreedAbleFishDBs.size() == 0) {
                if (upArrowImage != null)
                    upArrowImage.setVisibility(View.INVISIBLE);
                if (downArrowImage != null)
                    downArrowImage.setVisibility(View.INVISIBLE);
                if (noBreedableText != null) {
                    noBreedableText.setVisibility(View.VISIBLE);
                    noBreedableText.setTypeface(GameUIManager.fontTypeFace);
                    noBreedableText.setTextColor(Color.WHITE);
                    noBreedableText.setText(GapiConfig.getInstance().getMsgById("no_limited_breedable_buy_now"));
                }
                if (fishMenuButton != null) {
                	// The store shortcut is shown only when the context is the main game activity;
                	// elsewhere the button is hidden and disabled.
                	if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())) {
                		fishMenuButton.setVisibility(View.VISIBLE);
                		fishMenuButton.setText(GapiConfig.getInstance().getMsgById("buy"));
                		fishMenuButton.setTextColor(Color.WHITE);
                        fishMenuButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Ignored while a neighbour's tank is on screen. Otherwise it
								// leaves breeding mode, closes the menu and the lab, and opens the
								// fish-egg store.
								if(!SocialManager.getInstance().neighborShowing) {
									TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
									OptionMenuPopup.getInstance().hide();
									BreedingLabDialog.getInstance().cancelDialog();
									StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
									TapFishActivity.getActivity().getStoreManager().setStoreListener(new TapFishStoreListener());
									TapFishActivity.getActivity().getStoreManager().setCurrentStore(StoreController.getInstance().fishEggId);
									
									TapFishActivity.getActivity().getStoreManager().setShowingFromUserMsg(false);
									TapFishActivity.getActivity().getStoreManager().setShowingCategoryFromUserMsg(false);
									TapFishActivity.getActivity().getStoreManager().showStoreItem(StoreController.getInstance().fishEggId);
								}
							}
						});
                	} else {
                		fishMenuButton.setVisibility(View.GONE);
                		fishMenuButton.setEnabled(false);
                	}
                }
            } else {
                if (noBreedableText != null) {
                    noBreedableText.setVisibility(View.INVISIBLE);
                }
                if (fishMenuButton != null)
                    fishMenuButton.setVisibility(View.INVISIBLE);
                currentBreedItem = 0;
                displayArrowImages();
                // Fills at most the first two slots and stops at index 2; paging happens through
                // the arrows.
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
            // currentTank is 0 on this path, so cage 0 is the one drawn.
            BreedingTank breedDB = breedingTanks.get(0);
            // From 703 on, both parents are chosen, so the pick list is hidden.
            if (breedDB.getAviaryStatus() >= 703) {
                clearFishList();
            }

            if (breedDB.getAviaryStatus() == FishGameConstants.MYSTERY_BREED_TANK_LOCKED) {
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.INVISIBLE);
                if (secondFishinLab != null)
                    secondFishinLab.setVisibility(View.INVISIBLE);
                if (breedBtn != null)
                    breedBtn.setVisibility(View.INVISIBLE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.INVISIBLE);
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
            } else if (breedDB.getAviaryStatus() == 701) {
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.INVISIBLE);
                if (secondFishinLab != null)
                    secondFishinLab.setVisibility(View.INVISIBLE);
                if (breedBtn != null)
                    breedBtn.setVisibility(View.INVISIBLE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.INVISIBLE);
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (buyText != null)
                    buyText.setVisibility(View.INVISIBLE);
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);

                breedDB.setFish1Id((short) 0);
                breedDB.setFish2Id((short) 0);
                breedDB.setFish1Item(null);
                breedDB.setFish2Item(null);
                breedDB.setFish3Id("0");
                breedDB.setTime(0);
                TapFishDataHelper.getInstance().updateMysteryBreedTank(1, breedDB);

            } else if (breedDB.getAviaryStatus() == 704) {
                // A 704 cage with both parent ids shows either the countdown or the finished
                // offspring, depending on elapsed time.
                if (breedDB.getFish1Id() != 0 && breedDB.getFish2Id() != 0) {
                    if (cageImage != null)
                        cageImage.setImageBitmap(getbitmap("mysterytank"));
                    if (buyText != null)
                        buyText.setVisibility(View.INVISIBLE);
                    if (buyBtn != null)
                        buyBtn.setVisibility(View.INVISIBLE);
                    breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
                    if (breedDB.getFish1Item() != null && breedDB.getFish2Item() != null) {
                        int time1 = breedDB.getFish1Item().getTimeToBreed();
                        int time2 = breedDB.getFish2Item().getTimeToBreed();
                        timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
                    }
                    // Worked example: started at T, timeBetweenBreed 7200, now T + 1800; 1800 <
                    // 7200, so the text shows the 5400 left and the button offers a speed-up.
                    if (GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime() < timeBetweenBreed) {
                        if (remainingTimeText != null)
                            remainingTimeText.setVisibility(View.VISIBLE);
                        long difference = GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime();

                        difference = timeBetweenBreed - difference;

                        if (remainingTimeText != null)
                            remainingTimeText.setText("" + TapFishUtil.formatTimeIntoHHMMSSForBreed(difference));
                        if (breedItem != null)
                            breededFishText.setText("? ? ?");
                        firstFishinLab.setImageBitmap(null);
                        secondFishinLab.setImageBitmap(null);
                        if (eggImage != null) {
                            eggImage.setVisibility(View.VISIBLE);
                            eggImage.setImageBitmap(getbitmap("breed_egg"));
                        }
                        if (breedBtn != null)
                            breedBtn.setTag("speed");
                        if (speedupSaleView != null)
                            speedupSaleView.setVisibility(isSpeedUpOnSale() ? View.VISIBLE : View.GONE);

                        if (breedBtn != null) {
                            breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                            breedBtn.setText(GapiConfig.getInstance().getMsgById("speed_up"));
                            breedBtn.setTextSize(13.0f);
                            breedBtn.setTextColor(Color.WHITE);
                            breedBtn.setVisibility(View.VISIBLE);
                        }
                        if (cancelBtn != null)
                            cancelBtn.setVisibility(View.VISIBLE);
                    } else {
                        // The timer has run out, so the offspring is revealed, the button switches
                        // to move-to-tank and the pair is recorded as discovered if it is new.
                        breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
                        if (breedItem != null) {
                            if (remainingTimeText != null)
                                remainingTimeText.setVisibility(View.INVISIBLE);
                            if (breededFishText != null)
                                breededFishText.setText("" + breedItem.getName());
                            if (firstFishinLab != null)
                                firstFishinLab.setImageBitmap(null);
                            if (secondFishinLab != null)
                                secondFishinLab.setImageBitmap(null);

                            if (eggImage != null) {
                                eggImage.setImageBitmap(null);
                                eggImage.setVisibility(View.VISIBLE);
                            }
                            if (breedItem.isLocal()) {
                                if (eggImage != null)
                                    eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                            } else {
                                if (breedItem.getPath().equals(""))
                                    breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                                if (eggImage != null)
                                    eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                            }
                            if (breedBtn != null) {
                                breedBtn.setTag("movetoaviary");
                                breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                                breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
                                breedBtn.setTextSize(13.0f);
                                breedBtn.setTextColor(Color.WHITE);
                                breedBtn.setVisibility(View.VISIBLE);
                            }
                            if (speedupSaleView != null)
                                speedupSaleView.setVisibility(View.GONE);
                            if (cancelBtn != null)
                                cancelBtn.setVisibility(View.VISIBLE);
                            // The pair is recorded at most once, the trophy check comes before the
                            // insert, and both parent orders are stored, as in the speed-up path.
                            if (!TapFishDataHelper.getInstance().getMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId())) {
                            	checkForCompleteTrophy(breedDB.getFish1Id(), breedDB.getFish2Id());
                                TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
                                TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish2Id(), breedDB.getFish1Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
                            }
                        }
                    }
                } 
            } else if (breedDB.getAviaryStatus() == 705) {
                // 705 always shows the offspring and the move-to-tank button; no timer check is
                // needed.
                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);
                if (buyText != null)
                    buyText.setVisibility(View.INVISIBLE);
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setImageBitmap(null);
                if (secondFishinLab != null)
                    secondFishinLab.setImageBitmap(null);
                if (eggImage != null) {
                    eggImage.setImageBitmap(null);
                    eggImage.setVisibility(View.VISIBLE);
                }
                breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
                if (breedItem != null) {
                    if (breedItem.isLocal()) {
                        if (eggImage != null)
                            eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                    } else {
                        if (breedItem.getPath().equals(""))
                            breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                        if (eggImage != null)
                            eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                    }
                    if (breededFishText != null)
                        breededFishText.setText("" + breedItem.getName());
                }
                if (breedBtn != null) {
                    breedBtn.setTag("movetoaviary");
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
                    breedBtn.setTextSize(13.0f);
                    breedBtn.setTextColor(Color.WHITE);
                    breedBtn.setVisibility(View.VISIBLE);
                }
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(View.GONE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Called by whoever places the tab: it refreshes the content first, then resets the
     * mystery-breed push notification because the player is now looking at the cages.
     */
    public View getBreedView() {
        show();
        TFNotificationManager.getInstance().resetMystryBreedPushNotification();
        return view;
    }

    /**
     * Named texture loaded outside the cache, such as the cage or egg art.
     */
    public Bitmap getbitmap(String resource) {
        return TextureManager.getInstance().getNonCachedBitmap(resource);
    }

    /**
     * Remote item images are scaled by the screen aspect ratios; for example 100x80 with ratios
     * 1.5 and 1.2 becomes 150x96. Local images are returned as loaded.
     */
    public Bitmap getbitmap(StoreVirtualItem svi, String resource) {
        Bitmap bitmap = TextureManager.getInstance().getNonCachedBitmap(svi, resource);
        if (!svi.isLocal() && bitmap != null) {
            bitmap = ViewFactory.getInstance().scaleBitmapAlternative(bitmap, (int) (bitmap.getWidth() * GameUIManager.getAspectRatioX()), (int) (bitmap.getHeight() * GameUIManager.getAspectRatioY()));
        }
        return bitmap;
    }

    /**
     * Rotated variant of getbitmap, used for the first parent so it faces the second; remote items
     * get the same aspect scaling.
     */
    public Bitmap getbitmapR(StoreVirtualItem svi, String resource) {
        Bitmap bitmap = TextureManager.getInstance().getRotateBitmap(svi, resource);

        if (!svi.isLocal() && bitmap != null) {
            bitmap = ViewFactory.getInstance().scaleBitmapAlternative(bitmap, (int) (bitmap.getWidth() * GameUIManager.getAspectRatioX()), (int) (bitmap.getHeight() * GameUIManager.getAspectRatioY()));
        }
        return bitmap;
    }

    public short getStoreId() {
        return 5;
    }

    /**
     * Pages forward by offset. Example with 5 fish, currentBreedItem 2, offset 2: index 4 fills
     * slot one, index 5 does not exist so slot two hides, and currentBreedItem becomes 4. With 4
     * fish from 2, index 4 is out of range and nothing changes.
     */
    public void downArrowClick(int offset) {
        // The info buttons are hidden first; showBreedItemOne and showBreedItemTwo show them again
        // for each slot they fill, so after a page that does not move both stay hidden.
        info1Btn.setVisibility(View.INVISIBLE);
        info2Btn.setVisibility(View.INVISIBLE);
        if (filterdBreedAbleFishDBs.size() > 0) {
            boolean isChanged = false;
            if (filterdBreedAbleFishDBs.size() - 1 >= currentBreedItem + offset) {
                isChanged = true;
                showBreedItemOne(filterdBreedAbleFishDBs.get(currentBreedItem + offset));
            }
            if (filterdBreedAbleFishDBs.size() - 1 >= currentBreedItem + offset + 1 && filterdBreedAbleFishDBs.size() > 1) {
                showBreedItemTwo(filterdBreedAbleFishDBs.get(currentBreedItem + offset + 1));
            } else if (isChanged) {
                hideBreedItemTwo();
            }
            if (isChanged) {
                currentBreedItem += offset;
            }
            displayArrowImages();
        } else {
            // An empty list leaves both slots hidden.
            hideBreedItemOne();
            hideBreedItemTwo();
        }
    }

    /**
     * Pages back by offset. Example from currentBreedItem 4, offset 2: slot one shows index 2,
     * slot two index 3, and the index becomes 2. From 0 neither test passes and the slots keep
     * their content.
     */
    public void upArrowClick(int offset) {
        info1Btn.setVisibility(View.INVISIBLE);
        info2Btn.setVisibility(View.INVISIBLE);
        if (filterdBreedAbleFishDBs.size() > 0) {
            boolean isChanged = false;
            if (currentBreedItem - offset >= 0) {
                isChanged = true;
                showBreedItemOne(filterdBreedAbleFishDBs.get(currentBreedItem - offset));
            }
            if (currentBreedItem - (offset - 1) >= 1 && filterdBreedAbleFishDBs.size() > 1) {
                showBreedItemTwo(filterdBreedAbleFishDBs.get(currentBreedItem - (offset - 1)));
            } else if (isChanged) {
                hideBreedItemTwo();
            }
            if (isChanged) {
                currentBreedItem -= offset;
            }
            displayArrowImages();
        }
    }


    /**
     * Shows the arrows only when the list holds more than two fish. Example with 5: at 0, up is
     * disabled and down enabled; at 2, both enabled; at 4, down is disabled. With 4 at index 2,
     * the last test disables down because index + 1 is the last entry.
     */
    public void displayArrowImages() {
        if (filterdBreedAbleFishDBs.size() <= 2) {
            if (upArrowImage != null)
                upArrowImage.setVisibility(View.INVISIBLE);
            if (downArrowImage != null)
                downArrowImage.setVisibility(View.INVISIBLE);
            return;
        } else {
            if (currentBreedItem == 0 && upArrowImage != null) {
                upArrowImage.setVisibility(View.VISIBLE);
                upArrowImage.setEnabled(false);
            }
            if (currentBreedItem > 0 && upArrowImage != null) {
                upArrowImage.setVisibility(View.VISIBLE);
                upArrowImage.setEnabled(true);
            }
            if (currentBreedItem < (filterdBreedAbleFishDBs.size() - 1) && downArrowImage != null) {
                downArrowImage.setVisibility(View.VISIBLE);
                downArrowImage.setEnabled(true);
            }
            if ((currentBreedItem == (filterdBreedAbleFishDBs.size() - 1) || currentBreedItem + 1 == (filterdBreedAbleFishDBs.size() - 1)) && downArrowImage != null) {
                downArrowImage.setVisibility(View.VISIBLE);
                downArrowImage.setEnabled(false);
            }
        }
    }


    /**
     * Hides slot two, used when a page has only one fish left.
     */
    public void hideBreedItemTwo() {
        if (breedItemTwoImage != null)
            breedItemTwoImage.setVisibility(View.INVISIBLE);
        if (breedItemTwoName != null)
            breedItemTwoName.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides slot one, used when the list is empty.
     */
    public void hideBreedItemOne() {
        if (breedItemOneImage != null)
            breedItemOneImage.setVisibility(View.INVISIBLE);
        if (breedItemOneName != null)
            breedItemOneName.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the whole pick list, including disabled paging arrows, once a cage no longer takes
     * picks.
     */
    private void clearFishList() {
        if (breedItemOneImage != null) {
            breedItemOneImage.setImageBitmap(null);
            breedItemOneImage.setVisibility(View.INVISIBLE);
        }
        if (breedItemTwoImage != null) {
            breedItemTwoImage.setImageBitmap(null);
            breedItemTwoImage.setVisibility(View.INVISIBLE);
        }
        if (breedItemOneName != null)
            breedItemOneName.setVisibility(View.INVISIBLE);
        if (breedItemTwoName != null)
            breedItemTwoName.setVisibility(View.INVISIBLE);
        if (noBreedableText != null)
            noBreedableText.setVisibility(View.INVISIBLE);
        if (fishMenuButton != null)
            fishMenuButton.setVisibility(View.INVISIBLE);
        if (info1Btn != null)
            info1Btn.setVisibility(View.INVISIBLE);
        if (info2Btn != null)
            info2Btn.setVisibility(View.INVISIBLE);
        if (upArrowImage != null) {
            upArrowImage.setVisibility(View.INVISIBLE);
            upArrowImage.setEnabled(false);
        }
        if (downArrowImage != null) {
            downArrowImage.setVisibility(View.INVISIBLE);
            downArrowImage.setEnabled(false);
        }
    }

    /**
     * Narrows the slots to fish whose virtualItemID is in list, usually partners of the first
     * parent. A null list makes containsValue throw; the catch logs it and the slots stay hidden.
     */
    private void refreshFishList(int[] list) {
        try {

            if (breedItemOneImage != null) {
                // Old click listeners are removed first so a hidden slot cannot be tapped;
                // showBreedItemOne and showBreedItemTwo set them again for filled slots.
                breedItemOneImage.setOnClickListener(null);
                breedItemOneImage.setImageBitmap(null);
                breedItemOneImage.setVisibility(View.INVISIBLE);
            }
            if (breedItemTwoImage != null) {
                breedItemTwoImage.setOnClickListener(null);
                breedItemTwoImage.setImageBitmap(null);
                breedItemTwoImage.setVisibility(View.INVISIBLE);
            }
            if (breedItemOneName != null)
                breedItemOneName.setVisibility(View.INVISIBLE);
            if (breedItemTwoName != null)
                breedItemTwoName.setVisibility(View.INVISIBLE);
            if (noBreedableText != null)
                noBreedableText.setVisibility(View.INVISIBLE);
            if (fishMenuButton != null)
                fishMenuButton.setVisibility(View.INVISIBLE);
            if (info1Btn != null)
                info1Btn.setVisibility(View.INVISIBLE);
            if (info2Btn != null)
                info2Btn.setVisibility(View.INVISIBLE);
            // Built as a new list so allLimitedBreedAbleFishDBs keeps the full set for
            // refreshList.
            ArrayList<FishDB> breedableList = new ArrayList<FishDB>();
            for (int i = 0; i < filterdBreedAbleFishDBs.size(); i++) {
            	FishDB fishDb = filterdBreedAbleFishDBs.get(i);
                if (containsValue(list, fishDb.virtualItemID))
                	breedableList.add(fishDb);
            }
            filterdBreedAbleFishDBs = breedableList;
            if (filterdBreedAbleFishDBs.isEmpty()) {
                if (upArrowImage != null)
                    upArrowImage.setVisibility(View.INVISIBLE);
                if (downArrowImage != null)
                    downArrowImage.setVisibility(View.INVISIBLE);
                if (noBreedableText != null)
                    noBreedableText.setVisibility(View.VISIBLE);
                if (fishMenuButton != null) {
                	// Here the store shortcut is hidden only in the folklore activity and shown in
                	// any other.
                	if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
                		fishMenuButton.setVisibility(View.GONE);
                		fishMenuButton.setEnabled(false);
                	} else {
                		fishMenuButton.setVisibility(View.VISIBLE);
                		fishMenuButton.setText(GapiConfig.getInstance().getMsgById("buy"));
                		fishMenuButton.setTextColor(Color.WHITE);
                		fishMenuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!SocialManager.getInstance().neighborShowing) {
								TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
								OptionMenuPopup.getInstance().hide();
								BreedingLabDialog.getInstance().cancelDialog();
								StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
								TapFishActivity.getActivity().getStoreManager().setStoreListener(new TapFishStoreListener());
								TapFishActivity.getActivity().getStoreManager().setCurrentStore(StoreController.getInstance().fishEggId);
								
								TapFishActivity.getActivity().getStoreManager().setShowingFromUserMsg(false);
								TapFishActivity.getActivity().getStoreManager().setShowingCategoryFromUserMsg(false);
								TapFishActivity.getActivity().getStoreManager().showStoreItem(StoreController.getInstance().fishEggId);
							}
						}
					});
                	}
                }
                if (noBreedableText != null) {
                    noBreedableText.setTypeface(GameUIManager.fontTypeFace);
                    noBreedableText.setTextColor(Color.WHITE);
                    noBreedableText.setText(GapiConfig.getInstance().getMsgById("no_limited_breedable_buy_now"));
                }
            } else {
                // Paging restarts at the first partner, and both info buttons are shown for the
                // filled slots.
                currentBreedItem = 0;
                displayArrowImages();
                for (int i = 0; i < filterdBreedAbleFishDBs.size(); i++) {
                    FishDB fishDb = filterdBreedAbleFishDBs.get(i);
                    if (i == 0) {
                        currentBreedItem = i;
                        showBreedItemOne(fishDb);
                        if (info1Btn != null)
                            info1Btn.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        showBreedItemTwo(fishDb);
                        if (info2Btn != null)
                            info2Btn.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            GapiLog.e(tag, e);
        }
    }

    /**
     * Resets the pick list to every breedable fish, then for a cage holding one parent (702)
     * narrows it again to that parent's partners, so the narrowing survives cage changes and
     * resets.
     */
    private void refreshList() {
        filterdBreedAbleFishDBs = allLimitedBreedAbleFishDBs;
        if (breedItemOneImage != null) {
            breedItemOneImage.setImageBitmap(null);
            breedItemOneImage.setVisibility(View.INVISIBLE);
        }
        if (breedItemTwoImage != null) {
            breedItemTwoImage.setImageBitmap(null);
            breedItemTwoImage.setVisibility(View.INVISIBLE);
        }
        if (breedItemOneName != null)
            breedItemOneName.setVisibility(View.INVISIBLE);
        if (breedItemTwoName != null)
            breedItemTwoName.setVisibility(View.INVISIBLE);
        if (noBreedableText != null)
            noBreedableText.setVisibility(View.INVISIBLE);
        if (fishMenuButton != null)
            fishMenuButton.setVisibility(View.INVISIBLE);
        currentBreedItem = 0;
        displayArrowImages();
        BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
        if (breedCurrenttank.getAviaryStatus() == 702) {
            // getAll = false, the same restriction breedAbleFishClickListener uses.
            int[] list = TapFishDataHelper.getInstance().getMysteryBreedsWithParent(allLimitedBreedAbleFishDBs, breedCurrenttank.getFish1Id(), false);
            refreshFishList(list);
        } else if (filterdBreedAbleFishDBs.size() == 0) {            
            if (upArrowImage != null)
                upArrowImage.setVisibility(View.INVISIBLE);
            if (downArrowImage != null)
                downArrowImage.setVisibility(View.INVISIBLE);
            if (noBreedableText != null) {
                noBreedableText.setVisibility(View.VISIBLE);
                noBreedableText.setTypeface(GameUIManager.fontTypeFace);
                noBreedableText.setTextColor(Color.WHITE);
                noBreedableText.setText(GapiConfig.getInstance().getMsgById("no_limited_breedable_buy_now"));
            }
            if (fishMenuButton != null) {
            	// The store shortcut appears only when the activity is the main game activity.
            	if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())){
	                fishMenuButton.setVisibility(View.VISIBLE);
	                fishMenuButton.setText(GapiConfig.getInstance().getMsgById("buy"));
	                fishMenuButton.setTextColor(Color.WHITE);
            		fishMenuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!SocialManager.getInstance().neighborShowing) {
								TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
								OptionMenuPopup.getInstance().hide();
								BreedingLabDialog.getInstance().cancelDialog();
								StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_FISH_EGGS";
								TapFishActivity.getActivity().getStoreManager().setStoreListener(new TapFishStoreListener());
								TapFishActivity.getActivity().getStoreManager().setCurrentStore(StoreController.getInstance().fishEggId);
								
								TapFishActivity.getActivity().getStoreManager().setShowingFromUserMsg(false);
								TapFishActivity.getActivity().getStoreManager().setShowingCategoryFromUserMsg(false);
								TapFishActivity.getActivity().getStoreManager().showStoreItem(StoreController.getInstance().fishEggId);
							}
						}
					});
            	} else {
            		fishMenuButton.setVisibility(View.GONE);
            		fishMenuButton.setEnabled(false);
            	}
            }
        } else {
            // Fills at most two slots; the arrows page the rest.
            for (int i = 0; i < filterdBreedAbleFishDBs.size(); i++) {
                FishDB fishDb = filterdBreedAbleFishDBs.get(i);
                if (i == 0) {
                    currentBreedItem = i;
                    showBreedItemOne(fishDb);
                } else if (i == 1) {
                    showBreedItemTwo(fishDb);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Linear scan of list for value; an empty array gives false.
     */
    private boolean containsValue(int[] list, int value) {
        boolean status = false;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Resets the cage on screen to 701. With 702 or 703 the in-memory picks are dropped without a
     * database write; with 704 or 705 the offspring and start time are also zeroed and persisted.
     * A locked or already empty cage is left unchanged.
     */
    public void clearBreedTank() {
    	stopAnimation();
        BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
        // Kept because the status is overwritten below, but the folklore check must know whether
        // the cage had reached 704 or 705.
        int previousStatus = breedCurrenttank.getAviaryStatus();
        if (breedCurrenttank.getAviaryStatus() == 702) {
            firstFishinLab.setImageBitmap(null);
            secondFishinLab.setImageBitmap(null);
            breedBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            remainingTimeText.setVisibility(View.INVISIBLE);
            breedCurrenttank.setFish1Id((short) 0);
            breedCurrenttank.setFish1Item(null);
            breedCurrenttank.setAviaryStatus(701);
        } else if (breedCurrenttank.getAviaryStatus() == 703) {
            firstFishinLab.setImageBitmap(null);
            secondFishinLab.setImageBitmap(null);
            breedBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            remainingTimeText.setVisibility(View.INVISIBLE);
            breedCurrenttank.setFish1Id((short) 0);
            breedCurrenttank.setFish2Id((short) 0);
            breedCurrenttank.setFish1Item(null);
            breedCurrenttank.setFish2Item(null);
            breedCurrenttank.setAviaryStatus(701);
        } else if (breedCurrenttank.getAviaryStatus() == 704) {
            firstFishinLab.setImageBitmap(null);
            secondFishinLab.setImageBitmap(null);
            breedBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            eggImage.setVisibility(View.INVISIBLE);
            remainingTimeText.setVisibility(View.INVISIBLE);
            breedCurrenttank.setFish1Id((short) 0);
            breedCurrenttank.setFish2Id((short) 0);
            breedCurrenttank.setFish1Item(null);
            breedCurrenttank.setFish2Item(null);
            breedCurrenttank.setFish3Id("0");
            breedCurrenttank.setTime(0);
            breedCurrenttank.setAviaryStatus(701);

            TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedCurrenttank);
        } else if (breedCurrenttank.getAviaryStatus() == 705) {
            firstFishinLab.setImageBitmap(null);
            secondFishinLab.setImageBitmap(null);
            breedBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            eggImage.setVisibility(View.INVISIBLE);
            breedCurrenttank.setFish1Id((short) 0);
            breedCurrenttank.setFish2Id((short) 0);
            breedCurrenttank.setFish1Item(null);
            breedCurrenttank.setFish2Item(null);
            breedCurrenttank.setFish3Id("0");
            breedCurrenttank.setTime(0);
            breedCurrenttank.setAviaryStatus(701);

            TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedCurrenttank);
        }
        // In the folklore activity, clearing a started or finished breed of the event's parents
        // gives back one try. Example: parents "11:12:13:14", offspring parentX "12" and parentY
        // "14" both match, so MYSTERY_BREED_TRY goes from 3 to 2; it never drops below 0.
        if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
			FolkloreEvent folkloreEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
			if (folkloreEvent != null) {
				String[] parents = TapFishUtil.getSplitedStringwithDelimeter(folkloreEvent.getMysteryBreedingParents(), ":");
				// Only a split into exactly four parents is checked; any other count skips the
				// adjustment.
				if (previousStatus >= 704 && breedItem != null && parents != null && parents.length == 4) {
					if ((breedItem.getParentX().equals(parents[0]) || breedItem.getParentX().equals(parents[1]) || breedItem.getParentX().equals(parents[2]) || breedItem.getParentX().equals(parents[3]))
							&& (breedItem.getParentY().equals(parents[0]) || breedItem.getParentY().equals(parents[1]) || breedItem.getParentY().equals(parents[2]) || breedItem.getParentY().equals(parents[3]))) {
						TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
						int mysteryBreedTry = prefs.getInteger("MYSTERY_BREED_TRY", 0);
				    	if(mysteryBreedTry > 0) {
				            prefs.putInteger("MYSTERY_BREED_TRY", (mysteryBreedTry - 1));
				    	}
					}
				}
			}
        }
        speedupSaleView.setVisibility(View.INVISIBLE);
        // Also closes the reset confirmation if it is still open.
        DialogManager.getInstance().hide();
    }
    
    /**
     * Both parents are checked separately, so one breed can show the trophy dialog twice. The
     * trophy needs all fishes but one unlocked; the +1 counts the pair the callers insert right
     * after this call. Example: 11 fishes give 10 to unlock, and a parent with 9 unlocked reaches
     * 9 + 1 = 10 and triggers the confetti.
     */
    public void checkForCompleteTrophy(short ParentX,short ParentY){
    	int countUnLockedByParentX =TapFishDataHelper.getInstance().getCountofUnlocked(ParentX+"");
    	int countUnLockedByParentY =TapFishDataHelper.getInstance().getCountofUnlocked(ParentY+"");
        int countTobeUnlocked = FishTrophyPopup.getInstance().getFishes().size()-1;
        if(countUnLockedByParentX+1 == countTobeUnlocked) {
        		AnimationsManager animationsManager = new AnimationsManager();
				animationsManager.startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unlocked_all"),
						GapiConfig.getInstance().getMsgById("trophy_unlocked"),GapiConfig.getInstance().getMsgById("ok"), "", true,false,trophyTrophyNotification);
			
        }
        if(countUnLockedByParentY+1 == countTobeUnlocked ) {
        		AnimationsManager animationsManager = new AnimationsManager();
				animationsManager.startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unlocked_all"),
						GapiConfig.getInstance().getMsgById("trophy_unlocked"),GapiConfig.getInstance().getMsgById("ok"), "", true,false,trophyTrophyNotification);
			
        }
    }

    /**
     * Cancels the dialog held in breedDialog when one is set.
     */
    public void hide() {
        if (breedDialog !=null)
            breedDialog.cancel();
    }

    /**
     * Turns both arrows on or off. When turning on, the arrow pointing past the first or the last
     * cage is turned off again; the else-if means a cage at index 0 is only checked on the left.
     */
    private void enableTankChange(boolean enable) {
		if (leftArrowImage != null) {
			leftArrowImage.setEnabled(enable);
		}
		if (rightArrowImage != null) {
			rightArrowImage.setEnabled(enable);
		}
		if(enable) {
			if (currentTank <= 0) {
				if (leftArrowImage != null) {
					leftArrowImage.setEnabled(false);
				}
			} else if(currentTank >= storeBreedingTanks.size() - 1) {
				if (rightArrowImage != null)
					rightArrowImage.setEnabled(false);
			}
		}
	}


    /**
     * Redraws the cage at currentTank from its status: locked cages show the price, 701 an empty
     * tank, 702 and 703 the chosen parents, 704 the egg or offspring, 705 the offspring with the
     * move button.
     */
    public void showCage() {
        if (speedupSaleView != null)
            speedupSaleView.setVisibility(View.GONE);
        if (breedBtn != null)
            breedBtn.setEnabled(true);
        if (breededFishText != null)
            breededFishText.setText("");
        if (newTankImageView != null)
            newTankImageView.setVisibility(View.GONE);
        if (saleTankImageView != null)
            saleTankImageView.setVisibility(View.GONE);
            BreedingTank breedCurrenttank = breedingTanks.get(currentTank);
            GapiLog.i("currCage", breedingTanks.size() + " " + (breedCurrenttank.getObjId() - 1));

            // A running download keeps the heart going on the cage being shown; any other cage has
            // it stopped.
            if (breedCurrenttank.isDownloadInProgress())
                playHeartAnimation(0);
            else
                stopAnimation();
            if (breedCurrenttank.getAviaryStatus() >= 703) {
                clearFishList();
            }
            if (breedCurrenttank.getAviaryStatus() == FishGameConstants.MYSTERY_BREED_TANK_LOCKED) {
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.INVISIBLE);
                if (secondFishinLab != null)
                    secondFishinLab.setVisibility(View.INVISIBLE);
                if (breedBtn != null)
                    breedBtn.setVisibility(View.INVISIBLE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.INVISIBLE);
                if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);

                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("locked_mystery_tank"));

                // Price comes from the store entry for this cage; bucks win over coins, and an
                // item with neither shows no price.
                StoreVirtualItem virtualItem = (StoreVirtualItem) storeBreedingTanks.get(breedCurrenttank.getObjId() - 1);
                String buyPrice = "";
                if (virtualItem.getBucks() > 0.0f)
                    buyPrice = "Price: " + (int) virtualItem.getBucks() + " Fish Bucks";
                else if (virtualItem.getCoins() > 0.0f)
                    buyPrice = "Price: " + (int) virtualItem.getCoins() + " Coins";
                // A bucket name containing "sale" shows the default price struck through in cyan
                // and the sale price in breededFishText. Example: sale 30, default 50 bucks gives
                // "Price: 50 Fish Bucks" struck through and "Sale Price: 30 Fish Bucks".
                if (virtualItem.getActiveBucket().indexOf("sale") > -1) {
                    if (saleTankImageView != null)
                        saleTankImageView.setVisibility(View.VISIBLE);
                    String previousPrice = "";
                    if (virtualItem.getBucks("default") > 0.0f) {
                        previousPrice = "Price: " + (int) virtualItem.getBucks("default") + " Fish Bucks";
                    } else if (virtualItem.getCoins("default") > 0.0f) {
                        previousPrice = "Price: " + (int) virtualItem.getCoins("default") + " Coins";
                    }
                    if (buyText != null) {
                        buyText.setPaintFlags(buyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        buyText.setText(previousPrice);
                        buyText.setTextColor(Color.CYAN);
                    }
                    if (breededFishText != null)
                        breededFishText.setText("Sale " + buyPrice);
                } else {
                    if (buyText != null) {
                        buyText.setTextColor(Color.WHITE);
                        buyText.setPaintFlags(buytextFlags);
                        buyText.setText(buyPrice);
                    }
                }
                // Marks a cage item flagged as new.
                if (virtualItem.isIsnew()) {
                    newTankImageView.setVisibility(View.VISIBLE);
                }
                if (buyText != null)
                    buyText.setVisibility(View.VISIBLE);
                if (buyBtn != null) {
                    buyBtn.setVisibility(View.VISIBLE);
                    buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
                    buyBtn.setTextColor(Color.WHITE);
                }
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
            } else if (breedCurrenttank.getAviaryStatus() == 701) {
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.INVISIBLE);
                if (secondFishinLab != null)
                    secondFishinLab.setVisibility(View.INVISIBLE);
                if (breedBtn != null)
                    breedBtn.setVisibility(View.INVISIBLE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.INVISIBLE);
                if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);
                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);
                if (buyText != null)
                    buyText.setVisibility(View.GONE);
                // An empty unlocked cage is normalised and written back each time it is shown.
                breedCurrenttank.setFish1Id((short) 0);
                breedCurrenttank.setFish2Id((short) 0);
                breedCurrenttank.setFish1Item(null);
                breedCurrenttank.setFish2Item(null);
                breedCurrenttank.setFish3Id("0");
                breedCurrenttank.setTime(0);
                TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedCurrenttank);
            } else if (breedCurrenttank.getAviaryStatus() == 702) {
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                if (breedBtn != null)
                    breedBtn.setVisibility(View.INVISIBLE);
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);
                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.INVISIBLE);
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);
                if (buyText != null)
                    buyText.setVisibility(View.GONE);
                // Redraws the single chosen parent, rotated, in secondFishinLab, where
                // breedAbleFishClickListener first put it.
                if (breedCurrenttank.getFish1Id() != 0) {
                    short itemId = breedCurrenttank.getFish1Id();
                    StoreVirtualItem virtualItem = TapFishUtil.getFishVirtualItemByID(itemId);
                    if (virtualItem != null) {
                        if (virtualItem.isLocal()) {
                            if (secondFishinLab != null)
                                secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                        } else {
                            if (secondFishinLab != null)
                                secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                        }
                        if (secondFishinLab != null)
                            secondFishinLab.setVisibility(View.VISIBLE);
                        if (cancelBtn != null)
                            cancelBtn.setVisibility(View.VISIBLE);
                        if (firstFishinLab != null)
                            firstFishinLab.setImageBitmap(null);
                    }
                }
            } else if (breedCurrenttank.getAviaryStatus() == 703) {
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                if (buyText != null)
                    buyText.setVisibility(View.GONE);
                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (eggImage != null)
                    eggImage.setVisibility(View.INVISIBLE);
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);
                if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);

                // Redraws both parents the same way breedAbleFishClickListener placed them: fish
                // two unrotated in firstFishinLab, fish one rotated in secondFishinLab.
                short itemId = breedCurrenttank.getFish1Id();
                StoreVirtualItem virtualItem = TapFishUtil.getFishVirtualItemByID(itemId);

                if (firstFishinLab != null)
                    firstFishinLab.setVisibility(View.VISIBLE);
                if (virtualItem != null) {
                    if (virtualItem.isLocal()) {
                        if (firstFishinLab != null)
                            firstFishinLab.setImageBitmap(getbitmap(virtualItem, "1"));
                    } else {
                        if (firstFishinLab != null)
                            firstFishinLab.setImageBitmap(getbitmap(virtualItem, "1"));
                    }
                }
                itemId = breedCurrenttank.getFish2Id();
                virtualItem = TapFishUtil.getFishVirtualItemByID(itemId);

                if (secondFishinLab != null)
                    secondFishinLab.setVisibility(View.VISIBLE);
                if (virtualItem != null) {
                    if (virtualItem.isLocal()) {
                        if (secondFishinLab != null)
                            secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                    } else {
                        if (secondFishinLab != null)
                            secondFishinLab.setImageBitmap(getbitmapR(virtualItem, "1"));
                    }
                }
                if (breedBtn != null) {
                    breedBtn.setTag("breed");
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("breed"));
                    breedBtn.setTextSize(13.0f);
                    breedBtn.setTextColor(Color.WHITE);
                    breedBtn.setVisibility(View.VISIBLE);
                }
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.VISIBLE);
            } else if (breedCurrenttank.getAviaryStatus() == 704) {
                stopAnimation();

                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (buyText != null)
                    buyText.setVisibility(View.GONE);
                if (buyBtn != null)
                    buyBtn.setVisibility(View.GONE);
               
                // When the parent ids were zeroed but an offspring id is still stored, the parents
                // are recovered from the offspring item's parentX and parentY and saved before the
                // cage is drawn.
                if (breedCurrenttank.getFish1Id() == 0 && breedCurrenttank.getFish2Id() == 0 && breedCurrenttank.getFish3Id() != null && !"".equals(breedCurrenttank.getFish3Id())) {
    				StoreVirtualItem fish3VItem = TapFishUtil.getVirtualItem((short) 2, (short) 0, Short.parseShort(breedCurrenttank.getFish3Id()));
    				if (fish3VItem != null) {
    					String fishId1 = fish3VItem.getParentX();
    					String fishId2 = fish3VItem.getParentY();
    					breedCurrenttank.setFish1Id(Short.parseShort(fishId1));
    					breedCurrenttank.setFish2Id(Short.parseShort(fishId2));
    					TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedCurrenttank);
    					displayBreededFishInTank(breedCurrenttank);
    				} else {
                       displayDefaultTankUI();
    				}
    			} else if (breedCurrenttank.getFish1Id() == 0 && breedCurrenttank.getFish2Id() == 0) {
    				displayDefaultTankUI();
                } else if(breedCurrenttank.getFish1Id() != 0 && breedCurrenttank.getFish2Id() != 0) {
                	displayBreededFishInTank(breedCurrenttank);
                } else {
                    if (eggImage != null)
                        eggImage.setVisibility(View.INVISIBLE);
                    if (firstFishinLab != null)
                        firstFishinLab.setImageBitmap(null);
                    if (secondFishinLab != null)
                        secondFishinLab.setImageBitmap(null);
                    if (breedBtn != null)
                        breedBtn.setVisibility(View.INVISIBLE);
                    if (cancelBtn != null)
                        cancelBtn.setVisibility(View.VISIBLE);
                }
            } else if (breedCurrenttank.getAviaryStatus() == 705) {
                // The offspring is ready, so the egg view shows its image and the button moves it
                // to a tank.
                stopAnimation();
                BreedingTank breedDB = breedCurrenttank;

                if (cageImage != null)
                    cageImage.setImageBitmap(getbitmap("mysterytank"));
                if (buyBtn != null)
                    buyBtn.setVisibility(View.INVISIBLE);
                if (buyText != null)
                    buyText.setVisibility(View.INVISIBLE);
                if (eggImage != null) {
                    eggImage.setVisibility(View.VISIBLE);
                    eggImage.setImageBitmap(null);
                }
                if (firstFishinLab != null)
                    firstFishinLab.setImageBitmap(null);
                if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);
                if (secondFishinLab != null)
                    secondFishinLab.setImageBitmap(null);
                if (remainingTimeText != null)
                    remainingTimeText.setVisibility(View.INVISIBLE);
                breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
                if (breedItem != null) {
                    if (breedItem.isLocal()) {
                        if (eggImage != null)
                            eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                    } else {
                        if (breedItem.getPath().equals(""))
                            breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                        if (eggImage != null)
                            eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                    }
                    if (breededFishText != null)
                        breededFishText.setText("" + breedItem.getName());
                }
                if (breedBtn != null) {
                    breedBtn.setVisibility(View.VISIBLE);
                    breedBtn.setTag("movetoaviary");
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
                    breedBtn.setTextSize(13.0f);
                    breedBtn.setTextColor(Color.WHITE);
                }
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(View.GONE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.VISIBLE);
            }

           }

    /**
     * Empty: dialogs opened by this tab are given the dedicated listener fields instead of the
     * instance.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onOk() {
    }

    /**
     * Empty-cage look: no egg, no parents, no breed or cancel button.
     */
    private void displayDefaultTankUI() {
        if (eggImage != null)
            eggImage.setVisibility(View.INVISIBLE);
        if (firstFishinLab != null)
            firstFishinLab.setImageBitmap(null);
        if (secondFishinLab != null)
            secondFishinLab.setImageBitmap(null);
        if (breedBtn != null)
            breedBtn.setVisibility(View.INVISIBLE);
        if (cancelBtn != null)
            cancelBtn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Draws a cage at 704 with both parent ids set. Stored parent items are used when present,
     * else they are looked up by id, and the elapsed time decides between the countdown and the
     * revealed offspring.
     */
    private void displayBreededFishInTank(BreedingTank breedCurrenttank) {
        BreedingTank breedDB = breedCurrenttank;
        breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
        StoreVirtualItem fish1 = breedDB.getFish1Item() != null ? breedDB.getFish1Item() : TapFishUtil.getFishVirtualItemByID(breedDB.getFish1Id());
        StoreVirtualItem fish2 = breedDB.getFish2Item() != null ? breedDB.getFish2Item() : TapFishUtil.getFishVirtualItemByID(breedDB.getFish2Id());
        if (fish1 != null && fish2 != null) {
            int time1 = fish1.getTimeToBreed();
            int time2 = fish2.getTimeToBreed();
            timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
        }

        // timeBetweenBreed is the shared static. With parents that cannot be resolved it keeps
        // the last value computed for any cage.
        if (GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime() < timeBetweenBreed) {

            if (remainingTimeText != null)
                remainingTimeText.setVisibility(View.VISIBLE);

            long difference = GameTimeUtil.getInstance().getCurrentTime() - breedCurrenttank.getTime();

            difference = timeBetweenBreed - difference;

            if (remainingTimeText != null)
                remainingTimeText.setText("" + TapFishUtil.formatTimeIntoHHMMSSForBreed(difference));
            if (firstFishinLab != null)
                firstFishinLab.setImageBitmap(null);
            if (secondFishinLab != null)
                secondFishinLab.setImageBitmap(null);
            if (eggImage != null) {                
                eggImage.setVisibility(View.VISIBLE);
                eggImage.setImageBitmap(getbitmap("breed_egg"));
            }
            if (breedBtn != null)
                breedBtn.setVisibility(View.VISIBLE);
            if (fishNameNew != null)	fishNameNew.setVisibility(View.INVISIBLE);
            if (breedBtn != null) {
                breedBtn.setTag("speed");
                breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                breedBtn.setText(GapiConfig.getInstance().getMsgById("speed_up"));
                breedBtn.setTextSize(13.0f);
                breedBtn.setTextColor(Color.WHITE);
            }
            if (speedupSaleView != null)
                speedupSaleView.setVisibility(isSpeedUpOnSale() ? View.VISIBLE : View.GONE);
            if (cancelBtn != null)
                cancelBtn.setVisibility(View.VISIBLE);
            if (breededFishText != null)
                breededFishText.setText("? ? ?");
        } else {
            if (remainingTimeText != null)
                remainingTimeText.setVisibility(View.INVISIBLE);
            if (firstFishinLab != null)
                firstFishinLab.setImageBitmap(null);
            if (secondFishinLab != null)
                secondFishinLab.setImageBitmap(null);

            if (breedItem != null) {
                if (breededFishText != null)
                    breededFishText.setText("" + breedItem.getName());
                if (eggImage != null) {

                    eggImage.setVisibility(View.VISIBLE);
                    Bitmap tempBitmap = getbitmap(breedItem, "1");
                    if (tempBitmap != null)
                        eggImage.setImageBitmap(tempBitmap);
                }
                if (breedItem.isLocal()) {
                    if (eggImage != null)
                        eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                } else {
                    if ("".equals(breedItem.getPath()))
                        breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                    if (eggImage != null)
                        eggImage.setImageBitmap(getbitmap(breedItem, "1"));
                }
                if (breedBtn != null) {
                    breedBtn.setTag("movetoaviary");
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("move_to_tank"));
                    breedBtn.setTextColor(Color.WHITE);
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
                    breedBtn.setVisibility(View.VISIBLE);
                }
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(View.GONE);
                if (cancelBtn != null)
                    cancelBtn.setVisibility(View.VISIBLE);
                // First reveal of this pair and offspring: trophy check, then both parent orders
                // are recorded, as in the other reveal paths.
                if (!TapFishDataHelper.getInstance().getMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId())) {
                	checkForCompleteTrophy(breedDB.getFish1Id(), breedDB.getFish2Id());
    				TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish1Id(), breedDB.getFish2Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
                    TapFishDataHelper.getInstance().insertMysteryBreededFish(breedDB.getFish2Id(), breedDB.getFish1Id(), breedItem.getVirtualItemId(),breedItem.getVisible_id());
    			}
            }
        }
    }

    /**
     * Draws the egg after a successful offspring download, but only when cageId is the cage on
     * screen. The countdown text is set only while time remains; if the offspring cannot be found,
     * breed is hidden and its tag reset to "breed".
     */
    private void displayEgg(int cageId) {
        if (currentTank == cageId) {
            BreedingTank breedDB = breedingTanks.get(currentTank);
            StoreVirtualItem breedItem = TapFishUtil.getFromMysteryBreedTable(Integer.parseInt(breedDB.getFish3Id()));
            if (breedDB.getFish1Item() != null && breedDB.getFish2Item() != null) {
                int time1 = breedDB.getFish1Item().getTimeToBreed();
                int time2 = breedDB.getFish2Item().getTimeToBreed();
                timeBetweenBreed = TapFishUtil.getFishBreedingTime(time1, time2);
            }
            if (breedItem != null) {
                if (firstFishinLab != null)
                    firstFishinLab.setImageBitmap(null);
                if (secondFishinLab != null)
                    secondFishinLab.setImageBitmap(null);

                if (eggImage != null)
                    eggImage.setImageBitmap(getbitmap("breed_egg"));
                if (breedBtn != null)
                    breedBtn.setTag("speed");
                if (speedupSaleView != null)
                    speedupSaleView.setVisibility(isSpeedUpOnSale() ? View.VISIBLE : View.GONE);
                if (breedBtn != null)
                    breedBtn.setBackgroundResource(R.layout.button_pressed_forall);

                if (breedBtn != null) {
                    breedBtn.setText(GapiConfig.getInstance().getMsgById("speed_up"));
                    breedBtn.setTextSize(13.0f);
                    breedBtn.setTextColor(Color.WHITE);
                }

                // Worked example: started at T, timeBetweenBreed 3600, now T + 100 shows 3500
                // left; once elapsed time reaches 3600 the text is left as it was.
                if (GameTimeUtil.getInstance().getCurrentTime() - breedingTanks.get(cageId).getTime() < timeBetweenBreed) {
                    if (remainingTimeText != null)
                        remainingTimeText.setVisibility(View.VISIBLE);
                    long difference = GameTimeUtil.getInstance().getCurrentTime() - breedingTanks.get(cageId).getTime();
                    difference = timeBetweenBreed - difference;

                    if (remainingTimeText != null)
                        remainingTimeText.setText("" + TapFishUtil.formatTimeIntoHHMMSSForBreed(difference));
                }
                if (breededFishText != null)
                    breededFishText.setText("? ? ?");
                if (eggImage != null)
                    eggImage.setVisibility(View.VISIBLE);
            } else {
                if (firstFishinLab != null)
                    firstFishinLab.setImageBitmap(null);
                if (secondFishinLab != null)
                    secondFishinLab.setImageBitmap(null);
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
     * Partner ids for parentOne from the list given; getAll chooses between the full set (info
     * dialogs) and the narrowed set (slot picks).
     */
    public int[] getMysterBreedsWithParent(ArrayList<FishDB> list, int parentOne, boolean getAll) {
        return TapFishDataHelper.getInstance().getMysteryBreedsWithParent(list, parentOne, getAll);
	}

    /**
     * Builds a new heart animation from two scale steps, 0.5 to 1.5 and 1.5 to 0.5, of 5000 ms
     * each. With count 0 both repeat forever and heartAnimationListener keeps breed disabled; with
     * any other count each step repeats once, the set repeats count times, and the caller attaches
     * its own listener.
     */
    public void playHeartAnimation(int count) {

        if (heartImage != null) {
            heartImage.clearAnimation();
            heartImage.setAnimation(null);
        }
        if (breedBtn != null)
            breedBtn.setEnabled(false);
        animation1 = null;
        animation2 = null;

        if (heartImage != null) {
            heartImage.setVisibility(View.VISIBLE);
        }

        animation1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(5000);
        animation2 = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(5000);

        // A new set each time means a listener attached to an earlier run is not carried over.
        animationSet = new AnimationSet(true);
        if (count == 0) {
            if (animation1 != null) {
                animation1.setRepeatMode(Animation.RESTART);
                animation1.setRepeatCount(Animation.INFINITE);
            }
            if (animation2 != null) {
                animation2.setRepeatMode(Animation.RESTART);
                animation2.setRepeatCount(Animation.INFINITE);
            }
            if (animationSet != null)
                animationSet.setAnimationListener(heartAnimationListener);
        } else {
            if (animation1 != null) {
                animation1.setRepeatCount(1);
            }
            if (animation2 != null) {
                animation2.setRepeatCount(1);
            }
            if (animationSet != null) {
                animationSet.reset();
                animationSet.setRepeatCount(count);
            }
        }
        if (animationSet != null) {
            animationSet.addAnimation(animation1);
            animationSet.addAnimation(animation2);
        }

        if (heartImage != null) {
            heartImage.startAnimation(animationSet);
        }
    }

    /**
     * Drops the singleton so the next getInstance builds a new view and re-reads the store model.
     */
    public static void onDestory() {
        breedManager = null;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * A missing or failing config reads as not on sale.
     */
    private boolean isSpeedUpOnSale() {
        boolean breedSpeedUpOnSale = false;
        try {
            breedSpeedUpOnSale = GapiConfig.getInstance().responseObject.isBreedSpeedUpOnSale();
        } catch (Exception ex) {
            GapiLog.e("isSpeedUpOnSale(BreedMysteryLabTab)", ex);
        }
        return breedSpeedUpOnSale;
    }

    /**
     * Falls back to 12 when the config cannot be read.
     */
    private int getSpeedUpActualPrice() {
        int breedSpeedUpActualPrice = 12;
        try {
            breedSpeedUpActualPrice = GapiConfig.getInstance().responseObject.getBreedSpeedUpActualPrice();
        } catch (Exception ex) {
            GapiLog.e("getSpeedUpActualPrice(BreedMysteryLabTab)", ex);
        }
        return breedSpeedUpActualPrice;
    }

    /**
     * Falls back to 12 when the config cannot be read.
     */
    private int getSpeedUpSalePrice() {
        int breedSpeedUpSalePrice = 12;
        try {
            breedSpeedUpSalePrice = GapiConfig.getInstance().responseObject.getBreedSpeedUpSalePrice();
        } catch (Exception ex) {
            GapiLog.e("getSpeedUpSalePrice(BreedMysteryLabTab)", ex);
        }
        return breedSpeedUpSalePrice;
    }
    
    @Override
    public void onClose() {
    }
    
    /**
     * Releases the view references held by the fields; the lists, cage data, listeners and the
     * singleton reference are left as they are.
     */
    void destroyAllObjects() {
        layoutParams = null;
        animationSet = null;
        layoutInflater = null;
        info1Btn = null;
        info2Btn = null;
        upArrowImage = null;
        breedBtn = null;
        cancelBtn = null;
        buyBtn = null;
        fishMenuButton = null;
        downArrowImage = null;
        rightArrowImage = null;
        leftArrowImage = null;
        fishNameNew = null;
        cageNoText = null;
        remainingTimeText = null;
        breededFishText = null;
        buyText = null;
        noBreedableText = null;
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
	 * Fetches the resources of breedItem, as it is when called, for the cage at cageId.
	 * onDownloadingStart marks the cage busy; onSuccess either sets status 704 with the offspring
	 * id and start time or, if images are missing, goes to onFail; onFail offers a retry. The cage
	 * is captured here, so callbacks update it even after the user changes cage.
	 */
	private void downloadBreededFish(int cageId) {
        final BreedingTank breedCurrenttank = breedingTanks.get(cageId);
        ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
        requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, breedItem));
        MultiResourceDownloader downloader = new MultiResourceDownloader(new MultiResourceDownloadListener() {
            @Override
            public void onTotalProgress(int progress) {
            }

            @Override
            public void onSuccess(IStoreModel storeItemModel) {
                StoreVirtualItem vi = (StoreVirtualItem) storeItemModel;
                // A zip that extracted without all four images counts as a failure; what is undone
                // first depends on whether the cage was waiting to move a fish or to start a
                // breed.
                if (!TextureManager.getInstance().isAllBitmapsExists(vi, "1", "2", "3", "selected")) {
                	if(breedBtn != null && breedBtn.getTag().equals("movetoaviary")) {
                		if(breedCurrenttank != null)
                			breedCurrenttank.setDownloadInProgress(false);
						DialogManager.getInstance().hide();
						successDownload = false;
						onFail(storeItemModel, Constants.StatusType.kGAZipExtractionFailedWithUnknownException, "Files were not found!");
                	} else if(breedBtn != null && breedBtn.getTag().equals("breed")){
                		if(breedCurrenttank != null)
                			breedCurrenttank.setDownloadInProgress(false);
						DialogManager.getInstance().hide();
						successDownload = false;
							// The pair is restored on screen only if this cage is still the one
							// shown.
							if(currentTank == breedCurrenttank.getObjId() - 1) {
								if(breedBtn != null)
									breedBtn.setVisibility(View.VISIBLE);
								if(cancelBtn != null)
									cancelBtn.setVisibility(View.VISIBLE);
								if(eggImage != null)
									eggImage.setVisibility(View.INVISIBLE);
								if (remainingTimeText != null)
				                    remainingTimeText.setVisibility(View.INVISIBLE);
								if(breededFishText != null)
									breededFishText.setText("");
				        		stopAnimation();
				        		if(view != null)
				        			view.clearAnimation();
				            }
						onFail(storeItemModel, Constants.StatusType.kGAZipExtractionFailedWithUnknownException, "Files were not found!");
                	}
                } else {
            		// A re-download requested from move-to-tank: the offspring image is redrawn
            		// and the user can press move again.
            		if(breedBtn != null && breedBtn.getTag().equals("movetoaviary")) {
						if(breedCurrenttank != null)
							breedCurrenttank.setDownloadInProgress(false);
						if(breedBtn != null)
		        			breedBtn.setEnabled(true);
		                if (breedItem.isLocal()) {
		                    if (eggImage != null)
		                        eggImage.setImageBitmap(getbitmap(vi, "1"));
		                } else {
		                    if ("".equals(vi.getPath()))
		                        vi.setPath(Gapi.getInstance().getStoreItemInfo(vi));
		                    if (eggImage != null)
		                        eggImage.setImageBitmap(getbitmap(vi, "1"));
		                }
		                enableTankChange(true);
		            } else if(breedBtn != null && breedBtn.getTag().equals("breed")){
		            	if(heartImage != null)
						heartImage.setVisibility(View.INVISIBLE);
						// Without a real download (files already present, so onDownloadingStart
						// never ran), a short heart animation plays and the egg appears when it
						// ends; after a real download the running animation is stopped instead.
						if(!downloadStarted) {
							if(breedCurrenttank != null)
								breedCurrenttank.setDownloadInProgress(false);
							playHeartAnimation(1);
							if(animationSet != null)
							animationSet.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									if (heartImage != null)
										heartImage.setVisibility(View.VISIBLE);
									// The button is disabled only when this cage is on screen, so
									// another cage's controls are left alone.
									if (currentTank == breedCurrenttank.getObjId()- 1) {
										if (breedBtn != null)
											breedBtn.setEnabled(false);
									}
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									stopAnimation();
									if(breedCurrenttank != null)
										breedCurrenttank.setDownloadInProgress(false);
									if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
										displayEgg(currentTank);
										if (breedBtn != null)
											breedBtn.setEnabled(true);
									} else if (currentTank == breedCurrenttank.getObjId() - 1) {
										displayEgg(currentTank);
										if (breedBtn != null)
											breedBtn.setEnabled(true);
									}
								}
							});
						} else {
							stopAnimation();
							if(breedCurrenttank != null)
								breedCurrenttank.setDownloadInProgress(false);
						}
				
				        successDownload = true;
						if(successDownload) {
								
							// 704 with the offspring's visible id and the current time starts the
							// timer; it is persisted so the countdown survives a restart.
							breedCurrenttank.setAviaryStatus(704);
			                breedCurrenttank.setFish3Id(vi.getVisible_id()+"");
							breedCurrenttank.setTime(GameTimeUtil.getInstance().getCurrentTime());
							TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedCurrenttank);
							
    						// After a real download the egg appears now; otherwise the animation
    						// listener above shows it when it ends.
    						if(downloadStarted) {
    							if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
    								displayEgg(currentTank);
    							else
    								displayEgg(breedCurrenttank.getObjId() - 1);
    						}
    						TFNotificationManager.getInstance().resetMystryBreedPushNotification();
						}
						// Reset so the next download decides its reveal path afresh.
						downloadStarted = false;
		            	enableTankChange(true);
	            	}
                }
            }
            @Override
            public void onFail(IStoreModel storeItemModel, Constants.StatusType statusType, String errorType) {
            	if(breedCurrenttank != null)
            		breedCurrenttank.setDownloadInProgress(false);
            	// A full disk gets an information dialog without retry; any other failure offers
            	// retry or cancel.
            	if(errorType != null && errorType.equalsIgnoreCase("No space left on device")){
        			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), null, null, null, true, false, new DialogNotificationListener() {
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
							successDownload = false;
							// Restores the pair view, but only when the failed cage is on screen.
							if(currentTank == breedCurrenttank.getObjId() - 1) {
								if(breedBtn != null)
									breedBtn.setVisibility(View.VISIBLE);
								if(cancelBtn != null)
									cancelBtn.setVisibility(View.VISIBLE);
								if(eggImage != null)
									eggImage.setVisibility(View.INVISIBLE);
								if (remainingTimeText != null)
				                    remainingTimeText.setVisibility(View.INVISIBLE);
								stopAnimation();
				        		if(view != null)
				        			view.clearAnimation();
				            }
						} 
						@Override
						public void onDismiss() {
							onOk();
						}
						@Override
						public void onCancel() {

						}
						@Override
						public void onClose() {
							
						}
					});
        		} else {
        			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), 
        			GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("retry"),
        			GapiConfig.getInstance().getMsgById("cancel"), true, true, new DialogNotificationListener() {
						@Override
						public void onOk() {
							DialogManager.getInstance().hide();
							// Retry downloads for currentTank, the cage on screen when the user
							// taps retry.
							downloadBreededFish(currentTank);
						} 
						@Override
						public void onDismiss() {
							stopAnimation();
							if(view != null)
			        			view.clearAnimation();
						}
						@Override
						public void onCancel() {
							DialogManager.getInstance().hide();
							successDownload = false;
							if(currentTank == breedCurrenttank.getObjId() - 1) {
								if(breedBtn != null)
									breedBtn.setVisibility(View.VISIBLE);
								if(cancelBtn != null)
									cancelBtn.setVisibility(View.VISIBLE);
								if(eggImage != null)
									eggImage.setVisibility(View.INVISIBLE);
								if (remainingTimeText != null)
				                    remainingTimeText.setVisibility(View.INVISIBLE);
								stopAnimation();
				        		if(view != null)
				        			view.clearAnimation();
				            }
						} 
						@Override
						public void onClose() {
							
						}
					});
        		}
            	// Runs right after the dialog opens, so the arrows work whatever the user answers.
            	enableTankChange(true);
            }
            @Override
            public void onDownloadingStart() {
            	// Marks the cage busy so breed, cancel and speed clicks are ignored until a
            	// callback clears the flag.
            	if(breedCurrenttank != null)
            		breedCurrenttank.setDownloadInProgress(true);
            	downloadStarted = true;
                // The endless heart plays only for a new breed, not for a re-download from
                // move-to-tank.
                if(breedBtn != null && breedBtn.getTag().equals("breed")) {
                	playHeartAnimation(0);
                	if (heartImage != null)
						heartImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onDownloadingFinished(int failedRequests, int successfulRequests) {
            }
        });
        downloader.fetchStoreItems(requests);
    }
    
    /**
     * Runs after the offspring reaches the tank or the inventory: events, trophies and quests are
     * logged, the cage is reset to 701 and saved, and the user gains 1 XP. When parent items are
     * not stored, they are looked up from the offspring's parentX and parentY.
     */
    private void postProcessBredFish(BreedingTank breedCurrenttank) {
        /* check for event and trophy */
        EventManager.getInstance().checkForTrophyAndEvent(breedItem, false);

        /* update quest action */
        StoreVirtualItem fish1 = breedCurrenttank.getFish1Item();
        StoreVirtualItem fish2 = breedCurrenttank.getFish2Item();
        if(breedItem != null && fish1 == null) {
        	short virtualItemId = Short.parseShort(breedItem.getParentX());
        	fish1 = TapFishUtil.getFishVirtualItemByID(virtualItemId);
        }
        if(breedItem != null && fish2 == null) {
        	short virtualItemId = Short.parseShort(breedItem.getParentY());
        	fish2 = TapFishUtil.getFishVirtualItemByID(virtualItemId);
        }
        
        if(fish1 != null && fish2 != null) {
        	// Quest info is "categoryVisibleId-virtualItemId" for each parent joined by "_", for
        	// example "3-12_3-40".
        	String info = fish1.getCategorVisibleId() + "-" + fish1.getVirtualItemId() + "_" + fish2.getCategorVisibleId() + "-" + fish2.getVirtualItemId();
        	TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBreedFish, info);
            TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionBreedFishMysteryLab, info);
            TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionBreedXFishNTimes, info);
        }
        String questInfo = breedItem.getStoreVisibleId() + "-" + breedItem.getCategorVisibleId() + "-" + breedItem.getVirtualItemId();
        TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestBreedResult, questInfo);

        breedBtn.setEnabled(false);
        TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);

        BreedingTank breedDB = breedCurrenttank;
        eggImage.setImageBitmap(getbitmap("breed_egg"));
        eggImage.setVisibility(View.INVISIBLE);
        firstFishinLab.setImageBitmap(null);
        secondFishinLab.setImageBitmap(null);

        UserManager.getInstance().updateGameXps(1);
        // The cage returns to the empty unlocked state and is persisted with parents, offspring
        // and time cleared.
        breedDB.setAviaryStatus(701);
        breedDB.setFish1Id((short) 0);
        breedDB.setFish2Id((short) 0);
        breedDB.setFish1Item(null);
        breedDB.setFish2Item(null);
        breedDB.setFish3Id("0");
        breedDB.setTime(0);
        TapFishDataHelper.getInstance().updateMysteryBreedTank(breedCurrenttank.getObjId(), breedDB);

        UserManager.getInstance().updateUser();

        // Runs after the reset so the list is no longer narrowed to a parent's partners.
        refreshList();
        remainingTimeText.setVisibility(View.INVISIBLE);
        eggImage.setVisibility(View.INVISIBLE);
        firstFishinLab.setVisibility(View.INVISIBLE);
        secondFishinLab.setVisibility(View.INVISIBLE);
        breedBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        fishNameNew.setVisibility(View.INVISIBLE);
        cageImage.setImageBitmap(getbitmap("mysterytank"));
        buyBtn.setVisibility(View.INVISIBLE);
        buyText.setVisibility(View.GONE);
        breededFishText.setText("");
        breedBtn.setEnabled(true);
        
        // An event reward earned by this offspring is announced; dismissing the announcement opens
        // the event UI.
        EventReward reward = EventManager.getInstance().incrementBreedEventRecord(breedItem.getVisible_id());
        if(reward != null)	{
		   String message = "Congratulations! You have bred "+ reward.getBreedCount() + " event fish and unlocked "+reward.getRewardVirtualItem().getName();
		   DialogManager.getInstance().show(message, "", "Ok", "", true, false, new DialogNotificationListener() {
			@Override
			public void onOk() {	
				DialogManager.getInstance().hide();
			}
			@Override
			public void onDismiss() {
 				TapFishActivity.getActivity().showEventUI();
			}
			@Override
			public void onCancel() {		
			}
			@Override
			public void onClose() {				
			}
		});
		}
        
   		TFBreedingEventHandler.getInstance().incrementCountForOffspringWithStoreId(breedItem, null, 1);
		String info = breedItem.getStoreVisibleId() + "-" + breedItem.getCategorVisibleId() + "-" + breedItem.getVisible_id();
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFindSpecificFishXTimes, info);
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionFindSpecificTrainableFishXTimes, info);
    }

        /**
         * Adds the offspring to the current tank. The tag is set to "test" so repeated taps are
         * ignored while adding. On success the cage is reset; on failure the fish goes to the
         * inventory when the tank has no room, and otherwise the move button is restored so the
         * user can try again.
         */
        private void addBreededFish(final BreedingTank breedCurrenttank) {
			breedBtn.setTag("test");
			TankManager.getInstance().addFish(breedItem, 0, 0, true, false, null, new VirtualItemTankListener() {
				@Override
				public void onSuccess() {
					postProcessBredFish(breedCurrenttank);
	            }
				
				@Override
				public void onFailure() {
					Fish fish = new Fish(breedItem, 0, 0, true);
					// Room fails when the tank holds the maximum fish count, or when it holds the
					// maximum number of distinct types and this type is not among them.
					if (TankManager.getInstance().getCurrentTank().getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT
						|| (TankManager.getInstance().getCurrentTank().fishTypes.size() >= FishGameConstants.MAXIMUM_DISTINCT_FISH
							&& !TankManager.getInstance().getCurrentTank().fishTypes.contains(fish))) {
						String message;
						if(TankManager.getInstance().getCurrentTank().getFishCount() >= FishGameConstants.MAXIMUM_FISH_COUNT)
							message = "Tank is full. Your Fish has been moved to the inventory.";
						else
							message = "Maximum 25 different fish are allowed in a tank. "
									+ "Your Fish has been moved to the inventory.";
						// The fish is kept in the inventory and the cage is still reset, so the
						// offspring is not lost.
						TapFishUtil.addFishToInventoryDB(fish);
						postProcessBredFish(breedCurrenttank);
						DialogManager.getInstance().show(
								message,
								"",
								"Ok", "", true, false, new DialogNotificationAdapter() {
									@Override
									public void onOk() {
										DialogManager.getInstance().hide();
							 		}
								});
					} else {
						// Neither limit applies, so the failure is left to the user: the move
						// button is re-armed for another attempt.
						if(breedBtn != null && speedupSaleView != null) {
							breedBtn.setTag("movetoaviary");
							speedupSaleView.setVisibility(View.GONE);
						}
					}
	            }
	        });
		}
}
