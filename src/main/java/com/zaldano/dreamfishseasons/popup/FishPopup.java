/*
 * Shows a modal dialog with one fish's details (life stage, hunger, tank happiness, prices, time
 * left to adulthood and a type label) and forwards taps on its speed-up, sell, rename and
 * inventory buttons to a FishPopupListener. getInstance lazily builds a single instance whose
 * constructor inflates, styles and localizes the layout once. show(fish) fills the views from that
 * fish and opens the dialog, and hide() cancels it. When the dialog is dismissed, the listener
 * re-enables the buttons, resumes game operations and restarts the fish's animation. It then calls
 * destroyAllObjects, which nulls the views, the fish, the listener and the singleton reference, so
 * the next getInstance call builds a fresh popup.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.listener.FishPopupListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

public class FishPopup implements View.OnClickListener,DialogInterface.OnKeyListener {
	/**
	 * Single shared instance created by getInstance and set back to null by destroyAllObjects and
	 * onDestroy; isNull reports whether it currently exists.
	 */
	private static FishPopup fishPopup=null;
	/**
	 * Fish shown by the last show call; onClick forwards it to the listener and the dismiss
	 * listener resets its bitmap and animation.
	 */
	private Fish fish=null;
	private Dialog fishDialog=null;
	private View view=null;
	private Button speedupButton=null;
	private Button sellButton=null;
	private Button renameButton=null;
	private Button inventoryButton=null;
	private Button closeButton=null;
	private TextView age=null;
	private TextView hungry=null;
	private TextView happiness=null;
	private TextView fishName=null;
	private TextView adultPrice=null;
	private TextView currentPrice=null;
	private TextView ageText=null;
	private TextView hungryText=null;
	private TextView happinessText=null;
	private TextView adultPriceText=null;
	private TextView currentPriceText=null;
	private TextView fishageLeftTime=null;
	private TextView fishTypeText=null;
	private ImageView fishImage=null;
	private ImageView ageProgress=null;
	private ImageView hungerProgress=null;
	private ImageView happinessProgress=null;
	private ImageView ageProgressBackground=null;
	private ImageView hungerProgressBackground=null;
	private ImageView happinessProgressBackground=null;
	/**
	 * Layout params reused on every show call; only their width changes, giving each bar a width
	 * proportional to its percentage.
	 */
	private RelativeLayout.LayoutParams ageParams=null;
	private RelativeLayout.LayoutParams hungerParams=null;
	private RelativeLayout.LayoutParams happinessParams=null;
	/**
	 * Receives the button actions and a hide notification; the constructor installs a
	 * TapFishPopupListener by default.
	 */
	private FishPopupListener fishPopupListener=null;
	/**
	 * Uncached bitmap of the current fish, set as the image in show and dropped on dismiss.
	 */
	private Bitmap fishBitmap=null;
	/**
	 * Public so other code can reach the tutorial sell overlay; it may be null, which is why the
	 * constructor checks it before use.
	 */
	public RelativeLayout tutorialSellViewContainer = null;
	private ImageView tutorialSellGlowingButton;

	/**
	 * Reads fish, so show() must have assigned it before the dialog can be dismissed. A fish in
	 * fishState DEAD keeps its current bitmap and animation.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Undoes the button disabling done by onClick and by show (for tutorials and pre-added
			// event fish), so a rebuilt or reused popup starts with active buttons.
			speedupButton.setEnabled(true);
			sellButton.setEnabled(true);
			renameButton.setEnabled(true);
			inventoryButton.setEnabled(true);
			fishImage.setImageBitmap(null);
			if(fishPopupListener!=null)
				fishPopupListener.hide();
			fishBitmap = null;
			// Pairs with DisableAllOperations in show, letting the game accept input again once
			// the popup is gone.
			if(TapFishBaseActivity.getActivity()!=null)
				TapFishBaseActivity.getActivity().EnableAllOperations();
			PopUpManager.getInstance().isFishPopupShowing=false;

			// Only trainable fish get their popup-opened flag cleared here.
			if(fish.isTrainable())
				fish.setPopUPOpened(false);
			if(fish.fishState!=FishGameConstants.DEAD)
			{
				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}
			
			// Runs last because the steps above still need fish and the views that this call
			// nulls.
			destroyAllObjects();
		}
		
	};
	/**
	 * Private so that instances come only from getInstance. It inflates the popup layout, looks up
	 * every view, applies the standard button style and font sizes, registers this object as the
	 * click listener, turns off drawing caches, sets localized labels, scales the view and wraps
	 * it in a dialog.
	 */
	private FishPopup()
	{
		LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.fishpopupnotusing, 
                (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		speedupButton = (Button)view.findViewById(R.id.fishspeedup);
		sellButton = (Button)view.findViewById(R.id.fishsellbtn);
		renameButton = (Button)view.findViewById(R.id.renamebtn);
		inventoryButton = (Button)view.findViewById(R.id.inventorybtn);
		closeButton = (Button)view.findViewById(R.id.fishpopup_closeBtn);
		ageText = (TextView)view.findViewById(R.id.ageText);
		hungryText = (TextView)view.findViewById(R.id.hungerText);
		happinessText = (TextView)view.findViewById(R.id.happinesText);
		currentPriceText = (TextView)view.findViewById(R.id.currentpriceText);
		adultPriceText = (TextView)view.findViewById(R.id.adultpriceText);
		fishageLeftTime = (TextView)view.findViewById(R.id.fishage);

		age = (TextView)view.findViewById(R.id.agetext);
		hungry = (TextView)view.findViewById(R.id.hungertxt);
		happiness = (TextView)view.findViewById(R.id.happinesstxt);
		fishName=(TextView)view.findViewById(R.id.fishname);
		fishTypeText=(TextView)view.findViewById(R.id.fishtypetext);
		adultPrice = (TextView)view.findViewById(R.id.adultprice);
		currentPrice = (TextView)view.findViewById(R.id.currentprice);

		fishImage=(ImageView)view.findViewById(R.id.fishimage);
		ageProgress=(ImageView)view.findViewById(R.id.ageProgress);
		hungerProgress=(ImageView)view.findViewById(R.id.hungerProgress);
		happinessProgress=(ImageView)view.findViewById(R.id.happinessProgress);
		ageProgressBackground=(ImageView)view.findViewById(R.id.ageProgressBackground);
		hungerProgressBackground=(ImageView)view.findViewById(R.id.hungerProgressBackground);
		happinessProgressBackground=(ImageView)view.findViewById(R.id.happinessProgressBackground);
		tutorialSellViewContainer = (RelativeLayout)view.findViewById(R.id.tutorialSellViewContainer);
		tutorialSellGlowingButton = (ImageView)view.findViewById(R.id.tutorialSellGlowingButton);
		// The height is multiplied by the aspect ratio and the product is cast to int. Widths
		// start at 0 and are set in show().
		ageParams = new RelativeLayout.LayoutParams(0, (int)(ageProgress.getLayoutParams().height*GameUIManager.getAspectRatioY()));
		hungerParams = new RelativeLayout.LayoutParams(0, (int)(hungerProgress.getLayoutParams().height*GameUIManager.getAspectRatioY()));
		happinessParams = new RelativeLayout.LayoutParams(0, (int)(happinessProgress.getLayoutParams().height*GameUIManager.getAspectRatioY()));
		ageParams.leftMargin = 2; ageParams.rightMargin = 2; ageParams.topMargin = 2; ageParams.bottomMargin = 2;
		hungerParams.leftMargin = 2; hungerParams.rightMargin = 2; hungerParams.topMargin = 2; hungerParams.bottomMargin = 2;
		happinessParams.leftMargin = 2; happinessParams.rightMargin = 2; happinessParams.topMargin = 2;happinessParams.bottomMargin = 2;
		
		// Applies one pressed-state style to the four action buttons and a font size to each
		// label; fishName and fishTypeText get size 0, whose effect is decided inside setTypeFace.
		GameUIManager guiManager = new GameUIManager();
		guiManager.setStandardButton(speedupButton,R.layout.button_pressed);
		guiManager.setStandardButton(sellButton,R.layout.button_pressed);
		guiManager.setStandardButton(renameButton,R.layout.button_pressed);
		guiManager.setStandardButton(inventoryButton,R.layout.button_pressed);
		guiManager.setTypeFace(ageText,16);
		guiManager.setTypeFace(hungryText,16);
		guiManager.setTypeFace(happinessText,16);
		guiManager.setTypeFace(currentPriceText,13);
		guiManager.setTypeFace(adultPriceText,13);
		guiManager.setTypeFace(fishageLeftTime,12);
		guiManager.setTypeFace(age,12);
		guiManager.setTypeFace(hungry,12);
		guiManager.setTypeFace(happiness,12);
		guiManager.setTypeFace(fishName,0);
		guiManager.setTypeFace(fishTypeText,0);

		// One onClick handles all five buttons by switching on the view id.
		speedupButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		renameButton.setOnClickListener(this);
		inventoryButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		// Drawing caches are switched off on every child view and on the root view.
		speedupButton.setDrawingCacheEnabled(false);
		sellButton.setDrawingCacheEnabled(false);
		renameButton.setDrawingCacheEnabled(false);
		inventoryButton.setDrawingCacheEnabled(false);
		
		ageText.setDrawingCacheEnabled(false);
		hungryText .setDrawingCacheEnabled(false);
		happinessText .setDrawingCacheEnabled(false);
		currentPriceText.setDrawingCacheEnabled(false);
		adultPriceText .setDrawingCacheEnabled(false);
		fishageLeftTime .setDrawingCacheEnabled(false);

		age.setDrawingCacheEnabled(false);
		hungry.setDrawingCacheEnabled(false);
		happiness.setDrawingCacheEnabled(false);
		fishName.setDrawingCacheEnabled(false);
		fishTypeText.setDrawingCacheEnabled(false);
		adultPrice.setDrawingCacheEnabled(false);
		currentPrice .setDrawingCacheEnabled(false);

		fishImage.setDrawingCacheEnabled(false);
		ageProgress.setDrawingCacheEnabled(false);
		hungerProgress.setDrawingCacheEnabled(false);
		happinessProgress.setDrawingCacheEnabled(false);
		ageProgressBackground.setDrawingCacheEnabled(false);
		hungerProgressBackground.setDrawingCacheEnabled(false);
		happinessProgressBackground.setDrawingCacheEnabled(false);
		
		// The tutorial views and the close button are null-checked here but not earlier; the other
		// views are used directly after lookup.
		if(tutorialSellViewContainer != null) {
			tutorialSellViewContainer.setDrawingCacheEnabled(false);
		}
		if(tutorialSellGlowingButton != null) {
			tutorialSellGlowingButton.setDrawingCacheEnabled(false);
		}
		if(closeButton!=null)
			closeButton.setDrawingCacheEnabled(false);
		if(view != null) {
			view.setDrawingCacheEnabled(false);
		}
		
		// Static labels are filled once from the message table, because the same view is reused
		// for every fish until the popup is torn down.
		ageText.setText(GapiConfig.getInstance().getMsgById("fish_popup_age"));
		hungryText.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger"));
		happinessText.setText(GapiConfig.getInstance().getMsgById("fish_popup_happiness"));
		adultPriceText.setText(GapiConfig.getInstance().getMsgById("fish_popup_adult_sell_price"));
		currentPriceText.setText(GapiConfig.getInstance().getMsgById("fish_popup_current_sell_price"));
		speedupButton.setText(GapiConfig.getInstance().getMsgById("speed_up"));
		sellButton.setText(GapiConfig.getInstance().getMsgById("sell"));
		renameButton.setText(GapiConfig.getInstance().getMsgById("fish_popup_rename"));
		inventoryButton.setText(GapiConfig.getInstance().getMsgById("inventory"));
		
		// Scaling must come after all sizes and texts are set and before the view goes into the
		// dialog.
		ViewFactory.getInstance().scaleView(view);

		fishDialog=new Dialog(BaseActivity.getContext(),R.style.Transparent);
		fishDialog.setContentView(view);
		// The key listener handles the back button, and the dismiss listener does the cleanup,
		// which covers every path that closes the dialog.
		fishDialog.setOnKeyListener(this);
		fishDialog.setOnDismissListener(onDismissListener);
		setNotificationListener(new TapFishPopupListener());
	}
	
	public FishPopupListener getNotificationListener()
	{
		return fishPopupListener;
	}
	
	public void setNotificationListener(FishPopupListener   notificationListener)
	{
		fishPopupListener=notificationListener;
	}
	
	/**
	 * Lazily creates the popup on first use or after destroyAllObjects or onDestroy has cleared
	 * the reference.
	 */
	public static FishPopup getInstance()
	{
		if(fishPopup==null)
			fishPopup = new FishPopup();
		return fishPopup;
	}

	
	
	/**
	 * setBackgroundDrawable and getDrawable(int), used below for the grayed-out buttons, are
	 * deprecated APIs; the annotation suppresses the warnings.
	 */
	@SuppressWarnings("deprecation")
	public void show(Fish fish)
	{
    	// Forces garbage collection before a new bitmap is loaded; this runs even if the method
    	// then returns early.
    	TapFishUtil.callSystemGCAndFinalization();
		if(fish==null || view==null)
			return ;
		
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().DisableAllOperations();
		// Until the tutorial is complete every button is disabled. After it, speed-up and close
		// are enabled and the sell glow is hidden.
		if(TutorialController.getInstance().isTutorialComplete()){
			speedupButton.setEnabled(true);

			// In the folklore activity, a fish whose pre-added flag in the event table equals 1
			// has sell, inventory and rename disabled and drawn with the grayed-out background;
			// other fish there get sell and inventory enabled.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
				int key = fish.getPrimaryKey();
				if(TapFishDataHelper.getInstance().getPreAddedValueFromFLFishTable(key) == 1){
					inventoryButton.setEnabled(false);
					sellButton.setEnabled(false);
					renameButton.setEnabled(false);

					NinePatchDrawable img = (NinePatchDrawable)BaseActivity.getContext().getResources().getDrawable(R.drawable.popup_rounded_button_grayedout);
					inventoryButton.setBackgroundDrawable(img);
					inventoryButton.setPadding(0, 0, 0, 0);

					sellButton.setBackgroundDrawable(img);
					sellButton.setPadding(0, 0, 0, 0);

					renameButton.setBackgroundDrawable(img);
					renameButton.setPadding(0, 0, 0, 0);
				}else{
					sellButton.setEnabled(true);
					inventoryButton.setEnabled(true);
				}
			}else{
				inventoryButton.setEnabled(true);
				sellButton.setEnabled(true);
			}
			closeButton.setEnabled(true);
			tutorialSellGlowingButton.setVisibility(View.GONE);
		}
		else{
			speedupButton.setEnabled(false);
			sellButton.setEnabled(false);
			renameButton.setEnabled(false);
			inventoryButton.setEnabled(false);
			closeButton.setEnabled(false);
		}
		
		// Quest info is built as storeId-categoryId-virtualItemId, for example 3-7-120 for store
		// 3, category 7 and item 120.
		String infoStr = new StringBuilder().append(fish.getStoreId()).append("-").
				append(fish.getCategoryId()).append("-").
				append(fish.getVirtualItemId()).toString();
		//log the fish tap as a quest action
    	TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTapFish,infoStr);

		PopUpManager.getInstance().isFishPopupShowing=true;
		TankManager.getInstance().deselectItem();
		// The fish must be stored before the dialog opens, since onClick and the dismiss listener
		// both read this field.
		this.fish=fish;
		fishName.setText(fish.getName());
		fishBitmap = TextureManager.getInstance().getNonCachedBitmap(fish.getVirtualItem(),"1");
		if(fishBitmap!=null)
			fishImage.setImageBitmap(fishBitmap);

		long fishAge=fish.getAge();
		// Bar width is age percent times the background width; age 60 with a 200 px background
		// gives 60 * 200 / 100 = 120 px.
		ageParams.width= (int)(((fishAge) * (float)ageProgressBackground.getLayoutParams().width) /100.0);
		ageProgress.setLayoutParams(ageParams);
		// Stage thresholds are strict: above 75 is adult, above 50 teenager, above 25 toddler, and
		// 25 or below (including exactly 25) is baby, so age 60 reads teenager.
		if(fishAge>75)
		{
			age.setText(GapiConfig.getInstance().getMsgById("fish_popup_adult"));
		}
		else if(fishAge>50)
		{
			age.setText(GapiConfig.getInstance().getMsgById("fish_popup_teenager"));
		}
		else if(fishAge>25)
		{
			age.setText(GapiConfig.getInstance().getMsgById("fish_popup_toddler"));
		}
		else
		{
			age.setText(GapiConfig.getInstance().getMsgById("fish_popup_baby"));
		}
		int fishHungriness=fish.getPercentageHungriness();
		// A negative hunger value is clamped to 0 so the bar width cannot go negative.
		if(fishHungriness<0){
			fishHungriness = 0;
		}
		hungerParams.width=(int)(((fishHungriness) * (float)hungerProgressBackground.getLayoutParams().width) /100.0);
		hungerProgress.setLayoutParams(hungerParams);
		// Above 75 percent reads starving, and 26 to 75 reads hungry. At 25 or below the label
		// comes from isHungry rather than the percentage.
		if(fishHungriness>75){
			hungry.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger_starving"));
		}else if((fishHungriness<=25)){
			if(!fish.isHungry())
				hungry.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger_nothungry"));
			else
				hungry.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger_hungry"));
		}else{
			hungry.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger_hungry"));
		}
		
		// Fish whose visible category id is 7 always read not hungry and show an empty hunger bar,
		// overriding the values set above.
		if(fish.getVirtualItem().getCategorVisibleId() == 7){
			hungry.setText(GapiConfig.getInstance().getMsgById("fish_popup_hunger_nothungry"));
			hungerParams.width = 0;
			hungerProgress.setLayoutParams(hungerParams);
		}
		
		// Only an age of exactly 100 counts as ready to sell; any other value shows the time left.
		if(fishAge == 100)
		{
			fishageLeftTime.setText(GapiConfig.getInstance().getMsgById("fish_popup_ready_sell"));
		}
		else
		{
			// Time left is adult age minus the seconds since birth, split into days, hours and
			// whole minutes. For example, 90061 seconds gives 1 Day 1 Hour 1 Minute, and leftover
			// seconds are dropped.
			long currentFishAgeSecs=GameTimeUtil.getInstance().getCurrentTime()-fish.getBirthTime();
			long fishAgeDaysLeft=(fish.getAdultAge()-currentFishAgeSecs)/(24 * 60 * 60);
			long fishAgeHoursLeft=((fish.getAdultAge()-currentFishAgeSecs)%(24 * 60 * 60))/(60 * 60);
			long fishAgeMinutes=(((fish.getAdultAge()-currentFishAgeSecs)%(24 * 60 * 60))%(60 * 60))/(60);
			StringBuilder msg = new StringBuilder();
			// Zero units are skipped and a count of 1 uses the singular, so 7200 seconds reads 2
			// Hours.
			if(fishAgeDaysLeft!=0)
			{
				msg.append(fishAgeDaysLeft);
				msg.append(" ");
				if(fishAgeDaysLeft == 1)msg.append("Day");else msg.append("Days");
				msg.append(" ");
			}
			if(fishAgeHoursLeft!=0)
			{
				msg.append(fishAgeHoursLeft);
				msg.append(" ");
				if(fishAgeHoursLeft == 1)msg.append("Hour");else msg.append("Hours");
				msg.append(" ");
			}
			if(fishAgeMinutes!=0)
			{
				msg.append(fishAgeMinutes);
				msg.append(" ");
				if(fishAgeMinutes == 1)msg.append("Minute");else msg.append("Minutes");
				msg.append(" ");
			}
			// If every unit is zero, as with 59 seconds left, the text is "Less than a minute is
			// left"; otherwise the localized suffix is appended.
			if(msg.length()==0)
				msg.append("Less than a minute is left");
			else
				msg.append(GapiConfig.getInstance().getMsgById("fish_popup_left"));
			fishageLeftTime.setText(msg);
		}
		// The happiness bar and percentage come from the current tank, not from the fish.
		int tankHappiness=TankManager.getInstance().getCurrentTank().getTankHappiness();
		happinessParams.width=(int)(((tankHappiness) * (float)happinessProgressBackground.getLayoutParams().width)/100.0);
		happinessProgress.setLayoutParams(happinessParams);
		happiness.setText(""+tankHappiness+"%");
		adultPrice.setText(""+fish.getAdultPrice());
		String fishCurrentPrice = ""+fish.getCurrentPrice();
		// Tank happiness 80 to 89 adds a 10 percent bonus to the shown price, and 90 to 100 adds
		// 20 percent. A price of 45 at 85 percent gives a bonus of 4, shown as 45 + 4. A bonus
		// that truncates to 0, as with price 9 at 10 percent, is left out.
		if(tankHappiness >= 80 && tankHappiness <= 89){
			int bonus = (int) ((fish.getCurrentPrice()*10)/100);
			if(bonus != 0){
				fishCurrentPrice += " + " + bonus ;
			}
		}else if(tankHappiness >=90 && tankHappiness <= 100){
			int bonus = (int) ((fish.getCurrentPrice()*20)/100);
			if(bonus != 0){
				fishCurrentPrice += " + " + bonus ;
			}
		}
		
		currentPrice.setText(fishCurrentPrice);
		boolean isLimitedBreedable = fish.getVirtualItem().isLimitedBreedable();
		// Label precedence is trained, then breedable (marked limited when the item is limited
		// breedable), then bred, then limited breedable alone. Otherwise the label is hidden and
		// the name font is set to 15.
		if(fish.isTrainable()){
			fishTypeText.setVisibility(View.VISIBLE);
			fishTypeText.setText("(Trained)");
		}else if(fish.isBreedable()){
			fishTypeText.setVisibility(View.VISIBLE);
			if(isLimitedBreedable){
				fishTypeText.setText("(Limited Breedable)");				
			}else  {
				fishTypeText.setText("(Breedable)");				
			}
		}else if(fish.isBreeded()){
			fishTypeText.setVisibility(View.VISIBLE);
			fishTypeText.setText("("+GapiConfig.getInstance().getMsgById("fish_popup_bred")+")");
		}
		else if(isLimitedBreedable){
			fishTypeText.setText("(Limited Breedable)");
			fishTypeText.setVisibility(View.VISIBLE);
		}
		else{
			fishName.setTextSize(15);
			fishTypeText.setText("");
			fishTypeText.setVisibility(View.GONE);
		}
		// Outside the folklore activity, inventory is enabled only once the tutorial is complete.
		// Inside it, the pre-added check above decides.
		if(!BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
			inventoryButton.setEnabled(TutorialController.getInstance().isTutorialComplete());
		fishDialog.show();
	}

	/**
	 * Cancelling the dialog leads to the dismiss listener and its teardown. The listener's hide
	 * and the showing flag are also handled here directly.
	 */
	public void hide(){

		if(fishDialog!=null)
			fishDialog.cancel();
		if(fishImage!=null)
			fishImage.setBackgroundDrawable(null);
		if(fishPopupListener!=null)
			fishPopupListener.hide();
		
		PopUpManager.getInstance().isFishPopupShowing=false;
	}
	/**
	 * Disables all five buttons before dispatching so a second tap cannot send another action
	 * while the first is handled; the dismiss listener re-enables four of them.
	 */
	@Override
	public void onClick(View view) 
	{
		if(fish!=null)
		{
			speedupButton.setEnabled(false);
			sellButton.setEnabled(false);
			renameButton.setEnabled(false);
			inventoryButton.setEnabled(false);
			closeButton.setEnabled(false);
			// The cast to Button holds because only the five buttons registered in the constructor
			// use this listener.
			int id = ((Button)view).getId();
			switch (id) {
			case R.id.fishspeedup:
				if(fishPopupListener!=null)
					fishPopupListener.onSpeedUp(fish);
				break;
			case R.id.fishsellbtn:
				if(fishPopupListener!=null)
					fishPopupListener.onSell(fish);
				break;

			case R.id.renamebtn:
				if(fishPopupListener!=null)
					fishPopupListener.onRename(fish);
				break;

			case R.id.inventorybtn:
				if(fishPopupListener!=null)
				{
					// In the folklore activity, moving a fish to inventory first shows a caution
					// dialog. OK hides that dialog and forwards to onInventory, while Cancel and
					// outside dismissal close both dialogs.
					if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
						DialogManager.getInstance().show("Items in inventory are not allowed to be placed back in event aquarium. Move items to inventory and get them back in your main game tank/aquarium.", "Caution!", "Ok", "Cancel", true, true, new DialogNotificationListener() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								fishPopupListener.onInventory(fish);
							}
							
							@Override
							public void onDismiss() {
								FishPopup.getInstance().hide();
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onCancel() {
								FishPopup.getInstance().hide();
								DialogManager.getInstance().hide();
							}
							
							@Override
							public void onClose() {
								
							}
						});
					}else{
						fishPopupListener.onInventory(fish);
					}
				}
				break;

			case R.id.fishpopup_closeBtn:
				hide();
				break;
			}

		}
	}
	
	public Button getRenameButton() {
		return renameButton;
	}
	public Button getInventoryButton() {
		return inventoryButton;
	}
	public Button getCloseButton() {
		return closeButton;
	}
	public Button getSellButton() {
		return sellButton;
	}
	public Button getSpeedupButton() {
		return speedupButton;
	}
	/**
	 * Returns true for every key, so the dialog consumes all key events; back closes the popup
	 * through hide.
	 */
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			hide();
		}
		return true;
	}
	
	/**
	 * Only clears the static reference; the views and dialog are left untouched.
	 */
	public static void onDestroy()
	{
		fishPopup=null;
	}

	public View getFishDescriptionView() {
		return view;
	}
	
	/**
	 * Called from the dismiss listener. Clearing the static reference here makes getInstance build
	 * a new popup for the next fish.
	 */
	public void destroyAllObjects(){
		fishPopup=null;
		fish=null;
		fishDialog=null;
		view=null;
		speedupButton=null;
		sellButton=null;
		renameButton=null;
		inventoryButton=null;
		closeButton=null;
		age=null;
		hungry=null;
		happiness=null;
		fishName=null;
		adultPrice=null;
		currentPrice=null;
		ageText=null;
		hungryText=null;
		happinessText=null;
		adultPriceText=null;
		currentPriceText=null;
		fishageLeftTime=null;
		fishTypeText=null;
		fishImage=null;
		ageProgress=null;
		hungerProgress=null;
		happinessProgress=null;
		ageProgressBackground=null;
		hungerProgressBackground=null;
		happinessProgressBackground=null;
		ageParams=null;
		hungerParams=null;
		happinessParams=null;
		fishPopupListener=null;
		fishBitmap=null;
		tutorialSellViewContainer = null;
		tutorialSellGlowingButton = null;

	}

	/**
	 * True when no popup exists yet or after teardown, letting callers avoid getInstance, which
	 * would create one.
	 */
	public static boolean isNull() {
		return fishPopup == null;
	}

	public Dialog getFishDialog(){
		return fishDialog;
	}

	public TextView getFishName() {
		return fishName;
	}
	
	/**
	 * Returns the tutorial sell glow image, which show hides once the tutorial is complete.
	 */
	public ImageView getGlowButton() {
		return tutorialSellGlowingButton;
	}

}
