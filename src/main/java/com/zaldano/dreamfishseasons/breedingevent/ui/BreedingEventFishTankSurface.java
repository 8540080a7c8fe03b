/*
 * Runs a background render loop that draws the breeding event fish tank onto this surface. When
 * the surface is created, a thread repeatedly measures the milliseconds since its last frame and
 * locks the canvas. Holding a lock on this view, it then calls update and onDraw, which hand the
 * work to the current ModelManager. setModelManager takes the same lock, so a model swap cannot
 * interleave with a frame. Size changes reload the catch-fish tank layout, and destroying the
 * surface stops and joins the thread.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.model.ModelManager;

public class BreedingEventFishTankSurface extends SurfaceView implements
		SurfaceHolder.Callback, GameHandler {
	
	

	private ModelManager modelManager = new ModelManager();
	public BreedingEventFishTankGameThread renderer = null;
	
	/**
	 * These defaults are used only until surfaceChanged reports the real pixel size.
	 */
	public float width = 480;
	public float height = 320;

	public BreedingEventFishTankSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}
	
		
	public void setModelManager(ModelManager modelManager){
		synchronized (this) {
			this.modelManager = modelManager;
		}
	}
			
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		invalidate();
		this.width = width;
		this.height = height;
		
		// The tank is reloaded on every size change, so its layout follows the newly reported
		// dimensions.
		BreedingEventCatchFishUI.getInstance().loadTank(width, height);
		
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A configuration change shows the prestitial popup before the superclass handles the
		// change.
		PopUpManager.getInstance().show(PrestitialPopup.class, (Object[]) null);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderer = new BreedingEventFishTankGameThread(getHolder(), BreedingEventFishTankSurface.this);
		renderer.setRunning(true);
		renderer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing the flag lets run() leave its loop after the current frame. The join loop then
		// repeats until the thread has ended, logging any exception in between.
		renderer.setRunning(false);

		while (retry) {
			try {
				renderer.join();
				renderer = null;
				retry = false;
			} catch (Exception e) {
				GapiLog.e("BreedingEventFishTankSurface", e);
			}
		}
	}
	
	private class BreedingEventFishTankGameThread extends Thread {

		private SurfaceHolder surfaceHolder = null;
		private BreedingEventFishTankSurface surface = null;
		private volatile boolean running = false;
		private Canvas canvas = null;
		
		/**
		 * Holds the previous frame's timestamp. setRunning resets it, so the first delta is
		 * measured from start rather than from construction.
		 */
		private long gameTime = System.currentTimeMillis();
		

		public BreedingEventFishTankGameThread(SurfaceHolder surfaceHolder, BreedingEventFishTankSurface surface) {
			this.surfaceHolder = surfaceHolder;
			this.surface = surface;
		}

		public void setRunning(boolean run) {
			running = run;
			gameTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			while (running) {
				canvas = null;
				try {
					long curr = System.currentTimeMillis();
					// A frame at 1016 after one at 1000 gives a delta of 16 milliseconds, which is
					// passed to update as a float.
					long deltaTime = curr - gameTime;		
					gameTime = curr;
					
					// lockCanvas may return null; in that case onDraw returns early and the
					// finally block skips the unlock.
					canvas = surfaceHolder.lockCanvas(null);	
					synchronized (surface) {
						surface.update(deltaTime);
						surface.onDraw(canvas);
					}
				} catch (Exception e){
					GapiLog.e("BreedingEventFishTankGameThread", e);
				} finally {
					// The canvas is unlocked even when update or draw throws, so the surface is
					// not left locked.
					if (canvas != null && surfaceHolder != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
	
	@Override
	public void update(float deltaTime) {
		if(modelManager != null) {
			modelManager.update(deltaTime);
		}
	}
	

	@Override
	public void onDraw(Canvas canvas) {
		if(canvas == null || modelManager == null) {
			return;
		}
		modelManager.onDraw(canvas);
		
	}

	@Override
	public void onDestroy() {
		if(modelManager != null) {
			modelManager.onDestroy();
		}
	}
}
