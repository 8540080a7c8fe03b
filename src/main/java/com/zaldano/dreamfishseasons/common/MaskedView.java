/*
 * The fill level is set by updateMultiplier(float) on a scale where each unit is one fifteenth of
 * the filler height. startAnimation instead advances it by 0.2 per frame, wrapping at the maximum
 * taken from TFTrainingEventHandler, until stopAnimation is called.
 */
package com.zaldano.dreamfishseasons.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;

/**
 * Draws a background bitmap with a filler overlay whose top is erased, so the visible fill height
 * follows currentValue. onDraw needs onLayout to have run first, since overlayCanvas and the bitmaps are
 * created there.
 */
public class MaskedView extends View 
{
	/**
	 * Scaled background and filler, plus a mutable copy of the filler that is cleared, refilled
	 * and erased on every frame.
	 */
	private Bitmap bgr=null;
	private Bitmap overlayDefault=null;
	private Bitmap overlay=null;
	private Canvas overlayCanvas  ;
	private Paint pTouch;
	private int maxValue=0;
	private float currentValue = 0;
	private boolean isAnimationEnable = false;

	public MaskedView(Context context) {
		super(context);
		initialize( context);
	}  
	public MaskedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize( context);
	} 
	public MaskedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize( context);
	}


	private void initialize(Context context)
	{

	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Bitmaps are built only on the first changed layout; later size changes keep the bitmaps
		// scaled for that first size.
		if(changed)
		{
			if(bgr==null||overlay==null ||overlayDefault==null)
			{

				Bitmap bgr_local = BitmapFactory.decodeResource(getResources(), R.drawable.fish_wish_bg);
				bgr = ViewFactory.getInstance().scaleBitmapInsideContainerView(bgr_local,getWidth(),getHeight());
				Bitmap overlayDefault_local  = BitmapFactory.decodeResource(getResources(), R.drawable.fish_wish_filler);
				overlayDefault=ViewFactory.getInstance().scaleBitmapInsideContainerView(overlayDefault_local,getWidth(),getHeight());
				overlay = overlayDefault.copy(Bitmap.Config.ARGB_8888, true);;
				overlayCanvas  = new Canvas(overlay);
				pTouch   = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC_OUT with a transparent colour makes any shape drawn with this paint erase
				// the overlay pixels it covers.
				pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				pTouch.setColor(Color.TRANSPARENT);

				maxValue =TFTrainingEventHandler.getInstance().maxFishWishListBar();
			}
		}
	}


	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(0xFF143F52);
		// The overlay is cleared and refilled each frame, so an erase done for a previous, lower
		// level does not carry over.
		overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		super.onDraw(canvas);
		int x0 = getWidth()/2;
		int x1 = overlayCanvas.getWidth()/2;

		canvas.drawBitmap(bgr, x0 - (bgr.getWidth()/2) ,0f , null);

		overlayCanvas.drawBitmap(overlayDefault, x1 - (overlayDefault.getWidth()/2) ,0f , null);
		// Offsets raise low levels: exactly 1 adds 2, above 1 up to 3 adds 1, and 4 up to but not
		// including 7 adds 0.7; other values add nothing.
		float offset = 0f;

		if(currentValue == 1){
			offset = 2f;
		}else if(currentValue > 1 && currentValue <= 3 ){
			offset = 1f;
		}else if(currentValue >= 4 && currentValue < 7){
			offset = 0.7f;
		}else if(currentValue >= 7){
			offset = 0f;
		}

		// Erases from the top down to height minus height/15 times (value + offset). Example: with
		// height 300 and value 5 the offset is 0.7, so the erase reaches 300 - 20*5.7 = 186 and
		// the bottom 114 pixels stay filled.
		overlayCanvas.drawRect(x1 - (overlayDefault.getWidth()/2),0,
				overlayDefault.getWidth()/2 + x1, 
				overlayDefault.getHeight() - ((overlayDefault.getHeight()/15f) * ( currentValue + offset)), 
				pTouch);


		canvas.drawBitmap(overlay,x0 - (overlayDefault.getWidth()/2) ,0f , null);

		// Invalidating from onDraw schedules the next frame, so the animation continues until
		// stopAnimation clears the flag.
		if(isAnimationEnable){
			updateMultiplier();
			invalidate();
		}
	}

	private void updateMultiplier(){

		// Wraps back to the start; for example, with maxValue 10, 9.9 becomes 0.1.
		currentValue = (currentValue+.2f)%maxValue;

	}

	public void updateMultiplier(float value){
		currentValue = value;
		this.invalidate();
	}

	public void stopAnimation(){
		isAnimationEnable = false;
	}


	public void startAnimation(){
		isAnimationEnable = true;
		this.invalidate();
	}
}
