/*
 * Plays a fish trick as a flip-book of bitmaps and draws each frame shifted by the fish's
 * per-frame offset pairs, so every frame lines up with where the trick began. update advances
 * frameIndex after bitmapFrameChangeDuration + 1 calls and places the image using
 * currentX/currentY, the scale factors, the parent container's world position and the sprite
 * anchor. onDraw rotates, mirrors and scales the canvas, records the first frame's offset as the
 * reference and computes each frame's draw point. After the last frame, update moves
 * currentX/currentY to where the trick left the fish and calls onEnd, which decrements a
 * TrickAnimationHandler counter, can move the sprite and notifies the listener.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;

import java.util.ArrayList;

public class SpecialAnimation extends Animation {

	/**
	 * Animation that plays the frames of a fish trick in order,
	 * aligning each frame using the fish's per-frame offsets.
	 */

	private float currentX = 0.0f;
	/**
	 * currentX and currentY hold the unscaled position; reset sets them to the start point and the
	 * end of the trick overwrites them.
	 */
	private float currentY = 0.0f;

	/**
	 * The start and end points go only into listener events; movement does not read them.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;

	/**
	 * Divided by the pre-reposition calls and multiplied by the post-reposition calls; they turn
	 * currentX/currentY into display units.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	/**
	 * Top-left pixel position after the scale, the container offset and the anchor shift are
	 * applied; it is also returned as the world position and used for the bounds.
	 */
	private int displayX;
	private int displayY;

	private Bitmap currentBitmap = null;

	protected boolean isUpdated = false;

	// The below properties deal with the bitmap displays:

	private int count = 0;

	/**
	 * Extra updates a frame is held for. With 0, count becomes 1 > 0 on every update, so each
	 * update advances a frame; with 2, a frame advances every third update.
	 */
	private int bitmapFrameChangeDuration = 0;

	public int getBitmapFrameChangeDuration() {
		return bitmapFrameChangeDuration;
	}

	public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration) {
		this.bitmapFrameChangeDuration = bitmapFrameChangeDuration;
	}

	/**
	 * When null, update shows the base class bitmap instead of a frame sequence.
	 */
	public ArrayList<Bitmap> bitmapFrames = null;

	/**
	 * Indexes bitmapFrames, and when doubled it indexes the x,y pairs in fishFrameOffsets.
	 */
	int frameIndex = 0;

	// The below properties deal with maintaining the correct display of images:

	private int lastSavedValue = -1;

	/**
	 * Cleared on the first draw and never set again by reset, so the trick-start reference is
	 * captured once per instance.
	 */
	private boolean isFirstFrame = true;

	private float xOffsetOfCurrentFrame = 0.0f;        // X offset of the current frame
	private float yOffsetOfCurrentFrame = 0.0f;        // Y offset of the current frame
	private float xOffsetOfTrickStart = 0.0f;        // X offset where the trick started
	private float yOffsetOfTrickStart = 0.0f;        // Y offset where the trick started

	/**
	 * Offset pair of the frame being drawn, and the pair of the first drawn frame, which is
	 * subtracted from every later pair.
	 */
	private int currentFrameOffsetX = 0;
	private int currentFrameOffsetY = 0;
	private int firstFrameOffsetX = 0;
	private int firstFrameOffsetY = 0;

	/**
	 * Flat list of x,y pairs, with frame i at 2i and 2i + 1; it needs two entries for each bitmap
	 * frame.
	 */
	private ArrayList<Integer> fishFrameOffsets = null;

	public SpecialAnimation(final Fish fish, float startX, float startY, float endX, float endY, float time, boolean updateSprite) {

		super(time, updateSprite);

		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;

		fishFrameOffsets = fish.getSpecialFishOffsets();

		reset();
	}

	public SpecialAnimation(final Fish fish, final float startX, final float startY, final float endX, final float endY) {
		// A time of -1 and updateSprite true, so onEnd moves the sprite to the final position.
		this(fish, startX, startY, endX, endY, -1.0f, true);
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (isUpdated && canvas != null) {

			assert (currentBitmap != null);

			// Paired with restore below, so the rotation, mirror and scale stay local to this
			// draw.
			canvas.save();

			if (sprite != null && sprite.getAngle() != 0.0f) {
				// Rotates about the centre of the scaled bitmap.
				canvas.rotate(sprite.getAngle(), displayX + (currentBitmap.getWidth() * sprite.getScaleX()) / 2, displayY + (currentBitmap.getHeight() * sprite.getScaleY()) / 2);
			}

			if (sprite != null && (sprite.getDirection() != 1 || sprite.getyFlip() != 1)) {
				// Direction 1 gives directionX -1, a horizontal mirror; a yFlip other than 1 gives
				// directionY -1. The scale is taken about the bitmap's scaled centre, so the image
				// mirrors in place.
				float directionX;
				if (sprite.getDirection() == 1) {
					directionX = -1.0f;
				} else {
					directionX = 1.0f;
				}
				float directionY;
				if (sprite.getyFlip() == 1) {
					directionY = 1.0f;
				} else {
					directionY = -1.0f;
				}

				canvas.scale(directionX, directionY, displayX + (currentBitmap.getWidth() * sprite.getScaleX()) / 2, displayY + (currentBitmap.getHeight() * sprite.getScaleY()) / 2);

			} else {

				// Reached when the direction is not 1 and yFlip is 1, so the mapping yields
				// scale(1, 1) and the canvas is not mirrored.
				float directionX;
				if (sprite.getDirection() == 1) {
					directionX = -1.0f;
				} else {
					directionX = 1.0f;
				}
				float directionY;
				if (sprite.getyFlip() == 1) {
					directionY = 1.0f;
				} else {
					directionY = -1.0f;
				}

				canvas.scale(directionX, directionY, displayX + (currentBitmap.getWidth() * sprite.getScaleX()) / 2, displayY + (currentBitmap.getHeight() * sprite.getScaleY()) / 2);

			}

			if (sprite != null) {
				// After this scale, drawBitmap coordinates are in unscaled units, which is why the
				// trick start below divides by the sprite scale.
				canvas.scale(sprite.getScaleX(), sprite.getScaleY());
			}

			if (text != null) {
				canvas.scale(text.getScaleX(), text.getScaleY());
			}

			// Draw the current trick frame:

			if (currentBitmap != null && !(currentBitmap.isRecycled())) {

				int pos = frameIndex * 2;
				int posPlus1 = pos + 1;

				/**
				 * Extract the current frame's offset co-ordinates
				 */

				if (fishFrameOffsets.get(pos) != null && fishFrameOffsets.get(posPlus1) != null) {
					// The pair is overwritten only when both values are non-null; otherwise the
					// previous frame's offsets stay in use.
					currentFrameOffsetX = fishFrameOffsets.get(pos);
					currentFrameOffsetY = fishFrameOffsets.get(posPlus1);
				}

				if (isFirstFrame) {
					// Converts the display position to the unscaled canvas units set up above.
					xOffsetOfTrickStart = displayX / sprite.getScaleX();
					yOffsetOfTrickStart = displayY / sprite.getScaleY();

					/**
					 * Save the first frame's offset: the position of every
					 * later frame is calculated relative to it.
					 */
					firstFrameOffsetX = currentFrameOffsetX;
					firstFrameOffsetY = currentFrameOffsetY;

					isFirstFrame = false;
				}

				/**
				 * The offsets are only recalculated when the frameIndex changes.
				 */

				if (frameIndex == 0 && frameIndex != lastSavedValue) {
					// Example: trick start x 100, first offset 5, current offset 12 gives x 107. Y
					// is subtracted, so a larger y offset moves the frame up.
					xOffsetOfCurrentFrame = xOffsetOfTrickStart + (currentFrameOffsetX - firstFrameOffsetX);
					yOffsetOfCurrentFrame = yOffsetOfTrickStart - (currentFrameOffsetY - firstFrameOffsetY);
					// Caching the index keeps the position from being recomputed on later draws of
					// the same frame.
					lastSavedValue = frameIndex;
				} else if (frameIndex != lastSavedValue) {
					xOffsetOfCurrentFrame = xOffsetOfTrickStart + (currentFrameOffsetX - firstFrameOffsetX);
					yOffsetOfCurrentFrame = yOffsetOfTrickStart - (currentFrameOffsetY - firstFrameOffsetY);
					lastSavedValue = frameIndex;
				}

				canvas.drawBitmap(currentBitmap, xOffsetOfCurrentFrame, yOffsetOfCurrentFrame, sprite.getPaint());
			}

			if (text != null) {
				// Dividing by the text scale cancels the canvas scale applied for the text, so the
				// text lands at displayX/displayY.
				canvas.drawText(text.getText(), displayX / text.getScaleX(), displayY / text.getScaleY(), text.getPaint());
			}

			canvas.restore();
		}
	}

	@Override
	public void update(float deltaTime) {

		isUpdated = true;

		if (!started) {
			onStart();
		}

		if (sprite != null) {

			if (bitmapFrames == null) {

				// No frame list, so the base class bitmap is shown each update.
				currentBitmap = getBitmap();

			} else {

				++count;

				if (count > bitmapFrameChangeDuration) {
					count = 0;
					++frameIndex;
				}

				// Reached once, just after the last frame's turn. Example: direction 1, trick
				// start 200, current offset 30, first offset 10 gives 200 - 20 - 10 = 170;
				// otherwise 200 + 20 - 20 = 200.
				if (frameIndex == bitmapFrames.size()) {

					/**
					 * Once the trick comes to the end, re-position the fish
					 * based on where the last frame left it.
					 */

					if (sprite.getDirection() == 1) {
						currentX = (xOffsetOfTrickStart - (currentFrameOffsetX - firstFrameOffsetX)) - 10;
					} else {
						currentX = (xOffsetOfTrickStart + (currentFrameOffsetX - firstFrameOffsetX)) - 20;
					}

					// onStart flipped the direction; it is flipped back when the last frame was
					// drawn to the right of the trick start.
					if (xOffsetOfTrickStart < xOffsetOfCurrentFrame) {
						if (sprite.getDirection() == 1) {
							sprite.setDirection(0);
						} else {
							sprite.setDirection(1);
						}
					}

					currentY = yOffsetOfCurrentFrame + 40;

					onEnd();
				}

				// Wraps the index to 0 after the end, so with 3 frames index 3 becomes 0 and the
				// first frame is shown again.
				frameIndex = frameIndex % bitmapFrames.size();
				currentBitmap = bitmapFrames.get(frameIndex);

			}

		}

		// These scaled values are used only for text placement below.
		float scaledX = currentX * scaleX;
		float scaledY = currentY * scaleY;

		if (sprite != null) {
			updateWorldPosition();
		}

		if (text != null) {
			// When a text is set, this overwrites the sprite's display position with the scaled
			// point and no container offset.
			displayX = (int) scaledX;
			displayY = (int) scaledY;
		}

	}

	@Override
	public Polygon getPolygon() {

		Polygon toReturn = null;

		if (sprite != null) {
			if (currentBitmap != null) {
				// Corners of the scaled current bitmap, starting at the top-left and going down,
				// across and up; null when there is no sprite or bitmap.
				toReturn = new Polygon();
				toReturn.addPoint(displayX, displayY);
				toReturn.addPoint(displayX, (int) (displayY + (currentBitmap.getHeight() * sprite.getScaleY())));
				toReturn.addPoint((int) (displayX + (currentBitmap.getWidth() * sprite.getScaleX())), (int) (displayY + (currentBitmap.getHeight() * sprite.getScaleY())));
				toReturn.addPoint((int) (displayX + (currentBitmap.getWidth() * sprite.getScaleX())), displayY);
			}
		}

		return toReturn;
	}

	@Override
	public Rect getRect() {

		Rect toReturn = null;

		if (sprite != null) {
			if (currentBitmap != null) {
				// Same box as getPolygon, as a Rect.
				toReturn = new Rect(displayX, displayY, (int) (displayX + (currentBitmap.getWidth() * sprite.getScaleX())),
						(int) (displayY + (currentBitmap.getHeight() * sprite.getScaleY())));
			}
		}

		return toReturn;
	}

	private void updateWorldPosition() {

		Container container = sprite.getParent();

		Point bouncingContainerWorldPosition = null;

		int containerWorldPositionOffsetX = 0;
		int containerWorldPositionOffsetY = 0;

		// Only ModelManager and Layer parents add a world offset; any other parent adds zero.
		if (container instanceof ModelManager) {
			bouncingContainerWorldPosition = ((ModelManager) container).getWorldPosition();
		} else if (container instanceof Layer) {
			bouncingContainerWorldPosition = ((Layer) container).getWorldPosition();
		}

		if (bouncingContainerWorldPosition != null) {
			containerWorldPositionOffsetX = bouncingContainerWorldPosition.x;
			containerWorldPositionOffsetY = bouncingContainerWorldPosition.y;
		}

		displayX = (int) (currentX * scaleX) + containerWorldPositionOffsetX;
		displayY = (int) (currentY * scaleY) + containerWorldPositionOffsetY;

		if (currentBitmap != null) {

			// Anchor 0 treats the position as the bottom-left, 0.5 as the centre and 1.0 as the
			// top-right; other values leave the top-left. Example: a 40x20 bitmap at scale 1,
			// anchor 0.5, position 100,100 gives 80,90. The width and height are halved with
			// integer division.
			if (sprite.getAnchor() == 0.0) {
				displayY -= (currentBitmap.getHeight() * sprite.getScaleY());
			} else if (sprite.getAnchor() == 0.5) {
				displayX -= (currentBitmap.getWidth() / 2) * sprite.getScaleX();
				displayY -= (currentBitmap.getHeight() / 2) * sprite.getScaleY();
			} else if (sprite.getAnchor() == 1.0) {
				displayX -= currentBitmap.getWidth() * sprite.getScaleX();
			}

		}

	}

	public ArrayList<Bitmap> getBitmapFrames() {
		return bitmapFrames;
	}

	public void setBitmapFrames(ArrayList<Bitmap> bitmapFrames) {
		if (this.bitmapFrames != null) {
			this.bitmapFrames = null;
		}
		// frameIndex and count are not reset, so a new list continues from the current index.
		this.bitmapFrames = bitmapFrames;
	}

	@Override
	public void onEnd() {

		finished = true;

		// Only one counter is decremented per end, and the double-tap counter comes first while it
		// is non-zero.
		if (TrickAnimationHandler.getTrickCountOnDoubleTap() != 0) {

			// Double tap functionality with trick animation:

			TrickAnimationHandler.decrementTrickCountOnDoubleTap();

		} else if (TrickAnimationHandler.getTrickCountAtATime() != 0) {

			// Multi-tap functionality with trick animation:

			TrickAnimationHandler.decrementTrickCountAtATime();
		}

		if (updateSprite) {
			if (sprite != null) {

				// Leaves the sprite at the scaled end position worked out in update.
				sprite.setPosition(currentX * scaleX, currentY * scaleY);
			}
		}

		if (animationListener != null) {
			AnimationEvent animationEvent = new AnimationEvent();
			animationEvent.setStartX(startX);
			animationEvent.setStartY(startY);
			animationEvent.setEndX(endX);
			animationEvent.setEndY(endY);
			animationEvent.setType(1);
			animationEvent.setSprite(sprite);
			animationEvent.setText(text);
			animationListener.onEnd(animationEvent);
		}
	}

	@Override
	public void reset() {

		started = false;
		finished = false;
		frameIndex = 0;
		// isFirstFrame and lastSavedValue are left untouched, so the draw reference from an
		// earlier run is kept.
		time = 0;

		currentX = startX;
		currentY = startY;
		displayX = 0;
		displayY = 0;

		count = 0;
	}

	@Override
	public void onStart() {

		started = true;
		finished = false;

		if (animationListener != null) {
			AnimationEvent animationEvent = new AnimationEvent();
			animationEvent.setStartX(startX);
			animationEvent.setStartY(startY);
			animationEvent.setEndX(endX);
			animationEvent.setEndY(endY);
			animationEvent.setType(1);
			animationEvent.setSprite(sprite);
			animationEvent.setText(text);
			animationListener.onStart(animationEvent);
		}

		// The direction flips at every start; update may flip it back when the trick ends.
		if (sprite.getDirection() == 1) {
			sprite.setDirection(0);
		} else {
			sprite.setDirection(1);
		}

	}

	@Override
	public void onDestroy() {

		if (bitmap != null) {
			bitmap = null;
		}

		// References are dropped; the bitmaps are not recycled here.
		if (bitmapFrames != null) {
			bitmapFrames = null;
		}

	}

	@Override
	public float getCurrentX() {
		// Scaled position without the container offset or anchor shift; getWorldX/Y return the
		// full display position.
		return currentX * scaleX;
	}

	@Override
	public float getCurrentY() {
		return currentY * scaleY;
	}

	@Override
	public float getWorldX() {
		return displayX;
	}

	@Override
	public float getWorldY() {
		return displayY;
	}

	@Override
	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	@Override
	public void preRepositionXY(float scale) {

		// The pre calls divide and the post calls multiply, so a pre then a post with the same
		// scale restores the factor: with 2, 1.0 becomes 0.5 and then 1.0 again.
		scaleX /= scale;
		scaleY /= scale;
	}

	@Override
	public void preRepositionX(float scale) {

		scaleX /= scale;
	}

	@Override
	public void preRepositionY(float scale) {

		scaleY /= scale;
	}

	@Override
	public void postRepositionXY(float scale) {

		scaleX *= scale;
		scaleY *= scale;
	}

	@Override
	public void postRepositionX(float scale) {

		scaleX *= scale;
	}

	@Override
	public void postRepositionY(float scale) {

		scaleY *= scale;
	}

}
