/*
 * Records a finished restore in two preference stores and then sends a signed acknowledgement to
 * the server's /dreamFishRestore endpoint. Callers use notifyOfSuccessfulRestore, which commits
 * the local flags before it calls sendRestoreAck. The response listener stores an ack-complete
 * flag when the status is "OK". On any other status, a parse failure, an error or a cancel, it
 * clears that flag, reruns restoreGame(true) and resends. The singleton's shared counter caps this
 * at three resends. Both dialog methods show the same restore dialog, whose button starts a
 * restore through dreamFishFirstRunClickListener.
 */
package com.zaldano.dreamfishseasons.restore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.ContentCopyUtilTFtoDF;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DFForcefullRestoreDialog;

import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class RestoreManager {

	/**
	 * Created lazily by getInstance and reused afterwards, so the fields below live as long as the
	 * class stays loaded.
	 */
	private static RestoreManager restoreManager = null;
	private boolean showDFRestore = false;
	/**
	 * Counts resends across every ack attempt; nothing in this class lowers it again.
	 */
	private int ackRetryCount = 0;

	private RestoreManager() {
	    showDFRestore = false;
	}

	public static RestoreManager getInstance() {
		if (restoreManager == null) {
			restoreManager = new RestoreManager();
		}
		return restoreManager;
	}

	public boolean getShowDFRestore() {
		return this.showDFRestore;
	}

	public void setShowDFRestore(boolean param) {
		this.showDFRestore = param;
	}

	/**
	 * Handles the ack response: only an explicit "OK" status counts as success, and every failure
	 * path goes through onError.
	 */
	WebFetcherInterface iDreamFishRestoreAck = new WebFetcherInterface() {
		@Override
		public void onSuccess(WebFetcher currWebFetcher,
				InputStream inputStream) {
			// A null stream does nothing at all: it sets no flag and makes no retry.
			if (inputStream != null) {
				try {
					String result = null,status = null;
					boolean SUCCESS=false;
					JSONObject resObject=null;
					result = TapFishUtil.inputStreamToString(inputStream);
					Log.v("Tag","Testing response of uploadPhoto " + result);
					resObject = new JSONObject(result);
					status = resObject.getString("status");
					if ("OK".equalsIgnoreCase(status)) {
						SUCCESS=true;
					} else {
						SUCCESS=false;
					}
					if(SUCCESS){
						TFSharedPreferences tfSharedPreferences=TFPreferencesManager.getDefaultSharedPreferences();
						tfSharedPreferences.putBoolean("dreamfish_restore_ack_complete_new",true);
					}
					else{
						// A non-OK status reuses the error path so it gets the same retry
						// handling.
						onError(null,null,null);
					}
				} catch (Exception e) {
					// An error occurred
					Log.v("Tag","Testing response of photoUpload exception caught");
					// Malformed JSON or a missing "status" key also ends up retrying.
					onError(null,null,null);
				}
				Log.v("Tag","Testing onSuccess Ack ");
			}
		}

		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
			// With the limit of three, failures at counts 0, 1 and 2 each resend, and the fourth
			// failure is dropped, leaving the flag false.
			if(ackRetryCount<3){
				Log.v("Tag","Testing onError Ack ");
				TFSharedPreferences tfSharedPreferences=TFPreferencesManager.getDefaultSharedPreferences();
				tfSharedPreferences.putBoolean("dreamfish_restore_ack_complete_new", false);
				// The flag is cleared and the restore is rerun before the ack is resent, so a
				// later "OK" marks the new restore as acknowledged.
				TapFishAbout.getInstance().restoreGame(true);
				ackRetryCount++;
				sendRestoreAck();
			}
		}

		@Override
		public void onCancel(WebFetcher currWebFetcher) {
			if(ackRetryCount<3){
				Log.v("Tag","Testing onCancel Ack ");
				TFSharedPreferences tfSharedPreferences=TFPreferencesManager.getDefaultSharedPreferences();
				tfSharedPreferences.putBoolean("dreamfish_restore_ack_complete_new", false);
				TapFishAbout.getInstance().restoreGame(true);
				ackRetryCount++;
				sendRestoreAck();
			}
		}
	};

	/**
	 * Both game fields read the same config value, and the showDFRestore parameter is always the
	 * local false rather than the field.
	 */
	public void sendRestoreAck()
	{
		try {
			String udid = GapiConfig.getInstance().udid,
				userGame = GapiConfig.getInstance().game,
				fromDFGame = GapiConfig.getInstance().game;
			boolean status = false;
			Hashtable params = new Hashtable();
			params.put("udid",udid);
			params.put("game", userGame);
			params.put("showDFRestore",status);
			params.put("dfRestoredGame", fromDFGame);
			// The hash input joins udid, game, "false", game and a fixed suffix in parameter
			// order; for example, udid "abc" and game "g" give "abcgfalseg" followed by the
			// suffix.
			String hashKey = new StringBuilder(String.valueOf(udid)).append(userGame)
					.append(status).append(fromDFGame).append(
							"SIGNATURE_SALT_PLACEHOLDER").toString();
			String signature = Util.generateSHA1Hash(hashKey);
			params.put("signature",signature);
			String serviceCall = new StringBuilder(String.valueOf(GapiConfig.getInstance()
					.getM_TapFish_Base_URL())).append("/dreamFishRestore").toString();
			WebFetcher webFetcher = WebFetcher.webFetcherPostRequestWithDelegate(iDreamFishRestoreAck,
					serviceCall,
					1,
					params);
			webFetcher.startFetchingAsynchronously();
		} catch (Exception ex) {
			GapiLog.e(getClass().getName(), ex);
		}
	}

	View.OnClickListener dreamFishFirstRunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TapFishAbout.getInstance().startRestore(true);
		}
	};

	/**
	 * Same dialog as showRestoreDialog but with the failure message; it is not posted to the UI
	 * thread, so it runs on the caller's thread.
	 */
	public void showErrorDialogAndTryAgain() {
		String heading = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_dialog_heading"),
				message = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_failed_msg"),
				btnName = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_btn_text");
		DFForcefullRestoreDialog DFForcefullRestoreDialog = new DFForcefullRestoreDialog();
		// Boolean.parseBoolean yields true only for "true" in any case, so a missing attribute
		// gives false.
		DFForcefullRestoreDialog.show(heading,message,btnName,Boolean.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("force_restore_game_icon")),dreamFishFirstRunClickListener);
	}
	
	
	/**
	 * Marks the restore as done, stores the content-copy state, then acknowledges it to the
	 * server.
	 */
	public void notifyOfSuccessfulRestore() {
		SharedPreferences sharedPref = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("dreamfish_restored_new", true);

		TFSharedPreferences tfSharedPreferences = TFPreferencesManager.getDefaultSharedPreferences();
		Log.v("Tag","Testing status of copy " + ContentCopyUtilTFtoDF.contentCopyStatus.getState());
		// The copy state is skipped when the default preferences are unavailable, but the restored
		// flag is still committed.
		if (tfSharedPreferences != null) {
			tfSharedPreferences.putInteger("IS_TF_DATA_LOADED_NEW", ContentCopyUtilTFtoDF.contentCopyStatus.getState());
		}
		// commit writes synchronously, so the restored flag is saved before the network ack
		// starts.
		editor.commit();
		sendRestoreAck();
	}

	public void showRestoreDialog() {
        TapFishActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
				String heading = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_dialog_heading"),
						message = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_dialog_msg"),
						btnName = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_btn_text");
				DFForcefullRestoreDialog DFForcefullRestoreDialog = new DFForcefullRestoreDialog();
				DFForcefullRestoreDialog.show(heading,message,btnName,Boolean.parseBoolean(
						GapiConfig.getInstance().responseObject.getCustomAttributesMap().
						get("force_restore_game_icon")),dreamFishFirstRunClickListener);
            }
        });
	}

}
