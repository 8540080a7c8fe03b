/*
 * Three-way outcome callback: success, failure or network failure.
 */
package com.dalrinor.gapi.gameoffers;

public interface GameOffersListener {
    public void onSuccess();
    public void onFailure();
    public void onNetworkFailure();
}
