/*
 * A single no-argument action for callers to run.
 */
package com.zaldano.dreamfishseasons.folklore;

public interface EventActionInterface {
	public void performAction();
}
