package com.zaldano.engine.layers;

import android.graphics.Canvas;
import android.graphics.Point;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

import java.util.ArrayList;

/**
 * Layer node: holds child handlers, keeps an origin relative to its parent and a cached world
 * position derived from it.
 */
public class Layer implements Container, GameHandler 
{

	protected TouchListener touchListener  = null;
	protected Container parent = null;					// Parent object (could be null)
	protected ArrayList<GameHandler> children;			// List of child objects
	
	protected Point origin;								// Local position of the origin
	protected Point worldPosition;						// World position (position on screen)
	
	protected boolean touchEnabled;						// flag to enable/disable touch events on this layer
	
	protected Polygon polygon = null;					// Bounding box for object
	
	protected boolean visible;							// Flag allow making this layer invisible (hides all children)   
	
	protected float scaleX;
	protected float scaleY;
	
	
	/**
	 * Constructor
	 */
	public Layer()
	{
		super();
		
		touchListener = null;
		parent  = null;
		visible = true;
		
		// Children are read and changed under this layer's monitor; iteration elsewhere in this
		// class also locks on this.
		children = new ArrayList<GameHandler>(5);
		
		touchEnabled = true;
		scaleX 		 = 1.0f;
		scaleY 		 = 1.0f;
		
		children.clear();
		origin = new Point();
		origin.x = 0;
		origin.y = 0;
		
		worldPosition = new Point();
		worldPosition.x = 0;	// Position relative to entire screen
		worldPosition.y = 0;
	}
	
	/**
	 * Get the parent container
	 * @return the parent container
	 */
	public Container getParent()
	{
		return parent;
	}
	
	/**
	 * Set the parent container (should not be called manually, is set by the Add method)
	 * @param p
	 */
	public void setParent(Container p)
	{
		parent = p;
	}
	
	/**
	 * The origin is relative to the parent object (i.e. not relative to the screen)
	 * When the origin is set, the world position needs to be updated
	 * (this can be very time consuming, so should be used with care)
	 */
	public void setOrigin(Point p)
	{
		// The caller's Point itself is kept, so later changes to it move the layer without
		// refreshing world positions.
		origin = p;
		
		// With no parent the world position waits until a container adds this layer, since add()
		// calls updateWorld().
		if (parent != null)
			updateWorld();
	}
	
	/**
	 * Get the origin of the layer (relative to the parent)
	 * @return
	 */
	public Point getOrigin()
	{
		return origin;
	}
	
	/**
	 * Returns the live list; callers iterating it should hold this layer's lock as the methods
	 * here do.
	 */
	public ArrayList<GameHandler> getChildren()
	{
		return children;
	}
	
	/**
	 * Replacing the list does not set parents or world positions of the new children.
	 */
	public void setChildren(ArrayList<GameHandler> c)
	{
		children = c;
	}
	
	/**
	 * Get the world position of the origin of the layer (i.e. the origin relative to the entire game)
	 */
	public Point getWorldPosition()
	{
		return worldPosition;
	}
	
	/**
	 * Update this object's world position and and the world position
	 * values for any child objects also need recalculating
	 */
	public void updateWorld()
	{
		// Take the parent's world position as the starting point
		// Add to this the position of this origin
		if (parent instanceof ModelManager)
		{
			ModelManager model = (ModelManager) parent;
			worldPosition.x = origin.x + model.getWorldPosition().x;
			worldPosition.y = origin.y + model.getWorldPosition().y;
		}
		else if (parent instanceof Layer)
		{
			Layer layer = (Layer) parent;
			// Calculate for this object
			worldPosition.x = origin.x + layer.getWorldPosition().x;
			worldPosition.y = origin.y + layer.getWorldPosition().y;
		}
		
		// Only the child loop is locked; nested layers recurse so the whole subtree follows the
		// new position.
		synchronized(this)
		{
			// Calculate for child layers
			// Children that are sprites are purely relative to this object
			// so don't need updating
			for (GameHandler gh : children)
			{
				if ((gh instanceof Layer)&&(gh != null))
					((Layer) gh).updateWorld();
			}
		}
	}
	
	/**
	 * Flag to enable/disable touch events for this layer
	 * @return
	 */
	public boolean isTouchEnabled()
	{
		// A layer is touchable only if every ancestor is, since the check walks up through parent
		// layers to the model.
		boolean parentTouchEnabled = true;
		
		// Check the parent container (if exists)
		if (parent instanceof ModelManager)
			parentTouchEnabled = ((ModelManager) parent).isTouchEnabled();
		else if (parent instanceof Layer)
			parentTouchEnabled = ((Layer) parent).isTouchEnabled();
			
		return (touchEnabled&&parentTouchEnabled);
		
	}
	public void setTouchEnabled(boolean t)
	{
		touchEnabled = t;
	}
	
	/**
	 * Remove a game handler object from the container
	 * @param obj
	 */
	public void remove(GameHandler obj)
	{
		synchronized(this)
		{
			children.remove(obj);
		}
		
	}
	
	/**
	 * Get the touch listener for this object
	 * @return listener object, or null if not set
	 */
	public TouchListener getTouchListener() {
		return touchListener;
	}

	/**
	 * Set the touch listener object for this object
	 */
	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Add an object to this container
	 */
	public void add(GameHandler obj) 
	{
		// Deal with parent/world positions for sprites and layers
		if (obj instanceof Sprite)
			((Sprite) obj).setParent(this);	
		else if (obj instanceof Layer)
		{
			((Layer) obj).setParent(this);
			((Layer) obj).updateWorld();
		}
		
		// Go ahead and add the object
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
			((Sprite) obj).setParent(this);
		else if (obj instanceof Layer)
		{
			((Layer) obj).setParent(this);
			((Layer) obj).updateWorld();
		}
		
		// Go ahead and add the object at the specified point
		try
		{
			// An out-of-range pos is only logged and the object is not inserted, though its parent
			// was already set to this layer.
			synchronized(this)
			{
				children.add(pos, obj);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			// Check the stack trace for info
			GapiLog.e("add(Layer)", e);
		}
	}
	
	/**
	 * Clear all objects from the layer
	 */
	public void clear()
	{
		synchronized(this)
		{
			children.clear();
		}
	}

	/**
	 * Render all child objects
	 */
	public void onDraw(Canvas canvas) 
	{	
		if (canvas == null || !visible)
			return;

		synchronized (this)
		{
			// Size is re-read each pass, so a child added during drawing on this thread (the lock
			// is reentrant) is also drawn.
			for (int i = 0; i < children.size(); i++)
			{
				GameHandler obj = children.get(i);
				obj.onDraw(canvas);
			}
		}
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

	/**
	 * Get the polygon associated with this object (used for collision detection)
	 * @return
	 */
	public Polygon getPolygon() {
		return polygon;
	}
	
	public void setPolygon(Polygon p){
		polygon = p;
	}

	public boolean isVisible() 
	{
		return visible;
	}

	public void setVisible(boolean v) 
	{
		visible = v;
	}

	public void onDestroy() 
	{
		synchronized (this)
		{
			int len = children.size();
			for (int i = 0; i < len; i++)
			{
				GameHandler obj = children.get(i);
				obj.onDestroy();
			}
		}
	}
	
	public void setScale(float scale)
	{
	}

	public float getScaleX() 
	{
		return scaleX;
	}

	public void setScaleX(float scaleX) 
	{
		// preReposition receives the old factor and postReposition the new one, so the field
		// assignment must stay between them.
		synchronized(this)
		{
			preRepositionXChildren();
			this.scaleX = scaleX;
			scaleXChildren();
			postRepositionXChildren();
		}
	}

	public float getScaleY()  {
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
				// Sprites take this layer's factor as their scale outright; child layers apply it
				// to their own children in turn.
				sprite.setScaleX(scaleX);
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
				sprite.setScaleY(scaleY);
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

	public boolean onTouchEvent(TouchEvent event) 
	{
		boolean result = false;
		
		if (touchListener != null)	
		{
			// The event is tagged with this layer before the listener sees it; with no listener it
			// is left untagged and false is returned.
			event.setLayer(this);
			result = touchListener.onTouchEvent(event);	
		}
		
		return result;
	}
	

}
