/*
 * Shows a modal sale offer for one in-app currency pack and starts its promotion purchase. The
 * constructor inflates the layout once, caches and styles its views, and wires the button and
 * dismiss listeners; show() then fills the dialog from a PromotionItemModel and opens it while
 * other game operations are disabled. The buy button hides the dialog, logs the discounted price
 * and starts a promotion transaction; the close button and the countdown only hide it. hide()
 * stops the timer and cancels the dialog, and the dismiss listener re-enables game operations and
 * clears most view references, so after a dismissal those fields are null.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.StoreItemPriceModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionItemModel;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.engine.common.TFTextViewTimer;
import com.zaldano.engine.common.TimerCallBack;

import java.text.DecimalFormat;

public class InAppSalePopUp implements View.OnClickListener {
	private View view = null;
    private Dialog inAppSaleDialog = null;
    
    private Button inAppSaleBuyBtn = null;
    private TextView inAppSaleTimer = null;
    private Button inAppSaleCloseBtn = null;
    private TextView inAppSaleTutorialText = null;
    private TextView salePrice = null;
    private TextView sellPrice = null;
    private TextView inAppSaleTitle = null;
    private TextView onSaleTextView = null;
    private TextView onSaleLine = null;
    private RelativeLayout currencyBucketLayout = null;
    private TFTextViewTimer textViewTimer = null;
    
    private StoreVirtualItem vItem = null;
    /**
     * Sale percent parsed in show() and reused by onClick() to recompute the same discounted
     * price; reset to 0 on dismissal.
     */
    private int bucksSalePercentage = 0;
    
    
	public InAppSalePopUp(){
		initUI();
	}
	
	private void initUI(){
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = layoutInflater.inflate(R.layout.bucks_sale, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
	    
	    inAppSaleBuyBtn = (Button)view.findViewById(R.id.inAppSaleBuyBtn);
	    inAppSaleCloseBtn = (Button)view.findViewById(R.id.inappsale_popup_crossBtn);
	    inAppSaleTimer = (TextView)view.findViewById(R.id.inAppSaleTime);
	    currencyBucketLayout = (RelativeLayout)view.findViewById(R.id.currencyBucket);
	    inAppSaleTitle = (TextView)view.findViewById(R.id.inAppSaleTitle);
	    sellPrice = (TextView)view.findViewById(R.id.inappsale_newRewardPoints);
	    salePrice = (TextView)view.findViewById(R.id.inappsale_priceText);
	    onSaleTextView = (TextView)view.findViewById(R.id.text);
	    onSaleLine = (TextView)view.findViewById(R.id.line);
	    inAppSaleTutorialText = (TextView)view.findViewById(R.id.inAppSaleTutorialText);
	    
	    GameUIManager guiManager = new GameUIManager();
	    guiManager.setTypeFace(inAppSaleTitle,0);
	    guiManager.setTypeFace(sellPrice,0);
	    guiManager.setTypeFace(salePrice,0);
	    guiManager.setTypeFace(onSaleTextView,0);
	    guiManager.setTypeFace(onSaleLine,0);
	    guiManager.setTypeFace(inAppSaleTutorialText,0);
	    
	    inAppSaleTimer.setDrawingCacheEnabled(false);
	    inAppSaleBuyBtn.setDrawingCacheEnabled(false);
	    inAppSaleCloseBtn.setDrawingCacheEnabled(false);
	    inAppSaleTitle.setDrawingCacheEnabled(false);
	    sellPrice.setDrawingCacheEnabled(false);
	    onSaleTextView.setDrawingCacheEnabled(false);
	    onSaleLine.setDrawingCacheEnabled(false);
	    inAppSaleTutorialText.setDrawingCacheEnabled(false);
	    if(view != null)
	    	view.setDrawingCacheEnabled(false);
	    
	    // The inner panel background comes from the texture cache's "inappinnerbg" bitmap rather
	    // than from the layout.
	    currencyBucketLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("inappinnerbg")));
	    
	    inAppSaleDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
	    inAppSaleBuyBtn.setOnClickListener(this);
	    inAppSaleCloseBtn.setOnClickListener(this);
	    inAppSaleDialog.setOnDismissListener(onDismissListener);
		// The content is laid out at the ViewFactory standard size and then scaled by ViewFactory
		// to fit the screen.
		inAppSaleDialog.setContentView(view,new ViewGroup.LayoutParams((int)ViewFactory.getInstance().getStandardWidth(), (int)ViewFactory.getInstance().getStandardHeight()));
		ViewFactory.getInstance().scaleView(view);
	}
	
	public void show(PromotionItemModel pItemModel,String message,boolean isFirstRun){
		TapFishUtil.callSystemGCAndFinalization();
		inAppSaleTitle.setText("Fish Bucks Sale");
		inAppSaleTutorialText.setText(GapiConfig.getInstance().getMsgById("inapp_sale_welcome_message"));
		String itemId = pItemModel.getItemId();
		// The promotion's item id is resolved to a store item and wrapped in a
		// PromotionStoreVirtualItem, so the description change below is made on the wrapper.
		vItem = TapFishUtil.getStoreVirtualItem(itemId, "_");
		vItem = new PromotionStoreVirtualItem(vItem);
		
		String vItemDescription = vItem.getDescription();
		if(vItemDescription != null){
			// Only the first "_" token of the old description is kept; for example "bucks_pack"
			// with a 20 percent sale becomes "bucks_sale_20_percent".
			String[] idsStrings = TapFishUtil.getSplitedStringwithDelimeter(vItemDescription, "_");
			if(idsStrings != null && idsStrings.length > 0){
				vItem.setDescription(idsStrings[0]+"_"+"sale"+"_"+pItemModel.getSalePercentage()+"_"+"percent");
			}
		}
		if(view != null){
			((TapFishBaseActivity)BaseActivity.getContext()).DisableAllOperations();
			if(vItem != null){
				Log.i("itemId", "ItemId: "+itemId);
				StoreItemPriceModel inappBucks = vItem.getSellPrice();
				// parseInt throws NumberFormatException if the percentage string is not a plain
				// integer.
				bucksSalePercentage = Integer.parseInt(pItemModel.getSalePercentage());
				// Discounted price is the default in-app price minus that percent; for example
				// 4.99 at 20 percent gives 4.99 - 0.998 = 3.992, which the "##.###" format shows
				// as "3.992".
				float actualPercentagePrice = vItem.getInapp("default")- (vItem.getInapp("default") * bucksSalePercentage)/100.0F;
				sellPrice.setText(""+inappBucks.getValue());
				onSaleTextView.setText("$ "+vItem.getInapp("default")+" USD");
				int price_length = ((String)onSaleTextView.getText()).length();
				// A run of spaces two characters longer than the shown original price; "$ 4.99
				// USD" has 10 characters, so onSaleLine gets 12 spaces.
				String onsaleLineTxt = getBlankPriceText(price_length);
				onSaleLine.setText(onsaleLineTxt);
				salePrice.setText(new DecimalFormat("##.###").format(actualPercentagePrice)+" USD");
				if(pItemModel.getPromotionItemDB() != null){
					// Remaining display time in seconds is converted to milliseconds; the 1000L
					// operand keeps the product in long arithmetic. With no promotion record no
					// timer is created, and the dialog stays open until a button closes it.
					long timeToShow = pItemModel.getPromotionItemDB().getRemainingTimeToShow()*1000L;
					textViewTimer = new TFTextViewTimer(inAppSaleTimer, timeToShow,new TimerCallBack() {
						@Override
						public void onFinish() {
							// When the countdown runs out the popup closes itself through the same
							// path as the close button.
							InAppSalePopUp.this.hide();
						}
					});
				}
			}
			inAppSaleDialog.show();
		}
	}
	
	/**
	 * Builds two spaces plus one space per character of price_length; 0 gives just the two spaces.
	 */
	private String getBlankPriceText(int price_length){
		String rslt = "  ";
		for(int i=0;i<price_length;i++){
			rslt += " ";
		}
		return rslt;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch (id) {
            case R.id.inAppSaleBuyBtn:
            	Log.i("BTN", "BUY Btn Pressed");
            	hide();
            	// Same formula and format as in show(), so the logged price matches the one the
            	// player saw.
            	float actualPercentagePrice = vItem.getInapp("default")- (vItem.getInapp("default") * bucksSalePercentage)/100.0F;
            	String discountedPrice = new DecimalFormat("##.###").format(actualPercentagePrice);
            	FlurryHandler.logFlurryEventInAppPromotion("INAPP_PROMO","BuyButtonTapped",vItem.getName(),discountedPrice);
            	if (vItem != null) {
            		// The purchase runs through the store model registered under id 26.
            		StoreModel bucksStore = GapiConfig.getInstance().getStoreModel((short)26);
					GoogleInappPurchase.getInstance(bucksStore).makeTransactionForPromotion(vItem);
				}
            	break;
            case R.id.inappsale_popup_crossBtn:
            	hide();
            	break;
		}
	}
	
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        	((TapFishBaseActivity)BaseActivity.getContext()).EnableAllOperations();
        	destroyAllObjects();
        }
    };

    /**
     * The countdown is destroyed and dropped before cancelling; cancelling a Dialog dismisses it,
     * which runs onDismissListener.
     */
    public void hide() {
    	if(textViewTimer != null){
			textViewTimer.onDestroy();
			textViewTimer = null;
		}
        inAppSaleDialog.cancel();
    }

    public void destroyAllObjects() {
    	// Only some fields are cleared; the dialog, price views and vItem stay referenced.
    	TapFishUtil.callSystemGCAndFinalization();
    	inAppSaleBuyBtn = null;
    	inAppSaleCloseBtn = null;
    	inAppSaleTimer = null;
    	currencyBucketLayout = null;
    	inAppSaleTitle = null;
    	view = null;
    	bucksSalePercentage = 0;
    }
}
