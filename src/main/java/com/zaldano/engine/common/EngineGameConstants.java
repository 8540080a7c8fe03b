/*
 * Shared animation constants: a repeat-forever marker, animation type codes, and per-frame step,
 * speed and timing for translation and rotation.
 */
package com.zaldano.engine.common;

/**
 * This <code>EngineGameConstants</code> will provide all constants related to
 * a movement and rotation of objects on the screen.
 * 
 * 
 */
public interface EngineGameConstants {

    public static final int REPEAT_FOREVER = -1;

    /**
     * These share the value -1 with REPEAT_FOREVER, so a plain int cannot tell them apart.
     */
    public static final int GAME_ROTATION = -1;
    public static final int GAME_TRANSLATION = -1;
    
    /**
     * The type codes 1 to 4 are distinct, so one int can select the animation kind.
     */
    public static final int TRANSLATION_ANIMATION = 1;
    public static final int SEQUENCE_ANIMATION = 2;
    public static final int REPEAT_ANIMATION = 3;
    public static final int ROTATION_ANIMATION = 4;
	public static final float CURVE_SPEED = 1.0f;
    
    /*Translation animation settings*/
    public static final float TRANSLATION_SPEED             = 1.0f;
	public static final float TRANSLATION_PIXELS_PER_FRAME  = 1.0f;
	public static final float TRANSLATION_FRAMES_PER_SECOND = 30.0f;
	/**
	 * Milliseconds per translation frame: 1000 / 30 ≈ 33.33.
	 */
	public static final float TRANSLATION_FRAME_TIME        = (1000.0f/TRANSLATION_FRAMES_PER_SECOND);

	/*Rotation animation settings*/
	public static final float ROTATION_SPEED             = 1.0f;
	public static final float ROTATION_ANGLE_PER_FRAME   = 12;
	public static final float ROTATION_FRAMES_PER_SECOND = 30.0f;
	/**
	 * Milliseconds per rotation frame: 1000 / 30 ≈ 33.33, the same as translation.
	 */
	public static final float ROTATION_FRAME_TIME        = (1000.0f/ROTATION_FRAMES_PER_SECOND);

}
