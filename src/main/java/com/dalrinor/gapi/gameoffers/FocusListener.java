/*
 * Single-method callback for a focus-lost notification.
 */
package com.dalrinor.gapi.gameoffers;

public interface FocusListener {
    public void onFocusLost();
}
