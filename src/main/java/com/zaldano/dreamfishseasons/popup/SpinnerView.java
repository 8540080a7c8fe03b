package com.zaldano.dreamfishseasons.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.CircularQueue;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.SquareScalable;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.engine.common.GameHandler;

import java.util.ArrayList;

/**
 * SpinnerView
 * Implement gameHandler Interface
 * 
 * This class is the view of the spinning circle in the Spin to win popup
 * has all the needed bitmap , list of matrices to draw them . 
 * requires a surface view and a thread
 *
 */
@SquareScalable
public class SpinnerView extends SurfaceView implements SurfaceHolder.Callback,GameHandler{

	// reference to thread of Spinner
	private SpinnerThread spinnerThread;
	// reference Spinner model
	private SpinnerModel spinnerModel;
	// reference image of the spinner 
	private Bitmap circle=null,header,spinButton,iconBackGround;
	// reference to Icons bitmap list
	private ArrayList<Bitmap> bitmapList;
	// reference to the mapping of each bitmap in the list
	private ArrayList<Matrix> matrixList=null;
	// the difference between current touch and the last one
	private float deltaAngle=0;
	// reference to hole inertia angle
	private float inertiaAngle=5;
	// reference current angle of the view that we draw of it
	private float currentAngle=0;
	// set it true if spinner view is spinning by inertia
	private boolean inertia=false;
	// delta angle to determine if icon will change
	private float deltaAngleForIcon=0;
	// always reference the icon to be on top , that's the icon to be rewarded
	private int iconPostion=2;
	/**
	 * True until the first frame has been drawn.
	 */
	private boolean firstTimeRun=true;
	// question mark shown in its enabled state
	private Bitmap enanbleQuestionMark;
	// toggles between the enabled and disabled question mark while auto rotating
	private boolean oneBitmap=false;
	// question mark shown in its disabled state
	private Bitmap disableQuestionMark;
	// reference height and with of this view
	private int viewH,viewW;
	// use it to record the starting inertia speed
	private float startInertiaAngle;
	// use it to have a circular indexing of the icons Bitmaps
	private CircularQueue queue;
	// nine patch background drawable
	private NinePatchDrawable bg;
	// use it as buffer while scaling the bitmaps
	private Bitmap temp=null;

	public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SurfaceHolder surfaceHolder=getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);

	}
	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder surfaceHolder=getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);

	}
	public SpinnerView(Context context) {
		super(context);
		SurfaceHolder surfaceHolder=getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	/**
	 * Runs from onSizeChanged, so setBitmapList must already have been called. Icons are rescaled
	 * to an eighth of the view on every call. The other bitmaps, the matrices and the queue are
	 * built only while still null.
	 */
	private void init(){
		// get the icon height and width
		int iconWidth=viewW/8;
		int iconHeight=viewH/8;
		// scale every icon to the icon size
		for(int i=0;i<bitmapList.size();i++){
			if(bitmapList.get(i)!=null){
				temp=bitmapList.get(i);
				bitmapList.set(i, Bitmap.createScaledBitmap(temp, iconWidth,iconHeight, false));
				temp=null;
			}	
		}
		if(circle==null){
			// load the spinner ring bitmap from the resources and scale it to the view size
			circle = BitmapFactory.decodeResource(BaseActivity.getContext().getResources(),R.drawable.spin_to_win_graphic_ring);
			temp=circle;
			// The ring is made 6 pixels smaller than the view and drawn at (3,3), leaving a
			// 3-pixel margin on each side.
			circle=Bitmap.createScaledBitmap(temp, viewW-6, viewH-6, false);
			temp.recycle();
			temp=null;
		}
		if(header==null){
			// load the header bitmap from the resources and scale it to half the view size
			header=BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), R.drawable.tf_spin_to_win_heading);
			temp=header;
			header=Bitmap.createScaledBitmap(temp, viewW/2, viewH/2, false);
			temp.recycle();
			temp=null;
		}
		if(spinButton==null){
			// load the spinButtton bitmap from the resources and scale it down
			spinButton=BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), R.drawable.tf_spinner_button);
			temp=spinButton;
			spinButton=Bitmap.createScaledBitmap(temp, (int)TapFishUtil.getScaledX(90),(int)TapFishUtil.getScaledY(90),false);
			temp.recycle();
			temp=null;
		}	
		if(iconBackGround==null){
			iconBackGround=BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), R.drawable.tf_spinner_thumb_box);
			temp=iconBackGround;
			iconBackGround=Bitmap.createScaledBitmap(temp, viewW/4, viewH/4, false);
			temp.recycle();
			temp=null;
		}
		if(enanbleQuestionMark==null){
			enanbleQuestionMark= BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), R.drawable.breedingevent_question);
			temp=enanbleQuestionMark;
			enanbleQuestionMark=Bitmap.createScaledBitmap(temp, viewW/8, viewH/8, false);
			temp.recycle();
			temp=null;
		}
		if(disableQuestionMark==null){
			disableQuestionMark=BitmapFactory.decodeResource(BaseActivity.getContext().getResources(), R.drawable.breedingevent_question_disable);	
			temp=disableQuestionMark;
			disableQuestionMark=Bitmap.createScaledBitmap(temp, viewW/8, viewH/8, false);
			temp.recycle();
			temp=null;
		}

		if(bg==null){
			Resources res	= BaseActivity.getContext().getResources();
			bg = (NinePatchDrawable) res.getDrawable(R.drawable.spin_to_win_main_bg);
		}
		if(matrixList==null){
			matrixList=new ArrayList<Matrix>();
			calcultaeMatrixes();
		}
		// The queue is created once, from the list size at the first layout.
		if(queue==null)
		queue=new CircularQueue(12,bitmapList.size());


	}

	/** calculat the matrices along the spinner bitmap */
	public void calcultaeMatrixes(){

		// Places 12 icon slots 30 degrees apart, which covers the full 360-degree ring. Slot 0
		// sits at -75 degrees and slot 2 at -15 degrees. For example, with viewW=480 the radius is
		// 160 and the icon is 60 wide, so slot 0 gets X = 180 + 160*cos(-75°) + 20*aspectX, which
		// is about 221.4 + 20*aspectX.
		for(int i=0;i<12;i++){
			// get the icon`s width anb height
			int iconWidth=viewW/8;
			int iconHeight=viewH/8;
			// update the angle to be drawn according to the icon postion
			int angleOffset=i*30;
			float angleIcon=(float)angleOffset-75;
			// get the radius of main bitmap 
			float radius=(float) (viewW/3);
			// get the position where to draw the bitmap, offset by the aspect ratio of x-axis and y-axis from GameUIManager
			float X=(float) ((viewW/2)-iconWidth)+(float)(radius*Math.cos(Math.toRadians(angleOffset-75))+20*GameUIManager.getAspectRatioX());
			float Y=(float) ((viewH/2)-iconHeight)+(float)(radius*Math.sin(Math.toRadians(angleOffset-75))+20*GameUIManager.getAspectRatioY());
			// create matrix object and set it`s rotation and translation to it
			Matrix matrix=new Matrix();
			// Rotates the icon about its own centre so it faces along the ring, then moves it into
			// its slot.
			matrix.setRotate(angleIcon,iconWidth/2,iconHeight/2);
			matrix.postTranslate(X,Y);
			// add the matrix to our matrices` List
			matrixList.add(matrix);
		}
	}
	/*
	 * called once the size of this view is known, so the bitmaps can be scaled to it
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewH=h;
		viewW=w;
		init();
	}

	/*
	 * draw our bitmaps to the canvas
	 */
	@Override
	public void onDraw( Canvas canvas ) { 
		// draw the bitmap in canvas
		super.onDraw(canvas);
		if(canvas!=null){
			// if the canvas is valid then draw the spinner and all Views
			canvas.save();
			// move the pivot to the center of the view
			canvas.translate(viewW/2, viewH/2);
			// rotate the canvas
			canvas.rotate(currentAngle);
			// remove center pivot
			canvas.translate(-viewW/2,-viewH/2);
			// draw spinner
			if(circle!=null&&!circle.isRecycled())
				canvas.drawBitmap(circle,3,3, null);
			// With more than 12 icons, each slot draws the list entry the queue maps to it.
			// Otherwise slot i draws entry i.
			if(bitmapList.size()>12){
				for(int i=0;i<12;i++){
					drawIcon(getBitmap(queue.getVlaueFromIndex(i)),i,canvas);
				}
			}else{
				for (int i=0;i<bitmapList.size();i++){
					// this is an icon to be drawn
					drawIcon(getBitmap(i),i,canvas);
				}

			}
			// Everything drawn after restore stays still while the ring and its icons rotate.
			canvas.restore();
			// and draw normal Views 
			if(header!=null&&!header.isRecycled()){
				
				canvas.drawBitmap(header,viewW/2,viewH/2-header.getHeight()/2, null);
			}
			if(iconBackGround!=null&&!iconBackGround.isRecycled())
				canvas.drawBitmap(iconBackGround,viewW/2+header.getWidth()/3,viewH/2-header.getHeight()/4, null);
			if(spinButton!=null&&!spinButton.isRecycled())
				canvas.drawBitmap(spinButton,viewW/2-header.getWidth()/4,viewH/2-header.getHeight()/4, null);
			Paint p=new Paint();
			p.setStyle(Style.FILL);
			p.setTextSize(30);
			p.setColor(Color.WHITE);
			p.setAntiAlias(true);
			p.setFakeBoldText(true);
			p.setTypeface((new GameUIManager()).getFontTypeFace());
			// Text sizes and the 25 and 23 pixel offsets are fixed pixels and are not scaled to
			// the view.
			canvas.drawText("SPIN",viewW/2-25,viewH/2,p);
			Paint p2=new Paint();
			p2.setStyle(Style.FILL);
			p2.setTextSize(20);
			p2.setColor(Color.WHITE);
			p2.setAntiAlias(true);
			p2.setTypeface((new GameUIManager()).getFontTypeFace());
			canvas.drawText("(Press)",viewW/2-25,viewH/2+23,p2);
			// draw question mark or icon in it
			if(firstTimeRun){
				firstTimeRun=false;
				if(enanbleQuestionMark!=null&&!enanbleQuestionMark.isRecycled())
					canvas.drawBitmap(enanbleQuestionMark,viewW/2+header.getWidth()/3+iconBackGround.getWidth()/2-enanbleQuestionMark.getWidth()/2,viewH/2-header.getHeight()/8, null);
			} else if(spinnerModel.isAutoRotate()) {
				if(oneBitmap){
					oneBitmap=false;
					if(enanbleQuestionMark!=null&&!enanbleQuestionMark.isRecycled())
						canvas.drawBitmap(enanbleQuestionMark,viewW/2+header.getWidth()/3+iconBackGround.getWidth()/2-enanbleQuestionMark.getWidth()/2,viewH/2-header.getHeight()/8, null);
				}	
				else{
					oneBitmap=true;
					if(disableQuestionMark!=null&&!disableQuestionMark.isRecycled())
						canvas.drawBitmap(disableQuestionMark,viewW/2+header.getWidth()/3+iconBackGround.getWidth()/2-disableQuestionMark.getWidth()/2,viewH/2-header.getHeight()/8, null);
				}

			}else if(bitmapList.size()>12){
				if(bitmapList.get(queue.getVlaueFromIndex(iconPostion))!=null&&!bitmapList.get(queue.getVlaueFromIndex(iconPostion)).isRecycled()){
					Bitmap b=bitmapList.get(queue.getVlaueFromIndex(iconPostion));
					int startX=viewW/2+header.getWidth()/3;
					canvas.drawBitmap(b,startX+iconBackGround.getWidth()/2-bitmapList.get(queue.getVlaueFromIndex(iconPostion)).getWidth()/2,viewH/2-header.getHeight()/8, null);
				}

			}else if(bitmapList.get(iconPostion)!=null&&!bitmapList.get(iconPostion).isRecycled()){
						
					Bitmap b=bitmapList.get(iconPostion);
					int startX=viewW/2+header.getWidth()/3;
					canvas.drawBitmap(b,startX+iconBackGround.getWidth()/2-bitmapList.get(iconPostion).getWidth()/2,viewH/2-header.getHeight()/8, null);

			}
		}
		// The angle is advanced after drawing, so each change shows on the next frame.
		if(inertia){
			// while spinning by inertia add the inertia angle and slow it down by a tenth of the starting speed
			currentAngle+=inertiaAngle;
			deltaAngleForIcon+=inertiaAngle;
			if(inertiaAngle!=0){
				// Inertia loses a tenth of its starting speed each frame. A start of 10 adds 10,
				// 9, ... 1, for 55 degrees over ten frames.
				inertiaAngle-=(startInertiaAngle/10);
				if(inertiaAngle*startInertiaAngle<=0)
					inertiaAngle=0;
			}
		}else{
			// update the angle by the difference angle
			currentAngle+=deltaAngle;
			deltaAngleForIcon+=deltaAngle;
		}
		// every 30 degrees the next icon comes under the mark
		if(deltaAngleForIcon>=30){
			// subtract 30 from deltaAngleForIcon
			deltaAngleForIcon-=30;
			// update iconPostion to the new appearing icon
			iconPostion--;
			// Above 12 icons, the 12 slots show a window of the list through the queue. Turning
			// the wheel shifts that window, except while auto rotating.
			if(bitmapList.size()>12){
				if(!spinnerModel.isAutoRotate())
				queue.removeRight();
				// if the icP is less than 0 then fix it to be the last slot
				if(iconPostion<0)
					iconPostion=11;
			}else{// if the icP is less than 0 then fix it to be size-1;
				// Because setBitmapList pads the list to at least 12, this branch sees exactly 12
				// icons.
				if(iconPostion<0)
					iconPostion=bitmapList.size()-1;
			}
			
		}
		else if(deltaAngleForIcon<=-30){
			// add 30 to deltaAngleForIcon
			deltaAngleForIcon+=30;
			// update iconPostion to the new appearing icon
			iconPostion++;
			if(bitmapList.size()>12){
				if(!spinnerModel.isAutoRotate())
				queue.removefirst();
				// if the icP passes the last slot then wrap it to 0
				if(iconPostion>=12)
					iconPostion=0;
			}else{// if the icP passes the last icon then wrap it to 0
				if(iconPostion>=bitmapList.size())
					iconPostion=0;
			}
			
		}

	}

	/** draw an icon with the matrix of its position on the spinner */
	private void drawIcon(Bitmap icon,int position,Canvas canvas){
		if(icon!=null&&!icon.isRecycled())
			canvas.drawBitmap(icon,matrixList.get(position),null);
	}

	public float getRadiusBitmap(){
		// Half the scaled ring width, (viewW-6)/2, using integer division.
		return circle.getWidth()/2;
	}
	/** getter to get bitmap in a type of (int) postion*/
	public Bitmap getBitmap(int postion){

		return bitmapList.get(postion);
	}
	/**setter to set bitmap list used in drawing this view*/
	public void setBitmapList(ArrayList<Bitmap> bitmapList) {
		// Pads a list shorter than 12 by appending its own entries from the start, so every one of
		// the 12 slots has an icon. For example, 9 icons get copies of entries 0, 1 and 2
		// appended, giving 12. The caller's list is changed in place. An empty list throws on
		// get(0).
		this.bitmapList = bitmapList;
		if(bitmapList.size()<12){
			int newCounter=0;
			int myOffset=12-bitmapList.size();
			for(int i=0;i<myOffset;i++){
				bitmapList.add(bitmapList.get(newCounter));
				newCounter++;
			}
		}

	}

	/** setter of deltaAngel to update it in onDraw method*/
	public void setDeltaAngle(float deltaAngle) {
		this.deltaAngle = deltaAngle;
	}
	/** remove the inertia motion from the spinner*/
	public void stopInertia(){
		inertiaAngle=0;
		inertia=false;
		startInertiaAngle=0;
	}

	public boolean getInertia(){
		return this.inertia;
	} 

	/**set the inertia angle to add it to current angle*/
	public void startInertia(float inertia){
		this.inertia=true;
		this.inertiaAngle=inertia;
		this.startInertiaAngle=inertia;

	}
	
	private void recycleBitmapIfNotRecycled(Bitmap bitmap){
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	/** onDestroy method to destroy the view*/
	@Override
	public void onDestroy() {

		recycleBitmapIfNotRecycled(circle);
		circle=null;
		// Padding repeats the same Bitmap objects in the list. The isRecycled check in
		// recycleBitmapIfNotRecycled keeps each one from being recycled twice.
		for(int i=0;i<bitmapList.size();i++){
			recycleBitmapIfNotRecycled(bitmapList.get(i));
		}
		bitmapList.clear();
		matrixList.clear();
		matrixList=null;
		recycleBitmapIfNotRecycled(header);
		recycleBitmapIfNotRecycled(iconBackGround);
		recycleBitmapIfNotRecycled(spinButton);
		spinnerThread=null;
		spinnerModel=null;
		recycleBitmapIfNotRecycled(enanbleQuestionMark);
		recycleBitmapIfNotRecycled(disableQuestionMark);
		recycleBitmapIfNotRecycled(temp);
		bitmapList=null;
		header=enanbleQuestionMark=disableQuestionMark=null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {


	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// create our spinner model instance
		spinnerModel=new SpinnerModel();
		// create the drawing thread
		spinnerThread=new SpinnerThread();
		// tell it he has been updated
		spinnerModel.setUpdated(true);
		// start it
		spinnerThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop the drawing thread
		spinnerThread.setRunning(false);
		boolean retry=true;
		while(retry){
			try {
				spinnerThread.join();
				retry=false;
			} catch (InterruptedException e) {
				// keep waiting for the thread to finish
			}
		}
	}

	/**get Icon postion : get the current icon under the mark , the one to be given as reward */
	public int getIconPosition(){
		// Turns the slot under the mark into an index into the icon list when the queue is in use.
		int value=0;
		if(bitmapList.size()>12)
			value=queue.getVlaueFromIndex(iconPostion);
		else value=iconPostion;
		return value;
	}

	/** get the spinner model*/
	public SpinnerModel getSpinnerModel(){
		return spinnerModel;
	}

	@Override
	public void update(float deltaX) {

	}

	private class SpinnerThread extends Thread{
		private volatile boolean run=true;
		public SpinnerThread(){

		}
		private SurfaceHolder holder;
		private Canvas canvas;
		{holder=getHolder();}
		public void setRunning(boolean run){
			this.run=run;
		}

		@Override
		public void run() {
			// loop until the thread is stopped
			while (run) {
				// if the model has been updated
				if(spinnerModel.isUpdated()){
					try {
						// reset the updated flag
						spinnerModel.setUpdated(false);
						// get the canvas of the holder
						canvas = holder.lockCanvas(null);
						// and draw the Spinner view on it
						synchronized (this) {
							// update the delta angle of the view before each draw operation
							setDeltaAngle(spinnerModel.getDeltaAngle());
							onDraw(canvas);
							// set the delta angleTo zero again
							setDeltaAngle(0);
						}
					} catch (Exception e) {
						GapiLog.e("SpinnerView", e);
					// close the canvas
					} finally {	
						// Unlocking in finally posts the canvas even when drawing throws, so the
						// surface is not left locked.
						if (canvas != null && holder != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}
	public void setAutoRotateOn(boolean enabled){
		spinnerModel.setAutoRotate(enabled);
	}
	public void setRewardIndexInArray(int index){
		if(bitmapList.size()>12){
			// checks if the value exists in the queue , otherWise rotate until it exists
			if(getMinValue()<index){
				while(!arrayHasIndex(index)){
					queue.removeRight();
				}}else{
					while(!arrayHasIndex(index)){
						queue.removefirst();
					}	
				}
		}	

	}
	private boolean arrayHasIndex(int index){
		boolean myBoolean=false;
		for(int i=0;i<12;i++){
			if(queue.getVlaueFromIndex(i)==index){
				myBoolean=true;
				break;
			}
		}
		return myBoolean;
	}
	/**
	 * Returns the smallest value across the 12 slots, despite the local being named max.
	 */
	private int getMinValue(){
		int max=queue.getVlaueFromIndex(0);
		for (int i=1;i<12;i++){
			if(queue.getVlaueFromIndex(i)<max)
				max=queue.getVlaueFromIndex(i);
		}
		return max;
	}

}
