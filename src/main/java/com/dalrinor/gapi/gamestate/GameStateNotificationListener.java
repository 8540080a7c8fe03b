/*
 * Receives a game state result: success, network failure, error with code, or cancel.
 */
package com.dalrinor.gapi.gamestate;

public interface GameStateNotificationListener {
	public void onSuccess(GameState game);
	public void onNetworkFailure();
	public void onFailure(String errorDescription,int statusCode);
	public void onCancel();
}
