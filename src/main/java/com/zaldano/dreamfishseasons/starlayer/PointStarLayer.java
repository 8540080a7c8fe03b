/*
 * Builds a one-shot burst of fifty small sprites. Each sprite follows a curve that starts at one
 * shared point and ends on the line y equals the screen height. addStars loads and shrinks one
 * texture. For each sprite it fills a reused destination and two control points with fixed offsets
 * from the start point and passes them to a new CurveAnimation. Only the fiftieth animation gets a
 * listener. When that animation ends, hideStars hides the layer, clears the layer held in
 * AnimationsManager.pointStarLayer, and the listener lowers AnimationsManager.showPointStars.
 * resetStars restarts every child's animation and shows the layer again.
 */
package com.zaldano.dreamfishseasons.starlayer;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.CurveAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

/**
 * Layer whose children, as addStars builds them, are all Sprite instances. resetStars casts every
 * child to Sprite and depends on that, so adding any other kind of GameHandler here would make
 * resetStars throw ClassCastException.
 */
public class PointStarLayer extends Layer{

	/**
	 * Stays null until the first addStars call and is reassigned from the singleton on every call.
	 * Only addStars reads it, and only right after assigning it.
	 */
	private TextureManager textureManager = null;
	
	
	/**
	 * Adds fifty sprites per call and never removes existing children, so two calls leave a
	 * hundred sprites until something clears the layer. A null argument selects a default start
	 * point near the screen centre. Any Point the caller passes becomes the start argument of all
	 * fifty animations.
	 */
	public void addStars(Point initialLocation){
	
		// Fetched here rather than at construction, so the singleton only has to exist by the time
		// addStars runs.
		textureManager = TextureManager.getInstance();	
											
		// Scratch values for the destination of the star being built. Every block overwrites both
		// before copying them into destination.
		int x;
		int y;
		
		Point currentLocation;
		// Count handed to each CurveAnimation as its fifth argument. The blocks below use values
		// from 20 to 50.
		int totalPoints = 0;
		// These three Point objects are created once and overwritten in every block. Every one of
		// the fifty CurveAnimation constructors receives these same three instances, with whatever
		// coordinates the block just wrote.
		Point destination = new Point(0, 0);
		Point controlPoint1 = new Point();
		Point controlPoint2 = new Point();
		
		// Default start when the caller passes null: horizontally centred and 50 less than the
		// vertical centre. For example, an 800 by 480 screen gives (400, 190), since 480 / 2 is
		// 240 and 240 - 50 is 190. All worked examples below assume start x 400.
		if(initialLocation == null){
			initialLocation = new Point();
			// Wrapping in Float and calling intValue drops any fraction. An odd width such as 801
			// yields 400 whether the division ran in int or float arithmetic.
			initialLocation.x = new Float(GameUIManager.screenWidth/2).intValue();
			initialLocation.y = new Float(GameUIManager.screenHeight/2).intValue() - 50;
		}
		
		Bitmap bitmap = null;
	
		// Needs a bitmap registered under the key "fire". The result goes straight into
		// createScaledBitmap with no null check.
		bitmap = textureManager.getBitmap("fire");
		// Shrinks the texture to 20 by 20 with filtering off, so Android samples the nearest
		// source pixel instead of blending. This one scaled bitmap is shared by all fifty sprites.
		bitmap = Bitmap.createScaledBitmap(bitmap, 20, 20, false);
				
		Sprite starSprite = null;
		
		// Star 1
		totalPoints = 40;
		// Destination x offsets spread from -320 here to +415 at star 49. Stars 1 to 20 use
		// negative offsets and stars 21 to 50 positive ones. With start x 400 this star lands at x
		// 80.
		x = initialLocation.x - 320;
		// Every block sets the destination y to this same truncated screen height, so all fifty
		// paths end on one horizontal line.
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		
		// Control-point y values are absolute, between 0 and 150 across all blocks, and ignore
		// initialLocation.y. Their x values are offsets from initialLocation.x. Here, with start x
		// 400, the control points are (240, 100) and (195, 130).
		controlPoint1.x = initialLocation.x -160;
		controlPoint1.y = 100;
		
		controlPoint2.x = (initialLocation.x - 160) - 45;
		controlPoint2.y = 130;
	
		// currentLocation and initialLocation are one object, so every star's animation gets the
		// very same start Point.
		currentLocation = initialLocation;
		
		// The constructor position is always the screen centre, even when the caller passes a
		// start point elsewhere. Only the CurveAnimation arguments use initialLocation.
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		// Puts the sprite among the children that resetStars later iterates and casts.
		add(starSprite);

		// Star 2
		totalPoints = 50;
		// Star 2 keeps star 1's pattern: the second control point sits 45 left of the first with a
		// y 30 larger. With start x 400 it gets destination x 95 and control points (270, 120) and
		// (225, 150). Its 150 is the largest control y in the method.
		x = initialLocation.x - 305;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -130;
		controlPoint1.y = 120;
		controlPoint2.x = (initialLocation.x - 130) - 45;
		controlPoint2.y = 150;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 3
		totalPoints = 30;
		// Star 3 uses the lowest arc heights so far, control y 30 and 60. With start x 400 the
		// points are destination x 110, then (250, 30) and (205, 60), with a count of 30.
		x = initialLocation.x - 290;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -150;
		controlPoint1.y = 30;
		controlPoint2.x = (initialLocation.x - 150) - 45;
		controlPoint2.y = 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 4
		totalPoints = 45;
		x = initialLocation.x - 275;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -130;
		controlPoint1.y = 40;
		controlPoint2.x = (initialLocation.x - 130) -35;
		controlPoint2.y = 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 5
		totalPoints = 35;
		// The second control point here is only 25 left of the first. With start x 400:
		// destination x 135, control points (220, 100) and (195, 120), count 35.
		x = initialLocation.x - 265;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -180;
		controlPoint1.y = 100;
		controlPoint2.x = (initialLocation.x - 180) -25;
		controlPoint2.y = 120;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 6
		totalPoints = 45;
		x = initialLocation.x - 250;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -200;
		controlPoint1.y = 90;
		controlPoint2.x = (initialLocation.x - 200) -25;
		controlPoint2.y = 100;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 7
		totalPoints = 35;
		x = initialLocation.x - 235;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -100;
		controlPoint1.y = 100;
		controlPoint2.x = (initialLocation.x - 100) -45;
		controlPoint2.y = 140;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 8
		totalPoints = 35;
		x = initialLocation.x - 215;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -90;
		controlPoint1.y = 70;
		controlPoint2.x = (initialLocation.x - 90) -45;
		controlPoint2.y = 110;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 9
		totalPoints = 30;
		// Star 9's second control point is measured from -100 while its first uses -80. With start
		// x 400 that gives destination x 200, control points (320, 30) and (275, 60).
		x = initialLocation.x - 200;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -80;
		controlPoint1.y = 30;
		controlPoint2.x = (initialLocation.x - 100) - 25;
		controlPoint2.y = 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 10
		totalPoints = 40;
		x = initialLocation.x - 190;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -90;
		controlPoint1.y= 60;
		controlPoint2.x = (initialLocation.x - 90) -45;
		controlPoint2.y= 90;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 11
		totalPoints = 50;
		x = initialLocation.x - 175;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -60;
		controlPoint1.y= 80;
		controlPoint2.x = (initialLocation.x - 60) -25;
		controlPoint2.y= 100;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 12
		totalPoints = 50;
		// Star 12 writes the same control points as star 11, (340, 80) and (315, 100) for start x
		// 400. Both use count 50. They differ only in destination x, 240 here against 225 for star
		// 11.
		x = initialLocation.x - 160;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -60;
		controlPoint1.y= 80;
		controlPoint2.x = (initialLocation.x - 60) -25;
		controlPoint2.y= 100;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 13
		totalPoints = 30;
		x = initialLocation.x - 150;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -50;
		controlPoint1.y= 70;
		controlPoint2.x = (initialLocation.x - 50) -25;
		controlPoint2.y= 90;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 14
		totalPoints = 50;
		// Star 14 has the smallest non-zero first control y, 10. With start x 400 its points are
		// destination x 270, then (330, 10) and (305, 30).
		x = initialLocation.x - 130;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x -70;
		controlPoint1.y= 10;
		controlPoint2.x = (initialLocation.x - 70) -25;
		controlPoint2.y= 30;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 15
		totalPoints = 30;
		x = initialLocation.x - 110;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 55;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x - 55) -25;
		controlPoint2.y= 40;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 16
		totalPoints = 40;
		x = initialLocation.x - 90;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 45;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x - 45) - 45;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 17
		totalPoints = 35;
		// Stars 17 to 19 measure the second control point from the destination x instead of the
		// start. Star 17 with start x 400 gets destination x 330, first control point (330, 0) and
		// second (260, 70).
		x = initialLocation.x - 70;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 70;
		controlPoint1.y= 0;
		controlPoint2.x = x - 70;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 18
		totalPoints = 30;
		x = initialLocation.x - 50;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 50;
		controlPoint1.y= 0;
		controlPoint2.x = x - 50;
		controlPoint2.y= 50;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 19
		totalPoints = 20;
		// Count 20 here ties with star 22 for the smallest in the method. With start x 400 the
		// points are destination x 370, then (370, 0) and (340, 30).
		x = initialLocation.x - 30;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 30;
		controlPoint1.y= 0;
		controlPoint2.x = x - 30;
		controlPoint2.y= 30;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 20
		totalPoints = 30;
		// Last star with a negative offset. With start x 400 it ends at x 390 with control points
		// (385, 30) and (370, 60).
		x = initialLocation.x - 10;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x - 15;
		controlPoint1.y= 30;
		controlPoint2.x = (initialLocation.x - 15) - 15;
		controlPoint2.y= 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 21
		totalPoints = 50;
		// First positive destination offset. From this block on, every control-point x is greater
		// than the start x. With start x 400: destination x 410, control points (407, 0) and (410,
		// 10).
		x = initialLocation.x + 10;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 7;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 7) + 3;
		controlPoint2.y= 10;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 22
		totalPoints = 20;
		// With start x 400 the points are destination x 420, then (440, 40) and (460, 60), with
		// count 20.
		x = initialLocation.x + 20;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 40;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x + 30) + 30;
		controlPoint2.y= 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 23
		totalPoints = 35;
		x = initialLocation.x + 50;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 40;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 40) + 40;
		controlPoint2.y= 40;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 24
		totalPoints = 25;
		// Star 24's destination, x 430 for start 400, lies left of star 23's at 450. The fifty
		// blocks are therefore not ordered by landing position.
		x = initialLocation.x + 30;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 50;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 30) + 30;
		controlPoint2.y= 50;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 25
		totalPoints = 40;
		x = initialLocation.x + 75;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 70;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 70) + 70;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 26
		totalPoints = 50;
		// Count 50 here as well. With start x 400: destination x 445, control points (460, 40) and
		// (480, 70).
		x = initialLocation.x + 45;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 60;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x + 40) + 40;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 27
		totalPoints = 35;
		x = initialLocation.x + 80;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 40;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x + 40) + 30;
		controlPoint2.y= 40;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 28
		totalPoints = 45;
		// The second control x is built from +110 while the first uses +90. With start x 400 this
		// gives destination x 490, control points (490, 20) and (550, 50).
		x = initialLocation.x + 90;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 90;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x + 110) + 40;
		controlPoint2.y= 50;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 29
		totalPoints = 35;
		x = initialLocation.x + 120;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 60;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 60) + 20;
		controlPoint2.y= 40;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 30
		totalPoints = 30;
		x = initialLocation.x + 130;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 75;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x + 75) + 40;
		controlPoint2.y= 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 31
		totalPoints = 35;
		x = initialLocation.x + 145;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 70;
		controlPoint1.y= 0;
		controlPoint2.x = (initialLocation.x + 70) + 50;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 32
		totalPoints = 40;
		x = initialLocation.x + 160;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 80;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x + 80) + 60;
		controlPoint2.y= 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 33
		totalPoints = 35;
		x = initialLocation.x + 175;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 60;
		controlPoint1.y= 60;
		controlPoint2.x = (initialLocation.x + 60) + 40;
		controlPoint2.y= 80;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 34
		totalPoints = 40;
		x = initialLocation.x + 190;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 80;
		controlPoint1.y= 80;
		controlPoint2.x = (initialLocation.x + 80) + 40;
		controlPoint2.y= 100;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
			
		// Star 35
		totalPoints = 50;
		// With start x 400: destination x 605, control points (500, 90) and (540, 110), count 50.
		x = initialLocation.x + 205;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 100;
		controlPoint1.y= 90;
		controlPoint2.x = (initialLocation.x + 100) + 40;
		controlPoint2.y= 110;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 36
		totalPoints = 45;
		x = initialLocation.x + 220;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 80;
		controlPoint1.y= 50;
		controlPoint2.x = (initialLocation.x + 80) + 50;
		controlPoint2.y= 90;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 37
		totalPoints = 30;
		x = initialLocation.x + 235;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 120;
		controlPoint1.y= 30;
		controlPoint2.x = (initialLocation.x + 120) + 20;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 38
		totalPoints = 40;
		// With start x 400: destination x 650, control points (550, 70) and (570, 110).
		x = initialLocation.x + 250;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 150;
		controlPoint1.y= 70;
		controlPoint2.x = (initialLocation.x + 150) + 20;
		controlPoint2.y= 110;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 39
		totalPoints = 50;
		x = initialLocation.x + 265;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 140;
		controlPoint1.y= 80;
		controlPoint2.x = (initialLocation.x + 140) + 20;
		controlPoint2.y= 130;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 40
		totalPoints = 30;
		x = initialLocation.x + 280;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 120;
		controlPoint1.y= 50;
		controlPoint2.x = (initialLocation.x + 120) + 40;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 41
		totalPoints = 40;
		x = initialLocation.x + 300;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 150;
		controlPoint1.y= 70;
		controlPoint2.x = (initialLocation.x + 150) + 30;
		controlPoint2.y= 100;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 42
		totalPoints = 35;
		x = initialLocation.x + 315;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 130;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x + 130) + 30;
		controlPoint2.y= 80;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 43
		totalPoints = 30;
		x = initialLocation.x + 325;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 150;
		controlPoint1.y= 30;
		controlPoint2.x = (initialLocation.x + 150) + 10;
		controlPoint2.y= 60;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
	
		// Star 44
		totalPoints = 50;
		// Star 44's control points sit far left of its destination. With start x 400: destination
		// x 740, control points (480, 50) and (520, 90), count 50.
		x = initialLocation.x + 340;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 80;
		controlPoint1.y= 50;
		controlPoint2.x = (initialLocation.x + 80) + 40;
		controlPoint2.y= 90;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 45
		totalPoints = 30;
		x = initialLocation.x + 350;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 160;
		controlPoint1.y= 70;
		controlPoint2.x = (initialLocation.x + 160) + 40;
		controlPoint2.y= 130;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 46
		totalPoints = 35;
		x = initialLocation.x + 370;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 180;
		controlPoint1.y= 40;
		controlPoint2.x = (initialLocation.x + 180) + 40;
		controlPoint2.y= 120;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 47
		totalPoints = 40;
		// With start x 400: destination x 785, control points (530, 20) and (570, 70), count 40.
		x = initialLocation.x + 385;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 130;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x + 130) + 40;
		controlPoint2.y= 70;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);

		// Star 48
		totalPoints = 40;
		x = initialLocation.x + 400;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 200;
		controlPoint1.y= 80;
		controlPoint2.x = (initialLocation.x + 200) + 40;
		controlPoint2.y= 120;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 49
		totalPoints = 45;
		// Largest offset in the method. On an 800-wide screen with start x 400 the destination x
		// is 815, which exceeds the screen width. Control points are (580, 50) and (640, 80).
		x = initialLocation.x + 415;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 180;
		controlPoint1.y= 50;
		controlPoint2.x = (initialLocation.x + 180) + 60;
		controlPoint2.y= 80;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		starSprite.startAnimation(new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true));
		add(starSprite);
		
		// Star 50
		totalPoints = 50;
		// Star 50's offset of +110 falls back among star 29's neighbours: destination x 510,
		// control points (530, 20) and (560, 50) for start x 400. This is the only star whose
		// animation gets a listener. Its end alone triggers hiding, whatever the other forty-nine
		// animations are doing.
		x = initialLocation.x + 110;
		y = new Float(GameUIManager.screenHeight).intValue();
		
		destination.x = x;
		destination.y = y;
		controlPoint1.x = initialLocation.x + 130;
		controlPoint1.y= 20;
		controlPoint2.x = (initialLocation.x + 150) + 10;
		controlPoint2.y= 50;
		currentLocation = initialLocation;
		
		starSprite = new Sprite(bitmap, GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0);
		starSprite.setScale(1.0f);
		// Held in a local, unlike the other blocks, so the listener can be attached after
		// startAnimation has already received the object.
		CurveAnimation curveAnim;
		curveAnim = new CurveAnimation(currentLocation, destination, controlPoint1, controlPoint2, totalPoints, true);
		starSprite.startAnimation(curveAnim);
		
		//here we remove the stars from star layer
		curveAnim.setAnimationListener(new AnimationListener() {
			
			// Left empty; only the end of the animation matters here.
			@Override
			public void onStart(AnimationEvent animationEvent) {
				
			}
			
			// Runs when star 50's animation ends. It hides and clears before lowering the flag.
			@Override
			public void onEnd(AnimationEvent animationEvent) {
			
				// hideStars clears whatever layer AnimationsManager.pointStarLayer refers to. If
				// that is a different instance, this layer only becomes invisible and keeps its
				// fifty sprites.
				hideStars();
				// hideStars does not touch this flag. Calling hideStars directly, rather than
				// through this listener, leaves the flag unchanged.
				AnimationsManager.showPointStars = false;
			}
		});
		// Added last, after its listener is attached, making it the fiftieth child from this call.
		add(starSprite);
		
	}
	
	/**
	 * Replays the burst without rebuilding it. The layer is shown first, then each child's
	 * animation is reset and the child is made visible.
	 */
	public void resetStars(){
		setVisible(true);
		// Every child is cast to Sprite and getAnimation() is used without a null check. Each
		// child must therefore be a Sprite whose getAnimation() returns non-null; otherwise this
		// loop throws ClassCastException or NullPointerException.
		for (GameHandler gameHandler : getChildren()) {
			((Sprite) gameHandler).getAnimation().reset();
			((Sprite) gameHandler).setVisible(true);
		}
	}
	
	/**
	 * Makes this layer invisible, then clears the layer held by AnimationsManager.pointStarLayer.
	 * It does not change AnimationsManager.showPointStars.
	 */
	public void hideStars(){
		
		setVisible(false);
		// The static reference may be null, in which case only the visibility change above
		// happens.
		if(AnimationsManager.pointStarLayer!=null){
			AnimationsManager.pointStarLayer.clear();
		}
	}
}
