/*
 * A trick animation that, when it ends, uses up one pending trick count before the normal end
 * handling: the double-tap count if it is nonzero, otherwise the at-a-time count.
 */
package com.zaldano.engine.animation;

import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;

public class TrainingFishTrickAnimation extends SpriteAnimation {
	
	protected boolean isUpdated =false;

	public TrainingFishTrickAnimation(Fish fish, int startX, int startY,
			int endX, int endY, float animationTime, boolean updateSprite) {
		super(fish, startX, startY, endX, endY, animationTime, updateSprite);
	}

	public TrainingFishTrickAnimation(Fish fish, int startX, int startY,
			int endX, int endY) {
		this(fish, startX, startY, endX, endY, -1, true);
	}

	@Override
	public void onEnd() {
		// A counter is decremented only when it is nonzero, and at most one counter changes per
		// end.
		if(TrickAnimationHandler.getTrickCountOnDoubleTap() != 0)
		{
			TrickAnimationHandler.decrementTrickCountOnDoubleTap();
		}
		else if(TrickAnimationHandler.getTrickCountAtATime() != 0)
		{
			TrickAnimationHandler.decrementTrickCountAtATime();
		}
		super.onEnd();
	}

}
