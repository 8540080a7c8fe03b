/*
 * Buffers the tutorial's fish purchases, fish sales and stat changes against a snapshot of the
 * player taken from UserManager when the log is built, then writes them out together in saveState.
 * The update methods change only the in-memory snapshot. Nothing reaches the database until
 * saveState runs.
 */
package com.zaldano.dreamfishseasons.tutorial;

import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class TutorialTransactionLog {

	UserDB userDB ;
	ArrayList<Fish> fishesBought ;
	ArrayList<Fish> fishesSold ;
	public TutorialTransactionLog(){
		
		fishesBought = new ArrayList<Fish>();
		fishesSold = new ArrayList<Fish>();
		initializeUserDB();
	}
	
	/**
	 * Copies the current UserManager values into a fresh UserDB, stamping the current game time as
	 * the last visit and always selecting tank 0; later changes made through UserManager are not
	 * seen by this snapshot.
	 */
	private void initializeUserDB(){
		userDB = new UserDB();
        userDB.setPrimaryKey(UserManager.getInstance().userId);
        userDB.setCoins(UserManager.getInstance().gameCoins);
        userDB.setBucks(UserManager.getInstance().gameBucks);
        userDB.setExperience(UserManager.getInstance().gameXps);
        userDB.setSelectedTankID(0);
        userDB.setLevel(UserManager.getInstance().level);
        userDB.setPurchaseCoins(UserManager.getInstance().userPurchasedCoins);
        userDB.setPurchaseBucks(UserManager.getInstance().userPurchasedBucks);
        userDB.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
        userDB.setOfferBucks(UserManager.getInstance().userCompletedOffersBucks);
        userDB.setOfferCoins(UserManager.getInstance().userCompletedOffersCoins);
        userDB.setDeductedCoins(UserManager.getInstance().userDeductedCoins);
        userDB.setDeductedBucks(UserManager.getInstance().userDeductedBucks);
        userDB.setChowkidar(UserManager.getInstance().hash);
        
	}
	
	public void addInFishesBought(Fish fish){
		fishesBought.add(fish);
	}
	
	public void addInFishesSold(Fish fish){
		fishesSold.add(fish);
	}
	
	/**
	 * Adds to the snapshot value, so a negative argument subtracts; no lower bound is applied here
	 * or in updateBucks and updateCoins.
	 */
	public void updateXp(int xp){
		userDB.setExperience(userDB.getExperience() + xp);
	}
	
	public void updateBucks(int bucks){
		userDB.setBucks(userDB.getBucks() + bucks);
	}
	
	public void updateCoins(int coins){
		userDB.setCoins(userDB.getCoins() + coins);
	}
	
	public void incrementLevel(){
		userDB.setLevel(userDB.getLevel() + 1);
	}
	
	/**
	 * Sold fish are deleted before bought fish are inserted, and the user row is written after
	 * both.
	 */
	public void saveState(){
		TapFishDataHelper dataHelper = TapFishDataHelper.getInstance();
		for(int i =0 ;i<fishesSold.size();i++)
			dataHelper.deleteFish(fishesSold.get(i));
		
		for(int i =0 ;i<fishesBought.size();i++)
			dataHelper.insertFish(fishesBought.get(i));
		
		dataHelper.updateUser(userDB);
		
		// The level and XP posted here are read from UserManager, not from the snapshot, so
		// changes made only through updateXp or incrementLevel are not part of this post.
		TapFishUtil.postGameState(UserManager.getInstance().level, (int) UserManager.getInstance().gameXps, null);
	}
	
}
