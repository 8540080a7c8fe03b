/*
 * Base for tutorial steps. instantiate gathers the activity, its tutorial container, a layout
 * inflater, the controller and full-screen layout params, and it must run before any step. step()
 * calls the preProcessing and addOverlayLayer hooks in that order, and endOfSubStep increments
 * subStepIndex and calls step() again, so a subclass picks its next overlay by index. The exit
 * button opens a confirmation bubble that either ends the tutorial or reshows the current bubble.
 * releaseEverything clears the shared references.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.tutorial.ui.FishBubbleDialog;

import java.util.HashMap;

public class Tutorial implements View.OnClickListener {
	TapFishBaseActivity tfActivity;
	RelativeLayout tutorialViewContainer;
	LayoutInflater layoutInflater;
	TutorialController tutorialController;
	/**
	 * Index of the current sub-step, advanced only by endOfSubStep or overwritten by subclasses.
	 */
	int subStepIndex = 0;
	int subStepCount = 0;
	int tutorailLabelIndex = 0;
	RelativeLayout.LayoutParams fullLayoutParams = null;
	protected FishBubbleDialog fishBubbleDialog = null;
	TutorialUtil tutorialUtil = null;
	/**
	 * When a subclass sets this, step() builds the progress label.
	 */
	ViewGroup topMostContainer = null;

	public void instantiate() {
		subStepIndex = 0;
		tfActivity = TapFishBaseActivity.getActivity();
		tutorialViewContainer = tfActivity.tutorialViewContainer;
		layoutInflater = (LayoutInflater) tfActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tutorialController = TutorialController.getInstance();
		// Full-screen params pinned to all four parent edges.
		fullLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		fullLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		fullLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		fullLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		fullLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		tutorialUtil = TutorialUtil.getInstance();
		FlurryHandler.logFlurryTutorialStarted();
	}

	public void startTutorial() {

	}

	protected void preProcessing() {
	}

	protected void addOverlayLayer() {

	}

	protected void endOfSubStep() {
		// For example, index 0 becomes 1, and step() then builds sub-step 1 of the subclass.
		subStepIndex++;
		step();
	}

	protected void endTutorialStep() {
		if (tutorialViewContainer != null) {
			tutorialViewContainer.removeAllViews();
		}
	}

	/*
	 * Handles the tutorial_exitbutton click. Child tutorials may override
	 * this to handle their own views.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tutorial_exitbutton:
			if (!v.isClickable()) {
				return;
			}
			// Made unclickable until the bubble answers; both callbacks make it clickable again.
			v.setClickable(false);
			final View exitButton = v;
			FishBubbleDialog fbd = new FishBubbleDialog(null, FishBubbleDialog.SIMPLE_DIALOG);
			fbd.initialize();
			fbd.showTutorialExitBubble(new FishBubbleDialog.ExitTutorialCallback() {

				@Override
				public void onExit() {
					// Exit hides the hand, ends the tutorial and logs the exit.
					tutorialController.hideHand();
					TutorialController.getInstance().endTutorial();
					exitButton.setClickable(true);
					FlurryHandler.logFlurryTutorialExit();
				}

				@Override
				public void onContinue() {
					exitButton.setClickable(true);
					if (fishBubbleDialog != null) {
						fishBubbleDialog.show();
					}
				}
			});
			break;

		default:
			break;
		}
	}

	/*
	 * Runs the current sub-step: pre-processing, then the overlay layer.
	 */
	protected void step() {
		// preProcessing runs before addOverlayLayer so that a subclass can prepare state for the
		// overlay.
		preProcessing();
		addOverlayLayer();
		if (topMostContainer != null) {
			String title = "";
			// The label joins the step name with the label index and count. Step index 3 with
			// label 1 of 2 gives " Selling a Fish 1/2".
			switch (TutorialController.getInstance().tutorialStepIndex) {
			case 0:
				title = title + " Cleaning your Tank ";
				break;
			case 1:
				title = title + " Feeding ";
				break;

			case 2:
				title = title + " Love ";
				break;
			case 3:
				title = title + " Selling a Fish ";
				break;
			case 4:
				title = title + " Buying ";
				break;

			case 5:
				title = title + " Breeding ";
				break;
			}
			title = title + tutorailLabelIndex + "/" + subStepCount;
		}

	}

	public boolean logTutorialActionOfType(TutorialUtil.kTutorialActionType actionType,
			HashMap<String, Object> actionParamaters) {

		return false;
	}
	
	/**
	 * Drops view and dialog references, then asks the utility to run collection and finalization.
	 */
	protected void releaseEverything(){
		tutorialViewContainer=null;		
		fishBubbleDialog=null;
		layoutInflater=null;
		fullLayoutParams=null;		 		 
		TapFishUtil.callSystemGCAndFinalization();
	}

}
