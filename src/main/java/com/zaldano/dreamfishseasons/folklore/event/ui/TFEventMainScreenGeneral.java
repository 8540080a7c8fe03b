/*
 * Builds and runs a modal event screen whose content area switches between a rewards tab, a
 * leaderboard tab, a tier-rewards tab and a story-line tab. The constructor inflates the layout,
 * fills the title and remaining time from the active event, wires every button to this object and
 * wraps the view in a Dialog. A click first disables all buttons through actionOnUI(false); each
 * path then re-enables them, either directly, through show(tag), or when a notice dialog is
 * dismissed. show(tag) empties the content containers, fills them for the chosen tag (for the
 * leaderboard, possibly later through a server callback), reports the player's score and displays
 * the dialog. Dismissal restores game operations and nulls every view field, after which show()
 * skips its body because its guard fails.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelpFullScreen;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.ui.LeaderBoardSuccessResponseCallBack;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveLeaderBoardTab;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.ui.TFEventRewardTab;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.UITab;

import java.util.HashMap;

/**
 * Serves as the click, key and dismiss listener for its own buttons and dialog, so all input for
 * the screen arrives in the methods below.
 */
public class TFEventMainScreenGeneral implements View.OnClickListener,
		DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

	/**
	 * Static, so it is shared by every instance; show() sets it to true and onDestroy() sets it
	 * back to false.
	 */
	public static boolean isEventMainScreenShowing = false;

	private Dialog dialog = null;
	private ViewGroup view = null;
	private LayoutInflater layoutInflater = null;
	private Button closeButton = null;
	private Button rewardsButton = null;
	private Button tabLeaderBoardButton = null;
	private Button leaderBoardTierRewardsButton = null;
	private TextView rewardsButtonText = null;
	private ProgressBar tabProgressBar = null;
	private TextView tabLeaderBoardText = null;
	private TextView tierRewardsText = null;
	private TextView collectionsNotificationText = null;
	private Button cinderellaEventHelpButton = null;

	private RelativeLayout currentTabLayout = null;

	private ProgressBar leaderBoardServerLoadingBar = null;

	private TextView deepDiveEventTitleText = null;
	private TextView deepDiveEventRemainingTimeText = null;
	private TFDeepDiveLeaderBoardTab leaderBoardTab = null;
	private TFEventRewardTab rewardsTab = null;

	private String description = "";

	private View collections = null;

	private LinearLayout tabContainer = null;

	/**
	 * Tab tags passed to show(int); a tag that matches no case there leaves the content area as it
	 * was, but the dialog is still shown.
	 */
	public static final byte INFORMATION_TAB = 4;
	public static final byte LEADERBOARD_TAB = 2;
	public static final byte REWARDS_TAB = 1;
	public static final byte TIER_REWARDS_TAB = 3;
	public static final byte STORY_LINE = 5;

	/**
	 * Expects BaseActivity.getContext() to be an Activity, because it is cast to one for the
	 * inflate root; all view lookups below depend on this layout having been inflated.
	 */
	public TFEventMainScreenGeneral() {
		this.layoutInflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = (ViewGroup) this.layoutInflater.inflate(
				R.layout.event_main_screen,
				(ViewGroup) ((Activity) BaseActivity.getContext())
						.findViewById(R.layout.game));
		this.tabContainer = (LinearLayout) this.view
				.findViewById(R.id.inviteMainUIInviteContainerLayout);

		this.deepDiveEventTitleText = (TextView) this.view
				.findViewById(R.id.deepDiveEventTitle_event);
		this.deepDiveEventRemainingTimeText = (TextView) this.view
				.findViewById(R.id.deepDiveEventRemainingTime_event);

		EventHandler eventHandler = EventHandler.getInstance();
		description = "";
		String date = "";

		if (eventHandler != null) {
			Event activeEvent = eventHandler.getActiveEvent();
			if (activeEvent != null) {
				description = activeEvent.getEventVirtualItem().getName();
				// The end time minus the current time is scaled by 1000 in long arithmetic before
				// formatting; a gap of 3600 becomes 3,600,000.
				long time = (activeEvent.getEndTime() - GameTimeUtil
						.getInstance().getCurrentTime()) * 1000L;
				date = TapFishUtil.getRemainingTimeWithoutSeconds(time);
			}
		}

		this.deepDiveEventTitleText.setText(description + " : ");

		// date stays empty when there is no handler or no active event, or when the formatter
		// returns an empty string; in each of these cases the fallback text is shown instead.
		if (date.equals("")) {
			date = "Less then a minute";
		}

		this.deepDiveEventRemainingTimeText.setText(date + " remaining");

		this.closeButton = (Button) this.view
				.findViewById(R.id.deepDiveEventMainCloseButton_event);
		this.rewardsButton = (Button) this.view
				.findViewById(R.id.cinderellaEventRewardsButton);
		this.tabLeaderBoardButton = (Button) this.view
				.findViewById(R.id.leaderBoardButton_event);
		this.leaderBoardTierRewardsButton = (Button) this.view
				.findViewById(R.id.cinderellaEventLeaderBoardTierRewardsButton);
		this.cinderellaEventHelpButton = (Button) this.view
				.findViewById(R.id.cinderellaEventHelpButton);

		this.currentTabLayout = (RelativeLayout) this.view
				.findViewById(R.id.deepDiveEventActiveTabLayout_event);
		this.tabProgressBar = (ProgressBar) this.view
				.findViewById(R.id.progressBarTab_event);
		this.leaderBoardServerLoadingBar = (ProgressBar) this.view
				.findViewById(R.id.leaderBoardRewardLoadingBar_event);

		this.rewardsButtonText = (TextView) this.view
				.findViewById(R.id.cinderellaEventRewardsTabText);
		new GameUIManager().setTypeFace(this.rewardsButtonText);

		this.tabLeaderBoardText = (TextView) this.view
				.findViewById(R.id.deepDiveEventLeaderboardTabText_event);
		new GameUIManager().setTypeFace(this.tabLeaderBoardText);

		this.tierRewardsText = (TextView) this.view
				.findViewById(R.id.cinderellaEventLeaderBoardTierRewardsTabText);
		new GameUIManager().setTypeFace(this.tierRewardsText);

		// The title and remaining-time views were already looked up above; they are looked up
		// again here so that the typeface can be applied to them.
		this.deepDiveEventTitleText = (TextView) this.view
				.findViewById(R.id.deepDiveEventTitle_event);
		new GameUIManager().setTypeFace(this.deepDiveEventTitleText);

		this.deepDiveEventRemainingTimeText = (TextView) this.view
				.findViewById(R.id.deepDiveEventRemainingTime_event);
		new GameUIManager().setTypeFace(this.deepDiveEventRemainingTimeText);

		this.collectionsNotificationText = (TextView) this.view
				.findViewById(R.id.deepDiveEventCollectionNotificationText_event);

		// This view is null-checked here and in every later use, unlike the other views, so a
		// layout without the notification badge still works.
		if (this.collectionsNotificationText != null) {
			new GameUIManager()
					.setTypeFace(this.collectionsNotificationText);
		}

		// Scaling runs once, after every child has been found and before the view is placed in the
		// dialog.
		ViewFactory.getInstance().scaleView(this.view);

		this.closeButton.setOnClickListener(this);
		this.rewardsButton.setOnClickListener(this);

		this.tabLeaderBoardButton.setOnClickListener(this);
		this.leaderBoardTierRewardsButton.setOnClickListener(this);
		this.cinderellaEventHelpButton.setOnClickListener(this);

		this.dialog = new Dialog(BaseActivity.getContext(),
				R.style.preview_no_animation);
		this.dialog.setContentView(this.view);

		// The key listener swallows back, menu and search, so the dialog is closed through the
		// close button, which calls hide(), or through anything else that dismisses it.
		this.dialog.setOnKeyListener(this);
		this.dialog.setOnDismissListener(this);
		this.dialog.setOnShowListener(showListener);

		checkActiveEvent();
	}

	/**
	 * Holds the rewards tab that showRewardsUI() builds into tabContainer; it is replaced on each
	 * visit to the rewards tab.
	 */
	private UITab uiTab;

	/**
	 * Made visible while a tab is being rebuilt; show() sets it to GONE again just before the
	 * dialog is displayed.
	 */
	public void showTabSwitchProgressBar() {
		this.tabProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideTabSwitchProgressBar() {
	}

	public void checkActiveEvent() {
		if (EventHandler.getInstance() != null) {
			EventHandler.getInstance().getEventVersion();
		}
	}

	/**
	 * Re-enables the buttons that onClick() disabled and refreshes the collection badge before the
	 * tab content is rebuilt.
	 */
	public void show(int tag) {
		isEventMainScreenShowing = true;
		setDeepDiveNotificationCount();
		actionOnUI(true);
		BaseActivity.getContext().getClass().getName()
				.equals(TapFishFolkloreActivity.class.getName());

		// All content work and dialog.show() happen only while these fields are non-null, so after
		// onDestroy() this method changes nothing on screen.
		if (this.tabLeaderBoardButton != null
				&& this.leaderBoardTierRewardsButton != null
				&& this.rewardsButton != null && this.dialog != null) {
			// Every tab button is reset to the normal background here; the chosen case then marks
			// only its own button as selected.
			this.tabLeaderBoardButton
					.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			this.leaderBoardTierRewardsButton
					.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			this.rewardsButton
					.setBackgroundResource(R.drawable.deepdive_event_tab_normal);

			// Hidden by default; the leaderboard cases make it visible again only while they wait
			// for the first server response.
			this.leaderBoardServerLoadingBar.setVisibility(View.GONE);

			String userName = "";
			if (UserManager.getInstance().userInformation != null) {
				userName = UserManager.getInstance().userInformation.name;
			}

			switch (tag) {
			// The rewards UI is built into tabContainer, not into currentTabLayout, so both
			// containers are cleared first to drop whatever the previous tab left behind.
			case REWARDS_TAB:
				this.currentTabLayout.removeAllViews();
				this.tabContainer.removeAllViews();
				this.rewardsTab = null;
				this.showTabSwitchProgressBar();

				this.showRewardsUI();

				this.rewardsButton
						.setBackgroundResource(R.drawable.deepdive_event_tab_selected);

				break;

			// Without a leaderboard object nothing is cleared and the tab button is not marked as
			// selected, so the previous content stays on screen.
			case LEADERBOARD_TAB:
				LeaderBoard leaderBoardBLObj = ((Gapi.getInstance())
						.getLeaderBoard());

				if (leaderBoardBLObj != null) {

					this.currentTabLayout.removeAllViews();
					this.tabContainer.removeAllViews();
					this.rewardsTab = null;

					// Before any successful response, the callback gets the content layout and the
					// loading bar so that it can fill the tab when data arrives; true, null and -1
					// select the leaderboard form with no artifacts and no event version.
					if (leaderBoardBLObj.isFirstTimeSuccessfulResponse() == false) {

						this.leaderBoardServerLoadingBar
								.setVisibility(View.VISIBLE);

						LeaderBoardSuccessResponseCallBack successResponseCallBack = new LeaderBoardSuccessResponseCallBack(
								this.currentTabLayout, true, null, -1,
								this.leaderBoardServerLoadingBar);

						leaderBoardBLObj.getLeaderBoardInfo(
								successResponseCallBack, GameTimeUtil
										.getInstance().getCurrentTime(),
								userName);

					} else {
						// Once a response has succeeded, the tab is built at once from the
						// leaderboard's existing data, and the request below runs with a null
						// callback, only to refresh that data.
						this.leaderBoardTab = new TFDeepDiveLeaderBoardTab(
								Gapi.getInstance().getLeaderBoard());
						this.currentTabLayout.addView(this.leaderBoardTab
								.getLeaderBoardView());

						leaderBoardBLObj.getLeaderBoardInfo(null, GameTimeUtil
								.getInstance().getCurrentTime(), userName);
					}
					this.tabLeaderBoardButton
							.setBackgroundResource(R.drawable.deepdive_event_tab_selected);

					// After the tab is requested, the player's current score is submitted, but
					// only when user details exist and the event is active for the user's level at
					// the current time and has a virtual item.
					LeaderBoardCurrentUserModel userModel = leaderBoardBLObj
							.getCurrentUserDetails();

					if (userModel != null) {
						userModel
								.setName(UserManager.getInstance().userInformation.name);

						if (EventHandler.getInstance() != null) {
							Event activeEvent = EventHandler.getInstance()
									.getActiveEvent();
							boolean decision = EventHandler
									.getInstance()
									.isEventActive(
											UserManager.getInstance().level,
											GameTimeUtil.getInstance()
													.getCurrentTime());

							if (activeEvent != null && decision == true) {

								IStoreItemModel vi = activeEvent
										.getEventVirtualItem();

								if (vi != null) {
									String eventID = vi.getId();
									int eventVersion = activeEvent
											.getEventVersion();

									if (UserManager.getInstance().userInformation != null) {
										userModel
												.setName(UserManager
														.getInstance().userInformation.name);
									}
									// The score is truncated to int, and the event version is sent
									// as a string alongside the event item's id.
									leaderBoardBLObj.insertPlayer(
											(int) userModel.getScore(),
											userModel.getName(), GameTimeUtil
													.getInstance()
													.getCurrentTime(), String
													.valueOf(eventVersion),
											eventID);
								}
							}
						}
					}
				}
				break;

			case TIER_REWARDS_TAB:
				// Artifacts are read in advance only for event version 4 (DeepDiveEvent); for any
				// other version the callback below receives null.
				HashMap<String, Artifact> eventArtifacts = null;

				if (EventHandler.getInstance() != null
						&& EventHandler.getInstance().getActiveEvent() != null) {

					if (EventHandler.getInstance().getEventVersion() == 4) {
						DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler
								.getInstance().getActiveEvent();
						eventArtifacts = activeEvent.getArtifacts();
					}
				}

				LeaderBoard leaderBoardBLObject = ((Gapi.getInstance())
						.getLeaderBoard());

				if (leaderBoardBLObject != null) {

					// Only the leaderboard tab reference is dropped here; rewardsTab is rebuilt
					// below when the cached-data path runs.
					this.leaderBoardTab = null;

					this.currentTabLayout.removeAllViews();
					this.tabContainer.removeAllViews();

					// The callback path passes false, the version-4 artifacts and the current
					// event version, so the callback builds the tier-rewards form.
					if (leaderBoardBLObject.isFirstTimeSuccessfulResponse() == false) {

						this.leaderBoardServerLoadingBar
								.setVisibility(View.VISIBLE);

						LeaderBoardSuccessResponseCallBack successResponseCallBack = new LeaderBoardSuccessResponseCallBack(
								this.currentTabLayout, false, eventArtifacts,
								EventHandler.getInstance().getEventVersion(),
								this.leaderBoardServerLoadingBar);
						leaderBoardBLObject.getLeaderBoardInfo(
								successResponseCallBack, GameTimeUtil
										.getInstance().getCurrentTime(),
								userName);

					} else {
						// With cached data, the rewards tab is built straight away; the active
						// event is cast by version (4 to DeepDiveEvent, 5 to BubbleFishEvent, 7 to
						// FolkloreEvent) to get its artifacts, and any other version adds no view.
						leaderBoardBLObject.getLeaderBoardInfo(null,
								GameTimeUtil.getInstance().getCurrentTime(),
								userName);

						if (EventHandler.getInstance() != null) {

							if (EventHandler.getInstance().getEventVersion() == 4) {
								this.rewardsTab = new TFEventRewardTab(Gapi
										.getInstance().getLeaderBoard(),
										eventArtifacts);
								this.currentTabLayout.addView(this.rewardsTab
										.getRewardsView());

							} else if (EventHandler.getInstance()
									.getEventVersion() == 5) {

								this.rewardsTab = new TFEventRewardTab(Gapi
										.getInstance().getLeaderBoard(),
										((BubbleFishEvent) EventHandler
												.getInstance().getActiveEvent())
												.getArtifacts());

								this.currentTabLayout.addView(this.rewardsTab
										.getRewardsView());

							} else if (EventHandler.getInstance()
									.getEventVersion() == 7) {

								this.rewardsTab = new TFEventRewardTab(Gapi
										.getInstance().getLeaderBoard(),
										((FolkloreEvent) EventHandler
												.getInstance().getActiveEvent())
												.getArtifacts());

								this.currentTabLayout.addView(this.rewardsTab
										.getRewardsView());

							}

						}

					}
					// The same score submission as in the leaderboard case, gated by the same
					// user, activity and virtual-item checks.
					LeaderBoardCurrentUserModel userModel = leaderBoardBLObject
							.getCurrentUserDetails();

					if (userModel != null) {
						userModel
								.setName(UserManager.getInstance().userInformation.name);

						if (EventHandler.getInstance() != null) {
							Event activeEvent = EventHandler.getInstance()
									.getActiveEvent();
							boolean decision = EventHandler
									.getInstance()
									.isEventActive(
											UserManager.getInstance().level,
											GameTimeUtil.getInstance()
													.getCurrentTime());

							if (activeEvent != null && decision == true) {

								IStoreItemModel vi = activeEvent
										.getEventVirtualItem();

								if (vi != null) {
									String eventID = vi.getId();
									int eventVersion = activeEvent
											.getEventVersion();

									if (UserManager.getInstance().userInformation != null) {
										userModel
												.setName(UserManager
														.getInstance().userInformation.name);
									}

									(Gapi.getInstance()).getLeaderBoard()
											.insertPlayer(
													(int) userModel.getScore(),
													userModel.getName(),
													GameTimeUtil.getInstance()
															.getCurrentTime(),
													String.valueOf(eventVersion),
													eventID);
								}
							}
						}
					}
				}
				// Unlike the leaderboard case, this button is marked as selected even when no
				// leaderboard object exists.
				this.leaderBoardTierRewardsButton
						.setBackgroundResource(R.drawable.deepdive_event_tab_selected);

				break;
			// The area is cleared every time, but the story tab is added only when the static flag
			// on EventStoryLineTab is set; no tab button is highlighted for this tag.
			case STORY_LINE:
				this.rewardsTab = null;
				this.leaderBoardTab = null;

				this.currentTabLayout.removeAllViews();
				this.tabContainer.removeAllViews();

				if (EventStoryLineTab.isShowingStoryLine) {
					EventStoryLineTab storyTab = new EventStoryLineTab();
					storyTab.initialize();
					this.currentTabLayout.addView(storyTab.getView());
				}

				break;

			}

			// Runs for every tag, including tags that match no case, just before the dialog
			// appears.
			this.tabProgressBar.setVisibility(View.GONE);
			this.dialog.show();
		}
	}

	/**
	 * Dispose all graphics resources.
	 */
	private void onDestroy() {
		// Called only from onDismiss(); it drops every view reference so that the released views
		// are not held by this object, and it cancels the dialog before clearing that field.
		this.view.removeAllViews();
		this.collections = null;
		this.layoutInflater = null;
		this.closeButton = null;
		this.rewardsTab = null;
		this.leaderBoardTab = null;
		this.tabLeaderBoardButton = null;
		this.leaderBoardTierRewardsButton = null;
		this.cinderellaEventHelpButton = null;
		this.currentTabLayout = null;
		this.tabContainer = null;
		this.deepDiveEventTitleText = null;
		this.deepDiveEventRemainingTimeText = null;
		this.collectionsNotificationText = null;
		this.view = null;
		this.dialog.cancel();
		this.dialog = null;
		this.rewardsButton = null;
		isEventMainScreenShowing = false;
	}

	/**
	 * Both hide() and any other dismissal end here; if getActivity() returns null, the resulting
	 * exception is caught and logged, and onDestroy() is then skipped.
	 */
	public void onDismiss(DialogInterface dialogInterface) {
		try {
			TapFishBaseActivity tapFishBaseActivity = TapFishBaseActivity
					.getActivity();
			tapFishBaseActivity.EnableAllOperations();

			onDestroy();
			TapFishUtil.callSystemGCAndFinalization();
		} catch (Exception exception) {
			GapiLog.e("BreedingEventTutorialScreen", exception);
		}
	}

	/**
	 * Returning true consumes the key so that the dialog's default handling never sees it; every
	 * other key returns false and is handled normally.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

	/**
	 * Each button is null-checked because onDestroy() nulls them, and a listener such as a notice
	 * dialog's onDismiss can call this afterwards.
	 */
	public void actionOnUI(boolean flag) {
		if (this.closeButton != null) {
			this.closeButton.setEnabled(flag);
			this.closeButton.setClickable(flag);
		}
		if (this.rewardsButton != null) {
			this.rewardsButton.setEnabled(flag);
			this.rewardsButton.setClickable(flag);
		}
		if (this.tabLeaderBoardButton != null) {
			this.tabLeaderBoardButton.setEnabled(flag);
			this.tabLeaderBoardButton.setClickable(flag);
		}
		if (this.leaderBoardTierRewardsButton != null) {
			this.leaderBoardTierRewardsButton.setEnabled(flag);
			this.leaderBoardTierRewardsButton.setClickable(flag);
		}
		if (this.cinderellaEventHelpButton != null) {
			this.cinderellaEventHelpButton.setEnabled(flag);
			this.cinderellaEventHelpButton.setClickable(flag);
		}

	}

	/**
	 * All buttons are disabled first so that repeated taps are ignored until the chosen path
	 * re-enables them; the close path does not need to, since the screen goes away.
	 */
	public void onClick(View view) {
		actionOnUI(false);
		if (this.dialog != null && view != null) {
			final int buttonID = view.getId();
			LeaderBoard leaderBoardBLObj = ((Gapi.getInstance())
					.getLeaderBoard());

			switch (buttonID) {
			case R.id.cinderellaEventHelpButton:

				showHelpFile();
				actionOnUI(true);
				break;

			case R.id.deepDiveEventMainCloseButton_event:
				hide();
				break;

			case R.id.leaderBoardButton_event:

				if (leaderBoardBLObj != null
						&& leaderBoardBLObj.isLeaderboardOn()) {

					// Stale data only adds a warning notice; show(LEADERBOARD_TAB) below still
					// runs, so the tab opens with the data already held and the notice appears on
					// top of it.
					if (leaderBoardBLObj.isLatestData() == false) {

						DialogManager
								.getInstance()
								.show("The Leader board server is not responding properly. Some value have not been updated. Please try agin later.",
										"", "Ok", "", true, false,
										new DialogNotificationAdapter() {

											@Override
											public void onOk() {
												DialogManager.getInstance()
														.hide();

												leaderBoardServerLoadingBar
														.setVisibility(View.GONE);

											}

											@Override
											public void onDismiss() {
												actionOnUI(true);
											}
										});
					}

					show(LEADERBOARD_TAB);
				} else {

					DialogManager
							.getInstance()
							.show("Leaderboard is not available at the moment.",
									"", "Ok", "", true, false,
									new DialogNotificationAdapter() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();

											leaderBoardServerLoadingBar
													.setVisibility(View.GONE);

										}

										@Override
										public void onDismiss() {
											actionOnUI(true);
										}
									});
				}
				break;

			case R.id.cinderellaEventLeaderBoardTierRewardsButton:

				if (leaderBoardBLObj != null
						&& leaderBoardBLObj.isLeaderboardOn()) {

					// Same flow as the leaderboard button, except that this notice's onOk does not
					// touch the loading bar.
					if (leaderBoardBLObj.isLatestData() == false) {

						DialogManager
								.getInstance()
								.show("The Leader board server is not responding properly. Some value have not been updated. Please try agin later.",
										"", "Ok", "", true, false,
										new DialogNotificationAdapter() {

											@Override
											public void onOk() {
												DialogManager.getInstance()
														.hide();

											}

											@Override
											public void onDismiss() {
												actionOnUI(true);
											}
										});
					}

					show(TIER_REWARDS_TAB);
				} else {

					DialogManager
							.getInstance()
							.show("Leaderboard is Not Available at the moment",
									"", "Ok", "", true, false,
									new DialogNotificationAdapter() {

										@Override
										public void onOk() {
											DialogManager.getInstance().hide();

										}

										@Override
										public void onDismiss() {
											actionOnUI(true);
										}
									});
				}
				break;

			case R.id.cinderellaEventRewardsButton:
				show(REWARDS_TAB);
				break;

			// An unrecognised view id only re-enables the buttons.
			default:
				actionOnUI(true);
				break;
			}
		}
	}

	/**
	 * The tab is hosted in tabContainer; show() clears that container before calling this.
	 */
	private void showRewardsUI() {
		uiTab = new FolkloreEventRewardsTab(tabContainer);
		uiTab.show();
	}

	/**
	 * Sets the badge text and forces it visible; only setDeepDiveNotificationCount() hides it
	 * again.
	 */
	public void setCollectionsNotificationText(String notificationText) {
		if (this.collectionsNotificationText != null) {
			this.collectionsNotificationText.setText(notificationText);
			this.collectionsNotificationText.setVisibility(View.VISIBLE);
		}
	}

	public TextView getCollectionsNotificationText() {
		return this.collectionsNotificationText;
	}

	/**
	 * Only event versions 4 and 5 are handled; for any other version the badge keeps its current
	 * text and visibility. A count of 3 shows "3", while a count of zero or a missing event makes
	 * the badge INVISIBLE, so it keeps its layout space.
	 */
	private void setDeepDiveNotificationCount() {

		if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getEventVersion() == 4) {
			DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler
					.getInstance().getActiveEvent();
			if (activeEvent != null && activeEvent.getNotificationCount() > 0) {
				if (this.collectionsNotificationText != null) {
					this.collectionsNotificationText.setText(Integer
							.toString(activeEvent.getNotificationCount()));
					this.collectionsNotificationText.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.collectionsNotificationText != null) {
					this.collectionsNotificationText.setVisibility(View.INVISIBLE);
				}
			}
		} else if (EventHandler.getInstance() != null
				&& EventHandler.getInstance().getEventVersion() == 5) {
			BubbleFishEvent activeEvent = (BubbleFishEvent) EventHandler
					.getInstance().getActiveEvent();
			if (activeEvent != null && activeEvent.getNotificationCount() > 0) {
				if (this.collectionsNotificationText != null) {
					this.collectionsNotificationText.setText(Integer
							.toString(activeEvent.getNotificationCount()));
					this.collectionsNotificationText.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.collectionsNotificationText != null) {
					this.collectionsNotificationText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Cancelling the dialog leads to onDismiss(), which also calls EnableAllOperations() and then
	 * releases the views, so this object cannot be shown again afterwards.
	 */
	public void hide() {
		this.dialog.cancel();
		TapFishBaseActivity tapFishBaseActivity = TapFishBaseActivity
				.getActivity();
		tapFishBaseActivity.EnableAllOperations();
	}

	/**
	 * Registered on the dialog in the constructor; it takes no action when the dialog appears.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		public void onShow(DialogInterface dialog) {

		}
	};

	/**
	 * The help URL comes from the custom attributes of the stored connect response, using a
	 * different key for event version 4 than for all other versions; if the response, the map or
	 * the key is missing, nothing is shown.
	 */
	private void showHelpFile() {
		ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
		if (responseModel != null) {

			HashMap<String, String> customAttrHashMap = responseModel
					.getCustomAttributesMap();
			if (customAttrHashMap != null) {

				String url;
				if (EventHandler.getInstance().getEventVersion() == 4) {

					url = customAttrHashMap.get("deepDiveHelpFile");

				} else {
					url = customAttrHashMap
							.get("popup_event_helpfile_url");
				}

				if (url != null) {
					// The title reuses the event name that the constructor stored in description,
					// with "Event Help" appended to it directly.
					TapFishHelpFullScreen.getInstance().show(
							url,
							this.description + "Event Help");
				}
			}
		}

	}
}
