/*
 * Holds a fixed-size window of consecutive integers that wrap within 0 to maxValue-1, starting as
 * 0 to size-1. removefirst slides the window forward by one and removeRight slides it back by one,
 * and getVlaueFromIndex reads a slot.
 */
package com.zaldano.dreamfishseasons.common;

import android.util.Log;

public class CircularQueue {

	private Integer[] list = null;
	private int maxValue;
	private int size;
	
	public CircularQueue(int size, int maxValue) {
		this.size = size;
		this.maxValue = maxValue;
		list = new Integer[size];
		for (int i = 0; i < list.length; i++) {
			list[i] = i;
		}
	}
	
	private void shiftLeft() {
		Log.e("shiftLeft", "shiftLeft");
		for (int i = 0; i < size-1; i++) {
			list[i] = list[i+1];
		}
	}
	
	private void shiftRight() {
		Log.e("shiftRight", "shiftRight");
		for (int i = size-1; i > 0; i--) {
			list[i] = list[i-1];
		}
	}
	
	public void removefirst() {
		// The last value plus one, wrapped to 0 at maxValue, is appended after the shift; with max
		// 5, [2,3,4] becomes [3,4,0].
		int current = list[size-1];
		shiftLeft();
		current++;
		if (current >= maxValue) {
			current = 0;
		}
		list[size-1] = current;
	}
	
	/**
	 * The window moves back and values below 0 wrap to maxValue-1. For max 5, [0,1,2] becomes
	 * [4,0,1].
	 */
	public void removeRight() {
		int current = list[0];
		shiftRight();
		current--;
		if (current < 0) {
			current = maxValue - 1;
		}
		list[0] = current;
	}
	
	public int getVlaueFromIndex(int index) {
		return (list[index]);
	}
}
