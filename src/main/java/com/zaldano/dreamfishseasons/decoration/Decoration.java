/*
 * A sprite for one placed tank decoration, backed by a store item that supplies its textures,
 * name, ids and happiness. Its scale grows with its y position, and its touches go to a
 * DecorationListener. setSelected swaps between a "selected" texture and a normal texture that may
 * be frame-animated. Placement data such as primary key, tank id and z index are held here so the
 * decoration can be saved.
 */
package com.zaldano.dreamfishseasons.decoration;

import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.decoration.listener.DecorationListener;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.sprites.Sprite;

public class Decoration extends Sprite {

	private StoreVirtualItem virtualItem = null;
	private boolean selected = false;
	private int primaryKey = 0;
	int tankId = 0;
	private int isSpecialDecoration =0;
	private int isPreAded =0;
	int zIndex =0;
	boolean ignoreUserPreferedScalingFactor = false;
	
	/**
	 * Scale runs from 0.7 at y 0 to 1.0 at y equal to the screen height, so half height gives
	 * 0.85. No bitmap is set here, so the sprite has none until setSelected or a bitmap setter is
	 * called.
	 */
	public Decoration(StoreVirtualItem item,float x,float y,int zIndex,boolean ignoreUserPrefScale) {
		super(null, x, y, 0);
		ignoreUserPreferedScalingFactor = ignoreUserPrefScale;
		setAnchor(0);
		virtualItem = item;
		setTouchListener(new DecorationListener());
		if(ignoreUserPreferedScalingFactor) setScaleWithoutUserPreferedSize(0.7f + ((0.3f * y) / GameUIManager.screenHeight));
		else  setScale(0.7f + ((0.3f * y) / GameUIManager.screenHeight));
		this.zIndex = zIndex;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		
		this.selected = selected;
		if(selected)
			setSelectedBitmap();
		else
			setNormalBitmap();
		
	}
	
	public void setSelectedBitmap()
	{
		// Clearing the animation stops its frames from replacing the selected texture.
		animation = null;
		setBitmap(TextureManager.getInstance().getBitmap(virtualItem, "selected"));
	}
	public void setNormalBitmap()
	{
		setBitmap(TextureManager.getInstance().getBitmap(virtualItem, "2"));
		if(virtualItem.isAnimatable())
		{
			// Start and end points are the same, so the sprite stays in place during the long run
			// while bitmap frames 1 to the item's animation count change every 4 units. The repeat
			// wrapper restarts it.
			TranslateAnimation animation = new TranslateAnimation(x,y,x,y,600000,true);
			animation.setBitmapFrames(TextureManager.getInstance().getBitmapFrames(virtualItem,1,virtualItem.getAnimationCount()));
			animation.setBitmapFrameChangeDuration(4);
			startAnimation(new RepeatAnimation(animation));
		}
		
		// The "selected" texture is released only once the game thread finishes a cycle, not at
		// once.
		GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
			
			@Override
			public void onCycleCompletion() {
				TextureManager.getInstance().releaseCachedResources(virtualItem, "selected");
			}
		});
	}
	
	public String getName()
	{
		return virtualItem.getName();
	}
	
	public String getSourceName()
	{
		return virtualItem.getSourceName();
	}

	public StoreVirtualItem getVirtualItem() {
		return virtualItem;
	}

	
	public short getStoreId()
	{
		return virtualItem.getStoreVisibleId();
	}

	public short getCategoryId()
	{
		return virtualItem.getCategorVisibleId();
	}
	
	public short getVirtualItemId() {
		return virtualItem.getVirtualItemId();
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getTankId() {
		return tankId;
	}

	public void setTankId(int tankId) {
		this.tankId = tankId;
	}

	public int getHappiness() {
		return virtualItem.getHappiness();
	}

	/**
	 * Returns 1 when the item is showerable and 0 otherwise.
	 */
	public int isShowerAble() {
		return virtualItem.isShowerable()?1:0;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int pos) {
		zIndex = pos;
	}

	public void setIsSpecialDecoration(int bln) {
		isSpecialDecoration = bln;
	}
	
	public int getIsSpecialDecoration() {
		return isSpecialDecoration;
	}
	
	public int getDestinationY() {
		return 0;
	}

	public int getDestinationX() {
		return 0;
	}
	
	public int getIsPreAded() {
		return isPreAded;
	}

	public void setIsPreAded(int b) {
		isPreAded = b;
	}
	
	public void onDraw(Canvas canvas) {
		
		// Scale is recomputed on every draw from the current y, so moving the sprite resizes it.
		// With the ignore flag set, the scale chosen at construction stays.
		if(!ignoreUserPreferedScalingFactor)  // decorations lower on screen are drawn larger
			setScale(0.7f + ((0.3f * y) / GameUIManager.screenHeight));
		super.onDraw(canvas);
	}
	
}
