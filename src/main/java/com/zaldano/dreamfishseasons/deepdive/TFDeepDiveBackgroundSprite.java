/*
 * Scrolls one background bitmap vertically in an endless loop by drawing it at two stacked
 * offsets. update moves the primary offset mBGFarMoveX by animationSpeed on each call and derives
 * newFarX, the second copy's offset, one bitmap height away from it. onDraw draws both copies and
 * wraps the primary offset back to 0 once a full height has scrolled. setMoveOpposite switches
 * between upward and downward scrolling and restarts the offset.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Canvas;

import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.sprites.JsonSprite;

public class TFDeepDiveBackgroundSprite extends JsonSprite {

    /**
     * Top of the first copy in pixels; it goes negative while scrolling up and positive while
     * scrolling down.
     */
    private float mBGFarMoveX = 0;
    private float animationSpeed = 0;
    private float newFarX = 0;
    private boolean moveOpposite = false;
    private boolean isFirstOppositeMove = true;

    private TFDeepDiveManager tfDeepDiveManager;

    public TFDeepDiveBackgroundSprite(float x, float y, float zOrder, TFDeepDiveManager tfDeepDiveManager) {
        super(tfDeepDiveManager.getDeepDiveSprite(), x, y, zOrder, tfDeepDiveManager.getBackgroundSpriteData(), (int) GameUIManager.screenWidth, (int) GameUIManager.screenHeight);
        this.tfDeepDiveManager = tfDeepDiveManager;
    }

    /**
     * Pixels moved per update call; update does not scale it by dt.
     */
    public void setAninmationSpeed(float speed) {
        this.animationSpeed = speed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (moveOpposite) {

            // Downward wrap: once the first copy has moved a full height, it snaps back to 0 and
            // is drawn alone for this frame.
            if (mBGFarMoveX >= getHeight()) {
                mBGFarMoveX = 0;
                setDestRect(0, (int) mBGFarMoveX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);

            } else {
                setDestRect(0, (int) mBGFarMoveX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);

                setDestRect(0, (int) newFarX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);
            }


        } else {
            // Upward wrap: with height 800 and speed 10, after 80 updates mBGFarMoveX is -800 and
            // newFarX is 0, so the offset resets and only one copy, now at the top, is drawn.
            if (newFarX <= 0) {
                mBGFarMoveX = 0;
                setDestRect(0, (int) mBGFarMoveX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);

            } else {

                setDestRect(0, (int) mBGFarMoveX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);

                setDestRect(0, (int) newFarX);
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);
            }
        }

    }

    @Override
    public void update(float dt) {
        if (moveOpposite) {
            if (isFirstOppositeMove) {
                isFirstOppositeMove = false;
                // Height + 1 makes the next onDraw wrap to 0 at once, so downward scrolling starts
                // from a fresh offset rather than values left from scrolling up.
                mBGFarMoveX = getHeight() + 1;
            } else {
                mBGFarMoveX = mBGFarMoveX + animationSpeed;
                // The second copy sits one height above the first, filling the gap that the
                // downward scroll opens.
                newFarX = -getHeight() + mBGFarMoveX;
            }
        } else {
            mBGFarMoveX = mBGFarMoveX - animationSpeed;
            // The second copy sits one height below the first, filling the gap that the upward
            // scroll opens.
            newFarX = getHeight() + mBGFarMoveX;
        }
    }

    public void setMoveOpposite(boolean moveOpposite) {
        // Resets only on a real change, so passing the current direction leaves the scroll
        // position alone.
        if (this.moveOpposite != moveOpposite) {
            isFirstOppositeMove = true;
            mBGFarMoveX = 0;
        }
        this.moveOpposite = moveOpposite;
    }

    @Override
    public void onDestroy() {
        // Releases the shared deep-dive sprite through the manager before the base class cleanup.
        tfDeepDiveManager.recycleDeepDiveSprite();
        super.onDestroy();
    }


    /**
     * The rect keeps the scaled size and only moves; callers here pass x = 0, so the copies differ
     * only vertically.
     */
    public void setDestRect(int iX, int iY) {
        destRect.left = iX;
        destRect.top = iY;
        destRect.right = scaledWidth + iX;
        destRect.bottom = scaledHeight + iY;
    }
}
