/*
 * Base animation type, holding the state that subclasses share: the target sprite or text, an
 * optional bitmap of its own, a duration, started and finished flags, and a listener. The drawing,
 * lifecycle and reposition hooks do nothing here. Position getters return -1, the bounding polygon
 * is null and the rect is empty, so subclasses override whatever they actually drive. update only
 * marks the animation as updated.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaldano.engine.animation.handlers.AnimationHandler;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.text.Text;

public class Animation implements GameHandler, AnimationHandler {
    /**
     * Duration passed to the constructor; nothing in this class reads it to advance or end the
     * animation.
     */
    protected float animationTime = 0f;
    /**
     * When true, a subclass writes its final position and angle back to the sprite when it ends.
     */
    protected boolean updateSprite = false;
    protected Sprite sprite = null;
    protected Text text = null;
    protected float time = 0f;
    protected Bitmap bitmap = null;
    protected boolean started = false;
    protected boolean finished = false;
    protected AnimationListener animationListener = null;
    /**
     * Set by update; subclasses that declare their own field of the same name do not see this one.
     */
    protected boolean isUpdated = false;

    /**
     * Package-private, so only classes in this package can call it, including subclasses.
     */
    Animation(float time, boolean updateSprite) {
        this.animationTime = time;
        this.updateSprite = updateSprite;
    }

    public AnimationListener getAnimationListener() {
        return animationListener;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void reset() {

    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public Bitmap getBitmap() {
        // Falls back to the sprite's bitmap when none was set, so a sprite must be attached before
        // this is called without a bitmap of its own.
        return bitmap != null ? bitmap : this.sprite.getBitmap();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getAnimationTime() {
        return animationTime;
    }

    public void setAnimationTime(float animationTime) {
        this.animationTime = animationTime;
    }

    public boolean isUpdateSprite() {
        return updateSprite;
    }

    public void setUpdateSprite(boolean updateSprite) {
        this.updateSprite = updateSprite;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void update(float deltaTime) {
        isUpdated = true;
    }

    public Polygon getPolygon() {
        return null;
    }

    public Rect getRect() {
        // Empty rect at the origin rather than null; some subclasses return null instead when they
        // have no bitmap.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public void onDestroy() {

    }

    public float getCurrentX() {
        // The value -1 marks that this base class tracks no position.
        return -1;
    }

    public float getCurrentY() {
        return -1;
    }

    public float getWorldX() {
        return -1;
    }

    public float getWorldY() {
        return -1;
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onStart() {
    }

    public Bitmap getCurrentBitmap() {
        return getBitmap();
    }

    /**
     * Pre and post reposition hooks take a scale factor; subclasses that keep scale state override
     * them, and here they do nothing.
     */
    public void preRepositionXY(float fFactor) {
    }

    public void preRepositionX(float fFactor) {
    }

    public void preRepositionY(float fFactor) {
    }

    public void postRepositionXY(float fFactor) {
    }

    public void postRepositionX(float fFactor) {
    }

    public void postRepositionY(float fFactor) {
    }
}
