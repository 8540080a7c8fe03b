/*
 * A draggable puzzle piece drawn as a decoration, scaled to 90 percent of the screen's size
 * relative to an 800 by 480 layout and anchored at its top-left corner. Its touch listener ignores
 * presses on transparent pixels. It forwards each drag step to the current jigsaw game's
 * onPieceMove and each release to onPieceMoveEnded. The grid point fixes the piece's solved
 * position and neighbours, while the group key tracks its group and is changed by the game when
 * groups merge.
 */
package com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.listeners.TouchListener;

public class JigsawPuzzlePiece extends Decoration {
	
	/**
	 * Example: a 1280-pixel-wide screen gives 1280 / 800 * 0.9 = 1.44.
	 */
	private float screenSizeRatioWidth = GameUIManager.screenWidth/800.0f * 0.9f ;
	private float screenSizeRatioHeight = GameUIManager.screenHeight/480.0f * 0.9f;
	private Point gridPoint = null;
	private Point groupKey = null;
	
	public JigsawPuzzlePiece(StoreVirtualItem virtualItem, float x, float y,
			int zindex, Point gridPoint, Point groupKey) {
		super(virtualItem, x, y, zindex, true);
		
		this.gridPoint = gridPoint;
		this.groupKey = groupKey;
		setScaleX(screenSizeRatioWidth);
		setScaleY(screenSizeRatioHeight);
		setAnchor(0); //Anchor to top left
		setIsSpecialDecoration(2);
		
		setTouchListener(new TouchListener() {
			
			// Last touch position, kept between events so each move sends only the step since the
			// previous event.
			int lastTouchX = 0;
			int lastTouchY = 0;
			// Set by a press on an opaque pixel. It gates moves and releases and is returned for
			// every event, so a transparent press leaves the gesture unclaimed; a release does not
			// clear it.
			boolean isTouchHandled = false;
			
			@Override
			public boolean onTouchEvent(TouchEvent touchEvent) {
				
				JigsawPuzzlePiece puzzlePiece = (JigsawPuzzlePiece) touchEvent.getSprite();
				
				if (puzzlePiece != null) {
					switch (touchEvent.getMotionEvent().getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (isTransparentPixel(puzzlePiece, touchEvent)) {
							isTouchHandled = false;
							return isTouchHandled;
						}else {
							lastTouchX = (int) touchEvent.getMotionEvent().getX();
							lastTouchY = (int) touchEvent.getMotionEvent().getY();
							isTouchHandled = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (isTouchHandled) {
							((JigsawPuzzleMiniGame)TFQuestHandler.getInstance().getMinigameManager().getGame()).onPieceMoveEnded(puzzlePiece);
							
							lastTouchX = 0;
							lastTouchY = 0;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (isTouchHandled) {
							int newTouchX = (int) touchEvent.getMotionEvent().getX();
							int newTouchY = (int) touchEvent.getMotionEvent().getY();
							int deltaX = newTouchX - lastTouchX;
							int deltaY = newTouchY - lastTouchY;
							((JigsawPuzzleMiniGame)TFQuestHandler.getInstance().getMinigameManager().getGame()).onPieceMove(puzzlePiece, new Point(deltaX, deltaY));
							// The last position updates even when the game rejects the move, so
							// rejected steps are not replayed later.
							lastTouchX = newTouchX;
							lastTouchY = newTouchY;
						}
						break;
					default:
					}
				}
				return isTouchHandled;
			}
		});
	}
	
	public void onDraw(Canvas canvas) {
		synchronized (this) {
			if (visible && isUpdated && canvas != null && currentBitmap != null) {
				canvas.save();
				// Drawing at the display position divided by the scale lands the bitmap at the
				// display position on screen; e.g. displayX 90 with scale 0.9 draws at 100 in
				// scaled units.
				canvas.scale(scaleX, scaleY);

				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					canvas.drawBitmap(currentBitmap, (displayX / scaleX),
							(displayY / scaleY), paint);
				}
				canvas.restore();
			}
		
		}
	}
	
	public Point getGridPoint() {
		return gridPoint;
	}
	
	// Position of the piece in the solved puzzle: each grid step is the piece size minus the overlap on both sides
	public Point getDestination() {
		JigsawPuzzleMiniGame game = ((JigsawPuzzleMiniGame)TFQuestHandler.getInstance().getMinigameManager().getGame());
		// Example: grid (3,2), piece 100 by 80, overlap 10, ratio 0.9 gives x = 2 * 80 * 0.9 = 144
		// and y = 2 * 60 * 0.9 = 108. X counts from grid column 1, while Y counts from row 0.
		int pointX = (int) ((gridPoint.x - 1) * (game.getPieceWidth() - 2 * game.getOverLappingArea()) * screenSizeRatioWidth);
		int pointY = (int) (gridPoint.y * (game.getPieceHeight() - 2 * game.getOverLappingArea()) * screenSizeRatioHeight);
		return new Point(pointX ,  pointY);
	}
	
	public Point getGroupKey() {
		return groupKey;
	}
	
	public void setGroupKey(Point groupKey) {
		this.groupKey = groupKey;
	}

	/**
	 * Maps the touch to a bitmap pixel: subtract the piece position, undo the scale, clamp. Any
	 * exception counts as opaque.
	 */
	public boolean isTransparentPixel(JigsawPuzzlePiece puzzlePiece, TouchEvent touchEvent) {
		boolean isTransparent = false;
		try {
			Bitmap bitmap = puzzlePiece.getCurrentBitmap();
			int tX = (int) touchEvent.getMotionEvent().getX();
			int tY = (int) touchEvent.getMotionEvent().getY();

			// The touch offset from the piece's top-left is divided by the scale to get bitmap
			// pixels; e.g. touch x 190 on a piece at 100 with ratio 0.9 gives 90 / 0.9 = 100.
			tX = Math.abs(tX - (int) puzzlePiece.getX());
			tY = Math.abs(tY - (int) puzzlePiece.getY());

			tX = (int) (tX / screenSizeRatioWidth);
			tY = (int) (tY / screenSizeRatioHeight);

			// Clamps into 1..size-1, inside the bitmap.
			if (tX <= 0)
				tX = 1;
			else if (tX >= bitmap.getWidth())
				tX = bitmap.getWidth() - 1;

			if (tY <= 0)
				tY = 1;
			else if (tY >= bitmap.getHeight())
				tY = bitmap.getHeight() - 1;

			int pixel = bitmap.getPixel(tX, tY);
			int alpha = Color.alpha(pixel);

			// Only fully transparent pixels (alpha 0) count; any other alpha is treated as part of
			// the piece.
			if (alpha <= 0) {
				isTransparent = true;
			}
		} catch (Exception e) {
			GapiLog.e("JigsawPuzzlePiece", e);
		}
		return isTransparent;
	}
}
