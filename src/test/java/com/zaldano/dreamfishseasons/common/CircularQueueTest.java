/*
 * Checks a CircularQueue holding a window of 3 over the indices 0 to 4, reading each slot through
 * getVlaueFromIndex.
 */
package com.zaldano.dreamfishseasons.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The spinner's window of item indices moves both ways and wraps at its ends. */
@RunWith(RobolectricTestRunner.class)
public class CircularQueueTest {

	private static int[] window(CircularQueue queue, int size) {
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = queue.getVlaueFromIndex(i);
		}
		return values;
	}

	@Test
	public void windowWrapsForwardAndBack() {
		// A fresh window is [0, 1, 2]; each removefirst slides it one step forward, so two calls
		// give [2, 3, 4] and a third wraps to [3, 4, 0].
		CircularQueue queue = new CircularQueue(3, 5);
		queue.removefirst();
		queue.removefirst();
		assertEquals("[2, 3, 4]", java.util.Arrays.toString(window(queue, 3)));
		queue.removefirst();
		assertEquals("[3, 4, 0]", java.util.Arrays.toString(window(queue, 3)));
		queue = new CircularQueue(3, 5);
		// removeRight slides a fresh window one step back, wrapping from 0 to 4.
		queue.removeRight();
		assertEquals("[4, 0, 1]", java.util.Arrays.toString(window(queue, 3)));
	}
}
