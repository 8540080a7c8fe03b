/*
 * Builds and drives the training event's full-screen dialog, which has home, train and breed tabs
 * plus leaderboard and reward tabs that appear only when the event data enables them. The
 * constructor inflates the layout, caches its views, wires the listeners, creates the dialog and
 * breed manager, refreshes the tab badges and selects the home tab. show() must then be called to
 * display the dialog, and it may switch to a tutorial layout for the given step. Every tab change
 * goes through selectTab, which hides all containers and then reveals one, writing the leaderboard
 * and reward open flags into the TFTrainingEventHandler singleton, which also supplies the counts,
 * tutorial state and fish data. Dismissing the dialog unregisters bitmaps and nulls every
 * reference, so an instance is not reused after dismissal.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconAdapter;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.ui.LeaderBoardSuccessResponseCallBack;
import com.zaldano.dreamfishseasons.deepdive.ui.TFDeepDiveLeaderBoardTab;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.ui.TFEventRewardTab;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventBreedManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * One object serves as the click listener for the header buttons, the key listener that swallows
 * system keys, and the dismiss listener that runs teardown.
 */
public class TrainingEventMainScreen 
       implements View.OnClickListener,
                  DialogInterface.OnKeyListener,
                  DialogInterface.OnDismissListener{

	/**
	 * Tab ids for selectTab. Any other value falls to its default branch, which shows the home
	 * container without touching the handler flags.
	 */
	private static final byte HOME_TAB = 1;
	private static final byte TRAIN_TAB = 2;
	private static final byte BREED_TAB = 3;
	private static final byte LEADER_BOARD_TAB = 4;
	private static final byte REWARD_TAB = 5;

	
	/**
	 * Created in the constructor and set to null by onDestroy, so show() works only before the
	 * first dismissal.
	 */
	private Dialog dialog = null;
	
	private View view = null;
	private LayoutInflater layoutInflater = null; 
	private Button closeButton = null;
	private Button tabHomeButton = null;
	private Button tabTrainButton = null;
	private Button tabBreedButton = null;
	private Button tabLeaderBoardButton = null;
	private Button tabRewardButton = null;
	private Button trainingEventHelpButton = null;

	private RelativeLayout containerHomeLayout = null;
	private RelativeLayout containerTrainLayout = null;
	private RelativeLayout containerBreedLayout = null;
	private RelativeLayout containerTutorialBreedLayout = null;
	/**
	 * One container shared by the leaderboard and reward tabs. selectTab empties it on every
	 * switch, and it is refilled either directly or by the leaderboard response callback.
	 */
	private RelativeLayout leaderboardrewardcontainer =  null;
	private RelativeLayout downloadingResourcesLayout =  null;
	
	/**
	 * Made visible only while the first leaderboard response is awaited, and handed to that
	 * response's callback.
	 */
	private ProgressBar leaderBoardServerLoadingBar =  null;
	
	private TrainingEventFishTankSurface trainingTank = null;
	
	private TextView trainingEventTitleText = null;
	private TextView trainingEventLimitedTimeText = null;
	private TextView trainingEventRemainingTimeText = null;
	private TextView homeTabNotificationText = null;
	private TextView breedTabNotificationText = null;
	private TextView trainTabNotificationText = null;
	private TextView downloadingResourcesTextView = null;
	
	private TFDeepDiveLeaderBoardTab leaderBoardTab = null;
	
	private TFEventRewardTab rewardTab = null;
	
	private TextView trainingEventTrainTankText = null;
	
	private TFTrainingEventHomeTab homeTab = null;
	
	/**
	 * On dismiss, every value is unregistered from the texture manager before the map is cleared.
	 */
	private HashMap<StoreVirtualItem , Bitmap> bitmaps = null;
	/**
	 * Filled through addBitmapToBeCleared. On dismiss each entry is unregistered and the list
	 * reference is dropped, then rebuilt lazily if more bitmaps arrive.
	 */
	private ArrayList<Bitmap> bitmapsToBeCleared = null;
	
	/**
	 * Counts of non-trained training fish keyed by store item, replaced with a fresh handler
	 * snapshot whenever it is read.
	 */
	private HashMap<StoreVirtualItem, Integer> trainingFish = new HashMap<StoreVirtualItem, Integer>();
	
	private TFTrainingEventBreedManager breedHandler = null;
	
	/**
	 * False until the first train tab selection. That first visit only sets it, and each later
	 * visit reloads the tank at the surface's current width and height.
	 */
	private boolean surfaceInitiated = false;
	
	/**
	 * Picks between the two zero-count tank messages in setTrainingTankText. It starts true, is
	 * cleared by any positive count, and is set again by the first zero count that follows.
	 */
	private boolean zeroMsgFlag = true;
	
	/**
	 * Preconditions: the handler's current event item must be non-null and the layout must hold
	 * every id looked up. The breed manager and homeTab are created before selectTab(HOME_TAB)
	 * because selectTab reads breedHandler and fillHomeTabData calls homeTab.show().
	 */
	public TrainingEventMainScreen(){
	  
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.trainingevent_main,(ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
		
		trainingEventTitleText = (TextView)view.findViewById(R.id.trainingEventTitle);
		trainingEventLimitedTimeText = (TextView)view.findViewById(R.id.trainingEventLimitedTime);
		trainingEventRemainingTimeText = (TextView)view.findViewById(R.id.trainingEventRemainingTime);
  		
		TextView tutorialTitle = (TextView)view.findViewById(R.id.trainingEventTutorial);
		
		TextView tutorialStepsText = (TextView)view.findViewById(R.id.trainingEventTutorialInfo);
		
		TextView trainingEventCatchFishText = (TextView)view.findViewById(R.id.trainingEventHomeCatchFishText);
		TextView trainingEventHomeRewardText = (TextView)view.findViewById(R.id.trainingEventHomeRewardText);
		TextView trainingEventTrainText = (TextView)view.findViewById(R.id.trainingEventTrainTankText);
		homeTabNotificationText = (TextView)view.findViewById(R.id.trainingEventHomeNotificationTextView);
		breedTabNotificationText = (TextView)view.findViewById(R.id.trainingEventBreedNotificationText);
		trainTabNotificationText = (TextView)view.findViewById(R.id.trainingEventTrainNotificationText);
		downloadingResourcesTextView = (TextView)view.findViewById(R.id.downloadingResourcesTextView);
		
		closeButton = (Button)view.findViewById(R.id.trainingEventMainCloseButton);
		tabHomeButton = (Button)view.findViewById(R.id.trainingEventHomeTabButton);
		tabTrainButton = (Button)view.findViewById(R.id.trainingEventTrainTabButton);
		tabLeaderBoardButton = (Button)view.findViewById(R.id.trainingEventLeaderBoardTab);
		tabRewardButton =  (Button)view.findViewById(R.id.trainingEventRewardsTab);
		tabBreedButton = (Button)view.findViewById(R.id.trainingEventBreedTabButton);
		trainingEventHelpButton = (Button)view.findViewById(R.id.trainingEventHelpButton);
		
		ViewFactory viewFactory = ViewFactory.getInstance();
		
		containerHomeLayout = (RelativeLayout)view.findViewById(R.id.trainingEventContainerHomeLayout);
		viewFactory.scaleView(containerHomeLayout);
		
		//Home main tab
		containerHomeLayout = (RelativeLayout)view.findViewById(R.id.trainingEventContainerHomeLayout);
		containerTrainLayout = (RelativeLayout)view.findViewById(R.id.trainingEventContainerTrainLayout);
		
		containerBreedLayout = (RelativeLayout)view.findViewById(R.id.trainingEventContainerBreedLayout);
		viewFactory.scaleView(containerBreedLayout);
		
		containerTutorialBreedLayout = (RelativeLayout)view.findViewById(R.id.trainingEventContainerTutorialBreedLayout);
		
		leaderboardrewardcontainer =  (RelativeLayout)view.findViewById(R.id.leaderboardrewardcontainer);
		
		leaderBoardServerLoadingBar =  (ProgressBar)view.findViewById(R.id.leaderBoardRewardLoadingBar);
		
		downloadingResourcesLayout =  (RelativeLayout)view.findViewById(R.id.downloadResourcesLayout);
		
		trainingTank = (TrainingEventFishTankSurface)view.findViewById(R.id.trainingEventFishTank);
		
		trainingEventTrainTankText = (TextView)view.findViewById(R.id.trainingEventTrainTankText);
		
		new GameUIManager().setTypeFace(trainingEventTitleText);
		new GameUIManager().setTypeFace(trainingEventLimitedTimeText);
		new GameUIManager().setTypeFace(trainingEventRemainingTimeText);
		
		new GameUIManager().setTypeFace(trainingEventCatchFishText);
		new GameUIManager().setTypeFace(trainingEventHomeRewardText);
		new GameUIManager().setTypeFace(trainingEventTrainText);
		new GameUIManager().setTypeFace(tutorialTitle);
		new GameUIManager().setTypeFace(tutorialStepsText);
		new GameUIManager().setTypeFace(tabHomeButton);
		new GameUIManager().setTypeFace(tabTrainButton);
		new GameUIManager().setTypeFace(tabLeaderBoardButton);
		new GameUIManager().setTypeFace(tabRewardButton);
		new GameUIManager().setTypeFace(tabBreedButton);
		new GameUIManager().setTypeFace(homeTabNotificationText);
		new GameUIManager().setTypeFace(breedTabNotificationText);
		new GameUIManager().setTypeFace(trainTabNotificationText);
		new GameUIManager().setTypeFace(downloadingResourcesTextView);
		
		closeButton.setOnClickListener(this);
		tabHomeButton.setOnClickListener(this);
		tabTrainButton.setOnClickListener(this);
		tabBreedButton.setOnClickListener(this);
		
		
		// The leaderboard and reward buttons get a click listener only when the event data model
		// exists and enables the leaderboard. Otherwise they are GONE and have no listener.
		if(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel() != null 
				   && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn()){
			tabLeaderBoardButton.setVisibility(View.VISIBLE);
			tabRewardButton.setVisibility(View.VISIBLE);
			tabLeaderBoardButton.setOnClickListener(this);
			tabRewardButton.setOnClickListener(this);
			}
			else{
			tabLeaderBoardButton.setVisibility(View.GONE);
			tabRewardButton.setVisibility(View.GONE);
			}
		
		
		trainingEventHelpButton.setOnClickListener(this);
		
		// This object is registered as both key and dismiss listener, so back-key handling and
		// teardown run through onKey and onDismiss.
		dialog = new Dialog(BaseActivity.getContext(),R.style.preview_no_animation);
		dialog.setContentView(view);	
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
		
		bitmaps = new HashMap<StoreVirtualItem, Bitmap>();
		
		bitmapsToBeCleared = new ArrayList<Bitmap>();
		
		initBreedHandler();
		
		updateBreedNotificationText();
		
		// Runs after trainingTank is looked up, because it dereferences the surface to give the
		// tank a back-reference to this screen.
		initiateTrainingNotificationText();
		
		updateTrainingNotificationText();
		

		
		// Both flags are cleared before any tab is built so that no stale leaderboard or reward
		// state remains from an earlier screen.
		TFTrainingEventHandler.getInstance().setLeaderboarderOpen(false);
   	    TFTrainingEventHandler.getInstance().setRewardTabOpen(false) ;
   	    
	    homeTab = new TFTrainingEventHomeTab(this);
	    
		// Selecting home also starts the parent icon downloads in fillHomeTabData.
		selectTab(HOME_TAB);
		
		// Set here and cleared only by the close button branch of onClick.
		TFTrainingEventHandler.getInstance().setBreedTabShowing(true);
		
		scaleLayouts();
		
		
	}
	
	/**
	 * Applies the view factory's scaling to the breed tab body, the header bar and the tutorial
	 * breed container. The home and breed containers are scaled in the constructor.
	 */
	private void scaleLayouts(){
		ViewFactory viewFactory = ViewFactory.getInstance();

		viewFactory.scaleView(view.findViewById(R.id.breedingEventTabMainLayout));
        viewFactory.scaleView(view.findViewById(R.id.trainingEventMainHeaderBar));
        viewFactory.scaleView(view.findViewById(R.id.trainingEventContainerTutorialBreedLayout));

	}
	
	public TFTrainingEventHomeTab getHomeTab() {
		return homeTab;
	}

	/**
	 * Gives the tank surface a back-reference to this screen and snapshots the non-trained fish
	 * map. Without this call the tank has no way to reach this screen.
	 */
	private void initiateTrainingNotificationText(){
		getTrainingTankSurface().getTrainingTank().setTrainingEventMainReference(this);
		trainingFish = TFTrainingEventHandler.getInstance().getTrainingFishListAllNonTrained();
		
	}
	
	/**
	 * Re-links the tank and re-fetches the map on every call, then sums the values. For example,
	 * {A: 2, B: 3} gives 5, and a null map gives 0. Each value is unboxed, so a null entry would
	 * throw.
	 */
	public int getTrainingTankFishCount(){
		int totalCount=0;
		getTrainingTankSurface().getTrainingTank().setTrainingEventMainReference(this);
		trainingFish = TFTrainingEventHandler.getInstance().getTrainingFishListAllNonTrained();
		if(trainingFish != null){
			  Set<StoreVirtualItem> keys = trainingFish.keySet();
			  for (StoreVirtualItem key : keys) {
				int count = Integer.valueOf(trainingFish.get(key));		
				totalCount += count;
			}
			  return totalCount;
		}
		else {
			return totalCount;
		}
	}
	/**
	 * A count of zero or less makes the badge INVISIBLE, which keeps its layout space, while the
	 * home badge uses GONE.
	 */
	public void updateTrainingNotificationText(){
		if(trainTabNotificationText != null){
			int trainingFishNotificationCount = TFTrainingEventHandler.getInstance().getTrainTabNotificationCount();
			if (trainingFishNotificationCount > 0){
				trainTabNotificationText.setVisibility(View.VISIBLE);
				trainTabNotificationText.setText(String.valueOf(trainingFishNotificationCount));
			}else{
				trainTabNotificationText.setVisibility(View.INVISIBLE);
			}
		} 
	
		
	}
	/**
	 * Worked trace with the flag starting true: a count of 0 shows message 8; a count of 4 shows
	 * message 9 and clears the flag; the next count of 0 shows message 7 and sets the flag; a
	 * further 0 shows message 8 again. Only the text view is null-guarded, so the flag still
	 * changes after teardown.
	 */
	public void setTrainingTankText(){
		int trainingFishNotificationCount = TFTrainingEventHandler.getInstance().getTrainTabNotificationCount();
		if (trainingFishNotificationCount <= 0 ){
			if(!zeroMsgFlag){
			if(trainingEventTrainTankText != null){
				trainingEventTrainTankText.setText(GapiConfig.getInstance().getMsgById("training_event_tank_message_7"));
			}
				zeroMsgFlag = true;
			}else{
			if(trainingEventTrainTankText != null){
				trainingEventTrainTankText.setText(GapiConfig.getInstance().getMsgById("training_event_tank_message_8"));
			}
		   }
		} else {	
			if(trainingEventTrainTankText != null)
			trainingEventTrainTankText.setText(GapiConfig.getInstance().getMsgById("training_event_tank_message_9"));
			zeroMsgFlag = false;
		}
	}
	
	/**
	 * Builds the breed manager without showing it. showBreedTab displays it when the breed tab is
	 * chosen.
	 */
	private void initBreedHandler() {
		     breedHandler = new TFTrainingEventBreedManager(this);
		
	}
	/**
	 * The count text is set before the badge is made visible, and a count of zero or less hides it
	 * as INVISIBLE.
	 */
	public void updateBreedNotificationText(){
		if(breedTabNotificationText != null){
			int breedFishNotificationCount = TFTrainingEventHandler.getInstance().getBreedTabNotificationCount();
			
			if (breedFishNotificationCount > 0 ){
				breedTabNotificationText.setText(String.valueOf(breedFishNotificationCount));
			    breedTabNotificationText.setVisibility(View.VISIBLE);
			}else{
				breedTabNotificationText.setVisibility(View.INVISIBLE);
			}
		}
	}

	public TrainingEventFishTankSurface getTrainingTankSurface(){
		return this.trainingTank;
	}
	
	/**
	 * Cancelling the dialog fires onDismiss, which tears this object down, so no field may be used
	 * after hide() returns.
	 */
	public void hide(){
		TapFishActivity.getActivity().EnableAllOperations();
		dialog.cancel();
	}
	
	/**
	 * All header buttons are disabled first so that a second tap cannot land during a switch.
	 * Every branch must re-enable them: selectTab does this itself, and the help, locked breed and
	 * default branches call actionOnUI(true).
	 */
	@Override
	public void onClick(View view) {
		if(view != null){
			actionOnUI(false);
			int id =  view.getId();
			switch (id) {
			
			case R.id.trainingEventMainCloseButton:
				// The breed-showing flag is cleared before hide(), because hide() leads to
				// onDismiss and onDestroy.
				TFTrainingEventHandler.getInstance().setBreedTabShowing(false);				
				hide();
				TapFishActivity.getActivity().EnableAllOperations();
				break;
				
			case R.id.trainingEventHelpButton:
				// The help file name comes from the config's custom attributes map under the
				// trainingEventHelpFile key.
				TapFishHelp.getInstance().show(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventHelpFile"),"Training Event Help");
				actionOnUI(true);
				break;
			
			case R.id.trainingEventHomeTabButton:
				selectTab(HOME_TAB);
				break;
			
			case R.id.trainingEventBreedTabButton:
				// The breed tab opens only when the handler's tutorial state is at least 13. Below
				// that, the tap just re-enables the buttons.
				if(TFTrainingEventHandler.getInstance().getTutotialState() >= 13 ){
					// selectTab reveals the breed container, and showBreedTab then fills it
					// through the breed manager.
					selectTab(BREED_TAB);
					showBreedTab();
				}else{
					actionOnUI(true);
				}
				break;
			
			case R.id.trainingEventTrainTabButton:
				selectTab(TRAIN_TAB);
				break;
			
			case R.id.trainingEventLeaderBoardTab :
				selectTab(LEADER_BOARD_TAB);
				break;
				
			case R.id.trainingEventRewardsTab:
				selectTab(REWARD_TAB);
				break;	
				default:
					actionOnUI(true);
					break;
			}
		}
	}
	
	/**
	 * Recreates the manager if it is null, so the breed tab can still be filled if the manager was
	 * dropped.
	 */
	private void showBreedTab(){
		if(breedHandler == null){
			breedHandler = new TFTrainingEventBreedManager(this);
		}
		breedHandler.show();
	}
	
	/**
	 * Shows the home tab, then downloads the two parent icons one after the other. Only onSuccess
	 * is overridden here, so the downloading overlay is cleared only after both downloads succeed.
	 */
	private void fillHomeTabData(){
		
		homeTab.show();
		
		final StoreVirtualItem virtualItem1 = TFTrainingEventHandler.getInstance().getParentX();
		final StoreVirtualItem virtualItem2 = TFTrainingEventHandler.getInstance().getParentY();
		

		TapFishUtil.downloadStoreItemIcon(virtualItem1, "store", null, null , new TFStoreItemIconAdapter() {
			
			@Override
			public void onSuccess(StoreVirtualItem vi, Bitmap b) {
				TapFishUtil.downloadStoreItemIcon(virtualItem2, "store", null, null , new TFStoreItemIconAdapter() {
					@Override
					public void onSuccess(StoreVirtualItem vi,Bitmap b) {
						setDownloadResourcesLayoutInvisible();
					}
				});
			}
		});		
	}
	
	
	/**
	 * Resets the screen to a neutral state before revealing one tab. It re-enables all buttons,
	 * hides every container, resets every button background, empties the shared leaderboard
	 * container and hides its loading bar. Each branch then disables only the chosen button.
	 */
	private void selectTab(int tab){
		actionOnUI(true);
		containerHomeLayout.setVisibility(View.GONE);
		containerTrainLayout.setVisibility(View.GONE);
		containerBreedLayout.setVisibility(View.GONE);
		containerTutorialBreedLayout.setVisibility(View.GONE);
		leaderboardrewardcontainer.setVisibility(View.GONE);
		tabBreedButton.setBackgroundResource(R.drawable.trainingevent_top_button);
		tabHomeButton.setBackgroundResource(R.drawable.trainingevent_top_button);
		tabTrainButton.setBackgroundResource(R.drawable.trainingevent_top_button);
		tabLeaderBoardButton.setBackgroundResource(R.drawable.trainingevent_top_button);
		tabRewardButton.setBackgroundResource(R.drawable.trainingevent_top_button);
		leaderboardrewardcontainer.removeAllViews();
		leaderBoardServerLoadingBar.setVisibility(View.GONE);
		
		ArrayList<TrainingEventTank> trainingEventTanks = TFTrainingEventHandler.getInstance().getTankUIs();
		
		if(trainingEventTanks != null && trainingEventTanks.size() > 0){
			for (int i = 0; i < trainingEventTanks.size(); i++) {
				// Heart animations are stopped only on tanks that have a heart image, and only
				// when the breed manager already has a breed view. A null breedHandler here would
				// throw, which is why the constructor creates it first.
				if((trainingEventTanks.get(i) != null) && (trainingEventTanks.get(i).getHeartImage() != null) && (breedHandler.getBreedView() != null)){
						trainingEventTanks.get(i).stopAnimation();
			            trainingEventTanks.get(i).endHeartAnimation();
				}
			}
		}
		
		
		// The user's name is sent with leaderboard requests. It stays an empty string when no user
		// information has loaded.
		String name = "";
		if(UserManager.getInstance().userInformation != null){
			name = UserManager.getInstance().userInformation.name;
		}
		switch (tab) {
		case HOME_TAB:
			 TFTrainingEventHandler.getInstance().setLeaderboarderOpen(false);
			    TFTrainingEventHandler.getInstance().setRewardTabOpen(false) ;
			containerHomeLayout.setVisibility(View.VISIBLE);
			tabHomeButton.setEnabled(false);
			tabHomeButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			
			fillHomeTabData();
			
			break;
		case TRAIN_TAB:
			 TFTrainingEventHandler.getInstance().setLeaderboarderOpen(false);
			    TFTrainingEventHandler.getInstance().setRewardTabOpen(false) ;
			// The first visit skips loadTank. Later visits reload the tank with the surface's
			// current width and height.
			if(surfaceInitiated){
				trainingTank.getTrainingTank().loadTank(trainingTank.getWidth(),trainingTank.getHeight());
			}else{
				surfaceInitiated = true;
		}
			setTrainingTankText();
			containerTrainLayout.setVisibility(View.VISIBLE);
			tabTrainButton.setEnabled(false);
			tabTrainButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			
			break;
		// This branch only reveals the breed container. The content comes from showBreedTab, which
		// onClick calls right after.
		case BREED_TAB:
			 TFTrainingEventHandler.getInstance().setLeaderboarderOpen(false);
			    TFTrainingEventHandler.getInstance().setRewardTabOpen(false) ;
			containerBreedLayout.setVisibility(View.VISIBLE);
			tabBreedButton.setEnabled(false);
			tabBreedButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			
			break;
		// Unlike the home, train and breed branches, this branch leaves its own button enabled.
		case LEADER_BOARD_TAB:
			TFTrainingEventHandler.getInstance().setRewardTabOpen(false) ;
			TFTrainingEventHandler.getInstance().setLeaderboarderOpen(true);
			tabLeaderBoardButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			
			LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard(); 
			
			String leaderboardOffWarningMsg = TFTrainingEventHandler.getInstance().getLeaderBoardWarningString();
			
			// The warning is shown only when the leaderboard object exists, reports itself off and
			// a non-empty warning string exists. The tab is still built afterwards.
			if(leaderBoardBLObj != null && !leaderBoardBLObj.isLeaderboardOn() && leaderboardOffWarningMsg != null && leaderboardOffWarningMsg.length() > 0){
				leadrboardOffWarningMsg(leaderboardOffWarningMsg);
				}
			
			if(leaderBoardBLObj != null){
				
			    	leaderBoardTab = new TFDeepDiveLeaderBoardTab(Gapi.getInstance().getLeaderBoard());
			    	
					// Until a first response has succeeded, the loading bar is shown and a
					// callback is given the container so it can fill it later. After that, a
					// refresh is requested with no callback and the tab's view is added at once.
					if(!leaderBoardBLObj.isFirstTimeSuccessfulResponse()){
						leaderBoardServerLoadingBar.setVisibility(View.VISIBLE);
						leaderBoardBLObj.getLeaderBoardInfo(new LeaderBoardSuccessResponseCallBack(leaderboardrewardcontainer,true,null,
								3,leaderBoardServerLoadingBar),GameTimeUtil.getInstance().getCurrentTime(),name);
						
					}
					else{
						leaderBoardBLObj.getLeaderBoardInfo(null,GameTimeUtil.getInstance().getCurrentTime(),name);
						leaderboardrewardcontainer.addView(leaderBoardTab.getLeaderBoardView());
					}
					leaderboardrewardcontainer.setVisibility(View.VISIBLE);
					
					int points = 0;
					TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(points);
				    
					
			}
			
			// When the leaderboard object is null on this visit, leaderBoardTab still holds the
			// instance from an earlier visit, and the background call still reaches it.
			if(leaderBoardTab != null){
				leaderBoardTab.setLeaderBoardBackgroud(0);
			}
			
			
			break;
			
		// Event artifacts come from the current event's data model when that is available and are
		// otherwise passed as null. The container is made visible even when there is no
		// leaderboard object, in which case it stays empty after removeAllViews.
		case REWARD_TAB:
			
			TFTrainingEventHandler.getInstance().setLeaderboarderOpen(false);
		    TFTrainingEventHandler.getInstance().setRewardTabOpen(true) ;
			
			tabRewardButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			LeaderBoard leaderBoardBLObject = Gapi.getInstance().getLeaderBoard();
			HashMap<String, Artifact> eventArtifacts = null;
			if(leaderBoardBLObject != null){
				if(TFTrainingEventHandler.getInstance() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel() != null ){
				     eventArtifacts = TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getArtifacts();
			     }
				rewardTab = new TFEventRewardTab(Gapi.getInstance().getLeaderBoard(),eventArtifacts);
				// Uses the same first-response split as the leaderboard branch, with the
				// callback's boolean set to false and the artifacts passed in.
				if(!leaderBoardBLObject.isFirstTimeSuccessfulResponse()){
					leaderBoardServerLoadingBar.setVisibility(View.VISIBLE);
					leaderBoardBLObject.getLeaderBoardInfo(new LeaderBoardSuccessResponseCallBack(leaderboardrewardcontainer,false,eventArtifacts,3,leaderBoardServerLoadingBar),GameTimeUtil.getInstance().getCurrentTime(),name);
				}else{
					leaderBoardBLObject.getLeaderBoardInfo(null,GameTimeUtil.getInstance().getCurrentTime(),name);
					leaderboardrewardcontainer.addView(rewardTab.getRewardsView());
				}
			
				int points = 0;
				TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(points);
			}
			
			leaderboardrewardcontainer.setVisibility(View.VISIBLE);
			// rewardTab may also hold an instance from an earlier visit when no leaderboard object
			// exists this time.
			if(rewardTab != null){
				rewardTab.setRewardBackgroud(0);
			}
			
			
		break;
		// Any id that is not one of the five tab constants lands here and shows the home
		// container.
		default:
			containerHomeLayout.setVisibility(View.VISIBLE);
			tabHomeButton.setEnabled(false);
			tabHomeButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
			break;
		}
	}
	
	
	/**
	 * Opens a modal warning with a single OK that hides the dialog manager. The dismiss, close and
	 * cancel callbacks do nothing.
	 */
	private void leadrboardOffWarningMsg(String msg) {
		DialogManager.getInstance().show(msg
				 , 
				"Warning !!", "OK", "", true, false,
				 new DialogNotificationListener() {
					
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
						}
					
					@Override
					public void onDismiss() {
						}
					
					@Override
					public void onClose() {
						}
					
					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Each button is null-checked because this method also runs from onDismiss and from callbacks,
	 * where onDestroy may already have cleared the fields.
	 */
	public void actionOnUI(boolean enabled){
		if(closeButton != null)
		closeButton.setEnabled(enabled);
		if(tabBreedButton!= null)
		tabBreedButton.setEnabled(enabled);
		if(tabHomeButton!= null)
		tabHomeButton.setEnabled(enabled);
		if(tabTrainButton!= null)
		tabTrainButton.setEnabled(enabled);
		if(tabLeaderBoardButton!= null)
		tabLeaderBoardButton.setEnabled(enabled);
		if(tabRewardButton!= null)
		tabRewardButton.setEnabled(enabled);
	}
	
	/**
	 * Back, menu and search are consumed, so the dialog cannot be dismissed by the back key and
	 * closes only through the close button. All other keys return false and are passed on.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return false;
	}
	
	/**
	 * Called only from onDismiss, after the bitmaps have been released. It clears the listeners of
	 * the close, help, home, train and breed buttons, nulls every field and unlinks the breed
	 * handler from the singleton. Later calls to show or selectTab would throw.
	 */
	private void onDestroy() {
		
		if(homeTab != null){
			homeTab.onDestroy();
		}
		
		if(breedHandler != null){
			breedHandler.onDestroy();
		}
	
		if(closeButton != null){
			closeButton.setOnClickListener(null);
		}
		if(tabHomeButton != null){
			tabHomeButton.setOnClickListener(null);
		}
		if(tabTrainButton != null){
			tabTrainButton.setOnClickListener(null);
		}
		if(tabBreedButton != null){
			tabBreedButton.setOnClickListener(null);
		}
		if(trainingEventHelpButton != null){
			trainingEventHelpButton.setOnClickListener(null);
		}
		
		dialog = null;
		view = null;
		layoutInflater = null; 
		closeButton  = null;
		tabHomeButton = null;
		tabTrainButton = null;
		tabBreedButton = null;
		tabLeaderBoardButton = null;
		tabRewardButton = null;
		trainingEventHelpButton = null;

		containerHomeLayout = null;
		containerTrainLayout = null;
		containerBreedLayout = null;
		containerTutorialBreedLayout = null;
		leaderboardrewardcontainer = null;
		downloadingResourcesLayout = null;
		
		trainingTank = null;
		
		trainingEventTitleText = null;
		trainingEventLimitedTimeText = null;
		trainingEventRemainingTimeText = null;
		homeTabNotificationText = null;
		breedTabNotificationText = null;
		
		trainTabNotificationText = null;
		downloadingResourcesTextView = null;
		
		trainingEventTrainTankText = null;
		
		homeTab = null;
		
		bitmaps = null;
		
		bitmapsToBeCleared = null;
		
		trainingFish = null;
		
		breedHandler = null;
		
		TFTrainingEventHandler.getInstance().setBreedHandler(null);
	}

	/**
	 * The order matters: operations and buttons are re-enabled, textures and bitmaps are released
	 * and the main notification is refreshed, all while the fields still exist, and onDestroy runs
	 * last. Any exception is logged, and the steps after it, including onDestroy, are skipped.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		try{
			TapFishActivity.getActivity().EnableAllOperations();
			actionOnUI(true);
			TextureManager.getInstance().releaseCachedResource("breedingevent_check_box");
			Object[] keySet = bitmaps.keySet().toArray();
			for (Object object : keySet) {
				Bitmap bitmap =  bitmaps.get(object);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			bitmaps.clear();
			clearBitmapToBeCleared();
			if(breedHandler != null){
				TrainingEventBreedTab breedTab = breedHandler.getBreedView();
				if(breedTab != null){
					breedTab.clearBitmapHashMaps();
				}
			}
			// Pushes the handler's total notification count to the main notification, so it
			// reflects any badge changes made while this screen was open.
			TFTrainingEventHandler.getInstance().updateMainNotification(TFTrainingEventHandler.getInstance().getTotalNotificationCount());
			onDestroy();
		}catch (Exception e) {
			GapiLog.e("BreedingEventTutorialScreen", e);
		}
	}
	
	/**
	 * Disables the host activity's operations while the dialog is open. onDismiss re-enables them.
	 */
	public void show(int tutorialStep){
		TapFishUtil.callSystemGCAndFinalization();
		TapFishActivity.getActivity().DisableAllOperations();
		actionOnUI(true);
		trainingEventTitleText.setText(TFTrainingEventHandler.getInstance().getEventName());
		trainingEventLimitedTimeText.setText("");
		String timeRemainingText = TFTrainingEventHandler.getInstance().getEventRemainingTime();
		// A blank remaining time falls back to a fixed phrase. For example, "" becomes "less than
		// a minute remaining", while "2h 5m" becomes "2h 5m remaining".
		if(timeRemainingText.trim().equals("")){
			timeRemainingText = "less than a minute";	
		}
		trainingEventRemainingTimeText.setText(timeRemainingText + " remaining");
		// Step routing: 13 skips the tutorial branches; 6 or less, including negative values,
		// opens the breed tutorial; 7 to 11 open the train tutorial; 12 and anything above 13
		// leave the normal home tab. Both tutorial paths first hide the downloading overlay.
		if(tutorialStep != 13){
			if(tutorialStep <= 6){
				setDownloadResourcesLayoutInvisible();
				showBreedTabForTutorial();
			}else if(tutorialStep <= 11){
				setDownloadResourcesLayoutInvisible();
				showTutorialTrainTab();
			}
		}
		
		dialog.show();
	}
	
	/**
	 * Hides everything through showTutorialTab, then shows only the breed badge, the tutorial
	 * breed container and the breed button, which is disabled and marked selected, and finally
	 * fills the breed content.
	 */
	private void showBreedTabForTutorial(){
		
	    showTutorialTab();
	    
		breedTabNotificationText.setVisibility(View.VISIBLE);
		containerTutorialBreedLayout.setVisibility(View.VISIBLE);
		tabBreedButton.setVisibility(View.VISIBLE);
		tabBreedButton.setEnabled(false);
		tabBreedButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
		showBreedTab();
		
	}
	
	/**
	 * The tank tutorial receives the root view, and the other tabs are hidden afterwards so that
	 * only the train container, its badge and its disabled, selected button remain visible.
	 */
	public void showTutorialTrainTab(){
		
		trainingTank.getTrainingTank().showTutorial(view);
		showTutorialTab();
		trainTabNotificationText.setVisibility(View.VISIBLE);
		containerTrainLayout.setVisibility(View.VISIBLE);
		tabTrainButton.setVisibility(View.VISIBLE);
		tabTrainButton.setEnabled(false);
		tabTrainButton.setBackgroundResource(R.drawable.trainingevent_top_button_selected);
	}
	
	/**
	 * Restores the home, train and breed buttons, replaces the breed manager with a new one that
	 * is shown, and then calls show(13) so that no tutorial branch runs. The leaderboard and
	 * reward buttons keep the visibility they already had.
	 */
	public void showFromTutorialEnd(){
		tabBreedButton.setVisibility(View.VISIBLE);
		tabHomeButton.setVisibility(View.VISIBLE);
		tabTrainButton.setVisibility(View.VISIBLE);
		breedHandler = new TFTrainingEventBreedManager(this);
		breedHandler.show();
		show(13);
	}
	
	/**
	 * Hides all five containers, all five tab buttons and the three badges. Each tutorial method
	 * then shows only what its step needs.
	 */
	private void showTutorialTab(){
		containerHomeLayout.setVisibility(View.GONE);
		containerTrainLayout.setVisibility(View.GONE);
		containerBreedLayout.setVisibility(View.GONE);
		containerTutorialBreedLayout.setVisibility(View.GONE);
		leaderboardrewardcontainer.setVisibility(View.GONE);
		tabHomeButton.setVisibility(View.GONE);
		tabBreedButton.setVisibility(View.GONE);
		tabTrainButton.setVisibility(View.GONE);
		tabLeaderBoardButton.setVisibility(View.GONE);
		tabRewardButton.setVisibility(View.GONE);
		homeTabNotificationText.setVisibility(View.GONE);
		breedTabNotificationText.setVisibility(View.GONE);
		trainTabNotificationText.setVisibility(View.GONE);
	}
	
	public View getView() {
		return view;
	}

	/**
	 * A positive count shows the badge with that number. Zero or less hides it as GONE and resets
	 * the text to "0".
	 */
	public void setHomeNotificationText(int count){
		if(homeTabNotificationText != null){
			if(count > 0){
			homeTabNotificationText.setText(String.valueOf(count));
			homeTabNotificationText.setVisibility(View.VISIBLE);
			}else{
				homeTabNotificationText.setVisibility(View.GONE);
				homeTabNotificationText.setText(String.valueOf(0));
			}
		}
	}
	
	/**
	 * Uses setClickable, which does not interact with the enabled state that actionOnUI sets. The
	 * leaderboard and reward buttons are left clickable, and no field is null-checked, so this
	 * must run before teardown.
	 */
	public void setDownloadingResourcesLayoutVisible(){
		trainingEventHelpButton.setClickable(false);
		closeButton.setClickable(false);
		tabHomeButton.setClickable(false);
		tabTrainButton.setClickable(false);
		tabBreedButton.setClickable(false);
		downloadingResourcesLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Every field is null-checked because this runs from asynchronous icon download callbacks that
	 * may arrive after onDestroy.
	 */
	public void setDownloadResourcesLayoutInvisible(){
		if(trainingEventHelpButton != null){
			trainingEventHelpButton.setClickable(true);
		}
		if(closeButton != null){
			closeButton.setClickable(true);
		}
		if(tabHomeButton != null){
			tabHomeButton.setClickable(true);
		}
		if(tabTrainButton != null){
			tabTrainButton.setClickable(true);
		}
		if(tabBreedButton != null){
			tabBreedButton.setClickable(true);
		}
		if(downloadingResourcesLayout != null){
			downloadingResourcesLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The list is recreated lazily because clearBitmapToBeCleared sets it to null. Null bitmaps
	 * and bitmaps already in the list are ignored, so each bitmap is unregistered at most once.
	 */
	public void addBitmapToBeCleared(Bitmap bitmap){
		if(bitmapsToBeCleared == null){
			bitmapsToBeCleared = new ArrayList<Bitmap>();
		}
		if(bitmap != null && bitmapsToBeCleared.contains(bitmap) == false){
			bitmapsToBeCleared.add(bitmap);
		}
	}
	
	/**
	 * Unregisters each listed bitmap in order, then clears the list and sets it to null, so a
	 * second call does nothing.
	 */
	private void clearBitmapToBeCleared(){
		if(bitmapsToBeCleared != null){
			for (int bitmapIndex = 0; bitmapIndex < bitmapsToBeCleared.size(); bitmapIndex++) {
				Bitmap bitmap = bitmapsToBeCleared.get(bitmapIndex);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			bitmapsToBeCleared.clear();
			bitmapsToBeCleared = null;
		}
	}
	
	/**
	 * On OK, this listener re-enables the host activity's operations and hides the dialog manager.
	 * Its other callbacks keep the adapter's behaviour.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
		@Override
		public void onOk() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();
		}
	};
}
