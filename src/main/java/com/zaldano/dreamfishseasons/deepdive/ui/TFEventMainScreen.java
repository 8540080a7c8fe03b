/*
 * Builds the event screen as one dialog with four tabs (collections, leaderboard, rewards,
 * information), a close button and a help button, filling the header from the active event. The
 * constructor inflates the layout, looks up the views, wires this object as click, key and dismiss
 * listener, and hides the information tab for event version 5. show(tab) resets the tab
 * backgrounds, swaps the content of currentTabLayout for the chosen tab and shows the dialog.
 * onClick disables every button first; show(), the help path or a message dialog's dismiss turns
 * them back on. Dismissal runs onDestroy, which nulls the fields, after which show() skips its tab
 * work because its null checks fail.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.ui.TFEventRewardTab;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.HashMap;

/*
 * TFEventMainScreen handles the overall screen for Event,
 * with Collections, Leaderboard, Rewards and Information tabs.
 * */
public class TFEventMainScreen implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener
{
	/**
	 * Tab ids passed to show(int) and matched by its switch; any other value falls to the default
	 * branch, which only re-shows the dialog with every tab drawn unselected.
	 */
	public static final byte COLLECTION_TAB	=	1;
	public static final byte LEADERBOARD_TAB	=	2;
	public static final byte REWARDS_TAB		=	3;
	public static final byte INFORMATION_TAB		=	4;
	
	
	/**
	 * Static, so shared by every instance: set at the start of show() and cleared only in
	 * onDestroy when the dialog is dismissed.
	 */
	public static boolean isEventMainScreenShowing = false;
	
	
	private Dialog dialog							=	null;
	private ViewGroup view							=	null;
	private LayoutInflater layoutInflater			=	null;	
	private Button closeButton						=	null;
	private Button tabCollectionButton				=	null;
	private Button tabLeaderBoardButton				=	null;
	private Button tabRewardsButton					=	null;
	private Button tabInformationButton				=	null;
	private TextView tabCollectionText				= 	null;
	private ProgressBar tabProgressBar				=	null;
	private TextView tabLeaderBoardText				= 	null;
	private TextView tabRewardsText					= 	null;
	private TextView tabInformationText				= 	null;
	private TextView collectionsNotificationText	= null;
	private Button deepDiveEventHelpButton			=   null;
	private RelativeLayout currentTabLayout			= 	null;
	private ProgressBar leaderBoardServerLoadingBar = 	null;
	private TextView deepDiveEventTitleText			=	null;
	private TextView deepDiveEventRemainingTimeText	=	null;
	
	/**
	 * Only the tab on screen keeps its object; each branch of show() sets the other tab fields to
	 * null so they can be released.
	 */
	private TFDeepDiveLeaderBoardTab leaderBoardTab	=	null;
	private TFEventRewardTab rewardsTab		=	null;
	private TFEventCollectionsTab collectionsTab	=	null;
	
	
	/**
	 * Prefixed to the help title in showHelpFile; nothing here assigns it again, so the title is
	 * just "Event Help".
	 */
	private String description = "";
	
	/**
	 * Collections view built once and kept across tab switches, unlike the leaderboard, rewards
	 * and info views, which are rebuilt on each visit.
	 */
	private View collections		= null;
	
	/*
	 * Creates the event main screen dialog.
	 * */
	public TFEventMainScreen()
	{
		super();		
		// BaseActivity.getContext() must be the running Activity, since the next line casts it to
		// Activity to look up the root view.
		this.layoutInflater 	= 	(LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// LayoutInflater.inflate(resource, root) with a non-null root attaches the layout and
		// returns the root; with a null root it returns the inflated layout itself, and the view
		// lookups below search whichever ViewGroup comes back.
		this.view		 		= 	(ViewGroup)layoutInflater.inflate(R.layout.deepdive_event_main_screen, (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		deepDiveEventTitleText		= (TextView)view.findViewById(R.id.deepDiveEventTitle);
		deepDiveEventRemainingTimeText = (TextView)view.findViewById(R.id.deepDiveEventRemainingTime);
		
		String eventName = "";
		String remainingTime = "";
		
		//Fetching the Active event
		if (EventHandler.getInstance() != null)
		{
			Event event = EventHandler.getInstance().getActiveEvent();
			if (event != null)
			{
				eventName = event.getEventVirtualItem().getName();
				
				// Remaining time is end time minus the game's current time, then scaled by 1000
				// before formatting; e.g. end 10,000 and now 6,400 give 3,600, then 3,600,000.
				long time = event.getEndTime(); 
				time -= GameTimeUtil.getInstance().getCurrentTime();
				time *=1000;
				remainingTime = TapFishUtil.getRemainingTimeWithoutSeconds(time);
			}
		}
		
		deepDiveEventTitleText.setText(eventName+" : ");
		// Empty when there is no handler or active event, or when the formatter returns nothing,
		// so the fallback text is shown instead of a blank.
		if(remainingTime.equals(""))
			remainingTime = "Less then a minute";
		
		deepDiveEventRemainingTimeText.setText(remainingTime+" remaining");
		
		closeButton						= (Button)view.findViewById(R.id.deepDiveEventMainCloseButton);
		
		tabCollectionButton 			= (Button)view.findViewById(R.id.collectionButton);
		tabLeaderBoardButton 			= (Button)view.findViewById(R.id.leaderBoardButton);
		tabRewardsButton 				= (Button)view.findViewById(R.id.rewardsButton);
		tabInformationButton 			= (Button)view.findViewById(R.id.informationButton);
		deepDiveEventHelpButton			= (Button)view.findViewById(R.id.deepDiveEventHelpButton);
		currentTabLayout				= (RelativeLayout)view.findViewById(R.id.deepDiveEventActiveTabLayout);
		
		tabProgressBar					= (ProgressBar) view.findViewById(R.id.progressBarTab);
		leaderBoardServerLoadingBar		= (ProgressBar) view.findViewById(R.id.leaderBoardRewardLoadingBar);
		
		tabCollectionText				= (TextView)view.findViewById(R.id.deepDiveEventCollectionTabText);
		new GameUIManager().setTypeFace(tabCollectionText);
		
		tabLeaderBoardText				= (TextView)view.findViewById(R.id.deepDiveEventLeaderboardTabText);
		new GameUIManager().setTypeFace(tabLeaderBoardText);
		
		tabRewardsText					= (TextView)view.findViewById(R.id.deepDiveEventRewardsTabText);
		new GameUIManager().setTypeFace(tabRewardsText);
		
		tabInformationText				= (TextView)view.findViewById(R.id.deepDiveEventInformationTabText);
		new GameUIManager().setTypeFace(tabInformationText);
		
		// Same ids as the lookups at the top of the constructor; fetched again here so the
		// typeface is applied along with the tab labels.
		deepDiveEventTitleText			= (TextView)view.findViewById(R.id.deepDiveEventTitle);
		new GameUIManager().setTypeFace(deepDiveEventTitleText);
		
		deepDiveEventRemainingTimeText	= (TextView)view.findViewById(R.id.deepDiveEventRemainingTime);
		new GameUIManager().setTypeFace(deepDiveEventRemainingTimeText);
		
		collectionsNotificationText		= (TextView)view.findViewById(R.id.deepDiveEventCollectionNotificationText);
		// The badge view may be absent from the layout, which is why every use of
		// collectionsNotificationText in this class checks it for null.
		if(collectionsNotificationText!=null)
			new GameUIManager().setTypeFace(collectionsNotificationText);
		
		ViewFactory factory 			= ViewFactory.getInstance();
		// Scaling runs after all lookups and before the view becomes the dialog's content, so the
		// whole tree is sized at once.
		factory.scaleView(view);
		
		closeButton.setOnClickListener(this);
		
		tabCollectionButton.setOnClickListener(this);
		tabLeaderBoardButton.setOnClickListener(this);
		tabRewardsButton.setOnClickListener(this);
		tabInformationButton.setOnClickListener(this);
		deepDiveEventHelpButton.setOnClickListener(this);
				
		// The dialog is created only after the view is complete; the key listener swallows
		// hardware keys and the dismiss listener runs the cleanup in onDismiss.
		this.dialog = new Dialog(BaseActivity.getContext(), R.style.preview_no_animation);
		dialog.setContentView(view);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(showListener);
		// Must follow the lookups of tabInformationButton and tabInformationText, which it hides.
		checkActiveEvent();
	}
	
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		
		@Override
		public void onShow(DialogInterface dialog) {
		}
	};
	
	/*
	 * For showing the progress bar on tab switch;
	 * */
	public void showTabSwitchProgressBar()
	{
		tabProgressBar.setVisibility(View.VISIBLE);
	}
	

	public void hideTabSwitchProgressBar()
	{
		
	}
	
	
	
	/**
	 * For event version 5 the information tab button and its label are removed from the layout
	 * (GONE frees their space), so the tab can then only be opened by calling
	 * show(INFORMATION_TAB) directly.
	 */
	public void checkActiveEvent(){
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5){
			tabInformationButton.setVisibility(View.GONE);
			tabInformationText.setVisibility(View.GONE);
		}
	}
	/*
	 * Showing the event main screen
	 * 
	 * Parameter
	 * int tabToLoad
	 * 
	 * Tab to Load COLLECTION_TAB/LEADERBOARD_TAB/REWARDS_TAB/INFORMATION_TAB
	 * */
	public void show(int tabToLoad)
	{	
		// Set before the null checks, so it becomes true even when the dialog has already been
		// torn down.
		isEventMainScreenShowing = true;
		setDeepDiveNotificationCount();
		// Re-enables the buttons that onClick disabled, since every tab switch from a click passes
		// through here.
		actionOnUI(true);
		if(tabCollectionButton != null && tabLeaderBoardButton != null && tabRewardsButton != null && tabInformationButton != null && dialog != null)
		{
			// All four tabs are drawn unselected first; the chosen branch then marks only its own
			// button as selected.
			tabCollectionButton.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			tabLeaderBoardButton.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			tabRewardsButton.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			tabInformationButton.setBackgroundResource(R.drawable.deepdive_event_tab_normal);
			leaderBoardServerLoadingBar.setVisibility(View.GONE);
			
			String userName = "";
			
			// Stays empty when no user information is loaded; it is sent with every leaderboard
			// request below.
			if (UserManager.getInstance().userInformation != null)
				userName = UserManager.getInstance().userInformation.name;
			
			switch (tabToLoad) 
			{
			case COLLECTION_TAB:
				this.showTabSwitchProgressBar();
				this.rewardsTab		=	null;
				this.leaderBoardTab	=	null;
				
				
				// The collections tab is built on the first visit only and receives this screen;
				// later visits re-add the cached view.
				if(collections == null)
				{
					collectionsTab = new TFEventCollectionsTab(this); 
					collections		= collectionsTab.getCollectionsView();
				}
				// Clearing the container detaches the cached view from it, so adding the same view
				// back does not fail for already having a parent.
				currentTabLayout.removeAllViews();		
				currentTabLayout.addView(collections);
				
				tabCollectionButton.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
				break;

			case LEADERBOARD_TAB:
				
				LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard();
				
				// With no leaderboard object the content and tab highlight are left unchanged;
				// only the dialog is shown.
				if(leaderBoard != null)
				{
					currentTabLayout.removeAllViews();
					this.rewardsTab	=	null;
					
					// Before the first successful server reply there is no cached data, so the
					// loading bar is shown and the callback builds the tab into currentTabLayout
					// when the reply comes (true selects the leaderboard view); otherwise the tab
					// is built from cached data and refreshed with no callback.
					if(leaderBoard.isFirstTimeSuccessfulResponse() == false)
					{
						leaderBoardServerLoadingBar.setVisibility(View.VISIBLE);
						leaderBoard.getLeaderBoardInfo(new LeaderBoardSuccessResponseCallBack(currentTabLayout, true,null,-1, leaderBoardServerLoadingBar), GameTimeUtil.getInstance().getCurrentTime(),userName);
					}
					else
					{
						leaderBoardTab = new TFDeepDiveLeaderBoardTab(Gapi.getInstance().getLeaderBoard());
						currentTabLayout.addView(leaderBoardTab.getLeaderBoardView());
						leaderBoard.getLeaderBoardInfo(null, GameTimeUtil.getInstance().getCurrentTime(),userName);
					}
					
					tabLeaderBoardButton.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
					
					//insert or update Player to Server
					LeaderBoardCurrentUserModel currentUserModel = leaderBoard.getCurrentUserDetails();
					// After the tab is set up, the player's score and name are sent to the server,
					// but only while an event is active for the user's level at the current game
					// time and it has a virtual item whose id identifies the event.
					if (currentUserModel != null)
					{
						
						currentUserModel.setName(UserManager.getInstance().userInformation.name);
						if (EventHandler.getInstance() != null)
						{
							Event event				= EventHandler.getInstance().getActiveEvent();
							boolean isActive		= EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());
							if (event != null && isActive)
							{
								IStoreItemModel item = event.getEventVirtualItem();
								if( item != null)
								{
									String eventID		= item.getId(); 
									int eventVersion 	= event.getEventVersion();
									
									if (UserManager.getInstance().userInformation != null)
										currentUserModel.setName(UserManager.getInstance().userInformation.name);
									
									leaderBoard.insertPlayer((int) currentUserModel.getScore(), currentUserModel.getName(),GameTimeUtil.getInstance().getCurrentTime(), String.valueOf(eventVersion), eventID);
								}	
							}
						}	
					}
				}	
				break;
				
			case REWARDS_TAB:
				
				// Artifacts are gathered only for event version 4; for version 5 they stay null on
				// the first-load path, while the cached path reads them from the BubbleFishEvent.
				HashMap<String, Artifact> artifacts = null;
				if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null && EventHandler.getInstance().getEventVersion() == 4){
					DeepDiveEvent event = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
					artifacts = event.getArtifacts();
				}
				LeaderBoard leaderBoard2 = Gapi.getInstance().getLeaderBoard();
				
				if(leaderBoard2 != null)
				{
					this.leaderBoardTab	=	null;
					currentTabLayout.removeAllViews();
					if(leaderBoard2.isFirstTimeSuccessfulResponse() == false)
					{
						
						leaderBoardServerLoadingBar.setVisibility(View.VISIBLE);
						// false makes the callback build the rewards view, and the event version
						// tells it which event type the artifacts belong to.
						leaderBoard2.getLeaderBoardInfo(new LeaderBoardSuccessResponseCallBack(currentTabLayout, false,artifacts,EventHandler.getInstance().getEventVersion(), leaderBoardServerLoadingBar), GameTimeUtil.getInstance().getCurrentTime(),userName);
					}
					else
					{
						
						leaderBoard2.getLeaderBoardInfo(null, GameTimeUtil.getInstance().getCurrentTime(),userName);
						// Versions other than 4 and 5 leave the container empty; the casts rely on
						// the active event matching the version number.
						if(EventHandler.getInstance() != null){
							if(EventHandler.getInstance().getEventVersion() == 4){
								rewardsTab = new TFEventRewardTab(Gapi.getInstance().getLeaderBoard(),artifacts);
								currentTabLayout.addView(rewardsTab.getRewardsView());
							}else if(EventHandler.getInstance().getEventVersion() == 5 ){
								BubbleFishEvent event = (BubbleFishEvent)EventHandler.getInstance().getActiveEvent();
								rewardsTab = new TFEventRewardTab(Gapi.getInstance().getLeaderBoard(),event.getArtifacts());
							currentTabLayout.addView(rewardsTab.getRewardsView());
							}
						}
						
					}
					
					//insert or update Player to Server
					LeaderBoardCurrentUserModel currentUserModel = leaderBoard2.getCurrentUserDetails();
					if (currentUserModel != null)
					{
						currentUserModel.setName(UserManager.getInstance().userInformation.name);
						
						if (EventHandler.getInstance() != null)
						{
							Event event			= EventHandler.getInstance().getActiveEvent();
							boolean isActive	= EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime());
							if (event != null && isActive)
							{
								IStoreItemModel item = event.getEventVirtualItem();
								if(item != null)
								{
									String eventID		= item.getId(); 
									int eventVersion 	= event.getEventVersion();
									
									if (UserManager.getInstance().userInformation != null)
										currentUserModel.setName(UserManager.getInstance().userInformation.name);
									
									Gapi.getInstance().getLeaderBoard().insertPlayer((int) currentUserModel.getScore(), currentUserModel.getName(),GameTimeUtil.getInstance().getCurrentTime(), String.valueOf(eventVersion), eventID);
								}	
							}
						}
					}
				}
				
				// Unlike the leaderboard branch, the rewards button is highlighted even when no
				// leaderboard object exists.
				tabRewardsButton.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
				break;
				
			case INFORMATION_TAB:
				
				this.rewardsTab		=	null;
				this.leaderBoardTab	=	null;
				
				tabInformationButton.setBackgroundResource(R.drawable.deepdive_event_tab_selected);
				// The info tab is rebuilt on every visit and receives the dialog.
				TFDeepDiveInfoTab deepDiveInfoTab = new TFDeepDiveInfoTab(dialog);
				RelativeLayout deepDiveInfoTabView= (RelativeLayout)deepDiveInfoTab.getDeepDiveInfoTabView();
				
				currentTabLayout.removeAllViews();
				currentTabLayout.addView(deepDiveInfoTabView);
				
				break;

			default:
				break;
			}
			
			// Dialog.show() on a dialog that is already showing keeps the same window, so tab
			// switches only replace the content.
			this.tabProgressBar.setVisibility(View.GONE);
			dialog.show();
		}
	}
	
	/**
	 * Reached only from onDismiss; it drops the references to views and tabs so they can be
	 * collected.
	 */
	private void onDestroy()
	{
		view.removeAllViews();
		collections 	= 	null;
		layoutInflater 	= 	null;
		closeButton 	= 	null;
			
		rewardsTab		=	null;
		leaderBoardTab	=	null;
		
		tabCollectionButton		=	null;
		tabLeaderBoardButton	=	null;
		tabRewardsButton		=	null;
		tabInformationButton			=	null;
		deepDiveEventHelpButton = null;
		currentTabLayout		=	null;
		
		deepDiveEventTitleText			=	null;
		deepDiveEventRemainingTimeText	=	null;
		// The collections tab releases its own views before the reference to it is dropped.
		if(collectionsTab != null)
		{
			collectionsTab.destroyAllViews();
			collectionsTab = null;
		}
		
		
		collectionsNotificationText = null;
		
		view 					= null;
		// At this point the dialog is already dismissed, so cancel() does not call onDismiss a
		// second time.
		dialog.cancel();
		dialog 					= null;
		
		isEventMainScreenShowing = false;
	}
/*
 * on Dialog Dismiss
 * */
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		try
		{	
			// Game operations are re-enabled before the cleanup, so the main screen becomes usable
			// again even if a later step throws.
			TapFishActivity.getActivity().EnableAllOperations();
			onDestroy();
			
			TapFishUtil.callSystemGCAndFinalization();
			
			// The badge on the main activity is refreshed only when the current context is a
			// TapFishActivity.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName()))
			{
				TapFishActivity activity = (TapFishActivity)TapFishBaseActivity.getActivity();
				activity.setDeepDiveNotificationCount();
			}
		}
		catch (Exception e) 
		{
			// Any exception is logged and not rethrown, so the steps after the failing one are
			// skipped.
			GapiLog.e("BreedingEventTutorialScreen",e);
		}
	}
	
	/*
	 * On back Press
	 * */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		// Called for key down and key up; returning true for back, menu and search stops the
		// dialog's default handling, so the close button is the only way out.
		switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:                
                return true;         
        }
		return false;
	}
	
	/**
	 * Sets both enabled and clickable on all six buttons; the null checks cover calls made after
	 * onDestroy has cleared the fields.
	 */
	public void actionOnUI(boolean enable)
	{
		if(closeButton != null)
		{
			closeButton.setEnabled(enable);
			closeButton.setClickable(enable);
		}
		
		if(tabCollectionButton != null)
		{
			tabCollectionButton.setEnabled(enable);
			tabCollectionButton.setClickable(enable);
		}
		
		if(tabLeaderBoardButton != null)
		{
			tabLeaderBoardButton.setEnabled(enable);
			tabLeaderBoardButton.setClickable(enable);
		}
		
		if(tabRewardsButton != null)
		{
			tabRewardsButton.setEnabled(enable);
			tabRewardsButton.setClickable(enable);
		}
		
		if(tabInformationButton != null)
		{
			tabInformationButton.setEnabled(enable);
			tabInformationButton.setClickable(enable);
		}
		
		if(deepDiveEventHelpButton != null)
		{
			deepDiveEventHelpButton.setEnabled(enable);
			deepDiveEventHelpButton.setClickable(enable);
		}
	}
	
	/*
	 * OnButtons Clicked
	 * */
	@Override
	public void onClick(View v) 
	{
		// Buttons are disabled first so repeated taps cannot start a second switch; each branch
		// re-enables them through show(), the help path, a message dialog's onDismiss or the
		// default case.
		actionOnUI(false);
		
		if(dialog != null && v != null) 
		{
			int id = v.getId();
			
			LeaderBoard leaderBoard = Gapi.getInstance().getLeaderBoard(); 			    
            
            switch (id) 
			{
			case R.id.deepDiveEventHelpButton:
				showHelpFile();
				actionOnUI(true);
				break;
            case R.id.deepDiveEventMainCloseButton:	
            	// hide() cancels the dialog, which runs onDismiss and then onDestroy, so the
            	// buttons do not need re-enabling here.
            	hide();
				break;
				
			case R.id.collectionButton:
					this.showTabSwitchProgressBar();
					show(COLLECTION_TAB);
				break;
				
			case R.id.leaderBoardButton:
				if(leaderBoard != null && leaderBoard.isLeaderboardOn())
				{
					// Stale data only brings up a warning; the tab is still shown right after with
					// whatever data is cached.
					if(leaderBoard.isLatestData() == false)
					{
						// Both show() and this onDismiss re-enable the buttons, so the order in
						// which they run does not matter.
						DialogManager.getInstance().show("The Leader board server is not responding properly. Some value have not been updated. Please try agin later.", "", "Ok", "", true, false, new DialogNotificationAdapter() 
						{
							@Override
							public void onOk() 
							{
								DialogManager.getInstance().hide();
								leaderBoardServerLoadingBar.setVisibility(View.GONE);
							}
							@Override
							public void onDismiss() 
							{
								
								actionOnUI(true);
							}
						});
					}
					    //showing the leader board screen
						show(LEADERBOARD_TAB);
				}
				else
				{
					// With the leaderboard off, only a message appears, the current tab stays in
					// place, and the buttons come back on when the message is dismissed.
					DialogManager.getInstance().show("Leaderboard is not available at the moment.", "", "Ok", "", true, false, new DialogNotificationAdapter() 
					{
						@Override
						public void onOk() 
						{
							DialogManager.getInstance().hide();
							leaderBoardServerLoadingBar.setVisibility(View.GONE);
						}
						@Override
						public void onDismiss() 
						{
							
							actionOnUI(true);
						}
					});
				}
				break;
				
			case R.id.rewardsButton:
				if(leaderBoard != null && leaderBoard.isLeaderboardOn())
				{
					if(leaderBoard.isLatestData() == false)
					{
						// Same stale-data warning as the leaderboard tab, followed by the rewards
						// tab with cached values.
						DialogManager.getInstance().show("The Leader board server is not responding properly. Some value have not been updated. Please try agin later.", "", "Ok", "", true, false, new DialogNotificationAdapter() 
						{
							@Override
							public void onOk() 
							{
								DialogManager.getInstance().hide();
							}
							@Override
							public void onDismiss() 
							{
								
								actionOnUI(true);
							}
						});
						
					}	
					//showing the rewards screen
					show(REWARDS_TAB);
				}
				else
				{
					// Leaderboard off also blocks the rewards tab, since rewards are built from
					// leaderboard data.
					DialogManager.getInstance().show("Leaderboard is Not Available at the moment", "", "Ok", "", true, false, new DialogNotificationAdapter() 
					{
						@Override
						public void onOk() 
						{
							DialogManager.getInstance().hide();
						}
						@Override
						public void onDismiss() 
						{
							
							actionOnUI(true);
						}
					});
					
				}
				break;
				
			case R.id.informationButton:				
					show(INFORMATION_TAB);
					
				break;
			
			default:
				// Clicks from any other view do nothing but undo the disabling done at the top.
				actionOnUI(true);
				break;
			}
		}
	}

	
	
	/*
	 * Notification
	 * 
	 * Update the notification Icon
	 * */
	public void setCollectionsNotificationText(String text)
	{
		// Public so other code can set the badge text directly; it does nothing when the layout
		// has no badge view.
		if(collectionsNotificationText != null)
		{
			collectionsNotificationText.setText(text);
			collectionsNotificationText.setVisibility(View.VISIBLE);
		}
	}
	
	public TextView getCollectionsNotificationText()
	{
		return collectionsNotificationText;
	}
	
	
	/**
	 * Shows the active event's notification count on the collections badge for versions 4 and 5; a
	 * count of zero or no event hides it with INVISIBLE, which keeps its space, and other versions
	 * leave it unchanged.
	 */
	private void setDeepDiveNotificationCount(){
		
		if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4){
			DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if(event != null && event.getNotificationCount() > 0){
				if(collectionsNotificationText != null)
				{
					collectionsNotificationText.setText(Integer.toString(event.getNotificationCount()));
					collectionsNotificationText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(collectionsNotificationText != null)
					collectionsNotificationText.setVisibility(View.INVISIBLE);
			}
		}else if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 ){
			BubbleFishEvent event = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			if(event != null && event.getNotificationCount() > 0){
				if(collectionsNotificationText != null)
				{
					collectionsNotificationText.setText(Integer.toString(event.getNotificationCount()));
					collectionsNotificationText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(collectionsNotificationText != null)
					collectionsNotificationText.setVisibility(View.INVISIBLE);
			}
			
		}
		
	}
	
	public void hide()
	{
		// Cancelling triggers the dismiss listener, which runs the full cleanup;
		// EnableAllOperations is also called again in onDismiss.
		dialog.cancel();
		TapFishActivity.getActivity().EnableAllOperations();
	}
	
	private void showHelpFile()
	{
		// The help item id comes from the custom attributes of the stored connect response; if the
		// response, the map or the key is missing, nothing is shown.
		ConnectResponseModel model = GapiConfig.getInstance().responseObject;
		if(model != null)
		{
			HashMap<String, String> customAttrHashMap = model.getCustomAttributesMap();
			if (customAttrHashMap != null) 
			{
				String helpFileVirtualItemId = null;
				// Version 4 reads the deep-dive key; every other version reads the popup event
				// key.
				if(EventHandler.getInstance().getEventVersion() == 4)
				{
					helpFileVirtualItemId = customAttrHashMap.get("deepDiveHelpFile");
				}
				else
				{
					helpFileVirtualItemId = customAttrHashMap.get("popup_event_helpfile_url");
				}
				if(helpFileVirtualItemId != null)
					TapFishHelp.getInstance().show(helpFileVirtualItemId,description+"Event Help");
			}
		}
	}
	
}
