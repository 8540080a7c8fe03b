/*
 * Shows a timed sale popup for one promoted store item, or for two items in the breedable layout,
 * and handles buying or previewing it. The constructor shows a loading dialog, validates the item,
 * sets the breedable and background flags, builds the views and fills them. Filling the views
 * starts a countdown and downloads thumbnails and default archives for items that are not local.
 * When the downloads finish, the popup shows with its images, or an error dialog appears. Buying
 * checks the player's funds and hands off to a store listener or a neighbour confirmation popup,
 * and every exit path ends in closePopup, which tears down dialogs and clears fields.
 */
package com.zaldano.dreamfishseasons.PromotionFeature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.popup.NeighbourBuyItemPopUp;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.common.TimerCallBack;
import com.zaldano.googleinappbilling.ProcessingDialog;

import java.util.ArrayList;

/**
 * Registered as click listener for the close, buy, second buy and preview controls; onClick
 * dispatches on view id.
 */
public class PromotionalItemPopup implements View.OnClickListener
{
    /**
     * True only when the second promotion item and its store item both exist; it selects the
     * two-item layout and enables the second slot's fields.
     */
    private boolean                isBreedable     = false;
    /**
     * Evaluated only for single-item promotions; true when the first item's store name is exactly
     * "Backgrounds". It enables the preview button and makes getBitmap use thumbnails.
     */
    private boolean                isBackground    = false;
    private PromotionItemUIData    pItem           = null;
    private Dialog                 dialog          = null;
    private Button                 closeButton     = null;
    private Button                 previewButton   = null;
    private Dialog                 previewdialog   = null;
    private ImageView              previewImage    = null;
    private TextView               itemName        = null;
    private TextView               itemName2       = null;
    private TextView               price           = null;
    private TextView               price2          = null;
    private TextView               timer           = null;
    private TextView               discountPriceText = null;
    private TextView               discountPriceText2 = null;
    private TextView               breedableText   = null;
    /**
     * Discounted price of the first item, truncated to int, sent with the buy event; reset to 0 by
     * closePopup.
     */
    private int                    priceValue      = 0;
    private int                    priceValue2     = 0;

    /**
     * Countdown bound to the timer text view; it is destroyed and cleared in closePopup.
     */
    private TFTextViewTimer        timerObj        = null;
    private RelativeLayout         itemImage       = null;
    private RelativeLayout         itemImage2      = null;
    private LinearLayout           buyButton       = null;
    private LinearLayout           buyButton2      = null;
    private ImageView              tickImage       = null;
    private ImageView              tickImage2      = null;
    /**
     * Loading dialog shown from construction until the images are ready, a download fails or the
     * popup closes; each of those paths cancels it and sets it to null.
     */
    private ProcessingDialog       processingDialog= null;
    private ImageView              currencyIcon    = null;
    private ImageView              currencyIcon2   = null;

    public PromotionalItemPopup(PromotionItemUIData pItemParam)
    {
        // Shown before validation so the user sees feedback while thumbnails download; if
        // validation fails it is cancelled straight away.
        processingDialog = new ProcessingDialog("Loading", -1);
        processingDialog.show();

        pItem = pItemParam;

        // Without a first item and its store item there is nothing to display, so the constructor
        // returns before any views are built, and no popup appears.
        if (pItem == null || pItem.getFirstPromotionVirtualItem() == null
                || pItem.getFirstPromotionVirtualItem().getStoreVirtualItem() == null)
        {
            processingDialog.cancel();
            processingDialog = null;
            return;
        }

        // The second slot counts only when both the second promotion item and its store item are
        // present.
        if((pItem.getSecondPromotionVirtualItem() != null) && (pItem.getSecondPromotionVirtualItem().getStoreVirtualItem()!= null))
        {
            isBreedable = true;
        }
        else
        {
            // Reached only in the single-item case, so a breedable pair never gets the background
            // preview.
            if(pItemParam.getFirstPromotionVirtualItem().getStoreVirtualItem().getStoreName().equals("Backgrounds"))
            {
                isBackground = true;
            }
        }

        // The order matters: initialize picks the layout and optional views from the flags set
        // above, and populateFields writes into the views that initialize looked up.
        initialize();
        populateFields();
    }



    /**
     * Starts the countdown when the promotion manager chain is available, then fills names,
     * original and discounted prices and currency icons. It marks a bought slot and finally starts
     * the resource downloads that lead to the popup being shown.
     */
    private void populateFields()
    {
        if (TapFishActivity.getActivity() != null
                && TapFishActivity.getActivity().getPromotionHandler() != null &&
                TapFishActivity.getActivity().getPromotionHandler().getItemPromotionManager() != null) {
            // Remaining time is given in seconds and multiplied by 1000L into milliseconds as a
            // long; for example, 90 gives 90000.
            timerObj = new TFTextViewTimer(timer, TapFishActivity.getActivity().getPromotionHandler().getItemPromotionManager()
                    .getRemainingTimeToDisplay()*1000L, new TimerCallBack() {
                // When the promotion time runs out, the current item is hidden in the promotion
                // manager (if reachable) and the popup is closed.
                @Override
                public void onFinish() {
                    PromotionHandler promotionHandler = TapFishActivity.getActivity().getPromotionHandler();
                    if(promotionHandler != null) {
                        ItemPromotionManager itemPromotionManager = promotionHandler.getItemPromotionManager();
                        if(itemPromotionManager != null) {
                            itemPromotionManager.hideCurrentItem();
                        }
                    }
                    closePopup();
                }
            });
        }

        // Pricing, the second slot and the downloads all run only when the first store item has a
        // name.
        if (pItem != null && pItem.getFirstPromotionVirtualItem() != null
                && pItem.getFirstPromotionVirtualItem().getStoreVirtualItem() != null
                && pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getName() != null) {
            itemName.setText(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getName());
            float priceValueFloat = 0F;

            // Bucks take priority: the coin price is used only when the bucks price for "default"
            // is not above zero.
            if (pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getBucks("default") > 0) {
                priceValueFloat =  pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getBucks("default");
            } else {
                priceValueFloat =  pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getCoins("default");
            }

           // The struck-through original price is shown as the truncated float value.
           discountPriceText.setText(String.valueOf((int) priceValueFloat));
            // The sale percentage is a fraction; for example, a price of 100 with 0.25 gives
            // (int)(100 - 25) = 75, and 99 with 0.3 gives (int)69.3 = 69.
            priceValue =(int) (priceValueFloat -(priceValueFloat*pItem.getFirstPromotionVirtualItem().getPriceSalePercentage()));
            price.setText(String.valueOf(priceValue));
            // The icon follows the same bucks-first rule as the price, so a zero bucks price shows
            // the coins icon.
            if (pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getBucks("default") <= 0) {
                currencyIcon.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
            } else {
                currencyIcon.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
            }

            // Repeats the price and icon logic for the second item, storing its discounted price
            // in priceValue2.
            if(isBreedable)
            {
                itemName2.setText(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getName());
                if(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getBucks("default") > 0)
                {
                    priceValueFloat =  pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getBucks("default");
                }
                else
                {
                    priceValueFloat =  pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getCoins("default");
                }

                discountPriceText2.setText(String.valueOf((int) priceValueFloat));
                priceValue2 = (int) (priceValueFloat-(priceValueFloat*pItem.getSecondPromotionVirtualItem().getPriceSalePercentage()));
                price2.setText(String.valueOf(priceValue2));

                if(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getBucks("default") <= 0)
                {
                    currencyIcon2.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
                }
                else
                {
                    currencyIcon2.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
                }

                // At most one slot is marked as bought: if the first item is bought, the second
                // item's bought state is not checked.
                if(pItem.getFirstPromotionVirtualItem().isBought())
                {
                    tickImage.setVisibility(View.VISIBLE);
                    buyButton.setEnabled(false);
                    itemName.setEnabled(false);
                    buyButton.setClickable(false);
                }
                else if(pItem.getSecondPromotionVirtualItem().isBought())
                {
                    tickImage2.setVisibility(View.VISIBLE);
                    buyButton2.setEnabled(false);
                    itemName2.setEnabled(false);
                    buyButton2.setClickable(false);
                }
            }

            // Images and the showing of the popup follow from here, after the downloads complete.
            downloadThumbs();
        }
    }

    /**
     * Applies the downloaded or cached images to both slots; a null bitmap leaves that slot's
     * background unchanged.
     */
    private void setImages()
    {
        Bitmap bitmap = getBitmap(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem());
        if(bitmap != null) {
            itemImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }

        if(pItem.getSecondPromotionVirtualItem() != null &&
            pItem.getSecondPromotionVirtualItem().getStoreVirtualItem() != null) {
            bitmap = getBitmap(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem());
            if(bitmap != null) {
                itemImage2.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Inflates the single- or two-item layout, scales it, looks up the views and wires click
     * listeners. It also creates the non-cancelable main dialog, plus the preview dialog for
     * backgrounds.
     */
    private void initialize()
    {
        LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null)
        {
            // The layout choice depends on isBreedable, which is why the constructor sets the flag
            // before calling this.
            View popupview = inflater.inflate(isBreedable ? R.layout.promotional_breedable_sale : R.layout.promotional_item_sale,
                    (ViewGroup)((Activity) BaseActivity.getContext()).findViewById(R.layout.game));

            ViewFactory.getInstance().scaleView(popupview);

            if (popupview != null) {

                timer = (TextView) popupview.findViewById(R.id.timer);
                itemName = (TextView) popupview.findViewById(R.id.itemName);
                price = (TextView) popupview.findViewById(R.id.price);
                itemImage = (RelativeLayout) popupview.findViewById(R.id.itemImage);
                buyButton = (LinearLayout) popupview.findViewById(R.id.buyButtonLayout);
                closeButton = (Button) popupview.findViewById(R.id.closeButton);
                currencyIcon = (ImageView) popupview.findViewById(R.id.currencyImage);
                RelativeLayout discountPriceLayout = (RelativeLayout) popupview.findViewById(R.id.discountPrice);
                // The discounted-price label is the child with id text inside the discountPrice
                // layout, not a direct child of the root view.
                discountPriceText = (TextView) discountPriceLayout.findViewById(R.id.text);
                GameUIManager gameUIManager = new GameUIManager();
                gameUIManager.setTypeFace(itemName, 0);
                gameUIManager.setTypeFace(price, 0);
                // Typeface indexes are passed through to GameUIManager as given.
                gameUIManager.setTypeFace(discountPriceText, 9);
                buyButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);
                dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
                dialog.setContentView(popupview);
                // Back cannot dismiss the popup, so it closes only through the close button, a
                // buy, the timer running out or a download failure.
                dialog.setCancelable(false);
                dialog.getWindow().setWindowAnimations(R.style.noAnimation);
                // Preview controls exist only for background items; previewButton stays null
                // otherwise.
                if(isBackground){
                    previewButton = (Button) popupview.findViewById(R.id.previewButton);
                    previewButton.setVisibility(View.VISIBLE);
                    previewButton.setOnClickListener(this);
                    previewdialog = new Dialog(BaseActivity.getContext(), R.style.preview);
                    previewdialog.setContentView(R.layout.preview);
                    previewImage = (ImageView)previewdialog.findViewById(R.id.ImageView01);
                    // Tapping the full image cancels the preview, which triggers the cancel
                    // listener below.
                    previewImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            previewdialog.cancel();
                        }
                    });
                    // Restores the buy and preview clickability that onClick removed before
                    // previewing, and hides the transparent overlay that preview() showed.
                    previewdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            if(buyButton != null)
                            {
                                buyButton.setClickable(true);
                            }
                            if(previewButton != null)
                            {
                                previewButton.setClickable(true);
                            }
                            TransparentDialog.getInstance().hide();
                        }
                    });
                }
                // Second-slot views are looked up only in the breedable layout; in single mode
                // they stay null, which is why onClick null-checks buyButton2.
                if(isBreedable)
                {
                    price2 = (TextView) popupview.findViewById(R.id.price2);
                    breedableText = (TextView) popupview.findViewById(R.id.breedableText);
                    itemName2 = (TextView) popupview.findViewById(R.id.itemName2);
                    itemImage2 = (RelativeLayout) popupview.findViewById(R.id.itemImage2);
                    buyButton2 = (LinearLayout) popupview.findViewById(R.id.buyButtonLayout2);
                    tickImage = (ImageView) popupview.findViewById(R.id.tickImage);
                    tickImage2 = (ImageView) popupview.findViewById(R.id.tickImage2);
                    currencyIcon2 = (ImageView) popupview.findViewById(R.id.currencyImage2);
                    RelativeLayout discountPriceLayout2 = (RelativeLayout) popupview.findViewById(R.id.discountPrice2);
                    discountPriceText2 = (TextView) discountPriceLayout2.findViewById(R.id.text);
                    buyButton2.setOnClickListener(this);
                    gameUIManager.setTypeFace(price2, 0);
                    gameUIManager.setTypeFace(itemName2, 0);
                    gameUIManager.setTypeFace(breedableText, 0);
                    gameUIManager.setTypeFace(discountPriceText2, 9);
                }
            }
        }
    }

    /**
     * Returns null for a null item. Backgrounds use the item's thumbnail; other items use the
     * texture manager's bitmap for the "2" variant, passed through as given.
     */
    private Bitmap getBitmap(StoreVirtualItem item)
    {
        if(item == null)
        {
            return null;
        }

        Bitmap bitmap = null;

        if(isBackground)
        {
            bitmap = TextureManager.getInstance().getThumbnail(item);
        }
        else
        {
            bitmap = TextureManager.getInstance().getBitmap(item, "2");
        }

        return bitmap;
    }

    /**
     * Does nothing if the dialog was never built. Otherwise it hides the chest box, marks a popup
     * as open for PopUpManager and shows the dialog.
     */
    private void show()
    {
        if(dialog != null)
        {
            ((TapFishActivity)TapFishActivity.getActivity()).hideChestBox();
            PopUpManager.getInstance().isPopupOpened = true;
            dialog.show();
        }
    }

    /**
     * Handles taps on the close, buy, second buy and preview controls; other ids are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.closeButton:
                // Closing brings back the chest box with its remaining time before the popup is
                // torn down.
                TapFishActivity.getActivity().getPromotionHandler().getItemPromotionManager()
                    .showChestBoxWithTime();
                closePopup();
                break;
            case R.id.buyButtonLayout:
                FlurryHandler.logFlurryEventItemPromotion("CH_PROMO",
                        pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getId(),
                        pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getName(),
                        String.valueOf(priceValue));
                // Both buy buttons are disabled before buying so that a second tap cannot start a
                // parallel purchase.
                buyButton.setEnabled(false);
                if(buyButton2 != null)
                {
                    buyButton2.setEnabled(false);
                }
                // The tag value is forwarded unchanged to the store listener or the neighbour
                // popup to identify which slot was bought.
                buyItem(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem(),pItem.getFirstPromotionVirtualItem().getPriceSalePercentage(),3);
                break;
            case R.id.buyButtonLayout2:
                FlurryHandler.logFlurryEventItemPromotion("CH_PROMO",
                        pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getId(),
                        pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().getName(),
                        String.valueOf(priceValue2));
                buyButton2.setEnabled(false);
                buyButton.setEnabled(false);
                buyItem(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem(),pItem.getSecondPromotionVirtualItem().getPriceSalePercentage(),4);
                break;
            case R.id.previewButton:
                // Buy and preview stay unclickable until the preview dialog's cancel listener
                // restores them.
                buyButton.setClickable(false);
                previewButton.setClickable(false);
                preview(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem());
                break;
            default:
                break;
        }
    }
    /**
     * Shows the transparent overlay first. If the preview dialog exists and is not already open,
     * it loads the full default image uncached and shows it. Otherwise it shows an
     * "image_not_found" message that only hides itself.
     */
    private void preview(StoreVirtualItem virtualItem)
    {
        TransparentDialog.getInstance().show();
        if(previewdialog != null && !previewdialog.isShowing())
        {
            Bitmap bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "default");
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if(previewImage != null)
            {
                previewImage.setBackgroundDrawable(drawable);
            }

            if(previewdialog != null)
            {
                previewdialog.show();
            }
        }
        else
        {
            DialogManager.getInstance().show
                    (
                            GapiConfig.getInstance().getMsgById("image_not_found"),
                            "",
                            GapiConfig.getInstance().getMsgById("ok"),
                            "",
                            true,
                            false,
                            new DialogNotificationAdapter()
                            {
                                @Override
                                public void onOk()
                                {
                                    DialogManager.getInstance().hide();
                                }
                            }
                    );
        }
    }
    /**
     * Wraps the item with its discount, dismisses the popup dialog, and checks the player's funds
     * against the wrapper's price. It then reports a shortfall or routes the purchase, and in
     * every branch ends with closePopup.
     */
    private void buyItem(StoreVirtualItem itemToBuy, float discount, int tag)
    {
        // The wrapper's getBucks and getCoins values, not the raw item prices, drive both the fund
        // check and the price passed to the neighbour confirmation.
        PromotionStoreVirtualItem promoItem  = new PromotionStoreVirtualItem(itemToBuy);
        promoItem.setPromotionDiscount(discount);
        dialog.dismiss();

        String currency = "bucks";
        boolean isEnoughFound = true;
        boolean isBucksCurrency = false;
        int price = 0;
        // Bucks are checked when the wrapper's bucks price is positive; otherwise coins are
        // checked and currency becomes "coins".
        if (promoItem.getBucks() > 0) {
            isBucksCurrency = true;
            if (!UserManager.getInstance().isEnoughBucks((int) promoItem.getBucks())) {
                isEnoughFound = false;
            }
            price = (int) promoItem.getBucks();
        } else {
            if (!UserManager.getInstance().isEnoughCoins((int) promoItem.getCoins())) {
                isEnoughFound = false;
            }
            price = (int) promoItem.getCoins();
            currency = "coins";
        }

        // On a shortfall the chest box comes back. Outside a neighbour visit the standard
        // no-currency dialog opens for the currency that was checked; during a visit a plain
        // message is shown instead.
        if (!isEnoughFound) {
            TapFishActivity.getActivity().getPromotionHandler().getItemPromotionManager()
                    .showChestBoxWithTime();
            if(!SocialManager.getInstance().neighborShowing)
            {
                TapFishUtil.showNoCurrencyDialog(isBucksCurrency, null);
            }
            else
            {
                DialogManager.getInstance().show("You do not have sufficient currency to buy this item. Please try later.", "Unable to Buy", "Ok",null,true,false,new DialogNotificationListener()
                {
                    @Override
                    public void onOk()
                    {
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
                });
            }
        }
        else {
            // In the player's own tank, the purchase goes to the promotions store listener with
            // the promotion item id and the slot tag.
            if(!SocialManager.getInstance().neighborShowing)
            {
                (new PromotionsStoreListener()).onTouch(promoItem,pItem.getItemId(),tag);
            }
            else
            {
                // While visiting a neighbour, the new object is created at the screen centre, for
                // example (400, 240) on an 800x480 screen.
                int startXviewPort = (int)(GameUIManager.screenWidth   / 2.0F);
                int startYviewPort = (int)(GameUIManager.screenHeight / 2.0F);
                NeighbourBuyItemPopUp buyItemPopUp = new NeighbourBuyItemPopUp(true,pItem.getItemId(),tag);

                // Only the "Decorations", "Fish Eggs" and "Plant" store names get a confirmation
                // popup; any other store name creates nothing here.
                if(promoItem.getStoreName().equals("Decorations")){
                    Decoration decoration  = new Decoration(promoItem, startXviewPort, startYviewPort, 1,false);
                    buyItemPopUp.setDecoration(decoration);
                    buyItemPopUp.showConfirmationPopUpDecoration(price,currency);

                }else if(promoItem.getStoreName().equals("Fish Eggs")){
                    Fish fish  = new Fish(promoItem, startXviewPort, startYviewPort,false);
                    buyItemPopUp.setFish(fish);
                    buyItemPopUp.showConfirmationPopUpFish(price,currency);
                }
                else if(promoItem.getStoreName().equals("Plant")){
                    Plant plant  = new Plant(promoItem, startXviewPort, startYviewPort, 1);
                    buyItemPopUp.setPlant(plant);
                    buyItemPopUp.showConfirmationPopUpPlant(price,currency);
                }
            }
        }

        // Runs after every branch. Because it clears pItem and the views, the listener and the
        // neighbour popup already received everything they need above.
        closePopup();
    }

    /**
     * Builds download requests for the one or two store items and runs them through
     * MultiResourceDownloader. It copies the resulting paths back onto the matching item, then
     * either shows the popup or reports failure.
     */
    private void downloadThumbs()
    {
        ArrayList<ResourceDownloadRequest> resourceDownloadRequests = new ArrayList<>();
        final ArrayList<StoreItemModel> storeItemModelList = new ArrayList<>();

        storeItemModelList.add(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem());

        if(pItem.getSecondPromotionVirtualItem() != null &&
                pItem.getSecondPromotionVirtualItem().getStoreVirtualItem() != null) {
            storeItemModelList.add(pItem.getSecondPromotionVirtualItem().getStoreVirtualItem());
        }
        for(StoreItemModel itemModel : storeItemModelList)
        {
            // Local items and currency items need no download; every other item gets two requests,
            // a thumbnail and the default zip.
            if(!itemModel.isLocal() && !itemModel.getCategory().
                    getStoreName().equalsIgnoreCase("DreamFishCurrency"))
            {
                //add thumbnail download request
                ResourceDownloadRequest thumbnailResourceRequest = new ResourceDownloadRequest(
                        ResourceDownloader.ResourceType.THUMBNAIL,
                        itemModel);
                resourceDownloadRequests.add(thumbnailResourceRequest);

                ResourceDownloadRequest defaultResourceRequest = new ResourceDownloadRequest(
                        ResourceDownloader.ResourceType.DEFAULT_ZIP, itemModel);
                resourceDownloadRequests.add(defaultResourceRequest);
            }
        }

        MultiResourceDownloader downloader = new MultiResourceDownloader(new MultiResourceDownloadListener()
        {
            @Override
            public void onTotalProgress(int completedPercent)
            {}

            @Override
            public void onSuccess(IStoreModel storeItemModel)
            {
                // Results are matched by id against the first item; any other id is treated as the
                // second item's and applied only if that slot exists.
                if (storeItemModel.getId().equals(pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().getId()))
                {
                    pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().setThumbnailPath(storeItemModel.getThumbnailPath());
                    pItem.getFirstPromotionVirtualItem().getStoreVirtualItem().setPath(((StoreItemModel) storeItemModel).getPath());
                }
                else
                {
                    if(pItem.getSecondPromotionVirtualItem() != null &&
                            pItem.getSecondPromotionVirtualItem().getStoreVirtualItem() != null) {
                        pItem.getSecondPromotionVirtualItem().getStoreVirtualItem()
                                .setThumbnailPath(storeItemModel.getThumbnailPath());
                        pItem.getSecondPromotionVirtualItem().getStoreVirtualItem().
                                setPath(((StoreItemModel) storeItemModel).getPath());
                    }
                }
            }

            @Override
            public void onFail(IStoreModel storeItemModel,Constants.StatusType status, String networkRequestId)
            {
            }
            @Override
            public void onDownloadingStart()
            {
            }

            @Override
            public void onDownloadingFinished(int failedVirtualItems, int successVirtualItems)
            {
                // A single failed item is enough to abandon the popup. The chest box comes back,
                // the loading dialog and main dialog are removed and an error message is shown.
                if (failedVirtualItems > 0)
                {
                    //show popup for failed and popup close
                    TapFishActivity.getActivity().getPromotionHandler().getItemPromotionManager()
                            .showChestBoxWithTime();
                    if( processingDialog != null )
                    {
                        processingDialog.cancel();
                        processingDialog = null;
                    }

                    if(dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    // Pressing OK hides the message and runs closePopup to release the timer and
                    // clear the fields.
                    DialogManager.getInstance().show("There is some problem in downloading the resource. Please try later.", "Unable to Download", "Ok",null,true,false,new DialogNotificationListener()
                    {
                        @Override
                        public void onOk()
                        {
                            DialogManager.getInstance().hide();
                            closePopup();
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
                }
                else
                {
                    //open up promotions popup
                    imagesDownloadDone();
                }
            }
        });
        // With nothing to download, for example when both items are local, the popup is shown at
        // once without a listener callback.
        if (resourceDownloadRequests.size() > 0)
            downloader.fetchStoreItems(resourceDownloadRequests);
        else
            imagesDownloadDone();
    }

    /**
     * Removes the loading dialog, applies the images and shows the popup; this is the only path
     * that calls show().
     */
    private void imagesDownloadDone()
    {
        if( processingDialog != null )
        {
            processingDialog.cancel();
            processingDialog = null;
        }
        setImages();
        show();
    }

    /**
     * Cancels the loading and preview dialogs, dismisses the popup dialog and destroys the
     * countdown. It clears the open-popup flag and drops all view and item references, so the
     * instance holds no state afterwards.
     */
    private void closePopup()
    {
        if(processingDialog != null && processingDialog.isShowing())
        {
            processingDialog.cancel();
        }
        if( previewdialog != null && previewdialog.isShowing() ) {
            previewdialog.cancel();
        }
        if( dialog != null && dialog.isShowing() )
        {
            dialog.dismiss();
        }
        if(timerObj != null)
        {
            // The timer is destroyed before its reference is cleared so that its countdown stops
            // rather than later calling onFinish.
            timerObj.onDestroy();
        }
        // Cleared so PopUpManager treats no popup as open, matching the true set in show().
        PopUpManager.getInstance().isPopupOpened = false;
        timerObj = null;
        timer = null;
        itemName = null;
        price = null;
        itemImage = null;
        buyButton = null;
        itemName2 = null;
        price2 = null;
        itemImage2 = null;
        buyButton2 = null;
        dialog = null;
        tickImage = null;
        tickImage2 = null;
        // Clearing pItem means any later callback on this instance finds no item data.
        pItem = null;
        closeButton = null;
        previewdialog = null;
        previewButton = null;
        processingDialog = null;
        discountPriceText=null;
        discountPriceText2=null;
        breedableText=null;
        priceValue=0;
        priceValue2=0;
    }
}
