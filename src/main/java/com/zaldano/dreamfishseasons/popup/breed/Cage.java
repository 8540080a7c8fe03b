/*
 * Holds a cage's id and lock state, both set on creation, plus a fishInLab count and two fish item
 * slots.
 */
package com.zaldano.dreamfishseasons.popup.breed;

import com.zaldano.bean.StoreVirtualItem;

public class Cage
{
	public int cageId = 0;
	public int fishInLab = 0;
	public StoreVirtualItem fish1Item = null;
	public StoreVirtualItem fish2Item = null;
	public boolean isLocked = false;

	Cage(int id, boolean locked)
	{
		cageId = id;
		isLocked = locked;
	}
}
