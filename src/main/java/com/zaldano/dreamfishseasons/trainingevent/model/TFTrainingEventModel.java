/*
 * Carries the configuration and progress of one training event: its identity, timing, required
 * level, the two parent fish, the training cost and sale, the tutorial state, the reward,
 * fail-loot and offspring lists, and the fish-wish settings. The large constructor fills most
 * fields. A few fields (leaderboard id, gifting delay, event version, CSV data model) start at
 * null or 0 and are set only through their setters. The cost type, tank limit, sale fields and
 * fish-wish fields have no setters, so the values given to the constructor stay for the object's
 * life. The class does no validation or derivation; every getter returns the stored value as it
 * is.
 */
package com.zaldano.dreamfishseasons.trainingevent.model;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.trainingevent.CsvGeneralModel;

import java.util.ArrayList;

public class TFTrainingEventModel {
	private String leaderBoardId = null;
	/**
	 * Each parent is kept both as an item and as a plain id (parentXId, parentYId). Their setters
	 * are independent, so nothing here keeps an item and its id consistent.
	 */
	private StoreVirtualItem parentX = null;
	private StoreVirtualItem parentY = null;
	private int parentXId = 0;
	private int parentYId = 0;
	/**
	 * endTime is stored on its own rather than computed from startTime and noOfHours. Changing
	 * either of those through a setter leaves endTime as it was.
	 */
	private long endTime = 0;
	private int trainingCost = 0;
	private String trainingCostType = null;
	/**
	 * Tutorial progress kept as a bare int; this class checks no range of values.
	 */
	private int tutotialState = 0;
	private int trainingTankLimit = 0;
	private int trainingCostSaleValue = 0;
	private String trainingCostSaleType = null;
	/**
	 * The sale flag is stored apart from the sale value and type, and getTrainingCostSaleValue
	 * returns the value whether or not the flag is on.
	 */
	private boolean isSaleOn = false;
	/**
	 * No initializer, so this is 0 until setGiftingDelayTime is called.
	 */
	private long giftingDelayTime;
	private int eventVersion;
	/**
	 * Not filled by the constructor; it stays null until setCsvDataModel is called.
	 */
	private CsvGeneralModel csvDataModel = null;
	private String eventXmlIdForPosting;
	private String leaderboardWarningMsg;

	private String objectId;
	private String eventName;
	private long startTime;
	private long noOfHours;
	private int levelRequired;
	private boolean isEnabled;
	private boolean isCompleted;

	/**
	 * The three lists are held by reference as passed in, so changes the caller makes to those
	 * lists show through this model.
	 */
	private ArrayList<TFTrainingEventRewardModel> reward_list;
	private ArrayList<TFTrainingEventFailLootModel> loot_list;
	private ArrayList<TFTrainingEventOffSpringsModel> off_spring_list;

	private int fishWishListBar;
	private boolean fishWishEnabled;
	private String fishWishText;

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setNoOfHours(long noOfHours) {
		this.noOfHours = noOfHours;
	}

	/**
	 * Several parameters are stored under other field names: eventXmlIdForLeaderboardInput becomes
	 * eventXmlIdForPosting, traingThroughValueType becomes trainingCostType, traingCostSale
	 * becomes trainingCostSaleValue, and leaderboardOffWarningMsg becomes leaderboardWarningMsg.
	 * Null lists or items are accepted and stored as given.
	 */
	public TFTrainingEventModel(String eventXmlIdForLeaderboardInput, String objectId, String eventName,
                                long startTime, long noOfHours, long endTime, int levelRequired, StoreVirtualItem parentX,
                                StoreVirtualItem parentY, int trainingCost, ArrayList<TFTrainingEventRewardModel> reward_list,
                                ArrayList<TFTrainingEventFailLootModel> loot_list,
                                ArrayList<TFTrainingEventOffSpringsModel> off_spring_list, int tutorialState, boolean isCompleted,
                                boolean isEnabled, int parentXItemID, int parentYItemID, String traingThroughValueType,
                                int trainingTankLimit, int traingCostSale, String trainingCostSaleType, boolean isSaleOn,
                                int trainingFishWishListBar, boolean trainingFishWishEnabled, String trainingFishWishText,
                                String leaderboardOffWarningMsg) {
		this.eventXmlIdForPosting = eventXmlIdForLeaderboardInput;
		this.objectId = objectId;
		this.eventName = eventName;
		this.startTime = startTime;
		this.noOfHours = noOfHours;
		this.levelRequired = levelRequired;
		this.isEnabled = isEnabled;
		this.isCompleted = isCompleted;

		this.parentX = parentX;
		this.parentY = parentY;

		this.endTime = endTime;
		this.trainingCost = trainingCost;
		this.trainingCostType = traingThroughValueType;
		this.tutotialState = tutorialState;

		this.reward_list = reward_list;
		this.loot_list = loot_list;
		this.off_spring_list = off_spring_list;

		this.parentXId = parentXItemID;
		this.parentYId = parentYItemID;

		this.trainingTankLimit = trainingTankLimit;

		this.trainingCostSaleValue = traingCostSale;
		this.trainingCostSaleType = trainingCostSaleType;

		this.isSaleOn = isSaleOn;

		this.fishWishListBar = trainingFishWishListBar;
		this.fishWishEnabled = trainingFishWishEnabled;
		this.fishWishText = trainingFishWishText;
		this.leaderboardWarningMsg = leaderboardOffWarningMsg;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getEventName() {
		return this.eventName;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getNoOfHours() {
		return this.noOfHours;
	}

	public int getLevelRequired() {
		return this.levelRequired;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	public void setLevelRequired(int levelRequired) {
		this.levelRequired = levelRequired;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getTrainingTankLimit() {
		return this.trainingTankLimit;
	}

	public void setParentX(StoreVirtualItem parentX) {
		this.parentX = parentX;
	}

	public StoreVirtualItem getParentX() {
		return this.parentX;
	}

	public void setParentY(StoreVirtualItem parentY) {
		this.parentY = parentY;
	}

	public StoreVirtualItem getParentY() {
		return this.parentY;
	}

	public void setParentXId(int parentXId) {
		this.parentXId = parentXId;
	}

	public int getParentXId() {
		return this.parentXId;
	}

	public void setParentYId(int parentYId) {
		this.parentYId = parentYId;
	}

	public int getParentYId() {
		return this.parentYId;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setTrainingCost(int cost) {
		this.trainingCost = cost;
	}

	public int getTrainingCost() {
		return this.trainingCost;
	}

	public String getTrainingCostType() {
		return this.trainingCostType;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	/**
	 * Integer form for stored flags: only exactly 1 marks the event completed, so 0, 2 or -1 all
	 * give false.
	 */
	public void setCompleted(int completed) {
		this.isCompleted = (completed == 1 ? true : false);
	}

	public boolean isCompleted() {
		return this.isCompleted;
	}

	/**
	 * Reverse of setCompleted(int): true gives 1 and false gives 0, so a value round-trips through
	 * the pair.
	 */
	public int isCompletedInt() {
		int completed = 0;
		if (isCompleted == true) {
			completed = 1;
		}
		return completed;
	}

	public void setTutotialState(int state) {
		this.tutotialState = state;
	}

	public int getTutotialState() {
		return this.tutotialState;
	}

	public void setReward_list(ArrayList<TFTrainingEventRewardModel> reward_list) {
		this.reward_list = reward_list;
	}

	public ArrayList<TFTrainingEventRewardModel> getReward_list() {
		return this.reward_list;
	}

	public void setLoot_list(ArrayList<TFTrainingEventFailLootModel> loot_list) {
		this.loot_list = loot_list;
	}

	/**
	 * The getter is named getLootList, while its setter is setLoot_list.
	 */
	public ArrayList<TFTrainingEventFailLootModel> getLootList() {
		return this.loot_list;
	}

	public void setOff_spring_list(ArrayList<TFTrainingEventOffSpringsModel> off_spring_list) {
		this.off_spring_list = off_spring_list;
	}

	/**
	 * The getter is named getOffSpringList, while its setter is setOff_spring_list.
	 */
	public ArrayList<TFTrainingEventOffSpringsModel> getOffSpringList() {
		return this.off_spring_list;
	}

	public int getTrainingCostSaleValue() {
		return this.trainingCostSaleValue;
	}

	public String getTrainingCostSaleType() {
		return this.trainingCostSaleType;
	}

	public boolean isSaleOn() {
		return this.isSaleOn;
	}

	public int getFishWishListBar() {
		return this.fishWishListBar;
	}

	public String getFishWishText() {
		return this.fishWishText;
	}

	public boolean isFishWishEnabled() {
		return this.fishWishEnabled;
	}

	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	public int getEventVersion() {
		return eventVersion;
	}

	public void setEventVersion(int eventVersion) {
		this.eventVersion = eventVersion;
	}

	public long getGiftingDelayTime() {
		return giftingDelayTime;
	}

	public void setGiftingDelayTime(long giftingDelayTime) {
		this.giftingDelayTime = giftingDelayTime;
	}

	public CsvGeneralModel getCsvDataModel() {
		return csvDataModel;
	}

	public void setCsvDataModel(CsvGeneralModel csvDataModel) {
		this.csvDataModel = csvDataModel;
	}

	public String getEventXmlIdForPosting() {
		return eventXmlIdForPosting;
	}

	/**
	 * Sets the same field that the constructor fills from its first parameter.
	 */
	public void setEventXmlIdForPosting(String eventXmlIdForLeaderboardInput) {
		this.eventXmlIdForPosting = eventXmlIdForLeaderboardInput;
	}

	/**
	 * Stores into leaderboardWarningMsg, the field the constructor fills from
	 * leaderboardOffWarningMsg.
	 */
	public void setLeaderBoardOffWarningMsg(String leaderboardWarningMsg) {
		this.leaderboardWarningMsg = leaderboardWarningMsg;
	}

	public String getLeaderBoardOffWarningMsg() {
		return leaderboardWarningMsg;
	}
}
