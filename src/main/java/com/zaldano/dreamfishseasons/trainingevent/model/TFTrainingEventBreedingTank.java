/*
 * Holds one training-event breeding tank: the base tank's state plus event-specific breed time and
 * cost defaults, and a show-fish-name flag that is kept in the default shared preferences. The
 * copying constructor takes the base fields from an existing tank and then loads the flag. Any
 * later change through setShowFishName is written straight back, so the flag outlasts this object.
 * Both preference calls build their key from getObjId(), so tanks that share an object id also
 * share one stored flag.
 */
package com.zaldano.dreamfishseasons.trainingevent.model;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;

public class TFTrainingEventBreedingTank extends BreedingTank {
	/**
	 * Event defaults used until a setter overrides them: 240 minutes, a start cost of 100 "coins",
	 * a speed-up cost of 20 "bucks", and both sale values at 0.
	 */
	private int tankBreedTimeInMins = 240;
	private int initialBreedCost = 100;
	private String initialBreedCostType = "coins";
	private int initialBreedCostSale = 0;
	private int speedUpCost = 20;
	private String speedUpCostType = "bucks";
	private int speedUpCostSale = 0;
	private boolean showFishName = false;

	/**
	 * Fish 3 is copied by id only, and its item is not copied. The preference read must come after
	 * setObjId, because it builds its key from the id.
	 */
	public TFTrainingEventBreedingTank(BreedingTank tank) {
		this.setAviaryStatus(tank.getAviaryStatus());
		this.setFish1Id(tank.getFish1Id());
		this.setFish1Item(tank.getFish1Item());
		this.setFish2Id(tank.getFish2Id());
		this.setFish2Item(tank.getFish2Item());
		this.setFish3Id(tank.getFish3Id());
		this.setIsSpeedupValid(tank.getIsSpeedupValid());
		this.setObjId(tank.getObjId());
		this.setPrice(tank.getPrice());
		this.setPriceType(tank.getPriceType());
		this.setTime(tank.getTime());
		getShowFishNameFromPreferences();
	}

	public int getTankBreedTimeInMins() {
		return tankBreedTimeInMins;
	}

	public void setTankBreedTimeInMins(int tankBreedTimeInMins) {
		this.tankBreedTimeInMins = tankBreedTimeInMins;
	}

	public int getInitialBreedCost() {
		return initialBreedCost;
	}

	public void setInitialBreedCost(int initialBreedCost) {
		this.initialBreedCost = initialBreedCost;
	}

	public String getInitialBreedCostType() {
		return initialBreedCostType;
	}

	public void setInitialBreedCostType(String initialBreedCostType) {
		this.initialBreedCostType = initialBreedCostType;
	}

	public int getInitialBreedCostSale() {
		return initialBreedCostSale;
	}

	public void setInitialBreedCostSale(int initialBreedCostSale) {
		this.initialBreedCostSale = initialBreedCostSale;
	}

	public int getSpeedUpCost() {
		return speedUpCost;
	}

	public void setSpeedUpCost(int speedUpCost) {
		this.speedUpCost = speedUpCost;
	}

	public String getSpeedUpCostType() {
		return speedUpCostType;
	}

	public void setSpeedUpCostType(String speedUpCostType) {
		this.speedUpCostType = speedUpCostType;
	}

	public int getSpeedUpCostSale() {
		return speedUpCostSale;
	}

	public void setSpeedUpCostSale(int speedUpCostSale) {
		this.speedUpCostSale = speedUpCostSale;
	}

	/**
	 * Writes the flag under a key made of a fixed prefix plus the object id, for example object id
	 * 7 gives "TRAINING_EVENT_TANK_SHOW_NAME_7".
	 */
	private void setShowFishNameIntoPreferences() {
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		prefs.putBoolean("TRAINING_EVENT_TANK_SHOW_NAME_" + getObjId(), showFishName);
	}

	/**
	 * Reads the flag under the same key that setShowFishNameIntoPreferences writes. It falls back
	 * to false when nothing has been stored for this id yet.
	 */
	private void getShowFishNameFromPreferences() {
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		showFishName = prefs.getBoolean("TRAINING_EVENT_TANK_SHOW_NAME_" + getObjId(), false);
	}

	/**
	 * Updates the field and persists it in one step, so callers never need to save the flag on
	 * their own.
	 */
	public void setShowFishName(boolean showName) {
		showFishName = showName;
		setShowFishNameIntoPreferences();
	}

	public boolean showFishName() {
		return showFishName;
	}
}
