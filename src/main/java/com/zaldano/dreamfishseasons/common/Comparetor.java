/*
 * Orders sprites by current Y, smaller first; arguments that are not Sprites throw
 * ClassCastException.
 */
package com.zaldano.dreamfishseasons.common;

import com.zaldano.engine.sprites.Sprite;

import java.util.Comparator;

public class Comparetor implements Comparator<Object> {

	@Override
	public int compare(Object t0, Object t1) {
		Sprite sp1 = (Sprite) t0;
		Sprite sp2 = (Sprite) t1;
		if (sp1.getCurrentY() < sp2.getCurrentY()) {
			return -1;
		} else if (sp1.getCurrentY() > sp2.getCurrentY()) {
			return 1;
		} else {
			return 0;
		}
	}

}
