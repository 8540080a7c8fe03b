/*
 * Inflates the grayoutcontrols layout shown over the game during the tutorial, and switches the
 * activity's tool and shortcut buttons on or off by resource id. Build it first, then call
 * instantiate to attach the view; the disable and enable calls are used in pairs at the start and
 * end of the tutorial.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class TutorialGrayoutControls {

	private RelativeLayout tutorialViewContainer; 
	private TapFishBaseActivity tfActivity;

	private  View grayoutView;

	/**
	 * Captures the activity and its tutorialViewContainer at construction, so the container must
	 * already exist; the inflated view has no parent until instantiate is called.
	 */
	public TutorialGrayoutControls(){

		tfActivity = TapFishBaseActivity.getActivity();
		tutorialViewContainer = tfActivity.tutorialViewContainer;
		LayoutInflater ltInflater = (LayoutInflater) tfActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grayoutView = ltInflater.inflate( R.layout.grayoutcontrols, null);
		ViewFactory.getInstance().scaleView(grayoutView); 

		// Swallow clicks on the top panel while the tutorial is shown
		grayoutView.findViewById(R.id.grayout_topPanelRelativeLayout).setOnClickListener(new OnClickListener() {			

			@Override
			public void onClick(View v) {
			}
		});


	}

	/**
	 * Covers five slider buttons; enableToolButtons restores exactly these five.
	 */
	public void disableToolButtons(){

		tfActivity.findViewById(R.id.foodSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.fishEggSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.loveSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.cleanSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.pointerSliderButton).setClickable(false);

	}

	public void enableToolButtons(){

		tfActivity.findViewById(R.id.foodSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.fishEggSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.loveSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.cleanSliderButton).setClickable(true);		
		tfActivity.findViewById(R.id.pointerSliderButton).setClickable(true);
	}


	/**
	 * Call this only once, because Android throws IllegalStateException when a view that already
	 * has a parent is added again.
	 */
	public void instantiate(){

		tutorialViewContainer.addView(grayoutView);

	}

	/**
	 * INVISIBLE keeps the space these buttons take in the layout, unlike GONE.
	 */
	protected void hideShotcutButtons() {

		tfActivity.findViewById(R.id.backgroundOptionButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.optionButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.optionSliderTextView).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.storeOptionButtonLayout).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.storeOptionTextView).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.breedButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.breedTextView).setVisibility(View.INVISIBLE);

	}

	/**
	 * Called with false when the tutorial starts and with true when it ends; it covers the option,
	 * breed and store option buttons.
	 */
	public void enabledButtons(boolean isClickable){

		tfActivity.findViewById(R.id.optionButton).setClickable(isClickable);
		tfActivity.findViewById(R.id.breedButton).setClickable(isClickable);
		tfActivity.findViewById(R.id.storeOptionButton).setClickable(isClickable);

	}

	protected void showShotcutButtons() {
	}

	public View getGrayoutView(){

		return grayoutView;		
	}


}
