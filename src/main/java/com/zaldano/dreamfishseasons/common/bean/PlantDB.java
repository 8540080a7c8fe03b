/*
 * Snapshot of one placed plant for storage: its tank, ids, direction, draw order, pre-added flag
 * and a position that does not depend on screen size. PlantToPlantDB fills it from a live Plant,
 * and getPositionX and getPositionY turn the scaled coordinates back into pixels for the current
 * screen.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.plant.Plant;

public class PlantDB {
	private int scaledX;
		private int scaledY;
		private int direction;
		private int tankID;
		private short storeID;
		private short categoryID;		
		private short virtualItemID;
		private int zIndex;
				private int primaryKey;

		public int getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(int primaryKey) {
			this.primaryKey = primaryKey;
		}

		/**
		 * Reverses the scaling done in PlantToPlantDB; for example, scaledX 5000 on an 800-wide
		 * screen gives 400.
		 */
		public int getPositionX() {
			return Math.round(scaledX/10000f * GameUIManager.screenWidth);
		}

		public int getPositionY() {
			return Math.round(scaledY/10000f * GameUIManager.screenHeight);
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public int getTankID() {
			return tankID;
		}

		public void setTankID(int tankID) {
			this.tankID = tankID;
		}

		public short getStoreID() {
			return storeID;
		}

		public void setStoreID(short storeID) {
			this.storeID = storeID;
		}

		public short getCategoryID() {
			return categoryID;
		}

		public void setCategoryID(short categoryID) {
			this.categoryID = categoryID;
		}

		public short getVirtualItemID() {
			return virtualItemID;
		}

		public void setVirtualItemID(short virtualItemID) {
			this.virtualItemID = virtualItemID;
		}

		public int getZIndex() {
			return zIndex;
		}

		public void setZIndex(int zIndex) {
			this.zIndex = zIndex;
		}

		public int getScaledX() {
			return scaledX;
		}

		public void setScaledX(int scaledX) {
			this.scaledX = scaledX;
		}

		public int getScaledY() {
			return scaledY;
		}

		public void setScaledY(int scaledY) {
			this.scaledY = scaledY;
		}

		/**
		 * Copies every field from the plant, including its primary key and z-index.
		 */
		public static PlantDB PlantToPlantDB(Plant plant) 
		{
			PlantDB plantDB = new PlantDB();
			// Any exception while copying is logged, and the partly filled object is still
			// returned; fields not reached keep their defaults of 0.
			try {
				plantDB.primaryKey = plant.getPrimaryKey();			
				// Stores the coordinate divided by the screen dimension, times 10000 and rounded.
				plantDB.scaledX = Math.round(plant.getCurrentX()/GameUIManager.screenWidth * 10000f);
				plantDB.scaledY = Math.round(plant.getCurrentY()/GameUIManager.screenHeight * 10000f);
				
				plantDB.direction = plant.getDirection();
				plantDB.tankID = plant.getTankId();
				plantDB.storeID = plant.getStoreId();
				plantDB.categoryID = plant.getCategoryId();
				plantDB.virtualItemID = plant.getVirtualItemId();
				plantDB.zIndex = plant.getZIndex();
				plantDB.isPreAdded = plant.getIsPreAded();
				
			} catch(Exception ex) {GapiLog.e("PlantDB",ex);}
			
			return plantDB;
		}

		public int getIsPreAdded() {
			return isPreAdded;
		}

		public void setIsPreAdded(int isPreAdded) {
			this.isPreAdded = isPreAdded;
		}
		
		private int isPreAdded;
}
