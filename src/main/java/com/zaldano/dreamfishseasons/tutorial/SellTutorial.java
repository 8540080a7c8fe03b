/*
 * Runs the fish-selling tutorial as numbered sub-steps, each built by addOverlayLayer for the
 * current subStepIndex. First the home screen is blocked and the first tank fish is picked.
 * Touching the tutorial's sell fish calls SellTutorialFishTouched, which moves to the fish popup.
 * There the glowing sell button is highlighted, and tapping it sells the fish and moves to the
 * reward sub-step. Fields set in one sub-step, such as objFish, fishImageView and
 * tutorialSellViewContainer, are read by later ones and by the clean-up and exit paths. Every exit
 * path sets subStepIndex to 999 and ends the tutorial through TutorialController.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.FishPopup;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

import java.util.ArrayList;

public class SellTutorial extends Tutorial {
	/**
	 * Set in setTFHighlighted to the first fish of the current tank. It is hidden during the
	 * tutorial and made visible again by ClearTutorialSellContainer.
	 */
	private Fish objFish = null;
	private RelativeLayout tutorialSellViewContainer = null;
	private View tutorialSellingView = null;
	private View tutorialView = null;
	private ImageView tutorialSellGlowingButton = null;
	private ImageView tutorialSellFinger = null;
	private ImageView fishImageView = null;
	private ImageView exitButton;

	private AnimationDrawable animDrawable = null;
	/**
	 * Set on the first hit of the sell fish so that later touches neither halt it again nor notify
	 * the step a second time.
	 */
	private boolean touchDetactor = false;

	private RelativeLayout blockingLayer = null;
	private SellFish sellFish;
	/**
	 * Sub-step indices matched against subStepIndex in addOverlayLayer. Some are also written to
	 * tutorailLabelIndex to drive the progress label.
	 */
	public final byte TUTORIAL_SELL_BLOCKING_HOMESCREEN=0;
	public final byte TUTORIAL_SELL_BLOCKING_FISH_DESCRIPTION_SCREEN=1;
	public final byte TUTORIAL_SELL_FINISH=2;
	public final byte TUTORIAL_SELL_SHOW_END_MESSAGE=3;	
	@Override
	public void instantiate() {
		super.instantiate();
		// Used as the denominator of the progress label that the base step() builds, giving for
		// example "1/2".
		subStepCount=2;
	}

	@Override
	public void startTutorial() {
		super.startTutorial();
		// instantiate reset subStepIndex to 0, so this first step() builds the home-screen
		// blocking sub-step.
		step();
	}
	@Override
	protected void step() {
		super.step();
	}

	@Override
	protected void endOfSubStep() {
		super.endOfSubStep();
		
	}

	protected void preProcessing(){		
	}

	
	@Override
	protected void addOverlayLayer() {
		// Any index with no case, such as the 999 set by the exit callbacks, falls into default
		// and adds nothing.
		switch (subStepIndex) {
		
		case TUTORIAL_SELL_BLOCKING_HOMESCREEN:
			addBlockingLayerToHomeScreen();
			// This order is required: setTFHighlighted resizes fishImageView and puts a touch
			// listener on blockingLayer, and both come from the layout inflated just before.
			setTFHighlighted();
			break;
		case TUTORIAL_SELL_BLOCKING_FISH_DESCRIPTION_SCREEN:
			// The container belongs to FishPopup. It is shown here, and addingLayerToSellScreen
			// fills it once the dialog is on screen.
			tutorialSellViewContainer = FishPopup.getInstance().tutorialSellViewContainer;
			tutorialSellViewContainer.setVisibility(View.VISIBLE);			
			// The sell overlay is added only in onShow, so it is built after the popup dialog
			// exists on screen. The label then moves to the finish index.
			FishPopup.getInstance().getFishDialog().setOnShowListener(new DialogInterface.OnShowListener() {
						
						@Override
						public void onShow(DialogInterface dialog) {
							
							addingLayerToSellScreen();							
							tutorailLabelIndex = TUTORIAL_SELL_FINISH;
						}
					});
			FishPopup
					.getInstance()
					.getFishDialog()
					.setOnKeyListener(
							new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Back, menu and search key-downs are swallowed so the popup
									// cannot be closed by hardware keys during this sub-step.
									// Every other key passes through.
									if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
											&& event.getAction() == KeyEvent.ACTION_DOWN) {
										return true;
									}
									return false;
								}
							});
			// Both listeners are attached before show so they apply to this showing of the dialog.
			FishPopup.getInstance()
			.show(objFish);
			break;
		
		case TUTORIAL_SELL_FINISH:
			// Records the tutorial sale as 2 XP, 15 coins and the sold fish in the transaction
			// log, then plays star confetti and the XP bubble message.
			tutorialController.hideSellTutorialFish();
			TutorialController.getInstance().tutorialTransactionLog.updateXp(2);
			TutorialController.getInstance().tutorialTransactionLog.updateCoins(15);
			TutorialController.getInstance().tutorialTransactionLog.addInFishesSold(objFish);
			new AnimationsManager().startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
			TapFishBubblePopupManager.getInstance().show(
						GapiConfig.getInstance().getMsgById("tutorial_sell_xp"));
			break;

		case TUTORIAL_SELL_SHOW_END_MESSAGE:
			// At this index, the listener's onFinish removes the home-screen view and asks the
			// controller to end the tutorial step.
			fishBubbleDialog = new FishBubbleDialog(new FishAnimationClickListner(), FishBubbleDialog.SIMPLE_DIALOG);
			fishBubbleDialog.initialize();
			fishBubbleDialog.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {

				@Override
				public void onExit() {
					subStepIndex=999;	
					if(PopUpManager.getInstance().isFishPopupShowing){FishPopup.getInstance().hide();}
					ClearTutorialSellContainer();
					TutorialController.getInstance().endTutorial();
					
					
				}

				@Override
				public void onContinue() {					
				}
			});
			fishBubbleDialog.update(
					GapiConfig.getInstance().getMsgById("tutorial_sell_complete"),
					GapiConfig.getInstance().getMsgById("tutorial_sell_complete_btn"), true,
					GapiConfig.getInstance().getMsgById("tutorial_title_8"));
			// The end message is skipped while the exit confirmation bubble is up, so the two
			// bubbles never stack.
			if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
				fishBubbleDialog.show();
			}
			break;	
		
		default:
			break;
		}
	}

	/**
	 * Add layout on home screen with the fish image view on top;
	 * the whole overlay blocks touches on the home screen
	 */
	private void addBlockingLayerToHomeScreen() {
		// Inflated with no parent, added to the shared container, then scaled. Setting
		// topMostContainer lets the base step() build its label.
		tutorialView = layoutInflater.inflate(R.layout.tapfish_tutorial_home_screenblocking,
				null);
		
		blockingLayer = (RelativeLayout) tutorialView.findViewById(R.id.blockingLayer);
		fishImageView = (ImageView) tutorialView.findViewById(R.id.fish_image_view);
		exitButton = (ImageView) tutorialView.findViewById(R.id.tutorial_exitbutton);
		exitButton.setOnClickListener(this);				
		// Clicks on the blocking layer reach onClick but match no case, so they are swallowed
		// without any action.
		blockingLayer.setOnClickListener(this);

		tutorialViewContainer.addView(tutorialView);
		ViewFactory.getInstance().scaleView(tutorialView);
		topMostContainer = tutorialViewContainer;

	}

	/**
	 * set fish to be touchable and get fish from current tank tank
	 */
	private void setTFHighlighted() {
		try {
			
			// The tank is loaded first so that getAllFishes reflects it. An empty list throws at
			// get(0); the catch below logs it, and no touch listener is attached.
			TankManager.getInstance().loadCurrentTank();
			ArrayList<Fish> fishes;
			// The first fish in the current tank becomes the tutorial fish.
			fishes = TankManager.getInstance().getAllFishes();
		    this.objFish = fishes.get(0);
			
		    // update fishImageView layoutParams according to fish size
			RelativeLayout.LayoutParams fishImageViewLayoutParm = (RelativeLayout.LayoutParams) this.fishImageView.getLayoutParams();
						
			// Pads the fish size with the screen ratio that this division yields. For example, if
			// it yields 1, a 60×40 fish gives a 70×54 image view, keeping the old left and top
			// margins.
			int mwifth = (int) this.objFish.getWidth() + (int) (((GameUIManager.screenWidth / GameUIManager.screenHeight)) * 10f);
			int mhieght = (int) this.objFish.getHeight() + (int) (((GameUIManager.screenWidth / GameUIManager.screenHeight)) * 14f);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mwifth, mhieght);
			mLayoutParams.setMargins(fishImageViewLayoutParm.leftMargin, fishImageViewLayoutParm.topMargin, 0, 0);
			this.fishImageView.setLayoutParams(mLayoutParams);

			// The tank fish is hidden while showSellTutorialFish puts the tutorial's own sell fish
			// on screen.
			this.objFish.setVisible(false);		
			
			bubbleDialogAnimationShow();
			sellFish=tutorialController.showSellTutorialFish();
			// The touch listener consumes touches only while the exit dialog is showing. Otherwise
			// it hit-tests the sell fish and returns false, so touches pass through.
			blockingLayer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// touches are consumed only while the exit dialog is showing
					boolean consumeTouch=true;
					if(!isExitTutorialDialogShown()){
					float touchX=event.getX();
					float touchY=event.getY();

					if(!touchDetactor){
						// The hit test checks bounds inclusively. For a fish at x=100 with width
						// 80, touchX=150 hits and touchX=181 misses; y is checked the same way.
						if(sellFish.getX()<=touchX && touchX<=(sellFish.getX()+sellFish.getWidth())){
							if(sellFish.getY()<=touchY && touchY<=(sellFish.getY()+sellFish.getHeight())){
								
								sellFish.halt();
								touchDetactor=true;
								// The fish position is handed to the controller's current step,
								// which may be absent, hence the null check.
								if(TutorialController.getInstance().getCurrentStep()!=null){
								TutorialController.getInstance().getCurrentStep().SellTutorialFishTouched(sellFish.getX());
								}
							}
						}
					}
					consumeTouch=false;
					}
					return consumeTouch;
				}
			});
		} catch (Exception e) {
			// On any failure the error is logged and the tutorial stays on this sub-step.
			GapiLog.e("setTFHighlighted(SellTutorial)", e);
		}
	}
	
	/**
	 * Add layout on sell screen with the exit button, glowing sell button
	 * and pointing finger
	 */
	private void addingLayerToSellScreen() {		
		// The finger and exit button come from the inflated layout, but the glowing button belongs
		// to FishPopup's own view.
		tutorialSellingView = layoutInflater.inflate(R.layout.tapfish_tutorial_fish_description_selling,
				null);
		tutorialSellFinger = (ImageView) tutorialSellingView.findViewById(R.id.TutorialSellFingerPointing);
		exitButton = (ImageView) tutorialSellingView.findViewById(R.id.tutorial_exitbutton);
		exitButton.setOnClickListener(this);		
		ViewFactory.getInstance().scaleView(tutorialSellingView);
		tutorialSellViewContainer.addView(tutorialSellingView);
		tutorialSellGlowingButton = FishPopup.getInstance().getGlowButton();
				
		// Cycles the frames glow01 to glow03 on the popup's sell button, with 300 as the frame
		// timing.
		TapFishActivity.getActivity().startAnimationFromDrawableImages(
				tutorialSellGlowingButton, "glow01", "glow02", "glow03",
				300, false);
		tutorialSellGlowingButton.setVisibility(View.VISIBLE);
		
		tutorialSellGlowingButton.setOnClickListener(this);
		// If the layout has no finger view, the pointing animation is skipped.
		if (tutorialSellFinger != null) {
			TutorialAnimations.fingerPointingAnimation(tutorialSellFinger,
					TutorialAnimations.Direction.LEFT);
		}

	}

	@Override
	public void onClick(View v) {
		// Each handled button turns itself unclickable before acting, so repeated taps return
		// early.
		synchronized (v) {
			switch (v.getId()) {
			case R.id.tutorialSellGlowingButton:
				if (!v.isClickable()) {
					return;
				}
				v.setClickable(false);
				// Hides the popup, reports the sale through the popup's notification listener,
				// restores the tank fish, then advances to TUTORIAL_SELL_FINISH.
				FishPopup.getInstance().hide();
				if(objFish!=null){
				FishPopup.getInstance().getNotificationListener()
						.onSell(objFish);
				}
				ClearTutorialSellContainer();
				endOfSubStep();
				break;
				
			case R.id.tutorial_exitbutton:
				if (!v.isClickable()) {
					return;
				}
					v.setClickable(false);					
					final View exitButton = v;
					// The confirmation bubble decides the outcome. Exit clears the glow images,
					// the sell fish and the popup, then ends the tutorial. Continue reshows the
					// tutorial bubble and re-enables the button.
					FishBubbleDialog fbd= new FishBubbleDialog(null, FishBubbleDialog.SIMPLE_DIALOG);					
					fbd.initialize();
					fbd.showTutorialExitBubble(new FishBubbleDialog.ExitTutorialCallback() {

						@Override
						public void onExit() {
							tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
							tfActivity.loveButtonGlowImage1.setVisibility(View.GONE);
							tfActivity.foodButtonGlowImage1.setVisibility(View.GONE);
							tfActivity.fishEggSliderButtonGlow1.setVisibility(View.GONE);
						
							tutorialController.hideSellTutorialFish();							
							// 999 matches no sub-step case, so nothing more is built.
							subStepIndex = 999;
							if(!FishPopup.isNull()){FishPopup.getInstance().hide();}
							ClearTutorialSellContainer();
							TutorialController.getInstance().endTutorial();								
								
						}
						
						@Override
						public void onContinue() {
							
							if (fishBubbleDialog != null) {
								fishBubbleDialog.show();
							}
							exitButton.setClickable(true);
										
						}
					});	
				    break;	

				
			}
		}
	}

	/**
	 * Remove views after selling a fish and show the tank fish again
	 */
	private void ClearTutorialSellContainer() {
		// Every part is null-checked because exit can happen in any sub-step. The fish is placed
		// at the horizontal screen centre, level with the top of fishImageView, and a random
		// animation is restarted.
		if (tutorialSellViewContainer != null) {
			tutorialSellViewContainer.removeAllViews();
		}
		if(blockingLayer!=null){
			blockingLayer.setVisibility(View.GONE);
		}
		if (objFish != null) {
			objFish.setAnimation(null);
			objFish.setPosition(GameUIManager.screenWidth / 2.0f,
					this.fishImageView.getTop());
			objFish.setVisible(true);
			objFish.startAnimation(FishAnimation.getInstance()
					.getRandomAnimation(objFish));
		}

	}

	/**
	 * Moves the fish image view and the fish to the touched position
	 * and dismisses the bubble dialog if it is showing
	 * 
	 * @param xPos x position of the touched fish
	 */
	public void SellTutorialFishTouched(double xPos) {
		
		// Stops any frame animation, then moves fishImageView to the touched x while keeping its
		// top margin.
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
		}
		RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) this.fishImageView
				.getLayoutParams();
		parm.setMargins((int) xPos, parm.topMargin, 0, 0);
		this.fishImageView.setLayoutParams(parm);

		// Closes the tap hint bubble. Its reference is cleared so later null checks skip it.
		if (fishBubbleDialog != null) {
			fishBubbleDialog.dismiss();
			fishBubbleDialog = null;
		}
		objFish.setAnimation(null);
		objFish.setPosition((float) xPos, this.fishImageView.getTop());
		// Advances from the home-screen sub-step (0) to the fish description sub-step (1).
		endOfSubStep();

	}

	public void bubbleDialogAnimationShow() {

		try {			
			// Shows the label as "1/2" while the tap hint is on screen.
			tutorailLabelIndex =TUTORIAL_SELL_BLOCKING_FISH_DESCRIPTION_SCREEN;
			// The hint uses the touch-transparent dialog type, so touches still reach
			// blockingLayer's listener beneath it.
			fishBubbleDialog = new FishBubbleDialog(
					new FishAnimationClickListner(), FishBubbleDialog.TOUCH_TRANSPARENT_DIALOG);
			fishBubbleDialog.initialize();
			fishBubbleDialog
					.setExitTutorialCallback(new FishBubbleDialog.ExitTutorialCallback() {

						@Override
						public void onExit() {
							// Exiting from the hint bubble skips all remaining sub-steps and
							// restores the fish.
							subStepIndex = 999;
							ClearTutorialSellContainer();								
								TutorialController.getInstance().endTutorial();
							
						}

						@Override
						public void onContinue() {
						}
					});
			fishBubbleDialog.update(
					tutorialUtil.handleNewLine(GapiConfig.getInstance()
							.getMsgById("tutorial_sell_tap")), null, false,
					GapiConfig.getInstance().getMsgById("tutorial_title_7"));
			if (!FishBubbleDialog.isExitTutorialBubbleShowing()) {
				fishBubbleDialog.show();
			}
			

		} catch (Exception e) {
			GapiLog.e("bubbleDialogAnimationShow(SellTutorial)", e);
		}

	}
	/**
	 * @return whether the bubble dialog's exit dialog is showing
	 */
	public boolean isExitTutorialDialogShown(){
		// With no bubble dialog this returns false, so the touch listener goes on to hit-test.
		if(fishBubbleDialog!=null){
		return fishBubbleDialog.isTransparentDialogExitShowing();
		}
		return false;
	}
	

	private class FishAnimationClickListner implements
			FishBubbleListner {

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {

			// Only the end-message sub-step finishes the tutorial step. Every finish clears
			// fishBubbleDialog.
			if (subStepIndex == TUTORIAL_SELL_SHOW_END_MESSAGE) {

				if (tutorialView != null) {
					tutorialViewContainer.removeView(tutorialView);
				}
				TutorialController.getInstance().endOfTutorialStep();
			}			
			fishBubbleDialog=null;
		}

	}
	@Override
	protected void releaseEverything(){		 
		 // Listeners are detached and the views dropped before the base class clears the shared
		 // references.
		 if(tutorialSellGlowingButton!=null)
		 {
		 tutorialSellGlowingButton.setOnClickListener(null);
		 tutorialSellGlowingButton= null;
		 }
		 if(blockingLayer!=null){
			 blockingLayer.setOnClickListener(null);
			 blockingLayer.setOnTouchListener(null);
			 blockingLayer=null;
		 }
		 if(exitButton!=null){
			 exitButton.setOnClickListener(null);
			 exitButton=null;
		 }
		super.releaseEverything();
	 }
	
	@Override
	protected void endTutorialStep() {
		// Logs a one-based step number: tutorialStepIndex 3 gives "TutorialStep4Completed".
		FlurryHandler.logFlurryTutorialStepComplete("TutorialStep" +  (TutorialController.getInstance().tutorialStepIndex + 1)+"Completed", "SellTutorial");
		super.endTutorialStep();
	}
}
