/*
 * Models a food brick placed in a tank, whose life is set by its store item's hour count. It shows
 * a normal texture or a selected texture, and leaves the tank through TankManager once its time
 * runs out. Its scale grows with y to suggest depth, and onDraw recomputes it on every draw.
 */
package com.zaldano.dreamfishseasons.foodbrick;

import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.foodbrick.listener.FoodBrickListener;
import com.zaldano.engine.sprites.Sprite;

public class FoodBrick extends Sprite {

	private TextureManager textureManager = null;
	private boolean selected = false;
	
	private StoreVirtualItem virtualItem = null;
	private long creationTime = 0;
	private int tankId;
	private int primaryKey = 0;
	
	public FoodBrick(StoreVirtualItem virtualItem, float x, float y) {
		// The constructor passes no bitmap; setNormalBitmap supplies it once virtualItem is set.
		super(null, x, y, 0); 
		this.virtualItem = virtualItem;
		
		textureManager = TextureManager.getInstance();
		setAnchor(0.0f);
		setNormalBitmap();
		setTouchListener(new FoodBrickListener());
		// Life is counted from construction; setCreationTime can replace this start time.
		this.creationTime = GameTimeUtil.getInstance().getCurrentTime();
		
		// Scale runs from 0.7 at y 0 to 1.0 at the screen height, for example 0.85 halfway down.
		setScale(0.7f + (0.3f * (y / GameUIManager.screenHeight)));
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	
		if(selected)
			setSelectedBitmap();
		else{
			setNormalBitmap();
		}
	}

	public void setSelectedBitmap() {
		setBitmap(textureManager.getBitmap(virtualItem, "selected"));
	}
	
	public void setNormalBitmap() {
		setBitmap(textureManager.getBitmap(virtualItem, "2"));
		// Releasing the selected texture is queued until the game thread completes a cycle, rather
		// than done immediately.
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
			
			@Override
			public void onCycleCompletion() {
				textureManager.releaseCachedResources(virtualItem, "selected");
			}
		});
	}
	
	public String getName(){
		return virtualItem.getName();
	}
	public String getSourceName() {
		return virtualItem.getSourceName();
	}
	
	public StoreVirtualItem getVirtualItem(){
		return virtualItem;
	}
	
	public short getStoreId(){
		return virtualItem.getStoreVisibleId();
	}

	public short getCategoryId(){
		return virtualItem.getCategorVisibleId();
	}
	
	public short getVirtualItemId(){
		return virtualItem.getVirtualItemId();
	}
	
	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setTankId(int tankId)
	{
		this.tankId = tankId;
	}

	public int getTankId()
	{
		return tankId;
	}
	
	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}
	
	public long getRemainingTime(){
		// Can go negative after expiry. For example, created at 1000 with a 2-hour item (7200) and
		// a current time of 5000, it returns 3200.
		return creationTime + getTotalLifeTime() - GameTimeUtil.getInstance().getCurrentTime();
	}
	
	public long getTotalLifeTime(){
		// For example, an item time of 2 gives 7200.
		return virtualItem.getFoodBrickTime() * 60 * 60;	//Hour to second		
	}
	
	/**
	 * Removes the food brick from the tank once its lifetime has run out.
	 */
	public void update(float gameTime){
		
		super.update(gameTime);
		// Expiry is checked on every update, so removal happens on the first frame at or past the
		// end of the brick's life.
		if(getRemainingTime() <= 0)
			TankManager.getInstance().removeFoodBrick();
	}
	
	public int remainingPercentage(){
		// Uses integer division: 3200 remaining of 7200 gives 44.
		return (int) (getRemainingTime() * 100 / getTotalLifeTime());
	}
	
	@Override
	public void onDraw(Canvas canvas) {

		// Scale is recomputed here so that it follows any change in y after construction.
		setScale(0.7f + (0.3f * (y / GameUIManager.screenHeight)));
		super.onDraw(canvas);
	}
}
