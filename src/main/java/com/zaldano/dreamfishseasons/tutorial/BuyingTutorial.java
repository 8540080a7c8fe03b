/*
 * Runs the in-game buying tutorial as six numbered sub-steps: open the tools bar, pick fish eggs,
 * pick the starter fish in the store, buy the green snapper, tap the screen to release the fish,
 * then show the end message. Each sub-step is keyed by subStepIndex. preProcessing clears what the
 * last sub-step left on screen and calls into the game, and addOverlayLayer inflates that
 * sub-step's overlay and wires its listeners. Game events reported through logTutorialActionOfType
 * finish or extend a sub-step, and the overlay clicks call endOfSubStep to move on.
 * endTutorialStep closes the store, resets game state and drops every view reference.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;
import com.zaldano.engine.sprites.Sprite;

import java.util.HashMap;

public class BuyingTutorial extends Tutorial
{
	/**
	 * Overlay view of the current sub-step. It is re-pointed at a freshly inflated layout in
	 * several sub-steps, so it only ever refers to the latest overlay.
	 */
	View tutorialView;
	private ImageView exitBtnAnother;
	private Button tutorialBuyButton;
	private RelativeLayout blockingLayer1;
	RelativeLayout blockingLayer;
	RelativeLayout.LayoutParams params;
	private ImageView tapFishEggButtonGlow;
	AnimationDrawable tutorialButtonAnimation;

	RelativeLayout mainViewOverlay;
	private ImageView exitBtn;
	private ImageView fishEggBtnOverlayGlow;
	
	
	
	AlphaAnimation fadeOutAnim;
	
	/**
	 * One-shot guards so the store's list-shown events wire the green snapper overlay and buy
	 * button only once, even if they are reported again.
	 */
	boolean storeManagerAboutToBeShownAlreadyLogged =  false;
	boolean storeManagerShownAlreadyLogged = false;
	
	RelativeLayout tutorialViewContainerStore;
	private RelativeLayout toolbutton;
	/**
	 * Sale price captured from the store item when it is on sale. Zero means no sale, and the end
	 * step then books the 10-coin default.
	 */
	short salePriace = 0;
	
	private Button starterFishBtn;
	Sprite fingerAnimation;
	/**
	 * Set once the first fish lands in the tank during TAP_ON_SCREEN, so later FishAddedToTank
	 * events do not restart the 3-second countdown.
	 */
	boolean fishAdded = false;
	
	/**
	 * Cached when the store is opened in SELECT_STARTER_FISH. Later sub-steps null-check it
	 * because it stays null until then.
	 */
	StoreManager storeManager = null;
	
	/**
	 * Holds the fish egg overlay from SELECTING_FISH_EGGS. It stays in tutorialViewContainer
	 * through the store sub-steps and is removed once TAP_ON_SCREEN builds its own view.
	 */
	View tempReferenceToView;
	
	
	/**
	 * Sub-step indices compared against subStepIndex. They run 0 to 5, matching the subStepCount
	 * of 6 set in instantiate.
	 */
	private final short TAPPING_ON_TOOLS_ICON = 0;
	private final short SELECTING_FISH_EGGS = 1;
	private final short SELECT_STARTER_FISH = 2;
	private final short SELECT_GREEN_SNAPPER = 3;
	private final short TAP_ON_SCREEN = 4;
	private final short SHOW_END_MESSAGE = 5;

	@Override
	public void instantiate() 
	{
		// Resets the per-run flags, sale price, store reference and bubble dialog after the base
		// setup, so a reused instance starts the flow with no state left from an earlier run.
		super.instantiate();
		subStepCount = 6;
		mainViewOverlay = new RelativeLayout(tfActivity);
		mainViewOverlay.setBackgroundResource(R.drawable.transparent_layer);
		mainViewOverlay.setLayoutParams(fullLayoutParams);
		
		storeManagerAboutToBeShownAlreadyLogged = false;
		storeManagerShownAlreadyLogged = false;
		fishAdded = false;
		salePriace = 0;
		storeManager = null;
		fishBubbleDialog = null;
	}
	@Override
	public void startTutorial()
	{
		super.startTutorial();
		step();
	}
	@Override
	protected void step()
	{
		super.step();	
	}

	@Override
	protected void endOfSubStep() {
		super.endOfSubStep();
	}

	@Override
	protected void preProcessing() {
		
		// tutorailLabelIndex is always one above the sub-step, so TAPPING_ON_TOOLS_ICON (0) uses
		// label 1 and SHOW_END_MESSAGE (5) uses label 6.
		switch (subStepIndex) {
		case TAPPING_ON_TOOLS_ICON:
			tutorailLabelIndex = 1;
			break;
		case SELECTING_FISH_EGGS:
			tutorailLabelIndex = 2;
			if(tutorialButtonAnimation != null && tutorialButtonAnimation.isRunning())
				tutorialButtonAnimation.stop();
			// Opens the tools bar. When its slide-out animation completes, the game reports
			// ToolsSlideOutAnimationComplete, and that handler builds this sub-step's overlay.
			tfActivity.newToolBarOptionButtonClick(null);
			break;
		case SELECT_STARTER_FISH:
			tutorailLabelIndex = 3;
			tutorialButtonAnimation.stop();
			tfActivity.closeNewToolBar();
			// The store is opened straight onto the fish egg section. Its dialog holds the
			// container that addOverlayLayer fills next.
			storeManager = TapFishActivity.getActivity().getStoreManager();
			storeManager.showStoreItem(StoreController.getInstance().fishEggId); //Fish egg id
			break;
		case SELECT_GREEN_SNAPPER:	
			tutorailLabelIndex = 4;
			if(storeManager != null)
				storeManager.showItem(StoreController.getInstance().fishEggId, 54, 1, false);
			tutorialViewContainer.removeView(tutorialView);
			break;
		case TAP_ON_SCREEN:
			tutorailLabelIndex = 5;			
			// Removes the key listener installed in SELECT_STARTER_FISH, so back, menu and search
			// reach the store dialog again.
			if(storeManager != null)
				storeManager.getStoreDialog().setOnKeyListener(null);
			tutorialViewContainer.removeView(tutorialView);
			tutorialViewContainer.removeView(mainViewOverlay);

			break;
		case SHOW_END_MESSAGE:
			tutorailLabelIndex = 6;
			if (fingerAnimation != null)
				fingerAnimation.stopAnimation();
			if(tutorialViewContainerStore != null)
				tutorialViewContainerStore.removeAllViews();
			if(tutorialViewContainer!= null)
				tutorialViewContainer.removeView(tutorialView);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void addOverlayLayer() {

		// Every case sets topMostContainer to the container it placed its overlay in: the
		// activity's tutorial container, or the container inside the store dialog for the store
		// sub-steps.
		switch (subStepIndex) {
		case TAPPING_ON_TOOLS_ICON:
			// The translucent full-screen layer made in instantiate is added first, so it sits
			// under the step-one overlay. It stays until TAP_ON_SCREEN removes it.
			tutorialViewContainer.addView(mainViewOverlay);
			
			tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_1, null);	
			blockingLayer1 = (RelativeLayout)tutorialView.findViewById(R.id.blockingLayer);
			
			ImageView glowImage = (ImageView) tfActivity.findViewById(R.id.toolButtonGlowImage);
			
			exitBtn = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
			
			toolbutton = (RelativeLayout) tutorialView.findViewById(R.id.tutorial_buy_toolButtonLayout);
			toolbutton.setOnClickListener(this);
			tutorialViewContainer.addView(tutorialView);
			
			// Cycles three tool glow frames at 500 per frame on the activity's glow image. The
			// handle is kept so SELECTING_FISH_EGGS can stop it.
			tutorialButtonAnimation = tfActivity.startAnimationFromDrawableImages(glowImage, "tool_glow01", "tool_glow02", "tool_glow03", 500, false);

			TextView txtView = (TextView)tutorialView.findViewById(R.id.optionSliderTextView);
	        new GameUIManager().setTypeFace(txtView, 0);
			Button optionButton = (Button)tfActivity.findViewById(R.id.optionButton);
			int location[] = new int[2];
			optionButton.getLocationOnScreen(location);
			// Places the hand up and left of the tools button, scaled by aspect ratio. For
			// example, with ratios of 1.5 and the button at (600, 900), the hand goes to (600 -
			// 240, 900 - 345) = (360, 555).
			tutorialController.showHand(
					new Point(location[0] - (int)(160 * GameUIManager.getAspectRatioX()), location[1] - (int)(230 * GameUIManager.getAspectRatioY())), TutorialAnimations.Direction.RIGHT_BOTTOM);
			
			exitBtn.setOnClickListener(this);
			
			blockingLayer1.setOnClickListener(this);
			ViewFactory.getInstance().scaleView(tutorialView);
			topMostContainer = tutorialViewContainer;
			break;
		case SELECTING_FISH_EGGS:
			tfActivity.findViewById(R.id.toolButtonGlowImage).setVisibility(View.GONE);
			topMostContainer = tutorialViewContainer;
			break;
		case SELECT_STARTER_FISH:
			// The previous overlay is kept rather than removed. Only its food button layout is
			// hidden, and TAP_ON_SCREEN removes the view later.
			tempReferenceToView = tutorialView;
			tempReferenceToView.findViewById(R.id.tutorial_fni_foodButtonLayout).setVisibility(View.GONE);
			tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_3, null);
			blockingLayer = (RelativeLayout)tutorialView.findViewById(R.id.blockingLayer);		
			// The new overlay goes into a container inside the store dialog, so it draws over the
			// store rather than over the tank.
			tutorialViewContainerStore = (RelativeLayout)storeManager.getStoreDialog().findViewById(R.id.tutorialViewContainerStore);
			
			blockingLayer.setLayoutParams(fullLayoutParams);
			tutorialViewContainerStore.addView(tutorialView);
			ImageView starterFishBtnGlow = (ImageView)tutorialView.findViewById(R.id.starterBtnGlow);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(starterFishBtnGlow, "buying_glow01", "buying_glow02", "buying_glow03", 300, false);

			
			starterFishBtn = (Button)tutorialView.findViewById(R.id.starterFishBtn);

			starterFishBtn.setOnClickListener(this);
			
			blockingLayer.setOnClickListener(this);
			
			exitBtn = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
			
			exitBtn.setOnClickListener(this);
			
			// Swallow back, menu and search key presses while the tutorial is on the store dialog
			storeManager.getStoreDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			        boolean result = false;

			        switch (keyCode) {
			        case android.view.KeyEvent.KEYCODE_BACK:
			        case android.view.KeyEvent.KEYCODE_MENU:
			        case android.view.KeyEvent.KEYCODE_SEARCH:
			            // Only the key-down press is consumed. Key-up and any other key return
			            // false and pass through to the dialog.
			            result = event.getAction() == KeyEvent.ACTION_DOWN;

			            break;
			        default:
			            break;
			        }

			        return result;

				}
				});
			
			Button optionButton1 = (Button)tfActivity.findViewById(R.id.optionButton);
			
			// Shows the egg slider graphic on the tools button while the store is open.
			// FishAddedToTank sets it back to the pointer slider.
			optionButton1.setBackgroundResource(R.drawable.tfslider_egg);
			
			ImageView handImage = (ImageView) tutorialView.findViewById(R.id.hand);
			TutorialAnimations.fingerPointingAnimation(handImage, TutorialAnimations.Direction.LEFT);

		    ViewFactory.getInstance().scaleView(tutorialView);
		    topMostContainer = tutorialViewContainerStore;
			break;
		case SELECT_GREEN_SNAPPER:
			// Nothing to do here
			break;
		case TAP_ON_SCREEN:
			tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_6, null);
			tutorialViewContainer.addView(tutorialView);
		    ViewFactory.getInstance().scaleView(tutorialView);
		    
			// When this bubble finishes, the tapping finger appears to prompt the tap that drops
			// the fish. The bubble is only shown if the exit-tutorial bubble is not already up.
			fishBubbleDialog = new FishBubbleDialog(new FishBubbleListner() {

				public void onStart() {}

				public void onFinish() {
					fishBubbleDialog = null;
					tutorialController.showTappingFinger();
				}

			}, FishBubbleDialog.SIMPLE_DIALOG);
			fishBubbleDialog.initialize();
			fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
				
				@Override
				public void onExit() {
					TutorialController.getInstance().endTutorial();
				}
				
				@Override
				public void onContinue() {
					
				}
			});
			fishBubbleDialog.update(tutorialUtil.handleNewLine(GapiConfig.getInstance().getMsgById("tutorial_buying_tap")),"OK",true,GapiConfig.getInstance().getMsgById("tutorial_title_9"));
			if(!FishBubbleDialog.isExitTutorialBubbleShowing()){
				fishBubbleDialog.show();
			}
			exitBtn = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
			exitBtn.setOnClickListener(this);
			// Removes the fish egg overlay kept since SELECT_STARTER_FISH. By now the overlays
			// inside the store have been cleared.
			tutorialViewContainer.removeView(tempReferenceToView);
			topMostContainer = tutorialViewContainer;
			
			
			
			break;
		case SHOW_END_MESSAGE:

			// Books the tutorial purchase: 1 XP, the coin cost, and the newest fish. With a sale
			// price of 7 the log gets -7 coins, and with no sale it gets -10. The fish is taken as
			// the last entry of the tank's list, and an empty list makes get(-1) throw.
			TutorialController.getInstance().tutorialTransactionLog.updateXp(1);
			if(salePriace > 0)
				TutorialController.getInstance().tutorialTransactionLog.updateCoins(-salePriace);
			else
				TutorialController.getInstance().tutorialTransactionLog.updateCoins(-10);
			TutorialController.getInstance().tutorialTransactionLog.addInFishesBought(TankManager.getInstance().getAllFishes().get(TankManager.getInstance().getAllFishes().size() - 1));
			
			
			// Finishing this bubble both ends this tutorial step and tells the controller the step
			// is over, so it is the path out of the whole tutorial.
			fishBubbleDialog = new FishBubbleDialog(new FishBubbleListner() {

				public void onStart() {}

				public void onFinish() {
					fishBubbleDialog = null;
					endTutorialStep();
					TutorialController.getInstance().endOfTutorialStep();


				}

			}, FishBubbleDialog.SIMPLE_DIALOG);
			fishBubbleDialog.initialize();
			fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {
				
				@Override
				public void onExit() {
					TutorialController.getInstance().endTutorial();
				}
				
				@Override
				public void onContinue() {
					
				}
			});
			fishBubbleDialog.update(GapiConfig.getInstance().getMsgById("tutorial_buying_complete"),GapiConfig.getInstance().getMsgById("tutorial_buying_complete_btn"),true,GapiConfig.getInstance().getMsgById("tutorial_title_10"));
			if(!FishBubbleDialog.isExitTutorialBubbleShowing()){
				fishBubbleDialog.show();
			}
			
			// Each part is guarded separately, so a missing inflater or container skips only the
			// work that needs it.
			if(layoutInflater != null)
				tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_5, null);
			if(tutorialViewContainer != null)
				tutorialViewContainer.addView(tutorialView);
			if(tutorialView != null)
			{
				ViewFactory.getInstance().scaleView(tutorialView);
				exitBtnAnother = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
				if(exitBtnAnother != null)
					exitBtnAnother.setOnClickListener(this);
			}
			topMostContainer = tutorialViewContainer;
			break;

		default:
			break;
		}
	
		
		
	}
	
	@Override
	public boolean logTutorialActionOfType(TutorialUtil.kTutorialActionType tutorialActionType, HashMap<String, Object> parameters)
	{
		// Returns true when the event belonged to the current sub-step and was handled. Every
		// other event, or one arriving in the wrong sub-step, falls through to false.
		switch (tutorialActionType) {
		case ToolsSlideOutAnimationComplete:
			
			if(subStepIndex == SELECTING_FISH_EGGS)
			{				
				// Replaces the step-one overlay with the fish egg overlay and moves the glow onto
				// the activity's fish egg slider button.
				tutorialViewContainer.removeView(tutorialView);
				
				tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_2, null);
				blockingLayer = (RelativeLayout)tutorialView.findViewById(R.id.blockingLayer);
				tutorialViewContainer.addView(tutorialView);
				fishEggBtnOverlayGlow = (ImageView)tutorialView.findViewById(R.id.fishEggSliderButtonGlow);
				tapFishEggButtonGlow = tfActivity.fishEggSliderButtonGlow1;
				tapFishEggButtonGlow.setVisibility(View.VISIBLE);
				tapFishEggButtonGlow.bringToFront();
				tutorialButtonAnimation = tfActivity.startAnimationFromDrawableImages(tapFishEggButtonGlow, "circle_glow1", "circle_glow2", "circle_glow3", 500, false);
				TextView txtView = (TextView)tutorialView.findViewById(R.id.fishEggSliderTextView);
		        new GameUIManager().setTypeFace(txtView, 0);
		        
				// Down and move events show the pressed egg button and hide the glow. Any other
				// action, such as up or cancel, completes the sub-step while it is still
				// SELECTING_FISH_EGGS. Returning true consumes every touch on the glow.
				fishEggBtnOverlayGlow.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						synchronized (v) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								tfActivity.findViewById(R.id.fishEggSliderButton).setBackgroundResource(R.drawable.tfslider_egg_selected);
								tapFishEggButtonGlow.setVisibility(View.GONE);

								break;
							default:
								tfActivity.findViewById(R.id.fishEggSliderButton).setBackgroundResource(R.layout.fishegg_option_pressed);
								if(v.isClickable())
									if(subStepIndex == SELECTING_FISH_EGGS)
									{
										((ImageView)v).setEnabled(false);
										tutorialController.hideHand();
										endOfSubStep();
									}
								
								break;
							}
							return true;
						}
					}
		        });
				fishEggBtnOverlayGlow.setClickable(true);
				blockingLayer.setOnClickListener(this);
				exitBtn = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
				
				exitBtn.setOnClickListener(this);

				ViewFactory.getInstance().scaleView(tutorialView);
				Button optionButton1 = (Button)tfActivity.findViewById(R.id.fishEggSliderButton);
				int location[] = new int[2];
				optionButton1.getLocationOnScreen(location);
				
				// Places the hand left of and below the fish egg button. With ratios of 1.0 and
				// the button at (500, 300), the hand goes to (270, 380).
				tutorialController.showHand(
						new Point(location[0] - (int)(230 * GameUIManager.getAspectRatioX()), location[1] + (int)(80 * GameUIManager.getAspectRatioY())), TutorialAnimations.Direction.RIGHT_TOP);
				
				
				return true;
			}
			
			break;
		case GreenSnapperListViewShown:
			
			// The store passes its dialog, its own buy click listener and its real buy button in
			// the parameters map.
			if(subStepIndex == SELECT_GREEN_SNAPPER  && !storeManagerShownAlreadyLogged)
			{
				storeManagerShownAlreadyLogged = true;
				final Dialog storeDialog1 = (Dialog)parameters.get("StoreDialog");
				final View.OnClickListener clickListener = (View.OnClickListener)parameters.get("ClickListener");
				final Button buyBtn = (Button)parameters.get("BuyButton");
				tutorialBuyButton = (Button)storeDialog1.findViewById(R.id.tutorialBuyButton);

				// The tutorial's buy button forwards the click to the store's listener with the
				// real buy button, so the purchase runs as if the user had pressed it. The
				// tutorial's button is then disabled and the sub-step advances.
				tutorialBuyButton.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v) 
					{
						if(subStepIndex == SELECT_GREEN_SNAPPER)
						{
							((Button)v).setEnabled(false);
							clickListener.onClick(buyBtn);
							endOfSubStep();
						}
					}
				});	
				
				return true;
			}
			break;
		case StoreManagerShown:
			// The store opening during SELECT_STARTER_FISH is acknowledged but needs no extra
			// work.
			if(subStepIndex == SELECT_STARTER_FISH)
			{
				return true;
			}
			break;
		case FishAddedToTank:
			if(subStepIndex == TAP_ON_SCREEN && !fishAdded)
			{
				// Once the fish is in the tank, this resets the tools button, shows the XP popup,
				// removes the finger and bubble, and waits before advancing.
				Button toolsButton = (Button)tfActivity.findViewById(R.id.optionButton);
				toolsButton.setBackgroundResource(R.drawable.tfslider_pointer);
				fishAdded = true;
				TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("tutorial_buying_xp"));
				tutorialController.hideTappingFinger();
				if(fishBubbleDialog != null){
					fishBubbleDialog.dismiss();
					fishBubbleDialog = null;
				}
				// Fires once, 3000 ms after start, with a tick interval equal to the duration, so
				// onTick does nothing. That gives the XP popup time on screen before
				// SHOW_END_MESSAGE begins.
				CountDownTimer counterTimer = new CountDownTimer(3000, 3000)
				{

					@Override
					public void onFinish() 
					{
						endOfSubStep();					
					}

					@Override
					public void onTick(long millisUntilFinished) {}				
				};
				counterTimer.start();
				return true;
			}
			
			break;
			case GreenSnapperListViewAboutToBeShown:
			if(subStepIndex == SELECT_GREEN_SNAPPER && !storeManagerAboutToBeShownAlreadyLogged)
			{
				storeManagerAboutToBeShownAlreadyLogged = true;			
				// Swaps the starter fish overlay inside the store for the green snapper overlay,
				// which has its own glow, hand and styled buy button.
				tutorialViewContainerStore = (RelativeLayout)storeManager.getStoreDialog().findViewById(R.id.tutorialViewContainerStore);
				tutorialViewContainerStore.removeView(tutorialView);
				
				tutorialView = layoutInflater.inflate(R.layout.tutorial_buying_4, null);
				blockingLayer = (RelativeLayout)tutorialView.findViewById(R.id.blockingLayer);
				
				blockingLayer.setLayoutParams(fullLayoutParams);

				
				tutorialViewContainerStore.addView(tutorialView);
				ImageView greenSnapperBtnGlow = (ImageView)tutorialView.findViewById(R.id.greenSnapperBtnGlow);
				TapFishActivity.getActivity().startAnimationFromDrawableImages(greenSnapperBtnGlow, "buying_glow04", "buying_glow05", "buying_glow06", 300, false);

				blockingLayer.setOnClickListener(this);
				exitBtn = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
				
				exitBtn.setOnClickListener(this);
				
				// This local shadows the field of the same name. The field is set separately, from
				// the store dialog, when GreenSnapperListViewShown arrives.
				Button tutorialBuyButton = (Button)tutorialView.findViewById(R.id.tutorialBuyButton);
				new GameUIManager().setStandardButton(tutorialBuyButton, R.layout.virtualitem_button_pressed);

				ImageView handImage1 = (ImageView) tutorialView.findViewById(R.id.hand);
				TutorialAnimations.fingerPointingAnimation(handImage1, TutorialAnimations.Direction.RIGHT);
				ViewFactory.getInstance().scaleView(tutorialView);
			    topMostContainer = tutorialViewContainerStore;
			    
			    // When the item is on sale, the sale label, line and image appear, and the price
			    // is kept for the coin log at SHOW_END_MESSAGE. Values outside the short range do
			    // not survive the cast, and a non-positive result falls back to the 10-coin
			    // default.
			    StoreVirtualItem virtualItem = (StoreVirtualItem) parameters.get("VirtualItem");
			    if(virtualItem.getActive_bucket().equalsIgnoreCase("sale") && tutorialView != null) {
			    	TextView saleText = (TextView) tutorialView.findViewById(R.id.saleText);
			    	saleText.setVisibility(View.VISIBLE);
			    	tutorialView.findViewById(R.id.saleLine).setVisibility(View.VISIBLE);
			    	tutorialView.findViewById(R.id.saleImage).setVisibility(View.VISIBLE);
			    	saleText.setText("" + (short)virtualItem.getCoins());
			    	salePriace = (short)virtualItem.getCoins();
			    }
			}
			
			break;
		default:
			break;
		}
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		synchronized (v) 
		{
			// The base handler runs first for every click. The cases below then advance only the
			// sub-step that owns the view.
			super.onClick(v);
			switch(v.getId()) 
			{
			case R.id.tutorial_buy_toolButtonLayout:			
				
				// Clearing the clickable flag before advancing makes a rapid second tap a no-op,
				// so the sub-step advances at most once per view.
				if(v.isClickable())
				{			
					v.setClickable(false);
					if(subStepIndex == TAPPING_ON_TOOLS_ICON)
					{
						tutorialView.findViewById(R.id.tutorial_buy_toolButtonLayout).setEnabled(false);
						tutorialController.hideHand();
						endOfSubStep();
					}
				}
				break;
				
				case R.id.fishEggSliderButtonGlow:			
					
					if(v.isClickable())
					{			
						v.setClickable(false);
						if(subStepIndex == SELECTING_FISH_EGGS)
						{
							tutorialView.findViewById(R.id.tutorial_buy_toolButtonLayout).setEnabled(false);
							tutorialController.hideHand();
							endOfSubStep();
						}
					}
					break;
								
				case R.id.starterFishBtn:

					if(v.isClickable())
					{			
						v.setClickable(false);
						if(subStepIndex == SELECT_STARTER_FISH)
						{
							((Button)v).setEnabled(false);
							endOfSubStep();
						}
					}
					break;
					
				case R.id.tutorialBuyButton:
				
					if(v.isClickable())
					{			
						v.setClickable(false);
						if(subStepIndex == SELECT_GREEN_SNAPPER)
						{
							tutorialView.findViewById(R.id.tutorial_buy_toolButtonLayout).setEnabled(false);
							endOfSubStep();
						}
					}
					break;

		}
		
	}
	}
	
	
	@Override
	protected void endTutorialStep()
	{
		// The step number is reported one-based. With tutorialStepIndex 2 the event name is
		// "TutorialStep3Completed".
		FlurryHandler.logFlurryTutorialStepComplete( "TutorialStep" + (TutorialController.getInstance().tutorialStepIndex + 1) + "Completed", "BuyingTutorial");
		super.endTutorialStep();
		
		// Closes the store and clears both overlay containers. It also resets the store-showing
		// and egg-opened flags and puts the game back in pointer mode, so play resumes normally
		// after the tutorial.
		if(storeManager != null)
			storeManager.closeStoreManager();
		if(tutorialViewContainerStore != null)
			tutorialViewContainerStore.removeAllViews();
		if(tutorialViewContainer != null)
			tutorialViewContainer.removeView(tutorialView);
		StoreController.getInstance().viShowing = false;
		TapFishActivity.getActivity().isFishEggOpenedFromTool = false;
		TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		releaseAllVariables();
	}
	protected void releaseAllVariables()
	{
		// Detaches every listener this class set on its views and nulls the references, so the
		// views and their anonymous listeners no longer hold this tutorial.
		super.releaseEverything();
		tutorialView = null;
		tutorialViewContainerStore = null;
		params = null;		
		tutorialButtonAnimation = null;
		mainViewOverlay = null;
		
		if(toolbutton != null)
		{
			toolbutton.setOnClickListener(null);
			toolbutton = null;
		}
		if(exitBtn != null)
		{
			exitBtn.setOnClickListener(null);
			exitBtn = null;
		}
		if(blockingLayer1 != null)
		{
			blockingLayer1.setOnClickListener(null);
			blockingLayer1 = null;
		}
		if(blockingLayer != null)
		{
			blockingLayer.setOnClickListener(null);
			blockingLayer = null;
		}
		if(starterFishBtn != null)
		{
			starterFishBtn.setOnClickListener(null);
			starterFishBtn = null;
		}
		if(exitBtnAnother != null)
		{
			exitBtnAnother.setOnClickListener(null);
			exitBtnAnother = null;
		}
		
		if(tutorialBuyButton != null)
		{
			tutorialBuyButton.setOnClickListener(null);
			tutorialBuyButton = null;
		}
		if(fishEggBtnOverlayGlow != null)
		{
			fishEggBtnOverlayGlow.setOnTouchListener(null);
			fishEggBtnOverlayGlow = null;
		}
		TapFishUtil.callSystemGCAndFinalization();
	}
}
