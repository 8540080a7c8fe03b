package com.zaldano.engine.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;

/**
 * Root of the hierarchy: its origin is the world origin from which every layer's world position is
 * derived.
 */
public class ModelManager implements GameHandler, Container
{
	
	// Top level container for a collection of sprites and layers
	
	protected Point origin;					// Used to offset the whole model
	protected final ArrayList<GameHandler> children;  	// Child elements
	protected boolean touchEnabled;			// Enable/disable touch for whole model
	private float canvasScale;				// Canvas scale
	
	protected float scaleX;
	protected float scaleY;
	
	
	public ModelManager()
	{
		children	  	= new ArrayList<GameHandler>(15);
		touchEnabled  	= true;
		canvasScale   	= 1.0f;
		scaleX 		  	= 1.0f;
		scaleY 		  	= 1.0f;
		
		children.clear();
		origin = new Point();
		origin.x = 0;
		origin.y = 0;
	}
	
	/**
	 * Flag to enable/disable all touch events for this model
	 * @return
	 */
	public boolean isTouchEnabled()
	{
		return touchEnabled;
	}
	public void setTouchEnabled(boolean t)
	{
		touchEnabled = t;
	}
	
	/**
	 * Get the scaling factor for the objects on the canvas 
	 * @return
	 */
	public float getCanvasScale()
	{
		return canvasScale;
	}
	
	/**
	 * Set the scale factor for the objects on the canvas
	 * @param c scale factor (1.1 == 10% increase)
	 */
	public void setCanvasScale(float c)
	{
		canvasScale = c;
	}
	
	/**
	 * Return the list of child elements maintained by the model
	 * @return
	 */
	public ArrayList<GameHandler> getChildren()
	{
		// Returns the live list; iterate it while holding this model's lock.
		return children;
	}
	
	/**
	 * Set the origin of the model
	 * Changes the position of all objects in the model
	 */
	public void setOrigin(Point p)
	{
		origin = p;
		// Layers read the model's origin in updateWorld, e.g. origin (20,0) and a layer origin
		// (5,5) give that layer (25,5).
		updateWorld();
	}
	
	/**
	 * Return the origin of the model
	 */
	public Point getOrigin()
	{
		return origin;
	}
	
	/**
	 * Get the world position of the origin of the layer (i.e. the origin relative to the entire game)
	 */
	public Point getWorldPosition()
	{
		// The origin of the model manager is the same as the world origin
		return origin;
	}
	
	/**
	 * Update this object's world position and and the world position
	 * values for any child objects also need recalculating
	 */
	public void updateWorld()
	{
		synchronized(this)
		{
			for (GameHandler gh : children)
			{
				// Sprite children are positioned relative to their parent and need no refresh
				// here.
				if (gh instanceof Layer)
					((Layer) gh).updateWorld();
			}
		}
	}
	
	/**
	 * Add an object to this container
	 */
	public void add(GameHandler obj) 
	{
		// Deal with parent/world positions for sprites and layers
		if (obj instanceof Sprite)
			((Sprite) obj).setParent(this);	// I'm the sprite's parent!
		else if (obj instanceof Layer)
		{
			((Layer) obj).setParent(this);
			((Layer) obj).updateWorld();
		}
		
		// Go ahead and add the object
		// Sync the children list
		synchronized(this)
		{
			children.add(obj);
		}
	}

	/**
	 * Add an object to this container
	 */
	public void add(GameHandler obj, int pos) 
	{
		// Deal with parent/world positions for sprites and layers
		if (obj instanceof Sprite)
			((Sprite) obj).setParent(this);	// I'm the parent!
		else if (obj instanceof Layer)
		{
			((Layer) obj).setParent(this);
			((Layer) obj).updateWorld();
		}
		
		// Go ahead and add the object at the specified point
		try
		{
			synchronized(this)
			{
				// Any failure is caught; a null exception message is replaced by a fixed text so
				// the info log always has a message.
				children.add(pos, obj);
			}
		}
		catch (Exception e)
		{
			// Check the stack trace for info
			String msg = e.getMessage();
			if  (msg == null)
				msg = "Error in com.dalrinor.engine.model.ModelManager.add(GameHandler, int)";
			
			GapiLog.e("add(ModelManager)", e);
			GapiLog.i(ModelManager.class.getName(), msg);
		}
	}
	
	/**
	 * Remove an object from this container
	 */
	public void remove(GameHandler obj)
	{
		synchronized(this)
		{
			children.remove(obj);
		}
	}
	
	/**
	 * Clear all objects from the model
	 */
	public void clear()
	{
		synchronized(this)
		{
			children.clear();
		}
	}

	/**
	 * Called when the rendering thread requires the object to display itself on the canvas.
	 * @param canvas
	 */
	public void onDraw(Canvas canvas) 
	{
		if (canvas == null)
			return;
		
		// The canvas is filled first so every frame starts from the same background.
		canvas.drawColor(Color.BLUE);
		
		// Scale canvas
		canvas.save();
		if (canvasScale != 1.0f)
			canvas.scale(canvasScale, canvasScale);
		
		// Sync the children list while iterating it
		synchronized (this)
		{
			int len = children.size();
			for (int i = 0; i < len; i++)
			{
				GameHandler obj = children.get(i);
				obj.onDraw(canvas);
			}
		}
		canvas.restore();
	}

	/**
	 * Animation update method
	 * @param elapsedTimeMs the time since the last update
	 */
	public void update(float elapsedTimeMs) 
	{
		synchronized(this)
		{
			for (int i = 0; i < children.size(); i++)
			{
				GameHandler obj = children.get(i);
				obj.update(elapsedTimeMs);
			}
		}
	}

	public void onDestroy() 
	{
		synchronized(this)
		{
			int len = children.size();
			for (int i = 0; i < len; i++)
			{
				GameHandler obj = children.get(i);
				obj.onDestroy();
			}
			// Children are cleared after being destroyed, so the model can be reused empty.
			children.clear();
		}
	}
	
	public void setScale(float scale)
	{
		if ((scaleX == scale)&&(scaleY == scale))
			return;
	}
	
	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) 
	{
		// Sprites get the old factor before and the new one after, so the assignment must stay
		// between the two passes.
		synchronized(this)
		{
			preRepositionXChildren();
			this.scaleX = scaleX;
			scaleXChildren();
			postRepositionXChildren();
		}
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) 
	{
		synchronized(this)
		{
			preRepositionYChildren();
			this.scaleY = scaleY;
			scaleYChildren();
			postRepositionYChildren();
		}
	}
	
	private void preRepositionXChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				sprite.preRepositionX(scaleX);
				sprite.setScaleX(sprite.getScaleX()/scaleX);
			}
		}
	}
	
	private void preRepositionYChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				sprite.preRepositionY(scaleY);
				sprite.setScaleY(sprite.getScaleY()/scaleY);
			}
		}
	}
	
	private void scaleXChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				// Sprite scale is multiplied, not replaced, e.g. a sprite at 2.0 under a model
				// factor of 1.5 becomes 3.0; the pre-reposition pass divided the old factor out.
				sprite.setScaleX(scaleX*sprite.getScaleX());
			}
			else if (child instanceof Layer)
			{
				Layer layer = (Layer) child;
				layer.setScaleX(scaleX);
			}
		}
	}
	
	private void scaleYChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				sprite.setScaleY(scaleY*sprite.getScaleY());
			}
			else if (child instanceof Layer)
			{
				Layer layer = (Layer) child;
				layer.setScaleY(scaleY);
			}
		}
	}
	
	private void postRepositionXChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				sprite.postRepositionX(scaleX);
			}
		}
	}
	
	private void postRepositionYChildren()
	{
		for (GameHandler child : children)
		{
			if (child instanceof Sprite)
			{
				Sprite sprite = (Sprite) child;
				sprite.postRepositionY(scaleY);
			}
		}
	}
}
