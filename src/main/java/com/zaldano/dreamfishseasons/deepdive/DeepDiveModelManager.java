/*
 * A container that forwards destroy, update and draw to its child handlers in insertion order.
 * Every access to the child list locks on the manager, so adding or removing a child never
 * overlaps a pass over the list. The canvas scale and scaleX/scaleY are only held here.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Canvas;
import android.graphics.Point;

import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;

public class DeepDiveModelManager implements GameHandler,Container{

	protected final ArrayList<GameHandler> children = new ArrayList<GameHandler>(5);
	// canvas scaling factor
	private float canvasScale = 1.0f;
	
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;
	public float getCanvasScale() {
		return canvasScale;
	}
	public void setCanvasScale(float canvasScale) {
		this.canvasScale = canvasScale;
	}
	

	@Override
	public void onDestroy() {
		synchronized (this)
		{
			final int size = children.size();
			for (int i = 0; i < size; i++) {
				GameHandler child = children.get(i);
				child.onDestroy();
			}
			// Children are destroyed and then dropped, leaving the manager empty.
			children.clear();
		}
		
	}

	@Override
	public void update(float tpf) {
		synchronized (this)
		{
			final int size = children.size();
			for (int i = 0; i < size; i++) {
				GameHandler child = children.get(i);
				child.update(tpf);
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		synchronized (this)
		{
			int size = children.size();
			for (int i = 0; i < size; i++) {
				GameHandler child = children.get(i);
				child.onDraw(canvas);
			}
		}
	}

	@Override
	public synchronized void add(GameHandler child) {
		if(child instanceof Sprite)
			((Sprite)child).setParent(this);
		children.add(child);
	}
	@Override
	public synchronized void add(GameHandler child,int index) {
		children.add(index,child);
	}
	
	@Override
	public void updateWorld() {
		
	}

	@Override
	public Point getWorldPosition() {
		return null;
	}
	
	public void remove(GameHandler child)
	{
		synchronized (this)
		{
			children.remove(child);
		}
	}
}
