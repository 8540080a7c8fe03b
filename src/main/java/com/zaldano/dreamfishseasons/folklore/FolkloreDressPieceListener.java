/*
 * Passes each press on an unplaced dress piece to that piece's positionDressPiece.
 */
package com.zaldano.dreamfishseasons.folklore;

import android.view.MotionEvent;

import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

public class FolkloreDressPieceListener implements TouchListener{

	private FolkloreDressPiece dressPiece;

	@Override
	public boolean onTouchEvent(TouchEvent touchEvent) {
		// While the big talking popup shows, touches are consumed and ignored.
		if(PopUpManager.getInstance().isShowing(DeepDiveTalkingPopUpBig.class)) {
			return true;
		}
		
		if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN) {
			dressPiece = (FolkloreDressPiece) touchEvent.getSprite();
			// Returning false leaves a placed piece's touch unhandled.
			if(dressPiece.isPositioned())
				return false;
			dressPiece.positionDressPiece();
		}
		return true;
	}
	
	
}
