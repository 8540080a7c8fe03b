/*
 * A modal dialog shown during a deep-dive run offers two choices. After a reward milestone, the
 * player can go home or dive deeper. When a monster appears, the player can flee for free and keep
 * one random item, or pay for a smoke screen and keep everything. The constructor inflates and
 * scales the layout once and routes both buttons to onClick. show reads retreat pricing from the
 * active DeepDiveEvent, fills in texts, bitmaps and sale views, then displays the dialog. onClick
 * reports the choice to TFDeepDiveManager, charges currency for a paid flee and cancels the
 * dialog, whose dismiss listener releases bitmaps and nulls every view field, so each instance
 * serves one showing.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.texture.TextureManager2;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.apsalar.ApSalarHandler;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;

public class TFDeepDiveOptionPopup implements View.OnClickListener, DialogInterface.OnKeyListener {
	
	/**
	 * Nulled by the dismiss listener, which is why cancelPopup and the no-currency callbacks check
	 * it before cancelling.
	 */
	public Dialog deepDiveDialog = null;
	private View view = null;
	private Bitmap currencyBitmap=null;
	private Bitmap speechBubbleBitmap=null;
	private Bitmap saleImageBitmap=null;
	private Button goHomeButton = null;
	private Button diveDeeperButton = null;
	private ImageView saleImage = null;
	private ImageView currencyImageView = null;
	private ImageView speechBubbleImageView = null;
	private TextView saleText = null;
	private TextView saleLine = null;
	private TextView superDivePrice = null;
	private TextView salePriceText = null;
	private TextView speechBubbleTextView = null;
	/**
	 * Full retreat price from the event; when a sale is on, onClick overwrites it with
	 * paidFleeSaleAmount before charging and logging.
	 */
	private int paidFleeAmount = 0;
	private String speechBubbleImageName = null;
	private TFDeepDiveManager deepDiveManager = null;
	private boolean paidFleePriceSaleOn = false;
	/**
	 * Texture name of the currency icon; it starts as bucks and is switched to coins only when the
	 * price currency is "coins", never back.
	 */
	private String priceImageType = "toppanel_fishbucks";
	/**
	 * Compared case-insensitively against "bucks" and "coins" in onClick; with a sale on, the sale
	 * currency replaces the regular one.
	 */
	private String paidFleePriceIn = "bucks";
	private int paidFleeSaleAmount = 0;
	/**
	 * Remembered from show so onClick knows whether the buttons mean free flee and paid flee, or
	 * go home and dive deeper.
	 */
	private boolean isMonsterAppearPopup = false;
	
	/**
	 * BaseActivity's context is cast to Activity here, so the popup must be built while that
	 * context is an Activity.
	 */
	public TFDeepDiveOptionPopup(TFDeepDiveManager deepDiveManager){
		this.deepDiveManager = deepDiveManager;
		deepDiveDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		LayoutInflater li = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(li != null){
			view = li.inflate(R.layout.deepdive_option_popup, (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.deep_dive_main));
			ViewFactory viewFactory = ViewFactory.getInstance();
			// Scales the inflated tree through ViewFactory before any child views are looked up
			// and configured.
			viewFactory.scaleView(view);
			goHomeButton = (Button)view.findViewById(R.id.buttonGoHomeOrFreeFlee);
			diveDeeperButton=(Button)view.findViewById(R.id.buttonDeepDiveOrPaidFlee);
			saleImage =(ImageView)view.findViewById(R.id.saleImage);
			superDivePrice = (TextView)view.findViewById(R.id.price);
			superDivePrice.setTextColor(Color.WHITE);
			currencyImageView=(ImageView)view.findViewById(R.id.currencyImage);
			speechBubbleImageView=(ImageView)view.findViewById(R.id.speechBubble);
			speechBubbleTextView=(TextView)view.findViewById(R.id.speechBubbleText);
			new GameUIManager().setTypeFace(speechBubbleTextView, 0);
			// The strike-out group holds the original price and its line; if the group is absent,
			// saleText and saleLine stay null.
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.amountWithStrikeOut);
			if(rl!=null){
				saleText = (TextView)rl.findViewById(R.id.text);
				saleLine = (TextView) rl.findViewById(R.id.line);
			}
			salePriceText = (TextView) view.findViewById(R.id.salePrice);
			salePriceText.setTextColor(Color.WHITE);
			speechBubbleImageView.setImageBitmap(null);
			TextureManager2.getInstance().unRegisterBitmap(speechBubbleBitmap);
			saleImage.setImageBitmap(null);
			TextureManager2.getInstance().unRegisterBitmap(saleImageBitmap);
			// Both buttons share this instance as listener; onClick tells them apart by view id.
			goHomeButton.setOnClickListener(this);
			diveDeeperButton.setOnClickListener(this);
		}
		deepDiveDialog.setContentView(view);
		deepDiveDialog.setOnKeyListener(this);
		// Cancel from any path ends in onDismissListener, which does the teardown.
		deepDiveDialog.setOnDismissListener(onDismissListener);
	}
	
	/**
	 * Re-enables the buttons first, because actionOnUI dereferences them before they are nulled.
	 * Then it unregisters the bubble and sale bitmaps from TextureManager2 and drops every view
	 * reference. The currency bitmap is only nulled, not unregistered.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			TapFishUtil.callSystemGCAndFinalization();
			actionOnUI(true);
			speechBubbleImageView.setImageBitmap(null);
			TextureManager2.getInstance().unRegisterBitmap(speechBubbleBitmap);
			saleImage.setImageBitmap(null);
			TextureManager2.getInstance().unRegisterBitmap(saleImageBitmap);
			speechBubbleImageView=null;
			saleImage = null;
			currencyImageView = null;
			saleText = null;
			saleLine=null;
			superDivePrice = null;
			salePriceText = null;
			speechBubbleTextView =null;
			deepDiveDialog=null;
			view = null;
			currencyBitmap=null;
			speechBubbleBitmap=null;
			saleImageBitmap=null;
			goHomeButton = null;
			diveDeeperButton = null;
		}
	};
	
	/**
	 * rewardCount picks the milestone speech text and matters only when isMonsterAppear is false.
	 * For example, with a retreat price of 50 bucks and a sale of 30 coins, the fields become
	 * amount 50, sale 30, currency "coins" and icon "toppanel_coins". The popup then shows 50
	 * struck out next to 30, and a paid flee charges 30 coins.
	 */
	public void show(boolean isMonsterAppear, int rewardCount){
		TapFishUtil.callSystemGCAndFinalization();
		if(isMonsterAppear){
			if(EventHandler.getInstance()!=null){
				// Casts the active event to DeepDiveEvent; with no active event the pricing fields
				// keep their previous or default values.
				DeepDiveEvent currentEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				if(currentEvent!=null){
					paidFleeAmount = currentEvent.getRetreatPrice();
					paidFleePriceIn = currentEvent.getRetreatPriceIn();
					paidFleePriceSaleOn = currentEvent.isRetreatPriceSaleOn();

					// With a sale on, the sale currency overrides the regular one, so both shown
					// prices use one icon.
					if(paidFleePriceSaleOn){
						paidFleeSaleAmount = currentEvent.getRetreatSalePrice();
						paidFleePriceIn = currentEvent.getRetreatSalePriceIn();
					}

					if(paidFleePriceIn.equalsIgnoreCase("coins")){
						priceImageType = "toppanel_coins";
					}
				}
			}
		}
		
		isMonsterAppearPopup = isMonsterAppear;
		if(isMonsterAppear){
			speechBubbleImageName = "monsterappearspeechbubble";
			goHomeButton.setText("Flee & keep 1\n random item!");
			goHomeButton.setTextSize(14);
			diveDeeperButton.setText("Buy a \nSmoke Screen \n& keep all items");
			diveDeeperButton.setTextSize(14);
			// In the monster popup only the bubble image is shown; its text view is hidden.
			speechBubbleTextView.setVisibility(View.GONE);
			// Bitmaps that are missing or already recycled are skipped and the image view is left
			// as it was.
			currencyBitmap=TextureManager2.getInstance().getBitmap(priceImageType);
			if(currencyImageView!=null && currencyBitmap!=null && !currencyBitmap.isRecycled()){
				currencyImageView.setImageBitmap((currencyBitmap));
			}
		}
		else{
			speechBubbleImageName = "submarinespeechbubble_2";
			goHomeButton.setText("Go Home");
			goHomeButton.setTextSize(15);
			diveDeeperButton.setText("Dive Deeper");
			diveDeeperButton.setTextSize(15);
			
			// Only counts 2, 4, 6 and 8 have texts; any other count leaves whatever text the view
			// already holds.
			if(rewardCount == 2)
				speechBubbleTextView.setText("Nice Job!\nAre you up for going deeper,\nor ready to go home and\nkeep what you've got?");
			
			else if(rewardCount == 4)
				speechBubbleTextView.setText("You're so brave!\nAre we going deeper now\nor heading home and keeping\neverything?");
			
			else if(rewardCount == 6)
				speechBubbleTextView.setText("Very impressive!\nWe can keep going deeper\nor bring it all home.");
			
			else if(rewardCount == 8)
				speechBubbleTextView.setText("We've almost hit bottom.\nAre you sure we want to go there?");
		}
		new GameUIManager().setTypeFace(goHomeButton);
		new GameUIManager().setTypeFace(diveDeeperButton);
		// The bubble image name was chosen by the branch above, so this one fetch serves both
		// popup kinds.
		speechBubbleBitmap = TextureManager2.getInstance().getBitmap(speechBubbleImageName);
		if(speechBubbleImageView!=null && speechBubbleBitmap!=null && !speechBubbleBitmap.isRecycled()){
			speechBubbleImageView.setImageBitmap((speechBubbleBitmap));
		}
		
		if(isMonsterAppear){
			if(paidFleePriceSaleOn){
				saleImageBitmap=TextureManager2.getInstance().getBitmap("deepdivesaleimage");
				if(saleImage!=null && saleImageBitmap!=null && !saleImageBitmap.isRecycled()){
					saleImage.setImageBitmap((saleImageBitmap));
				}
				saleImage.setVisibility(View.VISIBLE);
				// saleText shows the full price, and salePriceText shows the discounted one.
				saleText.setTextColor(Color.WHITE);
				saleText.setText(Integer.toString(paidFleeAmount));
				saleText.setVisibility(View.VISIBLE);
				saleLine.setText(Integer.toString(paidFleeAmount));
				saleLine.setVisibility(View.VISIBLE);
				// saleLine gets the same number as saleText, but its text colour has alpha 0, so
				// its digits are not drawn.
				saleLine.setTextColor(Color.argb(0, 200, 0, 0));
				salePriceText.setText(Integer.toString(paidFleeSaleAmount));
				salePriceText.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the regular price's space in the layout while
				// the sale prices show.
				superDivePrice.setVisibility(View.INVISIBLE);
			}
			else{
				saleImage.setVisibility(View.GONE);
				saleText.setVisibility(View.GONE);
				saleLine.setVisibility(View.GONE);
				salePriceText.setVisibility(View.GONE);
				superDivePrice.setVisibility(View.VISIBLE);
			}
		}
		else{
			saleImage.setVisibility(View.GONE);
			saleText.setVisibility(View.GONE);
			saleLine.setVisibility(View.GONE);
			salePriceText.setVisibility(View.GONE);
			superDivePrice.setVisibility(View.GONE);
			// The currency icon is hidden only for the milestone popup; the monster popup keeps
			// it.
			currencyImageView.setVisibility(View.GONE);
		}
		// Runs on both paths; in the milestone popup the view is GONE, and paidFleeAmount is still
		// 0 unless a monster popup read a price earlier.
		superDivePrice.setText(Integer.toString(paidFleeAmount));
		deepDiveDialog.show();        
	}

	/**
	 * Cancelling fires the dismiss listener, so after this call the instance's views are gone.
	 */
	public void cancelPopup(){
		if(deepDiveDialog != null)
			deepDiveDialog.cancel();
	}
	/**
	 * Disabled at the start of onClick so a second tap cannot repeat the action. It is re-enabled
	 * when a purchase lacks funds, and again on dismiss.
	 */
	private void actionOnUI(boolean enabled){
		goHomeButton.setClickable(enabled);
		diveDeeperButton.setClickable(enabled);
	}
	
	// Recycles the bitmaps of all reward views beyond the current reward count
	public void recycleAllHiddenRewardBitmaps(){
		// Children from index rewardCount onward are rewards not reached in this run. For example,
		// 10 children with rewardCount 4 recycles children 4 through 9. Each image is detached
		// before its bitmap is recycled so the view never draws a recycled bitmap, and the
		// drawables are cast to BitmapDrawable.
		LinearLayout rewardList = deepDiveManager.getRewardsList();
		int rewardCount = deepDiveManager.getRewardCount();
		for (int i =rewardCount;i<rewardList.getChildCount(); i++) {
			View rewardView = rewardList.getChildAt(i);
			ImageView rewardImg = (ImageView) rewardView.findViewById(R.id.rewardImage);
			ImageView rewardPointImg = (ImageView) rewardView.findViewById(R.id.rewardPointImageView);
			if(rewardImg != null){
				BitmapDrawable bitmapDrawable = (BitmapDrawable) rewardImg.getDrawable();
				if(bitmapDrawable != null){
					Bitmap rewardImgBitmap = bitmapDrawable.getBitmap();
					rewardImg.setImageBitmap(null);
					if(rewardImgBitmap!= null && !rewardImgBitmap.isRecycled()){
						rewardImgBitmap.recycle();
					}
				}
			}
			if(rewardPointImg != null){
				BitmapDrawable bitmapDrawable = (BitmapDrawable) rewardPointImg.getDrawable();
				if(bitmapDrawable != null){
					Bitmap rewardPointBitmap = bitmapDrawable.getBitmap();
					rewardPointImg.setImageBitmap(null);
					if(rewardPointBitmap!= null && !rewardPointBitmap.isRecycled()){
						rewardPointBitmap.recycle();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		EventHandler eventHandler = EventHandler.getInstance();
		DeepDiveEvent deepDiveEvent = null;
		// Only an event whose version is 4 is treated as a DeepDiveEvent; otherwise no going-home
		// flag is set on it.
		if(eventHandler != null && eventHandler.getEventVersion() == 4){
			deepDiveEvent = (DeepDiveEvent) eventHandler.getActiveEvent();
		}
		actionOnUI(false);
		int id = 0;
		// Views that are not Buttons give id 0 and fall to the default case, doing nothing but
		// disabling the buttons.
		if(v instanceof Button){
			Button button = (Button)v;
			id = button.getId();
		}
		switch (id) {
		// Both popup kinds end the run here: rewards stop being saved, and unreached reward
		// bitmaps are freed before the manager is told how the submarine leaves.
		case R.id.buttonGoHomeOrFreeFlee:
			if(deepDiveEvent != null){
				deepDiveEvent.setIsGoingHome(true);
			}
			if(deepDiveManager != null){
				deepDiveManager.setDontAddRewardsToDBAnyMore(true);
			}
			recycleAllHiddenRewardBitmaps();
			if(isMonsterAppearPopup){
				deepDiveManager.isSubmarineFleeFree(true);
				logFlurryEventFreeFleeOrOptOut(true);
			}
			else{
				deepDiveManager.setSubmarineGoingHome(true);
				logFlurryEventFreeFleeOrOptOut(false);
			}
			// ApSalar is stopped only when the current context is the deep-dive activity itself.
			if(BaseActivity.getContext() instanceof TFDeepDiveActivity){
				ApSalarHandler.stopApSalar(BaseActivity.getContext());
				GapiLog.i("FLURRY", "Stoping in deepDive due to flee go to home with activity "+BaseActivity.getContext());
			}
			deepDiveManager.setShowPopup(false);
			deepDiveDialog.cancel();
			break;
		case R.id.buttonDeepDiveOrPaidFlee:
			if(isMonsterAppearPopup){
				recycleAllHiddenRewardBitmaps();
				// Charging and logging use the sale price once a sale is on, because the amount
				// field is replaced here.
				if(paidFleePriceSaleOn)
					paidFleeAmount = paidFleeSaleAmount;
				if(paidFleePriceIn.equalsIgnoreCase("bucks")){
					// On success, the bucks are deducted and the user saved before the manager
					// refreshes the displayed balance and plays the smoke effect.
					if(UserManager.getInstance().isEnoughBucks(paidFleeAmount))
					{
						UserManager.getInstance().updateGameBucks(-(paidFleeAmount));
						UserManager.getInstance().updateUser();
						deepDiveManager.updateBucksOrCoins(paidFleePriceIn);
						if(deepDiveEvent != null){
							deepDiveEvent.setIsGoingHome(true);
						}
						deepDiveManager.showSmoke();
						if(deepDiveManager != null){
							deepDiveManager.setDontAddRewardsToDBAnyMore(true);
						}
						deepDiveManager.setSubmarineGoingHome(true);
						deepDiveManager.setShowPopup(false);
						logFlurryEventPaidFlee(Integer.toString(paidFleeAmount));
						deepDiveDialog.cancel();
					}
					else{
						// Buttons are re-enabled before the no-currency dialog appears. Its onOk
						// closes this popup, reloads the current tank, finishes the deep-dive
						// activity and re-enables clam touches.
						actionOnUI(true);

						// true selects the bucks variant of the no-currency dialog; the coins
						// branch passes false.
						TapFishUtil.showDeepDiveNoCurrencyDialog(true, new DialogNotificationAdapter() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								if(deepDiveDialog != null)
									deepDiveDialog.cancel();
								if(TankManager.getInstance().getCurrentTank() != null){
									TankManager.getInstance().getCurrentTank().loadTank();
									TankManager.getInstance().getCurrentTank().createBubbleAnimation(true, true);
								}
								((TFDeepDiveActivity)BaseActivity.getContext()).finish();
								if(TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClamLayer()!=null)
									TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
							}
							
							@Override
							public void onDismiss() {
							}
						});
					}
				}
				else if(paidFleePriceIn.equalsIgnoreCase("coins")){
					if(UserManager.getInstance().isEnoughCoins(paidFleeAmount))
					{
						UserManager.getInstance().updateGameCoins(-(paidFleeAmount));
						UserManager.getInstance().updateUser();
						deepDiveManager.updateBucksOrCoins(paidFleePriceIn);
						if(deepDiveEvent != null){
							deepDiveEvent.setIsGoingHome(true);
						}
						deepDiveManager.showSmoke();
						if(deepDiveManager != null){
							deepDiveManager.setDontAddRewardsToDBAnyMore(true);
						}
						
						deepDiveManager.setSubmarineGoingHome(true);
						deepDiveManager.setShowPopup(false);
						logFlurryEventPaidFlee(Integer.toString(paidFleeAmount));
						deepDiveDialog.cancel();
					}
					else{
						actionOnUI(true);

						TapFishUtil.showDeepDiveNoCurrencyDialog(false, new DialogNotificationAdapter() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
								if(deepDiveDialog != null)
									deepDiveDialog.cancel();
								if(TankManager.getInstance().getCurrentTank() != null){
									TankManager.getInstance().getCurrentTank().loadTank();
									TankManager.getInstance().getCurrentTank().createBubbleAnimation(true, true);
								}
								((TFDeepDiveActivity)BaseActivity.getContext()).finish();
								if(TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClamLayer()!=null)
								TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);
							}
							
							@Override
							public void onDismiss() {
							}
						});
					}
				}
			}
			else{
				// Dive Deeper only clears the popup flag and closes; reward saving and the
				// going-home flags are left unchanged.
				deepDiveManager.setShowPopup(false);
				deepDiveDialog.cancel();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_SEARCH)){
			return true;
		}
		return false;
	}
	
	/**
	 * Passes the virtual item's id and name in that order; if either is null, nothing is logged.
	 */
	private void logFlurryEventFreeFleeOrOptOut(boolean isFreeFlee){
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null){
			Event currentEvent = eventHandler.getActiveEvent();
			if(currentEvent != null){
				IStoreItemModel storeItemModel = currentEvent.getEventVirtualItem();
				if(storeItemModel != null){
					String eventName = storeItemModel.getId();
					String eventId = storeItemModel.getName();
					if(eventName != null && eventId != null){
						if(isFreeFlee){
							FlurryHandler.logFlurryEventDiveFestivalFreeFlee(eventName, eventId);
						}
						else{
							FlurryHandler.logFlurryEventDiveFestivalDiveOptOut(eventName, eventId);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The amount arrives as the decimal string of the price actually charged.
	 */
	private void logFlurryEventPaidFlee(String amount){
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null){
			Event currentEvent = eventHandler.getActiveEvent();
			if(currentEvent != null){
				IStoreItemModel storeItemModel = currentEvent.getEventVirtualItem();
				if(storeItemModel != null){
					String eventName = storeItemModel.getId();
					String eventId = storeItemModel.getName();
					if(eventName != null && eventId != null && amount != null){
						FlurryHandler.logFlurryEventDiveFestivalPaidFlee(eventName, eventId, amount);
					}
				}
			}
		}
	}
}
