/*
 * Shows the competition's info message in a single text view inside a tab. The constructor
 * inflates the layout, finds the text view, sets its font and fills it once from the controller.
 * It then asks the UI manager to update the remaining-time string. Clicks do nothing.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.engine.common.UITab;

public class FbCompetitionInfoTab extends UITab {

	private TextView infoTextView = null;
	private RelativeLayout infoTab = null;
	
	public FbCompetitionInfoTab(RelativeLayout mainContainer) {
		super(mainContainer);
		
		// Inflation must come first because the text view lookup below depends on it, and
		// applyGameFont needs infoTextView to be set already.
		infoTab = (RelativeLayout) initUI(R.layout.fb_competition_info_tab);
		infoTextView = (TextView) infoTab.findViewById(R.id.infoTextView);
		applyGameFont();
		showInfoPage();
		FbCompetitionController.getInstance().getFbCompetitionUIManager().updateTimeRemainingString();
		
	}
	
	private void showInfoPage() {
		
		// The message is read only once, when the tab is built.
		String infoMessage = FbCompetitionController.getInstance().getInfoTabMessage();
		infoTextView.setText(infoMessage);
		
	}
	
	@Override
	public void onClick(View v) {}

	@Override
	protected void applyGameFont() {
		
		new GameUIManager().setTypeFace(infoTextView);
	}

	@Override
	protected void releaseResources() {
		
		infoTab = null;
		
	}

	@Override
	public void enableAllUIControls() {
		
	}

	@Override
	public void disableAllUIControls() {
		
	}

}
