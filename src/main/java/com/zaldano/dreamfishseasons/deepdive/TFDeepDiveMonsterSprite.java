/*
 * Animates a sea monster that slides in diagonally from the bottom-right corner of the screen,
 * cycles through its bitmap frames while visible, and slides back out. The monster is picked once
 * and kept on TFDeepDiveActivity, so later instances show the same one. The caller drives it with
 * setStartMovement and setStartReverseMovement. update steps the position towards or away from a
 * destination derived from the first frame's scaled size, and onDraw hides the sprite whenever
 * neither flag is set.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

public class TFDeepDiveMonsterSprite extends Sprite {
    private String filePath = null;
    private Bitmap monster = null;
    private int monsterX = 0;
    private int monsterY = 0;
    private int startingPointX = 0;
    private int startingPointY = 0;
    private int monsterNumber = 0;
    private int destinationPointY = 0;
    private int destinationPointX = 0;

    private int frameCount = 1;
    private int frameChangeRate = 0;

    private int pathIncrementY = 0;
    private int pathIncrementX = 0;


    private int delayInReverseMonsterMovement = 0;
    /**
     * Number of frames cycled in onDraw and unregistered in onDestroy.
     */
    private int MAX_MONSTER_FRAME = 5;
    /**
     * Divisor for the step sizes: one Y step is twice the Y distance and one X step three times
     * the X distance, each divided by 50.
     */
    private static final int MAX_PATH_INCREMENT_COUNT = 50;

    private boolean startMovement = false;
    private boolean startReverseMovement = false;
    private boolean isChangeFrame = true;
    private boolean playSoundEffectOnlyOnce = true;

    public TFDeepDiveMonsterSprite(Bitmap bitmap, float x, float y, float z) {
        super(bitmap, x, y, z);
        setScaleWithoutUserPreferedSize(1.1f);
        if (TFDeepDiveActivity.getMonsterNumber() == -1) {
            // nextInt(2) yields 0 or 1; case 2 in the switch applies only if the activity already
            // stores 2.
            monsterNumber = (new Random(System.currentTimeMillis())).nextInt(2);
            TFDeepDiveActivity.setMonsterNumber(monsterNumber);
        } else {
            monsterNumber = TFDeepDiveActivity.getMonsterNumber();
        }

        switch (monsterNumber) {
            case 0:
                MAX_MONSTER_FRAME = 4;
                break;
            case 1:
                MAX_MONSTER_FRAME = 4;
                break;
            case 2:
                MAX_MONSTER_FRAME = 5;
                break;
        }

        angle = 315;
        anchor = 0;

        setVisible(false);
        filePath = "";

        // Frame keys are this prefix plus "0" and the frame number, e.g. monster_1_01 to
        // monster_1_04 for monster 0.
        filePath = "monster_" + (monsterNumber + 1) + "_";

        startingPointX = (int) GameUIManager.screenWidth;
        startingPointY = (int) GameUIManager.screenHeight;

        // With a screen height of 800 and a scaled term of 200, destinationPointY is 600 and
        // pathIncrementY is (200 * 2) / 50 = 8 with integer division.
        destinationPointY = (int) (startingPointY - TapFishUtil.getScaledYLowerResolutionDevices(((float) (TextureManager
                .getInstance()
                .getBitmap(
                        (filePath + "01")).getHeight()
                * scaleY * 0.8))));
        pathIncrementY = ((startingPointY - destinationPointY) * 2) / MAX_PATH_INCREMENT_COUNT;

        destinationPointX = (int) (startingPointX - TapFishUtil.getScaledXLowerResolutionDevices(((float) (TextureManager
                .getInstance()
                .getBitmap(
                        (filePath + "01")).getWidth()
                * scaleX * 0.9))));
        // Negative, so the monster moves left: a width of 1280 and a term of 300 give
        // destinationPointX 980 and pathIncrementX (-300 * 3) / 50 = -18.
        pathIncrementX = ((destinationPointX - startingPointX) * 3) / MAX_PATH_INCREMENT_COUNT;


        monsterX = startingPointX;
        monsterY = startingPointY;

        setX(monsterX);
        setY(monsterY);
        monster = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!startMovement && !startReverseMovement) {
            setVisible(false);
        } else {
            // The sound plays once per instance, on the first draw while moving forward.
            if (playSoundEffectOnlyOnce && startMovement) {
                playSoundEffectOnlyOnce = false;
                TapFishSoundManager.getInstance().playTickSound(R.raw.monster);
            }
            if (frameCount > MAX_MONSTER_FRAME) {
                frameCount = 1;
            }
            setVisible(true);
            monster = TapFishUtil.scaledBitmap(TextureManager.getInstance()
                    .getBitmap((filePath + "0" + frameCount)));
            currentBitmap = monster;
            setX(monsterX);
            setY(monsterY);
            isUpdated = true;
            super.onDraw(canvas);

            // frameChangeRate counts draws; the frame advances on the draw after it passes 6, so
            // every 8 draws, and the count stops while isChangeFrame is false.
            if (frameChangeRate > 6) {
                frameChangeRate = 0;
                frameCount++;
            } else {
                if (isChangeFrame)
                    frameChangeRate++;
            }
        }
    }

    /**
     * Advances only the base sprite and leaves the monster position unchanged.
     */
    public void updateSuperOnly(float dt) {
        super.update(dt);
    }

    @Override
    public void update(float dt) {
        if (startMovement) {


            // Y stops at the last step still above the destination: with the numbers above it goes
            // 800, 792, ... 608, then stops because 600 is not above 600.
            if (monsterY - pathIncrementY > destinationPointY) {
                monsterY = monsterY - pathIncrementY;
            }

            // X is tested before the move, so it can pass the destination by one step: 992 > 980
            // moves it to 974, where it stops.
            if (monsterX > destinationPointX) {
                monsterX = monsterX + pathIncrementX;
            }
            super.update(dt);
        } else if (startReverseMovement) {
            // Steps back down and to the right only after 40 waiting updates; the delay counter is
            // never reset, so later reverse runs start at once.
            if (monsterY <= startingPointY && delayInReverseMonsterMovement >= 40) {

                monsterY += pathIncrementY;
                monsterX -= pathIncrementX;
                isChangeFrame = true;

            } else {
                delayInReverseMonsterMovement++;
                // Once below the start line the reverse flag clears itself, and onDraw then hides
                // the sprite.
                if (monsterY > startingPointY) {
                    startReverseMovement = false;
                }
            }
            super.update(dt);
        }
    }

    public void setChangeFrame(boolean isChangeFrame) {
        this.isChangeFrame = isChangeFrame;
    }

    public void setStartMovement(boolean startMovement) {
        this.startMovement = startMovement;
    }

    public boolean getStartMovement() {
        return startMovement;
    }

    public void setStartReverseMovement(boolean startReverseMovement) {
        this.startReverseMovement = startReverseMovement;
    }

    /**
     * Jumps straight to the destination point, recomputed from the current filePath's first frame.
     */
    public void updateMonsterPosition() {
        monsterY = (int) (startingPointY - TapFishUtil.getScaledYLowerResolutionDevices(((float) (TextureManager
                .getInstance()
                .getBitmap(
                        filePath + "01").getHeight()
                * scaleY * 0.8))));
        monsterX = (int) (startingPointX - TapFishUtil.getScaledXLowerResolutionDevices(((float) (TextureManager
                .getInstance()
                .getBitmap(
                        filePath + "01").getWidth()
                * scaleX * 0.9))));
    }

    public int getMonsterNumber() {
        return monsterNumber;
    }

    /**
     * Only the key prefix follows the new number; the frame count and path values keep what the
     * constructor set.
     */
    public void setMonsterNumber(int monsterNumber) {
        this.monsterNumber = monsterNumber;
        filePath = "monster_" + (monsterNumber + 1) + "_";
    }

    @Override
    public void onDestroy() {
        // Unregisters frames 01 up to MAX_MONSTER_FRAME under the current prefix.
        for (int i = 1; i <= MAX_MONSTER_FRAME; i++) {
            Bitmap bitmap = TextureManager.getInstance().getBitmap(
                    filePath + "0" + i);
            TextureManager.getInstance().unRegisterBitmap(bitmap);
        }
        monster = null;
        super.onDestroy();
    }
}
