/*
 * Holds the shared fields for an event main screen: the dialog, its root view and inflater, the
 * tab buttons and texts, loading bars and the three tab objects. Every field is protected and
 * starts null, except description, which starts empty. Nothing in this class assigns them, so they
 * only take values from a subclass. The two methods carry no behaviour at this level.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldano.dreamfishseasons.event.ui.TFEventRewardTab;

public class BaseTFEventMainScreen {

	protected android.app.Dialog dialog = null;
	protected ViewGroup view = null;
	protected LayoutInflater layoutInflater = null;

	protected Button closeButton = null;
	protected Button tabCollectionButton = null;
	protected Button tabLeaderBoardButton = null;
	protected Button tabRewardsButton = null;
	protected Button tabStoryLineButton = null;
	protected TextView tabCollectionText = null;
	protected ProgressBar tabProgressBar = null;
	protected TextView tabLeaderBoardText = null;
	protected TextView tabRewardsText = null;
	protected TextView tabInformationText = null;
	protected TextView collectionsNotificationText = null;
	protected Button deepDiveEventHelpButton = null;

	protected RelativeLayout currentTabLayout = null;
	protected ProgressBar leaderBoardServerLoadingBar = null;
	protected TextView deepDiveEventTitleText = null;
	protected TextView deepDiveEventRemainingTimeText = null;
	protected TFDeepDiveLeaderBoardTab leaderBoardTab = null;
	protected TFEventRewardTab rewardsTab = null;
	protected TFEventCollectionsTab collectionsTab = null;
	protected String description = "";
	protected View collections = null;
	
	/**
	 * Returns null here, so a caller working with a base instance gets no view unless a subclass
	 * overrides this.
	 */
	public TextView getCollectionsNotificationText() {
		return null;
	}

	/**
	 * Has an empty body, so calling it on a base instance leaves the screen as it is.
	 */
	public void hide() {

	}
}
