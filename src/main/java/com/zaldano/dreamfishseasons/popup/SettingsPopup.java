/*
 * Builds and drives the game's settings dialog. The constructor inflates the layout once, wires
 * the controls to this class's onClick, and attaches the dismiss and key listeners. show() blocks
 * either neighbor or main-game operations, loads the toggle bitmaps from the TextureManager, sets
 * each toggle image from preferences and manager state, and clamps the stored fish size multiplier
 * into 0.5 to 1.5. Clicks flip the music, shower, notification and size settings and write them to
 * the default shared preferences, while closing cancels the dialog so onDismiss re-enables
 * operations, releases the bitmaps and removes this popup from the PopUpManager map.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;

/**
 * This class creates the settings popup
 */
public class SettingsPopup extends TapFishPopUp implements View.OnClickListener,  DialogInterface.OnDismissListener{

	private ImageView musicButton = null;
	private ImageView snapShotButton = null;
	private ImageView showerEnabledButton = null;
	private ImageView showerEnabledAllButton = null;
	private ImageView notificationButton = null;
	private Button wallpaperSettingButton = null;
	private Button closeButton = null;
	private Button widgetButton = null;
	/**
	 * Toggle images: getAllBitmap fills these each time the dialog is first shown, and onDismiss
	 * unregisters them from the texture manager.
	 */
	private Bitmap enabledShowerTankImage = null;
	private Bitmap disabledShowerTankImage = null;
	private Bitmap enabledAllShowerIamge = null;
	private Bitmap disabledAllShowerImage = null;
	private Bitmap disabledMusic = null;
	private Bitmap enableMusic = null;
	private Bitmap enableNotification = null; 
	private Bitmap disableNotification = null;
	private Bitmap sizeFishBitmap = null;
	private Button increaseFishSizeButton = null,decreaseFishSizeButton= null;
	/**
	 * Fish display size multiplier mirrored from the "fish_size_value" preference; show clamps it
	 * into 0.5 to 1.5 and the size buttons step it by 0.1.
	 */
	private float currentSizeValue = 1.0f;
	private TextView textViewFishDisplaySizeLable = null;
	private TextureManager textureMangagr = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	private Dialog settingsDialog = null;

	public SettingsPopup(){
		
		// The cast on the next line assumes BaseActivity.getContext() is an Activity, otherwise a
		// ClassCastException is thrown while constructing.
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.settingslayout,(ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.tapfishgame));
		settingsDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		settingsDialog.setContentView(view);
		// Every dismiss or cancel of the dialog runs this class's onDismiss, which makes it the
		// single cleanup path.
		settingsDialog.setOnDismissListener(SettingsPopup.this);
		// Instance field initializers run before this constructor body, so onKeyListener is
		// already non-null when it is registered here.
		settingsDialog.setOnKeyListener(onKeyListener);
		
		musicButton = (ImageView) view.findViewById(R.id.musicImage);
		snapShotButton = (ImageView) view.findViewById(R.id.takeSnapshotImage);
		showerEnabledButton = (ImageView) view.findViewById(R.id.showerOffTankImage);
		showerEnabledAllButton = (ImageView) view.findViewById(R.id.showerOffAllImage);
		notificationButton = (ImageView)view.findViewById(R.id.notificationImage);
		wallpaperSettingButton = (Button) view.findViewById(R.id.wallpaperSettingImage);
		widgetButton = (Button) view.findViewById(R.id.widgetButton);
		closeButton = (Button) view.findViewById(R.id.closeButton);
		increaseFishSizeButton = (Button) view.findViewById(R.id.buttonIncreaseSize);
		decreaseFishSizeButton = (Button) view.findViewById(R.id.buttonDecreaseSize);
		textViewFishDisplaySizeLable = (TextView)view.findViewById(R.id.tvFishDisplaySizeLable);
		new GameUIManager().setTypeFace(textViewFishDisplaySizeLable, 0);
		textureMangagr = TextureManager.getInstance();
		// Each control registered below shares onClick, which dispatches on the clicked view's id.
		musicButton.setOnClickListener(this);
		showerEnabledButton.setOnClickListener(this);
		showerEnabledAllButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		wallpaperSettingButton.setOnClickListener(this);
		widgetButton.setOnClickListener(this);
		increaseFishSizeButton.setOnClickListener(this);
		decreaseFishSizeButton.setOnClickListener(this);
		notificationButton.setOnClickListener(this);
	}
	
	/**
	 * Method to getAllbitmap
	 */
	private void getAllBitmap(){
		// Each field is unregistered before it is replaced, so a repeated call does not leave the
		// previous bitmap registered; on the first call the null initial values are passed.
		textureMangagr.unRegisterBitmap(enabledShowerTankImage);
		enabledShowerTankImage = textureMangagr.getNonCachedBitmap("shower_enabled");
		textureMangagr.unRegisterBitmap(disabledShowerTankImage);
		disabledShowerTankImage = textureMangagr.getNonCachedBitmap("shower_disabled");
		textureMangagr.unRegisterBitmap(enabledAllShowerIamge);
		enabledAllShowerIamge = textureMangagr.getNonCachedBitmap("shower_all_enabled");	
		textureMangagr.unRegisterBitmap(disabledAllShowerImage);
		disabledAllShowerImage = textureMangagr.getNonCachedBitmap("shower_all_disabled");
		textureMangagr.unRegisterBitmap(enableMusic);
		enableMusic = textureMangagr.getNonCachedBitmap("sound0");
		textureMangagr.unRegisterBitmap(disabledMusic);
		disabledMusic = textureMangagr.getNonCachedBitmap("sound1");
		textureMangagr.unRegisterBitmap(enableNotification);
		textureMangagr.unRegisterBitmap(disableNotification);
		enableNotification = textureMangagr.getNonCachedBitmap("notification_enabled");
		disableNotification = textureMangagr.getNonCachedBitmap("notification_disabled");
	}
	/**
	 * Method to get AllBitmaps and set to the image of the buttons
	 */
	@SuppressWarnings("deprecation")
	public void show() {
		// Requests garbage collection before the non-cached bitmaps are loaded further down.
		TapFishUtil.callSystemGCAndFinalization();
		// onDismiss checks the same neighborShowing flag to re-enable whichever side was disabled
		// here, so the flag must not change while the popup is open.
		if(SocialManager.getInstance().neighborShowing){
			SocialManager.getInstance().DisableNeighborOperations();
		}
		else{
			TapFishActivity.getActivity().DisableAllOperations();
		}
		// Amazon builds hide both the widget and wallpaper buttons; other builds only re-show the
		// widget button and leave the wallpaper button's visibility as it is.
		if(TapFishUtil.isAmazonBuild()){
			widgetButton.setVisibility(View.GONE);
			wallpaperSettingButton.setVisibility(View.GONE);
		}
		else{
			widgetButton.setVisibility(View.VISIBLE);
		}
		//Enabling the buttons to facilitate switching between app and neighbors.
		notificationButton.setVisibility(View.VISIBLE);
		musicButton.setVisibility(View.VISIBLE);
		// Cleared again in onDismiss.
		PopUpManager.getInstance().isPopupOpened = true;
		// Bitmaps, button images and the dialog are set up only on the first show; a call while it
		// is already showing does only the steps above, so the shown bitmaps stay in use.
		if(!settingsDialog.isShowing()){
			getAllBitmap();
			// The shower buttons are hidden only when a tank exists without a shower item; with no
			// current tank they stay visible and show the disabled image.
			if(TankManager.getInstance().getCurrentTank()!= null && 
					TankManager.getInstance().getCurrentTank().showerVirtualItem == null){
				showerEnabledButton.setVisibility(View.GONE);
				showerEnabledAllButton.setVisibility(View.GONE);
			}
			else{			
				showerEnabledButton.setVisibility(View.VISIBLE);
				showerEnabledAllButton.setVisibility(View.VISIBLE);
				TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
				if(TankManager.getInstance().getCurrentTank() == null){			
					showerEnabledButton.setImageBitmap(disabledShowerTankImage);
				}
				else if(TankManager.getInstance().getCurrentTank().isShowerEnableinBoolean()){			
					showerEnabledButton.setImageBitmap(enabledShowerTankImage);
				}
				else{			
					showerEnabledButton.setImageBitmap(disabledShowerTankImage);
				}
				// The global shower switch defaults to true; when it is off the per-tank image is
				// forced to disabled whatever the tank's own setting is.
				boolean showerEnabledAll = prefs.getBoolean("shower_enabled_all", true);
				if(showerEnabledAll){			
					showerEnabledAllButton.setImageBitmap(enabledAllShowerIamge);
				}
				else{			
					showerEnabledAllButton.setImageBitmap(disabledAllShowerImage);
					showerEnabledButton.setImageBitmap(disabledShowerTankImage);
				}
			}
			if(TapFishSoundManager.getInstance().isMusicOn){
				musicButton.setImageBitmap(enableMusic);
			}
			else{
				musicButton.setImageBitmap(disabledMusic);
			}
			if(TFNotificationManager.getInstance().isNotificationsOn()){
				notificationButton.setImageBitmap(enableNotification);
			}else{
				notificationButton.setImageBitmap(disableNotification);
			}
			// The dialog is shown first; the neighbor branch below then overrides the visibility
			// set earlier.
			settingsDialog.show();

			//If in case a neighbors show, then make a few buttons inactive.
			if(SocialManager.getInstance().neighborShowing){	
				showerEnabledButton.setVisibility(View.GONE);
				showerEnabledAllButton.setVisibility(View.GONE);
				widgetButton.setVisibility(View.GONE);
				notificationButton.setVisibility(View.GONE);
				musicButton.setVisibility(View.GONE);
			}

			TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
			// Example: a stored 0.3 is clamped to 0.5, the minus button gets its disabled image,
			// and the multiplier and preference are rewritten as 0.5; a stored 1.0 hits neither
			// branch and the button backgrounds stay as they were.
			currentSizeValue = prefs.getFloat("fish_size_value",1.0f);
			if(currentSizeValue <= 0.5f){
				decreaseFishSizeButton.setBackgroundResource(R.drawable.settings_minus_dis);
				currentSizeValue = 0.5f;
				GameUIManager.setUserPreferedSizeMultiplier(0.5f);		
				prefs.putFloat("fish_size_value", 0.5f);
			}
			else if(currentSizeValue >= 1.5f){
				increaseFishSizeButton.setBackgroundResource(R.drawable.settings_plus_dis);
				currentSizeValue = 1.5f;					
				GameUIManager.setUserPreferedSizeMultiplier(1.5f);
				prefs.putFloat("fish_size_value", 1.5f);
			}
		}
	}
	
	/**
	 * Method to hide the popup from the screen
	 */
	public void hide(){
		// hide() only hides the dialog without dismissing it, so onDismiss does not run; the close
		// paths call cancel afterwards for that.
		if(settingsDialog.isShowing()){
			settingsDialog.hide();
		}
	}
	/**
	 * This method is called when popup is dismissing
	 * @param pDialog -dialog interface object 
	 */
	public void onDismiss(DialogInterface pDialog){	
		// Mirrors the branch in show so the operations disabled there are re-enabled.
		if(SocialManager.getInstance().neighborShowing){
			SocialManager.getInstance().EnableNeighborOperations();
		}
		else{
			TapFishActivity.getActivity().EnableAllOperations();
		}
		PopUpManager.getInstance().isPopupOpened = false;
		// The images are detached from the views before the bitmaps are unregistered, so the views
		// no longer hold them.
		musicButton.setImageBitmap(null);
		showerEnabledButton.setImageBitmap(null);
		showerEnabledAllButton.setImageBitmap(null);
		notificationButton.setImageBitmap(null);
		
		textureMangagr.unRegisterBitmap(enabledAllShowerIamge);
		textureMangagr.unRegisterBitmap(enabledShowerTankImage);
		textureMangagr.unRegisterBitmap(enableMusic);
		textureMangagr.unRegisterBitmap(disabledAllShowerImage);
		textureMangagr.unRegisterBitmap(disabledMusic);
		textureMangagr.unRegisterBitmap(disabledShowerTankImage);
		textureMangagr.unRegisterBitmap(enableNotification);
		textureMangagr.unRegisterBitmap(disableNotification);
		textureMangagr.unRegisterBitmap(sizeFishBitmap);
		
		enabledAllShowerIamge = null;
		enabledShowerTankImage = null;
		enableMusic = null;
		disabledAllShowerImage = null;
		disabledMusic = null;
		disabledShowerTankImage = null;
		// From here on the size button fields are null, and the popup is removed from the
		// PopUpManager's map by its class key.
		increaseFishSizeButton = null;
		decreaseFishSizeButton = null;
		PopUpManager.getInstance().removeFromMap(SettingsPopup.class);
	}
	
	/**
	 * This method is called when buttons are pressed
	 * @param btnView -view object of the button
	 */
	public void onClick(View btnView) {		
		// Any exception from a handler is logged under "SettingsPopup" and the click is otherwise
		// ignored.
		try {
			int id = btnView.getId();
			
			// Hides the dialog, then cancels it so onDismiss runs the cleanup.
			if(id == R.id.closeButton){
				hide();
				settingsDialog.cancel();

			}
			else if(id == R.id.musicImage){
				TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
				// The toggle starts from the stored "music" preference (default true) rather than
				// the in-memory flag, then writes the new state back below.
				TapFishSoundManager.getInstance().isMusicOn = prefs.getBoolean("music", true);
				if(TapFishSoundManager.getInstance().isMusicOn){
					TapFishSoundManager.getInstance().disableBackgroundMusic();
					TapFishSoundManager.getInstance().disableTicks();
					musicButton.setImageBitmap(disabledMusic);
					TapFishSoundManager.getInstance().isMusicOn = false;
				}
				else{
					TapFishSoundManager.getInstance().isMusicOn = true;
					TapFishSoundManager.getInstance().playBackgroundMusic(R.raw.bubbles);
					TapFishSoundManager.getInstance().enableBackgroundMusic();
					TapFishSoundManager.getInstance().enableTicks();
					musicButton.setImageBitmap(enableMusic);

				}
				TFSharedPreferences sp=TFPreferencesManager.getDefaultSharedPreferences();
				sp.putBoolean("music", TapFishSoundManager.getInstance().isMusicOn);

			}
			else if(id == R.id.showerOffTankImage){
				// The per-tank toggle changes the tank only while the global switch is on;
				// otherwise it just shows the disabled image and stops the animation without
				// touching the tank.
				if(TFPreferencesManager.getDefaultSharedPreferences().getBoolean("shower_enabled_all", true)){
					if(TankManager.getInstance().getCurrentTank().isShowerEnableinBoolean()){
						showerEnabledButton.setImageBitmap(disabledShowerTankImage);
						// setShowerEnable takes 0 for off and 1 for on.
						TankManager.getInstance().getCurrentTank().setShowerEnable(0);
						AnimationsManager.showerLayer.stopShowerAnimation();
					}
					else {
						showerEnabledButton.setImageBitmap(enabledShowerTankImage);
						TankManager.getInstance().getCurrentTank().setShowerEnable(1);
						AnimationsManager.showerLayer.startShowerIfEnabled(TankManager.getInstance().getCurrentTank().showerVirtualItem);
					}
				}
				else{
					showerEnabledButton.setImageBitmap(disabledShowerTankImage);
					AnimationsManager.showerLayer.stopShowerAnimation();
				}
			}
			else if(id == R.id.showerOffAllImage){
				TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
				// Turning the global switch off forces the per-tank image to disabled; turning it
				// on restores the per-tank image from the tank's own state before
				// startShowerIfEnabled is asked to restart the animation.
				if(prefs.getBoolean("shower_enabled_all", true)){
					showerEnabledAllButton.setImageBitmap(disabledAllShowerImage);
					showerEnabledButton.setImageBitmap(disabledShowerTankImage);
					prefs.putBoolean("shower_enabled_all", false);
					AnimationsManager.showerLayer.stopShowerAnimation();
				}
				else {
					showerEnabledAllButton.setImageBitmap(enabledAllShowerIamge);
					if(TankManager.getInstance().getCurrentTank().isShowerEnableinBoolean()){
						showerEnabledButton.setImageBitmap(enabledShowerTankImage);
					}
					else{
						showerEnabledButton.setImageBitmap(disabledShowerTankImage);
					}
					prefs.putBoolean("shower_enabled_all", true);
					AnimationsManager.showerLayer.startShowerIfEnabled(TankManager.getInstance().getCurrentTank().showerVirtualItem);
				}
			}
			else if(id == R.id.wallpaperSettingImage){
				// Delegates to the activity's wallpaper handler with the clicked view.
				TapFishActivity.getActivity().wallpaperButtonClick(btnView);
			} 
			else if(id == R.id.widgetButton){
				// The message text comes from GapiConfig under the id "widget_message"; only onOk
				// does anything, hiding the shared message dialog.
				String widgetMessageString = GapiConfig.getInstance().getMsgById("widget_message");
				DialogManager.getInstance().show(widgetMessageString, "", "Ok", "", true, false, new DialogNotificationListener() {
					
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
						
					}
					
					@Override
					public void onDismiss() {
						
					}
					
					@Override
					public void onCancel() {
						
					}
					
					@Override
					public void onClose() {
						
					}
				});
			}
			else if(id == R.id.notificationImage){
				// The state is toggled first and read back afterwards, so both the image and the
				// message reflect the new value.
				TFNotificationManager.getInstance().toggleNotifications();
				if(TFNotificationManager.getInstance().isNotificationsOn()){
					notificationButton.setImageBitmap(enableNotification);
					DialogManager.getInstance().show("Notifications have been Enabled.", "", "Ok", "", true, false, notificationMessage);
				}
				else{
					notificationButton.setImageBitmap(disableNotification);
					DialogManager.getInstance().show("Notifications have been Disabled.", "", "Ok", "", true, false, notificationMessage);
				}
			}
			else if(id == R.id.buttonIncreaseSize){
				TapFishUtil.callSystemGCAndFinalization();
				TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
				// The limit check uses the value before the step, so the disabled plus image
				// appears only on a press made after 1.5 is already reached.
				if(currentSizeValue >= 1.5f){
					increaseFishSizeButton.setBackgroundResource(R.drawable.settings_plus_dis);
				}
				else{
					increaseFishSizeButton.setBackgroundResource(R.layout.increase_size_button);
					decreaseFishSizeButton.setBackgroundResource(R.layout.decrease_size_button);
					// Adds 0.1 in double arithmetic and casts back to float, e.g. 1.0 becomes
					// about 1.1, which is applied to the UI and stored.
					currentSizeValue = (float) (currentSizeValue + 0.1);
					GameUIManager.setUserPreferedSizeMultiplier(currentSizeValue);				
					prefs.putFloat("fish_size_value", currentSizeValue);
				}
			}
			else if(id == R.id.buttonDecreaseSize){
				TapFishUtil.callSystemGCAndFinalization();
				TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
				// Mirrors the increase branch: at or below 0.5 only the disabled minus image is
				// shown; otherwise both buttons are reset to their normal backgrounds.
				if(currentSizeValue <= 0.5f){
					decreaseFishSizeButton.setBackgroundResource(R.drawable.settings_minus_dis);
				}
				else{
					decreaseFishSizeButton.setBackgroundResource(R.layout.decrease_size_button);
					increaseFishSizeButton.setBackgroundResource(R.layout.increase_size_button);					
					// Subtracts 0.1 the same way, e.g. 1.0 becomes about 0.9, which is applied and
					// stored.
					currentSizeValue = (float) (currentSizeValue - 0.1);
					GameUIManager.setUserPreferedSizeMultiplier(currentSizeValue);
					prefs.putFloat("fish_size_value", currentSizeValue);
				}
			}

		} catch (Exception e) {
			GapiLog.e("SettingsPopup", e);
		}
	}
	
	/**
	 * Toggles the background music and stores the choice in the preferences
	 */
	View.OnClickListener musicButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The toggle starts from the stored "music" preference (default true) and writes the
			// resulting state back at the end.
			TFSharedPreferences prefs=TFPreferencesManager.getDefaultSharedPreferences();
			TapFishSoundManager.getInstance().isMusicOn = prefs.getBoolean("music", true);
			if(TapFishSoundManager.getInstance().isMusicOn){
				TapFishSoundManager.getInstance().disableBackgroundMusic();
				TapFishSoundManager.getInstance().disableTicks();
				musicButton.setImageBitmap(enableMusic);
				TapFishSoundManager.getInstance().isMusicOn = false;
			}
			else{
				TapFishSoundManager.getInstance().playBackgroundMusic(R.raw.bubbles);
				TapFishSoundManager.getInstance().enableBackgroundMusic();
				TapFishSoundManager.getInstance().enableTicks();
				musicButton.setImageBitmap(disabledMusic);
				TapFishSoundManager.getInstance().isMusicOn = true;
			}
			TFSharedPreferences sp=TFPreferencesManager.getDefaultSharedPreferences();
			sp.putBoolean("music", TapFishSoundManager.getInstance().isMusicOn);
		}
	};
	
	/**
	 * Cancels the settings dialog
	 */
	View.OnClickListener closeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancelling dismisses the dialog, which runs onDismiss.
			settingsDialog.cancel();
		}
	};
	
	/**
	 * This notification listener listens onClose,onOk,onCancel,onDismiss
	 */
	DialogNotificationListener notificationMessage = new DialogNotificationListener() {
		
		/**
		 * onClose invoked on close button click
		 */
		@Override
		public void onClose() {
			
		}
		
		/**
		 * onOk invoked on ok button click
		 */
		@Override
		public void onOk() {
			// Ok hides the shared DialogManager message; the other callbacks do nothing.
			DialogManager.getInstance().hide();
		}
		
		/**
		 * onDismiss invoked on dismissing the popup
		 */
		@Override
		public void onDismiss() {
			
		}
		
		/**
		 * onCancel invoked on cancel button clicked
		 */
		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * Handles the back key by hiding and cancelling the dialog
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		
		/**
		 * invoked when key is pressed
		 * @return-boolean
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Acts only on the back key's down event; the matching up event and all other keys do
			// nothing here.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {					
				hide();
				// Guards the field before cancelling; the cancel leads to onDismiss.
				if(settingsDialog != null){
					settingsDialog.cancel();
				}
			}
			// Returns true for every key, so the dialog consumes all key events and its default
			// key handling never runs.
			return true ;
		}
	};
}
