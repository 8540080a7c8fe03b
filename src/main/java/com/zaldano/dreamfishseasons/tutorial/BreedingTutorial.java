/*
 * Walks the player through breeding two fish as a series of sub-steps indexed by subStepIndex,
 * from tapping the home breed button to moving the bred fish into the tank. For each index,
 * preProcessing tears down what the previous step showed and addOverlayLayer builds the next
 * overlay, hand pointer, glow and click target. logTutorialActionOfType receives the breeding
 * dialog and its view once that controller is shown, picks the first two breedable fish, and looks
 * up the bred result in the breed table. If the result's images are not local, a zip download
 * runs, and its listener can advance the step or offer a retry. Clicks are routed through onClick,
 * which disables the tapped view before calling endOfSubStep.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader.ResourceType;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil.kTutorialActionType;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations.Direction;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog.ExitTutorialCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class BreedingTutorial extends Tutorial {
	
	
	/**
	 * Full-screen layer inside the home overlay; its no-op click listener consumes taps so nothing
	 * beneath it reacts during step 0.
	 */
	public RelativeLayout blockingLayer = null;
	private View tView;
	private RelativeLayout layout;
	private ImageView glowingImage;
	private RelativeLayout toollayout = null;	
	private ImageView exitButton;
	private View controllerView;
	private View tutorialView;
	private RelativeLayout tutorialOverlay;
	
	private ImageView breedBtnGlow;
	
	private Button okButton;
	private Button breedBtn;
	private Button cancelBtn;
	private RelativeLayout breedBlockFishesList;
	private ImageView tutItemOne;
	private ImageView tutItemOneGlow;
	private TextView tutItemOneText;
	private ImageView tutItemTwoGlow;
	private ImageView tutItemTwo;
	private TextView tutItemTwoText;
	private LayoutInflater layoutInflater;
	private ImageView fishRight;
	private ImageView fishLeft;
	private ImageView egg;
	private TextView babyFishName;
	private TextView babyFishRemainingTime;
	/**
	 * Breeding duration in seconds, shared by every instance because it is static; the countdown
	 * multiplies it by 1000 to get milliseconds.
	 */
	public static long timeBetweenBreed = 0;
	/**
	 * Countdown started in step 5 and cancelled in endTutorialStep, so that its ticks stop writing
	 * to the remaining-time label once the tutorial ends.
	 */
	private CountDownTimer timer;
	private RelativeLayout tankLayout;
	private ImageView bgTankImage;
	private ImageView heartImage;
	private ImageView handBg;
	private AlphaAnimation fadeOutAnim;
	
	/**
	 * Screen position stored in addOverlayLayer step 3 and reused by showHand; both stay 0 until
	 * step 3 runs, and showHand is only called from steps 6 and 8.
	 */
	private int handPositionX ;
	private int handPositionY ;
	
	/**
	 * The two parents, taken from the first and second entries of the breedable fish list; the
	 * second stays null when only one breedable fish exists.
	 */
	private StoreVirtualItem virtualItemFish1=null;
	private StoreVirtualItem virtualItemFish2=null;
	/**
	 * Result of the breed-table lookup for the two parents; null if either parent is null or the
	 * table has no entry for the pair.
	 */
	private StoreVirtualItem breededItem=null;
	/**
	 * Speed-up confirmation dialog created in addOverlayLayer step 7 and cancelled in
	 * preProcessing step 8.
	 */
	private Dialog dialog;
	/**
	 * Breeding lab dialog handed over through the BreedingControllerShown action; the final step
	 * and the exit path cancel it after removing its key blocker.
	 */
	private Dialog parentDialog;
	
	
	@Override
	public void instantiate() {		
		super.instantiate();
		// Ten indices, 0 through 9, appear in the switches below.
		subStepCount = 9;
		subStepIndex = 0;
		// Half-second fade from opaque to transparent that restarts endlessly.
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(500);
		fadeOutAnim.setRepeatCount(Animation.INFINITE);
		fadeOutAnim.setRepeatMode(Animation.RESTART);
	}
	
	@Override
	public void startTutorial() {
		super.startTutorial();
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


	/**
	 * Runs the teardown for the step at subStepIndex. Each case hides or stops what an earlier
	 * addOverlayLayer case showed, so the views it touches must already have been bound by
	 * addOverlayLayer at a lower index.
	 */
	@Override
	protected void preProcessing() {
		switch (subStepIndex) {
		case 0:
			tutorailLabelIndex = 1;
			break;
		case 1:
			// Opens the breeding lab and disables other items, then stops and hides the home
			// breed-button glow that step 0 started.
			TapFishUtil.callSystemGCAndFinalization();
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.BREED);
			tfActivity.setItemsDisabled();
			BreedingLabDialog.getInstance().show(1);	
			glowingImage.clearAnimation();  
			glowingImage.setAnimation(null);
			glowingImage.setVisibility(View.GONE);
			tutorailLabelIndex = 2;
			break;
		case 2:			
			// The first fish was tapped: hide its slot and glow, show the tank with the left fish,
			// and move the glow animation to the second slot.
			bgTankImage.setVisibility(View.INVISIBLE);
			tutItemOneGlow.clearAnimation();
			tutItemOne.setVisibility(View.INVISIBLE);
			tutItemOneText.setVisibility(View.INVISIBLE);
			tutItemOneGlow.setVisibility(View.INVISIBLE);
			tutItemTwoGlow.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(tutItemTwoGlow, "breeding01_glowing01","breeding01_glowing02","breeding01_glowing03", 300, false);
			tutItemOneGlow.setOnClickListener(null);
			tankLayout.setVisibility(View.VISIBLE);
			fishLeft.setVisibility(View.VISIBLE);		
			break;
		case 3:
			tutorailLabelIndex = 3;
			fishRight.setVisibility(View.VISIBLE);
			// The second fish was tapped: draw it on the right through getbitmapR, clear its slot,
			// and reveal the Breed and Cancel buttons with a glow on Breed.
			StoreVirtualItem virtualItem2=(StoreVirtualItem) tutItemTwo.getTag();
			if(virtualItem2!=null){
				if(virtualItem2.isLocal()){
					fishRight.setImageBitmap(getbitmapR(virtualItem2,"1" ));
				}else{
					fishRight.setImageBitmap(getbitmapR(virtualItem2,"1" ));
				}
			}	
			tutItemTwo.setOnClickListener(null);
			tutItemTwoGlow.clearAnimation();
			tutItemTwoGlow.setVisibility(View.INVISIBLE);
			tutItemTwoText.setVisibility(View.INVISIBLE);
			tutItemTwo.setVisibility(View.INVISIBLE);
			breedBtn.setVisibility(View.VISIBLE);
			breedBtnGlow.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(breedBtnGlow, "glow01", "glow02", "glow03", 300, false);
			cancelBtn.setVisibility(View.VISIBLE);
			tutorailLabelIndex = 4;
			break;		
			
		case 4:
			tutorailLabelIndex = 5;
			// Breed was pressed: hide the pointer and the Breed glow and show the heart while it
			// animates.
			hideHand();
			heartImage.setVisibility(View.VISIBLE);
			breedBtnGlow.setVisibility(View.INVISIBLE);
			breedBtnGlow.clearAnimation();
			break;	
		case 5:						
			// Breeding has started, so both parents and the heart are hidden and the button is
			// relabelled for the speed-up step.
			fishRight.setVisibility(View.INVISIBLE);
			fishLeft.setVisibility(View.INVISIBLE);
			heartImage.setVisibility(View.INVISIBLE);
			breedBtn.setText("Speed Up");
			tutorailLabelIndex = 6;
			break;
		case 6:
			tutorailLabelIndex = 7;
			break;
			
		case 7:			
			// Speed Up was pressed: drop the glow and park the hand off screen while the
			// confirmation dialog is up.
			breedBtnGlow.setVisibility(View.INVISIBLE);
			breedBtnGlow.clearAnimation();
			hideHand();
			tutorailLabelIndex = 8;
			break;
		case 8:
			// Closes the speed-up dialog once OK was tapped there.
			dialog.cancel();			
			tutorailLabelIndex = 9;
			break;  	   			 
	    case 9:
	    	breedBtnGlow.setVisibility(View.INVISIBLE);
	    	breedBtnGlow.clearAnimation();
	    	tutorialOverlay.setOnClickListener(null);
	    	// Move was pressed: clear the overlay's tap swallower and add the bred fish to the
	    	// tank; both tank callbacks are empty, so the step goes on whether or not the add
	    	// succeeds.
	    	TankManager.getInstance().addFish(breededItem, 100, 100, true, false, null, new VirtualItemTankListener() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onFailure() {
					
				}
			});
			// The key blocker is cleared before cancelling, so the lab dialog stops consuming
			// back, menu and search keys.
			parentDialog.setOnKeyListener(null);
			parentDialog.cancel(); 	    	
	    	break;
		}
	
	}
	/**
	 * Builds the overlay for the step at subStepIndex. Most cases end by wiring one view whose
	 * click leads to endOfSubStep, either through onClick or through an inline listener.
	 */
	@Override
	protected void addOverlayLayer() {		
		switch (subStepIndex) {
		case 0:
			// Step 0 inflates the home overlay into tutorialViewContainer, makes the tool-button
			// area the only click target, and points the hand at the home breed button.
			layoutInflater = (LayoutInflater) tfActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tView = layoutInflater.inflate(R.layout.tapfish_tutorial_home_breeding, null);
			toollayout = (RelativeLayout)tView.findViewById(R.id.tutorial_breed_toolButtonLayout);
			toollayout.setOnClickListener(this);
			this.layout = (RelativeLayout)tfActivity.findViewById(R.id.tutorialViewContainer);
			blockingLayer = (RelativeLayout)tView.findViewById(R.id.blockingLayer);
			// Empty listener so that taps on the blocking layer are consumed instead of reaching
			// the game view.
			blockingLayer.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

				}
			});
			blockingLayer.setLayoutParams(fullLayoutParams);
			ViewFactory viewfactory;
			viewfactory = ViewFactory.getInstance();
			viewfactory.scaleView(tView);
			this.layout.addView(tView);
			// topMostContainer tracks whichever blocking layer currently sits on top; step 1
			// replaces it with the lab overlay.
			topMostContainer = blockingLayer;
			glowingImage = (ImageView)tfActivity.findViewById(R.id.breedButtonGlowImage);			
			glowingImage.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(glowingImage, "circle_glow1", "circle_glow2", "circle_glow3", 500, false);

			exitButton = (ImageView)tView.findViewById(R.id.tutorial_exitbutton);
			exitButton.setOnClickListener(this);
			Button optionButton = (Button) tfActivity.findViewById(R.id.breedButton);
			int[] locationPoint = new int[2];
			optionButton.getLocationOnScreen(locationPoint);
			// Hand point is offset up and left from the button's screen position, scaled per axis;
			// with aspect ratios of 1.0 and the button at (600, 400), the hand goes to (440, 170).
			tutorialController.showHand(new Point(locationPoint[0] - (int)(160*GameUIManager.getAspectRatioX()),
					locationPoint[1] - (int)(230*GameUIManager.getAspectRatioY())), Direction.RIGHT_BOTTOM);
			break;
		case 1:
              // Step 1 inflates the breed popup into the lab dialog's tutorial container; it
              // reuses layoutInflater from step 0, so step 0 must have run first.
              controllerView = BreedingLabDialog.getInstance().getTutorialContainer();
			final RelativeLayout layout = (RelativeLayout) controllerView.findViewById(R.id.RelativeLayoutP);			
			tutorialView = layoutInflater.inflate(R.layout.fish_breed_tutorial_popup, null);		
			exitButton = (ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
			exitButton.setOnClickListener(this);
			tutorialView.setLayoutParams(fullLayoutParams);
			layout.addView(tutorialView);						
			tutorialOverlay = (RelativeLayout)tutorialView.findViewById(R.id.breedBlockingLayer);
			// Empty listener that swallows taps on the lab overlay, so only the views given their
			// own listeners respond.
			tutorialOverlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
				topMostContainer = tutorialOverlay;			
			breedBlockFishesList =(RelativeLayout)tutorialView.findViewById(R.id.breedBlockFishesList);			
			fishRight = (ImageView)tutorialView.findViewById(R.id.tank_fish_b);
			fishLeft = (ImageView)tutorialView.findViewById(R.id.tank_fish_a);
			tutItemOne =(ImageView)tutorialView.findViewById(R.id.tutBreedItemOneImage);
			tutItemOneText =(TextView)tutorialView.findViewById(R.id.tutBreedItemOneName);
			tutItemOneGlow =(ImageView)tutorialView.findViewById(R.id.tutBreedItemOneGlow);
			tutItemTwo =(ImageView)tutorialView.findViewById(R.id.tutBreedItemTwoImage);
			tutItemTwoText =(TextView)tutorialView.findViewById(R.id.tutBreedItemTwoName);
			tutItemTwoGlow =(ImageView)tutorialView.findViewById(R.id.tutBreedItemTwoGlow);
			ViewFactory.getInstance().scaleView(exitButton);
			handBg = (ImageView) tutorialView.findViewById(R.id.hand_bg);			
			TutorialAnimations.fingerPointingAnimation(handBg, Direction.RIGHT);
			breedBtn = (Button)tutorialView.findViewById(R.id.Button01);
			breedBtnGlow = (ImageView) tutorialView.findViewById(R.id.buttonGlow);
			cancelBtn = (Button)tutorialView.findViewById(R.id.Button02);
			breedBtn.setText(GapiConfig.getInstance().getMsgById("breed"));
			breedBtn.setTextSize(15);
			breedBtn.setTextColor(Color.WHITE);
			// Breed, its glow and Cancel stay hidden until both fish are chosen in step 3.
			breedBtn.setVisibility(View.INVISIBLE);
			breedBtnGlow.setVisibility(View.INVISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);
			tankLayout = (RelativeLayout)tutorialView.findViewById(R.id.RelativeLayout05);			
			TapFishActivity.getActivity().startAnimationFromDrawableImages(tutItemOneGlow, "breeding01_glowing01","breeding01_glowing02","breeding01_glowing03", 300, false);
			heartImage = (ImageView) tutorialView.findViewById(R.id.ImageView08);
			egg = (ImageView) tutorialView.findViewById(R.id.EggImage);
			babyFishName = (TextView) tutorialView.findViewById(R.id.FishNameNew);
			babyFishRemainingTime = (TextView) tutorialView.findViewById(R.id.RemainingTimeText);

			fishRight.setVisibility(View.INVISIBLE);
			fishLeft.setVisibility(View.INVISIBLE);
			heartImage.setVisibility(View.INVISIBLE);
			egg.setVisibility(View.INVISIBLE);
			babyFishName.setVisibility(View.INVISIBLE);
			babyFishRemainingTime.setVisibility(View.INVISIBLE);
			tankLayout.setVisibility(View.INVISIBLE);			
			// Only the first fish slot is clickable here; its tag is filled later by
			// logTutorialActionOfType.
			tutItemOne.setOnClickListener(this);
		break;
		case 2:
			// Step 2 draws the first parent in the tank using texture key "1" and moves the hand
			// relative to where it is now on screen.
			StoreVirtualItem virtualItem1=(StoreVirtualItem) tutItemOne.getTag();
			if(virtualItem1!=null){
				if(virtualItem1.isLocal()){
					fishLeft.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem1,"1" ));
				}else{
					fishLeft.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem1,"1" ));
				}
			}			
			final int[] location = new int[2];
			handBg.getLocationOnScreen(location);
			float dpiFactor = TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) handBg.getLayoutParams();
			// Offsets are in dp and truncated to whole pixels: at density 1.5, 15 dp becomes 22 px
			// and 85 dp becomes 127 px.
			linearParams.leftMargin=  location[0]+ ( (int)(15 * dpiFactor) );
			linearParams.topMargin=  location[1]+( (int)( 85 * dpiFactor) );
			handBg.setLayoutParams(linearParams);	
			tutItemTwo.setOnClickListener(this);
			// The home overlay from step 0 is no longer needed once the lab is open.
			this.layout.removeView(tView);
			break;
		case 3:		
			// Step 3 stops the first hand, stores a position 80 dp above it in handPositionX and
			// handPositionY, and gives the new hand layout the old one's margins.
			handBg.clearAnimation();
			handBg.setAnimation(null);		
			breedBtn.setOnClickListener(this);
			final int[] location1 = new int[2];
			handBg.getLocationOnScreen(location1);
			float dpiFactor1 = TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) handBg.getLayoutParams();	
			handPositionX=location1[0];
			// At density 2.0 this puts the hand 160 px higher than the first hand's current top.
			handPositionY=location1[1]-((int)(80 * dpiFactor1));
			linearParams1.leftMargin=  handPositionX;
			linearParams1.topMargin=  handPositionY;
			// the second hand image is rotated, so swap its dimensions
			int temp=linearParams1.width;
			linearParams1.width=linearParams1.height;
			linearParams1.height=temp;	
			handBg.setVisibility(View.INVISIBLE);
			// From here on, handBg refers to the second hand image, so hideHand and showHand move
			// that one.
			handBg=(ImageView) tutorialView.findViewById(R.id.hand_bg2);
			handBg.setVisibility(View.VISIBLE);			
			TutorialAnimations.fingerPointingAnimation(handBg, Direction.LEFT_TOP);
			handBg.setLayoutParams(linearParams1);	
			break;
		case 4:
			// Step 4 plays the heart once, grays the Breed button and removes its listener;
			// heartAnimationListener decides when the step advances.
			playHeartAnimation(1);
			breedBtn.setBackgroundResource(R.layout.button_pressed_forall_gray);
			breedBtn.setOnClickListener(null);
			breedBtn.setTextColor(Color.BLACK);			
			break;
		case 5:
			// Step 5 counts down timeBetweenBreed seconds, ticking each second, and shows the egg,
			// the bred fish's name and the remaining time.
			timer = new CountDownTimer(timeBetweenBreed*1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                	// Integer division drops the milliseconds, so 45999 ms left is shown as 45
                	// seconds.
                	babyFishRemainingTime.setText(""+ TapFishUtil.formatTimeIntoHHMMSSForBreed(millisUntilFinished/1000));
                }

                @Override
                public void onFinish() {

                }
            }.start(); 
            if(breededItem!=null){
            	babyFishName.setText(breededItem.getName());
            }
			egg.setVisibility(View.VISIBLE);
			babyFishName.setVisibility(View.VISIBLE);
			babyFishRemainingTime.setVisibility(View.VISIBLE);
			// Advances right away, so this step does not wait for a tap.
			endOfSubStep();
			break;
		case 6:
			// Step 6 brings the hand back to its stored spot and restores the Breed button, now
			// labelled Speed Up, as an enabled and glowing target.
			showHand();
			breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
			breedBtn.setTextColor(Color.WHITE);
			breedBtn.setEnabled(true);
			breedBtnGlow.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(breedBtnGlow, "glow01", "glow02", "glow03", 300, false);
			// Inline listener with no clickable guard, unlike onClick, so it is replaced in step
			// 8.
			breedBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					endOfSubStep();
				}
			});
			break;
			
		case 7:
			// Step 7 builds a transparent speed-up dialog in which only OK is active; close and
			// cancel are hidden, and the grayed cancel is only styled.
			layoutInflater = (LayoutInflater) tfActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.dialog_yes, null);
			dialog = new Dialog(tfActivity,R.style.Transparent);
			dialog.setContentView(view);
			// Consumes the key-down of back, menu and search so these keys cannot close the
			// dialog; returning true marks the key as handled, and key-up events pass through.
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					boolean output = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							output = true;
						}
						break;
					}
					return output;
				}
			});
            okButton = (Button) dialog.findViewById(R.id.OkButton);
			final Button cancelButton = (Button) dialog.findViewById(R.id.CancelButton);
			final Button cancelButtonGrayed = (Button) dialog.findViewById(R.id.CancelButtonGrayed);			
			Button close = (Button) dialog.findViewById(R.id.dialog_yes_closeBtn);
			final ImageView glow = (ImageView) dialog.findViewById(R.id.glow);
			final TextView message = (TextView) dialog.findViewById(R.id.MessageText);
			final TextView  messageBold = (TextView) dialog.findViewById(R.id.MessageBold);
			String speedUpMsg = GapiConfig.getInstance().getMsgById("tutorial_breeding_speedup");
			message.setText(speedUpMsg);
			messageBold.setText(GapiConfig.getInstance().getMsgById("tutorial_title_11"));
			close.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			glow.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(glow, "glow01", "glow02", "glow03", 300, false);
			okButton.setText("Ok");
			// OK hides its glow and advances; preProcessing step 8 then cancels this dialog.
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					glow.setVisibility(View.INVISIBLE);
					endOfSubStep();
				}
			});
			okButton.setBackgroundResource(R.layout.button_pressed_forall);
			
			// The grayed cancel button is relabelled and restyled but given no listener.
			cancelButtonGrayed.setText("Cancel");
			cancelButtonGrayed.setTextColor(Color.WHITE);
			new GameUIManager().setTypeFace(messageBold, 18);
			new GameUIManager().setTypeFace(message, 16);
			new GameUIManager().setTypeFace(cancelButtonGrayed);
			new GameUIManager().setStandardButton(cancelButton, R.layout.button_pressed);
			new GameUIManager().setStandardButton(okButton, R.layout.button_pressed);
			dialog.show();
		    break;
		case 8:				   	
			// Step 8 hatches the egg: the egg shows the bred fish's "1" bitmap, the countdown text
			// is hidden, and the button becomes Move with a glow.
			showHand();
			egg.setBackgroundResource(0);
			egg.setImageBitmap(TextureManager.getInstance().getBitmap(breededItem,"1" ));
		    babyFishRemainingTime.setVisibility(View.INVISIBLE);
			breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
			breedBtn.setTextColor(Color.WHITE);
			breedBtn.setEnabled(true);
			breedBtn.setText("Move");
			breedBtnGlow.setVisibility(View.VISIBLE);
			TapFishActivity.getActivity().startAnimationFromDrawableImages(breedBtnGlow, "glow01", "glow02", "glow03", 300, false);
			breedBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					endOfSubStep();
				}
			});
			break; 
		case 9:
			// Step 9 plays the XP award in the middle of the screen, then shows the completion
			// bubble, whose onFinish ends the tutorial and plays the coin and bucks awards.
			new TFRewardAnimationHandler().awardAnimation("xp_star", "1", GameUIManager.screenWidth/2f,
					GameUIManager.screenHeight/2f, "_xp");	

			// The bubble is kept in fishBubbleDialog, so the exit-bubble onContinue path can show
			// it again if the exit prompt was open.
			fishBubbleDialog = new FishBubbleDialog(new FishBubbleListner() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {					
					TutorialController.getInstance().endTutorial();
					tfActivity.EnableAllOperations();
					fishBubbleDialog = null;

					new TFRewardAnimationHandler().awardAnimation("reward_coin",""+tutorialController.getTutorialFinishCoins(), GameUIManager.screenWidth/2f,
							GameUIManager.screenHeight/2f, "coins");
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim",""+tutorialController.getTutorialFinishBucks(), GameUIManager.screenWidth/2f,
							GameUIManager.screenHeight/2f, "bucks");
				}
			},FishBubbleDialog.SIMPLE_DIALOG2);
			fishBubbleDialog.initialize();
			
			String messageBubble = GapiConfig.getInstance().getMsgById("tutorial_breeding_complete") ;
			// Placeholders are matched case-sensitively with escaped parentheses: "(x)" takes the
			// bucks amount and "(X)" the coins amount, so with 5 bucks "Earn (x) bucks" becomes
			// "Earn 5 bucks".
			messageBubble = messageBubble.replaceAll("\\(x\\)", new StringBuilder()
			.append(tutorialController.getTutorialFinishBucks()).toString());
			messageBubble = messageBubble.replaceAll("\\(X\\)", new StringBuilder()
			.append(tutorialController.getTutorialFinishCoins()).toString());

			fishBubbleDialog.setExitTutorialCallback(new ExitTutorialCallback() {

				@Override
				public void onExit() {
					// At index 0 only the home overlay exists; at any other index the lab dialog
					// and its key blocker must also be removed.
					if(subStepIndex == 0) {
						RelativeLayout layout = (RelativeLayout) tfActivity.findViewById(R.id.tutorialViewContainer);
						layout.removeAllViews();
						TutorialController.getInstance().endTutorial();
					} else {
						tutorialOverlay.setOnClickListener(null);
						RelativeLayout layout = (RelativeLayout)tfActivity.findViewById(R.id.tutorialViewContainer);
						layout.removeAllViews();		
						parentDialog.setOnKeyListener(null);
						TutorialController.getInstance().endTutorial();
						parentDialog.cancel();
						tfActivity.EnableAllOperations();
					}
					

				}

				@Override
				public void onContinue() {						
				}
			});
			
			fishBubbleDialog.updateType2(TutorialUtil.getInstance().handleNewLine(messageBubble),GapiConfig.getInstance().getMsgById("tutorial_breeding_complete_btn"),GapiConfig.getInstance().getMsgById("tutorial_title_12") );
			
			// If the exit prompt is already up, the bubble is not shown here; onContinue in
			// onClick shows it later.
			if(!FishBubbleDialog.isExitTutorialBubbleShowing()) {
				fishBubbleDialog.show();
			}
			
			TutorialController.getInstance().tutorialTransactionLog.updateBucks(tutorialController.getTutorialFinishBucks());
			TutorialController.getInstance().tutorialTransactionLog.updateCoins(tutorialController.getTutorialFinishCoins());
			// Records the last entry of the tank's fish list in the transaction log; an empty list
			// would make the index -1 and throw.
			TutorialController.getInstance().tutorialTransactionLog.addInFishesBought(TankManager.getInstance().getAllFishes().get(TankManager.getInstance().getAllFishes().size()-1));
			
			break;	   

	}
}
		

	/**
	 * Returns true only for BreedingControllerShown, which must arrive after addOverlayLayer step
	 * 1 has bound the popup views, since it positions them and fills the fish slots.
	 */
	@Override
	public boolean logTutorialActionOfType(kTutorialActionType type,
			HashMap<String, Object> actionInfo) {
		boolean result = true;
		
		switch (type) {
		case BreedingControllerShown :		
			View breedView = (View)actionInfo.get("BreedView");
			parentDialog = (Dialog)actionInfo.get("BreedDialog");
			// Blocks back, menu and search key-downs on the lab dialog for the rest of the
			// tutorial.
			parentDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean output = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							output = true;
						}
						break;
					}
					return output;
				}
			});
			RelativeLayout alignToLayout  = (RelativeLayout) breedView.findViewById(R.id.RelativeLayout06);
			int[] location = new int[2];
			alignToLayout.getLocationOnScreen(location);	
			bgTankImage =(ImageView) breedView.findViewById(R.id.ImageView02);
			// Places the fish list 8 dp left of and 4 dp above the lab's reference layout, so the
			// tutorial slots sit over the real ones.
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) breedBlockFishesList.getLayoutParams();
			float dpiFactor = TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
			linearParams.leftMargin = location[0]-((int)(8*dpiFactor));
			linearParams.topMargin = location[1]-((int)(4 *dpiFactor));
			breedBlockFishesList.setLayoutParams(linearParams);
			
			// Places the first hand 70 dp right of and 35 dp below the same reference point.
			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) handBg.getLayoutParams();			
			linearParams1.leftMargin=  location[0]+( ( (int)( 70 * dpiFactor) ) );
			linearParams1.topMargin=  location[1]+ ( (int)( 35 * dpiFactor) );
			handBg.setLayoutParams(linearParams1);
			
			// Expects at least one breedable fish, because get(0) is read without a size check.
			ArrayList<FishDB> fishes = BreedManager.getInstance().getBreedAbleFishDBs();
			FishDB fishOne = fishes.get(0);
			virtualItemFish1 = TapFishUtil.getVirtualItem(fishOne.storeID, fishOne.categoryID, fishOne.virtualItemID);
	        tutItemOne.setTag(virtualItemFish1);
	        tutItemOneText.setText(virtualItemFish1.getName());
	        BitmapDrawable drawable1 = new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish1,"2"));
	        tutItemOne.setImageDrawable(drawable1);
	        // With a single breedable fish, virtualItemFish2 and the second slot stay empty.
	        if(fishes.size() > 1){
		        FishDB fishTwo = fishes.get(1);
		        virtualItemFish2 = TapFishUtil.getVirtualItem(fishTwo.storeID, fishTwo.categoryID, fishTwo.virtualItemID);
		        tutItemTwo.setTag(virtualItemFish2);
		        tutItemTwoText.setText(virtualItemFish2.getName());
		        BitmapDrawable drawable2 = new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish2,"2"));
		        tutItemTwo.setImageDrawable(drawable2);
	        }
	        int id1 = virtualItemFish1.getTimeToBreed();
			// Without a second parent the first parent's time is used for both, so
			// getFishBreedingTime gets (t, t).
			int id2 = virtualItemFish2 != null ? virtualItemFish2.getTimeToBreed() : id1;		
			timeBetweenBreed = TapFishUtil.getFishBreedingTime(id1,id2);		
			// Passing false means a download finishing here will not advance the step; it only
			// prefetches.
			breededItem= getBreededFish(false);
			
			break;
		default:
			result = false;
			break;			
		}
		
		return result;
	}

	/**
	 * Routes taps on the tutorial's own views; each branch bails out if the view is already
	 * unclickable and disables it before acting, so a double tap cannot advance twice.
	 */
	@Override
	public void onClick(View v) {
		// Locks on the tapped view, so two clicks on the same view run this block one at a time.
		synchronized(v) {
			switch (v.getId()) {
			case R.id.tutorial_breed_toolButtonLayout:
				if(!v.isClickable()) {
					return ;
				}	
				v.setClickable(false);
				tutorialController.hideHand();
				endOfSubStep();
				break;
			case R.id.tutorial_exitbutton:
				if(!v.isClickable()) {
					return ;
				}
				v.setClickable(false);
				// Opens the exit confirmation; the tapped exit button stays disabled until onExit
				// or onContinue re-enables it.
				FishBubbleDialog fishDialog = new FishBubbleDialog(null,FishBubbleDialog.SIMPLE_DIALOG);
				fishDialog.initialize();
				fishDialog.showTutorialExitBubble(new ExitTutorialCallback() {					

					@Override
					public void onExit() {
						tfActivity.cleanButtonGlowImage1.setVisibility(View.GONE);
						tfActivity.loveButtonGlowImage1.setVisibility(View.GONE);
						tfActivity.foodButtonGlowImage1.setVisibility(View.GONE);
						tfActivity.fishEggSliderButtonGlow1.setVisibility(View.GONE);

						// As in the completion bubble's exit handler, index 0 has only the home
						// overlay and hand, and later indices also cancel the lab dialog.
						if(subStepIndex == 0) {
							tutorialController.hideHand();
							RelativeLayout layout = (RelativeLayout)tfActivity.findViewById(R.id.tutorialViewContainer);
							layout.removeAllViews();			
							TutorialController.getInstance().endTutorial();
						} else {
							tutorialOverlay.setOnClickListener(null);
							RelativeLayout layout = (RelativeLayout)tfActivity.findViewById(R.id.tutorialViewContainer);
							layout.removeAllViews();	
							parentDialog.setOnKeyListener(null);
							TutorialController.getInstance().endTutorial();
							parentDialog.cancel();
							tfActivity.EnableAllOperations();
						}
						if(exitButton!=null){
						exitButton.setClickable(true);
						
						}
					}

					@Override
					public void onContinue() {
						// Re-shows a completion bubble that was held back while the exit prompt
						// was open.
						exitButton.setClickable(true);	
						if(fishBubbleDialog != null) {
							fishBubbleDialog.show();
						}
						
					}
				});				
				break;
			// Button01 is the Breed button; it reaches this branch only while addOverlayLayer step
			// 3 has set this class as its listener.
			case R.id.Button01:
				if(!v.isClickable()) {
					return ;
				}
				v.setClickable(false);
				endOfSubStep();			
				break;
				
			case R.id.tutBreedItemOneImage:
				if(!v.isClickable()) {
					return ;
				}
				v.setClickable(false);
				endOfSubStep();			
				break;
			case R.id.tutBreedItemTwoImage:
				if(!v.isClickable()) {
					return ;
				}
				v.setClickable(false);
				endOfSubStep();			
				break;
			default:
				break;
			}
		}

	}
	private ScaleAnimation animation1;
    private ScaleAnimation animation2;    
    private AnimationSet animationSet;
	/**
	 * Scales the heart around its centre, with a grow from half to one and a half times its size
	 * and a shrink back, each over 1000 ms. A count of 0 repeats endlessly, and any other count
	 * sets the set's repeat count to it, with each scale repeating once.
	 */
	public void playHeartAnimation(int animationCount) {       
        if(heartImage != null) {
        	heartImage.clearAnimation();
        	heartImage.setAnimation(null);
        }
        animation1 = null;
		animation2 = null;
        if(heartImage != null) {
        	heartImage.setVisibility(View.VISIBLE);
        }
        animation1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f); 
        animation1.setDuration(1000); 

        animation2 = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f); 
        animation2.setDuration(1000); 

        // Passing true makes the set's own interpolator apply to both scales.
        animationSet = new AnimationSet(true);

        // Step 4 calls this with 1, so the else branch is the one used here.
        if(animationCount == 0) {
        	if(animation1 != null && animation2 != null && animationSet != null) {
        		animation1.setRepeatMode(Animation.RESTART);
            	animation1.setRepeatCount(Animation.INFINITE);
            	animation2.setRepeatMode(Animation.RESTART);
            	animation2.setRepeatCount(Animation.INFINITE);
            	animationSet.setAnimationListener(heartAnimationListener);
        	}        	
        } else {        	
        	if(animation1 != null && animation2 != null && animationSet != null) {
        		animation1.setRepeatCount(1);
            	animation2.setRepeatCount(1);
            	animationSet.reset();
            	animationSet.setRepeatCount(animationCount);
        	}        	
        }

        // Both scales are added with no start offset, so they run side by side within the set.
        if(animationSet!=null && heartImage!=null){

        	animationSet.addAnimation(animation1); 
        	animationSet.addAnimation(animation2); 
        	animationSet.setAnimationListener(heartAnimationListener);        	
        	heartImage.startAnimation(animationSet);             
        }
        
    }

	/**
	 * Shared by every heart animation; when one ends it either advances the tutorial or starts the
	 * download that will.
	 */
	Animation.AnimationListener heartAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if(heartImage!=null){
				heartImage.setVisibility(View.VISIBLE);
			}
			if(breedBtn!=null){
				breedBtn.setEnabled(false);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(android.view.animation.Animation animation) {
			// If the bred fish's textures "1", "2", "3" and "selected" are all present, breeding
			// can be shown at once.
			if(TextureManager.getInstance().isAllBitmapsExists(breededItem,"1","2","3","selected")){
				endOfSubStep();
			}else{
				// Re-reads the parents when either is missing, using the same selection rules as
				// logTutorialActionOfType.
				if(virtualItemFish1==null || virtualItemFish2==null){
					ArrayList<FishDB> fishes = BreedManager.getInstance().getBreedAbleFishDBs();
					FishDB fishOne = fishes.get(0);
					virtualItemFish1 = TapFishUtil.getVirtualItem(fishOne.storeID, fishOne.categoryID, fishOne.virtualItemID);
			        tutItemOne.setTag(virtualItemFish1);
			        tutItemOneText.setText(virtualItemFish1.getName());
			        BitmapDrawable drawable1 = new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish1,"2"));
			        tutItemOne.setImageDrawable(drawable1);
			        if(fishes.size() > 1){
				        FishDB fishTwo = fishes.get(1);
				        virtualItemFish2 = TapFishUtil.getVirtualItem(fishTwo.storeID, fishTwo.categoryID, fishTwo.virtualItemID);
				        tutItemTwo.setTag(virtualItemFish2);
				        tutItemTwoText.setText(virtualItemFish2.getName());
				        BitmapDrawable drawable2 = new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish2,"2"));
				        tutItemTwo.setImageDrawable(drawable2);
			        }
				}
				 int id1 = virtualItemFish1.getTimeToBreed();
				 int id2  = virtualItemFish2 != null ? virtualItemFish2.getTimeToBreed() : id1;				
				 timeBetweenBreed = TapFishUtil.getFishBreedingTime(id1,id2);		
				 // Passing true lets a successful download call endOfSubStep and leave step 4.
				 breededItem =getBreededFish(true);
			}
		}
	};
	/**
	 * Logs the completed step with a 1-based number, so step index 0 is logged as
	 * TutorialStep1Completed, then stops the countdown before releasing the views.
	 */
	@Override
	protected void endTutorialStep() {
		FlurryHandler.logFlurryTutorialStepComplete("TutorialStep"+(TutorialController.getInstance().tutorialStepIndex+1)+"Completed", "BreedingTutorial");
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		releaseEverything();
		
	}
	/**
	 * Draws the right-hand tank fish through TextureManager's rotated bitmap for the given texture
	 * key.
	 */
	public Bitmap getbitmapR(StoreVirtualItem virtualItem,String buttonString ){
		return TextureManager.getInstance().getRotateBitmap(virtualItem, buttonString);
	}	
	/**
	 * Looks up the child of the two parents in the breed table by their item ids as strings, and
	 * starts a download when the result is not local.
	 */
	private StoreVirtualItem getBreededFish(boolean isEndOfSubStep) {
		StoreVirtualItem fishiOneItem = virtualItemFish1;
		StoreVirtualItem fishTwoItem = virtualItemFish2;
		StoreVirtualItem outputItem = null;
		
		// Needs both parents; with one missing, no lookup is made and null is returned.
		if (fishiOneItem == null || fishTwoItem==null) {
			return outputItem;
		}
		// If the table has no entry for the pair, null is returned and no download starts.
		outputItem = TapFishUtil.getFromBreedTable(Short.toString(fishiOneItem.getVirtualItemId()), Short.toString(fishTwoItem.getVirtualItemId()));
		if (outputItem != null) {
			if(!outputItem.isLocal()) {	
				downloadBreededFish(isEndOfSubStep);
			}
		}
		return outputItem;
	}
	// moves the hand far off screen
	public void hideHand() {
		// The offset is scaled by density, so at density 2.0 both margins become 19998 px.
		float dpiFactor = TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) handBg.getLayoutParams();			
		linearParams1.leftMargin = (int)(9999 * dpiFactor);
		linearParams1.topMargin = (int)(9999 * dpiFactor);
		handBg.setLayoutParams(linearParams1);			
	}
	
	/**
	 * Moves the hand back to the spot stored in addOverlayLayer step 3.
	 */
	public void showHand() {
		RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) handBg.getLayoutParams();			
		linearParams1.leftMargin = handPositionX;
		linearParams1.topMargin = handPositionY;
		handBg.setLayoutParams(linearParams1);	
	}
	/**
	 * Receives the result of the bred-fish zip download, treating the download as successful only
	 * when all four texture keys exist for the item.
	 */
	private class TapFishStoreItemZipListener implements MultiResourceDownloadListener {
		/**
		 * True when a completed download should advance the tutorial, as on the heart-animation
		 * path; false for the prefetch started by logTutorialActionOfType.
		 */
		boolean endOfsubStep = false;
		public TapFishStoreItemZipListener(StoreItemModel storeItemModel,
				int action, boolean isEndOfSubStep) {
			endOfsubStep = isEndOfSubStep;
		}

		@Override
		public void onDownloadingStart() {
			
		}

		@Override
		public void onDownloadingFinished(int failedRequests,
				int successfulRequests) {
			
		}

		/**
		 * A failure whose textures are already all on hand is treated as a success; otherwise a
		 * retry or cancel dialog is shown.
		 */
		@Override
		public void onFail(final IStoreModel storeItemModel,Constants.StatusType statusType, String errorType) {
			
			final StoreVirtualItem vi = (StoreVirtualItem)storeItemModel;
			if(TextureManager.getInstance().isAllBitmapsExists(vi,"1","2","3","selected")){
				onSuccess(storeItemModel);
			}else{
				// The dialog texts come from GapiConfig, except the title, which is a literal.
				DialogManager.getInstance().show( GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), "Downloading Error", GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, new DialogNotificationListener() {
					
					@Override
					public void onOk() {
						DialogManager.getInstance().onDestroy();
						// Retry repeats the breed-table lookup and downloads again with the same
						// advance flag; this needs both parents to be non-null.
						StoreVirtualItem breededItem= TapFishUtil.getFromBreedTable(Short.toString(virtualItemFish1.getVirtualItemId()), Short.toString(virtualItemFish2.getVirtualItemId()));
						if (breededItem != null) {
							if(!breededItem.isLocal()) {
								downloadBreededFish(endOfsubStep);
							}
						}
						
					}
					
					@Override
					public void onClose() {
						DialogManager.getInstance().hide();
						
					}
					
					@Override
					public void onCancel() {
						DialogManager.getInstance().onDestroy();
						// Only during step 4, the breed animation, does cancel roll back: the
						// index drops to 3, the heart is cleared, and the Breed button gets an
						// enabled listener so another tap runs step 4 again.
						if(subStepIndex == 4) {
                    		 subStepIndex--;
                    		 if(heartImage != null) {
                    			 heartImage.clearAnimation();
                    			 heartImage.setAnimation(null);
                    			 heartImage.setVisibility(View.INVISIBLE);
                    		 }
        					breedBtn.setEnabled(true);
        					breedBtn.setClickable(true);
        					breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
        					breedBtn.setOnClickListener(new OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
        							endOfSubStep();				
        						}
        					});
        					breedBtn.setTextColor(Color.WHITE);
                    	 }
						
					}
					
					@Override
					public void onDismiss() {
						
					}
				});
			}
			
		}

		@Override
		public void onSuccess(IStoreModel storeItemModel) {
			// A success with any of the four textures missing is routed back to onFail, which only
			// reads the model, so the null status and error type are not used.
			final StoreVirtualItem vi = (StoreVirtualItem)storeItemModel;
			if(!TextureManager.getInstance().isAllBitmapsExists(vi,"1","2","3","selected")){
				onFail(vi,null, null);
			}else{
				// Advances only on the heart-animation path; the prefetch path just leaves the
				// files in place.
				if(endOfsubStep){
					endOfSubStep();
				}
			}

		}
		@Override
		public void onTotalProgress(int progress) {
			
		}
	}
	/**
	 * Builds one DEFAULT_ZIP request for the breed-table result and fetches it; both parents must
	 * be non-null here.
	 */
	private void downloadBreededFish(boolean isEndOfSubStep) {

		ArrayList<ResourceDownloadRequest> downloadRequest = new ArrayList<ResourceDownloadRequest>();
		StoreVirtualItem breededItem= TapFishUtil.getFromBreedTable(Short.toString(virtualItemFish1.getVirtualItemId()), Short.toString(virtualItemFish2.getVirtualItemId()));
		
		downloadRequest.add(new ResourceDownloadRequest(ResourceType.DEFAULT_ZIP, breededItem));
		// The listener is given the breededItem field, while the request uses the freshly
		// looked-up local item of the same name.
		MultiResourceDownloader downloader = new MultiResourceDownloader(new TapFishStoreItemZipListener(this.breededItem, 0,isEndOfSubStep));
		downloader.fetchStoreItems(downloadRequest);
	}
	 
	 /**
	  * Detaches click listeners from every view this class wired and drops the references, then
	  * hands off to the base release.
	  */
	 @Override
		protected void releaseEverything() {
			
			if(toollayout != null) {			
				toollayout.setOnClickListener(null);
				toollayout = null;
			}
			if(blockingLayer != null) {
				blockingLayer.setOnClickListener(null);
				blockingLayer = null;
			}
			if(exitButton != null) {
				exitButton.setOnClickListener(null);
				exitButton = null;
			}
			
			
			if(tutorialOverlay != null) {
				tutorialOverlay.setOnClickListener(null);
				tutorialOverlay = null;
			}
			if(tutItemOne != null) {
				tutItemOne.setOnClickListener(null);
				tutItemOne = null;
			}
			if(tutItemTwo != null) {
				tutItemTwo.setOnClickListener(null);
				tutItemTwo = null;
			}
			if(breedBtn != null) {
				breedBtn.setOnClickListener(null);
				breedBtn = null;
			}
			if(okButton != null) {
				okButton.setOnClickListener(null);
				okButton = null;
			}
			// The base release runs last, after this class's own listeners are detached.
			super.releaseEverything();
		}
}
