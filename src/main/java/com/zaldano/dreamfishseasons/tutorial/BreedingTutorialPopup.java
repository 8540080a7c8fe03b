/*
 * Runs a scripted breeding walkthrough as an overlay on a breeding screen. The constructor
 * inflates the overlay into the given view and hides most of it, and setPosition must then be
 * called to bind the parent dialog, the tank image, the positions and the two fish before any tap
 * can work. After that, taps move through fixed steps in onClick: first fish, second fish, then
 * the breed button, which plays a heart animation. The end of that animation starts a one-day
 * countdown, shows the egg and hands this object to a FishBubbleDialog, and onFinish then leads to
 * the speed-up dialog, the hatched fish and the exit. The exit button is the one teardown path,
 * and the final Move tap reuses it.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.handler.FishBubbleListner;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click handler for the fish picks and the breed button, and as the FishBubbleListner
 * whose onFinish starts the speed-up stage.
 */
public class BreedingTutorialPopup implements  OnClickListener, FishBubbleListner
{
	/**
	 * Root of the inflated tutorial layout, added by the constructor to the caller's
	 * RelativeLayoutP container.
	 */
	private View            tutorialView;
	private RelativeLayout  tutorialOverlay;
	private RelativeLayout  breedBlockFishesList;
	private ImageView       fishRight;
	private ImageView       fishLeft;
	private ImageView       tutItemOne;
	private TextView 		tutItemOneText;
	private ImageView       tutItemOneGlow;
	private ImageView       tutItemTwo;
	private TextView 		tutItemTwoText;
	private ImageView       tutItemTwoGlow;
	private RelativeLayout	bubble;
	private ImageView       exitButton;
	private ImageView       handBg;
	private Button          breedBtn;
	private ImageView       breedBtnGlow;
	private Button          cancelBtn;
	private RelativeLayout	tankLayout;
	private AlphaAnimation  fadeOutAnim;
	private ImageView       heartImage;
	private ImageView       egg;
	private TextView        babyFishName;
	private TextView        babyFishRemainingTime;
	private ScaleAnimation  anim1;
	private ScaleAnimation  anim2;
	private AnimationSet    as;
	private ImageView       bgTankImage;	
	private Dialog          dialog;
	private Dialog			parentDialog;
	/**
	 * The first and second breedable fish, read in setPosition. virtualItemFish2 stays null when
	 * only one breedable fish exists.
	 */
	private StoreVirtualItem virtualItemFish1;
	private StoreVirtualItem virtualItemFish2;
	/**
	 * Child looked up from the breed table when the heart animation ends, and later drawn in place
	 * of the egg by dismissDialog.
	 */
	private StoreVirtualItem breededItem;
	/**
	 * Hand position in pixels, saved on the second-fish tap so that showHand can put the hand back
	 * after hideHand has moved it away.
	 */
	private int             handPositionX;
	private int             handPositionY;
	/**
	 * One-day countdown shown under the egg. It is cancelled before being replaced and when the
	 * exit button is pressed.
	 */
	private CountDownTimer  counter;
	
	/**
	 * Declared before layoutInflater because field initializers run in order, and the inflater
	 * needs this activity to exist.
	 */
	private TapFishBaseActivity activity  = TapFishBaseActivity.getActivity();
	private LayoutInflater 	layoutInflater= (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	 
	  public BreedingTutorialPopup(View view)
	  {
		//get parent view
		RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.RelativeLayoutP);
		
		//inflate layout
		tutorialView = layoutInflater.inflate(R.layout.fish_breed_tutorial_popup, null);
		// Matches and pins all four edges of the parent, so the overlay covers the whole
		// container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        
        tutorialView.setLayoutParams(params);
        
        //add to relative layout
        relativeLayout.addView(tutorialView);
        
        //get sub views
        tutorialOverlay=(RelativeLayout)tutorialView.findViewById(R.id.breedBlockingLayer);
        
        // An empty listener still makes the overlay clickable, so it takes every tap that misses a
        // tutorial control and stops it from reaching the screen below.
        tutorialOverlay.setOnClickListener(new OnClickListener()
		{
		 
			 public void onClick(View v)
			 {
			 }
		 
		});
        
        breedBlockFishesList=(RelativeLayout)tutorialView.findViewById(R.id.breedBlockFishesList);
        fishRight=(ImageView)tutorialView.findViewById(R.id.tank_fish_b);
        fishLeft=(ImageView)tutorialView.findViewById(R.id.tank_fish_a);
        tutItemOne=(ImageView)tutorialView.findViewById(R.id.tutBreedItemOneImage);
        tutItemOneText=(TextView)tutorialView.findViewById(R.id.tutBreedItemOneName);
        tutItemOneGlow=(ImageView)tutorialView.findViewById(R.id.tutBreedItemOneGlow);
        
        tutItemTwo=(ImageView)tutorialView.findViewById(R.id.tutBreedItemTwoImage);
        tutItemTwoText=(TextView)tutorialView.findViewById(R.id.tutBreedItemTwoName);
        tutItemTwoGlow=(ImageView)tutorialView.findViewById(R.id.tutBreedItemTwoGlow);
        bubble=(RelativeLayout)tutorialView.findViewById(R.id.bubble_layout);
        exitButton=(ImageView)tutorialView.findViewById(R.id.tutorial_exitbutton);
        
        exitButton.setOnClickListener(new OnClickListener()
		{
		 
			 @Override
			public void onClick(View v)
			 {
				// Teardown clears the overlay and key listeners, stops the countdown, empties
				// tutorialViewContainer, ends the tutorial and then cancels the dialog.
				// parentDialog is set only in setPosition, so that call must come before this
				// button is used.
				tutorialOverlay.setOnClickListener(null);
				if (counter != null) {
					counter.cancel();
				}
				RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.tutorialViewContainer);

				layout.removeAllViews();
				
				parentDialog.setOnKeyListener(null);
				TutorialController.getInstance().endTutorial();
				parentDialog.cancel();
				activity.EnableAllOperations();
			 }
		 
		});
        handBg=(ImageView)tutorialView.findViewById(R.id.hand_bg);
    	// The hand first points right-top at the first fish. Later steps move it by changing its
    	// margins.
    	TutorialAnimations.fingerPointingAnimation(handBg, TutorialAnimations.Direction.RIGHT_TOP);

        breedBtn=(Button)tutorialView.findViewById(R.id.Button01);
        breedBtnGlow=(ImageView)tutorialView.findViewById(R.id.buttonGlow);
        cancelBtn=(Button)tutorialView.findViewById(R.id.Button02);
        breedBtn.setText(GapiConfig.getInstance().getMsgById("breed"));
        breedBtn.setTextSize(15f);
        breedBtn.setTextColor(Color.WHITE);
        // The breed and cancel buttons, the glow, the fish, the heart, the egg and the tank stay
        // hidden until the matching tap reveals them.
        breedBtn.setVisibility(View.INVISIBLE);
        breedBtnGlow.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        tankLayout=(RelativeLayout)tutorialView.findViewById(R.id.RelativeLayout05);
        // One shared blinking animation (fully visible to invisible over 500 ms, restarting
        // forever) is reused on every glow and on the dialog glow.
        fadeOutAnim = new AlphaAnimation(1,0); // Change alpha from fully visible to invisible
        fadeOutAnim.setDuration(500); // duration - half a second
        fadeOutAnim.setRepeatCount(Animation.INFINITE);
        fadeOutAnim.setRepeatMode(Animation.RESTART);
        tutItemOneGlow.startAnimation(fadeOutAnim);
        heartImage=(ImageView)tutorialView.findViewById(R.id.ImageView08);
        egg=(ImageView)tutorialView.findViewById(R.id.EggImage);

        babyFishName=(TextView)tutorialView.findViewById(R.id.FishNameNew);
        babyFishRemainingTime=(TextView)tutorialView.findViewById(R.id.RemainingTimeText);
       	fishRight.setVisibility(View.INVISIBLE);
       	fishLeft.setVisibility(View.INVISIBLE);
       	heartImage.setVisibility(View.INVISIBLE);
       	egg.setVisibility(View.INVISIBLE);
       	babyFishName.setVisibility(View.INVISIBLE);
       	babyFishRemainingTime.setVisibility(View.INVISIBLE);
       	tankLayout.setVisibility(View.INVISIBLE);
       	// Only the first fish accepts taps at first. Each step wires the listener for the next
       	// control.
       	tutItemOne.setOnClickListener(this);
       	
	  }
	  
	  /**
	   * Returns the rotated texture variant. It is used only for the right-hand fish in the tank.
	   */
	  public Bitmap getbitmapR(StoreVirtualItem sv, String variant) 
	  {
		  return TextureManager.getInstance().getRotateBitmap(sv, variant);
	  }
	  
	  @Override
	  public void onClick(View v) 
	  {
	   switch (v.getId()) 
	   {
	     case R.id.tutBreedItemOneImage :
	     {
	    	 // First step: hides the tank background and the first item, moves the blinking glow
	    	 // to the second item, and shows the tank with the left fish. bgTankImage comes from
	    	 // setPosition.
	    	 bgTankImage.setVisibility(View.INVISIBLE);	 
	         tutItemOneGlow.clearAnimation();
	    	 tutItemOne.setVisibility(View.INVISIBLE);
		     tutItemOneText.setVisibility(View.INVISIBLE);
		     tutItemOneGlow.setVisibility(View.INVISIBLE);		 
		     tutItemTwoGlow.setVisibility(View.VISIBLE);
		     tutItemTwoGlow.startAnimation(fadeOutAnim);
	    	 tutItemOneGlow.setOnClickListener(null);
		     tankLayout.setVisibility(View.VISIBLE);
		     fishLeft.setVisibility(View.VISIBLE);
	    	 // The tag is the StoreVirtualItem attached in setPosition. The left fish uses texture
	    	 // variant "1" whether or not the item is local.
	    	 StoreVirtualItem sv=(StoreVirtualItem)v.getTag();
	    	 if (sv != null) {
					
					if (sv.isLocal()) {
						fishLeft.setImageBitmap(TextureManager
								.getInstance().getBitmap(sv, "1"));
					} else {
						fishLeft.setImageBitmap(TextureManager
								.getInstance().getBitmap(sv, "1"));
					}
			}
	    	 // Moves the hand 85 dp below its current screen position. With a density of 2.0 that
	    	 // adds 170 px to the top margin.
	    	 int viewLocation[] = new int[2];
	    	 handBg.getLocationOnScreen(viewLocation);
            float scale= TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams LinearParamsTop=(RelativeLayout.LayoutParams)handBg.getLayoutParams();
            LinearParamsTop.leftMargin=viewLocation[0];
            LinearParamsTop.topMargin=viewLocation[1]+(int)(85f*scale);
            handBg.setLayoutParams(LinearParamsTop);
    	    // The second fish becomes tappable only after the first one has been picked, which
    	    // keeps the order fixed.
    	    tutItemTwo.setOnClickListener(this);
	    	 break;
	     }
	     case R.id.tutBreedItemTwoImage :
	     {  
	    	 // Second step: places the rotated right fish, removes the second item, and reveals
	    	 // the breed and cancel buttons with the glow.
	    	 fishRight.setVisibility(View.VISIBLE);
	    	 StoreVirtualItem sv=(StoreVirtualItem)v.getTag();
	    	 if (sv != null) {
					if (sv.isLocal()) {
						fishRight.setImageBitmap(getbitmapR(sv, "1"));
					} else {
						fishRight.setImageBitmap(getbitmapR(sv, "1"));
					}
			}
	         tutItemTwo.setOnClickListener(null);
	         tutItemTwoGlow.clearAnimation();
	         tutItemTwoGlow.setVisibility(View.INVISIBLE);
	    	 tutItemTwoText.setVisibility(View.INVISIBLE);
	    	 tutItemTwo.setVisibility(View.INVISIBLE);
	    	 breedBtn.setVisibility(View.VISIBLE);
	    	 breedBtnGlow.setVisibility(View.VISIBLE);
	    	 breedBtnGlow.startAnimation(fadeOutAnim);
	    	 cancelBtn.setVisibility(View.VISIBLE);
	         breedBtn.setOnClickListener(this);
	         int viewLocation[] = new int[2];
	    	 handBg.getLocationOnScreen(viewLocation);
             float scale= TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
             RelativeLayout.LayoutParams LinearParamsTop=(RelativeLayout.LayoutParams)handBg.getLayoutParams();
             // Offsets the hand by 68 dp right and 106 dp down, onto the breed button. At a
             // density of 1.5 that is 102 px and 159 px. The result is saved in handPositionX/Y
             // for showHand.
             handPositionX=viewLocation[0]+(int)(68f*scale);
             handPositionY=viewLocation[1]+(int)(106f*scale);
             LinearParamsTop.leftMargin=handPositionX;
             LinearParamsTop.topMargin=handPositionY; 
             handBg.setLayoutParams(LinearParamsTop);
             handBg.setBackgroundResource(R.drawable.fingerpointing_button);
	         break;
	     }
	     case R.id.Button01 :
	     {	    	 
	    	// Breed tap: hides the hand, plays the heart once, and grays out the button. Removing
	    	// its listener blocks a second start while the heart animation runs.
	    	hideHand();
	    	heartImage.setVisibility(View.VISIBLE);
	    	breedBtnGlow.setVisibility(View.INVISIBLE);
	    	breedBtnGlow.clearAnimation();
	    	playHeartAnimation(1);
	    	breedBtn.setBackgroundResource(R.layout.button_pressed_forall_gray);
	    	breedBtn.setOnClickListener(null);
	    	breedBtn.setTextColor(Color.BLACK);
	         break;
	     }
	   }
	}
	  
	 /**
	  * Builds a grow (0.5 to 1.5) and a shrink (1.5 to 0.5) scale about the centre, each lasting
	  * 5000 ms, and runs both in one set on the heart. A repeatCount of 0 makes both loop forever.
	  * Any other value sets each to repeat once and the set to repeatCount. The breed tap passes
	  * 1.
	  */
	 public void playHeartAnimation(int repeatCount) {

			if (heartImage != null) {
				// Stops any heart animation already running so that the new set replaces it
				// instead of stacking on it.
				heartImage.clearAnimation();
				heartImage.setAnimation(null);
			}

			anim1 = null;
			anim2 = null;
			if (heartImage != null)
				heartImage.setVisibility(View.VISIBLE);

			anim1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim1.setDuration(5000);

			anim2 = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim2.setDuration(5000);

			as = new AnimationSet(true);
			if (repeatCount == 0) {
				if ((anim1 != null) && (anim2 != null) && (as != null)) {
					anim1.setRepeatMode(Animation.RESTART);
					anim1.setRepeatCount(Animation.INFINITE);

					anim2.setRepeatMode(Animation.RESTART);
					anim2.setRepeatCount(Animation.INFINITE);

					as.setAnimationListener(heartAnimationListener);
				}
			} else {
				if ((anim1 != null) && (anim2 != null) && (as != null)) {
					anim1.setRepeatCount(1);
					anim2.setRepeatCount(1);
					as.reset();
					as.setRepeatCount(repeatCount);
				}
			}
			// The listener is attached in both branches, so the tank step always follows the end
			// of the set.
			if (as != null && heartImage != null) {
				as.addAnimation(anim1);
				as.addAnimation(anim2);
				as.setAnimationListener(heartAnimationListener);
				heartImage.startAnimation(as);
			}
		}
	 
	   /**
	    * onAnimationStart disables the breed button while the heart plays. onAnimationEnd moves
	    * the tutorial from the breeding step to the egg step.
	    */
	   Animation.AnimationListener heartAnimationListener = new Animation.AnimationListener() {
		  private FishBubbleDialog fishDialog;

			public void onAnimationStart(Animation animation) {
				if (heartImage != null) {
					heartImage.setVisibility(View.VISIBLE);
				}
				if (breedBtn != null) {
					breedBtn.setEnabled(false);
				}

			}
			public void onAnimationEnd(Animation animation) {
		        fishRight.setVisibility(View.INVISIBLE);
		    	fishLeft.setVisibility(View.INVISIBLE);
		    	heartImage.setVisibility(View.INVISIBLE);
				// Clears the parents from the tank and relabels the button. Its listener stays
				// null until onFinish adds a new one.
				breedBtn.setText("Speed Up");
				if (counter != null) {
					counter.cancel();
				}
				// Counts down 86,400,000 ms (24 hours) with a tick each second. The tick converts
				// milliseconds to seconds, so 90,000 ms shows as the format of 90 s.
				counter=new CountDownTimer(86400000, 1000) 
				{
					
					@Override
					 public void onTick(long millisUntilFinished)
					  {
						babyFishRemainingTime.setText(TapFishUtil.formatTimeIntoHHMMSSForBreed(millisUntilFinished/1000)+"");
					  }

					 @Override
					 public void onFinish()
					{
					 }
				  };  
				  counter.start();
				  // Picks the child from the two parents. A null result, for example when only one
				  // breedable fish exists, leaves the name label unset.
				  breededItem=getBreededFish(virtualItemFish1,virtualItemFish2);
				  if(breededItem!=null)
				  babyFishName.setText(breededItem.getName());
				  egg.setVisibility(View.VISIBLE);
				  babyFishName.setVisibility(View.VISIBLE);
				  babyFishRemainingTime.setVisibility(View.VISIBLE);
				  // This object is passed as the listener, so its onFinish runs from the bubble
				  // dialog.
				  fishDialog=new FishBubbleDialog(BreedingTutorialPopup.this,FishBubbleDialog.FLIPPED_DIALOG);
			}

			public void onAnimationRepeat(Animation animation) {
			
			}

		};
		/**
		 * Returns null when either parent is missing. Otherwise it looks up the breed table by the
		 * two item ids as decimal strings. A non-local result also starts a store-path request
		 * whose listener checks that its images exist.
		 */
		private StoreVirtualItem getBreededFish (StoreVirtualItem virtualItem1, StoreVirtualItem virtualItem2){
			if (virtualItem1 == null || virtualItem2 == null) {
				return null;
			}
			StoreVirtualItem sv = TapFishUtil.getFromBreedTable(Short.toString(virtualItem1.getVirtualItemId()), Short.toString(virtualItem2.getVirtualItemId()));
			if(sv != null && !sv.isLocal())
			{
				//set listener for breed item package
				Gapi.getInstance().storeItemPath( new TapFishStoreItemZipListener(sv, 0), sv);
			}
			return sv;
		}
		public void onStart() {
			
		}
		/**
		 * Speed-up stage: restores the hand and the enabled white breed button with its glow. The
		 * new listener slides in the bubble, hides the hand and opens the speed-up dialog.
		 */
		@Override
		public void onFinish() {
			showHand();
			breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
			breedBtn.setTextColor(Color.WHITE);
			breedBtn.setEnabled(true);
			breedBtnGlow.setVisibility(View.VISIBLE);
			breedBtnGlow.startAnimation(fadeOutAnim);
			breedBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					breedBtnGlow.setVisibility(View.INVISIBLE);
					breedBtnGlow.clearAnimation();
					moveInBubble();
					hideHand();
					showDialog();
				}
			});
		}
		/**
		 * Builds a transparent yes-dialog from dialog_yes. The close control is removed and the
		 * regular cancel button is disabled, so OK is the only way forward, and OK calls
		 * dismissDialog.
		 */
		public void showDialog() {
				layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.dialog_yes, null);
				dialog = new Dialog(activity, R.style.Transparent);
				dialog.setContentView(popupView);
				Button ok_btn = (Button)dialog.findViewById(R.id.OkButton);
				Button cancel_btn = (Button)dialog.findViewById(R.id.CancelButton);
				Button cancel_btn_gray = (Button)dialog.findViewById(R.id.CancelButtonGrayed);
				Button fakeClose=(Button)dialog.findViewById(R.id.dialog_yes_closeBtn);
				ImageView glow=(ImageView)dialog.findViewById(R.id.glow);
				ImageView ph=(ImageView)dialog.findViewById(R.id.popup_hand);
				TextView msgTxt = (TextView)dialog.findViewById(R.id.MessageText);
				TextView msgTxtBold = (TextView)dialog.findViewById(R.id.MessageBold);
				// The hand inside the popup points left-bottom at the OK button, and the glow
				// blinks with the shared fade.
				TutorialAnimations.fingerPointingAnimation(ph, TutorialAnimations.Direction.LEFT_BOTTOM);
				msgTxt.setText("Speed Up now for 8 fish bucks.");
				msgTxtBold.setText("");
				ph.setVisibility(View.VISIBLE);
				fakeClose.setVisibility(View.GONE);
				cancel_btn.setEnabled(false);
				glow.startAnimation(fadeOutAnim);
				
				ok_btn.setText("Ok");
				ok_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
				ok_btn.setBackgroundResource(R.layout.button_pressed_forall);
				cancel_btn_gray.setText("Cancel");
				cancel_btn_gray.setTextColor(Color.WHITE);
				(new GameUIManager()).setTypeFace(msgTxtBold, 18);
				(new GameUIManager()).setTypeFace(msgTxt, 16);
				(new GameUIManager()).setTypeFace(cancel_btn_gray);
				(new GameUIManager()).setStandardButton(cancel_btn, R.layout.button_pressed);
				(new GameUIManager()).setStandardButton(ok_btn, R.layout.button_pressed);
				dialog.show();
		}
		/**
		 * Shows the hatched fish from breededItem, so that must be non-null by now. The Move tap
		 * then ends the tutorial and closes the lab, as the exit button does.
		 */
		private void dismissDialog() {
			// Hides the countdown, shows the hand again and changes the button to Move. Clearing
			// the egg background first lets the child's bitmap show alone.
			dialog.cancel();
			showHand();
			egg.setBackgroundResource(0);
			egg.setImageBitmap(TextureManager.getInstance().getBitmap(breededItem, "1"));
			babyFishRemainingTime.setVisibility(View.INVISIBLE);
			breedBtn.setBackgroundResource(R.layout.button_pressed_forall);
			breedBtn.setTextColor(Color.WHITE);
			breedBtn.setEnabled(true);
			breedBtn.setText("Move");
			breedBtnGlow.setVisibility(View.VISIBLE);
			breedBtnGlow.startAnimation(fadeOutAnim);
			breedBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ends through the exit button's own handler, so both paths share the same
					// teardown.
					exitButton.performClick();
				}
			});
		}
		/**
		 * Handles the result of the download started in getBreededFish. The constructor arguments
		 * are not kept.
		 */
		private class TapFishStoreItemZipListener implements StoreItemListener
		{
			public TapFishStoreItemZipListener(StoreItemModel storeItemModel, int itemPos) 
			{}
		 
			@Override
			public void onDownloadingStart()
			{	 
			} 
			@Override
			public void onSuccess(IStoreItemModel storeItemModel, String url)
			{
				StoreVirtualItem svi = (StoreVirtualItem)storeItemModel;
				// A null url is stored as an empty path before the bitmap check runs.
				svi.setPath((url == null)?"":url);
				// Asks for variants "1", "2", "3" and "selected", and shows the not-found notice
				// when isAllBitmapsExists reports false. A failed download shows the same notice.
				if (!TextureManager.getInstance().isAllBitmapsExists(svi, "1", "2", "3", "selected")) {
					showImageNotFound();
				}
			}
			@Override
			public void onFail(IStoreItemModel storeItemModel,Constants.StatusType fail_status_type, String error){
				showImageNotFound();
			}
			@Override
			public void onCancel(){}
			private void showImageNotFound()
			{
				// The notice's OK hides it and a dismiss is handled as OK. Cancel and close do
				// nothing.
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), null, null, null,true,false,new DialogNotificationListener()
				{
					@Override
					public void onOk()
					{
						DialogManager.getInstance().hide();
					}
					
					@Override
					public void onCancel(){}
					
					@Override
					public void onDismiss(){onOk();}
					public void onClose(){};
				});
			}
		}
		/**
		 * Must be called after the constructor and before the first tap. It stores the parent
		 * dialog, finds the tank image and lines the overlay up with the real screen's
		 * RelativeLayout06.
		 */
		public void setPosition(View view,Dialog d) 
		{
			parentDialog=d;
			parentDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
			 
				 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				 {
				  // Returns true only for the key-down of back, menu or search, so the dialog
				  // ignores those keys while the tutorial runs. Key-up events and other keys
				  // return false and are handled as usual.
				  boolean isKeyFromController = false;
				  if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU) || 
				   (keyCode == KeyEvent.KEYCODE_SEARCH))
				  {
				   if (event.getAction() == KeyEvent.ACTION_DOWN)
				   {
				    isKeyFromController = true;
				   }
				  }
				  return isKeyFromController;
				 }
			 
			});
			RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.RelativeLayout06);
	         int viewLocation[] = new int[2];
	         rl.getLocationOnScreen(viewLocation);
	         bgTankImage=(ImageView)view.findViewById(R.id.ImageView02);
	         RelativeLayout.LayoutParams LinearParamsBottom=(RelativeLayout.LayoutParams)breedBlockFishesList.getLayoutParams();
	         float scale= TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
	         // Shifts the fish-list overlay 8 dp left and 4 dp up from the real list's screen
	         // position. At a density of 2.0 that is 16 px and 8 px.
	         LinearParamsBottom.leftMargin=viewLocation[0]-(int)(8f*scale);
	         LinearParamsBottom.topMargin=viewLocation[1]-(int)(4f*scale);
	         breedBlockFishesList.setLayoutParams(LinearParamsBottom);
	         
	         RelativeLayout.LayoutParams LinearParamsTop=(RelativeLayout.LayoutParams)handBg.getLayoutParams();
	         // Points the starting hand 55 dp right and 10 dp down from the list's origin, at the
	         // first fish.
	         LinearParamsTop.leftMargin=viewLocation[0]+(int)(55f*scale);
	         LinearParamsTop.topMargin=viewLocation[1]+(int)(10f*scale); 
	         handBg.setLayoutParams(LinearParamsTop);
	         
	         
	         // setting fish image
	         ArrayList<FishDB> fishDBList = BreedManager.getInstance().getBreedAbleFishDBs();
	         // Always takes the first breedable fish, so the list must not be empty, or get(0)
	         // throws IndexOutOfBoundsException. Texture variant "2" is used for the list images.
	         FishDB fishDB =fishDBList.get(0);
	         virtualItemFish1 = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID, fishDB.virtualItemID);
	         tutItemOne.setTag(virtualItemFish1);
	         tutItemOneText.setText(virtualItemFish1.getName());
	         BitmapDrawable tutItemOneImage= new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish1,"2"));
	         
	         tutItemOne.setImageDrawable(tutItemOneImage);
	         // With only one breedable fish, the second slot keeps no tag, so its tap draws no
	         // image and getBreededFish returns null.
	         if (fishDBList.size()>1) {
				  fishDB =fishDBList.get(1);
			         virtualItemFish2 = TapFishUtil.getVirtualItem(fishDB.storeID, fishDB.categoryID, fishDB.virtualItemID);
			         tutItemTwo.setTag(virtualItemFish2);
			         tutItemTwoText.setText(virtualItemFish2.getName());
			         BitmapDrawable tutItemTwoImage= new BitmapDrawable(TextureManager.getInstance().getBitmap(virtualItemFish2,"2"));
			         tutItemTwo.setImageDrawable(tutItemTwoImage);
			}
		}
		/**
		 * Slides the bubble in from 400 px to the right over 500 ms, then schedules moveOutBubble.
		 * The wait is read from the "popUpDisplayTime" custom attribute, with 500 passed as the
		 * second argument to parseInt, and then extended by 500 ms. A value of 3000 gives 3500 ms.
		 */
		public void moveInBubble(){
			TranslateAnimation moveLefttoRight = new TranslateAnimation( 400.0f, 0.0f, 0.0f, 0.0f );
			moveLefttoRight.setDuration(500);
			bubble.startAnimation( moveLefttoRight );
			bubble.setVisibility(View.VISIBLE);
			int stayTime=500;
			
			final ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
			if (responseModel != null) 
			{	    	 
				HashMap<String, String> customAttrHashMap = responseModel.getCustomAttributesMap();
				if (customAttrHashMap != null) 
				{
					stayTime = TapFishUtil.parseInt(customAttrHashMap.get("popUpDisplayTime"), 500);
				}
			}
			stayTime+=500;
			// A local timer, not the counter field, so the exit button does not cancel it. Only
			// onFinish does anything.
			CountDownTimer counter =new CountDownTimer(stayTime, 2000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				
				}
				
				@Override
				public void onFinish() {
					moveOutBubble();
				}
			};
			counter.start();
			
		}
	 
		/**
		 * Reverses moveInBubble by sliding 400 px right over 500 ms. It hides the bubble only once
		 * the slide has ended, so the slide stays visible.
		 */
		public void moveOutBubble(){
			TranslateAnimation moveLefttoRight = new TranslateAnimation( 0.0f, 400.0f, 0.0f, 0.0f );
			moveLefttoRight.setDuration(500);
			moveLefttoRight.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					bubble.setVisibility(View.INVISIBLE);
				}
			});
			bubble.startAnimation( moveLefttoRight );
			
		}
		
		/**
		 * Moves the hand off screen by setting both margins to 9999 dp, instead of changing its
		 * visibility.
		 */
		public void hideHand(){
			float scale= TapFishActivity.getActivity().getResources().getDisplayMetrics().density;
	        RelativeLayout.LayoutParams LinearParamsTop=(RelativeLayout.LayoutParams)handBg.getLayoutParams();
	        LinearParamsTop.leftMargin=(int)(9999f*scale);
	        LinearParamsTop.topMargin=(int)(9999f*scale); 
	        handBg.setLayoutParams(LinearParamsTop);
		}
		
		/**
		 * Restores the position saved on the second-fish tap. Until that tap runs, both values are
		 * 0.
		 */
		public void showHand(){
	        RelativeLayout.LayoutParams LinearParamsTop=(RelativeLayout.LayoutParams)handBg.getLayoutParams();
	        LinearParamsTop.leftMargin=handPositionX;
	        LinearParamsTop.topMargin=handPositionY;
	        handBg.setLayoutParams(LinearParamsTop);
		}
}
