/*
 * Activity hosting the deep-dive screen. onCreate pauses the active event's timed events, stops
 * the main game thread and unloads the current tank. It then fills the top panel with coins, bucks
 * and leaderboard score, and hands the reward row and panel to the TFDeepDiveParallax view.
 * onStart fills the reward slots from pending rewards. When the monster was found and nothing is
 * pending, it uses the current dive rewards from the first level-detail tuple instead. onDestroy
 * reverses the pause: it restarts the game thread, re-enables timed events, releases
 * TextureManager2 and resets the static monster number. Back, menu and search keys are swallowed.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager2;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class TFDeepDiveActivity extends BaseActivity {
	private TFDeepDiveParallax deepDiveView;
	/**
	 * Static handle set in onCreate and returned by getActivity for code that needs the running
	 * screen.
	 */
	private static TFDeepDiveActivity m_Activity;
	private LinearLayout rewardsLinearLayout = null;
	/**
	 * Starts true, so this instance's first onCreate stops the game thread and unloads the tank.
	 */
	private boolean isActivityFirstRun = true;
	private LinearLayout topPannel = null;
	private TextView gameCoins;
	private TextView gameBucks;
	private TextView gamePoints;
	private TFDeepDiveManager tfDeepDiveManager = null;
	/**
	 * -1 means no monster; onDestroy restores it.
	 */
	private static int monsterNumber = -1;

	public void onCreate(Bundle saveStateBundle) {
		// Events are paused before super.onCreate and stay paused until onDestroy, so scheduled
		// tasks such as clam shakes do not run while this screen is up.
		EventHandler eventHandler = EventHandler.getInstance();
		if (null != eventHandler) {
			Event activeEvent = eventHandler.getActiveEvent();
			if (null != activeEvent) {
				activeEvent.getTimedEventScheduler().setDisableEvents(true);
			}
		}

		super.onCreate(saveStateBundle);
		m_Activity = this;
		getWindow().getAttributes().windowAnimations = R.style.activityFade;
		setContentView(R.layout.deep_dive_main);
		rewardsLinearLayout = (LinearLayout) findViewById(R.id.rewardLayout);
		topPannel = (LinearLayout) findViewById(R.id.LinearLayout02);
		gameCoins = (TextView) topPannel.findViewById(R.id.DeepDiveGameCoins);
		gameBucks = (TextView) topPannel.findViewById(R.id.DeepDiveGameBucks);
		gamePoints = (TextView) topPannel.findViewById(R.id.DeepDiveGamePoints);
		gameCoins.setText(String.valueOf(UserManager.getInstance().gameCoins));
		gameBucks.setText(String.valueOf(UserManager.getInstance().gameBucks));
		// Shows 0 when no leaderboard exists. When the user's model is missing, it requests
		// leaderboard info with the user's name, or an empty name if there is no user information,
		// and still shows 0 for now.
		long points = 0;
		LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard();
		if (null != leaderBoard) {
			LeaderBoardCurrentUserModel model = leaderBoard
					.getCurrentUserDetails();
			if (null != model)
				points = model.getScore();
			else {
				String name = "";
				if (null != UserManager.getInstance().userInformation)
					name = UserManager.getInstance().userInformation.name;
				leaderBoard.getLeaderBoardInfo(null, GameTimeUtil.getInstance()
						.getCurrentTime(), name);
			}
		}
		gamePoints.setText(points + "");
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(rewardsLinearLayout);
		viewFactory.scaleView(findViewById(R.id.DeepDivetopPanelRelativeLayout));
		if (isActivityFirstRun) {
			isActivityFirstRun = false;
			// Stopped here and started again in onDestroy; the tank is unloaded to free it while
			// diving.
			TapFishActivity.getActivity().getGameView().gameThread
					.setRunning(false);
			TankManager.getInstance().getCurrentTank().unloadTank();
		}

		deepDiveView = (TFDeepDiveParallax) findViewById(R.id.DeepDiveView);

		// The parallax view receives both layouts and updates them itself.
		deepDiveView.setRelativeLayout(rewardsLinearLayout);
		deepDiveView.setTopPanel(topPannel);

	}

	protected void onStart() {
		super.onStart();
		GapiLog.i("lifecycle", "onStart()");
		ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
		if (responseModel != null) {
			FlurryHandler.startFlurry(getContext(), responseModel.isQAuser());
			if (getContext() instanceof TFDeepDiveActivity) {
				GapiLog.i("FLURRY",
						"Starting in deepDive with activity " + getContext());
			}
		}
		if (EventHandler.getInstance() != null) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler
					.getInstance().getActiveEvent();
			if (deepDiveEvent != null) {
				int diveLevel = deepDiveEvent.getDiveLevellNo();

				boolean isMonsterFound = deepDiveEvent.isMonsterFound();
				ArrayList<Artifact> rewardList = deepDiveEvent
						.getPendingDiveRewards();

				// Fallback path: monster found but no pending rewards. It reads tuple 0 of
				// "deep_dive_level_detail" and loads current dive rewards only if that list is
				// still empty, so a repeated onStart does not reload them. If the table is empty,
				// rewardList stays the empty pending list.
				if (isMonsterFound && !(rewardList.size() > 0)) {
					EventState eventState = EventHandler.getInstance()
							.getCurrentEventState();
					if (null != eventState) {
						DeepDiveLevelDetailTable deepDiveLevelDetailTable = (DeepDiveLevelDetailTable) eventState
								.getStateTable("deep_dive_level_detail");

						if (!deepDiveLevelDetailTable.isEmpty()) {
							DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = deepDiveLevelDetailTable
									.get(0);
							if (null != tuple) {

								if (deepDiveEvent.getCurrentDiveRewards()
										.size() <= 0) {
									deepDiveEvent.loadCurrentDiveRewards(tuple);
								}
								rewardList = deepDiveEvent
										.getCurrentDiveRewards();
							}
						}
					}
				}
				if (null != rewardList && rewardList.size() > 0) {
					// The count is recorded before the dive-level check, so it is set even when
					// the slots are not filled.
					deepDiveEvent.setCurrentDiveRewardCount(rewardList.size());
					if (diveLevel >= 0 || isMonsterFound) {
						for (int i = 0; i < rewardList.size(); i++) {
							Artifact artifactBean = rewardList.get(i);
							if (null != artifactBean) {

								// Reward i goes into the i-th child of the reward row; getChildAt
								// returns null past the last child, so extra rewards are skipped.
								View v = rewardsLinearLayout.getChildAt(i);
								if (null != v) {
									ImageView imageView = (ImageView) v
											.findViewById(R.id.rewardImage);
									RelativeLayout rewardRelativeLayout = (RelativeLayout) v
											.findViewById(R.id.rewards_collection);
									TextView rewardTextView = (TextView) v
											.findViewById(R.id.deepDiveRewardName);
									TextView rewardPointTextView = (TextView) v
											.findViewById(R.id.rewardsPoint);
									ImageView rewardsPointTextImage = (ImageView) v
											.findViewById(R.id.rewardPointImageView);
									if (null != rewardsPointTextImage) {
										rewardsPointTextImage
												.setVisibility(View.VISIBLE);
									}
									ImageView rewardImageView = (ImageView) v
											.findViewById(R.id.rewardPointImageView);
									if (null != rewardImageView) {
										// The point icon always shows the shared
										// "reward_event_points" texture whatever the reward type.
										rewardImageView
												.setImageBitmap((TextureManager2
														.getInstance()
														.getBitmap("reward_event_points")));
										rewardImageView
												.setVisibility(View.VISIBLE);
									}
									if (null != rewardPointTextView) {
										// Example: an artifact worth 15 points shows "+15".
										rewardPointTextView.setText("+"
												+ String.valueOf(artifactBean
														.getPoints()));
										rewardPointTextView
												.setVisibility(View.VISIBLE);
									}
									if (null != rewardTextView) {
										// Items show their store name. Other types cast the value
										// to a String and show it with a unit on a second line,
										// for example BUCKS with "5" gives "+5" over "Bucks".
										// Unmatched types keep the label's existing text but still
										// make it visible.
										if (artifactBean.getType().equals(
												Artifact.Types.ITEM)) {
											StoreVirtualItem virtualItem = (StoreVirtualItem) artifactBean
													.getValue();
											if (null != virtualItem)
												rewardTextView
														.setText(virtualItem
																.getName());
										} else if (artifactBean.getType()
												.equals(Artifact.Types.BUCKS)) {

											String value = (String) artifactBean
													.getValue();
											rewardTextView.setText("+" + value
													+ "\nBucks");
										} else if (artifactBean.getType()
												.equals(Artifact.Types.COINS)) {
											String value = (String) artifactBean
													.getValue();
											rewardTextView.setText("+" + value
													+ "\nCoins");
										} else if (artifactBean.getType()
												.equals(Artifact.Types.POINTS)) {
											String value = (String) artifactBean
													.getValue();
											rewardTextView.setText("+" + value
													+ "\nPoints");

										} else if (artifactBean.getType()
												.equals(Artifact.Types.SONAR)) {
											String value = (String) artifactBean
													.getValue();
											rewardTextView.setText("+" + value
													+ "\nSonar");

										} else if (artifactBean.getType()
												.equals(Artifact.Types.XP)) {
											String value = (String) artifactBean
													.getValue();
											rewardTextView.setText("+" + value
													+ "\nXps");
										}
										rewardTextView
												.setVisibility(View.VISIBLE);
									}

									Bitmap rewardImageBitmap = null;
									rewardImageBitmap = artifactBean
											.getArtifactBitmap();

									// The slot background switches to the active-collectible
									// texture only when the slot has an image view.
									if (null != imageView) {
										imageView
												.setImageBitmap(rewardImageBitmap);
										imageView.setVisibility(View.VISIBLE);
										rewardRelativeLayout
												.setBackgroundDrawable(new BitmapDrawable(
														TextureManager2
																.getInstance()
																.getBitmap(
																		"deepdivecollecatbleactive")));
									}
								}
							}
						}
					}
				}
			}
		}
		// Reads the music setting, on by default, each time the screen starts.
		TFSharedPreferences shrdPrfs = TFPreferencesManager
				.getDefaultSharedPreferences();
		TapFishSoundManager.getInstance().isMusicOn = shrdPrfs.getBoolean(
				"music", true);
	}

	protected void onResume() {

		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	/**
	 * Returning true on both key down and key up consumes these keys, so back, menu and search do
	 * nothing on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}
		return super.onKeyUp(keyCode, msg);
	}

	public void setTfDeepDiveManager(TFDeepDiveManager deepDiveManager) {
		this.tfDeepDiveManager = deepDiveManager;
	}

	public TFDeepDiveManager getDeepDiveManager() {
		return tfDeepDiveManager;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GapiLog.i("lifecycle", "onStop()");
		FlurryHandler.stopFlurry(getContext());
		if (tfDeepDiveManager != null) {
			if (tfDeepDiveManager.getBubbleAnimationLayer() != null) {
				if (tfDeepDiveManager.getModelManager() != null) {
					tfDeepDiveManager.getBubbleAnimationLayer().clear();
					tfDeepDiveManager.getModelManager().remove(
							tfDeepDiveManager.getBubbleAnimationLayer());
					if (TankManager.getInstance().getCurrentTank() != null) {
						TankManager.getInstance().getCurrentTank()
								.createBubbleAnimation(true, true);
					}
				}
			}
		}
	}

	protected void onDestroy() {

		// Cleanup runs before the game thread restarts and timed events are re-enabled, ending the
		// pause that began in onCreate.
		destroyActivity();
		rewardsLinearLayout = null;
		deepDiveView = null;
		TapFishActivity.getActivity().getGameView().gameThread
				.setRunning(true);
		EventHandler eventHandler = EventHandler.getInstance();
		if (eventHandler != null) {

			Event activeEvent = eventHandler.getActiveEvent();
			if (null != activeEvent) {
				activeEvent.getTimedEventScheduler().setDisableEvents(false);
			}
		}
		gameBucks = null;
		gameCoins = null;
		gamePoints = null;
		topPannel = null;

		// All bitmaps are unregistered before the instance is removed, so the next screen gets a
		// fresh TextureManager2.
		TextureManager2.getInstance().unRegisterAllBitmaps();
		TextureManager2.removeInstance();
		setMonsterNumber(-1);
	}

	public static TFDeepDiveActivity getActivity() {
		return m_Activity;
	}

	public static void setMonsterNumber(int monsterNo) {
		monsterNumber = monsterNo;
	}

	public static int getMonsterNumber() {
		return monsterNumber;
	}

}
