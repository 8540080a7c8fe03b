/*
 * Shows a modal dialog where the player chooses what happens to one fish from the training tank:
 * train it for free, pay for pro training, or discard it. The constructor inflates the layout
 * once, caches every view and reads the regular pro price. Each show call then fills the views for
 * the given fish and opens the reused dialog. Clicks lead to the self-training popup, to a priced
 * confirmation that checks the balance, or to a discard confirmation. Every close through hide
 * ends in onDismiss, which re-enables the tank and main screen, restarts the fish's animation and
 * releases the bitmaps loaded for that showing.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.TrainingFishPopUp;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

/**
 * Acts as its own click, key and dismiss listener, so one instance owns the dialog, the bitmaps it
 * loaded and the fish currently on offer.
 */
public class TrainingEventTrainingMethodSelection implements View.OnClickListener,DialogInterface.OnKeyListener,DialogInterface.OnDismissListener 
{
	private TrainingEventTrainingTank trainingEventTrainingTank = null;
	private Dialog dialog = null;
	private View 	 view = null;
	private Button     selfTrainButton = null;
	private Button               hireAProButton = null;
	private Button         discardButton = null;
	private Button closeButton = null;
	private TextView selectTrainingMethodText = null;
	private TextView selfTrainText = null;
	private TextView unpredictableResultsText = null;
	private TextView hireAProText = null;
	private TextView guaranteedStardomText = null;
	private TextView hireAProAmount = null;
	private TextView offSpringName = null;
	private TextView offSpringTrainableText = null;
	private ImageView selfTrainImageView = null;
	private ImageView hireAProImageView = null;
	private ImageView hireAProBucksImageView = null;
	private ImageView offSpringImageView = null;
	private Bitmap selfTrainBitmap = null;
	private Bitmap hireAProBitmap = null;
	private Bitmap hireAProBucksBitmap = null;
	private Bitmap offSpringBitmap = null;
	/**
	 * Regular pro-training price and currency, read from the event handler once in the
	 * constructor; show and the non-sale purchase path use these cached values rather than asking
	 * the handler again.
	 */
	private int proTrainingAmount = 0;
	private String proTrainingAmountType = null;
	/**
	 * Fish the dialog was last shown for; the click handlers, Flurry logging and onDismiss all act
	 * on it, so show must run before any of them.
	 */
	private TrainingEventTrainingTank.FishSprite fish = null;
	private TextView saleText = null;
	private TextView saleLine = null;
	private TextView salePriceText = null;
	private ImageView saleImageBanner = null;
	private Bitmap saleImageBitmap = null;
	/**
	 * Original text colours captured at construction so proMode(true) can restore them after
	 * proMode(false) has overwritten them with DKGRAY.
	 */
	private ColorStateList hireAProTextColors = null;
	private ColorStateList guaranteedStardomTextColors = null;
	private ColorStateList hireAProAmountColors = null;
	private ColorStateList salePriceTextColors = null;
	
	/**
	 * Set only by the three-argument show; the two-argument form keeps whatever screen was stored
	 * before, and every use checks it for null.
	 */
	TrainingEventMainScreen trainingEventMainScreen = null;
	
	public TrainingEventTrainingMethodSelection()
	{
		// Inflates the layout and looks up every view once; show later only fills them, so one
		// instance can be shown repeatedly.
		LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);
		if(layoutInflater != null)
		{
			view = layoutInflater.inflate(R.layout.trainingevent_trainingmethod_selection, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
			if(view!=null)
			{
				selectTrainingMethodText = (TextView)view.findViewById(R.id.selectTrainingMethodText);
				selfTrainText = (TextView)view.findViewById(R.id.selfTrainText);
				unpredictableResultsText = (TextView)view.findViewById(R.id.unpredictableResultsText);
				hireAProText = (TextView)view.findViewById(R.id.hireAProText);
				guaranteedStardomText = (TextView)view.findViewById(R.id.guaranteedStardomText);
				hireAProAmount = (TextView)view.findViewById(R.id.hireAProAmount);
				offSpringName = (TextView)view.findViewById(R.id.offSpringName);
				offSpringTrainableText = (TextView)view.findViewById(R.id.offSpringTrainableText);
				
				selfTrainButton = (Button)view.findViewById(R.id.selfTrainButton);
				discardButton = (Button)view.findViewById(R.id.discardButton);
				hireAProButton = (Button)view.findViewById(R.id.hireAProButton);
				closeButton = (Button)view.findViewById(R.id.selectTrainingMethodCloseButton);
				
				selfTrainImageView = (ImageView)view.findViewById(R.id.selfTrainImageView);
				hireAProImageView = (ImageView)view.findViewById(R.id.hireAProImageView);
				hireAProBucksImageView = (ImageView)view.findViewById(R.id.hireAProBucksImageView);
				offSpringImageView = (ImageView)view.findViewById(R.id.offSpringImageView);
				
				// The struck-out regular price sits in a nested layout whose children use the
				// generic ids text and line, so they are looked up inside that layout rather than
				// from the root view.
				RelativeLayout saleTextLayout =  (RelativeLayout)view.findViewById(R.id.hireAProAmountWithStrikeOut);
				if(saleTextLayout != null){
					saleText =  (TextView)saleTextLayout.findViewById(R.id.text);
					saleLine = (TextView)saleTextLayout.findViewById(R.id.line);
				}
				salePriceText = (TextView)view.findViewById(R.id.salePrice);
				saleImageBanner = (ImageView)view.findViewById(R.id.saleImageView);
				// Each colour is captured only if its view was found; a null entry makes
				// proMode(true) leave that view's colour unchanged.
				hireAProTextColors = hireAProText != null ? hireAProText.getTextColors() : null;
				guaranteedStardomTextColors = guaranteedStardomText != null ? guaranteedStardomText.getTextColors() : null;
				hireAProAmountColors = hireAProAmount != null ? hireAProAmount.getTextColors() : null;
				salePriceTextColors = salePriceText != null ? salePriceText.getTextColors() : null;
								
				selfTrainButton.setOnClickListener(this);
				discardButton.setOnClickListener(this);
				hireAProButton.setOnClickListener(this);
				closeButton.setOnClickListener(this);
				
				new GameUIManager().setTypeFace(selectTrainingMethodText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(selfTrainText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(unpredictableResultsText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(hireAProText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(guaranteedStardomText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(hireAProAmount,Typeface.NORMAL);
				new GameUIManager().setTypeFace(offSpringName,Typeface.NORMAL);
				new GameUIManager().setTypeFace(offSpringTrainableText,Typeface.NORMAL);
				new GameUIManager().setTypeFace(salePriceText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(saleText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(saleLine, Typeface.NORMAL);
				
				selfTrainButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				discardButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				hireAProButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				
				// Clears each image view and passes the matching bitmap field to TextureManager,
				// the same clean-up that onDismiss performs after each showing.
				selfTrainImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(selfTrainBitmap);
				
				hireAProImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(hireAProBitmap);
	
				hireAProBucksImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(hireAProBucksBitmap);
				
				offSpringImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(offSpringBitmap);
				
				saleImageBanner.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(saleImageBitmap);
				
				// If the handler has no instance yet, the cost stays 0 and the currency type stays
				// null.
				if(TFTrainingEventHandler.getInstance()!=null){
					proTrainingAmount = TFTrainingEventHandler.getInstance().getTrainingCost();
					proTrainingAmountType = TFTrainingEventHandler.getInstance().getTrainingCostType();
				}
                                    
			    // The dialog is created once here and reused by every show; the key listener
			    // blocks system keys and the dismiss listener restores the screens.
			    dialog = new Dialog(BaseActivity.getContext(),R.style.LigthGrey);
				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);
			}
		}	
	}
	
	
	/**
	 * Stores the main screen so its controls can be disabled while the dialog is up and re-enabled
	 * on dismiss, then delegates to the two-argument show.
	 */
	public void show(TrainingEventTrainingTank.FishSprite fish,TrainingEventTrainingTank trainingEventTrainingTank, TrainingEventMainScreen trainingEventMainScreen)
	{
		TapFishUtil.callSystemGCAndFinalization();
		this.trainingEventMainScreen = trainingEventMainScreen;
		this.show(fish,trainingEventTrainingTank);
	}
	
	/**
	 * Fills the dialog for one fish and opens it. It disables the main screen, loads fresh bitmaps
	 * (onDismiss released the previous ones) and picks the price display for sale or no sale. It
	 * also limits the controls during the tutorial. It does nothing when inflation failed in the
	 * constructor.
	 */
	public void show(TrainingEventTrainingTank.FishSprite fish,TrainingEventTrainingTank trainingEventTrainingTank)
	{
		TapFishUtil.callSystemGCAndFinalization();
		if(view != null){
			if(trainingEventMainScreen != null){
				trainingEventMainScreen.actionOnUI(false);
			}

			// Re-enables the self-train, pro and close buttons, which an earlier onClick may have
			// left disabled.
			actionOnUI(true);
			this.fish  = fish;
			this.trainingEventTrainingTank = trainingEventTrainingTank;
			
			//set offspring details
			StoreVirtualItem offSpring = fish.getVirtualItem();
			// Without a store item, the image, name and trainable label keep whatever they showed
			// before.
			if(offSpring != null){
				offSpringBitmap = com.zaldano.dreamfishseasons.common.util.TapFishUtil.getSpecialFishImage(fish.getVirtualItem());
				offSpringImageView.setImageBitmap(offSpringBitmap);
				offSpringName.setText(offSpring.getName());		
				offSpringTrainableText.setText("Trainable");
			}
			
			//set Select training method
			SpannableString contentUnderline = new SpannableString("Select Training Method \n\n OR");
            selectTrainingMethodText.setText(contentUnderline);
            
            // Bitmaps are fetched uncached on each show, which is why onDismiss unregisters them;
            // each is put into its view only when it loaded and is not recycled.
            selfTrainBitmap = TextureManager.getInstance().getNonCachedBitmap("trainingevent_train_free");
            if(selfTrainImageView != null && selfTrainBitmap != null && !selfTrainBitmap.isRecycled()){
            	selfTrainImageView.setImageBitmap(selfTrainBitmap);
            }
            
            hireAProBitmap = TextureManager.getInstance().getNonCachedBitmap("trainingevent_train_pro");
            if(hireAProImageView != null && hireAProBitmap != null && !hireAProBitmap.isRecycled()){
            	hireAProImageView.setImageBitmap(hireAProBitmap);
            }
             
            // The currency icon follows the sale currency during a sale and the regular currency
            // otherwise, matched case-insensitively. For example, a regular price in coins with a
            // sale in bucks shows the bucks icon while the sale runs. A type other than bucks or
            // coins sets no icon.
            if(!TFTrainingEventHandler.getInstance().isSaleOn()){
        		if(proTrainingAmountType.equalsIgnoreCase("bucks")){
        			hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_fishbucks");
        			if(hireAProBucksImageView != null && hireAProBucksBitmap != null && !hireAProBucksBitmap.isRecycled()){
        				hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
        			}
        		}
        		else if(proTrainingAmountType.equalsIgnoreCase("coins")){
        			hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_coins");
        			if(hireAProBucksImageView != null && hireAProBucksBitmap != null && !hireAProBucksBitmap.isRecycled()){
        				hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
        			}
        		}
            }
            else{
            	if(TFTrainingEventHandler.getInstance().getTrainingCostSaleType().equalsIgnoreCase("bucks")){
	    			hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_fishbucks");
	    			if(hireAProBucksImageView != null && hireAProBucksBitmap != null && !hireAProBucksBitmap.isRecycled()){
	    				hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
	    			}
	    		}
	    		else if(TFTrainingEventHandler.getInstance().getTrainingCostSaleType().equalsIgnoreCase("coins")){
	    			hireAProBucksBitmap = TextureManager.getInstance().getNonCachedBitmap("toppanel_coins");
	    			if(hireAProBucksImageView != null && hireAProBucksBitmap != null && !hireAProBucksBitmap.isRecycled()){
	    				hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
	    			}
	    		}
            }
            
            // The sale banner is loaded on every show even when no sale is running; the visibility
            // block below decides whether it appears.
            saleImageBitmap = TextureManager.getInstance().getNonCachedBitmap("flagsale01");
            if(saleImageBanner != null && saleImageBitmap != null && !saleImageBitmap.isRecycled()){
            	saleImageBanner.setImageBitmap(saleImageBitmap);
            }
            
            // During a sale, the struck-out layout shows the regular price and salePriceText shows
            // the sale value beside it; for example, regular 100 and sale 60 show 100 and 60.
            // hireAProAmount becomes INVISIBLE, which keeps its space. Without a sale, the sale
            // views are GONE and take no space.
            if(TFTrainingEventHandler.getInstance().isSaleOn()){
            	saleImageBanner.setVisibility(View.VISIBLE);
            	
            	saleText.setTextColor(Color.WHITE);
            	saleText.setText(Integer.toString(proTrainingAmount));
            	saleText.setVisibility(View.VISIBLE);
            	
            	saleLine.setText(Integer.toString(proTrainingAmount));
            	saleLine.setVisibility(View.VISIBLE);
            	// An alpha of 0 makes this line's text fully transparent.
            	saleLine.setTextColor(Color.argb(0, 200, 0, 0));
            	
            	salePriceText.setText(Integer.toString(TFTrainingEventHandler.getInstance().getTrainingCostSaleValue()));
            	salePriceText.setVisibility(View.VISIBLE);
            	
            	hireAProAmount.setVisibility(View.INVISIBLE);
            }
            else{
            	saleImageBanner.setVisibility(View.GONE);
            	saleText.setVisibility(View.GONE);
            	saleLine.setVisibility(View.GONE);
            	salePriceText.setVisibility(View.GONE);
            	hireAProAmount.setVisibility(View.VISIBLE);
            }
			
			// The amount is written in both cases, so it is already correct whenever the view is
			// visible.
			hireAProAmount.setText(Integer.toString(proTrainingAmount));
			
			// In tutorial state 9, only self-training and closing remain usable. proMode(false)
			// disables the pro and discard controls after actionOnUI above has enabled the three
			// main buttons.
			if(TFTrainingEventHandler.getInstance().getTutotialState() == 9){
				proMode(false);
			}
			else{
				proMode(true);
			}
			
			dialog.show();			
		}
	}

	/**
	 * Enables or disables the pro-training and discard controls. Disabling greys text to DKGRAY
	 * and desaturates the images. Re-enabling restores the button styles, the text colours and
	 * the image colours.
	 */
	public void proMode(boolean promode)
	{
		// Every view is null-checked because the constructor's lookups may not have found it.
		if(hireAProText != null)
		{
			hireAProText.setEnabled(promode);
			if(!promode)
			{
				hireAProText.setTextColor(Color.DKGRAY);
			}
			else if(hireAProTextColors != null)
			{
				hireAProText.setTextColor(hireAProTextColors);
			}
		}
		
		if(guaranteedStardomText != null)
		{
			guaranteedStardomText.setEnabled(promode);
			if(!promode)
			{
				guaranteedStardomText.setTextColor(Color.DKGRAY);
			}
			else if(guaranteedStardomTextColors != null)
			{
				guaranteedStardomText.setTextColor(guaranteedStardomTextColors);
			}
		}
		
		if(selectTrainingMethodText != null)
		{
			selectTrainingMethodText.setEnabled(promode);
			if(!promode)
			{
				selectTrainingMethodText.setTextColor(Color.DKGRAY);
			}
			else
			{
				selectTrainingMethodText.setTextColor(Color.WHITE);
			}
		}

		if(hireAProImageView != null)
		{
			hireAProImageView.setEnabled(promode);
			if(!promode)
			{
		       // A saturation of 0 gives a grayscale filter. The bitmap field is set on the view
		       // again before filtering, so the image currently held in that field is what gets
		       // greyed.
		       ColorMatrix cm = new ColorMatrix();
		       cm.setSaturation(0);
		       ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		       hireAProImageView.setImageBitmap(hireAProBitmap);
		       hireAProImageView.setColorFilter(filter);
			}
			else
			{
				hireAProImageView.clearColorFilter();
			}
		}

		if(hireAProBucksImageView != null)
		{
			hireAProBucksImageView.setEnabled(promode);
			if(!promode)
			{
		       ColorMatrix cm = new ColorMatrix();
		       cm.setSaturation(0);
		       ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		       hireAProBucksImageView.setImageBitmap(hireAProBucksBitmap);
		       hireAProBucksImageView.setColorFilter(filter);	
			}
			else
			{
				hireAProBucksImageView.clearColorFilter();
			}
		}
		
		if(hireAProAmount != null)
		{
			hireAProAmount.setEnabled(promode);
			if(!promode)
			{
				hireAProAmount.setTextColor(Color.DKGRAY);
			}
			else if(hireAProAmountColors != null)
			{
				hireAProAmount.setTextColor(hireAProAmountColors);
			}
		}

		// Both buttons change only when both exist, and discard always follows the same enabled
		// state as the pro button.
		if(hireAProButton != null && discardButton != null )
		{
			hireAProButton.setEnabled(promode);
			discardButton.setEnabled(promode);
			if(!promode)
			{
				hireAProButton.setBackgroundResource(R.drawable.breedingevent_catch_disabled);
				hireAProButton.setTextColor(Color.DKGRAY);
				
				discardButton.setBackgroundResource(R.drawable.breedingevent_catch_disabled);
				discardButton.setTextColor(Color.DKGRAY);
			}
			else
			{
				
				// Setting a background can apply the drawable's padding, so the padding is zeroed
				// afterwards to keep the label placement.
				hireAProButton.setBackgroundResource(R.layout.button_pressed);
				hireAProButton.setTextColor(Color.WHITE);
				hireAProButton.setPadding(0, 0, 0, 0);
				
				discardButton.setBackgroundResource(R.layout.button_pressed);
				discardButton.setTextColor(Color.WHITE);
				discardButton.setPadding(0, 0, 0, 0);
			}
		}		
		
		
		if(saleImageBanner != null)
		{
			saleImageBanner.setEnabled(promode);
			if(!promode)
			{
		       ColorMatrix cm = new ColorMatrix();
		       cm.setSaturation(0);
		       ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		       saleImageBanner.setImageBitmap(saleImageBitmap);
		       saleImageBanner.setColorFilter(filter);	
			}
			else
			{
				saleImageBanner.clearColorFilter();
			}
		}
		
		// Only disabling changes this colour; show sets it to white before proMode runs, so
		// re-enabling keeps that white.
		if(saleText != null)
		{
			saleText.setEnabled(promode);
			if(!promode)
			{
				saleText.setTextColor(Color.DKGRAY);
			}
		}

		
		if(salePriceText != null)
		{
			salePriceText.setEnabled(promode);
			if(!promode)
			{
				salePriceText.setTextColor(Color.DKGRAY);
			}
			else if(salePriceTextColors != null)
			{
				salePriceText.setTextColor(salePriceTextColors);
			}
		}
	}
	

	/**
	 * cancel also dismisses, so onDismiss runs and does the restore and bitmap release for every
	 * path that closes through here.
	 */
	public void hide()
	{
		dialog.cancel();
	}

	@Override
	public void onClick(View view) 
	{
		// All three main buttons are disabled first, so a second tap can't arrive while this click
		// is handled; each branch, or a confirmation callback, re-enables them.
		actionOnUI(false);
		switch(view.getId())
		{
			case R.id.selectTrainingMethodCloseButton:
			{
				// In tutorial state 9, closing steps the tutorial back to 7 and stores that step
				// together with the previous one before the dialog closes.
				int btTutorialState = TFTrainingEventHandler.getInstance().getTutotialState();
				if(btTutorialState == 9){
					trainingEventTrainingTank.showTutorialStep(7);
					TFTrainingEventHandler.getInstance().setTutotialStateWithPreviousStep((byte)7);
				}
				hide();
				trainingEventTrainingTank.popupClosed();
			}
			break;
			case R.id.selfTrainButton:
			{
				// The dialog closes before the training popup opens. In tutorial state 9 the step
				// is logged, advanced to 10 and saved; otherwise the action is logged as free
				// training.
				hide();
				
				int btTutorialState = TFTrainingEventHandler.getInstance().getTutotialState();
				if(btTutorialState == 9){
					TFTrainingEventHandler.getInstance().logFlurryEventTutorialProgress(Byte.toString((byte)9));
					trainingEventTrainingTank.showTutorialStep(10);
					TFTrainingEventHandler.getInstance().setTutotialStateWithDB((byte)10);
				}
				else{
					logFlurryEventTraining(false,false);
				}
				
				TrainingFishPopUp trainingFishPopUp = new TrainingFishPopUp();
				trainingFishPopUp.show(fish, trainingEventTrainingTank);
				
				// Re-enables the buttons after hide; onDismiss has already done the same.
				actionOnUI(true);
			}
			break;
			case R.id.hireAProButton:
			{
				// The buttons are made unclickable as well as disabled, because actionOnUI leaves
				// discard enabled. This keeps all three from firing while the confirmation is
				// open, and each listener callback restores clickability.
				setClickables(false);
				hireAProButtonClicked();
			}
			break;
			case R.id.discardButton:
			{
				setClickables(false);
				discardFishClicked();
			}
			break;
		}
	}

    /**
     * Changes clickability only, separate from the enabled state that actionOnUI and proMode
     * manage.
     */
    private void setClickables(boolean clickable) {
        selfTrainButton.setClickable(clickable);
        discardButton.setClickable(clickable);
        hireAProButton.setClickable(clickable);
    }

    /**
     * Asks for confirmation before discarding. Yes closes this dialog, re-enables both screens,
     * removes the fish from the tank, tells the tank the popup closed and refreshes the main
     * screen's tank text. No only re-enables the buttons and leaves this dialog open.
     */
    private void discardFishClicked() {
		TrainingEventHireAProScreen proScreen = new TrainingEventHireAProScreen();
		proScreen.showDiscardFishPopup(new ITrainingEventHireAProListener() {

			@Override
			public void onYesClick() {
				hide();
				if (trainingEventMainScreen != null) {
					trainingEventMainScreen.actionOnUI(true);
				}
				actionOnUI(true);
				trainingEventTrainingTank.removeUntrainedFish(fish);
				trainingEventTrainingTank.popupClosed();
				if (trainingEventMainScreen != null) {
					trainingEventMainScreen.setTrainingTankText();
				}
                setClickables(true);
			}

			@Override
			public void onNoClick() {
				actionOnUI(true);
                setClickables(true);
			}
		}, "Discard Fish", "Are you sure you want to discard this fish?",
				"It will be gone forever");
	}


	/**
	 * Shows a confirmation carrying the price. On Yes it closes this dialog and charges the player
	 * in the chosen currency if the balance is enough; otherwise it shows the not-enough-currency
	 * dialog. On No this dialog stays open.
	 */
	private void hireAProButtonClicked() 
	{
		// During a sale, the charged amount and currency are the sale values for this click only.
		final int chargeAmount;
		final String chargeAmountType;
		// Example: a regular price of 100 bucks with a sale of 60 coins gives a charge of 60
		// coins. The captured finals feed both the confirmation text and the Yes callback, so both
		// use the same price.
		if(TFTrainingEventHandler.getInstance().isSaleOn()){
			chargeAmount = TFTrainingEventHandler.getInstance().getTrainingCostSaleValue();
        	chargeAmountType = TFTrainingEventHandler.getInstance().getTrainingCostSaleType();
		}
		else{
			chargeAmount = proTrainingAmount;
			chargeAmountType = proTrainingAmountType;
		}
		
		TrainingEventHireAProScreen proScreen = new TrainingEventHireAProScreen();
		proScreen.show(new ITrainingEventHireAProListener() {

			@Override
			public void onYesClick() {
				// hide runs before the balance check, so onDismiss has already reset the fish's
				// bitmap and animation and released the bitmaps, whichever branch follows.
				hide();
				if(chargeAmountType.equalsIgnoreCase("bucks")){
					if(UserManager.getInstance().isEnoughBucks(chargeAmount)){
						// The animation shows the negated amount at screen centre; a charge of 60
						// displays "-60". Then updateUser runs, the pro training is logged as paid
						// in bucks, and the success screen opens for the fish.
						new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim",(-chargeAmount)+"",GameUIManager.screenWidth/2.0f,GameUIManager.screenHeight/2.0f,"bucks");
						UserManager.getInstance().updateUser();
						logFlurryEventTraining(true, true);
						TrainingEventSuccessScreen trainingEventSuccessScreen = new TrainingEventSuccessScreen(trainingEventTrainingTank);
						trainingEventSuccessScreen.show(fish);
					}
					else{
						// The true flag picks the bucks variant of the dialog; its dismissal calls
						// popupClosed so the tank learns the flow ended without training.
						TapFishUtil.showNoCurrencyDialog(true, new DialogNotificationAdapter(){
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
								trainingEventTrainingTank.popupClosed();
							}							
						});
					}
					actionOnUI(true);
                    setClickables(true);
				}
				else if(chargeAmountType.equalsIgnoreCase("coins")){
					// Mirrors the bucks branch, but logs with isFishBucksUser false and passes
					// false to pick the coins variant of the no-currency dialog.
					if(UserManager.getInstance().isEnoughCoins(chargeAmount)){
						new TFRewardAnimationHandler().awardAnimation("reward_coin",(-chargeAmount)+"",GameUIManager.screenWidth/2.0f,GameUIManager.screenHeight/2.0f,"coins");
						logFlurryEventTraining(false, true);
						TrainingEventSuccessScreen trainingEventSuccessScreen = new TrainingEventSuccessScreen(trainingEventTrainingTank);
						trainingEventSuccessScreen.show(fish);
					}
					else{
						TapFishUtil.showNoCurrencyDialog(false, new DialogNotificationAdapter(){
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
								trainingEventTrainingTank.popupClosed();
							}							
						});
					}
                    setClickables(true);
					actionOnUI(true);
				}
			}
			
			@Override
			public void onNoClick() {
                // No leaves this dialog open and makes its buttons usable again.
                setClickables(true);
				actionOnUI(true);
			}
		},Integer.toString(chargeAmount), chargeAmountType);
	}

	/**
	 * Enables or disables self-train, pro and close together; discard is handled only through
	 * proMode and setClickables.
	 */
	private void actionOnUI(boolean condtion)
	{
		selfTrainButton.setEnabled(condtion);
		hireAProButton.setEnabled(condtion);
		closeButton.setEnabled(condtion);
	}
	
	/**
	 * Consumes back, menu and search, so those keys can't close or interrupt the dialog; all other
	 * keys return false and get the dialog's default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) 
	{
		boolean handled = false;

		if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_MENU || keycode == KeyEvent.KEYCODE_SEARCH) 
		{
			handled = true;
		}

		return handled;
	}

	/**
	 * Runs after every close through hide. It re-enables both screens and returns the fish to its
	 * normal bitmap with a random tank animation. It then clears the image views and releases the
	 * uncached bitmaps so the next show loads fresh ones. It needs show to have set fish first.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) 
	{
		actionOnUI(true);
		if(trainingEventMainScreen != null){
			trainingEventMainScreen.actionOnUI(true);
		}
		fish.setNormalBitmap();
		fish.startAnimation(trainingEventTrainingTank.getRandomAnimation(fish));
		
		selfTrainImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(selfTrainBitmap);
		
		hireAProImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(hireAProBitmap);

		hireAProBucksImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(hireAProBucksBitmap);
		
		offSpringImageView.setImageBitmap(null);
		
		saleImageBanner.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(saleImageBitmap);
		
		selfTrainBitmap = null;
		hireAProBitmap = null;
		hireAProBucksBitmap = null;
		offSpringBitmap = null;
		saleImageBitmap = null;
	}
	
	/**
	 * Listener whose four callbacks all do nothing.
	 */
	DialogNotificationListener notEnoughBucks = new DialogNotificationListener(){
		@Override
		public void onOk() {}

		@Override
		public void onDismiss() {}

		@Override
		public void onCancel() {}

		@Override
		public void onClose() {}
	};
	
	// Logs the free or pro training action to Flurry; pro training also logs the fish and, if paid in bucks, the buck user
	private void logFlurryEventTraining(boolean isFishBucksUser, boolean isProTraining){
		// Nothing is logged unless the event id, the event name and the fish's store item are all
		// present; the action codes passed are "5" for pro training and "4" for free training.
		String eventId = TFTrainingEventHandler.getInstance().getEventId();
		String eventName = TFTrainingEventHandler.getInstance().getEventName();
		StoreVirtualItem vi = fish.getVirtualItem();
		
		if(eventId != null && eventName != null && vi != null){
			if(isProTraining){
				FlurryHandler.logFlurryEventTrainingFestivalProTraining(eventId, eventName, vi.getId(), vi.getName());
				if(isFishBucksUser){
					FlurryHandler.logFlurryEventTrainingFestivalBuckUser(eventId, eventName);
				}
				FlurryHandler.logFlurryEventTrainingFestivalAction(eventId, eventName, "5", "PRO TRAINING");
			}
			else{
				FlurryHandler.logFlurryEventTrainingFestivalAction(eventId, eventName, "4", "FREE TRAINING");
			}
		}
	}
}
