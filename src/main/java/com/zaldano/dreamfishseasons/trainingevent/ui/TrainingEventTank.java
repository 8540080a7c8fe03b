/*
 * Binds one training-event breeding tank layout to code. The constructor looks up the child views
 * once, applies the game typeface and wires the click listeners, and getters hand the views to the
 * breed tab and breed manager so they can fill them. A tap on the breed or background button goes
 * through BreedClickListener, which locks both buttons, registers this tank with the manager and
 * picks the breed, speed-up or move-to-tank operation by the tapped view's tag. The heart
 * animation keeps the buttons locked while it plays. When it ends, the tank goes back to the tab
 * to be repopulated. The three-argument constructor also binds tutorial views while the tutorial
 * state is below 13.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventBreedManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;

public class TrainingEventTank {

	/**
	 * Owning tab; the listeners use it for the breed manager, the shared click flag and
	 * repopulating this tank.
	 */
	private TrainingEventBreedTab breedTab = null;

	/**
	 * Set only through registerTankDB; endHeartAnimation calls setTime on it for tutorial tanks,
	 * so it must be registered before a tutorial heart animation ends.
	 */
	private TFTrainingEventBreedingTank tankDB = null;

	/**
	 * Holds the struck-out price text and its line, found inside a nested layout rather than
	 * directly in the tank view.
	 */
	private View strikeoutInclude = null;

	private TextView fishNameText = null;
	private TextView remainingHatchTimeText = null;
	private TextView currencyDefaultText = null;
	private TextView currencySaleText = null;
	private TextView currencyStrikeoutText = null; 
	private TextView currencyStrikeoutLine = null; 
	private TextView eventpointText = null;

	private ImageView parentRightImage = null;
	private ImageView parentLeftImage = null;
	private ImageView eggImage = null;
	private ImageView childFishImage = null;
	private ImageView heartImage = null;
	private ImageView saleSpeedUpImage = null;
	private ImageView currencyImage = null;
	private ImageView tankStarImage = null;
	private ImageView eventpointImageView = null;

	private Button tankBackgroundButton = null;
	private Button breedButton = null;
	private Button fishWishIncrementSign = null;
	private Button fishGlowBreedButton = null;

	/**
	 * These tutorial fields stay null unless the three-argument constructor runs with a state
	 * below 13; a non-null tutorialBreedButton is what marks a tutorial tank in endHeartAnimation
	 * and stopAnimation.
	 */
	private Button tutorialBreedButton = null;
	private Button tutorialNextButton = null;
	private TextView tutorialTankTitleText = null;
	private TextView tutorialText = null;
	private TextView tutorialInforText = null;

	private BreedClickListener breedClickListener = null;

	/**
	 * When either argument is null nothing is bound or wired, and every getter then returns null.
	 */
	public TrainingEventTank(TrainingEventBreedTab _breedTab, View tankView) {
		if (_breedTab != null && tankView != null) {
			this.breedTab = _breedTab;
			// The tank view must be a ViewGroup, since it is cast without a check.
			ViewGroup breedTankView = (ViewGroup) tankView;

			this.fishNameText = (TextView) breedTankView.findViewById(R.id.trainingevent_fish_name);

			this.remainingHatchTimeText = (TextView) breedTankView.findViewById(R.id.trainingevent_remaining_time);
			this.currencyDefaultText = (TextView) breedTankView.findViewById(R.id.trainingevent_currency_default);
			this.currencySaleText = (TextView) breedTankView.findViewById(R.id.trainingevent_currency_sale_text);
			this.eventpointText = (TextView) breedTankView.findViewById(R.id.eptextid);
			
			// The strikeout price lives in an included layout, so the lookup goes through its
			// container before reaching the text and line views.
			strikeoutInclude = breedTankView.findViewById(R.id.trainingevent_currency_default_strikeout).findViewById(R.id.relativeLayout1);
			this.currencyStrikeoutText = (TextView) strikeoutInclude.findViewById(R.id.text);
			this.currencyStrikeoutLine = (TextView) strikeoutInclude.findViewById(R.id.line);

			this.parentRightImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_parent_right_image);
			this.parentLeftImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_parent_left_image);
			this.eggImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_parent_egg_image);
			this.childFishImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_childFish_image);
			this.heartImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_heart_image);
			this.saleSpeedUpImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_speed_up_sale);
			this.currencyImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_currency_image);
			this.tankStarImage = (ImageView) breedTankView.findViewById(R.id.trainingevent_breed_tank_star);
			this.eventpointImageView = (ImageView) breedTankView.findViewById(R.id.epimg);

			this.tankBackgroundButton = (Button) breedTankView.findViewById(R.id.trainingevent_background_button);
			breedButton = (Button) breedTankView.findViewById(R.id.trainingevent_tank_breed_btn);
			fishWishIncrementSign = (Button) breedTankView.findViewById(R.id.fishWishCircle);
			fishGlowBreedButton = (Button) breedTankView.findViewById(R.id.trainingevent_tank_fishwish_breed_btn);
			
			if(fishWishIncrementSign!=null)
			{
				// The wish sign starts hidden and is shown below only while wish progress can
				// still grow.
				fishWishIncrementSign.setVisibility(View.GONE);
			}
			if(fishGlowBreedButton!=null)
			{
				// INVISIBLE rather than GONE keeps the glow button's space in the layout while it
				// is not shown.
				fishGlowBreedButton.setVisibility(View.INVISIBLE);
			}

			// One listener serves both the breed button and the tank background, so tapping either
			// starts the same operation.
			breedClickListener = new BreedClickListener(_breedTab);

			if (breedButton != null) {
				breedButton.setOnClickListener(breedClickListener);
				new GameUIManager().setTypeFace(breedButton);
				// With the wish list active, the sign shows only while stored progress is below
				// the bar maximum: with a maximum of 5, progress 3 shows it and progress 5 leaves
				// it hidden. Progress is read from the default preferences with 0 when nothing is
				// stored.
				if(TFTrainingEventHandler.getInstance().isWishListActive())
				{
					TFSharedPreferences sharedPrefs =TFPreferencesManager.getDefaultSharedPreferences();
					int fishListProgressvalue = sharedPrefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
					if(fishListProgressvalue<TFTrainingEventHandler.getInstance().maxFishWishListBar())
					{
						breedButton.setText(breedButton.getText());
						if(fishWishIncrementSign!=null)
						{
							fishWishIncrementSign.setVisibility(View.VISIBLE);
						}	
					}
				}
			}
			if(tankBackgroundButton != null) {
				tankBackgroundButton.setOnClickListener(breedClickListener);
			}
			if (fishGlowBreedButton != null) {
				new GameUIManager().setTypeFace(fishGlowBreedButton);
			}

			new GameUIManager().setTypeFace(fishNameText);
			new GameUIManager().setTypeFace(remainingHatchTimeText);
			new GameUIManager().setTypeFace(currencyDefaultText);
			new GameUIManager().setTypeFace(currencySaleText);
			new GameUIManager().setTypeFace(currencyStrikeoutText);
		}
	}

	public TrainingEventTank(TrainingEventBreedTab _breedTab, View tankView, int currentTutorialState) {
		// The normal binding runs first; from state 13 on, this constructor behaves like the
		// two-argument one.
		this(_breedTab, tankView);
		if (_breedTab != null && tankView != null && currentTutorialState < 13) {
			ViewGroup breedTankView = (ViewGroup) tankView;

			tutorialTankTitleText = (TextView) breedTankView.findViewById(R.id.trainingevent_tank_title);
			tutorialInforText = (TextView) breedTankView.findViewById(R.id.trainingEventInfoText);
			tutorialText = (TextView) breedTankView.findViewById(R.id.trainingeventTutorialText);
			tutorialBreedButton = (Button) breedTankView.findViewById(R.id.trainingevent_tank_tutorial_breed_btn);
			tutorialNextButton = (Button)breedTankView.findViewById(R.id.trainingEventTankNextButton);
			
			if(tutorialBreedButton != null) {
				tutorialBreedButton.setOnClickListener(breedTutorialClickListener);
			}
			if(tutorialNextButton != null) {
				tutorialNextButton.setOnClickListener(tutorialNextClickListener);
			}
			
			new GameUIManager().setTypeFace(tutorialTankTitleText);
			new GameUIManager().setTypeFace(tutorialInforText);
			new GameUIManager().setTypeFace(tutorialText);
			new GameUIManager().setTypeFace(tutorialBreedButton);
			new GameUIManager().setTypeFace(tutorialNextButton);
			
			// Hides the normal price and breed controls so only the tutorial controls show; these
			// calls have no null checks, so the layout must contain all of these views.
			saleSpeedUpImage.setVisibility(View.GONE);
			breedButton.setVisibility(View.GONE);
			strikeoutInclude.setVisibility(View.GONE);
			currencyImage.setVisibility(View.GONE);
			currencyDefaultText.setVisibility(View.GONE);
			currencySaleText.setVisibility(View.GONE);

		}
	}

	/**
	 * Attaches the data record the handlers and endHeartAnimation read through getTankDB.
	 */
	public void registerTankDB(TFTrainingEventBreedingTank tankObj) {
		this.tankDB = tankObj;
	}

	public TFTrainingEventBreedingTank getTankDB() {
		return tankDB;
	}

	public TextView getFishNameText() {
		return fishNameText;
	}

	public TextView getRemainingHatchTimeText() {
		return remainingHatchTimeText;
	}

	public TextView getTutorialTankTitleText() {
		return tutorialTankTitleText;
	}

	public Button getTankBackgroundButton() {
		return tankBackgroundButton;
	}

	public ImageView getParentRightImage() {
		return parentRightImage;
	}

	public ImageView getParentLeftImage() {
		return parentLeftImage;
	}

	public ImageView getEggImage() {
		return eggImage;
	}

	public ImageView getChildFishImage() {
		return childFishImage;
	}

	public ImageView getHeartImage() {
		return heartImage;
	}

	public ImageView getSaleSpeedUpImage() {
		return saleSpeedUpImage;
	}

	public Button getBreedButton() {
		return breedButton;
	}

	public Button getFishWishIncrementSign() {
		return fishWishIncrementSign;
	}

	public TextView getCurrencyDefaultText() {
		return currencyDefaultText;
	}

	public TextView getCurrencySaleText() {
		return currencySaleText;
	}

	public TextView getCurrencyStrikeoutText() {
		return currencyStrikeoutText;
	}

	public TextView getCurrencyStrikeoutLine() {
		return currencyStrikeoutLine;
	}

	public ImageView getCurrencyImage() {
		return currencyImage;
	}

	public ImageView getTankStarImage() {
		return tankStarImage;
	}

	public ImageView getEventPointImage() {
		return eventpointImageView;
	}

	public TextView getEventPoint() {
		return eventpointText;
	}
	
	public View getStrikeoutInclude(){
		return strikeoutInclude;
	}
	
	/**
	 * 
	 * @param isDownloadAnim
	 * if this flag is false then heart animation repeat count is two times
	 * and later on set "breedtank ready state" else it onAnimationEnd will not call
	 */
	public void playHeartAnimation(boolean isDownloadAnim){
		// Clears any running animation first so the new set replaces it rather than competing with
		// it.
		heartImage.setVisibility(View.VISIBLE);
		heartImage.clearAnimation();
		heartImage.setAnimation(null);
		heartImage.setVisibility(View.VISIBLE);

		// Both scales pivot on the image centre and run together inside one set, so their factors
		// multiply. At the start the heart is at 0.5 × 1.5 = 0.75, at the midpoint at 1.0 × 1.0 =
		// 1.0, and back at 0.75 by the end of each 2000 ms pass.
		Animation breedTankReadyStateAnim = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		breedTankReadyStateAnim.setDuration(2000);

		Animation breedTankReadyStateAnim2 = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		breedTankReadyStateAnim2.setDuration(2000);

		AnimationSet animationSet = new AnimationSet(true);

		// With infinite child repeats the set does not finish on its own; clearing the animation,
		// as stopAnimation does, is what ends it.
		if (isDownloadAnim) {
			breedTankReadyStateAnim.setRepeatMode(Animation.RESTART);
			breedTankReadyStateAnim.setRepeatCount(Animation.INFINITE);
			breedTankReadyStateAnim2.setRepeatMode(Animation.RESTART);
			breedTankReadyStateAnim2.setRepeatCount(Animation.INFINITE);
		} else {
			breedTankReadyStateAnim.setRepeatCount(1);
			breedTankReadyStateAnim2.setRepeatCount(1);
			animationSet.reset();
			animationSet.setRepeatCount(2);
		}

		// The listener is on the set, so its start locks the buttons and its end leads to
		// endHeartAnimation.
		animationSet.setAnimationListener(animationListener);

		animationSet.addAnimation(breedTankReadyStateAnim);
		animationSet.addAnimation(breedTankReadyStateAnim2);
		heartImage.startAnimation(animationSet);
	}

	/**
	 * Unlike endHeartAnimation, this re-enables the buttons and hides the heart without asking the
	 * tab to repopulate the tank.
	 */
	public void stopAnimation(){
		
		if(tutorialBreedButton != null) {
			tutorialBreedButton.setClickable(true);
		}
		if(tankBackgroundButton != null) {
			tankBackgroundButton.setClickable(true);
		}
		
		breedButton.setClickable(true);
		heartImage.setVisibility(View.GONE);
		heartImage.setAnimation(null);
		heartImage.clearAnimation();
	}	

	/**
	 * this method call when first heart animation completed Eggs hatching 
	 */
	public void endHeartAnimation(){
		// A tutorial tank stamps its record with the current game time and is repopulated as a
		// tutorial tank. A normal tank unlocks its buttons and is repopulated by the tab.
		heartImage.setVisibility(View.GONE);

		if(tutorialBreedButton != null) {
			tutorialBreedButton.setClickable(true);
			
			// Breeding process is completed now.
			tankDB.setTime(GameTimeUtil.getInstance().getCurrentTime());
			breedTab.populateTutorialTank(this);
		} else {
			if(tankBackgroundButton  != null) {
				tankBackgroundButton.setClickable(true);
			}
			breedButton.setClickable(true);
			breedTab.rePopulateTank(this);
		}
	}

	/**
	 * Locking the buttons at the start means a tap during the heart animation fails the
	 * BreedClickListener guard and starts nothing.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
			if(tankBackgroundButton  != null) {
				tankBackgroundButton.setClickable(false);
			}
			breedButton.setClickable(false);
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			endHeartAnimation();
		}
	};
	
	public Button getTutorialBreedButton() {
		return tutorialBreedButton;
	}
	
	public Button getTutorialNextButton() {
		return tutorialNextButton;
	}
	
	public TextView getTutorialText() {
		return tutorialText;
	}
	
	public TextView getTutorialInfoText() {
		return tutorialInforText;
	}

	public Button getFishGlowBreedButton(){
		return fishGlowBreedButton;
	}

	public BreedClickListener getBreedClickListener() {
		return breedClickListener;
	}

	/**
	 * Inner class so it can read this tank's buttons and pass the enclosing tank to the manager.
	 */
	public class BreedClickListener implements View.OnClickListener {
		private TrainingEventBreedTab tab = null;

		public BreedClickListener(TrainingEventBreedTab tab) {
			this.tab = tab;
		}

		public void onClick(View buttonView) {
			// Runs only when the breed button is clickable, the background button is absent or
			// clickable, and the tab's shared flag is clear. The flag is set inside the try and
			// cleared in finally, so an exception from a handler still releases it.
			if (breedButton.isClickable() && (tankBackgroundButton == null || tankBackgroundButton.isClickable()) && !breedTab.isBreedingTankClicked()) {
				try {
					breedTab.setBreedingTankClicked(true);
					
					TFTrainingEventBreedManager handlerObj = breedTab.getHandler();
					
					// The manager is told which tank is acting before any operation runs on it.
					handlerObj.setTrainingEventTank(TrainingEventTank.this);
					
					// Both buttons stay locked for the operation; branches that start nothing
					// unlock them again.
					if (tankBackgroundButton != null) {
						tankBackgroundButton.setClickable(false);
					}
					breedButton.setClickable(false);
					// The clicked view must carry a tag, compared against the lowercase strings
					// "breed", "speed up" and "move to tank".
					if (buttonView.getTag().equals("Breed".toLowerCase())) {

						if(TFTrainingEventHandler.getInstance().isWishListActive())
						{
							TFSharedPreferences sharedPrefs =TFPreferencesManager.getDefaultSharedPreferences();
							int fishListProgressvalue = sharedPrefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
							// Full progress opens the fish selection screen instead of breeding.
							// If that screen is already showing, only the buttons are unlocked.
							if(fishListProgressvalue==TFTrainingEventHandler.getInstance().maxFishWishListBar())
							{
								if (TrainingEventFishSelectionScreen.isShowing == true)
								{
									if (tankBackgroundButton != null) {
										tankBackgroundButton.setClickable(true);
									}
									breedButton.setClickable(true);
								}
								else
								{
									// The locked buttons are handed to the selection screen rather
									// than unlocked here.
									new TrainingEventFishSelectionScreen(handlerObj, TrainingEventTank.this, tab, tankBackgroundButton, breedButton).show();
								}
							}
							else
							{
								// Progress grows only when breedOperation returns true and
								// progress is below the maximum. With a maximum of 5 and progress
								// 4, a successful breed stores 5 and updates the bar, and the next
								// breed tap opens the selection screen.
								boolean isEnoughAmount = handlerObj.breedOperation(TrainingEventTank.this);
								if(isEnoughAmount && fishListProgressvalue<TFTrainingEventHandler.getInstance().maxFishWishListBar())
								{
									fishListProgressvalue++;

									sharedPrefs.putInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", fishListProgressvalue);
									tab.updateProgressBar(fishListProgressvalue);
								}
							}
						}
						else
							handlerObj.breedOperation(TrainingEventTank.this);
					} else if (buttonView.getTag().equals("Speed Up".toLowerCase())) {
						
						// The main screen's close button is disabled before the speed-up operation
						// starts.
						breedTab.disablTrainingEventMainScreenCloseButton();
						handlerObj.speedUpOperation(TrainingEventTank.this);
					} else if (buttonView.getTag().equals("Move To Tank".toLowerCase())) {
						handlerObj.moveToTankOperation(TrainingEventTank.this);
					} else {
						// An unrecognised tag starts nothing, so the buttons are unlocked again.
						if(tankBackgroundButton != null) {
							tankBackgroundButton.setClickable(true);
						}
						breedButton.setClickable(true);
					}
				} finally {
					breedTab.setBreedingTankClicked(false);
				}
			}
		}

	}
	
	/**
	 * Tutorial taps lock only the tutorial breed button and skip the shared click flag, then pick
	 * the tutorial variant of breed or move-to-tank by tag.
	 */
	View.OnClickListener breedTutorialClickListener = new View.OnClickListener() {
		public void onClick(View tutorialBtnView) {
			tutorialBreedButton.setClickable(false);

			TFTrainingEventBreedManager handlerObj = breedTab.getHandler();

			if (tutorialBtnView.getTag().equals("Breed".toLowerCase())) {
				handlerObj.breedOperationTutorial(TrainingEventTank.this);
			} else if (tutorialBtnView.getTag().equals("Move To Tank".toLowerCase())) {
				handlerObj.moveToTankOperationTutorial(TrainingEventTank.this);
			} else {
				// An unrecognised tag unlocks the tutorial button again so it can be tapped.
				tutorialBreedButton.setClickable(true);
			}
		}
	};
	
	View.OnClickListener tutorialNextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TFTrainingEventBreedManager breedHandlerObj = breedTab.getHandler();
			
			// The intro step is skipped when the tab has no breed manager.
			if(breedHandlerObj != null) {
				breedHandlerObj.breedTutorialIntro(TrainingEventTank.this);
			}
		}
	};
}
