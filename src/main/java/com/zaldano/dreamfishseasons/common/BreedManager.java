package com.zaldano.dreamfishseasons.common;

import android.widget.Button;

import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;

import java.util.ArrayList;

/**
 * 
 * BreedManager manage all methods of breeding lab
 * 
 */
public class BreedManager {

	/**
	 * true if a button has been clicked
	 */
	private  boolean isButtonClicked = false;
	/**
	 * mysteryLabStore must be set before upgradeBreedingTanks is called; breedingLabStore may be
	 * null.
	 */
	public StoreModel breedingLabStore = null;
	public StoreModel mysteryLabStore = null;
	private Button breedBtn = null;
	private Button cancelBtn = null;
	private  ArrayList<FishDB> breedAbleFishDBs = new ArrayList<FishDB>(25);
	private static BreedManager breedManager = null;
	
	/**
	 * Set Breed and cancel button on breeding lab screen
	 * @param breedBtn
	 * @param cancelBtn
	 */
	public void setLabBtns(Button breedBtn, Button cancelBtn) {
		this.breedBtn = breedBtn;
		this.cancelBtn = cancelBtn;
	}
	

	

	private BreedManager() {

	}

	/**
	 * The instance is created on first call. destroy() clears it, so the next call starts with
	 * default state.
	 */
	public static BreedManager getInstance() {
		if (breedManager == null) {
			breedManager = new BreedManager();
		}

		return breedManager;
	}

	public void upgradeBreedingTanks() {
		int numOfUpgradedTanks = 0;
		StoreCategoryModel cat = null;
		
		if (breedingLabStore != null && breedingLabStore.categoryList != null){
			// The upgraded-tank count is the item count of category "1". It is 0 when the store,
			// its categories or the items are absent.
			cat = breedingLabStore.categoryList.get("1");
		}

		if (cat != null && cat.items != null) {
			numOfUpgradedTanks = cat.items.size();
		}
		TapFishDataHelper.getInstance().runUpgradeBreedingLabScript(
				numOfUpgradedTanks);
		
		numOfUpgradedTanks = 0;
		cat = null;
		if (mysteryLabStore.categoryList != null){
			cat = mysteryLabStore.categoryList.get("1");
		}

		if (cat != null && cat.items != null) {
			numOfUpgradedTanks = cat.items.size();
		}
		TapFishDataHelper.getInstance().runUpgradeMysteryBreedingLabScript(
				numOfUpgradedTanks);
	}

	/**
	 * 
	 * @return FishDB list
	 */
	public ArrayList<FishDB> getBreedAbleFishDBs() {
		// This returns the live list, the same object as getRawBreedAbleFishDBs, so changes affect
		// the manager.
		return breedAbleFishDBs;
	}

	/**
	 * 
	 * @return FishDB list
	 */
	public ArrayList<FishDB> getRawBreedAbleFishDBs() {

		return breedAbleFishDBs;
	}

	public void setBreedAbleFishDBs(ArrayList<FishDB> breedAbleFishDBs) {
		// This stores the caller's list itself, not a copy.
		this.breedAbleFishDBs = breedAbleFishDBs;
	}

	/**
	 * 
	 * Set true if button is clicked
	 * @param isButtonClicked
	 */
	public void setButtonClicked(boolean isButtonClicked) {
		this.isButtonClicked = isButtonClicked;
	}

	/**
	 * 
	 * Check if a button is clicked or not
	 * @return {@link Boolean}
	 */
	public boolean isButtonClicked() {
		return isButtonClicked;
	}
	
	/**
	 * 
	 * @return {@link Button} breed button
	 */
	public Button getBreedBtn() {
		return breedBtn;
	}
	
	/**
	 * 
	 * @return {@link Button} cancel button
	 */
	public Button getCancelBtn() {
		return cancelBtn;
	}
	
	/**
	 *  Get the unlocked tank for breed
	 *  @return 
	 */
	public int getUnlockedTanks() {
		 return TapFishDataHelper.getInstance().getNumberOfBreedUnlockedTanks();
	}
	
	/**
	 *  Get the unlocked mystry tank for breed
	 *  @return 
	 */
	public int getUnlockedMysteryTanks() {
		return TapFishDataHelper.getInstance().getNumOfMystryBreedUnlockedTanks();
	}

	public static void destroy() {
		breedManager = null;
	}

}
