/*
 * Draws a pointing-hand bitmap that moves back and forth between a start point and a point offset
 * in one of several directions. The constructor picks the offset and the bitmap from the
 * direction. Each update first flips between the outward and return leg once the position has
 * passed an end, then advances the position. onDraw then paints the bitmap there. The current
 * position, the elapsed time of the current leg and the direction flag carry the motion from frame
 * to frame.
 */
package com.zaldano.dreamfishseasons.tutorial.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.engine.sprites.Sprite;

public class Hand extends Sprite {
	
	TutorialAnimations.Direction type;
	float initialX;
	float initialY;
	float finalX;
	float finalY;
	/**
	 * Time elapsed in the current leg, in the units of the value passed to update; reset to 0 at
	 * each turn.
	 */
	float currentTime;
	float totalTime;
	float currentX;
	float currentY;
	TextureManager textureManager;
	Bitmap handBitmap;
	/**
	 * 1 while moving from the initial toward the final point, 0 while returning.
	 */
	int direction = 1;

	/**
	 * Instantiates a new hand.
	 * 
	 * @param initialPoint
	 *            the initial point
	 * @param type
	 *            the type
	 */
	public Hand(Point initialPoint, TutorialAnimations.Direction type) {
		super(null, initialPoint.x, initialPoint.y, 0f);
		this.type = type;
		// Divides the elapsed time when the step is computed, so the 500 used in the cleaning
		// tutorial doubles every step and the hand moves faster there.
		totalTime = 1000.0f;
		if(TutorialController.getInstance().isInCleaningTutorial())
			totalTime = 500.0f;
		initialX = initialPoint.x;
		initialY = initialPoint.y;
		currentX = initialX;
		currentY = initialY;

		textureManager = TextureManager.getInstance();

		float deltaX = 0;
		float deltaY = 0;
		float screenWidth = GameUIManager.screenWidth;
		float screenHight = GameUIManager.screenHeight;
		// Horizontal offsets are 2.5% of the screen width and vertical ones 5% of the screen
		// height; on an 800 by 480 screen RIGHT_TOP gives a final point of initial plus (20, -24).
		switch (type) {
		case LEFT:
			deltaX = -(screenWidth * 0.025f);
			deltaY = 0;
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
		case RIGHT:
			deltaX = (screenWidth * 0.025f);
			deltaY = 0;
			handBitmap = textureManager
					.getBitmap("pointing_fingure_right");
			break;
		case TOP:
			deltaX = 0;
			deltaY = (-screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
		case BOTTOM:
			deltaX = 0;
			deltaY = (screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
		case LEFT_TOP:
			deltaX = -(screenWidth * 0.025f);
			deltaY = (-screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
		case LEFT_BOTTOM:
			deltaX = -(screenWidth * 0.025f);
			deltaY = (screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
		case RIGHT_TOP:
			deltaX = (screenWidth * 0.025f);
			deltaY = (-screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_right");
			break;
		case RIGHT_BOTTOM:
			deltaX = (screenWidth * 0.025f);
			deltaY = (screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;

		case BOTTOM_DOWN:
			deltaX = 0;
			deltaY = (screenHight * 0.05f);
			handBitmap = textureManager
					.getBitmap("pointing_fingure_down");
			break;
			
		case LEFT_STRAIGHT:
			deltaX = -(screenWidth * 0.025f);
			deltaY = 0;
			handBitmap = textureManager
					.getBitmap("pointing_fingure_left");
			break;
			
		}
		finalX = initialX + deltaX;
		finalY = initialY + deltaY;

	}

	@Override
	public void update(float f) {

		// The turn checks run before the move, so the hand can step past an end by one frame
		// before reversing, and each reversal resets the leg timer; for diagonal types both axes
		// must have passed the end.
		switch (type) {
		case LEFT:
			if (direction == 1) {
				if (currentX <= finalX) {
					currentTime = 0;
					direction = 0;
				}

			} else if (direction == 0) {
				if (currentX >= initialX) {
					currentTime = 0;
					direction = 1;
				}

			}

			break;
		case RIGHT:
			if (direction == 1) {
				if (currentX >= finalX) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX <= initialX) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case TOP:
			if (direction == 1) {
				if (currentY <= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentY >= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case BOTTOM:
			if (direction == 1) {
				if (currentY >= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentY <= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case LEFT_TOP:
			if (direction == 1) {
				if (currentX <= finalX && currentY <= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX >= initialX && currentY >= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case LEFT_BOTTOM:
			if (direction == 1) {
				if (currentX <= finalX && currentY >= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX >= initialX && currentY <= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case RIGHT_TOP:
			if (direction == 1) {
				if (currentX >= finalX && currentY <= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX <= initialX && currentY >= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		case RIGHT_BOTTOM:
			if (direction == 1) {
				if (currentX >= finalX && currentY >= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX <= initialX && currentY <= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
		// Uses the same test as RIGHT_BOTTOM; with a horizontal offset of 0, currentX stays equal
		// to both initialX and finalX, so only the Y position decides the turn.
		case BOTTOM_DOWN:
			if (direction == 1) {
				if (currentX >= finalX && currentY >= finalY) {
					currentTime = 0;
					direction = 0;
				}
			} else if (direction == 0) {
				if (currentX <= initialX && currentY <= initialY) {
					currentTime = 0;
					direction = 1;
				}
			}
			break;
			
		case LEFT_STRAIGHT:
			if (direction == 1) {
				if (currentX <= finalX) {
					currentTime = 0;
					direction = 0;
				}

			} else if (direction == 0) {
				if (currentX >= initialX) {
					currentTime = 0;
					direction = 1;
				}

			}

			break;

		}

		currentTime += f;
		// The step is the fraction of totalTime elapsed in this leg times the full offset, and it
		// is added every frame, so steps grow during a leg; an offset of -20 with frames of 16
		// gives steps of -0.32, -0.64, -0.96 and passes the end after 11 frames, at about -21.1.
		float deltaX = ((currentTime / totalTime) * (finalX - initialX));
		float deltaY = ((currentTime / totalTime) * (finalY - initialY));

		if (direction == 1) {
			currentX += deltaX;
			currentY += deltaY;
		} else if (direction == 0) {
			currentX -= deltaX;
			currentY -= deltaY;
		}
		super.update(f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A null or recycled bitmap is skipped, since drawing a recycled bitmap throws.
		if (handBitmap != null && !handBitmap.isRecycled()) {
			canvas.save();
			// Scaling about the current point keeps the bitmap's top-left corner at the hand
			// position while its size follows the screen's aspect ratios; save and restore keep
			// this scale from affecting later drawing.
			canvas.scale(GameUIManager.getAspectRatioX() * 1,
					GameUIManager.getAspectRatioY() * 1, currentX, currentY);
			canvas.drawBitmap(handBitmap, currentX, currentY, null);
			canvas.restore();
		}
	}

}
