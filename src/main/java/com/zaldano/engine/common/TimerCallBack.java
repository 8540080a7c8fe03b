/*
 * Single no-argument callback; TFTextViewTimer calls it when its countdown ends.
 */
package com.zaldano.engine.common;

public interface TimerCallBack {
	public void onFinish();
}
