/*
 * A plant sprite wrapping a store item whose textures come from TextureManager. It scales itself
 * by its y position relative to screen height, so that plants lower on the screen draw larger. It
 * swaps between a selected bitmap and a normal bitmap that may be animated. The other members are
 * plain values set and read by callers, or fields read from the store item.
 */
package com.zaldano.dreamfishseasons.plant;

import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.plant.listener.PlantListener;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.sprites.Sprite;

public class Plant extends Sprite {

	private TextureManager textureManager = null;
	private StoreVirtualItem virtualItem = null;
	private int primaryKey = 0;
	private boolean selected=false;
	private int zIndex =0;
	private int isPreAded =0;
	
	private int tankId =0;
	public Plant(StoreVirtualItem virtalItem, float x, float y, int zIndex) {
		super(null, x, y, 0);
		setAnchor(0);
		textureManager = TextureManager.getInstance();
		this.virtualItem = virtalItem;
		this.setTouchListener(new PlantListener());
		// Scale grows linearly with y, from 0.7 at the top to 1.0 at screenHeight. At half the
		// screen height it is 0.85.
		float scale = 0.7f + ((0.3f * y)/GameUIManager.screenHeight);
		setScale(scale);
		this.zIndex = zIndex;
	}

	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected=selected;
		if(selected==true)
		{
			setSelectedBitmap();
		}
		else
		{
			setNormalBitmap();
		}
	}
	
	public void setSelectedBitmap() 
	{
		// Clearing the inherited animation stops the frame cycling that setNormalBitmap starts.
		animation = null;
		setBitmap(textureManager.getBitmap(virtualItem, "selected"));
	}

	public void setNormalBitmap()
	{
		setBitmap(textureManager.getBitmap(virtualItem ,"2"));
		if(virtualItem.isAnimatable())
		{
			// The start and end points are both the current position, so the animation only cycles
			// bitmap frames 1 to the item's animation count. RepeatAnimation restarts it each time
			// it finishes.
			TranslateAnimation animation = new TranslateAnimation(x, y, x, y, 600000, true);
			animation.setBitmapFrames(textureManager.getBitmapFrames(virtualItem, 1, virtualItem.getAnimationCount()));
			animation.setBitmapFrameChangeDuration(4);
			RepeatAnimation repeatAnimation = new RepeatAnimation(animation);
			startAnimation(repeatAnimation);
		}		
		// The cached selected texture is released on the game thread after a cycle completes, not
		// at once.
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener(){

			@Override
			public void onCycleCompletion() {
				textureManager.releaseCachedResources(virtualItem, "selected");
			}			
	});
	}
	
	public String getName()
	{
		return virtualItem.getName();
	}

	public String getSourceName() {
		return virtualItem.getSourceName();
	}

	public StoreVirtualItem getVirtualItem() {
		return virtualItem;
	}

	public short getStoreId() {
		return virtualItem.getStoreVisibleId();
	}
	
	public short getCategoryId()
	{
		return virtualItem.getCategorVisibleId();
	}
	
	public short getVirtualItemId()
	{
		return virtualItem.getVirtualItemId();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The scale is recomputed on every draw so it follows y if the plant has moved since it
		// was constructed.
		float scale = 0.7f + ((0.3f * y) / GameUIManager.screenHeight);
		setScale(scale);
		super.onDraw(canvas);
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setTankId(int tankId) {
		this.tankId=tankId;
	}

	public int getTankId() {
		return tankId;
	}

	public int getHappiness()
	{
		return this.virtualItem.getHappiness();
	}
	public int getZIndex() {
		return zIndex;
	}
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
	public int getIsPreAded() {
		return isPreAded;
	}
	public void setIsPreAded(int isPreAded) {
		this.isPreAded = isPreAded;
	}
}
