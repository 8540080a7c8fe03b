/*
 * Shake effect: a RepeatAnimation given 8 and an inner sequence that rotates by 10, then by -10,
 * each with 40 as its second argument; both constructors ignore their position, time and flag
 * arguments.
 */
package com.zaldano.dreamfishseasons.deepdive.animation;

import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.RotateAnimation;
import com.zaldano.engine.animation.SequenceAnimation;

public class TFShakeAnimation extends RepeatAnimation{
  public TFShakeAnimation(float startX, float startY, float endX, float endY){
    this(startX, startY, endX, endY, -1, true);
  }

  public TFShakeAnimation(float startX, float startY, float endX, float endY, float animationTime, boolean updateSprite)
  {
	  // The inner animation is null here and assigned to the inherited field afterwards.
	  super(null ,8);
      RotateAnimation rightAnimation = new RotateAnimation(10, 40, false);
      RotateAnimation leftAnimation = new RotateAnimation(-10, 40, false);
      animation = new SequenceAnimation(rightAnimation, leftAnimation);
  }
  
}
