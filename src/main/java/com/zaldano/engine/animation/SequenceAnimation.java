/*
 * Plays a list of child animations one after another and forwards drawing, bounds, position and
 * bitmap queries to the child that is current, or to the last child once the run is over. The
 * constructor copies the children into a list and calls reset, which rewinds every child and sets
 * the index to zero. Each update fires onStart on the first call, moves to the next child once the
 * current one reports finished, and calls onEnd when the index reaches the list size. Sprite
 * assignment, destruction and reposition scaling are passed to every child.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.common.EngineGameConstants;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;

public class SequenceAnimation extends Animation {

    /**
     * Children in play order; the index below points into this list.
     */
    private ArrayList<Animation> animationSequence = null;
    /**
     * Runs from 0 to the list size; a value equal to the size means the last child has finished,
     * and the getters then read index - 1.
     */
    private int animationIndex = 0;
    /**
     * Set by the first update; onDraw draws nothing before then.
     */
    protected boolean isUpdated = false;

    public SequenceAnimation(Animation... animations) {
        super(0.0f, true);

        animationSequence = new ArrayList<>(3);
        for (Animation animation : animations) {
            animationSequence.add(animation);
        }
        // Rewinds every child and sets the index to 0, so the first update starts with the first
        // child.
        reset();
    }

    public ArrayList<Animation> getAnimationSequence() {
        return animationSequence;
    }

    /**
     * Swaps the list without calling reset, so animationIndex and the started and finished flags
     * keep their old values.
     */
    public void setAnimationSequence(ArrayList<Animation> animationSequence) {
        this.animationSequence = animationSequence;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (isUpdated && canvas != null) {

            if (isFinished()) {
                // After the run the index equals the size, so the last child is drawn and its
                // final frame stays on screen.
                animationSequence.get(animationIndex - 1).onDraw(canvas);
            } else {
                animationSequence.get(animationIndex).onDraw(canvas);
            }

        }

    }

    @Override
    public void update(float deltaTime) {

        isUpdated = true;

        // Fires once per run; reset clears started again.
        if (!started) {
            onStart();
        }

        Animation animation = animationSequence.get(animationIndex);

        // The child is left behind only after it reported finished, and the next child is reset
        // and updated with the same deltaTime. Example: with three children, once child 0
        // finishes, the index becomes 1 and child 1 is reset and updated in that same call.
        if (animation.isFinished()) {

            ++animationIndex;

            // Skipped when the index has just reached the size, because no child sits at that
            // position.
            if (animationIndex != animationSequence.size()) {
                animationSequence.get(animationIndex).reset();
            }

        }

        // An index equal to the size means every child has played, so the sequence itself ends.
        if (animationIndex == animationSequence.size()) {
            onEnd();
        } else {
            animationSequence.get(animationIndex).update(deltaTime);
        }

    }

    @Override
    public Polygon getPolygon() {

        Polygon toReturn = null;

        // An empty list gives null.
        if (animationSequence.size() > 0) {

            try {

                // Past the end, the last child's polygon is used.
                if (animationIndex >= animationSequence.size()) {
                    toReturn = animationSequence.get(animationSequence.size() - 1).getPolygon();
                } else {
                    toReturn = animationSequence.get(animationIndex).getPolygon();
                }

            } catch (Exception e) {
                // Any exception from the current child falls back to the last child's polygon.
                toReturn = animationSequence.get(animationSequence.size() - 1).getPolygon();
            }

        }

        return toReturn;

    }

    @Override
    public Rect getRect() {

        Rect toReturn = null;

        // Same selection and fallback rules as getPolygon, applied to the rectangle.
        if (animationSequence.size() > 0) {

            try {

                if (animationIndex >= animationSequence.size()) {
                    toReturn = animationSequence.get(animationSequence.size() - 1).getRect();
                } else {
                    toReturn = animationSequence.get(animationIndex).getRect();
                }

            } catch (Exception e) {
                toReturn = animationSequence.get(animationSequence.size() - 1).getRect();
            }

        }

        return toReturn;

    }

    @Override
    public void onEnd() {

        finished = true;

        // The listener hears about the sequence as a whole, with type SEQUENCE_ANIMATION, and not
        // about each child.
        if (animationListener != null) {
            AnimationEvent animationEvent = new AnimationEvent();
            animationEvent.setType(EngineGameConstants.SEQUENCE_ANIMATION);
            animationEvent.setSprite(sprite);
            animationListener.onEnd(animationEvent);
        }

    }

    @Override
    public void reset() {

        started = false;
        finished = false;
        animationIndex = 0;

        // Every child is rewound, not only the first, so a replay starts each child from its
        // beginning.
        for (Animation animation : animationSequence) {
            animation.reset();
        }

    }

    @Override
    public void onStart() {

        started = true;
        finished = false;

        if (animationListener != null) {
            AnimationEvent animationEvent = new AnimationEvent();
            animationEvent.setType(EngineGameConstants.SEQUENCE_ANIMATION);
            animationEvent.setSprite(sprite);
            animationListener.onStart(animationEvent);
        }

    }

    @Override
    public void onDestroy() {

        if (bitmap != null) {
            bitmap = null;
        }

        // Destroys every child, including children that have not played yet.
        for (Animation animation : animationSequence) {
            animation.onDestroy();
        }

    }

    @Override
    public void setSprite(Sprite sprite) {

        this.sprite = sprite;

        // All children share this sprite, so each one acts on the same object when its turn comes.
        for (Animation animation : animationSequence) {
            animation.setSprite(sprite);
        }

    }

    @Override
    public float getCurrentX() {

        // Same rule as onDraw: once the index equals the size, the last child answers.
        return (animationIndex == animationSequence.size()) ? animationSequence.get(animationIndex - 1).getCurrentX() : animationSequence.get(animationIndex).getCurrentX();

    }

    @Override
    public float getCurrentY() {

        return (animationIndex == animationSequence.size()) ? animationSequence.get(animationIndex - 1).getCurrentY() : animationSequence.get(animationIndex).getCurrentY();

    }

    @Override
    public float getWorldX() {

        return (animationIndex == animationSequence.size()) ? animationSequence.get(animationIndex - 1).getWorldX() : animationSequence.get(animationIndex).getWorldX();

    }

    @Override
    public float getWorldY() {

        return (animationIndex == animationSequence.size()) ? animationSequence.get(animationIndex - 1).getWorldY() : animationSequence.get(animationIndex).getWorldY();

    }

    @Override
    public Bitmap getCurrentBitmap() {

        return (animationIndex == animationSequence.size()) ? animationSequence.get(animationIndex - 1).getCurrentBitmap() : animationSequence.get(animationIndex).getCurrentBitmap();

    }

    @Override
    public void preRepositionXY(float scale) {

        // Children that have not played yet are scaled too, so their positions match once they
        // run.
        for (Animation animation : animationSequence) {
            animation.preRepositionXY(scale);
        }

    }

    @Override
    public void preRepositionX(float scale) {

        for (Animation animation : animationSequence) {
            animation.preRepositionX(scale);
        }

    }

    @Override
    public void preRepositionY(float scale) {

        for (Animation animation : animationSequence) {
            animation.preRepositionY(scale);
        }

    }

    @Override
    public void postRepositionXY(float scale) {

        for (Animation animation : animationSequence) {
            animation.postRepositionXY(scale);
        }

    }

    @Override
    public void postRepositionX(float scale) {

        for (Animation animation : animationSequence) {
            animation.postRepositionX(scale);
        }

    }

    @Override
    public void postRepositionY(float scale) {

        for (Animation animation : animationSequence) {
            animation.postRepositionY(scale);
        }

    }

}
