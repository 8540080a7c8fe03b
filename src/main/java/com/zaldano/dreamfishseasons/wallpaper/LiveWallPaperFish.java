/*
 * A sprite for one wallpaper fish: it loads its bitmap from the item, then starts a random move
 * from the shared animation singleton, whose end listener keeps chaining further moves.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.engine.sprites.Sprite;

public class LiveWallPaperFish extends Sprite {
    
    public LiveWallpaperDataHelper.LiveWallpaperVirtualItem virtualItem = null;
    
    /**
     * When set, the next random move keeps the current direction; the animation code clears it.
     */
    public boolean isMovingFast = false;
    
    /**
     * Counts rejected off-screen moves; the animation code reads and resets it.
     */
    public int tryToMoveWithinTank = 0;

    public LiveWallPaperFish(LiveWallpaperDataHelper.LiveWallpaperVirtualItem virtualItem, float x, float y, boolean isAdult, Context context) {
        super(null, x, y, 0);
        setAnchor(0.0F);
        this.virtualItem = virtualItem;
        setNormalBitmap();
        startAnimation(LiveWallPaperFishAnimation.getInstance(context)
                    .getRandomAnimation(this));
    }

    @Override
    public void update(float deltaTime) {
        // Scale is forced back to 1 every frame before the base update runs.
        setScale(1);
        super.update(deltaTime);
    }
    
    public void setNormalBitmap() {
        if (virtualItem != null) {
            setBitmap(LiveWallpaperUtil.getBitmap(BaseActivity.getContext(), virtualItem, "1"));
        }
    }
}
