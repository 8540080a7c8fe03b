/*
 * Pairs a server time and a device time in whole seconds, both set from
 * System.currentTimeMillis()/1000 when the object is built.
 */
package com.zaldano.dreamfishseasons.common;

public class GameTimeObject {
	
	public long gameServerTime  = System.currentTimeMillis()/1000;
	public long deviceTime = System.currentTimeMillis()/1000;

}
