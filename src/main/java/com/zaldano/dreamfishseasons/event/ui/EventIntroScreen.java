/*
 * Shows a full-screen dialog that walks the player through an event tutorial of five numbered
 * screens, or, in state 6, tells them their event parent fish are missing and then puts the fish
 * back in the tank. The constructor inflates and scales the layout and builds the dialog. show()
 * fills in the header, picks the starting screen and opens the dialog. Next and Back move an
 * integer state through setState and setBackWardState, and each screen method changes which
 * layouts are visible and sets the text. Any dismissal releases bitmaps and clears most view
 * references through onDismiss and destroyObjects, while downloadAllParentFishAndShowTutorial
 * fetches the parent fish and calls show() only after the download succeeds and the tank checks
 * pass.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventModel;
import com.zaldano.dreamfishseasons.event.model.EventReward;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ReviveFishPopup;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.trophies.TrophyModel;

import java.util.ArrayList;

/**
 * Acts as its own click, key and dismiss listener, so every button and reward tile arrives in
 * onClick and is told apart by view id.
 */
public class EventIntroScreen
								implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener{

/**
 * Built at the end of the constructor and set to null in destroyObjects.
 */
private Dialog dialog = null;
private View view = null;

// Buttons on dialog

private Button closeButton = null;
private Button nextButton = null;
private Button backButton = null;





//Text

private TextView tutorialText = null;
private TextView tutorialStep = null;
private TextView number = null;
private TextView eventName = null;
private TextView timeRemaining = null;
private TextView eventDescription = null;
private TextView femaleFish = null;
private TextView maleFish = null;
private TextView breedText = null;

//ImageView
private ImageView femaleFishImageView = null;
private ImageView maleFishImageView = null;
private ImageView heartImage = null;
private ImageView backgrounContainer = null;

//Progress Bar
private ProgressBar femaleFishPb = null;
private ProgressBar maleFishPb = null;

//Layout

private RelativeLayout femaleFishBox = null;
private RelativeLayout maleFishBox = null;
private RelativeLayout parentFishLayout = null;
private RelativeLayout breedButtonLayout = null;
private RelativeLayout eventTutorialText = null;
private RelativeLayout eventRewardMainLayout = null;
private RelativeLayout trophyLayout = null;
private LinearLayout eventRewardListLayout = null;

/**
 * Parent and box bitmaps are kept so onDismiss can unregister or release them from the
 * TextureManager.
 */
private Bitmap femaleFishBitmap = null;
private Bitmap maleFishBitmap = null;
private Bitmap boxBitmap = null;

/**
 * Screens 1 to 5 are the numbered tutorial screens shown as "n/5", and 6 is the missing-parents
 * screen; the screen methods set it, and setState and setBackWardState branch on it.
 */
private int state = 1;		// one is for event introduction 


private StoreVirtualItem femaleParent = null;
private StoreVirtualItem maleParent = null;
private String timeRemainingText = null;
private EventModel eventData = null;

private ArrayList<EventReward> eventRewards = null;
/**
 * Bitmaps loaded for the visible reward tiles, kept so releaseStep3Data can unregister them; null
 * when none are held.
 */
private ArrayList<Bitmap> rewardBitmaps = null;
/**
 * Index one past the right-most reward in the four-slot strip; it starts at 4 when there are more
 * than four rewards and moves between 4 and the reward count as the arrows are pressed.
 */
private int currentDispayedRewardItemCount = 0;

private Button rewardListLeftArrow = null;
private Button rewardListRightArrow = null;



EventRewardDescription eventRewardDetialDesc = null;

	/**
	 * uiState is the screen show() starts on, and passing 6 gives the missing-parents screen. If
	 * the inflater, the layout or the event data is missing, the constructor returns early and the
	 * fields after that point stay null.
	 */
	public EventIntroScreen(int uiState){
		
		LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		state = uiState;
		
		if(inflater != null){
			view = inflater.inflate(R.layout.general_event_intro,(ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));	
		}else
			return;
		
		if(view == null)
			return;

		if(EventManager.getInstance() == null || EventManager.getInstance().getEventData() == null)
			return;
		
		eventData = EventManager.getInstance().getEventData();
		
		
		
		tutorialText = (TextView)view.findViewById(R.id.generalEventTutorial);
		tutorialStep = (TextView)view.findViewById(R.id.generalEventTutorialInfo);
		
		
		
		number = (TextView)view.findViewById(R.id.number);
		eventName = (TextView)view.findViewById(R.id.generalEventTitle);
		timeRemaining = (TextView)view.findViewById(R.id.generalEventRemainingTime);
		eventDescription = (TextView)view.findViewById(R.id.generalEventWelcomeText);
		maleFish = (TextView)view.findViewById(R.id.generalEventMaleFishText);
		femaleFish = (TextView)view.findViewById(R.id.generalEventFemaleFishText);
		breedText = (TextView)view.findViewById(R.id.breedText);

		
		closeButton = (Button)view.findViewById(R.id.generalEventMainCloseButton);
		nextButton = (Button)view.findViewById(R.id.generalEventNextButton);
		backButton = (Button)view.findViewById(R.id.generalEventBackButton);
		
		
		femaleFishImageView = (ImageView)view.findViewById(R.id.generalEventFemaleFish);
		maleFishImageView = (ImageView)view.findViewById(R.id.generalEventMaleFish);
		heartImage = (ImageView)view.findViewById(R.id.heartImage);
		trophyLayout	= (RelativeLayout)view.findViewById(R.id.trophyLayout);
		backgrounContainer = (ImageView)view.findViewById(R.id.backgroundContainer);
		
		femaleFishBox = (RelativeLayout)view.findViewById(R.id.generalEventFemaleParentBox);
		maleFishBox = (RelativeLayout)view.findViewById(R.id.generalEventMaleParentBox);
		parentFishLayout = (RelativeLayout)view.findViewById(R.id.generalEventParentsLayout);
		breedButtonLayout = (RelativeLayout)view.findViewById(R.id.breedButtonLayout);
		eventTutorialText = (RelativeLayout)view.findViewById(R.id.generalEventTutorialLayout);
		eventRewardMainLayout = (RelativeLayout)view.findViewById(R.id.eventRewardMainLayout);
		eventRewardListLayout = (LinearLayout)view.findViewById(R.id.eventRewardListLayout);
		rewardListLeftArrow 	= 	(Button)view.findViewById(R.id.event_reward_items_left_arrow);
		rewardListRightArrow 	= 	(Button)view.findViewById(R.id.event_reward_items_right_arrow);
		
		femaleFishPb = (ProgressBar)view.findViewById(R.id.progressBar2);
		maleFishPb = (ProgressBar)view.findViewById(R.id.progressBar1);
		
		
		
		
		
		closeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		
		// Applies the game's font to each text view and to the Next and Back buttons.
		new GameUIManager().setTypeFace(tutorialText);
		new GameUIManager().setTypeFace(tutorialStep);
		new GameUIManager().setTypeFace(number);
		new GameUIManager().setTypeFace(eventName);
		new GameUIManager().setTypeFace(timeRemaining);
		new GameUIManager().setTypeFace(eventDescription);
		new GameUIManager().setTypeFace(femaleFish);
		new GameUIManager().setTypeFace(maleFish);
		new GameUIManager().setTypeFace(nextButton);
		new GameUIManager().setTypeFace(backButton);
		new GameUIManager().setTypeFace(breedText);
		
		
		
		// Clears the parent boxes and images and unregisters their bitmaps before new ones are
		// loaded.
		femaleFishBox.setBackgroundDrawable(null);
		maleFishBox.setBackgroundDrawable(null);
		TextureManager.getInstance().unRegisterBitmap(boxBitmap);
		femaleFishImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(femaleFishBitmap);
		maleFishImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(maleFishBitmap);
		
		// fish1 is treated as the male parent and fish2 as the female; only the male image is
		// drawn rotated in stateOneTutorialScreen.
		maleParent = eventData.getFish1();
		femaleParent = eventData.getFish2();
		
		timeRemainingText = EventManager.getInstance().getEventTimeRemainingString();
		
		//Scale the view to its real size
		ViewFactory factory = ViewFactory.getInstance();
		// Scales the whole layout before it goes into the dialog, so every child view is already
		// sized when show() runs.
		factory.scaleView(view);
		
		
		// Create dialog of view 
		dialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		dialog.setContentView(view);
		// The key listener blocks Back, Menu and Search, and the dismiss listener runs all the
		// cleanup.
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
	}
	
	/**
	 * Disables the rest of the game while the dialog is up, and destroyObjects turns it back on
	 * after dismissal. Once destroyObjects has set view to null, calling this again does nothing.
	 */
	public void show(){
		TapFishUtil.callSystemGCAndFinalization();
		if(view != null){
			TapFishActivity.getActivity().DisableAllOperations();
			actionOnUI(true);
			
			if(eventData != null)
				eventName.setText(eventData.getEventName());
			if(timeRemainingText != null){
				
				// A blank string from EventManager, such as "  ", is shown as "less than a minute
				// remaining".
				if(timeRemainingText.trim().equals("")){
					timeRemainingText = "less than a minute";
				}
				
				timeRemaining.setText(timeRemainingText+" remaining");
			}
			
			// If event tutorial has not been seen by user
			if(!EventManager.getInstance().isEventTutorialDone()){
				// A player who reached screen five but never finished the tutorial resumes there:
				// setState moves state 4 on to screen five, and the counter reads "5/5".
				boolean isOnStep5 = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("eventIntroScreenStep5Reached",false);
				if(isOnStep5){
					state = 4;
					setState();	
					dialog.show(); // show dialog 
					return;
				}
			}
			
			// Otherwise the dialog starts at the constructor's state, either a tutorial screen or
			// 6 for missing parents.
			stateOneTutorialScreen(state);
			dialog.show(); // show dialog 
			return;
		}
	}
	
	/**
	 * Removes the reward tiles, drops references to the dialog, views, bitmaps and event data,
	 * then turns game operations back on. After this, show() finds view null, so a new instance is
	 * needed to show the screen again.
	 */
	public void destroyObjects(){
		
		if(eventRewardMainLayout != null){
			eventRewardMainLayout.removeAllViews();
		}
		eventDataDownloadlistner = null;
		
		dialog = null;
		 view = null;

		// Buttons on dialog

		 closeButton = null;
		 nextButton = null;



		//Text

		 tutorialText = null;
		 tutorialStep = null;
		 eventName = null;
		 timeRemaining = null;
		 eventDescription = null;
		 femaleFish = null;
		 maleFish = null;

		//ImageView
		 femaleFishImageView = null;
		 maleFishImageView = null;

		//Progress Bar
		 femaleFishPb = null;
		 maleFishPb = null;

		//Layout

		 femaleFishBox = null;
		 maleFishBox = null;

		 femaleFishBitmap = null;
		 maleFishBitmap = null;
		 boxBitmap = null;




		 femaleParent = null;
		 maleParent = null;
		 timeRemainingText = null;
		 eventData = null;
		 
		 heartImage = null;
		 trophyLayout = null;
		 breedText = null;
		 breedButtonLayout = null;
		 eventTutorialText = null;
		 eventRewardMainLayout = null;
		 eventRewardListLayout = null;
		 backgrounContainer = null;
		 
		 
		 TapFishActivity.getActivity().EnableAllOperations();
	}

	@Override
	public void onClick(View v) {


		// Buttons are disabled first so a double tap cannot act twice; every branch except close
		// turns them back on, and close leaves that to onDismiss.
		actionOnUI(false);

		switch(v.getId()){

		case R.id.generalEventMainCloseButton:
			
			// cancel() also dismisses the dialog, so onDismiss runs the cleanup.
			dialog.cancel();
			break;
			
			
		case R.id.event_reward_items_left_arrow:

			actionOnUI(true);

			// Moves the strip one item left by dropping the right-most slot and putting the reward
			// before the first visible one into slot 0. With 6 rewards and the count at 6 (showing
			// 2 to 5), one click inserts reward 1 and sets the count to 5; a second inserts reward
			// 0, the count reaches 4 and the left arrow is disabled.
			if(currentDispayedRewardItemCount - 5 >= 0){
				eventRewardListLayout.removeViewAt(3);
				addItemToContainer(eventRewards.get(currentDispayedRewardItemCount - 5).getRewardVirtualItem(), 0,currentDispayedRewardItemCount - 5);
				currentDispayedRewardItemCount--;

				rewardListRightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
				rewardListRightArrow.setOnClickListener(this);

				if(currentDispayedRewardItemCount == 4){
					rewardListLeftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
					rewardListLeftArrow.setOnClickListener(null);

				}
			}
			break;
			
		case R.id.event_reward_items_right_arrow:
			// Moves the strip one item right by dropping slot 0 and putting the reward at the
			// count index into slot 3. With 6 rewards the count goes from 4 to 5 (showing 1 to 4),
			// then from 5 to 6 (showing 2 to 5), where it equals the size and the right arrow is
			// disabled.
			if(currentDispayedRewardItemCount < eventRewards.size()){
				actionOnUI(true);
				eventRewardListLayout.removeViewAt(0);
				addItemToContainer(eventRewards.get(currentDispayedRewardItemCount).getRewardVirtualItem(), 3,currentDispayedRewardItemCount);
				currentDispayedRewardItemCount++;
				rewardListLeftArrow.setBackgroundResource(R.layout.breed_left_button_pressed);
				rewardListLeftArrow.setOnClickListener(this);
				if(currentDispayedRewardItemCount == eventRewards.size()){
					rewardListRightArrow.setBackgroundResource(R.drawable.breed_right_disabled);
					rewardListRightArrow.setOnClickListener(null);
				}
			}
			break;	

		case R.id.generalEventNextButton:
			actionOnUI(true);
			setState();
			
			// State 6 is reached only when the screen was built for missing parents; setState has
			// just dismissed the dialog, and the two event fish are added back to the tank when
			// both are available.
			if(state == 6){
				
				StoreVirtualItem fish1 = EventManager.getInstance().getFirstEventFish();
				StoreVirtualItem fish2 = EventManager.getInstance().getSecondEventFish();
				
				if(fish1 != null && fish2 != null){
					EventManager.getInstance().addEventParentFishToTank(fish1,fish2,true,true);
				}
			}
			
			break;
			
		case R.id.generalEventBackButton:
			actionOnUI(true);
			setBackWardState();
			
			// On the missing-parents screen, Back dismisses the dialog and restores the fish just
			// as Next does.
			if(state == 6){
				StoreVirtualItem fish1 = EventManager.getInstance().getFirstEventFish();
				StoreVirtualItem fish2 = EventManager.getInstance().getSecondEventFish();
				
				if(fish1 != null && fish2 != null){
					EventManager.getInstance().addEventParentFishToTank(fish1,fish2,true,true);
				}
			}
			
			break;

		// Any other click comes from a reward tile's image or info icon, whose tag holds the
		// reward's index in eventRewards as set in addItemToContainer; the popup shows that reward
		// and its description.
		default:
			
			actionOnUI(true);
			int id = Integer.parseInt(v.getTag().toString());
			StoreVirtualItem vItem =  eventRewards.get(id).getRewardVirtualItem();
			new RewardViewPopUp().show(vItem,vItem.getDescription() ,new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
			break;
			
		}
	}

	/**
	 * Only the close and Next buttons are toggled; Back and the arrows keep their state.
	 */
	private void actionOnUI(boolean enableAction){
		if(closeButton != null){
			closeButton.setEnabled(enableAction);
		}

		if(nextButton != null)
			nextButton.setEnabled(enableAction);
	}
	/**
	 * Returning true consumes Back, Menu and Search so they cannot close the dialog; every other
	 * key gets default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH )
	    {
	         return true;
	    }
		 return false;
	}

	/**
	 * Runs on every dismissal, whether from the close button, the last screen or state 6. It
	 * releases the box texture by name, the parent bitmaps and the reward data before
	 * destroyObjects clears the rest.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		actionOnUI(true);
		

		if(femaleFishBox != null)
			femaleFishBox.setBackgroundDrawable(null);

		if(maleFishBox != null)
			maleFishBox.setBackgroundDrawable(null);
		TextureManager.getInstance().releaseCachedResource("breedingevent_box");
		boxBitmap = null;
		
		if(femaleFishImageView != null){
			femaleFishImageView.setImageBitmap(null);
		}
		
			TextureManager.getInstance().unRegisterBitmap(femaleFishBitmap);
			femaleFishBitmap = null;
		
		if(maleFishImageView != null){
			maleFishImageView.setImageBitmap(null);
		}
		
			TextureManager.getInstance().unRegisterBitmap(maleFishBitmap);
			femaleFishBitmap = null;
		
		releaseStep3Data();

		destroyObjects();
		
	}
	
	/**
	 * Moves one screen back: 2 to 1, 3 to 2, 4 to 3, and 6 closes the dialog. Screen five hides
	 * Back, so state 5 has no case. The counter is then reset from the new state.
	 */
	private void setBackWardState(){
		
		switch(state){
		case 2:
			stateOneTutorialScreen(1);
		break;
		
		case 3:
			stateTwoTutorialScreen();
		break;
		
		case 4:
			stateThreeTutorialScreen();
		break;
		
		case 6:
			if(dialog!=null){
				dialog.dismiss();
			}
		break;
	}
		
		number.setText(state+"/"+5);
		
	}
	
	/**
	 * Moves one screen forward by calling the next screen method, which sets state itself. From 5
	 * it runs the closing step, and from 6 it only dismisses the dialog. The counter then shows
	 * the new state, for example "3/5".
	 */
	private void setState(){

		switch(state){
		
		case 1:
			stateTwoTutorialScreen();
			break;

		case 2:
			stateThreeTutorialScreen();
			break;

		case 3:
			stateFourTutorialScreen();
			break;

		case 4:
			stateFiveTutorialScreen();
			break;
		

		case 5:
			stateSixTutorialScreen();
			break;

		case 6:
			
			if(dialog!=null)
				dialog.dismiss();
			break;

		}
		
		
		number.setText(state+"/"+5);
	}

	/**
	 * Sets state from the argument because this is the only screen method that can show state 6.
	 * If either event fish is missing, it stops after the counter and leaves the text and images
	 * unset.
	 */
	private void stateOneTutorialScreen(int tutorialState){


		state = tutorialState;
	

		backButton.setVisibility(View.GONE);
		
		number.setText(state+"/"+5);
		if(eventData.getFish1() == null || eventData.getFish2() == null)
			return;
		
		if(state == 6 ){
			eventDescription.setText("It seems that you are missing one or more of the Event Parent Fishes. Click \"Next\" to get them back and continue breeding!");
			eventTutorialText.setVisibility(View.GONE);
		}
		else{
			eventDescription.setText("Welcome to the "+eventData.getEventName()+"! As you can see, you have 2 NEW fish in your tank and their names are "+eventData.getFish1().getName()+" and "+ eventData.getFish2().getName()+". These fish are truly special. Click \"Next\" to see what you should do with them?");
		}
		
		////// Box bitmap
		boxBitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_box");
		if(boxBitmap != null && !boxBitmap.isRecycled()){
 		femaleFishBox.setBackgroundDrawable(new BitmapDrawable(boxBitmap));
 		maleFishBox.setBackgroundDrawable(new BitmapDrawable(boxBitmap));
		}
 		
	 	// male bitmap
 		if(maleParent != null){
 			// true rotates the male image, and the loaded bitmap is kept in maleFishBitmap so it
 			// can be unregistered on dismissal.
 			setImageBitmap(maleParent, maleFishBitmap, maleFishImageView, maleFishPb, true);
 			maleFish.setText(maleParent.getName());
 		}
 		
 		// female bitmap
 		if(femaleParent != null){
 			setImageBitmap(femaleParent, femaleFishBitmap, femaleFishImageView, femaleFishPb, false);
 			femaleFish.setText(femaleParent.getName());
 		}
 		
 		if(heartImage != null)
 			heartImage.setVisibility(View.GONE);
 		
	}


	
	
	/**
	 * Screen two shows both parents with the heart between them and hides the reward strip and the
	 * background.
	 */
	private void stateTwoTutorialScreen(){
		
		backButton.setVisibility(View.VISIBLE);
		
		state = 2;
		
		eventDescription.setText("Objective: In the time indicated, Breed "+eventData.getFish1().getName()+" and "+eventData.getFish2().getName()+" to win EXCLUSIVE Prizes!"+"\n"+"\n"+"Just make sure you complete all breeding before the Event is over!  (HINT:  For faster results, use SPEED UPS or BUY additional BREEDING TANKS!)");

		
		if(heartImage != null)
			heartImage.setVisibility(View.VISIBLE);
		if(backgrounContainer != null)
			backgrounContainer.setVisibility(View.GONE);
		
		if(parentFishLayout != null)
			parentFishLayout.setVisibility(View.VISIBLE);
		
		
		if(eventRewardMainLayout != null)
			eventRewardMainLayout.setVisibility(View.GONE);
		
		
	
		
	}
	
	
	/**
	 * Screen three replaces the parents with the reward strip and refills it every time it is
	 * entered, so going back and forth reloads the reward bitmaps.
	 */
	private void stateThreeTutorialScreen(){
		
		backButton.setVisibility(View.VISIBLE);
		
		state = 3;

		eventDescription.setText("Earn GREAT PRIZES! The more you breed, the more rewards you receive!"+"\n"+"Check out all the COOL PRIZES below!");

		if(parentFishLayout != null)
			parentFishLayout.setVisibility(View.GONE);
		
		if(eventRewardMainLayout != null)
			eventRewardMainLayout.setVisibility(View.VISIBLE);
		
		if(backgrounContainer != null)
			backgrounContainer.setVisibility(View.VISIBLE);
		
		
		if(trophyLayout != null)
			trophyLayout.setVisibility(View.GONE);
		
		
		populateRewardImages();

	}
	
	
	private void stateFourTutorialScreen(){
		
		backButton.setVisibility(View.VISIBLE);
		
		state = 4;
		
		// Screen four hides the strip, so the reward bitmaps from screen three are released on the
		// way in.
		releaseStep3Data();

		TrophyModel trophy = TrophyHandler.getInstance().getTrophy(eventData.getEventTrophyId());
		
		// The text uses the trophy's name and its number of required items; a trophy with 6
		// required items reads "breeding all 6 offsprings".
		if(trophy != null)
			eventDescription.setText("Get MORE Rewards!\tComplete the "+trophy.getName()+" by successfully breeding all "+trophy.getRequiredItems().size()+" offsprings and get a BONUS! Check out the details for the "+trophy.getName()+" in the \"Trophies\" section!");
		else
			eventDescription.setText("No Trophy is associated with this event");
		
			if(eventRewardMainLayout != null)
			eventRewardMainLayout.setVisibility(View.GONE);
		
			
			if(trophyLayout != null)
				trophyLayout.setVisibility(View.VISIBLE);
			
			if(backgrounContainer != null)
				backgrounContainer.setVisibility(View.VISIBLE);
		
		if(parentFishLayout != null)
			parentFishLayout.setVisibility(View.GONE);
		
		if(breedButtonLayout != null)
			breedButtonLayout.setVisibility(View.GONE);
			

		
		
	}
	
	/**
	 * Records that screen five was reached so show() can resume here, and hides Back so the player
	 * can only go forward.
	 */
	private void stateFiveTutorialScreen(){
		
		backButton.setVisibility(View.GONE);
		
		TFSharedPreferences tfPreferenes = TFPreferencesManager.getDefaultSharedPreferences();
		
		state = 5;

		tfPreferenes.putBoolean("eventIntroScreenStep5Reached", true);
		
		eventDescription.setText("That's it!  Now what are you waiting for?!   Look for the Breed icon and start breeding "+eventData.getFish1().getName()+" and "+eventData.getFish2().getName()+" NOW!"+"\n"+"\n"+"Good luck and have fun!");	
		
		
		if(trophyLayout != null)
			trophyLayout.setVisibility(View.GONE);
		
		if(parentFishLayout != null)
			parentFishLayout.setVisibility(View.GONE);
		
		if(breedButtonLayout != null){
			breedButtonLayout.setVisibility(View.VISIBLE);
			
			if(backgrounContainer != null)
				backgrounContainer.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	/**
	 * Marks the tutorial finished in preferences, hides the fish bubble, moves the glow from the
	 * menu button to the breed button and closes the dialog. It leaves state at 5.
	 */
	private void stateSixTutorialScreen(){
		
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("eventIntroScreenStep5Finished",true);
		BubbleFishManager.getInstance().showFishBubble(false);
	
		TapFishActivity.getActivity().glowBreedButton();
		TapFishActivity.getActivity().stopGlowMenuButton();
		
		if(dialog != null)
			dialog.dismiss();
		

	}
	
	/**
	 * Rebuilds the strip with at most the first four rewards. The arrows stay invisible and
	 * unresponsive unless there are more than four rewards; then left starts disabled and right
	 * active. releaseStep3Data has to run before the new list is made because it sets
	 * rewardBitmaps to null, and addItemToContainer adds to that list.
	 */
	private void populateRewardImages(){
		eventRewards = eventData.getRewards();
		releaseStep3Data();
		rewardBitmaps = new ArrayList<Bitmap>();
		
		eventRewardDetialDesc = new EventRewardDescription();
		
		rewardListLeftArrow.setOnClickListener(null);
		rewardListRightArrow.setOnClickListener(null);
		
		rewardListLeftArrow.setVisibility(View.INVISIBLE);
		rewardListRightArrow.setVisibility(View.INVISIBLE);
		
		if(eventRewards != null && eventRewards.size() > 4 )
		{
			
			currentDispayedRewardItemCount = 4;	// Number of items displaying on screen
			rewardListLeftArrow.setVisibility(View.VISIBLE);
			rewardListRightArrow.setVisibility(View.VISIBLE);
			
			rewardListLeftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
			
			rewardListRightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
			
			rewardListRightArrow.setOnClickListener(this);
		
			
		}
		
		eventRewardListLayout.removeAllViews();
		
		if(eventRewards != null)
		for(int index = 0;(index < eventRewards.size()) && (index < 4); index++){
			
			addItemToContainer(eventRewards.get(index).getRewardVirtualItem(), index,index);
			
		}
		
		
	}

	/**
	 * Inflates one reward tile and tags its image and info icon with the reward index id so
	 * onClick can find the reward. It then scales the tile and inserts it at position index in the
	 * strip.
	 */
	private void addItemToContainer(StoreVirtualItem vItem, int index,int id){
		LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.general_event_intro_reward_image_container,null);
		ImageView ivReward = (ImageView)item.findViewById(R.id.generalEventRewardImage);
		ImageView ivInfo = (ImageView)item.findViewById(R.id.generalEventRewardInfoIcon);
		
		ivInfo.setTag(id);
		ivInfo.setOnClickListener(this);
		ivReward.setTag(id);
		ivReward.setOnClickListener(this);
		
		
		setImageBitmap(vItem, ivReward);
		ViewFactory factory = ViewFactory.getInstance();
		factory.scaleView(item);
		eventRewardListLayout.addView(item, index);
	
	}

	/**
	 * Dismisses any open reward description and unregisters every reward bitmap; if there is no
	 * list, it returns right after the dismiss.
	 */
	private void releaseStep3Data(){
		
		
		if(eventRewardDetialDesc != null)
			eventRewardDetialDesc.dismiss();
		
		
		if(rewardBitmaps == null)
			return;
		
		
		for(int i=0;i<rewardBitmaps.size();i++){
			TextureManager.getInstance().unRegisterBitmap(rewardBitmaps.get(i));
		}
		rewardBitmaps = null;
		
	
	}
	
	/**
	 * The bitMap argument is replaced at once by the loaded thumbnail, and the result is stored in
	 * maleFishBitmap or femaleFishBitmap by matching view against the two parent image views.
	 */
	private void setImageBitmap(StoreVirtualItem item,Bitmap bitMap,ImageView view,ProgressBar pb,boolean rotate){
		
		bitMap = TextureManager.getInstance().getBitmap(item.getThumbnailPath()+"/thumb.png");
		
		 if(rotate){
		 bitMap =TapFishUtil.rotateBitmap(bitMap);
		 }
		
		if(view == maleFishImageView)
			maleFishBitmap = bitMap;
		else if(view == femaleFishImageView)
			femaleFishBitmap = bitMap;
		
		if(view != null && bitMap != null && !bitMap.isRecycled()){
			view.setImageBitmap(bitMap);
		}
	}
	
	/**
	 * Tries the thumbnail path first, then the item's "default", "1" and "2" images, and stops at
	 * the first one that loads. The result is added to rewardBitmaps so it can be released later.
	 */
	private void setImageBitmap(StoreVirtualItem item,ImageView view){
		
		Bitmap bitmap = TextureManager.getInstance().getBitmap(item.getThumbnailPath()+"/thumb.png");
		
		if(bitmap == null)
			bitmap = TextureManager.getInstance().getBitmap(item,"default");
		
		if(bitmap == null)
			bitmap = 	TextureManager.getInstance().getBitmap(item,"1");
		
			if(bitmap == null)
				bitmap = 	TextureManager.getInstance().getBitmap(item,"2");
		
		if(view != null && bitmap != null && !bitmap.isRecycled()){
			view.setImageBitmap(bitmap);
		}
		
		rewardBitmaps.add(bitmap);
		
	}
	
	/**
	 * Handles the parent-fish download started by downloadAllParentFishAndShowTutorial.
	 */
	private DownloadResourcesListener eventDataDownloadlistner = new DownloadResourcesListener() {
		
		@Override
		public void onDownloadSuccess() {
			TapFishActivity.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					TapFishActivity.getActivity().EnableAllOperations();
					DownloadResourcesDialog.destroy(); // Destroy Downloading
													// Resource Dialog
					// Show Dialog
					
					// If user reached the limit of 50 fishes and has dead fishes in
					// his tank, show notification to user that user reached the limit of 50
					// fishes
					int availableTankSpace = FishGameConstants.MAXIMUM_FISH_COUNT - TankManager.getInstance().getCurrentTank().getFishCount();

					
					Tank currentTank = TankManager.getInstance().getCurrentTank();
					final ArrayList<Fish> deadFishesList = currentTank.getAllDeadFishes();

					// Whether current event fishes are not exist in tank
					boolean isEventExist = EventManager.getInstance().haveFirstEventFish() && EventManager.getInstance().haveSecondEventFish();
					// After this line the flag is true when at least one event fish is missing
					// from the tank, whatever its name suggests.
					isEventExist = !isEventExist;
					
					// The limit dialog appears only when a missing event fish has no room: fewer
					// than 2 free slots, at least one dead fish, and fewer than 2 slots left after
					// removing the dead ones. If MAXIMUM_FISH_COUNT is M, a full tank with M-1
					// dead fish qualifies; otherwise the tutorial is shown.
					if(isEventExist && availableTankSpace < 2 && deadFishesList.size() > 0 && (FishGameConstants.MAXIMUM_FISH_COUNT - deadFishesList.size()) < 2){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Show Pop up to revive the dead fishes
								
								String eventName = EventManager.getInstance().getEventData().getEventName();
								DialogManager.getInstance().show("You have reached the maximum limit of fish in your tank (Max Limit: 50). To play " + eventName + ", either REVIVE your dead fish, then move any 2 fish to your inventory OR FLUSH all your fish to start the Event.", "", "Ok", "", true,false,new DialogNotificationListener() {
									@Override
									public void onOk() {
										DialogManager.getInstance().hide();
										// Opens the revive popup on the first dead fish in the
										// list.
										PopUpManager.getInstance().show(ReviveFishPopup.class,deadFishesList.get(0),true,true);
									}
									
									@Override
									public void onDismiss() {
									}
									
									@Override
									public void onClose() {
									}
									
									@Override
									public void onCancel() {
									}
								});
							}
						});
					}else{
						show();
					}
				}
			});
		}
		
		@Override
		public void onDownloadStart() {
		}
		
		@Override
		public void onDownloadFailure(final String error) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					// A case-insensitive match on this exact message selects the storage dialog,
					// and every way of closing that dialog turns game operations back on.
					if (error != null && error.equalsIgnoreCase("No space left on device")) {
						
						DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false,new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								TapFishActivity.getActivity().EnableAllOperations();
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onDismiss() {
								TapFishActivity.getActivity().EnableAllOperations();
							}
							
							@Override
							public void onCancel() {
								TapFishActivity.getActivity().EnableAllOperations();
							}
							
							@Override
							public void onClose() {
								TapFishActivity.getActivity().EnableAllOperations();
							}
						});
					
						
					} else {
						


						// Any other failure offers a retry that starts the whole download again;
						// closing the prompt any other way turns operations back on.
						DialogNotificationListener connectionListener = new DialogNotificationListener() {
							
							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								downloadAllParentFishAndShowTutorial();
							}
							
							@Override
							public void onDismiss() {
								TapFishActivity.getActivity().EnableAllOperations();
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onClose() {
								TapFishActivity.getActivity().EnableAllOperations();
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onCancel() {
								TapFishActivity.getActivity().EnableAllOperations();
								DialogManager.getInstance().hide();
							}
						};
						
						
						// Hides the download progress dialog before the retry prompt appears.
						DownloadResourcesDialog.getInstance(true).hide();
						
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"),GapiConfig.getInstance().getMsgById("retry"),GapiConfig.getInstance().getMsgById("cancel"), true, true,connectionListener);

					}
				}
			});
		}
	};
	
	
	/**
	 * Starts the chain by downloading the event parent fish; the listener calls show() once the
	 * download succeeds and the tank checks allow it.
	 */
	public void downloadAllParentFishAndShowTutorial(){
		
		EventManager.getInstance().downloadEventOneParentFish(eventDataDownloadlistner);
	}
}
