/*
 * Callback interface that passes a new angle to its listener as a float.
 */
package com.zaldano.dreamfishseasons.popup;

public interface IconListener {

	public void changeInAngle(float angle);
}
