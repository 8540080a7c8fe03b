/*
 * Game object contract: update by elapsed time, draw on a Canvas, destroy.
 */
package com.zaldano.engine.common;

import android.graphics.Canvas;

public interface GameHandler extends MemoryHandler{

	void update(float deltaTime);

	void onDraw(Canvas canvas);

}
