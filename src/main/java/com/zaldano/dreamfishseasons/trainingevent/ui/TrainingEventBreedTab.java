/*
 * Builds and refreshes the breeding tab of the training event screen from the tank records held by
 * the breed manager. The constructor looks up the shared views and reads the tutorial state. A
 * finished tutorial gets four tank panels, each redrawn by populateTank from its record's status.
 * Otherwise a single tutorial tank is stepped through by populateTutorialTank. The fish wish bar
 * is drawn from a stored progress value by updateProgressBar, which also redraws every tank,
 * because each tank's breed button depends on that value. Bitmaps fetched here are cached in two
 * maps until clearBitmapHashMaps unregisters them.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MaskedView;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconAdapter;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.trainingevent.BreedTankTimer;
import com.zaldano.dreamfishseasons.trainingevent.ITextViewTimerListener;
import com.zaldano.dreamfishseasons.trainingevent.TextViewTimer;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventBreedManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Handles all things that are associated with the TFTrainingEventManiScreen Activity 
 *
 */
public class TrainingEventBreedTab {

	/**
	 * Supplies the tank records, the main screen and tank resets; when it is null at construction,
	 * only bitmapsHashMap is created and the other fields stay null.
	 */
	private TFTrainingEventBreedManager handler = null;
	
	/**
	 * Holds the four tank panels only after the tutorial is complete; during the tutorial it stays
	 * empty, so loops over it do nothing.
	 */
	private ArrayList<TrainingEventTank> tanksUIs = null;
	
	/**
	 * Filled slot by slot by populateTanks with each tank's breed and background buttons, in tank
	 * order, so enableBreedButtons and disableBreedButtons can switch them all together.
	 */
	private Button[] breedButtons = null;
	private Button[] backgroundButtons = null;
	
	/**
	 * The single tank panel used while the tutorial is running; it is not used once the four tanks
	 * are built.
	 */
	private TrainingEventTank tutorialTanksUI = null;
	
	/**
	 * String-keyed bitmaps, such as the "egg" image loaded through
	 * TapFishUtil.getLocalCashedbitmap, kept so repeated redraws reuse one bitmap.
	 */
	private HashMap<String, Bitmap> bitmapsHashMap=null;
	/**
	 * Parent fish icons keyed by store item, filled by the download callback in setBitmap and read
	 * back on later redraws.
	 */
	private HashMap<StoreVirtualItem, Bitmap> bitmaps=null;
	
	private TextView breedTabNotificationText =null;
	private TextView homeTabNotificationText =null;
	private TextView trainTabNotificationText=null;
	
	private Button mainScreenHelpButton=null;
	private RelativeLayout mainScreenTutorialStepsLayout=null;
	private TextView mainScreenTutorialStepsText=null;
	
	private Button trainingEventMainScreenCloseButton=null;
	
	/**
	 * Plain flag kept for callers through its getter and setter; nothing else in this class reads
	 * it.
	 */
	private boolean breedingTankClicked=false;
		
	private  MaskedView fishWishFiller= null;
	
	private  ImageView fishWishTopFish= null;
	/**
	 * Static, so it is shared by every instance; once any tab has moved the tutorial to step six,
	 * later calls to updateToTutorialStepSix do nothing.
	 */
	public static boolean stepUpdatedToSix=false;
	
	private  RelativeLayout fishWishLayout=null;
	private TextView totalWishText =null;
	private TextView fishWishText =null;
	
	/**
	 * The constructor is responsible for dynamically make the tanks user interface. 
	 * according to tutorial step made just 1 tank or made 4 tanks according to tutorial complete.
	 * initialize all textviews and buttons and other controls which will greatly used
	 * 
	 * @param handlerObj
	 * 
	 */
	public TrainingEventBreedTab(TFTrainingEventBreedManager handlerObj,View v) {
		
		handler = handlerObj;
		// Created before the null check, so clearBitmapHashMaps and the egg lookups have a map
		// even when the views were not set up.
		bitmapsHashMap=new HashMap<String, Bitmap>();
		// Views are looked up and tanks built only when both the manager and the root view are
		// given; the root view must be a ViewGroup for the cast below.
		if (handler != null && v!=null) {
			
			tanksUIs = new ArrayList<TrainingEventTank>();
			breedButtons=new Button[4];
			backgroundButtons=new Button[4];
			bitmaps = new HashMap<StoreVirtualItem, Bitmap>();
			
			ViewGroup view= (ViewGroup) v;
                 
                   mainScreenHelpButton=(Button)view.findViewById(R.id.trainingEventHelpButton);
                   trainingEventMainScreenCloseButton=(Button)view.findViewById(R.id.trainingEventMainCloseButton);
                   
                   //main screen tutorial step views
                   mainScreenTutorialStepsLayout=(RelativeLayout)view.findViewById(R.id.trainingEventTutorialLayout);
                   mainScreenTutorialStepsText=(TextView)view.findViewById(R.id.trainingEventTutorial);
                   new GameUIManager().setTypeFace(mainScreenTutorialStepsText);
                   mainScreenTutorialStepsText=(TextView)view.findViewById(R.id.trainingEventTutorialInfo);
                   new GameUIManager().setTypeFace(mainScreenTutorialStepsText);
                   
            	   breedTabNotificationText =(TextView)view.findViewById(R.id.trainingEventBreedNotificationText);
            	   homeTabNotificationText =(TextView)view.findViewById(R.id.trainingEventHomeNotificationTextView);
            	   trainTabNotificationText =(TextView)view.findViewById(R.id.trainingEventTrainNotificationText);
            	 
            	   
            	   fishWishFiller = (MaskedView)view.findViewById(R.id.fishWishFiller);
            	   fishWishTopFish = (ImageView)view.findViewById(R.id.fishWishTopFish);
            	   fishWishLayout = (RelativeLayout)view.findViewById(R.id.fishWishLayout);
            	   
            	   totalWishText = (TextView)view.findViewById(R.id.totalWishText);
            	   fishWishText = (TextView)view.findViewById(R.id.fishWishText);
            	   fishWishText.setText(TFTrainingEventHandler.getInstance().getFishWishText());
            	   new GameUIManager().setTypeFace(fishWishText);
            	   new GameUIManager().setTypeFace(totalWishText);
            	   
            	   int tutorialStep = TFTrainingEventHandler.getInstance().getTutotialState();
            	   // 13 means the tutorial is complete
                 if (tutorialStep == 13) {
                	 createFourTanks(view);
                	 // The main event handler gets the four panels only in the finished-tutorial
                	 // case; the tutorial tank is not registered there.
                	 TFTrainingEventHandler.getInstance().setTankUI(tanksUIs);
                 }
                 else {
                     createTutorialTank(view,tutorialStep);                        
                 } 

                // This block runs after the tanks are built on purpose: updateProgressBar redraws
                // every entry of tanksUIs when the progress is zero or full, so the panels must
                // already exist.
                if (TFTrainingEventHandler.getInstance().isWishListActive()) 
                {
                	 TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
                     int fishListProgressvalue = prefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
                	
                     // A full bar hides the prompt text; any other value, including zero, keeps it
                     // visible.
                     if (fishListProgressvalue == TFTrainingEventHandler.getInstance().maxFishWishListBar()) {
   				  		fishWishText.setVisibility(View.INVISIBLE);
   				  } else {
   				  		fishWishText.setVisibility(View.VISIBLE);
   				  } 
                
                	updateProgressBar(fishListProgressvalue);
                	fishWishLayout.setVisibility(View.VISIBLE);
                } else {
                	fishWishLayout.setVisibility(View.INVISIBLE);
                }	
                
		}
	}
	
	/**
	 * Sets up the tutorial layout: the help button and breed badge are hidden, the step panel is
	 * shown, and the first tank record from the manager is bound to one tutorial panel.
	 */
	private void createTutorialTank(ViewGroup view,int tutorialStep) {
		if(mainScreenHelpButton !=null){
			mainScreenHelpButton.setVisibility(View.INVISIBLE);	
		}
		if( mainScreenTutorialStepsLayout !=null){
			mainScreenTutorialStepsLayout.setVisibility(View.VISIBLE);
		}	
		if(breedTabNotificationText!=null){			
			breedTabNotificationText.setVisibility(View.INVISIBLE);
		}
		 // The tutorial panel is built from its own layout and given the current step.
		 tutorialTanksUI = new TrainingEventTank(this,
				view.findViewById(R.id.trainingEventContainerTutorialBreedLayout),tutorialStep);

		// Only the first record is used; the manager's list must hold at least one entry.
		TFTrainingEventBreedingTank tankDB = handler.getEventTanksDB().get(0);
		 if (tankDB != null) {
			 // A breed time of zero makes getTankTitleText return "10 Second Tank", which matches
			 // the ten second countdown used in step five.
			 tankDB.setTankBreedTimeInMins(0);
			 tutorialTanksUI.registerTankDB(tankDB);             
	           // populate tank
	           populateTutorialTank(tutorialTanksUI);//single tutorial tank
             }


}

	

	/**
	 * Updates the tutorial tank's user interface for the current tutorial step.
	 * 
	 * @param tankUI
	 */
	  public void populateTutorialTank(TrainingEventTank tankUI) {
	      
		  
	        // Reads the record and the step first, then bails out when there is no record, leaving
	        // the panel as it was.
	        TFTrainingEventBreedingTank breedDB = tankUI.getTankDB();
	        int tutorialStep = TFTrainingEventHandler.getInstance().getTutotialState();
	            
	        if ((breedDB == null) || (tankUI == null)) 
	        return;
	                
			// The bred fish comes from the record's third fish id; it may be null, and steps five
			// and six check it before use.
			StoreVirtualItem breedItem = TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(breedDB.getFish3Id()));
			
	       TextView fishNameText = tankUI.getFishNameText();
	       TextView remainingHatchTimeText = tankUI.getRemainingHatchTimeText();
	       ImageView parentRightImage= tankUI.getParentRightImage();
	       ImageView parentLeftImage= tankUI.getParentLeftImage();
	       ImageView eggImage= tankUI.getEggImage();
	       ImageView childFishImage=tankUI.getChildFishImage();
	       ImageView starImage = tankUI.getTankStarImage();
	       TextView tutorialInfoText= tankUI.getTutorialInfoText();
	        Button tutorialBreedButton = tankUI.getTutorialBreedButton();
	        Button tutorialNextButton = tankUI.getTutorialNextButton();
	        TextView tutorialText = tankUI.getTutorialText(); 
	        
	        // The breed tab badge shows "1" only from step six on; earlier steps leave it as
	        // createTutorialTank set it.
	        if (breedTabNotificationText != null && tutorialStep > 5) {
	        	breedTabNotificationText.setVisibility(View.VISIBLE);
	        	breedTabNotificationText.setText("1");
	        }
	        setHomeAndTrainNotificationInvisible();
	        
	        if(mainScreenTutorialStepsText !=null){
	       	    // Shows progress such as "Step: 4/11" for step four.
	       	    mainScreenTutorialStepsText.setText("Step: "+ tutorialStep + "/" + "11");
	        }	        	        
	        remainingHatchTimeText.setText(getTankTitleText(breedDB.getTankBreedTimeInMins()));
	        // Every tank view is hidden first, so each step below only turns on what it needs; a
	        // step outside three to six leaves just the title showing.
	        eggImage.setVisibility(View.GONE);
	        childFishImage.setVisibility(View.GONE);          
	        parentLeftImage.setVisibility(View.GONE);
	        parentRightImage.setVisibility(View.GONE);
	        remainingHatchTimeText.setVisibility(View.VISIBLE);	        
	        starImage.setVisibility(View.GONE);
	        tutorialInfoText.setVisibility(View.GONE);
	        tutorialBreedButton.setVisibility(View.INVISIBLE);
	        fishNameText.setVisibility(View.GONE);
	        tutorialNextButton.setVisibility(View.GONE);
	        
	       
	        // Step three shows both parents and a next button; step four shows the parents and an
	        // enabled "Breed" button whose tag is the lowercase "breed".
	        if (tutorialStep == 3) {
	        	
	        	tutorialNextButton.setVisibility(View.VISIBLE);
	        	tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_3"));
	        	showParents(tankUI);
	        	
	        }
	        
	        else if(tutorialStep == 4) {
	        	
	        	tutorialBreedButton.setVisibility(View.VISIBLE);
	        	tutorialBreedButton.setTag("Breed".toLowerCase());
	        	tutorialBreedButton.setText("Breed");	              
	        	tutorialBreedButton.setEnabled(true);
	           
        		
                tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_4"));
	        	showParents(tankUI);
	        } 
	        
	        else if(tutorialStep == 5) {
	            
	        	
	            // Step five needs a bred fish and two non-zero parent ids; if any is missing it
	            // returns with the tank views hidden and only the title and the step five message
	            // shown.
	            tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_5"));
		        	
		                if ((breedItem == null) || (breedDB.getFish1Id()==0) || (breedDB.getFish2Id()==0) ) 
		                	return;
		                
		                // The parent images are cleared so the egg stage does not show the
		                // parents' icons.
		                parentLeftImage.setImageBitmap(null);
		       	        parentRightImage.setImageBitmap(null);

		                int timer = 10; //second
		      
		                // Seconds passed since the record's breed time. For example, 4 seconds
		                // passed means the countdown below starts at 10 - 4 = 6; 10 or more skips
		                // the countdown and goes straight to step six.
		                long remainingTimeToBreed = GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime();
		                
		                if( (int)remainingTimeToBreed < timer) {
		                	
		                	
		                	 // The countdown writes into the hatch time text and calls back at its
		                	 // start and end.
		                	 new TextViewTimer(remainingHatchTimeText, timer - (int) remainingTimeToBreed, new ITextViewTimerListener() {

		           			  // At the start, the main screen's UI is switched off through
		           			  // actionOnUI(false), then the egg appears and the fish name is
		           			  // shown, or "? ? ?" when the record says the name should stay
		           			  // hidden.
		           			  public void onStart() {
		           				  
		           				  	
		           				  	if(handler!=null && handler.getTrainingEventMainScreen()!=null){
		           				  	handler.getTrainingEventMainScreen().actionOnUI(false);}
		           				 
		           				 
		           	   	            remainingHatchTimeText.setVisibility(View.VISIBLE);
		           	   	            eggImage.setVisibility(View.VISIBLE);
		           	   	            eggImage.setImageBitmap(TapFishUtil.getLocalCashedbitmap(bitmapsHashMap, "egg"));
		           	   	            
		           	   	            fishNameText.setTextColor(Color.WHITE);	           	   	           
		           	   	            if (breedDB.showFishName()) {
		           	   	            
		           	   	                  if (fishNameText != null) {
		           	   	                	 StoreVirtualItem fish3 = TapFishUtil.getBreededVirtualItem(Short.valueOf(breedDB.getFish3Id()));
		           	   	                	 fishNameText.setText(fish3.getName());
		           	   	                	     
		           	   	                  }
		           	   	            }
		           	   	            
		           	   	            else {
		           	   	                  if (fishNameText != null) {
		           	   	                       fishNameText.setText("? ? ?");
		           	   	                  }
		           	   	            }
		           	   	           
		           	   	            fishNameText.setVisibility(View.VISIBLE);
		           	   	  
		           			  }

		           			  // At the end, the tank moves to step six and the main screen's UI is
		           			  // switched back on, so actions stay blocked only while the countdown
		           			  // runs.
		           			  public void onFinish(TextView textView) {

		           				  tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_6"));
		           				  updateToTutorialStepSix(tankUI,breedItem);
		           				 if(handler!=null && handler.getTrainingEventMainScreen()!=null){
		           					handler.getTrainingEventMainScreen().actionOnUI(true);
		           				 }
		           				 

		           			  }
		           			 }).start();
		                }
		                
		                else{
		                	
		                	// The same path as the end of the countdown, taken when the ten
		                	// seconds have already passed, for example when the tab is reopened.
		                	tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_6"));
		                	updateToTutorialStepSix(tankUI,breedItem); 
		                }
		                
		            

	        }
	        
	        else if(tutorialStep == 6) {
	            		        	
	                // Step six redraws the finished state directly: the child fish with its name,
	                // a star and info text when the fish is trainable, and a "Move To Tank" button
	                // tagged "move to tank".
	                tutorialText.setText(GapiConfig.getInstance().getMsgById("training_event_breed_message_6"));
	                
	                if ((breedItem == null))
	                	return;	               

	                if(TapFishUtil.isTrainable(breedItem))
	                {
	                starImage.setVisibility(View.VISIBLE);
	                tutorialInfoText.setVisibility(View.VISIBLE);
	                 }
	                
	                childFishImage.setImageBitmap(null);
	                eggImage.setVisibility(View.GONE);
	                childFishImage.setVisibility(View.VISIBLE);
	                remainingHatchTimeText.setVisibility(View.GONE);
	                showFishImage(breedItem, childFishImage);
	                fishNameText.setText("" + breedItem.getName());
	                fishNameText.setVisibility(View.VISIBLE);
	                tutorialBreedButton.setVisibility(View.VISIBLE);
	                tutorialBreedButton.setTag("Move To Tank".toLowerCase());
	                tutorialBreedButton.setText("Move To Tank");
	                tutorialBreedButton.setEnabled(true);
	            
	        } 
	      
	    }
	  
	  /**
	   * this method is used in tutorial condition
	   * as soon as tutorial is completed and breeded is about to be complete
	   * this method is invoked for update User interface
	   * @param tank
	   * @param breedItem
	   */
	  private void updateToTutorialStepSix(TrainingEventTank tank ,StoreVirtualItem breedItem)
	  {
		  // Runs its body once for the whole process because the flag is static; the hatch title
		  // and egg are replaced by the child fish, the badge shows "1", and the button becomes
		  // "Move To Tank".
		  if(stepUpdatedToSix==false)
		  {
			  stepUpdatedToSix=true;
			  
			  	 if(breedTabNotificationText!=null)
	              {
                 breedTabNotificationText.setVisibility(View.VISIBLE);
                 breedTabNotificationText.setText("1");
              }

                 if(mainScreenTutorialStepsText !=null){
	       	        mainScreenTutorialStepsText.setText("Step: 6/11");
	             }
              tank.getRemainingHatchTimeText().setVisibility(View.GONE);
              tank.getTankStarImage().setVisibility(View.VISIBLE);
              tank.getTutorialInfoText().setVisibility(View.VISIBLE);

              tank.getEggImage().setImageBitmap(null);
              tank.getEggImage().setVisibility(View.GONE);

              tank.getChildFishImage().setVisibility(View.VISIBLE);  

              showFishImage(breedItem, tank.getChildFishImage());
             
              tank.getTutorialBreedButton().setVisibility(View.VISIBLE);
              tank.getTutorialBreedButton().setTag("Move To Tank".toLowerCase());
              tank.getTutorialBreedButton().setText("Move To Tank");
              tank.getTutorialBreedButton().setEnabled(true);
              
              tank.getFishNameText().setText("" + breedItem.getName()); 
                    
			  // Saves step six through the handler, so a later populateTutorialTank call takes the
			  // step six branch instead of replaying the countdown.
			  TFTrainingEventHandler.getInstance().setTutotialStateWithDB(6);
		  }
		  
		   
	  }
	  
	  /**
	   * Shows the help button, hides the tutorial step panel, and builds one panel per tank
	   * layout, four in all.
	   */
	  private void createFourTanks(ViewGroup view)
	  {
		  if(mainScreenHelpButton !=null){
				mainScreenHelpButton.setVisibility(View.VISIBLE);	

		  }
		  
		  if( mainScreenTutorialStepsLayout !=null){
			  mainScreenTutorialStepsLayout.setVisibility(View.INVISIBLE);
			}
			
		  // Panel order matters: populateTanks pairs panel i with record i from the manager, so
		  // the manager must supply at least four records.
		  tanksUIs.add(new TrainingEventTank(this,view.findViewById(R.id.trainingevent_breed_tank1_layout)));
		  tanksUIs.add(new TrainingEventTank(this,view.findViewById(R.id.trainingevent_breed_tank2_layout)));
		  tanksUIs.add(new TrainingEventTank(this,view.findViewById(R.id.trainingevent_breed_tank3_layout)));
		  tanksUIs.add(new TrainingEventTank(this,view.findViewById(R.id.trainingevent_breed_tank4_layout)));

		  // The breed badge is refreshed before the tanks are drawn; ready tanks refresh it again
		  // from populateTank.
		  handler.getTrainingEventMainScreen().updateBreedNotificationText();
		  	
          // The panels are drawn only after all four have been added to tanksUIs.
          populateTanks();
	  }

	
	/**
	 * Turns the main screen's close button back on; it does nothing if the button was not found.
	 */
	public void enableTrainingEventMainScreenCloseButton(){
		
		if(trainingEventMainScreenCloseButton !=null){
			trainingEventMainScreenCloseButton.setEnabled(true);
			trainingEventMainScreenCloseButton.setClickable(true);
		}
	}	
	
/**
 * Blocks the main screen's close button both by enabled state and clickability.
 */
public void disablTrainingEventMainScreenCloseButton(){
		
	trainingEventMainScreenCloseButton.setEnabled(false);
	trainingEventMainScreenCloseButton.setClickable(false);
	}	

/**
 * Draws the fish wish bar for a progress value between zero and the handler's maximum, showing it
 * as text such as "3/10".
 */
public void updateProgressBar(int value)
{	
    // Nothing is drawn when the filler view was not found in the layout.
    if(fishWishFiller != null){

	totalWishText.setText(String.valueOf(value) + "/" + String.valueOf(TFTrainingEventHandler.getInstance().maxFishWishListBar()));	
	
	  
		// At zero or at the maximum, every tank is redrawn, since populateTank swaps the normal
		// breed button for the glowing one when progress equals the maximum.
		if((value == TFTrainingEventHandler.getInstance().maxFishWishListBar()) || (value == 0)){
				  for(int i = 0; i < tanksUIs.size(); i++)
				  {
					rePopulateTank(tanksUIs.get(i));
				  }
			
				 // At zero the plain fish image and the prompt text come back and the filler is
				 // emptied, then the method returns before the full-bar animation.
				 if(value == 0){
					 
					 fishWishText.setVisibility(View.VISIBLE);					
					fishWishTopFish.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("fish_wish_fish")));
					fishWishFiller.updateMultiplier(value);
					return ;
				}

				// A full bar hides the prompt and starts the glowing fish animation, with each
				// frame held for 500 ms.
				fishWishText.setVisibility(View.INVISIBLE);
				startAnimation(fishWishTopFish, 500);
				// Scales the value onto 0 to 15 fill steps, rounding up: with a maximum of 10 and
				// a value of 10, the result is ceil(1.5 * 10) = 15.
				int fillSteps = (int) Math.ceil((15f/(float) TFTrainingEventHandler.getInstance().maxFishWishListBar()) * (float) value);
				fishWishFiller.updateMultiplier(fillSteps);	
		}	
		  
		else{
			// Between zero and the maximum, the plain fish is shown and the filler is scaled the
			// same way: a maximum of 10 and a value of 3 give ceil(1.5 * 3) = 5 steps.
			fishWishTopFish.setVisibility(View.VISIBLE);
			fishWishTopFish.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("fish_wish_fish")));
			 int fillSteps = (int) Math.ceil((15f/(float) TFTrainingEventHandler.getInstance().maxFishWishListBar()) * (float) value);
			 fishWishFiller.updateMultiplier(fillSteps);
		}
     }	  
}
  
  /**
   * Loops between the plain and the glowing fish images on the view's background, each shown for
   * the given milliseconds; a null view is ignored.
   */
  private void startAnimation(ImageView view,int time){
	  
	  if(view != null){
		  
		  AnimationDrawable animation = new AnimationDrawable();
		  animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap("fish_wish_fish")), time);
		  animation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap("fish_wish_glow_fish")), time);

		  // Not one-shot, so the two frames repeat until the background is replaced, for example
		  // by the plain fish when progress goes back to zero.
		  animation.setOneShot(false);
		  view.setBackgroundDrawable(animation);
		  animation.start(); 
	  }
  }
		
   /**
    * Binds each panel to the record at the same index, draws it, and records its breed and
    * background buttons for the enable and disable helpers.
    */
   private void populateTanks() {
	   
        
        // When the manager returns no list, the panels stay unbound and undrawn and the button
        // arrays stay empty.
        ArrayList<TFTrainingEventBreedingTank> tanksDBs = handler.getEventTanksDB();
	   
        if (tanksDBs != null) {           

                for (int i = 0; i < tanksUIs.size(); i++) {
               
                    tanksUIs.get(i).registerTankDB(tanksDBs.get(i));
                   
                    // populate tank
                    populateTank(tanksUIs.get(i), tanksDBs.get(i));
                    
                    breedButtons[i]=tanksUIs.get(i).getBreedButton();
                    backgroundButtons[i]=tanksUIs.get(i).getTankBackgroundButton();    
                    
                }
                
        } 
   }
   
   /**
    * Redraws a panel from the record it was bound to; panels with no bound record, such as those
    * never populated, are skipped.
    */
   public void rePopulateTank(TrainingEventTank tankUI) {
		   
	   if(handler !=null && tankUI.getTankDB() !=null){
		   populateTank(tankUI,tankUI.getTankDB());
	   }
   }
   	
   /**
    * Updates the tank user interface according to the tank status:
    * breed : if tank status is 701
    * speed up / move to tank : if tank status is 704, depending on whether the egg has hatched
    * move to tank : if tank status is 705
    * the tank is reset when its breeded fish is missing
    * @param tankUI
    * @param breedDB
    */
  private void populateTank(TrainingEventTank tankUI, TFTrainingEventBreedingTank breedDB) { 
	          
	        // Draws one tank from its record's status; a null record or panel leaves the views
	        // unchanged.
	        if ((breedDB == null) || (tankUI == null)) 
	            return;
	                            
	        // Breed time converted from minutes to seconds, the unit used with the current time
	        // and the record's breed time below.
	        long timeBetweenBreed = breedDB.getTankBreedTimeInMins() * 60;
	        int tankStatus=breedDB.getAviaryStatus();
	        
	        StoreVirtualItem breedItem=TapFishUtil.getBreededVirtualItem(TapFishUtil.parseShort(breedDB.getFish3Id()));
	        TextView fishNameText = tankUI.getFishNameText();
	        TextView remainingHatchTimeText = tankUI.getRemainingHatchTimeText();
	        ImageView parentRightImage= tankUI.getParentRightImage();
	        ImageView parentLeftImage= tankUI.getParentLeftImage();
	        ImageView eggImage= tankUI.getEggImage();
	        ImageView childFishImage= tankUI.getChildFishImage();
	        ImageView saleSpeedUpImage= tankUI.getSaleSpeedUpImage();	        
	        Button breedTankButton=tankUI.getTankBackgroundButton();
	        Button breedButton=tankUI.getBreedButton();
	        Button fishWishIncrementSign=tankUI.getFishWishIncrementSign();
	        Button fishGlowbreedButton=tankUI.getFishGlowBreedButton();
	        TrainingEventTank.BreedClickListener breedClickListener = tankUI.getBreedClickListener();

	        
              // Remaining seconds, worked out as breed time minus elapsed time. For example, a 5
              // minute tank bred 120 seconds ago has 300 - 120 = 180 left; it becomes zero or
              // negative once the time has passed.
              long remainingTimeToBreed = GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime();
              remainingTimeToBreed = timeBetweenBreed - remainingTimeToBreed ;
              remainingHatchTimeText.setText(getTankTitleText(breedDB.getTankBreedTimeInMins()));
	        remainingHatchTimeText.setVisibility(View.VISIBLE);
	        
	        // The glowing button is hidden and the normal breed button is shown with the tank's
	        // click listener; the 701 branch may swap them again when the wish bar is full.
	        if(fishGlowbreedButton != null){
	        	fishGlowbreedButton.setVisibility(View.INVISIBLE);	
	        }
	        breedButton.setOnClickListener(breedClickListener);
	        breedButton.setVisibility(View.VISIBLE);
	        
	        // The tank background is made unclickable here and is made clickable again only by the
	        // three status branches.
	        if (breedTankButton != null){
	            breedTankButton.setClickable(false);
	        }
	        
	        //first make every view invisible 
	        saleSpeedUpImage.setVisibility(View.GONE);
	        eggImage.setVisibility(View.GONE);
	        
	        if (childFishImage != null) {
	        	childFishImage.setVisibility(View.GONE);	
	        }
	        
	        parentLeftImage.setVisibility(View.GONE);
	        parentRightImage.setVisibility(View.GONE);
	        fishNameText.setVisibility(View.GONE);
	        		
	        tankUI.getTankStarImage().setVisibility(View.GONE);	      
	        tankUI.getCurrencyImage().setVisibility(View.INVISIBLE);
	        tankUI.getCurrencyDefaultText().setVisibility(View.GONE);
	        tankUI.getCurrencySaleText().setVisibility(View.GONE);	        
	        tankUI.getStrikeoutInclude().setVisibility(View.GONE);
	        
	        if(fishWishIncrementSign != null){
	        	fishWishIncrementSign.setVisibility(View.GONE);
	        }
	       
	        // Tank ready to breed: timers for this record are cleared, the button becomes "Breed",
	        // and the breed cost and parents are shown.
	        if (tankStatus == 701) {
	            
	            TFTrainingEventHandler.getInstance().clearTimers(breedDB);	            
	    
	            breedButton.setTag("Breed".toLowerCase());
                breedButton.setText("Breed");
                
                // With the wish list on, a progress below the maximum shows the increment sign on
                // the tank, and a full bar moves the click listener onto the glowing button.
                if(TFTrainingEventHandler.getInstance().isWishListActive())
                {
                TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();

                int fishListProgressvalue = prefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
                
                	if(fishListProgressvalue < TFTrainingEventHandler.getInstance().maxFishWishListBar()){
        	           
        	    				breedButton.setText(breedButton.getText()); 
        	    				if (fishWishIncrementSign != null) {fishWishIncrementSign.setVisibility(View.VISIBLE);}                                  	    			
        				} 
        	
                	else if(fishListProgressvalue == TFTrainingEventHandler.getInstance().maxFishWishListBar()){
                		
                		fishGlowbreedButton.setVisibility(View.VISIBLE);
        	    		fishGlowbreedButton.setTag("Breed".toLowerCase());
        	    		fishGlowbreedButton.setOnClickListener(breedClickListener);   
        	    		
        	    				 // The normal button loses its listener and is hidden, so only the
        	    				 // glowing button reacts while the bar is full.
        	    				 breedButton.setOnClickListener(null);
        	    			breedButton.setVisibility(View.INVISIBLE);
                	}
                	
                	else{
                		// Reached only when the stored progress is above the maximum; the normal
                		// button is kept.
                		breedButton.setVisibility(View.VISIBLE);
        	    		fishGlowbreedButton.setVisibility(View.INVISIBLE);
                	}
                
                       }
                
		    
		    breedButton.setClickable(true);
	            	            	            
	                if (breedTankButton != null) { 
	                	breedTankButton.setClickable(true); 
	                	breedTankButton.setTag("Breed".toLowerCase());	    		
	                }
	                // The cost views are filled from the record's initial breed cost, type and
	                // sale price.
	                setBreedButton(tankUI);
	                showParents(tankUI);
	    
	        }
	        
	        else if (tankStatus==704){
	        	
	                 // Breeding in progress or finished: a record whose bred fish cannot be found
	                 // is reset by the manager and nothing more is drawn.
	                 if(breedItem==null){
	                	 handler.resetTank(breedDB, tankUI);
	                	 return;
	                 }
	                 
	                 // Both parent ids must be non-zero; otherwise only the fish name view is
	                 // shown, with whatever text it already held.
	                 if((breedDB.getFish1Id()!=0) && (breedDB.getFish2Id()!=0))
	                 {

	                 // Old timers for this record are cleared and a new countdown starts from the
	                 // remaining seconds, stored in the handler's timer map under the record's
	                 // object id.
	                 if(TFTrainingEventHandler.getInstance()!=null &&  TFTrainingEventHandler.getInstance().getTimedScheduler()!=null){
	       	        	 	                	     	                
	       	        	TFTrainingEventHandler.getInstance().clearTimers(breedDB);	 	
	       			    BreedTankTimer tankTimer = new BreedTankTimer(1L, (int) remainingTimeToBreed, GameTimeUtil.getInstance().getCurrentTime(), remainingHatchTimeText,breedDB);
	   	                
	       			   TFTrainingEventHandler.getInstance().getTimedScheduler().addTimedEvent(tankTimer);
	   	                TFTrainingEventHandler.getInstance().getTimerEvents().put(String.valueOf(breedDB.getObjId()), tankTimer);
	                 }


			 // The hatch notification is scheduled with the same remaining seconds as the
			 // countdown.
			 TFNotificationManager.getInstance().scheduleTrainingEventBreedingTankNotification(breedDB, remainingTimeToBreed);
	                 
	                 	breedButton.setVisibility(View.VISIBLE);
		                fishGlowbreedButton.setVisibility(View.INVISIBLE);

		           	        parentLeftImage.setImageBitmap(null);
		           	        parentRightImage.setImageBitmap(null);		           	        
  					
		           	        fishNameText.setTextColor(Color.WHITE);
	 
	                          // Still hatching while fewer seconds have passed than the breed
	                          // time: the egg, the remaining time and a "Speed Up" button with its
	                          // cost are shown.
	                          if (GameTimeUtil.getInstance().getCurrentTime() - breedDB.getTime() < timeBetweenBreed)
	                          {
	                        	  
	                        	 
	                        	  remainingHatchTimeText.setVisibility(View.VISIBLE);
	                        	  // Remaining seconds are shown in hours, minutes and seconds; 180
	                        	  // seconds is shown through
	                        	  // TapFishUtil.formatTimeIntoHHMMSSForBreedSeconds.
	                        	  remainingHatchTimeText.setText("" + TapFishUtil.formatTimeIntoHHMMSSForBreedSeconds(remainingTimeToBreed));	                        	 
	                        	                             
	    	                    if (childFishImage != null) {
	    	                            childFishImage.setVisibility(View.GONE);
	    	                    }
		                          
	    	                    eggImage.setVisibility(View.VISIBLE);
	    	                    eggImage.setImageBitmap(TapFishUtil.getLocalCashedbitmap(bitmapsHashMap, "egg"));	                            
		                        
		                            breedButton.setTag("Speed Up".toLowerCase());
		                            breedButton.setText("Speed Up");
		                            
		                            
		                            // As in the breed branch, a wish bar below the maximum shows
		                            // the increment sign on the speed up button.
		                            if(TFTrainingEventHandler.getInstance().isWishListActive())
		                          {
		                          TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();

		                          int fishListProgressvalue = prefs.getInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
		                          
		                          	if(fishListProgressvalue < TFTrainingEventHandler.getInstance().maxFishWishListBar()){
		          	           
		          	    				breedButton.setText(breedButton.getText()); 
		          	    				fishWishIncrementSign.setVisibility(View.VISIBLE);                               	    			
		          				}
		          
		                          	
		                          }
		        		    
		        		    breedButton.setClickable(true);
		         
		        		    if (breedTankButton != null) {
		        		            breedTankButton.setClickable(true);
		        			     breedTankButton.setTag("Speed Up".toLowerCase());
		        		    }
		        		    
		        		    // The cost views switch to the record's speed up cost, type and sale
		        		    // price.
		        		    setSpeedUpButton(tankUI);
		                            // The fish name is shown only when the record allows it;
		                            // otherwise "? ? ?" is shown.
		                            if (breedDB.showFishName()) {
		        	                   
		    	                         if (fishNameText != null) {
		    	                        	 
		    	                        	 StoreVirtualItem fish3 = TapFishUtil.getBreededVirtualItem(Short.valueOf(breedDB.getFish3Id()));
		    	                           if(fish3!=null){
		    	                        	   
		    	                        	 fishNameText.setText(fish3.getName());
		    	                           }
		    	                         }
	                             }
	                             
	                            else {
	    	                       if (fishNameText != null){
	    	                    	   fishNameText.setText("? ? ?");  
	    	                       }
	                             }


	                          }
	                          
	                          else 
	                          {
	                        	  // Hatched: the countdown text is hidden, the child fish with its
	                        	  // name and a "Move To Tank" button replace the egg, and
	                        	  // trainable fish get a star.
	                        	  remainingHatchTimeText.setVisibility(View.INVISIBLE);

	                        	  if(TapFishUtil.isTrainable(breedItem)){
	                        		  tankUI.getTankStarImage().setVisibility(View.VISIBLE);    
	                        	  }
	                                
	                        	  eggImage.setImageBitmap(null);
	                                eggImage.setVisibility(View.GONE);
                           
	                                childFishImage.setVisibility(View.VISIBLE);                                
	                                showFishImage(breedItem, childFishImage);
	                                

	                                breedButton.setTag("Move To Tank".toLowerCase());
	                                breedButton.setText("Move To Tank");
	                                breedButton.setClickable(true);
	                                
	                            if (breedTankButton != null) {
	                            	breedTankButton.setClickable(true);
	                            	breedTankButton.setTag("Move To Tank".toLowerCase());
	                            }

	                          // The breed badge is refreshed, since this tank is now ready to
	                          // move.
	                          fishNameText.setText("" + breedItem.getName());
	                          //update the breed tab notification now that the fish is ready
	                          handler.getTrainingEventMainScreen().updateBreedNotificationText();
	                     
	                          }
	                 }
		        		    
	                          // The name view is made visible in both the hatching and the hatched
	                          // case.
	                          fishNameText.setVisibility(View.VISIBLE);
		        		     		        		    
			    }
	        
	       else if (tankStatus==705) {
		            
	            // Fish ready to move: timers are cleared and the hatched view is drawn directly,
	            // as in the hatched part of the 704 branch.
	            TFTrainingEventHandler.getInstance().clearTimers(breedDB);
	               remainingHatchTimeText.setVisibility(View.INVISIBLE); 
	                 
		            if (breedItem != null) {
		            	  
		            	 	breedButton.setVisibility(View.VISIBLE);
		            	 	fishGlowbreedButton.setVisibility(View.INVISIBLE);

				        if(TapFishUtil.isTrainable(breedItem)){
		            		
				        	tankUI.getTankStarImage().setVisibility(View.VISIBLE);    
				        }
		                                
		                eggImage.setImageBitmap(null);
		                eggImage.setVisibility(View.GONE);
		           
		                childFishImage.setVisibility(View.VISIBLE);                                
		                showFishImage(breedItem, childFishImage);
		                
		                fishNameText.setText("" + breedItem.getName());
		                fishNameText.setVisibility(View.VISIBLE);

		                breedButton.setTag("Move To Tank".toLowerCase());
		                breedButton.setText("Move To Tank");
		                breedButton.setClickable(true);
		                
		                if (breedTankButton != null) {
		                	breedTankButton.setClickable(true);
		                	breedTankButton.setTag("Move To Tank".toLowerCase());
		                }

		                handler.getTrainingEventMainScreen().updateBreedNotificationText();


		            }
		            
		            else {
		            	// With no bred fish found, the manager resets the tank, as in the 704
		            	// branch.
		            	handler.resetTank(breedDB, tankUI);

		            }
		         
		        }

    }

  /**
   * Shows the speed up cost on the tank's currency views
   * @param tankUI
   */
  private void setSpeedUpButton(TrainingEventTank tankUI) {

	  // Reads the panel's bound record, so the panel must have been registered with a record
	  // first.
	  TFTrainingEventBreedingTank tankDB = tankUI.getTankDB();
   
      setButtonOperation(tankDB.getSpeedUpCost(),tankDB.getSpeedUpCostType(), tankDB.getSpeedUpCostSale(), tankUI);
  }

  /**
   * Fills the cost views from the bound record's initial breed cost, type and sale price.
   */
  private void setBreedButton(TrainingEventTank tankUI) {
	          
	   TFTrainingEventBreedingTank tankDB = tankUI.getTankDB();
	   
	   setButtonOperation(tankDB.getInitialBreedCost(),tankDB.getInitialBreedCostType(), tankDB.getInitialBreedCostSale(), tankUI);
  }
  
  /**
   * Draws a price on the tank: the coins icon unless the type is "bucks", the default amount, and
   * a struck-out old price beside the sale price when there is a sale.
   */
  private void setButtonOperation(int defaultAmount,String type,int saleAmount,TrainingEventTank tankUI){
	  
	  // With a null type the currency icon keeps its earlier background but is still shown below.
	  if(type !=null){
		  tankUI.getCurrencyImage().setImageBitmap(null);
		  if(type.equals("bucks"))
		  {
			  tankUI.getCurrencyImage().setBackgroundResource(R.drawable.bucks);	             
		  }
		  
		  else
		  {
			  tankUI.getCurrencyImage().setBackgroundResource(R.drawable.coins);
		  }
	
	  }
	  
	  tankUI.getCurrencyImage().setVisibility(View.VISIBLE);
	  tankUI.getCurrencyDefaultText().setVisibility(View.VISIBLE);	  
	  tankUI.getCurrencyDefaultText().setText(String.valueOf(defaultAmount));
	 
	  // A sale price above zero hides the plain amount and shows the default amount struck out
	  // next to the sale amount.
	  if(saleAmount >0){
		  tankUI.getSaleSpeedUpImage().setVisibility(View.VISIBLE);
		  tankUI.getCurrencySaleText().setVisibility(View.VISIBLE);
		  tankUI.getStrikeoutInclude().setVisibility(View.VISIBLE);
		  tankUI.getCurrencyDefaultText().setVisibility(View.GONE);
		  
		  tankUI.getCurrencyStrikeoutText().setText(String.valueOf(defaultAmount));
		  tankUI.getCurrencyStrikeoutText().setTextColor(Color.WHITE);
		  // The strike line is two spaces for sale prices above 99 and three otherwise; for
		  // example, 150 gets two spaces and 45 gets three.
		  tankUI.getCurrencyStrikeoutLine().setText((saleAmount > 99) ? "  " : "   "); 		  
		  tankUI.getCurrencySaleText().setText(String.valueOf(saleAmount));
	  }
	  // Below tutorial state 12 the sale views are hidden again, so only the plain amount stays;
	  // the plain amount text is not made visible again here.
	  if(TFTrainingEventHandler.getInstance().getTutotialState() < 12){
		  tankUI.getSaleSpeedUpImage().setVisibility(View.GONE);
		  tankUI.getCurrencySaleText().setVisibility(View.GONE);
		  tankUI.getStrikeoutInclude().setVisibility(View.GONE);
	  }
  }
  
  /**
   * Loads both parent icons into the left and right images, the left one with the rotate flag set.
   */
  private void showParents(TrainingEventTank tank)
  {
      
      ProgressBar pb = new ProgressBar(BaseActivity.getContext());
      // Only when the tank, its record, both parent items and both image views are present;
      // otherwise the parent images keep their state.
      if (tank != null && tank.getTankDB()!=null && tank.getTankDB().getFish1Item()!=null && tank.getTankDB().getFish2Item()!=null && pb != null && tank.getParentLeftImage() != null && tank.getParentRightImage() != null) {
          
              setBitmap(tank.getTankDB().getFish1Item(), tank.getParentLeftImage(), pb, true);
              setBitmap(tank.getTankDB().getFish2Item(), tank.getParentRightImage(), pb, false);
      }
  }
  
  /**
   * Builds the tank title from the breed time:
   * a 10 second tank below one minute, minutes below one hour,
   * otherwise hours, rounded to two decimals when not whole
   * @param mins
   * @return
   */
  public String getTankTitleText(int mins) {

	  // Builds the tank title from the breed time in minutes.
	  float hours=(float)((float)mins / 60.0);
   // Hours rounded to two decimals: 100 minutes gives 1.6666, which is rounded to 1.67.
   float finalValue=(float)(Math.round(hours*100.0)/100.0);
   String toReturn; 

 // Below one minute, including zero as set for the tutorial tank, the title is "10 Second Tank".
 if(mins < 1)
 {
toReturn="10 Second Tank";

 }


 else if (mins < 60)
 {
// From 1 to 59 minutes, for example 45 gives "45 Minute(s) Tank".
toReturn=mins + " Minute(s) Tank";

 }

 else if(mins % 60 == 0){

// Whole hours use integer division, for example 120 gives "2 Hour(s) Tank".
toReturn=(mins / 60) + " Hour(s) Tank";

 }

 else{

toReturn=finalValue + " Hour(s) Tank";
         
 }

 return toReturn;
   

  }
	
	/**
	 * To set child fish image at tank
	 * @param breedItem
	 */
    private void showFishImage(StoreVirtualItem breedItem,ImageView setBitmap)
    {
    	// Sets the child fish image from the texture manager, using image "1" under "tricks/" for
    	// trainable fish.
    	String resource = "1";

        if(TapFishUtil.isTrainable(breedItem))
        {
                resource = "tricks/" + resource;
        }
        
        // Local items are read directly; other items first get their path from the store info when
        // the path is empty, then are read the same way.
        if(breedItem.isLocal())
        setBitmap.setImageBitmap(TextureManager.getInstance().getBitmap(breedItem, resource));
        else
        {
                if(breedItem.getPath().equals(""))
                        breedItem.setPath(Gapi.getInstance().getStoreItemInfo(breedItem));
                setBitmap.setImageBitmap(TextureManager.getInstance().getBitmap(breedItem, resource));
        }
        
    }

	/**
	 * this method is responsible to return the handler
	 * @return
	 */
	public TFTrainingEventBreedManager getHandler() {
		// Returns the manager given to the constructor, which may be null.
		return handler;
	}
	
	/**
	 * Shows a fish icon from the cache when it is present and not recycled; otherwise TapFishUtil
	 * downloads it into the view, and a successful download is cached.
	 */
	private void setBitmap(StoreVirtualItem virtualItem, ImageView imageView, ProgressBar progressBar, boolean getRotated) {

		Bitmap bitmap = bitmaps.get(virtualItem);

		// A recycled bitmap counts as missing, so it is downloaded again rather than drawn.
		if(bitmap == null || bitmap.isRecycled()) {
			TapFishUtil.downloadStoreItemIcon(virtualItem, "store",imageView, progressBar, new TFStoreItemIconAdapter() {
				@Override
				public void onSuccess(StoreVirtualItem vi, Bitmap b) {
					bitmaps.put(vi, b);
				}
			}, getRotated);
		}
		else {

			// Cached icons are shown at once and the progress bar is hidden.
			if(imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}    				
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Enables every recorded breed and background button; empty slots, as in the tutorial, are
	 * skipped.
	 */
	public void enableBreedButtons(){
		
		if(breedButtons !=null)
		{
			for (int i = 0; i < breedButtons.length; i++) {
				
				if(breedButtons[i] !=null){
					breedButtons[i].setEnabled(true);
					
				}	
				
			}
		}
		
		if(backgroundButtons !=null)
		{
			for (int j = 0; j < backgroundButtons.length; j++) {
				
				if(backgroundButtons[j] !=null){
					backgroundButtons[j].setEnabled(true);
					
				}	
				
			}
		}
	
	}
	
/**
 * Disables the same buttons that enableBreedButtons turns on, skipping empty slots.
 */
public void disableBreedButtons(){
		
		if(breedButtons !=null)
		{
			for (int i = 0; i < breedButtons.length; i++) {
				
				if(breedButtons[i] !=null){
					breedButtons[i].setEnabled(false);
					
				}
				
			}
		}
		
		if(backgroundButtons !=null)
		{
			for (int j = 0; j < backgroundButtons.length; j++) {
				
				if(backgroundButtons[j] !=null){
					backgroundButtons[j].setEnabled(false);
					
				}
				
			}
		}
	
	}

	
/**
 * Returns the flag last set by setBreedingTankClicked.
 */
public boolean isBreedingTankClicked() {
	return breedingTankClicked;
}


public void setBreedingTankClicked(boolean breedingTankClicked) {
	this.breedingTankClicked = breedingTankClicked;
}



/**
 * Hides the breed and home tab badges; views that were not found are skipped.
 */
public void setBreedAndHomeNotificationInvisible(){
	if(breedTabNotificationText!=null){
	   breedTabNotificationText.setVisibility(View.GONE);
	}
	if(homeTabNotificationText!=null){
		   homeTabNotificationText.setVisibility(View.GONE);
	}
   
}

/**
 * Hides the home and train tab badges; populateTutorialTank calls this on every redraw.
 */
public void setHomeAndTrainNotificationInvisible(){

	if(homeTabNotificationText!=null){
		   homeTabNotificationText.setVisibility(View.GONE);
	}
	if(trainTabNotificationText!=null){
		   trainTabNotificationText.setVisibility(View.GONE);
	}

}

/**
 * Unregisters each cached bitmap from the texture manager and empties both caches; it does nothing
 * when no manager was given.
 */
public void clearBitmapHashMaps(){

	if(bitmapsHashMap!=null && handler!=null){
		Iterator<String> iterator = bitmapsHashMap.keySet().iterator();

		while (iterator.hasNext()) {
			Object key = iterator.next();
			Bitmap bitmap=bitmapsHashMap.get(key);
			// Each bitmap is unregistered before its map is cleared, so no cached bitmap is
			// dropped without being unregistered.
			TextureManager.getInstance().unRegisterBitmap(bitmap);
		}

		 	bitmapsHashMap.clear();
	}
		
	// The item icon cache is emptied the same way, so later parent redraws download the icons
	// again.
	if(bitmaps!=null && handler!=null){
		
		Iterator<StoreVirtualItem> iterator = bitmaps.keySet().iterator();

		while (iterator.hasNext()) {
			Object key = iterator.next();
			Bitmap bitmap=bitmaps.get(key);
			TextureManager.getInstance().unRegisterBitmap(bitmap);
		}
		
		bitmaps.clear();
	}
}

	
	
}
