/*
 * Builds the game's main option menu as a dialog inflated from a layout, and routes each button
 * tap to the screen or action it opens. Callers use getInstance() and then show(). show() inflates
 * a fresh view on every call, sets the optional buttons' visibility from server attributes, and
 * starts glow animations behind buttons that need the player's attention. Closing the dialog by
 * any path runs the dismiss listener. That listener re-enables game or neighbor operations, clears
 * every view field and drops the shared instance, so the next getInstance() builds a new menu. The
 * Mobclix listener callbacks switch between the ad, a loading spinner, the user message area and a
 * plain background.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreVersionModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishAbout;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishEventRanks;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.minigame.MinigameHandler;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinPopup;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.popup.minigames.MiniGamesPopUp;
import com.zaldano.dreamfishseasons.popup.store.FeatureCategoryManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.spinforfree.SpinForFreeHandler;
import com.zaldano.dreamfishseasons.trophies.TrophyContainer;
import com.zaldano.dreamfishseasons.trophies.TrophyHandler;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the click listener for every menu button and as the listener for banner ad load
 * results.
 */
public class OptionMenuPopup implements View.OnClickListener,MobclixAdViewListener {
	/**
	 * Shared instance returned by getInstance(). It is set back to null by destroyObjects(), by
	 * onDestroy() and by the close button, and the next getInstance() then constructs a new menu.
	 */
	private static OptionMenuPopup optionMenuPopup = null;
	private View view = null;;
	private Dialog optionMenuDialog=null;
	private Button featuredButton = null;
	private Button storeButton = null;
	private Button fishBucksButton = null;
	private Button breedButton=null;
	private Button sellButton = null;
	private Button trophiesButton = null;
	private Button newsButton=null;
	private Button spinToWinButton = null;
	private Button dailyBonusButton=null;
	private Button socialButton = null;
	private Button settingsButton = null;
	private Button eventRanksButton = null;
	private Button inviteButton = null;
	private Button featureBucksButton = null;
	private Button miniGamesButton = null;
	private Button aboutButton = null;
	private Button helpButton = null;
	private Button closeButton = null;
	private Button userMsgButton=null;
	private Button playOnFBButton=null;

	
	/**
	 * Ad and message views. They are read by the ad callbacks and are guarded by null checks in
	 * onFailedLoad().
	 */
	private RelativeLayout userMessageLayout=null;
	private TextView userMessageText=null;
	private MobclixMMABannerXLAdView adView = null;
	private ProgressBar adsWaitingSpinner=null;
	private RelativeLayout adsAndMsgesBgLayout=null;
	
	/**
	 * Running glow animations, kept so the matching check method can stop the old animation before
	 * it clears a button's background.
	 */
	private AnimationDrawable dailyBonusButtonAnimation = null;
	private AnimationDrawable newsButtonAnimation = null;
	private AnimationDrawable aboutButtonAnimation = null;
	private AnimationDrawable storeButtonAnimation=null;
	private AnimationDrawable minigameButtonAnimation = null;
	
	/**
	 * Runs after the dialog closes, whether through hide(), the back key or a button tap. It hands
	 * input back to the neighbor view when one is open, and otherwise to the main activity. It
	 * then re-enables the menu buttons, cancels any pending ad and finally nulls all view fields
	 * and the shared instance. For that reason no method that reads those fields may run after a
	 * dismissal until show() inflates again.
	 */
	DialogInterface.OnDismissListener onDismissListener=new DialogInterface.OnDismissListener() {
		
		public void onDismiss(DialogInterface dialog) {
			if (SocialManager.getInstance().neighborShowing) {
				SocialManager.getInstance().EnableNeighborOperations();
			}
			else if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().EnableAllOperations();
			
			PopUpManager.getInstance().isMenuManagerShowing = false;
			EnableDisableOptions(true);
			if(adView!=null)
				adView.cancelAd();
			destroyObjects();
		}
	};

	/**
	 * Private so that instances come only from getInstance(). The constructor inflates the layout
	 * once, and show() inflates it again.
	 */
	private OptionMenuPopup() {
		initialize();
	}
	
	/**
	 * Lazily creates the instance. It is not synchronized, so it is meant for the UI thread, as
	 * are all the view calls here.
	 */
	public static OptionMenuPopup getInstance(){
		if(optionMenuPopup == null)
			optionMenuPopup = new OptionMenuPopup();
		return optionMenuPopup;
	}

	/**
	 * Returns the layout's root group, which the close button passes to unbindDrawables() to
	 * release backgrounds.
	 */
	private View getParentView() {
		return view.findViewById(R.id.RelativeLayoutP);
	}
	
	/**
	 * Inflates the menu layout, scales it to the screen, wraps it in a transparent Dialog, then
	 * fills in localized labels and typefaces and attaches this object as the click listener. If
	 * the inflater service is missing, all fields stay null, and show() then skips everything.
	 */
	private void initialize(){
		LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Inflate the view from a predefined XML layout
		if(inflater != null){
			view = inflater.inflate(R.layout.menu_popup,
					(ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
			
			ViewFactory viewFactory = ViewFactory.getInstance();
			viewFactory.scaleView(view);
			if(view != null)
			{
				optionMenuDialog= new Dialog(BaseActivity.getContext(),R.style.Transparent);
				optionMenuDialog.setContentView(view);
				optionMenuDialog.setOnDismissListener(onDismissListener);
				// Consumes every key by returning true, so no key reaches the activity while the
				// menu is open; only Back acts, by hiding the menu.
				optionMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK)
							hide();
						return true;
					}
				});
				
				TFPreferencesManager.getDefaultSharedPreferences().getBoolean("ADMOB_STATUS", false);
				featuredButton 	= (Button)view.findViewById(R.id.featuredButton);
				storeButton = (Button)view.findViewById(R.id.storeButton);
				fishBucksButton = (Button)view.findViewById(R.id.fishBucksButton);
				breedButton = (Button)view.findViewById(R.id.breedButton);
				sellButton 	= (Button)view.findViewById(R.id.sellButton);
				trophiesButton = (Button)view.findViewById(R.id.trophiesButton);
				newsButton = (Button)view.findViewById(R.id.newsButton);
				spinToWinButton = (Button)view.findViewById(R.id.spinToWinButton);
				dailyBonusButton= (Button)view.findViewById(R.id.dailyBonusButton);
				socialButton = (Button)view.findViewById(R.id.socialButton);
				settingsButton = (Button)view.findViewById(R.id.settingsButton);
				eventRanksButton = (Button)view.findViewById(R.id.eventRanksButton);
				aboutButton = (Button)view.findViewById(R.id.TapFishAboutBtn);
				helpButton = (Button)view.findViewById(R.id.TapFishHelpBtn);
				closeButton = (Button)view.findViewById(R.id.menu_popup_closeBtn);
				inviteButton = (Button)view.findViewById(R.id.inviteButton);
				featureBucksButton = (Button)view.findViewById(R.id.featureBucksButton);
				miniGamesButton = (Button)view.findViewById(R.id.miniGamesButton);
				playOnFBButton=(Button)view.findViewById(R.id.playOnFBButton);
	 	 		
	 		    TextView titleText=(TextView)view.findViewById(R.id.TitleTextView);
	 		    new GameUIManager().setTypeFace(titleText, 0);
	 		    
	 			featuredButton.setText(GapiConfig.getInstance().getMsgById("featured"));
				new GameUIManager().setTypeFace(featuredButton, 0);
				
				storeButton.setText(GapiConfig.getInstance().getMsgById("store"));
				new GameUIManager().setTypeFace(storeButton, 0);
				
				fishBucksButton.setText(GapiConfig.getInstance().getMsgById("bucks_fishbucks"));
				new GameUIManager().setTypeFace(fishBucksButton, 0);
				
				breedButton.setText(GapiConfig.getInstance().getMsgById("breed"));
				new GameUIManager().setTypeFace(breedButton, 0);
				
				sellButton.setText(GapiConfig.getInstance().getMsgById("sell"));
				new GameUIManager().setTypeFace(sellButton, 0);
				
				trophiesButton.setText(GapiConfig.getInstance().getMsgById("trophies"));
				new GameUIManager().setTypeFace(trophiesButton, 0);
				
				newsButton.setText(GapiConfig.getInstance().getMsgById("news"));
				new GameUIManager().setTypeFace(newsButton, 0);
				
				spinToWinButton.setText(GapiConfig.getInstance().getMsgById("spintowin"));
				new GameUIManager().setTypeFace(spinToWinButton, 0);

				dailyBonusButton.setText(GapiConfig.getInstance().getMsgById("dailybonus"));
				new GameUIManager().setTypeFace(dailyBonusButton, 0);
				
				socialButton.setText(GapiConfig.getInstance().getMsgById("social"));
				new GameUIManager().setTypeFace(socialButton, 0);
				
				settingsButton.setText(GapiConfig.getInstance().getMsgById("settings"));
				new GameUIManager().setTypeFace(settingsButton, 0);
				
				
				// Built-in labels for three buttons; each is replaced only when the config returns
				// a non-null, non-empty message for its id.
				String inviteTxt = "Invites";
				String freeBucks = "Free Bucks";
				String playOnFB = "Play On";
				
				if(GapiConfig.getInstance().getMsgById("invite")!=null && GapiConfig.getInstance().getMsgById("invite").length()>0)
					inviteTxt= GapiConfig.getInstance().getMsgById("invite");
				if(GapiConfig.getInstance().getMsgById("free_bucks")!=null && GapiConfig.getInstance().getMsgById("free_bucks").length()>0)
					freeBucks= GapiConfig.getInstance().getMsgById("free_bucks");
				if(GapiConfig.getInstance().getMsgById("play_on_FB")!=null && GapiConfig.getInstance().getMsgById("play_on_FB").length()>0)
					playOnFB=GapiConfig.getInstance().getMsgById("play_on_FB");

				
				inviteButton.setText(inviteTxt);
				new GameUIManager().setTypeFace(inviteButton, 0);
				
				featureBucksButton.setText(freeBucks);
				new GameUIManager().setTypeFace(featureBucksButton, 0);
				
				miniGamesButton.setText("Mini Games");
				new GameUIManager().setTypeFace(miniGamesButton, 0);
				
				playOnFBButton.setText(playOnFB);
				new GameUIManager().setTypeFace(playOnFBButton, 0);
				
				new GameUIManager().setTypeFace(eventRanksButton, 0);

				TextView aboutusText=(TextView)view.findViewById(R.id.aboutustext);
				aboutusText.setText("About \n DREAM FISH");
				new GameUIManager().setTypeFace(aboutusText, 0);

				
				TextView aboutButtonText=(TextView)view.findViewById(R.id.aboutustext);
				aboutButtonText.setText(GapiConfig.getInstance().getMsgById("df_about_tap_fish"));
				new GameUIManager().setTypeFace(aboutButtonText, 0);
				
				TextView helpButtonText=(TextView)view.findViewById(R.id.helpBtnText);
				helpButtonText.setText(GapiConfig.getInstance().getMsgById("df_tap_fish_help"));
				new GameUIManager().setTypeFace(helpButtonText, 0);
				
				// Applies the menu typeface to the message text field as it stands at this point
				// in construction.
				new GameUIManager().setTypeFace(userMessageText, 0);


				featuredButton.setOnClickListener(this);
				storeButton.setOnClickListener(this);
				fishBucksButton.setOnClickListener(this);
				breedButton.setOnClickListener(this);
				sellButton.setOnClickListener(this);
				trophiesButton.setOnClickListener(this);
				newsButton.setOnClickListener(this);
				spinToWinButton.setOnClickListener(this);
				dailyBonusButton.setOnClickListener(this);
				socialButton.setOnClickListener(this);
				inviteButton.setOnClickListener(this);
				featureBucksButton.setOnClickListener(this);
				miniGamesButton.setOnClickListener(this);
				settingsButton.setOnClickListener(this);
				eventRanksButton.setOnClickListener(this);
				aboutButton.setOnClickListener(this);
				helpButton.setOnClickListener(this);
				closeButton.setOnClickListener(this);
				playOnFBButton.setOnClickListener(this);

			}
		}
	}
	
	/**
	 * Clearing view forces initialize() on every call, so each display starts from a freshly
	 * inflated layout with default visibilities and no leftover glow backgrounds. It also builds a
	 * new Dialog, because the dismiss listener nulls the old one. The order matters: the buttons
	 * are re-enabled, the menu-showing flag and ads are set up before the dialog appears, and the
	 * glow checks and visibility rules then work on the views that are showing.
	 */
	public void show(){
		view = null;
		if(view == null)
			initialize();
		if(view != null){
			EnableDisableOptions(true);
			PopUpManager.getInstance().isMenuManagerShowing = true;
			setupDfAds();
			optionMenuDialog.show();
			// Glows are skipped while a neighbor's tank is being viewed.
			if(!SocialManager.getInstance().neighborShowing)
			{
				checkDailySpinButtonToGlow();
				checkNewsButtonToGlow();
				checkAboutButtonToGlow();
				checkStoreButtonToGlow();
				checkMiniGameButtonToGlow();
			}
		
		    TFPreferencesManager.getDefaultSharedPreferences();
		    
		    // The mini games button is only hidden here, never shown. Because the layout is
		    // re-inflated on each show(), it returns to the layout's default visibility the next
		    // time a category list exists.
		    if(!showMinigameButton())
			{
			    miniGamesButton.setVisibility(View.GONE);
			}
			
			if (showSpinToWin()) {
				spinToWinButton.setVisibility(View.VISIBLE);
			} else {
				spinToWinButton.setVisibility(View.GONE);
			}
			// The Play On button is hidden on every show regardless of configuration.
			playOnFBButton.setVisibility(View.GONE);
			// With the attribute "showEventHistory" equal to "true" in any case, the ranks button
			// is shown. With any other value or no value, it is grayed by a multiply filter and
			// disabled. If the attribute map itself is missing, the button keeps its layout state.
			if(GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject != null 
				&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null){
				String showEventHistoryStr = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("showEventHistory");
				if(showEventHistoryStr != null && showEventHistoryStr.equalsIgnoreCase("true")){
					eventRanksButton.setVisibility(View.VISIBLE);
				} else {
					eventRanksButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					eventRanksButton.setEnabled(false);
					eventRanksButton.setTextColor(Color.GRAY);			
				}
			}
		}
	}
	
	/**
	 * Hands the freshly inflated view to the ads manager, which places the menu's promo banner.
	 */
	private void setupDfAds(){
		AdsManager.getInstance().setupAllAds(view, TapFishConstant.PromoBannerType.MenuPromoBanner);
	}
	
	/**
	 * True only when the mini game handler returns a non-empty category list. A null or empty list
	 * hides the button and skips its glow.
	 */
	private boolean showMinigameButton(){
		ArrayList<StoreCategoryModel> minigameCatList = MinigameHandler.getInstance().getMinigameCategoryList();
		if(minigameCatList != null && minigameCatList.size() > 0)
			return true; 
		return false;
	}
	
	/**
	 * The spin-to-win button needs both a minimum player level and an enabled handler. The level
	 * comes from the "spinForFreeLevel" attribute and is 1 when the key is absent. For example, an
	 * attribute of "5" with a player at level 4 gives false, while level 5 gives true if the
	 * handler is enabled. This method reads the attribute map without null checks, so it expects
	 * the connect response to be loaded.
	 */
	private boolean showSpinToWin(){
		HashMap<String, String> attributes = GapiConfig.getInstance().responseObject.getCustomAttributesMap();
		int spinForFreeLevel = 1;
		if(attributes.containsKey("spinForFreeLevel")) {
			spinForFreeLevel = TapFishUtil.parseInt(attributes.get("spinForFreeLevel"), 1);
		} 
		if(UserManager.getInstance().level >= spinForFreeLevel && new SpinForFreeHandler().isEnabled()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every tap first makes the buttons unclickable and hides the menu, which guards against a
	 * second tap while the dialog closes. Only then does it open the chosen screen, so the new
	 * screen is not layered under the menu. Taps on ids not listed do nothing beyond hiding the
	 * menu.
	 */
	public void onClick(View v) {
		int id=v.getId();
		EnableDisableOptions(false);
		hide();
		switch (id) {
		// Opens the featured categories and then lets the main activity refresh the glow on its
		// own menu button.
		case R.id.featuredButton:
			FeatureCategoryManager featureCatScreen = new FeatureCategoryManager();
			featureCatScreen.showFeatureCategories();
			if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
			break;		
		case R.id.dailyBonusButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.DAILY_SPIN);
			if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().dailySpinClick(v);
			break;
		// The breeding lab opens with argument 1 after the activity stops the breed glow and
		// disables its items.
		case R.id.breedButton:
			if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().stopBreedButtonGlow();
		    FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.BREED);
		    if(TapFishBaseActivity.getActivity()!=null)
		    	TapFishBaseActivity.getActivity().setItemsDisabled();
			BreedingLabDialog.getInstance().show(1);
			break;
		case R.id.sellButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.SELL);
			// Sells all adult fish at once, with no confirmation step in this method.
			TankManager.getInstance().sellAllAdultFishes();
			break;
		case R.id.fishBucksButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FISH_BUCKS);
            TapFishUtil.showCurrencyStoreAndDownloadGifts("bucks");
			break;
		case R.id.storeButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.STORE);
			// Both user-message flags are reset so the store opens at its normal entry point
			// rather than at a category chosen from a message.
			if(TapFishBaseActivity.getActivity()!=null){
				TapFishBaseActivity.getActivity().getStoreManager().setShowingFromUserMsg(false);
				TapFishBaseActivity.getActivity().getStoreManager().setShowingCategoryFromUserMsg(false);
				TapFishBaseActivity.getActivity().getStoreManager().show();
			}
			break;
		case R.id.newsButton:
			showUserMessage();
			break;	

		case R.id.spinToWinButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.SPIN_TO_WIN);
			new NewSpinForFreePopUp();
			break;
			
		// Both trophy indexes are reset to 0 so the trophy screen opens at its first section.
		case R.id.trophiesButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.TROPHIES);
			TrophyHandler.getInstance().setSecondSecIndex(0);
			TrophyHandler.getInstance().setLimitedCollectionIndex(0);
			TrophyContainer.getInstance().show(1);
			break;
			
		case R.id.socialButton:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.SOCIAL);
			PopUpManager.getInstance().show(NeighborPopup.class);
			break;
			
		case R.id.settingsButton:
			PopUpManager.getInstance().show(SettingsPopup.class,(Object[])null);
			break;
			
		// Unlike show(), this case goes on when the "showEventHistory" attribute is absent; it
		// stops only for a present value other than "true". The URL is built by appending to the
		// leaderboard base. For a base ending in "/" with id U and games G and H, the result is
		// base + "getUserEventRanks?playerId=U&game=G&game2=H". So the base must already end with
		// a path separator, and a missing user id appears as the text "null".
		case R.id.eventRanksButton: {
				String showEventHistoryStr = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("showEventHistory");
				if(showEventHistoryStr != null && !showEventHistoryStr.equalsIgnoreCase("true")){
					break;
				}
				String leaderBoardUrl = GapiConfig.getInstance().responseObject.getLeaderBoardServer();
				String game = GapiConfig.getInstance().game;
				String game2 = GapiConfig.getInstance().game2;
				String eventRankDetailUrl = leaderBoardUrl + "getUserEventRanks?playerId=" + getUserUdid() + "&game=" + game + "&game2=" + game2;
				if(eventRankDetailUrl != null) {
					TapFishEventRanks.getInstance().show(eventRankDetailUrl, "Event Ranks");
				}
			}			
			break;
		case R.id.inviteButton:
			 FlurryHandler.logFlurryInviteBtnPressed();
			 InviteOthersManager.getInstance().showInviteUI(true);
			break;
		case R.id.featureBucksButton:
			PopUpManager.getInstance().show(OffersPopup.class, "bucks");
			break;
		// Marks the mini games as seen for the current store version before opening them. For a
		// version of 3, the key is "user_tap_minigame_3". checkMiniGameButtonToGlow() reads the
		// same key, so the glow stops until the server publishes a new version, which produces a
		// new key. A missing "MiniGame" store entry would make eventStore null here.
		case R.id.miniGamesButton:
			StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("MiniGame");
			int minigameStoreVersion = (int) eventStore.getStoreVersion();			
			String keyValueInPrefs = "user_tap_minigame_" + minigameStoreVersion;
			com.dalrinor.gapi.preferences.TFSharedPreferences preference = TFPreferencesManager.getDefaultSharedPreferences();
			preference.putBoolean(keyValueInPrefs, true);
			new MiniGamesPopUp().show();
			break;
		case R.id.TapFishAboutBtn:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.ABOUT_TAP_FISH);
			TapFishAbout.getInstance().show();
			if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
			break;
		// Opens help only when the response, its attribute map and a "game_help_url" value are all
		// present; otherwise the tap just closes the menu.
		case R.id.TapFishHelpBtn:
			FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.TAP_FISH_HELP);
			ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
			if(resObj != null){
				HashMap<String, String> map = resObj.getCustomAttributesMap();
				if(map != null){
					String url = map.get("game_help_url");
					if(url != null){
						TapFishHelp.getInstance().show(url, "Help");
					}
				}
			}
			break;
		// Drops the shared reference, detaches drawables from the whole view tree and asks the
		// runtime to collect garbage. This relies on view still being set at this point, since
		// hide() has already started the dismissal that nulls it.
		case R.id.menu_popup_closeBtn:
			optionMenuPopup = null;
			unbindDrawables(getParentView());
			TapFishUtil.callSystemGCAndFinalization();
			break;
		}
		
	}

	/**
	 * Toggles clickability of fifteen buttons. The invite, free bucks, mini games and close
	 * buttons are not in this set, so they stay clickable. The fields must be non-null, which
	 * means it is callable only between initialize() and the dismissal.
	 */
	public void EnableDisableOptions(boolean hasEnabled){
		
		featuredButton.setClickable(hasEnabled);
		storeButton.setClickable(hasEnabled);
		fishBucksButton.setClickable(hasEnabled);
		breedButton.setClickable(hasEnabled);
		sellButton.setClickable(hasEnabled);
		trophiesButton.setClickable(hasEnabled);
		newsButton.setClickable(hasEnabled);
		spinToWinButton.setClickable(hasEnabled);
		dailyBonusButton.setClickable(hasEnabled);
		socialButton.setClickable(hasEnabled);
		settingsButton.setClickable(hasEnabled);
		eventRanksButton.setClickable(hasEnabled);
		aboutButton.setClickable(hasEnabled);
		helpButton.setClickable(hasEnabled);
		playOnFBButton.setClickable(hasEnabled);
	}

    /**
     * Returns null when the platform singleton is absent, and callers concatenate the result as
     * is.
     */
    private String getUserUdid()
	{
    	if(Gapi.getInstance() != null)
    		return Gapi.getInstance().getUdid();
    	
    	return null;
	}

	/**
	 * Cancelling the dialog triggers the dismiss listener, which clears the fields. The flag and
	 * the ads are reset here as well, so calling hide() on a dialog that is not showing still
	 * tears down the ads.
	 */
	public void hide(){
		AdsManager.getInstance().setCurrentAdName(null);
		if (optionMenuDialog != null && optionMenuDialog.isShowing()) {
			optionMenuDialog.cancel();
		}
		PopUpManager.getInstance().isMenuManagerShowing = false;
		AdsManager.getInstance().destroyAds();
	}
	
	/**
	 * Called from outside when the hosting activity goes away, so the next getInstance() builds a
	 * fresh menu rather than reusing the old one.
	 */
	public static void onDestroy(){
		optionMenuPopup = null;
	}
	
	/**
	 * Walks the tree depth first. It clears each background's callback, so drawables no longer
	 * point back at their views, and it empties each group after its children are handled.
	 * AdapterView is skipped because it does not support removeAllViews().
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Uses setEnabled rather than setClickable, so the buttons also take on their disabled look
	 * while a neighbor's tank is shown. neighborUnloaded() reverses exactly the same fifteen
	 * buttons.
	 */
	public void neighborLoaded(){
		featuredButton.setEnabled(false);
		storeButton.setEnabled(false);
		fishBucksButton.setEnabled(false);
		breedButton.setEnabled(false);
		sellButton.setEnabled(false);
		trophiesButton.setEnabled(false);
		newsButton.setEnabled(false);
		spinToWinButton.setEnabled(false);
		dailyBonusButton.setEnabled(false);
		socialButton.setEnabled(false);
		settingsButton.setEnabled(false);
		eventRanksButton.setEnabled(false);
		aboutButton.setEnabled(false);
		helpButton.setEnabled(false);
		playOnFBButton.setEnabled(false);
	}
	
	public void neighborUnloaded(){
		featuredButton.setEnabled(true);
		storeButton.setEnabled(true);
		fishBucksButton.setEnabled(true);
		breedButton.setEnabled(true);
		sellButton.setEnabled(true);
		trophiesButton.setEnabled(true);
		newsButton.setEnabled(true);
		spinToWinButton.setEnabled(true);
		dailyBonusButton.setEnabled(true);
		socialButton.setEnabled(true);
		settingsButton.setEnabled(true);
		eventRanksButton.setEnabled(true);
		aboutButton.setEnabled(true);
		helpButton.setEnabled(true);
		playOnFBButton.setEnabled(true);
	}
	/**
	 * Registers this object as the listener so that onSuccessfulLoad() or onFailedLoad() later
	 * hides the spinner shown here. It uses adView and the spinner without null checks.
	 */
	public void displayAd() 
	{	
		adView.removeAllViews();
		adView.setVisibility(View.VISIBLE);
		adView.getAd();
		adView.addMobclixAdViewListener(this);
		adView.bringToFront();
		adsWaitingSpinner.setVisibility(View.VISIBLE);
	}
	public void onCustomAdTouchThrough(MobclixAdView mobclixAdView, String touchThroughUrl) { }
	@Override	public String keywords() { return null; }
	@Override	public String query() { return null; }
	
	/**
	 * When an ad fails, it falls back to the user message if one exists, no neighbor is shown and
	 * "userMsgEnabled" parses as true; otherwise it shows the plain background. The default "true"
	 * applies only when the attribute map is missing. A map without the key yields null, which
	 * selects the background.
	 */
	public void onFailedLoad(MobclixAdView view, int errCode) 
	{
		if(adsWaitingSpinner!=null)
			adsWaitingSpinner.setVisibility(View.GONE);
		if(adView!=null)
			adView.setVisibility(View.GONE);
		String userMsgEnabled="true";
		
		if(GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject != null 
				&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null){
			if(GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null)
				userMsgEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
		}
		
		if(StoreController.getInstance().userMessageModel != null 
				&& !SocialManager.getInstance().neighborShowing && userMsgEnabled != null
				&& Boolean.parseBoolean(userMsgEnabled)){
			if(userMessageLayout!=null)
				userMessageLayout.setVisibility(View.VISIBLE);
			if(userMessageText!=null)
				userMessageText.setText(StoreController.getInstance().userMessageModel.getMessage());
		}
		else if(adsAndMsgesBgLayout!=null)
		{
			adsAndMsgesBgLayout.setVisibility(View.VISIBLE);
		}
		GapiLog.v("Mobclix", "fail " + errCode);
	}

	/**
	 * Returning false leaves the ad SDK to decide how to handle an open allocation.
	 */
	@Override
	public boolean onOpenAllocationLoad(MobclixAdView mobclixAdView, int openAllocationCode) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView loadedAdView) {
		View layout= view.findViewById(R.id.aboutusglow);
		layout.setVisibility(View.VISIBLE);
		adsWaitingSpinner.setVisibility(View.GONE);
		userMessageLayout.setVisibility(View.GONE);
		adsAndMsgesBgLayout.setVisibility(View.GONE);
		if(adView != null){
			adView.setVisibility(View.VISIBLE);
			adView.cancelAd();
		}
		GapiLog.v("Mobclix", "success");
	}

	@Override
	public void onAdClick(MobclixAdView mobclixAdView) {
		
		
	}
	
	/**
	 * Builds a looping or one-shot frame animation from three named textures. Each texture is
	 * shown for interval milliseconds, so the glow calls here, which use 500, cycle every 1.5
	 * seconds. It installs the animation as the view's background and returns it so the caller can
	 * stop it later.
	 */
	public AnimationDrawable startAnimationFromDrawableImages(View textView,final String imageName1,final String imageName2,final String imageName3,final int interval, final boolean isOneShot){

		AnimationDrawable frameAnimation = new AnimationDrawable();
		
		frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName1)),interval);
		   
		frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName2)),interval);
		   
		frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName3)),interval);
		      frameAnimation.setOneShot(isOneShot);
		      
		      textView.setBackgroundDrawable(frameAnimation);
		      // Start the animation once the view has been laid out.
		      final AnimationDrawable finalFrameAnimation = frameAnimation;
		      textView.post(new Runnable() {
		          public void run() {
		        	  finalFrameAnimation.start();
		          }
		        });
		     return finalFrameAnimation;
			
	}
	
	/**
	 * Two-frame variant of the method above, with the same posting and return behavior.
	 */
	public AnimationDrawable startAnimationFromDrawableImages(View textView,final String imageName1,final String imageName2,final int interval, final boolean isOneShot){

		AnimationDrawable frameAnimation = new AnimationDrawable();
		
		frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName1)),interval);
		   
		frameAnimation.addFrame(new BitmapDrawable(TextureManager.getInstance().getBitmap(imageName2)),interval);
		   
		
		      frameAnimation.setOneShot(isOneShot);
		      
		      textView.setBackgroundDrawable(frameAnimation);
		      // Start the animation once the view has been laid out.
		      final AnimationDrawable finalFrameAnimation = frameAnimation;
		      textView.post(new Runnable() {
		          public void run() {
		        	  finalFrameAnimation.start();
		          }
		        });
		     return finalFrameAnimation;
			
	}
	/**
	 * Glows the about button while the locally accepted terms version differs from the version
	 * recorded from the server, for example "3" against "4". Equal values, compared ignoring case,
	 * remove the background, hide the layer and stop any running animation.
	 */
	private void checkAboutButtonToGlow() {
		
		View layout = view.findViewById(R.id.aboutusglow);
		boolean isTermsVersionChanged = true;
		String touVersion = TFPreferencesManager.getDefaultSharedPreferences().getString("user_tou_version", "");
		String storeTouVersion = TFPreferencesManager.getDefaultSharedPreferences().getString("TERMS_OF_USE_VERSION", "");
		
		if(touVersion.equalsIgnoreCase(storeTouVersion))
		{
			isTermsVersionChanged = false;
		}
		
		   
		if(layout != null)
		{
			if(isTermsVersionChanged)
			{
				aboutButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
    			layout.setVisibility(View.VISIBLE);
			}else
			{
				layout.clearAnimation();
				layout.setAnimation(null);
				layout.setBackgroundDrawable(null);
	        	layout.setVisibility(View.INVISIBLE);
	        	if (aboutButtonAnimation != null) {
	        		aboutButtonAnimation.stop();
	        		aboutButtonAnimation=null;
				}
			}
		}		
	}
	
	/**
	 * Glows the mini games area until the player has tapped it for the current store version. It
	 * reads the "user_tap_minigame_" key that the mini games click case writes. When the player
	 * has already tapped, it stops the animation but does not clear the background drawable,
	 * unlike the other glow checks.
	 */
	private void checkMiniGameButtonToGlow() {
		if(!showMinigameButton())
			return;
		
		View layout = view.findViewById(R.id.miniGamesLayout);
		
		if(layout != null){
				StoreVersionModel eventStore = GapiConfig.getInstance().responseObject.getStoreVersionModelForKey("MiniGame");
				int minigameStoreVersion = (int)eventStore.getStoreVersion();
				
				String keyValueInPrefs = "user_tap_minigame_" + minigameStoreVersion;
				boolean UserTappedMiniGame = TFPreferencesManager.getDefaultSharedPreferences().getBoolean(keyValueInPrefs, false);
				
				if(UserTappedMiniGame == false)
				{
					minigameButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
				} else {
					layout.clearAnimation();
					layout.setAnimation(null);
					if (minigameButtonAnimation != null) {
						minigameButtonAnimation.stop();
						minigameButtonAnimation=null;
					}
				}
			} 
		
	}
	
	/**
	 * Glows the store only during an active event of version 5 or 4 whose own handler reports it
	 * active for the player's level and the current game time, and only if the event manager's
	 * glow flag is set. The final block runs after either branch. It clears the glow once the
	 * event time has ended, so an ended event never leaves the store glowing.
	 */
	private void checkStoreButtonToGlow() {
		boolean flag=false;
		if(EventHandler.getInstance() != null)
		{
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			// Event version 5 is the bubble fish event, version 4 the deep dive event
			if(activeEvent != null && EventHandler.getInstance().getEventVersion()==5)
			{
				if(BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
				{
					View layout = view.findViewById(R.id.storeLayout);
					if(layout != null)
					{
						flag=EventManager.getInstance().getGlowFlagForEvent();
						if(flag)
						{
							storeButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
						} else {
							layout.clearAnimation();
							layout.setAnimation(null);
							layout.setBackgroundDrawable(null);
							if (storeButtonAnimation != null) {
				        		storeButtonAnimation.stop();
				        		storeButtonAnimation=null;
							}
			        	}
					}
				}
			}
			else if(activeEvent != null && EventHandler.getInstance().getEventVersion()==4){
				if(DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level,  GameTimeUtil.getInstance().getCurrentTime())){
					View layout = view.findViewById(R.id.storeLayout);
					if(layout != null)
					{
						flag=EventManager.getInstance().getGlowFlagForEvent();
						if(flag)
						{
							storeButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
						} else {
							layout.clearAnimation();
							layout.setAnimation(null);
							layout.setBackgroundDrawable(null);
							if (storeButtonAnimation != null) {
				        		storeButtonAnimation.stop();
				        		storeButtonAnimation=null;
							}
			        	}
					}
				}
			}
		
			if((EventHandler.getInstance().getEventVersion()==5
				 ||	EventHandler.getInstance().getEventVersion()==4)&&
				EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime()))
			{
				View layout = view.findViewById(R.id.storeLayout);
				if(layout != null)
				{
					layout.clearAnimation();
					layout.setAnimation(null);
					layout.setBackgroundDrawable(null);
					if (storeButtonAnimation != null) {
		        		storeButtonAnimation.stop();
		        		storeButtonAnimation=null;
					}
	        	}
			}
		}
	}
	
	/**
	 * The decision comes entirely from DailySpinPopup. Without a glow, the background and the
	 * stored animation are both cleared.
	 */
	private void checkDailySpinButtonToGlow() {
		View layout = view.findViewById(R.id.dailyBonusLayout);
		
		if(layout != null)
		{
			if(DailySpinPopup.shouldSpinButtonGlow())
			{
				dailyBonusButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
			}else
			{
				layout.clearAnimation();
				layout.setAnimation(null);
				layout.setBackgroundDrawable(null);
				if (dailyBonusButtonAnimation != null) {
	        		dailyBonusButtonAnimation.stop();
	        		dailyBonusButtonAnimation=null;
				}
			}
		}		
	}
	/**
	 * Always makes the news area visible first, then glows it when TapFishUtil reports an unseen
	 * user message, and otherwise clears it.
	 */
	private void checkNewsButtonToGlow() {		
		View layout = view.findViewById(R.id.newsLayout);
		   
		if(layout != null)
		{
		        layout.setVisibility(View.VISIBLE);
		    if(TapFishUtil.shouldUserMessageButtonGlow())
    		{
            	newsButtonAnimation = startAnimationFromDrawableImages(layout, "box_glow1","box_glow2", "box_glow3", 500, false);
        	}
    		else
    		{
    			layout.clearAnimation();
    			layout.setAnimation(null);
    			layout.setBackgroundDrawable(null);
    			if (newsButtonAnimation != null) {
            		newsButtonAnimation.stop();
            		newsButtonAnimation=null;
				}
    		}
		}
	}

    /**
     * Opens the message popup only when a message model exists, its text is not empty and
     * "userMsgEnabled" parses as true. Boolean.parseBoolean yields false for a null value, so a
     * map that lacks the key falls through to the "no news" dialog. getMessage() must not return
     * null here.
     */
    public void showUserMessage()
	{
		String userMsgEnabled="true";
		if(GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject != null 
				&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null){
			if(GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null)
				userMsgEnabled = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
		}
    	
		if(StoreController.getInstance().userMessageModel != null && !StoreController.getInstance().userMessageModel.getMessage().equalsIgnoreCase("") && Boolean.parseBoolean(userMsgEnabled))
        		
		{
        	PopUpManager.getInstance().show(NewUserMessagePopUp.class,(Object[])null);
		}
        else
        {
        	String msg = "Currently There is No News Available.";
    	    // A one-button notice whose OK and dismiss both just hide the dialog manager.
    	    DialogManager.getInstance().show(msg, null, "Ok", null, true, false, new DialogNotificationAdapter() {

    	    	public void onOk() {
    	    		DialogManager.getInstance().hide();
    	    	}

    	    	public void onDismiss() {
    	    		DialogManager.getInstance().hide();
    	    	}

    	    });
        }
	}
    
    
    /**
     * Decodes an image from the app assets. It returns null when opening fails, and it also
     * returns whatever null decodeStream gives for unreadable data. The stream is always closed,
     * and errors during close are ignored.
     */
    public Bitmap getBitmapFromAsset(String strName)

	{
		AssetManager assetManager=BaseActivity.getContext().getAssets();
		
		Bitmap bitmap;
		InputStream istr = null;
		try{
			istr = assetManager.open(strName);
			bitmap= BitmapFactory.decodeStream(istr);
		}catch(IOException e)
		{
			bitmap=null;
	    	GapiLog.e("getBitmapFromAsset(OptionMenuPopup)",e);
		}finally{
			if(istr != null){
				try{
					istr.close();
				}catch(IOException e){
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Called from the dismiss listener. Releasing every view, dialog and animation reference, plus
	 * the shared instance, lets the inflated layout be collected. After this, the instance's
	 * public methods that touch buttons must not be called until a new show().
	 */
	private void destroyObjects(){
		view = null;
		optionMenuDialog = null;
		featuredButton = null;
		storeButton = null;
		fishBucksButton = null;
		breedButton=null;
		sellButton = null;
		trophiesButton = null;
		newsButton=null;
		spinToWinButton = null;
		dailyBonusButton=null;
		socialButton = null;
		settingsButton = null;
		eventRanksButton = null;
		inviteButton = null;
		featureBucksButton = null;
		miniGamesButton = null;
		aboutButton = null;
		helpButton = null;
		closeButton = null;
		userMsgButton=null;
		playOnFBButton=null;
		dailyBonusButtonAnimation = null;
		newsButtonAnimation = null;
		aboutButtonAnimation = null;
		storeButtonAnimation=null;
		minigameButtonAnimation = null;
		optionMenuPopup = null;
	}
}
