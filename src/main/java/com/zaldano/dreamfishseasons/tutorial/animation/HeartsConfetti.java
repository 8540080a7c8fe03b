/*
 * Fills a layer with a burst of heart sprites that each fly along a curve from near the screen
 * centre to the bottom edge, and hides them when the burst is over. addHearts builds thirty
 * sprites from one shared bitmap, each with its own CurveAnimation, end point, control points and
 * time value, and adds them to the layer. Only one of those animations has a listener; when it
 * ends, it clears AnimationsManager.showHearts, hides the layer and queues a tutorial check on the
 * main thread. resetAnimation makes the layer visible and runs addHearts again, while
 * hideAnimation reverses the visibility and clears AnimationsManager.heartsLayer.
 */
package com.zaldano.dreamfishseasons.tutorial.animation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.engine.animation.CurveAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

public class HeartsConfetti extends Layer {
    /**
     * Every sprite built by addHearts draws this one bitmap, so all hearts share the same image.
     */
    private Bitmap bitmap=null;
    /**
     * Stays -1 until setType is called; nothing in this class reads it.
     */
    private int type=-1;

    /**
     * Only stores the bitmap; no sprites exist until addHearts or resetAnimation is called.
     */
    public HeartsConfetti(Bitmap bitmap) {
        this.bitmap=bitmap;
    }

    /**
     * Each block follows the same steps: set the time value, end point and two control points,
     * create a sprite, start a curve animation on it and add it to the layer. The thirty blocks
     * differ only in their numbers, and in the one block that attaches the end listener.
     */
    public void addHearts() {
        // The same four Point objects are passed to every CurveAnimation and overwritten by the
        // next block. start is written only once, so every curve gets the same start object.
        int time; Point start=new Point(); Point control1=new Point(); Point control2=new Point();
        Point end=new Point(0,0);

        // The cast applies to the screen size alone, so the multiply and divide that follow are
        // integer steps that truncate. On a 1080 by 1920 screen, start becomes (540, 910), 50
        // pixels above the vertical centre.
        start.x=(int) GameUIManager.screenWidth/2; start.y=(int) GameUIManager.screenHeight/2-50;
        // Time values across the blocks run from 39 up to 198.
        time=50;
        // In every block end.y is the full screen height and only end.x changes. On a width of
        // 1080, 10/60 gives 180, and the fractions used run from 9/60 (162) to 52/60 (936).
        end.x=(int) GameUIManager.screenWidth*10/60; end.y=(int) GameUIManager.screenHeight;
        // Control x values scale with the screen width, but control y values are fixed pixel
        // counts that do not scale with screen height. Some are negative, which puts that control
        // point above y = 0, the top edge of the screen.
        control1.x=(int) GameUIManager.screenWidth*25/60; control1.y=0;
        control2.x=(int) GameUIManager.screenWidth*12/60;  control2.y=50;
        // The sprite is created at the exact screen centre, while the curve's start point sits 50
        // pixels higher.
        Sprite scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        // Every sprite gets the same scale and speed, so the differences between hearts come only
        // from their curve points and time value.
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
        // Argument order is start, end, then the two control points, so the end point comes before
        // the controls. The time value and the flag follow.
        CurveAnimation curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        // The animation is started before the sprite is added to the layer, and every block uses
        // this order.
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // Only time, end and the controls are rewritten here; start keeps the value set above. In
        // the first ten blocks every end.x fraction is 19/60 or less, so those hearts land left of
        // centre.
        time=102;
        end.x=(int) GameUIManager.screenWidth*13/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*21/60; control1.y=20;
        control2.x=(int) GameUIManager.screenWidth*17/60;  control2.y=130;
         scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=53;
        end.x=(int) GameUIManager.screenWidth*11/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*27/60; control1.y=-30;
        control2.x=(int) GameUIManager.screenWidth*14/60;  control2.y=50;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=75;
        end.x=(int) GameUIManager.screenWidth*17/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*27/60; control1.y=30;
        control2.x=(int) GameUIManager.screenWidth*19/60;  control2.y=150;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=87;
        end.x=(int) GameUIManager.screenWidth*17/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*26/60; control1.y=150;
        control2.x=(int) GameUIManager.screenWidth*24/60;  control2.y=250;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=93;
        end.x=(int) GameUIManager.screenWidth*9/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*17/60; control1.y=-40;
        control2.x=(int) GameUIManager.screenWidth*11/60;  control2.y=100;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=73;
        end.x=(int) GameUIManager.screenWidth*17/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*25/60; control1.y=30;
        control2.x=(int) GameUIManager.screenWidth*19/60;  control2.y=120;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
        curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=83;
        end.x=(int) GameUIManager.screenWidth*18/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*27/60; control1.y=40;
        control2.x=(int) GameUIManager.screenWidth*21/60;  control2.y=90;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=55;
        end.x=(int) GameUIManager.screenWidth*19/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=250;
        control2.x=(int) GameUIManager.screenWidth*25/60;  control2.y=-40;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=88;
        end.x=(int) GameUIManager.screenWidth*17/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*27/60; control1.y=160;
        control2.x=(int) GameUIManager.screenWidth*23/60;  control2.y=85;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // From this block up to the block that carries the listener, every end.x fraction is 33/60
        // or more, so these hearts land right of the screen's centre line (30/60).
        time=66;
        end.x=(int) GameUIManager.screenWidth*33/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=-5;
        control2.x=(int) GameUIManager.screenWidth*31/60;  control2.y=37;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=81;
        end.x=(int) GameUIManager.screenWidth*43/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*32/60; control1.y=-5;
        control2.x=(int) GameUIManager.screenWidth*39/60;  control2.y=46;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // At 39, this block has the smallest time value passed to any CurveAnimation here.
        time=39;
        end.x=(int) GameUIManager.screenWidth*47/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*37/60; control1.y=22;
        control2.x=(int) GameUIManager.screenWidth*41/60;  control2.y=137;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=74;
        end.x=(int) GameUIManager.screenWidth*48/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*32/60; control1.y=-4;
        control2.x=(int) GameUIManager.screenWidth*43/60;  control2.y=91;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=63;
        end.x=(int) GameUIManager.screenWidth*43/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*39/60; control1.y=38;
        control2.x=(int) GameUIManager.screenWidth*40/60;  control2.y=-31;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=78;
        end.x=(int) GameUIManager.screenWidth*50/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=120;
        control2.x=(int) GameUIManager.screenWidth*47/60;  control2.y=26;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=87;
        end.x=(int) GameUIManager.screenWidth*52/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*38/60; control1.y=-25;
        control2.x=(int) GameUIManager.screenWidth*49/60;  control2.y=139;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=63;
        end.x=(int) GameUIManager.screenWidth*39/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*33/60; control1.y=28;
        control2.x=(int) GameUIManager.screenWidth*35/60;  control2.y=175;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=96;
        end.x=(int) GameUIManager.screenWidth*35/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=5;
        control2.x=(int) GameUIManager.screenWidth*33/60;  control2.y=137;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // This block's time, 198, is the longest, so no heart is still falling when it ends.
        time=198;
        end.x=(int) GameUIManager.screenWidth*43/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*31/60; control1.y=-6;
        control2.x=(int) GameUIManager.screenWidth*39/60;  control2.y=26;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
        curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        // This block alone registers a listener, on the animation object rather than on the
        // sprite, and registers it after startAnimation has been called. Every end-of-burst action
        // depends on this one animation reaching onEnd.
        curveAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onStart(AnimationEvent event) {
            }

            @Override
            public void onEnd(AnimationEvent event) {
                // The tutorial check is queued on the main looper instead of being run here, so
                // showFishLoveEndMessage runs on the main thread whatever thread delivers onEnd.
                // The two statements after the post do not wait for it.
                Handler refresh = new Handler(Looper.getMainLooper());
                refresh.post(new Runnable() {
                    public void run() {
                        // The message appears only if the tutorial is currently at the
                        // fish-in-love step. At any other step the queued runnable does nothing.
                        if(TutorialController.getInstance().tutorialCurrentStep() == TutorialController.TutorialStep.FishInLoveStep.value){
                            TutorialController.getInstance().showFishLoveEndMessage();
                        }
                    }
                });
                // Clears the shared static flag in AnimationsManager before the layer is hidden;
                // the flag is not set back to true anywhere in this class.
                AnimationsManager.showHearts= false;
                // Hides this layer and clears whatever layer AnimationsManager.heartsLayer refers
                // to.
                hideAnimation();

            }
        });
        // Added to the layer after its listener is in place, like every other sprite.
        add(scoreAnimation);

        // The remaining blocks go back to mixed end.x fractions between 15/60 and 48/60, and use
        // longer time values, from 114 to 198.
        time=120;
        end.x=(int) GameUIManager.screenWidth*20/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*28/60; control1.y=50;
        control2.x=(int) GameUIManager.screenWidth*23/60;  control2.y=0;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=127;
        end.x=(int) GameUIManager.screenWidth*15/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*25/60; control1.y=4;
        control2.x=(int) GameUIManager.screenWidth*17/60;  control2.y=6;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=180;
        end.x=(int) GameUIManager.screenWidth*23/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*27/60; control1.y=15;
        control2.x=(int) GameUIManager.screenWidth*21/60;  control2.y=55;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=114;
        end.x=(int) GameUIManager.screenWidth*17/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*29/60; control1.y=-22;
        control2.x=(int) GameUIManager.screenWidth*25/60;  control2.y=28;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=174;
        end.x=(int) GameUIManager.screenWidth*24/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=4;
        control2.x=(int) GameUIManager.screenWidth*27/60;  control2.y=-27;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // Its time value equals the listener block's 198, the largest used in this method.
        time=198;
        end.x=(int) GameUIManager.screenWidth*33/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*31/60; control1.y=115;
        control2.x=(int) GameUIManager.screenWidth*33/60;  control2.y=5;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=137;
        end.x=(int) GameUIManager.screenWidth*37/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*30/60; control1.y=19;
        control2.x=(int) GameUIManager.screenWidth*35/60;  control2.y=23;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=172;
        end.x=(int) GameUIManager.screenWidth*40/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*34/60; control1.y=-21;
        control2.x=(int) GameUIManager.screenWidth*38/60;  control2.y=48;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        time=144;
        end.x=(int) GameUIManager.screenWidth*42/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*37/60; control1.y=6;
        control2.x=(int) GameUIManager.screenWidth*39/60;  control2.y=-39;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);

        // This is the thirtieth and last sprite; when addHearts returns, the layer has thirty more
        // sprites than before the call.
        time=131;
        end.x=(int) GameUIManager.screenWidth*48/60; end.y=(int) GameUIManager.screenHeight;
        control1.x=(int) GameUIManager.screenWidth*39/60; control1.y=105;
        control2.x=(int) GameUIManager.screenWidth*44/60;  control2.y=100;
        scoreAnimation=new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2,0);
        scoreAnimation.setScale(1.0f);
        scoreAnimation.setSpeed(3);
         curveAnimation = new CurveAnimation(start, end, control1,control2,time,true);
        scoreAnimation.startAnimation(curveAnimation);
        add(scoreAnimation);
    }

    /**
     * Makes the layer visible first and then adds a fresh set of thirty sprites. Nothing here
     * removes sprites left from an earlier burst, so any that hideAnimation did not clear are
     * still in the layer.
     */
    public void resetAnimation(){
        setVisible(true);
        addHearts();
    }

    /**
     * Called from the listener's onEnd and open to outside callers. It only changes visibility and
     * clears the referenced layer; it does not touch AnimationsManager.showHearts.
     */
    public void hideAnimation(){
        setVisible(false);
        // The cleared layer comes from a static field, not this instance, and when that field is
        // null only visibility changes.
        if(AnimationsManager.heartsLayer != null){
            AnimationsManager.heartsLayer.clear();
        }
    }

    /**
     * Returns -1 until setType has been called.
     */
    public int getType() {
        return type;
    }

    /**
     * Stores any int without checks; the value has no effect on the animation in this class.
     */
    public void setType(int type) {
        this.type = type;
    }
}
