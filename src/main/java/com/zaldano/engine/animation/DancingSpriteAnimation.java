/*
 * Fish movement animation that behaves as SpriteAnimation does but restores the fish's normal
 * bitmap when it ends.
 */
package com.zaldano.engine.animation;

import com.zaldano.dreamfishseasons.fish.Fish;

public class DancingSpriteAnimation extends SpriteAnimation {

    public DancingSpriteAnimation(Fish fish, int startX, int startY, int endX, int endY) {
        super(fish, startX, startY, endX, endY, -1, true);
    }

    public DancingSpriteAnimation(Fish fish, int startX, int startY, int endX, int endY, float animationTime, boolean updateSprites) {
        super(fish, startX, startY, endX, endY, animationTime, updateSprites);
    }

    @Override
    public void onEnd() {
        // The bitmap is reset before the base end handling runs.
        this.fish.setNormalBitmap();
        super.onEnd();
    }
}
