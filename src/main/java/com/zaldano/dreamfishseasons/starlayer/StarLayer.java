/*
 * Builds a burst of 30 sprites, all using the "fire" bitmap, and gives each a CurveAnimation that
 * begins just above the screen centre and ends on the bottom edge. resetStars runs addStars, which
 * creates, starts and adds every sprite to this layer, and then makes the layer visible. The curve
 * of the twentieth sprite carries a listener whose end callback calls hideStars and reports
 * through a new AnimationsManager that the stars are no longer showing. hideStars makes this layer
 * invisible and clears the layer held in AnimationsManager.starLayer when that field is not null.
 * Every position comes from GameUIManager's screen size at the moment addStars runs.
 */
package com.zaldano.dreamfishseasons.starlayer;

import android.graphics.Point;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.animation.CurveAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.sprites.Sprite;

/**
 * The constructor adds no sprites; the stars exist only after resetStars, which is the only caller
 * of the private addStars in this class.
 */
public class StarLayer extends Layer
{
	/**
	 * Null until the first addStars call fetches it through getInstance, and it is read only
	 * inside addStars.
	 */
	private TextureManager textureManager = null;
	/**
	 * Fixed at 50 in the constructor. It lifts the curve start 50 above the screen centre and
	 * scales several control-point y values, e.g. constantVal*2+30 = 130 and constantVal*5 = 250.
	 */
	private final int constantVal;
	
	public StarLayer()
	{
		super();
		
		constantVal =  50;
	}
	
	/**
	 * Creates 30 sprites in blocks that differ only in count, the end point and the two control
	 * points. The four Point objects are reused and overwritten block by block rather than
	 * allocated per star, and startPt is set once and never changed, so all curves share one
	 * start. Nothing here removes sprites already in the layer, so each call adds another 30.
	 */
	private void addStars()
	{
		textureManager = TextureManager.getInstance();
		
		// count is the fifth CurveAnimation argument and is reassigned before every star, ranging
		// from 39 (star13) to 198 (star26).
		int count 			= 50;
		
		Point startPt =new Point();
		Point ctrlPt1 =new Point();
		Point CtrlPt2 =new Point();
		// The (0,0) value is never used: both coordinates are overwritten before the first
		// CurveAnimation is built.
		Point endPt	=new Point(0,0);
		
		// The (int) cast binds to screenWidth alone, so the division runs in int arithmetic and
		// truncates. On a 480x800 screen startPt is (240, 400 - 50) = (240, 350).
		startPt.x	=(int) GameUIManager.screenWidth/2;
		startPt.y	=(int) GameUIManager.screenHeight/2-constantVal;
		// Width fractions are written as n/60 with the multiply first, so the result truncates
		// only once: width 500 gives 500*10/60 = 83, whereas 500*(10/60) would give 0.
		endPt.x		=(int) GameUIManager.screenWidth*10/60;
		endPt.y		=(int) GameUIManager.screenHeight ;
		ctrlPt1.x	=(int) GameUIManager.screenWidth*25/60;
		// Control-point y values are absolute pixels rather than fractions of the height, so
		// unlike the x values they do not scale with the screen. A negative value such as the -30
		// used for star3 places the point above y = 0.
		ctrlPt1.y	=0;
		CtrlPt2.x	=(int) GameUIManager.screenWidth*12/60;
		CtrlPt2.y	=constantVal ;
		
		// The sprite is constructed at the exact screen centre, while startPt sits constantVal
		// higher. Every star is built the same way, with scale 1.0 and speed 2.0.
		Sprite star1 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star1.setScale(1.0f);
		star1.setSpeed(2.0f);
		// The same four Point instances go to every CurveAnimation, and endPt and both control
		// points are overwritten for the next star right after this call.
		star1.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star1);
		
		// Every block re-sets endPt.y to screenHeight, so all 30 curves end at y = screenHeight
		// and only endPt.x varies.
		count 			= 102;
		endPt.x			=(int) GameUIManager.screenWidth*13/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*21/60;
		ctrlPt1.y		=20;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*17/60;
		// With the constructor's value of 50, this is 50*2+30 = 130.
		CtrlPt2.y		=constantVal*2+30;
		Sprite star2 	= new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star2.setScale(1.0f);
		star2.setSpeed(2.0f);
		star2.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star2);
		
		count 			= 53;
		endPt.x			=(int) GameUIManager.screenWidth*11/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*27/60;
		ctrlPt1.y		=-30;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*14/60;
		CtrlPt2.y		=constantVal ;
		Sprite star3 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star3.setScale(1.0f);
		star3.setSpeed(2.0f);
		star3.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star3);
		
		count 			= 75;
		endPt.x			=(int) GameUIManager.screenWidth*17/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*27/60;
		ctrlPt1.y		=30;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*19/60;
		CtrlPt2.y		=150;
		Sprite star4 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star4.setScale(1.0f);
		star4.setSpeed(2.0f);
		star4.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star4);
		
		count 			= 87;
		endPt.x			=(int) GameUIManager.screenWidth*17/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*26/60;
		// constantVal*3 and constantVal*5 give 150 and 250. That 250 ties star9's first control
		// point as the largest control y among the first ten stars.
		ctrlPt1.y		=constantVal*3;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*24/60;
		CtrlPt2.y		=constantVal*5 ;
		Sprite star5 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star5.setScale(1.0f);
		star5.setSpeed(2.0f);
		star5.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star5);
		
		count 			= 93;
		// width*9/60 is the leftmost end point of all 30 stars.
		endPt.x			=(int) GameUIManager.screenWidth*9/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*17/60;
		ctrlPt1.y		=-40;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*11/60;
		CtrlPt2.y		=constantVal*2;
		Sprite star6 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star6.setScale(1.0f);
		star6.setSpeed(2.0f);
		star6.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star6);
		
		count 			= 73;
		endPt.x			=(int) GameUIManager.screenWidth*17/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*25/60;
		ctrlPt1.y		=30;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*19/60;
		CtrlPt2.y		=120;
		Sprite star7 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star7.setScale(1.0f);
		star7.setSpeed(2.0f);
		star7.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star7);
		
		count 			= 83;
		endPt.x			=(int) GameUIManager.screenWidth*18/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*27/60;
		ctrlPt1.y		=40;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*21/60;
		CtrlPt2.y		=90;
		Sprite star8 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star8.setScale(1.0f);
		star8.setSpeed(2.0f);
		star8.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star8);
		
		count 			= 55;
		endPt.x			=(int) GameUIManager.screenWidth*19/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=constantVal*5;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*25/60;
		CtrlPt2.y		=-40 ;
		Sprite star9 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star9.setScale(1.0f);
		star9.setSpeed(2.0f);
		star9.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star9);
		
		count 			= 88;
		endPt.x			=(int) GameUIManager.screenWidth*17/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*27/60;
		ctrlPt1.y		=160;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*23/60;
		CtrlPt2.y		=85 ;
		Sprite star10 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star10.setScale(1.0f);
		star10.setSpeed(2.0f);
		star10.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star10);
		
		// Stars 1 to 10 all end left of centre, with end x at most 19/60 of the width. Stars 11 to
		// 20 all end right of it, from 33/60 to 52/60, and 52/60 for star17 is the rightmost end
		// of all 30.
		count 			= 66;
		endPt.x			=(int) GameUIManager.screenWidth*33/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=-5;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*31/60;
		CtrlPt2.y		=37 ;
		Sprite star11 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star11.setScale(1.0f);
		star11.setSpeed(2.0f);
		star11.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star11);
		
		count 			= 81;
		endPt.x			=(int) GameUIManager.screenWidth*43/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*32/60;
		ctrlPt1.y		=-5;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*39/60;
		CtrlPt2.y		=46 ;
		Sprite star12 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star12.setScale(1.0f);
		star12.setSpeed(2.0f);
		star12.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star12);
		
		count 			= 39;
		endPt.x			=(int) GameUIManager.screenWidth*47/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*37/60;
		ctrlPt1.y		=22;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*41/60;
		CtrlPt2.y		=137 ;
		Sprite star13 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star13.setScale(1.0f);
		star13.setSpeed(2.0f);
		star13.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star13);
		
		count 			= 74;
		endPt.x			=(int) GameUIManager.screenWidth*48/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*32/60;
		ctrlPt1.y		=-4;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*43/60;
		CtrlPt2.y		=91 ;
		Sprite star14 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star14.setScale(1.0f);
		star14.setSpeed(2.0f);
		star14.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star14);
		
		count 			= 63;
		endPt.x			=(int) GameUIManager.screenWidth*43/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*39/60;
		ctrlPt1.y		=38;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*40/60;
		CtrlPt2.y		=-31 ;
		Sprite star15 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star15.setScale(1.0f);
		star15.setSpeed(2.0f);
		star15.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star15);
		
		count 			= 78;
		endPt.x			=(int) GameUIManager.screenWidth*50/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=120;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*47/60;
		CtrlPt2.y		=26 ;
		Sprite star16 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star16.setScale(1.0f);
		star16.setSpeed(2.0f);
		star16.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star16);
		
		
		count 			= 87;
		endPt.x			=(int) GameUIManager.screenWidth*52/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*38/60;
		ctrlPt1.y		=-25;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*49/60;
		CtrlPt2.y		=139 ;
		Sprite star17 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star17.setScale(1.0f);
		star17.setSpeed(2.0f);
		star17.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star17);
		
		count 			= 63;
		endPt.x			=(int) GameUIManager.screenWidth*39/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*33/60;
		ctrlPt1.y		=28;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*35/60;
		CtrlPt2.y		=175 ;
		Sprite star18 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star18.setScale(1.0f);
		star18.setSpeed(2.0f);
		star18.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star18);
		
		count 			= 96;
		endPt.x			=(int) GameUIManager.screenWidth*35/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=5;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*33/60;
		CtrlPt2.y		=137 ;
		Sprite star19 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star19.setScale(1.0f);
		star19.setSpeed(2.0f);
		star19.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star19);
		
		// Only star20's curve gets a listener, so its end is what hides the layer. Its count of
		// 180 is matched by star23 and exceeded only by star26's 198.
		count 			= 180;
		endPt.x			=(int) GameUIManager.screenWidth*43/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*31/60;
		ctrlPt1.y		=-6;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*39/60;
		CtrlPt2.y		=26 ;
		Sprite star20 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star20.setScale(1.0f);
		star20.setSpeed(2.0f);
		// Kept in a local so the listener can be attached after the animation has already been
		// handed to star20.
		CurveAnimation curve = new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true );
		star20.startAnimation(curve);
		// When this star's curve finishes, the whole star burst is hidden
		curve.setAnimationListener(new AnimationListener() {
			@Override
			public void onStart(AnimationEvent animationEvent) {
			}
			@Override
			public void onEnd(AnimationEvent animationEvent) {
				// StarLayer.this names the enclosing layer, because inside the anonymous class
				// plain this is the listener.
				StarLayer.this.hideStars();
				// A fresh AnimationsManager is created only to call setStarsShowing(false).
				// onStart is empty, so the end of this curve is the only point where the listener
				// changes any state.
				AnimationsManager animationsManager = new AnimationsManager();
				animationsManager.setStarsShowing(false);
			}
		});
		add(star20);
		
		
		// Stars 21 to 25 end left of centre (15/60 to 24/60) and stars 26 to 30 end right of it
		// (33/60 to 48/60). Their counts, from 114 to 198, are all larger than any count among
		// stars 1 to 19.
		count 			= 120;
		
		endPt.x			=(int) GameUIManager.screenWidth*20/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*28/60;
		ctrlPt1.y		=50;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*23/60;
		// constantVal*0 is 0, so this control point lies on y = 0. The later +6, +23 and +48 forms
		// likewise reduce to plain 6, 23 and 48.
		CtrlPt2.y		=constantVal*0;
		Sprite star21 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star21.setScale(1.0f);
		star21.setSpeed(2.0f);
		star21.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star21);
		
		count 			= 127;
		endPt.x			=(int) GameUIManager.screenWidth*15/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*25/60;
		ctrlPt1.y		=4;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*17/60;
		CtrlPt2.y		=constantVal*0+6 ;
		Sprite star22 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star22.setScale(1.0f);
		star22.setSpeed(2.0f);
		star22.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star22);
		
		count 			= 180;
		endPt.x			=(int) GameUIManager.screenWidth*23/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*27/60;
		ctrlPt1.y		=15;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*21/60;
		CtrlPt2.y		=55 ;
		Sprite star23 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star23.setScale(1.0f);
		star23.setSpeed(2.0f);
		star23.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star23);
		
		count 			= 114;
		endPt.x			=(int) GameUIManager.screenWidth*17/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*29/60;
		ctrlPt1.y		=-22;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*25/60;
		CtrlPt2.y		=28 ;
		Sprite star24 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star24.setScale(1.0f);
		star24.setSpeed(2.0f);
		star24.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star24);
		
		count 			= 174;
		endPt.x			=(int) GameUIManager.screenWidth*24/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=4;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*27/60;
		CtrlPt2.y		=-27 ;
		Sprite star25 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star25.setScale(1.0f);
		star25.setSpeed(2.0f);
		star25.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star25);
		
		// count 198 is the largest of all 30 stars.
		count 			= 198;
		endPt.x			=(int) GameUIManager.screenWidth*33/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*31/60;
		ctrlPt1.y		=115;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*33/60;
		CtrlPt2.y		=5 ;
		Sprite star26 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star26.setScale(1.0f);
		star26.setSpeed(2.0f);
		star26.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star26);
		
		count 			= 137;
		endPt.x			=(int) GameUIManager.screenWidth*37/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*30/60;
		ctrlPt1.y		=19;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*35/60;
		CtrlPt2.y		=constantVal*0+23 ;
		Sprite star27 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star27.setScale(1.0f);
		star27.setSpeed(2.0f);
		star27.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star27);
		
		count 			= 172;
		endPt.x			=(int) GameUIManager.screenWidth*40/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*34/60;
		ctrlPt1.y		=-21;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*38/60;
		CtrlPt2.y		=constantVal*0+48 ;
		Sprite star28 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star28.setScale(1.0f);
		star28.setSpeed(2.0f);
		star28.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star28);
		
		count 			= 144;
		endPt.x			=(int) GameUIManager.screenWidth*42/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*37/60;
		ctrlPt1.y		=6;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*39/60;
		CtrlPt2.y		=-39 ;
		Sprite star29 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star29.setScale(1.0f);
		star29.setSpeed(2.0f);	
		star29.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star29);
		
		// star30 is the last sprite added, and the Point objects are not touched after this block.
		count 			= 131;
		endPt.x			=(int) GameUIManager.screenWidth*48/60;
		endPt.y			=(int) GameUIManager.screenHeight ;
		ctrlPt1.x		=(int) GameUIManager.screenWidth*39/60;
		ctrlPt1.y		=105;
		CtrlPt2.x		=(int) GameUIManager.screenWidth*44/60;
		CtrlPt2.y		=100 ;
		Sprite star30 = new Sprite(textureManager.getBitmap("fire"), GameUIManager.screenWidth/2, GameUIManager.screenHeight/2, 0.0f);
		star30.setScale( 1.0f);
		star30.setSpeed( 2.0f);
		star30.startAnimation(new CurveAnimation(startPt,endPt,ctrlPt1,CtrlPt2,count, true ));
		add(star30);
	}
	
	/**
	 * addStars creates and starts every sprite, and only then is the layer made visible. addStars
	 * removes nothing, so a second call without a clear in between adds 30 more sprites on top of
	 * the first batch.
	 */
	public void resetStars()
	{
		addStars();
		setVisible(true);
	}
	
	/**
	 * Reached from the end of star20's curve. It hides this layer, then clears the layer held in
	 * the static AnimationsManager.starLayer; the code does not check that this is the same
	 * instance.
	 */
	public void hideStars()
	{
		setVisible(false);
		// The null check lets hideStars run before AnimationsManager.starLayer has been assigned,
		// in which case only this layer's visibility changes.
		if( AnimationsManager.starLayer != null )
		{
			AnimationsManager.starLayer.clear();
		}
	}
}
