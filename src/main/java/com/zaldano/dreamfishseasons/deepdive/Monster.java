/*
 * A plain holder for a monster's id, the index of its current bitmap and its list of bitmap names.
 * It starts with id 0, index 0 and an empty list, and setBitmapNames replaces that list reference
 * rather than copying it.
 */
package com.zaldano.dreamfishseasons.deepdive;

import java.util.ArrayList;

public class Monster {

	
	private int monsterID=0;
	private int currentMonsterBitmapNumber =0;
	private ArrayList<String> bitmapNames=new ArrayList<String>();
	
	
	public void setMonsterID(int monsterID) {
		this.monsterID = monsterID;
	}
	
	public int getMonsterID() {
		return monsterID;
	}
	
	public void setCurrentMonsterBitmapNumber(int currentMonsterBitmapNumber) {
		this.currentMonsterBitmapNumber = currentMonsterBitmapNumber;
	}
	
	public int getCurrentMonsterBitmapNumber() {
		return currentMonsterBitmapNumber;
	}
	
	public void setBitmapNames(ArrayList<String> bitmapNames) {
		this.bitmapNames = bitmapNames;
	}
	
	public ArrayList<String> getBitmapNames() {
		return bitmapNames;
	}
}
