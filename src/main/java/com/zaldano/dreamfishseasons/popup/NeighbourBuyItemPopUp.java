/*
 * Runs the popup that lets the player buy an item (fish, plant or decoration) seen in a
 * neighbour's tank. Each show overload first loads the neighbour user record into the UserDB
 * field, marks a popup as open, blocks neighbour operations and fills the shared views, then shows
 * the dialog. A buy click checks premium, sold-out and funds, then opens a confirmation whose OK
 * places the item in the tank or in inventory, deducts currency, grants XP and logs analytics and
 * quest actions. Closing the dialog runs onDismiss, which saves UserDB, restores the item,
 * releases bitmaps and clears state. Views exist only after init, which only the no-argument
 * constructor and the non-promotion constructor call.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.PromotionFeature.ItemPromotionManager;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionHandler;
import com.zaldano.dreamfishseasons.PromotionFeature.PromotionStoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.plant.Plant;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @NeighbourBuyItemPopUp : This class display buy and Moved to inventory for neighbor
 *                          items/features.
 *                          All items/features for neighbors need to be deal with this class
 *                          for their selling.
 */
public class NeighbourBuyItemPopUp extends TapFishPopUp implements View.OnClickListener,DialogInterface.OnDismissListener{

	//Data members
	private View view = null;
	/**
	 * Created once in init and reused for every show; it is hidden, not dismissed, while a
	 * confirmation or message dialog is on screen.
	 */
	private Dialog neighbourBuyItemDialog = null;
	private StoreVirtualItem storeVirtualItem;
	/**
	 * Only one of fish, plant and decoration is set by a show call; onClick and onDismiss test
	 * them in the order fish, plant, decoration, so a set fish takes precedence.
	 */
	private Fish fish = null;
	private Plant plant = null;
	private Decoration decoration = null;
	private Button neighbourBuyBtn = null, neighbourBuy_Closebtn = null;
	private TextView purchaseAmount = null,purchaseAmountText = null;
	private TextView sellingAmount = null,sellingAmountText = null;
	private TextView itemName = null;
	private TextView breedableText = null;
	private TextView fishGrowText = null;
	private TextView fishInfo = null;
	private ImageView neighbourItemImage = null, 
	                  purchasePriceImage = null,sellingPriceImage = null, fishInfoImage = null;
	/**
	 * Bitmaps come from getNonCachedBitmap, so each one is unregistered before it is replaced and
	 * all are unregistered in onDismiss.
	 */
	private Bitmap previewBitmap = null, lockBitmap = null, coinsBitmap = null, bucksBitmap = null;
	/**
	 * Neighbour user record read on each show; purchases change its coins, bucks and experience in
	 * memory, and it is written back in onDismiss, or also in hide for promotion purchases.
	 */
	private UserDB UserDB;
	
	//Alerts constant Messages
	private final String ItemNotBought = "Item Can't be bought right now.",
	                     NotEnoughBucks = "Not Enough bucks to buy this Item.",
	                     soldOut = "Sorry! This Item is sold out at Store.",
	                     NotEnoughCoins = "Not Enough coins to buy this Item.",
	                     itemNotMovedInventory = "Item Can't moved to inventory right now.",
	                     premiumItemMessage = "This is a premium item. You can't buy it at neighbor.",
	                     specialItemMessage = "This is a special item. You can't buy it at neighbor.";
	
	//Promotional item Members
	private boolean isPromotionItemPurchase = false;
	/**
	 * Promotion item id and state, kept only so priceDeductionAndXpAddition can report the sale to
	 * the item promotion manager.
	 */
	private String itemId;
	private int state;
	
	/**
	 * Constructor 
	 */
	public NeighbourBuyItemPopUp() {
		// Inflates the layout and builds the dialog; no show overload works before this has run.
		init();
	}
	
	/**
	 * @constructor for Showing Promotional Item of store
	 * @param isPromotion
	 * @param itemId - item Id of promotion item.
	 * @param state - current state of the promotion item
	 */
	public NeighbourBuyItemPopUp(boolean isPromotion,String itemId,int state) {
		// With isPromotion true, init is skipped and only itemId and state are stored, so this
		// instance has no views or dialog of its own.
		isPromotionItemPurchase = isPromotion;
		if(!isPromotion)init();
		else{
			this.itemId = itemId;
			this.state = state;
		}
	}
	
	/**
	 * Initializing By getting all views on it.
	 */
	private void init() {
		// Inflated with a null parent, so the layout becomes the root of the dialog content set
		// below.
		view = ((LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buy_neighbour_item, null);
		purchaseAmount = (TextView) view.findViewById(R.id.purchaseAmount);
		purchaseAmountText = (TextView) view.findViewById(R.id.textView1);
		sellingAmount = (TextView) view.findViewById(R.id.sellingAmount);
		sellingAmountText = (TextView) view.findViewById(R.id.textView2);
		itemName = (TextView) view.findViewById(R.id.neighbourItemName);
		breedableText = (TextView) view.findViewById(R.id.breedableText);
		fishGrowText = (TextView)view.findViewById(R.id.fishGrowText);
		fishInfo = (TextView)view.findViewById(R.id.fishInfo);
		neighbourItemImage = (ImageView) view.findViewById(R.id.neighbourItemImage);
		purchasePriceImage = (ImageView) view.findViewById(R.id.purchasePriceImage);
		sellingPriceImage = (ImageView) view.findViewById(R.id.sellingPriceImage);
		fishInfoImage = (ImageView) view.findViewById(R.id.fishInfoImage);
		neighbourBuyBtn = (Button)view.findViewById(R.id.neighbourBuyBtn);
		neighbourBuy_Closebtn = (Button)view.findViewById(R.id.neighbour_buy_item_closeBtn);
		// Every text view gets style 0 from GameUIManager; only the buy button gets the
		// pressed-state background.
		GameUIManager gManager = new GameUIManager();
		gManager.setTypeFace(purchaseAmount, 0);
		gManager.setTypeFace(purchaseAmountText, 0);
		gManager.setTypeFace(sellingAmount, 0);
		gManager.setTypeFace(sellingAmountText, 0);
		gManager.setTypeFace(itemName, 0);
		gManager.setTypeFace(breedableText, 0);
		gManager.setTypeFace(fishGrowText, 0);
		gManager.setTypeFace(fishInfo, 0);
		gManager.setStandardButton(neighbourBuyBtn, R.layout.button_pressed);
		// The Transparent style is applied at construction, and this popup is the dismiss
		// listener, so any way the dialog closes leads to onDismiss cleanup.
		neighbourBuyItemDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		neighbourBuyItemDialog.setContentView(view);
		neighbourBuyBtn.setOnClickListener(this);
		neighbourBuy_Closebtn.setOnClickListener(this);
		neighbourBuyItemDialog.setOnDismissListener(this);
	}
	
	
	/**
	 * This method Set Coins/Bucks And Selling Price on View
	 * @param vi - obj of StoreVirtualItem
	 */
	void setCoinOrBuckImages(StoreVirtualItem vi){
		//bucks or coins
		int buyCoins = (int)vi.getCoins(),buyBucks = (int)vi.getBucks();
		// A price of zero in both currencies is shown as 0 coins, the same display as a coin
		// price; coins are checked before bucks, so an item with both shows only its coin price.
		if (buyCoins == 0 && buyBucks == 0){
			//Wrong setting
			TextureManager.getInstance().unRegisterBitmap(coinsBitmap);
			coinsBitmap = TextureManager.getInstance().getNonCachedBitmap("coins");
			purchasePriceImage.setImageBitmap(coinsBitmap);
			purchaseAmount.setText(buyCoins + "");
		}else if (buyCoins > 0){
			// The old bitmap is unregistered before loading a new non-cached one, so repeated
			// shows do not keep stale icons registered.
			TextureManager.getInstance().unRegisterBitmap(coinsBitmap);
			coinsBitmap = TextureManager.getInstance().getNonCachedBitmap("coins");
			purchasePriceImage.setImageBitmap(coinsBitmap);
			purchaseAmount.setText(buyCoins + "");
		}else if (buyBucks > 0){
			TextureManager.getInstance().unRegisterBitmap(bucksBitmap);
			bucksBitmap = TextureManager.getInstance().getNonCachedBitmap("bucks");
			purchasePriceImage.setImageBitmap(bucksBitmap);
			purchaseAmount.setText(buyBucks + "");
		}
		//selling coins
		if(coinsBitmap == null || coinsBitmap.isRecycled())
			coinsBitmap = TextureManager.getInstance().getNonCachedBitmap("coins");
		// Selling price is always shown in coins; coinsBitmap is reused when already loaded and
		// not recycled, which covers a bucks-priced item where coinsBitmap may still be null.
		sellingPriceImage.setImageBitmap(coinsBitmap);
		sellingAmount.setText(vi.getSellingPrice() + "");
	}
	
	
	/**
	 * Shows Pop Up for neighbor fish
	 * @param fish - Fish obj for neighbor
	 */
	public void show(Fish fish) {
		// Forced before the new preview bitmap is loaded below.
		TapFishUtil.callSystemGCAndFinalization();
		//Loading UserDB
		UserDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
		PopUpManager.getInstance().isPopupOpened = true;
		// Neighbour operations stay blocked until onDismiss calls EnableNeighborOperations.
		SocialManager.getInstance().DisableNeighborOperations();
		// Buttons may still be non-clickable from the last buy click, so they are re-enabled for
		// this new show.
		enableAllButton();
		if(fish != null) {
			this.fish = fish;
			StoreVirtualItem virtualItem = fish.getVirtualItem();
			if(virtualItem != null){
				this.storeVirtualItem = virtualItem;
				//Scaling item
				fish.setPosition(fish.getCurrentX(), fish.getCurrentY());
				fish.setAnimation(null);
				fish.setSelectedBitmap();
				// setting name.
				itemName.setText(fish.getName());
				//setting Breedablity
				if(fish.isLimitedBreedable()){
					breedableText.setText("Limited BreedAble");
					breedableText.setVisibility(View.VISIBLE);
				}else if (fish.isBreedable()){
					breedableText.setText("BreedAble");
					breedableText.setVisibility(View.VISIBLE);
				}else
					breedableText.setVisibility(View.GONE);
				//Bucks or Coins
				setCoinOrBuckImages(virtualItem);
				//Grows in
				fishGrowText.setVisibility(View.VISIBLE);
				// Adulthood time is taken as minutes; for example 135 gives hourCount 2 and
				// minuteCount 15, producing "Grows in:  2 hrs 15 mins", while 60 gives " 1 hr" and
				// 0 leaves only "Grows in: ".
				int hourCount = virtualItem.getTimeAdulthood()/60,minuteCount = virtualItem.getTimeAdulthood()%60;
				String adultTime = "";
				if(hourCount> 0)
					adultTime += hourCount==1?" "+hourCount + " hr":" "+hourCount + " hrs";
				if(minuteCount>0)
					adultTime += minuteCount==1?" "+minuteCount + " min":" "+minuteCount + " mins";
				adultTime = "Grows in: "+adultTime;
				fishGrowText.setText(adultTime);
				//Setting Fish image
				neighbourItemImage.setVisibility(View.VISIBLE);
				TextureManager.getInstance().unRegisterBitmap(previewBitmap);
				previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1");
				neighbourItemImage.setImageBitmap(previewBitmap);
				// Run after the price is filled in, because it may hide the buy button and show
				// the level requirement instead.
				checkForLockedItem(virtualItem);
				neighbourBuyItemDialog.show();
				
			}
		}
	}
	
	
	/**
	 * Shows Pop Up for neighbor Decoration
	 * @param decoration - Decoration obj  for neighbor
	 */
	public void show(Decoration decoration) {
		TapFishUtil.callSystemGCAndFinalization();
		//Loading UserDB
		UserDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
		PopUpManager.getInstance().isPopupOpened = true;
		SocialManager.getInstance().DisableNeighborOperations();
		enableAllButton();
		if(decoration != null) {
			this.decoration = decoration;
			StoreVirtualItem virtualItem = decoration.getVirtualItem();
			if(virtualItem != null){
				// Selection is reverted in onDismiss through setSelected(false).
				decoration.setSelected(true);
				breedableText.setVisibility(View.GONE);
				itemName.setText(decoration.getName());
				breedableText.setVisibility(View.GONE);
				//Bucks or Coins
				setCoinOrBuckImages(virtualItem);
				//Grows in
				fishGrowText.setVisibility(View.GONE);
				//Setting Decoration image
				neighbourItemImage.setVisibility(View.VISIBLE);
				TextureManager.getInstance().unRegisterBitmap(previewBitmap);
				previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2");
				neighbourItemImage.setImageBitmap(previewBitmap);
				checkForLockedItem(virtualItem);
				neighbourBuyItemDialog.show();
				
			}
		}
	}
	
	
	
	/**
	 * Shows Pop Up for neighbor plant
	 * @param plant - Plant obj  for neighbor
	 */
    public void show(Plant plant) {
    	   // Same sequence as the fish and decoration overloads; the grow text stays hidden
    	   // because only fish show adulthood time.
    	   TapFishUtil.callSystemGCAndFinalization();
			//Loading UserDB
			UserDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
		 	PopUpManager.getInstance().isPopupOpened = true;
		 	SocialManager.getInstance().DisableNeighborOperations();
		 	enableAllButton();
			if(plant != null) {
				this.plant = plant;
				StoreVirtualItem virtualItem = plant.getVirtualItem();
				if(virtualItem != null){
					plant.setSelected(true);
					breedableText.setVisibility(View.GONE);
					itemName.setText(plant.getName());
					//Bucks or Coins
					setCoinOrBuckImages(virtualItem);
					//Grows in
					fishGrowText.setVisibility(View.GONE);
					//plant Image
					neighbourItemImage.setVisibility(View.VISIBLE);
					TextureManager.getInstance().unRegisterBitmap(previewBitmap);
					previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2");
					neighbourItemImage.setImageBitmap(previewBitmap);	
					checkForLockedItem(virtualItem);
					neighbourBuyItemDialog.show();
				}
			}	
	}
	
    
    /**
     * Disable all the buttons 
     */
    private void disableAllButton() {
    	// Null checks cover an instance built without init, where the buttons were never found.
    	if (neighbourBuyBtn != null)
    		neighbourBuyBtn.setClickable(false);
    	if (neighbourBuy_Closebtn != null) 
    		neighbourBuy_Closebtn.setClickable(false);
    }

    /**
     * Enable all buttons 
     */
    private void enableAllButton() {
    	if (neighbourBuyBtn != null)
    		neighbourBuyBtn.setClickable(true);
    	if (neighbourBuy_Closebtn != null) 
    		neighbourBuy_Closebtn.setClickable(true);
    }
	
	/**
	 * On click listener for all buttons on NeighbourBuyItemPopUp
	 */
	@Override
	public void onClick(View v) {
		// Buttons are disabled first so a second tap cannot start another purchase; they are
		// re-enabled by the onDismiss of the dialog this click opens.
		disableAllButton();
		// The cast holds because listeners are registered only on the two buttons from init.
		int id = ((Button) v).getId();
		StoreVirtualItem virtualItem;
		int margin;
		switch(id) {
		case R.id.neighbourBuyBtn:
				// Checks run in order: premium refusal, sold-out check, then currency choice and
				// balance check; only when all pass does a confirmation appear.
				if (fish != null) {
					virtualItem = fish.getVirtualItem();
					if (virtualItem.isPremium()) 
						showDefaultPopUp(premiumItemMessage);
					else{
						if(isItemSoldOut(virtualItem))
							showDefaultPopUp(soldOut);
						else{
							int amt = 0;
							// A coin price of 0 means the item is bought with bucks; for example
							// coins 0 and bucks 5 asks for 5 bucks, while coins 100 and bucks 5
							// asks for 100 coins.
							if(virtualItem.getCoins() == 0){
								amt = (int) virtualItem.getBucks();
								if(isEnoughBucks(amt))
									showConfirmationPopUpFish(amt, "bucks");
								else
									showDefaultPopUp(NotEnoughBucks);
							}
							else{
								amt = (int) virtualItem.getCoins();
								if(isEnoughCoins(amt))
									showConfirmationPopUpFish(amt, "coins");
								else
									showDefaultPopUp(NotEnoughCoins);
							}
				    	}
					}
				}else if (plant != null) {
					virtualItem = plant.getVirtualItem();
					if (virtualItem.isPremium()) 
						showDefaultPopUp(premiumItemMessage);
				    else{
				    	if(isItemSoldOut(virtualItem))
							showDefaultPopUp(soldOut);
				    	else{
				    		// margin starts as the bucks price and is replaced by the coin price
				    		// when the item has one.
				    		margin = (int) virtualItem.getBucks();
				    		if (virtualItem.getCoins() == 0){
				    			if(isEnoughBucks(margin))
									showConfirmationPopUpPlant(margin, "bucks");
								else
									showDefaultPopUp(NotEnoughBucks);
				    		}
				    		else{
				    			margin = (int) virtualItem.getCoins();
					    		if(isEnoughCoins(margin))
					    			showConfirmationPopUpPlant(margin, "coins");
					    		else
					    			showDefaultPopUp(NotEnoughCoins);
				    		}
				    	}
				   }
				} else if (decoration != null) {
					// Same branch layout as the fish and plant cases, ending in the decoration
					// confirmation.
					virtualItem = decoration.getVirtualItem();
					if (virtualItem.isPremium()) 
						showDefaultPopUp(premiumItemMessage);
				    else{
				    	if(isItemSoldOut(virtualItem))
							showDefaultPopUp(soldOut);
				    	else{
				    		margin = (int) virtualItem.getBucks();
				    		if (virtualItem.getCoins() == 0){
				    			if(isEnoughBucks(margin))
									showConfirmationPopUpDecoration(margin, "bucks");
								else
									showDefaultPopUp(NotEnoughBucks);
				    		}
				    		else{
				    			margin = (int) virtualItem.getCoins();
					    		if(isEnoughCoins(margin))
					    			showConfirmationPopUpDecoration(margin, "coins");
					    		else
					    			showDefaultPopUp(NotEnoughCoins);
				    		}
				    	}
				   }
				}
				    
		break;
		// Close only cancels the dialog; the resulting onDismiss does the full cleanup.
		case R.id.neighbour_buy_item_closeBtn:
			hide();
			PopUpManager.getInstance().isPopupOpened = false;
		break;
		}
	}
	
	
	/**
	 * Check for a particular string in the list of Strings
	 * @param list - arrayList of string
	 * @param Value - Value we need to check in that List
	 * @return - Boolean return 
	 */
	private boolean checkListForValue(ArrayList<String>list,String Value)
	{
		// Exact string comparison through compareTo; an empty list gives false.
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).compareTo(Value) == 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Counts the distinct values in the list
	 * @param list - arrayList of string , VALUES
	 * @return - distinct count
	 */
	private int checkListForDistinctValues(ArrayList<String>list)
	{
		// Keeps each value the first time it is seen, so ["3","5","3"] gives 2; each element is
		// looked up in the growing list, so cost grows with the square of the list size.
		ArrayList<String> tempList = new ArrayList<String>(); 
		for (int i = 0 ; i < list.size() ; i++){
			if(!checkListForValue(tempList, list.get(i))){
				tempList.add(list.get(i));
			}
		}
		return tempList.size();
	}
	
	
	/**
	 * @this method do price deduction and xps addition
	 * @param Currency - strings whether bucks or coins it is.
	 * @param amount - ammount to addec or deduct
	 * @param isfish - whether it is fish or not
	 */
	private void priceDeductionAndXpAddition(String Currency,int amount,boolean isfish)
	{
		// Reloaded here when no show overload has filled the field.
		if(UserDB == null)
			UserDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
		// Only the exact string "bucks" debits bucks; any other currency string debits coins.
		if (Currency.equals("bucks")){
			long userBucks = UserDB.getBucks();
			// No balance check here; it relies on isEnoughBucks or isEnoughCoins having passed in
			// onClick before the confirmation was offered.
			userBucks = userBucks - amount;
			UserDB.setBucks(userBucks);
			TFRewardAnimationHandler rewardAnimationHandler = new TFRewardAnimationHandler();
			// The animation text is the negated amount, so a 50-buck purchase shows "-50".
			rewardAnimationHandler.awardAnimation("reward_bucks_anim", "" + -amount, GameUIManager.screenWidth / 2.0F,
										GameUIManager.screenHeight / 2.0F, "bucks");
		}else{
			long userCoins = UserDB.getCoins();
			userCoins -= amount;
			UserDB.setCoins(userCoins);
			TFRewardAnimationHandler rewardAnimationHandler = new TFRewardAnimationHandler();
			rewardAnimationHandler.awardAnimation("reward_coin", "" + -amount, GameUIManager.screenWidth / 2.0F,
										GameUIManager.screenHeight / 2.0F, "coins");
		}

		// Fish add storeVirtualItem's fish buy XP in both currencies; this reads the field set in
		// show(Fish), not the fish passed to the insert.
		if(isfish)
		{
			if (Currency.equals("bucks")){
				long xp = UserDB.getExperience();
				long fishXp=storeVirtualItem.getFishBuyXPs();
				UserDB.setExperience(xp + fishXp);
				TFRewardAnimationHandler rewardAnimationHandler = new TFRewardAnimationHandler();
				rewardAnimationHandler.awardAnimation("xp_star", "" +fishXp, GameUIManager.screenWidth / 2.0F,
											GameUIManager.screenHeight / 2.0F, "_xp");
			}else{
				long xp = UserDB.getExperience();
				long fishXp=storeVirtualItem.getFishBuyXPs();
				UserDB.setExperience(xp + fishXp);
				TFRewardAnimationHandler rewardAnimationHandler = new TFRewardAnimationHandler();
				rewardAnimationHandler.awardAnimation("xp_star", "" + fishXp, GameUIManager.screenWidth / 2.0F,
											GameUIManager.screenHeight / 2.0F, "_xp");
			}
		}
		else if (Currency.equals("bucks") && UserDB.getLevel() > 40)
		{
			long xp = UserDB.getExperience();
			//while bucks buy other addition 1 *cost
			UserDB.setExperience(amount + xp);
			TFRewardAnimationHandler rewardAnimationHandler = new TFRewardAnimationHandler();
			rewardAnimationHandler.awardAnimation("xp_star", "" + amount, GameUIManager.screenWidth / 2.0F,
										GameUIManager.screenHeight / 2.0F, "_xp");
		}
		
		// For a promotion purchase the sale is reported with the stored itemId and state; any null
		// handler or manager skips the report.
		if(isPromotionItemPurchase){
			PromotionHandler promotionHandler = TapFishActivity.getActivity().getPromotionHandler();
			if(promotionHandler != null){
				ItemPromotionManager itemPromotionManager = promotionHandler.getItemPromotionManager();
				if(itemPromotionManager != null)
					itemPromotionManager.saleItemPurchased(itemId, state);
			}
		}
	}
	
	
	/**
	 * Display confirmation Pop Up if Fish is selected for purchase
	 * @param int amount : amount to deduct
	 * @param string currency : Type of currency
	 */
	public void showConfirmationPopUpFish(final int amount,final String Currency) {
		// The purchase dialog is hidden rather than dismissed, so its onDismiss cleanup does not
		// run until hide cancels it after OK or Cancel.
		hideNeighbourBuyItemDialog();
		DialogManager dialogManager = DialogManager.getInstance();
    	dialogManager.show("Do you really want to purchase " + fish.getVirtualItem().getName() + " for  " + amount + " " + Currency + "?", "", "Ok", "Cancel",true,true, new DialogNotificationListener() {
			@Override
			public void onOk() {
				// The neighbour user is reloaded to get the selected tank id, and the list holds
				// the virtual item ids of the fish in that tank.
				ArrayList<String> allFishList = TapFishDataHelper.getInstance().getVirtualIdListFromTankFromNeigbour(TapFishDataHelper.getInstance().loadUserFromNeighbor().getSelectedTankID(),"Fish");
				// A null list or a tank at MAXIMUM_FISH_COUNT sends the fish to inventory in the
				// final else branch.
				if(allFishList !=null && allFishList.size() < FishGameConstants.MAXIMUM_FISH_COUNT)
				{
					// A species already in the tank does not add a distinct type, so it goes into
					// the tank without the distinct check.
					if(checkListForValue(allFishList, fish.getVirtualItemId()+""))
					{
						// Currency is deducted and XP granted only after the insert reports
						// success; a failed insert only shows a message.
						if(TapFishDataHelper.getInstance().insertFishFromNeighbor(fish)){
							priceDeductionAndXpAddition(Currency,amount,true);
							// The class name must match exactly, so only PromotionStoreVirtualItem
							// itself, not a subclass, is logged as a promotion.
							if(fish.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
								FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", fish.getVirtualItem().getId(), fish.getVirtualItem().getName(), amount + "");
							logQuestInfo(fish.getVirtualItem());
						}else
						     showDefaultPopUp(ItemNotBought);

					}else
					{
						// A new species fits the tank only while the count of distinct ids is
						// below MAXIMUM_DISTINCT_FISH; otherwise the bought fish is placed in
						// inventory.
						if(checkListForDistinctValues(allFishList) < FishGameConstants.MAXIMUM_DISTINCT_FISH)
						{
							if(TapFishDataHelper.getInstance().insertFishFromNeighbor(fish)){
							    priceDeductionAndXpAddition(Currency,amount,true);
							    if(fish.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
							    	FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", fish.getVirtualItem().getId(), fish.getVirtualItem().getName(), amount + "");
							    logQuestInfo(fish.getVirtualItem());
							}else
								 showDefaultPopUp(ItemNotBought);
						}else
						{
							if(TapFishDataHelper.getInstance().insertInventoryFishFromNeighbor(fish))
							{
								priceDeductionAndXpAddition(Currency,amount,true);
								// This message dialog hides the purchase dialog again; its own OK
								// then restarts the fish animation.
								showDefaultPopUp("Max Number of Distinct fish has been reached now moving fish to inventory.");								
								if(fish.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
								    FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", fish.getVirtualItem().getId(), fish.getVirtualItem().getName(), amount + "");
								logQuestInfo(fish.getVirtualItem());
							}else
							     showDefaultPopUp("Item Can't moved to inventory right now.");
						}
					}
				}else
				{
					if(TapFishDataHelper.getInstance().insertInventoryFishFromNeighbor(fish))
					{
						priceDeductionAndXpAddition(Currency,amount,true);
						showDefaultPopUp("Tank was full so fish was moved to Inventory.");
						if(fish.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
						   FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", fish.getVirtualItem().getId(), fish.getVirtualItem().getName(), amount + "");
						logQuestInfo(fish.getVirtualItem());
					}else
						  showDefaultPopUp("Item Can't moved to inventory right now.");
				}
				// Runs after every branch, closing the confirmation and cancelling the purchase
				// dialog, which triggers onDismiss and saves UserDB.
				DialogManager.getInstance().hide();
				NeighbourBuyItemPopUp.this.hide();
			}

			@Override
			public void onDismiss() {
				// Runs whenever the confirmation closes, undoing the disableAllButton from
				// onClick.
				enableAllButton();
				
			}

			@Override
			public void onClose() {
				
			}

			@Override
			public void onCancel() {
				// Cancelling also cancels the purchase dialog, so nothing is bought but the
				// onDismiss cleanup still runs.
				DialogManager.getInstance().hide();
				NeighbourBuyItemPopUp.this.hide();
			}
		});
	    
	}
	
	
	/**
	 * This will hide the purchase pop up dialog
	 */
	private void hideNeighbourBuyItemDialog() {
		// Null check covers a promotion instance, which never created the dialog.
		if(neighbourBuyItemDialog != null)
			neighbourBuyItemDialog.hide();
	}
	
	
	
	/**
	 * Display confirmation Pop Up if Plant is selected for purchase
	 * @param int amount : amount to deduct
	 * @param string currency : Type of currency
	 */
	public void showConfirmationPopUpPlant(final int amount,final String Currency) {
		
		hideNeighbourBuyItemDialog();
    	// The plant confirmation uses Yes and No labels, unlike the fish confirmation's Ok and
    	// Cancel.
    	DialogManager.getInstance().show("Do you really want to purchase " + plant.getVirtualItem().getName() + " for  " + amount + " " + Currency + "?", "", "Yes", "No",true,true, new DialogNotificationListener() {
			@Override
			public void onOk() {
				ArrayList<String> allPlantList = TapFishDataHelper.getInstance().getVirtualIdListFromTankFromNeigbour(TapFishDataHelper.getInstance().loadUserFromNeighbor().getSelectedTankID(),"Plant");
				// A null plant list skips the purchase entirely, with no message, and the dialogs
				// are still closed below.
				if(allPlantList !=null)
				{
					if(checkListForValue(allPlantList, plant.getVirtualItemId()+""))
					{
						if(TapFishDataHelper.getInstance().insertPlantFromNeighbor(plant)){
							priceDeductionAndXpAddition(Currency,amount,false);
							if(plant.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
								FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", plant.getVirtualItem().getId(), plant.getVirtualItem().getName(), amount + "");
							logQuestInfo(plant.getVirtualItem());
						}else
							showDefaultPopUp(ItemNotBought);
					}else
					{
						// A new plant type is allowed only while the distinct plant ids are fewer
						// than MAXIMUM_DISTINCT_PLANT; otherwise it goes to inventory.
						if(checkListForDistinctValues(allPlantList) < FishGameConstants.MAXIMUM_DISTINCT_PLANT)
						{
							if(TapFishDataHelper.getInstance().insertPlantFromNeighbor(plant)){
								priceDeductionAndXpAddition(Currency,amount,false);
								if(plant.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
									FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", plant.getVirtualItem().getId(), plant.getVirtualItem().getName(), amount + "");
								logQuestInfo(plant.getVirtualItem());
							}else
							    showDefaultPopUp(ItemNotBought);
						}else
						{
							if(TapFishDataHelper.getInstance().insertInventoryPlantFromNeighbor(plant))
							{
								priceDeductionAndXpAddition(Currency,amount,false);
								showDefaultPopUp("Max Number of Distinct plant has been reached now moving Plant to inventory.");
								if(plant.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
									FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", plant.getVirtualItem().getId(), plant.getVirtualItem().getName(), amount + "");
								logQuestInfo(plant.getVirtualItem());
							}else
								showDefaultPopUp(itemNotMovedInventory);
						}
					}
				}
				DialogManager.getInstance().hide();
				// Cancelling the purchase dialog here fires onDismiss, which writes UserDB back.
				NeighbourBuyItemPopUp.this.hide();
			}

			@Override
			public void onDismiss() {
				enableAllButton();
				
			}

			@Override
			public void onClose() {
				
			}

			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
				NeighbourBuyItemPopUp.this.hide();
			}
			
		});
	}
	
	
	/**
	 * Display confirmation Pop Up if Decoration is selected for purchase
	 * @param int amount : amount to deduct
	 * @param string currency : Type of currency
	 */
	public void showConfirmationPopUpDecoration(final int amount,final String Currency) {
		hideNeighbourBuyItemDialog();
		DialogManager.getInstance().show("Do you really want to purchase " + decoration.getVirtualItem().getName() + " for  " + amount + " " + Currency + "?", "", "Yes", "No",true,true, new DialogNotificationListener() {
			@Override
			public void onOk() {
				// A null user record leaves the list null, so the purchase is skipped without a
				// message.
				UserDB userDB = TapFishDataHelper.getInstance().loadUserFromNeighbor();
				ArrayList<String> allDecorationList = null; 
				if(userDB != null)
					allDecorationList = TapFishDataHelper.getInstance().getVirtualIdListFromTankFromNeigbour(userDB.getSelectedTankID(),"Decoration");
				if(allDecorationList !=null)
				{
					if(checkListForValue(allDecorationList, decoration.getVirtualItemId()+""))
					{
						if(TapFishDataHelper.getInstance().insertDecorationFromNeighbor(decoration)){
						    priceDeductionAndXpAddition(Currency,amount,false);
						    if(decoration.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
						    	FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", decoration.getVirtualItem().getId(), decoration.getVirtualItem().getName(), amount + "");
						    logQuestInfo(decoration.getVirtualItem());
						}else
							showDefaultPopUp(ItemNotBought);
					}
					else
					{
						// Same placement rule as plants, bounded by MAXIMUM_DISTINCT_DECORATION.
						if(checkListForDistinctValues(allDecorationList) < FishGameConstants.MAXIMUM_DISTINCT_DECORATION)
						{
							if(TapFishDataHelper.getInstance().insertDecorationFromNeighbor(decoration)){
								priceDeductionAndXpAddition(Currency,amount,false);
								if(decoration.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
									FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", decoration.getVirtualItem().getId(), decoration.getVirtualItem().getName(), amount + "");
								logQuestInfo(decoration.getVirtualItem());
							}else
							    showDefaultPopUp(ItemNotBought);
						}else
						{
							if(TapFishDataHelper.getInstance().insertInventoryDecorationFromNeighbor(decoration))
							{
								priceDeductionAndXpAddition(Currency,amount,false);
								showDefaultPopUp("Max Number of Distinct decoration has been reached now moving Decoration to inventory.");
								if(decoration.getVirtualItem().getClass().getName().equals(PromotionStoreVirtualItem.class.getName()))
									FlurryHandler.logFlurryEventItemPromotion("CH_PROMO", decoration.getVirtualItem().getId(), decoration.getVirtualItem().getName(), amount + "");
								logQuestInfo(decoration.getVirtualItem());
							}else
								showDefaultPopUp(itemNotMovedInventory);
						}
					}
				}
				DialogManager.getInstance().hide();
				// Closing here leads to onDismiss, which clears selection and saves the updated
				// currency.
				NeighbourBuyItemPopUp.this.hide();
			}

			@Override
			public void onDismiss() {
				enableAllButton();
				
			}

			@Override
			public void onClose() {
				
			}

			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
				NeighbourBuyItemPopUp.this.hide();
			}
		});
	}


	/**
	 * No-op; this popup is opened only through the item-specific overloads.
	 */
	@Override
	public void show() {}

	
	
	/**
	 * This method called whenever we click on buy a special fish pop up 
	 * @param fish
	 * @param isBubbleFishDialog
	 */
	public void show(Fish fish,boolean isBubbleFishDialog) {
		// The fish is stored only for the bubble case, so OK on the message below restarts that
		// fish's animation.
		if(isBubbleFishDialog)
			this.fish = fish;
		showDefaultPopUp(specialItemMessage);
	}

	/**
	 * This show default message for almost every neighbor buy scenarios
	 * @param message
	 */
	private void showDefaultPopUp(String message) {
		hideNeighbourBuyItemDialog();
    	// Single Ok button; an empty second label and the false flag differ from the two-button
    	// confirmations.
    	DialogManager.getInstance().show(message , "", "Ok","",true,false, new DialogNotificationListener() {
			@Override
			public void onOk() {
				//show default animation
				if(fish != null)
				{
					// A DEAD fish keeps its current bitmap and gets no animation.
					if(fish.fishState != FishGameConstants.DEAD)
					{
						fish.setNormalBitmap();
						fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
					}
				}
				DialogManager.getInstance().hide();
				NeighbourBuyItemPopUp.this.hide();
			}

			@Override
			public void onDismiss() {
				enableAllButton();
				// The popup is dropped from PopUpManager's map whenever a message closes, as
				// onDismiss also does.
				PopUpManager.getInstance().removeFromMap(NeighbourBuyItemPopUp.class);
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
	 * This is use to check If Item Is SoldOut or not
	 * @param virtualItem
	 * @return
	 */
	private boolean isItemSoldOut(StoreVirtualItem virtualItem)
	{
		// Only items whose limit type is "time" (any case) can be sold out; every other item
		// returns false.
		boolean isSoldOut = false;
		long saleEndTime = 0;
		String LimitType = virtualItem.getLimitType();
		if(LimitType !=null && LimitType.equalsIgnoreCase("time"))
		{
			// The start time must match this pattern; a parse failure is logged and leaves
			// saleEndTime at 0, so the end becomes just the hour limit counted from zero.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    try{
		    	Date enableTime = sdf.parse(virtualItem.getLimitStartTime());
			    // Converted from milliseconds to seconds so hours can be added as 3600-second
			    // units.
			    saleEndTime = enableTime.getTime()/1000;
		    }catch (Exception e) {
		    	GapiLog.e("isItemSoldOut(NeighbourBuyItemPopup)", e);
				GapiLog.e(getClass().getName(), e);
			}
		    Long limitNoOfHours = Long.parseLong(virtualItem.getLimitNoOfHours());
		    // The end is start plus hours times 3600; for example a 24-hour limit ends 86400
		    // seconds after the start, and the item counts as sold out once that is before
		    // GameTimeUtil's current time.
		    saleEndTime = saleEndTime + limitNoOfHours * 60*60;
		    if(saleEndTime < GameTimeUtil.getInstance().getCurrentTime())
		    	isSoldOut = true;
		}
		return isSoldOut;
	}

	/**
	 * Check For Locked Item and set lock icon on that same
	 * @param virtualItem
	 */
	private void checkForLockedItem(StoreVirtualItem virtualItem)
	{
		UserDB user = TapFishDataHelper.getInstance().loadUserFromNeighbor();
		// Locked when the item level exceeds the neighbour user's level; the buy button is hidden
		// and "Level Req: N" is shown. A null user falls to the unlocked branch.
		if(user != null && virtualItem.getLevel() > user.getLevel() ) {
			fishInfoImage.setVisibility(View.VISIBLE);
			TextureManager.getInstance().unRegisterBitmap(lockBitmap);
			lockBitmap = TextureManager.getInstance().getNonCachedBitmap("lock");
			fishInfoImage.setImageBitmap(lockBitmap);
			neighbourBuyBtn.setVisibility(View.GONE);
			fishInfo.setVisibility(View.VISIBLE);
			fishInfo.setText("Level Req: " + virtualItem.getLevel());
		}else{
			fishInfoImage.setVisibility(View.GONE);
			fishInfo.setVisibility(View.GONE);
			// The unlocked branch restores views a previous locked item may have hidden, because
			// the views are reused across shows.
			neighbourBuyBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Whenever this dialog dismiss reset its all data members
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Fires for every dismissal, including cancel from hide and the close button, so it is the
		// single place where shared popup state is reset.
		PopUpManager.getInstance().isPopupOpened = false;
		SocialManager.getInstance().EnableNeighborOperations();
		//Saving neighbor user Deatils
		TapFishDataHelper.getInstance().updateUserFromNeigbour(UserDB);
		if(fish != null)
		{
			// A fish with fishState DEAD is left as it is. Any other state gets its normal bitmap and
			// a new random animation.
			if(fish.fishState != FishGameConstants.DEAD)
			{
				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}
		}
		else if (decoration != null)
			decoration.setSelected(false);
		else if (plant != null)
			plant.setSelected(false);
		
		// Images are detached from the views before their bitmaps are unregistered, so no view
		// keeps showing a released bitmap.
		fishInfoImage.setImageBitmap(null);
		sellingPriceImage.setImageBitmap(null);
		neighbourItemImage.setImageBitmap(null);
		purchasePriceImage.setImageBitmap(null);
		purchasePriceImage.setImageBitmap(null);
		
		TextureManager.getInstance().unRegisterBitmap(previewBitmap);
		TextureManager.getInstance().unRegisterBitmap(lockBitmap);
		TextureManager.getInstance().unRegisterBitmap(coinsBitmap);
		TextureManager.getInstance().unRegisterBitmap(bucksBitmap);
		
		// Fields are nulled so the next show reloads fresh bitmaps and a later onClick finds no
		// stale item.
		previewBitmap = lockBitmap = coinsBitmap = bucksBitmap = null;
		fish = null;
		plant = null;
		decoration = null;
		// Removes this popup class from PopUpManager's map after every dismissal.
		PopUpManager.getInstance().removeFromMap(getClass());
	}
	
	/**
	 * Logs the buy action of the item for quests
	 * @param item - bought item
	 */
	private void logQuestInfo(StoreVirtualItem item)
	{
		try
		{
			if (item != null)
			{
				// The action info joins three ids with dashes, for example "2-7-115" for store 2,
				// category 7 and item 115.
				String info =item.getStoreVisibleId()+"-"+item.getCategorVisibleId()+"-"+item.getVirtualItemId();
				TFQuestHandler.getInstance().logQuestActionOfTypeFromNeighbor(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,info);
			}
		}catch (Exception e) {
			// Any failure while logging the quest action is caught and logged, so it cannot undo a
			// purchase that has already been applied.
			GapiLog.e("logQuestInfo(NeighbourBuyItemPopUp)", e);
		}
	}

	/**
	 * Check whether user has enough bucks or not
	 * @param bucks to check
	 * @return
	 */
	private boolean isEnoughBucks(int bucks)
	{
		// A null UserDB returns false, so the buy is refused with the not-enough message rather
		// than failing.
		return (UserDB!=null && UserDB.getBucks() >= bucks);
	}

	
	/**
	 * Check whether user has enough coins or not
	 * @param coins to check
	 * @return
	 */
	private boolean isEnoughCoins(int coins)
	{
		return (UserDB!=null && UserDB.getCoins() >= coins);
	}

	/**
	 * This will hide the purchase pop up dialog
	 */
	@Override
	public void hide() {
		// Promotion purchases save UserDB here as well, since a promotion instance has no dialog
		// whose dismissal would save it.
		if(isPromotionItemPurchase)
			TapFishDataHelper.getInstance().updateUserFromNeigbour(UserDB);
		if(neighbourBuyItemDialog != null)
			neighbourBuyItemDialog.cancel();
	}

	/**
	 *	NOT IMPLEMENTED
	 */
	public static void onDestroy() {
		
	}
	
	/**
	 * Getter method
	 * @return
	 */
	public Fish getFish() {
		return fish;
	}

	/**
	 * Setter of fish
	 * @param fish
	 */
	public void setFish(Fish fish) {
		// Setting a fish makes it take precedence over any plant or decoration in onClick and
		// onDismiss.
		this.fish = fish;
	}

	/**
	 * Getter for Plant
	 * @return
	 */
	public Plant getPlant() {
		return plant;
	}

	/**
	 * Setter for plant
	 * @param plant
	 */
	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/**
	 * getter for Decoration
	 * @return
	 */
	public Decoration getDecoration() {
		return decoration;
	}
	
	/**
	 * setter for Decoration
	 * @param decoration
	 */
	public void setDecoration(Decoration decoration) {
		this.decoration = decoration;
	}


}
