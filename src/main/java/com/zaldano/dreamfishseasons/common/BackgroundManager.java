package com.zaldano.dreamfishseasons.common;

import android.graphics.Color;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;

/**
 * 
 * This class has method to get background information for showing under feed tank.
 * 
 */
public class BackgroundManager {
	/**
	 * backgroundChanged is true if background is changed 
	 */
	public static boolean backgroundChanged = false;
	
	/**
	 * backgroundId is background Id of purchased item from offline Database 
	 */
	public static int backgroundId;
	/**
	 * StoreVirtualItem hold information about background item 
	 * and use to load Background on feed tank screen 
	 */
	private static StoreVirtualItem backgroundVirtualItem = null;
	
	
	/**
	 *  backgroundID is unique ID of Background in database
	 */
	private static int backgroundID = 0;
	
	
	/**
	 * 
	 * Set Background in user tank.
	 * @param isChanged is true if the background item is already purchased.
	 * @param tank
	 * @param isStore
	 * @param storeBg
	 */
	public boolean setBackground(boolean isChanged,boolean tank,boolean isStore,StoreVirtualItem storeBg){
		// The tank flag wins over isStore. The method returns true whatever the outcome.
		if(tank){
			changeBackground(storeBg,isChanged);
		}else if(isStore){
			addBackgroundToBackgroundDB(storeBg,isChanged);
			// The store item is shown again only when the current activity is not the folklore
			// activity.
			if(!TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){	
			// This uses the static backgroundId set through setBackgroundId;
			// addBackgroundToBackgroundDB does not change it.
			TapFishActivity.getActivity().getStoreManager().showItem(backgroundId, storeBg.getCategorVisibleId(), storeBg.getVirtualItemId(), true, isStore);
			}
		}else{
			addBackgroundToBackgroundDB(storeBg,isChanged);
		}
		return true;
	}
	
	/**
	 * 
	 * Changes the background to the given item, storing it in the database if it is new.
	 * @param vc
	 */
	public boolean changeBackground(StoreVirtualItem vc, boolean isAlreadyPurchased) {
		boolean changed = false;
		// The background is applied only when all "default" bitmaps exist. Otherwise the missing
		// files are downloaded and a red message is shown.
		if (vc!= null && TextureManager.getInstance().isAllBitmapsExists(vc , "default")) {
			setBackgroundVirtualItem(vc);
			backgroundID = TapFishDataHelper.getInstance().getBackgroundID(vc.getStoreVisibleId() , vc.getCategorVisibleId() , vc.getVirtualItemId());
			// A value of -1 means there is no record yet. An existing record counts as a change
			// without charging again.
			changed = (backgroundID != -1);
			
			if (backgroundID == -1) {
				// means new background . insert it into db
				BackgroundDB backgroundDB = new BackgroundDB();
				backgroundDB.storeID = vc.getStoreVisibleId();
				backgroundDB.categoryID = vc.getCategorVisibleId();
				backgroundDB.virtualItemID = vc.getVirtualItemId();
				backgroundID = TapFishDataHelper.getInstance().insertBackground(backgroundDB);
				changed = backgroundID != -1;
				// The price is deducted only for a newly inserted record that was not already
				// purchased. Above level 40, a positive bucks price also plays an xp_star
				// animation labelled with that amount.
				if (!isAlreadyPurchased) {
					StoreController.getInstance().itemPriceDeduction(vc);
					if (UserManager.getInstance().level > 40) {
						if (vc.getBucks() > 0) {
							TFRewardAnimationHandler tfRewardAnimationHandler = new TFRewardAnimationHandler();
							tfRewardAnimationHandler.awardAnimation("xp_star", ""+(int)vc.getBucks(), (GameUIManager.screenWidth/2.0f),(GameUIManager.screenHeight/2.0f),"_xp");
						}
					}
					UserManager.getInstance().updateUser();
				}
				TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
				// The quest info is "store-category-item", for example store 2, category 5, item
				// 17 gives "2-5-17".
				String infoStr = vc.getStoreVisibleId()+"-"+vc.getCategorVisibleId()+"-"+vc.getVirtualItemId();
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
			} 
			// This flag is set for any item whose bitmaps exist, even when the insert returned -1.
			backgroundChanged = true;
		} else {
			if (vc!=null) {
				DownloadManager downlaodManager = new DownloadManager();
				downlaodManager.downloadMissingVirtualItems(vc);
				AnimationsManager manager =  new AnimationsManager();
				// The red message, size 20, rises 50 px from the screen centre.
				manager.showTextAnimation(GapiConfig.getInstance().getMsgById("image_not_found"), (int)GameUIManager.screenWidth/2, (int)GameUIManager.screenHeight/2, (int)GameUIManager.screenWidth/2, (int)GameUIManager.screenHeight/2 - 50, 20, Color.RED);
				//notify developers about content not found
				GapiLog.e("IMAGENF",new INFException("changeBackground: VirtualItem : "+vc.getName()+" Path: "+vc.getPath()));
			}else {
				//notify developers vc is null
				GapiLog.e("IMAGENF",new INFException("changeBackground: backgroundVirtualItem is null!"));
			}
		}
		return changed;
	}

	class INFException extends Exception {
		INFException(String msg) {
			super(msg);
		}
	}
	/**
	 * This follows the same purchase flow as changeBackground but skips the bitmap check and
	 * leaves backgroundID and the current item untouched. vc must not be null.
	 */
	public void addBackgroundToBackgroundDB(StoreVirtualItem vc, boolean isAlreadyPurchased) {
		int id = TapFishDataHelper.getInstance().getBackgroundID(vc.getStoreVisibleId() , vc.getCategorVisibleId() , vc.getVirtualItemId());
		
		if (id == -1) {
			// means new background . insert it into db
			BackgroundDB backgroundDB = new BackgroundDB();
			backgroundDB.storeID = vc.getStoreVisibleId();
			backgroundDB.categoryID = vc.getCategorVisibleId();
			backgroundDB.virtualItemID = vc.getVirtualItemId();
			TapFishDataHelper.getInstance().insertBackground(backgroundDB);
			if (!isAlreadyPurchased) {
				StoreController.getInstance().itemPriceDeduction(vc);
				if (UserManager.getInstance().level > 40) {
					if (vc.getBucks() > 0) {
						TFRewardAnimationHandler tfRewardAnimationHandler = new TFRewardAnimationHandler();
						tfRewardAnimationHandler.awardAnimation("xp_star", ""+(int)vc.getBucks(), (GameUIManager.screenWidth/2.0f),(GameUIManager.screenHeight/2.0f),"_xp");
					}
				}
				UserManager.getInstance().updateUser();
			}
			TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
			String infoStr = vc.getStoreVisibleId()+"-"+vc.getCategorVisibleId()+"-"+vc.getVirtualItemId();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeBuyVirtualItem,infoStr);
		}
	
	}
	/**
	 * 
	 * Applies the current background item to the current tank and saves the tank.
	 */
	public void changeNewBackground() {
		// This applies the ID and item stored by the last changeBackground. The old background is
		// removed before the new one is added, and then the tank is saved.
		Tank tank = TankManager.getInstance().getCurrentTank();
		tank.setBackgroundID(backgroundID);
		tank.backgroundVirtualItem = getBackgroundVirtualItem();
		tank.removeBackground();
		tank.addBackground();
		TapFishDataHelper.getInstance().updateTank(tank);
	}
	
	/**
	 * 
	 * Returns true if background is changed.
	 * 
	 * @return
	 */
	public boolean isBackgroundChanged() {
		return backgroundChanged;
	}

	/**
	 * 
	 * Set true when background is changed.
	 */
	public void setBackgroundChanged(boolean backgroundChanged) {
		// These fields are static, so assigning through this changes the value for all instances.
		this.backgroundChanged = backgroundChanged;
	}

	
	/**
	 * 
	 * Set background Id of purchased item from offline Database
	 * @param backgroundId
	 */
	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}
	/**
	 * 
	 * Get background Id of purchased item from offline Database
	 * @return returns backgroundId
	 * 
	 */
	public int getBackgroundId() {
		return backgroundId;
	}
	
	/**
	 * 
	 * Set StoreVirtualItem background item. 
	 * @param backgroundVirtualItem
	 */
	public  void setBackgroundVirtualItem(StoreVirtualItem backgroundVirtualItem) {
		this.backgroundVirtualItem = backgroundVirtualItem;
	}

	/**
	 * 
	 * Get StoreVirtualItem background item. 
	 * @return backgroundVirtualItem
	 */
	public static StoreVirtualItem getBackgroundVirtualItem() {
		return backgroundVirtualItem;
	}

}
