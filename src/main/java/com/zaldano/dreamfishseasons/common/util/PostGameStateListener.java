/*
 * Callbacks for a posted game state's result: success, failure with message and levels, network
 * failure, or cancel.
 */
package com.zaldano.dreamfishseasons.common.util;

import com.dalrinor.gapi.gamestate.GameState;

public interface PostGameStateListener {
    public void onSuccess(GameState state);
    public void onFailure(String Message, int currentLevel, int maxLevel);
    public void onNetworkFailure();
    public void onCancel();
}
