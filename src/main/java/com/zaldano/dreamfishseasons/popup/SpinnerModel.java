/*
 * Holds a spinner's rotation state: the current angle, a per-step delta and flags for whether it
 * was updated and whether it rotates by itself. Plain accessors only, so callers decide what each
 * value means.
 */
package com.zaldano.dreamfishseasons.popup;

public class SpinnerModel {

	private float currentAngle;
	private boolean isUpdated;
	private boolean isAutoRotate;
	private float deltaAngle;
	
	public SpinnerModel() {
		
		// Both angles start at zero, and the two flags default to false.
		currentAngle=0;
		deltaAngle=0;
	}

	public float getDeltaAngle() {
		return deltaAngle;
	}

	public void setDeltaAngle(float deltaAngle) {
		this.deltaAngle = deltaAngle;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public float getCurrentAngle() {
		return currentAngle;
	}

	public void setCurrentAngle(float currentAngle) {
		this.currentAngle = currentAngle;
	}

	public void setAutoRotate(boolean isAutoRotate) {
		this.isAutoRotate = isAutoRotate;
	}
	
	public boolean isAutoRotate() {
		return isAutoRotate;
	}
	
	
}
