/*
 * Runs as a Callable once the shared leaderboard from Gapi is needed in an event screen. It builds
 * either a leaderboard tab or a reward tab and appends its view to the given container. Then it
 * asks TFTrainingEventHandler whether that tab is still open before it shows the container and
 * hides the loading bar. Version 5 events take their artifacts from the active event rather than
 * from the map passed in.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.EventHandler;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.ui.TFEventRewardTab;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class LeaderBoardSuccessResponseCallBack implements Callable<Void> {
	RelativeLayout leaderBoardRewardContainerLayout = null;
	private HashMap<String, Artifact> eventArtifacts = null;
	/**
	 * Starts at -1 and is overwritten by the constructor; only the value 5 switches to the
	 * active-event artifacts.
	 */
	private int eventVersion = -1;
	ProgressBar loadingBar = null;

	private boolean isLeaderBoardTabClicked;

	public LeaderBoardSuccessResponseCallBack(RelativeLayout layout,
			boolean isLeaderBoardTabClicked,
			HashMap<String, Artifact> artifacts, int version,
			ProgressBar waitingBar) {
		super();
		this.leaderBoardRewardContainerLayout = layout;
		this.isLeaderBoardTabClicked = isLeaderBoardTabClicked;
		this.eventArtifacts = artifacts;
		this.eventVersion = version;
		loadingBar = waitingBar;
	}

	@Override
	public Void call() throws Exception {

		// With no context or no leaderboard, no tab view is built, but the visibility step below
		// still runs.
		if (BaseActivity.getContext() != null
				&& Gapi.getInstance().getLeaderBoard() != null) {
			if (leaderBoardRewardContainerLayout != null) {
				if (isLeaderBoardTabClicked) {
					TFDeepDiveLeaderBoardTab leaderBoardTab = new TFDeepDiveLeaderBoardTab(
							Gapi.getInstance().getLeaderBoard());
					// Each call appends another child view to the container.
					leaderBoardRewardContainerLayout.addView(leaderBoardTab
							.getLeaderBoardView());
				} else {

					// This branch casts the active event to BubbleFishEvent, so any other event
					// type would throw ClassCastException here.
					if (eventVersion == 5) {
						
						TFEventRewardTab rewardsTab = new TFEventRewardTab(
								Gapi.getInstance()
										.getLeaderBoard(),
										((BubbleFishEvent) EventHandler.getInstance().getActiveEvent()).getArtifacts());
						leaderBoardRewardContainerLayout.addView(rewardsTab
								.getRewardsView());
						
					} else {
						
						TFEventRewardTab rewardsTab = new TFEventRewardTab(
								Gapi.getInstance()
										.getLeaderBoard(), eventArtifacts);
						leaderBoardRewardContainerLayout.addView(rewardsTab
								.getRewardsView());

					}

				}
			}
		}
		// The leaderboard case shows the container when the handler reports the leaderboard open.
		// Every other case shows it only when the reward tab is open. Otherwise the container and
		// the loading bar keep their current visibility.
		if (isLeaderBoardTabClicked
				&& TFTrainingEventHandler.getInstance().isLeaderboardOpen()) {
			leaderBoardRewardContainerLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		} else {
			if (TFTrainingEventHandler.getInstance().isRewardTabOpen()) {
				leaderBoardRewardContainerLayout.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}
		}

		return null;
	}
}
