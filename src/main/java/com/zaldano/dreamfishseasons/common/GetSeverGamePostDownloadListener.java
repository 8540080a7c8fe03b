/*
 * Handles the outcome of downloading the server's game state. A failure posts to the UI thread and
 * may show a retry dialog. A success saves the current tank and user, reloads the local database
 * and preferences, reloads the user, and then tells an optional NotificationListener.
 */
package com.zaldano.dreamfishseasons.common;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestate.NotificationListener;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.user.UserManager;

public class GetSeverGamePostDownloadListener  implements PostDownloadListener {
	private UserManager userManager = null;
	private NotificationListener downloadItemslistener = null;

	public GetSeverGamePostDownloadListener(boolean dreamFishFirstRun) {
		super();
		this.userManager = UserManager.getInstance();
	}
	/**
	 * The listener given here receives onSuccess after the reload in onDownloadSuccess finishes;
	 * the other constructor leaves it null.
	 */
	public GetSeverGamePostDownloadListener(NotificationListener listener){
		this(false);
		this.downloadItemslistener = listener;
	}

	@Override
	public void onDownloadFailure(final String error) {
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The retry dialog appears only for an empty error string. Null or non-empty
				// errors show nothing. Both buttons only close it.
				if (error != null && error.equalsIgnoreCase("")) {
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_resources_retry"), "", GapiConfig.getInstance().getMsgById("retry"), "Cancel", true, true, pointerClick);
				}
			}
		});

	}

	/**
	 * Created along with each listener instance, so it already exists when onDownloadFailure
	 * passes it to the dialog.
	 */
	DialogNotification pointerClick = new DialogNotification() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}
	};

	@Override
	public void onDownloadStart() {

	}

	
	@Override
	public void onDownloadSuccess() {
		// The Runnable is run directly, not posted, so the whole reload happens on whichever
		// thread calls onDownloadSuccess.
		new Runnable() {
			@Override
			public void run() {
				if (TankManager.getInstance().getCurrentTank() != null) {
					final TapFishDataHelper dataHelper = TapFishDataHelper.getInstance();
					//save the current Tank
					dataHelper.updateTank(TankManager.getInstance().getCurrentTank());
					//mark all hungry fish as fed
					TankManager.getInstance().getCurrentTank().fedAllHungryFish();
				}
				GetSeverGamePostDownloadListener.this.userManager.updateUser();
				// The database helper and preferences are closed before copyFile works on
				// temp.sqlite and tapfish.sqlite and reopened only afterwards, so neither is open
				// while the files are copied.
				TapFishDataHelper.getInstance().onDestroy();
				TFSharedPreferences prefs =  TFPreferencesManager.getDefaultSharedPreferences();
				prefs.closePrefs();
				TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/databases/", "data/data/com.zaldano.dreamfishseasons/databases/", "temp.sqlite","tapfish.sqlite");
				TapFishDataHelper.getInstance(false);
				// Metadata and preferences reload only after the new helper exists, and loadUser
				// comes last so it reads the reloaded data.
				TapFishUtil.loadMetadataForGamestateObjects();
				prefs.setDatabasePath("/data/data/com.zaldano.dreamfishseasons/databases/tapfish.sqlite");
				prefs.initialize();
				GetSeverGamePostDownloadListener.this.userManager.loadUser();

				//Notify the listener of success
				if (downloadItemslistener != null) {
					downloadItemslistener.onSuccess();
				}

			}
		}.run();
	}
}
