/*
 * Shows the deep dive sonar popup, where the player picks a free dive, a paid super dive charged
 * in bucks or coins at list or sale price, or a one-time free super dive. The constructor inflates
 * the layout and attaches this object as click listener, and show() then reads the active
 * DeepDiveEvent for price, currency, sale state and sonar count before displaying the dialog. Each
 * choice configures the shared TFDeepDiveManager (show-popup flag, paid run, start time, speed,
 * sonar) and then cancels the dialog. The dismiss listener then unregisters the bitmaps and nulls
 * the views, dialog and manager, so an instance serves one showing, and show() must run before any
 * click.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;

/**
 * Class that is responsible for showing Sonar Popup window  .
 *
 */
public class TFDeepDiveSonarPopup implements View.OnClickListener, DialogInterface.OnKeyListener{
	/**
	 * Public so callers can reach the dialog; it is set to null on dismissal, which is why
	 * cancelPopup and the no-currency callbacks check it before cancelling.
	 */
	public Dialog sonarDialog = null;
	private View view = null;

	private Bitmap currencyBitmap = null;
	private Bitmap saleImageBitmap = null;
	private Bitmap sonarImageBitmap = null;
	private Button freeDiveButton=null;
	private RelativeLayout freeSuperDiveLayout=null;
	private Button superDiveButton=null;
	private Button freeDiveGoBtn=null;
	private ImageView saleImage = null;
	private ImageView currencyImageView = null;
	private TextView saleText = null;
	private TextView saleLine = null;
	private TextView superDivePrice=null;
	private TextView salePriceText = null;;
	/**
	 * Sale flag, list price, sale price and currency are copied from the active event in show()
	 * and read again in onClick when the player pays, so show() must run first.
	 */
	private boolean paidDivePriceSaleOn = false;
	/**
	 * Texture key for the currency icon; it starts as the bucks icon and is switched to the coins
	 * icon in show() when the price currency is "coins".
	 */
	private String priceImageType = "toppanel_fishbucks";
	private String paidDivePriceIn = "bucks";

	/**
	 * deepDiveAmount holds the list price; on a paid click during a sale it is overwritten with
	 * deepDiveSaleAmount, so the amount charged and logged is the sale price.
	 */
	private int deepDiveSaleAmount = 0;
	private int deepDiveAmount = 0;
	private TFDeepDiveManager deepDiveManager = null;
	private  TextView freeSuperDiveText = null;

	/**
	 * Builds the dialog once: inflates and scales the layout, looks up the views, empties the two
	 * image views and attaches this object as click listener to both dive buttons, the free super
	 * dive row and its go button, then sets the key and dismiss listeners.
	 */
	public TFDeepDiveSonarPopup(TFDeepDiveManager deepDiveManager){
		this.deepDiveManager = deepDiveManager;

		//creating dialog instance
		sonarDialog = new Dialog (BaseActivity.getContext(), R.style.Transparent);

		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.deepdive_sonar_popup, (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.deep_dive_main));
			ViewFactory viewFactory = ViewFactory.getInstance();
			viewFactory.scaleView(view);

			freeSuperDiveLayout=(RelativeLayout)view.findViewById(R.id.freeSuperDiveLayout);
			freeSuperDiveText=(TextView)view.findViewById(R.id.useFreeDiveTextView);
			// The HTML markup renders the word Free in bold within the label.
			freeSuperDiveText.setText(Html.fromHtml("Use 1 <b>Free</b> Super Dive"));
			freeDiveButton = (Button)view.findViewById(R.id.buttonFreeDive);
			superDiveButton = (Button)view.findViewById(R.id.buttonSuperDive);
			freeDiveGoBtn=(Button)view.findViewById(R.id.freeSuperDiveGoButton);
			//sale related parameters
			saleImage = (ImageView)view.findViewById(R.id.saleImage);
			superDivePrice=(TextView)view.findViewById(R.id.price);
			superDivePrice.setTextColor(Color.WHITE);
			currencyImageView = (ImageView)view.findViewById(R.id.currencyImage);

			RelativeLayout saleTextLayout = (RelativeLayout)view.findViewById(R.id.amountWithStrikeOut);
			if (saleTextLayout != null) {
				saleText = (TextView) saleTextLayout.findViewById(R.id.text);
				saleLine = (TextView) saleTextLayout.findViewById(R.id.line);
			}
			salePriceText = (TextView)view.findViewById(R.id.salePrice);
			salePriceText.setTextColor(Color.WHITE);

			// Images start empty; show() assigns the currency and sale bitmaps after reading the
			// event.
			currencyImageView.setImageBitmap(null);
			saleImage.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(saleImageBitmap);
			TextureManager.getInstance().unRegisterBitmap(sonarImageBitmap);

			freeDiveButton.setOnClickListener(this);
			superDiveButton.setOnClickListener(this);
			freeSuperDiveLayout.setOnClickListener(this);
			freeDiveGoBtn.setOnClickListener(this);
		}
		sonarDialog.setContentView(view);
		sonarDialog.setOnKeyListener(this);
		sonarDialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * Opens the sonar popup.
	 */
	public void show(){

		// Requests garbage collection before new bitmaps are fetched for the popup.
		TapFishUtil.callSystemGCAndFinalization();

		if(EventHandler.getInstance() != null){
			// The active event is cast to DeepDiveEvent; with no active event the fields keep
			// their previous or default values.
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
			if(deepDiveEvent != null){
				deepDiveAmount = deepDiveEvent.getPaidDivePrice();
				paidDivePriceIn = deepDiveEvent.getPaidDivePriceIn();
				// A dive started from this popup uses one of the player's sonar charges, if any.
				isSonarActive = deepDiveEvent.getNoOfSonar() > 0;

				// During a sale the currency comes from the sale fields, so a sale may be priced
				// in a different currency from the list price.
				paidDivePriceSaleOn = deepDiveEvent.isPaidDivePriceSaleOn();
				if(paidDivePriceSaleOn){
					deepDiveSaleAmount = deepDiveEvent.getPaidDiveSalePrice();
					paidDivePriceIn = deepDiveEvent.getPaidDiveSalePriceIn();
				}
			}
		}

		// Example: a sale priced in coins switches the icon to the coins texture even if the list
		// price is in bucks.
		if(paidDivePriceIn.equalsIgnoreCase("coins")){
			priceImageType = "toppanel_coins";
		}

		currencyBitmap = TextureManager.getInstance().getBitmap(priceImageType);
		if (currencyImageView != null && currencyBitmap != null && !currencyBitmap.isRecycled()) {
			currencyImageView.setImageBitmap(currencyBitmap);
		}

		//hide the free super dive option once it has been taken
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		// Reads row 0 of the event statistics table; once its free-dive-taken flag is set, the
		// free super dive row is removed from the layout with GONE.
		if(eventState != null){

			EventStatistics eventStatistics = (EventStatistics)eventState.getStateTable("event_statistics");
			if(!eventStatistics.isEmpty()){
				EventStatistics.EventStatisticsTuple eventStatisticsTuple = eventStatistics.get(0);
				if(eventStatisticsTuple.getIsFreeDiveTaken()){
					freeSuperDiveLayout.setVisibility(View.GONE);
				}
			}
		}

		// Example: list price 50, sale price 30; saleText and saleLine show 50, salePriceText
		// shows 30, and the plain price label is made INVISIBLE so it keeps its space but is
		// hidden.
		if(paidDivePriceSaleOn){
			saleImageBitmap = TextureManager.getInstance().getBitmap("deepdivesaleimage");
			if (saleImage!= null && saleImageBitmap != null && !saleImageBitmap.isRecycled()) {
				saleImage.setImageBitmap(saleImageBitmap);
			}
			saleImage.setVisibility(View.VISIBLE);
			saleText.setTextColor(Color.WHITE);
			saleText.setText(Integer.toString(deepDiveAmount));
			saleText.setVisibility(View.VISIBLE);
			saleLine.setText(Integer.toString(deepDiveAmount));
			saleLine.setVisibility(View.VISIBLE);
			// An alpha of 0 makes this text fully transparent.
			saleLine.setTextColor(Color.argb(0, 200, 0,0));
			salePriceText.setText(Integer.toString(deepDiveSaleAmount));
			salePriceText.setVisibility(View.VISIBLE);
			salePriceText.setTextColor(Color.WHITE);

			superDivePrice.setVisibility(View.INVISIBLE);
		}else{
			saleImage.setVisibility(View.GONE);
			saleText.setVisibility(View.GONE);
			saleLine.setVisibility(View.GONE);
			salePriceText.setVisibility(View.GONE);
			superDivePrice.setVisibility(View.VISIBLE);
		}

		// The plain price label always carries the list price, even while hidden during a sale.
		superDivePrice.setText(Integer.toString(deepDiveAmount));

		new GameUIManager().setTypeFace(freeDiveButton);
		new GameUIManager().setTypeFace(superDiveButton);
		//open the popup
		sonarDialog.show();

		//clearing the reward entries behind the dialog
		LinearLayout rewardsPageLayout = deepDiveManager.getRewardsList();
		// After the dialog opens, each row of the manager's reward list has its texts replaced
		// with spaces and its images set to the transparent texture while staying VISIBLE, so the
		// rows keep their layout but show no content behind the popup.
		Bitmap transparentBM=TextureManager.getInstance().getBitmap("transparent_layer");
		int count=rewardsPageLayout.getChildCount();
		for(int i=0;i<count;i++){
			View view=rewardsPageLayout.getChildAt(i);
			ImageView rewardImageView=(ImageView)view.findViewById(R.id.rewardImage);
			TextView rewardNameTextView=(TextView)view.findViewById(R.id.deepDiveRewardName);
			TextView rewardsPointTextView=(TextView)view.findViewById(R.id.rewardsPoint);
			ImageView rewardPointImageView=(ImageView)view.findViewById(R.id.rewardPointImageView);
			RelativeLayout rewards_collection=(RelativeLayout)view.findViewById(R.id.rewards_collection);
			rewardsPointTextView.setText("          ");
			rewardNameTextView.setText("          ");
			rewardPointImageView.setImageBitmap(transparentBM);
			rewardImageView.setImageBitmap(transparentBM);
			rewardPointImageView.setVisibility(View.VISIBLE);
			rewardsPointTextView.setVisibility(View.VISIBLE);
			rewardNameTextView.setVisibility(View.VISIBLE);
			rewards_collection.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on any dismissal, whether from cancel() in a click path or from cancelPopup(); it
	 * restores clickability, unregisters the bitmaps from TextureManager and nulls the references
	 * so the views and manager can be collected.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(android.content.DialogInterface dialog) {
			TapFishUtil.callSystemGCAndFinalization();

			//release the popup resources
			actionOnUI(true);
			saleImage.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(saleImageBitmap);
			TextureManager.getInstance().unRegisterBitmap(sonarImageBitmap);

			freeDiveGoBtn=null;
			saleImage=null;
			sonarImageBitmap=null;
			saleText = null;
			saleLine = null;
			superDivePrice=null;
			salePriceText = null;;
			view = null;
			deepDiveManager = null;
			sonarDialog = null;
		}
	};

	/**
	 * This will close the popup by calling cancel().
	 */
	public void cancelPopup(){
		// Cancelling also fires the dismiss listener, which does the cleanup; the null check
		// covers calls made after a dismissal.
		if(sonarDialog != null){

			sonarDialog.cancel();
		}
	}

	/**
	 * Set in show() when the event has at least one sonar; while true, any dive chosen here
	 * consumes one sonar in updateSonarStatus.
	 */
	private boolean isSonarActive = false;

	/**
	 * Method to make UI element to accept/not accept the user action based on the sonarClickAction variable.
	 * @param sonarClickAction
	 */
	private void actionOnUI(boolean sonarClickAction){
		if(freeDiveButton != null){
			freeDiveButton.setClickable(sonarClickAction);
		}
		if(superDiveButton != null){
			superDiveButton.setClickable(sonarClickAction);
		}
		if(freeDiveGoBtn != null){
			freeDiveGoBtn.setClickable(sonarClickAction);
		}
	}

	@Override
	public void onClick(View view) {
		// Disabling the buttons first stops a second tap from starting another dive or charge
		// while this one is handled; the no-currency paths re-enable them.
		actionOnUI(false);
		int id=view.getId();

		if(view instanceof Button){
			Button btn=(Button)view;
			id= btn.getId();
		}
		else if(view instanceof ImageView){
			ImageView imgBtn=(ImageView)view;
			id= imgBtn.getId();
		}
		switch(id) {

		// Free dive: records the start time, marks the run unpaid, sets the speed, applies the
		// sonar and closes the popup without charging.
		case R.id.buttonFreeDive: {
			deepDiveManager.setTimeStartOfDive();

			//do not show popup again
			deepDiveManager.setShowPopup(false);
			deepDiveManager.setIsPaidRun(false);
			deepDiveManager.setDiveSpeed();

			updateSonarStatus();
			sonarDialog.cancel();
		}
		break;

		case R.id.buttonSuperDive: {
			deepDiveManager.setTimeStartOfDive();
			
			if(paidDivePriceSaleOn){
				deepDiveAmount = deepDiveSaleAmount;
			}
			
			// Bucks path: the remaining balance is computed as gameBucks minus the price and
			// handed to updateOnlyUI for display before the run is marked paid.
			if (paidDivePriceIn.equalsIgnoreCase("bucks")) {
				if (UserManager.getInstance().isEnoughBucks(deepDiveAmount)) {
					long ammount = UserManager.getInstance().gameBucks - deepDiveAmount;
					deepDiveManager.updateOnlyUI(paidDivePriceIn, ammount);

					//do not show popup again
					deepDiveManager.setShowPopup(false);
					deepDiveManager.setIsPaidRun(true);
					updateSonarStatus();
					logFlurryEventMonsterlessDive(Integer.toString(deepDiveAmount));
					sonarDialog.cancel();
				} else {
					// re-enable the popup buttons
					actionOnUI(true);
					// When the player cannot afford the dive, a no-currency dialog appears; its OK
					// closes the popup, reloads the current tank with bubbles, finishes the deep
					// dive activity and re-enables touches on the clam layer if one exists.
					TapFishUtil.showDeepDiveNoCurrencyDialog(true, new DialogNotificationAdapter(){
						@Override
						public void onOk() {
							// close the notification layer if any
							DialogManager.getInstance().hide();

							if (sonarDialog != null) {
								sonarDialog.cancel();
							}
							TankManager.getInstance().getCurrentTank().loadTank();
							TankManager.getInstance().getCurrentTank().createBubbleAnimation(true, true);

							((TFDeepDiveActivity)BaseActivity.getContext()).finish();
							if(TankManager.getInstance().getCurrentTank().getClamLayer() != null){
								TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
							}
						}

						@Override
						public void onDismiss() {
						}
					});
				}
			} else if (paidDivePriceIn.equalsIgnoreCase("coins")) {
				// Coins path: the price is subtracted through updateGameCoins and the new balance
				// is passed to the UI; for example 500 coins and a price of 30 leave 470.
				if (UserManager.getInstance().isEnoughCoins(deepDiveAmount)) {
					UserManager.getInstance().updateGameCoins(-deepDiveAmount);
					
					long ammount = UserManager.getInstance().gameCoins;
					deepDiveManager.updateOnlyUI(paidDivePriceIn, ammount);
					//do not show popup again
					deepDiveManager.setShowPopup(false);
					deepDiveManager.setIsPaidRun(true);

					updateSonarStatus();
					logFlurryEventMonsterlessDive(Integer.toString(deepDiveAmount));
					sonarDialog.cancel();
				} else {
					// re-enable the popup buttons
					actionOnUI(true);
					TapFishUtil.showDeepDiveNoCurrencyDialog(false, new DialogNotificationAdapter(){
						@Override
						public void onOk() {
							// close the notification layer if any
							DialogManager.getInstance().hide();

							if (sonarDialog != null) {
								sonarDialog.cancel();
							}
							TankManager.getInstance().getCurrentTank().loadTank();
							TankManager.getInstance().getCurrentTank().createBubbleAnimation(true, true);

							((TFDeepDiveActivity)BaseActivity.getContext()).finish();
							if(TankManager.getInstance().getCurrentTank().getClamLayer() != null){
								TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
							}
						}

						@Override
						public void onDismiss() {
						}
					});
				}
			}
			// Runs after either currency branch, including when the player lacked funds.
			deepDiveManager.setDiveSpeed();
		}

		break;
		// Both the free super dive row and its go button lead to the same confirmation dialog.
		case R.id.freeSuperDiveLayout: case R.id.freeSuperDiveGoButton:
			showDialog();
			break;

		default: {
			break;
		}
		}
	}
	/**
	 * Shows the localized confirmation for the free super dive. OK marks the run as paid without
	 * charging anything, cancels the popup and sets the static free-super-dive flag on
	 * TFDeepDiveManager; cancel, close and dismiss instead reattach the click listeners so the
	 * popup can be used again.
	 */
	private void showDialog(){
		String message = GapiConfig.getInstance().languageResourcesHashMap.get("deepdive_free_superdive");

		DialogManager.getInstance().show(message, null, "Ok", "Cancel", true, true
				,new DialogNotificationListener(){

			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
				deepDiveManager.setShowPopup(false);
				deepDiveManager.setIsPaidRun(true);
				sonarDialog.cancel();
				deepDiveManager.setDiveSpeed();
				TFDeepDiveManager.setFreeSuperDiveSelected(true);
			}
			@Override
			public void onDismiss() {
				// deepDiveManager is null once the popup's own dismissal has run, hence the check
				// before the start time is set.
				addClickListener();
				if(deepDiveManager!=null)
					deepDiveManager.setTimeStartOfDive();
			}

			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
				addClickListener();
			}

			@Override
			public void onClose() {
				DialogManager.getInstance().hide();
				addClickListener();
				
			}});
		DialogManager.getInstance().showCloseBtn();
	}
	/**
	 * Setting an OnClickListener on an Android view also makes it clickable, so this undoes the
	 * actionOnUI(false) from onClick; it then calls onDestroy on the DialogManager.
	 */
	private void addClickListener(){
		if(freeDiveButton != null){
			freeDiveButton.setOnClickListener(this);
		}
		if(superDiveButton != null){
			superDiveButton.setOnClickListener(this);
		}
		if(freeSuperDiveLayout!=null){
			freeSuperDiveLayout.setOnClickListener(this);
		}
		if(freeDiveGoBtn!=null){
			freeDiveGoBtn.setOnClickListener(this);
		}
		DialogManager.getInstance().onDestroy();
	}

	/**
	 * Example: with 3 sonars, a dive sets the count to 2 on the event and on row 0 of the
	 * statistics table, creating that row with zeroed values if the table is empty, then saves the
	 * state through updateEventState and logs the battery use; with no sonar, the manager's sonar
	 * flag is just cleared.
	 */
	private void updateSonarStatus() {
		if(isSonarActive){
			//update tank sonar boolean
			deepDiveManager.setSonarActive(true);
			if(EventHandler.getInstance() != null){
				DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();
				if(deepDiveEvent != null){
					int noOfSonar = deepDiveEvent.getNoOfSonar();
					deepDiveEvent.setNoOfSonar(--noOfSonar);
					deepDiveEvent.setSonarActive(true);
					EventState eventState = EventHandler.getInstance().getCurrentEventState();
					if(eventState != null){
						EventStatistics eventStatistics = (EventStatistics)eventState.getStateTable("event_statistics");
						EventStatistics.EventStatisticsTuple eventStatisticsTuple = null;
						if(eventStatistics.isEmpty()){
							eventStatisticsTuple = new EventStatistics.EventStatisticsTuple(0, 0, false, false, 0, 0L,false);
							eventStatistics.add(eventStatisticsTuple);
						}
						else{
							eventStatisticsTuple = eventStatistics.get(0);
						}

						eventStatisticsTuple.setNoOfSonar(noOfSonar);
						EventHandler.getInstance().updateEventState(eventState);
					}

				}
			}

			logFlurryEventBatteryUsed();

		}
		else{
			deepDiveManager.setSonarActive(false);
		}

	}

	/**
	 * Returning true consumes the back, menu and search keys, so they neither close the popup nor
	 * reach the activity; any other key gets default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
	//Deepdive Festival & Monsterless reward loops Flurry Events Implementation
	private void logFlurryEventMonsterlessDive(String paidDivePriceAmount){

		// Logs the paid dive with the active event's virtual item id and name and the price as
		// text, skipping the log if any of them is null.
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null ){
			Event activeEvent = eventHandler.getActiveEvent();
			if(activeEvent != null){
				IStoreItemModel virtualModel = activeEvent.getEventVirtualItem();
				if(virtualModel != null){
					String eventID = virtualModel.getId();
					String eventName = virtualModel.getName();
					if(eventID != null && eventName != null && paidDivePriceAmount != null){
						FlurryHandler.logFlurryEventDiveFestivalMonsterlessDive(eventID, eventName, paidDivePriceAmount);
					}
				}
			}
		}
	}
	/**
	 * Same lookup as the paid dive log but without a price, recording that a sonar was used.
	 */
	private void logFlurryEventBatteryUsed(){

		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null ){
			Event activeEvent = eventHandler.getActiveEvent();
			if(activeEvent != null){
				IStoreItemModel virtualModel = activeEvent.getEventVirtualItem();
				if(virtualModel != null){
					String eventID = virtualModel.getId();
					String eventName = virtualModel.getName();
					if(eventID != null && eventName != null){
						FlurryHandler.logFlurryEventDiveFestivalBatteryUsed(eventID, eventName);
					}
				}
			}
		}
	}

}
