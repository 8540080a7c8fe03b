/*
 * Builds and drives the game's About dialog as a lazily created singleton: the constructor
 * inflates the layout once, styles every text view, wires the Terms of Use, Privacy Policy and
 * About Us links to an in-app web view, and formats the version and build labels from GapiConfig.
 * show() syncs the accepted terms-of-use version, reloads the background bitmap and opens the
 * dialog, and the dismiss listener releases that bitmap and runs a one-shot callback. The restore
 * button starts a daily-limited flow: a confirmation or super-user dialog, then startRestore
 * fetches the server game state into a download folder, a notifier validates it and copies the
 * database, and restoreGame downloads the assets it needs on a worker thread. The restoreGame flag
 * on TapFishActivity is set while a restore runs and cleared on each failure path.
 */
package com.zaldano.dreamfishseasons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.RestorePostDownloadListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.InputDialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.InputDialogPopup;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Handles the three button clicks itself; the four link text views get their own anonymous
 * listeners in the constructor.
 */
public class TapFishAbout implements View.OnClickListener {
	/**
	 * Single shared instance, created by getInstance and dropped by destroyAllObjects so the next
	 * call rebuilds every view.
	 */
	private static TapFishAbout tapFishAbout = null;
	private View view = null;
	private RelativeLayout parentLayout = null;
	private Button feedBackBtn = null;
	private Button restoreBtn = null;
	private Button closeBtn = null;
	private TextView version = null;
	private TextView build = null;
	private TextView toc = null;
	private TextView privacyPolicy = null;
	private TextView forcedAgreementstart = null;
	private TextView visitusEmail = null;
	private TextView copyrightText = null;
	private TextView visitusText = null;
	private Bitmap aboutBgBitmap = null;
	private Dialog aboutDialog = null; 
    private ConnectivityManager connectivityManager = null;
	/**
	 * Padded build string shown in the build label, set once in the constructor.
	 */
	private String buildNumber = "";
	
	/**
	 * Runs on every dismissal, whether from hide() or from the system. It detaches the background
	 * before unregistering the bitmap so the layout never draws a released bitmap. The dismiss
	 * callback is cleared only after it returns normally, so each registered callback runs at most
	 * once per successful call.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			parentLayout.setBackgroundDrawable(null);
			TextureManager.getInstance().unRegisterBitmap(aboutBgBitmap);
			aboutBgBitmap = null;
			TapFishActivity.getActivity().checkMenuButtonToGlow();
			if (dismissCall != null) {
				try {
					dismissCall.call();
					dismissCall = null;
				} catch (Exception e) {
					GapiLog.e("onDismiss(onDismissListener)", e);
					GapiLog.e(this.getClass().getName(), e);
				}
			}
		}
	};
	
	/**
	 * Created on first use; construction inflates views and reads TapFishActivity.getActivity(),
	 * so the first call needs that activity to exist.
	 */
	public static TapFishAbout getInstance() {
		if (tapFishAbout == null) {
			tapFishAbout = new TapFishAbout();
		}
		return tapFishAbout;
	}
	
	private TextView forcedAgreementtou;
	private TextView forcedAgreementand;
	private TextView forcedAgreementpp;

	private TextView forcedAgreementdot;
	
	/**
	 * Optional one-shot action set through dismissCallback and run by onDismissListener.
	 */
	private Callable<Void> dismissCall;
	
	/**
	 * Private so that getInstance is the only way to build the dialog; all view lookups, styling
	 * and listeners are set up here once and reused on every show().
	 */
	private TapFishAbout() {
		connectivityManager = (ConnectivityManager) BaseActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Activity activity = TapFishActivity.getActivity();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated against the game container, then handed to a Dialog that uses the
        // preview style.
        view = layoutInflater.inflate(R.layout.about, (ViewGroup) activity.findViewById(R.layout.game));
        aboutDialog = new Dialog(BaseActivity.getContext(), R.style.preview);
        aboutDialog.setContentView(view);
        aboutDialog.setOnDismissListener(onDismissListener);
        parentLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutP);
        feedBackBtn = (Button) view.findViewById(R.id.FeedbackBtn);
        restoreBtn = (Button) view.findViewById(R.id.RestoreGameStateBtn);
        closeBtn = (Button) view.findViewById(R.id.CloseBtn);
        version = (TextView)view.findViewById(R.id.version);
        build = (TextView) view.findViewById(R.id.build);
        toc=(TextView) view.findViewById(R.id.tou);
        privacyPolicy = (TextView) view.findViewById(R.id.privacypolicy);
        forcedAgreementstart=(TextView) view.findViewById(R.id.forcedagreementstart);
        forcedAgreementtou=(TextView) view.findViewById(R.id.forcedagreementtou);
        forcedAgreementand=(TextView) view.findViewById(R.id.forcedagreementand);
        forcedAgreementpp=(TextView) view.findViewById(R.id.forcedagreementpp);
        forcedAgreementdot=(TextView) view.findViewById(R.id.forcedagreementdot);
        visitusEmail=(TextView) view.findViewById(R.id.visitusemail);
        copyrightText=(TextView) view.findViewById(R.id.copyrighttext);
        visitusText=(TextView) view.findViewById(R.id.visitustext);
        TextView slash =(TextView) view.findViewById(R.id.slash);
        // Every label is forced to 12 dip so the text block keeps the same size before ViewFactory
        // scales its parent layout.
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        slash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        build.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        toc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        privacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        forcedAgreementstart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        forcedAgreementtou.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        forcedAgreementand.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        forcedAgreementpp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        forcedAgreementdot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        visitusEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        copyrightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        visitusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        
        RelativeLayout parentTextLayout =(RelativeLayout) view.findViewById(R.id.RelativeLayout01);
        // Scales the whole text container at once instead of each child view.
        ViewFactory.getInstance().scaleView(parentTextLayout);		
        new GameUIManager().setTypeFace(version, Typeface.NORMAL);
        new GameUIManager().setTypeFace(build, Typeface.NORMAL);
        new GameUIManager().setTypeFace(toc, Typeface.NORMAL);
        new GameUIManager().setTypeFace(privacyPolicy, Typeface.NORMAL);
        new GameUIManager().setTypeFace(forcedAgreementstart, Typeface.NORMAL);
        new GameUIManager().setTypeFace(forcedAgreementtou, Typeface.NORMAL);
        new GameUIManager().setTypeFace(forcedAgreementand, Typeface.NORMAL);
        new GameUIManager().setTypeFace(forcedAgreementpp, Typeface.NORMAL);
        new GameUIManager().setTypeFace(forcedAgreementdot, Typeface.NORMAL);
        new GameUIManager().setTypeFace(visitusEmail, Typeface.NORMAL);
        new GameUIManager().setTypeFace(copyrightText, Typeface.NORMAL);
        new GameUIManager().setTypeFace(visitusText, Typeface.NORMAL);
        
        // The inline agreement sentence is built from separate views; only the ToU and PP pieces
        // are underlined and blue so they read as links.
        SpannableString spString= new SpannableString("ToU");
        spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
        forcedAgreementtou.setText(spString);
        
        SpannableString spStringPP= new SpannableString("PP");
        spStringPP.setSpan(new UnderlineSpan(), 0, spStringPP.length(), 0);
        forcedAgreementpp.setText(spStringPP);
        
        forcedAgreementtou.setTextColor(Color.BLUE);
        forcedAgreementtou.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ConnectResponseModel resobj=GapiConfig.getInstance().responseObject;
			// The URL is read from the server's custom attribute map at tap time, so a response
			// that arrives after construction is still used; when the response or key is missing,
			// a fixed fallback page opens.
			String urlTOU=resobj!=null?resobj.getCustomAttributesMap().get("df_tou_url"):null;
			if(urlTOU!=null)
				openWebView(urlTOU, "Terms of Use");
			else
				openWebView("http://www.google.com", "Terms of Use");
			}
        });
        
        forcedAgreementpp.setTextColor(Color.BLUE);
        forcedAgreementpp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ConnectResponseModel resobj=GapiConfig.getInstance().responseObject;
			// Same lookup as the ToU link, but with the privacy policy key and title.
			String privacyUrl=resobj!=null?resobj.getCustomAttributesMap().get("df_privacyPolicy_url"):null;
			if(privacyUrl!=null)
				openWebView(privacyUrl, "Privacy Policy");
			else
				openWebView("http://www.google.com", "Privacy Policy");
			
			}
        });
     
        // The restore button uses its own layout resource, while feedback and close share the
        // common pressed-state style.
        new GameUIManager().setStandardButton(restoreBtn, R.layout.restore_button);
        new GameUIManager().setStandardButton(feedBackBtn, R.layout.button_pressed);
        new GameUIManager().setStandardButton(closeBtn, R.layout.button_pressed);
        feedBackBtn.setText(GapiConfig.getInstance().getMsgById("about_feedback"));
        restoreBtn.setText(GapiConfig.getInstance().getMsgById("about_restoregame"));
        closeBtn.setText(GapiConfig.getInstance().getMsgById("close"));
        version.setText("Version: "+GapiConfig.getInstance().getGV());
        // Pads the fraction part of the build number to two digits by measuring the substring from
        // the first dot. Example: "4.5" gives ".5" of length 2 and becomes "4.50"; "4." gives "."
        // of length 1 and becomes "4.00"; "4.12" is shown unchanged.
        if (GapiConfig.getInstance().getBuildNumber().substring(GapiConfig.getInstance().getBuildNumber().indexOf(".")).length() == 2) {
        	buildNumber = GapiConfig.getInstance().getBuildNumber() + "0"; 
            build.setText("Build: "+buildNumber);
        }else if(GapiConfig.getInstance().getBuildNumber().substring(GapiConfig.getInstance().getBuildNumber().indexOf(".")).length() == 1){
        	buildNumber = GapiConfig.getInstance().getBuildNumber() + "00"; 
            build.setText("Build: "+buildNumber);
        }else{
        	buildNumber = GapiConfig.getInstance().getBuildNumber();
            build.setText("Build: "+buildNumber);
        }
        setUITextsFromResponseObject();
		SpannableString content = new SpannableString("Terms of Use");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        toc.setText(content);
        toc.setTextColor(Color.BLUE);
        // The full-width Terms of Use and Privacy Policy links repeat the same lookup and fallback
        // as the inline agreement links.
        toc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ConnectResponseModel resobj=GapiConfig.getInstance().responseObject;
				String urlTOU=resobj!=null?resobj.getCustomAttributesMap().get("df_tou_url"):null;
				if(urlTOU!=null)
					openWebView(urlTOU, "Terms of Use");
				else
					openWebView("http://www.google.com", "Terms of Use");
				}
        });
     
        SpannableString contentPP = new SpannableString("Privacy Policy");
        contentPP.setSpan(new UnderlineSpan(), 0, contentPP.length(), 0);
        privacyPolicy.setText(contentPP);
        privacyPolicy.setTextColor(Color.BLUE);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ConnectResponseModel resobj=GapiConfig.getInstance().responseObject;
				String privacyUrl=resobj!=null?resobj.getCustomAttributesMap().get("df_privacyPolicy_url"):null;
				if(privacyUrl!=null)
					openWebView(privacyUrl, "Privacy Policy");
				else
					openWebView("http://www.google.com", "Privacy Policy");
				}
        });
		
        feedBackBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
		// Starts with no dismiss callback; one is attached only through dismissCallback.
		dismissCall = null;
	}
	
	private void setUITextsFromResponseObject() {
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		String text = "";
		String url = "";
		if (resObj != null) {
			HashMap<String, String> map = resObj.getCustomAttributesMap();
			if (map != null) {
				// Each key is checked for null separately, so a response may carry any subset of
				// the three values.
				if (map.get("df_game_copyright_string") != null) {
					copyrightText.setText(map.get("df_game_copyright_string"));
				}
				if (map.get("game_about_us_text") != null) {
					text = map.get("game_about_us_text");
				}
				if (map.get("game_about_us_url") != null) {
					url = map.get("game_about_us_url");
				}
			}
		}
		// The URL is captured when this method runs, which is only in the constructor. A later
		// response does not change where the About Us link goes until the singleton is rebuilt.
		final String fUrl = url;
		visitusEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openWebView(fUrl, "About Us");
			}
		});
		
		// The underline span covers the full text length; for an empty string that is a
		// zero-length span.
		SpannableString contentEmail = new SpannableString(text);
		contentEmail.setSpan(new UnderlineSpan(), 0, contentEmail.length(), 0);
		visitusEmail.setText(contentEmail);
		visitusEmail.setTextColor(Color.BLUE);
	}

	/**
	 * Every link goes through the shared TapFishAboutDialog singleton with a title for its header.
	 */
	public void openWebView(String url, String title) {
		TapFishAboutDialog.getInstance().show(url, title);
	}

	/**
	 * Posts the acceptance to the server, then records the current terms version as the user's
	 * version at once. The listener ignores every result, so the local record does not depend on
	 * the post succeeding.
	 */
	private void postToTOU(){
			
			Gapi.getInstance().postTOU(new WebRequestListener());
			
			// Copying TERMS_OF_USE_VERSION into user_tou_version makes the check in show() false
			// next time. Example: stored "2" and current "3" post once, then both read "3".
			TFPreferencesManager.getDefaultSharedPreferences().putString("user_tou_version", TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION",""));
		}
	
	
	/**
	 * Any exception while preparing or showing the dialog is logged and swallowed, so a failed
	 * texture load leaves the dialog unshown rather than crashing.
	 */
	public void show() { 
		try {
			// Runs a collection pass first, presumably to make room before the large non-cached
			// background bitmap is decoded.
			TapFishUtil.callSystemGCAndFinalization();
			TFPreferencesManager.getDefaultSharedPreferences();
			// The comparison ignores case, and both keys default to an empty string. When neither
			// is stored they match and nothing is posted.
			if(!TFPreferencesManager.getDefaultSharedPreferences().getString("user_tou_version","").equalsIgnoreCase(TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION",(""))))	{	
				postToTOU();
			}
			// Re-enables the buttons, which onClick disabled on the previous visit.
			resetOptions();
			// A bitmap left from an earlier show without a dismiss is unregistered before loading
			// a new one.
			if (aboutBgBitmap != null) {
				TextureManager.getInstance().unRegisterBitmap(aboutBgBitmap);
			}
			aboutBgBitmap = TextureManager.getInstance().getNonCachedBitmap("abouttapfish");
			parentLayout.setBackgroundDrawable(new BitmapDrawable(aboutBgBitmap));
			// Guard against calling show() on a dialog that is already visible.
			if (!aboutDialog.isShowing()) {
				aboutDialog.show();
			}
		} catch (Exception e) {
			GapiLog.e(TapFishAbout.class.getName(), e);
		} 
	}
	
	/**
	 * cancel() also triggers the dismiss listener, so the bitmap is released and the callback
	 * runs.
	 */
	public void hide() {
		if (aboutDialog.isShowing()) {
			aboutDialog.cancel();
		}
	}
	
	public void resetOptions() {
		setButtonsEnabled(true);
	}
	
	/**
	 * The restore button is always disabled while the current context is the folklore activity,
	 * whatever the requested state.
	 */
	private void setButtonsEnabled(boolean enabled) {
		feedBackBtn.setEnabled(enabled);
		if (BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
			restoreBtn.setEnabled(false);
		}else {
			restoreBtn.setEnabled(enabled);			
		}
		closeBtn.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Only Buttons are handled; the link text views have their own listeners.
			if(v instanceof Button) {
				int id = ((Button) v).getId();
				// Disables every button before acting, so a second tap cannot start a second flow.
				// Buttons come back through the dialogs' onOk or onDismiss handlers or the next
				// show().
				setButtonsEnabled(false);
				switch(id) {
				case R.id.FeedbackBtn:
					TapFishUtil.generateFeedbackEmail();
					break;
				case R.id.RestoreGameStateBtn:
					// Restore Game State 
					int restoreLimit = getRestoreLimit();
					if (canRestoreGameState(restoreLimit)) {		
						hide();
						ConnectResponseModel   resObj = GapiConfig.getInstance().responseObject;
						// If user is super user then let him enter UDID of Friend to restore his game
						if(resObj!=null && resObj.isSuperuser()) {
							// Super users get an input popup; an empty entry restores their own
							// state and any other text is used as the identifier of the game to
							// restore.
							PopUpManager.getInstance().show(InputDialogPopup.class, GapiConfig.getInstance().getMsgById("enter_udid"), "",
											GapiConfig.getInstance()
														.getMsgById("restore"), GapiConfig.getInstance()
														.getMsgById("cancel"),
																true, true, new SuperUserRestoreListener(),0); 
							
						} else {
						// Normal users only confirm; restoreListener starts the restore on OK.
						DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("message_restore_game"),
								null, null, null, true, true,
								restoreListener);
						}
					} else {
						// The message embeds the numeric limit, for example "Game cannot be
						// restored for more than 3 time(s) in 24 hours".
						final String restoreLimitMessage = "Game cannot be restored for more than "+restoreLimit+ " time(s) in 24 hours";
						DialogManager.getInstance().show(restoreLimitMessage,
								null, 
								null, 
								null, true, false, new DialogNotificationListener(){

									@Override
									public void onCancel() {
									}

									@Override
									public void onOk() {
										// Closing the limit message re-enables the buttons and
										// refreshes the menu glow, since the About dialog stays
										// open here.
										setButtonsEnabled(true);
										TapFishActivity.getActivity().checkMenuButtonToGlow();
										TFPreferencesManager.getDefaultSharedPreferences().putBoolean("tutorialcompleted", true);
										DialogManager.getInstance().hide();
									}

									@Override
									public void onDismiss() {
									}

									@Override
									public void onClose() {
										
									}
						});
					}
					break;
				case R.id.CloseBtn:
					hide();
					break;
				
				}
				
			}
		} catch (Exception e) {
			GapiLog.e(TapFishAbout.class.getName(), e);
		}
	}
	
	/**
	 * Returns the server's restore limit when it parses as an integer; a missing, empty or
	 * non-numeric value falls back to 3.
	 */
	private int getRestoreLimit() {
		if (GapiConfig.getInstance().responseObject!=null && 
				GapiConfig.getInstance().responseObject.getRestoreGameLimit()!=null &&
				GapiConfig.getInstance().responseObject.getRestoreGameLimit().length()> 0) {
			try {
				return Integer.parseInt(GapiConfig.getInstance().responseObject.getRestoreGameLimit());
			} catch (NumberFormatException e) {
				GapiLog.e("Null_Restore_Limit", e);
			}
		}
		return 3;
	}
	
	/**
	 * Allows a restore when at least 86400000 ms (24 hours) have passed since the stored last
	 * restore time, or when the stored count is still below the limit. Example with limit 3: a
	 * count of 3 and a restore 10 hours ago is refused, while the same count 25 hours ago is
	 * allowed.
	 */
	private boolean canRestoreGameState(int restoreLimit) {
		SharedPreferences pref = TapFishActivity.getActivity().getSharedPreferences("TFDevicePreferences", Context.MODE_PRIVATE);
		// With no stored time the default is now, so the elapsed time is 0 and the decision falls
		// to the count, which defaults to 0 and so allows it.
		long lastRestoreTime = pref.getLong("LAST_RESTORE_DATE_TIME", System.currentTimeMillis());
		int count = pref.getInt("RESTORE_COUNT", 0);
		long now = System.currentTimeMillis();
		if (now - lastRestoreTime >= 86400000L) {
			return true;
		}
		if (count < restoreLimit) {
			return true;
		}
		return false;
	}
	
/**
 * Handles the server's reply for a normal or super-user restore; each failure path hides the
 * loading window, shows a dialog wired to unableToRestore and clears the activity's restoreGame
 * flag.
 */
private class RestoreGameNotifier implements GameStateNotificationListener {
		
		@Override
		public void onSuccess(GameState gameState) {
			// Only a state that passes the integrity check is copied over; otherwise the user sees
			// the server-configurable illegal-state message.
			if (TapFishUtil.checkIntegrityOfGameState(gameState)) { 
				// The loading message is updated through runOnUiThread so the view change happens
				// on the UI thread.
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingWindow.getInstance().setMessage(GapiConfig.getInstance().getMsgById("message_restore_game_parsing"));
					}
				});
				// Copies the downloaded database from the restore download folder into the app's
				// databases folder before restoreGame reads it from there.
				TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/restore/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite", "temp.sqlite");
				TapFishActivity.getActivity().restoreGame = true;
				restoreGame();
			} else {
				LoadingWindow.getInstance().dismiss();
				String errorMsg = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("restore_illegal_game_state_on_server");
				DialogManager.getInstance().show(errorMsg, null, "OK", null,
						true, false, new DialogNotificationListener() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onDismiss() {
							}

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});
				// Cleared after the error dialog is shown so other code no longer treats the game
				// as restoring.
				TapFishActivity.getActivity().restoreGame = false;
			}
		}

		@Override
		public void onFailure(String jsonResponse, int statusCode) {
			LoadingWindow.getInstance().hide();
			// The server reply is compared, ignoring case, with one exact text to pick a storage
			// message; any other reply, including null, gets the generic connection message.
			if(jsonResponse != null && jsonResponse.equalsIgnoreCase("No space left on device")){
				DialogManager.getInstance().show(
						"No space left on device, Please either move your application to SD Card or uninstall some Third party application",
						"No space left", 
						"OK", 
						"",
						true, 
						false, 
						unableToRestore);			
			}else{
				DialogManager.getInstance().show(
						"We are unable to connect to the server at the moment. Please try later.",
						"Unable to connect", 
						"OK", 
						null,
						true, 
						false, 
						unableToRestore);
			}
			TapFishActivity.getActivity().restoreGame = false;
		}

		@Override
		public void onCancel() {
			LoadingWindow.getInstance().dismiss();
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"), 
					GapiConfig.getInstance().getMsgById("ok"), 
					null,
					true, 
					false, 
					unableToRestore);
			TapFishActivity.getActivity().restoreGame = false;
		}

		@Override
		public void onNetworkFailure() {
			LoadingWindow.getInstance().dismiss();
			DialogManager.getInstance().show(
					GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
					GapiConfig.getInstance().getMsgById("unable_to_connect_header"), 
					GapiConfig.getInstance().getMsgById("ok"), 
					null,
					true, 
					false, 
					unableToRestore);
			TapFishActivity.getActivity().restoreGame = false;
		}
	}
	
	/**
	 * Variant for the first-run restore. Its error dialogs call startRestore(true) again from
	 * onDismiss, so the request is repeated each time the user dismisses the message.
	 */
	private class DreamFishFirstRunRestoreNotifier implements GameStateNotificationListener {
	
		@Override
		public void onSuccess(GameState gameState) {
			if (TapFishUtil.checkIntegrityOfGameState(gameState)) { 
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingWindow.getInstance().setMessage(GapiConfig.getInstance().getMsgById("message_restore_game_parsing"));
					}
				});
				TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/restore/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite", "temp.sqlite");
				TapFishActivity.getActivity().restoreGame = true;
				restoreGame(true);
			} else {
				LoadingWindow.getInstance().dismiss();
				String errorMsg = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("restore_illegal_game_state_on_server");
				DialogManager.getInstance().show(errorMsg, null, "OK", null,
						true, false, new DialogNotificationListener() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onDismiss() {
								// Dismissing the illegal-state dialog starts another first-run
								// restore attempt.
								startRestore(true);
							}

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});
				TapFishActivity.getActivity().restoreGame = false;
			}
		}

		@Override
		public void onFailure(String jsonResponse, int statusCode) {
			LoadingWindow.getInstance().dismiss();
			String errorMsg = TapFishUtil.getServerConfigurableStringOrDefaultIfNotExist("dreamfish_restore_failed_msg");
			DialogManager.getInstance().show(errorMsg, null, "OK", null,
						true, false, new DialogNotificationListener() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onClose() {
							}

							@Override
							public void onDismiss() {
								startRestore(true);
							}

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}
						});
			TapFishActivity.getActivity().restoreGame = false;
		}

		@Override
		public void onCancel() {
			// Cancel and network failure both reuse onFailure with no response text, so they show
			// the same message and retry on dismiss.
			onFailure(null, 0);
		}

		@Override
		public void onNetworkFailure() {
			onFailure(null, 0);
		}
	}
	
	public void restoreGame() {
		restoreGame(false);
	}
	
	/**
	 * Runs on a new thread and synchronizes on this singleton, so two restores started together
	 * run one after the other. The flag is passed on to RestorePostDownloadListener to tell the
	 * first-run and normal paths apart after downloading.
	 */
	public void restoreGame(final boolean isDreamFishFirstRun) {
		Thread t = new Thread() {

			@Override
			public void run() {
				synchronized (TapFishAbout.this) {
					// Opens the copied database through the neighbor helper instance, separate
					// from the game's main database handle.
					TapFishDataHelper.getInstance().openNeighborInstance("data/data/com.zaldano.dreamfishseasons/databases/");
					if(TapFishDataHelper.getInstance().checkNeighborDBHelperState()) {
						int activeTank = TapFishDataHelper.getInstance().retreiveSelectedTankId(true);
						TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
						// The restore-time routine runs at most once per install, guarded by the
						// SCRIPT_FOR_RESTORE_TIME preference that is set right after it.
						if(!prefs.getBoolean("SCRIPT_FOR_RESTORE_TIME", false)) {
							TapFishDataHelper.getInstance().FixRestoreTimeProblem();
							prefs.putBoolean("SCRIPT_FOR_RESTORE_TIME", true);
						}
						// Builds the download list from items in the active tank, then adds
						// background items of the listed types to the same list.
						ArrayList<StoreVirtualItem> storeVirtualItems = TapFishDataHelper.getInstance().getRestoreItemsToDownload(activeTank, true);
						storeVirtualItems = TapFishDataHelper.getInstance().getBackGroundToDownload( storeVirtualItems, "Background", 1, 2, 3, activeTank, true);
						// The neighbor database is closed before the download starts, since
						// everything needed from it is already in the list.
						TapFishDataHelper.getInstance().closeNeighborInstance();
						DownloadManager downloadManager = new DownloadManager();
						// Downloads every listed resource; what happens after the download is left
						// to RestorePostDownloadListener.
						downloadManager.downloadResources(storeVirtualItems, new RestorePostDownloadListener(isDreamFishFirstRun));
					} else {
						TapFishUtil.showUserGameStateCorruptDialog();
					}
				}
			}
		};
			t.start();
	}
	
	/**
	 * Handles the super-user input popup; OK starts the fetch and onDismiss re-enables the About
	 * buttons.
	 */
	private class SuperUserRestoreListener implements InputDialogNotificationListener {
		
		@Override
		public void onCancel(String editTextInputString) {
			PopUpManager.getInstance().hide(InputDialogPopup.class); 
		}

		@Override
		public void onOk(String editTextInputString) {
			TapFishActivity.getActivity().restoreGame=true;
			PopUpManager.getInstance().hide(InputDialogPopup.class);
			LoadingWindow.getInstance().setMessage(GapiConfig.getInstance().getMsgById("message_restore_game_acquiring"));
			LoadingWindow.getInstance().show();
			LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
			// An empty entry fetches the user's own state with the current level and XP; otherwise
			// the text is passed as the identifier of the other game, together with the game from
			// GapiConfig.
			if(editTextInputString.equalsIgnoreCase(""))
				Gapi.getInstance().getGameSate(new RestoreGameNotifier(),
						UserManager.getInstance().level,
						UserManager.getInstance().gameXps,"data/data/com.zaldano.dreamfishseasons/download/restore/");
			else
				Gapi.getInstance().getFriendGameSate(new RestoreGameNotifier(),editTextInputString,GapiConfig.getInstance().game,"data/data/com.zaldano.dreamfishseasons/download/restore/");
		}

		@Override
		public void onDismiss(String inputText) {
			setButtonsEnabled(true);
		}  
	}
	
	/**
	 * Confirmation dialog for a normal restore: OK hides it and starts the fetch, cancel only
	 * hides it, and dismissal re-enables the About buttons.
	 */
	DialogNotification restoreListener = new DialogNotification() {

		@Override
		public void onCancel() {
			 DialogManager.getInstance().hide();			}

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			startRestore();
		}

		@Override
		public void onDismiss() {
			setButtonsEnabled(true);
		}
	};
	
	/**
	 * Check if dialog is showing or not
	 */
	public boolean isShowing() {
		if (aboutDialog != null) {
			return aboutDialog.isShowing();
		}	else {
			return false;
		}
	}
	
	/**
	 * Replaces any callback already registered; only the latest one runs on the next dismissal.
	 */
	public void dismissCallback(Callable<Void> callable) {
		dismissCall = callable;
	}
	
	/**
	 * Entry point for both restore kinds. It shows the loading window, marks the activity as
	 * restoring, picks the notifier from the flag and asks the server for the game state, saving
	 * it under the restore download folder.
	 */
	public void startRestore(boolean dreamFishFirstRun) {
		// The transaction status table is copied before any database is replaced by the restore.
		TapFishUtil.copyTransactionStatusTable();
    	LoadingWindow.getInstance().setMessage(GapiConfig.getInstance().getMsgById("message_restore_game_acquiring"));
    	TapFishActivity.getActivity().restoreGame=true;
    	LoadingWindow.getInstance().show();
    	// Passes a null event straight to the loading window's touch handler right after showing
    	// it.
    	LoadingWindow.getInstance().onTouchEvent(null);
		LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
		GameStateNotificationListener listener;
		if (dreamFishFirstRun) {
			listener = new DreamFishFirstRunRestoreNotifier();
		} else {
			listener = new RestoreGameNotifier();
		}
		Gapi.getInstance().getGameSate(listener,
				UserManager.getInstance().level,
				UserManager.getInstance().gameXps,"data/data/com.zaldano.dreamfishseasons/download/restore/");
	}

	public void startRestore() {
		startRestore(false);
	}
	
	/**
	 * Shared OK handler for failed restores: cancels the loading window and closes the message
	 * dialog.
	 */
	DialogNotification unableToRestore = new DialogNotification() {
		
		@Override
		public void onOk() {
			LoadingWindow.getInstance().cancel();
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onCancel() {}
	};

	/**
 * Clears the singleton instance
 */
public static void destroyAllObjects() {	
		// Only the static reference is cleared; the next getInstance builds a new dialog and reads
		// fresh config values.
		tapFishAbout = null;
	}

	/**
	 * Result listener for the terms-of-use post; every callback is empty, so success and failure
	 * are treated the same.
	 */
	private class WebRequestListener implements WebFetcherInterface {

		@Override
		public void onCancel(WebFetcher currWebFetcher) {
		}

		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
				String errorDesc) {
		}

		@Override
		public void onSuccess(WebFetcher currWebFetcher, InputStream inStream) {
		}
		}
	}
