/*
 * Keeps the player's score on the active event's leaderboard through the Gapi services.
 * updateScore adds points to the current user's score and stores it with the event's maximum
 * score. It also refreshes the folklore screen's score label when that screen is current.
 * postScore submits the stored score, name, current game time, event version and event item id as
 * a leaderboard entry. updateAndPostScore runs the two in that order, so the posted score includes
 * the new points. Each method returns quietly when an object or value it checks is missing.
 */
package com.zaldano.dreamfishseasons.folklore;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.leaderboard.LeaderBoardUpdateDelegate;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.user.UserManager;

public class EventPointsManager {
	public void updateScore(int points) {
		Gapi mGapi = Gapi.getInstance();
		if (mGapi != null) {
			LeaderBoard lb = mGapi.getLeaderBoard();
			if (lb != null) {
				String lbId = lb.getLeaderBoardId();
				LeaderBoardCurrentUserModel userModel = lb
						.getCurrentUserDetails();
				if (lbId != null && lbId.length() != 0 && userModel != null) {
					EventHandler eventHandler = EventHandler.getInstance();
					if (eventHandler != null && eventHandler.getActiveEvent() != null) {
						Event activeEvent = eventHandler.getActiveEvent();
						long lMaxScore = activeEvent.getMaxLeaderboardScore();
						// Have to get the max score from the event
						long totalPoints = userModel.getScore() + points;
						// setScore takes ints, so the total and maximum must fit in an int and the
						// maximum must not be negative; otherwise nothing is stored.
						if (lMaxScore <= Integer.MAX_VALUE && lMaxScore >= 0
								&& totalPoints <= Integer.MAX_VALUE) {
							LeaderBoardUpdateDelegate del = lb.getLbDelegate();
							if (del != null) {
								userModel.setScore((int) totalPoints,(int) lMaxScore, del, lbId);
								// The label is updated only when the current context is the
								// folklore activity and isComingBackFromFolklore is false.
								if(!TapFishActivity.isComingBackFromFolklore && TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
									TapFishFolkloreActivity folklore = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
									folklore.getLeaderBoardScore().setText(totalPoints+"");
								}
							}
						}
					}
				}
			}
		}
	}

	public void updateAndPostScore(int points) {
		updateScore(points);
		postScore();
	}

	public void postScore() {
		Gapi mGapi = Gapi.getInstance();
		if (mGapi != null) {
			LeaderBoard lb = mGapi.getLeaderBoard();
			GameTimeUtil gtu = GameTimeUtil.getInstance();
			if (lb != null && gtu != null) {
				LeaderBoardCurrentUserModel userModel = lb
						.getCurrentUserDetails();
				if (userModel != null) {
					EventHandler eventHandler = EventHandler.getInstance();
					if (eventHandler != null) {
						Event activeEvent = eventHandler.getActiveEvent();
						// Posting also needs the event to be active for the user's level at the
						// current game time, not just to exist.
						boolean isActive = eventHandler.isEventActive(
								UserManager.getInstance().level, GameTimeUtil
										.getInstance().getCurrentTime());
						if (activeEvent != null && isActive) {
							IStoreItemModel vi = activeEvent
									.getEventVirtualItem();
							if (vi != null) {
								int eventVersion = activeEvent
										.getEventVersion();
								String eventID = vi.getId();
								if (eventID != null && eventID.length() != 0
										&& eventVersion >= 0) {
									String name = userModel.getName();
									// An empty leaderboard name is filled from the user's profile
									// name; with neither available nothing is posted.
									if (name == null || name.length() == 0) {
										if (UserManager.getInstance().userInformation != null
												&& UserManager
														.getInstance().userInformation.name != null
												&& UserManager
														.getInstance().userInformation.name
														.length() != 0) {
											userModel
													.setName(UserManager
															.getInstance().userInformation.name);
											name = userModel.getName();
										} else {
											return;
										}
									}
									long score = userModel.getScore();
									if (score <= Integer.MAX_VALUE) {
										// The event version is sent as a string.
										lb.insertPlayer((int)score, name,
												gtu.getCurrentTime(),
												String.valueOf(eventVersion)+"",
												eventID);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
