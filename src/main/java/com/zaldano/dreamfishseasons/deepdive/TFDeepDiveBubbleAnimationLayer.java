/*
 * Fills the layer with a 40 by 40 grid of bubble sprites, each driven by a vertical
 * TranslateAnimation that rises to y = -100. The 45 by 45 bubble bitmap is cached in
 * TextureManager under "dive_bubble", so later calls reuse it. In one-shot mode the sprite given
 * the longest possible duration carries the listener that clears the bubbles and releases the
 * bitmap. In repeating mode the bubbles loop, and the bitmap is released only when the layer is
 * destroyed.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

public class TFDeepDiveBubbleAnimationLayer extends Layer {
    /**
     * Compared against the inner index nIndexJ: only j = 39 passes j > 38, so the last column of
     * each row starts at the right edge.
     */
    private final short startingPositionX = 38;
    private final short startingPositionY = 40;
    /**
     * Rows and columns of the grid, giving 40 * 40 = 1,600 sprites per call.
     */
    private final int maxX = 40;
    private final int maxY = 40;

    private Bitmap scaledBitmap = null;

    public TFDeepDiveBubbleAnimationLayer() {
        super();
    }

    /**
     * start the animation
     *
     * @param bitmap
     */

    public void startBubbleAnimation(Bitmap bitmap, boolean dontRepeatAnimation, final boolean bubbleAnimationInMainTank) {

        scaledBitmap = TextureManager.getInstance().getBitmapByKey("dive_bubble");
        // Built only on first use: the given bitmap is scaled, the copy is registered under the
        // key, and the source bitmap is unregistered because only the scaled copy is drawn.
        if (scaledBitmap == null) {

            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 45, 45, false);
            TextureManager.getInstance().registerBitmap(scaledBitmap, "dive_bubble");
            TextureManager.getInstance().unRegisterBitmap(bitmap);
        }

        Random random = null;
        Sprite showerSprite = null;
        TranslateAnimation bubbleAnimation = null;
        RepeatAnimation repeatNumberAnimation = null;
        float startX = 0;
        random = new Random(System.currentTimeMillis());
        for (int nIndexI = 0; nIndexI < maxX; nIndexI++) {
            for (int nIndexJ = 0; nIndexJ < maxY; nIndexJ++) {
                // Random x in [-25, screenWidth - 26]; for j = 39 it is replaced by screenWidth
                // minus 0 to 19, so some bubbles keep close to the right edge.
                startX = random.nextInt((int) GameUIManager.screenWidth) - 25;
                if (nIndexJ > startingPositionX) {
                    startX = ((int) GameUIManager.screenWidth) - random.nextInt(20);
                }

                showerSprite = new Sprite(scaledBitmap,
                        startX + random.nextInt(15), -50, 0);

                // One-shot rows start a quarter of the way down the screen, each row 35 px lower;
                // the duration is 1500 ms plus a random 0 to 39 times the column index, so later
                // columns spread out more.
                if (dontRepeatAnimation) {
                    //it will first emerge all the bubbling using the random time diff
                    bubbleAnimation = new TranslateAnimation(
                            startX,
                            ((GameUIManager.screenHeight / 4) + nIndexI
                                    * 35.0F),
                            startX,
                            -100,
                            1500 + (nIndexI == maxX - 1 && nIndexJ == maxY - 1
                                    ? 39 : random.nextInt(40)) * nIndexJ, true);
                    showerSprite.startAnimation(bubbleAnimation);

                    // The last sprite is forced to use 39, giving 1500 + 39 * 39 = 3021 ms, the
                    // largest duration any sprite can get. Since all sprites start in this call,
                    // its end comes no earlier than any other.
                    if (nIndexI == maxX - 1 && nIndexJ == maxY - 1) {
                        bubbleAnimation
                                .setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onStart(
                                            final AnimationEvent pAnimationEvent) {

                                    }

                                    @Override
                                    public void onEnd(
                                            final AnimationEvent pAnimationEvent) {
                                        // Main-tank bubbles live on the current tank, so they are
                                        // cleared there; otherwise this layer empties itself.
                                        if (bubbleAnimationInMainTank) {
                                            TankManager.getInstance().getCurrentTank().clearBubbleAnimation();
                                        } else {
                                            TFDeepDiveBubbleAnimationLayer.this.clear();
                                        }
                                        TextureManager.getInstance().unRegisterBitmap(
                                                scaledBitmap);
                                        TapFishUtil.callSystemGCAndFinalization();
                                    }
                                });
                    }
                } else {
                    //it will flow continously using the random time diff
                    repeatNumberAnimation = new RepeatAnimation(new TranslateAnimation(
                            startX,
                            GameUIManager.screenHeight + (nIndexI
                                    * 35.0F),
                            startX,
                            -100,
                            2000 + (random.nextInt(60)) * nIndexJ, true));
                    // Repeating rows start below the screen bottom and last 2000 ms plus 0 to 59
                    // times the column index; no end listener is set, so the bitmap stays
                    // registered until onDestroy.
                    showerSprite.startAnimation(repeatNumberAnimation);
                }
                add(showerSprite);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null check skips unregistering when no animation was started or the field was
        // already cleared.
        if (scaledBitmap != null) {
            TextureManager.getInstance().unRegisterBitmap(scaledBitmap);
            scaledBitmap = null;
        }
        super.onDestroy();
    }
}
