/*
 * Carries the details of an animation start or end to a listener: start and end points, a type
 * code, scale, angle, and the sprite or text involved. The constructor zeroes every number and
 * nulls both references, and each field is then filled through its setter. TranslateAnimation sets
 * positions, type, sprite and text, but leaves scale and angle at 0.
 */
package com.zaldano.engine.animation.events;

import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.text.Text;

public class AnimationEvent
{
	float startX ;
	float startY ;
	
	float endX;
	float endY;
	
	/**
	 * Animation kind code, for example EngineGameConstants.TRANSLATION_ANIMATION for translations.
	 */
	int type;
	
	float scaleX;
	float scaleY;
	
	float angle;
	
	Sprite sprite;
	Text text;
	
	public AnimationEvent()
	{
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		type = 0;
		scaleX = 0;
		scaleY = 0;
		angle = 0;
		sprite = null;
		text = null;
	}
		
	public Text getText() {
		return text;
	}

	public void setText(Text text) {
		this.text = text;
	}

	public Sprite getSprite() {
		return sprite;
	}
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	public float getStartX() {
		return startX;
	}
	public void setStartX(float startX) {
		this.startX = startX;
	}
	public float getStartY() {
		return startY;
	}
	public void setStartY(float startY) {
		this.startY = startY;
	}
	public float getEndX() {
		return endX;
	}
	public void setEndX(float endX) {
		this.endX = endX;
	}
	public float getEndY() {
		return endY;
	}
	public void setEndY(float endY) {
		this.endY = endY;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getScaleX() {
		return scaleX;
	}
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	public float getScaleY() {
		return scaleY;
	}
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	public float getAngle() {
		return angle;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
}
