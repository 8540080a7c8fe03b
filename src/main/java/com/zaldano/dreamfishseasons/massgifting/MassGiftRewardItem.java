package com.zaldano.dreamfishseasons.massgifting;

public class MassGiftRewardItem extends GiftRewardItem {
	
	private String uniqueGiftId = null;
	private String senderType = null;
	private String senderGame = null;
	private String senderUDID = null;
	private String recipientGame = null;
	private String recipientUDID = null;
	private String recipientName = null;
	private byte claimed = 0;
	private byte acked = 0;
	private String timeStamp;
	private String Signature;
	private String Custom;
	private int primaryKey;


	
	/**
	 * @param uniqueGiftId the uniqueGiftId to set
	 */
	public void setUniqueGiftId(String uniqueGiftId) {
		this.uniqueGiftId = uniqueGiftId;
	}

	/**
	 * @return the uniqueGiftId
	 */
	public String getUniqueGiftId() {
		return uniqueGiftId;
	}

	/**
	 * @param senderGame the senderGame to set
	 */
	public void setSenderGame(String senderGame) {
		this.senderGame = senderGame;
	}

	/**
	 * @return the senderGame
	 */
	public String getSenderGame() {
		return senderGame;
	}

	/**
	 * @param senderType the senderType to set
	 */
	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}

	/**
	 * @return the senderType
	 */
	public String getSenderType() {
		return senderType;
	}

	/**
	 * @param senderUDID the senderUDID to set
	 */
	public void setSenderUDID(String senderUDID) {
		this.senderUDID = senderUDID;
	}

	/**
	 * @return the senderUDID
	 */
	public String getSenderUDID() {
		return senderUDID;
	}

	/**
	 * @param claimed the claimed to set
	 */
	public void setClaimed(byte claimed) {
		this.claimed = claimed;
	}

	/**
	 * @return the claimed
	 */
	public byte getClaimed() {
		return claimed;
	}

	/**
	 * @param acked the acked to set
	 */
	public void setAcked(byte acked) {
		this.acked = acked;
	}

	/**
	 * @return the acked
	 */
	public byte getAcked() {
		return acked;
	}

	/**
	 * @param recipientGame the recipientGame to set
	 */
	public void setRecipientGame(String recipientGame) {
		this.recipientGame = recipientGame;
	}

	/**
	 * @return the recipientGame
	 */
	public String getRecipientGame() {
		return recipientGame;
	}

	/**
	 * @param recipientUDID the recipientUDID to set
	 */
	public void setRecipientUDID(String recipientUDID) {
		this.recipientUDID = recipientUDID;
	}

	/**
	 * @return the recipientUDID
	 */
	public String getRecipientUDID() {
		return recipientUDID;
	}

	/**
	 * @param recipientName the recipientName to set
	 */
	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	/**
	 * @return the recipientName
	 */
	public String getRecipientName() {
		return recipientName;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		Signature = signature;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return Signature;
	}

	/**
	 * @param custom the custom to set
	 */
	public void setCustom(String custom) {
		Custom = custom;
	}

	/**
	 * @return the custom
	 */
	public String getCustom() {
		return Custom;
	}

	
	/**
	 * @param primaryKey the primaryKey to set
	 */
	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * @return the primaryKey
	 */
	public int getPrimaryKey() {
		return primaryKey;
	}
}
