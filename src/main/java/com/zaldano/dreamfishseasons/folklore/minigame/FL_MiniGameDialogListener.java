/*
 * Callback through which FL_MiniGameDialog reports the player's choice as an ActionType.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

public interface 	FL_MiniGameDialogListener {
	public  void notify( FL_MiniGameDialog.ActionType actionType );
}
