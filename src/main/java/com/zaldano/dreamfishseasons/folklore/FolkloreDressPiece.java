/*
 * A decoration used as a piece in the find-dress minigame. It stores the point it should move to.
 * Its listener calls positionDressPiece, which passes the piece to the running FindDressGame. The
 * isPositioned flag is set from outside and makes the listener ignore taps on a placed piece.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.graphics.Point;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGameManager;
import com.zaldano.dreamfishseasons.folklore.minigame.FindDressGame;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;

public class FolkloreDressPiece extends Decoration {
    private boolean isPositioned = false;
	private FolkloreDressPieceListener dressListener = null;
	private Point destination = null;
	
	public FolkloreDressPiece(StoreVirtualItem virtualItem, float currentX, float currentY,
			float positionX, float positionY, int visibility) {
		super(virtualItem, currentX, currentY, visibility, true);
		// The float target is truncated to whole pixels.
		this.destination = new Point((int) positionX, (int) positionY);
		dressListener = new FolkloreDressPieceListener();
		setAnchor(0.0f);
		setIsSpecialDecoration(1);
		setTouchListener(dressListener);
	}
	public void setPositioned(boolean isPositioned) {
		this.isPositioned = isPositioned;
	}
	public boolean isPositioned() {
		return this.isPositioned;
	}
	
	public Point getDestination() {
		// A null destination reads as (0, 0).
		return this.destination == null ? new Point(0, 0) : this.destination;
	}
	
	@Override
	public int getDestinationX() {
		return getDestination().x;
	}
	@Override
	public int getDestinationY() {
		return getDestination().y;
	}
	public void positionDressPiece() {//Set directly fron the listener of the dress piece
		FL_MiniGameManager manager =  TFQuestHandler.getInstance().getMinigameManager();
		if(manager != null) {
			// Expects the current minigame to be a FindDressGame.
			FindDressGame game = (FindDressGame) manager.getGame();
			game.dressTapped(this);
		}
	}
}
