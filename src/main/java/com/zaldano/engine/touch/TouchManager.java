/*
 * Routes touch input to registered sprites and layers, testing hits from the last-added child
 * (topmost) down to the first. An ACTION_DOWN picks a target and stores it in the grabbed fields.
 * ACTION_MOVE and ACTION_UP go straight to that stored target without a new hit test, and UP
 * clears it. Every event first closes the new toolbar. Events are then dropped while the menu,
 * breeding lab, quest UI, event screen or in-app purchase window is showing, while touch is
 * disabled, or before the tutorial is complete.
 */
package com.zaldano.engine.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveManager;
import com.zaldano.dreamfishseasons.deepdive.ui.TFEventMainScreen;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.handlers.TouchHandler;

import java.util.ArrayList;

public class TouchManager implements TouchHandler
{

	/**
	 * Master switch checked on every event; when false, onTouchEvent returns false for every
	 * action, though the toolbar is still closed.
	 */
	private boolean 				touchEnabled 	= true;
	/**
	 * Registration order doubles as stacking order: a higher index is treated as further on top,
	 * so it is hit-tested first.
	 */
	private final ArrayList<GameHandler> children = new ArrayList<GameHandler>(25);
	/**
	 * Target of the current gesture, set during ACTION_DOWN hit testing. It takes precedence over
	 * grabedLayer for MOVE and UP, and is cleared on UP.
	 */
	private Sprite 			grabedSprite;
	/**
	 * Set only when a layer's own polygon is hit on ACTION_DOWN; grabedSprite is nulled at the
	 * same time so MOVE and UP reach the layer.
	 */
	private Layer				grabedLayer;
	
	//Constructor
	public TouchManager()
	{
		children.clear();
	}
	
	// Getters & Setters
	public ArrayList<GameHandler> getChildren()
	{
		return children;
	}
	
	public boolean isEnabled()
	{
		return touchEnabled;
	}
	public void setEnabled(boolean enabled)
	{
		touchEnabled = enabled;
	}
	
	/**
	 * The method adds object in the list
	 * @param obj
	 */
	public void add(GameHandler obj)
	{
		synchronized(this){
			children.add(obj);
		}
	}
	
	/**
	 * The method remove object from the list
	 * @param obj
	 */
	public void remove(GameHandler obj)
	{
		synchronized(this){
			children.remove(obj);
		}
	}
	
	/**
	 * This method clears the list
	 */
	public void clear()
	{
		synchronized(this){
		children.clear();
		}
	}
	
	/**
	 * Runs before any filtering, so even a touch that is otherwise ignored closes an open new
	 * toolbar.
	 */
	private void closeToolBar(){
		if(TapFishActivity.getActivity() != null)
			if(TapFishActivity.getActivity().isNewToolBarShowing()){
				TapFishActivity.getActivity().closeNewToolBar();
			}
	}

	/**
	 * Reports false when there is no current activity, so MOVE and UP handling proceeds normally
	 * in that case.
	 */
	private boolean isUnloadInProgress(){
		boolean status = false;
		if(TapFishActivity.getActivity() != null){
			status = TapFishActivity.getActivity().isUnloadInProgress();
		}
		return status;
	}

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		boolean flag = false;
		closeToolBar();
		if (!PopUpManager.getInstance().isMenuManagerShowing && !BreedingLabDialog.getInstance().isbreedingLabDialogShowing
				 && !TapFishActivity.getActivity().getQuestUIShowing()
				&& !TFEventMainScreen.isEventMainScreenShowing && !GoogleInappPurchase.isInAppWindowOpen)
		if (touchEnabled && TutorialController.getInstance().isTutorialComplete()) {

			// DOWN starts a new gesture and is the only action that performs hit testing.
			if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {

				// Reset first so MOVE and UP from this gesture never reach a target left over from
				// an earlier one.
				grabedSprite = null;
				grabedLayer = null;

				// While a sub-unload is flagged and the activity is unloading, the DOWN is
				// swallowed with false and the flag is cleared, so only one touch is lost this
				// way.
				if(EventManager.getInstance().isSubReadyToUnload){
					if(TapFishActivity.getActivity().isUnloadInProgress()){
						EventManager.getInstance().isSubReadyToUnload  = false;
						return false;
					}
				}

				int x = (int) touchEvent.getMotionEvent().getX();
				int y = (int) touchEvent.getMotionEvent().getY();
				// Snapshot of the size; the loop walks indexes size-1 down to 0.
				int childLength = children.size();

				// Topmost children are checked first
				for (int i = childLength - 1; i >= 0; i--) {
					GameHandler gameHandler = children.get(i);
					if (gameHandler instanceof Sprite) {
						Sprite sprite = (Sprite) gameHandler;
						// A parent that is neither a ModelManager nor a Layer counts as
						// touch-enabled.
						Container parent = sprite.getParent();
						boolean isParentTouchEnabled = true;
						if (parent instanceof ModelManager) {
							isParentTouchEnabled = ((ModelManager) parent)
									.isTouchEnabled();
						} else if (parent instanceof Layer) {
							isParentTouchEnabled = ((Layer) parent)
									.isTouchEnabled();
						}

						// Advances the sprite by zero elapsed time before its visibility and rect
						// are read.
						sprite.update(0);
						if (sprite != null && sprite.isVisible()
								&& isParentTouchEnabled
								&& sprite.getRect() != null
								&& sprite.getRect().contains(x, y)) {
							
							// Recorded even if the sprite declines. Example: the top hit sprite
							// returns false, so the loop continues; a lower hit sprite returns
							// true, becomes grabedSprite and ends the loop. If none accepts, the
							// last hit sprite stays grabbed for MOVE and UP.
							grabedSprite = sprite;
						
							flag = sprite.onTouchEvent(touchEvent);
							
							if (flag) 
							{
								break;
							}
							
						}
					} else if (gameHandler instanceof Layer) 
					{
						Layer layer = (Layer) gameHandler;					
						Container parent = layer.getParent();
						boolean isParentTouchEnabled = true;
						
						if (parent instanceof ModelManager) 
						{
							isParentTouchEnabled = ((ModelManager) parent).isTouchEnabled();
						} 
						else if (parent instanceof Layer) 
						{
							isParentTouchEnabled = ((Layer) parent).isTouchEnabled();
						}
						if (layer != null) 
						{
													
							// A hit on the layer's polygon hands the event to the layer and stops
							// the search, whatever the layer returns.
							if (layer.isVisible() && isParentTouchEnabled
									&& layer.getPolygon() != null && layer.getPolygon().contains(x, y)) 
							{
								
								grabedLayer = layer;
								grabedSprite = null;
								layer.onTouchEvent(touchEvent);
								flag = true;
								
								break;
								
							}
						else
							if(layer.isVisible() && isParentTouchEnabled && layer.isTouchEnabled()){
								ArrayList<GameHandler> layerChildren = layer.getChildren();
								// Holds this manager's monitor, the same one used by add, remove,
								// clear and onDestroy.
								synchronized(this){
									for(int j=layerChildren.size()-1;j>=0;j--){
										GameHandler gHandler = layerChildren.get(j);
										if(gHandler instanceof Sprite){
											Sprite sprite = (Sprite) gHandler;
											Rect rect = sprite.getRect();
											if(sprite.isVisible() && rect!=null && rect.contains(x,y)){
												grabedSprite = sprite;
												flag = sprite.onTouchEvent(touchEvent);
												if(flag)
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			} 
			else if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_MOVE) 
			{
				// Moves are dropped while the deep-dive manager reports an unload.
				if (TFDeepDiveManager.isUnloadInProgress()){
					return false;
					}
				
					// Each move is forwarded to the target chosen on DOWN, so a drag keeps
					// reaching it even after leaving its bounds.
					if (grabedSprite != null) 
					{
						
						grabedSprite.onTouchEvent(touchEvent);
						flag = true;
					} 
					else 
					{
						if (grabedLayer != null) 
						{
							
							
							grabedLayer.onTouchEvent(touchEvent);
							flag = true;
						}
					}
				
				
			} else if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_UP) {
				// During an unload the UP is dropped and the grabbed target is left set until the
				// next DOWN resets it.
				if(isUnloadInProgress()){
					return false;
					}
				if (grabedSprite != null) 
				{
					grabedSprite.onTouchEvent(touchEvent);
					// Clearing ends the gesture, so a stray MOVE afterwards reaches nobody.
					grabedSprite = null;
					flag = true;
				} 
				else
				if (grabedLayer != null) 
				{
					grabedLayer.onTouchEvent(touchEvent);
					grabedLayer = null;
					flag = true;
				}
				
			}
		}
		// Any other action value, such as ACTION_CANCEL, returns false and leaves the grabbed
		// target unchanged.
		return flag;
	}
	/**
	 * Calls onDestroy on each child in list order, then empties the list, all under the manager's
	 * monitor.
	 */
	public void onDestroy()
	{
		synchronized(this)
		{
			int size = children.size();
			GameHandler obj;
			for(int i = 0; i < size; i++)
			{
				obj = children.get(i);
				obj.onDestroy();
			}
			children.clear();
		}
	}
}
