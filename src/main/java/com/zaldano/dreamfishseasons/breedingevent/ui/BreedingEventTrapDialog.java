/*
 * Shows a modal offer for one breeding-event trap, with its price, sale/new/limited-time badges
 * and chance level, and reports the player's choice to a TrapDialogListener. show() stores the
 * trap item and then runs initializeView, initializeDialog, setBucksAndCoins and
 * setTrapOfferStatus before showing the Dialog. One shared instance is reused, so each show()
 * overwrites the view and bitmap fields from the previous display, and onDismiss releases the
 * bitmaps loaded for it. A free-after trap whose wait has not elapsed gets a TextViewTimer
 * countdown that re-enables the yes button when it ends.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.breedingevent.TextViewTimer;
import com.zaldano.dreamfishseasons.breedingevent.TextViewTimerListener;
import com.zaldano.dreamfishseasons.breedingevent.TrapDialogListener;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

/**
 * The instance is its own key, dismiss and click listener, so every dialog and both buttons report
 * back here.
 */
public class BreedingEventTrapDialog implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener, View.OnClickListener{
	
	private Dialog trapDialog = null;
	/**
	 * Single shared instance, created on the first getInstance call and never cleared.
	 */
	private static BreedingEventTrapDialog instance = null;
	private LayoutInflater inflator = null;
	private TrapDialogListener mListener = null;
	private StoreVirtualItem mStoreVirtualItem = null;
	private TFBreedingEventTrapItem mEventTrapItem = null;
	private String mResourceName;
	private View view = null;
	private TextView trapName	= null;
	private TextView trapInfoQuestion = null;
	private TextView trapOldPrice = null;
	private TextView trapCurrentPrice = null;
	private TextView trapChancesLevelValue = null;
	private TextView trapChancesLevelText = null;
	private TextView trapLimitedTimeHead = null;
	private TextView trapLimitedTimeText = null;
	private TextView trapTimerText = null;
	private RelativeLayout trapImageFramebg = null;
	private RelativeLayout mainRelative = null;
	private LinearLayout trapOfferStatusLinear = null;
	private RelativeLayout trapCoinsBucksImageView = null;
	private ImageView trapImage = null;
	private Button yesButton = null;
	private Button noThanksButton = null;
	
	private Bitmap trapImageFramebg_bitmap;
	private Bitmap trapCoinsOrBucksImage;
	/**
	 * Badge bitmaps collected by setTrapOfferStatus; unregisterBitmap releases them and sets the
	 * list to null, and initializeView creates a new list on the next show.
	 */
	private ArrayList<Bitmap> trapOfferImage;
	private Bitmap trapImage_bitmap;
		
	/**
	 * Set only in the priced branch of setBucksAndCoins and read by setTrapOfferStatus, so
	 * setBucksAndCoins must run first.
	 */
	private boolean isOnSale;
	
	/**
	 * onStart labels the countdown with "Free After:"; onFinish hides the countdown, shows "Free"
	 * and makes the yes button clickable with its normal style again, undoing what
	 * setBucksAndCoins did while time remained.
	 */
	private TextViewTimerListener timerListener = new TextViewTimerListener() {		
		@Override
		public void onStart() {
			trapCurrentPrice.setVisibility(TextView.VISIBLE);
			trapCurrentPrice.setText("Free After:");
		}
		
		@Override
		public void onFinish(TextView timer) {
			timer.setVisibility(TextView.GONE);
			trapCurrentPrice.setVisibility(TextView.VISIBLE);
			trapCurrentPrice.setText("Free");
			
			yesButton.setClickable(true);
			GameUIManager ui = new GameUIManager();
			ui.setStandardButton(yesButton, R.layout.breedingevent_catch_fish_pressed);
		}
	};
	
	/**
	 * Current countdown; createTimer cancels any previous one before replacing it, and hide()
	 * marks it dismissed.
	 */
	private TextViewTimer textViewTimer;
	
	private BreedingEventTrapDialog() {
	}

	public static BreedingEventTrapDialog getInstance() {
		if(instance == null)
			instance = new BreedingEventTrapDialog();
		return instance;
	}
	
	/**
	 * Order matters: the fields are set before initializeView because it reads the store item,
	 * resource name and probability; initializeDialog needs the inflated view; setBucksAndCoins
	 * sets isOnSale before setTrapOfferStatus reads it.
	 */
	public void show(final TFBreedingEventTrapItem eventTrapItem, final String resourceName, final TrapDialogListener listener) {
		TapFishUtil.callSystemGCAndFinalization();
		mListener = listener;
		mStoreVirtualItem = eventTrapItem.trapItem;
		mEventTrapItem = eventTrapItem;
		mResourceName = resourceName;
		
		initializeView();
		initializeDialog();
		
		trapName.setText(mStoreVirtualItem.getName());
		trapInfoQuestion.setText("Would you like to use "+mStoreVirtualItem.getName()+"?");
		setBucksAndCoins();
		setTrapOfferStatus();
		trapDialog.show();
	}

	/**
	 * Dialog.cancel() dismisses the dialog, which fires onDismiss and so releases the bitmaps.
	 */
	public void hide() {
		 trapDialog.cancel();
		 if (textViewTimer != null)
			 textViewTimer.setDismiss(true);
	}
	
	private void initializeView() {
	    inflator = (LayoutInflater) BaseActivity.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        view = inflator.inflate(R.layout.breedingevent_trap, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
        
        trapImageFramebg = (RelativeLayout) view.findViewById(R.id.breedingevent_trapimageframe);
        
        mainRelative = (RelativeLayout) view.findViewById(R.id.mainRelative);
        ViewFactory.getInstance().scaleView(mainRelative);
        
        trapOfferStatusLinear = (LinearLayout) view.findViewById(R.id.breedingevent_trapofferstatuslinear);
        
        trapName = (TextView) view.findViewById(R.id.breedingevent_trapheadingtext);
        
        trapInfoQuestion = (TextView) view.findViewById(R.id.breedingevent_trapinfotext1);
        
        trapOldPrice = (TextView) view.findViewById(R.id.breedingevent_strikethroughcoins);
        
        trapCurrentPrice = (TextView) view.findViewById(R.id.breedingevent_coins);
        
        trapChancesLevelValue = (TextView) view.findViewById(R.id.breedingevent_chancesvalue);
        
        trapChancesLevelText = (TextView) view.findViewById(R.id.breedingevent_chancestext);
    
        trapLimitedTimeHead = (TextView) view.findViewById(R.id.breedingevent_traplimitedtimetext);
        
        trapLimitedTimeText = (TextView) view.findViewById(R.id.breedingevent_traplimitedtime);
        
        trapTimerText = (TextView) view.findViewById(R.id.breedingevent_traptimer);
      
        // The old price stays hidden unless a sale is found, and the current price keeps its space
        // but stays invisible until setBucksAndCoins or the timer fills it.
        trapOldPrice.setVisibility(TextView.GONE);
        
        trapCurrentPrice.setVisibility(TextView.INVISIBLE);
        
        trapCoinsBucksImageView = (RelativeLayout) view.findViewById(R.id.breedingevent_trapcoinsimg);
        
        trapImage = (ImageView) view.findViewById(R.id.breedingevent_trapimage);
        
        yesButton = (Button) view.findViewById(R.id.breedingevent_trapyesbutton);
		noThanksButton = (Button) view.findViewById(R.id.breedingevent_trapnothanksbutton);
		yesButton.setOnClickListener(this);
		noThanksButton.setOnClickListener(this);
		// Buttons start enabled; onClick disables both while it handles a tap.
		actionOnUI(true);
		
        // The frame bitmap has to be loaded here, before the next line uses it as the frame
        // background.
        registerBitmaps();
        trapImageFramebg.setBackgroundDrawable(new BitmapDrawable(trapImageFramebg_bitmap));
                      
        GameUIManager uiManager = new GameUIManager();
        uiManager.setTypeFace(trapName, 0);
        uiManager.setTypeFace(trapInfoQuestion, 0);
        uiManager.setTypeFace(trapOldPrice, 0);
        uiManager.setTypeFace(trapCurrentPrice, 0);
        uiManager.setTypeFace(trapChancesLevelValue, 0);
        uiManager.setTypeFace(trapChancesLevelText, 0);
        uiManager.setTypeFace(trapLimitedTimeHead, 0);
        uiManager.setTypeFace(trapLimitedTimeText, 0);
        uiManager.setTypeFace(trapTimerText, 0);
        
        trapLimitedTimeHead.setVisibility(TextView.INVISIBLE);
        trapLimitedTimeText.setVisibility(TextView.INVISIBLE);
        trapTimerText.setVisibility(TextView.GONE);
                
        uiManager.setStandardButton(yesButton, R.layout.breedingevent_catch_fish_pressed);
        uiManager.setStandardButton(noThanksButton, R.layout.breedingevent_catch_fish_pressed);
        
        // Loaded uncached with the resource name passed to show(); unregisterBitmap releases it
        // when the dialog is dismissed.
        trapImage_bitmap = TextureManager.getInstance().getNonCachedBitmap(mStoreVirtualItem, mResourceName);
        trapImage.setImageBitmap(trapImage_bitmap);

        // A new list each time, because unregisterBitmap sets the previous one to null.
        trapOfferImage = new ArrayList<Bitmap>();
        
        if(view != null)
        	view.setDrawingCacheEnabled(false);
        if(trapName != null)
        	trapName.setDrawingCacheEnabled(false);
        if(trapInfoQuestion != null)
        	trapInfoQuestion.setDrawingCacheEnabled(false);
        if(trapOldPrice != null)
        	trapOldPrice.setDrawingCacheEnabled(false);
        if(trapCurrentPrice != null)
        	trapCurrentPrice.setDrawingCacheEnabled(false);
        if(trapChancesLevelValue != null)
        	trapChancesLevelValue.setDrawingCacheEnabled(false);
        if(trapChancesLevelText != null)
        	trapChancesLevelText.setDrawingCacheEnabled(false);
        if(trapLimitedTimeHead != null)
        	trapLimitedTimeHead.setDrawingCacheEnabled(false);
        if(trapLimitedTimeText != null)
        	trapLimitedTimeText.setDrawingCacheEnabled(false);
        if(trapTimerText != null)
        	trapTimerText.setDrawingCacheEnabled(false);
        if(trapImageFramebg != null)
        	trapImageFramebg.setDrawingCacheEnabled(false);
        if(mainRelative != null)
        	mainRelative.setDrawingCacheEnabled(false);
        if(trapOfferStatusLinear != null)
        	trapOfferStatusLinear.setDrawingCacheEnabled(false);
        if(trapCoinsBucksImageView != null)
        	trapCoinsBucksImageView.setDrawingCacheEnabled(false);
        if(trapImage != null)
        	trapImage.setDrawingCacheEnabled(false);
        if(yesButton != null)
        	yesButton.setDrawingCacheEnabled(false);
        if(noThanksButton != null)
        	noThanksButton.setDrawingCacheEnabled(false);
        
        
        // The handler turns the trap's probability into a label; LOW is red, MEDIUM yellow, HIGH
        // green, and any other label keeps the layout's colour.
        String chancesLevel = TFBreedingEventHandler.getInstance().getStringWithProbability(mEventTrapItem.probability);
        trapChancesLevelValue.setText(chancesLevel);
        if (chancesLevel.equals("LOW")) trapChancesLevelValue.setTextColor(Color.RED);
        else if (chancesLevel.equals("MEDIUM")) trapChancesLevelValue.setTextColor(Color.YELLOW);
        else if (chancesLevel.equals("HIGH")) trapChancesLevelValue.setTextColor(Color.GREEN);
        
	}

	/**
	 * Two paths: a trap with freeAfterTime above zero is shown as "Free", with a countdown and a
	 * disabled yes button while the handler still reports time remaining; otherwise the price
	 * comes from the store item's active bucket. Coins win when both prices are positive, and both
	 * zero shows "0" with the coin icon.
	 */
	private void setBucksAndCoins() {
		if (mEventTrapItem.freeAfterTime > 0) {
			trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("coins");
			trapCurrentPrice.setVisibility(TextView.VISIBLE);
			trapCurrentPrice.setText("Free");
			
			long remainingTime = TFBreedingEventHandler.getInstance().getTimeRemainingForTrapItem(mEventTrapItem, null);
			if (remainingTime > 0) {
				createTimer(trapTimerText, remainingTime);
				GameUIManager ui = new GameUIManager();
				ui.setStandardButton(yesButton, R.drawable.breedingevent_catch_disabled);
				yesButton.setClickable(false);
			}
		} else {
			String currentPriceText = "";
			String oldPriceText = "";
	        isOnSale = false;
			if(!mStoreVirtualItem.getActiveBucket().equalsIgnoreCase("default"))
		    {
	        	isOnSale = true;
				// On sale, the active bucket's price is shown and compared with the "default"
				// bucket's. Example: active coins 50 and default coins 100 show 50 in red with 100
				// struck through.
				long bucks = (long) mStoreVirtualItem.getBucks(mStoreVirtualItem.getActiveBucket());
		        long coins = (long) mStoreVirtualItem.getCoins(mStoreVirtualItem.getActiveBucket());
		        
		        long originalBucks = (long) mStoreVirtualItem.getBucks("default");
		        long originalCoins = (long) mStoreVirtualItem.getCoins("default");
		        
		        if(coins == 0 && bucks == 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("coins");
	            	currentPriceText = String.valueOf(coins);
	            	oldPriceText = String.valueOf(originalCoins);
	            }
	            else if(coins > 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("coins");
	            	currentPriceText = String.valueOf(coins);
	            	oldPriceText = String.valueOf(originalCoins);
	            }
	            else if(bucks > 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("bucks");
	            	currentPriceText = String.valueOf(bucks);
	            	oldPriceText = String.valueOf(originalBucks);
	            }
		    }
		    else if(mStoreVirtualItem.getActiveBucket().equalsIgnoreCase("default"))//bucket is default
		    {
		    	isOnSale = false;
		    	// With the default bucket the no-argument getters are used, the old price text
		    	// stays empty and it is not shown.
		    	long bucks = (long) mStoreVirtualItem.getBucks();
		        long coins = (long) mStoreVirtualItem.getCoins();
		        if(coins == 0 && bucks == 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("coins");
	            	currentPriceText = String.valueOf(coins);
	            }
	            else if(coins > 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("coins");
	            	currentPriceText = String.valueOf(coins);
	            }
	            else if(bucks > 0){
	            	trapCoinsOrBucksImage = TextureManager.getInstance().getBitmap("bucks");
	            	currentPriceText = String.valueOf(bucks);
	            }
		    }
			// The icon is applied only after a branch has chosen coins or bucks.
			trapCoinsBucksImageView.setBackgroundDrawable(new BitmapDrawable(trapCoinsOrBucksImage));
			trapCurrentPrice.setVisibility(TextView.VISIBLE);
		    trapCurrentPrice.setText(currentPriceText);
		    if(isOnSale)
		    {
		    	trapCurrentPrice.setTextColor(Color.RED);
		    	trapOldPrice.setVisibility(TextView.VISIBLE);
		    	trapOldPrice.setText(oldPriceText);
		    	// The strike-through flag is ORed into the existing paint flags so the other flags
		    	// are kept.
		    	trapOldPrice.setPaintFlags(trapOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		    }	
		}
	}
	
	/**
	 * Badges are collected in the order new, sale, then expired or limited-time, and added to the
	 * layout in that order at the end. The early return on a zero start time also skips that final
	 * loop, so no badge at all is shown.
	 */
	private void setTrapOfferStatus() {
		if(mStoreVirtualItem.isIsnew())
			trapOfferImage.add(TextureManager.getInstance().getNonCachedBitmap("breedingevent_trapnew"));
		
		if(isOnSale)
			trapOfferImage.add(TextureManager.getInstance().getNonCachedBitmap("breedingevent_trapsale"));
		
		if(mStoreVirtualItem.getLimitType()!=null && mStoreVirtualItem.getLimitType().equalsIgnoreCase("time"))
		{
			long endTime = 0;
			// Milliseconds are divided by 1000 to match the unit of GameTimeUtil's current time,
			// which it is compared with below.
			long startTime = (Util.getZoneIndependentTime(mStoreVirtualItem.getLimitStartTime())/1000);
			if(startTime == 0)
			{
				GapiLog.e("setTrapOfferStatus(BreedingEventTrapDialog)", "Time Parsing Error");
				return;	
			}
			// endTime is only computed once the offer has started; before that it stays 0, which
			// is below the current time, so a not-yet-started offer gets the expired badge.
			if (GameTimeUtil.getInstance().getCurrentTime() >= startTime){
				// The hour count is stored as text; a non-numeric value makes Long.parseLong throw
				// NumberFormatException.
				Long limitNoOfHours = Long.parseLong(mStoreVirtualItem.getLimitNoOfHours());
				// Example: a 48-hour limit adds 48 * 3600 = 172800 seconds to the start time.
				endTime = startTime + ( limitNoOfHours * 60 * 60 );
			}
			if(endTime < GameTimeUtil.getInstance().getCurrentTime())
				trapOfferImage.add(TextureManager.getInstance().getNonCachedBitmap("breedingevent_trapexpired"));
			else{
				trapOfferImage.add(TextureManager.getInstance().getNonCachedBitmap("breedingevent_traplimitedtime"));
				
				// endTime is not below the current time here, so the remaining time is zero or
				// more. Example: 93784 s gives 1 day, 2 hrs and 3 mins, but minutes are only added
				// when there are no days, so the text is "Limited Offer: 1 Day, 2 Hrs Left". 3900
				// s gives "Limited Offer: 1 Hr 5 Minutes Left", and anything under 60 s gives
				// "Less than a minute".
				long remainingTime = endTime - GameTimeUtil.getInstance().getCurrentTime();
				
				String offerStatus = "";
				long remainingDays = remainingTime / (60 * 60 * 24);
				remainingTime -= remainingDays * 24 * 60 * 60;
				long remainingHrs = remainingTime / (60 * 60);
				remainingTime -= remainingHrs * 60 * 60;
				long remainingMins = remainingTime / 60;
				
				if (remainingDays < 0) remainingDays = 0;
				if (remainingHrs < 0) remainingHrs = 0;
				if (remainingMins < 0) remainingMins = 0;
				boolean displayMinsOnly = false;
				
				offerStatus += (remainingDays > 0 ? remainingDays + (remainingDays > 1 ? " Days, " : " Day, ") : "");
				if (offerStatus.equals("")) displayMinsOnly = true;
				offerStatus += (remainingHrs > 0 ? remainingHrs + (remainingHrs > 1 ? " Hrs " : " Hr ") : "");
				if (offerStatus.equals("") || displayMinsOnly)
					offerStatus += (remainingMins > 0 ? remainingMins + (remainingMins > 1 ? " Minutes " : " Minute ") : "");
				if (offerStatus.equals("")) offerStatus = "Less than a minute ";
								
				offerStatus = "Limited Offer: " + offerStatus + "Left";
				trapLimitedTimeText.setText(offerStatus);
				// Only the countdown text is shown; the heading stays invisible.
				trapLimitedTimeHead.setVisibility(TextView.INVISIBLE);
				trapLimitedTimeText.setVisibility(TextView.VISIBLE);
			}
		}
		
		for(Bitmap imageToAdd : trapOfferImage)
			addOfferBitmap(imageToAdd);
	}
	
	/**
	 * Each badge gets a new ImageView appended to the status row with default layout parameters.
	 */
	private void addOfferBitmap(Bitmap toAdd)
	{
		ImageView img = new ImageView(BaseActivity.getContext());
		img.setImageBitmap(toAdd);
		trapOfferStatusLinear.addView(img);
	}
	
	private void registerBitmaps() {
		trapImageFramebg_bitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_trapimageframe");
	}

	/**
	 * Bitmaps are detached from their views before TextureManager unregisters them. The coin or
	 * bucks icon came from the cached getBitmap and is only dropped, not unregistered. Afterwards
	 * trapOfferImage is null until initializeView creates a new list.
	 */
	private void unregisterBitmap() {
		//after dismissal
		trapImageFramebg.setBackgroundDrawable(null);
		trapImage.setImageBitmap(null);
		
		TextureManager.getInstance().unRegisterBitmap(trapImageFramebg_bitmap);
		TextureManager.getInstance().unRegisterBitmap(trapImage_bitmap);
		for (Bitmap toRecycle : trapOfferImage) {
			TextureManager.getInstance().unRegisterBitmap(toRecycle);
		}
		
		trapImageFramebg_bitmap = null;
		trapCoinsOrBucksImage = null;
		trapOfferImage = null;
		trapImage_bitmap = null;
	}
	
	
	/**
	 * A new Dialog is built on each show, with no window animation and this instance handling keys
	 * and dismissal.
	 */
	private void initializeDialog()
	{
        trapDialog = new Dialog(BaseActivity.getContext(), R.style.preview_no_animation);
        trapDialog.setContentView(view);
        trapDialog.setOnKeyListener(this);
		trapDialog.setOnDismissListener(this);
	}

	/**
	 * The TextViewTimer is given the trap item and the text view, and its progress reaches the
	 * price label through timerListener.
	 */
	private void createTimer(TextView txtDynamicContent, long val) {
		txtDynamicContent.setVisibility(View.VISIBLE);
		if(textViewTimer != null)
			textViewTimer.cancel();
		textViewTimer = new TextViewTimer(mEventTrapItem, txtDynamicContent, timerListener);		
		textViewTimer.start();
	}
	
	/**
	 * Returning true consumes back, menu and search, so the dialog can only be closed with one of
	 * its two buttons.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {				
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		unregisterBitmap();
	}
	/**
	 * Both buttons are disabled first so repeated taps are ignored while a choice is handled. Yes
	 * updates the trap's time in the handler before any currency check. A trap whose freeAfterTime
	 * is zero or less is paid for: a coin price of 0 means it costs bucks, e.g. coins 0 and bucks
	 * 5 checks isEnoughBucks(5).
	 */
	@Override
	public void onClick(View v) {
		int eventId = v.getId();
		actionOnUI(false);
		switch (eventId) {
		case R.id.breedingevent_trapyesbutton:
			TFBreedingEventHandler.getInstance().updateTimeForTrapItem(mEventTrapItem, null);
			if (mEventTrapItem.freeAfterTime <= 0) {
				StoreVirtualItem storeItem = mEventTrapItem.trapItem;
				int coins = (int) storeItem.getCoins();
				int bucks = (int) storeItem.getBucks();
				if (coins == 0) {
					if (!UserManager.getInstance().isEnoughBucks(bucks)) {
						// Breaking here leaves both buttons disabled; notEnoughCurrency.onDismiss
						// enables them again.
						TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
						break;
					}
				}
				else {
					if (!UserManager.getInstance().isEnoughCoins(coins)) {
						TapFishUtil.showNoCurrencyDialog(false, notEnoughCurrency);
						break;
					}
				}
			}
			// The dialog is closed and its bitmaps released before the listener is told of the
			// choice.
			this.hide();
			mListener.onYes(mEventTrapItem);
			break;
		case R.id.breedingevent_trapnothanksbutton:
			noThanksButton.setEnabled(false);
			this.hide();
			mListener.onNoThanks();
			break;
		// Any other view id re-enables the buttons, since nothing was done.
		default:
			actionOnUI(true);
			break;
		}
	}
	
	/**
	 * onOk closes the currency message, this trap dialog and the catch-fish UI; onCancel closes
	 * only the message; onDismiss re-enables the yes and no-thanks buttons so the player can
	 * choose again.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			BreedingEventTrapDialog.this.hide();
			BreedingEventCatchFishUI.getInstance().hide();
		}
		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
		@Override
		public void onClose() {
		}
		@Override
		public void onDismiss() {
			BreedingEventTrapDialog.this.actionOnUI(true);
		}
	};
	
	private void actionOnUI(boolean status){
		yesButton.setEnabled(status);
		noThanksButton.setEnabled(status);
	}
}
