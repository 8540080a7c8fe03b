/*
 * Holds the player's account record: currency balances, purchase, offer and deduction counters,
 * experience, level and visit data, along with a stored string named chowkidar. That string is
 * JSON of the balance fields plus the device udid from GapiConfig, passed through
 * EncryptionUtil.encryptString. getChowkidar builds and caches it on demand, and every data setter
 * except setLastLoginRewardTime clears the cache. verifyDBTampering rebuilds the string from the
 * current fields and compares it with the stored one, while verifyHashTampering checks that the
 * stored one decrypts to JSON; isDbTampered and isHashTampered report the results.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDB {
	private int primaryKey;		
	private long coins;
	private long bucks;
	private long experience;
	private int selectedTankID;
	private int level;
	private long purchaseCoins;
	private long purchaseBucks;
	private long offerCoins;
	private long offerBucks;
	private long deductedCoins;
	private long deductedBucks;
	private long lastVisitedTime;	
	private String databaseVersion;
	private String happinessVisitFrequency;
	private int invitationAcceptCount;
	private long lastLoginRewardTime;
	private String userUdid;
	private String chowkidar;
	/**
	 * Set only by verifyDBTampering or setDbTampered, and false until one of them runs.
	 */
	private boolean isDbTampered=false;
	private boolean hashTampered=false;
	
	/**
	 * Exports the balances and counters, plus the caller's hash under the key "Hash". It leaves
	 * out primaryKey and udid, and returns null if a JSONException occurs.
	 */
	public String getJsonString(String hash)
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("Coins", coins);
			json.put("Bucks", bucks);
			json.put("Experience", experience);
			json.put("SelectedTankID", selectedTankID);
			json.put("Level", level);
			json.put("PurchaseCoins", purchaseCoins);
			json.put("PurchaseBucks", purchaseBucks);
			json.put("OfferCoins", offerCoins);
			json.put("OfferBucks", offerBucks);
			json.put("DeductedCoins", deductedCoins);
			json.put("DeductedBucks", deductedBucks);
			json.put("Hash", hash);
			json.put("InvitationAcceptCount", invitationAcceptCount);
			json.put("HappinessVisitFrequency",happinessVisitFrequency);
			
			return json.toString();
		} 
		catch (JSONException e) {
			GapiLog.e("getJasonString(UserDB)",e);
			GapiLog.e(getClass().getName(), e);
		}
		
		return null;
	}
	
	/**
	 * Builds the value lazily: it is recomputed only when the cache is null or empty, so after any
	 * setter clears it, the next call reflects the new fields.
	 */
	public String getChowkidar()
	{
		if(chowkidar==null||chowkidar.equals(""))
			chowkidar=calculateChowkidar();
		return chowkidar;
	}
	
	/**
	 * Returns the cached value unchanged when one is present. Otherwise it encrypts a fresh
	 * snapshot and caches it; on a JSONException the cache stays null and null is returned.
	 */
	public String calculateChowkidar()
	{
		
		if(chowkidar==null||chowkidar.equals(""))
		{
			JSONObject json=new JSONObject();
			try {
				json.put("primaryKey", this.primaryKey);
				json.put("coins", this.coins);
				json.put("bucks", this.bucks);
				json.put("experience", this.experience);
				json.put("level", this.level);
				json.put("purchaseCoins", this.purchaseCoins);
				json.put("purchaseBucks", this.purchaseBucks);
				json.put("offerCoins",this.offerCoins);
				json.put("offerBucks", this.offerBucks);
				json.put("deductedCoins",this.deductedCoins);
				json.put("deductedBucks", this.deductedBucks);
				json.put("happinessVisitFrequency", happinessVisitFrequency);
				json.put("invitationAcceptCount", invitationAcceptCount);
				// Because the device udid is part of the snapshot, the same balances give a
				// different value on a different device.
				json.put("udid", GapiConfig.getInstance().udid);
				String returnvalue=EncryptionUtil.encryptString(json.toString());
				chowkidar=returnvalue;
				return returnvalue;
			} catch (JSONException e) {
				GapiLog.e(getClass().getName(), e);
				chowkidar=null;
			}
		}
		return chowkidar;
	}
	
	/**
	 * Must be called after all field setters when loading, because each of them sets chowkidar to
	 * null and would erase the stored value.
	 */
	public void setChowkidar(String value)
	{
		chowkidar=value;
	}
	
	/**
	 * Always rebuilds the snapshot rather than using the cache, and its key names and values must
	 * match calculateChowkidar exactly, or every check reports tampering. If no stored value is
	 * present, the equals test fails and isDbTampered becomes true. On a JSONException, the flag
	 * keeps its previous value.
	 */
	public void verifyDBTampering()
	{
		try
		{
			JSONObject json=new JSONObject();
		
			json.put("primaryKey", this.primaryKey);
			json.put("coins", this.coins);
			json.put("bucks", this.bucks);
			json.put("experience", this.experience);
			json.put("level", this.level);
			json.put("purchaseCoins", this.purchaseCoins);
			json.put("purchaseBucks", this.purchaseBucks);
			json.put("offerCoins",this.offerCoins);
			json.put("offerBucks", this.offerBucks);
			json.put("deductedCoins",this.deductedCoins);
			json.put("deductedBucks", this.deductedBucks);
			json.put("happinessVisitFrequency", happinessVisitFrequency);
			json.put("invitationAcceptCount", invitationAcceptCount);
			json.put("udid", GapiConfig.getInstance().udid);
			String returnvalue=EncryptionUtil.encryptString(json.toString());
			isDbTampered =  !returnvalue.equals(chowkidar);
			
		} catch (JSONException e) {
			GapiLog.e("UserDB", e);
		}
	}
	public void verifyHashTampering()
	{
		// Reset first, so a null or empty stored value leaves the flag false.
		hashTampered = false;
		try
		{
			if(chowkidar!=null && !chowkidar.equals(""))
			{
				// A stored hash that does not decrypt to valid JSON counts as tampered
				new JSONObject(EncryptionUtil.decryptString(chowkidar));
			}
		}
		catch(Exception ex)
		{
			GapiLog.e("UserDB", ex);
			// Any failure to decrypt or parse the stored value, not just a JSONException, marks
			// the hash as tampered.
			hashTampered = true;
		}
		
	}
	
	
	public int getPrimaryKey() {
		return primaryKey;
	}
	/**
	 * Clearing chowkidar here, and in the other data setters, forces getChowkidar to rebuild from
	 * the changed fields on its next call.
	 */
	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
		chowkidar=null;
	}
	public long getCoins() {
		return this.coins;
	}
	public void setCoins(long coins) {
		this.coins = coins;
		chowkidar=null;
	}
	public long getBucks() {
		return this.bucks;
	}
	public void setBucks(long bucks) {
		this.bucks = bucks;
		chowkidar=null;
	}
	public long getExperience() {
		return this.experience;
	}
	public void setExperience(long experience) {
		this.experience = experience;
		chowkidar=null;
	}
	public int getSelectedTankID() {
		return this.selectedTankID;
	}
	public void setSelectedTankID(int selectedTankID) {
		this.selectedTankID = selectedTankID;
		chowkidar=null;
	}
	public int getLevel() {
		return this.level;
	}
	public void setLevel(int level) {
		this.level = level;
		chowkidar=null;
	}
	public long getPurchaseCoins() {
		return this.purchaseCoins;
	}
	public void setPurchaseCoins(long purchaseCoins) {
		this.purchaseCoins = purchaseCoins;
		chowkidar=null;
	}
	public long getPurchaseBucks() {
		return this.purchaseBucks;
	}
	public void setPurchaseBucks(long purchaseBucks) {
		this.purchaseBucks = purchaseBucks;
		chowkidar=null;
	}
	public long getOfferCoins() {
		return offerCoins;
	}
	public void setOfferCoins(long offerCoins) {
		this.offerCoins = offerCoins;
		chowkidar=null;
	}
	public long getOfferBucks() {
		return offerBucks;
	}
	public void setOfferBucks(long offerBucks) {
		this.offerBucks = offerBucks;
		chowkidar=null;
	}
	public long getDeductedCoins() {
		return deductedCoins;
	}
	public void setDeductedCoins(long deductedCoins) {
		this.deductedCoins = deductedCoins;
		chowkidar=null;
	}
	public long getDeductedBucks() {
		return deductedBucks;
	}
	public void setDeductedBucks(long deductedBucks) {
		this.deductedBucks = deductedBucks;
		chowkidar=null;
	}
	public long getLastVisitedTime() {
		return lastVisitedTime;
	}
	public void setLastVisitedTime(long lastVisitedTime) {
		this.lastVisitedTime = lastVisitedTime;
		chowkidar=null;
	}
	public String getDatabaseVersion() {
		return databaseVersion;
	}
	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
		chowkidar=null;
	}
	

	public String getHappinessVisitFrequency() {
		return happinessVisitFrequency;
	}

	public void setHappinessVisitFrequency(String happinessVisitFrequency) {
		this.happinessVisitFrequency = happinessVisitFrequency;
		chowkidar=null;
	}

	public int getInvitationAcceptCount() {
		return invitationAcceptCount;
	}

	public void setInvitationAcceptCount(int invitationAcceptCount) {
		this.invitationAcceptCount = invitationAcceptCount;
		chowkidar=null;
	}

	public String getUserUdid() {
		return userUdid;
	}

	public void setUserUdid(String userUdid) {
		this.userUdid = userUdid;
		chowkidar=null;
	}

	public boolean isDbTampered() {
		return isDbTampered;
	}

	public boolean isHashTampered() {
		return hashTampered;
	}

	public void setDbTampered(boolean isDbTampered) {
		this.isDbTampered = isDbTampered;
	}

	public void setHashTampered(boolean hashTampered) {
		this.hashTampered = hashTampered;
	}

	public long getLastLoginRewardTime() {
		return lastLoginRewardTime;
	}

	/**
	 * Unlike the other data setters, this one leaves the cached chowkidar in place.
	 */
	public void setLastLoginRewardTime(long lastLoginRewardTime) {
		this.lastLoginRewardTime = lastLoginRewardTime;
	}

	
}
