/*
 * Builds a gray-out overlay for the folklore tutorial and switches the folklore screen's tool and
 * shortcut buttons on and off. The constructor inflates and scales the overlay from the current
 * activity but does not attach it; instantiate adds it to the activity's tutorial container. The
 * enable, disable and hide methods look up views in the activity by id each time they run, not in
 * the overlay.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;

public class FolkloreTutorialGrayoutControl {

	private TapFishFolkloreActivity tfActivity;
	private View grayoutView;
	private RelativeLayout tutorialViewContainer;

	public FolkloreTutorialGrayoutControl() {
		// Assumes the current base activity is a TapFishFolkloreActivity; any other activity fails
		// this cast.
		tfActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		tutorialViewContainer = tfActivity.tutorialViewContainer;
		LayoutInflater inflater = (LayoutInflater) tfActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grayoutView = inflater.inflate(R.layout.grayoutcontrols, null);

		ViewFactory.getInstance().scaleView(grayoutView);

		// An empty click listener makes the top panel consume taps so they do not reach the views
		// beneath it.
		grayoutView.findViewById(R.id.grayout_topPanelRelativeLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing
			}
		});

		// The info and hud slide buttons inside the overlay are hidden but still take layout
		// space.
		grayoutView.findViewById(R.id.grayout_info).setVisibility(View.INVISIBLE);
		grayoutView.findViewById(R.id.grayout_hudbarslideunslidebutton).setVisibility(View.INVISIBLE);
	}

	/**
	 * Turns off clicks on the five folklore slider buttons; enableToolButtons turns the same five
	 * back on.
	 */
	public void disableToolButtons() {
		tfActivity.findViewById(R.id.FL_foodSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.FL_fishEggSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.FL_loveSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.FL_cleanSliderButton).setClickable(false);
		tfActivity.findViewById(R.id.FL_pointerSliderButton).setClickable(false);
	}

	public void enableToolButtons() {
		tfActivity.findViewById(R.id.FL_foodSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.FL_fishEggSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.FL_loveSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.FL_cleanSliderButton).setClickable(true);
		tfActivity.findViewById(R.id.FL_pointerSliderButton).setClickable(true);

	}

	public void instantiate() {
		tutorialViewContainer.addView(grayoutView);
	}

	/**
	 * INVISIBLE keeps each shortcut view's layout space, so the rest of the bar does not shift.
	 */
	protected void hideShotcutButtons() {
		// Shortcut Buttons
		tfActivity.findViewById(R.id.FL_backgroundOptionButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.FL_optionButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.FL_optionSliderTextView).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.FL_breedButton).setVisibility(View.INVISIBLE);
		tfActivity.findViewById(R.id.FL_breedTextView).setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles clicks only on the option and breed buttons, leaving their visibility as it is.
	 */
	public void enabledButtons(boolean enabled) {
		tfActivity.findViewById(R.id.FL_optionButton).setClickable(enabled);
		tfActivity.findViewById(R.id.FL_breedButton).setClickable(enabled);
	}

	protected void showShotcutButtons() {

	}

	public View getGrayoutView() {
		return grayoutView;
	}

}
