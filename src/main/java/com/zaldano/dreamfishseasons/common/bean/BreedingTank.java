/*
 * Holds the state of one breeding tank: an object id, a price and price type, two short parent
 * fish ids, a third id kept as a string, a timestamp, a speed-up flag and a download flag. It also
 * holds the store items for the tank and for each parent. The status is kept as an enum but read
 * and written as the integer codes 700 to 705. Tanks compare by their time alone, so sorting a
 * list puts the smallest time first.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.TapFishConstant;

public class BreedingTank implements Comparable<BreedingTank>{
	
	int objId;
	int price;
	int priceType;
	
	short fish1Id;
	short fish2Id;
	String fish3Id;
	
	long time;
	
	int isSpeedupValid;
	
	boolean downloadInProgress = false;
	
	StoreVirtualItem mStoreBreedingTank;
	
	StoreVirtualItem fish1Item_;
	StoreVirtualItem fish2Item_;
	
	
	public StoreVirtualItem getFish1Item() {
		return fish1Item_;
	}

	public void setFish1Item(StoreVirtualItem fish1Item_) {
		this.fish1Item_ = fish1Item_;
	}

	public StoreVirtualItem getFish2Item() {
		return fish2Item_;
	}

	public void setFish2Item(StoreVirtualItem fish2Item_) {
		this.fish2Item_ = fish2Item_;
	}

	public StoreVirtualItem getStoreBreedingTank() {
		return mStoreBreedingTank;
	}

	public void setStoreBreedingTank(StoreVirtualItem mStoreDecoration) {
		this.mStoreBreedingTank = mStoreDecoration;
	}

	public boolean isDownloadInProgress() {
		return downloadInProgress;
	}
	public void setDownloadInProgress(boolean downloadInProgress) {
		this.downloadInProgress = downloadInProgress;
	}
	
	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}


	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	
	/**
	 * This field is null until setAviaryStatus receives one of the codes 700 to 705, and
	 * getAviaryStatus depends on it being set.
	 */
	TapFishConstant.BreedTankStatus aviaryStatus;
	
	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
	
	public short getFish1Id() {
		return fish1Id;
	}

	public void setFish1Id(short fish1Id) {
		this.fish1Id = fish1Id;
	}
	
	public short getFish2Id() {
		return fish2Id;
	}

	public void setFish2Id(short fish2Id) {
		this.fish2Id = fish2Id;
	}
	
	public String getFish3Id() {
		return fish3Id;
	}

	public void setFish3Id(String fish3Id) {
		this.fish3Id = fish3Id;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public int getIsSpeedupValid() {
		return isSpeedupValid;
	}

	public void setIsSpeedupValid(int isSpeedupValid) {
		this.isSpeedupValid = isSpeedupValid;
	}
	
	/**
	 * Turns the stored enum into its integer code, from BREED_TANK_LOCKED at 700 up to
	 * BREED_TANK_OFFSPRING at 705. A constant not listed here leaves the result at 0. If no status
	 * was ever set, the field is null and switching on it throws a NullPointerException, so
	 * setAviaryStatus has to run first.
	 */
	public int getAviaryStatus() {
		
		int retVal = 0;
		
		switch(aviaryStatus){
		
		case BREED_TANK_LOCKED:
			retVal = 700;break;
		case BREED_TANK_EMPTY:
			retVal = 701;break;
		case BREED_TANK_ONEPARENT:
			retVal = 702;break;
		case BREED_TANK_TWOPARENT:
			retVal = 703;break;
		case BREED_TANK_EGG:
			retVal = 704;break;
		case BREED_TANK_OFFSPRING:
			retVal = 705;break;
		
		}
		

		return retVal;
	}

	/**
	 * The inverse of getAviaryStatus: for example, 703 stores BREED_TANK_TWOPARENT, which
	 * getAviaryStatus then reads back as 703. A code outside 700 to 705 matches no case and leaves
	 * the previous status unchanged.
	 */
	public void setAviaryStatus(int aviaryStatus) {
		
		
		
		switch(aviaryStatus){
		
			case 700:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_LOCKED;break;
			case 701:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_EMPTY;break;
			case 702:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_ONEPARENT;break;
			case 703:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_TWOPARENT;break;
			case 704:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_EGG;break;
			case 705:this.aviaryStatus = TapFishConstant.BreedTankStatus.BREED_TANK_OFFSPRING;break;
		
		}
	
	}

	@Override
	public int compareTo(BreedingTank another) {
		// Uses explicit comparisons instead of returning a difference, because the difference of
		// two long times may not fit in an int. For example, times 5 and 9 give -1, which places
		// the tank with time 5 first.
		return this.time < another.time ? -1 : this.time > another.time ? 1 : 0;
	}

	
	
	
}
