/*
 * Shows the breeding event intro as a single reusable modal dialog. The layout, title and required
 * fish list are built once when the instance is created. Each show refreshes the remaining time,
 * the caught/required progress bar and a row of fish thumbnails with check marks and info buttons.
 * The three buttons share one enabled state: a tap disables them all, and each path turns them
 * back on through a later dismiss or failure callback. Icons downloaded for the thumbnails are
 * kept in a map and handed back to the texture manager when the dialog is dismissed; callbacks
 * that may arrive off the UI thread are posted to the main looper.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Singleton screen that listens to its own buttons, to key presses on its dialog and to the
 * dialog's dismissal, so every user path comes back through the methods of this class.
 */
public class BreedingEventTutorialScreen implements View.OnClickListener, DialogInterface.OnKeyListener,
        DialogInterface.OnDismissListener {

    /**
     * Created lazily by getInstance and cleared by onDestroy; a new instance rebuilds the views
     * and reads the current event again.
     */
    private static BreedingEventTutorialScreen instance = null;
    private Dialog dialog = null;
    private View view = null;
    private LayoutInflater layoutInflater = null;
    private Button closeButton = null;
    private Button catchNowButton = null;
    private Button tutorialButton = null;
    private TextView breedingEventTitleText = null;
    private TextView breedingEventMessageText = null;
    private TextView breedingEventProgressText = null;
    private TextView breedingEventLimitedTimeText = null;
    private TextView breedingEventRemainingTimeText = null;
    private ImageView progressImage = null;
    private ImageView progressImageBackground = null;
    private RelativeLayout breedingEventInnerLayout = null;
    private RelativeLayout breedingEventMainHeaderBar = null;
    private LinearLayout fishListLayout = null;
    private RelativeLayout.LayoutParams progressParams = null;
    /**
     * Required fish for the event, read once in the constructor and used for the thumbnail row,
     * the progress total and the download check.
     */
    private ArrayList<StoreVirtualItem> eventFishList = null;
    /**
     * Fish the player already has, recomputed on every show; a fish in this list gets a check mark
     * and counts toward progress.
     */
    private ArrayList<StoreVirtualItem> existingFishList = null;
    /**
     * Icon cache keyed by item, filled by download callbacks and emptied in onDismiss after each
     * bitmap is unregistered.
     */
    private HashMap<StoreVirtualItem, Bitmap> bitmaps = null;

    /**
     * Inflates and scales the layout, wires the listeners and fills the text that does not change
     * between shows. The current event item must exist at this point, since its name is read
     * without a null check. Title and message are set only here, so they keep the values of the
     * event that was current when the instance was built.
     */
    private BreedingEventTutorialScreen() {
        layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.breedingevent_main, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
        ViewFactory viewFactory = ViewFactory.getInstance();
        breedingEventInnerLayout = (RelativeLayout) view.findViewById(R.id.breedingEventInnerLayout);
        viewFactory.scaleView(breedingEventInnerLayout);
        breedingEventMainHeaderBar = (RelativeLayout) view.findViewById(R.id.breedingEventMainHeaderBar);
        viewFactory.scaleView(breedingEventMainHeaderBar);
        breedingEventTitleText = (TextView) view.findViewById(R.id.breedingEventTitle);
        breedingEventMessageText = (TextView) view.findViewById(R.id.breedingEventMessage);
        breedingEventProgressText = (TextView) view.findViewById(R.id.breedingEventProgressMessage);
        breedingEventLimitedTimeText = (TextView) view.findViewById(R.id.breedingEventLimitedTime);
        breedingEventRemainingTimeText = (TextView) view.findViewById(R.id.breedingEventRemainingTime);
        closeButton = (Button) view.findViewById(R.id.breedingEventMainCloseButton);
        catchNowButton = (Button) view.findViewById(R.id.breedingEventCatchFishButton);
        tutorialButton = (Button) view.findViewById(R.id.breedingEventHelpButton);
        progressImage = (ImageView) view.findViewById(R.id.breedingEventProgressBarFiller);
        progressImageBackground = (ImageView) view.findViewById(R.id.breedingEventProgressBarBg);
        fishListLayout = (LinearLayout) view.findViewById(R.id.breedingEventFishListLayout);
        // Starts the filler at zero width and at the filler's own height. The 2-pixel margins
        // inset it inside the background image. setCatchFishProgress reuses and mutates this one
        // params object rather than creating a new one.
        progressParams = new RelativeLayout.LayoutParams(0, progressImage.getLayoutParams().height);
        progressParams.leftMargin = 2;
        progressParams.rightMargin = 2;
        progressParams.topMargin = 2;
        progressParams.bottomMargin = 2;
        new GameUIManager().setTypeFace(breedingEventTitleText, Typeface.NORMAL);
        new GameUIManager().setTypeFace(breedingEventMessageText, Typeface.NORMAL);
        new GameUIManager().setTypeFace(breedingEventProgressText, Typeface.NORMAL);
        new GameUIManager().setTypeFace(breedingEventLimitedTimeText, Typeface.NORMAL);
        new GameUIManager().setTypeFace(breedingEventRemainingTimeText, Typeface.NORMAL);
        closeButton.setOnClickListener(this);
        catchNowButton.setOnClickListener(this);
        tutorialButton.setOnClickListener(this);
        if (view != null) {
            view.setDrawingCacheEnabled(false);
        }
        if (catchNowButton != null) {
            catchNowButton.setDrawingCacheEnabled(false);
        }
        if (tutorialButton != null) {
            tutorialButton.setDrawingCacheEnabled(false);
        }
        if (breedingEventTitleText != null) {
            breedingEventTitleText.setDrawingCacheEnabled(false);
        }
        if (breedingEventMessageText != null) {
            breedingEventMessageText.setDrawingCacheEnabled(false);
        }
        if (breedingEventProgressText != null) {
            breedingEventProgressText.setDrawingCacheEnabled(false);
        }
        if (breedingEventLimitedTimeText != null) {
            breedingEventLimitedTimeText.setDrawingCacheEnabled(false);
        }
        if (breedingEventRemainingTimeText != null) {
            breedingEventRemainingTimeText.setDrawingCacheEnabled(false);
        }
        if (progressImage != null) {
            progressImage.setDrawingCacheEnabled(false);
        }
        if (progressImageBackground != null) {
            progressImageBackground.setDrawingCacheEnabled(false);
        }
        if (breedingEventInnerLayout != null) {
            breedingEventInnerLayout.setDrawingCacheEnabled(false);
        }
        if (breedingEventMainHeaderBar != null) {
            breedingEventMainHeaderBar.setDrawingCacheEnabled(false);
        }
        if (fishListLayout != null) {
            fishListLayout.setDrawingCacheEnabled(false);
        }
        if (closeButton != null) {
            closeButton.setDrawingCacheEnabled(false);
        }
        progressImage.setDrawingCacheEnabled(false);
        progressImageBackground.setDrawingCacheEnabled(false);
        // The catch button also gets the game font set directly on the Button, in addition to the
        // typeface calls made on the text views above.
        catchNowButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
        // Content view, key listener and dismiss listener are attached once here; show only
        // refreshes data and calls dialog.show.
        dialog = new Dialog(BaseActivity.getContext(), R.style.preview_no_animation);
        dialog.setContentView(view);
        dialog.setOnKeyListener(this);
        dialog.setOnDismissListener(this);
        TFBreedingEventStoreItem storeItem = TFBreedingEventHandler.getInstance().getCurrentEventItem();
        breedingEventTitleText.setText(storeItem.getEventName() + "");
        breedingEventLimitedTimeText.setText("A Limited Time Event:");
        bitmaps = new HashMap<StoreVirtualItem, Bitmap>();
        // The size of this list fills the message, for example 5 required fish gives "Catch All 5
        // Limited Breed-ables to start Breeding!".
        eventFishList = TFBreedingEventHandler.getInstance().getRequiredFishVItemsArrayForEventItem(null);
        int fishCount = eventFishList.size();
        breedingEventMessageText.setText("Catch All " + fishCount + " Limited Breed-ables to start Breeding!");

    }

    /**
     * First call runs the constructor, which inflates views, so it has to happen where views can
     * be created; later calls return the same object until onDestroy.
     */
    public static BreedingEventTutorialScreen getInstance() {
        if (instance == null) {
            instance = new BreedingEventTutorialScreen();
        }
        return instance;
    }

    /**
     * Show Breeding Event view.
     */
    public void show() {
        // Requests garbage collection and finalization before the view is refreshed and the
        // thumbnails are loaded.
        TapFishUtil.callSystemGCAndFinalization();
        if (view != null) {
            // Blocks the rest of the game while the dialog is up; within this class only the close
            // button path calls EnableAllOperations again.
            TapFishActivity.getActivity().DisableAllOperations();
            actionOnUI(true);
            long remainingTime = TFBreedingEventHandler.getInstance().getTimeRemainingForEventVItem(null);
            // The handler's value is multiplied by 1000 before formatting, so a remaining value of
            // 90 is passed to getTime as 90000.
            breedingEventRemainingTimeText.setText(TapFishUtil.getTime(remainingTime * 1000));
            // Rebuilt from the current event's required fish on each show so the check marks and
            // progress reflect fish caught since the last show.
            existingFishList = TFBreedingEventHandler.getInstance().getVirtualItemListForRequiredFishWithFishIds(
                    new ArrayList<>(TFBreedingEventHandler.getInstance().getCurrentEventItem().getRequiredFish().values()));
            // Must run after existingFishList is assigned, because both this call and the next one
            // read it.
            setCatchFishProgress();
            showRemainingFishToCatch();
            // INVISIBLE keeps the button's space in the layout. Nothing here sets it back to
            // VISIBLE, so it stays hidden on later shows of the same instance.
            if (TFBreedingEventHandler.getInstance().isEventExpiredWithVItem(null)) {
                catchNowButton.setVisibility(View.INVISIBLE);
            }
            dialog.show();
        }
    }

    /**
     * Shows list of fishes which are remaining to catch to start breeding.
     */
    private void showRemainingFishToCatch() {
        // Clears rows from a previous show so that repeated shows do not stack duplicate
        // thumbnails.
        fishListLayout.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        for (StoreVirtualItem fishVirtualItem : eventFishList) {
            // Each row is inflated without a parent and added below; the local name shadows the
            // dialog's view field only inside this loop.
            View view = inflater.inflate(R.layout.breedingevent_fish_container, null);
            ViewFactory.getInstance().scaleView(view);
            ImageView fishImage = (ImageView) view.findViewById(R.id.thumbnailImage);
            ImageView fishInfo = (ImageView) view.findViewById(R.id.infoImage);
            ProgressBar fishProgressBar = (ProgressBar) view.findViewById(R.id.loading);
            // Uses the list's contains, so matching depends on StoreVirtualItem equality between
            // the two lists.
            if (this.existingFishList.contains(fishVirtualItem)) {
                ImageView fishBottomRightImage = (ImageView) view.findViewById(R.id.breedingEventBottomRightImage);
                fishBottomRightImage.setVisibility(View.VISIBLE);
                fishBottomRightImage.setImageBitmap(TextureManager.getInstance().getBitmap("breedingevent_check_box"));
            }
            // The tag carries the row's item into the click handler, which reads it back from the
            // clicked view instead of capturing the loop variable.
            fishInfo.setTag(fishVirtualItem);
            fishInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item info popup opens only when connected; otherwise an error dialog
                    // appears whose dismissal re-enables the three main buttons.
                    if (TapFishUtil.isConnectedToInternet()) {
                        StoreVirtualItem viewedItem = (StoreVirtualItem) v.getTag();
                        PopUpManager.getInstance()
                                .show(ItemInfoPopUp.class, viewedItem, "1", viewedItem.getName(), new ItemInfoListener() {
                                    @Override
                                    public void onFailure(final String message) {
                                        // The failure callback posts to the main looper before any
                                        // dialog is shown, so it works even if the popup reports
                                        // the failure from another thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A case-insensitive match on this exact message
                                                // selects the storage dialog; any other or null
                                                // message gets the generic connection dialog.
                                                if (message != null && message.equalsIgnoreCase("No space left on device")) {
                                                    DialogManager
                                                            .getInstance()
                                                            .show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left",
                                                                    "OK", "", true, false, unableToPreview);
                                                } else {
                                                    DialogManager
                                                            .getInstance()
                                                            .show("We are unable to connect to the server at the moment. Please try later.",
                                                                    "Unable to connect", "OK", null, true, false, unableToPreview);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onClickView() {
                                    }

                                    @Override
                                    public void onClickMessage() {

                                    }

                                    @Override
                                    public void onDismissListener() {

                                    }
                                });
                    } else {
                        DialogManager.getInstance()
                                .show("We are unable to connect to the server at the moment. Please try later.",
                                        "Unable to connect", "OK", null, true, false, new DialogNotificationListener() {
                                    @Override
                                    public void onOk() {
                                        DialogManager.getInstance().hide();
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
                    }

                }
            });
            // Uses the cached icon if there is one, otherwise starts the download that fills the
            // row's image and progress bar.
            setBitmap(fishVirtualItem, fishImage, fishProgressBar);
            fishListLayout.addView(view);
        }

    }

    /**
     * Hides Breeding Event Tutorial Screen.
     */
    public void hide() {
        // Cancelling also dismisses the dialog, which runs onDismiss: the buttons are re-enabled
        // and the cached icons and check box texture are released.
        dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        // Disables all three buttons first so a second tap cannot start another action; each
        // branch relies on a later callback, or the default case, to enable them again.
        actionOnUI(false);
        switch (view.getId()) {
            case R.id.breedingEventMainCloseButton:
                // Close is the only branch that restores the game's operations after hiding.
                hide();
                TapFishActivity.getActivity().EnableAllOperations();
                break;
            case R.id.breedingEventCatchFishButton:
                proceedToCatchFishScreen();
                break;
            case R.id.breedingEventHelpButton:
                // The help tutorial gets the current event's tutorial list; its onDismiss is what
                // re-enables the buttons of this screen.
                ArrayList<String> tutorials = TFBreedingEventHandler.getInstance().getCurrentEventItem().getTutorial();
                BreedingEventTutorial eventTutorial = new BreedingEventTutorial();
                eventTutorial.setListener(new DialogNotificationListener() {

                    @Override
                    public void onOk() {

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
                eventTutorial.show(tutorials);
                break;
            default:
                actionOnUI(true);
                break;
        }
    }

    /**
     * Enables or disables the close, catch and help buttons together; other views are not touched.
     */
    private void actionOnUI(boolean isEnable) {
        closeButton.setEnabled(isEnable);
        catchNowButton.setEnabled(isEnable);
        tutorialButton.setEnabled(isEnable);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back, menu and search, so none of them can close or interact
        // past the dialog; all other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    /**
     * Dereference the object so that it will be garbage collected.
     **/
    public static void onDestroy() {
        // Clears only the static reference; the next getInstance builds a fresh screen from the
        // event that is current at that time.
        instance = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Re-enables the buttons, releases the check box texture, unregisters every cached icon
        // and empties the map, so the next show downloads icons again. Any exception here is
        // logged and not rethrown, so dismissal always completes.
        try {
            actionOnUI(true);
            TextureManager.getInstance().releaseCachedResource("breedingevent_check_box");
            Set<StoreVirtualItem> keySet = bitmaps.keySet();
            for (StoreVirtualItem key : keySet) {
                Bitmap bitmap = bitmaps.get(key);
                TextureManager.getInstance().unRegisterBitmap(bitmap);
            }
            bitmaps.clear();
        } catch (Exception e) {
            GapiLog.e("BreedingEventTutorialScreen", e);
        }
    }

    /**
     * Finds progress to display in UI based on fishes already caught and fishes required to catch.
     */
    private void setCatchFishProgress() {
        // Example: 3 caught of 5 required gives 60, and with a 200-pixel background the filler
        // becomes 120 pixels wide. 1 of 60 gives 1.66, cast to 1, which is under 2 and becomes 0.
        // An empty required list gives 0/0 = NaN, which casts to 0, and a count above the total is
        // clamped to 100.
        float catchFishCount = existingFishList.size();
        float totalSize = eventFishList.size();
        float progressTemp = (catchFishCount / totalSize) * 100;
        int progress = (int) progressTemp;
        if (progress > 100) {
            progress = 100;
        } else if (progress < 2) {
            progress = 0;
        }
        // The text shows the raw counts, for example "3/5", independent of the clamping applied to
        // the bar.
        breedingEventProgressText.setText(new StringBuilder().append((int) catchFishCount).append("/").append((int) totalSize)
                .toString());
        // Scales the percentage to the background's layout width, so the filler never exceeds the
        // background when progress is clamped to 100.
        progress = (int) ((progress * progressImageBackground.getLayoutParams().width) / 100d);
        progressParams.width = progress;
        progressImage.setLayoutParams(progressParams);
    }

    /**
     * Shows breeding event catch fish screen.
     */
    public void showCatchFishUI() {
        // Hides first, which runs the onDismiss cleanup, then asks the handler to open the catch
        // fish view.
        hide();
        TFBreedingEventHandler.getInstance().showBreedingEventCatchFishView();
    }

    /**
     * Downloads missing trap and fish resources, then shows catch fish screen.
     */
    private void proceedToCatchFishScreen() {
        // Collects every trap item and required fish that is not local and has an empty path;
        // those are treated as needing a download before the catch screen can open.
        ArrayList<StoreVirtualItem> virtualItemsToDownload = new ArrayList<StoreVirtualItem>();
        HashMap<String, TFBreedingEventTrapItem> trapItems = TFBreedingEventHandler.getInstance().getCurrentEventItem().getTrapItems();
        Set<String> keySet = trapItems.keySet();
        for (String key : keySet) {
            TFBreedingEventTrapItem trapItem = trapItems.get(key);
            StoreVirtualItem virtualItem = trapItem.trapItem;
            // A null trap virtual item is skipped; the empty-path check relies on getPath
            // returning a non-null value.
            if (virtualItem != null && !virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                virtualItemsToDownload.add(virtualItem);
            }
        }
        for (StoreVirtualItem virtualItem : eventFishList) {
            if (virtualItem != null && !virtualItem.isLocal() && virtualItem.getPath().equals("")) {
                virtualItemsToDownload.add(virtualItem);
            }
        }
        // Three outcomes: download and then continue, show an offline error, or continue at once
        // when nothing is missing.
        if (virtualItemsToDownload.size() > 0) {
            if (TapFishUtil.isConnectedToInternet()) {
                DownloadResourcesDialog.getInstance().downloadResources(virtualItemsToDownload, "Downloading Resources ...",
                        new DownloadResourcesListener() {

                            @Override
                            public void onDownloadStart() {

                            }

                            @Override
                            public void onDownloadSuccess() {
                                // Success is posted to the main looper because showCatchFishUI
                                // hides the dialog and opens a new view.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCatchFishUI();
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailure(final String message) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same message check as the info popup: only this exact
                                        // text, ignoring case, shows the storage dialog.
                                        if (message != null && message.equalsIgnoreCase("No space left on device")) {
                                            DialogManager
                                                    .getInstance()
                                                    .show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left",
                                                            "OK", "", true, false, unableToPreview);
                                        } else {
                                            DialogManager
                                                    .getInstance()
                                                    .show("We are unable to connect to the server at the moment. Please try later.",
                                                            "Unable to connect", "OK", null, true, false, unableToPreview);
                                        }

                                        // Re-enables the buttons after a failed download so the
                                        // player can retry or close; the shared error listener
                                        // does not do this itself.
                                        actionOnUI(true);
                                    }
                                });
                            }

                        }, true);
            } else {
                // Offline with missing resources: the error dialog's dismissal re-enables the
                // buttons, and the catch screen is not opened.
                DialogManager.getInstance()
                        .show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null,
                                true, false, new DialogNotificationListener() {
                                    @Override
                                    public void onOk() {
                                        DialogManager.getInstance().hide();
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
            }
        } else {
            // Nothing to download, so the catch screen opens directly.
            showCatchFishUI();
        }
    }

    /**
     * Shows the fish icon from the local bitmap cache or downloads it.
     *
     * @param vItem
     * @param imageView
     * @param progressBar
     */
    private void setBitmap(final StoreVirtualItem vItem, ImageView imageView, ProgressBar progressBar) {
        // Cache hit: a stored bitmap that has not been recycled is shown at once and the spinner
        // is hidden. Since onDismiss empties the map, hits can only come from the same showing.
        Bitmap bitmap = bitmaps.get(vItem);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // On a miss, the image view and progress bar are handed to the download utility; this
            // class only stores the result.
            TapFishUtil.downloadStoreItemIcon(vItem, "store", imageView, progressBar, new TFStoreItemIconListener() {
                @Override
                public void onSuccess(StoreVirtualItem storeItem, Bitmap bitmap) {
                    // Stores the icon under the item passed to the callback, so onDismiss can
                    // later unregister it.
                    bitmaps.put(storeItem, bitmap);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }
    /**
     * Shared by the error dialogs of the info popup and the download failure path: OK hides the
     * dialog manager, and dismissal does nothing, so callers re-enable the buttons themselves
     * where needed.
     */
    DialogNotificationListener unableToPreview = new DialogNotificationListener() {

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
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
    };

}
