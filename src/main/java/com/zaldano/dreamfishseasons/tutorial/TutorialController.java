/*
 * Runs the first-play tutorial as a fixed sequence of six step classes, creating one step at a
 * time by reflection and holding it in currentStep. startTutorial grays out and disables the main
 * UI, then nextAction builds the step at tutorialStepIndex; each endOfTutorialStep call advances
 * the index and builds the next step. Game code checks the step index and the current step's
 * subStepIndex through the isIn and show methods to decide when a sub-step ends. endTutorial saves
 * the "tutorialcompleted" flag, restores the UI and drops the singleton, so a later getInstance
 * starts again at step 0.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.graphics.Point;
import android.view.View;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.tutorial.animation.TutorialAnimations;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.HashMap;

public class TutorialController{

	/**
	 * Single instance, created on the first getInstance call and set back to null by endTutorial.
	 */
	private static TutorialController tutorialController =null;
	private int tutorialFinishBucks = 0;
	private int tutorialFinishCoins = 0;

	/**
	 * Index into tutorialSteps; endTutorial sets it to 999 so that it matches no TutorialStep
	 * value and is not below tutorialSteps.length.
	 */
	int  tutorialStepIndex = 0;
	Tutorial currentStep = null;

	/**
	 * The order must match the TutorialStep values: value 3 (SellTutorialStep) indexes
	 * SellTutorial.class, and the casts in the step checks rely on that pairing. Each class needs
	 * a public no-argument constructor for newInstance.
	 */
	static Class[] tutorialSteps =  {
		CleaningTutorial.class,
		FeedingTutorial.class,
		FishInLoveTutorial.class,
		SellTutorial.class,
		BuyingTutorial.class,
		BreedingTutorial.class
	};


	/**
	 * Names for the indices of tutorialSteps, compared with tutorialStepIndex by the isIn checks.
	 */
	public enum TutorialStep {
		CleaningTutorial(0),
		IntroAndFeedingStep(1),
		FishInLoveStep(2),
		SellTutorialStep(3),
		BuyingTutorialStep(4),
		BreedingTutorialStep(5);

		public int value;
		TutorialStep(int value) {
			this.value = value;
		}
	}	
	/**
	 * Created in startTutorial and saved in endTutorial, so endTutorial needs startTutorial to
	 * have run first.
	 */
	public TutorialTransactionLog tutorialTransactionLog;

	/**
	 * Also created in startTutorial; getGrayoutView and endTutorial both dereference it.
	 */
	TutorialGrayoutControls grayoutControls = null;

	public static TutorialController getInstance() {

		if(tutorialController==null){
			tutorialController = new TutorialController();
		}
		return tutorialController;
	}



	/** Constructor for the TutorialController class. Initializes 
	 * object members.
	 */

	private TutorialController(){

		this.tutorialStepIndex = 0;
		currentStep = null;
	}



	public boolean isTutorialComplete(){

		// Read from persisted preferences, so a finished tutorial stays finished across sessions;
		// only saveState writes it, and always writes true.
		return TFPreferencesManager.getDefaultSharedPreferences().getBoolean("tutorialcompleted", false);
	}

	public int tutorialCurrentStep() {

		return this.tutorialStepIndex;
	}

	public void  startTutorial() {

		if(TapFishBaseActivity.getActivity()!= null){
			TapFishBaseActivity.getActivity().isTutorialPlayedInThisSession = true;
		}

		TapFishActivity.getActivity().tutorialViewContainer.setVisibility(View.VISIBLE);

		// Both helpers are created before nextAction runs, because nextAction calls endTutorial at
		// once when the tutorial is already complete, and endTutorial uses both.
		grayoutControls = new TutorialGrayoutControls();		

		tutorialTransactionLog = new TutorialTransactionLog();			

		grayoutControls.instantiate();				

		grayoutControls.enabledButtons(false);  

		grayoutControls. disableToolButtons();

		UserManager.getInstance().isUserNew(true);

		TapFishActivity.getActivity().stopGlowMenuButton();

		TapFishActivity.getActivity().DisableAllOperations();

		nextAction();			
	}


	/**
	 * Builds and starts the step at tutorialStepIndex, or ends the whole tutorial if the
	 * completion flag is already saved.
	 */
	private void nextAction(){


		if(isTutorialComplete()) {

			endTutorial();		
		}
		else {	

			try {

				// Cleared before the collection call so the previous step is no longer referenced.
				currentStep = null;

				TapFishUtil.callSystemGCAndFinalization();

				Class cl = tutorialSteps[this.tutorialStepIndex];					

				currentStep = (Tutorial)cl.newInstance();

				currentStep.instantiate();

				currentStep.startTutorial();			

			} 

			catch (Exception e) {		

				// A failure to create or start the step is only logged; if creation failed,
				// currentStep stays null, and the null-guarded checks then treat it as no active
				// step.
				GapiLog.e("nextAction(TutorialController)",e);
			}	

		}
	}



	/**
	 * Advances by one, for example from 3 (sell) to 4 (buying), and starts that step.
	 */
	public  void endOfTutorialStep() {

		tutorialStepIndex++;

		nextAction();
	}

	private void saveState(){
		TFPreferencesManager.getDefaultSharedPreferences().putBoolean("tutorialcompleted", true);
	}	

	public  void  endTutorial(){

		// The running step is closed before the index is overwritten.
		if(currentStep!=null){
			currentStep.endTutorialStep();
			currentStep = null;

		}
		tutorialStepIndex = 999;

		// With the flag saved, a later startTutorial ends at once through nextAction.
		saveState();
		TapFishActivity.getActivity().showDailySpinPopup(false);
		tutorialTransactionLog.saveState();

		grayoutControls.showShotcutButtons();
		grayoutControls.enableToolButtons();		
		grayoutControls.enabledButtons(true);      		

		final TapFishBaseActivity tfActivity = TapFishBaseActivity.getActivity();

		//Clear View Container of tutorial related objects
		tfActivity.tutorialViewContainer.removeAllViews();
		tfActivity.tutorialViewContainer.setVisibility(View.GONE);

		//Activate Items 
		tfActivity.setItemsEnabled();

		if(tfActivity.isNewToolBarShowing() == true)
		{
			tfActivity.closeNewToolBar();
		}

		//Enable Promotions
		tfActivity.initPromotions();

		//Enable Quests
		tfActivity.loadQuests();

		//Show user messages at the Top Panel
		tfActivity.showUserMessage();

		//Enable all activities
		tfActivity.EnableAllOperations();		

		// After the singleton is dropped, the next getInstance returns a fresh controller at step
		// 0.
		tfActivity.tutorialViewContainer = null;
		grayoutControls = null;
		tutorialController=null;
		//Flurry Analytics 
		FlurryHandler.logFlurryTutorialEnd();
		TapFishUtil.callSystemGCAndFinalization();
	}

	/** isInSellTutorial
	 * 
	 * @return isInSellTut True if we are in the "Sell Tutorial"
	 */

	public boolean isInSellTutorial() {

		boolean isInSellTut = false;

		// True only while index 3, the sell step, is active.
		if(tutorialStepIndex == TutorialStep.SellTutorialStep.value) {

			isInSellTut= true;
		}

		return isInSellTut;
	}

	public boolean isInTankCleanTutorial() {

		boolean isInTankClean = false;

		if(tutorialStepIndex == TutorialStep.CleaningTutorial.value) {

			isInTankClean = true;
		}

		return isInTankClean;
	}

	/** getCurrentStep 
	 * 
	 * @return sellTut reference to the current Sell Tutorial, or null
	 * if we are not in the "Sell Tutorial"
	 */

	public SellTutorial getCurrentStep(){

		SellTutorial sellTut = null;

		if(isInSellTutorial()) {

			// The cast holds because index 3 maps to SellTutorial.class; outside that step the
			// method returns null.
			sellTut = (SellTutorial)currentStep;
		}

		return sellTut;
	}

	public boolean isSellTutorialCompleted(){

		boolean isComplete = false;

		// Only null is checked, not the step index, so the caller must be in the sell step for the
		// cast to hold; the step counts as complete at sub-step 2.
		if(currentStep!=null)
			isComplete = ((SellTutorial)currentStep).subStepIndex ==2;

		return isComplete;
	}
	public boolean isCleanTutorialCompleted(){

		boolean isComplete = false;

		// Same precondition for the cleaning step; complete means sub-step 4.
		if(currentStep!=null)
			isComplete = ((CleaningTutorial)currentStep).subStepIndex ==4;

		return isComplete;
	}

	public void showSellTutorialCompleteMessage(){

		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.SellTutorialStep.value){

			// Ends the sell step's sub-step only when it has reached sub-step 2.
			if(((SellTutorial)currentStep).subStepIndex ==2)
				currentStep.endOfSubStep();

		}
	}

	/** isInFeedingTutorial 
	 * 
	 * @return isInfeedingTut  True if we are currently in the
	 * "Feeding Tutorial". False otherwise.
	 */

	public boolean isInFeedingTutorial() {

		boolean isInfeedingTut = false;

		if(tutorialStepIndex == TutorialStep.IntroAndFeedingStep.value) {

			isInfeedingTut =true;
		}

		return isInfeedingTut;
	}

	public boolean  isFirstTutorialCompleted() {

		boolean isComplete = false;

		if(currentStep!=null)
			isComplete = ((FeedingTutorial)currentStep).subStepIndex ==4;

		return isComplete;
	}


	public void showIntroAndFeedingTutorialCompleteMessage() {

		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.IntroAndFeedingStep.value){

			if( ((FeedingTutorial)currentStep).subStepIndex ==4)
				currentStep.endOfSubStep();
		}	
	}

	public void showFishLoveEndMessage() {

		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.FishInLoveStep.value){

			if( ((FishInLoveTutorial)currentStep).subStepIndex ==1)
				currentStep.endOfSubStep();
		}	
	}

	public boolean isSmileyFaceToShow() {

		boolean isSmilley = false;

		// True only at feeding sub-step 4, the same point that isFirstTutorialCompleted reports.
		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.IntroAndFeedingStep.value){

			if( ((FeedingTutorial)currentStep).subStepIndex== 4) {

				isSmilley = true;
			}

		}

		return isSmilley;
	}


	public boolean isInfeedingTutorial() {

		boolean isinfeedingTut = false;

		// Unlike isInFeedingTutorial, which checks only the step index, this is true only at
		// sub-step 3 of the feeding step.
		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.IntroAndFeedingStep.value){

			if( ((FeedingTutorial)currentStep).subStepIndex== 3) {

				isinfeedingTut = true;
			}
		}

		return isinfeedingTut;
	}


	public void stopFeedingAnimation() {

		// Assumes the feeding step is current, since the cast is unchecked.
		FeedingTutorial tut = (FeedingTutorial)currentStep;
		tut.endFingerAnimation();
	}


	public int getTutorialStepIndex(){
		return tutorialStepIndex;
	}


	public boolean isInTutorial() {

		boolean isInTutorial = false;

		// With six steps, index 5 gives true, and 999 after endTutorial gives false.
		if(tutorialStepIndex < tutorialSteps.length)
		{
			isInTutorial = true;
		}

		return isInTutorial;
	}

	public boolean logTutorialActionOfType(TutorialUtil.kTutorialActionType actionType,HashMap<String,Object> actionInfo){

		// Actions go to the active step, which decides the result; with no step the result is
		// false.
		if(currentStep!=null)
			return currentStep.logTutorialActionOfType(actionType, actionInfo);
		else return false;
	}




	public View getGrayoutView(){

		return grayoutControls.getGrayoutView();
	}



	public void tankCleaned(){

		// Each call during the cleaning step ends one of its sub-steps.
		if(currentStep!=null && tutorialStepIndex == TutorialController.TutorialStep.CleaningTutorial.value){
			currentStep.endOfSubStep();
		}
	}

	public void fishBubbleMessage(){

		if(currentStep!=null && currentStep.fishBubbleDialog !=null){

			// The step's bubble is shown again only while the exit-tutorial bubble is not showing.
			if(!FishBubbleDialog.isExitTutorialBubbleShowing()){
				currentStep.fishBubbleDialog.show();
			}
		}
	}		

	public boolean isInCleaningTutorial() {

		boolean isCleaningTut = false;

		if(tutorialStepIndex == TutorialStep.CleaningTutorial.value) {

			isCleaningTut= true;
		}

		return isCleaningTut;

	}

	public boolean isFishBubbleShowing(){

		boolean isShowing = false;

		// Checks only that the step has a bubble dialog, not whether it is visible; currentStep
		// must be non-null here.
		if(currentStep.fishBubbleDialog !=null){

			isShowing = true;
		}

		return isShowing;

	}

	public int getTutorialFinishBucks() {
		return tutorialFinishBucks;
	}

	public void setTutorialFinishBucks(int tutorialFinishBucks) {
		this.tutorialFinishBucks = tutorialFinishBucks;
	}

	public int getTutorialFinishCoins() {
		return tutorialFinishCoins;
	}

	public void setTutorialFinishCoins(int tutorialFinishCoins) {
		this.tutorialFinishCoins = tutorialFinishCoins;
	}

	public  SellFish showSellTutorialFish()
	{
		// These tank helpers pass straight through to the current tank.
		return TankManager.getInstance().getCurrentTank().showSellTutorialFish();
	}

	public void hideSellTutorialFish()
	{
		TankManager.getInstance().getCurrentTank().hideSellTutorialFish();
	}

	public void showHand(Point initialPoint, TutorialAnimations.Direction type)
	{
		TankManager.getInstance().getCurrentTank().showHand(initialPoint, type);
	}

	public void showTappingFinger()
	{
		TankManager.getInstance().getCurrentTank().showTappingFinger();
	}

	public void hideTappingFinger()
	{
		TankManager.getInstance().getCurrentTank().hideTappingFinger();
	}

	public void hideHand()
	{
		TankManager.getInstance().getCurrentTank().hideHand();
	}

}
