/*
 * Shows a full-screen promotion popup for either a plain promotion or a Tapjoy featured app, and
 * fully tears it down when it closes. The constructor inflates the layout, wires the three click
 * listeners and sizes the window to the landscape screen. The show overloads fill in the text,
 * start an icon download through TapFishPromotionThumbnailListener and display the window. When
 * the applyPrestitialChanges custom attribute is on, a per-promotion preference flag refuses a
 * promotion that is already marked open, and the dismiss listener clears that flag. Closing goes
 * through hide(), whose dismissal runs onDismissListener to release textures, drop every view and
 * remove the instance from PopUpManager, so a dismissed instance has no views left to show.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.iconloader.PromotionThumbnailListener;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.PromotionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.tapjoy.TapjoyFeaturedAppObject;

/**
 * @description Controls the flow of operations for Pre-stitial popups.
 */

public class PrestitialPopup extends TapFishPopUp {
    /**
     * Geometry that popupWindow.update() applies on every show; SetPosition() sets it, and the
     * constructor calls it with the full landscape screen size.
     */
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Incremented by each call to the no-argument show(); only even counts re-show the stored
     * promotion.
     */
    private int counter = 0;

    private ImageView backgroundImageview = null;
    private TextView supportingMessage = null;
    private ImageView prestitialIcon = null;
    private TextView prestitialDescription = null;
    private ImageView checkbox = null;
    private TextView checkboxDescription = null;
    private Button skipButton = null;
    private Button clickhereButton = null;
    /**
     * Toggled by checkBoxListener and reset to false on every show.
     */
    private boolean isChecked = false;
    /**
     * Current thumbnail. Each download callback unregisters the previous bitmap from
     * TextureManager before replacing it, and dismissal unregisters it again.
     */
    private Bitmap iconBitmap = null;
    private Bitmap backgroundBitmap = null;
    /**
     * Once shown, this is the same object as promotionModel; clickhereButtonListener reads the URL
     * to open from it.
     */
    private PromotionModel promotion = null;
    private ProgressBar progressBar = null;
    /**
     * Set only by the Tapjoy show path and cleared by showUI(), so the no-argument show() can tell
     * which overload to repeat.
     */
    private TapjoyFeaturedAppObject tjcModel = null;
    private PromotionModel promotionModel = null;
    /**
     * Id that the last gated show marked open in preferences; onDismiss clears its flag.
     * markPrestitalOpenStatus() only ever sets this field and never resets it.
     */
    private String openPromotionId = null;

    private PopupWindow popupWindow = null;


    Activity activity = null;
    View view = null;
    LayoutInflater layoutInflater;
    public Integer index_messages = 0;
    /**
     * Read once in the constructor; when false, both show overloads skip the preference gate
     * entirely.
     */
    private boolean applyPrestitialChanges = false;


    /**
     * @description Constructor - Initializes popup window with corresponding UI components
     */

    public PrestitialPopup() {
        ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
        // attribute (null from the map) or any other text turns the gate off.
        applyPrestitialChanges = Boolean.parseBoolean((responseObject.getCustomAttributesMap()).get("applyPrestitialChanges"));
        activity = TapFishActivity.getActivity();
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.prestitial,
                (ViewGroup) activity.findViewById(R.layout.game));
        view.bringToFront();
        backgroundImageview = (ImageView) view.findViewById(R.id.prestitialBackgroundImageview);
        skipButton = (Button) view.findViewById(R.id.prestitial_skipButton);
        clickhereButton = (Button) view.findViewById(R.id.prestitial_clickhereButton);
        prestitialIcon = (ImageView) view.findViewById(R.id.prestitialIcon);
        checkbox = (ImageView) view.findViewById(R.id.prestitialCheckBox);
        supportingMessage = (TextView) view.findViewById(R.id.prestitial_message);
        prestitialDescription = (TextView) view.findViewById(R.id.prestitialDescription);
        checkboxDescription = (TextView) view.findViewById(R.id.prestitial_checkbox_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        new GameUIManager().setTypeFace(supportingMessage, 12);
        new GameUIManager().setTypeFace(prestitialDescription, 14);
        new GameUIManager().setTypeFace(checkboxDescription, 12);

        skipButton.setText(GapiConfig.getInstance().getMsgById("skip"));
        new GameUIManager().setStandardButton(skipButton, R.layout.prestitial_skip_pressed);
        skipButton.setTextColor(Color.parseColor("#B00900"));
        clickhereButton.setText(GapiConfig.getInstance().getMsgById("click_here"));
        new GameUIManager().setStandardButton(clickhereButton, R.layout.prestitial_clickhere_pressed);
        clickhereButton.setTextColor(Color.parseColor("#B00900"));

        checkbox.setOnClickListener(checkBoxListener);
        skipButton.setOnClickListener(skipButtonListener);
        clickhereButton.setOnClickListener(clickhereButtonListener);

        // PopupWindow(View) starts with zero width and height; the real size comes from update(x,
        // y, width, height) in the show paths.
        popupWindow = new PopupWindow(view);
        popupWindow.setAnimationStyle(R.style.Animation_Popup);
        popupWindow.setOnDismissListener(onDismissListener);

        // The screen size is also written to the shared GameUIManager fields, narrowed to short.
        GameUIManager.screenHeight = (short) activity.getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();

        GameUIManager.screenWidth = (short) activity.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();

        // Always lay out in landscape orientation
        if (GameUIManager.screenWidth < GameUIManager.screenHeight) {
            // Example: a 720x1280 portrait display becomes width 1280 and height 720, so the popup
            // spans the landscape screen.
            int tempHeight = (int) GameUIManager.screenHeight;
            GameUIManager.screenHeight = GameUIManager.screenWidth;
            GameUIManager.screenWidth = (short) tempHeight;
        }
        SetPosition(0, 0, (int) GameUIManager.screenWidth, (int) GameUIManager.screenHeight);
    }

    /**
     * @description Shows the pre-stitial popup for the given promotion
     * @param - promotionModel (PromotionModel)
     */
    public void show(PromotionModel promotionModel){
        // A null model shows nothing. With the gate on, a null promotion id also shows nothing,
        // and an id whose prestitial_open_ flag is already true is skipped. Otherwise the flag is
        // set before showing, so a second call for the same id is refused until dismissal clears
        // it.
        if (promotionModel != null) {
            if (applyPrestitialChanges) {
                String promotionId = promotionModel.getPromotionID();
                if (promotionId != null) {
                    if (shouldShowPromotion(promotionId)) {
                        markPrestitalOpenStatus(promotionId, true);
                        showUI(promotionModel);
                    }
                }
            } else {
                showUI(promotionModel);
            }
        }
    }

    private void showUI(PromotionModel promotionModel) {
        TapFishUtil.callSystemGCAndFinalization();
        // Everything a previous display may have changed is reset here: the Tapjoy model, spinner,
        // button states, checkbox image and icon.
        this.promotionModel = promotionModel;
        tjcModel = null;
        progressBar.setVisibility(View.VISIBLE);
        skipButton.setEnabled(true);
        clickhereButton.setEnabled(true);
        promotion = promotionModel;
        isChecked = false;
        checkbox.setImageBitmap(TextureManager.getInstance().getBitmap("prestitial_checkbox_normal"));
        prestitialIcon.setImageBitmap(null);
        prestitialDescription.setText(promotionModel.getPromotionText());
        supportingMessage.setText(GapiConfig.getInstance().getMsgById("thanks_for_supporting_us"));
        checkboxDescription.setText(GapiConfig.getInstance().getMsgById("dont_show_this_sponser"));

        // The download result arrives in TapFishPromotionThumbnailListener, which swaps the icon
        // in and hides the progress bar. Until then the spinner made visible above stays on
        // screen.
        promotionModel.getPromotionBitmap(new TapFishPromotionThumbnailListener(), promotionModel.getPromotionThumbnailURL());
        backgroundBitmap = TextureManager.getInstance().getNonCachedBitmap("prestitial_background");
        backgroundImageview.setImageBitmap(backgroundBitmap);
        // showAtLocation puts the window at the origin; update() then applies the stored geometry,
        // which is what gives the zero-sized window its size.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update(x, y, width, height);

    }

    /**
     * Example: id "42" reads key prestitial_open_42. A missing key defaults to false, so a
     * promotion that has never been shown passes.
     */
    private boolean shouldShowPromotion(String promotionId){
        TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
        return (prefs.getBoolean("prestitial_open_"+promotionId, false) == false);
    }

    /**
     * The id is remembered only when opening, so that onDismiss knows which flag to clear;
     * clearing a flag leaves openPromotionId unchanged.
     */
    private void markPrestitalOpenStatus(String promotionId, boolean isOpen){
        TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
        prefs.putBoolean("prestitial_open_" + promotionId, isOpen);
        if (isOpen) {
            openPromotionId = promotionId;
        }
    }
    /**
     * @description Shows pre-stitial dialog popup for  Tapjoy Featured App
     * @param tjcModel
     * @param promotionModel
     */

    public void show(TapjoyFeaturedAppObject tjcModel, PromotionModel promotionModel){
        // Same gate as show(PromotionModel). The flag is keyed by the promotion id read before
        // showTapjoyUI() overwrites it with the Tapjoy store id.
        if (promotionModel != null) {
            if (applyPrestitialChanges) {
                String promotionId = promotionModel.getPromotionID();
                if (promotionId != null) {
                    if(shouldShowPromotion(promotionId)) {
                        markPrestitalOpenStatus(promotionId, true);
                        showTapjoyUI(tjcModel, promotionModel);
                    }
                }
            }else{
                showTapjoyUI(tjcModel, promotionModel);
            }
        }
    }

    private void showTapjoyUI(TapjoyFeaturedAppObject tjcModel, PromotionModel promotionModel) {
        TapFishUtil.callSystemGCAndFinalization();
        this.promotionModel = promotionModel;
        this.tjcModel = tjcModel;
        progressBar.setVisibility(View.VISIBLE);
        skipButton.setEnabled(true);
        clickhereButton.setEnabled(true);

        // promotion and promotionModel are the same object, so the caller's model itself now
        // carries the Tapjoy redirect URL and store id. The click-here button opens that redirect
        // URL.
        promotion = promotionModel;
        promotion.setPromotionURL(tjcModel.redirectURL);
        promotion.setPromotionID(tjcModel.storeID);

        isChecked = false;
        checkbox.setImageBitmap(TextureManager.getInstance().getBitmap("prestitial_checkbox_normal"));
        prestitialIcon.setImageBitmap(null);

        // The description is built from the Tapjoy amount, cost and app name; the trailing space
        // keeps the amount apart from the cost.
        String amountText = tjcModel.amount + " ";
        String cost = tjcModel.cost;
        String name = tjcModel.name;

        prestitialDescription.setText("Get " + amountText + cost + " Bucks when you install and run " + name + " ");

        supportingMessage.setText(GapiConfig.getInstance().getMsgById("thanks_for_supporting_us"));
        checkboxDescription.setText(GapiConfig.getInstance().getMsgById("dont_show_this_sponser"));
        // The icon comes from the Tapjoy icon URL instead of the promotion thumbnail URL, and its
        // result goes to the same listener.
        promotionModel.getPromotionBitmapforTJ(new TapFishPromotionThumbnailListener(), tjcModel.iconURL);
        backgroundBitmap = TextureManager.getInstance().getNonCachedBitmap("prestitial_background");
        backgroundImageview.setImageBitmap(backgroundBitmap);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update(x, y, width, height);
    }

    /**
     * @description Check the current status of popup
     * @return boolean
     */

    public boolean isShowing(){
        // Returns false after onDismiss has nulled popupWindow, and also while the window simply
        // isn't showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * @description Invokes overloaded show methods on every second call while the popup is showing
     * @Override
     */

    @Override
    public void show() {
    	TapFishUtil.callSystemGCAndFinalization();
    	// The counter advances on every call, even when nothing is showing. The stored promotion
    	// is shown again only while the window is visible and on even counts (2nd, 4th, ...). Type
    	// "gvs" repeats show(PromotionModel); any other type repeats the Tapjoy overload, but only
    	// if a Tapjoy model is held.
    	counter++;
        if (this.isShowing()) {
            if (counter%2==0) {
                if(promotionModel != null){
                    if (promotionModel.getType().equals("gvs")) {
                        this.show(promotionModel);
                    } else if (tjcModel != null) {
                        this.show(tjcModel, promotionModel);
                    }
                }
            }
        }
    }

    /**
     * @description Hides the Pre-stitial popup and makes view, Tapjoy model, promotion model  etc as null
     * @Override
     */

    @Override
    public void hide() {
        // A second hide() after dismissal does nothing, because onDismiss has already nulled
        // popupWindow.
        if (popupWindow != null) {
            // dismiss() runs onDismissListener, which still reads these fields, so they are
            // cleared only afterwards.
            popupWindow.dismiss();
            view = null;
            tjcModel = null;
            promotionModel = null;
            progressBar = null;
            promotion = null;
            backgroundBitmap = null;
            iconBitmap = null;
        }
    }

    /**
     * @description Does nothing
     */

    public static void onDestroy() {
    }

    /**
     * @description Set position of Pre-stitial popup with given attributes
     * @param x
     * @param y
     * @param width
     * @param height
     */

    public void SetPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Releases bitmaps and views when the popup is dismissed
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // UI reset and texture release are split by try/finally, so the bitmaps are
            // unregistered and the cached textures released even if clearing a view throws.
            try{
                if (prestitialIcon != null) {
                    prestitialIcon.setImageBitmap(null);
                }
                if (backgroundImageview != null) {
                    backgroundImageview.setImageBitmap(null);
                }
                if (skipButton != null) {
                    skipButton.setEnabled(true);
                }
                if (clickhereButton != null) {
                    clickhereButton.setEnabled(true);
                }
                if (checkbox != null) {
                    checkbox.setImageBitmap(null);
                }
            }finally{
                TextureManager.getInstance().unRegisterBitmap(backgroundBitmap);
                TextureManager.getInstance().unRegisterBitmap(iconBitmap);

                TextureManager.getInstance().releaseCachedResource("prestitial_checkbox_normal");
                TextureManager.getInstance().releaseCachedResource("prestitial_checkbox_selected");
                TextureManager.getInstance().releaseCachedResource("prestitial_background");
                TextureManager.getInstance().releaseCachedResource("icon");
            }

            backgroundBitmap = null;
            iconBitmap = null;

            // Skipped when there is no activity. After the user message, an invite prompt is
            // offered at levels 5, 10, 15 and so on (above 1 and divisible by 5). It appears at
            // most once per level through the invite_level_ flag, and only while the response says
            // the invitee isn't rewarded.
            if (TapFishActivity.getActivity() != null) {
                TapFishActivity.getActivity().showUserMessage();
                int userLevel = UserManager.getInstance().getUserLevel();
                if(userLevel>1 && userLevel%5 == 0){
                    TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                    boolean isInviteUIforLevelShown = prefs.getBoolean("invite_level_"+userLevel, false);
                    if(!GapiConfig.getInstance().responseObject.isInviteeRewarded() && !isInviteUIforLevelShown){
                        InviteOthersManager.getInstance().showInviteUI();
                        prefs.putBoolean("invite_level_"+userLevel, true);
                    }
                }
            }
            // Every view and model reference is dropped here, so this instance has nothing left to
            // show; PopUpManager forgets it at the end.
            backgroundImageview = null;
            supportingMessage = null;
            prestitialIcon = null;
            prestitialDescription = null;
            checkbox = null;
            checkboxDescription = null;
            skipButton = null;
            clickhereButton = null;
            iconBitmap = null;
            backgroundBitmap = null;
            promotion = null;
            progressBar = null;
            tjcModel = null;
            // Clearing the open flag lets the same promotion pass shouldShowPromotion() again
            // later.
            if (applyPrestitialChanges && openPromotionId != null) {
                markPrestitalOpenStatus(openPromotionId, false);
            }
            promotionModel = null;
            popupWindow = null;
            layoutInflater = null;
            activity = null;
            view = null;

            PopUpManager.getInstance().removeFromMap(PrestitialPopup.class);
        }

    };

    /**
     * @description Listener for listening to showing downloading of icons for given URLs
     */

    private class TapFishPromotionThumbnailListener implements PromotionThumbnailListener {

        /**
         * @description Sets the image to downloaded icons
         * @param bitmap (Bitmap)
         */
        public void onDownloadComplete(Bitmap bitmap) {
            // The previous icon is unregistered before the new bitmap replaces it. The view update
            // is skipped once dismissal has nulled the icon view or the progress bar, but the
            // bitmap is still kept in iconBitmap.
            TextureManager.getInstance().unRegisterBitmap(iconBitmap);
            iconBitmap = bitmap;
            if (prestitialIcon != null && progressBar != null) {
                prestitialIcon.setImageBitmap(iconBitmap);
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * @description Hides the progress bar and falls back to the default icon when downloading fails
         */
        public void onDownloadFail() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Any previous icon is unregistered and replaced by the fallback "icon" texture.
            TextureManager.getInstance().unRegisterBitmap(iconBitmap);
            iconBitmap = TextureManager.getInstance().getNonCachedBitmap("icon");
            // The fallback is shown only while the icon view exists and the bitmap is non-null and
            // not recycled.
            if (prestitialIcon != null && iconBitmap != null && !iconBitmap.isRecycled()) {
                prestitialIcon.setImageBitmap(iconBitmap);
            }
        }
    };

    /**
     * @description Listener for Pre-stitial checkbox button clicks
     */

    public View.OnClickListener checkBoxListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Switches the checkbox texture to the opposite state first, then flips isChecked to
            // match.
            if (isChecked) {
                checkbox.setImageBitmap(TextureManager.getInstance().getBitmap("prestitial_checkbox_normal"));
            } else {
                checkbox.setImageBitmap(TextureManager.getInstance().getBitmap("prestitial_checkbox_selected"));
            }
            isChecked = !isChecked;
        }
    };


    /**
     * @description Listener for Pre-stitial skipButton clicks
     */

    public View.OnClickListener skipButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both buttons are disabled before closing, and onDismiss re-enables them during its
            // reset. The null checks cover clicks that arrive after dismissal has nulled the
            // buttons.
            if (skipButton != null) {
                skipButton.setEnabled(false);
            }
            if (clickhereButton != null) {
                clickhereButton.setEnabled(false);
            }
            hide();
        }
    };


    /**
     * @description Listener event for Pre-stitial clickhereButton clicks
     */

    public View.OnClickListener clickhereButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The URL is read and the activity fetched before hide(), because dismissal nulls
            // promotion. The ACTION_VIEW intent is started only after the popup has closed.
            skipButton.setEnabled(false);
            clickhereButton.setEnabled(false);
            String composeedURL = promotion.getPromotionURL();
            Log.i("AHOO", composeedURL);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(composeedURL));
            Activity acc = TapFishActivity.getActivity();
            hide();
            acc.startActivity(intent);
        }
    };
}
