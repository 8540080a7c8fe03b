/*
 * Rains 50 copies of a store item's bitmap down the screen, each sprite repeatedly moving from
 * above the top to below the bottom. The virtualitem field marks a running shower:
 * startShowerIfEnabled starts only when it is null and both the global preference and the current
 * tank's flag are on. The stop and clear methods remove sprites and reset that mark, and
 * resetShower clears it and restarts with the same item.
 */
package com.zaldano.dreamfishseasons.showerableItem;

import android.graphics.Bitmap;

import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAndRotate;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

public class ShowerLayer extends Layer{
	
	private StoreVirtualItem virtualitem;
	private Bitmap bitmap = null;
	private TFSharedPreferences prefs = null;
	private final String showerAllEnableConstant ="shower_enabled_all";
	private TextureManager textureManager;
	
	public ShowerLayer(){
		prefs = TFPreferencesManager.getDefaultSharedPreferences();
		textureManager = TextureManager.getInstance();
	}
	
	public void stopShowerAnimation(){
		// The shower keeps running unless either switch is off or no item is set.
		if(!getAllShowerEnable()||!getTankShowerEnable()|| virtualitem == null)
		{
			clear();
			virtualitem = null;
		}
	}
	
	public void resetPreviousShowerAnimation(){
		// The item is kept, so startShowerIfEnabled stays blocked until it is cleared.
		clear();
	}
	public void clearPreviousShowerAnimation(){
		clear();
		virtualitem = null;
		TankManager.getInstance().getCurrentTank().showerVirtualItem = null;
	}
	
	private boolean getAllShowerEnable(){
		// A missing preference counts as enabled.
		return prefs.getBoolean(showerAllEnableConstant, true);
	}
	
	private boolean getTankShowerEnable(){
	    return TankManager.getInstance().getCurrentTank().isShowerEnableinBoolean();
	}
	
	public void resetShower(){
		StoreVirtualItem tempVirtualItem = virtualitem;
		// The item must be nulled first, since startShowerIfEnabled refuses to start while one is
		// set.
		virtualitem = null; 
		startShowerIfEnabled(tempVirtualItem);
	}
	
	public void startShowerIfEnabled(StoreVirtualItem virtualItem){
		if(getAllShowerEnable() && getTankShowerEnable() && virtualitem == null){
			this.virtualitem = virtualItem;
			TankManager.getInstance().getCurrentTank().setShowerVirtualItemAndId(virtualItem);
			bitmap = textureManager.getBitmap(virtualItem,"store");
			Random random = new Random(System.currentTimeMillis());
			float startY = -50;
			// Sprites enter 50 pixels above the screen and leave 50 pixels below it.
			float endY  = GameUIManager.screenHeight + 50;
			for(int i = 0; i<50; i++){
				 float startX = random.nextInt((int)GameUIManager.screenWidth);
				 float endX = random.nextInt((int)GameUIManager.screenWidth);
				 Sprite showerSprite = new Sprite(bitmap, startX, startY, 0);
				 showerSprite.setScale(1.0f);
				 // Stagger the sprites in five waves with a random jitter
				 float delay = (i%5)*2000;
				 delay+= random.nextInt(1000);
				 RepeatAnimation anim = new RepeatAnimation(new TranslateAndRotate(startX,startY,endX,endY,9000, delay, true));
				 showerSprite.startAnimation(anim);
				 
				add(showerSprite);
			}
		}
	}
	
	public StoreVirtualItem getVirtualItem()
	{
		return virtualitem;
	}
}
