/*
 * Moves a sprite or text along a cubic Bezier curve while rotating it a fixed amount per update,
 * with optional frame-by-frame bitmap switching. The constructor samples the curve into a point
 * list. Each update advances an index through that list by the sprite's speed, picks the current
 * bitmap, and turns the point into screen coordinates using the reposition scales, the parent
 * container's world position and the sprite anchor. onDraw then uses those display coordinates
 * with the sprite's rotation, flip and scale. update must run before onDraw draws anything, and a
 * sprite must be attached before update, because update reads its speed, parent and anchor.
 */
package com.zaldano.engine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.common.Polygon;
import com.zaldano.engine.layers.Container;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;

import java.util.ArrayList;

public class CurveAndRotateAnimation extends Animation {
    private float currentX = 0f;
    private float currentY = 0f;
    /**
     * Screen coordinates after scaling, parent offset and anchor adjustment; used for drawing,
     * bounds and the world getters.
     */
    private int displayX, displayY;
    /**
     * Factors applied to path coordinates, changed by the reposition hooks.
     */
    private float scaleX = 1f, scaleY = 1f;
    private Bitmap currentBitmap = null;

    private ArrayList<PointF> path = null;
    private int pathIndex = 0;

    private float angle = 0f;

    /**
     * This class's own flag, set in update and checked in onDraw so nothing is drawn before the
     * first update.
     */
    protected boolean isUpdated = false;

    //FOR ANIMATED SPRITE
    private int count = 0;
    /**
     * Number of updates a frame stays on screen before the next; see update for the count.
     */
    private int bitmapFrameChangeDuration = 0;
    public ArrayList<Bitmap> bitmapFrames = null;
    int frameIndex = 0;


    //Angle to rotate per frame
    private float deltaAngle = 0;


    /**
     * Samples 25 segments, which gives 26 points, and writes the final position back to the
     * sprite.
     */
    public CurveAndRotateAnimation(Point startPoint, Point endPoint, Point controlPoint1, Point controlPoint2, float angle) {
        this(startPoint, endPoint, controlPoint1, controlPoint2, 25, true, angle);
    }

    public CurveAndRotateAnimation(Point startPoint, Point endPoint, Point controlPoint1, Point controlPoint2, int pointsOnBezier, boolean updateSprite, float angle) {
        super(0f, updateSprite);
        // Rotation per update spread evenly over the segments, e.g. 90 degrees over 25 gives 3.6
        // degrees; the total is reached only if one update happens per point.
        deltaAngle = angle / pointsOnBezier;
        path = getBezierPoints(startPoint, endPoint, controlPoint1, controlPoint2, pointsOnBezier);
        // Clears the index, flags and counters so the first update fires onStart.
        reset();

    }

    public int getBitmapFrameChangeDuration() {
        return bitmapFrameChangeDuration;
    }

    public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration) {
        this.bitmapFrameChangeDuration = bitmapFrameChangeDuration;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Canvas transforms are wrapped in save and restore, so rotation, flip and scale do not
        // leak to later draws.
        if (isUpdated && canvas != null) {
            assert (currentBitmap != null);
            canvas.save();

            if (sprite != null) {
                // Rotates about the centre of the bitmap at its scaled size, combining this
                // animation's accumulated angle with the sprite's own angle.
                canvas.rotate(angle + sprite.getAngle(), displayX + ((currentBitmap.getWidth() * sprite.getScaleX()) / 2), displayY + ((currentBitmap.getHeight() * sprite.getScaleY()) / 2));
            }

            if (sprite != null) {
                // A direction or yFlip other than 1 mirrors about the same centre; the call is
                // skipped when neither axis is flipped.
                if (!(sprite.getDirection() == 1 && sprite.getyFlip() == 1))
                    canvas.scale(sprite.getDirection() == 1 ? 1f : -1f, sprite.getyFlip() == 1 ? 1f : -1f, displayX + ((currentBitmap.getWidth() * sprite.getScaleX()) / 2), displayY + ((currentBitmap.getHeight() * sprite.getScaleY()) / 2));
            }

            if (sprite != null) {
                canvas.scale(sprite.getScaleX(), sprite.getScaleY());
            }


            if (text != null)
                canvas.scale(text.getScaleX(), text.getScaleY());


            // The canvas is already scaled by the sprite scale, so dividing the position by it
            // puts the bitmap at displayX on screen, e.g. displayX 100 with scale 2 draws at 50 in
            // scaled space.
            if (currentBitmap != null && !currentBitmap.isRecycled())
                canvas.drawBitmap(currentBitmap, displayX / (sprite.getScaleX()), displayY / (sprite.getScaleY()), null);


            if (text != null) {
                canvas.drawText(text.getText(), displayX / (text.getScaleX()), displayY / (text.getScaleY()), text.getPaint());
            }


            canvas.restore();
        }
    }

    @Override
    public void update(float deltaTime) {

        isUpdated = true;

        if (!isStarted()) {
            this.onStart();
        }

        // Accumulates rotation once per update, even after the path has ended.
        angle = angle + deltaAngle;

        //FOR SPRITE
        if (bitmapFrames == null) {
            currentBitmap = getBitmap();
        } else {
            //FOR ANIMATED SPRITE
            count++;

            // count rises once per update and the frame advances when it passes the duration: a
            // duration of 0 changes frames every update, and 2 changes every third update. The
            // modulo wraps back to the first frame.
            if (count > bitmapFrameChangeDuration) {
                count = 0;
                frameIndex++;
            }
            frameIndex = frameIndex % bitmapFrames.size();

            currentBitmap = bitmapFrames.get(frameIndex);
        }

        // Speed is truncated to an int, e.g. 2.7 gives a step of 2. A speed below 1 gives 0, so
        // the index stays where it is. The index advances before it is read, so the first
        // displayed point is path[step], not the start point.
        int step = (int) (1.0f * this.sprite.getSpeed());
        pathIndex = pathIndex + step;


        // With 26 points and step 2, the 13th update reaches index 26 and lands here. Every later
        // update lands here again, pins to the last point unscaled and calls onEnd again; display
        // coordinates keep their previous values.
        if (pathIndex >= path.size()) {
            currentX = path.get(path.size() - 1).x;
            currentY = path.get(path.size() - 1).y;

            this.onEnd();

        } else {
            currentX = path.get(pathIndex).x;
            currentY = path.get(pathIndex).y;

            // Scaling is applied before the world offset and anchor, so reposition factors stretch
            // the path about its own origin.
            currentX = currentX * scaleX;
            currentY = currentY * scaleY;

            displayX = (int) currentX;
            displayY = (int) currentY;

            updateWorldPosition();
        }
    }

    @Override
    public Polygon getPolygon() {
        if (sprite != null && currentBitmap != null) {
            Polygon polygon = new Polygon();

            // Corners in order top-left, bottom-left, bottom-right, top-right, using the bitmap
            // size multiplied by the sprite scale.
            polygon.addPoint(displayX, displayY);

            polygon.addPoint(displayX, (int) (displayY + currentBitmap.getHeight() * sprite.getScaleY()));

            polygon.addPoint((int) (displayX + currentBitmap.getWidth() * sprite.getScaleX()), (int) (displayY + currentBitmap.getHeight() * sprite.getScaleY()));

            polygon.addPoint((int) (displayX + currentBitmap.getWidth() * sprite.getScaleX()), displayY);

            return polygon;
        }
        return null;
    }

    @Override
    public Rect getRect() {
        // Same bounds as getPolygon; returns null before any bitmap has been chosen by update.
        return currentBitmap != null ? new Rect(displayX, displayY, (int) (displayX + currentBitmap.getWidth() * sprite.getScaleX()), (int) (displayY + currentBitmap.getHeight() * sprite.getScaleY())) : null;
    }


    /**
     * Adds the parent's world position when the parent is a ModelManager or Layer, and (0,0) for
     * any other parent. It then shifts by anchor. At 0.0 the path point is the bitmap's
     * bottom-left corner. At 0.5 it is the centre, and the halving uses integer division before
     * scaling. At 1.0 only x shifts, so the point is the top-right corner. Any other anchor leaves
     * the point at the top-left.
     */
    private void updateWorldPosition() {
        Container parent = sprite.getParent();

        Point originWorldPosition = new Point();


        if (parent instanceof ModelManager) {
            originWorldPosition = ((ModelManager) parent).getWorldPosition();
        } else if (parent instanceof Layer) {
            originWorldPosition = ((Layer) parent).getWorldPosition();
        }

        displayX = (int) currentX + originWorldPosition.x;
        displayY = (int) currentY + originWorldPosition.y;

        if (sprite.getAnchor() == 0.0) {
            displayY = (int) (displayY - currentBitmap.getHeight() * sprite.getScaleY());
        } else if (sprite.getAnchor() == 0.5) {
            displayX = (int) (displayX - (currentBitmap.getWidth() / 2) * sprite.getScaleX());
            displayY = (int) (displayY - (currentBitmap.getHeight() / 2) * sprite.getScaleY());
        } else if (sprite.getAnchor() == 1.0) {
            displayX = (int) (displayX - currentBitmap.getWidth() * sprite.getScaleX());
        }
    }

    public ArrayList<Bitmap> getBitmapFrames() {
        return bitmapFrames;
    }

    public void setBitmapFrames(ArrayList<Bitmap> bitmapFrames) {
        // The previous frames are unregistered from the TextureManager before the new list is
        // stored; the new list is not registered here.
        if (this.bitmapFrames != null) {
            TextureManager.getInstance().unRegisterBitmaps(this.bitmapFrames);
            this.bitmapFrames = null;
        }
        this.bitmapFrames = bitmapFrames;
    }

    @Override
    public void onEnd() {
        // Writes the end position as currentX times scale. In the end branch of update, currentX
        // was left unscaled, so scale is applied once here.
        finished = true;

        if (updateSprite && sprite != null) {
            sprite.setPosition(currentX * scaleX, currentY * scaleY);
            sprite.setAngle(angle);
        }


        if (animationListener != null) {
            AnimationEvent animationEvent = new AnimationEvent();
            // Start and end events both use type 1; the listener method called (onStart or onEnd)
            // tells them apart.
            animationEvent.setType(1);
            animationEvent.setSprite(sprite);
            animationEvent.setText(text);

            animationListener.onEnd(animationEvent);
        }

    }

    @Override
    public void reset() {
        // Angle and frame index are not reset, so a replay continues rotating and cycling frames
        // from where it stopped.
        started = false;
        finished = false;
        pathIndex = 0;
        displayX = displayY = 0;
        count = 0;
    }

    @Override
    public void onStart() {
        started = true;
        finished = false;

        if (animationListener != null) {
            AnimationEvent animationEvent = new AnimationEvent();
            animationEvent.setType(1);
            animationEvent.setSprite(sprite);
            animationEvent.setText(text);

            animationListener.onStart(animationEvent);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the animation's own bitmap and frames from the TextureManager and drops the
        // references; the sprite's bitmap is left alone.
        if (bitmap != null) {
            TextureManager.getInstance().unRegisterBitmap(bitmap);
            bitmap = null;
        }

        if (bitmapFrames != null) {
            TextureManager.getInstance().unRegisterBitmaps(bitmapFrames);
            bitmapFrames = null;
        }
    }


    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public float getWorldX() {
        return displayX;
    }

    public float getWorldY() {
        return displayY;
    }


    public Bitmap getCurrentBitmap() {
        return this.currentBitmap;
    }

    @Override
    public void preRepositionXY(float fFactor) {
        // A pre call divides and the matching post call multiplies, so pre(f) followed by post(g)
        // swaps factor f for g: scaleX 1, pre(2) gives 0.5, then post(3) gives 1.5.
        scaleX /= fFactor;
        scaleY /= fFactor;
    }

    @Override
    public void preRepositionX(float fFactor) {
        scaleX /= fFactor;
    }

    @Override
    public void preRepositionY(float fFactor) {
        scaleY /= fFactor;
    }

    @Override
    public void postRepositionXY(float fFactor) {
        scaleX *= fFactor;
        scaleY *= fFactor;
    }

    @Override
    public void postRepositionX(float fFactor) {
        scaleX *= fFactor;
    }

    @Override
    public void postRepositionY(float fFactor) {
        scaleY *= fFactor;
    }

    /**
     * Evaluates the cubic Bezier in polynomial form a·t³ + b·t² + c·t + P0 at t = 0, 1/n, …, 1,
     * which gives n+1 points. Each point is computed before t advances, so the first point is the
     * start and the last uses t = 1, the end point. Powers of t are rounded to 5 decimals.
     * Example: start (0,0), controls (10,0) and (20,0), end (30,0) give cx=30, bx=0, ax=0, so
     * x=30t, and with n=25 the points step 1.2 apart.
     */
    public ArrayList<PointF> getBezierPoints(Point startPoint, Point endPoint, Point controlPoint1, Point controlPoint2, double numberOfPointsOnBezier) {
        int precisionLevel = 5;
        //Max number of points the bezier curve can have   (i.e total points on bezier curve)
        ArrayList<PointF> points = new ArrayList<PointF>((int) numberOfPointsOnBezier + 1);

        double t = 0;
        double t_squre = 0;
        double t_cube = 0;

        double length = 1 / numberOfPointsOnBezier;

        double x0 = startPoint.x;
        double y0 = startPoint.y;

        double x1 = controlPoint1.x;
        double y1 = controlPoint1.y;

        double x2 = controlPoint2.x;
        double y2 = controlPoint2.y;

        double x3 = endPoint.x;
        double y3 = endPoint.y;

        // c, b and a are the power-basis coefficients derived from the four control points, so
        // that the polynomial equals the Bernstein form of the cubic curve.
        double cx = 3 * (x1 - x0);
        double bx = 3 * (x2 - x1) - cx;
        double ax = x3 - x0 - cx - bx;


        double cy = 3 * (y1 - y0);
        double by = 3 * (y2 - y1) - cy;
        double ay = y3 - y0 - cy - by;

        double x;
        double y;

        for (int i = 0; i < (1 + numberOfPointsOnBezier); i++) {
            x = (ax * (t_cube)) + (bx * (t_squre)) + (cx * (t)) + x0;
            y = (ay * (t_cube)) + (by * (t_squre)) + (cy * (t)) + y0;

            t = (length * i) + length;
            t_squre = Math.pow(t, 2);
            t_cube = Math.pow(t, 3);

            // Rounding t and its powers to 5 decimals separately means t_squre and t_cube are
            // rounded powers of the unrounded t.
            t = Math.round(t * (Math.pow(10, precisionLevel))) / (Math.pow(10, precisionLevel));
            t_squre = Math.round(t_squre * (Math.pow(10, precisionLevel))) / (Math.pow(10, precisionLevel));
            t_cube = Math.round(t_cube * (Math.pow(10, precisionLevel))) / (Math.pow(10, precisionLevel));

            points.add(new PointF((float) x, (float) y));
        }

        return points;
    }
}
