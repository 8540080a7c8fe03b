/*
 * Plans endless swimming paths for wallpaper fish. getRandomAnimation picks a target from the
 * fish's position, direction and the stored screen size, then getMovingAnimation sets the
 * direction, retries through getRandomAnimation when start and target lie beyond the same border,
 * and builds a translate animation whose end listener asks for the next move. One shared instance
 * holds the Random, the first context given and the screen size, so setScreenDimention must supply
 * the real size; until then 320 by 480 is used.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;

import java.util.Random;

public class LiveWallPaperFishAnimation {
    private static LiveWallPaperFishAnimation fishAnimation = null;
    private Context context = null;
    /**
     * The filter scales red, green and blue to 30 percent; the paint is only prepared here.
     */
    public Paint paint = null; 
    
    private Random random = null;
    
    private float screenHeight = 480;
    private float screenWidth = 320;

    private LiveWallPaperFishAnimation(Context context) {
        this.context = context;
        paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(.3f, .3f, .3f, 255.0f);
        random = new Random();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
    }
    
    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static LiveWallPaperFishAnimation getInstance(Context context) {
        if (fishAnimation == null) {
            fishAnimation = new LiveWallPaperFishAnimation(context);
        }
        return fishAnimation;
    }
    
    public Animation getRandomAnimation(LiveWallPaperFish fish) {
        int startX = (int) fish.getCurrentX();
        int startY = (int) fish.getCurrentY();
        int destinationX = startX;
        /*
         * Pick a random animation:
         *       0  -- Move towards the left or right border
         *       1  -- Move horizontally near the bottom
         */
        int animation  = Math.abs(random.nextInt()) % 2;
        //Fishes near the bottom only use the border move
        if (startY >= screenHeight - 25) { 
            animation = 0;
        }
        // With the default height of 480, marginY is 380, so destinationY falls in 50..429.
        int marginY = (int) screenHeight - 100;
        if (marginY == 0) {
            marginY = 200;
        }
        int destinationY = (Math.abs(random.nextInt()) % marginY) + 50;
        // Direction 1 picks an x between 0 and startX, otherwise between startX and the right
        // edge; the flag is cleared so only one move is affected.
        if (fish.isMovingFast) {
            //Keep moving on the current direction
            if (fish.getDirection() == 1) {
                // A start at x 0 uses modulus 1, which keeps destinationX at 0.
                destinationX = startX - (Math.abs(random.nextInt()) % (startX == 0 ? 1 : startX));
            } else {
                int marginX = (int) screenWidth - startX;
                if (marginX == 0) {
                    marginX = 200;
                }
                destinationX = startX + (Math.abs(random.nextInt()) % marginX);
            }
            fish.isMovingFast = false;
            return getMovingAnimation(fish, startX, startY, destinationX, destinationY);
        }
        switch(animation) {
            case 0 : {//Move towards a border
                int boundryMargin = 0;
                Bitmap bmp = fish.getBitmap();
                if (bmp != null ) {
                    boundryMargin = bmp.getWidth() / 2;
                }
                // Half the bitmap width lets the target sit partly past the edge: a 60 pixel wide
                // fish on a 320 wide screen aims at 290 for direction 1, or -30 otherwise.
                destinationX = (int)(fish.getDirection() == 1 ? screenWidth - boundryMargin : 0 - boundryMargin);
                break;
            }
            case 1 : {//Move horizontally near the bottom
                // With a height of 480 the target row is 455..474.
                destinationY = (int)screenHeight - 25  + (Math.abs(random.nextInt()) % 20);
                if (fish.getDirection() == 1) {
                    destinationX = destinationX + (Math.abs(random.nextInt()) % 200) + 100;                    
                } else { 
                    destinationX = destinationX - (Math.abs(random.nextInt()) % 200) - 100;
                }
                int marginX = (int) screenWidth - 150;
                if (marginX == 0) {
                    marginX = 200;
                }
                // Targets within 50 pixels of a side are redrawn: on a 320 wide screen marginX is
                // 170, giving 51..220 from the right or 100..269 from the left.
                if (destinationX > screenWidth - 50) 
                    destinationX = (int) screenWidth - ((Math.abs(random.nextInt()) % marginX) + 100);
                if (destinationX < 50) 
                    destinationX = (Math.abs(random.nextInt()) % marginX) + 100;
                break;
            }
        }
        // Only when start and target are both off screen on both axes is the target pulled near
        // the centre, e.g. x 160..209 and y 240..289 on a 320 by 480 screen.
        if (    (destinationX > screenWidth  || destinationX  < 0) 
                && (destinationY > screenHeight || destinationY < 0) 
                && (startX > screenWidth || startX < 0) 
                && (startY > screenHeight || startY < 0)) {
            destinationX = (int)(screenWidth / 2 + (Math.abs(random.nextInt()) % 50));
            destinationY = (int)(screenHeight / 2 + (Math.abs(random.nextInt()) % 50)); 
        }
        
      //Avoid a nearly vertical move
      if ((Math.abs(Math.abs(startX) - Math.abs(destinationX))) < 50 
              && (Math.abs(Math.abs(startY) - Math.abs(destinationY))) > 100) {
          if (destinationX > startX) {
              destinationX = destinationX + 50;
          } else {
              destinationX = destinationX - 50;
          }
      }
        return getMovingAnimation(fish, startX, startY, destinationX, destinationY);
    }
    
    public Animation getMovingAnimation(final LiveWallPaperFish fish, final int startX, final int startY, int destinationX, int destinationY) {
        // After more than five rejections the target becomes the screen centre, which the border
        // check below cannot reject, so the retries stop.
        if (fish.tryToMoveWithinTank > 5) {
            destinationX = (int)screenWidth / 2;
            destinationY = (int)screenHeight / 2;
            fish.tryToMoveWithinTank = 0;
        }
        //Move On Selected Direction
        if (startX > destinationX) {
            fish.setDirection(1);
        } else {
            fish.setDirection(0);
        }
        
      //Both points outside the same border: pick another move
      if ((startX < 0 && destinationX < 0 ) 
              || (startX > screenWidth && destinationX > screenWidth) 
              || (startY < 0 && destinationY < 0 ) 
              || (startY > screenHeight && destinationY > screenHeight)) {
          // Each rejection is counted before retrying with a fresh random target.
          fish.tryToMoveWithinTank ++;
          return getRandomAnimation(fish);
      }
      Animation translateAnimation = new TranslateAnimation(startX, startY, destinationX, destinationY);
       ((TranslateAnimation)translateAnimation).setBitmapFrames(LiveWallpaperUtil.getBitmapFrames(context, fish.virtualItem, 1, 3));
        
        translateAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onStart(AnimationEvent animationEvent) {
            }
            
            @Override
            public void onEnd(AnimationEvent animationEvent) {
                // Each finished move resets speed to 1 and starts the next random move on the same
                // fish, so swimming never stops.
                LiveWallPaperFish fish = (LiveWallPaperFish)animationEvent.getSprite();
                fish.setSpeed(1f);
                fish.startAnimation(getRandomAnimation(fish));
                 
            }
        });
        ((TranslateAnimation)translateAnimation).setBitmapFrameChangeDuration(random.nextInt(3) + 5);
        translateAnimation.setSprite(fish);
        translateAnimation.update(0);
        // nextFloat is below 1, so the remainder is below 0.5 and speed lands in 0.75..1.25.
        fish.setSpeed(0.75f + random.nextFloat()%0.5f);
        return translateAnimation;
        
    }

    public void setScreenDimention(float width, float height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }
}
