/*
 * Flat record of a tank's saved state, held in public fields. TankToTankDB fills it from a live
 * Tank in one step, and the lock and shower flags stay as the int values the Tank getters return.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.zaldano.dreamfishseasons.tank.Tank;

public class TankDB {
	public int primarykey;
	public String name;
	public int background;
	public long lastCleanTime;
	public long lastLoveTime;
	public long lastTappedTime;
	public int isLocked;
	public int showerItem;
	public int showerEnable;
	public int showerItemCategory;
	public int maxZIndex;
	public int temperatureAdjustment;
	public int tankType;
	public TankDB()
	{
		
	}
	
	/**
	 * Copies each value as it is, with no scaling or defaults; primarykey takes the tank's id.
	 */
	public static TankDB TankToTankDB(Tank tank)
	{
		TankDB tankDB = new TankDB();
		
		tankDB.primarykey = tank.getTankId();
		tankDB.name = tank.getName();
		tankDB.background = tank.getBackgroundID();
		tankDB.lastCleanTime = tank.getLastCleanTime();
		tankDB.lastLoveTime = tank.getLastLoveTime();
		tankDB.lastTappedTime = tank.getLastTappedTime();
		tankDB.isLocked = tank.isLocked();
		tankDB.showerItem = tank.getShowerItem();
		tankDB.showerEnable = tank.isShowerEnable();
		tankDB.showerItemCategory = tank.getShowerItemCategory();
		tankDB.maxZIndex = tank.getMaxZIndex();
		tankDB.temperatureAdjustment = tank.getTemperatureAdjustment();
		tankDB.tankType = tank.getTankType();
		return tankDB;
	}
}
