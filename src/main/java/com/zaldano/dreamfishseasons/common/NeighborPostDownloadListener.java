/*
 * Reacts to the end of a neighbor data download. On success it may fetch the neighbor's recorded
 * actions from a clean-feed server, merge them, and switch the game to showing the neighbor's
 * tanks; on failure it offers a retry. The two GameStateNotificationListener inner classes handle
 * replies to random-neighbor and friend or bookmark visit requests: they store the returned
 * GameState in SocialManager and call loadNeighbor. The retry dialog's listener reissues one of
 * those requests, chosen by in-progress flags kept in shared preferences.
 * SocialManager.neighborInProgress marks a visit under way, and TankManager.m_showDeadFishes is
 * turned off for random and bookmarked visits and back on when a request fails or is cancelled.
 */
package com.zaldano.dreamfishseasons.common;

import android.view.View;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.PhoneStatus;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborActionInterface;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborModel;
import com.zaldano.dreamfishseasons.cleanfeed.NeighborUtil;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class NeighborPostDownloadListener implements PostDownloadListener {
	
	/**
	 * Cached UserManager singleton; loadNeighborState calls updateUser on it to save the player's
	 * data before the neighbor's tanks are loaded.
	 */
	private UserManager userManager = null;
	/**
	 * Latest clean time found among the downloaded neighbor actions; 0 means none was found, and
	 * applyNeighborActions then skips cleaning. mostRecentFeedTime below plays the same role for
	 * feeding.
	 */
	private long mostRecentCleanTime=0;
	private long mostRecentFeedTime=0;
	/**
	 * Tank id to the ids of fish revived by visitors, merged across all actions by
	 * parseNeighborActions with each fish id listed once per tank.
	 */
	private HashMap<String, ArrayList<Integer>> neighborReviveFishMap = new HashMap<String, ArrayList<Integer>>();
	
	public NeighborPostDownloadListener(){
		userManager = UserManager.getInstance();
		prefs = TFPreferencesManager.getDefaultSharedPreferences();
	}
	
	/**
	 * Java runs this null initializer before the constructor body, so the constructor's assignment
	 * is the value that stays.
	 */
	TFSharedPreferences prefs = null;
	/**
	 * Listener for the download-retry dialog shown by onDownloadFailure. OK retries the visit
	 * whose flag is set in preferences; Cancel clears both flags.
	 */
	private DialogNotification pointerClick = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			
			LoadingWindow.getInstance().setMessage("Loading Neighbor...");
			LoadingWindow.getInstance().show();
			LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
			
			// The random-neighbor flag is checked before the friend flag, so if both are set the
			// random visit is the one retried.
			if(prefs.getBoolean("RandomNeighborInProgress",false)){
				prefs.putBoolean("RandomNeighborInProgress",true);
				SocialManager.getInstance().neighborInProgress = true;
				TankManager.getInstance().m_showDeadFishes = false;
				TapFishActivity.getActivity().setIsQuestVisible();
				// The reply arrives in GetRandomNeighborNotificationListener; the neighbor data
				// goes to the download folder passed here.
				Gapi.getInstance().getNeighbourGameSate(new GetRandomNeighborNotificationListener(),UserManager.getInstance().level,UserManager.getInstance().gameXps , "data/data/com.zaldano.dreamfishseasons/download/neighbor/");
				
				FlurryHandler.logFlurryEventVisitNeighbor();
				// Calling run() directly executes the visit-counter update on the current thread
				// before onOk returns.
				new Runnable(){

					@Override
					public void run() {
						PhoneStatus phoneStatus = PhoneStatus.fetchStatus();
						phoneStatus.increaseNeighborVisitCount(phoneStatus.getNeighborVisitCount() + 1);
					}}.run();
				
			}else if(prefs.getBoolean("VisitFreindInProgress",false)){
				prefs.putBoolean("VisitFreindInProgress",true);
				SocialManager.getInstance().neighborInProgress = true;
				// Bookmarked neighbors hide dead fish as random visits do; friend visits leave
				// m_showDeadFishes unchanged.
				if(prefs.getString("FreindType", "").equalsIgnoreCase("BOOKMARK") ){
					TankManager.getInstance().m_showDeadFishes = false;
					FlurryHandler.logFlurryEventVisitBookmarkedNeighbor(prefs.getString("FreindName",""),prefs.getString("FreindUdid",""));
					new Runnable(){
						@Override
						public void run() {
							PhoneStatus phoneStatus = PhoneStatus.fetchStatus();
							phoneStatus.increaseNeighborVisitCount(phoneStatus.getNeighborVisitCount() + 1);
						}}.run();
				}else{
					FlurryHandler.logFlurryEventVisitFriend(prefs.getString("FreindName",""),prefs.getString("FreindUdid",""));
					new Runnable(){
						@Override
						public void run() {
							PhoneStatus phoneStatus = PhoneStatus.fetchStatus();
							phoneStatus.increaseNeighborVisitCount(phoneStatus.getNeighborVisitCount() + 1);
						}}.run();
					}
				TapFishActivity.getActivity().setIsQuestVisible();
				// Requested with the stored friend udid; VisitFriendNotificationListener handles
				// the reply.
				Gapi.getInstance().getFriendGameSate(new VisitFriendNotificationListener(),prefs.getString("FreindUdid",""),GapiConfig.getInstance().game , "data/data/com.zaldano.dreamfishseasons/download/neighbor/");
			}else {
				// Neither visit flag is set, so nothing is retried; the loading window is closed
				// and the in-progress flag cleared.
				SocialManager.getInstance().neighborInProgress = false;
				LoadingWindow.getInstance().cancel();
			}
		} 
		@Override
		public void onCancel() {
			SocialManager.getInstance().neighborInProgress = false;
			DialogManager.getInstance().hide();
			// With both flags cleared, a later onOk of this dialog only closes the loading window.
			prefs.putBoolean("RandomNeighborInProgress",false);
			prefs.putBoolean("VisitFreindInProgress",false);
		}};
		
	/**
	 * Handles the reply to a random-neighbor request. Each failure path clears neighborInProgress,
	 * shows dead fish again, hides the bookmark button and shows an error dialog whose dismissal
	 * closes the loading window.
	 */
	private class GetRandomNeighborNotificationListener implements GameStateNotificationListener {

		@Override
		public void onFailure( final String errorMessage, final int statusCode ) {
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			// The error text is matched ignoring case; only this message selects the storage-full
			// dialog, and any other or null message gets the connection error.
			if(errorMessage != null && errorMessage.equalsIgnoreCase("No space left on device"))
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"),GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"),"", true, false, visitNeighborListener);
			else
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
		}

		@Override
		public void onSuccess( final GameState gameState ) {
			SocialManager.getInstance().neighborGameState = gameState;
			// A random neighbor is typed as a bookmark candidate; the checks below decide whether
			// the player may bookmark it.
			SocialManager.getInstance().neighborGameState.setType("BOOKMARK");
			boolean shouldShow = true;
			// The button stays hidden if the udid is already a bookmark or friend, or the bookmark
			// count has reached MAXIMUM_BOOKMARKS; e.g. if the limit were 20 and 20 bookmarks were
			// saved, it stays hidden.
			if(SocialManager.getInstance().isBookmarkOrFriendExistsWithUdid(SocialManager.getInstance().neighborGameState.getUdid()))
				shouldShow = false;
			else if(SocialManager.getInstance().getFriendCount("BOOKMARK") >= FishGameConstants.MAXIMUM_BOOKMARKS)
				shouldShow = false;
			
			final boolean popupShow = shouldShow;
			 // The visibility change is posted with runOnUiThread, which Android requires for
			 // touching views when the caller is not the UI thread.
			 TapFishActivity.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	if(!popupShow){
	            		TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
	            	}else{
	            		TapFishActivity.getActivity().bookmarkButton.setVisibility(View.VISIBLE);
	            	}
				}});
			// Runs before loadNeighbor, so the copy into the databases folder is finished when
			// loading starts.
			TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/neighbor/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite", "temp.sqlite");
			SocialManager.getInstance().loadNeighbor();
		}

		@Override
		public void onCancel() {
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
		}

		@Override
		public void onNetworkFailure() {
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
		}
	}

	/**
	 * Handles the reply to a friend or bookmark visit. Its failure paths clear neighborInProgress
	 * and show dead fish again but, unlike the random-neighbor listener, leave the bookmark button
	 * alone.
	 */
	private class VisitFriendNotificationListener implements GameStateNotificationListener {

		@Override
		public void onFailure( final String errorMessage, final int statusCode ) {
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			if(errorMessage != null && errorMessage.equalsIgnoreCase("No space left on device"))
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"),GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
			else
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
		}

		@Override
		public void onSuccess( final GameState gameState ) {
			SocialManager.getInstance().neighborGameState = gameState;
			// A udid found among friends is typed FRIEND, anything else BOOKMARK;
			// onDownloadSuccess fetches clean-feed actions only for FRIEND.
			SocialManager.getInstance().neighborGameState.setType(SocialManager.getInstance().isFriendExistsWithUdid(gameState.getUdid())?"FRIEND":"BOOKMARK");
			
			 TapFishActivity.getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		            	// The neighbor is already a friend or bookmark, so bookmarking is not
		            	// offered here.
		            	TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
					}});
			TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/neighbor/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite", "temp.sqlite");
			SocialManager.getInstance().loadNeighbor();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
		}
		
		@Override
		public void onNetworkFailure() {
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"),null, true, false, visitNeighborListener);
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
		}
	}
	
	/**
	 * Shared by all error dialogs in this class. OK and Cancel only hide the dialog; closing the
	 * loading window and clearing the in-progress flag happen in onDismiss.
	 */
	DialogNotification visitNeighborListener = new DialogNotification() {
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onDismiss() {
			LoadingWindow.getInstance().cancel();
			SocialManager.getInstance().neighborInProgress = false;
		}
	};

	@Override
	public void onDownloadFailure(String message) {
		final String error=message;
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	// Only a non-null, empty message brings up the retry dialog wired to pointerClick;
            	// a null or non-empty message just closes the loading window and hides the
            	// bookmark button.
            	if(error != null && error.equalsIgnoreCase("")){
            		DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_resources_retry"), null, GapiConfig.getInstance().getMsgById("retry"), "Cancel",true, true, pointerClick);
            	}
            	LoadingWindow.getInstance().cancel();
            	TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			}});
	}

	@Override
	public void onDownloadStart() {
		// Do Nothing
	}

	@Override
	public void onDownloadSuccess() {
		String cleanFeedUrl="";
		try {
			// The clean-feed base URL comes from the connect response's custom attributes;
			// TapFishUtil.strVal is given the same default the catch block uses if reading throws,
			// for example when responseObject is null.
			ConnectResponseModel response = GapiConfig.getInstance().responseObject;
			cleanFeedUrl = TapFishUtil.strVal(response.getCustomAttributesMap().get("cleanFeedBaseUrl"),"http://socialnotifications.example/neighborAction");
		} catch (Exception e) {
			GapiLog.e("onDownloadSuccess(NeighborPostDownloadListener)", e);
			cleanFeedUrl="http://socialnotifications.example/neighborAction";
		}
		
		// Friends on game version 1.16 or later also get their neighbor actions from the clean feed server
		if(	SocialManager.getInstance().neighborGameState!=null&&
				SocialManager.getInstance().neighborGameState.getType().equalsIgnoreCase("FRIEND") && 
				compareVersions(SocialManager.getInstance().neighborGameState.getGv(), "1.16") >= 0)
		{
			// Asynchronous request for the friend's recorded actions. Both outcomes end in
			// loadNeighborState; a failure passes null, so the neighbor is shown with no actions
			// applied.
			NeighborUtil.getResponse(SocialManager.getInstance().neighborGameState.getUdid(), 
			GapiConfig.getInstance().game, cleanFeedUrl, new NeighborActionInterface() {
				@Override
				public void onPostSuccess(String response) {	}

				@Override
				public void onGetSuccess(NeighborModel responseObject[]) {
					loadNeighborState(responseObject);
				}
				
				@Override
				public void onFailure() {
					loadNeighborState(null);
				}
			});
		}else{
			loadNeighborState(null);
		}
	}
	
	/**
	 * Switches the game to the neighbor's view. Order matters: actions are merged first, the
	 * player's own tank and user are saved, the visit model is built, actions are applied through
	 * TapFishDataHelper, and only then are tanks loaded into TankManager, replacing the current
	 * tank.
	 */
	private void loadNeighborState( final NeighborModel[] neighborActions )
	{
		if(neighborActions!=null){
			parseNeighborActions(neighborActions);
		}
		
		if(TankManager.getInstance().getCurrentTank() != null){
			// The player's tank is saved and its hungry fish fed while it is still current; after
			// loadCurrentTank below, getCurrentTank refers to the tank selected from the
			// neighbor's data.
			TapFishDataHelper.getInstance().updateTank(TankManager.getInstance().getCurrentTank());
			TankManager.getInstance().getCurrentTank().fedAllHungryFish();
		}
		userManager.updateUser();

		SocialManager.getInstance().neighborShowing = true;
		// The visit model pairs the player's udid, name and game with the neighbor's udid; the
		// neighbor's game is set to the player's own game.
		SocialManager.getInstance().neighborModel = new NeighborModel();
		SocialManager.getInstance().neighborModel.setUserUdid(GapiConfig.getInstance().udid);
		if(UserManager.getInstance().userInformation != null){
			SocialManager.getInstance().neighborModel.setUserName(UserManager.getInstance().userInformation.name);
		}	
		SocialManager.getInstance().neighborModel.setUserGame(GapiConfig.getInstance().game);
		SocialManager.getInstance().neighborModel.setNeighbourUdid(SocialManager.getInstance().neighborGameState.getUdid());
		SocialManager.getInstance().neighborModel.setNeighbourGame(GapiConfig.getInstance().game);
		
		if(neighborActions!=null)
			applyNeighborActions(); 	// Apply revived fishes, feeding and cleaning
		
		UserDB neighbor = TapFishDataHelper.getInstance().loadNeighbor();
		// If loadNeighbor returns null, the selected tank id and experience keep their earlier
		// values when loadTanks runs.
		if(neighbor != null){
			TankManager.getInstance().setSelectedTankID(neighbor.getSelectedTankID());
			SocialManager.getInstance().neighborModel.setExperience(neighbor.getExperience());
		}
		TankManager.getInstance().loadTanks();
		TankManager.getInstance().loadCurrentTank();
		
		// Coins 
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		// One reward per NEIGHBOR_TIME_BETWEEN_VISITS: with a last visit at 1000 and a gap of
		// 3600, a visit at 4601 adds 5 to NEIGHBOR_COINS and stamps 4601, while one at 4600 adds
		// nothing as the test is strict. A missing key reads as 0.
		long lastVisittime = prefs.getLong("NEIGHBOR_LAST_VISIT", 0);
		boolean shouldShow = false;
		if (GameTimeUtil.getInstance().getCurrentTime() > (lastVisittime + FishGameConstants.NEIGHBOR_TIME_BETWEEN_VISITS)) {
			lastVisittime = GameTimeUtil.getInstance().getCurrentTime();
			prefs.putLong("NEIGHBOR_LAST_VISIT", lastVisittime);
			prefs.putInteger("NEIGHBOR_COINS", prefs.getInteger("NEIGHBOR_COINS", 0) + 5);
			shouldShow = true;
		}
		final boolean shouldShowBubble = shouldShow;
		
		 TapFishActivity.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	if(TapFishActivity.getActivity() != null){
				    	 if(shouldShowBubble)
				    		 TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_visiting_neighbor"));
				    	 
				    	// Compares exact class names, so neighborLoaded is called only when the
				    	// current activity is a TapFishActivity itself, not a subclass.
				    	if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishActivity.class.getName())){
				    		TapFishActivity tapFishActivity = (TapFishActivity)TapFishBaseActivity.getActivity();
				    		tapFishActivity.neighborLoaded();
				    	}
				    }}});
        // Cleared right after the UI work is posted, without waiting for it to run.
        SocialManager.getInstance().neighborInProgress = false;	
	}

	private void parseNeighborActions( NeighborModel [ ] neighborModels )
	{
		// Clean and feed times keep the maximum, and revived fish are unioned per tank. E.g. feed
		// times 100 and 250 give 250; tank t1 with [3,5] in one action and [5,7] in another gives
		// [3,5,7].
		for(NeighborModel model : neighborModels){
			
			// prepare common clean and feed time
			mostRecentCleanTime = model.getCleanTime() > mostRecentCleanTime ? model.getCleanTime() : mostRecentCleanTime;
			mostRecentFeedTime = model.getFeedTime() > mostRecentFeedTime ? model.getFeedTime() : mostRecentFeedTime;
			
			// prepare common revive details
			HashMap<String, ArrayList<Integer>> modelFishMap = null;
			ArrayList<Integer> modelRevivedFishes = null;
			ArrayList<Integer> neighborRevivedFishes = null;
			modelFishMap = model.getReviveDetail();
			Set<String> tankIds = modelFishMap.keySet();
			
			for(String tankId : tankIds){
				modelRevivedFishes = modelFishMap.get(tankId);
				// Null or empty lists are skipped, so no empty entry is added to the map for that
				// tank.
				if(modelRevivedFishes == null || modelRevivedFishes.size() <= 0)
					continue;
				
				neighborRevivedFishes = neighborReviveFishMap.get(tankId);
				if(neighborRevivedFishes == null){
					neighborRevivedFishes = new ArrayList<Integer>(); 
					neighborReviveFishMap.put(tankId, neighborRevivedFishes);
				}
				
				for(Integer fishId : modelRevivedFishes){
					if (!neighborRevivedFishes.contains(fishId))
						neighborRevivedFishes.add(fishId);
				}
			}
		}
	}

	private void applyNeighborActions()
	{
		// The revive map is passed even when empty; feeding and cleaning run only when some action
		// supplied a time above 0.
		TapFishDataHelper.getInstance().reviveFishInTanks(neighborReviveFishMap);
		if (mostRecentFeedTime > 0)
			TapFishDataHelper.getInstance().fedFishesInTanks(mostRecentFeedTime);

		if (mostRecentCleanTime > 0)
			TapFishDataHelper.getInstance().cleanTanks(mostRecentCleanTime);	
	}

	/**
	 * Compares dotted version strings part by part as numbers. Falls back to text comparison
	 * when a part is not a number.
	 */
	private static int compareVersions(String a, String b)
	{
		// Missing parts count as 0, and numeric parts avoid text order: "1.16" against "1.9"
		// compares 16 to 9 and returns 1, and "1.16.0" equals "1.16". A part such as "16b" fails
		// to parse, and the whole strings are then compared as text, whose result may be any int.
		try {
			String[] pa = a.split("\\.");
			String[] pb = b.split("\\.");
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
				int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
				if (va != vb)
					return va < vb ? -1 : 1;
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
	
}
