/*
 * Keeps a list of sprites sorted by world position and sorts it again after each add, while a
 * removal leaves the order as is. The list is static, so all instances share it and each new
 * manager empties it. Add, sort and remove lock on the manager instance, and onCollision does
 * nothing.
 */
package com.zaldano.engine.collision;

import com.zaldano.engine.collision.handlers.CollisionHandler;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CollisionManager implements CollisionHandler {

	private static final ArrayList<Sprite> children = new ArrayList<Sprite>(3);

	private class Comparer implements Comparator<Object> {
		/**
		 * @param object1
		 * @param object2
		 * @return if obj1 < obj2 then return -1; if obj1 = obj2 then return 0; if obj1 > obj2 then retun 1;
		 */
		public int compare(Object object1, Object object2) {
			Sprite obj1 = (Sprite)object1;
			Sprite obj2 = (Sprite)object2;
			
			int returnVal = -1;

			// Equal x orders by y alone. Otherwise the sprite with the smaller x comes first,
			// unless its y lies more than the other sprite's current bitmap height below that
			// sprite's y.
			if(obj1.getWorldX() == obj2.getWorldX()){
			    if(obj1.getWorldY() == obj2.getWorldY()){
			        returnVal = 0;
			    }else if(obj1.getWorldY() < obj2.getWorldY()){
			        returnVal = -1;
			    }else{
			        returnVal = 1;
			    }
			}else if(obj1.getWorldX() < obj2.getWorldX()){
			    if(obj1.getWorldY() == obj2.getWorldY()){
			        returnVal = -1;
			    }else if(obj1.getWorldY() < obj2.getWorldY()){
			        returnVal = -1;
			    }else{
			        // Example: obj1 at (10, 200) and obj2 at (50, 100) with height 80. Since 200 >
			        // 180, the result is 1 and obj1 sorts after obj2. These branches need a
			        // non-null current bitmap.
			        if(obj1.getWorldY() > (obj2.getWorldY() + obj2.getCurrentBitmap().getHeight())){
			            returnVal = 1;
			        }else{
			            returnVal = -1;
			        }
			    }
			}else{
			    if(obj1.getWorldY() == obj2.getWorldY()){
			        returnVal = 1;
			    }else if(obj1.getWorldY() > obj2.getWorldY()){
			        returnVal = 1;
			    }else{
			        if(obj2.getWorldY() > (obj1.getWorldY() + obj1.getCurrentBitmap().getHeight())){
			            returnVal = -1;
			        }else{
			            returnVal = 1;
			        }
			    }
			}
			return returnVal;
			 
		}
	}

	private Comparer comparer;

	public CollisionManager() {
		comparer = new Comparer();
		children.clear();
	}

	public void add(Sprite obj) {
		synchronized(this) {
			children.add(obj);
		}
		update();
	}

	public void update() {
		synchronized(this) {
			Collections.sort(children, comparer);
		}
	}

	public void remove(Sprite obj) {
		synchronized(this) {
			children.remove(obj);
		}
	}

	public void onCollision() {
		
	}
}
