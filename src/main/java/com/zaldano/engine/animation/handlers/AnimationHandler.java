package com.zaldano.engine.animation.handlers;

/**
 * This interface will provide callbacks for starting and ending of different animations. It
 * will provide callbacks to implement all the actions or task to be taken on startof animation
 * or end of animation.
 *
 */
public interface AnimationHandler {

    /**
     * This callback will be called when a animation is started.
     */
    void onStart();

    /**
     * This callback will be called when a animation is ended.
     */
    void onEnd();
}
